// Stand-in for the Bukkit server (stubs/): a value a plugin attaches to a block or entity.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * No typed getters such as asInt, unlike Bukkit.
 */
public interface MetadataValue {
	Object value();

	Plugin getOwningPlugin();
}
