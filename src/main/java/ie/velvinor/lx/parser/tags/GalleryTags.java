package ie.velvinor.lx.parser.tags;

/**
 * LXXmlTags is empty and serves only as a common marker type.
 */
public interface GalleryTags extends LXXmlTags 
{

	final String GALLERY = "gly";
	final String VIDEO = "vd";
	final String VIDEO_URL = "url";
	final String THUMBNAIL = "tn";
	final String HEIGHT = "h";
	final String WIDTH = "w";
	final String PICTURE = "pi";
	/**
	 * TITLE_TL and TITLE are two different tags, "tl" and "ti".
	 */
	final String TITLE_TL = "tl";
	final String TITLE = "ti";
	final String IMAGES = "ims";
	final String IMAGE = "im";
	final String BASE_LOCATION = "bl";
	/**the top node that has video as a child element*/
	final String VIDEO_LIST_TOP_NODE = "vds";
	
}
