// Stand-in for Paper's ExplosionPrimeEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class ExplosionPrimeEvent extends EntityEvent implements Cancellable {
  private boolean cancelled;
  private float radius;

  /**
   * Unlike Paper's, this event has no fire flag, and its constructor takes none.
   */
  public ExplosionPrimeEvent(Entity what, float radius) {
    super(what);
    this.radius = radius;
  }

  @Override
  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void setCancelled(boolean cancel) {
    cancelled = cancel;
  }

  public float getRadius() {
    return radius;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }
}
