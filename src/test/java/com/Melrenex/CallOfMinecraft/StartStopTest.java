/*
 * Tests what enabling writes to a fresh data folder: config.yml, the arenas folder and the
 * language files, identical to the bundled copies. Disabling writes config.yml again even if it
 * was deleted, and closes a running game, sending its players back where they joined from.
 */
package com.Melrenex.CallOfMinecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.Test;

public class StartStopTest extends ServerTest {

	/**
	 * Reads a bundled resource from the classpath.
	 */
	private static String bundled(String path) {
		InputStream in = StartStopTest.class.getResourceAsStream(path);
		// The \A delimiter matches only at the start of input, so next returns the whole text as
		// one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void enablingWritesTheDataFolderAndDisablingSavesTheConfig() throws Exception {
		assertTrue(dataFile("config.yml").isFile());
		assertTrue(dataFile("arenas").isDirectory());
		// Each written language file equals its bundled copy byte for byte once decoded as UTF-8.
		for (String lang : new String[] { "local_EN.lang", "local_DE.lang" }) {
			String written = new String(Files.readAllBytes(dataFile("languages/" + lang).toPath()), StandardCharsets.UTF_8);
			assertEquals(bundled("/languages/" + lang), written);
		}
		Player op = server.addPlayer("Admin", 0, 64, 0, true);
		assertEquals("Arenas:", cmd(op, "list"));

		// With config.yml deleted, stopping writes it again, with local_EN.lang as the language.
		dataFile("config.yml").delete();
		server.stop();
		// The file is read after the stop, so the value comes from what disabling wrote.
		assertEquals("local_EN.lang", YamlConfiguration.loadConfiguration(dataFile("config.yml")).getString("general.lang"));
		start();
	}

	@Test
	public void disablingClosesARunningGame() {
		Player op = createDust();
		Player b = server.addPlayer("B", 30, 61, 30, false);
		cmd(b, "join");
		cmd(op, "join");
		cmd(op, "start");
		// Stopping with a game running closes it: the op goes back to 15 61 5 and B to 30 61 30,
		// where each joined from.
		server.stop();
		assertTrue(blockAt(op, 15, 61, 5) && blockAt(b, 30, 61, 30));
		// Started again because stop runs after every test.
		start();
	}
}
