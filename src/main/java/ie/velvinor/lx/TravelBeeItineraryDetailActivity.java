/*
 * Shows the detail of one itinerary item. createActivity binds the views, wires the note toggle
 * and sets the title bar from the intent's "title" extra. On each resume, resumeActivity passes
 * this activity, the stored "tb_token" preference and the intent's "place_id" to the detail
 * controller. renderDetailView is the public entry point that fills the screen from a loaded feed:
 * the category image, a source line with a coloured label, the star rating or a not-rated label, a
 * strip of condition images and a table of the remaining labelled properties.
 */
package ie.velvinor.lx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.activities.controllers.travelbee.TravelBeeItineraryItemDetailController;
import ie.velvinor.lx.feeds.travelbee.ItineraryItemDetailFeed;
import ie.velvinor.lx.feeds.travelbee.ItineraryItemDetailFeed.Prop;
import ie.velvinor.lx.util.SharedPreferenceUtil;
import ie.velvinor.lx.util.TravelBeeAnalyticsTracker;
import ie.velvinor.lx.util.TravelBeeLogoutUtil;

import java.util.List;

public class TravelBeeItineraryDetailActivity extends LXActivity {

    private boolean customTitleSupported;
    private TextView titleCentre;
    private TravelBeeItineraryItemDetailController travelBeeItineraryItemDetailController;
    private ImageView itineraryItemImageView;
    private TextView itemDescriptionTextView;
    private TableLayout itineraryItemDetailTableLayout;
    private TextView sourceTextView;
    private ImageView starRatingImageView;
    private TextView notRatedTextView;
    private LinearLayout conditionsLayout;
    public ImageView detailNoteSwitchImage;
    /**
     * False while the flipper shows its first child (the detail); it is flipped together with each
     * showNext call, so the toggle icon and the visible child stay in step only if both always
     * change together.
     */
    private boolean showingNote = false;

    private ViewFlipper viewFlipper;

    public TextView yellowHorizontalTitle;

    public TextView itineraryItemNote;
    /**
     * The %s receives the Rating property's value unchanged, so a value of "4" yields
     * "/Content/Rating/Stars4.png".
     */
    private final String STAR_RATING_FRAGMENT = "/Content/Rating/Stars%s.png";

    @Override
    public void createActivity(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView; its result decides whether
        // setUpCustomTitleBar installs the custom title layout later.
        this.customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.itinerary_detail_layout);
        yellowHorizontalTitle = (TextView) findViewById(R.id.itineraryItemName);

