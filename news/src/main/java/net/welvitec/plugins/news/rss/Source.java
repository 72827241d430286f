package net.welvitec.plugins.news.rss;

/**
 * Stores the individual news RSS feeds available
 *
 */
public enum Source {

    /**
     * Each constant maps to one feed address in SourceUtil.getURL.
     */
    TOP, WORLD, UK, BUSINESS, POLITICS, HEALTH, EDU, SCI, TECH, ARTS
}
