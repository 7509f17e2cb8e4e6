/*
 * An LXFeed carrying a list of brand cells, with row and col kept as strings and a url.
 */
package ie.velvinor.lx.feeds.brand;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.List;

public class BrandFeed extends LXFeed {
	public String row;
	public String col;	
	public List<BrandCell> brandCells;
	public String url;
}
