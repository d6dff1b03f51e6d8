// Stand-in for the Bukkit server (stubs/): a configuration read from a YAML file through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** The file's configuration; an empty one when the file is missing. */
	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.isFile()) return new YamlConfiguration();
		try {
			return loadConfiguration(new InputStreamReader(Files.newInputStream(file.toPath()), "UTF-8"));
		} catch (IOException e) {
			// A read error throws here; Bukkit logs it and returns an empty configuration.
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	/** The configuration of a YAML text; closes the reader. */
	public static YamlConfiguration loadConfiguration(Reader reader) throws IOException {
		YamlConfiguration config = new YamlConfiguration();
		try {
			Object loaded = new Yaml().load(reader);
			if (loaded instanceof Map) config.root = withStringKeys((Map<?, ?>) loaded);
		} finally {
			reader.close();
		}
		return config;
	}

	/** YAML reads a key such as 1 as a number; paths are text. */
	private static Map<String, Object> withStringKeys(Map<?, ?> map) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value = entry.getValue();
			result.put(String.valueOf(entry.getKey()), value instanceof Map ? withStringKeys((Map<?, ?>) value) : value);
		}
		return result;
	}
}
