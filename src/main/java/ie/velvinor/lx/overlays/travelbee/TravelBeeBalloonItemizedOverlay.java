/*
 * Declares an empty abstract class with one type parameter and no members.
 */
package ie.velvinor.lx.overlays.travelbee;

public abstract class TravelBeeBalloonItemizedOverlay<Item> {
}
