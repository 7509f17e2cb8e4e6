/*
 * Builds a branded grid screen from a branding feed. The feed's row and column counts pick one of
 * five layouts, and each cell of that layout gets an image and a click action. The constructor
 * fetches the feed, chooses the layout and loads every cell's drawable into a list of coordinate
 * entries, so all feed and image fetching finishes before any view is touched. setUpBrandView
 * later finds each image view in the shown layout, looks up the entry with the same coordinates
 * and installs its drawable and listener. Depending on the cell's action type, clicks open a
 * format's activity, the dialer, an email or a web page.
 */
package ie.velvinor.lx.activities.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import ie.velvinor.lx.R;
import ie.velvinor.lx.activities.ActivityController;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.brand.BrandCell;
import ie.velvinor.lx.feeds.brand.BrandFeed;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.EmailUtil;

import java.util.ArrayList;
import java.util.List;

public class BrandFormatController {

    private final LXModel lxModel;
    private final BrandFeed brandFeed;
    /**
     * Layout resource chosen from the feed's row and column counts. It stays 0 when no pair
     * matches, so no cells load and setUpBrandView throws.
     */
    public int brandLayout;
    /**
     * One entry per cell of the chosen layout, filled in the constructor and searched by
     * coordinates when the views are wired.
     */
    private final List<BrandCoords> brandCoordsList;

    private final DisplayMetrics displayMetrics;
    /**
     * Set once in the constructor and read for every cell, choosing scaled drawable fetching over
     * plain fetching.
     */
    private boolean isHdpiDevice;

    /**
     * Any exception from the feed fetch or a drawable fetch propagates out, so a controller only
     * exists with all cells loaded. The layout and the hdpi flag must be set before
     * loadBrandDrawables, which reads both.
     */
    public BrandFormatController(Context activityContext, String feedLinkKey, DisplayMetrics displayMetrics) throws Exception {

        lxModel = new LXModel(activityContext);
        brandCoordsList = new ArrayList<BrandCoords>();
        // The cast expects the Branding format to yield a BrandFeed; any other type makes the
        // constructor throw ClassCastException.
        brandFeed = (BrandFeed) lxModel.getFeedData(feedLinkKey, activityContext, FormatEnum.Branding);
        this.displayMetrics = displayMetrics;

        // A height of 800 pixels takes the scaled path, while exactly 480 keeps plain fetches.
        if (displayMetrics.heightPixels > 480) {
            isHdpiDevice = true;
        }

        //Determine the brand layout that we need for this feed
        determineBrandLayout();

        //Now that we have a layout determine which all different drawables we need
        loadBrandDrawables(activityContext);
    }

    public void resetFeed() {

    }

    /**
     * Row and column are compared as text, so values such as "01" or " 1" match nothing. Rows
     * stack vertically and columns sit side by side, so row "1" with col "2" gives left and right
     * images.
     */
    private void determineBrandLayout() {

        String row = brandFeed.row;
        String col = brandFeed.col;


        // Five pairs (rows by columns) are recognised: 1x1, 1x2, 2x1, 2x2 and 4x1. Any other pair
        // leaves brandLayout unchanged.
        if ("1".equals(row) && "1".equals(col)) {
            brandLayout = R.layout.branded_single;
        } else if ("1".equals(row) && "2".equals(col)) {
            brandLayout = R.layout.branded_vertical;
        } else if ("2".equals(row) && "1".equals(col)) {
            brandLayout = R.layout.branded_horizontal;
        } else if ("2".equals(row) && "2".equals(col)) {
            brandLayout = R.layout.branded_squared;
        } else if ("4".equals(row) && "1".equals(col)) {
            brandLayout = R.layout.branded_four_horizontal;
        }
    }

