/*
 * The id and image name that every filter type shares.
 */
package ie.velvinor.lx.feeds.outandabout;

public abstract class AbstractOutAndAboutFilter {

    public String id;

    public String image;


}
