/*
 * Shows a branded page whose content comes from a BrandFormatController built off the main thread.
 * While it loads, a spinner dialog is shown. The controller is built in a background task from the
 * inherited feedLinkKey and the screen metrics. Its result goes through a main-thread Handler,
 * which either installs the controller's layout or shows an error dialog that closes the activity
 * when its button is pressed. The controller field is the only hand-off between the background
 * task and the UI thread: it stays null if building failed.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.activities.controllers.BrandFormatController;

/**
 * Class to show the generic phone/tablet screen which is a branded page.
 */
public class BrandedActivity extends LXActivity implements GxObservable {

	/**
	 * Dismissed by whichever comes first: the handler, the setup catch block, or destroyActivity.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Values for Message.what, set in onPostExecute and read in handleMessage.
	 */
	private static final int LOAD_FAILED = 0;
	private static final int LOAD_SUCCESS = 1;
	private DisplayMetrics displayMetrics;
	/**
	 * Written only on the background thread, and left null if the constructor throws.
	 */
	private BrandFormatController brandFormatController;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		// The metrics must be filled before the task starts, because the background constructor
		// reads them.
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		initializeModelAndFeed();
	}

	private void initializeModelAndFeed() {
		try {
			progressDialog = ProgressDialog.show(this, "",
					getString(R.string.loadingMessage), true);
			AsyncTask<Void, Void, Void> initializeModelTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(final Void... arg0) {
					try {
						// Any exception is swallowed here, so a null field is the only sign of
						// failure.
						brandFormatController = new BrandFormatController(
								BrandedActivity.this, feedLinkKey,
								displayMetrics);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(final Void unused) {
					// onPostExecute already runs on the main thread, and the result is forwarded
					// as a message through the handler.
					Message message = new Message();
					if (brandFormatController == null) {
						message.what = LOAD_FAILED;
					} else {
						message.what = LOAD_SUCCESS;
					}
					loadBrandFormatHandler.sendMessage(message);
				}

			};

			initializeModelTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Show error
			showConnectionError();
		}

	}

	/**
	 * A Handler made with no Looper binds to the thread that builds this activity.
	 */
	private final Handler loadBrandFormatHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// The spinner goes away on every outcome, before the finishing check.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The user has left the screen; nothing is shown on its window.
			if (isFinishing()) {
				return;
			}
			if (msg.what == LOAD_FAILED) {
				// Show error
				showConnectionError();
			} else {
				try {
					// The controller's layout must become the content view before setUpBrandView
					// wires it to this activity. A failure in either step shows the error dialog.
					setContentView(brandFormatController.brandLayout);
					brandFormatController
							.setUpBrandView(BrandedActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					// Show error
					showConnectionError();
				}
			}
		}
	};

	@Override
	public void resumeActivity() {

	}

	@Override
	public void pauseActivity() {

	}

	@Override
	public void destroyActivity() {
		// A dialog still showing when its activity is destroyed would leak its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void addGxObservable() {
		// The simple class name is the key, and removeGxObservable must use the same key.
		activityController.addGxObservable(this.getClass().getSimpleName(),
				this);
	}

	@Override
	public void removeGxObservable() {
		activityController
				.removeGxObservable(this.getClass().getSimpleName());
	}

	@Override
	public void setPageViewValue() {
		pageViewValue = "/Brand";
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(MenuItem menuItem) {
		return activityController.optionItemSelected(this, menuItem);
	}

	/**
	 * The dialog is cancelable, so Back only closes it, while OK also finishes the activity.
	 */
	private void showConnectionError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connectToserverErrorMessage)
				.setCancelable(true)
				.setTitle(getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(getString(R.string.okButtonLabel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void resetContents() throws Exception {
		// Uses the controller from a successful load.
		brandFormatController.resetFeed();
	}

}
