/*
 * Tests of a running match on Dust: the pickup item, its block below and when it returns; start
 * after a countdown of ready players; the blocks the game fills or changes, and the reset when the
 * last player leaves; kills, deaths, the respawn delay, the score table and the score limit; and
 * forced start, stop and close by the op.
 */
package com.Melrenex.CallOfMinecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class MatchTest extends GameTest {

	/**
	 * Counts the dropped item entities in the whole world.
	 */
	private int items() {
		return world.getEntitiesByClasses(Item.class).size();
	}

	@Test
	public void pickupLiesOnGoldComesBackAfterAMinuteOrAtDespawnAndTheFloorIsPutBack() {
		// The block below the pickup point is set to 1 first, so the test can show that block is
		// changed during play and put back after.
		world.getBlockAt(10, 60, 12).setTypeId(1);
		op.getInventory().setItem(0, new ItemStack(262, 16, (short) 0));
		setPoint(op, 10, 61, 12, "addpickup arrows");
		Player[] p = playing("A", "B");
		// Once the game starts, the block below the pickup holds 41.
		assertEquals(41, world.getBlockAt(10, 60, 12).getTypeId());
		Entity item = world.getEntitiesByClasses(Item.class).iterator().next();
		// The item lies centred on the block and half a block up: 10.5 61.5 12.5.
		assertEquals(0, item.getLocation().distance(at(10, 61, 12).add(0, 0.5, 0)), 1e-9);
		p[0].teleport(at(10, 61, 12));
		assertTrue(server.pickup(p[0]));
		assertEquals(262, p[0].getInventory().getItem(0).getTypeId());
		// After a pickup, no item appears for 1199 ticks; at tick 1200, one minute, it is back.
		tick(1199);
		assertEquals(0, items());
		tick(1);
		assertEquals(1, items());
		// Despawning all items leaves the count at 1, so a despawned pickup is replaced at once.
		server.despawnItems();
		assertEquals(1, items());
		// When the last player leaves, the floor block is 1 again and the pickup item is removed.
		cmd(p[0], "leave");
		cmd(p[1], "leave");
		assertEquals(1, world.getBlockAt(10, 60, 12).getTypeId());
		assertEquals(0, items());
	}

	@Test
	public void readyPlayersStartAfterTheCountdownAndTheArenaIsResetAtTheEnd() {
		// Block 19 at y 60 with block 1 four above: during play y 61..63 between them are filled
		// with 1, and after the game they are air again while the top block stays.
		world.getBlockAt(10, 60, 10).setTypeId(19);
		world.getBlockAt(10, 64, 10).setTypeId(1);
		// Two blocks with data 6 and 5; after the game their data reads 2 and 1.
		world.getBlockAt(12, 61, 12).setTypeId(64);
		world.getBlockAt(12, 61, 12).setData((byte) 6);
		world.getBlockAt(13, 61, 12).setTypeId(96);
		world.getBlockAt(13, 61, 12).setData((byte) 5);
		// The same pair as at x 10, but with the top block 9 above; 14 61 14 stays air during
		// play.
		world.getBlockAt(14, 60, 14).setTypeId(19);
		world.getBlockAt(14, 69, 14).setTypeId(1);
		// One ready player is not enough; the reply shows 1 of the 2 needed.
		Player[] p = joined("A");
		ready(p[0]);
		assertEquals(lang("arena.waitForOthers", 1, 2), last(p[0]));
		// A full countdown later, A is still in the lobby.
		tick(100);
		assertTrue(blockAt(p[0], 2, 61, 2));
		// C joins and then leaves, so only A and B remain.
		p = new Player[] { p[0], joined("B")[0], joined("C")[0] };
		cmd(p[2], "leave");
		ready(p[1]);
		assertEquals(lang("combatant.toggleReady", ""), last(p[1]));
		// The countdown starts when B gets ready, and the game begins on its hundredth tick, not
		// the ninety-ninth.
		tick(99);
		assertTrue(blockAt(p[0], 2, 61, 2));
		tick(1);
		assertEquals(lang("arena.gameStarted"), last(p[0]));
		// C, who left before the start, is back at 30 61 30 and not on a spawn.
		assertTrue(onSpawn(p[0]) && onSpawn(p[1]) && blockAt(p[2], 30, 61, 30));
		for (int y = 61; y < 64; y++) assertEquals(1, world.getBlockAt(10, y, 10).getTypeId());
		assertEquals(0, world.getBlockAt(14, 61, 14).getTypeId());
		// An arrow and an item made during play are both gone after the game.
		new Arrow(at(8, 61, 8));
		world.dropItem(at(8, 61, 9), new ItemStack(1, 1, (short) 0));
		cmd(p[0], "leave");
		cmd(p[1], "leave");
		for (int y = 61; y < 64; y++) assertEquals(0, world.getBlockAt(10, y, 10).getTypeId());
		assertEquals(1, world.getBlockAt(10, 64, 10).getTypeId());
		assertEquals(2, world.getBlockAt(12, 61, 12).getData());
		assertEquals(1, world.getBlockAt(13, 61, 12).getData());
		assertEquals(0, world.getEntitiesByClasses(Arrow.class, Item.class).size());
	}

	@Test
	public void killsAndDeathsScoreTheDeadRespawnAndTheScoreLimitEndsTheGame() throws Exception {
		setInFile("general.scoreLimit", 2);
		Player[] p = joined("A", "B");
		Player a = p[0], b = p[1];
		// Before the game starts, hits are cancelled.
		assertFalse(server.hit(a, b, 5));
		ready(a, b);
		tick(100);
		// A lethal hit; the death line goes to A in the arena, but not to the op outside it.
		assertTrue(server.hit(a, b, 20));
		assertEquals("B was slain by A", last(a));
		assertFalse(op.received.contains("B was slain by A"));
		// The dead player waits at the death point, 18 61 18, and cannot be hit there.
		assertTrue(blockAt(b, 18, 61, 18));
		assertFalse(server.hit(a, b, 5));
		// The respawn comes on tick 65, not tick 64.
		tick(64);
		assertTrue(blockAt(b, 18, 61, 18));
		tick(1);
		assertTrue(onSpawn(b));
		// B dies with no killer.
		die(b, null);
		String head = String.format("%-10s %-6s %-5s %-6s", lang("command.scoreName"), lang("command.scoreScore"),
				lang("command.scoreKills"), lang("command.scoreDeaths"));
		// The rows fit a score of kills minus deaths with no killer: A 1 - 0 = 1, B 0 - 1 = -1;
		// B's two deaths are both counted.
		assertEquals(lang("command.scoreLimit", 2) + "\n" + head + "\n------------------------------" + row("A", 1, 1, 0)
				+ row("B", -1, 0, 2), cmd(a, "score"));
		// A's second kill reaches the limit of 2; the winner is announced, and both players go to
		// the lobby.
		assertTrue(server.hit(a, b, 20));
		assertEquals(lang("arena.winnerIs", "A", 2), last(b));
		assertTrue(blockAt(a, 2, 61, 2) && blockAt(b, 2, 61, 2));
	}

	@Test
	public void forcedStartStopAndClose() {
		// The op joins after B, then start begins the game though neither is ready.
		Player b = joined("B")[0];
		cmd(op, "join");
		cmd(op, "start");
		assertTrue(onSpawn(op) && onSpawn(b));
		server.hit(op, b, 20);
		// stop ends the game at once and names the leader, the op, with score 1.
		cmd(op, "stop");
		assertEquals(lang("arena.winnerIs", "Admin", 1), last(b));
		// After 105 ticks both players are in the lobby.
		tick(105);
		assertTrue(blockAt(op, 2, 61, 2) && blockAt(b, 2, 61, 2));
		cmd(b, "leave");
		cmd(b, "join");
		// close puts everyone out of the arena.
		cmd(op, "close");
		assertEquals(lang("arena.closed"), last(b));
		// Each goes back to where they joined from: the op joined standing on spawn b, 15 61 5.
		assertTrue(blockAt(op, 15, 61, 5) && blockAt(b, 30, 61, 30));
		assertEquals(lang("command.notInArena"), cmd(b, "leave"));
	}
}
