/*
 * Turns Facebook JSON responses into URL query fragments. One fragment holds the user's email, id,
 * names and gender initial, and the other holds a comma-separated list of friend ids. Both methods
 * parse with the Facebook SDK's Util.parseJson, which can throw FacebookError, and read fields by
 * the key constants declared here.
 */
package ie.velvinor.lx.util;

import android.util.Log;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FacebookJsonUtil {

    public static final String ID = "id";

    public static final String FIRST_NAME = "first_name";

    public static final String LAST_NAME = "last_name";

    public static final String GENDER = "gender";

    public static final String EMAIL = "email";

    private static final String FB_CONNECT_PARAMS = "email=%s&facebookid=%s&firstname=%s&lastname=%s&gender=%s";

    public static final String DATA = "data";

    /**
     * Starts with an ampersand so it can be appended after other query parameters.
     */
    public static final String FBFRIENDIDS = "&fbfriendids=";

    public static String parseUserAccountResponse(String response) throws FacebookError, JSONException, UnsupportedEncodingException {
        // Wrap the result string in a json object and parse user details
        JSONObject object = Util.parseJson(response);
        String fbId = object.getString(ID);
        log("Facebook id is "+fbId);
        String fb_firstname = object.getString(FIRST_NAME);
        log("Facebook firstname is "+fb_firstname);
        String fb_lastname = object.getString(LAST_NAME);
        log("Facebook lastname is "+fb_lastname);
        String fb_gender = object.getString(GENDER);
        log("Facebook gender is "+fb_gender);
        String fb_email = object.getString(EMAIL);
        log("Facebook email is "+fb_email);
        // Gender is shortened to its first character. An empty gender string makes charAt(0) throw
        // StringIndexOutOfBoundsException. The other values are URL-encoded for the query string.
        String formattedFacebookConnectUrl = String.format(FB_CONNECT_PARAMS, URLEncoder.encode(fb_email, "UTF-8"), URLEncoder.encode(fbId, "UTF-8"),
                URLEncoder.encode(fb_firstname, "UTF-8"), URLEncoder.encode(fb_lastname, "UTF-8"), fb_gender.charAt(0));
        log("Formatted Facebook Connect URL Fragment "+formattedFacebookConnectUrl);
        return formattedFacebookConnectUrl;
    }

    private static void log(String message) {
        Log.i("FacebookJsonUtil",message);
    }

    /**
     * Joins the id of each entry in the data array with commas after the prefix. Ids 1, 2 and 3
     * give &fbfriendids=1,2,3, and an empty array leaves just &fbfriendids=.
     */
    public static String parseFriendListResponse(String response) throws FacebookError, JSONException {
        JSONObject object = Util.parseJson(response);

        JSONArray friendIdArray = object.getJSONArray(DATA);

        StringBuilder friendIdStringBuilder = new StringBuilder(FBFRIENDIDS);

        for (int x = 0; x < friendIdArray.length(); x++) {
            JSONObject friendObject = friendIdArray.getJSONObject(x);
            friendIdStringBuilder.append(friendObject.getString(ID));

            if (x != friendIdArray.length() -1) {
                // Append a comma if it's not the last element
                friendIdStringBuilder.append(",");
            }
            // Logs the list built so far, once for each friend.
            log("Friend Id appended to list "+friendIdStringBuilder.toString());
        }

        return friendIdStringBuilder.toString();
    }
}
