// Stand-in for the Bukkit server (stubs/): a view on one position of a world; type, data and
// metadata live in the world, so every Block object at a position sees the same.
package org.bukkit.block;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getTypeId() {
		return world.blockState(x, y, z)[0];
	}

	public boolean setTypeId(int id) {
		// Always true here; Bukkit gives false when the block did not change.
		world.blockState(x, y, z)[0] = id;
		return true;
	}

	public Material getType() {
		return Material.getMaterial(getTypeId());
	}

	public void setType(Material type) {
		setTypeId(type.getId());
	}

	public byte getData() {
		return (byte) world.blockState(x, y, z)[1];
	}

	public void setData(byte data) {
		world.blockState(x, y, z)[1] = data;
	}

	public BlockState getState() {
		return new BlockState(this);
	}

	public void setMetadata(String key, MetadataValue value) {
		world.blockMetadata(x, y, z).setMetadata(key, value);
	}

	public List<MetadataValue> getMetadata(String key) {
		return world.blockMetadata(x, y, z).getMetadata(key);
	}

	public void removeMetadata(String key, Plugin plugin) {
		world.blockMetadata(x, y, z).removeMetadata(key, plugin);
	}
}
