// Stand-in for the Bukkit server (stubs/): something that stands in a world, with metadata.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataStore;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

public class Entity {
	protected Location location;
	private final MetadataStore metadata = new MetadataStore();

	public Entity(Location location) {
		this.location = location.clone();
		getWorld().getEntities().add(this);
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public void remove() {
		getWorld().getEntities().remove(this);
	}

	public void setMetadata(String key, MetadataValue value) {
		metadata.setMetadata(key, value);
	}

	public List<MetadataValue> getMetadata(String key) {
		return metadata.getMetadata(key);
	}

	public void removeMetadata(String key, Plugin plugin) {
		metadata.removeMetadata(key, plugin);
	}
}
