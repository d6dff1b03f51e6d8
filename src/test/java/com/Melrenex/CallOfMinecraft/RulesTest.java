/*
 * Tests of what the arena forbids its players. In the lobby, building and hunger are cancelled,
 * while chests and painting placement still work; in play, chests and paintings are refused too,
 * and walking out of the box kills the player. Also tests the order of the score table.
 */
package com.Melrenex.CallOfMinecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.Test;

public class RulesTest extends GameTest {

	@Test
	public void arenaPlayersCannotBuildStarveOpenChestsInPlayOrTouchPaintingsAndDieWalkingOut() {
		// The chest and the floor lie inside Dust, near the lobby at 2 61 2.
		Block chest = world.getBlockAt(4, 61, 4), floor = world.getBlockAt(2, 60, 2);
		chest.setTypeId(54);
		floor.setTypeId(1);
		Player[] p = joined("A", "B");
		Player a = p[0];
		// In the lobby, breaking, placing and hunger are all cancelled, while the chest opens and
		// a painting can be placed.
		assertFalse(server.breakBlock(a, floor));
		assertFalse(server.placeBlock(a, world.getBlockAt(2, 62, 2), 1));
		assertFalse(server.hunger(a));
		assertTrue(server.click(a, Action.RIGHT_CLICK_BLOCK, chest));
		assertTrue(server.painting(true, at(6, 62, 0)));
		// After the full 100-tick countdown, both players are in the game.
		ready(p);
		tick(100);
		// In play, the chest is refused, breaking the painting is refused, and placing another one
		// is refused.
		assertFalse(server.click(a, Action.RIGHT_CLICK_BLOCK, chest));
		assertFalse(server.painting(false, at(6, 62, 0)));
		assertFalse(server.painting(true, at(8, 62, 0)));
		// x 21 is outside Dust. The move is cancelled, and the player is sent to the death point
		// with the walked-out line.
		assertFalse(server.move(a, at(21, 61, 10)));
		assertTrue(blockAt(a, 18, 61, 18));
		assertEquals(lang("arena.walkedOut"), last(a));
	}

	@Test
	public void scoreTableRanksByScoreThenFewerDeaths() {
		// A kills B twice, A dies with no killer, and B kills C.
		Player[] p = playing("A", "B", "C");
		die(p[1], p[0]);
		die(p[1], p[0]);
		die(p[0], null);
		die(p[2], p[1]);
		// Ranked by score, then by fewer deaths: A (1, 1 death) before B (1, 2 deaths) before C
		// (0).
		assertTrue(cmd(p[0], "score").endsWith(row("A", 1, 2, 1) + row("B", 1, 1, 2) + row("C", 0, 0, 1)));
	}
}
