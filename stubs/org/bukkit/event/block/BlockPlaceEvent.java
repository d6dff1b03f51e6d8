// Stand-in for the Bukkit server (stubs/): the event the server fires when a player places a block.
package org.bukkit.event.block;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * No block, unlike Bukkit's getBlockPlaced().
 */
public class BlockPlaceEvent extends Event implements Cancellable {
	private final Player player;

	public BlockPlaceEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
