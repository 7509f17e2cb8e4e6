/*
 * One tab of a location, with the label and id used by lookups, its FormatEnum, and name, url,
 * image, state and timestamp strings.
 */
package ie.velvinor.lx.feeds.config;

public class Tab {
	public String label;
	public String id;
	public FormatEnum formatEnum;
	public String name;
	public String url;
	public String image;
	public String state;
	public String timestamp;
}
