// Stand-in for the Bukkit server (stubs/): the event the server fires when a player picks up a dropped item.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * No player, unlike Bukkit's getPlayer().
 */
public class PlayerPickupItemEvent extends Event implements Cancellable {
	private final Item item;

	public PlayerPickupItemEvent(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}
}
