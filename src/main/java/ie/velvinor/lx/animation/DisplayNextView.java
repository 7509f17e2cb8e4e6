package ie.velvinor.lx.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

/**
 * Listener for the first half of a card flip: when it ends, the side left is hidden, the other
 * side shown, and the second half of the flip turns it back to face the user.
 */
public class DisplayNextView implements Animation.AnimationListener {

	private final boolean isFirstView;
	private final View view1;
	private final View view2;

	/**
	 * @param isFirstView true when the flip starts from view1 (the first half turned 0 to 90),
	 * false when it returns from view2 (0 to -90)
	 */
	public DisplayNextView(boolean isFirstView, View view1, View view2) {
		this.isFirstView = isFirstView;
		this.view1 = view1;
		this.view2 = view2;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Deferred with post so the visibility change and the new animation run after this end
		// callback has returned.
		view1.post(new Runnable() {

			@Override
			public void run() {
				View shown;
				Flip3dAnimation rotation;
				if (isFirstView) {
					// When view1 and view2 are the same view, GONE then VISIBLE leaves it shown,
					// and only the turn back happens.
					view1.setVisibility(View.GONE);
					view2.setVisibility(View.VISIBLE);
					shown = view2;
					// The second half runs from -90 to 0, so the turn continues in the same
					// direction as the first half's 0 to 90.
					rotation = new Flip3dAnimation(-90, 0, view2.getWidth() / 2.0f, view2.getHeight() / 2.0f);
				} else {
					view2.setVisibility(View.GONE);
					view1.setVisibility(View.VISIBLE);
					shown = view1;
					rotation = new Flip3dAnimation(90, 0, view1.getWidth() / 2.0f, view1.getHeight() / 2.0f);
				}
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				// Decelerates to mirror the accelerated first half.
				rotation.setInterpolator(new DecelerateInterpolator());
				shown.startAnimation(rotation);
			}
		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
