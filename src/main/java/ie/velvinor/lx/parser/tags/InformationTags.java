/*
 * Tag names for information and brochure feeds, under the LXXmlTags supertype.
 */
package ie.velvinor.lx.parser.tags;

public interface InformationTags extends LXXmlTags 
{
	final String EI = "ei";
	final String DS = "ds";
	final String ACT = "act";
	final String CDN = "cdn";
	final String IMAGE = "im";
	final String BROCHURE_ITEM = "bi";
	final String BROCHURE_LIST = "bl";
	final String TITLE = "ti";
	final String URL = "url";
	final String KEY = "key";
}
