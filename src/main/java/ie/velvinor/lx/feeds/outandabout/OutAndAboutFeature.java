/*
 * A feature filter, adding a name to the shared id and image.
 */
package ie.velvinor.lx.feeds.outandabout;

public class OutAndAboutFeature extends AbstractOutAndAboutFilter{

	public String name;
	
}
