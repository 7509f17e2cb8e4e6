/*
 * Contract for fetching the data behind a URL string as a stream.
 */
package ie.velvinor.lx;

import java.io.InputStream;

public interface ILXDAO {

	InputStream getData(String msUrl) throws Exception;

}
