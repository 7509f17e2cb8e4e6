/*
 * Builds the settings screen from an XML resource. It hides the app-companion and
 * push-notification entries unless the matching app properties are "true", and fills the language
 * list from the configuration feed. While resumed, it listens for preference changes: a language
 * change restarts the landing screen, and toggling push notifications sends a C2DM register or
 * unregister request to the Google services framework. resumeActivity registers the listener and
 * pauseActivity removes it.
 */
package ie.velvinor.lx;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.activities.LXPreferencesActivity;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.LXLanguage;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.widgets.AppCompanionPreference;

import java.io.IOException;
import java.util.List;

public class PreferencesActivity extends LXPreferencesActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

	@Override
	public void createActivity(Bundle savedInstanceState) {
		addPreferencesFromResource(R.xml.preferences);
		// Stays null if the properties read fails, and null fails the "true" test below, so the
		// preference is then hidden.
		String showAppCompanionPref=null;
		try {
			showAppCompanionPref = LXPropertiesUtil.getProperty("show.app.companion.pref", getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		AppCompanionPreference appCompanionPreference = (AppCompanionPreference) findPreference("change.client.id");
		if (!"true".equalsIgnoreCase(showAppCompanionPref)) {
			getPreferenceScreen().removePreference(appCompanionPreference);
		}else if(appCompanionPreference != null){
			appCompanionPreference.setActivityController(activityController, this);
		}

		String showPushNotificationPref=null;
		try {
			showPushNotificationPref = LXPropertiesUtil.getProperty("allow.push.notifications", getApplicationContext());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Looked up under the same key as the app property read just above.
		CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("allow.push.notifications");
		if (!"true".equalsIgnoreCase(showPushNotificationPref)) {
			getPreferenceScreen().removePreference(checkBoxPreference);
		}
		// Any failure here, such as a missing feed, is caught, and the language list is left as
		// the XML resource set it.
		try {
			LXFeedManager feedMgr = LXFeedManager.getInstance(this);
			ListPreference langPref = (ListPreference) findPreference("LANGUAGE");
			ConfigurationFeed configurationFeed = feedMgr.getConfigurationFeed();
			List<LXLanguage> LXLanguages = configurationFeed.languages;
			String[] entryKeys = new String[LXLanguages.size()];
			String[] entryValues = new String[LXLanguages.size()];
			// Labels become the visible entries and ids the stored values, index for index, so the
			// chosen language is saved as its id.
			for (int i = 0; i < LXLanguages.size(); i++) {
				LXLanguage lang = LXLanguages.get(i);
				entryKeys[i] = lang.label;
				entryValues[i] = lang.id;
			}
			langPref.setEntries(entryKeys);
			langPref.setEntryValues(entryValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void destroyActivity() {
	}

	@Override
	public void resumeActivity() {
		// Registered here and removed in pauseActivity, so changes are handled only while this
		// screen is in front.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void pauseActivity() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void addGxObservable() {
	}

	@Override
	public void removeGxObservable() {
	}

	@Override
	public void setPageViewValue() {

	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return activityController.createOptionsMenu(this, menu);

	}

	@Override
	public boolean optionsItemSelected(MenuItem item) {
		return activityController.optionItemSelected(this, item);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The stored value has already changed when this listener runs, so the reload picks up the
		// new language.
		if("LANGUAGE".equalsIgnoreCase(key)) {
			try {
				activityController.reloadAndStartLandingActivity(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("allow.push.notifications".equalsIgnoreCase(key)) {
			// A missing value counts as off, which sends an unregister request.
			boolean allowPN = prefs.getBoolean("allow.push.notifications", false);
			if (!allowPN) {
				Intent unregintent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
				unregintent.setPackage("com.google.android.gsf");
				// The "app" extra is a broadcast PendingIntent that identifies this package to the
				// C2DM service.
				unregintent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
				// we tell C2DM that we want to unregister.
				startService(unregintent);
			}else{
				// If the sender id cannot be read, it stays null and the register request is still
				// sent with a null sender.
				String senderId = null;
				try {
					senderId =  LXPropertiesUtil.getProperty("c2dm.sender.id", getApplicationContext());
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(this.getClass().getSimpleName(), "Sender id cannot be null");
				}
				Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
				intent.setPackage("com.google.android.gsf");
				// sets an application to be notified when a c2dm message arrives.
				intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
				// we tell C2DM who we are.
				intent.putExtra("sender", senderId);
				// we tell C2DM that we want to register.
				startService(intent);
			}
		}
	}
}
