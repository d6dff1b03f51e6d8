/*
 * Tests of building arenas from a WorldEdit selection and of editing them. They check the order in
 * which create refuses a box, the case-blind name check, and that arenas which fail the minimums
 * keep their files. They also cover select, redefine and remove, and points and pickups set where
 * the op stands. Most results are read back after a reload or restart, from the replies or from
 * the saved arenas/Dust.yml.
 */
package com.Melrenex.CallOfMinecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

import com.sk89q.worldedit.bukkit.selections.Selection;

public class ArenaSetupTest extends ServerTest {

	/**
	 * A fresh read of the saved Dust file on each call, so it shows what is on disk, not what is
	 * in memory.
	 */
	private YamlConfiguration dust() {
		return YamlConfiguration.loadConfiguration(dataFile("arenas/Dust.yml"));
	}

	private CommandSender console() {
		return server.getConsoleSender();
	}

	@Test
	public void createBuildsArenasFromTheSelectionAndListShowsThem() {
		Player op = server.addPlayer("Admin", 10, 61, 10, true);
		// A player with no selection gets the select-first line.
		assertEquals(lang("command.selectBeforeCreate"), cmd(op, "create Dust"));
		wand(op, 0, 60, 0, 20, 70, 20);
		assertEquals(lang("command.arenaCreated"), cmd(op, "create Dust"));
		// The corners are given high then low; the list still shows Mirage as world:max|min,
		// 45;66;12|30;60;0.
		wand(op, 45, 66, 12, 30, 60, 0);
		assertEquals(lang("command.arenaCreated"), cmd(op, "create Mirage"));
		Player bob = server.addPlayer("Bob", 0, 64, 0, false);
		assertEquals(lang("command.listArenas") + "\n- Dust (world:20;70;20|0;60;0)\n- Mirage (world:45;66;12|30;60;0)",
				cmd(bob, "list"));
	}

	@Test
	public void createRefusesTooSmallBeforeOverlappingBeforeNameTaken() {
		Player op = createDust();
		wand(op, 0, 60, 0, 8, 70, 20);
		// x runs 0 to 8, so the box is 9 blocks wide, below the 10 passed into the message with 5
		// and 10. It also overlaps Dust and reuses its name, so the size check runs first.
		assertEquals(lang("command.arenaTooSmall", 10, 5, 10), cmd(op, "create Dust"));
		// This box overlaps Dust and reuses its name; the overlap is reported, so overlap is
		// checked before the name.
		wand(op, 10, 60, 10, 30, 70, 30);
		assertEquals(lang("command.arenaIntersect"), cmd(op, "create Dust"));
		// Starting at x 20 shares the x = 20 column with Dust, whose corners are inclusive, so
		// this still counts as overlapping.
		wand(op, 20, 60, 0, 40, 70, 20);
		assertEquals(lang("command.arenaIntersect"), cmd(op, "create Next"));
		wand(op, 21, 60, 0, 40, 70, 20);
		// Starting at x 21 touches no block of Dust; dust in lower case is still refused as taken,
		// so names are compared without regard to case.
		assertEquals(lang("command.arenaCreateExists"), cmd(op, "create dust"));
		// After the reload only Dust is listed, so none of the refused attempts was stored.
		cmd(op, "reload");
		assertEquals(lang("command.listArenas") + "\n- Dust (world:20;70;20|0;60;0)", cmd(op, "list"));
		assertEquals(lang("command.listSpawns") + "\n- a: 5;61;15\n- b: 15;61;5", cmd(op, "lists Dust"));
		// 21..30, 60..64 and 0..9 give 10 by 5 by 10 blocks, exactly the minimums, and the box is
		// accepted, so a size equal to a minimum passes.
		wand(op, 21, 60, 0, 30, 64, 9);
		assertEquals(lang("command.arenaCreated"), cmd(op, "create Tiny"));
	}

	@Test
	public void arenasThatDoNotLoadUnderTheConfiguredMinimumsKeepTheirFiles() throws Exception {
		createDust();
		// The server is stopped before the edit because disabling saves config.yml, which would
		// overwrite a change made while running.
		server.stop();
		YamlConfiguration config = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
		config.set("general.minX", 25);
		config.save(dataFile("config.yml"));
		// An empty arena file, which holds no arena data.
		dataFile("arenas/Empty.yml").createNewFile();
		start();
		// With minX 25, Dust, 21 blocks wide, fails to load, and so does the empty file; only the
		// heading is listed.
		assertEquals(lang("command.listArenas"), cmd(console(), "list"));
		server.stop();
		// Neither file is removed, either while loading or by the save made on the next stop.
		assertTrue(dataFile("arenas/Dust.yml").exists() && dataFile("arenas/Empty.yml").exists());
		// Started again because stop runs after every test.
		start();
	}

