/*
 * Fetches an RSS document as lines, pulls channel and item fields out of them by plain string
 * matching, and renders the result as colour-coded chat lines. readSource returns the raw lines,
 * parseSource turns them into an RSSFeed, and either convert method turns that feed into text, so
 * they run in that order. Parsing assumes each tag opens and closes on one line.
 */
package net.welvitec.plugins.news.rss;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.md_5.bungee.api.ChatColor;

/**
 * RSS Reader
 *
 */
public class RSSReader {

    /**
     * Returns every line of the response without its line terminator. An IOException from opening
     * or reading goes to the caller, and the finally block closes the reader even when reading
     * fails.
     */
    public ArrayList<String> readSource(final String urlAddress) throws IOException {

        URL rssUrl = null;

        try {
            rssUrl = new URL(urlAddress);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // No charset is given, so bytes are decoded with the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(rssUrl.openStream()));

        // Read source code of RSS and store it into sourceCode List
        ArrayList<String> sourceCode = new ArrayList<String>();
        String line;
        try {
            while ((line = in.readLine()) != null) {
                sourceCode.add(line);
            }
        } finally {
            in.close();
        }

        return sourceCode;
    }

    /**
     * Walks the lines once and keeps a single current item that takes field values until a closing
     * item tag adds it to the feed. The first title and first description seen go to the feed
     * itself, and every later one goes to the current item. For example, a line
     * "<title>News</title>" becomes "News".
     */
    public static RSSFeed parseSource(ArrayList<String> source) {

        RSSFeed feed = new RSSFeed();

        boolean hasTitle = false;
        boolean hasLink = false;
        boolean hasDescription = false;

        // Takes fields seen before the first opening item tag, and is dropped when that tag
        // replaces it.
        RSSItem currentItem = new RSSItem();

        for (String line : source) {

            // Only "&amp;" is unescaped, and before tag matching, so other entities stay literal.
            line = line.trim();

            // Unescape ampersands
            line = line.replace("&amp;", "&");

            // Only the open and close tags are removed, so any other text on the line stays in the
            // stored value.
            if (line.contains("<title>")) {
                line = line.replace("<title>", "");
                line = line.replace("</title>", "");
                if (!hasTitle) {
                    feed.title = line;
                    hasTitle = true;
                } else {
                    currentItem.title = line;
                }
            }

            if (line.contains("<copyright>")) {
                line = line.replace("<copyright>", "");
                line = line.replace("</copyright>", "");
                feed.copyright = line;
            }

            // Only these three guid openings are recognised. What is left after stripping the tags
            // is stored as the item link.
            if (line.contains("<guid isPermaLink=\"false\">") || line.contains("<guid isPermaLink=\"true\">") || line.contains("<guid>")) {
                line = line.replace("<guid>", "");
                line = line.replace("</guid>", "");
                line = line.replace("<guid isPermaLink=\"false\">", "");
                line = line.replace("<guid isPermaLink=\"true\">", "");
                currentItem.link = line;
            }

            if (line.contains("<description>")) {
                line = line.replace("<description>", "");
                line = line.replace("</description>", "");
                if (!hasDescription) {
                    feed.description = line;
                    hasDescription = true;
                } else {
                    currentItem.description = line;
                }
            }

            if (line.contains("<pubDate>")) {
                line = line.replace("<pubDate>", "");
                line = line.replace("</pubDate>", "");
                currentItem.date = line;
            }

            // This check runs after the field checks, so a field on the same line as the opening
            // item tag is written to the item about to be discarded.
            if (line.contains("<item>")) {
                currentItem = new RSSItem();
            }

            // The next opening tag assigns a new object rather than changing this one, so items
            // already in the list are not overwritten.
            if (line.contains("</item>")) {
                feed.items.add(currentItem);
            }

        }

        return feed;
    }

    /**
     * Emits four header lines, then four lines per item. "<itemSeparator>" is a literal marker
     * left in the text. A null field prints as "null" after its colour code.
     */
    public static ArrayList<String> convertFeedToText(RSSFeed feed) {
        ArrayList<String> text = new ArrayList<String>();

        text.add(ChatColor.GOLD + "" + ChatColor.UNDERLINE + feed.title);
        text.add("   ");
        text.add(ChatColor.GRAY + feed.description);
        text.add(ChatColor.DARK_GRAY + "<itemSeparator>");

        for (RSSItem i : feed.items) {
            text.add(ChatColor.GOLD + i.title);
            text.add(ChatColor.GRAY + i.description);
            text.add(ChatColor.GRAY + "" + ChatColor.ITALIC + i.date);
            text.add("<itemSeparator>");
        }

        return text;
    }

    /**
     * Uses the same header as convertFeedToText, then one bulleted title per item and a closing
     * hint. A feed with 3 items gives 4 + 3 + 1 = 8 lines.
     */
    public static ArrayList<String> convertFeedToTextHeadlinesOnly(RSSFeed feed) {
        ArrayList<String> text = new ArrayList<String>();

        text.add(ChatColor.GOLD + "" + ChatColor.UNDERLINE + feed.title);
        text.add("   ");
        text.add(ChatColor.GRAY + feed.description);
        text.add(ChatColor.DARK_GRAY + "<itemSeparator>");

        for (RSSItem i : feed.items) {
            text.add(ChatColor.GOLD + "- " + ChatColor.GRAY + i.title);
        }

        text.add(ChatColor.GOLD + "" + ChatColor.ITALIC + "Read more with /news book");

        return text;
    }

}
