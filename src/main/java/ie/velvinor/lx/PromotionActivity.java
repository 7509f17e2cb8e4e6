/*
 * Loads the offer feed off the main thread and then fills the screen with it. createActivity finds
 * the views, wires the email and card-tap listeners and calls initializeModelAndFeed. That
 * method's AsyncTask returns a LOAD_SUCCESS or LOAD_FAILURE message, which onPostExecute hands to
 * loadActivityHandler. The handler sets the texts, loads both images and wires the call, book and
 * share buttons. Each card tap toggles isFirstImage, starts a 300 ms half-turn and posts a TAPCARD
 * message to transitionHandler, which fades the buttons and swaps the code text. resetContents
 * resets the model and runs the load again.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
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
import ie.velvinor.lx.feeds.offer.ExclusiveOffer;
import ie.velvinor.lx.feeds.offer.OfferFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.EmailUtil;
import ie.velvinor.lx.util.FacebookUtil;
import ie.velvinor.lx.util.ImageLoaderExecutor;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.widgets.ActionItem;
import ie.velvinor.lx.widgets.QuickAction;
import ie.velvinor.lx.widgets.QuickActionWrapper;

/**
 * The Offers screen: banner, title and an offer card that flips to reveal the offer code with
 * Email, Call and Book now buttons; the offer can be shared by email or on Facebook.
 * Built like CompetitionActivity, without its competition-only parts.
 */
public class PromotionActivity extends LXActivity implements GxObservable{

	/** Constant variables */
	private static final int TAPCARD1 = 0;
	private static final int TAPCARD2 = 1;
	/**
	 * The LOAD values are read only by loadActivityHandler and the TAPCARD values only by
	 * transitionHandler, so TAPCARD2 and LOAD_SUCCESS can share 1 without clashing.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;

	/** Model classes */
	private LXModel lxModel;

	/** Feed related classes */
	private OfferFeed offerFeed;

	/** Activity related members*/
	private String lxFacebookAppId;
	/**
	 * Shown by initializeModelAndFeed and dismissed when the load result arrives, on pause or on
	 * destroy, whichever comes first.
	 */
	private ProgressDialog progressDialog;
	/**
	 * True while the card front shows the card message; flipped on every tap and set back to true
	 * by resetContents.
	 */
	private boolean isFirstImage = true;
	/**
	 * Stays false until setShowBookNowButton runs after a successful load, so transitionHandler
	 * leaves the book now button hidden before that.
	 */
	private boolean showBookNowButton;
	/**
	 * Set only after a successful load; while false the call button gets no listener and is never
	 * faded in.
	 */
	private boolean hasPhoneNumber = false;

	/** UI Components */
	private TextView infoText;
	private TextView codeText;
	private TextView offerTitleText;
	private ImageView cardImage;
	private ImageView bannerImageView;
	private RelativeLayout emailButtonLayout;
	private RelativeLayout callButtonLayout;
	private RelativeLayout bookNowButtonLayout;
	private RelativeLayout shareNowButtonLayout;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		// Any exception while building the screen shows the connection error dialog, whose OK
		// button closes the activity.
		try{
			setContentView(R.layout.promotion);

			bannerImageView = (ImageView)findViewById(R.id.promotionBanner);
			offerTitleText = (TextView)findViewById(R.id.offerTitle);
			shareNowButtonLayout = (RelativeLayout)findViewById(R.id.shareNowButtonLayout);
			cardImage = (ImageView)findViewById(R.id.giftImageFront);
			infoText = (TextView)findViewById(R.id.status_text);
			codeText = (TextView)findViewById(R.id.codePanel);
			emailButtonLayout = (RelativeLayout)findViewById(R.id.emailBtnLayout);
			callButtonLayout = (RelativeLayout)findViewById(R.id.callBtnLayout);
			bookNowButtonLayout = (RelativeLayout)findViewById(R.id.bookNowBtnLayout);
			fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
			fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);

			emailButtonLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The email button starts hidden and only becomes visible when a card tap
					// reveals the code.
					EmailUtil.sendEmailNowEmail(PromotionActivity.this, offerFeed);
				}
			});

			// Starts the background load; offerFeed stays null until LOAD_SUCCESS.
			initializeModelAndFeed();
			// Hides the three buttons and fades in the card and the info text, as resetContents
			// also does after a reload.
			setViewElementsInitialVisibility();

			// The card flips to the code and back, as on the Competition screen.
			cardImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Message transitionMsg = new Message();
					// Tapping the front hides the info text, turns the card 0 to 90 and schedules
					// TAPCARD1; tapping the back turns it 0 to -90 and schedules TAPCARD2.
					if (isFirstImage){
						infoText.startAnimation(fadeOutAnimation);
						infoText.setVisibility(View.GONE);
						transitionMsg.what = TAPCARD1;
						// The 300 ms delay matches each half-turn's setDuration(300), so the code
						// text changes about when the first half ends and the card is edge-on.
						transitionHandler.sendMessageDelayed(transitionMsg, 300);
						applyRotation(0, 90);
					}
					else {
						transitionMsg.what = TAPCARD2;
						transitionHandler.sendMessageDelayed(transitionMsg, 300);
						applyRotation(0, -90);
					}
					// This must come after applyRotation, because newRotation reads isFirstImage
					// to tell DisplayNextView which side the flip starts from.
					isFirstImage = !isFirstImage;
				}
			});
			// An empty or missing id makes the Facebook share item show a toast instead of
			// sharing.
			lxFacebookAppId = LXPropertiesUtil.getProperty(CompetitionActivity.LX_FACEBOOK_APP_ID, this);
		}
		catch(Exception e){
			Log.w("LX", "createActivity", e);
			showConnectionError();
		}
	}

	// Set views to their initial visibility
	private void setViewElementsInitialVisibility(){
		// The buttons stay hidden until the first tap reveals the code.
		bookNowButtonLayout.setVisibility(View.GONE);
		callButtonLayout.setVisibility(View.GONE);
		emailButtonLayout.setVisibility(View.GONE);

		cardImage.startAnimation(fadeInAnimation);
		cardImage.setVisibility(View.VISIBLE);

		infoText.startAnimation(fadeInAnimation);
		infoText.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on the main thread with the message posted from onPostExecute.
	 */
	private final Handler loadActivityHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed whether the load succeeded or failed.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// Any status other than LOAD_SUCCESS shows the error dialog and leaves the texts and
			// images unset.
			if(msg.what != LOAD_SUCCESS){
				showConnectionError();
				return;
			}
			ExclusiveOffer offer = offerFeed.getExclusiveOffer();
			// A number counts only when it is non-null and non-empty.
			hasPhoneNumber = offer.getPhoneNumber() != null && offer.getPhoneNumber().length() > 0;
			// The card front shows the card message; transitionHandler swaps in the code on a tap
			// and puts the message back on the next tap.
			codeText.setText(offer.getCardMessage());
			infoText.setText(offer.getMessage());
			offerTitleText.setText(offer.getTitle());
			if(hasPhoneNumber){
				callButtonLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						performDial();
					}
				});
			}

			ImageLoaderExecutor loader = ImageLoaderExecutor.getInstance();
			// The URL is the base location joined directly to the image name, with no separator
			// added; for example "img/" and "a.png" give "img/a.png".
			loader.execute(offerFeed.getBaseLocation() + offer.getOfferImage(), new ImageViewHandler(cardImage), getApplicationContext());
			loader.execute(offerFeed.getBaseLocation() + offer.getBannerImage(), new ImageViewHandler(bannerImageView), getApplicationContext());

			// Must run here, after the feed is known, because transitionHandler reads
			// showBookNowButton on every tap.
			setShowBookNowButton();
			setShareNowButton();
		}
	};

	/** Puts a loaded image into its view; a failed load leaves the view as it is. */
	private static class ImageViewHandler extends Handler {

		private final ImageView imageView;

		ImageViewHandler(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void handleMessage(Message msg) {
			// A null drawable, meaning the load failed, leaves whatever the view already shows.
			if(msg.obj != null){
				imageView.setImageDrawable((Drawable)msg.obj);
			}
		}
	}

	private final Handler transitionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// TAPCARD1 shows the code and the buttons; TAPCARD2 puts back the card message.
			boolean show = msg.what == TAPCARD1;
			// The email button is always faded; the call and book now buttons are faded only when
			// the offer supports them.
			fadeButton(emailButtonLayout, show);
			if(hasPhoneNumber){
				fadeButton(callButtonLayout, show);
			}
			if(showBookNowButton){
				fadeButton(bookNowButtonLayout, show);
			}
			if(show){
				codeText.setText(offerFeed.getExclusiveOffer().getCode());
				// A code view is counted each time the code is revealed, not just the first time.
				activityController.trackPageView("/CodeViewed", getApplicationContext());
			}
			else {
				// On the way back the info text that the front tap hid is faded in again.
				infoText.startAnimation(fadeInAnimation);
				infoText.setVisibility(View.VISIBLE);
				codeText.setText(offerFeed.getExclusiveOffer().getCardMessage());
			}
		}
	};

	private void fadeButton(View button, boolean show){
		button.startAnimation(show ? fadeInAnimation : fadeOutAnimation);
		button.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void initializeModelAndFeed(){
		// The final true makes the progress dialog indeterminate, showing a spinner with no
		// progress value.
		progressDialog = ProgressDialog.show(PromotionActivity.this, "", getString(R.string.loadingMessage), true);
		new AsyncTask<Void, Void, Message>(){

			@Override
			protected Message doInBackground(Void... params) {
				// The status starts as failure and becomes success only when building the model
				// and fetching the feed both finish without an exception.
				int status = LOAD_FAILURE;
				try{
					lxModel = new LXModel(getApplicationContext());
					// feedLinkKey is inherited from LXActivity; if the cast fails, the exception
					// also ends in LOAD_FAILURE.
					offerFeed = (OfferFeed)lxModel.getFeedData(feedLinkKey, getApplicationContext(), FormatEnum.Offers);
					status = LOAD_SUCCESS;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				Message loadMessage = new Message();
				loadMessage.what = status;
				return loadMessage;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				// onPostExecute already runs on the main thread, so the handler updates the views
				// on that thread too.
				loadActivityHandler.sendMessage(result);
			}

		}.execute();
	}

	private void showConnectionError(){
		AlertDialog.Builder builder = new AlertDialog.Builder(PromotionActivity.this);
		// The dialog can be cancelled, so Back closes it and keeps the activity open, while OK
		// finishes the activity.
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
			activityController.trackPageView("/Booking", getApplicationContext());
			// Any exception from opening the URL, such as having no app that can view it, is only
			// logged and the screen stays as it is.
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(bookingEngineUrl)));
		}
		catch(Exception e){
			Log.w("LX", "submitToBookingEngine", e);
		}
	}

	/**
	 * The share button opens a QuickAction pop-up offering Email and Facebook.
	 */
	private void setShareNowButton(){
		// The email and Facebook items are built once, but a new pop-up is built on each tap; the
		// wrapper lets the items dismiss whichever pop-up is current.
		final QuickActionWrapper quickActionWrapper = new QuickActionWrapper(){

			QuickAction quickAction;

			@Override
			public void dismiss() {
				quickAction.dismiss();
			}

			@Override
			public void setQuickAction(QuickAction quickAction) {
				this.quickAction = quickAction;
			}
		};

		final ActionItem emailAction = new ActionItem(getResources().getDrawable(R.drawable.quick_action_btn_mail));
		emailAction.setTitle("Email");
		emailAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EmailUtil.sendShareNowEmail(PromotionActivity.this, offerFeed);
				quickActionWrapper.dismiss();
			}
		});

		final ActionItem facebookAction = new ActionItem(getResources().getDrawable(R.drawable.quick_action_btn_fb));
		facebookAction.setTitle("Facebook");
		facebookAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sharing to Facebook goes ahead only with a non-empty app id.
				if(lxFacebookAppId != null && lxFacebookAppId.length() != 0){
					FacebookUtil.shareOfferToFacebook(PromotionActivity.this, lxFacebookAppId, offerFeed);
				}
				else {
					Toast.makeText(PromotionActivity.this, "Unable to share to Facebook at this time.", 20).show();
				}
				quickActionWrapper.dismiss();
			}
		});

		shareNowButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pop-up is anchored to the tapped share button and re-registered in the
				// wrapper before it is shown.
				QuickAction quickAction = new QuickAction(v);
				quickActionWrapper.setQuickAction(quickAction);
				quickAction.addActionItem(emailAction);
				quickAction.addActionItem(facebookAction);
				quickAction.show();
			}
		});
	}

	/**
	 * Book now is shown only when the booking engine has a URL. The URL is built as on the
	 * Competition screen: "?IdP=IdV" unless either is empty or "na", then the promo code as the
	 * CdP parameter when UC is "yes", or a reminder of the code when there is no CdP.
	 */
	private void setShowBookNowButton(){
		final BookingEngine bookingEngine = offerFeed.getBookingEngine();
		// With no engine or an empty URL, the button gets no listener and transitionHandler never
		// shows it.
		showBookNowButton = bookingEngine != null && bookingEngine.getUrl() != null && bookingEngine.getUrl().length() > 0;
		if(!showBookNowButton){
			return;
		}
		bookNowButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The builder is created on every click, so repeated clicks do not stack up
				// parameters.
				final StringBuilder bookingEngineUrlBuilder = new StringBuilder(bookingEngine.getUrl());
				String hotelIdParam = bookingEngine.getHotelIdentifierParam();
				String hotelIdValue = bookingEngine.getHotelIdentifierValue();
				// For example, URL "book", IdP "hotel" and IdV "12" give "book?hotel=12"; if IdV
				// is "NA", the URL stays "book".
				boolean hasQuery = isSet(hotelIdParam) && isSet(hotelIdValue);
				if(hasQuery){
					bookingEngineUrlBuilder.append("?").append(hotelIdParam).append("=").append(hotelIdValue);
				}
				String code = offerFeed.getExclusiveOffer().getCode();
				String couponCodeParam = bookingEngine.getCouponCodeParam();
				// When UC is anything other than "yes" in any case, or null, the URL is opened
				// without the code.
				if(!"yes".equalsIgnoreCase(bookingEngine.getUsePromoCode())){
					submitToBookingEngine(bookingEngineUrlBuilder.toString());
				}
				else if(couponCodeParam != null && couponCodeParam.length() != 0){
					// The separator depends on whether the hotel query was added, giving
					// "book?hotel=12&promo=ABC" or "book?promo=ABC" for code ABC and CdP "promo".
					bookingEngineUrlBuilder.append(hasQuery ? "&" : "?").append(couponCodeParam).append("=").append(code);
					submitToBookingEngine(bookingEngineUrlBuilder.toString());
				}
				else {
					// The dialog formats the code into the reminder text and opens the URL only
					// when OK is pressed; cancelling opens nothing.
					new AlertDialog.Builder(PromotionActivity.this)
					.setMessage(String.format(getString(R.string.offerPromoReminder), code))
					.setCancelable(true)
					.setTitle(getString(R.string.offerPromoReminderTitle))
					.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							submitToBookingEngine(bookingEngineUrlBuilder.toString());
						}
					})
					.create().show();
				}
			}
		});
	}

	// A booking engine value counts as set unless it is empty or "na" in any case.
	private static boolean isSet(String value){
		// For example, null, "" and "nA" all return false, while "12" returns true.
		return value != null && value.length() > 0 && !value.equalsIgnoreCase("na");
	}

	@Override
	public void resumeActivity() {

	}

	@Override
	public void pauseActivity() {
		// Closes the dialog so it does not outlive the visible activity.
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
		// The key is the simple class name "PromotionActivity", the same key that
		// removeGxObservable uses.
		activityController.addGxObservable(this.getClass().getSimpleName(), this);
	}

	@Override
	public void removeGxObservable() {
		activityController.removeGxObservable(this.getClass().getSimpleName());
	}

	@Override
	public void setPageViewValue() {
		pageViewValue= "/Promotion";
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
		// ACTION_DIAL only opens the dialer with the number filled in and does not start the call.
		startActivity(new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + offerFeed.getExclusiveOffer().getPhoneNumber())));
	}

	/**
	 * Flips the card and the code over it about their own centres. The DisplayNextView listeners
	 * get isFirstImage before the caller toggles it, so they know which side the flip starts from.
	 */
	private void applyRotation(float start, float end) {
		// Each view gets its own rotation, centred on its own size.
		cardImage.startAnimation(newRotation(start, end, cardImage));
		codeText.startAnimation(newRotation(start, end, codeText));
	}

	private Flip3dAnimation newRotation(float start, float end, View view) {
		// The pivot is the view's centre; for example, a 200 by 100 view turns about (100, 50).
		Flip3dAnimation rotation = new Flip3dAnimation(start, end, view.getWidth() / 2.0f, view.getHeight() / 2.0f);
		rotation.setDuration(300);
		// Fill-after holds the view at the end angle of 90 or -90 until DisplayNextView starts the
		// second half-turn.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// Because the same view is passed as both sides, the listener's hide-then-show leaves the
		// view visible, and only the half-turn back to 0 has an effect.
		rotation.setAnimationListener(new DisplayNextView(isFirstImage, view, view));
		return rotation;
	}

	@Override
	public void resetContents() throws Exception {
		// lxModel is still null if no load ever reached its construction.
		if(lxModel != null){
			lxModel.reset();
		}
		// Back to the card's front, so the next tap reveals the reloaded code.
		isFirstImage = true;
		// Starts a fresh load with its own progress dialog; the texts are refilled when the new
		// result arrives.
		initializeModelAndFeed();
		setViewElementsInitialVisibility();
	}

}
