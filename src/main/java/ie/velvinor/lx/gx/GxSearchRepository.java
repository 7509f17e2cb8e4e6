/*
 * A class with no fields or methods.
 */
package ie.velvinor.lx.gx;

public class GxSearchRepository {
}
