// Stand-in for Paper's EnderCrystal.
package org.bukkit.entity;

public interface EnderCrystal extends Entity {
}
