/*
 * Carries one push message's title, text, target tab and optional location circle, and decides
 * whether it should be shown. A message with a positive radius is shown only when the device's
 * last known location lies within that many kilometres of the given coordinates. Distances come
 * from Android's Location.distanceTo, converted to kilometres or miles and rounded to one decimal
 * place.
 */
package ie.velvinor.lx.gcm;

import android.location.Location;
import android.location.LocationManager;

import ie.velvinor.lx.util.LXLocationManager;

import java.math.BigDecimal;

public class LXC2DMPayload {

    /**
     * Extra keys under which the pushed intent carries each field; LXGCMIntentService reads them
     * into this payload.
     */
    public static final String TITLE = "tl";
    public static final String MESSAGE = "ms";
    public static final String LATITUDE = "lt";
    public static final String LONGITUDE = "lg";
    public static final String RADIUS = "rd";
    public static final String TAB = "tb";

    public String latitude;
    public String longitude;
    public double radius;
    public String message;
    public String tab;
    public String title;

    public boolean shouldShowNotification() {
        boolean show = true;

        // A radius of zero or below means no location limit, so the message shows; with a radius
        // but no known location it is suppressed.
        if (radius > 0) {
            Location userLocation = LXLocationManager.getInstance().getLocation();
            if (userLocation == null) {
                show = false;
            } else {
                BigDecimal distanceFromUserLocation = calculateDistanceFromMe(userLocation, latitude, longitude, "k");

                if ((distanceFromUserLocation == null) || (distanceFromUserLocation.doubleValue() > radius)) {
                    show = false;
                }
            }
        }

        return show;
    }


    /**
     * Builds a Location from the string coordinates, which must parse as doubles, and returns its
     * distance from the given location in the chosen unit.
     */
    public static BigDecimal calculateDistanceFromMe(Location distanceFromLocation, String latitude, String longitude, String distanceMetric) {
        Location distanceToLocation = new Location(LocationManager.NETWORK_PROVIDER);
        distanceToLocation.setLatitude(Double.parseDouble(latitude));
        distanceToLocation.setLongitude(Double.parseDouble(longitude));

        return calculateMetricValue(distanceFromLocation.distanceTo(distanceToLocation), distanceMetric);
    }

    private static BigDecimal calculateMetricValue(float distanceMetres, String distanceMetric) {
        BigDecimal distance = new BigDecimal(distanceMetres);

        BigDecimal metricDivider;

        // Any unit other than "k", in any case, is treated as miles.
        if ("k".equalsIgnoreCase(distanceMetric)) {
            metricDivider = new BigDecimal("1000");//kilometres
        } else {
            metricDivider = new BigDecimal("1609.344");//miles
        }
        // Rounds half up to one decimal place: 2345.6 m in kilometres gives 2345.6 / 1000 =
        // 2.3456, returned as 2.3.
        return distance.divide(metricDivider, 1, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public String toString() {
        return "LXC2DMPayload{" +
                "radius=" + radius +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", message='" + message + '\'' +
                ", tab='" + tab + '\'' +
                ", title='" + title + '\'' +
                '}';
    }
}
