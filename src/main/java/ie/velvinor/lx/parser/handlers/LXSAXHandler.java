package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.LXFeed;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers: collects element text in builder, and holds the feed built once
 * the document ends.
 */
public abstract class LXSAXHandler extends DefaultHandler implements LXHandler {

    protected StringBuilder builder = new StringBuilder();
    protected LXFeed currentFeed;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // Text is collected only while builder is non-null.
        if (builder != null) {
            // SAX may split one text node over several calls, so text is appended rather than
            // replaced.
            builder.append(ch, start, length);
        }
    }

    /**
     * Null until a subclass sets currentFeed, which the handlers here do in endDocument.
     */
    public LXFeed getFeed() {
        return currentFeed;
    }
}
