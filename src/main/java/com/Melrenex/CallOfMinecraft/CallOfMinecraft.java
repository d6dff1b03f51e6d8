package com.Melrenex.CallOfMinecraft;

import com.Melrenex.CallOfMinecraft.Arena.Arena;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class CallOfMinecraft extends JavaPlugin {
	
	public final static String ARENA_FOLDER = "arenas";
	public static final String PICKUP_METAKEY = "CallOfMinecraft_Pickup";
	public static final String TOGGLEDOOR_METAKEY = "CallOfMinecraft_Toggle";
	public static final String PLAYER_ARENA_METAKEY = "CallOfMinecraft_Arena";
	public static WorldEditPlugin worldEdit = null;
	
	private static Random rand;	// Singleton
	
	private int	MIN_X = 10,
				MIN_Y = 5,
				MIN_Z = 10,
				toggleDoorBlockId = 19,
				toggleDoorHeight = 7,
				readyBlock = 42,
				readyTimer = 5,
				maxJoinRadius = 24;
	private List<Arena> arenas = new ArrayList<Arena>();
	private List<File> unloadedArenaFiles = new ArrayList<File>();
	private File arenaDir;
	
	@SuppressWarnings("unused")
	private  CallOfMinecraftPlayerListener playerListener;
	private CommandHandler commandHandler;
	
	@Override
	public void onDisable() {
		// Save configuration, deinitialize all running games
		saveConfig();
		// Tasks are cancelled only after arenas are closed, so task-based cleanup runs while
		// arenas are still being shut down.
		deInitAll();
		getServer().getScheduler().cancelTasks(this);
		getLogger().info("Call Of Minecraft has been successfully disabled!");
	}

	private void deInitAll() {
		for (Arena arena : arenas) {
			arena.closeArena();
		}
	}

	@Override
	public void onEnable() {
		
		// Without WorldEdit the plugin disables itself but the rest of enabling still runs.
		worldEdit = getWorldEdit();
		if (worldEdit == null) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
		
		Utils.init();
		// Create the folder for arenas, if not there yet
		arenaDir = new File(getDataFolder() + File.separator + ARENA_FOLDER);
		if (!arenaDir.exists()) {
			arenaDir.mkdirs();
		}
		// Create the default config, if not there yet
		if ( !(new File( getDataFolder() + File.separator + "config.yml")).exists()) {
			saveDefaultConfig();
		}
		
		// Load the configuration
		reloadConfig();
		
		// Register events
		playerListener = new CallOfMinecraftPlayerListener(this);
		
		// Register commandExecutor
		commandHandler = new CommandHandler(this);
		getCommand("callofminecraft").setExecutor(commandHandler);

		Utils.writeAllDefaultLanguages(this);
		
		// Results
		getLogger().info("Call Of Minecraft successfully enabled!");
	}
	
	public static WorldEditPlugin getWorldEdit() {
			
		Plugin wPlugin = Bukkit.getServer().getPluginManager().getPlugin("WorldEdit");
		// WorldEdit may not be loaded
		if (wPlugin != null && wPlugin instanceof WorldEditPlugin) {
			return (WorldEditPlugin)wPlugin;
		} else {
			return null;
		}
	}
	
	public List<Arena> getArenas() {
		return arenas;
	}
	
	@Override
	public void reloadConfig() {
		// Running arenas are closed and forgotten before loadArenasFromConfig adds them from the
		// files again.
		deInitAll();		// De-initialize before re-init arenas
		arenas.clear();
		super.reloadConfig();
		MIN_X = getConfig().getInt("general.minX");
		MIN_Y = getConfig().getInt("general.minY");
		MIN_Z = getConfig().getInt("general.minZ");
		maxJoinRadius = getConfig().getInt("general.maxJoinRadius");
		toggleDoorBlockId = getConfig().getInt("general.toggleDoor");
		toggleDoorHeight = getConfig().getInt("general.toggleDoorHeight");
		readyBlock = getConfig().getInt("general.readyBlock");
		readyTimer = getConfig().getInt("general.readyTimer");
		loadArenasFromConfig();
		Utils.initLangStrings(getConfig().getString("general.lang"), this);
	}
	
	/**
	 * Loads all arenas from configuration
	 */
	private void loadArenasFromConfig() {
		
		if (!arenaDir.isDirectory())
			return;	// We have nothing to load
		
		// A file that fails to load is logged and skipped, so one bad arena file does not stop the
		// others from loading; it is kept, as is the file of an arena that addArena refuses.
		unloadedArenaFiles.clear();
		for (File file : arenaDir.listFiles()) {
			try {
				if (file.getName().endsWith(".yml") && !file.isDirectory()) {
					if (addArena( new Arena(file, this)) != 0)
						unloadedArenaFiles.add(file);
				}
			} catch (Exception e) {
				unloadedArenaFiles.add(file);
				getLogger().log(Level.SEVERE, String.format("Couldn't load arena: %s", file.getName()), e);
			}
		}
	}

	/**
	 * Adds a new arena to configuration, overwriting an arena with the same name
	 * @param newArena	Arena to add
	 * @return			0:	Success, -1: Arena's region too small,
	 * 						-3: Arena's region overlaps an other arena in same world
	 */
	private byte addArena(Arena newArena) {
		return addArena(newArena, false, true);
	}
	
	/**
	 * Adds a new arena to configuration
	 * @param newArena	New arena to add
	 * @return			0:	Success, -1: Arena's region too small, -2: Arena name already taken, 
	 * 						-3: Arena's region overlaps an other arena in same world
	 */
	public byte addArena(Arena newArena, boolean save) {
		return addArena(newArena, save, false);
	}
	
	/**
	 * Adds a new arena to configuration
	 * @param newArena	New arena to add
	 * @return			0:	Success, -1: Arena's region too small, -2: Arena name already taken, 
	 * 						-3: Arena's region overlaps an other arena in same world
	 */
	public byte addArena(Arena newArena, boolean save, boolean overwrite) {
		
		// Checks run in the order size, overlap, name; an arena too small and overlapping returns
		// -1, not -3.
		if (!checkArenaSize(newArena)) {
			return -1;
		}
		
		// The overlap check also compares against an arena of the same name, so an overwrite whose
		// new region intersects the old one returns -3 before the overwrite is reached.
		if (checkOverLapping(newArena)) {
			return -3;
		}
		
		Arena existing = getArenaByName(newArena.getName());
		if (existing != null) {
			if (!overwrite) {
				return -2;
			} else {
				// The replaced arena is disabled before it leaves the list, so it stops running
				// once it is no longer tracked.
				existing.setEnabled(false);
				arenas.remove(existing);
			}
		}
		arenas.add(newArena);
		
		if (save) {
			saveConfig();
		}

		return 0;
	}

	/**
	 * 
	 * @param newArena
	 * @return	True if new arena overlaps an other arena
	 */
	private boolean checkOverLapping(Arena newArena) {
		// Arenas cannot overlap
		for (Arena arena : arenas) {
			if (arena.getWorld().equals(newArena.getWorld()) &&
				newArena.intersects(arena)) {
					return true;
			}
		}
		return false;
	}

	public Arena getArenaByName(String name) {
		for (Arena singleArena : arenas) {
			// Names match without regard to case, so "Arena" and "arena" count as the same name.
			if (singleArena.getName().equalsIgnoreCase(name)) {
				return singleArena;
			}
		}
		// Arena not found
		return null;
	}

	public boolean removeArena(String name){
		Arena toRemove = getArenaByName(name);
		if (toRemove != null) {
			arenas.remove(toRemove);
			saveArenas();
			return true;
		}
		return false;
	}
	
	private boolean checkArenaSize(Arena newArena) {
		int x = newArena.getArea().getWidth();
		int y = newArena.getArea().getHeight();
		int z = newArena.getArea().getLength();
		// All three sizes must reach their minimums; a 10x4x10 region fails when MIN_Y is 5.
		if (x >= MIN_X && y >= MIN_Y && z >= MIN_Z) {
			return true;
		}
		// Arena region was too small
		return false;
	}

	@Override
	public void saveConfig() {
		saveArenas();
		getConfig().set("general.minX", MIN_X);
		getConfig().set("general.minY", MIN_Y);
		getConfig().set("general.minZ", MIN_Z);
		getConfig().set("general.maxJoinRadius", maxJoinRadius);
		getConfig().set("general.toggleDoor", toggleDoorBlockId);
		getConfig().set("general.toggleDoorHeight", toggleDoorHeight);
		getConfig().set("general.readyBlock", readyBlock);
		getConfig().set("general.readyTimer", readyTimer);
		// The language saved is read back from the loaded strings under "HOME".
		getConfig().set("general.lang", Utils.getLangString("HOME"));
		super.saveConfig();
	}
	
	public void saveArenas(){

		// Each arena writes its file before the sweep, so the files of current arenas exist when
		// names are compared.
		for (Arena arena : arenas) {
			arena.saveToFile();
		}
		
		// Check if there are configs of arenas removed from configuration
		boolean inList;
		// Any plain file in the arena folder whose name is not a current arena name plus ".yml"
		// (case ignored) is deleted, including files that are not arena configs, but not the arena
		// files that did not load.
		for (File file : arenaDir.listFiles()) {
			if (!file.isDirectory()) {
				inList = false;
				for (Arena arena : arenas) {
					if (file.getName().equalsIgnoreCase(arena.getName() + ".yml")) {
						inList = true;
						break;
					}
				}
				if (!inList && !unloadedArenaFiles.contains(file)) {
					// Remove rest of the config files of deleted arenas
					file.delete();
				}
			}
		}
	}

	public Arena getArenaAt(Location pos) {
		for (Arena item : arenas) {
			if (item.getArea().contains(pos)) {
				return item;
			}
		}
		// Arena not found
		return null;
	}
	
	public Arena getNearestArenaAt(Location pos) {
		double minDist = Double.MAX_VALUE;
		Location center;
		double dist;
		int index = -1;
		for (int i = 0; i < arenas.size(); i++) {
			Arena arena = arenas.get(i);
			if (arena.isEnabled() && arena.getWorld().equals(pos.getWorld())) {
				center = Utils.getCenterOfSelection(arena.getArea());
				// Distance is measured from the region's edge, not its centre; for example a
				// centre 40 away with radius 20 gives 20, within a join radius of 24. A player
				// inside the region can get a negative value.
				dist = center.distance(pos) - Utils.getRadius(arena.getArea());
				if (dist <= maxJoinRadius) {
					// The index check lets the first arena in range win even when its distance is
					// not below the starting Double.MAX_VALUE; later arenas replace it only when
					// strictly nearer.
					if (index < 0 || dist < minDist) {
						minDist = dist;
						index = i;
					}
				}
			}
		}
		if (index >= 0) {
			return arenas.get(index);
		}
		// Arena not found
		return null;
	}
	
	public boolean leaveArena(Player player) {
		
		Arena inArena = Arena.getArenaFromMetadata(player);
		if (inArena != null) {
			return inArena.leaveArena(player);
		} else {
			return false;
		}
	}

	public int getMinX() {
		return MIN_X;
	}
	
	public int getMinY() {
		return MIN_Y;
	}
	
	public int getMinZ() {
		return MIN_Z;
	}
	
	public int getToggleDoor() {
		return toggleDoorBlockId;
	}
	
	public int getDoorHeight() {
		return toggleDoorHeight;
	}
	
	/**
	 * The shared Random is created on first use.
	 */
	public static Random getRandom() {
		if (rand == null) {
			rand = new Random();
		}
		return rand;
	}
	
	public int getReadyBlock() {
		return readyBlock;
	}
	
	public int getReadyTimer() {
		return readyTimer;
	}

	public void forceLangUpdate() {
		Utils.writeAllDefaultLanguages(this, true);
		Utils.initLangStrings(this);
	}

}
