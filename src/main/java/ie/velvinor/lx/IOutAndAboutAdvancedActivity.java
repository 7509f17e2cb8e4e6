/*
 * Operations that a location-browsing activity offers its helpers: its view flipper and detail
 * layout, the centre title and title buttons, a tall-screen flag, the list/map toggle, its feed
 * and detail renderer, and showing a headed position on the map.
 */
package ie.velvinor.lx;

import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.LatLng;

import ie.velvinor.lx.feeds.outandabout.OutAndAboutAdvancedFeed;
import ie.velvinor.lx.widgets.OutAndAboutAdvancedDetailRenderer;

public interface IOutAndAboutAdvancedActivity {

	ViewFlipper getLocationViewFlipper();

	RelativeLayout getLocationDetailRelativeLayout();

	void setCentreTitle(String string);

	boolean isHdpiDevice();

	void performListMapButtonClick();

	void setOutAndAboutAdvancedDetailRenderer(
			OutAndAboutAdvancedDetailRenderer outAndAboutAdvancedDetailRenderer);

	OutAndAboutAdvancedFeed getOutAndAboutAdvancedFeed();

	void showSelectedLocationOnMap(String heading, LatLng latLng);

	void showButtonsInTitle();

	void hideButtonsInTitle();

}
