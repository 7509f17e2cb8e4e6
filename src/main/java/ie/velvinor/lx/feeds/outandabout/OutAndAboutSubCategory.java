/*
 * A sub-category, shaped exactly like a category, including its own sub-category list.
 */
package ie.velvinor.lx.feeds.outandabout;

public class OutAndAboutSubCategory extends OutAndAboutCategory {

}
