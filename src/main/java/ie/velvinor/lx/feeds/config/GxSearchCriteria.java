/*
 * Data holder for one search criterion, with a label, an index and a name, all kept as strings.
 */
package ie.velvinor.lx.feeds.config;

public class GxSearchCriteria {
	public String label;
	public String index;
	public String name;
}
