/*
 * Builds email intents for offers, sharing and picture messages and hands them to the system
 * chooser, and also turns a resource into line-broken Base64 text. Each send method fills its
 * subject and body from string resources with String.format, records an analytics page view and
 * then starts the chooser. Any exception is printed and recorded as an /EmailFailed event instead.
 * The two picture methods first try to download the image into a file on external storage. They
 * attach that file when the download works, and otherwise send a text body whose format arguments
 * include the image URL.
 */
package ie.velvinor.lx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import ie.velvinor.lx.R;
import ie.velvinor.lx.analytics.GoogleAnalyticsTask;
import ie.velvinor.lx.feeds.offer.OfferFeed;
import ie.velvinor.lx.model.LXModel;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.iharder.Base64;

public class EmailUtil {

    /**
     * Opens an email addressed to the exclusive offer's address, with the offer code formatted
     * into the body resource. A null feed or offer makes a getter call throw, and the catch turns
     * that into an /EmailFailed event.
     */
    public static void sendEmailNowEmail(Activity activity, OfferFeed offerFeed) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { offerFeed.getExclusiveOffer().getEmailAddress() });
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.emailNowSubject));
            String body = activity.getString(R.string.emailNowBody);
            // Html.fromHtml turns the formatted markup into a Spanned, so EXTRA_TEXT carries
            // styled text rather than raw tags.
            Spanned sp = Html.fromHtml(String.format(body, offerFeed.getExclusiveOffer().getCode()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sp);
            // The /EmailSent event is recorded before the chooser opens, so it counts launches
            // rather than mails actually sent. If startActivity then throws, /EmailFailed is
            // recorded as well.
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailSent", activity.getApplicationContext());
            activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailFailed", activity.getApplicationContext());
        }
    }

    /**
     * Shares the offer with no recipient set, so the user picks one in the mail app. The body
     * arguments are passed in this order: location title, message, code, phone, email, web
     * address, and the title again.
     */
    public static void sendShareNowEmail(Activity activity, OfferFeed offerFeed) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/html");
            String subject = activity.getString(R.string.shareNowEmailSubject);
            String appName = offerFeed.getLocation().getTitle();
            subject = String.format(subject, appName);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            String body = activity.getString(R.string.shareNowEmail);
            String offerCode = offerFeed.getExclusiveOffer().getCode();
            String offerMessage = offerFeed.getExclusiveOffer().getMessage();
            String phoneNumber = offerFeed.getExclusiveOffer().getPhoneNumber();
            String email = offerFeed.getExclusiveOffer().getEmailAddress();
            String webAddress = offerFeed.getLocation().getWebSiteAddress();
            Spanned sp = Html.fromHtml(String.format(body, appName, offerMessage, offerCode, phoneNumber, email, webAddress, appName));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sp);
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailSent", activity.getApplicationContext());
            activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailFailed", activity.getApplicationContext());
        }
    }

    /**
     * The body is HTML text, and analyticsRoot prefixes the event paths, so "/offers" yields
     * "/offers/EmailSent". A null root is treated as empty, which gives plain "/EmailSent".
     */
    public static void sendEmail(String emailAddress, String subject, String body, Activity activity, String analyticsRoot) {
        try {
            if (analyticsRoot == null) {
                analyticsRoot = "";
            }
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/html");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            Spanned sp = Html.fromHtml(body);
            sendIntent.putExtra(Intent.EXTRA_TEXT, sp);
            GoogleAnalyticsTask.trackEventPageView().execute(analyticsRoot + "/EmailSent", activity.getApplicationContext());
            activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTask.trackEventPageView().execute(analyticsRoot + "/EmailFailed", activity.getApplicationContext());
        }
    }

    /**
     * The image download runs on the calling thread before the chooser is shown. A failed download
     * only switches which body is used, and the MIME type stays text/html in both branches.
     */
    public static void sendVirtualPostCard(Activity activity, String imageUrl, String title, String appName, LXModel model){
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");

        Uri attachmentUri;
        try {
            // Each feature uses its own file name, so a postcard and a forwarded image do not
            // overwrite each other, while repeated calls of one feature reuse the same file.
            attachmentUri = storeImageOnExternalStorage(imageUrl, model, "virtualpostcard.png");
        } catch (Exception e) {
            attachmentUri = null;
            e.printStackTrace();
        }

        try {
            // With no file, the alternate body takes the image URL as its first format argument in
            // place of an attachment.
            if (attachmentUri == null) {
                String subject = activity.getString(R.string.virtualPostCardSubject);
                subject = String.format(subject, appName);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                String body = activity.getString(R.string.virtualPostCardBodyAlternate);
                Spanned sp = Html.fromHtml(String.format(body, imageUrl, title, appName, appName));
                sendIntent.putExtra(Intent.EXTRA_TEXT, sp);
            } else {
                String subject = activity.getString(R.string.virtualPostCardSubject);
                subject = String.format(subject, appName);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                String body = activity.getString(R.string.virtualPostCardBody);
                // With an attachment, the body leaves out the URL and takes the app's package name
                // as a fourth argument.
                Spanned sp = Html.fromHtml(String.format(body, title, appName, appName,
                        activity.getPackageName()));
                sendIntent.putExtra(Intent.EXTRA_TEXT, sp);



                sendIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            }
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailSent", activity.getApplicationContext());
            activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailFailed", activity.getApplicationContext());
        }
    }

    /**
     * Follows the same flow as sendVirtualPostCard with its own file name and strings, but the
     * MIME type depends on the branch: text/html for the text-only fallback and image/png when the
     * file is attached.
     */
    public static void forwardToAFriend(Activity activity, String imageUrl, String title,
            String appName, LXModel model) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        Uri attachmentUri;
        try {
            attachmentUri = storeImageOnExternalStorage(imageUrl, model, "forwardToAFriend.png");
        } catch (Exception e) {
            attachmentUri = null;
            e.printStackTrace();
        }

        try {
            if (attachmentUri == null) {
                sendIntent.setType("text/html");

                String subject = activity.getString(R.string.forwardToAFriendSubject);
                subject = String.format(subject, appName);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                String body = activity.getString(R.string.forwardToAFriendBodyAlternate);
                Spanned sp = Html.fromHtml(String.format(body, imageUrl, title, appName, appName));
                sendIntent.putExtra(Intent.EXTRA_TEXT, sp);
            } else {
                sendIntent.setType("image/png");

                String subject = activity.getString(R.string.forwardToAFriendSubject);
                subject = String.format(subject, appName);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                String body = activity.getString(R.string.forwardToAFriendBody);
                Spanned sp = Html.fromHtml(String.format(body, title, appName, appName));
                sendIntent.putExtra(Intent.EXTRA_TEXT, sp);

                sendIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
            }
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailSent", activity.getApplicationContext());
            activity.startActivity(Intent.createChooser(sendIntent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
            GoogleAnalyticsTask.trackEventPageView().execute("/EmailFailed", activity.getApplicationContext());
        }
    }

    /**
     * Writes the image to a fixed file on external storage. A later call with the same filename
     * overwrites the earlier image. The model argument is not used.
     */
    private static Uri storeImageOnExternalStorage(String imageUrl, LXModel model, String filename)
            throws Exception {
        // The directory is created on first use. The file is opened for writing before the
        // connection is made, so an existing file is truncated even if the download then fails.
        File directory = new File(Environment.getExternalStorageDirectory(), "Android/data/ie.velvinor.lx/flotsam");
        if(!directory.exists()){
            directory.mkdirs();
        }
        File file = new File(directory, filename);
        FileOutputStream fo = null;
        InputStream is = null;
        try {
            fo = new FileOutputStream(file);
            URL url = new URL(imageUrl);
            URLConnection connection = url.openConnection();
            is = new BufferedInputStream(connection.getInputStream());
            // Copies the stream in chunks of up to 8096 bytes. read returns -1 at end of stream,
            // which ends the loop.
            byte[] buffer = new byte[8096];
            while (true) {
                int read = is.read(buffer);
                if (read > 0) {
                    fo.write(buffer, 0, read);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // A failed download reaches the caller, whose null fallback then sends the text-only
            // body instead of an empty or partial file.
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally, on success and on failure alike, and a failure
            // while closing is only printed.
            try {
                if (fo != null) {
                    fo.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Uri.fromFile gives a file URI, which the callers put in EXTRA_STREAM.
        return Uri.fromFile(file);
    }

    /**
     * Reads the stream that model returns for url one byte at a time into memory, then
     * Base64-encodes the whole array with the iharder encoder. Exceptions propagate to the caller
     * after the streams are closed.
     */
    public static String getBase64EncodedImage(String url, LXModel model) throws Exception {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        String encodedImage;
        try {
            is = model.getResourceAsStream(url);
            baos = new ByteArrayOutputStream(8096);
            int read;
            while ((read = is.read()) != -1) {
                baos.write(read);
            }
            encodedImage = Base64.encodeBytes(baos.toByteArray());
        } finally {
            if (is != null) {
                is.close();
            }
            if (baos != null) {
                baos.close();
            }
        }
        // Break the encoded text into lines of 76 characters
        StringBuilder sb = new StringBuilder(encodedImage);
        // index moves by 77 because each line holds 76 characters plus the newline inserted before
        // it. For 100 encoded characters: 76 <= 101, so a newline goes in at 76 and index becomes
        // 153. Then 153 <= 102 fails, leaving 76 characters, a newline and 24 characters.
        int index = 76;
        int count = 0;
        boolean loop = true;
        int neededLength = encodedImage.length();
        while (loop) {
            count++;
            if (index <= neededLength + count) {
                sb.insert(index, "\n");
                index += 77;
            } else {
                loop = false;
            }
        }
        return sb.toString();
    }

}
