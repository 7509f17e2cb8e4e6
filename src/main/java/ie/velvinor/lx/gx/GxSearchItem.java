/*
 * Holds one search result value plus values for shallower levels, ordered by itemValue's natural
 * string order.
 */
package ie.velvinor.lx.gx;

import java.util.HashMap;
import java.util.Map;

public class GxSearchItem implements Comparable {
	public String itemValue;
	public Map<String, String> associatedValues = new HashMap<>();
	
	@Override
	public int compareTo(Object another) {
		return itemValue.compareTo(((GxSearchItem)another).itemValue);
	}
}
