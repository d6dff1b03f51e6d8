// Stand-in for the Bukkit server (stubs/): an item stack lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Item extends Entity {
	private final ItemStack itemStack;
	private Vector velocity = new Vector(0, 0, 0);

	public Item(Location location, ItemStack itemStack) {
		super(location);
		this.itemStack = itemStack;
	}

	public ItemStack getItemStack() {
		return itemStack;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}
}
