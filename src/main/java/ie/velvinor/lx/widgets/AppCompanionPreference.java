/*
 * Dialog preference for switching the app to another client, given a client id, username and
 * password. onBindDialogView fills the fields from saved preferences and wires a reset button. On
 * OK, onDialogClosed saves the entries and checks them through LXFeedManager on a background task,
 * then restarts the app or shows a toast. setActivityController must be called before the dialog
 * is used, since the restart and the progress dialog use the objects it stores. The credentials
 * are kept as plain strings in shared preferences under the AC keys.
 */
package ie.velvinor.lx.widgets;

import static ie.velvinor.lx.util.SharedPreferenceConstants.AC_CLIENTID;
import static ie.velvinor.lx.util.SharedPreferenceConstants.AC_PASSWORD;
import static ie.velvinor.lx.util.SharedPreferenceConstants.AC_USERNAME;
import static ie.velvinor.lx.util.SharedPreferenceConstants.ALT_APP_ID;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ie.velvinor.lx.PreferencesActivity;
import ie.velvinor.lx.R;
import ie.velvinor.lx.activities.ActivityController;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.util.SharedPreferenceUtil;

public class AppCompanionPreference extends DialogPreference {
	private EditText userNameEditText;
	private EditText clientIdEditText;
	private EditText passwordEditText;
	private ActivityController activityController;
	private Button resetButton;
	private PreferencesActivity preferencesActivity;
	
	
	public AppCompanionPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public AppCompanionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * Runs each time the dialog view is built, so the EditText fields read in onDialogClosed come
	 * from the latest view.
	 */
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);		
		final SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getContext());
		
		clientIdEditText = (EditText) view.findViewById(R.id.acClientId);
		
		// A field stays as inflated when nothing is saved for it.
		String savedClientId = sharedPreferenceUtil.getString(AC_CLIENTID, null);
		if (savedClientId != null) {
			clientIdEditText.setText(savedClientId);
		}		
		
		userNameEditText = (EditText) view.findViewById(R.id.acUsername);
		String savedUserName = sharedPreferenceUtil.getString(AC_USERNAME, null);
		if (savedUserName != null) {
			userNameEditText.setText(savedUserName);
		}
		
		passwordEditText = (EditText) view.findViewById(R.id.acPassword);
		String savedPassword = sharedPreferenceUtil.getString(AC_PASSWORD, null);
		if (savedPassword != null) {
			passwordEditText.setText(savedPassword);
		}
		
		resetButton = (Button) view.findViewById(R.id.acResetBtn);
		// Reset removes the client id both as text and as an int, along with the username and
		// password. It then dismisses the dialog and reloads the landing activity.
		resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clear child client id from shared preferences
				sharedPreferenceUtil.remove(ALT_APP_ID);
				sharedPreferenceUtil.remove(AC_CLIENTID);
				sharedPreferenceUtil.remove(AC_USERNAME);
				sharedPreferenceUtil.remove(AC_PASSWORD);
				
				// Dismiss dialog
				AppCompanionPreference.this.getDialog().dismiss();	
				
				// Restart
				restartApplication();
			}
		});
	}
 
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// A cancelled dialog changes nothing.
		if (positiveResult) {
			Log.i("AppCompanionPreference", "Changing Application client id");
			
			String clientId = clientIdEditText.getText().toString();
			String username = userNameEditText.getText().toString();
			String password = passwordEditText.getText().toString();
			
			// Fields holding only whitespace count as empty and are rejected. Values that pass are
			// saved untrimmed.
			if (clientId != null && clientId.trim().length() != 0
					&&
				username != null && username.trim().length() != 0
					&&
				password != null && password.trim().length() != 0) {
				
				// Verify that properties returned
				ProgressDialog progressDialog = null;
				// The credentials are saved before validation, so they stay stored even when the
				// check fails.
				try {
					saveEnteredCredentials(clientId, username, password);
					progressDialog = ProgressDialog.show(preferencesActivity,
		           			null, "One moment please...", true);
					final ProgressDialog finalProgressDialog = progressDialog;
					
					new AsyncTask<Object, Object, Object>() {
						
						@Override
						protected Object doInBackground(Object... params) {
							boolean returnsValidConfig = false;
							try {
								// Any exception here is swallowed, so it is reported the same way
								// as invalid credentials: as false.
								LXFeedManager lxFeedManager = LXFeedManager.getInstance(AppCompanionPreference.this.getContext());
								returnsValidConfig = lxFeedManager.returnsValidConfig(clientId , username, password);
							} catch (Exception e) {
								// Swallow any exceptions
								e.printStackTrace();
							}
							return returnsValidConfig;
						}
						
						@Override
						protected void onPostExecute(Object result) {
							finalProgressDialog.dismiss();
							
							// doInBackground always returns a boxed boolean, so the cast holds.
							if ((Boolean) result) {
								restartApplication();
							} else {
								Toast.makeText(AppCompanionPreference.this.getContext(), "Valid client data cannot be found for entered credentials. Please verify and retry.", Toast.LENGTH_LONG).show();
							}
						}
					}.execute();
				} catch (Exception e) {
					// Display toast
					e.printStackTrace();
					// Exceptions from saving or starting the task land here, including a
					// non-numeric client id. The dialog is dismissed if it had already been shown.
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(getContext(), "An error occurred retrieving client data for the entered credentials. Please verify credentials and retry.", Toast.LENGTH_LONG).show();				
				}
			
			} else {
				Toast.makeText(getContext(), "Failed to change client - All fields are mandatory.", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void saveEnteredCredentials(String clientId, String username,
			String password) {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getContext());
		sharedPreferenceUtil.putString(AC_CLIENTID, clientId);
		sharedPreferenceUtil.putString(AC_USERNAME, username);
		sharedPreferenceUtil.putString(AC_PASSWORD, password);
		// Parsing comes last, so for a non-numeric id the three text entries are already stored
		// when parseInt throws.
		sharedPreferenceUtil.putInt(ALT_APP_ID, Integer.parseInt(clientId));
	}

	/**
	 * Any failure, including a controller that was never set, is only logged.
	 */
	private void restartApplication() {
		try {
			activityController.reloadAndStartLandingActivity(preferencesActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setActivityController(ActivityController activityController, PreferencesActivity preferencesActivity) {
		this.activityController = activityController;
		this.preferencesActivity = preferencesActivity;
	}
}
