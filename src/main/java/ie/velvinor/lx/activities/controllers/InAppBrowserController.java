/*
 * Shows a feed-driven web page inside the app. A loading dialog appears while the in-app browser
 * feed is fetched on a background thread. When it finishes, the feed's URL is loaded into the
 * given WebView under a custom title bar showing the feed key. A missing feed or a WebView load
 * error brings up a dialog whose OK button finishes the activity. The model and feed are kept in
 * fields so the background step can hand them to the UI step, and so resetFeed can reset the model
 * later.
 */
package ie.velvinor.lx.activities.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ie.velvinor.lx.R;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.inappbrowser.InAppBrowserFeed;
import ie.velvinor.lx.model.LXModel;

public class InAppBrowserController {

    private LXModel lxModel;
    /**
     * Written in doInBackground and read on the UI thread in onPostExecute.
     */
    private InAppBrowserFeed inAppBrowserFeed;
    private ProgressDialog progressDialog;

	/**
	 * Shows the loading dialog while the in-app browser feed is fetched in the background,
	 * then loads the feed's URL into the web view.
	 */
	public void loadWebView(final Activity activity, final String feedLinkKey, final WebView webView) {
		// Indeterminate dialog, dismissed in onPostExecute once the fetch has finished.
		this.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingMessage), true);

		(new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				try {
					lxModel = new LXModel(activity.getApplicationContext());
					inAppBrowserFeed = (InAppBrowserFeed) lxModel.getFeedData(feedLinkKey, activity.getApplicationContext(),
							FormatEnum.InAppBrowser);
				} catch (Exception e) {
					// A failed fetch is only printed, leaving the feed unset so onPostExecute
					// shows the connection error.
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// The user has left the screen; its window, with the dialog, is gone.
				if (activity.isFinishing()) {
					return;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (inAppBrowserFeed != null) {
					setUpCustomTitleBar(activity, feedLinkKey);
					// JavaScript is switched on before the page loads so script-driven pages work
					// in the view.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.setWebViewClient(new WebViewClient(){
						@Override
						public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
							// Any load error the WebView reports leads to the same dialog, which
							// closes the screen on OK.
							showConnectionError(activity);
						}
					});
					webView.loadUrl(inAppBrowserFeed.url);

				} else {
					showConnectionError(activity);
				}
			}
		}).execute();
	}

    public void setUpCustomTitleBar(Activity activity, String feedLinkKey) {
		// The activity must have requested FEATURE_CUSTOM_TITLE before setting its content.
		// titleCenter belongs to the custom title layout, so it can only be found after this call.
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);

		TextView titleCenter = (TextView) activity.findViewById(R.id.titleCenter);
		titleCenter.setText(feedLinkKey);
	}

	/**
	 * Display the 'CONNECTION ERROR' dialog message.
	 */
	private void showConnectionError(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.connectToserverErrorMessage)
				.setCancelable(true).setTitle(activity.getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(activity.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
					// Finishing the activity returns the user to the previous screen, since the
					// page cannot be shown.
					public void onClick(DialogInterface dialog, int id) {
						//When the ok button is pressed then return to the previous activity
						activity.finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void resetFeed() {
		// lxModel is only created by a background load, so before the first load this does
		// nothing.
		if (lxModel != null) lxModel.reset();
	}
}
