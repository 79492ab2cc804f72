// Stand-in for Paper's Item.
package org.bukkit.entity;

public interface Item extends Entity {
}
