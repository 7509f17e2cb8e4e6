package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.custom.CustomFeed;

import org.xml.sax.SAXException;

/**
 * Handler of the custom tab feed ("ct"). The feed has no content that is read, so it only builds
 * the CustomFeed.
 */
public class CustomHandler extends LXSAXHandler {

    private CustomFeed currentCustomFeed;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        // A fresh builder for each document, so text from an earlier parse with this handler never
        // carries over.
        builder = new StringBuilder();
        currentCustomFeed = (CustomFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.CUSTOM);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Set only here, so getFeed() returns null until the whole document has been parsed.
        currentFeed = currentCustomFeed;
    }
}
