/*
 * An LXFeed that carries a single url string.
 */
package ie.velvinor.lx.feeds.inappbrowser;

import ie.velvinor.lx.feeds.LXFeed;

public class InAppBrowserFeed extends LXFeed {	
	public String url;
}
