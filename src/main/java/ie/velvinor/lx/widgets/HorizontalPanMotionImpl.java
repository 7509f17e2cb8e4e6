package ie.velvinor.lx.widgets;

/**
 * Bounces the viewport between the image's left and right edges, with y unchanged. An image 300
 * wide in a 100-wide viewport keeps x within 0 to 200.
 */
public class HorizontalPanMotionImpl extends AbstractPanMotion {
	private int direction = RIGHT;	

	
	@Override
	public void doMove(int imageWidth, int viewportWidth, int imageHeight, int viewportHeight) {
		if (panCoordinates.x < 0) {
			panCoordinates.x = 0;			
			direction = RIGHT;
		} else if (panCoordinates.x > (imageWidth - viewportWidth)) {
			panCoordinates.x = (imageWidth - viewportWidth);					
			direction = LEFT;
		}
	}
	

	@Override
	public void executeMotion() {
		if (RIGHT == direction) {
			scrollByX = -pixelsPerCycle;
			scrollByY = 0;
		} else if (LEFT == direction) {
			scrollByX = pixelsPerCycle;
			scrollByY = 0;
		}
	}

}
