/*
 * A filter category with a display title, the pin image used on the map, and its own sub-category
 * list.
 */
package ie.velvinor.lx.feeds.outandabout;

import java.util.ArrayList;
import java.util.List;

public class OutAndAboutCategory extends AbstractOutAndAboutFilter {

	public String title;

	public String mapImage;
	
	public List<OutAndAboutSubCategory> outAndAboutSubCategories = new ArrayList<OutAndAboutSubCategory>();

}
