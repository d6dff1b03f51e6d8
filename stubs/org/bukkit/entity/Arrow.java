// Stand-in for the Bukkit server (stubs/): an arrow stuck in the world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Arrow extends Entity {
	public Arrow(Location location) {
		super(location);
	}
}
