/*
 * Converts Source constants into feed addresses, and case-insensitive text names into Source
 * constants.
 */
package net.welvitec.plugins.news.rss;

public class SourceUtil {

    /**
     * Each constant has its own address. The default branch cannot be reached for the ten current
     * constants and returns the same address as TOP. A null argument throws a
     * NullPointerException, as any switch on a null enum does.
     */
    public static String getURL(Source source) {

        switch (source) {
            case TOP:
                return "http://feeds.bbci.co.uk/news/rss.xml";
            case WORLD:
                return "http://feeds.bbci.co.uk/news/world/rss.xml";
            case UK:
                return "http://feeds.bbci.co.uk/news/uk/rss.xml";
            case BUSINESS:
                return "http://feeds.bbci.co.uk/news/business/rss.xml";
            case POLITICS:
                return "http://feeds.bbci.co.uk/news/politics/rss.xml";
            case HEALTH:
                return "http://feeds.bbci.co.uk/news/health/rss.xml";
            case EDU:
                return "http://feeds.bbci.co.uk/news/education/rss.xml";
            case SCI:
                return "http://feeds.bbci.co.uk/news/science_and_environment/rss.xml";
            case TECH:
                return "http://feeds.bbci.co.uk/news/technology/rss.xml";
            case ARTS:
                return "http://feeds.bbci.co.uk/news/entertainment_and_arts/rss.xml";
            default:
                return "http://feeds.bbci.co.uk/news/rss.xml";
        }
    }

    /**
     * The input is upper-cased with the default locale before matching, so "tech" and "Tech" both
     * give TECH. Unknown names return null, which callers have to check, and a null argument
     * throws.
     */
    public static Source fromString(String source) {
        switch (source.toUpperCase()) {
            case "TOP":
                return Source.TOP;
            case "WORLD":
                return Source.WORLD;
            case "UK":
                return Source.UK;
            case "BUSINESS":
                return Source.BUSINESS;
            case "POLITICS":
                return Source.POLITICS;
            case "HEALTH":
                return Source.HEALTH;
            case "EDU":
                return Source.EDU;
            case "SCI":
                return Source.SCI;
            case "TECH":
                return Source.TECH;
            case "ARTS":
                return Source.ARTS;
            default:
                return null;
        }
    }

}
