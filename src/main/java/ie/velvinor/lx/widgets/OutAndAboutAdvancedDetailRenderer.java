/*
 * Fills a shared detail layout with one Location's data and runs a zoom between its small image
 * and a large copy of that image. The constructor finds the two image views, loads the grow,
 * shrink and fade animations, and adds listeners that swap the inner flipper's in and out
 * animations, so showNext grows the image and showPrevious shrinks it back. render loads the
 * detail image and feature icons in the background, sets the text fields, and wires the route, map
 * and contacts buttons. It then switches the outer categories flipper to the detail child. Because
 * the layout may still hold an earlier location's state, render clears the icon rows and the image
 * click listener before filling them.
 */
package ie.velvinor.lx.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.maps.model.LatLng;

import ie.velvinor.lx.IOutAndAboutAdvancedActivity;
import ie.velvinor.lx.R;
import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutAdvancedFeed;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutCategory;
import ie.velvinor.lx.model.CategoryDrawableEnum;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.ImageLoaderExecutor;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.util.List;

public class OutAndAboutAdvancedDetailRenderer {

    private Location location;
    private RelativeLayout relativeLayout;
    private IOutAndAboutAdvancedActivity activity;
    /**
     * Index of the child in the categories flipper that render shows once every field is filled.
     */
    private int detailViewIdx;
    private ViewFlipper viewFlipper;
    private ImageView largeDetailImage;
    /**
     * Child 0 shows the thumbnail and child 1 the enlarged image; shrinkIfNecessary relies on
     * index 1 being the enlarged view.
     */
    private ViewFlipper thumbToDetailFlipper;
    /**
     * Default in-animation, grow plus fade-in, used when moving from thumbnail to enlarged image.
     */
    private AnimationSet inAnimationSet;
    private Animation growAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private Animation shrinkAnimation;
    /**
     * Shrink plus fade-out, installed as the out-animation only while the enlarged image is
     * showing.
     */
    private AnimationSet backToDetailOutAnimation;

