/*
 * Maps each tab format to the activity that shows it, the drawable for its menu icon, its menu
 * option id and the SAX handler class that parses its feed. The constants are read through their
 * public fields, and getActivityClazzMatchingMenuOptionId turns a selected menu id back into an
 * activity class. Several constants share resources, so a menu id or handler does not always
 * identify a single constant.
 */
package ie.velvinor.lx.feeds.config;

import ie.velvinor.lx.BrandedActivity;
import ie.velvinor.lx.CompetitionActivity;
import ie.velvinor.lx.CustomActivity;
import ie.velvinor.lx.GalleryActivity;
import ie.velvinor.lx.InAppBrowserActivity;
import ie.velvinor.lx.InformationActivity;
import ie.velvinor.lx.NewsActivity;
import ie.velvinor.lx.OutAndAboutActivity;
import ie.velvinor.lx.OutAndAboutCategoriesActivity;
import ie.velvinor.lx.OutAndAboutFeaturesActivity;
import ie.velvinor.lx.PreferencesActivity;
import ie.velvinor.lx.PromotionActivity;
import ie.velvinor.lx.R;
import ie.velvinor.lx.TravelBeeActivity;
import ie.velvinor.lx.WelcomeActivity;
import ie.velvinor.lx.parser.handlers.BrandHandler;
import ie.velvinor.lx.parser.handlers.CompetitionHandler;
import ie.velvinor.lx.parser.handlers.CustomHandler;
import ie.velvinor.lx.parser.handlers.GalleryHandler;
import ie.velvinor.lx.parser.handlers.InAppBrowserHandler;
import ie.velvinor.lx.parser.handlers.InformationHandler;
import ie.velvinor.lx.parser.handlers.NewsHandler;
import ie.velvinor.lx.parser.handlers.OfferHandler;
import ie.velvinor.lx.parser.handlers.OutAndAboutAdvancedHandler;
import ie.velvinor.lx.parser.handlers.OutAndAboutHandler;
import ie.velvinor.lx.parser.handlers.WelcomeHandler;
import ie.velvinor.lx.parser.handlers.travelbee.TravelBeeConfigHandler;

public enum FormatEnum {

	Offers(PromotionActivity.class, R.drawable.ic_menu_offers,R.id.offerMenuOption, OfferHandler.class),
	OutAndAbout(OutAndAboutActivity.class, R.drawable.ic_menu_outabout, R.id.outAndAboutMenuOption,OutAndAboutHandler.class),
	Gallery(GalleryActivity.class, R.drawable.ic_menu_gallery, R.id.galleryMenuOption,GalleryHandler.class),
	News(NewsActivity.class, R.drawable.ic_menu_news,R.id.newsMenuOption,NewsHandler.class),
	Information(InformationActivity.class, R.drawable.ic_menu_info,R.id.informationMenuOption, InformationHandler.class),
	/**
	 * Brochure reuses Information's activity, icon, menu id and handler, so selecting
	 * informationMenuOption leads to InformationActivity for either format.
	 */
	Brochure(InformationActivity.class, R.drawable.ic_menu_info,R.id.informationMenuOption,InformationHandler.class),	
	Branding(BrandedActivity.class, R.drawable.ic_menu_brand,R.id.brandedMenuOption,BrandHandler.class),
	Welcome(WelcomeActivity.class, R.drawable.ic_menu_welcome,R.id.welcomeMenuOption,WelcomeHandler.class),
	InAppBrowser(InAppBrowserActivity.class, R.drawable.ic_menu_browse,R.id.inAppBrowserOption,InAppBrowserHandler.class),
	TravelBee(TravelBeeActivity.class, R.drawable.ic_menu_myitinerary,R.id.travelbeeOption,TravelBeeConfigHandler.class),
	/**
	 * OutAndAboutFeatures and OutAndAboutCategories share the OutAndAboutAdvancedHandler and the
	 * same icon, and differ only in activity and menu id.
	 */
	OutAndAboutFeatures(OutAndAboutFeaturesActivity.class, R.drawable.ic_menu_outabout,R.id.outAndAboutFeaturesMenuOption,OutAndAboutAdvancedHandler.class),
	OutAndAboutCategories(OutAndAboutCategoriesActivity.class, R.drawable.ic_menu_outabout,R.id.outAndAboutCategoriesMenuOption,OutAndAboutAdvancedHandler.class),
	/**
	 * Settings takes its icon from the platform resources and has no handler, so any code that
	 * creates a parser from saxHandlerClazz has to expect null here.
	 */
	Settings(PreferencesActivity.class, android.R.drawable.ic_menu_preferences,R.id.settingsMenuOption,null),
	/**
	 * Competition reuses the Offers icon but has its own menu id and handler.
	 */
	Competition(CompetitionActivity.class, R.drawable.ic_menu_offers,R.id.competitionMenuOption, CompetitionHandler.class),
	CustomTab(CustomActivity.class, R.drawable.ic_menu_custom,R.id.customMenuOption, CustomHandler.class);
	
	public final Class<?> activityClazz;
	public final int drawableRes;
	public final int menuOptionId;
	/**
	 * Unlike the other fields this one is not final; enum constants are single shared instances,
	 * so reassigning it changes the handler for every user of that constant.
	 */
	public Class<?> saxHandlerClazz;
	
	private FormatEnum(Class<?> activityClazz, int drawableRes, int menuOptionId, Class<?>saxHandlerClazz) {
		this.activityClazz = activityClazz;
		this.drawableRes = drawableRes;
		this.menuOptionId = menuOptionId;
		this.saxHandlerClazz = saxHandlerClazz;
	}
	
	
	/**
	 * Return the Class of the Activity that corresponds to the
	 * given menuOptionId.  If the id is not found then null is returned.
	 * 
	 * @param optionId - the id of the selected menu..
	 * @return the matching Activity class, or null
	 */
	public static Class<?> getActivityClazzMatchingMenuOptionId(int optionId) {
		// Scans the constants in declaration order and stops at the first match. For example,
		// R.id.galleryMenuOption reaches Gallery and returns GalleryActivity, while an id that no
		// constant has returns null.
		FormatEnum[] formatEnums = FormatEnum.values();
		FormatEnum fEnum;
		Class<?> matchingActivityClazz = null;
		for(int i = 0; i < formatEnums.length; i++) {
			fEnum = formatEnums[i];
			if (optionId == fEnum.menuOptionId) {
				matchingActivityClazz = fEnum.activityClazz;
				break;
			}
		}
		return matchingActivityClazz;
	}
	
}
