/*
 * Shows a detail dialog for one Location when its balloon is tapped. The dialog's title, text
 * fields and category image come from the Location. An optional review section is filled from a
 * YelpResponse looked up by phone number; when the Location does not ask for reviews, that section
 * is hidden. Subclasses can replace handleTap or reuse the protected helpers and the protected
 * location and lxModel fields.
 */
package ie.velvinor.lx.overlays;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import ie.velvinor.lx.OutAndAboutActivity;
import ie.velvinor.lx.R;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.model.CategoryDrawableEnum;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.model.YelpResponse;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.YelpUtils;

public class DefaultBalloonTapHandler implements BalloonTapHandler {

	/**
	 * Passed to YelpUtils for the review lookup.
	 */
	protected LXModel lxModel;
	protected Location location;
	
	public DefaultBalloonTapHandler(Location location, LXModel lxModel){
		this.location = location;
		this.lxModel = lxModel;
	}
	
	public void handleTap(GoogleMap mapView, Context context) throws Exception{
		// construct more detailed representation of this category layout
		final Dialog dialog = new Dialog(context, R.style.CategoryDetailTitle);
		dialog.setContentView(R.layout.category_detail_layout);
		// A desired length of 0 means a missing title becomes an empty string and any other title
		// is left as it is.
		dialog.setTitle(insertOrPadField(location.getTitle(),0,0,false));
		ImageView image = (ImageView) dialog.findViewById(R.id.categoryDetailImage);

        // The category string must match a CategoryDrawableEnum constant name exactly, or valueOf
        // throws. That exception is not caught here, so it leaves handleTap before the dialog is
        // shown.
        Drawable categoryDrawable = getCategoryDetailDrawable(CategoryDrawableEnum.valueOf(this.location.getCategory()), context.getResources(), context);
		
		image.setImageDrawable(categoryDrawable);
		
		if(this.location.getReviews() != null && this.location.getReviews().equalsIgnoreCase("yes")){
			
			// A failure anywhere in the lookup or view setup is only printed. The dialog still
			// shows, with whatever review views were set before the failure.
			try{
				final YelpResponse yelpResponse = YelpUtils.getYelpReview(this.location.getPhoneNumber(), this.lxModel);
				ImageView yelpImage = ((ImageView)dialog.findViewById(R.id.yelpReviewImage));
				// The listener captures the final yelpResponse and opens its mobile URL in
				// whatever app handles ACTION_VIEW.
				yelpImage.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Intent implicit = new Intent(Intent.ACTION_VIEW,
										Uri.parse(yelpResponse.getMobileUrl()));
						context.startActivity(implicit);
						
					}
					
				});
				ImageView ratingImage = ((ImageView)dialog.findViewById(R.id.yelpRatingImage));
				ratingImage.setImageDrawable(DrawableManager.getInstance().fetchDrawable(yelpResponse.getRatingImageUrl(), context.getApplicationContext()));
				
				TextView reviewCountText = (TextView) dialog.findViewById(R.id.yelpReviewCount);
				// The plural form is chosen by count, then used as a format string with that
				// count. For example, a count of 3 selects the "other" form and fills 3 into it.
				String reviews = context.getResources().getQuantityString(R.plurals.reviews, yelpResponse.getReviewCount());
				reviews = String.format(reviews, yelpResponse.getReviewCount());
				reviewCountText.setText(reviews);
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			View yelpContainer = dialog.findViewById(R.id.yelpContainer);
			yelpContainer.setVisibility(View.GONE);
		}
		
		TextView address = (TextView) dialog.findViewById(R.id.categoryDetailAddress);
		// A non-null address is trimmed; null is passed to setText unchanged.
		address.setText(this.location.getAddress()!=null?this.location.getAddress().trim():this.location.getAddress());
		TextView phoneNumber = (TextView) dialog.findViewById(R.id.categoryPhoneText);
		// With insertPadding false, a missing value becomes ten spaces and any present value is
		// returned unchanged, whatever its length.
		phoneNumber.setText(insertOrPadField(this.location.getPhoneNumber(),10,0,false));
		TextView email = (TextView) dialog.findViewById(R.id.categoryEmailText);
		email.setText(insertOrPadField(this.location.getEmailAddress(),10,0,false));
		TextView webSite = (TextView) dialog.findViewById(R.id.categoryWebSiteText);
		webSite.setText(insertOrPadField(this.location.getWebSiteAddress(),10,0,false));
		TextView detail = (TextView) dialog.findViewById(R.id.categoryDetailText);
		// A missing description becomes 80 spaces. Text shorter than 40 characters is padded to 80
		// columns; for example, 25 characters gain 55 trailing spaces. Text of 40 or more
		// characters is left unchanged.
		detail.setText(insertOrPadField(this.location.getDescription(),80,40,true));		
		dialog.show();
		
	}

    /**
     * A non-empty custom image name is appended to the base URL and fetched. The result is scaled
     * to the display metrics when the activity's static hdpi flag is set, otherwise fetched as is.
     * Without a custom image, the enum's bundled detail drawable is used.
     */
    protected Drawable getCategoryDetailDrawable(CategoryDrawableEnum cde, Resources res, Context context) throws Exception{
        Drawable toRet;
        if(this.location.getCustomDetailImage() != null && this.location.getCustomDetailImage().length()!= 0){
            // high density screens get a scaled image
            if(OutAndAboutActivity.isHdpiDevice)
                toRet = DrawableManager.getInstance().fetchAndScaleDrawable(this.location.getBaseUrl() + this.location.getCustomDetailImage(), context, res.getDisplayMetrics(), false);
            else
                toRet = DrawableManager.getInstance().fetchDrawable(this.location.getBaseUrl() + this.location.getCustomDetailImage(), context);
        }else{
            toRet = res.getDrawable(cde.detailDrawableId);
        }
        
        return toRet;
    }
 
	/**
	 * Null or empty input returns desiredLength spaces. Input shorter than minLength is
	 * right-padded to desiredLength, but only when insertPadding is true. All other input comes
	 * back as given.
	 */
	protected String insertOrPadField(String toProc,int desiredLength, int minLength, boolean insertPadding){
		
		if(toProc == null || toProc.length()==0){
			return padRight("",desiredLength);
		}
		if(toProc.length() < minLength && insertPadding){
			return padRight(toProc,desiredLength);
		}
		return toProc;
	}
    
    private String padRight(String s, int n) {
        // Left-justifies within n columns; n of 0 leaves s as it is, as Formatter takes no zero width.
        return n > 0 ? String.format("%1$-" + n + "s", s) : s;
    }
}
