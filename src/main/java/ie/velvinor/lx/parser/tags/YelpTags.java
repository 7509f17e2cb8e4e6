/*
 * Keys in snake_case, unlike the short tags elsewhere.
 */
package ie.velvinor.lx.parser.tags;

public interface YelpTags {

	String REVIEW_COUNT = "review_count";
	String RATING_IMG_URL = "rating_img_url";
	String MOBILE_URL = "mobile_url";

}
