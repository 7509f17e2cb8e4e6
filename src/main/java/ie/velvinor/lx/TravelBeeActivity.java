/*
 * Runs the TravelBee sign-in screen, which logs the user in by username and password, by Facebook
 * or with a stored token, and passes the current latitude and longitude when a location is known.
 * createActivity builds the login controller, wires the four image buttons and takes the shared
 * TravelBeeLocation singleton. resumeActivity must come after it, since it reads that singleton.
 * On each resume, saved preferences decide whether to ask for location permission, wait in the
 * background for a location fix, or log in at once. Every login path reads
 * travelBeeLocation.currentLocation, and locationLock is the monitor the background wait blocks
 * on.
 */
package ie.velvinor.lx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.activities.controllers.travelbee.TravelBeeLoginController;
import ie.velvinor.lx.model.travelbee.TravelBeeLocation;
import ie.velvinor.lx.util.SharedPreferenceUtil;
import ie.velvinor.lx.util.TravelBeeAnalyticsTracker;

import java.io.IOException;

public class TravelBeeActivity extends LXActivity {

	private TravelBeeLoginController travelBeeController;
	private ImageView loginImage;
	private EditText loginPasswordEditText;
	private EditText loginUsernameEditText;
	private boolean customTitleSupported;
	private ProgressDialog progressDialog;
	private String title;
	/**
	 * Monitor handed to registerTravelBeeWithLocationService and waited on by the background task
	 * in findUserLocation, so both sides must use this same object.
	 */
	private Object locationLock = new Object();
	private TravelBeeLocation travelBeeLocation;
	private ImageView facebookConnectImage;
	private boolean created = false;

