/*
 * Runs the TravelBee sign-in flows for a screen: the constructor starts a background load of the
 * config feed, which sets the brand code that every later model call sends. Each flow
 * (credentials, stored token, Facebook, recommend) shows a spinner, calls TravelBeeModel on a
 * worker thread, and packs the result into a Message whose what is SUCCESS or FAILURE and whose
 * obj may hold the server's TBResponse. Back on the UI thread, the flow dismisses the spinner and
 * then either shows an error dialog or opens the itinerary listing. Facebook sign-in goes through
 * fbAuthorize, which fetches the profile and the friend list and then runs
 * loginWithFacebookAccount.
 */
package ie.velvinor.lx.activities.controllers.travelbee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import ie.velvinor.lx.R;
import ie.velvinor.lx.TravelBeeActivity;
import ie.velvinor.lx.TravelBeeItineraryListingActivity;
import ie.velvinor.lx.feeds.travelbee.TBResponse;
import ie.velvinor.lx.feeds.travelbee.TravelBeeConfigFeed;
import ie.velvinor.lx.feeds.travelbee.TravelBeeItineraryListFeed;
import ie.velvinor.lx.model.travelbee.TravelBeeConfigModel;
import ie.velvinor.lx.model.travelbee.TravelBeeModel;
import ie.velvinor.lx.util.FacebookJsonUtil;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.io.IOException;
import java.net.URLEncoder;

public class TravelBeeLoginController {

	/**
	 * Filled from the config feed by the background task; stays null until that task succeeds, and
	 * is passed to every login and recommend request.
	 */
	private String brandCode;
	/**
	 * Shared by all flows: each call that starts replaces it, and each completion dismisses
	 * whichever dialog is current.
	 */
	private ProgressDialog progressDialog;
	private TravelBeeConfigFeed travelBeeConfigFeed;
	private TravelBeeConfigModel travelBeeConfigModel;
	/**
	 * Created on the first fbAuthorize call and then reused; authorizeFacebookCallback needs it to
	 * be set.
	 */
	private Facebook facebook = null;

	/**
	 * Result codes carried in Message.what from doInBackground to onPostExecute; any value other
	 * than SUCCESS is handled as a failure.
	 */
	private final int FAILURE = 0;
	private final int SUCCESS = 1;

	/**
	 * Returns at once; the config fields are filled later on a worker thread, so calls that read
	 * brandCode or travelBeeConfigFeed depend on that load having finished.
	 */
	public TravelBeeLoginController(Activity activity, String feedLinkKey) throws Exception {
		loadTravelBeeConfig(activity, feedLinkKey);
	}

