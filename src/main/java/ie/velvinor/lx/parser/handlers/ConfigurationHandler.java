/*
 * Parses configuration XML into a ConfigurationFeed of a message, languages, search criteria and
 * locations with their tabs, and writes "prm" values into the shared GlobalParams instance. Start
 * tags create objects from attributes. End tags store the text read since the latest start tag and
 * add finished locations to the feed. currentLXLocation links "lc", "tbs" and "tb", so a base
 * location and its tabs go to whichever location was opened last. A "cf" start tag replaces the
 * feed made in startDocument, so anything stored before it is lost.
 */
package ie.velvinor.lx.parser.handlers;

import android.util.Log;

import ie.velvinor.lx.config.GlobalParams;
import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.config.GxSearchCriteria;
import ie.velvinor.lx.feeds.config.LXLanguage;
import ie.velvinor.lx.feeds.config.LXLocation;
import ie.velvinor.lx.feeds.config.LXMessage;
import ie.velvinor.lx.feeds.config.Tab;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ConfigurationHandler extends LXSAXHandler {

    private static final String LOG_TAG = "ConfigurationHandler";
    private ConfigurationFeed currentConfigFeed;
    private LXLocation currentLXLocation;
    /**
     * Name from the latest "prm" start tag, paired with that element's text at its end tag.
     */
    private String currentGlobalParamName;

    /**
     * Obtained once per handler, and "prm" values go to this instance rather than into the feed.
     */
    private GlobalParams gobalParams = GlobalParams.getInstance();

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        currentConfigFeed = (ConfigurationFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.CONFIG);
    }

    @Override
    public void startElement(final String uri, final String localName, final String name,
                             final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);

        if (localName.equalsIgnoreCase("cf")) {
            currentConfigFeed = new ConfigurationFeed();
            // A fresh location here gives "tbs" and "tb" elements that come before any "lc" an
            // object to fill.
            currentLXLocation = new LXLocation();
        } else if (localName.equalsIgnoreCase("ms")) {
            currentConfigFeed.LXMessage = new LXMessage();
            currentConfigFeed.LXMessage.id = attributes.getValue("id");
            currentConfigFeed.LXMessage.title = attributes.getValue("tl");
            currentConfigFeed.LXMessage.repeat = attributes.getValue("re");
        } else if (localName.equalsIgnoreCase("lns")) {
            currentConfigFeed.languageLastUpdate = attributes.getValue("lu");
        } else if (localName.equalsIgnoreCase("ln")) {
            LXLanguage language = new LXLanguage();
            language.id = attributes.getValue("id");
            language.label = attributes.getValue("lb");
            currentConfigFeed.languages.add(language);
        } else if (localName.equalsIgnoreCase("sc")) {
            GxSearchCriteria gxSearchCriteria = new GxSearchCriteria();
            gxSearchCriteria.label = attributes.getValue("lb");
            gxSearchCriteria.name = attributes.getValue("nm");
            currentConfigFeed.gxSearchCriteria.add(gxSearchCriteria);
        } else if (localName.equalsIgnoreCase("lcs")) {
            currentConfigFeed.locationsLastUpdate = attributes.getValue("lu");
            currentConfigFeed.locationsImage = attributes.getValue("im");
        } else if (localName.equalsIgnoreCase("lc")) {
            currentLXLocation = new LXLocation();
            // Integer.parseInt throws NumberFormatException when "ap" is missing or not a whole
            // number, and that ends the parse.
            currentLXLocation.id = Integer.parseInt(attributes.getValue("ap"));
            currentLXLocation.title = attributes.getValue("tl");
            currentLXLocation.latitude = attributes.getValue("la");
            currentLXLocation.longitude = attributes.getValue("lo");
            currentLXLocation.image = attributes.getValue("im");
            currentLXLocation.special = attributes.getValue("st");
            currentLXLocation.gxSearchCriteria = new ArrayList<>();
            int attrs = attributes.getLength();
            GxSearchCriteria gxSearchCriteria;
            // Attributes from index 6 on are read as extra search criteria named by their
            // attribute name. For example, a seventh attribute wifi="yes" gives label "wifi" and
            // name "yes". This counts on the six fixed attributes being reported first, and the
            // loop does nothing when there are six or fewer.
            for (int i = 6; i < attrs; i++) {
                gxSearchCriteria = new GxSearchCriteria();
                gxSearchCriteria.label = attributes.getLocalName(i);
                gxSearchCriteria.name = attributes.getValue(gxSearchCriteria.label);
                currentLXLocation.gxSearchCriteria.add(gxSearchCriteria);
            }
        } else if (localName.equalsIgnoreCase("tbs")) {
            currentLXLocation.baseLocation = attributes.getValue("bl");
        } else if (localName.equalsIgnoreCase("tb")) {
            Tab tab = new Tab();
            tab.label = attributes.getValue("lb");
            try {
                // valueOf needs the exact constant name and throws IllegalArgumentException
                // otherwise. Because it runs first, an unknown format drops the tab before any
                // other field is read.
                tab.formatEnum = FormatEnum.valueOf(attributes.getValue("ft"));
                tab.timestamp = attributes.getValue("ts");
                tab.id = attributes.getValue("cx");
                tab.state = attributes.getValue("st");
                tab.image = attributes.getValue("im");
                if (tab.image != null && tab.image.length() > 0) {
                    // A non-empty image gets a prefix, so "logo" becomes "ad_logo", while null or
                    // empty stays as is.
                    tab.image = "ad_" + tab.image;
                }
                String url = attributes.getValue("url");
                if (url == null) {
                    Log.e(LOG_TAG, "Tab URL Cannot be null for label " + tab.label);
                } else {
                    // A literal "&amp;" in the value is unescaped, so "a?x=1&amp;y=2" becomes
                    // "a?x=1&y=2". A tab without a URL is logged and never added.
                    tab.url = url.replace("&amp;", "&");
                    currentLXLocation.tabs.add(tab);
                }
            } catch (IllegalArgumentException e) {
                Log.e(LOG_TAG, "Unknown Tab Format for label " + tab.label);
            }
        } else if (localName.equalsIgnoreCase("gr")) {
            currentConfigFeed.groupTitle = attributes.getValue("tl");
            currentConfigFeed.initialSearch = attributes.getValue("is");
        } else if (localName.equalsIgnoreCase("prm")) {
            currentGlobalParamName = attributes.getValue("nm");
        }

        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);
        if (localName.equalsIgnoreCase("lc")) {
            currentLXLocation.address = builder.toString();
            // A "tbs" end adds the location its tabs went to only when no "lc" end added it.
            currentConfigFeed.LXLocations.add(currentLXLocation);
        } else if (localName.equalsIgnoreCase("tbs")) {
            if (!currentConfigFeed.LXLocations.contains(currentLXLocation)) {
                currentConfigFeed.LXLocations.add(currentLXLocation);
            }
        } else if (localName.equalsIgnoreCase("ms")) {
            // The message exists only after a "ms" start tag inside the current feed, and without
            // one the text is dropped.
            if (currentConfigFeed.LXMessage != null) {
                currentConfigFeed.LXMessage.text = builder.toString();
            }
        } else if (localName.equalsIgnoreCase("prm")) {
            // The name comes from the latest "prm" start tag, so a missing "nm" passes null as the
            // name.
            gobalParams.addParameter(currentGlobalParamName, builder.toString());
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        currentFeed = currentConfigFeed;
    }
}
