/*
 * Opens an HTTP GET stream for a URL after appending the device id and the current latitude and
 * longitude as query parameters. The request itself goes through the shared SimpleHttpClient.
 */
package ie.velvinor.lx.client;

import ie.velvinor.lx.util.DeviceUUIDFactory;
import ie.velvinor.lx.util.LXLocationManager;

import java.io.InputStream;

public class LXHttpClientDecorator {

    private static final String DID = "&did=";
    private static final String LATITUDE = "&lt=";
    private static final String LONGITUDE = "&lg=";
    /**
     * The location manager is looked up on the first call and reused after that; deviceUUID is
     * likewise computed once per process.
     */
    private static LXLocationManager lxLocationManager;
    private static String deviceUUID;

    public static InputStream streamHttpGet(String url) throws Exception {

        if (lxLocationManager == null) {
            lxLocationManager = LXLocationManager.getInstance();
        }

        if (deviceUUID == null) {
            deviceUUID = DeviceUUIDFactory.getDeviceUuid().toString();
        }

        InputStream stream = null;

        // A null or empty URL returns null without making a request. The appended parameters start
        // with "&", so the URL is expected to carry a query string already.
        if (url != null && url.length() > 0) {
            url += DID + deviceUUID;
            // Missing or empty coordinates are sent as "0", e.g. "...&did=<uuid>&lt=0&lg=0".
            String latitude = "0";
            if (lxLocationManager.getLatitude() != null && lxLocationManager.getLatitude().length() > 0) {
                latitude = lxLocationManager.getLatitude();
            }
            url += LATITUDE + latitude;
            String longitude = "0";
            if (lxLocationManager.getLongitude() != null && lxLocationManager.getLongitude().length() > 0) {
                longitude = lxLocationManager.getLongitude();
            }
            url += LONGITUDE + longitude;
            stream = SimpleHttpClient.createSimpleHttpClient().streamHttpGet(url);
        }
        return stream;
    }
}
