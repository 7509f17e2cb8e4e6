/*
 * An offer feed that also carries a redemption value.
 */
package ie.velvinor.lx.feeds.offer;

public class CompetitionFeed extends OfferFeed{
	
	private String redemption;

	public String getRedemption() {
		return redemption;
	}

	public void setRedemption(String redemption) {
		this.redemption = redemption;
	}

	/**
	 * True only when redemption is exactly "1"; calling equals on the literal makes a null
	 * redemption give false instead of throwing.
	 */
	public boolean isOnlineCompetition() {
		return "1".equals(redemption);
	}

	

	
}
