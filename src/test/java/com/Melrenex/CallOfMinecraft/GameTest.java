package com.Melrenex.CallOfMinecraft;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.Before;

/** Dust is set up by the op; players come online at 30 61 30, within the join radius. */
public abstract class GameTest extends ServerTest {
	protected Player op;

	@Before
	public void dust() {
		op = createDust();
	}

	protected Player[] joined(String... names) {
		Player[] players = new Player[names.length];
		for (int i = 0; i < names.length; i++) {
			players[i] = server.addPlayer(names[i], 30, 61, 30, false);
			cmd(players[i], "join");
		}
		return players;
	}

	protected void ready(Player... players) {
		// The block is set before the clicks; a left click on it marks the player ready.
		world.getBlockAt(3, 60, 3).setTypeId(42);
		for (Player p : players) server.click(p, Action.LEFT_CLICK_BLOCK, world.getBlockAt(3, 60, 3));
	}

	protected Player[] playing(String... names) {
		Player[] players = joined(names);
		ready(players);
		// 100 ticks covers the countdown; the start comes exactly at 100.
		tick(100);
		return players;
	}

	protected void tick(int n) {
		server.getScheduler().tick(n);
	}

	/** The victim dies, by the killer's hit if there is one, and is back after the respawn time. */
	protected void die(Player victim, Player killer) {
		// 20 damage kills from full health.
		if (killer == null) victim.damage(20);
		else assertTrue(server.hit(killer, victim, 20));
		// 65 ticks is the respawn time; at 64 the victim is still at the death point.
		tick(65);
	}

	protected boolean onSpawn(Player p) {
		return blockAt(p, 5, 61, 15) || blockAt(p, 15, 61, 5);
	}

	protected static String last(Player p) {
		return p.received.get(p.received.size() - 1);
	}

	protected static String row(String name, int score, int kills, int deaths) {
		// Column widths 10, 6, 5 and 6, as in the score table.
		return String.format("\n%-10s %-6d %-5d %-6d", name, score, kills, deaths);
	}

	/** Sets a key in arenas/Dust.yml and has the op reload. */
	protected void setInFile(String key, int value) throws Exception {
		File file = dataFile("arenas/Dust.yml");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
		config.set(key, value);
		config.save(file);
		// The arena sees the key only after reload.
		cmd(op, "reload");
	}
}
