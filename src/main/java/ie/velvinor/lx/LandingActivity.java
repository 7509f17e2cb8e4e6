/*
 * Shows the landing screen, picks a background effect from the "loading.effect" property, and for
 * every code except "4" slides in a swipe image whose animation end starts the start-up chain. The
 * chain runs in this order: a language choice when none is stored, then the push-notification
 * prompt or registration, then an IFeedLoader that starts the spinner and an AsyncTask which
 * resolves the first activity class. The task posts a Message to one of two Handlers. The
 * interactive handler turns the spinner into a bouncing arrow and waits for a right-to-left fling,
 * while the "4" handler goes straight to startApplication. The fields lxFeedManager,
 * initialLaunchActivityClass and hasSwiped carry state between the UI-thread callbacks and the
 * background load.
 */
package ie.velvinor.lx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import gcm.client.GCMUtility;

import ie.velvinor.lx.activities.ActivityController;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.LXLanguage;
import ie.velvinor.lx.feeds.config.Tab;
import ie.velvinor.lx.util.DeviceUUIDFactory;
import ie.velvinor.lx.util.LXLocationManager;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.SharedPreferenceUtil;
import ie.velvinor.lx.widgets.OnFlingGestureListener;
import ie.velvinor.lx.widgets.PanView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LandingActivity extends Activity { 

	/**
	 * Set true when the fling animation starts; onResume uses it to restore the swipe image and
	 * arrow, then clears it.
	 */
	private boolean hasSwiped = false;
	private TextView poweredByNameTextView;
	private TextView poweredByEmailTextView;
	private TextView poweredByPhoneTextView;
	private TextView poweredByWebTextView;
	private TextView poweredByTwitterTextView;
	/**
	 * Boolean.valueOf gives true only for "true" ignoring case, so any other value, including
	 * null, turns the icon off; only an exception from the read turns it on.
	 */
	private boolean showPoweredBy;
	private ViewFlipper viewFlipper;
	/**
	 * Stays null if LXFeedManager.getInstance throws, because initLxFeedManager only prints the
	 * trace.
	 */
	private LXFeedManager lxFeedManager;	
	private ImageView aboutUsImageView;
	private ImageView swipeArrowOrSpinnerImageView;
	private ImageView landingSwipeImageView;
	private PanView panView;
	/**
	 * Holds one of the codes below; any other value matches no branch in initializeLoadingEffect,
	 * so no background is made visible, yet the swipe flow still runs because it is not "4".
	 */
	private String loadingEffect;
	private ViewFlipper backgroundImageCarousel;
	private ImageView staticBackgroundImageView;
	/**
	 * Codes compared against the "loading.effect" property value; "1" is also used when reading
	 * the property throws IOException.
	 */
	private static final String PANNING = "1";
	private static final String CROSSFADE = "2";
	private static final String STATIC = "3";
	private static final String ORIGINAL = "4"; // "revert to original" option
	/**
	 * Kept so onResume can put it back after a fling has replaced the image with
	 * landing_swipe_arrow.
	 */
	private Bitmap croppedSwipeBitmap;
	GCMUtility pushNotifications;
	/**
	 * Sent as Message.what from the background load; neither handler reads msg.what, so success
	 * and failure take the same path.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;
	/**
	 * Written on the AsyncTask thread by loadModel and read in startApplication after a handler
	 * has run; stays null if both the initial and the default lookups throw.
	 */
	private Class initialLaunchActivityClass;
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unused")
		DeviceUUIDFactory uuidFactory = new DeviceUUIDFactory(getApplicationContext());
        
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.landing_layout); 
        
        final LXLocationManager lxLocationManager = LXLocationManager.getInstance();
        // Location services are registered at once, before any dialog or feed load.
        lxLocationManager.registerLocationServices(this);

        try {
            loadingEffect = LXPropertiesUtil.getProperty("loading.effect", getApplicationContext());
        } catch (IOException e1) {
            loadingEffect = PANNING;
        }  // default
        
        try {
            showPoweredBy = Boolean.valueOf(LXPropertiesUtil.getProperty("show.poweredby", getApplicationContext()));
        } catch (Exception e1) {
            showPoweredBy = true;
        }  // default
        
        // Must follow setContentView, since it looks up the background views by id.
        initializeLoadingEffect();
        
        // Code "4" skips the swipe image, logo, arrow and powered-by views entirely and only loads
        // content.
        if(!ORIGINAL.equals(loadingEffect)) {
            poweredByNameTextView = (TextView)findViewById(R.id.poweredByName);
            poweredByEmailTextView = (TextView)findViewById(R.id.poweredByEmail);
            poweredByPhoneTextView = (TextView)findViewById(R.id.poweredByPhone);
            poweredByWebTextView = (TextView)findViewById(R.id.poweredByWeb);
            poweredByTwitterTextView = (TextView)findViewById(R.id.poweredByTwitter);
                                       
            // This single view shows the spinner while loading and the bouncing arrow afterwards.
            swipeArrowOrSpinnerImageView = (ImageView)findViewById(R.id.swipeArrow);
            landingSwipeImageView = (ImageView)findViewById(R.id.landingSwipe);
            
          viewFlipper = (ViewFlipper)findViewById(R.id.landingScreenFlipper);
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
     
            //Crop the original bitmap so that it isn't outside the screen
            Bitmap swipeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.landing_swipe);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // 172 dp is converted to pixels for this screen, e.g. 344 px at a density of 2.0, and
            // is also used as the slide distance below.
            int SWIPE_WIDTH = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 172, displayMetrics);
            // Keeps the left SWIPE_WIDTH pixels at full height; createBitmap requires that width
            // to fit inside the decoded bitmap.
            croppedSwipeBitmap = Bitmap.createBitmap(swipeBitmap, 0, 0, SWIPE_WIDTH, swipeBitmap.getHeight());
            landingSwipeImageView.setImageBitmap(croppedSwipeBitmap);

            // Initialised before the animation starts so the manager exists when the language
            // dialog reads the configuration.
            initLxFeedManager();
            
            // Starts SWIPE_WIDTH pixels to the right and ends at its laid-out place; fill-after
            // keeps it there.
            TranslateAnimation swipeAnim = new TranslateAnimation(SWIPE_WIDTH, 0, 0, 0);  // slide to the left
            swipeAnim.setDuration(1000);
            swipeAnim.setFillAfter(true);
            // The end of this one-second slide is what starts the whole language, push and feed
            // chain.
            swipeAnim.setAnimationListener(new AnimationListener() {
       
                @Override public void onAnimationStart(Animation animation) {/*nothing*/}
       
                @SuppressWarnings("deprecation")
                @Override
                public void onAnimationEnd(Animation animation) {
                 // replace with spinner
                    Drawable drawable = getResources().getDrawable(R.drawable.spinner_black_48);
                    swipeArrowOrSpinnerImageView.setImageDrawable(drawable);
                    // Pivot values are absolute pixels, so the spinner turns about its intrinsic
                    // centre, two full turns every 2000 ms, repeating indefinitely.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 720, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setDuration(2000);
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(LandingActivity.this, R.anim.fade_in_anim);
                    fadeInAnimation.setFillAfter(true);
                    
                    // The set holds only the rotation; it is started on the arrow view once
                    // IFeedLoader.executeFeedLoad runs, not here.
                    AnimationSet animationSet = new AnimationSet(true);
                    animationSet.addAnimation(rotateAnimation);

                    // The interactive handler is passed so that the completed load leads to the
                    // swipe arrow, not straight into the app.
                    launchLangSelectionAndLoadContent(animationSet, interactiveAppPreloadCompletedHandler);
                }
       
                @Override public void onAnimationRepeat(Animation animation) {/*nothing*/}
            });
            
            // The logo is shown and slid in from 243 px to the left only for panning and
            // crossfade.
            if (CROSSFADE.equals(loadingEffect) || PANNING.equals(loadingEffect)) { 
                ImageView logoImageView = (ImageView)findViewById(R.id.landingLogo);
                logoImageView.setVisibility(View.VISIBLE);
                TranslateAnimation logoAnim = new TranslateAnimation(-243, 0, 0, 0);
                logoAnim.setDuration(1000);
                logoAnim.setFillAfter(true);
                logoImageView.startAnimation(logoAnim);
            }    
            
            landingSwipeImageView.startAnimation(swipeAnim);
            
        } else {
            // With no animation set, nothing visual starts; the original handler opens the app as
            // soon as the load posts its message.
            initLxFeedManager();
            launchLangSelectionAndLoadContent(null, originalAppPreloadCompletedHandler);
        }
    }
	
	/**
	 * Exceptions are printed and swallowed, leaving lxFeedManager null; callers that then
	 * dereference it throw, e.g. showLanguageSelectionDialog, whose exception reaches the error
	 * dialog.
	 */
	private void initLxFeedManager(){
	    try {
            lxFeedManager = LXFeedManager.getInstance(getApplicationContext());
        }catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * The language is asked for only when no "LANGUAGE" preference is stored. Any exception there
	 * is logged and shown as the connection error, whose OK or cancel closes the screen.
	 */
	private void launchLangSelectionAndLoadContent(AnimationSet animationSet, Handler handlerToUse){
	    // Once a language is stored, the configuration read and the dialog are skipped and the
	    // load starts directly.
	    if(!SharedPreferenceUtil.getInstance(this).contains("LANGUAGE")) {
            try {
                //show lang selection dialog if required
                showLanguageSelectionDialog(animationSet, handlerToUse); 
            } catch (Exception e) {
                e.printStackTrace();
                showErrorDialog();
            }
        }else {
            executeFeedLoad(animationSet, handlerToUse);
        }
	}
	
	/**
	 * Makes exactly one background view visible per known code; the views are found only in their
	 * own branch, so panView and the carousel stay null for other codes.
	 */
	private void initializeLoadingEffect(){
	    if(PANNING.equals(loadingEffect)) {  // default to panning
	        panView = (PanView)findViewById(R.id.panView);
            panView.setVisibility(View.VISIBLE);
        }else if(CROSSFADE.equals(loadingEffect)) {
         // Initialize ViewFlipper
            backgroundImageCarousel = (ViewFlipper)findViewById(R.id.backgroundImageCarousel);
            backgroundImageCarousel.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in_anim));
            backgroundImageCarousel.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out_anim));
            // The carousel flips itself every 5000 ms, fading between children.
            backgroundImageCarousel.setAutoStart(true);
            backgroundImageCarousel.setFlipInterval(5 * 1000);
            backgroundImageCarousel.setVisibility(View.VISIBLE);
        } else if(STATIC.equals(loadingEffect) || ORIGINAL.equals(loadingEffect)) {
            staticBackgroundImageView = (ImageView)findViewById(R.id.staticBackground);
            // "4" replaces the layout's static image with landing_original; "3" keeps whatever
            // image the layout sets.
            if(ORIGINAL.equals(loadingEffect)) {
                staticBackgroundImageView.setImageResource(R.drawable.landing_original);
            }
            staticBackgroundImageView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Wraps the spinner start and the background load in an IFeedLoader so the push step can run
	 * it after the user answers or after registration is set up.
	 */
	private void executeFeedLoad(final AnimationSet animationSet, final Handler handlerToUse) {
	    askUserPermissionToSendPushNotificationsOrExecuteLoad(new IFeedLoader(){
            @Override
            public void executeFeedLoad() {
                // The set is null on the "4" path, where there is no spinner.
                if(animationSet!=null) {
                    swipeArrowOrSpinnerImageView.startAnimation(animationSet);
                }
                
                (new AsyncTask<Void, Void, Message>() {
                    @Override
                    protected Message doInBackground(Void... objects) {
                        int status = LOAD_FAILURE;
                        // loadModel already catches failures of getInitialLaunchActivity, so this
                        // catch only sees exceptions from the default lookup or from a null
                        // manager.
                        try {
                            status = loadModel();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                // retry Reset
                                lxFeedManager.reset();
                                status = loadModel();
                            } catch (Exception e1) {
                                // continue
                            }
                        }

                        Message message = new Message();
                        message.what = status;
                        return message;
                    }
                    
                    // Returns LOAD_SUCCESS when the initial activity resolves; otherwise it stores
                    // the default activity and returns LOAD_FAILURE, throwing only if that
                    // fallback throws.
                    private int loadModel() throws Exception {
                        int status = LOAD_FAILURE;
                        try {
                            initialLaunchActivityClass = lxFeedManager.getInitialLaunchActivity(); 
                            status = LOAD_SUCCESS;
                        } catch (Exception e) {
                            e.printStackTrace();
                            initialLaunchActivityClass = lxFeedManager.getDefaultLaunchActivity();
                        }
                        return status;
                    }

                    @Override
                    protected void onPostExecute(Message message) {
                        super.onPostExecute(message);
                        // Both handlers were created with the activity on the UI thread, so
                        // handleMessage runs there as well.
                        handlerToUse.sendMessage(message);
                    }
                }).execute();
            }
	    });
	}
	
	/**
	 * The dialog appears only when the property equals "true" ignoring case and no answer is
	 * stored; otherwise the stored answer decides, and with none stored the default of true starts
	 * registration.
	 */
	private void askUserPermissionToSendPushNotificationsOrExecuteLoad(final IFeedLoader feedLoader){
        String allowPN = null;
        try {
            allowPN = LXPropertiesUtil.getProperty("allow.push.notifications", getApplicationContext());
        } catch (IOException ignored) {
        }
        
        final SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getApplicationContext());

        // Only presence is checked, so a stored false counts as answered just as a stored true
        // does.
        boolean previouslySelected = sharedPreferenceUtil.contains("allow.push.notifications");

        //show dialog if we are allowing push notifications, and the user has not already selected (but only do it once per install)
        if("true".equalsIgnoreCase(allowPN) && !previouslySelected){


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setTitle(R.string.pushNotificationTitle)
                    .setMessage(R.string.pushNotificationRequestMessage)
                    .setPositiveButton(R.string.okButtonLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startRegistrationService(sharedPreferenceUtil, feedLoader); 
                        }
                    })
                    .setNegativeButton(R.string.noButtonLabel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Storing false means later launches skip both the dialog and
                            // registration and go straight to the load.
                            sharedPreferenceUtil.putBoolean("allow.push.notifications", false);
                            feedLoader.executeFeedLoad();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();

        }else{
            if(sharedPreferenceUtil.getBoolean("allow.push.notifications", true)) {
                startRegistrationService(sharedPreferenceUtil, feedLoader);
            }else{
                feedLoader.executeFeedLoad();
            }
        }
	}
	
	/**
	 * Stores true, builds the register and unregister URLs, creates the GCMUtility, then runs the
	 * feed load.
	 */
	private void startRegistrationService(SharedPreferenceUtil sharedPreferenceUtil, IFeedLoader feedLoader){
        String c2dmSenderId = null;
        try {
            // The sender id stays null when the property read throws; construction still goes
            // ahead.
            c2dmSenderId = LXPropertiesUtil.getProperty("c2dm.sender.id", getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("GCM", "no sender id");
        }
        sharedPreferenceUtil.putBoolean("allow.push.notifications", true);
        
        String url = null;
        String clientId = null;
        String lxVersionNumber = null;
        try {
            // A failure of any of these three reads replaces url with the fallback below; clientId
            // or lxVersionNumber may then still be null.
            url = LXPropertiesUtil.getProperty("lx.server", this);
            clientId = LXPropertiesUtil.getProperty("client.key", this);
            lxVersionNumber = LXPropertiesUtil.getProperty("lx.version", this);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("RegistrationTask", "Unable to read server url from properties. Defaulting to feed.feedhost.example");
            // The %s is filled with the client key by String.format below.
            url = "http://feed.feedhost.example/config.page?id=%s";
        }

        url = url.replace("config.page", "registerdevice.page");
        url = String.format(url, clientId);
        
        // With version "2" this gives "...registerdevice.page?id=abc&vr=2&os=android&dt=", ending
        // in an empty dt parameter.
        String registrationServiceUrl = url + "&vr=" + lxVersionNumber + "&os=android&dt=";
        // Derived from the finished register URL, so both share the same id, version and os
        // parameters.
        String unRegisterServiceUrl = registrationServiceUrl.replace("registerdevice.page", "unregisterdevice.page");
        
        Log.i("RegistrationTask", "Constructed registration service url " + registrationServiceUrl);
        Log.i("RegistrationTask", "Constructed unregistration service url " + unRegisterServiceUrl);

        // The instance is kept in a field, and the load starts only after it has been created.
        this.pushNotifications = new GCMUtility(getApplicationContext(), c2dmSenderId, registrationServiceUrl, unRegisterServiceUrl);
        //execute feed load
        feedLoader.executeFeedLoad();
	}
	
	/**
	 * Lets the permission step run the load after an asynchronous dialog answer as well as
	 * directly.
	 */
	private interface IFeedLoader {
	    void executeFeedLoad();
	}
	
    @Override
	protected void onStart() {
        super.onStart();
    }
    
    /**
     * Runs for success and failure alike; it swaps the spinner for the arrow, enables the swipe
     * and about-us listeners, and starts panning when a PanView exists.
     */
    private Handler interactiveAppPreloadCompletedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TranslateAnimation arrowTranslate = new TranslateAnimation( 20, 0, 0, 0);  // slide to the left
            arrowTranslate.setDuration(1000);
            // With REVERSE, each repeat alternates between moving from 20 px to 0 and back, one
            // second each way, until cleared.
            arrowTranslate.setRepeatCount(TranslateAnimation.INFINITE);
            arrowTranslate.setRepeatMode(TranslateAnimation.REVERSE);
            
            Animation fadeInAnimation = AnimationUtils.loadAnimation(LandingActivity.this, R.anim.fade_in_anim);
            fadeInAnimation.setFillAfter(true);
            
            final Animation fadeOutAnimation = AnimationUtils.loadAnimation(LandingActivity.this, R.anim.fade_out_anim);
            
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(fadeInAnimation);
            animationSet.addAnimation(arrowTranslate);
            
            // Stops the endlessly repeating spinner rotation before the arrow image is set.
            swipeArrowOrSpinnerImageView.clearAnimation();
            swipeArrowOrSpinnerImageView.startAnimation(fadeOutAnimation);
            
            swipeArrowOrSpinnerImageView.setImageResource(R.drawable.landing_arrow);
            swipeArrowOrSpinnerImageView.startAnimation(animationSet);
            enableSwipeListener();
            // Called on every load completion, but its null check attaches the touch listener only
            // once.
            enableAboutUsOnTouchListener();
            if(panView!=null) {
                panView.pan();
            }
        }
    };
    
    /**
     * Used only by the "4" path: the screen opens the app as soon as the load finishes, with no
     * swipe.
     */
    private Handler originalAppPreloadCompletedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startApplication();
        }
    };
    
	 @Override
	 protected void onPause() {
	     super.onPause();
	     // The PanView exists only for the panning effect; its bitmap resources are released here.
	     if(panView!= null) {
	         panView.pause();
	         panView.recycle();
	     }
		 // The screen always finishes when paused, including when startApplication opens the next
		 // activity.
		 this.finish();
	 }
	 
	 @Override
	 protected void onResume() {
	     super.onResume();
	     // Undoes the fling's changes: the cropped image and the arrow return and panning
	     // restarts.
	     if(hasSwiped) {
             landingSwipeImageView.setImageBitmap(croppedSwipeBitmap);
             swipeArrowOrSpinnerImageView.setVisibility(ImageView.VISIBLE);
             hasSwiped = false;
             if(panView!=null) {
                 panView.pan();
             }
         }
	 }
	 
	 /**
	  * Runs its body only the first time, because aboutUsImageView is assigned before the
	  * showPoweredBy check.
	  */
	 private void enableAboutUsOnTouchListener() {
	     if(aboutUsImageView == null) {
	         aboutUsImageView = (ImageView)findViewById(R.id.poweredByIcon);
             if(showPoweredBy) {
                 aboutUsImageView.setVisibility(View.VISIBLE);
                 aboutUsImageView.setOnTouchListener(new OnTouchListener() {
                   @Override
                   public boolean onTouch(View view, MotionEvent motionEvent) {
                                                     
                         // Each touch fills only the rows whose property has a usable value, then
                         // flips to the powered-by page.
                         showHidePoweredByFieldLayout(poweredByNameTextView, "poweredby.name", R.id.poweredByNameLayout);
                         showHidePoweredByFieldLayout(poweredByEmailTextView, "poweredby.email", R.id.poweredByEmailLayout);
                         showHidePoweredByFieldLayout(poweredByWebTextView, "poweredby.web", R.id.poweredByWebLayout);
                         showHidePoweredByFieldLayout(poweredByPhoneTextView, "poweredby.phone", R.id.poweredByPhoneLayout);
                         showHidePoweredByFieldLayout(poweredByTwitterTextView, "poweredby.twitter", R.id.poweredByTwitterLayout);
                       
                   viewFlipper.showNext();
                       
                         // Returning false leaves the touch event unconsumed.
                         return false;
                   }
                   
                   private String getPoweredByProperty(String propName) {
                       String propValue = null;
                       try {
                           propValue = LXPropertiesUtil.getProperty(propName, LandingActivity.this);
                       } catch (IOException e) {
                           // ignore
                       }
                       return propValue;
                   }
                   
                   private void showHidePoweredByFieldLayout(TextView poweredByTextView, String propKey, int layoutRes) {
                       String propValue = getPoweredByProperty(propKey);
                       // A null value, from a failed read, or a single-character value leaves the
                       // row hidden, e.g. "-" shows nothing.
                       if(propValue != null && propValue.length() > 1) {
                           poweredByTextView.setText(propValue);
                           findViewById(layoutRes).setVisibility(View.VISIBLE);
                       }
                   }
                 });
             }
	     }
	 }
	 
	 @Override
	 public void onBackPressed() {
		 // In the "4" effect viewFlipper is never assigned, so Back closes the screen there.
		 if(viewFlipper != null && viewFlipper.getDisplayedChild() == 1) {
			 viewFlipper.showPrevious();
		 }
		 else {
			 super.onBackPressed();
		 }
	 }
	 
	 /**
	  * Only a right-to-left fling does anything; the other three directions are no-ops.
	  */
	 private void enableSwipeListener() {
	     landingSwipeImageView.setOnTouchListener(new OnFlingGestureListener() {

             @Override
             public void onRightToLeft() {
                 // Slides from 200 px right to rest without fill-after; hasSwiped is set as it
                 // starts, and its end opens the app.
                 TranslateAnimation swipeAnim = new TranslateAnimation(200, 0, 0, 0);  // slide to the left
                 swipeAnim.setDuration(1000);
                 swipeAnim.setFillAfter(false);
                 swipeAnim.setAnimationListener(new AnimationListener() {

                     @Override
                     public void onAnimationStart(Animation animation) {
                         hasSwiped = true; 
                     }

                     @Override
                     public void onAnimationEnd(Animation animation) {
                         startApplication();                    
                     }

                     @Override
                     public void onAnimationRepeat(Animation animation) {/*nothing*/}
                 });
                 
                 // now that fling has been detected, stop the swipe arrow
                 swipeArrowOrSpinnerImageView.clearAnimation();
                 // The arrow is hidden and the swipe image replaced before the slide, and onResume
                 // reverses both.
                 swipeArrowOrSpinnerImageView.setVisibility(ImageView.INVISIBLE);
                 landingSwipeImageView.setImageResource(R.drawable.landing_swipe_arrow);
                 
                 landingSwipeImageView.startAnimation(swipeAnim);
             }

            @Override
            public void onLeftToRight() {
                //disable this
            }

            @Override
            public void onBottomToTop() {
                //disable this
            }

            @Override
            public void onTopToBottom() {
                //disable this
            }         
         });
     }
	
	/**
	 * Chooses the next activity from the "notification.payload" extra: an absent extra or "0"
	 * opens the resolved start activity, and any other value is looked up as a tab id.
	 */
	private void startApplication(){
	    final ActivityController activityController = ActivityController.createActivityController();
        final String notificationTabId = getIntent().getStringExtra("notification.payload");
        if(notificationTabId != null && !"0".equals(notificationTabId)) {
            try {
                //launch activity related to the payload
                if(lxFeedManager==null) {
                   // Retried here because the earlier initialisation may have left the manager
                   // null.
                   initLxFeedManager();
                }
                final Tab tab = lxFeedManager.getConfigurationFeed().getTabMatchingId(notificationTabId);
                if(tab==null) {
                    //no relevant tab found - launch initial activity
                    activityController.startActivity(this, initialLaunchActivityClass);
                }else{
                    activityController.startOrIgnoreItemSelection(this, tab.formatEnum.activityClazz, tab.label);
                }
            }catch(IllegalArgumentException e) {
                // An IllegalArgumentException from the lookup also falls back to the start
                // activity.
                e.printStackTrace();
                activityController.startActivity(this, initialLaunchActivityClass);
            }
        }else {
            activityController.startActivity(this, initialLaunchActivityClass);
        }
        finish();
        // Android applies a custom transition only when this call comes right after startActivity
        // or finish.
        overridePendingTransition(R.anim.slide_left,R.anim.fade_out_anim);
	}
	
	private void showErrorDialog(){
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Cancelable, so Back reaches the cancel listener and also closes the screen.
        builder.setMessage(R.string.connectToserverErrorMessage)
               .setCancelable(true)
               .setTitle(getString(R.string.connectToServerErrorTitle))
               .setOnCancelListener(new DialogInterface.OnCancelListener() {
                   public void onCancel(DialogInterface dialog) {
                       finish();
                   }
               })
               .setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       finish();
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
	}
	
	/**
	 * A mutable holder lets the anonymous click listeners update the selection, since captured
	 * locals must be final.
	 */
	private class SelectedSingleChoiceItemHolder { public int selectedItem = -1; };
	
	private void showLanguageSelectionDialog(final AnimationSet animationSet, final Handler handlerToUse) throws Exception {
	    // Any exception from the configuration read propagates to
	    // launchLangSelectionAndLoadContent, which shows the error dialog.
	    final ConfigurationFeed configurationFeed = lxFeedManager.getConfiguration(false);
	    final List<LXLanguage> LXLanguageList = configurationFeed.languages;
	    // Exactly one language is stored without asking. An empty or null list shows no dialog and
	    // stores none before the load.
	    if(LXLanguageList!=null && LXLanguageList.size()==1) {
	        final LXLanguage language = LXLanguageList.get(0);
	        SharedPreferenceUtil.getInstance(getApplicationContext()).putString("LANGUAGE", language.id);
	        executeFeedLoad(animationSet, handlerToUse);
	        
        }else{
            if(LXLanguageList!=null && LXLanguageList.size() > 1) {
                // Preselects the language whose id equals the device language code ignoring case;
                // when several match, the last index wins.
                final String deviceLanguage = Locale.getDefault().getLanguage();
                CharSequence[] items = new CharSequence[LXLanguageList.size()];
                LXLanguage language;
                int selectedItem = -1;
                for(int i=0; i<LXLanguageList.size(); i++) {
                    language = LXLanguageList.get(i);
                    items[i] = language.label;
                    // Example: device "fr" with ids "en" and "fr" preselects index 1; with no
                    // match selectedItem stays -1 and no row is checked.
                    if(deviceLanguage.equalsIgnoreCase(language.id)) {
                        selectedItem = i;
                    }
                }
                
                final SelectedSingleChoiceItemHolder selectedSingleChoiceItemHolder = new SelectedSingleChoiceItemHolder(); 
                selectedSingleChoiceItemHolder.selectedItem = selectedItem;
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder
                    .setTitle(getString(R.string.startLanguageSelectionTitle))
                        .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {                        
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Tapping a row only records the index; nothing is stored until OK is
                            // pressed.
                            selectedSingleChoiceItemHolder.selectedItem = item;                
                        }
                    })
                        .setPositiveButton(R.string.okButtonLabel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            // If OK is pressed with nothing selected, the first language is taken.
                            final LXLanguage chosenLanguage = LXLanguageList.get(Math.max(selectedSingleChoiceItemHolder.selectedItem, 0));
                            // The stored id also makes later launches skip this dialog through the
                            // "LANGUAGE" check.
                            SharedPreferenceUtil.getInstance(getApplicationContext()).putString("LANGUAGE", chosenLanguage.id);
                            executeFeedLoad(animationSet, handlerToUse);
                        }
                    });
                final AlertDialog alert = builder.create();
                alert.show();
            }else{
                // An empty or null list goes straight to the load without storing a language.
                executeFeedLoad(animationSet, handlerToUse);
            }
        }
	}
}
