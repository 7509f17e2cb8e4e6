/*
 * Minimal HTTP GET helpers over HttpURLConnection, reached through one shared instance that is
 * created lazily. One method returns the raw response stream and the other decodes the response
 * into a Bitmap.
 */
package ie.velvinor.lx.client;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings({"unused"})
public class SimpleHttpClient {
    private static final String TAG = "SimpleHttpClient";

    private static SimpleHttpClient instance;

    private SimpleHttpClient() {
    }

    // Connection failures and HTTP error statuses propagate to the caller, which owns the returned
    // stream and has to close it.
    public InputStream streamHttpGet(String theUrl) throws Exception {
        URL url = new URL(theUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        return con.getInputStream();
    }

    // Returns null for any status other than 200, for any exception (which is printed, not
    // rethrown), and when BitmapFactory cannot decode the bytes.
    public Bitmap downloadBitmap(String theUrl) {
        Bitmap theBitmap = null;
        URL url;
        try {
            url = new URL(theUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            int statusCode = con.getResponseCode();
            if (statusCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Error " + statusCode + " while retrieving bitmap from " + url);
                theBitmap = null;
            } else {
                Log.i(TAG, "Success " + statusCode + " while retrieving bitmap from " + url);
                InputStream responseStream = con.getInputStream();
                theBitmap = BitmapFactory.decodeStream(responseStream);
                responseStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return theBitmap;
    }

    // The instance is created on the first call and shared from then on.
    public static SimpleHttpClient createSimpleHttpClient() {
        if (instance == null) {
            instance = new SimpleHttpClient();
        }
        return instance;
    }
}
