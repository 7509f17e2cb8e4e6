/*
 * Tag names for brand feeds, held as interface constants, which are implicitly public, static and
 * final, so any class can reference them.
 */
package ie.velvinor.lx.parser.tags;

public interface BrandTags 
{
	final String EMAIL = "Email";
	final String X = "x";
	final String Y = "y";
	final String COL = "col";
	final String ROW = "row";
	final String LAYOUT = "lo";
	final String CELL = "cl";
	final String MENU = "Menu";
	final String ACTION = "ac";
	final String ACT = "act";
	final String IMAGE = "im";
	final String BDY = "bdy";
	final String ADR = "adr";
	final String EM = "em";
	final String SBJ = "sbj";
	final String PH = "ph";
	final String URL = "url";
}
