package ie.velvinor.lx.widgets;

/**
 * Vertical pan motion, reversing direction at the top and bottom edges of the image.
 */
public class VerticalPanMotionImpl extends AbstractPanMotion {

    /**
     * DOWN scrolls with y increasing and UP with y decreasing. It starts at DOWN.
     */
    private int direction = DOWN;

    public VerticalPanMotionImpl() {

    }

    /**
     * Clamps y to the range from 0 to imageHeight minus viewportHeight and reverses the direction
     * at each edge.
     */
    @Override public void doMove(int imageWidth, int viewportWidth, int imageHeight, int viewportHeight) {
        if ( panCoordinates.y < 0 ) {
            panCoordinates.y = 0;
            direction = DOWN;
        } else if ( panCoordinates.y > imageHeight - viewportHeight ) {
            panCoordinates.y = imageHeight - viewportHeight;
            direction = UP;
        }
    }

    @Override public void executeMotion() {
        if ( DOWN == direction ) {
            scrollByX = 0;
            scrollByY = -pixelsPerCycle;
        } else if (UP == direction) {
            scrollByX = 0;
            scrollByY = pixelsPerCycle;
        }
    }
}
