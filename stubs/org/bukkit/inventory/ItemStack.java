// Stand-in for the Bukkit server (stubs/): a stack of items of one type id and damage value.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;

/**
 * Unlike Bukkit, no setters and no equals, so stacks compare by identity.
 */
public class ItemStack {
	private final int typeId;
	private final int amount;
	private final short durability;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<Enchantment, Integer>();

	public ItemStack(int typeId, int amount, short durability) {
		this.typeId = typeId;
		this.amount = amount;
		this.durability = durability;
	}

	/** Null where Material has no entry for the id. */
	public Material getType() {
		return Material.getMaterial(typeId);
	}

	public int getTypeId() { return typeId; }
	public int getAmount() { return amount; }
	public short getDurability() { return durability; }

	public Map<Enchantment, Integer> getEnchantments() {
		return new LinkedHashMap<Enchantment, Integer>(enchantments);
	}

	public void addUnsafeEnchantments(Map<Enchantment, Integer> added) {
		enchantments.putAll(added);
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(typeId, amount, durability);
		copy.addUnsafeEnchantments(enchantments);
		return copy;
	}

	@Override
	public String toString() {
		return amount + "x" + typeId + ":" + durability;
	}
}
