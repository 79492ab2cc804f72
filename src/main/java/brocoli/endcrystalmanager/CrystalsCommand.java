/*
 * Runs the /crystals command: the first argument is matched without regard to case and sent to a
 * handler that checks its input, writes the result into the plugin's in-memory config and saves it
 * to disk, then replies with a purple-prefixed, colored Adventure message. Nothing is cached here,
 * so the listener's event checks and the plugin's auto-remove timer read each new value on their
 * next call. Tab completion offers fixed keywords, sample numbers and the names of loaded worlds,
 * keeping those that start with what has been typed.
 */
package brocoli.endcrystalmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Comando /crystals. Gerencia opções via config e responde com componentes (Adventure) e cores.
 * Observações:
 * - Pequenas mensagens de info evitam erros do jogador e documentam o comportamento do plugin.
 */
public final class CrystalsCommand implements CommandExecutor, TabCompleter {
  /**
   * Adventure components are immutable, so each append builds a new message and this shared prefix
   * is never changed.
   */
  private static final Component PREFIX = Component.text("[EndCrystalManager] ", NamedTextColor.LIGHT_PURPLE);

  private final EndCrystalManagerPlugin plugin;

  public CrystalsCommand(EndCrystalManagerPlugin plugin) {
    this.plugin = plugin;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // Se não houver argumentos, mostramos ajuda.
    // Usamos Locale.ROOT ao normalizar nomes/cases para evitar problemas de locale.
    if (args.length == 0) {
      sendHelp(sender);
      return true;
    }

    String sub = args[0].toLowerCase(Locale.ROOT);
    // An unknown subcommand falls through to the help text instead of an error.
    switch (sub) {
      case "reload" -> handleReload(sender);
      case "info" -> handleInfo(sender);
      // Both words share one handler, and the flag is true only for "on".
      case "on", "off" -> handleToggleWorld(sender, sub.equals("on"), args);
      case "autoremove" -> handleAutoRemove(sender, args);
      case "blockgrief" -> handleBooleanOption(sender, args, "block-grief", "Block grief");
      case "playerdamage" -> handleBooleanOption(sender, args, "player-damage", "Player damage");
      case "itemsexplode" -> handleBooleanOption(sender, args, "items-explode", "Items explode");
      case "power" -> handlePower(sender, args);
      default -> sendHelp(sender);
    }
    // Always returns true, so Bukkit never prints the plugin.yml usage line; every bad input is
    // answered by a handler's own message.
    return true;
  }

  private void handleReload(CommandSender sender) {
    // Opção simples: recarrega config.yml em memória para aplicar mudanças sem desligar o servidor.
    plugin.reloadConfig();
    send(sender, "Config reloaded.", NamedTextColor.GREEN);
  }

  private void handleInfo(CommandSender sender) {
    // Mostra as configurações efetivas; útil para depuração e verificação pelo operador.
    FileConfiguration config = plugin.getConfig();
    // A missing key yields an empty list, which the last info line shows as "none".
    List<String> disabledWorlds = config.getStringList("disabled-worlds");

    sender.sendMessage(PREFIX.append(Component.text("v" + plugin.getPluginMeta().getVersion() + " by ExampleAuthor", NamedTextColor.GOLD)));
    sendInfoLine(sender, "EndCrystal (explosions)", config.getBoolean("EndCrystal", true));
    sendInfoLine(sender, "items-explode", config.getBoolean("items-explode", true));
    sendInfoLine(sender, "block-grief", config.getBoolean("block-grief", true));
    sendInfoLine(sender, "player-damage", config.getBoolean("player-damage", true));

    sender.sendMessage(Component.text(" EndCrystalPower: ", NamedTextColor.GRAY).append(Component.text(config.getInt("EndCrystalPower", 6), NamedTextColor.AQUA)));
    // The seconds value is shown only while auto-remove is on; its default of 300 matches the one
    // handleAutoRemove writes.
    sender.sendMessage(Component.text(" auto-remove: ", NamedTextColor.GRAY).append(Component.text(config.getBoolean("auto-remove.enabled", false) ? "enabled (" + config.getInt("auto-remove.after-seconds", 300) + "s)" : "disabled", NamedTextColor.AQUA)));
    sender.sendMessage(Component.text(" disabled-worlds: ", NamedTextColor.GRAY).append(Component.text(disabledWorlds.isEmpty() ? "none" : String.join(", ", disabledWorlds), NamedTextColor.AQUA)));
  }

  private void sendInfoLine(CommandSender sender, String name, boolean value) {
    sender.sendMessage(Component.text(" " + name + ": ", NamedTextColor.GRAY).append(Component.text(String.valueOf(value), value ? NamedTextColor.GREEN : NamedTextColor.RED)));
  }

