/*
 * Data holder for a message with a title, text, a repeat value and an id, all as strings.
 */
package ie.velvinor.lx.feeds.config;

public class LXMessage {
	public String title;
	public String text;
	public String repeat;
	public String id;
}
