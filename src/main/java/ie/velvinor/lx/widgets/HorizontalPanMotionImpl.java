package ie.velvinor.lx.widgets;

public class HorizontalPanMotionImpl extends AbstractPanMotion {
	private int direction = RIGHT;	

	
	@Override
	public void doMove(int ivWidth, int w, int ivHeight, int h) {
		if (panCoordinates.x < 0) {
			panCoordinates.x = 0;			
			direction = RIGHT;
		} else if (panCoordinates.x > (ivWidth - w)) {
			panCoordinates.x = (ivWidth - w);					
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
