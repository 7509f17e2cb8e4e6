/*
 * Builds the itinerary-detail request URL for the server configured in the properties and passes
 * it to a feed parser whose handler produces an ItineraryDetailFeed. The static factory creates
 * one shared instance lazily. The server base is read once, at construction, and the parser and
 * handler set up there are reused by every load call.
 */
package ie.velvinor.lx.model.travelbee;

import android.content.Context;
import android.util.Log;

import ie.velvinor.lx.feeds.travelbee.ItineraryDetailFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.travelbee.ItineraryDetailHandler;
import ie.velvinor.lx.util.LXPropertiesUtil;

/**
 * A model for dealing with an itineraries detail
 */
public class ItineraryDetailModel extends LXModel {

    public static final String TRAVELBEE_SERVER = "travelbee.server";
    private static final String IT_DETAIL_URL = "%s/deviceservice/itinerarydetails?itineraryid=%s";
    private static ItineraryDetailModel itineraryDetailModel;
    private String travelBeeServer;

    protected ItineraryDetailModel(Context context) throws Exception {
        super(context);
        this.feedParser = new LXFeedParser();
        this.feedParser.setHandler(new ItineraryDetailHandler());
        this.travelBeeServer = LXPropertiesUtil.getProperty(TRAVELBEE_SERVER, context);
    }

    /**
     * The optional token and friends list are appended to iid before formatting, so they follow
     * itineraryid= in the query. fbFriendsList is appended as given, so it must already carry its
     * own & separator. For example, iid "7" with token "abc" gives
     * ".../itinerarydetails?itineraryid=7&token=abc".
     */
    public ItineraryDetailFeed loadItineraryDetail (String iid, String token,
        String fbFriendsList, Context context) throws Exception {
        if (token != null) {
            iid += "&token=" + token;
        }
        if (fbFriendsList != null) {
            iid += fbFriendsList;
        }
        String url = String.format(IT_DETAIL_URL, travelBeeServer, iid);
        // keep the token out of the log
        Log.i("ItineraryDetailModel", "Submitting url for itinerary detail: "
                + (token != null ? url.replace(token, "****") : url));
        return (ItineraryDetailFeed) this.feedParser.getFeedData(url, context);
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static ItineraryDetailModel createItineraryDetailModel (Context context) throws Exception {
        if (itineraryDetailModel == null) {
            itineraryDetailModel = new ItineraryDetailModel(context);
        }
        return itineraryDetailModel;
    }
}
