/*
 * Base pan step for an image larger than its viewport. executeMotion sets the scrollBy deltas;
 * move subtracts them from the last position, lets the subclass clamp and turn, then writes a
 * viewport-sized rectangle. It stores that position for the next call.
 */
package ie.velvinor.lx.widgets;

import android.graphics.Rect;

public abstract class AbstractPanMotion implements IPanMotion {
	protected PanCoordinates panCoordinates = new PanCoordinates();
	
	public int scrollRectX = 0;
	public int scrollRectY = 0;
	public float scrollByX = 0;
	public float scrollByY = 0;
	
	
	protected void setNewCoordinates() {
		// The deltas are subtracted, so scrollByX = -1 moves the viewport one pixel right. The
		// casts truncate toward zero.
		panCoordinates.x = scrollRectX - (int) scrollByX;
		panCoordinates.y = scrollRectY - (int) scrollByY;
	}
	
	@Override
	public void move(int imageWidth, int viewportWidth, int imageHeight, int viewportHeight,
			Rect scrollRect) {	
		
		setNewCoordinates();
		
		doMove(imageWidth, viewportWidth, imageHeight, viewportHeight);
		
		scrollRect.set(panCoordinates.x, panCoordinates.y, panCoordinates.x + viewportWidth,
				panCoordinates.y + viewportHeight);
		
		scrollRectX = panCoordinates.x;
		scrollRectY = panCoordinates.y;		
		
	}
	
	public abstract void doMove(int imageWidth, int viewportWidth, int imageHeight, int viewportHeight);
	
}
