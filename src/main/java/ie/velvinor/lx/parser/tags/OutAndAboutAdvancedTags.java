/*
 * Adds category, feature and view tags to the inherited Out and About names.
 */
package ie.velvinor.lx.parser.tags;

public interface OutAndAboutAdvancedTags extends OutAndAboutTags 
{
	final String ID = "id";
	final String NM = "nm";
	final String CTS = "cts";
	final String CT = "ct";
	/**
	 * IM and PI repeat the values of the inherited PIN_IMAGE and CUSTOM_IMAGE.
	 */
	final String IM = "im";
	final String PI = "pi";
	final String CID = "cid";
	final String SCID = "scid";
	final String IMC = "imc";
	final String VW = "vw";
	final String SCT = "sct";
	final String DI = "di";
	final String MI = "mi";
	final String FTRS = "ftrs";
	final String FTR = "ftr";

}
