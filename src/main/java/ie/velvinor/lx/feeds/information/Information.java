package ie.velvinor.lx.feeds.information;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One brochure item ("bi"). Besides title, image and extra info it may carry an action ("act":
 * 1 open tab, 2 web, 3 dial, 4 email) with its target ("key") or email ("em"), or a list of
 * child items ("cdn"). Names follow InformationTags; the email mirrors the brand feed's.
 */
@Root(name = "bi", strict = false)
public class Information {

	@Attribute(name = "ti", required = false)
	private String title;

	@Attribute(name = "im", required = false)
	private String image;

	@Attribute(name = "ei", required = false)
	private String extraInfo;

	/**
	 * A child element rather than an attribute, unlike the other text fields.
	 */
	@Element(name = "ds", required = false)
	private String description;

	/**
	 * Kept as text, so it is compared as a string such as "3", not as a number.
	 */
	@Attribute(name = "act", required = false)
	private String action;

	/**
	 * What this holds depends on the action: a tab, a web address or a number.
	 */
	@Attribute(name = "key", required = false)
	private String target;

	/**
	 * Only used with action 4. Null when the element is absent.
	 */
	@Element(name = "em", required = false)
	private InformationEmail email;

	/**
	 * Wrapped in a "cdn" element whose entries are again "bi", so items can nest to any depth.
	 */
	@ElementList(name = "cdn", entry = "bi", required = false)
	private List<Information> nestedInformationList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAction() {
		return action;
	}

	public String getTarget() {
		return target;
	}

	public InformationEmail getEmail() {
		return email;
	}

	/**
	 * Null when the item has no child items.
	 */
	public List<Information> getNestedInformationList() {
		return nestedInformationList;
	}
}