  private void handleToggleWorld(CommandSender sender, boolean enable, String[] args) {
    // Alterna explosões por mundo, ou globalmente quando 'all_worlds' é usado.
    // Lógica: manter lista de mundos desativados (disabled-worlds) e consultá-la na hora do evento.
    FileConfiguration config = plugin.getConfig();
    // With no second argument the target is global, so a plain "/crystals off" turns explosions
    // off in every world.
    String target = args.length >= 2 ? args[1] : "all_worlds";

    if (target.equalsIgnoreCase("all_worlds")) {
      // Configuração global: salva valor booleano e limpa lista por-mundo quando ligamos novamente.
      config.set("EndCrystal", enable);
      // Turning off globally leaves the per-world list as it is, but turning on globally empties
      // it, so every world is enabled again.
      if (enable) {
        config.set("disabled-worlds", new ArrayList<>());
      }
      saveConfig();
      send(sender, "End crystal explosions " + (enable ? "enabled" : "disabled") + " in all worlds.", enable ? NamedTextColor.GREEN : NamedTextColor.RED);
      return;
    }

    // Se target for o nome de um mundo, atualizamos a lista disabled-worlds.
    World world = Bukkit.getWorld(target);
    // Only a loaded world is accepted. The name stored below comes from the World object, so it
    // matches the crystal.getWorld().getName() lookup that the listener does.
    if (world == null) {
      send(sender, "World '" + target + "' not found.", NamedTextColor.RED);
      return;
    }

    // The list is copied into a new ArrayList so the method edits a list it owns before writing it
    // back with config.set.
    List<String> disabledWorlds = new ArrayList<>(config.getStringList("disabled-worlds"));
    if (enable) {
      // remove returns false when the name was not listed; in that case the method only reports
      // and nothing is saved. This changes only the per-world list, so if the global EndCrystal
      // flag is false, explosions there stay cancelled.
      if (!disabledWorlds.remove(world.getName())) {
        send(sender, "End crystals were already enabled in '" + world.getName() + "'.", NamedTextColor.YELLOW);
        return;
      }
    } else {
      // This check keeps the list free of duplicates, so one "on" removal always clears a world.
      if (disabledWorlds.contains(world.getName())) {
        send(sender, "End crystals are already disabled in '" + world.getName() + "'.", NamedTextColor.YELLOW);
        return;
      }
      disabledWorlds.add(world.getName());
    }

    config.set("disabled-worlds", disabledWorlds);
    saveConfig();
    send(sender, "End crystal explosions " + (enable ? "enabled" : "disabled") + " in world '" + world.getName() + "'.", enable ? NamedTextColor.GREEN : NamedTextColor.RED);
  }

  private void handleAutoRemove(CommandSender sender, String[] args) {
    // Configura auto-remoção baseada em idade (ticks vividos).
    // Validamos a entrada numérica e avisamos o operador sobre o comportamento da feature.
    Boolean enable = args.length >= 2 ? parseOnOff(args[1]) : null;
    if (enable == null) {
      send(sender, "Usage: /crystals autoremove <on|off> [seconds]", NamedTextColor.RED);
      return;
    }

    // The default also applies to "off". For example, "/crystals autoremove off" with no number
    // writes after-seconds back to 300.
    int seconds = 300;
    if (args.length >= 3) {
      try {
        seconds = Integer.parseInt(args[2]);
      } catch (NumberFormatException ex) {
        send(sender, "'" + args[2] + "' is not a valid number of seconds.", NamedTextColor.RED);
        return;
      }
      // A value such as 0 or -5 is rejected here, and a number beyond int range already fails in
      // parseInt. Large valid values are safe in the timer, which multiplies by 20 as a long.
      if (seconds < 1) {
        send(sender, "Seconds must be at least 1.", NamedTextColor.RED);
        return;
      }
    }

    FileConfiguration config = plugin.getConfig();
    config.set("auto-remove.enabled", enable);
    config.set("auto-remove.after-seconds", seconds);
    saveConfig();

    if (enable) {
      send(sender, "Auto-remove enabled. Crystals will be removed after " + seconds + " seconds.", NamedTextColor.GREEN);
    } else {
      send(sender, "Auto-remove disabled.", NamedTextColor.RED);
    }
  }

  /**
   * path is the config key that is written, and label is only the text shown in the reply.
   */
  private void handleBooleanOption(CommandSender sender, String[] args, String path, String label) {
    // Utilitário genérico para alterar booleanos da config.
    // Mantemos a abordagem simples para configurações ON/OFF, reduzindo código duplicado.
    Boolean value = args.length >= 2 ? parseOnOff(args[1]) : null;
    if (value == null) {
      // The usage line repeats the subcommand as typed, lowercased, so one helper serves all three
      // options.
      send(sender, "Usage: /crystals " + args[0].toLowerCase(Locale.ROOT) + " <on|off>", NamedTextColor.RED);
      return;
    }
    plugin.getConfig().set(path, value);
    saveConfig();
    send(sender, label + " set to " + value + ".", value ? NamedTextColor.GREEN : NamedTextColor.RED);
  }

