/*
 * Reads information XML into one InformationFeed. "bl" sets the feed URL, and each "bi" element
 * becomes an Information item with title, image and extra info from attributes and a description
 * from its text. Tags match on qualified or local name, ignoring case.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.information.Information;
import ie.velvinor.lx.feeds.information.InformationFeed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class InformationHandler extends LXSAXHandler {

    private InformationFeed currentInformationFeed;
    private Information currentInformation;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        currentInformationFeed = (InformationFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.INFORMATION);
    }

    @Override
    public void startElement(final String uri, final String localName, final String name,
                             final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        if (name.equalsIgnoreCase("bl") || localName.equalsIgnoreCase("bl")) {
            currentInformationFeed.setUrl(attributes.getValue("url"));
        } else {
            if (name.equalsIgnoreCase("bi") || localName.equalsIgnoreCase("bi")) {
                currentInformation = new Information();
                currentInformation.setTitle(attributes.getValue("ti"));
                currentInformation.setImage(attributes.getValue("im"));
                currentInformation.setExtraInfo(attributes.getValue("ei"));
                // The item is added at its start tag, so the description set at the end tag
                // reaches the same object already in the feed.
                currentInformationFeed.addInformation(currentInformation);
            }
        }
        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (name.equalsIgnoreCase("bi") || localName.equalsIgnoreCase("bi")) {
            // Because start tags clear builder, text before a nested child element is not part of
            // the description.
            currentInformation.setDescription(builder.toString());
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        currentFeed = currentInformationFeed;
    }
}