	@Test
	public void selectRedefineAndRemove() {
		Player op = createDust();
		wand(op, 50, 60, 50, 70, 70, 70);
		// select replaces the op's own selection at 50..70 with Dust's box.
		assertEquals(lang("command.arenaSelected", "Dust"), cmd(op, "select Dust"));
		Selection sel = CallOfMinecraft.worldEdit.getSelection(op);
		assertEquals("0;60;0 20;70;20", Utils.locToString(sel.getMinimumPoint()) + " " + Utils.locToString(sel.getMaximumPoint()));

		// The new box is x 3..20 and z 0..14. Spawn a (5;61;15) and the lobby (2;61;2) fall
		// outside and are dropped. Spawn b (15;61;5) and the spectator point (10;65;10) stay
		// inside and are kept.
		wand(op, 3, 60, 0, 20, 70, 14);
		assertEquals(lang("command.redefineSuccessful"), cmd(op, "redefine Dust"));
		// The restart makes the checks below read stored state.
		restart();
		assertEquals(lang("command.listArenas") + "\n- Dust (world:20;70;14|3;60;0)", cmd(console(), "list"));
		assertEquals(lang("command.listSpawns") + "\n- b: 15;61;5", cmd(console(), "lists Dust"));
		assertFalse(dust().contains("general.lobby"));
		assertTrue(dust().contains("general.spectator"));

		// remove works from the console, deletes the file, and a second remove reports that the
		// arena does not exist.
		assertEquals(lang("command.arenaDeleted", "Dust"), cmd(console(), "remove Dust"));
		assertFalse(dataFile("arenas/Dust.yml").exists());
		assertEquals(lang("command.arenaNotExist", "Dust"), cmd(console(), "remove Dust"));
	}

	@Test
	public void pointsAreSetWhereThePlayerStandsAndKeptAsTheyAre() {
		Player op = createDust();
		// 50 61 50 lies in no arena, so lobby is refused.
		op.teleport(at(50, 61, 50));
		assertEquals(lang("command.notInArena"), cmd(op, "lobby"));
		op.teleport(at(10, 61, 10));
		// +s, addspawn, -s and delspawn act on the same spawn list; a name already there, or
		// already gone, is refused.
		assertEquals(lang("command.spawnpointAdd", "c", "Dust"), cmd(op, "+s c"));
		assertEquals(lang("command.spawnpointExist", "c", "Dust"), cmd(op, "addspawn c"));
		assertEquals(lang("command.spawnpointRem", "a", "Dust"), cmd(op, "-s a"));
		assertEquals(lang("command.spawnpointNotExist", "a", "Dust"), cmd(op, "delspawn a"));
		restart();
		YamlConfiguration file = dust();
		// at adds 0.5 to x and z, yet getInt reads back the block coordinates where the op stood.
		// The point set by death is stored under respawn.
		assertEquals("2 61 2 18 61 18 10 65 10", file.getInt("general.lobby.x") + " " + file.getInt("general.lobby.y") + " "
				+ file.getInt("general.lobby.z") + " " + file.getInt("general.respawn.x") + " "
				+ file.getInt("general.respawn.y") + " " + file.getInt("general.respawn.z") + " "
				+ file.getInt("general.spectator.x") + " " + file.getInt("general.spectator.y") + " "
				+ file.getInt("general.spectator.z"));
		// listspawn lists the same spawns: b, plus c from this test, with a gone.
		assertEquals(lang("command.listSpawns") + "\n- b: 15;61;5\n- c: 10;61;10", cmd(console(), "listspawn Dust"));
	}

	@Test
	public void pickupsAreAddedFromTheHandRemovedAndListed() {
		Player op = createDust();
		op.teleport(at(10, 61, 10));
		// With nothing in hand, no pickup is added.
		assertEquals(lang("command.needHand"), cmd(op, "addpickup bow"));
		// The item is placed in slot 0, where the op's hand is.
		op.getInventory().setItem(0, new ItemStack(261, 1, (short) 0));
		assertEquals(lang("command.pickupAdd", "bow", "Dust"), cmd(op, "addpickup bow"));
		// Each pickup is listed as count x id:data, then its position.
		assertEquals(lang("command.listPickups") + "\n- bow: 1x 261:0 at: 10;61;10", cmd(op, "listp Dust"));
		op.teleport(at(12, 61, 12));
		op.getInventory().setItem(0, new ItemStack(262, 16, (short) 0));
		assertEquals(lang("command.pickupAdd", "arrows", "Dust"), cmd(op, "+p arrows"));
		assertEquals(lang("command.pickupExist", "arrows", "Dust"), cmd(op, "+p arrows"));
		assertEquals(lang("command.pickupRem", "bow", "Dust"), cmd(op, "-p bow"));
		assertEquals(lang("command.pickupNotExist", "bow", "Dust"), cmd(op, "removepickup bow"));
		// After the restart only arrows remain, so adding and removing pickups are both saved.
		restart();
		assertEquals(lang("command.listPickups") + "\n- arrows: 16x 262:0 at: 12;61;12", cmd(console(), "listpickups Dust"));
	}
}
