/*
 * Shows an ad hoc custom page. createActivity loads its CustomFeed on the calling thread through a
 * new LXModel, keyed by the inherited feedLinkKey. The custom title bar is then labelled with that
 * key. resetContents resets the model and loads the feed again, then refreshes the title. Any
 * failure during setup shows an error dialog whose OK button finishes the activity.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.custom.CustomFeed;
import ie.velvinor.lx.model.LXModel;

/**
 * A Custom activity to show the phone/tablet screen (In Case, this will be Adhoc Page).
 */
public class DefaultCustomActivity extends LXActivity implements GxObservable {

	/** A reference to the progress bar. */
	private ProgressDialog mProgressDialog;

	/**
	 * Holds the feed returned for the CustomTab format. If the returned object is not a
	 * CustomFeed, the cast throws, and createActivity catches it.
	 */
	private CustomFeed mFeed;

	/**
	 * Stays null if the LXModel constructor throws, and resetContents tests for that case.
	 */
	private LXModel mLxModel;

	/**
	 * Result of requestWindowFeature. It decides whether setUpCustomTitleBar may touch the custom
	 * title.
	 */
	private boolean mCustomTitleSupported;

	@Override
	public void createActivity(final Bundle savedInstanceState) {

		try {
			// Android requires window features to be requested before setContentView.
			mCustomTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_custom);
			mLxModel = new LXModel(getApplicationContext());
			// Runs synchronously on the calling thread, with no progress dialog.
			mFeed = (CustomFeed) mLxModel.getFeedData(feedLinkKey,
					getApplicationContext(), FormatEnum.CustomTab);
			
			// title bar:
			setUpCustomTitleBar(feedLinkKey);
			
		} catch (Exception e) {
			// Every setup step above ends here on failure, including a bad cast.
			Log.w("LX", "createActivity", e);
			// Show error
			showConnectionError();
		}
	}

	@Override
	public void resetContents() throws Exception {
		// A null model means createActivity failed early; there is nothing to reset or reload.
		if (mLxModel != null) {
			// The model is reset first, and then mFeed is replaced by a fresh load for the same
			// key and format.
			mLxModel.reset();
			mFeed = (CustomFeed) mLxModel.getFeedData(feedLinkKey,
					getApplicationContext(), FormatEnum.CustomTab);
		}
		// Runs even when the model is null, so the title still shows the current key.
		setUpCustomTitleBar(feedLinkKey);
	}

	@Override
	public void pauseActivity() {
		// Only dismisses here; destroyActivity also clears the reference.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void resumeActivity() {
		// Nothing to do here.
	}

	@Override
	public void destroyActivity() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		System.gc();
	}

	@Override
	public void setPageViewValue() {
		pageViewValue = "/Gallery";
	}

	@Override
	public boolean createOptionsMenu(final Menu menu) {
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(final MenuItem menuItem) {
		return activityController.optionItemSelected(this, menuItem);
	}

	@Override
	public void addGxObservable() {
		// The simple class name is used as the registry key for both adding and removing.
		activityController.addGxObservable(this.getClass().getSimpleName(),
				this);
	}

	@Override
	public void removeGxObservable() {
		activityController
				.removeGxObservable(this.getClass().getSimpleName());
	}
	
	private void setUpCustomTitleBar(final String label) {
		// If the custom title feature was refused, the title is left as is. Otherwise titleCenter
		// is looked up after the custom title layout is installed.
		if (mCustomTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title_layout);
			TextView titleCenter = (TextView) findViewById(R.id.titleCenter);
			titleCenter.setText(label);
		}
	}
	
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



}
