/*
 * Maps a FeedEnum value to a new, empty object of the matching LXFeed subclass, through one shared
 * factory that is created lazily. Each call builds a fresh feed, and nothing is cached.
 */
package ie.velvinor.lx.feeds;

import ie.velvinor.lx.feeds.brand.BrandFeed;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.custom.CustomFeed;
import ie.velvinor.lx.feeds.gallery.GalleryFeed;
import ie.velvinor.lx.feeds.information.InformationDetailFeed;
import ie.velvinor.lx.feeds.information.InformationFeed;
import ie.velvinor.lx.feeds.news.NewsFeed;
import ie.velvinor.lx.feeds.offer.OfferFeed;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutFeed;
import ie.velvinor.lx.feeds.welcome.WelcomeFeed;

public class FeedFactory {

    private static FeedFactory instance;

    private FeedFactory() {

    }

    public static FeedFactory getInstance() {
        if (instance == null) {
            instance = new FeedFactory();
        }
        return instance;
    }

    /**
     * The caller chooses the result type and the cast is unchecked. Asking for the wrong subclass,
     * such as assigning the PROMOTION result to a NewsFeed, fails with a ClassCastException at the
     * caller's assignment rather than here.
     */
    @SuppressWarnings("unchecked")
    public <T extends LXFeed> T createFeedInstance(FeedEnum feedEnum) {
        LXFeed feed = null;

        // Each comparison calls equals on the constant, so a null argument falls through every
        // branch. Null, FEEDMANAGER and GXLOCATIONS all return null.
        if (FeedEnum.PROMOTION.equals(feedEnum)) {
            feed = new OfferFeed();
        } else if (FeedEnum.OUTANDABOUT.equals(feedEnum)) {
            feed = new OutAndAboutFeed();
        } else if (FeedEnum.GALLERY.equals(feedEnum)) {
            feed = new GalleryFeed();
        } else if (FeedEnum.NEWS.equals(feedEnum)) {
            feed = new NewsFeed();
        } else if (FeedEnum.INFORMATION.equals(feedEnum)) {
            feed = new InformationFeed();
        } else if (FeedEnum.INFORMATION_DETAIL.equals(feedEnum)) {
            feed = new InformationDetailFeed();
        } else if (FeedEnum.CONFIG.equals(feedEnum)) {
            feed = new ConfigurationFeed();
        } else if (FeedEnum.BRANDED.equals(feedEnum)) {
            feed = new BrandFeed();
        } else if (FeedEnum.WELCOME.equals(feedEnum)) {
            feed = new WelcomeFeed();
        } else if (FeedEnum.CUSTOM.equals(feedEnum)) {
            feed = new CustomFeed();
        }

        return (T) feed;
    }
}
