/*
 * Feed kinds; FeedFactory maps every kind except FEEDMANAGER and GXLOCATIONS to a feed.
 */
package ie.velvinor.lx.feeds;

public enum FeedEnum {
    PROMOTION,
    OUTANDABOUT,
    GALLERY,
    NEWS,
    INFORMATION,
    INFORMATION_DETAIL,
    FEEDMANAGER,
    CONFIG,
    BRANDED,
    GXLOCATIONS,
    WELCOME,
    CUSTOM;
}
