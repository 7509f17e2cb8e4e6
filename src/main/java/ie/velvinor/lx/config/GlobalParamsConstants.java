/*
 * Parameter name keys; BOOKING_ENGINE names its entry with the key "be".
 */
package ie.velvinor.lx.config;

public interface GlobalParamsConstants {

    public static final String BOOKING_ENGINE = "be";

}
