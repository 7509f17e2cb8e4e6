/*
 * Direction codes and a step size for viewport panning. The interface field is implicitly static
 * final, so every implementation moves one pixel per step.
 */
package ie.velvinor.lx.widgets;

import android.graphics.Rect;

public interface IPanMotion {	
	public static final int RIGHT = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int UP = 4;
	
	
	public int pixelsPerCycle = 1;

	void move(int imageWidth, int viewportWidth, int imageHeight, int viewportHeight, Rect scrollRect);
	
	void executeMotion();

}
