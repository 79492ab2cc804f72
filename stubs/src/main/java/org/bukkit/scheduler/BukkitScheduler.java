// Stand-in for Paper's BukkitScheduler: the member the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
  BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
