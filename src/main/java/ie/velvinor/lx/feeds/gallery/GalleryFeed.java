/*
 * Collects a gallery's images and videos into two separate lists, along with a base location and a
 * location title. Items are appended through the add methods in arrival order, and the getters
 * read them back. There are no setters for the lists, so they stay the ones created in the
 * constructor.
 */
package ie.velvinor.lx.feeds.gallery;

import ie.velvinor.lx.feeds.LXFeed;

import java.util.ArrayList;
import java.util.List;

public class GalleryFeed extends LXFeed{

	private String baseLocation;
	private List<GalleryImage> galleryImageList;
	private List<GalleryVideo> videoList;
	private String locationTitle;
	
	/**
	 * Both lists are created up front, so the add methods and getters never see null.
	 */
	public GalleryFeed() {
		galleryImageList = new ArrayList<GalleryImage>();
		videoList = new ArrayList<GalleryVideo>();
	}
	
	public void addGalleryImage(GalleryImage galleryImage) {
		this.galleryImageList.add(galleryImage);
	}

	public String getBaseLocation() {
		return baseLocation;
	}

	public void setBaseLocation(String baseLocation) {
		this.baseLocation = baseLocation;
	}

	/**
	 * Returns the feed's own list rather than a copy, so a caller that changes it changes the
	 * feed; getVideoList behaves the same way.
	 */
	public List<GalleryImage> getGalleryImageList() {
		return galleryImageList;
	}

	public List<GalleryVideo> getVideoList() {
		return videoList;
	}

	public void addGalleryVideo(GalleryVideo galleryVideo) {
		videoList.add(galleryVideo);
	}

	public String getLocationTitle() {
		return locationTitle;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

}
