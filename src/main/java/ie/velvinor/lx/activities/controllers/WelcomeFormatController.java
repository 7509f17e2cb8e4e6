/*
 * Builds the welcome screen from a welcome feed that the constructor loads through an LXModel.
 * setUpView optionally installs the custom title bar, then fetches the feed image and rounds its
 * corners. It fills pairs of label and value text views for name, email, web, phone and address,
 * and paints a white rounded background behind the information table. The same model instance is
 * later handed to resetFeed and forwardToAFriend. getApplicationName supplies the launcher's label
 * and falls back to the feed title when the label cannot be read.
 */
package ie.velvinor.lx.activities.controllers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import ie.velvinor.lx.LXLauncher;
import ie.velvinor.lx.R;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.welcome.WelcomeFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.EmailUtil;

public class WelcomeFormatController {
	
	private final LXModel lxModel;
	private final WelcomeFeed welcomeFeed;
	private final DisplayMetrics displayMetrics;
	/**
	 * Set once in the constructor and true only when the screen is taller than 480 px (800 gives
	 * true, 480 gives false); it selects the scaled fetch in getDrawable.
	 */
	private boolean isHdpiDevice;
	
	public WelcomeFormatController(Context context, String feedLinkKey, DisplayMetrics displayMetrics) throws Exception {
		this.lxModel = new LXModel(context);
		// The feed is loaded eagerly, and the cast expects getFeedData to return a WelcomeFeed for
		// FormatEnum.Welcome; any failure here escapes the constructor as its declared Exception.
		welcomeFeed = (WelcomeFeed) lxModel.getFeedData(feedLinkKey, context, FormatEnum.Welcome);
		this.displayMetrics = displayMetrics;
		if(displayMetrics.heightPixels > 480){
			isHdpiDevice = true;
		}
	}

	/**
	 * Reset the feed
	 */
	public void resetFeed(){
		if(lxModel != null){
			lxModel.reset();
		}
	}
	
	/**
	 * Setup custom title bar
	 * @param welcomeActivity - Activity
	 */
	public void setUpCustomTitleBar(Activity welcomeActivity) {
		// The custom title layout has to be installed before titleCenter can be found, which is
		// why the lookup comes after it.
		welcomeActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);

