/*
 * Common base type for feeds, holding one public link string.
 */
package ie.velvinor.lx.feeds;

public class LXFeed {
    public String feedLink;
}
