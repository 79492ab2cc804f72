// Stand-in for a Paper server: loads the plug-ins in plugins/ (or a classes folder) as Paper does,
// keeps the worlds world, world_nether and world_the_end, a tick clock with the scheduler's tasks and
// the events' handlers, and runs console lines from a reader, printing to a writer.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
  private final File folder;
  private final PrintWriter out;
  private final Map<String, StandInWorld> worlds = new LinkedHashMap<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private final List<JavaPlugin> plugins = new ArrayList<>();
  private final List<RegisteredHandler> handlers = new ArrayList<>();
  private final List<Task> tasks = new ArrayList<>();
  private long tick;
  private final CommandSender console = new CommandSender() {
    @Override
    public void sendMessage(Component message) {
      out.println(PlainTextComponentSerializer.plainText().serialize(message));
    }
  };

  public StandInServer(File folder, PrintWriter out) {
    this.folder = folder;
    this.out = out;
    for (String name : List.of("world", "world_nether", "world_the_end")) {
      worlds.put(name, new StandInWorld(name));
    }
    Bukkit.setServer(this);
  }

  public static void main(String[] args) throws Exception {
    StandInServer server = new StandInServer(new File("."), new PrintWriter(System.out, true));
    File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
    for (File jar : jars == null ? new File[0] : jars) {
      server.load(jar);
    }
    server.run(new BufferedReader(new InputStreamReader(System.in)));
  }

  /** Loads a plug-in jar or classes folder: reads plugin.yml, creates the main class, calls onEnable. */
  @SuppressWarnings("unchecked")
  public void load(File file) throws Exception {
    URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
    Map<String, Object> description;
    try (InputStream in = loader.findResource("plugin.yml").openStream()) {
      description = new Yaml().load(in);
    }
    String name = (String) description.get("name");
    Logger logger = Logger.getAnonymousLogger();
    logger.setUseParentHandlers(false);
    logger.addHandler(new Handler() {
      @Override
      public void publish(LogRecord record) {
        out.println("[" + name + "] " + record.getMessage());
      }

      @Override
      public void flush() {
      }

      @Override
      public void close() {
      }
    });
    Map<String, PluginCommand> own = new HashMap<>();
    for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
      own.put(command, new PluginCommand());
    }
    // A command name that another plug-in already registered is overwritten here, whereas Paper
    // keeps both and makes them reachable with a plug-in name prefix.
    commands.putAll(own);
    JavaPlugin plugin = Class.forName((String) description.get("main"), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
    plugin.init(this, () -> String.valueOf(description.get("version")), new File(folder, "plugins/" + name), logger, own);
    plugins.add(plugin);
    plugin.onEnable();
  }

  /** Runs console lines until stop or the end of input, then disables the plug-ins. */
  public void run(BufferedReader in) throws Exception {
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      line = line.startsWith("/") ? line.substring(1) : line;
      if (line.equals("stop")) {
        break;
      }
      if (line.endsWith("\t")) {
        String[] words = line.substring(0, line.length() - 1).split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        List<String> completions = command == null ? List.of() : command.tabComplete(console, words[0], Arrays.copyOfRange(words, 1, words.length));
        out.println(String.join(" ", completions));
      } else {
        dispatch(line.split(" "));
      }
    }
    plugins.forEach(Plugin::onDisable);
  }

  private void dispatch(String[] words) throws Exception {
    String argument = words.length > 1 ? words[1] : "";
    StandInWorld world = worlds.get(argument.toLowerCase(Locale.ROOT));
    PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
    if ((words[0].equals("hit") || words[0].equals("spawn")) && world == null) {
      out.println("No world '" + argument + "'.");
    } else if (words[0].equals("hit")) {
      hit(world);
    } else if (words[0].equals("spawn")) {
      new StandInCrystal(world);
      out.println("Spawned an end crystal in '" + world.getName() + "'.");
    } else if (words[0].equals("wait")) {
      for (long i = Integer.parseInt(argument) * 20L; i > 0; i--) {
        tick();
      }
      int left = 0;
      for (StandInWorld each : worlds.values()) {
        left += each.getEntitiesByClass(EnderCrystal.class).size();
      }
      out.println(left + " end crystals left.");
    } else if (command != null) {
      command.execute(console, words[0], Arrays.copyOfRange(words, 1, words.length));
    } else {
      out.println("Unknown command.");
    }
  }

  /** What the game does when a player hits an end crystal with a player and a dropped item beside it. */
  private void hit(StandInWorld world) throws Exception {
    StandInCrystal crystal = new StandInCrystal(world);
    StandInPlayer player = new StandInPlayer(world);
    StandInItem item = new StandInItem(world);
    ExplosionPrimeEvent prime = call(new ExplosionPrimeEvent(crystal, 6.0F));
    if (prime.isCancelled()) {
      out.println("The end crystal did not explode.");
      return;
    }
    crystal.remove();
    float radius = prime.getRadius();
    List<Block> blocks = new ArrayList<>();
    // Every integer point strictly inside a sphere of the primed radius counts as a block, with no
    // terrain, so the count depends only on the radius; Paper builds the list from the world's
    // actual blocks.
    for (int x = (int) -radius; x <= radius; x++) {
      for (int y = (int) -radius; y <= radius; y++) {
        for (int z = (int) -radius; z <= radius; z++) {
          if (x * x + y * y + z * z < radius * radius) {
            blocks.add(new Block() {
            });
          }
        }
      }
    }
    EntityExplodeEvent explode = call(new EntityExplodeEvent(crystal, blocks));
    boolean hurt = !call(new EntityDamageByEntityEvent(crystal, player)).isCancelled();
    boolean destroyed = !call(new EntityDamageByEntityEvent(crystal, item)).isCancelled();
    out.println("Explosion radius " + radius + ": " + explode.blockList().size() + " blocks broken, player "
        + (hurt ? "hurt" : "unharmed") + ", item " + (destroyed ? "destroyed" : "kept") + ".");
  }

  private void tick() {
    tick++;
    for (StandInWorld world : worlds.values()) {
      world.entities.forEach(entity -> entity.ticksLived++);
    }
    for (Task task : List.copyOf(tasks)) {
      if (tick >= task.next) {
        task.next += task.period;
        task.runnable.run();
      }
    }
  }

  private <T extends Event> T call(T event) throws Exception {
    // Handlers run in registration order, with no priorities, unlike Paper, which orders them by
    // priority.
    for (RegisteredHandler handler : handlers) {
      boolean skip = handler.ignoreCancelled && event instanceof Cancellable cancellable && cancellable.isCancelled();
      if (!skip && handler.method.getParameterTypes()[0].isInstance(event)) {
        handler.method.invoke(handler.listener, event);
      }
    }
    return event;
  }

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    // Only public methods are scanned, whereas Paper also registers annotated non-public methods
    // declared on the listener class.
    for (Method method : listener.getClass().getMethods()) {
      EventHandler annotation = method.getAnnotation(EventHandler.class);
      if (annotation != null) {
        handlers.add(new RegisteredHandler(listener, method, annotation.ignoreCancelled()));
      }
    }
  }

  @Override
  public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
    Task task = new Task(runnable, tick + delay, period);
    tasks.add(task);
    return task;
  }

  @Override
  public PluginManager getPluginManager() {
    return this;
  }

  @Override
  public BukkitScheduler getScheduler() {
    return this;
  }

  @Override
  public List<World> getWorlds() {
    return List.copyOf(worlds.values());
  }

  @Override
  public World getWorld(String name) {
    return worlds.get(name.toLowerCase(Locale.ROOT));
  }

  private record RegisteredHandler(Listener listener, Method method, boolean ignoreCancelled) {
  }

  private static final class Task implements BukkitTask {
    private final Runnable runnable;
    private final long period;
    private long next;

    Task(Runnable runnable, long next, long period) {
      this.runnable = runnable;
      this.next = next;
      this.period = period;
    }
  }

  private static final class StandInWorld implements World {
    private final String name;
    private final List<StandInEntity> entities = new ArrayList<>();

    StandInWorld(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
      return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }
  }

  private static class StandInEntity implements Entity {
    private final StandInWorld world;
    private int ticksLived;

    StandInEntity(StandInWorld world) {
      this.world = world;
      world.entities.add(this);
    }

    @Override
    public World getWorld() {
      return world;
    }

    @Override
    public int getTicksLived() {
      return ticksLived;
    }

    @Override
    public void remove() {
      world.entities.remove(this);
    }
  }

  private static final class StandInCrystal extends StandInEntity implements EnderCrystal {
    StandInCrystal(StandInWorld world) {
      super(world);
    }
  }

  private static final class StandInPlayer extends StandInEntity implements Player {
    StandInPlayer(StandInWorld world) {
      super(world);
    }
  }

  private static final class StandInItem extends StandInEntity implements Item {
    StandInItem(StandInWorld world) {
      super(world);
    }
  }
}
