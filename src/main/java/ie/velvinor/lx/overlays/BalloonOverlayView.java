/*
 * A FrameLayout subclass whose one constructor hands only the context on to FrameLayout and adds
 * no children.
 */
package ie.velvinor.lx.overlays;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class BalloonOverlayView extends FrameLayout {
	
	public BalloonOverlayView(Context context, 
			int balloonBottomOffset, LatLng latlng) {
		super(context);
	}
}
