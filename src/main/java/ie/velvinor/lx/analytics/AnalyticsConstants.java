/*
 * Shared analytics strings: a property key name, a tracking code, and page-view paths, each path
 * starting with a slash, with the Travelbee screens nested under "/Travelbee". Classes that
 * implement this interface can use the constants without qualifying them, since interface fields
 * are implicitly public, static and final.
 */
package ie.velvinor.lx.analytics;

public interface AnalyticsConstants {

    /**
     * Holds a property name rather than a code. LXAPP_TRACKING_CODE below is a code value of the
     * kind GoogleAnalyticsTask passes to the tracker's start call.
     */
    public static final String TRACKING_CODE_KEY = "google.analytics.tracking";
    public static final String LXAPP_TRACKING_CODE = "UA-00000000-0";

    /**
     * Top-level screen paths, each a single segment, in the form GoogleAnalyticsTask takes as the
     * page path in its first argument.
     */
    public static final String WELCOME_PV = "/Welcome";
    public static final String PROMOTION_PV = "/Promotion";
    public static final String NEWS_PV = "/News";
    public static final String OUT_AND_ABOUT_PV = "/OutAndAbout";
    public static final String GALLERY_PV = "/Gallery";
    public static final String INAPPBROWSER_PV = "/InAppBrowser";
    public static final String GXSEARCH_PV = "/GxSearch";
    public static final String BOOKING_PV = "/Booking";
    public static final String BROCHURE_PV = "/Brochure";
    public static final String VIDEO_PV = "/Video";
    public static final String EMAIL_SENT_PV = "/EmailSent";
    public static final String EMAIL_FAILED_PV = "/EmailFailed";
    public static final String CALLING_NUMBER_PV = "/CallingNumber";
    public static final String ACCESS_WEB_PV = "/AccessWeb";
    public static final String BRAND_PV = "/Brand";
    public static final String CODE_VIEWED_PV = "/CodeViewed";
    public static final String COMPETITION_PV = "/Competition";

    /**
     * The Out and About sub-views use their own top-level paths rather than nesting under
     * OUT_AND_ABOUT_PV.
     */
    public static final String OUT_AND_ABOUT_SUBCATEGORY_PV = "/OutAboutSubCategoryView";
    public static final String OUT_AND_ABOUT_LISTVIEW_PV = "/OutAboutListView";

    public static final String TRAVELBEE_PV = "/Travelbee";
    public static final String TRAVELBEE_MAP_PV = "/Travelbee/Map";
    public static final String TRAVELBEE_TBLOGIN_PV = "/Travelbee/TBLogin";
    public static final String TRAVELBEE_CREATEACC_PV = "/Travelbee/CreateAccount";
    public static final String TRAVELBEE_MAP_IT_DET_PV = "/Travelbee/Map/ItineraryDetail";
    public static final String TRAVELBEE_MAP_IT_DET_NOTES_PV = "/Travelbee/Map/ItineraryDetail/Notes";
    public static final String TRAVELBEE_IT_DETAIL_PV = "/Travelbee/ItineraryDetail";
    /**
     * Contains a %s, so it has to go through String.format before it is tracked; for example,
     * String.format(TRAVELBEE_IL_PV, "Saved") gives "/Travelbee/ItineraryList/Saved".
     */
    public static final String TRAVELBEE_IL_PV = "/Travelbee/ItineraryList/%s";
    public static final String TRAVELBEE_RECOMMEND_PV = "/Travelbee/Recommend";
    public static final String TRAVELBEE_MAP_CAT_PV = "/Travelbee/Map/Categories";
    public static final String TRAVELBEE_MAP_CON_PV = "/Travelbee/Map/Conditions";
    public static final String TRAVELBEE_MAP_LV_ATOZ_PV = "/Travelbee/Map/ListView/Atoz";
    public static final String TRAVELBEE_MAP_LV_CAT_PV = "/Travelbee/Map/ListView/Category";
    public static final String TRAVELBEE_MAP_LV_DATE_PV = "/Travelbee/Map/ListView/Date";
    public static final String TRAVELBEE_MAP_LV_CONDITIONS_PV = "/Travelbee/Map/ListView/Conditions";
    public static final String TRAVELBEE_IT_LIST_PV = "/Travelbee/ItineraryListing";
    public static final String TRAVELBEE_LOGOUT = "/Travelbee/Logout";
    public static final String TRAVELBEE_FBLOGIN_PV = "/Travelbee/FacebookLogin";

}
