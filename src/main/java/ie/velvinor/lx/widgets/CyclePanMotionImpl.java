/*
 * Pans the viewport around the image's edges, bouncing at each one. It goes clockwise (right,
 * down, left, up) and turns counter-clockwise after enough laps.
 */
package ie.velvinor.lx.widgets;

import java.util.concurrent.atomic.AtomicInteger;

public class CyclePanMotionImpl extends AbstractPanMotion {
	
	private boolean counterClockwise = false;
	private AtomicInteger rotationCount = new AtomicInteger(1);	
	private int direction = RIGHT;
	
	@Override
	public void executeMotion() {
		if (RIGHT == direction) {
			scrollByX = -pixelsPerCycle;
			scrollByY = 0;
		} else if (DOWN == direction) {
			scrollByX = 0;
			scrollByY = -pixelsPerCycle;
		} else if (LEFT == direction) {
			scrollByX = pixelsPerCycle;
			scrollByY = 0;
		} else if (UP == direction) {
			scrollByX = 0;
			scrollByY = pixelsPerCycle;		
		}
	}

	@Override
	public void doMove(int imageWidth, int viewportWidth, int imageHeight, int viewportHeight) {
		
		// The whole boundary update runs while holding the rotationCount monitor.
		synchronized (rotationCount) {				
			if (!counterClockwise) {
				if (panCoordinates.x < 0) {
					panCoordinates.x = 0;			
					direction = UP;

					// The count starts at 1, so the first clockwise arrival at the left edge
					// raises it to 2, and the second switches direction and resets it to 0.
					// Counter-clockwise, arrivals at the top count 0, 1, 2, so the third switches
					// back.
					if (rotationCount.intValue() >= 2) {
						//change direction
						counterClockwise = true;
						rotationCount.set(0);
					} else {
						rotationCount.incrementAndGet();
					}					
				} else if (panCoordinates.x > (imageWidth - viewportWidth)) {
					panCoordinates.x = (imageWidth - viewportWidth);					
					direction = DOWN;
				}
				if (panCoordinates.y < 0) {
					panCoordinates.y = 0;
					direction = RIGHT;
				} else if (panCoordinates.y > (imageHeight - viewportHeight)) {
					panCoordinates.y = (imageHeight - viewportHeight);
					direction = LEFT;
				}
			} else {
				// Counter-clockwise, the turns at each edge mirror the clockwise ones: left edge
				// turns down, right edge turns up.
				if (panCoordinates.x < 0) {
					panCoordinates.x = 0;
					direction = DOWN;
				} else if (panCoordinates.x > (imageWidth - viewportWidth)) {
					panCoordinates.x = (imageWidth - viewportWidth);					
					direction = UP;
				}
				if (panCoordinates.y < 0) {
					panCoordinates.y = 0;
					direction = LEFT;
					
					if (rotationCount.intValue() >= 2) {
						//change direction
						counterClockwise = false;		
						rotationCount.set(0);
					} else {
						rotationCount.incrementAndGet();
					}				
				} else if (panCoordinates.y > (imageHeight - viewportHeight)) {
					panCoordinates.y = (imageHeight - viewportHeight);				
					direction = RIGHT;
				}
			}
		}		
	}

}
