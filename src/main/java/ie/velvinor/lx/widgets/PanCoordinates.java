package ie.velvinor.lx.widgets;

/**
 * Holder for x and y coordinates
 */
public class PanCoordinates {

	/**
	 * Starts at the origin.
	 */
	public int x = 0;
	public int y = 0;
}
