package net.welvitec.plugins.news;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.FeedServer;
import standin.StandinServer;

/** News loaded from its plugin.yml by the stand-in server, with feeds served by FeedServer. */
class NewsTest {

	/**
	 * Path of the default feed under the folder. Deleting it makes the fetch on enable fail with a
	 * 404.
	 */
	static final String TOP = "feeds.bbci.co.uk/news/rss.xml";
	/**
	 * Absent unless a test writes it, so enabling normally logs that the listing is unreachable
	 * and carries on.
	 */
	static final String LISTING = "plugins.example/plugins.txt";

	/**
	 * Static, so it is made once for the class, because the feed server started in startFeedServer
	 * serves this folder for every test.
	 */
	@TempDir
	static File feeds;
	static HttpServer feedServer;
	/**
	 * Shared by every server a test creates; run() resets it, so each call returns only the new
	 * text.
	 */
	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	StandinServer server;

	@BeforeAll
	static void startFeedServer() throws IOException {
		// Port 0 picks a free port, which is read back from getAddress for the proxy setting.
		feedServer = FeedServer.start(feeds, 0);
		// With the proxy properties set, plain http requests for any host go to the local server
		// with the full URL, whose host and path pick the file.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(feedServer.getAddress().getPort()));
	}

	@AfterAll
	static void stopFeedServer() {
		feedServer.stop(0);
	}

	@BeforeEach
	void writeFeeds() throws IOException {
		write(TOP, rss("Top", "Alpha", "Beta"));
		write("feeds.bbci.co.uk/news/world/rss.xml", rss("World", "Gamma"));
		new File(feeds, LISTING).delete();
		// Deleting the data folder's config lets saveDefaultConfig copy a fresh one on the next
		// enable, which the first test checks.
		new File("plugins/News/config.yml").delete();
	}

	static void write(String path, String text) throws IOException {
		File file = new File(feeds, path);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	static String rss(String title, String... items) {
		StringBuilder xml = new StringBuilder("<rss>\n<channel>\n<title>" + title + "</title>\n<description>About " + title
				+ "</description>\n<copyright>(c) " + title + "</copyright>\n");
		for (String item : items) {
			xml.append("<item>\n<title>" + item + "</title>\n<description>On " + item + "</description>\n<guid>http://news.example/" + item
					+ "</guid>\n</item>\n");
		}
		return xml + "</channel>\n</rss>\n";
	}

	String start() throws Exception {
		server = new StandinServer(new PrintStream(output, true, StandardCharsets.UTF_8));
		server.start(new File("target/classes"));
		// An empty line does nothing, so this only returns the enable log, including output from
		// tasks run on the first tick.
		return run("");
	}

	String run(String line) {
		server.handle(line);
		String text = output.toString(StandardCharsets.UTF_8);
		output.reset();
		return text;
	}

	@Test
	void enableCopiesConfigAndCachesDefaultFeedOrDisablesNews() throws Exception {
		assertTrue(start().contains("[News] News feed refreshed."));
		assertTrue(Files.readString(new File("plugins/News/config.yml").toPath()).contains("default-category: top"));

		// Starting again without the default feed makes enable fail, and the server then refuses
		// the plug-in's commands as disabled.
		new File(feeds, TOP).delete();
		assertTrue(start().contains("[News] Unable to reach BBC. Shutting down..."));
		assertTrue(run("news categories").contains("disabled"));
	}

	@Test
	void listingRecallsLogsOrIsSkipped() throws Exception {
		assertTrue(start().contains("Unable to connect to Acme Plugin listing. Will run anyway"));
		assertTrue(run("news categories").contains("Categories"));

		// Listing lines are key=value with the plug-in name as prefix, and the Other-latest line
		// must be ignored. The assertions expect the plug-in's version to be at least 1.1 and
		// below 1.2.
		write(LISTING, "News-recalled-if-not=1.1\nNews-message=Hello admins\nNews-latest=1.2\nOther-latest=9\n");
		String log = start();
		assertTrue(log.contains("[News] Hello admins\n[News] Version outdated! Newest: 1.2\n"), log);
		assertFalse(log.contains("recalled") || log.contains("9"), log);

		write(LISTING, "News-recalled-if-not=1.2\n");
		assertTrue(start().contains("[News] This version of News has been recalled. You must use version 1.2 at least."));
		assertTrue(run("news categories").contains("disabled"));
	}

	@Test
	void menuShowsPermittedCommandsOrNotice() throws Exception {
		start();
		String menu = run("as Steve news");
		assertTrue(menu.contains("/news read [category]") && menu.contains("/news categories"), menu);
		assertFalse(menu.contains("You don't have permission"));
		// After deop every permission check fails, so no command line is listed.
		run("deop Steve");
		menu = run("as Steve news");
		assertFalse(menu.contains("/news read"));
		assertTrue(menu.contains("You don't have permission for any News features."));
	}

	@Test
	void readShowsHeadlinesWithSeparatorOrRejectsCategory() throws Exception {
		start();
		String top = run("news read");
		// The feed title comes first, then a line of three spaces, then the description.
		assertTrue(top.contains("Top\n   \n") && top.contains("About Top"), top);
		// The marker line from convertFeedToText is printed as a row of dashes.
		assertTrue(top.contains("\n-------------------\n") && !top.contains("<itemSeparator>"), top);
		assertTrue(top.contains("- \u00a77Alpha\n\u00a76- \u00a77Beta\n") && top.endsWith("Read more with /news book\n"), top);
		// Category names ignore case.
		assertTrue(run("news read WORLD").contains("- \u00a77Gamma"));
		String invalid = run("news read moon");
		assertTrue(invalid.contains("Invalid category!") && invalid.contains("Categories"), invalid);
		assertFalse(invalid.contains("Top"));
		// No file exists for tech, so the 404 yields only this error line.
		assertEquals("\u00a7cUnable to reach BBC.\n", run("news read tech"));
	}

	@Test
	void bookGivesPlayerAPagePerItemAndRefusesConsole() throws Exception {
		start();
		String book = run("as Steve news book world");
		assertTrue(book.contains("[Steve] received 1 WRITTEN_BOOK \"Newspaper\" by BBC News\npage 1: "), book);
		assertTrue(book.contains("page 2: \u00a73Last updated ") && book.contains("Items: 1"), book);
		assertTrue(book.contains("page 3: \u00a78http://news.example/Gamma\u00a77\n-------------------\n\u00a78\u00a73Gamma\u00a78 On Gamma"), book);
		assertTrue(book.contains("page 4: \u00a73(c) World") && !book.contains("page 5"), book);
		// The console is refused because it is not a player.
		assertTrue(run("news book").contains("You must be a player to run this command."));
		assertEquals("[Steve] \u00a7cUnable to reach BBC.\n", run("as Steve news book tech"));
	}

	@Test
	void refreshFetchesDefaultFeedAgain() throws Exception {
		start();
		new File(feeds, TOP).delete();
		assertTrue(run("news refresh").contains("[News] Unable to reach BBC. Shutting down..."));
		// A feed with no items. A new server is needed because the earlier plug-in disabled
		// itself.
		write(TOP, rss("Top"));
		start();
		// The log line comes from the plug-in, and the unprefixed line is the reply to the
		// console.
		assertEquals("[News] News feed refreshed.\n\u00a77Default feed refreshed.\n", run("news refresh"));
	}

	@Test
	void categoriesListsTheTenSources() throws Exception {
		start();
		String list = run("news categories");
		assertTrue(list.startsWith("\u00a76Categories") && list.contains("\u00a7oarts\u00a77 top entertainment & arts stories."), list);
	}
}