    public OutAndAboutAdvancedDetailRenderer(RelativeLayout relativeLayout, Location location, IOutAndAboutAdvancedActivity activity,
                                             ViewFlipper categoriesViewFlipper, int detailViewIdx) {
        this.relativeLayout = relativeLayout;
        this.location = location;
        this.activity = activity;
        this.viewFlipper = categoriesViewFlipper;
        this.detailViewIdx = detailViewIdx;
        largeDetailImage = (ImageView) relativeLayout.findViewById(R.id.largeDetailImage);
        thumbToDetailFlipper = (ViewFlipper) relativeLayout.findViewById(R.id.thumbToDetailFlipper);

        // Animation when switching from location and thumb to detail
        inAnimationSet = new AnimationSet(false);
        growAnimation = AnimationUtils.loadAnimation((Context) activity, R.anim.grow_outaboutfeature_image);
        fadeInAnimation = AnimationUtils.loadAnimation((Context) activity, R.anim.fade_in_anim);
        fadeOutAnimation = AnimationUtils.loadAnimation((Context) activity, R.anim.fade_out_anim);


        shrinkAnimation = AnimationUtils.loadAnimation((Context) activity, R.anim.shrink_outandaboutfeature_image);
        // When the shrink ends, the large image is hidden and the default animations are restored,
        // so the next showNext grows again instead of fading.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                largeDetailImage.setVisibility(View.INVISIBLE);
                // now, reset the in and out animations to the defaults
                resetThumbToDetailFlipperInOutAnimations();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
               // do nothing
            }
        });

        inAnimationSet.addAnimation(growAnimation);
        inAnimationSet.addAnimation(fadeInAnimation);
        backToDetailOutAnimation = new AnimationSet(false);
        backToDetailOutAnimation.addAnimation(shrinkAnimation);
        backToDetailOutAnimation.addAnimation(fadeOutAnimation);

        // Once the grow finishes, the flipper is set up for the return trip: leaving the large
        // image shrinks and fades it, and the thumbnail only fades in.
        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // do nothing
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                largeDetailImage.setVisibility(View.VISIBLE);
                // override the out animation on shrink
                thumbToDetailFlipper.setOutAnimation(backToDetailOutAnimation);
                thumbToDetailFlipper.setInAnimation(fadeInAnimation);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
                // do nothing
            }
        });

        // A tap on the enlarged image returns to the thumbnail, which triggers the shrink
        // animation and its end listener.
        largeDetailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbToDetailFlipper.showPrevious();
            }
        });

        // Installs the grow-in and fade-out pair before any click, so the first showNext zooms in.
        resetThumbToDetailFlipperInOutAnimations();
    }

    private void resetThumbToDetailFlipperInOutAnimations() {
        thumbToDetailFlipper.setInAnimation(inAnimationSet);
        thumbToDetailFlipper.setOutAnimation(fadeOutAnimation);
    }

    public void shrinkIfNecessary() {
        // Shrinks back only when the enlarged child is showing; calling showPrevious on child 0
        // would wrap the flipper round to the enlarged view.
        if(thumbToDetailFlipper.getDisplayedChild() == 1) {
            thumbToDetailFlipper.showPrevious();
        }
    }

    /**
     * Expects the caller's thread to have a Looper, because the no-argument Handlers created here
     * bind to that thread and run their image callbacks on it.
     */
    public void render(boolean showMapButton) throws Exception {
        // render location image
        ImageLoaderExecutor imageLoaderExecutor = ImageLoaderExecutor.getInstance();
        final ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.locationDetailImage);
        String detailImageUrl = null;
        boolean allowGrowImage = false;
        // A non-empty custom image is used and enables zooming; otherwise the category's image is
        // used without zoom, and if the category id matches nothing the URL stays null.
        if(location.getCustomDetailImage() != null && location.getCustomDetailImage().length() > 0) {
            detailImageUrl = location.getBaseUrl() + location.getCustomDetailImage();
            allowGrowImage = true;
        } else {
            OutAndAboutCategory cat = activity.getOutAndAboutAdvancedFeed().getCategoryById(location.getCategory());
            if(cat != null) {
                detailImageUrl = location.getBaseUrl() + cat.image;
            }
        }
        imageLoaderExecutor.execute(detailImageUrl, new Handler() {
            @Override
            public void handleMessage(Message message) {
                // The loaded drawable is cast to BitmapDrawable so that the same bitmap can fill
                // both the thumbnail and the large zoom image.
                if (message.obj != null) {
                    Bitmap theBitmap = ((BitmapDrawable) message.obj).getBitmap();
                    imageView.setImageDrawable((Drawable) message.obj);
                    largeDetailImage.setImageBitmap(theBitmap);
                }
            }
        },((Activity) activity).getApplicationContext());

        // on click of location and thumb, do zoom in animation
        if(allowGrowImage) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thumbToDetailFlipper.showNext();
                }
            });
        } else {
            // The layout is reused, so a listener left by an earlier location is removed.
            imageView.setOnClickListener(null);
        }

        TextView locationDetailAddressTextView = (TextView) relativeLayout.findViewById(R.id.locationDetailAddress);
        // Trims the address when present and passes null through unchanged.
        locationDetailAddressTextView.setText(location.getAddress() != null ? location.getAddress().trim() : location.getAddress());

        // location distances
        setDistanceToValue();

        // phone text
        TextView phoneTextView = (TextView) relativeLayout.findViewById(R.id.locationPhoneText);
        // Pads a null or empty value to ten spaces; the minimum of 0 with force false leaves any
        // non-empty value untouched.
        phoneTextView.setText(insertOrPadField(location.getPhoneNumber(), 10, 0, false));

        // email text
        TextView emailTextView = (TextView) relativeLayout.findViewById(R.id.locationEmailText);
        emailTextView.setText(insertOrPadField(location.getEmailAddress(), 10, 0, false));

        // web site text
        TextView webSiteTextView = (TextView) relativeLayout.findViewById(R.id.locationWebSiteText);
        webSiteTextView.setText(insertOrPadField(location.getWebSiteAddress(), 10, 0, false));

        // description detail text view
        TextView locationDetailTextView = (TextView) relativeLayout.findViewById(R.id.locationDetailText);
        // Forces a minimum height for the description: a text under 40 characters is padded to 80,
        // so "Hi" gains 78 trailing spaces, while a 50-character text is kept as is.
        locationDetailTextView.setText(insertOrPadField(location.getDescription(), 80, 40, true));

        Button routeButton = (Button) relativeLayout.findViewById(R.id.routeButton);
        routeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destination is "latitude,longitude" appended to a google.navigation query URI,
                // handled by whichever navigation app accepts it.
                String destination = location.getLatitude() + "," + location.getLongitude();

                ((Activity) activity).startActivity(new Intent( android.content.Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q=" + destination)));
            }
        });

        Button mapButton = (Button) relativeLayout.findViewById(R.id.mapButton);
        if(showMapButton) {
            mapButton.setVisibility(View.VISIBLE);
            mapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Double.parseDouble throws NumberFormatException if either coordinate string
                    // is not numeric.
                    LatLng latLng = new LatLng(Double.parseDouble(location.getLatitude()), Double.parseDouble(location.getLongitude()));
                    activity.showButtonsInTitle();
                    activity.performListMapButtonClick();
                    // The marker key is the title concatenated directly with the category id.
                    activity.showSelectedLocationOnMap(location.getTitle() + location.getCategory(), latLng);
                }
            });
        } else {
            mapButton.setVisibility(View.GONE);
        }

        Button contactsButton = (Button) relativeLayout.findViewById(R.id.contactsButton);
        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToContacts(location);
            }
        });

        LinearLayout locationFiltersRowLayout = (LinearLayout) relativeLayout.findViewById(R.id.locationsFilterVerticalLayout);
        // remove any images left over from previous location
        locationFiltersRowLayout.removeAllViews();

        List<String> locationFilters = location.getFeatures();
        // With null or no features nothing is added, and the rows layout stays empty after the
        // earlier removeAllViews.
        if(locationFilters != null && locationFilters.size() != 0) {

            boolean lastFeature;
            LinearLayout locationFeaturesLayout = new LinearLayout((Activity) activity);
            locationFeaturesLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  LinearLayout.LayoutParams.WRAP_CONTENT));
            String iconFileName;

            OutAndAboutAdvancedFeed feed = activity.getOutAndAboutAdvancedFeed();

            // Icons are grouped into rows of twelve by list index: with 14 features, indexes 0 to
            // 11 fill row one, added at i = 11, and indexes 12 and 13 fill row two, added at i =
            // 13 as the last feature.
            for(int i = 0; i < locationFilters.size(); i++) {
                if(i == locationFilters.size() - 1) {
                    lastFeature = true;
                } else {
                    lastFeature = false;
                }

                String featureId = locationFilters.get(i);
                iconFileName = feed.getFilterImageUrlMatchingId(featureId);

                // Features with no matching image URL add no icon but still count toward the
                // twelve, so a row can hold fewer icons.
                if (iconFileName != null) {
                    final ImageView featureImageView = new ImageView((Activity) activity);
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The right margin is applied by overall index, so only the very first icon
                    // lacks it; the first icon of a later row, such as index 12, still gets it.
                    if (i > 0) {
                        lparams.setMargins(0, 0, 5, 0);
                    }

                    featureImageView.setLayoutParams(lparams);

                    imageLoaderExecutor.execute(iconFileName, new Handler() {
                        @Override
                        public void handleMessage(Message message) {
                            if (message.obj != null) {
                                featureImageView.setImageDrawable((Drawable) message.obj);
                            }
                        }
                    }, ((Activity) activity).getApplicationContext());

                    locationFeaturesLayout.addView(featureImageView);
                }

                // A row is attached when it reaches a multiple of twelve or at the last feature,
                // so a partial final row is still shown.
                if((i + 1) % 12 == 0 || lastFeature) {
                    // layer the on screen layout
                    locationFiltersRowLayout.addView(locationFeaturesLayout);
                    // if not last feature, then create a new layout for the next set of features
                    if (!lastFeature) {
                        // Each new row gets a top margin of 5 to separate it from the row above.
                        locationFeaturesLayout = new LinearLayout((Activity) activity);
                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lparams.setMargins(0, 5, 0, 0);
                        locationFeaturesLayout.setLayoutParams(lparams);
                    }
                }
            }
       }

        activity.setCentreTitle(location.getTitle());
        activity.hideButtonsInTitle();

        // Switching the outer flipper comes last, so the detail view appears only after its
        // contents have been set.
        viewFlipper.setDisplayedChild(detailViewIdx);
    }

    private void setDistanceToValue() {
        TextView locationDistanceTextView = (TextView) relativeLayout.findViewById(R.id.locationDistance);
        // Reads the unit suffix from preferences with "mls" as default; a distance of "2.3"
        // becomes "2.3mls" inside the label format.
        String distanceMetric = SharedPreferenceUtil.getInstance((Context) activity).getString("DISTANCE_METRIC", "mls");
        if(location.getDistance() != null) {
            String distanceFormat = relativeLayout.getResources().getString(R.string.detailDistanceToLabel);
            distanceFormat = String.format(distanceFormat, location.getDistance() + distanceMetric);
            locationDistanceTextView.setText(distanceFormat);
        } else {
            // A null distance means no value has been computed yet, so a waiting message is shown
            // instead.
            locationDistanceTextView.setText(R.string.waitingForLocationMessage);
        }
    }

    /**
     * returns the field value; if it's empty it's padded, and if it's shorter
     * than the minimum and force is true it's padded as well
     *
     * @param fieldValue field value
     * @param padCount pad count if empty
     * @param minimumCount minimum count
     * @param forceLineCount forceCount if below minimum number
     */
    private String insertOrPadField(String fieldValue, int padCount, int minimumCount, boolean forceLineCount) {
        String padding = null;
        // Pads when the value is null, empty, or shorter than minimumCount with forceLineCount
        // set; otherwise the value is returned unchanged.
        if(fieldValue == null || fieldValue.length() == 0 || ((fieldValue.length() < minimumCount) && forceLineCount)) {
            padding =  padRight(fieldValue != null ? fieldValue : "", padCount);
        } else {
            padding = fieldValue;
        }

        return padding;
    }

    private String padRight(String s, int n) {
        // Builds a format like "%1$-10s", which left-justifies s in a field of n characters and
        // never truncates longer strings.
        return String.format("%1$-" + n + "s", s);
    }

    private Drawable getCategoryDetailDrawable(CategoryDrawableEnum categoryDrawableEnum, Resources resources, Context context) throws Exception {
        Drawable categoryDrawable;
        if(location.getCustomDetailImage() != null && location.getCustomDetailImage().length() != 0) {
            if(activity.isHdpiDevice()) {
                categoryDrawable = DrawableManager.getInstance().fetchAndScaleDrawable(location.getBaseUrl() + location.getCustomDetailImage(), context, resources.getDisplayMetrics(), false);
            } else {
                categoryDrawable = DrawableManager.getInstance().fetchDrawable(location.getBaseUrl() + location.getCustomDetailImage(), context);
            }
        } else {
            categoryDrawable = resources.getDrawable(categoryDrawableEnum.detailDrawableId);
        }

        return categoryDrawable;
    }

    /**
     * add location to Android Contacts
     *
     * @param locationDetail location detail
     */
    private void addToContacts(Location locationDetail) {
        // ACTION_INSERT_OR_EDIT with the contact item type lets the user choose a new or existing
        // contact, prefilled with name, phone and email.
        Intent addPersonIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        addPersonIntent.putExtra(ContactsContract.Intents.Insert.NAME, locationDetail.getTitle());
        addPersonIntent.putExtra(ContactsContract.Intents.Insert.PHONE, locationDetail.getPhoneNumber());
        addPersonIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, locationDetail.getEmailAddress());
        addPersonIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        ((Activity) activity).startActivity(addPersonIntent);
    }
}