  private void handlePower(CommandSender sender, String[] args) {
    // Seta o poder (radius) usado em ExplosionPrimeEvent.setRadius.
    // Validamos e limitamos ao MAX_POWER para evitar configurações extremas.
    if (args.length < 2) {
      send(sender, "Usage: /crystals power <number> (max " + EndCrystalManagerPlugin.MAX_POWER + ")", NamedTextColor.RED);
      return;
    }

    int power;
    try {
      power = Integer.parseInt(args[1]);
    } catch (NumberFormatException ex) {
      send(sender, "'" + args[1] + "' is not a valid number.", NamedTextColor.RED);
      return;
    }

    // The bounds are inclusive: 0 and 100 are stored, while 101 or -1 are refused. The listener
    // clamps to the same range again when it reads the value.
    if (power < 0 || power > EndCrystalManagerPlugin.MAX_POWER) {
      send(sender, "Power must be between 0 and " + EndCrystalManagerPlugin.MAX_POWER + ".", NamedTextColor.RED);
      return;
    }

    plugin.getConfig().set("EndCrystalPower", power);
    saveConfig();
    send(sender, "End crystal explosion power set to " + power + ".", NamedTextColor.GREEN);
  }

  private void sendHelp(CommandSender sender) {
    // Help enxuto e formatado, documenta comandos principais.
    sender.sendMessage(PREFIX.append(Component.text("Commands:", NamedTextColor.GOLD)));
    sendHelpLine(sender, "/crystals reload", "Reload the config.yml");
    sendHelpLine(sender, "/crystals info", "Show plugin version and current settings");
    sendHelpLine(sender, "/crystals on/off [world|all_worlds]", "Enable/disable crystal explosions");
    sendHelpLine(sender, "/crystals autoremove <on|off> [seconds]", "Auto-remove crystals (default 300s)");
    sendHelpLine(sender, "/crystals blockgrief <on|off>", "Toggle block damage");
    sendHelpLine(sender, "/crystals playerdamage <on|off>", "Toggle player damage");
    sendHelpLine(sender, "/crystals itemsexplode <on|off>", "Toggle item destruction");
    sendHelpLine(sender, "/crystals power <0-100>", "Set explosion power (default 6)");
  }

  private void sendHelpLine(CommandSender sender, String usage, String description) {
    sender.sendMessage(Component.text(" " + usage, NamedTextColor.AQUA).append(Component.text(" - " + description, NamedTextColor.GRAY)));
  }

  private void send(CommandSender sender, String message, NamedTextColor color) {
    sender.sendMessage(PREFIX.append(Component.text(message, color)));
  }

  private void saveConfig() {
    plugin.saveConfig();
  }

  /**
   * Returns a boxed Boolean so that null can mean "not recognised". An input such as "yes" gives
   * null, and the caller shows usage instead of treating it as false.
   */
  private Boolean parseOnOff(String arg) {
    return switch (arg.toLowerCase(Locale.ROOT)) {
      case "on", "true" -> true;
      case "off", "false" -> false;
      default -> null;
    };
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    // Auto-complete: oferecemos sugestões razoáveis baseadas no argumento atual.
    // Retornamos apenas opções; não aplicamos validação complexa aqui (fica em handle*).
    if (args.length == 1) {
      // The first argument completes against every subcommand that onCommand handles.
      return filter(List.of("reload", "info", "on", "off", "autoremove", "blockgrief", "playerdamage", "itemsexplode", "power"), args[0]);
    }

    if (args.length == 2) {
      switch (args[0].toLowerCase(Locale.ROOT)) {
        case "on", "off" -> {
          // Para on/off oferecemos 'all_worlds' e os nomes dos mundos atuais.
          List<String> options = new ArrayList<>();
          options.add("all_worlds");
          // World names are read each time the completer runs, so newly loaded worlds appear
          // without a reload.
          Bukkit.getWorlds().forEach(world -> options.add(world.getName()));
          return filter(options, args[1]);
        }
        case "autoremove", "blockgrief", "playerdamage", "itemsexplode" -> {
          return filter(List.of("on", "off"), args[1]);
        }
        case "power" -> {
          // These are only sample values; handlePower accepts any whole number from 0 to
          // MAX_POWER.
          return filter(List.of("6", "10", "20", "50", "100"), args[1]);
        }
      }
    }

    // A third argument is suggested only for autoremove, as its seconds value.
    if (args.length == 3 && args[0].equalsIgnoreCase("autoremove")) {
      return filter(List.of("60", "120", "300", "600"), args[2]);
    }

    // An empty list rather than null stops Bukkit from falling back to suggesting player names.
    return Collections.emptyList();
  }

  private List<String> filter(List<String> options, String current) {
    // Filtro por prefixo, case-insensitive usando Locale.ROOT para consistência.
    String lower = current.toLowerCase(Locale.ROOT);
    // The match is case-insensitive and by prefix. For example, a current argument of "P" becomes
    // "p" and keeps "playerdamage" and "power", while an empty argument keeps every option.
    return options.stream().filter(option -> option.toLowerCase(Locale.ROOT).startsWith(lower)).toList();
  }
}
