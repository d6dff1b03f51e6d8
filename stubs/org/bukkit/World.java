// Stand-in for the Bukkit server (stubs/): a world keeping its blocks (air where nothing was set),
// their metadata by position, and its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataStore;

public class World {
	private final String name;
	private final Map<String, int[]> blocks = new HashMap<String, int[]>();
	private final Map<String, MetadataStore> blockMetadata = new HashMap<String, MetadataStore>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getMaxHeight() {
		return 256;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location pos) {
		return getBlockAt(pos.getBlockX(), pos.getBlockY(), pos.getBlockZ());
	}

	/** Type id and data of the block at that position, kept for every Block object there. */
	public int[] blockState(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		if (!blocks.containsKey(key)) blocks.put(key, new int[2]);
		return blocks.get(key);
	}

	public MetadataStore blockMetadata(int x, int y, int z) {
		String key = x + "," + y + "," + z;
		if (!blockMetadata.containsKey(key)) blockMetadata.put(key, new MetadataStore());
		return blockMetadata.get(key);
	}

	public Item dropItem(Location pos, ItemStack item) {
		return new Item(pos, item.clone());
	}

	/** The entities now in this world (players, dropped items, arrows, paintings). */
	public List<Entity> getEntities() {
		// The live list, so changing it adds or removes entities; Bukkit returns a new list on
		// each call.
		return entities;
	}

	public Collection<Entity> getEntitiesByClasses(Class<?>... classes) {
		List<Entity> found = new ArrayList<Entity>();
		for (Entity entity : entities) {
			for (Class<?> type : classes) {
				if (type.isInstance(entity)) {
					found.add(entity);
					break;
				}
			}
		}
		return found;
	}
}
