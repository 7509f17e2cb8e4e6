/*
 * Loads the travel bee config feed through a parser set up with a config handler. The feed URL is
 * looked up by key in LXFeedManager's shared link map. The static factory creates a single
 * instance lazily.
 */
package ie.velvinor.lx.model.travelbee;

import android.content.Context;

import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.travelbee.TravelBeeConfigFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.parser.LXFeedParser;
import ie.velvinor.lx.parser.handlers.travelbee.TravelBeeConfigHandler;

/**
 * Model for loading the travel bee config feed
 */
public class TravelBeeConfigModel extends LXModel {

    private static TravelBeeConfigModel travelBeeConfigModel;

    public static TravelBeeConfigModel createTravelBeeConfigModel(Context context) throws Exception {
        if (travelBeeConfigModel == null) {
            travelBeeConfigModel = new TravelBeeConfigModel(context);

        }
        return travelBeeConfigModel;
    }

    protected TravelBeeConfigModel(Context context) throws Exception {
        super(context);
        this.feedParser = new LXFeedParser();
        this.feedParser.setHandler(new TravelBeeConfigHandler());
    }

    /**
     * The URL is looked up by key on every call, so changes to the link map between calls take
     * effect. The parsed feed is kept in currentFeed as well as being cast and returned.
     */
    public TravelBeeConfigFeed getFeedData (String feedLinkKey, Context context) throws Exception {
        this.currentFeed = this.feedParser.getFeedData(LXFeedManager.feedLinkMap.get(feedLinkKey), context);
        return (TravelBeeConfigFeed) this.currentFeed;
    }
}
