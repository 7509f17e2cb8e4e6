/*
 * Holds the three values that OutAndAboutModel.getYelpReview reads from the first business in a
 * Yelp phone search: the rating image link, the mobile page link and the review count.
 */
package ie.velvinor.lx.model;

public class YelpResponse
{
	private String ratingImageUrl;
	private String mobileUrl;
	private int reviewCount;
	
	public String getRatingImageUrl()
	{
		return ratingImageUrl;
	}
	
	public void setRatingImageUrl(String ratingImageUrl)
	{
		this.ratingImageUrl = ratingImageUrl;
	}
	
	public String getMobileUrl()
	{
		return mobileUrl;
	}
	
	public void setMobileUrl(String mobileUrl)
	{
		this.mobileUrl = mobileUrl;
	}
	
	public int getReviewCount()
	{
		return reviewCount;
	}
	
	public void setReviewCount(int reviewCount)
	{
		this.reviewCount = reviewCount;
	}
}
