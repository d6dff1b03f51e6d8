// Stand-in for the Bukkit server (stubs/): the event the server fires when a player dies; what is
// left in the drops falls into the world, and a death message that is not empty is broadcast.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends Event {
	private final Player entity;
	private final List<ItemStack> drops;
	private String deathMessage;

	public PlayerDeathEvent(Player entity, List<ItemStack> drops, String deathMessage) {
		this.entity = entity;
		this.drops = drops;
		this.deathMessage = deathMessage;
	}

	public Player getEntity() {
		return entity;
	}

	public List<ItemStack> getDrops() {
		return drops;
	}

	public String getDeathMessage() {
		return deathMessage;
	}

	public void setDeathMessage(String value) {
		deathMessage = value;
	}

	/** The stand-in player has no experience to drop or keep. */
	public void setDroppedExp(int value) {
	}

	/**
	 * Ignored here; Bukkit keeps the value for getKeepLevel().
	 */
	public void setKeepLevel(boolean value) {
	}
}
