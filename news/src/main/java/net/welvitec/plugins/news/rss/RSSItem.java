/*
 * Holds one feed entry's text fields, filled line by line during parsing.
 */
package net.welvitec.plugins.news.rss;

public class RSSItem {

    public String title;
    public String date;
    public String description;
    public String link;

}