	@Override
	public void createActivity(Bundle savedInstanceState) {

		// Main layout
		setContentView(R.layout.travelbee_main);
		// Null when the launching intent has no "title" extra; getFormatTitle returns it
		// unchanged.
		title = getIntent().getStringExtra("title");

		// Setup the controller
		try {
			// A failure here is only printed, so the buttons below are still wired.
			this.travelBeeController = new TravelBeeLoginController(this,
					feedLinkKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setupTravelBeeLoginButton();
		setupFacebookConnectButton();
		setupLetTBRecommendButton();
		setupCreateAccountButton();

		// Get the location singleton
		travelBeeLocation = TravelBeeLocation.getInstance();
	}

	private void setupLetTBRecommendButton() {
		ImageView letTBRecommendImage = (ImageView) findViewById(R.id.recommendImage);
		letTBRecommendImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				// Coordinates are sent as decimal strings, e.g. a latitude of 53.35 becomes
				// "53.35". Both are null together when there is no location yet.
				String latitude = travelBeeLocation.currentLocation != null ? Double
						.toString(travelBeeLocation.currentLocation
								.getLatitude()) : null;
				String longitude = travelBeeLocation.currentLocation != null ? Double
						.toString(travelBeeLocation.currentLocation
								.getLongitude()) : null;

				travelBeeController.recommend(TravelBeeActivity.this, latitude,
						longitude);
			}
		});

	}

	@Override
	public void resumeActivity() {

		// A non-null locationManager means this singleton was already registered with the location
		// service by findUserLocation.
		if (travelBeeLocation.locationManager != null) {
			// Update current location if TravelBee is monitoring location
			travelBeeLocation.setCurrentLocationIfBetter();
		}

		// Preferences hold the strings "true" or "false", and a missing key reads as "false".
		// Boolean.valueOf yields true only for "true", ignoring case.
		boolean hasPreviouslyAskedPermission = Boolean
				.valueOf(SharedPreferenceUtil.getInstance(this).getString(
						"TB_ASKED_PERMISSION", "false"));
		boolean allowAccessToLocation = Boolean.valueOf(SharedPreferenceUtil
				.getInstance(this).getString("TB_ALLOW_LOCATION", "false"));

		// First run, with neither key stored, asks. After "allow", both keys are "true" and later
		// resumes go straight to findUserLocation. After "don't allow", asked is "true" and allow
		// is "false", so later resumes log in without location.
		if (!hasPreviouslyAskedPermission) { // first run
			askToUseLocation();

		} else if (allowAccessToLocation) {
			findUserLocation(); // starts the login process

		} else {
			// Login user immediately (no location)
			loginUserIfPreviouslyLoggedIn();
		}

	}

	@Override
	public void pauseActivity() {

	}

	@Override
	public void destroyActivity() {
		// Dismissing here keeps the progress dialog from outliving the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void addGxObservable() {
		// Not required
	}

	@Override
	public void removeGxObservable() {
		// Not required
	}

	@Override
	public void setPageViewValue() {
		pageViewValue = "/Travelbee";
	}

	/**
	 * Tells the activity to prompt the user to use the apps
	 * location/geolocation
	 */
	private void askToUseLocation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String locationRequestTitle = getString(R.string.tbAskToUseLocationTitle);
		String locationRequestMessage = getString(R.string.tbAskToUseLocationMessage);
		builder.setMessage(locationRequestMessage)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.locationRequestOk),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// The flag is set on the shared singleton before the search
								// starts. The preferences are written afterwards, so the next
								// resume skips this dialog.
								travelBeeLocation.allowAccessToLocation = true;
								findUserLocation();

								// Store if the user chose to allow location
								SharedPreferenceUtil.getInstance(
										TravelBeeActivity.this).putString(
										"TB_ALLOW_LOCATION", "true");
								// Store if the user was asked
								SharedPreferenceUtil.getInstance(
										TravelBeeActivity.this).putString(
										"TB_ASKED_PERMISSION", "true");
							}
						})
				.setNegativeButton(getString(R.string.locationRequestDontAllow),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// Login after a refusal waits until the user presses OK on this
								// warning.
								showNoLocationWarning();

								// Store if the user chose not to allow location
								SharedPreferenceUtil.getInstance(
										TravelBeeActivity.this).putString(
										"TB_ALLOW_LOCATION", "false");
								// Store if the user was asked
								SharedPreferenceUtil.getInstance(
										TravelBeeActivity.this).putString(
										"TB_ASKED_PERMISSION", "true");
							}
						}).setTitle(locationRequestTitle);
		AlertDialog alert = builder.create();
		alert.show();

	}

	/** start the search for the user location */
	private void findUserLocation() {
		if (travelBeeLocation.locationManager == null) {
			travelBeeLocation.registerTravelBeeWithLocationService(this,
					locationLock);
		}

		// Kept in a field so that onPostExecute and destroyActivity can dismiss it.
		progressDialog = ProgressDialog.show(TravelBeeActivity.this, "",
				getString(R.string.tbFindingLocationMessage, true));

		// First we check if a location is already available
		AsyncTask asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... arg0) {

				// With a location already known, the wait is skipped and that location is returned
				// at once.
				if (travelBeeLocation.currentLocation == null) {
					// Only wait if no location already
					synchronized (locationLock) {
						try {
							// Waits at most 20000 ms (20 seconds) for a location. It returns
							// earlier only if another holder of locationLock calls notify on it.
							// An interrupt ends the wait early, and the code below still runs.
							// A fix that came before the lock was taken ends it at once.
							if (travelBeeLocation.currentLocation == null) {
								locationLock.wait(20000);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
					// Only runs once the wait ends, either by a notify or by the timeout, and only
					// if a location has arrived meanwhile.
					if (travelBeeLocation.currentLocation != null) {
						travelBeeLocation.setCurrentLocationIfBetter();
					}
				}
				// Null when no location arrived within the wait.
				return travelBeeLocation.currentLocation;
			}

			@Override
			protected void onPostExecute(Object result) {

				// The user has left the screen; its window, with the dialog, is gone.
				if (isFinishing()) {
					return;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// A missing location only shows an error. Login below still runs, with null
				// coordinates.
				if (result == null) {
					// Location not found
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TravelBeeActivity.this);
					builder.setMessage(
							getString(R.string.tbLocateUserError))
							.setCancelable(true);
					AlertDialog alert = builder.create();
					alert.show();
				}
				// Log the user in
				loginUserIfPreviouslyLoggedIn();

			}

		};
		asyncTask.execute();

	}

	/**
	 * Warn that TB will login the user without their location
	 */
	private void showNoLocationWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String locationWarningMessage = getString(R.string.tbNoLocationWarningMessage);
		builder.setMessage(locationWarningMessage)
				.setCancelable(true)
				.setPositiveButton(
						getString(R.string.okButtonLabel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								loginUserIfPreviouslyLoggedIn();
							}
						})
				.setTitle(getString(R.string.locationWarningTitle));
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Passes every activity result to the controller, which completes the Facebook
		// authorization started by fbAuthorize.
		travelBeeController.authorizeFacebookCallback(requestCode, resultCode,
				data);
	}

	private void setupCustomTitleBar() {
		// Does nothing unless customTitleSupported is true.
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title_layout);
			TextView txtCenter = (TextView) findViewById(R.id.titleCenter);
			txtCenter.setText(R.string.customTitle);
		}

	}

	private void setupTravelBeeLoginButton() {
		loginImage = (ImageView) findViewById(R.id.authLoginImage);
		loginPasswordEditText = (EditText) findViewById(R.id.loginPassword);
		loginUsernameEditText = (EditText) findViewById(R.id.loginUsername);
		loginImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				String latitude = travelBeeLocation.currentLocation != null ? Double
						.toString(travelBeeLocation.currentLocation
								.getLatitude()) : null;
				String longitude = travelBeeLocation.currentLocation != null ? Double
						.toString(travelBeeLocation.currentLocation
								.getLongitude()) : null;

				// Uses the five-argument login: typed username, typed password, then the
				// coordinates.
				travelBeeController.login(TravelBeeActivity.this,
						loginUsernameEditText.getText().toString(),
						loginPasswordEditText.getText().toString(), latitude,
						longitude);
			}
		});
	}

	private void setupFacebookConnectButton() {
		facebookConnectImage = (ImageView) findViewById(R.id.authFacebookConnectImage);
		facebookConnectImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String latitude = travelBeeLocation.currentLocation != null ? Double
						.toString(travelBeeLocation.currentLocation
								.getLatitude()) : null;
				String longitude = travelBeeLocation.currentLocation != null ? Double
						.toString(travelBeeLocation.currentLocation
								.getLongitude()) : null;

				try {
					travelBeeController.fbAuthorize(TravelBeeActivity.this,
							latitude, longitude);
				} catch (IOException e) {
					showErrorDialog(TravelBeeActivity.this);
				}

			}
		});

	}

	private void showErrorDialog(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.connectToserverErrorMessage)
				.setCancelable(true)
				.setTitle(activity.getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(activity.getString(R.string.okButtonLabel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Finishes the activity passed in, not the dialog, so the user
								// leaves the screen.
								activity.finish();

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void loginUserIfPreviouslyLoggedIn() {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil
				.getInstance(getApplicationContext());
		// Without a stored "tb_token" nothing happens, and the user must use one of the buttons.
		if (sharedPreferenceUtil.contains("tb_token")) {
			boolean wasFacebookLogin = Boolean.valueOf(sharedPreferenceUtil
					.getString("WAS_FACEBOOK_LOGIN", "false"));
			String token = sharedPreferenceUtil.getString("tb_token", null);			

			String latitude = travelBeeLocation.currentLocation != null ? Double
					.toString(travelBeeLocation.currentLocation.getLatitude())
					: null;
			String longitude = travelBeeLocation.currentLocation != null ? Double
					.toString(travelBeeLocation.currentLocation.getLongitude())
					: null;

			Log.i("TravelBeeActivity", "Auto-login with stored token");

			// A Facebook user is authorized again through fbAuthorize, which is not given the
			// stored token. Other users are logged in with the token through the four-argument
			// login.
			if (wasFacebookLogin) {
				try {
					travelBeeController.fbAuthorize(this, latitude, longitude);
				} catch (IOException e) {
					e.printStackTrace();
					showErrorDialog(this);
				}
			} else {
				travelBeeController.login(this, token, latitude, longitude);
			}
		}
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		// Menu handling is passed to the inherited activityController.
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(MenuItem item) {
		return activityController.optionItemSelected(this, item);
	}

	public void resetContents() throws Exception {

	}
	
	private void setupCreateAccountButton(){
		// The controller opens the account-creation flow; no location is passed here.
		ImageView createAccountButton = (ImageView) findViewById(R.id.createAccountImage);
		createAccountButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				travelBeeController.createAccount(TravelBeeActivity.this);
			}
		});
		
	}

	public String getFormatTitle() {
		return title;
	}

	public void trackPageView(String pageView) {
		// Page views are sent through TravelBeeAnalyticsTracker together with the inherited
		// activityController.
		TravelBeeAnalyticsTracker
				.trackPageView(this, activityController, pageView);
	}

}
