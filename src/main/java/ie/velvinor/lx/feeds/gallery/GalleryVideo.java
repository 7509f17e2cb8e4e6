/*
 * Holds one gallery video's URL, title and description, each null until set.
 */
package ie.velvinor.lx.feeds.gallery;

/**
 * One gallery video ("vd"): its YouTube URL, title and description.
 */
public class GalleryVideo {
	/**
	 * The link is stored exactly as the feed gives it.
	 */
	private String url;
	private String title;
	private String description;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
