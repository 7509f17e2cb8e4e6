/*
 * Tag names for offer feeds: images, contact details, booking, location and promo parameters.
 * Competition tags inherit them.
 */
package ie.velvinor.lx.parser.tags;

public interface OfferTags extends LXXmlTags 
{
	/**
	 * BASE_URL and BASE_LOCATION both map to bl, so either name matches the same tag.
	 */
	final String BASE_URL = "bl";
	final String OFFERS  = "of";
	final String MESSAGE = "ms";
	final String DEFAULT_MAP_ICON  = "im";
	final String CUSTOM_MAP_ICON  = "ci";
	final String CUSTOM_IMAGE  = "pi";
	final String DEFAULT_IMAGE  = "dp";
	final String BASE_LOCATION  = "bl";
	final String USE_PROMO_CODE  = "UC";
	final String HOTEL_ID_PARAM  = "IdP";
	final String CE  = "ce";
	final String EXCLUSIVE_OFFER = "eo";
	final String DESCRIPTION = "ds";
	final String DETAILS_IMAGE = "di";
	final String WEB_SITE = "ws"; 
	final String BOOKING_ENGINE = "be";
	final String URL = "url";
	final String PHONE_NUMBER = "pn";
	final String OFFER_IMAGE = "oi";
	/**
	 * LOCATION and LONGITUDE both map to lo.
	 */
	final String LOCATION = "lo";
	final String CODE = "cd";
	final String CATEGORY = "ca";
	final String TITLE = "tl";
	final String ADDRESS = "ad";
	final String LATITUDE = "la";
	final String BANNER_IMAGE = "bi";
	final String COUPON_CODE_PARAM = "CdP";
	final String PHONE = "ph";
	final String EMAIL_ADDRESS = "em";
	final String DEFAULT_DETAIL = "dd";
	final String CARD_MESSAGE = "cm";
	final String REVIEWS = "rv";
	final String HOTEL_ID_VALUE = "IdV";
	final String LONGITUDE = "lo";
}
