/*
 * Loads the out-and-about feed through one shared model whose parser uses its own handler, and
 * looks up Yelp review data for a phone number. The review lookup fetches a JSON document through
 * the inherited parser, reads it into a string and reads fields from the first business listed.
 */
package ie.velvinor.lx.model;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutFeed;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.OutAndAboutHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class OutAndAboutModel extends LXModel
{
	/**
	 * Base of the phone search request; the phone number is appended directly, followed by
	 * YELP_KEY.
	 */
	private final String YELP_URL = "http://api.yelp.com/phone_search?phone=";
	private final String YELP_KEY = "&ywsid=YOUR_YELP_WSID";

	private static OutAndAboutModel outAndAboutModel = null;

	private OutAndAboutModel(Context context) throws Exception
	{
		super(context);

		feedParser = new LXFeedParser();
		feedParser.setHandler(new OutAndAboutHandler());
	}

	/**
	 * Resolves the key through LXFeedManager.feedLinkMap, parses that URL and stores the feed in
	 * currentFeed.
	 */
	public OutAndAboutFeed getFeedData(String feedLinkKey, Context context) throws Exception
	{
		currentFeed = feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
		return (OutAndAboutFeed) currentFeed;
	}

	/**
	 * Creates the model only on the first call; later contexts are ignored.
	 */
	public static OutAndAboutModel createOutAndAboutModel(Context context) throws Exception
	{
		if (outAndAboutModel == null)
			outAndAboutModel = new OutAndAboutModel(context);

		return outAndAboutModel;
	}

	/**
	 * The URL is built as YELP_URL, then the phone number, then YELP_KEY. Only element 0 of
	 * "businesses" is read. If the array is empty, or a field is missing, the JSON library throws.
	 */
	public YelpResponse getYelpReview(String phoneNumber) throws Exception
	{
		String yelpJsonString =  convertStreamToString(getResourceAsStream(YELP_URL + phoneNumber + YELP_KEY));
		
		JSONObject yelpReviewJson = new JSONObject(yelpJsonString);
		JSONArray jsonYelpBusinessArray = yelpReviewJson.getJSONArray("businesses");
		YelpResponse ivYelpResponse = new YelpResponse();
		JSONObject ivYelpBusinessObject = new JSONObject(jsonYelpBusinessArray.getString(0));
		ivYelpResponse.setRatingImageUrl(ivYelpBusinessObject.getString("rating_img_url"));
		ivYelpResponse.setMobileUrl(ivYelpBusinessObject.getString("mobile_url"));
		ivYelpResponse.setReviewCount(ivYelpBusinessObject.getInt("review_count"));
		return ivYelpResponse;
	}
	
	/**
	 * Returns "" for a null stream. Otherwise it reads line by line through an 8096-character
	 * buffer and adds "\n" after every line, including the last. For example, "a\r\nb" becomes
	 * "a\nb\n".
	 */
	public String convertStreamToString(InputStream is) throws IOException
	{
		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;

			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8096);
				while ((line = reader.readLine()) != null)
				{
					sb.append(line).append("\n");
				}
			} finally
			{
				// The finally block closes the stream even when reading throws.
				if (is != null)
				{
					is.close();
				}
			}
			return sb.toString();
		} else
		{
			return "";
		}
	}
}
