// Stand-in for the Bukkit server (stubs/): the base of a plugin, given its data folder, config.yml
// and commands by the server that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private String name;
	private File dataFolder;
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private FileConfiguration config;
	private boolean enabled = false;

	/** Done by the server that loads the plugin: its name, folder and the commands of plugin.yml. */
	public void init(Server server, String name, File dataFolder, Map<?, ?> declaredCommands) {
		this.server = server;
		this.name = name;
		this.dataFolder = dataFolder;
		if (declaredCommands != null) {
			for (Map.Entry<?, ?> entry : declaredCommands.entrySet()) {
				Object usage = entry.getValue() instanceof Map ? ((Map<?, ?>) entry.getValue()).get("usage") : null;
				// A command without usage gets an empty one; Bukkit defaults it to "/" and the
				// name.
				commands.put(entry.getKey().toString(), new Command(usage == null ? "" : usage.toString()));
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	@Override
	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public Server getServer() {
		return server;
	}

	private File configFile() {
		return new File(dataFolder, "config.yml");
	}

	public FileConfiguration getConfig() {
		if (config == null) loadConfig();
		return config;
	}

	public void reloadConfig() {
		loadConfig();
	}

	/** The data folder's config.yml, reading a key that it lacks from the plugin's own config.yml. */
	private void loadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile());
		InputStream in = getClass().getResourceAsStream("/config.yml");
		try {
			if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, "UTF-8")));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not read the plugin's config.yml", e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile());
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config to " + configFile(), e);
		}
	}

	/** Writes the config.yml of the plugin's own resources, unless the file is there. */
	public void saveDefaultConfig() {
		if (configFile().exists()) return;
		InputStream in = getClass().getResourceAsStream("/config.yml");
		try {
			dataFolder.mkdirs();
			// Without a config.yml resource this throws NullPointerException; Bukkit throws
			// IllegalArgumentException.
			Files.copy(in, configFile().toPath());
			in.close();
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml", e);
		}
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Enabling runs onEnable and disabling onDisable, each only when the state changes. */
	public void setEnabled(boolean value) {
		if (enabled == value) return;
		enabled = value;
		if (value) onEnable();
		else onDisable();
	}

	public void onEnable() {
	}

	public void onDisable() {
	}
}
