/*
 * Holds news items in insertion order and news sources in a map keyed by each source's id, so
 * items can look up their source by id.
 */
package ie.velvinor.lx.feeds.news;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFeed extends LXFeed {		
	private List<News> newsList;
	private HashMap<String, NewsSource> newsSources;
	
	public NewsFeed() {
		this.newsList = new ArrayList<News>();
		this.newsSources = new HashMap<String, NewsSource>();
	}
	
	public void addNewsItem(News news) {
		this.newsList.add(news);
	}
	
	public List<News> getNewsList() {
		return newsList;
	}

	/**
	 * Replaces the whole list; passing null would make a later addNewsItem throw.
	 */
	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	
	/**
	 * Keys on source.getId(), so a second source with the same id replaces the first.
	 */
	public void addNewsSource(NewsSource source) {
		this.newsSources.put(source.getId(), source);
	}
	
	/**
	 * Returns null when no source was added under that id.
	 */
	public NewsSource getNewsSource(String source) {
		return this.newsSources.get(source);
	}
}
