package ie.velvinor.lx.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ie.velvinor.lx.R;

/**
 * A small pop-up below an anchor view listing action items side by side (layouts quickaction and
 * action_item). A tap on an item runs its listener; the listener dismisses the pop-up.
 */
public class QuickAction {

	private final View anchor;
	private final LayoutInflater inflater;
	private final ViewGroup tracks;
	private final PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the root's own layout params are dropped; the window's size
		// settings apply instead.
		View root = inflater.inflate(R.layout.quickaction, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);

		window = new PopupWindow(context);
		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background for taps outside it to dismiss it on older platforms.
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Focusable so Back closes it; a tap outside closes it too.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem actionItem) {
		// Inflated against tracks to get its layout params, then added below. Items appear in the
		// order they are added.
		View itemView = inflater.inflate(R.layout.action_item, tracks, false);
		((ImageView) itemView.findViewById(R.id.icon)).setImageDrawable(actionItem.getIcon());
		((TextView) itemView.findViewById(R.id.title)).setText(actionItem.getTitle());
		// Only the item's listener runs; nothing here dismisses the window.
		itemView.setOnClickListener(actionItem.getListener());
		tracks.addView(itemView);
	}

	public void show() {
		// The anchor must already be attached to a window for the pop-up to show.
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}

}
