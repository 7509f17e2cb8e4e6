package ie.velvinor.lx.widgets;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction pop-up: an icon, a title and what a tap on it does.
 */
public class ActionItem {

	/**
	 * Only the icon is fixed. QuickAction.addActionItem reads title and listener once, so set them
	 * before adding the item.
	 */
	private final Drawable icon;
	private String title;
	private View.OnClickListener listener;

	public ActionItem(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View.OnClickListener getListener() {
		return listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

}
