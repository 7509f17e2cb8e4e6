/*
 * Three tag names for information detail feeds; the interface is marked deprecated.
 */
package ie.velvinor.lx.parser.tags;

@Deprecated
public interface InformationDetailTags 
{
	final String IMAGE = "im";
	final String TITLE = "ti";
	final String BROCHURE_ITEM = "bi";
}
