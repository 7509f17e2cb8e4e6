/*
 * Reads gallery XML into one GalleryFeed of images and videos. Each tag test accepts the qualified
 * name or the local name, ignoring case, so it matches whether or not the parser reports
 * namespaces. "gly" sets the feed's base location and title. "im" and "vd" start tags build an
 * item from attributes, and their end tags store the text read as its description and add the item
 * to the feed.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.gallery.GalleryFeed;
import ie.velvinor.lx.feeds.gallery.GalleryImage;
import ie.velvinor.lx.feeds.gallery.GalleryVideo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GalleryHandler extends LXSAXHandler {

    private GalleryFeed currentGalleryFeed;
    private GalleryImage currentGalleryImage;
    /**
     * One image and one video are open at a time, and each end tag adds whichever object its start
     * tag left here.
     */
    private GalleryVideo currentGalleryVideo;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        currentGalleryFeed = (GalleryFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.GALLERY);
    }

    @Override
    public void startElement(final String uri, final String localName, final String name,
                             final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (name.equalsIgnoreCase("gly") || localName.equalsIgnoreCase("gly")) {
            currentGalleryFeed.setBaseLocation(attributes.getValue("bl"));
            currentGalleryFeed.setLocationTitle(attributes.getValue("tl"));
        } else if (name.equalsIgnoreCase("im") || localName.equalsIgnoreCase("im")) {
            currentGalleryImage = new GalleryImage();
            currentGalleryImage.setThumbNail(attributes.getValue("tn"));
            currentGalleryImage.setPicture(attributes.getValue("pi"));
            currentGalleryImage.setTitle(attributes.getValue("ti"));
            currentGalleryImage.setWidth(attributes.getValue("w"));
            currentGalleryImage.setHeight(attributes.getValue("h"));
        } else {
            // Tags other than these three are ignored here but still clear builder below.
            if (name.equalsIgnoreCase("vd") || localName.equalsIgnoreCase("vd")) {
                currentGalleryVideo = new GalleryVideo();
                currentGalleryVideo.setUrl(attributes.getValue("url"));
                currentGalleryVideo.setTitle(attributes.getValue("ti"));
            }
        }
        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        // The description is whatever builder holds at this point, which covers only text after
        // the latest start tag inside the element.
        if (name.equalsIgnoreCase("im") || localName.equalsIgnoreCase("im")) {
            currentGalleryImage.setDescription(builder.toString());
            currentGalleryFeed.addGalleryImage(currentGalleryImage);
        } else if (name.equalsIgnoreCase("vd") || localName.equalsIgnoreCase("vd")) {
            currentGalleryVideo.setDescription(builder.toString());
            currentGalleryFeed.addGalleryVideo(currentGalleryVideo);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        currentFeed = currentGalleryFeed;
    }

}
