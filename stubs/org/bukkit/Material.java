// Stand-in for the Bukkit server (stubs/): the block types the plugin names, with their ids.
package org.bukkit;

public enum Material {
	/**
	 * Far fewer types than Bukkit's, so other ids give null here.
	 */
	AIR(0), GOLD_BLOCK(41), CHEST(54), WOODEN_DOOR(64), TRAP_DOOR(96);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** The material with that id, or null where there is none. */
	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) return material;
		}
		return null;
	}
}
