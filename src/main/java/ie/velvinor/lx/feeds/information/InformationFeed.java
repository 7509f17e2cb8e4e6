package ie.velvinor.lx.feeds.information;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Brochure list ("bl"): the base URL of the item images and the top-level items ("bi"). Read with
 * Simple XML by InformationActivity and with SAX by InformationHandler.
 */
@Root(name = "bl", strict = false)
public class InformationFeed extends LXFeed {

	@Attribute(name = "url", required = false)
	private String url;

	/**
	 * Inline: "bi" entries sit directly under "bl". It starts empty, so adding and looping work;
	 * setInformationList must not be given null.
	 */
	@ElementList(inline = true, entry = "bi", required = false)
	private List<Information> informationList = new ArrayList<Information>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Information> getInformationList() {
		return informationList;
	}

	public void setInformationList(List<Information> informationList) {
		this.informationList = informationList;
	}

	public void addInformation(Information information) {
		this.informationList.add(information);
	}

	/**
	 * True if any top-level item names an image; nested items are not looked at.
	 */
	public boolean infoHasAtLeastOneImage() {
		for (Information information : informationList) {
			// An empty image name counts as no image.
			if (information.getImage() != null && information.getImage().length() > 0) {
				return true;
			}
		}
		return false;
	}
}
