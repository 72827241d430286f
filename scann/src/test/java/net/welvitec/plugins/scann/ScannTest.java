/*
 * Runs the Scann plug-in inside StandinServer, with a fresh server per test, and compares the
 * printed text. Console lines place chests (chest x y z), move players (move name x y z), which
 * calls the listeners in HandlerList.registered, and issue commands as a player. run() takes
 * several lines and returns and clears everything printed. A player toggles scanning with /scann,
 * is told on moving into a chunk that holds a chest, and can then teleport to it with /scann tp.
 */
package net.welvitec.plugins.scann;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.event.HandlerList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandinServer;

/** Scann loaded from its plugin.yml by the stand-in server. */
class ScannTest {

	static final String FOUND = "[Steve] \u00a7a[!]\u00a7b Chest found in this chunk. Teleport to it with /scann tp.\n";

	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandinServer server;

	@BeforeEach
	void start() throws Exception {
		server = new StandinServer(new PrintStream(output, true, StandardCharsets.UTF_8));
		server.start(new File("target/classes"));
		// Clears the enable output, so tests see only their own lines.
		run();
	}

	String run(String... lines) {
		for (String line : lines) {
			server.handle(line);
		}
		String text = output.toString(StandardCharsets.UTF_8);
		output.reset();
		return text;
	}

	@Test
	void toggleRegistersListenerWhileAnyPlayerUsesScann() {
		assertEquals("[Steve] \u00a73Scann has been enabled.\n", run("as Steve scann"));
		run("as Alex scann");
		// The server constructor empties the listener list, so the count starts from zero. The
		// listener is added once for the first user and removed only after the last one toggles
		// off.
		assertEquals(1, HandlerList.registered.size());
		assertEquals("[Steve] \u00a73Scann has been disabled.\n", run("as Steve scann"));
		assertEquals(1, HandlerList.registered.size());
		run("as Alex scann");
		assertEquals(0, HandlerList.registered.size());
	}

	@Test
	void moveIntoChunkWithChestFindsIt() {
		// Chunks are 16-block columns keyed by floor(x) >> 4 and floor(z) >> 4. The chest at 40,40
		// is in column 2,2, the move to 20,20 lands in 1,1 and finds nothing, and 35,47 lands in
		// 2,2.
		run("as Steve scann", "chest 40 64 40");
		assertEquals("", run("move Steve 20 64 20"));
		assertEquals(FOUND, run("move Steve 35 64 47"));
	}

	@Test
	void tpGoesToTheFoundChest() {
		run("as Steve scann", "chest 40 64 40", "move Steve 35 64 35");
		// The teleport target is the chest's own location, printed by Location.toString as 40.0
		// 64.0 40.0.
		assertEquals("[Steve] teleported to 40.0 64.0 40.0\n[Steve] \u00a73Teleported to chest.\n", run("as Steve scann tp"));
	}

	@Test
	void noRescanInFoundChestsChunkAndMovesOfOthersIgnored() {
		run("as Steve scann", "chest 40 64 40", "chest 80 64 80", "move Steve 35 64 35");
		// 36,36 stays in column 2,2, where the chest was already found, and Alex never enabled
		// Scann, so neither move prints anything. 80,80 is column 5,5, which holds the second
		// chest.
		assertEquals("", run("move Steve 36 64 36", "move Alex 40 64 40"));
		assertEquals(FOUND, run("move Steve 80 64 80"));
	}

	@Test
	void refusals() {
		// With no chest found yet, tp prints nothing.
		assertEquals("", run("as Steve scann tp"));
		assertTrue(run("scann").contains("You must be a player to use this command."));
		assertTrue(run("as Steve scann find").contains("Unknown subcommand. Valid: /scann tp"));
		assertTrue(run("deop Steve", "as Steve scann").contains("You do not have permission to use Scann."));
	}
}
