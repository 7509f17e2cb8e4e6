/*
 * Fetches a data source as a stream through an HTTP GET with the client decorator.
 */
package ie.velvinor.lx;

import ie.velvinor.lx.client.LXHttpClientDecorator;

import java.io.InputStream;

public class LXHttpDAO implements ILXDAO {
	
	@Override
	public InputStream getData(String dataSource) throws Exception {
		return LXHttpClientDecorator.streamHttpGet( dataSource );
	}

}
