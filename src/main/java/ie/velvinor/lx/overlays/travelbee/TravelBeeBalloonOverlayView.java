/*
 * A frame view that holds a map balloon inflated into an inner LinearLayout. The balloon has title
 * and snippet text views, a close button and an info icon. The close button hides only the inner
 * layout. The info icon reacts to clicks only when the caller supplies a listener. The inner
 * layout is added at wrap-content size with no gravity.
 */
package ie.velvinor.lx.overlays.travelbee;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import ie.velvinor.lx.R;

public class TravelBeeBalloonOverlayView extends FrameLayout {
	
	private final LinearLayout layout;
	private final TextView title;
	private final TextView snippet;
	private final ImageView iconImageView;
	
	public TravelBeeBalloonOverlayView(Context context, 
			int balloonBottomOffset, LatLng latlng, OnClickListener infoIconOnClickListener) {
		super(context);
		// Adds 10 pixels of padding at each side and balloonBottomOffset pixels below, so the
		// balloon's content sits that far above the frame's bottom edge.
		setPadding(10, 0, 10, balloonBottomOffset);
		
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the inflated views to layout and returns layout,
		// so v is layout itself.
		View v = inflater.inflate(R.layout.tb_balloon_map_overlay, layout);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		
		ImageView close = (ImageView) v.findViewById(R.id.close_img_button);
		close.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Hides the inner layout only; the frame stays in place and can be shown again by
				// making layout visible.
				layout.setVisibility(View.GONE);
			}
		});
		
		iconImageView = (ImageView) v.findViewById(R.id.balloonInfoIcon);
		// A null listener leaves the icon with no click handling.
		if(infoIconOnClickListener != null)iconImageView.setOnClickListener(infoIconOnClickListener);

		LayoutParams params = new LayoutParams( 
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}
}
