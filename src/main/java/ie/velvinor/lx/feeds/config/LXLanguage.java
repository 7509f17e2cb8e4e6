/*
 * Data holder pairing a language id with its label, both as strings.
 */
package ie.velvinor.lx.feeds.config;

public class LXLanguage {
	public String id;
	public String label;
}
