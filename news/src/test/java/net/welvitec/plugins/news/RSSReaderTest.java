/*
 * Calls RSSReader's line-based parser and text conversion and SourceUtil's category lookup
 * directly, without a server; parse() passes each argument as one input line.
 */
package net.welvitec.plugins.news;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import net.welvitec.plugins.news.rss.RSSFeed;
import net.welvitec.plugins.news.rss.RSSReader;
import net.welvitec.plugins.news.rss.Source;
import net.welvitec.plugins.news.rss.SourceUtil;

class RSSReaderTest {

	static RSSFeed parse(String... lines) {
		// parseSource takes an ArrayList, so the fixed-size list from Arrays.asList is copied into
		// one.
		return RSSReader.parseSource(new ArrayList<String>(Arrays.asList(lines)));
	}

	@Test
	void firstTitleAndDescriptionAreTheChannelsLaterOnesTheItems() {
		RSSFeed feed = parse("<title>Channel</title>", "<description>Feed</description>", "<item>", "<title>One</title>",
				"<description>First</description>", "<pubDate>Mon</pubDate>", "</item>");
		assertEquals("Channel", feed.title);
		assertEquals("Feed", feed.description);
		assertEquals("One", feed.items.get(0).title);
		assertEquals("First", feed.items.get(0).description);
		assertEquals("Mon", feed.items.get(0).date);
	}

	@Test
	void guidFormsAmpersandsAndUnclosedItems() {
		RSSFeed feed = parse("<title>A &amp; B &lt;</title>", "<item>", "<guid>http://a</guid>", "</item>", "<item>",
				"<guid isPermaLink=\"true\">http://b</guid>", "</item>", "<item>", "<guid isPermaLink=\"false\">http://c</guid>", "</item>",
				"<item>", "<guid isPermaLink=\"false\" x=\"y\">http://d</guid>", "<title>Lost</title>");
		// &amp; is decoded but &lt; is not. A guid is read as the link with no attribute or with
		// isPermaLink true or false, and the last item, never closed, is not counted, which leaves
		// three.
		assertEquals("A & B &lt;", feed.title);
		assertEquals(3, feed.items.size());
		assertEquals("http://a", feed.items.get(0).link);
		assertEquals("http://b", feed.items.get(1).link);
		assertEquals("http://c", feed.items.get(2).link);
	}

	@Test
	void convertFeedToTextGivesThreeLinesAndAMarkerPerItem() {
		ArrayList<String> text = RSSReader.convertFeedToText(parse("<title>C</title>", "<item>", "<title>T</title>", "</item>"));
		assertEquals(8, text.size());
		assertEquals("<itemSeparator>", text.get(7));
		assertEquals("\u00a76T", text.get(4));
	}

	@Test
	void sourceNamesIgnoreCaseAndUnknownOnesGiveNull() {
		// Lookup ignores case and gives null for an unknown name.
		assertEquals(Source.SCI, SourceUtil.fromString("Sci"));
		assertNull(SourceUtil.fromString("moon"));
		assertEquals("http://feeds.bbci.co.uk/news/science_and_environment/rss.xml", SourceUtil.getURL(Source.SCI));
	}
}
