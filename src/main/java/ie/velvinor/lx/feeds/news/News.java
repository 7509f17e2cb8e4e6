package ie.velvinor.lx.feeds.news;

/**
 * One news item ("nf"): its date, its group (the id of its source) and its text.
 */
public class News {
	/**
	 * Kept as the feed's string, not parsed.
	 */
	private String date;
	/**
	 * Matches the id of a NewsSource, which links the item to its source's thumbnail.
	 */
	private String group;
	private String content;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
