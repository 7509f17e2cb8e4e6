/*
 * Reads news XML into one NewsFeed of items and sources. An "nf" start tag makes a News item with
 * date and group from attributes, and its end tag stores the text read as content and adds the
 * item. A "src" start tag makes a NewsSource that is added at its end tag. Tags match on qualified
 * or local name, ignoring case.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.news.News;
import ie.velvinor.lx.feeds.news.NewsFeed;
import ie.velvinor.lx.feeds.news.NewsSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewsHandler extends LXSAXHandler {

    private NewsFeed currentNewsFeed;
    private NewsSource currentNewsSource;
    /**
     * Holds the one item between its start and end tags.
     */
    private News currentNewsItem;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        currentNewsFeed = (NewsFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.NEWS);
    }

    @Override
    public void startElement(final String uri, final String localName, final String name,
                             final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase("nf") || localName.equalsIgnoreCase("nf")) {
            currentNewsItem = new News();
            currentNewsItem.setDate(attributes.getValue("dt"));
            currentNewsItem.setGroup(attributes.getValue("id"));
        } else {
            if (name.equalsIgnoreCase("src") || localName.equalsIgnoreCase("src")) {
                currentNewsSource = new NewsSource();
                currentNewsSource.setId(attributes.getValue("id"));
                currentNewsSource.setImg(attributes.getValue("im"));
                currentNewsSource.setType(attributes.getValue("typ"));
            }
        }
        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Items and sources reach the feed only here, at their closing tags, in document order.
        if (name.equalsIgnoreCase("nf") || localName.equalsIgnoreCase("nf")) {
            currentNewsItem.setContent(builder.toString());
            currentNewsFeed.addNewsItem(currentNewsItem);
        } else if (name.equalsIgnoreCase("src") || localName.equalsIgnoreCase("src")) {
            // A source takes no text, so whatever builder holds is ignored.
            currentNewsFeed.addNewsSource(currentNewsSource);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        currentFeed = currentNewsFeed;
    }

}
