package ie.velvinor.lx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import ie.velvinor.lx.activities.ActivityController;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.LXLanguage;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.util.List;
import java.util.Locale;

public class LXLauncher extends Activity
{
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;

	/**
	 * Splash stays up at least 2000 ms; onTick runs every 100 ms to track elapsed time.
	 */
	private static final long MIN_SPLASH_TIME = 2 * 1000;
	private static boolean splashLoaded;
	private volatile long elapsedTime;
	private ImageView splashImageView;
	private LXFeedManager lxFeedManager;
	private Class<?> initialLaunchActivityClass;
	private final Object myLock = new Object();
	
   /**
	 * Called when the activity is first created or relaunched.
	 * 
	 */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //Setup the basics
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        //Setup the splash image
    	this.splashImageView = (ImageView) this.findViewById(R.id.Splash);
    	// Shown before loading starts so the splash covers the whole background load.
    	this.splashImageView.setVisibility(View.VISIBLE);
    	
		//Start the minimum time for the splash page
		CountDownTimer ct = new CountDownTimer(MIN_SPLASH_TIME, 100)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				LXLauncher.this.elapsedTime = MIN_SPLASH_TIME - millisUntilFinished;
			}
			
			@Override
			public void onFinish()
			{
				//Notify the background task that min splash screen time has elapsed
				synchronized (LXLauncher.this.myLock)
				{
					LXLauncher.this.elapsedTime = MIN_SPLASH_TIME;
					LXLauncher.this.myLock.notify();
				}
			}
		};
		
    	ct.start();
    	
    	// Model loading runs off the UI thread; onPostExecute brings the status back to it.
    	new AsyncTask<Void, Void, Message>()
    	{
    		@Override
    		protected Message doInBackground(Void... params)
    		{
    			int status;
    			
    			try
    			{
    				//Load the model
    				status = loadModel();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    				
    				//An error occurred. Try to rectify, and reload the model.
    				try
    				{
    					// Resets the feed manager and retries once; the retry's status is reported.
    					LXLauncher.this.lxFeedManager.reset();
    					status = loadModel();
    				}
    				catch (Exception e1)
    				{
    					//Show error message
    					status = LOAD_FAILURE;
    				}
    			}
    			
    			//Notify main UI thread with the model load success/failure status
    			Message message = new Message();
    			message.what = status;
    			
    			return message;
    		}
    		
    		private int loadModel() throws Exception
    		{
    			int status;
    			
				//Load the model
				LXLauncher.this.lxFeedManager = LXFeedManager.getInstance(getApplicationContext());
				LXLauncher.this.initialLaunchActivityClass = LXLauncher.this.lxFeedManager.getInitialLaunchActivity();
				status = LOAD_SUCCESS;
    			
    			//If model loading is completed before minumum splash screen duration, 
    			//then keep the splash screen displayed until the minimum splash screen time has elapsed.
    			if (elapsedTime < MIN_SPLASH_TIME)
    			{
    				synchronized (LXLauncher.this.myLock)
    				{
    					// Waits at most MIN_SPLASH_TIME, so a load that ends early holds here
    					// until the timer's onFinish notifies or the timeout passes. A load that
    					// ends after onFinish sees the full time elapsed and does not wait.
    					LXLauncher.this.myLock.wait(MIN_SPLASH_TIME);
    					
    					//Check that class to launch on successful bootstrapping was read
    					if (initialLaunchActivityClass == null)
    					{
    						// The null check only runs when the splash wait was taken; if loading
    						// outlasted the splash time, a null class still reports LOAD_SUCCESS.
    						status = LOAD_FAILURE;
    					}
    				}
    			}
    			
    			return status;
    		}
    		
    		@Override
    		protected void onPostExecute(Message message)
    		{
    			super.onPostExecute(message);
    			
    			// Passes the result to the handler on the UI thread, since dialogs and activity
    			// starts need that thread.
    			LXLauncher.this.splashHandler.sendMessage(message);
    		}
    	}.execute();
    }

    private final Handler splashHandler = new Handler()
	{
    	@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what)
			{
				case LOAD_SUCCESS:
					// Static flag read by onResume: when the user returns to this screen after a
					// launch, the launcher finishes itself.
					splashLoaded = true;
					
					//Prompt for the language of the app if it has not been set yet
					try
					{
						// A stored "LANGUAGE" key means a language was already picked, so the
						// first screen opens directly.
						if (!(SharedPreferenceUtil.getInstance(LXLauncher.this).contains("LANGUAGE")))
						{
							LXLauncher.this.showLanguageSelectionDialog();
						}
						else 
						{
							//No prompt for language is needed. Launch the first screen
							ActivityController activityController = ActivityController.createActivityController();
							activityController.startActivity(LXLauncher.this, initialLaunchActivityClass);
						}
					} 
					catch (Exception e)
					{
						e.printStackTrace();
						// Any failure while picking a language or starting the first screen ends
						// in the same server error dialog.
						showErrorDialog();
					}
					break;
					
				case LOAD_FAILURE:
					
					//Show error message if necessary
					showErrorDialog();
					break;
			}
		}
    	
    	private void showErrorDialog()
    	{
			AlertDialog.Builder builder = new AlertDialog.Builder(LXLauncher.this);
			
			builder.setMessage(R.string.connectToserverErrorMessage)
			       .setCancelable(true)
			       .setTitle(getString(R.string.connectToServerErrorTitle))
			       .setOnCancelListener(new DialogInterface.OnCancelListener()
			       {
						public void onCancel(DialogInterface dialog)
						{
							LXLauncher.this.finish();
						}
				   })
			       .setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() 
			       {	
						public void onClick(DialogInterface dialog, int id) 
						{
							// OK closes the launcher, as cancelling the dialog does.
							LXLauncher.this.finish();
						}
				   });
			
			AlertDialog alert = builder.create();
			alert.show();
    	}
	};

 	@Override
	protected void onPause()
	{
 		super.onPause();
	}
 	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.splashImageView = null;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
    	
		// True only after a successful load; clearing it first means later instances of the
		// launcher still show the splash.
		if (splashLoaded)
		{
			splashLoaded = false;
			this.finish();
		}
	}
	
	/*
	 * Allows the user choose the language to start the app in.
	 */
	private void showLanguageSelectionDialog() throws Exception
	{
		ConfigurationFeed configurationFeed = LXFeedManager.getInstance(this).getConfigurationFeed();
		
		//Confirm if language selection needed
		final List<LXLanguage> LXLanguageList = configurationFeed.languages;
		
		// One configured language is stored without asking. With a null or empty list nothing is
		// stored and the first screen starts.
		if ((LXLanguageList != null) && (LXLanguageList.size() == 1))
		{
			//Set language internally and launch the first screen
			LXLanguage language = LXLanguageList.get(0);
			SharedPreferenceUtil.getInstance(getApplicationContext()).putString("LANGUAGE", language.id);
			
			//Start the initial activity
			ActivityController activityController = ActivityController.createActivityController();
			activityController.startActivity(this, initialLaunchActivityClass);
		}
		else if ((LXLanguageList != null) && (LXLanguageList.size() > 1))
		{
			//Set the default as the default device language, or first in the list if not found
			String deviceLanguage = Locale.getDefault().getLanguage();
			
			//Show language list where user can choose
			CharSequence[] items = new CharSequence[LXLanguageList.size()];
			// Stays -1 when no label id matches the device language, so no item is preselected; if
			// several match, the last one wins.
			int selectedItem = -1; //Matching default device language
			for (int i=0; i < LXLanguageList.size(); i++)
			{
				LXLanguage language = LXLanguageList.get(i);
				items[i] = language.label;
				
				// Compares the language id with the device's ISO language code, such as "en",
				// ignoring case.
				if (deviceLanguage.equalsIgnoreCase(language.id))
				{
					selectedItem = i;
				}
			}
			
			// Holds the choice in a mutable field so the anonymous listeners, which can only use
			// final locals, can update and read it.
			final SelectedSingleChoiceItemHolder selectedSingleChoiceItemHolder = new SelectedSingleChoiceItemHolder();
			selectedSingleChoiceItemHolder.selectedItem  = selectedItem;
			
			//Use the builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.startLanguageSelectionTitle))
			.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() 
		    {
		        public void onClick(DialogInterface dialog, int item) 
		        {
		        	selectedSingleChoiceItemHolder.selectedItem = item;
		        }
		    })
			.setPositiveButton(R.string.okButtonLabel, new DialogInterface.OnClickListener() 
			{
		           public void onClick(DialogInterface dialogInterface, int i) 
		           {
		        	   //Fall back to the first language if nothing was chosen
		        	   int chosenIndex = selectedSingleChoiceItemHolder.selectedItem < 0 ? 0 : selectedSingleChoiceItemHolder.selectedItem;
		        	   LXLanguage chosenLanguage = LXLanguageList.get(chosenIndex);
		        	   
		        	   //Set language internally and launch the first screen
		        	   SharedPreferenceUtil.getInstance(getApplicationContext()).putString("LANGUAGE", chosenLanguage.id);
		        	   
			        	//Start the initial activity
			   			ActivityController activityController = ActivityController.createActivityController();
			   			activityController.startActivity(LXLauncher.this, initialLaunchActivityClass);
		           }
		    });
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		else
		{
			ActivityController activityController = ActivityController.createActivityController();
			activityController.startActivity(this, initialLaunchActivityClass);
		}
	}

	/**
	 * Starts at -1 to mean nothing chosen yet.
	 */
	private class SelectedSingleChoiceItemHolder
	{
		public int selectedItem;
		
		SelectedSingleChoiceItemHolder()
		{
			this.selectedItem = -1;
		}
	}
}
