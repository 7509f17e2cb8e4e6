/*
 * Logs into Facebook and posts offers or gallery images to the user's feed. share is the entry
 * point: it looks up a session for the app id in a static map, and if none is stored it runs
 * authorize, whose success callback stores the new session and then makes the post.
 * shareToFacebook sends the parameters as a POST to me/feed through AsyncFacebookRunner. Login and
 * post outcomes become messages to a FacebookResponseHandler, which shows a matching Toast.
 */
package ie.velvinor.lx.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import ie.velvinor.lx.R;
import ie.velvinor.lx.config.GlobalParams;
import ie.velvinor.lx.feeds.gallery.GalleryImage;
import ie.velvinor.lx.feeds.offer.OfferFeed;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class FacebookUtil {

    /**
     * The four message codes have distinct values, so the handler can tell login outcomes from
     * share outcomes.
     */
    private static final int LOGIN_SUCCESS = 2;

    private static final int LOGIN_FAILURE = 3;

    // Share response messages
    private static int SHARE_SUCCESS = 1;

    private static int SHARE_FAILURE = 0;

    /**
     * These permissions are requested at every login.
     */
    static String[] FACEBOOK_PERMISSIONS = new String[] { "email", "offline_access", "publish_stream" };

    /**
     * Session actions.
     */
    private interface PostAuthorizeAction {
        /**
         * Has one callback for each outcome of the login dialog. share fills only doOnComplete, so
         * cancel and errors lead to nothing beyond the handler's Toast.
         */
        void doOnComplete();

        void doOnCancel();

        void doOnFacebookError();

        void doOnError();
    }

    // Store facebook sessions against applicationid
    private static Map<String, Facebook> facebookSessionMap = new HashMap<String, Facebook>();

    /**
     * Each call builds a new Facebook object, and it enters the map only in onComplete, so a
     * failed or cancelled login leaves no session and the next share asks again. The map is
     * written before doOnComplete runs, and share depends on this when it reads the session back.
     */
    public static void authorize(final Activity activity, final String facebookAppId,
            final PostAuthorizeAction postAuthorizeAction) {

        final Facebook facebookSession = new Facebook(facebookAppId);

        // The handler is created on the calling thread, so its Toasts run on that thread's Looper.
        final FacebookResponseHandler facebookResponseHandler = new FacebookResponseHandler(activity);

        facebookSession.authorize(activity, FACEBOOK_PERMISSIONS,
                new Facebook.DialogListener() {

                    public void onComplete(Bundle values) {
                        Message message = new Message();
                        message.what = LOGIN_SUCCESS;
                        facebookResponseHandler.sendMessage(message);
                        facebookSessionMap.put(facebookAppId, facebookSession);
                        if (postAuthorizeAction != null) {
                            postAuthorizeAction.doOnComplete();
                        }
                    }

                    public void onFacebookError(FacebookError e) {
                        Message message = new Message();
                        message.what = LOGIN_FAILURE;
                        facebookResponseHandler.sendMessage(message);
                        if (postAuthorizeAction != null) {
                            postAuthorizeAction.doOnFacebookError();
                        }
                    }

                    public void onError(DialogError e) {
                        Message message = new Message();
                        message.what = LOGIN_FAILURE;
                        facebookResponseHandler.sendMessage(message);
                        if (postAuthorizeAction != null) {
                            postAuthorizeAction.doOnError();
                        }
                    }

                    // Cancel sends no message, so no Toast appears.
                    public void onCancel() {
                        if (postAuthorizeAction != null) {
                            postAuthorizeAction.doOnCancel();
                        }
                    }
                });
    }

    public static void logout(Activity activity, String facebookAppId,
            AsyncFacebookRunner.RequestListener requestListener) {
        // The session leaves the map, so the next share logs in again.
        Facebook facebookSession = facebookSessionMap.remove(facebookAppId);
        // With no stored session nothing is called, and requestListener is never notified.
        if (facebookSession != null) {
            AsyncFacebookRunner asyncFacebookRunner = new AsyncFacebookRunner(facebookSession);
            asyncFacebookRunner.logout(activity, requestListener);
        }
    }

    /**
     * Builds the post for the exclusive offer. The message is the formatted body with its HTML
     * removed by sp.toString(), the picture is the feed's base location joined directly to the
     * offer image path, and the link is set only when a booking engine exists.
     */
    public static void shareOfferToFacebook(final Activity activity, final String facebookAppId,
            OfferFeed offerFeed) {
        String appName = offerFeed.getLocation().getTitle();
        String body = activity.getString(R.string.facebookShareMessage);
        String offerCode = offerFeed.getExclusiveOffer().getCode();
        String offerMessage = offerFeed.getExclusiveOffer().getMessage();
        String phoneNumber = offerFeed.getExclusiveOffer().getPhoneNumber();
        String email = offerFeed.getExclusiveOffer().getEmailAddress();
        Spanned sp = Html.fromHtml(String.format(body, appName, offerMessage, offerCode, phoneNumber, email, appName));

        String cardUrl = offerFeed.getBaseLocation() + offerFeed.getExclusiveOffer().getOfferImage();

        Bundle params = new Bundle();
        params.putString("message", sp.toString());
        if (offerFeed.getBookingEngine() != null) {
            params.putString("link", offerFeed.getBookingEngine().getUrl());
        }
        params.putString("name", appName);
        String caption = activity.getString(R.string.facebookShareCaption);
        caption = String.format(caption, appName);
        params.putString("caption", caption);
        // The description is sent as an empty string.
        params.putString("description", "");
        params.putString("picture", cardUrl);
        share(activity, facebookAppId, params);
    }

    public static void shareGalleryImage(final Activity activity, final String facebookAppId,
            GalleryImage selectedGalleryImage, String selectedImageUrl,
            String locationTitle) {
        Bundle params = new Bundle();
        String message = activity.getString(R.string.galleryShareMessage);
        message = String.format(message, locationTitle);
        params.putString("message", message);
        // Links to the global booking parameter "be" when it is set, and otherwise to the image
        // itself.
        String bookingUrl = GlobalParams.getInstance().getParameter("be");
        if (bookingUrl == null) {
            bookingUrl = selectedImageUrl;
        }
        params.putString("link", bookingUrl);
        params.putString("name",
                locationTitle + " - " + selectedGalleryImage.getTitle());
        String caption = activity.getString(R.string.galleryShareCaption);
        caption = String.format(caption, locationTitle);
        params.putString("caption", caption);
        String description = activity.getString(R.string.galleryShareDescription);
        // The image description gets a trailing " - " only when it is non-empty. "Sunset" yields
        // "Sunset - ", while null or empty yields "". That value is the first format argument and
        // the location title is the second.
        description = String.format(description,
                (selectedGalleryImage.getDescription() != null && selectedGalleryImage.getDescription().length() > 0 ? selectedGalleryImage.getDescription() + " - " : ""),
                locationTitle);
        params.putString("description", description);
        params.putString("picture", selectedImageUrl);
        share(activity, facebookAppId, params);
    }

    /**
     * When no session is stored, the post waits until login succeeds. A failed or cancelled login
     * drops the params.
     */
    public static void share(final Activity activity, final String facebookAppId, final Bundle params) {
        if (!facebookSessionMap.containsKey(facebookAppId)) {
            authorize(activity, facebookAppId, new PostAuthorizeAction() {
                public void doOnComplete() {
                    shareToFacebook(facebookSessionMap.get(facebookAppId),
                            activity, params);
                }

                public void doOnCancel() {
                }

                public void doOnFacebookError() {
                }

                public void doOnError() {
                }
            });
        } else {
            shareToFacebook(facebookSessionMap.get(facebookAppId),
                    activity, params);
        }
    }

    private static void shareToFacebook(Facebook facebookSession,
            final Activity activity, final Bundle params) {
        // The request runs asynchronously, and its listener reports back only through handler
        // messages.
        AsyncFacebookRunner asyncFacebookRunner = new AsyncFacebookRunner(facebookSession);
        final FacebookResponseHandler facebookResponseHandler = new FacebookResponseHandler(activity);
        // The state object passed here is not read by any of the callbacks.
        asyncFacebookRunner.request("me/feed", params, "POST", new AsyncFacebookRunner.RequestListener() {

            public void onComplete(String response, Object state) {
                Message message = new Message();
                // Only an answer whose JSON object has an "id" field, the new post's, counts as
                // success; an error object or unreadable text is a failure.
                try {
                    message.what = new JSONObject(response).has("id") ? SHARE_SUCCESS : SHARE_FAILURE;
                } catch (Exception e) {
                    message.what = SHARE_FAILURE;
                }
                facebookResponseHandler.sendMessage(message);
            }

            // Each transport or API failure maps to the same SHARE_FAILURE Toast.
            public void onIOException(IOException e, Object state) {
                Message message = new Message();
                message.what = SHARE_FAILURE;
                facebookResponseHandler.sendMessage(message);
            }

            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                Message message = new Message();
                message.what = SHARE_FAILURE;
                facebookResponseHandler.sendMessage(message);
            }

            public void onMalformedURLException(MalformedURLException e, Object state) {
                Message message = new Message();
                message.what = SHARE_FAILURE;
                facebookResponseHandler.sendMessage(message);
            }

            public void onFacebookError(FacebookError e, Object state) {
                Message message = new Message();
                message.what = SHARE_FAILURE;
                facebookResponseHandler.sendMessage(message);
            }
        }, new Object());
    }

    /**
     * Holds the context that Toasts need and is bound to the Looper of the thread that creates it.
     * AsyncFacebookRunner calls its listeners on a worker thread, so posting messages here moves
     * the Toast onto the creating thread.
     */
    private static class FacebookResponseHandler extends Handler {

        private Context context;

        public FacebookResponseHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // A code other than the four known ones shows nothing.
            super.handleMessage(msg);
            if (msg.what == SHARE_SUCCESS) {
                Toast.makeText(context,
                        "Successfully shared message on Facebook", 20)
                        .show();
            } else if (msg.what == SHARE_FAILURE) {
                Toast.makeText(context,
                        "Failed to share message on Facebook", 20)
                        .show();
            } else if (msg.what == LOGIN_FAILURE) {
                Toast.makeText(context, "Failed to log into Facebook. Try again later.",
                        20).show();
            } else if (msg.what == LOGIN_SUCCESS) {
                Toast.makeText(context,
                        "Successfully logged into Facebook.", 20)
                        .show();
            }
        }
    };
}
