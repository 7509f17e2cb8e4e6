/*
 * Wraps an Android Menu so that items can be added in a chain, since each add returns this
 * builder. The first constructor inflates a menu resource into the menu before more items are
 * added. Items for a feed format get an id built from the format's base option id and the title.
 */
package ie.velvinor.lx.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import ie.velvinor.lx.feeds.config.FormatEnum;

/**
 * Utility for creating menus
 *
 */
public class MenuBuilder {
	
	public final Menu menu;

	public MenuBuilder(Activity activity, Menu menu, int menuResource) {
		MenuInflater inflater = activity.getMenuInflater();
		inflater.inflate(menuResource, menu);		
		this.menu = menu;
	}
	
	public MenuBuilder(Menu menu) {
		this.menu = menu;
	}

	public MenuBuilder add(FormatEnum format, String title, Drawable tabDrawable) {
		int parentOptionId = format.menuOptionId;
		// The id is the format's base id plus the title's hash, so "a" (hash 97) gives
		// menuOptionId + 97. Titles with equal hashes under one format share an id, and the sum
		// wraps on int overflow.
		int optId = parentOptionId + title.hashCode();
		MenuItem menuItem = menu.add(0, optId, 0, title);
		
		// Without a drawable, the format's own icon resource is used.
		if (tabDrawable == null) {
			menuItem.setIcon(format.drawableRes);
		} else {
			menuItem.setIcon(tabDrawable);
		}
		
		return this;
	}
	
	public MenuBuilder add(int id, int title, int icon) {
		MenuItem menuItem = menu.add(0, id, 0, title);
		menuItem.setIcon(icon);
		return this;
	}
	
	public void clear() {
		menu.clear();
	}
}