	/**
	 * Shows a spinner, then on a worker thread builds the config model, fetches the feed named by
	 * feedLinkKey, and stores the model, the feed and its brand code in fields.
	 */
	private void loadTravelBeeConfig(final Activity activity, final String feedLinkKey) {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingMessage), true);
		new AsyncTask() {
			protected Object doInBackground(Object... objects) {
				Message message = new Message();
				try {
					travelBeeConfigModel = TravelBeeConfigModel.createTravelBeeConfigModel(activity.getApplicationContext());
					travelBeeConfigFeed = travelBeeConfigModel.getFeedData(feedLinkKey, activity.getApplicationContext());
					brandCode = travelBeeConfigFeed.brandCode;
				} catch (Exception e) {
					// If the load fails, the fields keep their earlier values (null on the first
					// load) and the user gets a connection error whose OK button closes the
					// activity.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					// Dialogs must be created on the UI thread
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showConnectionError(activity, R.string.connectToFacebookErrorTitle, R.string.connectToFacebookMessage);
						}
					});
				} finally {
					// Runs on success and on failure alike, so the spinner goes away either way.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				return null;
			}

			
		}.execute();
	}

	/**
	 * Unlike showErrorDialog, OK here finishes the activity, because the screen has no brand code
	 * or account URL without the config.
	 */
	private void showConnectionError(final Activity activity, int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message)
		.setCancelable(true)
		.setTitle(activity.getString(title))
		.setPositiveButton(activity.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				activity.finish();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Success means the returned feed has a null tbResponse. A non-null tbResponse is kept in
	 * message.obj so its server text can be shown. An exception sets FAILURE with obj left null.
	 */
	public void login(final TravelBeeActivity activity, final String username, final String password, final String latitude, final String longitude) {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingMessage), true);
		// Recorded before the request, so each attempt counts, whatever the outcome.
		activity.trackPageView("/Travelbee/TBLogin");
		new AsyncTask() {
			protected Object doInBackground(Object... objects) {
				Message message = new Message();
				try {
					TravelBeeItineraryListFeed travelBeeItineraryListFeed = TravelBeeModel.getInstance(activity).login(username, password, latitude, longitude, brandCode, activity.getApplicationContext());
					if (travelBeeItineraryListFeed.tbResponse == null) {
						message.what = SUCCESS;
					} else {
						message.what = FAILURE;
						message.obj = travelBeeItineraryListFeed.tbResponse;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = FAILURE;
				}
				return message;
			}

			// Runs on the UI thread, where dialogs can be shown and activities started.
			protected void onPostExecute(Object o) {
				Message message = (Message) o;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// For example, a server rejection puts a TBResponse in obj and shows its message,
				// while an exception leaves obj null and shows the generic login error string.
				if (message.what != SUCCESS) {
					TBResponse tbResponse = (TBResponse) message.obj;
					if (tbResponse != null) {
						showErrorDialog(activity, R.string.tbLoginError, tbResponse.message);
					} else {
						showErrorDialog(activity, R.string.tbLoginError, activity.getString(R.string.tbLoginErrorMessage));
					}
				} else {
					// A failure to save the token is only logged; the user still moves on to the
					// itineraries.
					try {
						saveTokenOnSuccessfulLogin(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					startItineraryActivity(activity);
				}
			}
		}.execute();
	}

	/**
	 * Writes only when no tb_token is stored yet, so an existing token is kept. The token comes
	 * from the model's current feed, which is the one the login just produced, and is URL-encoded
	 * as UTF-8, so for example "a/b=" is stored as "a%2Fb%3D".
	 */
	private void saveTokenOnSuccessfulLogin(Activity activity) throws Exception {
		if (!SharedPreferenceUtil.getInstance(activity).contains("tb_token")) {
			TravelBeeItineraryListFeed travelBeeItineraryListFeed = TravelBeeModel.getInstance(activity).getFeed();		    
			Log.i("TravelBeeLoginController", "Login successful. Writing token to SharedPreferences.");

			String token = URLEncoder.encode(travelBeeItineraryListFeed.token, "utf-8");
			Log.i("TravelBeeLoginController", "HTML Encoded token will be written to SharedPreferences.");

			SharedPreferenceUtil.getInstance(activity.getApplicationContext()).putString("tb_token", token);
		}
	}


	/**
	 * Works like the credentials login but authenticates with a token and does not write the token
	 * back on success.
	 */
	public void login(final TravelBeeActivity activity, final String token, final String latitude, final String longitude) {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingMessage), true);
		activity.trackPageView("/Travelbee/TBLogin");
		new AsyncTask() {
			protected Object doInBackground(Object... objects) {
				Message message = new Message();
				try {
					TravelBeeItineraryListFeed travelBeeItineraryListFeed = TravelBeeModel.getInstance(activity).login(token, latitude, longitude, brandCode, activity.getApplicationContext());
					if (travelBeeItineraryListFeed.tbResponse == null) {
						message.what = SUCCESS;
					} else {
						message.what = FAILURE;
						message.obj = travelBeeItineraryListFeed.tbResponse;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = FAILURE;
				}
				return message;
			}

			protected void onPostExecute(Object o) {
				Message message = (Message) o;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (message.what != SUCCESS) {
					TBResponse tbResponse = (TBResponse) message.obj;
					if (tbResponse != null) {
						showErrorDialog(activity, R.string.tbLoginError, tbResponse.message);
					} else {
						showErrorDialog(activity, R.string.tbLoginError, activity.getString(R.string.tbLoginErrorMessage));
					}
				} else {
					startItineraryActivity(activity);
				}
			}
		}.execute();
	}

	/**
	 * Parses the raw Facebook JSON for the account and the friend list into the pieces that
	 * facebookConnect sends. Success needs a null tbResponse and a non-empty feedListings. A null
	 * tbResponse with empty listings counts as a failure with obj null, so it shows the generic
	 * message.
	 */
	public void loginWithFacebookAccount(final TravelBeeActivity activity, final String fbAccountJsonResponse,
			final String fbFriendListJsonResponse, final String latitude, final String longitude) {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingMessage), true);
		activity.trackPageView("/Travelbee/FacebookLogin");
		new AsyncTask() {
			protected Object doInBackground(Object... objects) {
				Message message = new Message();
				try {
					String fbConnectAccountFragment = FacebookJsonUtil.parseUserAccountResponse(fbAccountJsonResponse);
					String fbFriendList = FacebookJsonUtil.parseFriendListResponse(fbFriendListJsonResponse);
					TravelBeeItineraryListFeed travelBeeItineraryListFeed = TravelBeeModel.getInstance(activity).facebookConnect(fbConnectAccountFragment, fbFriendList, latitude, longitude, brandCode, activity.getApplicationContext());
					if (travelBeeItineraryListFeed.tbResponse == null && travelBeeItineraryListFeed.feedListings != null &&
							!travelBeeItineraryListFeed.feedListings.isEmpty()) {
						// On success, the parsed friend list is kept on the returned feed for
						// later screens.
						travelBeeItineraryListFeed.faceBookFriendList = fbFriendList;
						message.what = SUCCESS;
					} else {
						message.what = FAILURE;
						message.obj = travelBeeItineraryListFeed.tbResponse;
					}
				} catch (FacebookError e) {
					// A FacebookError is handled exactly like any other exception: it is logged
					// and reported as a plain failure.
					e.printStackTrace();
					message.what = FAILURE;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = FAILURE;
				}
				return message;
			}

			protected void onPostExecute(Object o) {
				Message message = (Message) o;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (message.what != SUCCESS) {
					TBResponse tbResponse = (TBResponse) message.obj;
					if (tbResponse != null) {
						showErrorDialog(activity, R.string.tbLoginError, tbResponse.message);
					} else {
						showErrorDialog(activity, R.string.tbLoginError, activity.getString(R.string.tbLoginErrorMessage));
					}
				} else {
					try {
						// Records that this session came from Facebook before the shared token
						// save runs; an exception in either is only logged.
						SharedPreferenceUtil.getInstance(activity).putString("WAS_FACEBOOK_LOGIN", "true");
						saveTokenOnSuccessfulLogin(activity);
					} catch (Exception e) {
						e.printStackTrace();
					}
					startItineraryActivity(activity);
				}
			}
		}.execute();
	}

	/**
	 * The cast works for every caller in this class, since each passes a TravelBeeActivity; the
	 * listing screen gets that activity's formatted title as "title".
	 */
	private void startItineraryActivity(Activity activity) {
		Intent intent = new Intent(activity, TravelBeeItineraryListingActivity.class);
		intent.putExtra("title", ((TravelBeeActivity) activity).getFormatTitle());
		activity.startActivity(intent);
	}


	/**
	 * Reads the app id from properties on the first call only. When authorization completes, it
	 * makes two blocking Graph requests, "me" and "me/friends", logs both replies and passes them
	 * to loginWithFacebookAccount.
	 */
	public void fbAuthorize(final TravelBeeActivity activity, final String latitude, final String longitude) throws IOException {
		if (facebook == null) {
			String facebookAppId = LXPropertiesUtil.getProperty("travelbee.facebookappid", activity);
			facebook = new Facebook(facebookAppId);
		}

		facebook.authorize(activity, TravelBeeConstants.FACEBOOK_PERMISSIONS, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
				try {
					String userFacebookData = facebook.request("me");
					String userFaceBookFriends = facebook.request("me/friends");
					Log.i("Facebook User Information", userFacebookData);
					Log.i("Facebook User Friend Information", userFaceBookFriends);
					loginWithFacebookAccount(activity, userFacebookData, userFaceBookFriends, latitude, longitude);
				} catch (IOException e) {
					Log.e("Facebook API Error", "Error retrieving data from Facebook - " + e.getLocalizedMessage());
					e.printStackTrace();
				}
			}

			// Authorization errors are shown as toasts, and cancelling does nothing, so the user
			// stays on the current screen.
			public void onFacebookError(FacebookError e) {
				Toast.makeText(activity.getApplicationContext(), e.getErrorType(), 30).show();
			}

			public void onError(DialogError e) {
				Toast.makeText(activity.getApplicationContext(), e.getLocalizedMessage(), 30).show();
			}

			public void onCancel() {
			}
		});
	}

	/**
	 * The activity has to forward its activity result here so the Facebook dialog flow can finish;
	 * fbAuthorize must have run first, because that is where facebook is created.
	 */
	public void authorizeFacebookCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * OK only closes the dialog, so the user stays on this screen and can try again.
	 */
	private void showErrorDialog(Activity activity, int titleRes, String messageStr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(messageStr)
		.setCancelable(true)
		.setTitle(activity.getString(titleRes))
		.setPositiveButton(activity.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Asks for recommendations with just the brand code and location. It uses the same success
	 * rule, login error strings and navigation as the token login.
	 */
	public void recommend(final TravelBeeActivity activity, final String latitude, final String longitude) {
		progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.loadingMessage), true);
		activity.trackPageView("/Travelbee/Recommend");
		new AsyncTask() {
			protected Object doInBackground(Object... objects) {
				Message message = new Message();
				try {
					TravelBeeItineraryListFeed travelBeeItineraryListFeed = TravelBeeModel.getInstance(activity).recommend(brandCode, latitude, longitude, activity.getApplicationContext());
					if (travelBeeItineraryListFeed.tbResponse == null) {
						message.what = SUCCESS;
					} else {
						message.what = FAILURE;
						message.obj = travelBeeItineraryListFeed.tbResponse;
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = FAILURE;
				}
				return message;
			}

			protected void onPostExecute(Object o) {
				Message message = (Message) o;

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				if (message.what != SUCCESS) {
					TBResponse tbResponse = (TBResponse) message.obj;
					if (tbResponse != null) {
						showErrorDialog(activity, R.string.tbLoginError, tbResponse.message);
					} else {
						showErrorDialog(activity, R.string.tbLoginError, activity.getString(R.string.tbLoginErrorMessage));
					}
				} else {
					startItineraryActivity(activity);
				}
			}
		}.execute();
	}
	
	/**
	 * Opens the config feed's account URL with ACTION_VIEW, so it relies on the config load having
	 * succeeded.
	 */
	public void createAccount(TravelBeeActivity activity) {
		activity.trackPageView("/Travelbee/CreateAccount");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(travelBeeConfigFeed.url)));
	}
}
