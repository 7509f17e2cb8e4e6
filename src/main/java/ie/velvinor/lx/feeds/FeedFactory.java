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

    @SuppressWarnings("unchecked")
    public <T extends LXFeed> T createFeedInstance(FeedEnum feedEnum) {
        LXFeed t = null;

        if (FeedEnum.PROMOTION.equals(feedEnum)) {
            t = new OfferFeed();
        } else if (FeedEnum.OUTANDABOUT.equals(feedEnum)) {
            t = new OutAndAboutFeed();
        } else if (FeedEnum.GALLERY.equals(feedEnum)) {
            t = new GalleryFeed();
        } else if (FeedEnum.NEWS.equals(feedEnum)) {
            t = new NewsFeed();
        } else if (FeedEnum.INFORMATION.equals(feedEnum)) {
            t = new InformationFeed();
        } else if (FeedEnum.INFORMATION_DETAIL.equals(feedEnum)) {
            t = new InformationDetailFeed();
        } else if (FeedEnum.CONFIG.equals(feedEnum)) {
            t = new ConfigurationFeed();
        } else if (FeedEnum.BRANDED.equals(feedEnum)) {
            t = new BrandFeed();
        } else if (FeedEnum.WELCOME.equals(feedEnum)) {
            t = new WelcomeFeed();
        } else if (FeedEnum.CUSTOM.equals(feedEnum)) {
            t = new CustomFeed();
        }

        return (T) t;
    }
}
