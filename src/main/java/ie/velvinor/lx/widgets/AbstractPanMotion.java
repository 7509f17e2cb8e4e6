package ie.velvinor.lx.widgets;

import android.graphics.Rect;

public abstract class AbstractPanMotion implements IPanMotion {
	protected PanCoordinates panCoordinates = new PanCoordinates();
	
	public int scrollRectX = 0;
	public int scrollRectY = 0;
	public float scrollByX = 0;
	public float scrollByY = 0;
	
	
	protected void setNewCoordinates() {
		panCoordinates.x = scrollRectX - (int) scrollByX;
		panCoordinates.y = scrollRectY - (int) scrollByY;
	}
	
	@Override
	public void move(int ivWidth, int w, int ivHeight, int h,
			Rect mScrollRect) {	
		
		setNewCoordinates();
		
		doMove(ivWidth, w, ivHeight, h);
		
		mScrollRect.set(panCoordinates.x, panCoordinates.y, panCoordinates.x + w,
				panCoordinates.y + h);
		
		scrollRectX = panCoordinates.x;
		scrollRectY = panCoordinates.y;		
		
	}
	
	public abstract void doMove(int ivWidth, int w, int ivHeight, int h);
	
}
