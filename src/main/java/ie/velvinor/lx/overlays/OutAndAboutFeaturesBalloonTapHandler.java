/*
 * Handles a balloon tap by showing the location in the activity's own detail area instead of a
 * dialog. The layout, view flipper and feed distance metric are read from the activity once, at
 * construction. Each tap builds a new detail renderer, registers it with the activity and renders
 * it.
 */
package ie.velvinor.lx.overlays;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.GoogleMap;

import ie.velvinor.lx.IOutAndAboutAdvancedActivity;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.widgets.OutAndAboutAdvancedDetailRenderer;

public class OutAndAboutFeaturesBalloonTapHandler extends DefaultBalloonTapHandler {

	private RelativeLayout detailRelativeLayout;
	private ViewFlipper viewFlipper;
	private OutAndAboutAdvancedDetailRenderer outAndAboutAdvancedDetailRenderer;
    private String distanceMetric;
    private IOutAndAboutAdvancedActivity activity;
    private int detailViewIdx;
		
	/**
	 * This constructor leaves the activity and its views null. handleTap calls a method on the
	 * activity, so it needs the four-argument constructor.
	 */
	public OutAndAboutFeaturesBalloonTapHandler(Location location,
			LXModel lxModel) {
		super(location, lxModel);
	}

	public OutAndAboutFeaturesBalloonTapHandler(Location location,
			LXModel lxModel, IOutAndAboutAdvancedActivity activity, int detailViewIdx) {
		super(location, lxModel);
		this.detailRelativeLayout = activity.getLocationDetailRelativeLayout();
		this.viewFlipper = activity.getLocationViewFlipper();
		this.distanceMetric = activity.getOutAndAboutAdvancedFeed().getDistanceMetric();
        this.activity = activity;
        this.detailViewIdx = detailViewIdx;
	}

	@Override
	public void handleTap(GoogleMap mapView, Context context)
			throws Exception {
		
		// A fresh renderer per tap replaces whichever renderer the activity held before.
		this.outAndAboutAdvancedDetailRenderer = 
                new OutAndAboutAdvancedDetailRenderer(detailRelativeLayout,this.location, activity, viewFlipper, detailViewIdx);
		this.activity.setOutAndAboutAdvancedDetailRenderer(this.outAndAboutAdvancedDetailRenderer);
		outAndAboutAdvancedDetailRenderer.render(false);
	}
	
	

}
