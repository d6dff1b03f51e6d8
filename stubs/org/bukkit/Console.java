// Stand-in for the Bukkit server (stubs/): the console start. It makes the server with its world and
// WorldEdit, loads and enables the plugin, reads one verb a line from standard input until "stop" or
// the end of input (the verbs are listed in the README), then disables the plugin.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

public class Console {
	private final Server server;
	private final World world;

	private Console(Server server) {
		this.server = server;
		this.world = server.getWorld("world");
	}

	/** The server folder is the first argument, "server" if none is given. */
	public static void main(String[] args) throws IOException {
		Server server = new Server(new File(args.length > 0 ? args[0] : "server"));
		server.setOut(System.out);
		server.start();
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			if (!line.trim().isEmpty()) console.run(line.trim());
		}
		server.stop();
	}

	private void run(String line) {
		String[] w = line.split("\\s+");
		try {
			if (w[0].startsWith("/")) {
				server.dispatchCommand(server.getConsoleSender(), line.substring(1));
				return;
			}
			if (w[0].equals("login")) {
				server.addPlayer(w[1], number(w[2]), number(w[3]), number(w[4]), w.length > 5 && w[5].equals("op"));
			} else if (w[0].equals("setblock")) {
				block(w, 1).setTypeId(number(w[4]));
				if (w.length > 5) block(w, 1).setData((byte) number(w[5]));
			} else if (w[0].equals("block")) {
				server.print(block(w, 1).getTypeId() + ":" + block(w, 1).getData());
			} else if (w[0].equals("despawn")) {
				server.despawnItems();
			} else if (w[0].equals("wait")) {
				server.getScheduler().tick((int) Math.round(Double.parseDouble(w[1]) * 20));
			} else if (server.getPlayer(w[0]) == null) {
				server.print("Unknown verb or player: " + w[0]);
			} else if (w[1].startsWith("/")) {
				server.dispatchCommand(server.getPlayer(w[0]), line.substring(line.indexOf('/') + 1));
			} else if (!act(server.getPlayer(w[0]), w)) {
				server.print("(cancelled)");
			}
		} catch (RuntimeException e) {
			server.print("Cannot do '" + line + "': " + e);
		}
	}

	/** A player's verb; false where the server or the plugin stopped it. */
	private boolean act(Player player, String[] w) {
		String verb = w[1];
		if (verb.equals("move")) return server.move(player, at(w, 2).add(0.5, 0, 0.5));
		if (verb.equals("click")) {
			return server.click(player, w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block(w, 3));
		}
		if (verb.equals("hit")) return server.hit(player, server.getPlayer(w[2]), w.length > 3 ? Double.parseDouble(w[3]) : 5);
		if (verb.equals("pickup")) return server.pickup(player);
		if (verb.equals("break")) return server.breakBlock(player, block(w, 2));
		if (verb.equals("place")) return server.placeBlock(player, block(w, 2), number(w[5]));
		if (verb.equals("hunger")) return server.hunger(player);
		if (verb.equals("painting")) return server.painting(w[2].equals("place"), at(w, 3));
		if (verb.equals("wand")) {
			WorldEditPlugin worldEdit = (WorldEditPlugin) server.getPluginManager().getPlugin("WorldEdit");
			worldEdit.setSelection(player, new CuboidSelection(world, at(w, 2), at(w, 5)));
		} else if (verb.equals("hold")) {
			player.getInventory().setItem(0, new ItemStack(number(w[2]), w.length > 3 ? number(w[3]) : 1, (short) (w.length > 4 ? number(w[4]) : 0)));
		} else if (verb.equals("info")) {
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < player.getInventory().getSize(); i++) {
				if (player.getInventory().getItem(i) != null) items.append(" ").append(i).append("=").append(player.getInventory().getItem(i));
			}
			server.print(player.getName() + " at " + player.getLocation() + ", health " + player.getHealth() + ", food "
					+ player.getFoodLevel() + ", " + player.getGameMode() + ", inventory:" + items);
		} else if (verb.equals("quit")) {
			server.quit(player);
		} else {
			server.print("Unknown verb: " + verb);
		}
		return true;
	}

	private Location at(String[] w, int from) {
		return new Location(world, number(w[from]), number(w[from + 1]), number(w[from + 2]));
	}

	private Block block(String[] w, int from) {
		return world.getBlockAt(at(w, from));
	}

	private static int number(String text) {
		return Integer.parseInt(text);
	}
}
