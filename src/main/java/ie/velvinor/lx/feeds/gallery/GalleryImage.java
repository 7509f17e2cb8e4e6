/*
 * Holds one gallery picture's names, title, size and description as plain strings, each null until
 * its setter runs.
 */
package ie.velvinor.lx.feeds.gallery;

/**
 * One gallery picture ("im"). Thumbnail and picture are relative to the gallery's base location.
 */
public class GalleryImage {
	private String thumbNail;
	private String picture;
	private String title;
	/**
	 * Width and height are kept as the feed's strings, unparsed, and can only be set.
	 */
	private String width;
	private String height;
	private String description;

	public String getThumbNail() {
		return thumbNail;
	}

	public void setThumbNail(String thumbNail) {
		this.thumbNail = thumbNail;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
