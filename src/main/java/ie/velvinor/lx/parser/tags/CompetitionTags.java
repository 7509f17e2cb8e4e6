/*
 * Competition tag names, adding five to those inherited from OfferTags.
 */
package ie.velvinor.lx.parser.tags;

public interface CompetitionTags extends OfferTags 
{
	final String CP = "cp";
	final String IB = "ib";
	final String QRI = "qri";
	final String AQRI = "aqri";
	final String RDP = "rdp";
	
}
