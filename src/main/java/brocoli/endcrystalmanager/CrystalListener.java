package brocoli.endcrystalmanager;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

/**
 * Entity listener que controla exploses de End Crystals.
 * Observações de implementação / jeito de usar:
 * - ExplosionPrimeEvent: permite ajustar o "power" (radius) da explosão por evento — é o ponto onde
 * podemos mudar o tamanho da explosão antes que ela seja criada (se o evento não estiver cancelado).
 * - EntityExplodeEvent: permite alterar a lista de blocos afetados (limpar a lista deixa apenas o dano a entidades,
 * se houver); ignorar cancelled é importante para não re-alterar eventos já cancelados por outros plugins.
 * - EntityDamageByEntityEvent: permite cancelar danos de uma entidade (por exemplo crystal) nas regras abaixo.
 */
public final class CrystalListener implements Listener {
  private final EndCrystalManagerPlugin plugin;

  public CrystalListener(EndCrystalManagerPlugin plugin) {
    this.plugin = plugin;
  }

  @EventHandler(ignoreCancelled = true)
  public void onExplosionPrime(ExplosionPrimeEvent event) {
    // ExplosionPrimeEvent é disparado quando uma explosão está prestes a ser "primed" (antes de explodir).
    // Verificamos se é um cristal e só aplicamos o ajuste de potência quando a feature está habilitada.
    if (!(event.getEntity() instanceof EnderCrystal crystal)) {
      return;
    }

    FileConfiguration config = plugin.getConfig();
    // Cancelling here, not only skipping the radius change, stops the crystal explosion entirely
    // when the global switch is off or the world is listed in disabled-worlds.
    if (!config.getBoolean("EndCrystal", true) || plugin.isWorldDisabled(crystal.getWorld().getName())) {
      event.setCancelled(true);
      return;
    }

    // EndCrystalPower define a potência da explosão.
    // Ajustar o radius via event.setRadius permite implementar comportamentos diferentes por evento/mundo.
    int power = config.getInt("EndCrystalPower", 6);
    // The config value is clamped on every event, so a hand-edited config.yml outside 0..100 still
    // yields a radius in range: 150 becomes 100 and -5 becomes 0.
    power = Math.max(0, Math.min(EndCrystalManagerPlugin.MAX_POWER, power)); // força range 0..100
    event.setRadius(power);
  }

  @EventHandler(ignoreCancelled = true)
  public void onEntityExplode(EntityExplodeEvent event) {
    // EntityExplodeEvent: permitir/impedir blocos sendo destruídos.
    // block-grief == true -> comportamento vanilla (não limpamos a lista).
    // block-grief == false -> clear da block list impede danos em terreno, porém ainda causa dano em entidades (se afetadas).
    if (!(event.getEntity() instanceof EnderCrystal)) {
      return;
    }

    FileConfiguration config = plugin.getConfig();
    if (!config.getBoolean("block-grief", true)) {
      // Only the block list is emptied; the event itself stays live, so entities in range are
      // still damaged.
      event.blockList().clear();
    }
  }

  @EventHandler(ignoreCancelled = true)
  public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
    // EntityDamageByEntityEvent: interceptar dano causado por cristais.
    // Verificações aqui impedem que certas classes de entidade sejam afetadas conforme a config.
    if (!(event.getDamager() instanceof EnderCrystal)) {
      return;
    }

    FileConfiguration config = plugin.getConfig();

    // Players and items are checked separately; the return keeps a player hit from also running
    // the item check.
    if (event.getEntity() instanceof Player && !config.getBoolean("player-damage", true)) {
      event.setCancelled(true);
      return;
    }

    // A dropped item takes damage as an entity, so cancelling here keeps it from being destroyed
    // when items-explode is false.
    if (event.getEntity() instanceof Item && !config.getBoolean("items-explode", true)) {
      event.setCancelled(true);
    }
  }
}
