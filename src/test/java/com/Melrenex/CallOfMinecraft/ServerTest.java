package com.Melrenex.CallOfMinecraft;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

/**
 * Runs the plugin on the stand-in server in a fresh folder, as the server loads it from plugin.yml.
 * The arena "Dust" spans 0 60 0 to 20 70 20.
 */
public abstract class ServerTest {
	/**
	 * A new folder per test, so no file outlives one test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected Server server;
	protected CallOfMinecraft plugin;
	protected World world;

	@Before
	public void start() {
		server = new Server(folder.getRoot());
		plugin = (CallOfMinecraft) server.start();
		world = server.getWorld("world");
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Disables the plugin and starts a new server on the same folder; players must log in again. */
	protected void restart() {
		server.stop();
		start();
	}

	/** Types "/callofminecraft ARGS" and answers the last line the sender was told. */
	protected String cmd(CommandSender sender, String args) {
		server.dispatchCommand(sender, "callofminecraft " + args);
		// Console replies are read from the server's console sender, whatever sender was passed.
		List<String> told = sender instanceof Player ? ((Player) sender).received : server.getConsoleSender().received;
		return told.isEmpty() ? null : told.get(told.size() - 1);
	}

	/** The text of a language key, formatted with the arguments its caller passes. */
	protected static String lang(String key, Object... args) {
		return String.format(Utils.getLangString(key), args);
	}

	protected Location at(int x, int y, int z) {
		// The block centre, so getBlockX, getBlockY and getBlockZ give back x, y and z.
		return new Location(world, x + 0.5, y, z + 0.5);
	}

	protected void wand(Player player, int x1, int y1, int z1, int x2, int y2, int z2) {
		CallOfMinecraft.worldEdit.setSelection(player, new CuboidSelection(world, at(x1, y1, z1), at(x2, y2, z2)));
	}

	/** The op stands on each point and sets it with the command. */
	protected void setPoint(Player op, int x, int y, int z, String args) {
		op.teleport(at(x, y, z));
		cmd(op, args);
	}

	/** An op creates Dust and sets lobby 2 61 2, death 18 61 18, spectator 10 65 10 and spawns a and b. */
	protected Player createDust() {
		Player op = server.addPlayer("Admin", 10, 61, 10, true);
		// Both corners are inside: 21 x 11 x 21 blocks.
		wand(op, 0, 60, 0, 20, 70, 20);
		cmd(op, "create Dust");
		setPoint(op, 2, 61, 2, "lobby");
		setPoint(op, 18, 61, 18, "death");
		setPoint(op, 10, 65, 10, "setspec");
		setPoint(op, 5, 61, 15, "addspawn a");
		setPoint(op, 15, 61, 5, "addspawn b");
		return op;
	}

	protected File dataFile(String path) {
		return new File(plugin.getDataFolder(), path);
	}

	protected boolean blockAt(Player player, int x, int y, int z) {
		Location pos = player.getLocation();
		// Compares blocks only, so the half-block offsets of at() don't matter.
		return pos.getBlockX() == x && pos.getBlockY() == y && pos.getBlockZ() == z;
	}
}