        viewFlipper = (ViewFlipper) findViewById(R.id.itineraryItemDetailFlipper);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));

        detailNoteSwitchImage = (ImageView) findViewById(R.id.notesImage);
        // The Notes page view is tracked only when switching to the note. While the note is shown
        // the icon becomes tb_info, pointing back to the detail, and otherwise tb_notes. showNext
        // cycles through the flipper's children, so with two children each click alternates them.
        detailNoteSwitchImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int drawable;
                if (!showingNote) {
                    trackPageView("/Travelbee/Map/ItineraryDetail/Notes");
                    drawable = R.drawable.tb_info;
                    showingNote = true;
                } else {
                    drawable = R.drawable.tb_notes;
                    showingNote = false;
                }
                detailNoteSwitchImage.setImageDrawable(getResources().getDrawable(drawable));
                viewFlipper.showNext();
            }

        });
        itineraryItemNote = (TextView)findViewById(R.id.itineraryItemNote);
        itineraryItemImageView = (ImageView) findViewById(R.id.itineraryItemDetailImage);
        itemDescriptionTextView = (TextView) findViewById(R.id.itemDescription);
        itineraryItemDetailTableLayout = (TableLayout) findViewById(R.id.listingTableLayout);
        sourceTextView = (TextView) findViewById(R.id.sourceText);
        starRatingImageView = (ImageView) findViewById(R.id.starRatingImage);
        notRatedTextView = (TextView)findViewById(R.id.notRatedText);
        conditionsLayout = (LinearLayout)findViewById(R.id.conditionsLayout);

        travelBeeItineraryItemDetailController = new TravelBeeItineraryItemDetailController();

        String title = getIntent().getStringExtra("title");
        // This is called after setContentView because setFeatureInt for the custom title must
        // follow it; a missing extra passes null through to the title view.
        setUpCustomTitleBar(title);
    }

    @Override
    public void resumeActivity() {
        Intent startingIntent = getIntent();
        // Because this runs on every resume, the detail is requested again each time the activity
        // returns to the foreground; the token is null if it was never stored.
        String placeId = startingIntent.getStringExtra("place_id");

        String token = SharedPreferenceUtil.getInstance(getApplicationContext()).getString("tb_token", null);

        travelBeeItineraryItemDetailController.loadItineraryItemDetail(this, token, placeId);
    }

    @Override
    public void pauseActivity() {
       //do nothing
    }

    @Override
    public void destroyActivity() {
       //do nothing
    }

    @Override
    public void addGxObservable() {
      //do nothing
    }

    @Override
    public void removeGxObservable() {
      //do nothing
    }

    public void resetContents() throws Exception {
        //not required here
    }

    @Override
    public void setPageViewValue() {
        // This is the fixed analytics path for this screen, kept in the base class field.
        pageViewValue = "/Travelbee/ItineraryDetail";
    }

    private void setUpCustomTitleBar(String title) {
        if (customTitleSupported) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
            titleCentre = ((TextView) findViewById(R.id.titleCenter));
            titleCentre.setText(title);
        }
    }

    @Override
    public boolean createOptionsMenu(Menu menu) {
        super.activityController.createOptionsMenu(this, menu);

        final String activityName = this.getClass().getSimpleName();
        // R.string.logoutLabel is passed twice; optionsItemSelected matches the selected item's id
        // against the same constant.
        super.activityController.addMenuItem(activityName, R.string.logoutLabel, R.string.logoutLabel, android.R.drawable.ic_menu_close_clear_cancel );
        return true;
    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        // The shared controller handles common items first, and a logout selection then forces the
        // result to true after tracking and logging out.
        boolean returnValue = super.activityController.optionItemSelected(this, item);

        switch (item.getItemId()) {
            case R.string.logoutLabel:
                trackPageView("/Travelbee/Logout");
                TravelBeeLogoutUtil.logout(this);
                returnValue = true;
                break;
        }
        return returnValue;
    }

    public void renderDetailView(ItineraryItemDetailFeed detailFeedItem, String note, String title) {
       trackPageView("/Travelbee/ItineraryDetail");
       // A null note leaves the toggle image's visibility and the note text untouched.
       if (note != null) {
           detailNoteSwitchImage.setVisibility(View.VISIBLE);
           itineraryItemNote.setText(note);
       }
       yellowHorizontalTitle.setText(title);
       int categoryDetailWidth = getResources().getDimensionPixelSize(R.dimen.tbCategoryDetailWidth);
       int categoryDetailHeight = getResources().getDimensionPixelSize(R.dimen.tbCategoryDetailHeight);

       // If the controller returns null, the image view keeps whatever drawable it already had.
       Drawable categoryImage = travelBeeItineraryItemDetailController.loadItemDetailSizedDrawable(detailFeedItem.categoryImage, categoryDetailWidth, categoryDetailHeight, getApplicationContext());
       if (categoryImage != null) {
           itineraryItemImageView.setImageDrawable(categoryImage);
       }

       // A feed without a Source property shows "Not Available" after the label.
       Prop sourceProp = detailFeedItem.getPropBylabel("Source");
       String sourceText = "Not Available";
       if (sourceProp != null) {
           sourceText = sourceProp.value;
       }
       String sourceLabel = getString(R.string.source);
       int sourceLabelLength = sourceLabel.length();
       // BufferType.SPANNABLE makes getText return a Spannable, which the cast relies on. The span
       // runs from 0 to the label length, so with a label of "Source:" only characters 0–6 turn
       // yellow and the space and value keep the default colour.
       sourceTextView.setText(sourceLabel + " " + sourceText, TextView.BufferType.SPANNABLE);
       Spannable spanText = (Spannable) sourceTextView.getText();
       spanText.setSpan(new ForegroundColorSpan(Color.rgb(252,199,0)), 0, sourceLabelLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
       sourceTextView.setText(spanText);
       Prop ratingProp = detailFeedItem.getPropBylabel("Rating");
       // Without a Rating property, both the star image and the not-rated label keep their current
       // visibility. The "Not Rated" match ignores case.
       if (ratingProp != null) {
           if ("Not Rated".equalsIgnoreCase(ratingProp.value)) {
               starRatingImageView.setVisibility(View.GONE);
               notRatedTextView.setVisibility(View.VISIBLE);
           } else {
               starRatingImageView.setVisibility(View.VISIBLE);
               notRatedTextView.setVisibility(View.GONE);
               String starRatingDrawableString = String.format(STAR_RATING_FRAGMENT, ratingProp.value);
               // The star width comes from an integer resource, not a dimension, so it is a raw
               // pixel count with no density scaling; -1 is passed as the height.
               int starWidth = getResources().getInteger(R.integer.tbStarRatingWidth);
               Drawable starRatingImage = travelBeeItineraryItemDetailController.loadItemDetailSizedDrawable(starRatingDrawableString, starWidth, -1, getApplicationContext());

               if (starRatingImage != null) {
                   starRatingImageView.setImageDrawable(starRatingImage);
               }   
           }
       }

       renderConditions(detailFeedItem);

       List<Prop> listOfDetailObjects = detailFeedItem.props;
       // Clearing first keeps rows from piling up, since each resume reloads and renders the feed
       // again.
       itineraryItemDetailTableLayout.removeAllViews();
       for (int i = 0; i < listOfDetailObjects.size(); i++) {
           Prop prop = listOfDetailObjects.get(i);
           // The "details" property fills the description text. Source, Rating, Image, Notes and
           // title are left out of the table, and every other label becomes a bold-name and value
           // row.
           if (prop.label.equalsIgnoreCase("details")) {
               itemDescriptionTextView.setText(prop.value);
           } else if (!"Source".equalsIgnoreCase(prop.label) && !"Rating".equalsIgnoreCase(prop.label) && !"Image".equalsIgnoreCase(prop.label) && !"Notes".equalsIgnoreCase(prop.label) && !"title".equalsIgnoreCase(prop.label)) {
               TableRow overallTableRow = new TableRow(this);
               TableRow.LayoutParams layoutParms = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
               overallTableRow.setLayoutParams(layoutParms);
               overallTableRow.setPadding(0, 5, 0, 5);

               TableRow.LayoutParams detailNameLayouParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);

               TextView itineraryItemNameTextView = new TextView(this);
               itineraryItemNameTextView.setText(prop.label);
               itineraryItemNameTextView.setTextColor(getResources().getColor(R.color.black));
               itineraryItemNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
               itineraryItemNameTextView.setLayoutParams(detailNameLayouParams);

               TextView itineraryItemVaueTextView = new TextView(this);
               // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses
               // in the value into tappable links.
               itineraryItemVaueTextView.setAutoLinkMask(Linkify.ALL);
               // For the Website row the url field is shown instead of value.
               if ("Website".equalsIgnoreCase(prop.label)) {
                   itineraryItemVaueTextView.setText(prop.url);
               } else {
                   itineraryItemVaueTextView.setText(prop.value);
               }
               itineraryItemVaueTextView.setTextColor(getResources().getColor(R.color.black));
               itineraryItemVaueTextView.setPadding(5, 0, 0, 0);
               TableRow.LayoutParams detailValueLayouParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
               itineraryItemVaueTextView.setLayoutParams(detailValueLayouParams);

               overallTableRow.addView(itineraryItemNameTextView);
               overallTableRow.addView(itineraryItemVaueTextView);

               itineraryItemDetailTableLayout.addView(overallTableRow);
               // The table becomes visible only once at least one row has been added; with no
               // qualifying properties it keeps its layout visibility.
               itineraryItemDetailTableLayout.setVisibility(View.VISIBLE);
           }
        }
    }

    /**
     * Rebuilds the condition strip from scratch. Each condition string is loaded at the
     * integer-resource width and height, and any that load as null are skipped. Every image except
     * index 0 gets 3 pixels of left padding, so if the first fails to load, the first one shown
     * still carries that padding.
     */
    private void renderConditions(ItineraryItemDetailFeed detailFeedItem) {
        conditionsLayout.removeAllViews();
        for (int i = 0; i < detailFeedItem.conditions.size(); i++) {
            String conditionImageString = detailFeedItem.conditions.get(i);

            int width = getResources().getInteger(R.integer.tbConditionWidth);
            int height = getResources().getInteger(R.integer.tbConditionHeight);

            Drawable conditionalImage = travelBeeItineraryItemDetailController.loadItemDetailSizedDrawable(conditionImageString, width, height, getApplicationContext());

            if (conditionalImage != null) {
                ImageView conditionImageView = new ImageView(this);

                LinearLayout.LayoutParams conditionLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                conditionImageView.setLayoutParams(conditionLayout);

                if (i != 0) {
                    conditionImageView.setPadding(3, 0, 0, 0);
                }
                conditionImageView.setImageDrawable(conditionalImage);
                conditionsLayout.addView(conditionImageView);
            }

        }
    }

    /**
     * Keeps link navigation inside the WebView by loading the URL itself and returning true, with
     * an indeterminate progress dialog shown until onPageFinished dismisses it.
     */
    private class TravelBeeWebViewClient extends WebViewClient {

        private ProgressDialog progressDialog;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            progressDialog = ProgressDialog.show(TravelBeeItineraryDetailActivity.this, "", TravelBeeItineraryDetailActivity.this.getString(R.string.loadingPleaseWait), true);

            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Routes every page view from this screen through the shared tracker, together with the base
     * class's activity controller.
     */
    public void trackPageView(String pageName) {
        TravelBeeAnalyticsTracker.trackPageView(this, super.activityController, pageName);
    }

}
