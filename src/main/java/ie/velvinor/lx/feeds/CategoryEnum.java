/*
 * Fixed set of categories; valueOf lookups have to match these mixed-case names exactly.
 */
package ie.velvinor.lx.feeds;

public enum CategoryEnum {
    Culture, Emergency, Food, Bar, Shopping, Transport, Sport, Properties;
}
