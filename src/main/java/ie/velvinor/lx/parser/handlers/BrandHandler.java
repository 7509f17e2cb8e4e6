/*
 * Builds one BrandFeed from brand XML as SAX start and end tags arrive. Each "lo" start tag sets
 * the feed's grid values and replaces the cell list, so only cells after the latest "lo" remain,
 * and each "cl" makes a cell. A cell whose "act" is "Menu" is added when it opens. Any other cell
 * waits for a child action element, and the two boolean flags carry that pending state from
 * startElement to endElement. endDocument hands the feed to the inherited currentFeed field.
 */
package ie.velvinor.lx.parser.handlers;

import ie.velvinor.lx.feeds.FeedEnum;
import ie.velvinor.lx.feeds.FeedFactory;
import ie.velvinor.lx.feeds.brand.BrandCell;
import ie.velvinor.lx.feeds.brand.BrandFeed;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BrandHandler extends LXSAXHandler {

    private BrandFeed currentBrandFeed;
    private BrandCell currentBrandCell;
    /**
     * Email action being filled between its "em" start tag and its "bdy" end tag.
     */
    private BrandCell.EmailActionType currentEmailActionType;

    /**
     * True from the start of a non-Menu cell until the closing tag that attaches its action and
     * adds the cell.
     */
    private boolean processSimpleNestedAction;
    private boolean processNestedEmailAction;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        builder = new StringBuilder();
        currentBrandFeed = (BrandFeed) FeedFactory.getInstance().createFeedInstance(FeedEnum.BRANDED);
    }

    @Override
    public void startElement(final String uri, final String localName,
                             final String name, final Attributes attributes) throws SAXException {
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("lo")) {
            currentBrandFeed.brandCells = new ArrayList<>();
            currentBrandFeed.col = attributes.getValue("col");
            currentBrandFeed.row = attributes.getValue("row");
            currentBrandFeed.url = attributes.getValue("url");
        } else if (localName.equalsIgnoreCase("cl")) {
            currentBrandCell = new BrandCell();
            currentBrandCell.x = attributes.getValue("x");
            currentBrandCell.y = attributes.getValue("y");
            String actionType = attributes.getValue("act");
            // Any value other than "Menu", in any case, defers the cell, and so does a missing
            // attribute, since equalsIgnoreCase(null) is false.
            if (!"Menu".equalsIgnoreCase(actionType)) {
                processSimpleNestedAction = true;
            }
            currentBrandCell.action = attributes.getValue("ac");
            currentBrandCell.image = attributes.getValue("im");
            if (!processSimpleNestedAction) {
                currentBrandFeed.brandCells.add(currentBrandCell);
            }
        } else if (localName.equalsIgnoreCase("em")) {
            // Creating the inner-class instance binds the email action to the current cell, so a
            // "cl" must be open before any "em".
            currentEmailActionType = currentBrandCell.new EmailActionType();
            currentEmailActionType.toAddress = attributes.getValue("adr");
            processNestedEmailAction = true;
        }
        builder.setLength(0);
    }

    @Override
    public void endElement(final String uri, final String localName, final String name)
            throws SAXException {
        super.endElement(uri, localName, name);

        // While a non-Menu cell waits, the first closing tag outside an email finishes it. A "url"
        // or "ph" tag gives it that action, and any other tag, such as the cell's own "cl", adds
        // it with a null action.
        if (processSimpleNestedAction) {

            BrandCell.ActionType actionType = null;

            // Inside an email, "sbj" only stores the subject. "bdy" completes the action and
            // clears the flag, so the cell is added below in this same call.
            if (processNestedEmailAction) {
                if (localName.equalsIgnoreCase("sbj")) {
                    currentEmailActionType.subject = builder.toString();
                } else if (localName.equalsIgnoreCase("bdy")) {
                    currentEmailActionType.body = builder.toString();
                    actionType = currentEmailActionType;
                    processNestedEmailAction = false;
                }
            }

            if (localName.equalsIgnoreCase("url")) {
                actionType = currentBrandCell.new UrlActionType();
                ((BrandCell.UrlActionType) actionType).url = builder.toString();
            } else if (localName.equalsIgnoreCase("ph")) {
                actionType = currentBrandCell.new PhoneActionType();
                ((BrandCell.PhoneActionType) actionType).number = builder.toString();
            }

            if (!processNestedEmailAction) {
                processSimpleNestedAction = false;
                currentBrandCell.actionType = actionType;
                currentBrandFeed.brandCells.add(currentBrandCell);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        currentFeed = currentBrandFeed;
    }

}
