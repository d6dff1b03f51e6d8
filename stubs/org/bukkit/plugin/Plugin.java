// Stand-in for the Bukkit server (stubs/): a plugin the server has loaded.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
	String getName();

	File getDataFolder();

	Logger getLogger();
}