    /**
     * Adds one entry per cell, with x as the column and y as the row, so the vertical layout's
     * right cell is (1,0) and the four-row layout runs from (0,0) to (0,3). setUpBrandView must
     * ask for exactly these pairs, or fetchBrandCoords will not find the cell.
     */
    private void loadBrandDrawables(Context activityContext) throws Exception{

        if (R.layout.branded_single == brandLayout) {
            BrandCoords brandCoords = new BrandCoords("0","0");
            brandCoordsList.add(loadDrawableForCoordinates(brandCoords, activityContext));

        } else if (R.layout.branded_vertical == brandLayout) {

            BrandCoords leftBrandCoords = new BrandCoords("0","0");
            brandCoordsList.add(loadDrawableForCoordinates(leftBrandCoords, activityContext));

            BrandCoords rightBrandCoords = new BrandCoords("1","0");
            brandCoordsList.add(loadDrawableForCoordinates(rightBrandCoords, activityContext));

        } else if (R.layout.branded_horizontal == brandLayout) {

            BrandCoords topBrandCoords = new BrandCoords("0","0");
            brandCoordsList.add(loadDrawableForCoordinates(topBrandCoords, activityContext));

            BrandCoords bottomBrandCoords = new BrandCoords("0","1");
            brandCoordsList.add(loadDrawableForCoordinates(bottomBrandCoords, activityContext));


        } else if (R.layout.branded_squared == brandLayout) {

            BrandCoords topLeftBrandCoords = new BrandCoords("0","0");
            brandCoordsList.add(loadDrawableForCoordinates(topLeftBrandCoords, activityContext));

            BrandCoords topRightBrandCoords = new BrandCoords("1","0");
            brandCoordsList.add(loadDrawableForCoordinates(topRightBrandCoords, activityContext));

            BrandCoords bottomLeftBrandCoords = new BrandCoords("0","1");
            brandCoordsList.add(loadDrawableForCoordinates(bottomLeftBrandCoords, activityContext));

            BrandCoords bottomRightBrandCoords = new BrandCoords("1","1");
            brandCoordsList.add(loadDrawableForCoordinates(bottomRightBrandCoords, activityContext));

        } else if (R.layout.branded_four_horizontal == brandLayout) {

            BrandCoords oneBrandCoords = new BrandCoords("0","0");
            brandCoordsList.add(loadDrawableForCoordinates(oneBrandCoords, activityContext));

            BrandCoords twoBrandCoords = new BrandCoords("0","1");
            brandCoordsList.add(loadDrawableForCoordinates(twoBrandCoords, activityContext));

            BrandCoords threeBrandCoords = new BrandCoords("0","2");
            brandCoordsList.add(loadDrawableForCoordinates(threeBrandCoords, activityContext));

            BrandCoords fourBrandCoords = new BrandCoords("0","3");
            brandCoordsList.add(loadDrawableForCoordinates(fourBrandCoords, activityContext));
        }
    }

    /**
     * The activity must already show brandLayout, because each image view is looked up by an id
     * from that layout. Each view is matched to the entry with the same coordinates loaded by
     * loadBrandDrawables.
     */
    public void setUpBrandView(final Activity brandedActivity) throws Exception {

        if (R.layout.branded_single == brandLayout) {
            ImageView imageView = (ImageView)brandedActivity.findViewById(R.id.brandedSingleImage);
            setImageViewWithAction(imageView, "0","0", brandedActivity);

        } else if (R.layout.branded_vertical == brandLayout) {
            ImageView leftImageView = (ImageView)brandedActivity.findViewById(R.id.brandedVerticalLeftImage);
            setImageViewWithAction(leftImageView, "0","0", brandedActivity);

            ImageView rightImageView = (ImageView)brandedActivity.findViewById(R.id.brandedVerticalRightImage);
            setImageViewWithAction(rightImageView, "1","0", brandedActivity);

        } else if (R.layout.branded_horizontal == brandLayout) {

            ImageView topImageView = (ImageView) brandedActivity.findViewById(R.id.brandedHorizontalTopImage);
            setImageViewWithAction(topImageView, "0","0", brandedActivity);

            ImageView bottomImageView = (ImageView)brandedActivity.findViewById(R.id.brandedHorizontalBottomImage);
            setImageViewWithAction(bottomImageView, "0","1", brandedActivity);


        } else if (R.layout.branded_squared == brandLayout) {

            ImageView topLeftImageView = (ImageView)brandedActivity.findViewById(R.id.brandedSquaredTopLeftImage);
            setImageViewWithAction(topLeftImageView, "0","0", brandedActivity);

            ImageView topRightImageView = (ImageView)brandedActivity.findViewById(R.id.brandedSquaredTopRightImage);
            setImageViewWithAction(topRightImageView, "1","0", brandedActivity);

            ImageView bottomLeftImageView = (ImageView)brandedActivity.findViewById(R.id.brandedSquaredBottomLeftImage);
            setImageViewWithAction(bottomLeftImageView, "0","1", brandedActivity);

            ImageView bottomRightImageView = (ImageView)brandedActivity.findViewById(R.id.brandedSquaredBottomRightImage);
            setImageViewWithAction(bottomRightImageView, "1","1", brandedActivity);

        } else if (R.layout.branded_four_horizontal == brandLayout) {

            ImageView oneImageView = (ImageView)brandedActivity.findViewById(R.id.brandedFourHorizontalOneImage);
            setImageViewWithAction(oneImageView, "0","0", brandedActivity);

            ImageView twoImageView = (ImageView)brandedActivity.findViewById(R.id.brandedFourHorizontalTwoImage);
            setImageViewWithAction(twoImageView, "0","1", brandedActivity);

            ImageView threeImageView = (ImageView)brandedActivity.findViewById(R.id.brandedFourHorizontalThreeImage);
            setImageViewWithAction(threeImageView, "0","2", brandedActivity);

            ImageView fourImageView = (ImageView)brandedActivity.findViewById(R.id.brandedFourHorizontalFourImage);
            setImageViewWithAction(fourImageView, "0","3", brandedActivity);

        } else {
            // Reached when brandLayout is none of the five layouts, as when the feed's row and
            // column pair was not recognised.
            throw new Exception("Invalid brand format " + brandLayout);
        }
    }

