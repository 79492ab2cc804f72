package brocoli.endcrystalmanager;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Classe principal do plugin.
 * - Usa JavaPlugin como herança padrão para plugins Bukkit/Paper.
 * - Registra o listener e o comando (tab completion incluído) durante onEnable.
 */
public final class EndCrystalManagerPlugin extends JavaPlugin {
  // Poder máximo permitido para explosão de cristal.
  public static final int MAX_POWER = 100;

  @Override
  public void onEnable() {
    // Cria/registra config.yml padrão se não existir (saveDefaultConfig grava resources/config.yml).
    saveDefaultConfig();

    // Registra o listener principal (interceptar explosões/dano).
    getServer().getPluginManager().registerEvents(new CrystalListener(this), this);

    // Registra o comando e o tab completer. Notar: TabCompleter foi implementado dentro de CrystalsCommand.
    PluginCommand command = getCommand("crystals");
    // getCommand returns null when "crystals" is not declared in plugin.yml; the plugin then runs
    // without the command but keeps the listener and task.
    if (command != null) {
      CrystalsCommand executor = new CrystalsCommand(this);
      command.setExecutor(executor);
      command.setTabCompleter(executor);
    }

    // Inicia a tarefa repetitiva para auto-remover crystals (usando scheduler do Bukkit).
    startAutoRemoveTask();
    getLogger().info("EndCrystalManager enabled. Author: ExampleAuthor");
  }

  @Override
  public void onDisable() {
    getLogger().info("EndCrystalManager disabled.");
  }

  private void startAutoRemoveTask() {
    // Agendamento com Bukkit scheduler:
    // - Period de 1 segundo (20 ticks) para o auto-remove por idade.
    // - Usamos entity.getTicksLived() para medir a idade do cristal.
    Bukkit.getScheduler().runTaskTimer(this, () -> {
      if (!getConfig().getBoolean("auto-remove.enabled", false)) {
        return;
      }

      // Converts seconds to ticks at 20 ticks per second: 300 s gives 6000 ticks; the long cast
      // avoids int overflow for large values.
      int seconds = Math.max(1, getConfig().getInt("auto-remove.after-seconds", 300));
      long maxTicks = (long) seconds * 20L;

      for (World world : Bukkit.getWorlds()) {
        for (EnderCrystal crystal : world.getEntitiesByClass(EnderCrystal.class)) {
          // ticksLived conta o tempo de vida da entidade.
          if (crystal.getTicksLived() >= maxTicks) {
            crystal.remove();
          }
        }
      }
    }, 20L, 20L);
  }

  public boolean isWorldDisabled(String worldName) {
    // Matching is exact and case-sensitive against the stored world names.
    return getConfig().getStringList("disabled-worlds").contains(worldName);
  }
}
