package ie.velvinor.lx.feeds.news;

import android.graphics.drawable.Drawable;

/**
 * A news source ("src"): its id, image URL and type (rss, twitter or manager), plus the thumbnail
 * once it has been downloaded from that image URL.
 */
public class NewsSource {
	private String id;
	/**
	 * The URL the thumbnail is downloaded from.
	 */
	private String img;
	/**
	 * Compared as a string: "rss", "twitter" or "manager".
	 */
	private String type;
	private Drawable thumb;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Null until the image has been downloaded.
	 */
	public Drawable getThumb() {
		return thumb;
	}

	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
	}
}
