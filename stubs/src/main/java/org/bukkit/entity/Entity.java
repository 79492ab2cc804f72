// Stand-in for Paper's Entity: the members the plug-in calls.
package org.bukkit.entity;

import org.bukkit.World;

public interface Entity {
  World getWorld();

  int getTicksLived();

  void remove();
}
