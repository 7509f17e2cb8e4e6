package ie.velvinor.lx.widgets;

/**
 * Vertical pan motion, reversing direction at the top and bottom edges of the image.
 */
public class VerticalPanMotionImpl extends AbstractPanMotion {

    /**
     * 2 scrolls with y increasing and 4 with y decreasing. It starts at 2.
     */
    private int direction = 2;

    public VerticalPanMotionImpl() {

    }

    /**
     * Clamps y to the range from 0 to imageHeight minus viewportHeight and reverses the direction
     * at each edge.
     */
    @Override public void doMove(int imageWidth, int viewportWidth, int imageHeight, int viewportHeight) {
        if ( panCoordinates.y < 0 ) {
            panCoordinates.y = 0;
            direction = 2;
        } else if ( panCoordinates.y > imageHeight - viewportHeight ) {
            panCoordinates.y = imageHeight - viewportHeight;
            direction = 4;
        }
    }

    @Override public void executeMotion() {
        if ( 2 == direction ) {
            scrollByX = 0;
            scrollByY = -1.0F;
        } else if (4 == direction) {
            scrollByX = 0;
            scrollByY = 1.0F;
        }
    }
}
