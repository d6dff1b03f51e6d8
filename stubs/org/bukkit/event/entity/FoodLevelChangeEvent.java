// Stand-in for the Bukkit server (stubs/): the event the server fires when a player's food level drops.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * No food level, unlike Bukkit's getFoodLevel().
 */
public class FoodLevelChangeEvent extends Event implements Cancellable {
	private final Entity entity;

	public FoodLevelChangeEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}
}
