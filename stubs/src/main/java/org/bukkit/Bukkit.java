// Stand-in for Paper's Bukkit: static access to the running stand-in server.
package org.bukkit;

import java.util.List;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  private static Server server;

  private Bukkit() {
  }

  /**
   * Replaceable, unlike Bukkit's one-time set.
   */
  public static void setServer(Server server) {
    Bukkit.server = server;
  }

  public static BukkitScheduler getScheduler() {
    return server.getScheduler();
  }

  public static List<World> getWorlds() {
    return server.getWorlds();
  }

  public static World getWorld(String name) {
    return server.getWorld(name);
  }
}
