/*
 * Routes navigation between the app's screens and keeps their menus and shared state in step.
 * Options menus come from the visible tabs of the configuration feed's selected location, or from
 * an XML menu when no location is read, and each builder is recorded under the activity's simple
 * class name beside the observables that activities register. These maps and the current title are
 * static, so every controller instance shares them. Selecting an item resets a matching registered
 * observable, saves the title in memory and preferences, then starts the target; the reload
 * methods refetch the application and clear that title first.
 */
package ie.velvinor.lx.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.GxObservable;
import ie.velvinor.lx.LandingActivity;
import ie.velvinor.lx.R;
import ie.velvinor.lx.analytics.GoogleAnalyticsTask;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.config.LXLocation;
import ie.velvinor.lx.feeds.config.LXMessage;
import ie.velvinor.lx.feeds.config.Tab;
import ie.velvinor.lx.menu.IClientMenuItemBuilder;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.LXDatabaseUtil;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.MenuBuilder;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ActivityController {

	private static final String LOG_TAG = "ActivityController";

	/**
	 * Filled once from the first activity's default display, then reused to set the target density
	 * of every tab icon this controller loads.
	 */
	private DisplayMetrics displayMetrics;
	/**
	 * Set by reflection in addCustomClientMenuItems; optionItemSelected asks it for activity
	 * classes that FormatEnum does not map.
	 */
	private IClientMenuItemBuilder customClientMenuBuilder;

	/**
	 * Becomes true once a feed-driven menu is built and is never reset here; from then on selected
	 * item ids are decoded before lookup.
	 */
	private boolean isCustomMenu;

	private static final String LX_CURRENT_ACTIVITY = "LX_CURRENT_ACTIVITY";

	public static final String TAB_STATE_VISIBLE = "1";

	/**
	 * Static and keyed by activity name, so all controller instances share one registry.
	 */
	private static final HashMap<String, GxObservable> gxObservables = new HashMap<String, GxObservable>();

	/**
	 * Keyed by the activity's simple class name; a later createOptionsMenu for the same class
	 * replaces the earlier builder.
	 */
	private static final HashMap<String, MenuBuilder> activityMenus = new HashMap<String, MenuBuilder>();

	/**
	 * Title of the last activity started from the menu; the reload and start methods set it back
	 * to null.
	 */
	private static String currentActivityTitle;

	private ActivityController() {
	}


	/**
	 * Each base activity creates its own controller, so the instance fields are per activity while
	 * the static maps and title are shared.
	 */
	public static ActivityController createActivityController() {
		return new ActivityController();
	}


	/**
	 * A duplicate name keeps the entry already stored, so a second instance with the same name
	 * does not replace the first.
	 */
	public void addGxObservable(String activityName, GxObservable gxObservable) {
		if (!gxObservables.containsKey(activityName)) {
			gxObservables.put(activityName, gxObservable);
		}
	}


	/**
	 * Drops the menu builder recorded under the same name along with the observable.
	 */
	public void removeGxObservable(String activityName) {
		if (gxObservables.containsKey(activityName)) {
			gxObservables.remove(activityName);
		}
		if (activityMenus.containsKey(activityName)) {
			activityMenus.remove(activityName);
		}
	}


	public void clearAllGxObservables() {
		gxObservables.clear();
		activityMenus.clear();
	}


	/**
	 * Any exception while reading the feed is logged and leaves lxLocation null, which selects the
	 * XML menu; the result is always true.
	 */
	public boolean createOptionsMenu(Activity activity, Menu menu) {
		LXLocation lxLocation = null;
		try {
			LXFeedManager lxFeedManager = LXFeedManager.getInstance(activity.getApplicationContext());
			ConfigurationFeed configurationFeed = lxFeedManager.getConfiguration(false);
			if (configurationFeed == null) {
				lxFeedManager.reloadApplication(false);
			}
			// A client key that is not numeric throws here, which the catch turns into the XML
			// fallback.
			lxLocation = configurationFeed.getSelectedLocation(Integer.parseInt(LXFeedManager.clientKey));
		} catch (Exception e) {
			Log.e(LOG_TAG, "Exception thrown during configuration setting", e);
		}

		MenuBuilder menuBuilder;
		if (lxLocation != null) { // show menus according to configuration feed
			menuBuilder = new MenuBuilder(menu);
			List<Tab> tabs = lxLocation.tabs;
			// Tabs are added in list order, and only those whose state equals "1", ignoring case,
			// are shown.
			for (int i = 0; i < tabs.size(); ++i) {
				Tab tab = tabs.get(i);
				if (TAB_STATE_VISIBLE.equalsIgnoreCase(tab.state)) {
					Drawable tabDrawable = null;
					// A tab with a null or empty image gets no icon; a failure while fetching or
					// scaling is logged and the tab is still added.
					if (tab.image != null && tab.image.length() > 0) {
						try {
							tabDrawable = DrawableManager.getInstance().fetchDrawable(lxLocation.baseLocation + tab.image, activity);
							if (displayMetrics == null) {
								displayMetrics = new DisplayMetrics();
								activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
							}
							if (tabDrawable != null) {
								((BitmapDrawable)tabDrawable).setTargetDensity(displayMetrics);
							}
						} catch (Exception e) {
							Log.e(LOG_TAG, "Exception thrown during Tab processing", e);
						}
					}
					menuBuilder.add(tab.formatEnum, tab.label, tabDrawable);
				}
			}
			// Settings is always the last feed item, labelled with the enum constant's name and no
			// icon.
			menuBuilder.add(FormatEnum.Settings, FormatEnum.Settings.name(), null);
			isCustomMenu = true;

		} else { // revert to xml bottom menu
			menuBuilder = new MenuBuilder(activity, menu, R.menu.lx_bottom_menu);
		}

		// Client extras are appended to both the feed menu and the XML menu, after the base items.
		addCustomClientMenuItems(activity, menuBuilder);

		activityMenus.put(activity.getClass().getSimpleName(), menuBuilder);

		return true;
	}


	/**
	 * The class name comes from a string resource and an empty value skips this step; the class is
	 * instantiated through its no-argument constructor on every menu build, and any failure only
	 * logs a warning.
	 */
	private void addCustomClientMenuItems(Activity activity, MenuBuilder menuBuilder) {
		String className = null;
		try {
			className = activity.getString(R.string.clientMenuBuilderClazz);
			if (className != null && className.length() > 0) {
				customClientMenuBuilder = (IClientMenuItemBuilder) Class.forName(className).newInstance();
				customClientMenuBuilder.addItems(menuBuilder);
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Failed to load custom menu builder for class "+className);
		}
	}


	/**
	 * Looks up the activity class by the (decoded) id in FormatEnum, then with the raw id in the
	 * custom builder; returns true only when an activity was started.
	 */
	public boolean optionItemSelected(Activity activity, MenuItem item) {
		String title = item.getTitle().toString();
		// decodeItemId subtracts the title's hash code, so an item whose id is 7 +
		// title.hashCode() decodes to 7, with int overflow wrapping the same way both ways.
		int menuId = isCustomMenu ? decodeItemId(item.getItemId(), title) : item.getItemId();

		Class activityClass = FormatEnum.getActivityClazzMatchingMenuOptionId(menuId);
		if (activityClass == null && customClientMenuBuilder != null) {
			activityClass = customClientMenuBuilder.getActivityClazzForOptionId(item.getItemId());
		}

		if (activityClass != null) {
			startOrIgnoreItemSelection(activity, activityClass, title);
			return true;
		}

		return false;
	}


	/**
	 * Both overloads run the page-view task asynchronously with the page name and context; this
	 * one passes no client id.
	 */
	public void trackPageView(String pageView, Context context) {
		GoogleAnalyticsTask.trackEventPageView().execute(pageView, context);
	}


	public void trackPageView(String pageView, Context context, String clientGAID) {
		GoogleAnalyticsTask.trackEventPageView().execute(pageView, context, clientGAID);
	}


	private int decodeItemId(int itemId, String title) {
		return itemId-title.hashCode();
	}


	/**
	 * Resets a registered instance of the target first so it loads the new title; a failure is
	 * printed and navigation still goes ahead.
	 */
	public void startOrIgnoreItemSelection(Activity activity, Class activityClass, String title) {
		try {
			resetActivity(activityClass, title);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Saved before launching so the new activity's onCreate can read it as its feed link key,
		// including after a process restart through preferences.
		currentActivityTitle = title;
		SharedPreferenceUtil.getInstance(activity).putString(LX_CURRENT_ACTIVITY, title);

		Intent intent = new Intent(activity.getApplicationContext(), activityClass);
		intent.putExtra("title", title);
		activity.startActivity(intent);

		activity.overridePendingTransition(R.anim.slide_left, R.anim.fade_out_anim);
	}


	/**
	 * Stops at the first registered observable whose class is activityClass or one of its
	 * superclasses; HashMap order is unspecified, so with several matches which one is reset is
	 * not fixed.
	 */
	@SuppressWarnings("unchecked")
	private void resetActivity(Class activityClass, String title) throws Exception {
		final Set<String> gxObservableNames = gxObservables.keySet();
		for (final String observableName : gxObservableNames) {
			GxObservable gxObservable = gxObservables.get(observableName);
			if (gxObservable.getClass().isAssignableFrom(activityClass)) {
				// An observable that is not an ILXActivity throws ClassCastException here, which
				// reaches the caller.
				ILXActivity lxActivity = (ILXActivity)gxObservable;
				lxActivity.setFeedLinkKey(title);
				gxObservable.resetContents();
				break;
			}
		}
	}


	public static String getCurrentActivityTitle() {
		return currentActivityTitle;
	}

	/**
	 * When the in-memory title is null, the copy in preferences is read and cached.
	 */
	public static String getCurrentStoredActivityTitle(Context context) {
		if (currentActivityTitle == null) {
			currentActivityTitle = SharedPreferenceUtil.getInstance(context).getString(LX_CURRENT_ACTIVITY, null);
		}
		return currentActivityTitle;
	}


	/**
	 * Order matters: reload, rebuild every recorded menu so feed changes appear, clear the title,
	 * reset the launch activity to the initial feed link key, then start LandingActivity.
	 * Exceptions from the reload or reset propagate before LandingActivity starts.
	 */
	@SuppressWarnings("unchecked")
	public void reloadAndStartLandingActivity(Activity activity) throws Exception {
		LXFeedManager lxFeedManager = LXFeedManager.getInstance(activity.getApplicationContext());
		// Fetching is forced for a gx application or when the ALT_APP_ID preference exists.
		boolean forceGxFetch = lxFeedManager.isGxApplication() || 
			(SharedPreferenceUtil.getInstance(activity).contains("ALT_APP_ID"));

		lxFeedManager.reloadApplication(forceGxFetch);

		final Set<String> gxActivityNames = gxObservables.keySet();
		for (final String gxActivityName : gxActivityNames) {
			GxObservable gxObservable = gxObservables.get(gxActivityName);
			if (gxObservable != null) {
				// Looks up the builder by the observable's simple class name, matching the key
				// createOptionsMenu used.
				MenuBuilder menuBuilder = activityMenus.get(gxObservable.getClass().getSimpleName());
				if (menuBuilder != null) {
					((MenuNavigable)gxObservable).recreateOptionsMenu(menuBuilder);
				}
			}
		}

		currentActivityTitle = null;
		SharedPreferenceUtil.getInstance(activity).remove(LX_CURRENT_ACTIVITY);

		Class activityClass = lxFeedManager.getInAppLaunchActivity();
		resetActivity(activityClass, lxFeedManager.getInitialFeedLinkKey());
		Intent intent = new Intent(activity.getApplicationContext(), LandingActivity.class);
		activity.startActivity(intent);
	}


	/**
	 * Resets every registered observable without reloading; each failure is printed and the loop
	 * continues.
	 */
	public void startGxActivity(Activity activity, Class activityClass) {
		final Set<String> gxObservableNames = gxObservables.keySet();
		for (final String observableName : gxObservableNames) {
			try {
				gxObservables.get(observableName).resetContents();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		currentActivityTitle = null;
		SharedPreferenceUtil.getInstance(activity).remove(LX_CURRENT_ACTIVITY);

		Intent intent = new Intent(activity.getApplicationContext(), activityClass);
		activity.startActivity(intent);
	}


	public void startActivity(Activity activity, Class activityClass) {

		String showAppCompanion = null;
		try {
			showAppCompanion = LXPropertiesUtil.getProperty("show.app.companion.pref", activity);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Forced only when both hold: the ALT_APP_ID preference exists and the property equals
		// "true" ignoring case; a failed property read leaves it null, so false.
		boolean forceGxFetch = SharedPreferenceUtil.getInstance(activity).contains("ALT_APP_ID") &&
			"true".equalsIgnoreCase(showAppCompanion);
		try {
			LXFeedManager.getInstance(activity).reloadApplication(forceGxFetch);
		} catch (Exception e) {
			e.printStackTrace();
		}

		currentActivityTitle = null;
		SharedPreferenceUtil.getInstance(activity).remove(LX_CURRENT_ACTIVITY);

		Intent intent = new Intent(activity.getApplicationContext(), activityClass);
		activity.startActivity(intent);
	}


	/**
	 * Does nothing when no menu is recorded for that name, such as before the menu is first built
	 * or after removal.
	 */
	public void addMenuItem(final String activityName, int groupId, int itemId, int menuResource) {
		MenuBuilder menuBuilder = activityMenus.get(activityName);
		if (menuBuilder != null) {
			menuBuilder.add(groupId, itemId, menuResource);
		}
	}


	/**
	 * Shown only while LXActivity's flag is false, whichever base class calls. A message is
	 * displayed while its stored view count is below its repeat count; a missing or empty repeat
	 * counts as 0, so it never shows. Example: repeat "3" and view count 1 shows the dialog, and
	 * OK stores 2.
	 */
	public void handleFeedMessage(Activity activity) throws Exception {

		if (!LXActivity.feedMessageShown) {
			final ConfigurationFeed configurationFeed = LXFeedManager.getInstance(activity).getConfigurationFeed();
			final LXMessage message = configurationFeed.LXMessage;
			if (message != null) {
				final LXDatabaseUtil dbUtil = new LXDatabaseUtil(activity.getApplicationContext());
				dbUtil.open();
				try {
					// A message not yet stored (-1) has been viewed 0 times.
					final int viewCount = Math.max(0, dbUtil.getMessageViewCount(message.id));
					final int repeatCount = (message.repeat != null && message.repeat.length()>0) ? Integer.parseInt(message.repeat) : 0; 
					if (viewCount < repeatCount) {
						String text = null, title = null;
						// Text and title already stored for this id take precedence over the
						// feed's text.
						String[] storedMessage = dbUtil.getMessageText(message.id);
						if (storedMessage != null) {
							text = storedMessage[0];
							title = storedMessage[1];
						}

						if (text == null) {
							text = message.text;
							if (message.repeat == null || message.repeat.length() == 0) {
								message.repeat = "0";
							}
							dbUtil.insertLXMessage(message);
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage(text)
						.setCancelable(true)
						.setTitle(title != null ? title : "LX Alert")
						.setPositiveButton(activity.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
							// The outer finally closes the database right after show, so the
							// listener reopens it. OK records viewCount + 1 and sets the flag in
							// all three base classes, ending further dialogs in this process;
							// cancelling records nothing, so the dialog returns on the next
							// resume.
							public void onClick(DialogInterface dialog, final int id) {
								dbUtil.open();
								try {
									dbUtil.incrementMessageViewCount(message.id, viewCount+1);
									LXActivity.feedMessageShown = true;
									LXListActivity.feedMessageShown = true;
									LXMapActivity.feedMessageShown = true;
								} finally {
									dbUtil.close();
								}
							}

						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				} finally {
					dbUtil.close();
				}
			}
		}
	}

}
