// Stand-in for Paper's Server: the members the plug-in calls.
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
  PluginManager getPluginManager();

  BukkitScheduler getScheduler();

  List<World> getWorlds();

  World getWorld(String name);
}
