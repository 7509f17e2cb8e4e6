/*
 * An LXFeed subtype with no fields of its own; its constructor only calls the LXFeed constructor.
 */
package ie.velvinor.lx.feeds.custom;

import ie.velvinor.lx.feeds.LXFeed;

public class CustomFeed extends LXFeed {
	
	
	public CustomFeed() {
		super();
		
	}
	
}
