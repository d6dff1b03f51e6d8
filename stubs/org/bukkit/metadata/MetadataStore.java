// Stand-in for the Bukkit server (stubs/): the metadata of one block or entity, one value per
// key and plugin.
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit's store takes the subject as an argument and rejects a null owning plugin; this one does
 * neither.
 */
public class MetadataStore {
	private final Map<String, List<MetadataValue>> values = new HashMap<String, List<MetadataValue>>();

	public void setMetadata(String key, MetadataValue value) {
		removeMetadata(key, value.getOwningPlugin());
		if (!values.containsKey(key)) values.put(key, new ArrayList<MetadataValue>());
		values.get(key).add(value);
	}

	public List<MetadataValue> getMetadata(String key) {
		List<MetadataValue> found = values.get(key);
		return found == null ? new ArrayList<MetadataValue>() : new ArrayList<MetadataValue>(found);
	}

	public void removeMetadata(String key, Plugin plugin) {
		List<MetadataValue> found = values.get(key);
		if (found == null) return;
		for (Iterator<MetadataValue> it = found.iterator(); it.hasNext();) {
			if (it.next().getOwningPlugin() == plugin) it.remove();
		}
	}
}
