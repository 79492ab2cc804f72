// Stand-in for Paper's EntityExplodeEvent.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

/**
 * Unlike Paper's, cannot be cancelled.
 */
public class EntityExplodeEvent extends EntityEvent {
  private final List<Block> blocks;

  public EntityExplodeEvent(Entity what, List<Block> blocks) {
    super(what);
    this.blocks = blocks;
  }

  public List<Block> blockList() {
    return blocks;
  }
}
