/*
 * Builds the travelbee requests that return itinerary lists: email and password login, token
 * login, Facebook connect and recommendations. Each one targets the server base read from the
 * properties at construction. Every request goes through the same parser, set up with an itinerary
 * list handler, and the result is kept in currentFeed so getFeed can return the latest list
 * without another request. Coordinates are appended only when both latitude and longitude are
 * given. getInstance creates one shared instance lazily.
 */
package ie.velvinor.lx.model.travelbee;

import android.content.Context;
import android.util.Log;

import java.net.URLEncoder;

import ie.velvinor.lx.feeds.travelbee.TravelBeeItineraryListFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.travelbee.ItineraryListHandler;
import ie.velvinor.lx.util.LXPropertiesUtil;

/**
 * Model for travelbee
 */
public class TravelBeeModel  extends LXModel {

    public static final String TRAVELBEE_SERVER = "travelbee.server";
    private static final String TB_LOGIN_URL = "%s/deviceservice/login?email=%s&password=%s&brandcode=%s";
    private static final String FB_CONNECT_URL = "%s/deviceservice/FacebookConnect?%s&brandCode=%s";
    private static final String TB_ITINERARY_LIST_URL = "%s/deviceservice/ItineraryList?token=%s&brandcode=%s";
    private static final String TB_RECOMMEND_URL = "%s/deviceservice/ItineraryList?brandcode=%s";
    private static final String LAT_LONG_FRAGMENT = "&latitude=%s&longitude=%s";

    private static TravelBeeModel travelBeeModel;

    private String travelBeeServer;

    protected TravelBeeModel(Context context) throws Exception {
        super(context);
        this.feedParser = new LXFeedParser();
        this.feedParser.setHandler(new ItineraryListHandler());
        this.travelBeeServer = LXPropertiesUtil.getProperty(TRAVELBEE_SERVER, context);
    }

    /**
     * Email and password are URL-encoded as UTF-8, but brandCode and the coordinates are inserted
     * as given. The log masks only the exact "password=<encoded>" text, so "password=a%26b" is
     * logged as "password=****".
     */
    public TravelBeeItineraryListFeed login (String email, String password,
                String latitude, String longitude,
                String brandCode, Context context) throws Exception {
        String encodedEmail = URLEncoder.encode(email, "UTF-8");
        String encodedPassword = URLEncoder.encode(password, "UTF-8");
        String requestUrl = String.format(TB_LOGIN_URL, this.travelBeeServer, encodedEmail, encodedPassword, brandCode);
        if (latitude != null && longitude != null) {
            requestUrl += String.format(LAT_LONG_FRAGMENT, latitude, longitude);
        }
        // keep the password out of the log
        Log.i("TravelBeeModel", "Submitting TB Request: "
                + requestUrl.replace("password=" + encodedPassword, "password=****"));
        this.currentFeed = this.feedParser.getFeedData(requestUrl, context);
        return (TravelBeeItineraryListFeed) this.currentFeed;
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static TravelBeeModel getInstance(Context context) throws Exception {
        if (travelBeeModel == null) {
            travelBeeModel = new TravelBeeModel(context);
        }
        return travelBeeModel;
    }

    /**
     * Returns whatever the last request through this instance stored in currentFeed, without
     * contacting the server.
     */
    public TravelBeeItineraryListFeed getFeed () {
        return (TravelBeeItineraryListFeed) this.currentFeed;
    }

    /**
     * Fetches the itinerary list for an existing token instead of credentials. The token is
     * inserted unencoded, and every occurrence of it in the URL is masked in the log.
     */
    public TravelBeeItineraryListFeed login (String token, String latitude, String longitude,
                   String brandCode, Context context) throws Exception  {
        String requestUrl = String.format(TB_ITINERARY_LIST_URL, this.travelBeeServer, token, brandCode);
        if (latitude != null && longitude != null) {
            requestUrl += String.format(LAT_LONG_FRAGMENT, latitude, longitude);
        }
        // keep the token out of the log
        Log.i("TravelBeeModel", "Submitting login url " + requestUrl.replace(token, "****"));
        this.currentFeed = this.feedParser.getFeedData(requestUrl, context);
        return (TravelBeeItineraryListFeed) this.currentFeed;
    }

    /**
     * tokenFragment and fbFriendList are joined directly and fill the query right after "?", so
     * together they must form the complete leading parameter text. For example, fragment "a=1"
     * with list "&b=2" gives ".../FacebookConnect?a=1&b=2&brandCode=...". This URL is logged
     * without masking.
     */
    public TravelBeeItineraryListFeed facebookConnect (String tokenFragment,
                   String fbFriendList, String latitude, String longitude,
                   String brandCode, Context context) throws Exception  {
        String requestUrl = String.format(FB_CONNECT_URL, travelBeeServer, tokenFragment + fbFriendList, brandCode);
        if (latitude != null && longitude != null) {
            requestUrl += String.format(LAT_LONG_FRAGMENT, latitude, longitude);
        }
        Log.i("TravelBeeModel", "Submitting FaceBook connect url " + requestUrl);
        this.currentFeed = this.feedParser.getFeedData(requestUrl, context);
        return (TravelBeeItineraryListFeed) this.currentFeed;
    }

    /**
     * Sends no token or credentials, only the brand code and optional coordinates. It uses the
     * same ItineraryList endpoint as token login.
     */
    public TravelBeeItineraryListFeed recommend(String brandCode,
                               String latitude, String longitude,
                               Context context) throws Exception {
        String requestUrl = String.format(TB_RECOMMEND_URL, travelBeeServer, brandCode);
        if (latitude != null && longitude != null) {
            requestUrl += String.format(LAT_LONG_FRAGMENT, latitude, longitude);
        }
        Log.i("TravelBeeModel", "Submitting Recommend url " + requestUrl);
        this.currentFeed = this.feedParser.getFeedData(requestUrl, context);
        return (TravelBeeItineraryListFeed) this.currentFeed;
    }

}
