package ie.velvinor.lx.widgets;

import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns a fling into one of four directions. The direction is taken from
 * the dominant axis of the fling's velocity: a fling to the left calls onRightToLeft, to the
 * right onLeftToRight, upwards onBottomToTop and downwards onTopToBottom.
 */
public abstract class OnFlingGestureListener implements View.OnTouchListener {

	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends SimpleOnGestureListener {

		/**
		 * Claims the gesture from its start, so a view that is not clickable still receives the
		 * rest of the touch events.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		/**
		 * Only the velocities are used, because the first event may be null.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Equal speeds on both axes count as vertical.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				// Screen x grows to the right, so a negative velocity is a fling to the left.
				if (velocityX < 0) {
					onRightToLeft();
				} else {
					onLeftToRight();
				}
			} else {
				// Screen y grows downwards, so negative is upwards. A fling with zero speed on
				// both axes counts as top to bottom.
				if (velocityY < 0) {
					onBottomToTop();
				} else {
					onTopToBottom();
				}
			}
			// Every fling is consumed, so onTouch returns true for it.
			return true;
		}
	}

	public abstract void onRightToLeft();

	public abstract void onLeftToRight();

	public abstract void onBottomToTop();

	public abstract void onTopToBottom();
}
