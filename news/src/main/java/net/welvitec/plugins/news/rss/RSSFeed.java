/*
 * Holds a parsed feed's header text and its items in document order.
 */
package net.welvitec.plugins.news.rss;

import java.util.ArrayList;

public class RSSFeed {

    public String title;
    public String description;
    public String copyright;

    public ArrayList<RSSItem> items = new ArrayList<RSSItem>();

}