    /**
     * Image and click behaviour come from the same entry, so a cell the feed had no data for gets
     * a null drawable.
     */
    private void setImageViewWithAction(ImageView imageView, String x, String y, Activity brandedActivity) throws Exception {
        BrandCoords brandCoords = fetchBrandCoords(x,y);
        imageView.setImageDrawable(brandCoords.drawable);
        imageView.setOnClickListener(createOnClickListener(brandCoords, brandedActivity));
    }

    private BrandCoords fetchBrandCoords(String x, String y) {
        // indexOf depends on BrandCoords.equals comparing only x and y, so a fresh key object
        // finds the loaded entry. An absent pair gives index -1, and get then throws
        // IndexOutOfBoundsException.
        return brandCoordsList.get(brandCoordsList.indexOf(new BrandCoords(x,y)));
    }

    /**
     * Takes the first feed cell whose x and y strings equal the entry's, copies its action, action
     * type and image onto the entry, and returns that same object. With no match, the entry comes
     * back with drawable, action and actionType still null.
     */
    private BrandCoords loadDrawableForCoordinates(BrandCoords brandCoords, Context context) throws Exception {
        List<BrandCell> brandCells = brandFeed.brandCells;
        for (int i=0; i < brandCells.size(); i++) {
            BrandCell brandCell = brandCells.get(i);
            if (brandCoords.x.equals(brandCell.x) && brandCoords.y.equals(brandCell.y)) {
                brandCoords.action = brandCell.action;
                brandCoords.actionType = brandCell.actionType;
                Drawable drawable;
                if (isHdpiDevice) {
                    // The image location is the feed's url with the cell's image path appended as
                    // plain text.
                    drawable = DrawableManager.getInstance().fetchAndScaleDrawable(brandFeed.url + brandCell.image, context, displayMetrics, true);
                } else {
                    drawable = DrawableManager.getInstance().fetchDrawable(brandFeed.url + brandCell.image, context);
                }

                brandCoords.drawable = drawable;
                return brandCoords;
            }
        }
        return brandCoords;
    }

    /**
     * Each click builds a fresh ActivityController. An exception inside the handler is printed,
     * and the click then has no further effect.
     */
    private View.OnClickListener createOnClickListener(final BrandCoords brandCoords, final Activity brandedActivity) throws Exception{

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ActivityController activityController = ActivityController.createActivityController();
                    // With no action type, action is treated as a format label in the
                    // configuration feed's first location, and that format's activity is opened.
                    // If no configuration feed is loaded, the click does nothing.
                    if (brandCoords.actionType == null) {
                        //Default action: start the activity for the format labelled by the cell's action
                        ConfigurationFeed configurationFeed = LXFeedManager.getInstance(brandedActivity).getConfigurationFeed();

                        if (configurationFeed != null) {
                            FormatEnum formatEnum = configurationFeed.LXLocations.get(0).getFormatEnumForLabel(brandCoords.action);
                            activityController.startOrIgnoreItemSelection(brandedActivity, formatEnum.activityClazz, brandCoords.action);
                        }

                    } else if (brandCoords.actionType instanceof BrandCell.PhoneActionType) {
                        activityController.trackPageView("/Brand/CallingNumber", brandedActivity.getApplicationContext());
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call; a number 12345 becomes the URI tel:12345.
                        brandedActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((BrandCell.PhoneActionType) brandCoords.actionType).number)));
                    } else if (brandCoords.actionType instanceof BrandCell.EmailActionType) {
                        // Recipient, subject and body all come from the cell's email action, and
                        // "/Brand" is the same prefix used by the page views of the other
                        // branches.
                        EmailUtil.sendEmail(((BrandCell.EmailActionType) brandCoords.actionType).toAddress, ((BrandCell.EmailActionType) brandCoords.actionType).subject, ((BrandCell.EmailActionType) brandCoords.actionType).body, brandedActivity, "/Brand");
                    } else if (brandCoords.actionType instanceof BrandCell.UrlActionType) {
                        activityController.trackPageView("/Brand/AccessWeb", brandedActivity.getApplicationContext());
                        // The URL is handed to whichever app handles ACTION_VIEW for it, outside
                        // this screen.
                        brandedActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((BrandCell.UrlActionType) brandCoords.actionType).url)));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Key and value for one grid cell: x and y identify it and are final, while action, drawable
     * and actionType are filled from the feed after construction.
     */
    private class BrandCoords {

        public final String x;
        public final String y;

        public String action;

        public Drawable drawable;

        public BrandCell.ActionType actionType;

        private BrandCoords(String x, String y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Equality ignores the mutable fields, so a lookup with coordinates alone matches a fully
         * loaded entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BrandCoords that = (BrandCoords) o;

            if (x != null ? !x.equals(that.x) : that.x != null) return false;
            if (y != null ? !y.equals(that.y) : that.y != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals so the two stay consistent. For x "1" and y "0"
            // this gives 31 * 49 + 48 = 1567.
            int result = x != null ? x.hashCode() : 0;
            result = 31 * result + (y != null ? y.hashCode() : 0);
            return result;
        }
    }
}
