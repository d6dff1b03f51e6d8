/*
 * Tests of joining and leaving Dust. Join saves a player's position, inventory, game mode and
 * food, and leave or quit gives them back. Join is refused for a disabled, unfinished, already
 * joined, full or distant arena, and a join during the start countdown stops it.
 */
package com.Melrenex.CallOfMinecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class JoinTest extends GameTest {

	/**
	 * The state A had before joining: standing at 30 61 30, item 276 in slot 3, creative mode and
	 * food level 7.
	 */
	private void assertBackHome(Player a) {
		assertTrue(blockAt(a, 30, 61, 30));
		assertEquals(276, a.getInventory().getItem(3).getTypeId());
		assertEquals(GameMode.CREATIVE, a.getGameMode());
		assertEquals(7, a.getFoodLevel());
	}

	@Test
	public void joinSendsToTheLobbyEmptyHandedAndLeaveOrQuitGiveEverythingBack() {
		Player a = server.addPlayer("A", 30, 61, 30, false);
		a.getInventory().setItem(3, new ItemStack(276, 1, (short) 0));
		a.setGameMode(GameMode.CREATIVE);
		a.setFoodLevel(7);
		assertEquals(lang("command.successfullyJoined", "Dust"), cmd(a, "join"));
		assertTrue(blockAt(a, 2, 61, 2));
		// Joining empties the inventory.
		assertNull(a.getInventory().getItem(3));
		// The mode is changed inside the arena, so getting creative back shows the saved mode is
		// restored, not the current one.
		a.setGameMode(GameMode.SURVIVAL);
		assertEquals(lang("command.arenaLeft"), cmd(a, "leave"));
		assertBackHome(a);
		cmd(a, "join");
		a.setGameMode(GameMode.SURVIVAL);
		// Quitting the server restores the player just as leave does.
		server.quit(a);
		assertBackHome(a);
	}

	@Test
	public void joinRefusesDisabledUnfinishedJoinedFullAndFarArenas() throws Exception {
		// setInFile also reloads, so Dust now takes at most 2 players.
		setInFile("general.maxPlayers", 2);
		// Far, at 50 65 10, is out of join range, unlike players at 30 61 30.
		Player far = server.addPlayer("Far", 50, 65, 10, false);
		assertEquals(lang("command.noArenaFoundRadius"), cmd(far, "join"));
		cmd(op, "setenable Dust false");
		// While Dust is disabled, each of the three joins fails; A's reply is checked.
		Player[] p = joined("A", "B", "C");
		assertEquals(lang("command.noArenaFoundRadius"), last(p[0]));
		cmd(op, "setenable Dust true");
		// With both spawns deleted, the arena is unfinished.
		cmd(op, "delspawn a");
		cmd(op, "delspawn b");
		assertEquals(lang("command.arenaNotFinished", "Dust"), cmd(p[0], "join"));
		// The op still stands at 15 61 5 from createDust; re-adding spawn b there is enough for
		// joins to work again.
		cmd(op, "addspawn b");
		cmd(p[0], "join");
		assertEquals(lang("command.alreadyJoined"), cmd(p[0], "join"));
		cmd(p[1], "join");
		assertEquals(lang("command.arenaFull", "Dust"), cmd(p[2], "join"));
		// B quitting frees a place, so C can join.
		server.quit(p[1]);
		assertEquals(lang("command.successfullyJoined", "Dust"), cmd(p[2], "join"));
	}

	@Test
	public void aRedefineThatLeavesNoSpawnPointInsideUnfinishesTheArena() {
		// A box of x and z 0..12 leaves both spawns, at 5;61;15 and 15;61;5, outside it, so the
		// arena becomes unfinished again.
		wand(op, 0, 60, 0, 12, 70, 12);
		cmd(op, "redefine Dust");
		Player a = server.addPlayer("A", 10, 61, 10, false);
		assertEquals(lang("command.arenaNotFinished", "Dust"), cmd(a, "join"));
	}

	@Test
	public void aJoinDuringTheCountdownStopsIt() {
		Player[] p = joined("A", "B");
		ready(p);
		// The countdown runs 100 ticks; after 40 ticks, 2 seconds at 20 ticks a second, 3 seconds
		// are left.
		tick(40);
		assertEquals(lang("arena.timeToStart", 3), last(p[0]));
		// C's join stops the countdown: 200 ticks later A is still in the lobby, and the last line
		// A got is that C joined.
		joined("C");
		tick(200);
		assertEquals(lang("arena.playerJoined", "C"), last(p[0]));
		assertTrue(blockAt(p[0], 2, 61, 2));
	}
}
