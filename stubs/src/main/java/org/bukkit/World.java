// Stand-in for Paper's World: the members the plug-in calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Entity;

public interface World {
  String getName();

  <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
}
