/*
 * Requests itinerary item details and sized item images from the server whose base URL is read
 * from the properties when the single shared instance is built. Detail requests go through a feed
 * parser set up with an item-detail handler and return an ItineraryItemDetailFeed. Image requests
 * bypass the parser and go through the DrawableManager singleton.
 */
package ie.velvinor.lx.model.travelbee;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import ie.velvinor.lx.feeds.travelbee.ItineraryItemDetailFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.travelbee.ItineraryItemDetailHandler;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.LXPropertiesUtil;

/**
 * Model representing a travelbee itinarary item detail request
 */
public class ItineraryItemDetailModel extends LXModel {

    public static final String TRAVELBEE_SERVER = "travelbee.server";
    private static final String IT_ITEM_DETAIL_URL = "%s/deviceservice/itemdetails?itemid=%s";
    private static final String LAT_LONG_FRAGMENT = "&latitude=%s&longitude=%s";
    private static final String ITEM_DETAIL_SIZED_IMAGE_URL_FRAG = "%s/Image/Sized?I=%s";
    private static ItineraryItemDetailModel itineraryItemDetailModel;
    private String travelbeeServer;

    private ItineraryItemDetailModel(Context context) throws Exception {
        super(context);
        this.feedParser = new LXFeedParser();
        this.feedParser.setHandler(new ItineraryItemDetailHandler());
        this.travelbeeServer = LXPropertiesUtil.getProperty(TRAVELBEE_SERVER, context);
    }

    /**
     * The token and coordinates are appended after formatting, and coordinates are added only when
     * both are non-null. For example, itemId "5", latitude "53.3" and longitude "-6.2" with no
     * token give ".../itemdetails?itemid=5&latitude=53.3&longitude=-6.2".
     */
    public ItineraryItemDetailFeed loadItineraryItemDetail (String token,
                String itemId, String latitude, String longitude, Context context)
            throws Exception {
        String url = String.format(IT_ITEM_DETAIL_URL, this.travelbeeServer, itemId);
        if (token != null) {
            url += "&token=" + token;
        }
        if (latitude != null && longitude != null) {
            url += String.format(LAT_LONG_FRAGMENT, latitude, longitude);
        }
        // keep the token out of the log
        Log.i("ItineraryItemDetailModel", "Submitting url for itinerary item detail: "
                + (token != null ? url.replace(token, "****") : url));
        return (ItineraryItemDetailFeed) this.feedParser.getFeedData(url, context);
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static ItineraryItemDetailModel createItineraryItemDetailModel (Context context) throws Exception {
        if (itineraryItemDetailModel == null) {
            itineraryItemDetailModel = new ItineraryItemDetailModel(context);
        }
        return itineraryItemDetailModel;
    }

    public Drawable loadItemDetailSizedImage (String imageUrl, int width, int height, Context context) throws Exception {
        String url = String.format(ITEM_DETAIL_SIZED_IMAGE_URL_FRAG, travelbeeServer, imageUrl);
        if (width != -1) {
            url += "&width=" + width;
        }
        if (height != -1) {
            url += "&height=" + height;
        }
        Log.i("ItineraryItemDetailModel", "Submitting url for sized image " + url);
        return DrawableManager.getInstance().fetchDrawable(url, context);
    }
}
