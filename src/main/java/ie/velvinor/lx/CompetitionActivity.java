/*
 * Shows a competition offer as a card that the user taps to flip between a message side and a code
 * side. createActivity binds the views and calls initializeModelAndFeed, which loads the feed on a
 * background AsyncTask and posts LOAD_SUCCESS or LOAD_FAILURE to loadActivityHandler. That handler
 * fills the texts, requests the card and banner images, and sets up the call and book-now buttons.
 * Each card tap starts a 3D rotation and, after 300 ms, posts TAPCARD1 or TAPCARD2 to
 * transitionHandler, which swaps the action buttons, the info text and the code text. isFirstImage
 * records which side is showing, and resetContents reloads the feed and returns to the first side.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.animation.DisplayNextView;
import ie.velvinor.lx.animation.Flip3dAnimation;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.offer.BookingEngine;
import ie.velvinor.lx.feeds.offer.CompetitionFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.EmailUtil;
import ie.velvinor.lx.util.FacebookUtil;
import ie.velvinor.lx.util.ImageLoaderExecutor;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.SharedPreferenceUtil;
import ie.velvinor.lx.widgets.ActionItem;
import ie.velvinor.lx.widgets.QuickAction;
import ie.velvinor.lx.widgets.QuickActionWrapper;

public class CompetitionActivity extends LXActivity implements GxObservable{

	/** Constant variables */
	private static final int TAPCARD1 = 0;
	/**
	 * Message codes for transitionHandler: TAPCARD1 (0) reveals the code side after a tap on the
	 * message side, and TAPCARD2 (1) returns to the message side.
	 */
	private static final int TAPCARD2 = 1;
	/**
	 * Property key read through LXPropertiesUtil at the end of createActivity; its value gates the
	 * Facebook share action.
	 */
	public static final String LX_FACEBOOK_APP_ID = "lx.facebookappid";
    /**
     * Status codes that the background load returns and onPostExecute forwards to
     * loadActivityHandler.
     */
    private static final int LOAD_SUCCESS = 1;
    private static final int LOAD_FAILURE = 2;
	
	/** Model classes */
	private LXModel lxModel;
	
	/** Feed related classes */
	private CompetitionFeed competitionFeed;
	
	/** Activity related members*/
	private boolean showNavigationButton;
    private String lxFacebookAppId;
    private DisplayMetrics displayMetrics;
	private ProgressDialog progressDialog;
	/**
	 * True while the message side is showing; each card tap toggles it, and resetContents sets it
	 * back to true.
	 */
	private boolean isFirstImage = true;
    /**
     * Overwritten in createActivity from the "competition.redeemed" property; when true, viewing
     * an online competition's code is recorded in shared preferences.
     */
    private boolean markRedeemed = true;

	/** UI Components */
	private TextView infoText;
	private TextView codeText;
	private ImageView cardImage;
	private RelativeLayout emailButtonLayout;
    private RelativeLayout callButtonLayout;
    private RelativeLayout bookNowButtonLayout;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	private Flip3dAnimation cardRotation;
	private Flip3dAnimation textRotation;
	private AnimationSet redeemedAnim;
    private TextView redeemedTextView;
    private ImageView bannerImageView;
    /**
     * Set by setShowBookNowButton on a successful load; TAPCARD1 and TAPCARD2 only fade the
     * book-now button in or out when it is true.
     */
    private boolean showBookNowButton;
    private TextView competitionTitleText;
    /**
     * Set on LOAD_SUCCESS when the offer's phone number is non-null and non-empty; every fade of
     * the call button is gated on it.
     */
    private boolean hasPhoneNumber = false;
	
	@Override
	public void createActivity(Bundle savedInstanceState) {
		try{
			setContentView(R.layout.competition_layout);  
			
			// The metrics must be captured before any load finishes, because scaleToDimension
			// reads them when the QR image URL is built.
			displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            bookNowButtonLayout = (RelativeLayout)findViewById(R.id.bookNowBtnLayout);
            // Kept hidden until the feed supplies a booking URL and the card has been flipped to
            // its code side.
            bookNowButtonLayout.setVisibility(View.GONE);

            bannerImageView = (ImageView)findViewById(R.id.competitionBanner);
            competitionTitleText = (TextView)findViewById(R.id.competitionTitle);
			cardImage = (ImageView)findViewById(R.id.giftImageFront);
			fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
			fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
			infoText = (TextView)findViewById(R.id.status_text);
			codeText = (TextView)findViewById(R.id.codePanel);
            emailButtonLayout = (RelativeLayout)findViewById(R.id.emailBtnLayout);
            callButtonLayout = (RelativeLayout)findViewById(R.id.callBtnLayout);

            // Boolean.valueOf yields true only for "true" in any letter case, so a missing
            // property (null) disables redeemed tracking.
            markRedeemed = Boolean.valueOf(LXPropertiesUtil.getProperty("competition.redeemed", getApplicationContext()));

            emailButtonLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					EmailUtil.sendEmailNowEmail(CompetitionActivity.this, competitionFeed);
				}
				
			});

			// Returns at once; the feed arrives later through loadActivityHandler, so
			// competitionFeed stays null until then, which is why the card click handler checks
			// it.
			initializeModelAndFeed();
			// Hides the action buttons and fades in the card and info text, so the activity starts
			// on the message side.
			setViewElementsInitialVisibility();
			
			// Set click listener for right card flip toggle
			cardImage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0) {
					// The card does nothing until the feed has loaded, as when a pause dismissed
					// the loading dialog or the load failed.
					if (competitionFeed == null) {
						return;
					}
					// On the message side, the info text fades out and the card turns toward the
					// code side; otherwise the buttons fade out and the card turns back.
					if (isFirstImage){
						infoText.startAnimation(fadeOutAnimation);
						infoText.setVisibility(View.GONE);
						// Delay the transition so the fade animation can run first
						Message transistionMsg = new Message();
						transistionMsg.what = TAPCARD1;
						// The 300 ms delay matches the 300 ms rotation set in
						// initializeAnimations, so the content swap in transitionHandler happens
						// as the turn ends.
						transitionHandler.sendMessageDelayed(transistionMsg, 300);
						// Rotates from 0 to 90 degrees; isFirstImage is toggled only after this
						// call, so the animations are built with the side shown before the tap.
						applyRotation(0, 90);
						isFirstImage = !isFirstImage;
					}
					else {
						emailButtonLayout.startAnimation(fadeOutAnimation);
                        // The call button was only made visible when a phone number exists, so it
                        // is only faded out in that case.
                        if(hasPhoneNumber) {
                            callButtonLayout.startAnimation(fadeOutAnimation);
                        }
                        bookNowButtonLayout.startAnimation(fadeOutAnimation);
						Message transistionMsg = new Message();
						transistionMsg.what = TAPCARD2;
						transitionHandler.sendMessageDelayed(transistionMsg, 300);
						// A negative end angle turns the card back the opposite way to the forward
						// flip.
						applyRotation(0, -90);
						isFirstImage = !isFirstImage;
					}					
				}
			});
            // Read last, so if an earlier step throws, the id stays null and the Facebook action
            // shows a toast instead of sharing.
            lxFacebookAppId = LXPropertiesUtil.getProperty(LX_FACEBOOK_APP_ID, this);
		}
		catch(Exception e){
			// Any setup failure is logged and answered with the error dialog, whose OK button
			// finishes the activity.
			Log.w("LX", "createActivity", e);
			showConnectionError();
		}
	}

    // Set views to their initial visibility
	private void setViewElementsInitialVisibility(){
        // The redeemed stamp animation keeps its last frame (fillAfter), so it must be cleared
        // before the view returns to the first side.
        if(redeemedTextView!=null){
            redeemedTextView.clearAnimation();
        }
        // All three action buttons start hidden; TAPCARD1 shows them later, subject to
        // hasPhoneNumber and showBookNowButton.
        bookNowButtonLayout.setVisibility(View.GONE);
		callButtonLayout.setVisibility(View.GONE);
		emailButtonLayout.setVisibility(View.GONE);

		cardImage.startAnimation(fadeInAnimation);
		cardImage.setVisibility(View.VISIBLE);

		infoText.startAnimation(fadeInAnimation);
		infoText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views; it receives
	 * the message built in doInBackground.
	 */
	private final Handler loadActivityHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            switch(msg.what){
                case LOAD_SUCCESS:
                    // A number counts only when it is non-null and non-empty; this also decides
                    // whether the call button gets a listener.
                    hasPhoneNumber = competitionFeed.getExclusiveOffer().getPhoneNumber() != null &&
                            competitionFeed.getExclusiveOffer().getPhoneNumber().length() > 0;
                    codeText.setText(competitionFeed.getExclusiveOffer().getCardMessage());
                    infoText.setText(competitionFeed.getExclusiveOffer().getMessage());
                    competitionTitleText.setText(competitionFeed.getExclusiveOffer().getTitle());
                    if(hasPhoneNumber == false){
                        callButtonLayout.setVisibility(View.GONE);
                    }
                    else {
                        callButtonLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                performDial();
                            }
                        });
                    }

                    // An automatic QR image URL gets a size suffix appended; without one, the
                    // offer image path is resolved against the feed's base location.
                    String cardImageUrl = competitionFeed.getExclusiveOffer().getAutomaticQRImage();
                    if(cardImageUrl == null || cardImageUrl.length() == 0){
                        //we need code number with code mesage.
                        cardImageUrl = competitionFeed.getBaseLocation() + competitionFeed.getExclusiveOffer().getOfferImage();
                    }
                    else {
                        //we have image url. Lets scale it.
                        int imageWidth = scaleToDimension(210);
                        int imageHeight = scaleToDimension(180);
                        // applyDimension multiplies dip by density and the cast truncates: at
                        // density 1.5, 210x180 dip becomes the suffix "315x270".
                        cardImageUrl += Integer.toString(imageWidth) + "x" + Integer.toString(imageHeight);
                    }
                    String baseUrl = competitionFeed.getBaseLocation();
                    String bannerImageUrl = baseUrl + competitionFeed.getExclusiveOffer().getBannerImage();

                    ImageLoaderExecutor loader = ImageLoaderExecutor.getInstance();
                    // Both image callbacks ignore a null result, so a failed download leaves the
                    // view's current drawable in place.
                    loader.execute(cardImageUrl, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            if(msg.obj != null) {
                                cardImage.setImageDrawable((Drawable)msg.obj);
                            }
                        }
                    }, getApplicationContext());

                    loader.execute(bannerImageUrl, new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            if(msg.obj != null){
                                // In full-screen mode, the banner becomes the container background
                                // and the banner view goes INVISIBLE, which keeps its layout
                                // space; otherwise the container turns white and the banner view
                                // shows the image.
                                if(competitionFeed.getExclusiveOffer().useFullScreenImage()){
                                    bannerImageView.setVisibility(View.INVISIBLE);
                                    findViewById(R.id.competitionContainer).setBackgroundDrawable((Drawable)msg.obj);
                                    if(competitionFeed.getExclusiveOffer().getMessage() != null && competitionFeed.getExclusiveOffer().getMessage().length() > 0){
                                        // Bitmap.createBitmap needs both sizes above zero, so the
                                        // translucent backing depends on infoText having been laid
                                        // out when the banner arrives.
                                        int height = infoText.getHeight();
                                        int width = infoText.getWidth();
                                        infoText.setBackgroundDrawable(new BitmapDrawable(getRoundedCornerBitmap(height, width)));
                                    }
                                }
                                else {
                                    bannerImageView.setVisibility(View.VISIBLE);
                                    findViewById(R.id.competitionContainer).setBackgroundResource(R.color.white);
                                    bannerImageView.setImageDrawable((Drawable)msg.obj);
                                }
                            }
                        }
                    }, getApplicationContext());

                    // Evaluated before any flip, so TAPCARD1 already knows whether the book-now
                    // button may be shown.
                    setShowBookNowButton();
                    // Builds the email and Facebook share actions and their click listeners.
                    setShareNowButton();

                    // Null-checked because progressDialog is only assigned in
                    // initializeModelAndFeed; pauseActivity may already have dismissed it.
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    break;
                // A failed load dismisses the progress dialog and offers only the error dialog,
                // whose OK button closes the activity.
                case LOAD_FAILURE:

                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    showConnectionError();
                    break;
                default:
                    break;
		}
	}

    // Creates a rounded corner bitmap
    private Bitmap getRoundedCornerBitmap(int height, int width){
        // Draws onto a transparent ARGB_8888 bitmap of the given size: a white rounded rectangle
        // at alpha 125 of 255 (about 49% opaque) with corners of radius 20 px.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.argb(125, 255, 255, 255);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundP = 20;

        paint.setAntiAlias(true);
        // Fills the canvas with fully transparent pixels, so only the rounded rectangle shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundP, roundP, paint);

        return output;
    }

    // Converts a dip value to pixels for the current display
    private int scaleToDimension(float value){
        // Converts dip to pixels with the display density; for example, 180 dip at density 2.0
        // gives 360 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                displayMetrics);
        }

		// Cancelable, so Back dismisses the dialog without finishing; only the OK button finishes
		// the activity.
		private void showConnectionError(){
			AlertDialog.Builder builder = new AlertDialog.Builder(CompetitionActivity.this);
			builder.setMessage(R.string.connectToserverErrorMessage)
				   .setCancelable(true)
				   .setTitle(CompetitionActivity.this.getString(R.string.connectToServerErrorTitle))
				   .setPositiveButton(CompetitionActivity.this.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						CompetitionActivity.this.finish();
					}
				});
			AlertDialog alert = builder.create();
			alert.show();	
		}
		};

    /**
     * Runs on the main thread after the 300 ms delay queued by a card tap, and swaps what each
     * side of the card shows.
     */
    private final Handler transitionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TAPCARD1: {
                    emailButtonLayout.startAnimation(fadeInAnimation);
                    emailButtonLayout.setVisibility(View.VISIBLE);
                    if(hasPhoneNumber) {
                        callButtonLayout.startAnimation(fadeInAnimation);
                        callButtonLayout.setVisibility(View.VISIBLE);
                    }
                    if(showBookNowButton ){
                        bookNowButtonLayout.startAnimation(fadeInAnimation);
                        bookNowButtonLayout.setVisibility(View.VISIBLE);
                    }

                    // Online competitions never show the code on the card; codeText is cleared,
                    // and with markRedeemed set, the view is recorded under a key.
                    if(competitionFeed.isOnlineCompetition()) {
                    if(markRedeemed) {

                    // The key joins feedLinkKey, the offer title and the code: title "Win" with
                    // code "A1" gives feedLinkKey + "WinA1".
                    String redeemedLink = feedLinkKey + competitionFeed.getExclusiveOffer().getTitle()
                    + competitionFeed.getExclusiveOffer().getCode();

                    // The first viewing stores "REDEEMED" under the key; any later viewing finds
                    // it and plays the redeemed stamp instead.
                    if (SharedPreferenceUtil.getInstance(getApplicationContext()).contains(redeemedLink)) {//Already redeemed
                        if(redeemedTextView==null){
                            redeemedTextView = (TextView) findViewById(R.id.redeemedTextView);
                        }

                        redeemedAnim = (AnimationSet) AnimationUtils.loadAnimation(
                        CompetitionActivity.this, R.anim.comp_redeemed);
                        // fillAfter keeps the stamp on screen after the animation ends, until
                        // TAPCARD2 or setViewElementsInitialVisibility clears it.
                        redeemedAnim.setFillAfter(true);

                        redeemedTextView.startAnimation(redeemedAnim);
                    } else {
                        SharedPreferenceUtil.getInstance(getApplicationContext()).putString(redeemedLink, "REDEEMED");
                            }
                    }

                        codeText.setText("");
                    } else {
                        // Offline competitions show the code itself on the card.
                        codeText.setText(competitionFeed.getExclusiveOffer().getCode());
                    }

                    // Records that the code side was viewed, whether or not the competition is
                    // online.
                    activityController.trackPageView("/CodeViewed", getApplicationContext());
                    break;
                    }
                case TAPCARD2:{
                    // Removes the held redeemed stamp before the message side returns.
                    if(redeemedTextView != null){
                        redeemedTextView.clearAnimation();
                    }
                    emailButtonLayout.startAnimation(fadeOutAnimation);
                    emailButtonLayout.setVisibility(View.GONE);
                    if(hasPhoneNumber) {
                        callButtonLayout.startAnimation(fadeOutAnimation);
                        callButtonLayout.setVisibility(View.GONE);
                    }
                    if(showBookNowButton ){
                        bookNowButtonLayout.startAnimation(fadeOutAnimation);
                        bookNowButtonLayout.setVisibility(View.GONE);
                    }
                    infoText.startAnimation(fadeInAnimation);
                    infoText.setVisibility(View.VISIBLE);
                    // Restores the card message that LOAD_SUCCESS first placed in codeText.
                    codeText.setText(competitionFeed.getExclusiveOffer().getCardMessage());
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void initializeModelAndFeed(){
        // Indeterminate progress dialog; it is dismissed by loadActivityHandler, pauseActivity or
        // destroyActivity, whichever comes first.
        progressDialog = ProgressDialog.show(CompetitionActivity.this, "", getString(R.string.loadingMessage), true);
        new AsyncTask<Void, Void, Message>(){

            @Override
            protected Message doInBackground(Void... params) {
                int status = LOAD_FAILURE;
                try{
                    // Runs off the main thread; a new LXModel is made on each load, and
                    // competitionFeed is assigned here and read on the main thread only after
                    // onPostExecute.
                    lxModel= new LXModel(getApplicationContext());
                    competitionFeed = (CompetitionFeed)lxModel.getFeedData(feedLinkKey, getApplicationContext(), FormatEnum.Competition);
                    status = LOAD_SUCCESS;
                }
                catch (Exception e) {
                    // Any exception, including a failed cast of the feed, leaves status at
                    // LOAD_FAILURE.
                    e.printStackTrace();
                }
                Message loadMessage = new Message();
                loadMessage.what = status;
                return loadMessage;
            }

            @Override
            protected void onPostExecute(Message result) {
                super.onPostExecute(result);
                // onPostExecute runs on the main thread and hands the status to
                // loadActivityHandler, so the view updates happen in one place.
                loadActivityHandler.sendMessage(result);
            }

        }.execute();
    }

    /**
     * Used by createActivity's catch block; the OK button finishes the activity, and Back only
     * dismisses the dialog.
     */
    private void showConnectionError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(CompetitionActivity.this);
        builder.setMessage(R.string.connectToserverErrorMessage)
        .setCancelable(true)
        .setTitle(this.getString(R.string.connectToServerErrorTitle))
        .setPositiveButton(this.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {

                           @Override
                           public void onClick(DialogInterface dialog, int id) {
                           finish();
                           }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Submit to the booking engine.
     * @param bookingEngineUrl
     */
    private void submitToBookingEngine(String bookingEngineUrl){
        try{
            // The page view is tracked before launch; any exception from starting the ACTION_VIEW
            // activity, such as no app to open the URL, is only logged.
            activityController.trackPageView("/Booking", getApplicationContext());
            startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(bookingEngineUrl)));
        }
        catch(Exception e){
            Log.w("LX", "submitToBookingEngine", e);
        }
    }

    private void setShareNowButton(){
        // The wrapper's dismiss calls quickAction.dismiss, so setQuickAction must have been called
        // with a non-null QuickAction before either action is clicked.
        final QuickActionWrapper quickActionWrapper = new QuickActionWrapper(){

            QuickAction quickAction;

            /**
             * Dimiss the quick action dialog
             */
            @Override
            public void dismiss() {
                quickAction.dismiss();
            }

            /**
             * Set the quick action.
             * @param quickAction the quick action
             */
            @Override
            public void setQuickAction(QuickAction quickAction) {
                this.quickAction = quickAction;
            }
        };


        ActionItem emailAction = new ActionItem(getResources().getDrawable(R.drawable.quick_action_btn_mail));
        emailAction.setTitle("Email");
        emailAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sends the share email for the loaded feed, then closes the quick action.
                EmailUtil.sendShareNowEmail(CompetitionActivity.this, competitionFeed);
                quickActionWrapper.dismiss();
            }
        });

        ActionItem facebookAction = new ActionItem(getResources().getDrawable(R.drawable.quick_action_btn_fb));
        facebookAction.setTitle("Facebook");
        facebookAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sharing needs a non-empty app id; otherwise a toast explains that Facebook
                // sharing is unavailable.
                if(lxFacebookAppId != null && lxFacebookAppId.length() != 0){
                    FacebookUtil.shareOfferToFacebook(CompetitionActivity.this, lxFacebookAppId, competitionFeed);
                }
                else {
                    Toast.makeText(CompetitionActivity.this, "Unable to share to Facebook at this time.", 20).show();
                }
                quickActionWrapper.dismiss();

            }
        });
    }

    private void setShowBookNowButton(){
        BookingEngine bookingEngine = competitionFeed.getBookingEngine();
        // The Book Now button is only enabled when the booking engine has a non-empty URL.
        showBookNowButton = (bookingEngine != null) && (bookingEngine.getUrl() != null && bookingEngine.getUrl().length() > 0);
        if(showBookNowButton){
            //Show the button
            bookNowButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    BookingEngine bookingEngine = competitionFeed.getBookingEngine();
                    // The URL is built on each click from the current feed. With URL U, hotel
                    // param "hid"=42, coupon param "promo" and code X9, the result is
                    // "U?hid=42&promo=X9".
                    StringBuilder bookingEngineUrlBuilder = new StringBuilder(bookingEngine.getUrl());
                    boolean hasQuery = false;
                    String hotelIdParam = bookingEngine.getHotelIdentifierParam();
                    // The hotel parameter is appended only when both name and value are non-empty
                    // and neither is "na" in any letter case.
                    if(hotelIdParam != null && hotelIdParam.length() > 0 && !hotelIdParam.equalsIgnoreCase("na")){
                        String hotelIdValue = bookingEngine.getHotelIdentifierValue();
                        if(hotelIdValue != null && hotelIdValue.length() > 0 && !hotelIdValue.equalsIgnoreCase("na")){
                            bookingEngineUrlBuilder.append("?").append(hotelIdParam).append("=").append(hotelIdValue);
                            // hasQuery records that a query string exists, so the coupon
                            // parameter is joined with "&" instead of "?".
                            hasQuery = true;
                        }
                    }

                    // Only "yes" in any letter case turns on promo handling; any other value opens
                    // the bare URL.
                    if("yes".equalsIgnoreCase(bookingEngine.getUsePromoCode())){
                        //pass the code as a URL parameter, or remind the user of it
                        String couponCodeParam = bookingEngine.getCouponCodeParam();
                        // With a coupon parameter, the code travels in the URL; without one, a
                        // dialog tells the user the code, and only its OK button continues to the
                        // booking page.
                        if(couponCodeParam != null && couponCodeParam.length() != 0){
                            if(!hasQuery){
                                bookingEngineUrlBuilder.append("?");
                            }
                            else {
                                bookingEngineUrlBuilder.append("&");
                            }
                            bookingEngineUrlBuilder.append(couponCodeParam).append("=").append(competitionFeed.getExclusiveOffer().getCode());
                            submitToBookingEngine(bookingEngineUrlBuilder.toString());
                        }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CompetitionActivity.this);
                        String promoReminder = getString(R.string.offerPromoReminder);
                        // The reminder string resource is a format string that receives the offer
                        // code.
                        promoReminder = String.format(promoReminder, competitionFeed.getExclusiveOffer().getCode());
                        builder.setMessage(promoReminder)
                        .setCancelable(true)
                        .setPositiveButton(CompetitionActivity.this.getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
                                           @Override
                                           public void onClick(DialogInterface dialog, int id) {
                                           submitToBookingEngine(bookingEngineUrlBuilder.toString());
                                           }
                                           })
                        .setTitle(CompetitionActivity.this.getString(R.string.offerPromoReminderTitle));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    }
                    else {
                        submitToBookingEngine(bookingEngineUrlBuilder.toString());
                    }
                }
            });
        }
    }

	@Override
	public void resumeActivity() {

	}

	@Override
	public void pauseActivity() {
        // Pausing dismisses the dialog but not the load, so loadActivityHandler still fills the
        // views when the task finishes.
        if(progressDialog != null){
            progressDialog.dismiss();
    }
	}

	@Override
	public void destroyActivity() {
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}

	@Override
	public void addGxObservable() {
		// Registers under the simple class name "CompetitionActivity"; removeGxObservable uses the
		// same key.
		activityController.addGxObservable(this.getClass().getSimpleName(), this);
	}

	@Override
	public void removeGxObservable() {
		activityController.removeGxObservable(this.getClass().getSimpleName());
	}

	@Override
	public void setPageViewValue() {
		// Path this activity reports for its page view.
		pageViewValue= "/Competition";
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(MenuItem item) {
		return activityController.optionItemSelected(this, item);
	}
	
	/**
	 * Perform the Android call function using a standard Intent
	 */
	private void performDial(){
		activityController.trackPageView("/CallingNumber", getApplicationContext());
		// ACTION_DIAL opens the dialer with the offer's number filled in; the user still has to
		// place the call.
		startActivity((new Intent(android.content.Intent.ACTION_DIAL,Uri.parse("tel:" + competitionFeed.getExclusiveOffer().getPhoneNumber()))));
			
	}
	
	private void applyRotation(float start, float end) {

		// New animations are built on every tap, because the pivot points depend on current view
		// sizes and DisplayNextView takes isFirstImage when it is created.
		initializeAnimations(start, end);
		
		if (isFirstImage) {
			cardImage.startAnimation(cardRotation);
			codeText.startAnimation(textRotation);
		} else {
			cardImage.startAnimation(cardRotation);
			codeText.startAnimation(textRotation);
		}
	}
	
	private void initializeAnimations(float start, float end) {
		final float centerX;
		final float centerY;
		final float codeTextCenterX;
		final float codeTextCenterY;

		// First let's find the center location for both sides
	    centerX = cardImage.getWidth() / 2.0f;
	    centerY = cardImage.getHeight() / 2.0f;
	    
	    //Let's find the center location for the text so we start it on the correct location.
	    codeTextCenterX = codeText.getWidth() / 2.0f;
	    codeTextCenterY = codeText.getHeight() / 2.0f;
	    
	    // Create a new 3D rotation with the supplied parameter
	    // The animation listener is used to trigger the next 3D card flip animation
	    cardRotation = new Flip3dAnimation(start, end, centerX, centerY);
	    cardRotation.setDuration(300);
	    cardRotation.setFillAfter(true);
	    cardRotation.setInterpolator(new AccelerateInterpolator());
	    // Given the side shown before the tap, with the same view as both arguments, so one view
	    // plays both halves of the flip.
	    cardRotation.setAnimationListener(new DisplayNextView(isFirstImage, cardImage, cardImage));
	    
	    textRotation = new Flip3dAnimation(start, end, codeTextCenterX, codeTextCenterY);
	    textRotation.setDuration(300);
	    textRotation.setFillAfter(true);
	    textRotation.setInterpolator(new AccelerateInterpolator());
	    textRotation.setAnimationListener(new DisplayNextView(isFirstImage, codeText, codeText));
	}

    @Override
    public void resetContents() throws Exception {
        // Clears the model before reloading; isFirstImage returns to true so the next tap reveals
        // the code side again.
        if(lxModel != null){
            lxModel.reset();
        }
        isFirstImage =true;
        initializeModelAndFeed();
        setViewElementsInitialVisibility();
    }

}
