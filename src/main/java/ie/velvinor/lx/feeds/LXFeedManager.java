/*
 * Loads the app's remote configuration and turns it into a map of feed URLs. The constructor reads
 * the server URL template, version, client key and flags through LXPropertiesUtil.
 * loadConfiguration formats the config URL, stores it under CONFIG and fetches the
 * ConfigurationFeed through ConfigurationModel. setUpFeedLinkMap then maps each tab of the
 * selected location to its URL, records the first tab as the launch target and starts one
 * background preload per tab. Startup is getInstance followed by getInitialLaunchActivity. Most of
 * the state is static and shared with the preload tasks.
 */
package ie.velvinor.lx.feeds;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ie.velvinor.lx.GxSearchActivity;
import ie.velvinor.lx.PromotionActivity;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.LXLocation;
import ie.velvinor.lx.feeds.config.Tab;
import ie.velvinor.lx.model.ConfigurationModel;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.ClientContext;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.DeviceUUIDFactory;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that stores necessary information retrieved from configuration feed
 */
public class LXFeedManager extends LXFeed {

    /**
     * Property names read in the constructor. The value of LX_SERVER is used as a String.format
     * template that receives the client key.
     */
    public static final String LX_SERVER = "lx.server";
    public static final String LX_VERSION = "lx.version";
    public static final String CLIENT_KEY = "client.key";
    public static final String CONFIG = "Config";
    public static final String GX_PROPERTY = "gx.property";
    public static final String MAPPING_ALTERNATIVE = "mapping.alternative";
    /**
     * Maps tab labels, plus CONFIG, to full feed URLs. It is static and shared with the preload
     * tasks, so synchronized, and an empty map is the signal that configuration has not yet been
     * loaded.
     */
    public static final Map<String, String> feedLinkMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * The constructor sets this to true when the mapping.alternative property is "yes" in any
     * case; this class never sets it back to false.
     */
    public static boolean useAlternativeMapping = false;
    /**
     * The current client id. loadConfiguration may replace it with the ALT_APP_ID preference, and
     * reset restores the properties value kept in clientKeyHolder.
     */
    public static String clientKey;
    private static LXFeedManager instance;
    private static String configurationUrl;
    private static String initialLaunchActivity;
    private static String initialFeedLinkKey;
    private static ConfigurationFeed configurationFeed;
    private final Context context;
    /**
     * Filled with the locations flag ("on" or "off"), the language and the version, giving for
     * example "&lcs=off&ln=en&os=android&vr=" followed by the version. It starts with "&", so the
     * base URL has to carry a query already.
     */
    private static final String configParams = "&lcs=%s&ln=%s&os=android&vr=%s";
    private ConfigurationModel configurationModel;
    private String lxVersion;
    private String clientKeyHolder;
    public String isGxApplicationPropValue;

    /**
     * Fails only when lx.server is missing or empty; the other properties may be null. The context
     * is kept for later preference and property reads.
     */
    private LXFeedManager(Context context) throws Exception {
        this.context = context;
        // Every feed request sends the device id, so it must exist before the first one.
        new DeviceUUIDFactory(context);
        configurationUrl = LXPropertiesUtil.getProperty(LX_SERVER, context);
        if (configurationUrl == null || configurationUrl.length() == 0) {
            throw new Exception("Invalid configuration url. Cannot launch LX Config.");
        }
        lxVersion = LXPropertiesUtil.getProperty(LX_VERSION, context);
        clientKey = LXPropertiesUtil.getProperty(CLIENT_KEY, context);
        clientKeyHolder = clientKey;
        isGxApplicationPropValue = LXPropertiesUtil.getProperty(GX_PROPERTY, context);
        String mappingAlternativeProp = LXPropertiesUtil.getProperty(MAPPING_ALTERNATIVE, context);
        if (mappingAlternativeProp != null && "yes".equalsIgnoreCase(mappingAlternativeProp)) {
            useAlternativeMapping = true;
        }
    }

    public String getInitialFeedLinkKey() {
        return initialFeedLinkKey;
    }

    /**
     * Emptying feedLinkMap makes the next isEmpty check trigger a reload. configurationFeed is
     * left as it was.
     */
    public void reset() {
        if (feedLinkMap != null) {
            feedLinkMap.clear();
        }
        clientKey = clientKeyHolder;
    }

    /**
     * Forces the ALT_APP_ID preference to override the client key before reloading.
     */
    public void reloadForChosenClientId() throws Exception {
        reset();
        loadConfiguration(true, null);
    }

