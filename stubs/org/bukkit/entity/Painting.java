// Stand-in for the Bukkit server (stubs/): a painting hanging in the world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Painting extends Entity {
	public Painting(Location location) {
		super(location);
	}
}
