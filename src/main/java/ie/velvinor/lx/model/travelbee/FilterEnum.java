/*
 * Declares seven constants, whose ordinals follow the order written below.
 */
package ie.velvinor.lx.model.travelbee;

public enum FilterEnum {
    Weekday,
    Weekend,
    Sunny,
    Raining,
    Family,
    Night,
    Outdoors
}
