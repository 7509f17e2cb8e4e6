/*
 * Two app-wide constants; INTERPOLATION_TIME is a string resource id, not a duration.
 */
package ie.velvinor.lx.config;

import ie.velvinor.lx.R;

public class Config {

    /**
     * Time in millis. 2 minutes.
     */
    public static final int LOCATION_REFRESH_TIME = 120000;

    public static final int INTERPOLATION_TIME = R.string.interpolation_time;

}
