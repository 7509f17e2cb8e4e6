package ie.velvinor.lx.parser.tags;

public interface CustomTags
{
	/**
	 * the tag for a custom collection in a feed
	 */
	final String CUSTOM_TAG = "ct";
}
