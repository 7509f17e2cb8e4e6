package ie.velvinor.lx.feeds.information;

import ie.velvinor.lx.feeds.LXFeed;

/**
 * Feed of the deprecated brochure detail page (InformationDetailModel); nothing reads its content,
 * so it adds nothing to LXFeed.
 */
public class InformationDetailFeed extends LXFeed {

}
