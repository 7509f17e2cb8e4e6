package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.inappbrowser.InAppBrowserFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds an InAppBrowserFeed whose url is the first "url" attribute in the document, or else the
 * text of a "url" element, e.g. &lt;iab url=".."/&gt; or &lt;iab&gt;&lt;url&gt;..&lt;/url&gt;&lt;/iab&gt;.
 */
public class InAppBrowserHandler extends LXSAXHandler {

    private InAppBrowserFeed currentInAppBrowserFeed;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        currentInAppBrowserFeed = new InAppBrowserFeed();
    }

    @Override
    public void startElement(final String uri, final String localName, final String name,
                             final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Only the first url attribute counts. Once url is set, later attributes and url elements
        // are ignored.
        if (currentInAppBrowserFeed.url == null && attributes.getValue("url") != null) {
            currentInAppBrowserFeed.url = attributes.getValue("url");
        }
        // Clears text so a url element holds only its own text.
        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // Matches qName or localName, in any case, so it works whether or not the parser is
        // namespace-aware.
        if (name.equalsIgnoreCase("url") || localName.equalsIgnoreCase("url")) {
            // An empty url element gives an empty, non-null url, which then blocks every later
            // url.
            if (currentInAppBrowserFeed.url == null) {
                currentInAppBrowserFeed.url = builder.toString().trim();
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // The feed is exposed through getFeed() only after the document ends.
        currentFeed = currentInAppBrowserFeed;
    }
}
