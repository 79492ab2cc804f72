// Stand-in for Paper's Block: an entry of an explosion's block list.
package org.bukkit.block;

public interface Block {
}