    /**
     * Synchronized so that only one instance is built; later calls ignore the context they pass.
     * If the constructor throws, instance stays null and the next call tries again.
     */
    public static synchronized LXFeedManager getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new LXFeedManager(context);
        }
        return instance;
    }

    /**
     * Every failure inside is caught and printed, so callers carry on with whatever
     * configurationFeed held before.
     */
    private void loadConfiguration(boolean overrideClientKey, String locationsParam) throws Exception {
        try {
            if (overrideClientKey) {
                // With no ALT_APP_ID preference the parsed client key is kept, so "42" stays "42".
                // A stored preference of 7 gives "7", and a null or empty key defaults to 0.
                clientKey = Integer.toString(SharedPreferenceUtil.getInstance(context).getInt("ALT_APP_ID",
                        (clientKey != null && clientKey.length() > 0 ? Integer.parseInt(clientKey) : 0)));
            }
            // GoogleAnalyticsTask reads this id to look up its tracking code.
            ClientContext.getInstance().setClientId(clientKey);
            // A null locationsParam sends "off", so only getConfiguration(true) asks for locations
            // with "on".
            String params = String.format(configParams, locationsParam == null ? "off" : locationsParam, getLanguage(), lxVersion);
            String configUrl = String.format(configurationUrl, clientKey);
            feedLinkMap.put(CONFIG, configUrl + params);
            initializeConfigurationFeed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeConfigurationFeed() throws Exception {
        // Replaces both the model and the shared configurationFeed with data fetched from the
        // CONFIG URL.
        configurationModel = ConfigurationModel.createConfigurationModel(feedLinkMap.get(CONFIG), context);
        configurationFeed = configurationModel.getFeedData();
    }

    public void reloadApplication(boolean overrideClientKey) throws Exception {
        reset();
        // The map is always empty right after reset, so the configuration is fetched again before
        // the tabs are rebuilt.
        if (feedLinkMap.isEmpty()) {
            loadConfiguration(overrideClientKey, null);
        }
        setUpFeedLinkMap();
    }

    /**
     * Asks the server for a candidate client id's configuration with URL-encoded credentials,
     * sending a null username or password as the text "null". The result counts as valid when it
     * lists at least one location. In that case the feed is kept and reloadForChosenClientId runs,
     * which takes its id from the ALT_APP_ID preference rather than from clientId. Any exception
     * returns false.
     */
    public boolean returnsValidConfig(String clientId, String username, String password) {
        boolean returnsValidConfig = false;
        String params = String.format(configParams, "off", getLanguage(), lxVersion);

        try {
            params += "&user=" + URLEncoder.encode(username == null ? "null" : username, "UTF-8")
                    + "&pwrd=" + URLEncoder.encode(password == null ? "null" : password, "UTF-8");
            String url = String.format(configurationUrl, clientId);
            url += params;

            ConfigurationModel configurationModel = ConfigurationModel.createConfigurationModel(url, context);
            if (configurationModel != null && configurationModel.getFeedData() != null &&
                    configurationModel.getFeedData().LXLocations != null &&
                    !configurationModel.getFeedData().LXLocations.isEmpty()) {
                returnsValidConfig = true;
                configurationFeed = configurationModel.getFeedData();
                reloadForChosenClientId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnsValidConfig;
    }

    private void setUpFeedLinkMap() {
        // Builds the feed from the CONFIG URL when none is held yet.
        if (configurationFeed == null) {
            try {
                initializeConfigurationFeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // clientKey has to be numeric here. A null location adds no tab entries and leaves the
        // launch fields unchanged.
        LXLocation lxLocation = configurationFeed.getSelectedLocation(Integer.parseInt(clientKey));
        String params = String.format(configParams, "off", getLanguage(), lxVersion);
        LXModel lxModel = null;
        final SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(context);
        try {
            // If LXModel cannot be built, the tab URLs are still mapped but nothing is preloaded.
            lxModel = new LXModel(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (lxLocation != null) {
            List<Tab> tabs = lxLocation.tabs;
            for (int i = 0; i < tabs.size(); i++) {
                final Tab tab = tabs.get(i);
                // The first tab decides the in-app launch activity and the initial feed key.
                if (i == 0) {
                    initialLaunchActivity = tab.formatEnum.activityClazz.getCanonicalName();
                    initialFeedLinkKey = tab.label;
                }
                feedLinkMap.put(tab.label, tab.url + params);

                if (lxModel != null) {
                    final LXModel finalLXModel = lxModel;
                    // Reads each tab's feed from cache when its timestamp is unchanged, otherwise preloads it from the web
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... objects) {
                            String fullUrl = feedLinkMap.get(tab.label);
                            boolean preload = true;
                            try {
                                // Cache stamps are keyed by the absolute hash of the full URL, so
                                // a change of language or version gives a new key and forces a
                                // preload. Math.abs leaves Integer.MIN_VALUE negative, which gives
                                // the key "-2147483648".
                                String lastUpdate = sharedPreferenceUtil.getString(Integer.toString(Math.abs(fullUrl.hashCode())), null);
                                // Timestamps are compared ignoring case. A null tab timestamp
                                // never matches, so such a tab is preloaded on every call.
                                if (lastUpdate != null && lastUpdate.equalsIgnoreCase(tab.timestamp)) {
                                    Log.i("LXFeedManager", "Data already exists in cache for " + fullUrl + " with a timestamp of " + tab.timestamp);
                                    finalLXModel.getFeedData(tab.label, context, tab.formatEnum);
                                    preload = false;
                                }

                                if (preload) {
                                    Log.i("LXFeedManager", "Preloading data in cache for " + fullUrl + " with a timestamp of " + tab.timestamp);
                                    finalLXModel.getFeedDataFromWeb(tab.label, context, tab.formatEnum);
                                    // The stamp is saved only after the web load returns, so a
                                    // failed load is retried the next time.
                                    sharedPreferenceUtil.putString(Integer.toString(Math.abs(fullUrl.hashCode())), tab.timestamp);
                                }

                            } catch (Exception e) {
                                Log.e("LXFeedManager", "Failed to preload/read data for url " + fullUrl + " and tab label " + tab.label);
                            }

                            return null;
                        }
                    }.execute();
                }

            }
        }
    }

    private String getLanguage() {
        return SharedPreferenceUtil.getInstance(context).getString("LANGUAGE", "en");
    }

    /**
     * The client key is overridden only when an ALT_APP_ID preference exists and
     * show.app.companion.pref is "true"; a property that cannot be read counts as absent. A GX
     * application always starts GxSearchActivity; otherwise the first tab's activity is used.
     */
    public Class<?> getInitialLaunchActivity() throws Exception {
        String showAppCompanion = null;
        try {
            showAppCompanion = LXPropertiesUtil.getProperty("show.app.companion.pref", context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final boolean overrideClientKey = SharedPreferenceUtil.getInstance(context).contains("ALT_APP_ID")
                && "true".equalsIgnoreCase(showAppCompanion);

        if (feedLinkMap.isEmpty()) {
            loadConfiguration(overrideClientKey, null);
        }

        Class<?> initialLaunchActivityClass;
        if (isGxApplication()) {
            initialLaunchActivityClass = GxSearchActivity.class;
        } else {
            initialLaunchActivityClass = getInAppLaunchActivity();
        }

        return initialLaunchActivityClass;
    }

    public boolean isGxApplication() {
        return isGxApplicationPropValue != null && "yes".equalsIgnoreCase(isGxApplicationPropValue);
    }

    public Class<?> getInAppLaunchActivity() throws Exception {
        if (feedLinkMap.isEmpty()) {
            // When nothing is loaded yet, loads with the preference override.
            loadConfiguration(true, null);
        }
        // Runs on every call, so each call maps the tabs again and starts new preload tasks.
        setUpFeedLinkMap();
        Class<?> initialInAppLaunchActivityClass = null;
        if (initialLaunchActivity != null && initialLaunchActivity.length() > 0) {
            try {
                initialInAppLaunchActivityClass = Class.forName(initialLaunchActivity);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Null when there is no first tab or when its class cannot be loaded.
        return initialInAppLaunchActivityClass;
    }

    public Class<?> getDefaultLaunchActivity() {
        return PromotionActivity.class;
    }

    /**
     * Always fetches again; passing true sends "lcs=on" so that the server returns locations. The
     * client key is not overridden.
     */
    public ConfigurationFeed getConfiguration(boolean loadLocations) throws Exception {
        loadConfiguration(false, loadLocations ? "on" : null);
        return configurationFeed;
    }

    /**
     * Loads only when nothing is held yet, and returns null if that load fails.
     */
    public ConfigurationFeed getConfigurationFeed() {
        if (configurationFeed == null) {
            try {
                loadConfiguration(false, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configurationFeed;
    }
}
