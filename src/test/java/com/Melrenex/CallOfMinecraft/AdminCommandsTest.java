/*
 * Tests of the admin subcommands of /callofminecraft, each typed through cmd, which answers the
 * last line the sender was told. The helpers yml, edit and read change data files on disk between
 * commands, so a test can show which command reads those files (reload) and which writes them
 * (save, forcelang). Other tests check that a missing language file falls back to English, that
 * setenable sends players out and is kept across a restart, and which subcommands are refused to
 * non-ops or at the console.
 */
package com.Melrenex.CallOfMinecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Test;

public class AdminCommandsTest extends ServerTest {
	private static final String USAGE = "/callofminecraft <subcommand> [arguments]";

	private YamlConfiguration yml(String path) {
		return YamlConfiguration.loadConfiguration(dataFile(path));
	}

	private void edit(String path, String key, Object value) throws Exception {
		YamlConfiguration config = yml(path);
		config.set(key, value);
		config.save(dataFile(path));
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void reloadReadsTheFilesAgainSaveAndForcelangWriteThem() throws Exception {
		Player op = createDust();
		edit("arenas/Dust.yml", "general.scoreLimit", 7);
		edit("config.yml", "general.toggleDoorHeight", 3);
		File en = dataFile("languages/local_EN.lang");
		String bundled = read(en);
		// Renaming the list heading in the English file lets the reply of list show which copy of
		// the language text is loaded.
		Files.write(en.toPath(), bundled.replace("Arenas:", "Arenen:").getBytes(StandardCharsets.UTF_8));
		cmd(op, "reload");
		assertTrue(cmd(op, "list").startsWith("Arenen:"));

		// Both files are deleted before save, so the values read back (7 and 3) can only come from
		// what reload kept in memory.
		dataFile("arenas/Dust.yml").delete();
		dataFile("config.yml").delete();
		cmd(op, "save");
		assertEquals(7, yml("arenas/Dust.yml").getInt("general.scoreLimit"));
		assertEquals(3, yml("config.yml").getInt("general.toggleDoorHeight"));

		// forcelang writes the bundled English file back over the edited one, and the list heading
		// returns to the bundled text.
		cmd(op, "forcelang");
		assertEquals(bundled, read(en));
		assertTrue(cmd(op, "list").startsWith("Arenas:"));
	}

	@Test
	public void aMissingLanguageFileFallsBackToEnglish() throws Exception {
		Player op = server.addPlayer("Admin", 0, 64, 0, true);
		edit("config.yml", "general.lang", "local_DE.lang");
		cmd(op, "reload");
		// With no arena created, the list reply is only its heading, so it equals the German
		// heading exactly.
		assertEquals("Arenen:", cmd(op, "list"));
		// No file named local_XX.lang is written to the data folder, so the reload must fall back
		// to the English text.
		edit("config.yml", "general.lang", "local_XX.lang");
		cmd(op, "reload");
		assertEquals("Arenas:", cmd(op, "list"));
	}

	@Test
	public void setenableSendsPlayersOutAndLetsThemJoinAgain() {
		createDust();
		CommandSender console = server.getConsoleSender();
		// Bob stands at 10 61 30, outside Dust (z 30 is past 20), yet join still finds it.
		Player bob = server.addPlayer("Bob", 10, 61, 30, false);
		String joined = String.format(Utils.getLangString("command.successfullyJoined"), "Dust");
		assertEquals(joined, cmd(bob, "join"));
		// The value maybe is not true or false; it is answered with the setenable help line and
		// changes nothing, since Bob is still in the lobby at 2 61 2.
		assertEquals(Utils.getHelpMessages().get("setenable"), cmd(console, "setenable Dust maybe"));
		assertTrue(blockAt(bob, 2, 61, 2));

		// Disabling tells Bob that the arena closed and puts him back where he joined from, and
		// after that join finds no arena.
		cmd(console, "setenable Dust false");
		assertTrue(bob.received.contains(Utils.getLangString("arena.closed")));
		assertTrue(blockAt(bob, 10, 61, 30));
		assertEquals(Utils.getLangString("command.noArenaFoundRadius"), cmd(bob, "join"));

		// The flag is still false after a restart, so setenable stores it; Bob has to log in
		// again.
		restart();
		bob = server.addPlayer("Bob", 10, 61, 30, false);
		assertFalse(plugin.getArenaByName("Dust").isEnabled());
		cmd(server.getConsoleSender(), "setenable Dust true");
		assertEquals(joined, cmd(bob, "join"));
		assertTrue(blockAt(bob, 2, 61, 2));
	}

	@Test
	public void unknownSubcommandListsHelp() {
		Player bob = server.addPlayer("Bob", 0, 64, 0, false);
		cmd(bob, "dance");
		// Bob's received list equals all the help lines, in the map's order, and nothing else.
		assertEquals(new ArrayList<String>(Utils.getHelpMessages().values()), bob.received);
	}

	@Test
	public void everyOpNodeIsDeniedToPlayersAndEveryPlayerCommandRefusedAtTheConsole() {
		createDust();
		Player bob = server.addPlayer("Bob", 10, 61, 10, false);
		// Each op command, including the short forms +p, -p, +s, -s and setspectator, gives a
		// non-op exactly two lines: access denied, then the usage line.
		String[] denied = { "reload", "forcelang", "save", "create X", "remove Dust", "redefine Dust",
				"select Dust", "addpickup x", "+p x", "removepickup x", "-p x", "setenable Dust false", "lobby",
				"death", "setspec", "setspectator", "addspawn x", "+s x", "delspawn a", "-s a", "start", "stop",
				"close" };
		for (String c : denied) {
			// Clearing first keeps only this command's reply in the list; the command is passed as
			// the assertion message, so a failure names it.
			bob.received.clear();
			cmd(bob, c);
			assertEquals(c, Arrays.asList(Utils.getLangString("command.accessDenied"), USAGE), bob.received);
		}
		assertEquals(USAGE, cmd(bob, ""));
		// lists is open to non-ops and prints each spawn as name: x;y;z.
		assertEquals(Utils.getLangString("command.listSpawns") + "\n- a: 5;61;15\n- b: 15;61;5", cmd(bob, "lists Dust"));

		// Each of these, including join, leave and score, is refused at the console with the
		// only-player line.
		String[] playerOnly = { "create X", "redefine Dust", "select Dust", "+p x", "-p x", "lobby", "death",
				"setspec", "+s x", "-s a", "join", "leave", "start", "stop", "close", "score" };
		for (String c : playerOnly) {
			assertEquals(c, Utils.getLangString("command.onlyPlayer"), cmd(server.getConsoleSender(), c));
		}
	}
}