		TextView titleCenter = (TextView) welcomeActivity.findViewById(R.id.titleCenter);
		titleCenter.setText(welcomeFeed.title);
	}

	/**
	 * Sets up the content view
	 * @param welcomeActivity - The activity
	 * @param isCustomTitleSupported - Does the format use a custom title bar?
	 */
	public void setUpView(Activity welcomeActivity, boolean isCustomTitleSupported) {
		// Set up the custom title bar as required for various formats
		if (isCustomTitleSupported) {
			setUpCustomTitleBar(welcomeActivity);
		}
		
		ImageView clientImageView = (ImageView) welcomeActivity.findViewById(R.id.clientImage);
		// An image failure, including a non-bitmap drawable, is only logged, so the text fields
		// below are still filled.
		try {
			// The fetched drawable is replaced by a new bitmap with rounded corners before it is
			// shown.
			clientImageView.setImageBitmap(getRoundedCornerBitmap(getDrawable(welcomeFeed.image, welcomeActivity.getApplicationContext())));
		} catch (Exception e) {
			Log.e("welcome Format Controller","Failed to load image url " + welcomeFeed.image);
			e.printStackTrace();
		}
		
		TextView nameLabel = (TextView) welcomeActivity.findViewById(R.id.clientNameLabel);
		// Labels come from string resources and values from the feed, so each row pairs a
		// localized caption with feed data.
		nameLabel.setText(welcomeActivity.getString(R.string.name));
		TextView nameText = (TextView) welcomeActivity.findViewById(R.id.clientNameText);
		nameText.setText(welcomeFeed.title);
		
		TextView emailLabel = (TextView) welcomeActivity.findViewById(R.id.clientEmailLabel);
		emailLabel.setText(welcomeActivity.getString(R.string.email));
		TextView emailText = (TextView) welcomeActivity.findViewById(R.id.clientEmailText);
		emailText.setText(welcomeFeed.email);
		
		TextView websiteLabel = (TextView) welcomeActivity.findViewById(R.id.clientWebsiteLabel);
		websiteLabel.setText(welcomeActivity.getString(R.string.web));
		TextView websiteText = (TextView) welcomeActivity.findViewById(R.id.clientWebsiteText);
		websiteText.setText(welcomeFeed.website);
		
		TextView phoneLabel = (TextView) welcomeActivity.findViewById(R.id.clientPhoneLabel);
		phoneLabel.setText(welcomeActivity.getString(R.string.phoneNumber));
		TextView phoneText = (TextView) welcomeActivity.findViewById(R.id.clientPhoneText);
		phoneText.setText(welcomeFeed.phone);
		
		TextView addressLabel = (TextView) welcomeActivity.findViewById(R.id.clientAddressLabel);
		addressLabel.setText(welcomeActivity.getString(R.string.address));
		TextView addressText = (TextView) welcomeActivity.findViewById(R.id.clientAddressText);
		addressText.setText(welcomeFeed.address);
		
		TableLayout infoTable = (TableLayout) welcomeActivity.findViewById(R.id.clientInformationTable);
		// The background is sized from the table's current height and width; the two-int overload
		// takes height first, matching this argument order.
		infoTable.setBackgroundDrawable(new BitmapDrawable(getRoundedCornerBitmap(infoTable.getHeight(), infoTable.getWidth())));
	}
	
	/**
	 * Returns drawable for url
	 * Scales the drawable for HDPI devices
	 * 
	 * @param imageURL - url of the drawable
	 * @return
	 * 		drawable - image drawable
	 * 
	 * @throws Exception
	 */
	private Drawable getDrawable(String imageURL, Context context) throws Exception{
		Drawable drawable;
		// Tall screens use the scaling fetch with the display metrics; all other screens get the
		// image at its fetched size.
		if(isHdpiDevice){
			drawable = DrawableManager.getInstance().fetchAndScaleDrawable(imageURL, context, displayMetrics, false);
		}
		else{
			drawable = DrawableManager.getInstance().fetchDrawable(imageURL, context);
		}
		
		return drawable;
	}
	
	/**
	 * Returns a copy of the drawable's bitmap with rounded corners
	 */
	private Bitmap getRoundedCornerBitmap(Drawable drawable) {
		// Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException,
		// which setUpView catches.
		Bitmap bitmap = ((BitmapDrawable) (drawable)).getBitmap();
		
		// ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 20f;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// This draws the opaque rounded mask that fixes the output's shape; its colour is covered
		// by the image drawn next.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		// With SRC_IN, image pixels are kept only where the mask is already opaque, so the 20 px
		// corners are cut away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		
		return output;
	}
	
	/**
	 * Draws a plain white rounded rectangle of w by h with the same 20 px radius and transparent
	 * corners; note that height comes first.
	 */
	private Bitmap getRoundedCornerBitmap(int h, int w) {
		
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		
		final int color = Color.WHITE;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 20f;
		
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		return output;
	}

	/**
	 * Forwards the application on to a friend
	 * @param welcomeActivity - The activity
	 */
	public void forwardToAFriend(Activity welcomeActivity) {
		// Passes the feed image URL, the feed title, the application name (the title is the
		// fallback) and the shared model.
		EmailUtil.forwardToAFriend(welcomeActivity, welcomeFeed.image, welcomeFeed.title, 
				getApplicationName(welcomeActivity, welcomeFeed.title), lxModel);
	}
	
	/**
	 * Returns the application name as defined in the config
	 * @param context - The context
	 * @param defaultName - A name that is used if the application name cannot be found
	 * @return
	 * 		String name - The application name
	 */
	public String getApplicationName(Context context, String defaultName){
		String name = null;
		ActivityInfo info;
		try {
			// Reads the label resource of the LXLauncher activity from the package manager.
			info = context.getPackageManager().getActivityInfo(
					new ComponentName(context, LXLauncher.class), PackageManager.GET_META_DATA);
			name = context.getResources().getString(info.labelRes);
		} catch (Exception e) {
			name = defaultName;
			Log.e("Welcome Format Controller", "Failed to get application name. " + e.getLocalizedMessage());
		}
		return name;
	}
}
