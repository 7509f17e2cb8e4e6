package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.activities.controllers.WelcomeFormatController;

/**
 * Entry screen. It builds WelcomeFormatController off the UI thread behind a progress dialog, then
 * sets up the view.
 */
public class WelcomeActivity extends LXActivity implements GxObservable {

	private WelcomeFormatController welcomeFormatController;
	private ProgressDialog progressDialog;
	private static final int LOAD_FAILED = 0;
	private static final int LOAD_SUCCESS = 1;
	
	private boolean customTitleSupported;
	private DisplayMetrics displayMetrics;

	/** Dismisses the progress dialog and shows the loaded view or an error on the UI thread */
	private final Handler welcomeFormatHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is dismissed before either result is shown.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			/** Loading the controller failed **/
			if(msg.what == LOAD_FAILED ){
				showConnectionError();
			}else{
				try {
					welcomeFormatController.setUpView(WelcomeActivity.this, customTitleSupported);
				} catch (Exception e) {
					e.printStackTrace();
					showConnectionError();
				}
			}
			
		}
	};
	
	public void createActivity(Bundle savedInstanceState) {
		
		// This must be requested before setContentView. The flag is passed on to the controller's
		// setUpView.
		this.customTitleSupported = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		setContentView(R.layout.welcome_layout);
		
		initializeModelAndFeed();
	}
	
	private void initializeModelAndFeed(){
		try {
			
			progressDialog = ProgressDialog.show(this, "", getString(R.string.loadingMessage), true);
			
			// Create an instance of AsyncTask anonymously
			AsyncTask<Void, Void, Void> asyncTask =
			  // Generic types: <types of parameters sent to doInBackground(...), types of parameters sent to publishProgress(...),
		      //                 type of the data returned from doInBackground and onPostExecute>
			  new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... arg0) {
					// Create the controller in the calling activity context.
					try
			        {
			            // A failure here leaves welcomeFormatController null, and onPostExecute
			            // turns that into LOAD_FAILED.
			            welcomeFormatController = new WelcomeFormatController(WelcomeActivity.this, feedLinkKey, displayMetrics);
			        }
			        catch (Exception e)
			        {
			            Log.e("WelcomeActivity", "Failed to load data from controller: " + e.getLocalizedMessage());
			            e.printStackTrace();
			            welcomeFormatController = null;
			        }
					return null;
				}
				
				/**
			     * Runs on the UI thread after doInBackground is finished.
			     * @param result the value returned by doInBackground()
			     */
			    @Override
			    protected void onPostExecute(Void result) {
			    	// onPostExecute already runs on the UI thread. Posting to the handler queues
			    	// the work for the next loop pass.
			    	Message message = new Message();
		    		if(welcomeFormatController == null){
		    			message.what = LOAD_FAILED;
		    		}else{
		    			message.what = LOAD_SUCCESS;
		    		}
		    		welcomeFormatHandler.sendMessage(message);
			    }
				
		       
			};
			asyncTask.execute(new Void[0]);
			
		} catch (Exception e) {
			e.printStackTrace();
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			showConnectionError();
		}
		
	}

	private void showConnectionError(){
		// Display a dialog notifying the user of the connection failure.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connectToserverErrorMessage)
		       .setCancelable(true)
		       .setTitle(this.getString(R.string.connectToServerErrorTitle))
		       .setPositiveButton(this.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                // Closing the error dialog ends the activity, because nothing can be shown
		                // without the loaded controller.
		                finish();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void destroyActivity() {
		
	}

	public void resumeActivity() {
		
	}

	@Override
	public void pauseActivity() {
	
	}
	
	@Override
	public void addGxObservable() {
		this.activityController.addGxObservable(this.getClass().getSimpleName(), this);
	}

	@Override
	public void removeGxObservable() {
		this.activityController.removeGxObservable(this.getClass().getSimpleName());
		
	}

	@Override
	public void setPageViewValue() {
		this.pageViewValue = "/Welcome";
	}	
	
	@Override
	public boolean createOptionsMenu(Menu menu) {
		
		this.activityController.createOptionsMenu(this, menu);
		
		String key = this.getClass().getSimpleName();
		this.activityController.addMenuItem(key, R.string.galleryMenuEmailTitle, R.string.galleryMenuEmailTitle, android.R.drawable.ic_menu_send);
		return true;
	}
	
	@Override
	public boolean optionsItemSelected(MenuItem item) {
		boolean menuHandled = this.activityController.optionItemSelected(this, item);
		switch (item.getItemId()) {
		case R.string.galleryMenuEmailTitle:
			// welcomeFormatController is null if loading failed; there is then nothing to forward.
			if (welcomeFormatController != null) {
				welcomeFormatController.forwardToAFriend(this);
			}
			menuHandled = true;
			break;
		default:
			// Do nothing, if not one of the above.
			break;
		}
		return menuHandled;
	}
	
	@Override
	public void resetContents() throws Exception {
		// Resets the feed and then reloads, showing the progress dialog again while it runs.
		welcomeFormatController.resetFeed();
		/** Reinitialise everything again **/
		initializeModelAndFeed();
	}

}
