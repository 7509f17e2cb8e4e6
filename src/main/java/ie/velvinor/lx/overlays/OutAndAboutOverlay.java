/*
 * Declares an empty public class with no fields or methods.
 */
package ie.velvinor.lx.overlays;

public class OutAndAboutOverlay {
}
