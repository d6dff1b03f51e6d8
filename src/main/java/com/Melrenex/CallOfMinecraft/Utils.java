/*
 * Static helpers used across the plugin: the help text for each subcommand, strict boolean
 * parsing, location and WorldEdit selection geometry, enchantment id lists for saving, and a
 * permission check that tells the player when access is denied. The class also owns the language
 * table. Language files are copied out of the plugin jar into its data folder, read as key=value
 * lines into one static map, and looked up by getLangString, which returns the key itself when no
 * translation exists. initLangStrings has to run before the first getLangString call, since the
 * map starts null.
 */
package com.Melrenex.CallOfMinecraft;

import com.sk89q.worldedit.bukkit.selections.Selection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.zip.ZipException;

import org.bukkit.Location;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class Utils
{
	private static final String DEFAULT_LANGUAGE_FILE = "local_EN.lang";
	private static final String LANGUAGES_FOLDER = "languages";
	/**
	 * Holds the parsed key/value pairs plus the key HOME, which names the file they came from; it
	 * is null until the first load.
	 */
	private static HashMap<String, String> languageStrings;

	/**
	 * Maps each subcommand name to its help line; init fills it and getHelpMessages hands it out
	 * as is.
	 */
	private static final HashMap<String, String> commandHelper = new HashMap<String, String>();

	public static void init()
	{
		// Repeated calls overwrite the same keys, so the map never gains duplicates.
		commandHelper.put("reload",
				"reload - Reloads the configuration files from the disk");
		commandHelper.put("forcelang",
				"forcelang - Forces the Default-Langfile to be written");
		commandHelper.put("save", "save - Saves the current settings of your arenas");
		commandHelper.put("create", "create <name> - Creates a new arena");
		commandHelper.put("list", "list - Lists all arenas");
		commandHelper.put("listpickups", "listpickups <arena> - Lists all pickups");
		commandHelper.put("listspawn", "listspawn <arena> - Lists all spawnpoints");
		commandHelper.put("remove", "remove <arena> - Removes an arena (cannot be undone)");
		commandHelper.put("redefine", "redefine <arena> - Reset the area of an arena");
		commandHelper.put("select",
				"select <arena> - Selects your current area as your WorldEdit-Selection");
		commandHelper.put("addpickup", "addpickup <name> - Adds a new pickupplace");
		commandHelper.put("removepickup", "removepickup <name> - Removes the pickup from the arena");
		commandHelper.put("setenable", "setenable <arena> <true|false> - Enables/Disables the arena");
		commandHelper.put("lobby", "lobby - Sets the lobby-spawn");
		commandHelper.put("death", "death - Sets the point where you wait to respawn");
		commandHelper.put("setspec", "setspec - Sets the spectator-spawn");
		commandHelper.put("addspawn", "addspawn <name> - Adds a spawnpoint");
		commandHelper.put("delspawn", "delspawn <name> - Removes a spawnpoint");
		commandHelper.put("join", "join - Joins an arena");
		commandHelper.put("leave", "leave - Leaves an arena");
		commandHelper.put("start", "start - Forces the arena to start");
		commandHelper.put("stop", "stop - Forces the arena to stop the current game");
		commandHelper.put("close", "close - Stops the game and kicks every player out");
		commandHelper.put("score", "score - Shows the score table of the current game");
	}

	public static boolean getBoolean(String value)
	{
		// Only "true" or "false", in any case, pass: "TRUE" yields true, while "yes" or "1" throw
		// InvalidParameterException instead of quietly becoming false as Boolean.parseBoolean
		// would make them.
		if (!value.equalsIgnoreCase(Boolean.TRUE.toString()) && !value.equalsIgnoreCase(Boolean.FALSE.toString()))
		{
			throw new InvalidParameterException();
		}

		return Boolean.parseBoolean(value);
	}

	public static String locToString(Location loc)
	{
		// Uses block coordinates, which round down: x 10.7, y 64, z -3.2 becomes "10;64;-4".
		return new StringBuilder().append(loc.getBlockX()).append(";").append(loc.getBlockY()).append(";")
				.append(loc.getBlockZ()).toString();
	}

	public static Location getCenterOfSelection(Selection area)
	{
		// Computes the minimum plus half of max minus min, so a selection from 0,60,0 to 10,70,20
		// has its centre at 5,65,10; the clone means add changes the copy, not the Location the
		// selection returned.
		Location center = area.getMinimumPoint().clone();
		center.add(area.getMaximumPoint().subtract(area.getMinimumPoint()).multiply(0.5));
		return center;
	}

	public static <T, K> void removeAllFromHashMap(HashMap<T, K> hashMap, List<T> toRemove)
	{
		// Keys not present in the map are ignored.
		for (T key : toRemove)
		{
			hashMap.remove(key);
		}
	}

	public static List<Integer> getEnchantmentIntList(Set<Enchantment> keySet)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (Enchantment enchantment : keySet)
		{
			list.add(enchantment.getId());
		}
		return list;
	}

	public static double getRadius(Selection area)
	{
		// Takes half the length of the box diagonal: from 0,0,0 to 6,8,0 the half diagonal is
		// 3,4,0 and the radius is 5, so the sphere reaches every corner.
		return area.getMaximumPoint().subtract(area.getMinimumPoint()).multiply(0.5).length();
	}

	public static void initLangStrings(Plugin plugin)
	{
		// Reloads whatever file the last load named under HOME, and does nothing before the first
		// load.
		if (languageStrings != null)
			if (languageStrings.containsKey("HOME")) initLangStrings(languageStrings.get("HOME"), plugin);
	}

	public static void initLangStrings(String langFileName, Plugin plugin)
	{
		File languageFile = new File(plugin.getDataFolder() + File.separator + LANGUAGES_FOLDER + File.separator + langFileName);

		// Only the default file is written out on demand; a missing custom file falls through to
		// the FileNotFoundException branch below.
		if (langFileName.equalsIgnoreCase(DEFAULT_LANGUAGE_FILE))
			if (!languageFile.exists())
				writeLanguageFile(DEFAULT_LANGUAGE_FILE, plugin);

		try
		{
			// The map is replaced before reading, so the previous strings are dropped even if this
			// read fails; HOME is set first so a later reload finds the same file.
			languageStrings = new HashMap<String, String>();
			languageStrings.put("HOME", langFileName);
			BufferedReader rd = new BufferedReader(new InputStreamReader(new FileInputStream(languageFile), "UTF-8"));
			String line = "";
			while ((line = rd.readLine()) != null)
			{
				// Blank lines and lines starting with # or // are skipped as comments, and so are
				// lines without =.
				if (line.length() == 0 || line.startsWith("#") || line.startsWith("//")) continue;
				else
				{
					int index = line.indexOf("=");
					if (index < 0) continue;
					else
					{
						// Splits at the first =, so "a.b=x=y" gives key "a.b" and value "x=y";
						// nothing is trimmed, and a repeated key keeps its last value.
						String key = line.substring(0, index);
						String value = line.substring(index + 1);
						languageStrings.put(key, value);
					}
				}
			}
			rd.close();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (FileNotFoundException e)
		{
			plugin.getLogger().log(Level.SEVERE, "Languagefile '" + langFileName + "' doesn't exist! Using Standard! ("
					+ DEFAULT_LANGUAGE_FILE + ")");
			// Falls back to loading the default file, which the check above writes from the jar
			// when it is absent.
			initLangStrings(DEFAULT_LANGUAGE_FILE, plugin);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static String getLangString(String languageStringKey)
	{
		// A missing key returns the key itself, so untranslated text shows its key rather than
		// null.
		if (languageStrings.containsKey(languageStringKey)) { return languageStrings.get(languageStringKey); }
		return languageStringKey;
	}

	public static void writeAllDefaultLanguages(Plugin plugin)
	{
		writeAllDefaultLanguages(plugin, false);
	}

	public static void writeAllDefaultLanguages(Plugin plugin, boolean overwrite)
	{
		String languagesRoot = plugin.getDataFolder() + File.separator + LANGUAGES_FOLDER + File.separator;

		String langFile = DEFAULT_LANGUAGE_FILE;
		// Without overwrite, files already on disk, including edited ones, are left alone.
		if (overwrite || !new File(languagesRoot + langFile).exists()) writeLanguageFile(langFile, plugin);

		langFile = "local_DE.lang";
		if (overwrite || !new File(languagesRoot + langFile).exists()) writeLanguageFile(langFile, plugin);
	}

	private static void writeLanguageFile(String langFile, Plugin plugin)
	{
		File langFolder = new File(plugin.getDataFolder() + File.separator + LANGUAGES_FOLDER);

		File newLangFile = new File(plugin.getDataFolder() + File.separator + LANGUAGES_FOLDER + File.separator
				+ langFile);

		if (!langFolder.exists())
		{
			// mkdir creates only the languages folder, so the plugin data folder must already
			// exist.
			langFolder.mkdir();
		}
		else if (newLangFile.exists()) newLangFile.delete();

		try
		{
			// The empty file is created before the resource check, so a resource missing from the
			// jar leaves an empty file behind.
			newLangFile.createNewFile();

			String langFileResPath = "/" + LANGUAGES_FOLDER + "/" + langFile;
			InputStream is = Utils.class.getResourceAsStream(langFileResPath);
			if (is == null)
			{
				System.err.println("Language File: " + langFileResPath + " isn't in the ressources");
				return;
			}

			FileOutputStream os = new FileOutputStream(newLangFile);

			int available = 1;
			int offset = 0;
			byte[] buffer = new byte[64];
			// Copies in chunks of at most 64 bytes, sized by what available() reports, until it
			// reports nothing left.
			while ((available = is.available()) > 0)
			{
				int len = 64;
				if (available < len) len = available;

				int toWrite = is.read(buffer, offset, len);
				for (int i = 0; i < toWrite; i++)
				{
					os.write(buffer[i]);
				}
			}
			os.close();
			is.close();
		}
		catch (ZipException e)
		{
			System.err.println("Please restart server! Java missread the '.jar' File! (NOT my fault!)");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static boolean hasPermission(Player senderPlayer, String permissionNode)
	{
		// A null player passes without a check; a real player is tested against
		// callofminecraft.<node>, so "create" checks callofminecraft.create, and is told when
		// refused.
		if (senderPlayer == null) return true;
		boolean perm = senderPlayer.hasPermission("callofminecraft." + permissionNode);
		if (!perm) senderPlayer.sendMessage(getLangString("command.accessDenied"));
		return perm;
	}

	public static HashMap<String, String> getHelpMessages()
	{
		return commandHelper;
	}
}
