/*
 * Contract for any handler that returns an LXFeed through getFeed.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.LXFeed;

public interface LXHandler {

    public LXFeed getFeed();
}
