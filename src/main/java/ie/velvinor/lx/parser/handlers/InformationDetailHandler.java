package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.information.InformationDetailFeed;

import org.xml.sax.SAXException;

/**
 * Handler of the deprecated brochure detail feed (InformationDetailModel). Nothing reads the
 * detail content, so it only builds the empty InformationDetailFeed.
 */
public class InformationDetailHandler extends LXSAXHandler {

    private InformationDetailFeed currentInformationDetailFeed;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        // The factory picks the concrete type; the cast throws ClassCastException if it returns
        // another feed class.
        currentInformationDetailFeed = (InformationDetailFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.INFORMATION_DETAIL);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Until this runs, getFeed() returns null.
        currentFeed = currentInformationDetailFeed;
    }
}
