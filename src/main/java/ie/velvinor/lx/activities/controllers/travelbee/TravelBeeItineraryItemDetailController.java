/*
 * Loads one itinerary item's detail on an AsyncTask while a progress dialog is shown. The
 * background step creates the model, adds the device location only when this is permitted, and
 * fetches the feed. It passes a success or failure code to the UI thread inside a Message.
 * onPostExecute either hands the feed to the detail activity for rendering or shows an error
 * dialog that closes the activity. loadItemDetailSizedDrawable relies on the model that this load
 * creates.
 */
package ie.velvinor.lx.activities.controllers.travelbee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Message;

import ie.velvinor.lx.R;
import ie.velvinor.lx.TravelBeeItineraryDetailActivity;
import ie.velvinor.lx.feeds.travelbee.ItineraryItemDetailFeed;
import ie.velvinor.lx.model.travelbee.ItineraryItemDetailModel;
import ie.velvinor.lx.model.travelbee.TravelBeeLocation;

public class TravelBeeItineraryItemDetailController {

	/**
	 * Result codes carried in Message.what from doInBackground to onPostExecute.
	 */
	private static final int FAILURE = 0;
	private static final int SUCCESS = 1;
	private ItineraryItemDetailFeed itineraryItemDetailFeed;
	private ItineraryItemDetailModel itineraryItemDetailModel;
	private ProgressDialog progressDialog;

	/**
	 * Loads the itinerary item detail in the background and renders it,
	 * or shows an error dialog on failure.
	 */
	public void loadItineraryItemDetail(final Activity activity, String token, String placeId) {
		// The dialog is indeterminate and is dismissed on both the success path and the failure
		// path.
		progressDialog = ProgressDialog.show(activity, "",
				activity.getString(R.string.loadingMessage), true);
		
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				
				// The code starts as FAILURE, so an exception or an empty result leaves it at
				// FAILURE.
				int resultId = FAILURE;
				try {
					itineraryItemDetailModel = ItineraryItemDetailModel.createItineraryItemDetailModel(activity);

					String lat = null;
					String lon = null;
					// we need to send in the lat and lon only if 
					// 1- user has allowed us (via settings) to access the location
					// 2- device has retrieved user's location
					TravelBeeLocation travelBeeLocation = TravelBeeLocation.getInstance();
					// Both coordinates stay null unless location access is allowed and a fix
					// exists; for example, access that is allowed with no fix yet sends null.
					if ( 	travelBeeLocation.allowAccessToLocation && 
							travelBeeLocation.currentLocation != null)
					{
						lat = String.valueOf(travelBeeLocation.currentLocation.getLatitude());
						lon = String.valueOf(travelBeeLocation.currentLocation.getLongitude());
					}
					
					itineraryItemDetailFeed = itineraryItemDetailModel
							.loadItineraryItemDetail(token, placeId, lat, lon, activity.getApplicationContext());

					// Success requires at least one property; a load that does not throw but
					// returns null or empty props still counts as failure.
					if (itineraryItemDetailFeed.props != null && !itineraryItemDetailFeed.props.isEmpty()) {
						resultId = SUCCESS;
					}

				} catch (Exception e) {
					e.printStackTrace();
				} 
				Message message = new Message();
		     	message.what = resultId;
				return message;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				// This runs on the UI thread, so dialogs and views can be touched here.
				Message msg = (Message) result;
				if (msg.what == FAILURE) {
		     		showErrorDialog(activity, R.string.failedToLoadItineraryItemDetailTitle, R.string.failedToLoadItineraryItemDetailMessage);
		     	} else {
		     		// The view is rendered before the progress dialog is dismissed.
		     		setupDetailView(activity);
		     		if (progressDialog != null) {
		     			progressDialog.dismiss();
		     		}
		     	}
			};
		}.execute();  
	}

	private void setupDetailView(Activity activity) {
		// The note and the title come from the launching intent's extras, not from the feed.
		String note = activity.getIntent().getStringExtra(TravelBeeConstants.DETAIL_NOTE);
		// The cast below requires the activity to be a TravelBeeItineraryDetailActivity; any other
		// activity throws ClassCastException.
		String itineraryItemTitle = activity.getIntent().getStringExtra(TravelBeeConstants.ITINERARY_ITEM_TITLE);
		((TravelBeeItineraryDetailActivity) activity).renderDetailView(itineraryItemDetailFeed, note, itineraryItemTitle);
	}
	
	
	/**
	 * Show an error dialog when getting a connection error.
	 * 
	 * @param activity
	 *            - The activity
	 */
	private void showErrorDialog(final Activity activity, final int errorTitle, final int errorMessage) {
		
		// The progress dialog is dismissed first so that it does not stay above the alert.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(errorMessage).setCancelable(true).setTitle(activity.getString(errorTitle))
				.setPositiveButton(activity.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The OK button closes the activity; because the dialog is cancelable,
						// Back only dismisses the dialog.
						activity.finish();
					}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns null on any exception, including a call made before a load has created the model.
	 */
	public Drawable loadItemDetailSizedDrawable(String path, int w, int h, Context context) {
		Drawable returnValue = null;
		try {
			returnValue = itineraryItemDetailModel.loadItemDetailSizedImage(path, w, h, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}
}
