// Stand-in for WorldEdit (stubs/): a region a player has selected.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

public interface Selection {
	World getWorld();

	Location getMinimumPoint();

	Location getMaximumPoint();

	int getWidth();

	int getHeight();

	int getLength();

	boolean contains(Location pos);
}
