// Stand-in for the Bukkit server (stubs/): a player's 36 inventory slots; slot 0 is the hand.
package org.bukkit.inventory;

/**
 * No armor slots, unlike Bukkit.
 */
public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];

	public int getSize() {
		return slots.length;
	}

	public ItemStack getItem(int index) {
		return slots[index];
	}

	public void setItem(int index, ItemStack item) {
		slots[index] = item;
	}

	public void clear() {
		java.util.Arrays.fill(slots, null);
	}
}
