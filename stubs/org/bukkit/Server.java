// Stand-in for the Bukkit server (stubs/): one world named "world", the WorldEdit stand-in, and the
// plugin of plugin.yml loaded and enabled after it as a server does; the actions of players fire
// the events a server fires for them.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.painting.PaintingBreakEvent;
import org.bukkit.event.painting.PaintingPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

public class Server {
	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final World world = new World("world");
	private final List<Player> players = new ArrayList<Player>();
	private final Map<String, Object> permissionDefaults = new HashMap<String, Object>();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private PrintStream out;

	/** A server in that folder; plugins keep their data in its plugins/ folder. */
	public Server(File folder) {
		pluginsFolder = new File(folder, "plugins");
		Bukkit.setServer(this);
		WorldEditPlugin worldEdit = new WorldEditPlugin();
		worldEdit.init(this, "WorldEdit", new File(pluginsFolder, "WorldEdit"), null);
		pluginManager.addPlugin(worldEdit);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	/** Prints the console's messages and, as [Name] text, those of players. */
	public void setOut(PrintStream value) {
		out = value;
		console.out = value;
	}

	public void print(String line) {
		if (out != null) out.println(line);
	}

	public void broadcast(String message) {
		for (Player player : players) player.sendMessage(message);
		console.sendMessage(message);
	}

	/**
	 * Bukkit denies a node whose plugin.yml default is "not op" to ops, but here any op has every
	 * node, and others only the nodes whose default is true.
	 */
	public boolean hasPermission(String node, boolean op) {
		return op || "true".equals(String.valueOf(permissionDefaults.get(node)));
	}

	/** Loads the plugin that plugin.yml names and enables it after WorldEdit. */
	public JavaPlugin start() {
		try {
			InputStream in = Server.class.getResourceAsStream("/plugin.yml");
			Map<?, ?> description = new Yaml().load(in);
			in.close();
			String name = description.get("name").toString();
			JavaPlugin plugin = (JavaPlugin) Class.forName(description.get("main").toString()).getDeclaredConstructor().newInstance();
			plugin.init(this, name, new File(pluginsFolder, name), (Map<?, ?>) description.get("commands"));
			Map<?, ?> permissions = (Map<?, ?>) description.get("permissions");
			if (permissions != null) {
				for (Map.Entry<?, ?> entry : permissions.entrySet()) {
					permissionDefaults.put(entry.getKey().toString(), ((Map<?, ?>) entry.getValue()).get("default"));
				}
			}
			pluginManager.addPlugin(plugin);
			for (Plugin loaded : pluginManager.getPlugins()) ((JavaPlugin) loaded).setEnabled(true);
			return plugin;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot load the plugin of plugin.yml", e);
		}
	}

	/** Disables the plugins, the last loaded first. */
	public void stop() {
		List<Plugin> loaded = new ArrayList<Plugin>(pluginManager.getPlugins());
		Collections.reverse(loaded);
		for (Plugin plugin : loaded) {
			((JavaPlugin) plugin).setEnabled(false);
			pluginManager.unregisterEvents(plugin);
		}
	}

	/** Runs a command line (without the slash) as the sender typed it. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split("\\s+");
		String label = words[0];
		for (Plugin plugin : pluginManager.getPlugins()) {
			Command command = ((JavaPlugin) plugin).getCommand(label.toLowerCase());
			// Bukkit tests the command's permission before it runs the executor; this stub runs
			// the executor for any sender.
			if (command == null || command.getExecutor() == null || !((JavaPlugin) plugin).isEnabled()) continue;
			try {
				if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
					sender.sendMessage(command.getUsage().replace("<command>", label));
				}
			} catch (RuntimeException e) {
				plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
				sender.sendMessage("An internal error occurred while attempting to perform this command");
			}
			return true;
		}
		sender.sendMessage("Unknown command: " + label);
		return false;
	}

	/** A player comes online standing on that block. */
	public Player addPlayer(String name, int x, int y, int z, boolean op) {
		Player player = new Player(this, name, new Location(world, x + 0.5, y, z + 0.5), op);
		players.add(player);
		return player;
	}

	public Player getPlayer(String name) {
		for (Player player : players) {
			if (player.getName().equals(name)) return player;
		}
		return null;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		players.remove(player);
		player.remove();
	}

	private boolean fire(Event event) {
		pluginManager.callEvent(event);
		return !event.isCancelled();
	}

	/** The player walks there, unless the move is cancelled or a listener put the player elsewhere. */
	public boolean move(Player player, Location to) {
		Location from = player.getLocation();
		// The player is moved to the given target, not to the event's, so a listener that changes
		// the event's destination has no effect here, whereas Bukkit moves the player to the
		// event's target.
		if (!fire(new PlayerMoveEvent(player, from, to.clone())) || player.getLocation().distance(from) != 0) return false;
		return player.teleport(to);
	}

	public boolean hit(Player damager, Player victim, double damage) {
		if (!fire(new EntityDamageByEntityEvent(damager, victim))) return false;
		victim.damage(damage, damager);
		return true;
	}

	/** Picks up the nearest dropped item within 2 blocks into the first free slot. */
	public boolean pickup(Player player) {
		Item nearest = null;
		for (Entity entity : player.getWorld().getEntitiesByClasses(Item.class)) {
			double distance = entity.getLocation().distance(player.getLocation());
			if (distance <= 2 && (nearest == null || distance < nearest.getLocation().distance(player.getLocation()))) {
				nearest = (Item) entity;
			}
		}
		if (nearest == null || !fire(new PlayerPickupItemEvent(nearest))) return false;
		// The item is removed even when every slot is full, so it is lost, whereas Bukkit leaves
		// an item that does not fit on the ground; nor is the stack merged into a partial one.
		nearest.remove();
		for (int i = 0; i < player.getInventory().getSize(); i++) {
			if (player.getInventory().getItem(i) == null) {
				player.getInventory().setItem(i, nearest.getItemStack());
				break;
			}
		}
		return true;
	}

	public boolean breakBlock(Player player, Block block) {
		// The block just turns to air and no items drop, whereas a server can drop the broken
		// block's items.
		return fire(new BlockBreakEvent(player)) && block.setTypeId(0);
	}

	public boolean placeBlock(Player player, Block block, int id) {
		return fire(new BlockPlaceEvent(player)) && block.setTypeId(id);
	}

	public boolean hunger(Player player) {
		if (!fire(new FoodLevelChangeEvent(player))) return false;
		player.setFoodLevel(player.getFoodLevel() - 1);
		return true;
	}

	public boolean click(Player player, Action action, Block block) {
		return fire(new PlayerInteractEvent(player, action, block));
	}

	/** A painting is hung there, or the one there is broken. */
	public boolean painting(boolean place, Location at) {
		Painting painting = null;
		for (Entity entity : world.getEntitiesByClasses(Painting.class)) {
			if (!place && entity.getLocation().distance(at) < 1) painting = (Painting) entity;
		}
		if (painting == null) painting = new Painting(at);
		boolean done = fire(place ? new PaintingPlaceEvent(painting) : new PaintingBreakEvent(painting));
		if (place != done) painting.remove();
		return done;
	}

	/** Every dropped item despawns. */
	public void despawnItems() {
		for (Entity item : world.getEntitiesByClasses(Item.class)) {
			if (fire(new ItemDespawnEvent((Item) item))) item.remove();
		}
	}
}
