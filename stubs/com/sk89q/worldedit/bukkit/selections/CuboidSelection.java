// Stand-in for WorldEdit (stubs/): a box of blocks between two opposite corners, both inside.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

public class CuboidSelection implements Selection {
	private final World world;
	private final int minX, minY, minZ, maxX, maxY, maxZ;

	public CuboidSelection(World world, Location corner1, Location corner2) {
		this.world = world;
		minX = Math.min(corner1.getBlockX(), corner2.getBlockX());
		minY = Math.min(corner1.getBlockY(), corner2.getBlockY());
		minZ = Math.min(corner1.getBlockZ(), corner2.getBlockZ());
		maxX = Math.max(corner1.getBlockX(), corner2.getBlockX());
		maxY = Math.max(corner1.getBlockY(), corner2.getBlockY());
		maxZ = Math.max(corner1.getBlockZ(), corner2.getBlockZ());
	}

	@Override
	public World getWorld() {
		return world;
	}

	/** A new Location on each call. */
	@Override
	public Location getMinimumPoint() {
		return new Location(world, minX, minY, minZ);
	}

	@Override
	public Location getMaximumPoint() {
		return new Location(world, maxX, maxY, maxZ);
	}

	@Override
	public int getWidth() {
		return maxX - minX + 1;
	}

	@Override
	public int getHeight() {
		return maxY - minY + 1;
	}

	@Override
	public int getLength() {
		return maxZ - minZ + 1;
	}

	@Override
	public boolean contains(Location pos) {
		return pos.getWorld() == world
				&& pos.getBlockX() >= minX && pos.getBlockX() <= maxX
				&& pos.getBlockY() >= minY && pos.getBlockY() <= maxY
				&& pos.getBlockZ() >= minZ && pos.getBlockZ() <= maxZ;
	}
}
