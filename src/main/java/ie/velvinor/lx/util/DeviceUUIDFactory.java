package ie.velvinor.lx.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 
 * This class generates a UUID for the current device 
 * based on the ANDROID_ID
 */
public class DeviceUUIDFactory {

    protected static final String PREFS_DEVICE_ID = "device_id";
    protected static UUID uuid;
    private static final String DEFAULT_EMULATOR_PHONE_ID = "000000000000000";

    // Issue in Android v2.2 
    // this is a broken value
    private static final String BUGGY_VER22_ANDROID_ID = "9774d56d682e549c";
    static final String LOG_TAG = DeviceUUIDFactory.class.getSimpleName();

    /**
     * The constructor fills the static uuid once per process. Later instances do nothing, and
     * getDeviceUuid stays null until one has been built.
     */
    public DeviceUUIDFactory(Context context) {
        if (uuid == null) {
            // Double-checked locking: the outer check skips the lock once set, and the inner check
            // stops a second thread that waited on the lock from computing again.
            synchronized (DeviceUUIDFactory.class) {
                if (uuid == null) {
                    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);

                    // A stored id wins over everything else, so the value stays the same across
                    // runs even if the source ids change.
                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(
                                     context.getContentResolver(), 
                                     Settings.Secure.ANDROID_ID);

                        // Use the Android ID unless its null or its the buggy v2.2 value
                        // Compute a UUID from the ANDROID_ID
                        try {
                            // nameUUIDFromBytes gives a type-3, MD5-based UUID, so the same
                            // ANDROID_ID always maps to the same UUID.
                            if (!BUGGY_VER22_ANDROID_ID.equals(androidId) && androidId != null) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                                Log.d(LOG_TAG, "Created uuid from android ID.");
                            } else {
                                // Use phone ID or the TUID 
                                try {
                                    TelephonyManager tManager = 
                                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                    // This needs READ_PHONE_STATE; without that permission it
                                    // throws SecurityException, which is caught below and leads on
                                    // to the random fallback.
                                    final String phoneId = tManager.getDeviceId();
                                    // Don't use the broken Emulator TUID value
                                    if((phoneId != null) && !DEFAULT_EMULATOR_PHONE_ID.equals(phoneId)) { 
                                        // UUID based on the TUID
                                        uuid = UUID.nameUUIDFromBytes(phoneId.getBytes("utf8"));
                                        Log.d(LOG_TAG, "Created uuid from phone ID.");
                                    }
                                } catch (SecurityException se) { 
                                    // a security exception indicates that the permission 
                                    // android.permission.READ_PHONE_STATE was not granted
                                    // this is an error
                                    Log.e(LOG_TAG, "Failed to get Phone ID.", se);
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            Log.e(LOG_TAG, "Failed to create uuid from ID.", e);
                        }

                        // This is reached when both ids are unusable or an exception occurred; a
                        // random UUID is only stable because it is saved next.
                        if(uuid == null) { 
                            // Use the Android ID unless it is broken, in which case
                            // fallback on deviceId unless it is not available, then
                            // fallback on a random number which we store
                            // on first access
                            uuid = UUID.randomUUID();
                            Log.d(LOG_TAG, "Created uuid from UUID.");
                        }

                        // Write the value out to the prefs file
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    /**
     * Returns a unique UUID for the current android device. As with all UUID's,
     * this unique ID is "very highly likely" to be unique across all Android
     * devices. Much more so than ANDROID_ID is.
     * 
     * The UUID is generated by using ANDROID_ID as the base key if appropriate,
     * falling back on DeviceID if ANDROID_ID is unreliable, and falling back on
     * a random number if DeviceID is unreliable.
     */
    public static UUID getDeviceUuid() {
        return uuid;
    }

}
