/*
 * Fetches a business's rating details by phone number and reads a stream into text. getYelpReview
 * builds the request URL, reads the response through LXModel and convertStreamToString, parses the
 * JSON, and copies three fields of the first listed business into a YelpResponse.
 */
package ie.velvinor.lx.util;

import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.model.YelpResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class YelpUtils {
	private static final String YELP_URL = "http://api.yelp.com/phone_search?phone=";
	private static final String YELP_KEY = "&ywsid=YOUR_YELP_API_KEY";

	public static YelpResponse getYelpReview(String phone, LXModel lxModel) throws Exception {
		// The phone number is concatenated into the query as given, without encoding.
		String yelpResponse = convertStreamToString(lxModel.getResourceAsStream(YELP_URL+phone+YELP_KEY));
		JSONObject yelpJson = new JSONObject(yelpResponse);

		JSONArray yelpBusinesses = yelpJson.getJSONArray("businesses");
		//There should just be 1 as it is a phone search and they expect it to be unique
		JSONObject yelpBusinessDetail = new JSONObject(yelpBusinesses.getString(0));
		YelpResponse response = new YelpResponse();
		
		response.setRatingImageUrl(yelpBusinessDetail.getString("rating_img_url"));
	    response.setMobileUrl(yelpBusinessDetail.getString("mobile_url"));
	    response.setReviewCount(yelpBusinessDetail.getInt("review_count"));
	    
		return response;
	}
	public static String convertStreamToString(InputStream is) throws IOException {
		String string ="";
		// A null stream yields the empty string. Otherwise each line is followed by "\n", so a
		// trailing newline is always added, and the stream is closed even if reading fails.
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8096);
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				if(is != null) {
					is.close(); 
				}
			}
			string=sb.toString();
		}
		return string;
	}
}
