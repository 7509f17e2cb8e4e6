/*
 * Contract for screens whose contents can be reloaded in place.
 */
package ie.velvinor.lx;

public interface GxObservable {

	void resetContents() throws Exception;

}
