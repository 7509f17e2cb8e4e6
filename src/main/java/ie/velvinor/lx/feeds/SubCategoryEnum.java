/*
 * Two subcategory values, each carrying a display label that differs from its constant name.
 */
package ie.velvinor.lx.feeds;

public enum SubCategoryEnum {
    Other("Other"), SHOW_ALL("Show All");

    public final String displayName;

    SubCategoryEnum(String displayName) {
        this.displayName = displayName;
    }
}
