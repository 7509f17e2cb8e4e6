package ie.velvinor.lx.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class YouTubeHelper {
	public static final String DEFAULT = "default";
	private static final String YOUTUBE_TN_URL = "http://img.youtube.com/vi/";
	
	/**
	 * Builds a thumbnail image URL from a clip URL's "v" query parameter. For a query "v=abc&t=1"
	 * and a null type, the base prefix is followed by "abc/default.jpg".
	 */
	public static String getThumbNailUrl(String clipUrl, String thumbnailType) {
		String videoIdentifier = null;
		try {
			List<NameValuePair> uriParams = URLEncodedUtils.parse(new URI(clipUrl), "UTF-8");
			for (int i=0; i<uriParams.size(); i++) {
				NameValuePair nameValuePair = uriParams.get(i);
				if ("v".equals(nameValuePair.getName())) {
					videoIdentifier = nameValuePair.getValue();
					break;
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
		
		StringBuilder thumbnailUrl = new StringBuilder(YOUTUBE_TN_URL);
		// With no "v" parameter, only the base prefix is returned.
		if (videoIdentifier != null) {
			thumbnailUrl.append(videoIdentifier);
			thumbnailUrl.append("/");
			thumbnailUrl.append(thumbnailType == null ? DEFAULT : thumbnailType);
			thumbnailUrl.append(".jpg");
		}
		return thumbnailUrl.toString();
	}

}
