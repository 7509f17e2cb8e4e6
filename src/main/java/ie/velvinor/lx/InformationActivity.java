/*
 * Shows a list of information items loaded in the background, a detail pager for plain items, a
 * carousel of item thumbnails, and per-item actions (dial, email, web, or opening another screen).
 * createActivity sets up the flippers and calls initializeModelAndFeed, which loads the model and
 * feed off the UI thread. The result is a Message handed to loadActivityHandler, which sets the
 * title and calls loadInformationList. A row tap runs the item's action, drills into its nested
 * list, or flips to the pager. Drilling in pushes the current list and title onto
 * containingInformationItems, and onBackPressed pops them again.
 */
package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ie.velvinor.lx.activities.LXListActivity;
import ie.velvinor.lx.feeds.LXFeedManager;
import ie.velvinor.lx.feeds.config.ConfigurationFeed;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.information.Information;
import ie.velvinor.lx.feeds.information.InformationFeed;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.EmailUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InformationActivity extends LXListActivity implements
		GxObservable {

	/**
	 * Codes carried in Message.what from the background loader to loadActivityHandler.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;

	/**
	 * True when the display is taller than 480 pixels; such devices fetch images through the
	 * scaling path with metrics.
	 */
	private boolean isHdpiDevice;
	/**
	 * Filled once in createActivity and passed to every scaled image fetch.
	 */
	private DisplayMetrics metrics;
	/**
	 * Flips between the list and the detail ViewPager; onBackPressed treats displayed child 1 as
	 * the detail page.
	 */
	private ViewFlipper viewFlipper;
	private ViewFlipper carouselViewFlipper;
	private ViewPager viewPager;
	/**
	 * Result of requesting the custom title feature; titleCenter is assigned only when this is
	 * true.
	 */
	private boolean customTitleSupported;
	/**
	 * Title text view from the custom title layout; its text is saved into itemListTitle and
	 * containingInformationItems for back navigation.
	 */
	private TextView titleCenter;
	private InformationFeed informationFeed;
	private ProgressDialog progressDialog;
	private LXModel lxModel;
	
	// Deconstructing lists we can use to go up or down the hierarchy as we represent it in UI.
	private LinkedList<ContainingInformationItem> containingInformationItems = new LinkedList<ContainingInformationItem>();
	
	// Title of item being displayed in detail page.
	private String itemListTitle;

	@Override
	public void createActivity(Bundle savedInstanceState) {

		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the next lines.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		setContentView(R.layout.information);
		
		// For example, an 800-pixel-high display sets the flag, while a 480-pixel one leaves it
		// false.
		if (metrics.heightPixels > 480) {
			isHdpiDevice = true;
		}

		viewFlipper = (ViewFlipper) findViewById(R.id.informationFlipper);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));

		carouselViewFlipper = (ViewFlipper) findViewById(R.id.infoImageCarousel);
		carouselViewFlipper.setInAnimation(AnimationUtils.loadAnimation(
				InformationActivity.this, R.anim.fade_in_anim));
		carouselViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(
				InformationActivity.this, R.anim.fade_out_anim));
		carouselViewFlipper.setAutoStart(true);
		// Each carousel picture stays 5000 ms, that is 5 seconds, before fading to the next.
		carouselViewFlipper.setFlipInterval(5000);
		
		initializeModelAndFeed();
	}
	
	/**
	 * The progress dialog is dismissed by loadActivityHandler on either outcome, and also by pause
	 * and destroy.
	 */
	private void initializeModelAndFeed() {
		if (!isFinishing()) {
			progressDialog = ProgressDialog.show(this, "", 
                    getString(R.string.loadingMessage), true);
		}

		// Any exception while building the model or reading the feed leaves status at
		// LOAD_FAILURE, so the handler always receives one of the two codes.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				int status = LOAD_FAILURE;

				try {
					lxModel = new LXModel(getApplicationContext());
					informationFeed = (InformationFeed) lxModel.getFeedData(getFeedLinkKey(), getApplicationContext(), InformationFeed.class);
					status = LOAD_SUCCESS;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Message loadMessage = new Message();
				loadMessage.what = status;
				
				return loadMessage;
			}
			
			@Override
			protected void onPostExecute(Object message) {
				super.onPostExecute(message);
				// onPostExecute runs on the UI thread, and the handler then dispatches the result
				// as a separate message.
				loadActivityHandler.sendMessage((Message) message);
			};
		}.execute();
	}
	

	

	@Override
	public void resumeActivity() {

	}

	@Override
	public void pauseActivity() {
		// Dismissed here so the dialog does not outlive the activity's window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void destroyActivity() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void addGxObservable() {
		// Registered under the simple class name, the same key removeGxObservable uses.
		activityController.addGxObservable(this.getClass().getSimpleName(),
				this);
	}

	@Override
	public void removeGxObservable() {
		activityController.removeGxObservable(this.getClass().getSimpleName());
	}

	@Override
	public void setPageViewValue() {
		pageViewValue = "/Brochure";
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(MenuItem menuItem) {
		
		// Any menu navigation drops the nested-list stack, so a later back press no longer returns
		// into nested lists.
		containingInformationItems.clear();
		
		return activityController.optionItemSelected(this, menuItem);
	}

	/**
	 * Rebuilds the carousel, the pager and the list for the given feed; it runs on first load, on
	 * drilling in and on going back up.
	 */
	private void loadInformationList(final InformationFeed informationFeed) {

		boolean hasAtLeastOneImage = informationFeed.infoHasAtLeastOneImage();
		if (!hasAtLeastOneImage) {
			carouselViewFlipper.setVisibility(View.GONE);
		} else {
			carouselViewFlipper.setVisibility(View.VISIBLE);
			// Old pictures are cleared here; thumbnails loaded by the new list adapter add fresh
			// ones.
			carouselViewFlipper.removeAllViews();

			carouselViewFlipper.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Each picture carries its item, so the tap acts as a tap on that item's row,
					// whatever the order the pictures loaded in.
					View selectedImage = carouselViewFlipper.getCurrentView();
					// indexOf matches the Information tag copied onto the picture, giving -1 when
					// nothing is shown or the picture belongs to another list, and then no click
					// is fired.
					int selectedRow = selectedImage == null ? -1 : informationFeed.getInformationList().indexOf(selectedImage.getTag());
					if (selectedRow >= 0) {
						getListView().performItemClick(selectedImage, selectedRow, selectedRow);
					}
					// Returning false leaves the touch unconsumed.
					return false;
				}

			});
		}


		// The old pager is removed so the flipper never holds two pagers when the list is rebuilt.
		if (viewPager != null){
			viewFlipper.removeView(viewPager);
		}
		
		viewPager = new ViewPager(getApplicationContext());
		viewPager.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		viewFlipper.addView(viewPager);
		// Starts on the first child, the list, rather than the detail page.
		viewFlipper.setDisplayedChild(0);
		
		final InformationListAdapter informationListAdapter = new InformationListAdapter(
				getApplicationContext(), informationFeed.getInformationList());
		final InformationDetailPagerAdapter informationDetailPagerAdapter = new InformationDetailPagerAdapter(this, informationFeed);
		viewPager.setAdapter(informationDetailPagerAdapter);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pageNo){
				// false keeps itemListTitle as the list title saved when the detail page was
				// opened.
				setInformationTitleForIndex((Information) informationDetailPagerAdapter.getItemAt(pageNo), false);
			}
			
			@Override
			public void onPageScrolled(int pageNo, float percentage, int scrolledXby) {
				// Not currently used but must be implemented.
			}

			@Override
			public void onPageScrollStateChanged(int pageNo) {
			}
			
		});
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int idx,
					long id) {

				// The list adapter wraps this same list, so the row position indexes it directly.
				Information selectedInformationItem = informationFeed.getInformationList().get(idx);
				
				// An action takes priority over a nested list; only items with neither open the
				// detail pager.
				if (selectedInformationItem.getAction() != null && selectedInformationItem.getAction().length() != 0) {
					executeAssociatedAction(selectedInformationItem);
				} else if (selectedInformationItem.getNestedInformationList() != null && !selectedInformationItem.getNestedInformationList().isEmpty()) {
					
					// Create an object which encapsulates the list that we are reinitialising and
					// the name of current item.
					ContainingInformationItem containingInformationItem = new ContainingInformationItem(); 
					containingInformationItem.informationList = informationFeed.getInformationList();
					containingInformationItem.title = titleCenter.getText().toString();
					containingInformationItems.remove(containingInformationItem);
					// addFirst makes the newest parent the first one that onBackPressed polls.
					containingInformationItems.addFirst(containingInformationItem);
					
					reinitialiseActivityForSelectedInfo(selectedInformationItem);
				} else {
					viewFlipper.showNext();

					// true saves the current list title before it is replaced by the item title.
					setInformationTitleForIndex(selectedInformationItem, true);
					int viewPagerPosition = idx;
					// Example: if items 1 and 3 were left out of the pager and row 4 is tapped,
					// two removed indices are at or below 4, so the pager opens page 2, which
					// holds item 4.
					if ( informationDetailPagerAdapter.wereItemsRemoved() ) {
						// If items were removed from the list on which the pager is based,
						// list and pager indexes are no longer coextensive. Need to adjust the item
						// selection index to obtain the correct detail view.
						viewPagerPosition = informationDetailPagerAdapter.getIndexForRemovedItemsIndexOffset(idx);
					}
					viewPager.setCurrentItem(viewPagerPosition);
				}
			}
		});

		setListAdapter(informationListAdapter);

	}
	
	/**
	 * Wraps the nested list in a new feed that keeps the parent URL, so relative image paths still
	 * resolve against the same base.
	 */
	private void reinitialiseActivityForSelectedInfo(Information selectedInfo) {
		
		InformationFeed selectedInformationFeed = new InformationFeed();
		selectedInformationFeed.setUrl(informationFeed.getUrl());
		selectedInformationFeed.setInformationList(selectedInfo.getNestedInformationList());
		
		setUpCustomTitleBar(selectedInfo.getTitle());
		loadInformationList(selectedInformationFeed);
	}

	private void executeAssociatedAction(Information selectedInfo) {
		String action = selectedInfo.getAction();
		// "3" dials the target as a tel: URI and records a page view first.
		if ("3".equals(action)  ) {
			
			activityController.trackPageView("/Brochure/CallingNumber", getApplicationContext());
			startActivity( new Intent( android.content.Intent.ACTION_DIAL, Uri.parse( "tel:" + selectedInfo.getTarget()) ) );
		} else if ("4".equals(action)) {

			// "4" passes the item's email address, subject and body to EmailUtil.
			EmailUtil.sendEmail(selectedInfo.getEmail().getAddress(), selectedInfo.getEmail().getSubject(), selectedInfo.getEmail().getBody(), this, "/Brochure");
		} else if ("2".equals(action)) {

			activityController.trackPageView("/Brochure/AccessWeb", getApplicationContext());
			String webTarget = selectedInfo.getTarget();
			if (webTarget != null && !webTarget.startsWith("http://") && !webTarget.startsWith("https://")) {
				webTarget = "http://"+webTarget;
			}
			startActivity( new Intent( android.content.Intent.ACTION_VIEW, Uri.parse( webTarget) ) );
		} else if ("1".equals(action)) {
			
			// "1" maps the target label to a format through the first configured location and
			// starts that format's activity; any failure is printed and the tap does nothing.
			try {
				ConfigurationFeed configurationFeed = LXFeedManager.getInstance(this).getConfigurationFeed();
				if ( configurationFeed != null ) {
					
					FormatEnum formatEnum = configurationFeed.LXLocations.get(0).getFormatEnumForLabel(selectedInfo.getTarget());
					activityController.startOrIgnoreItemSelection(this, formatEnum.activityClazz, selectedInfo.getTarget() );
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setInformationTitleForIndex(Information information, boolean shouldSetItemListTitle){
		if ( shouldSetItemListTitle ) {
			itemListTitle = titleCenter.getText().toString();
		}
		
		titleCenter.setText(information.getTitle());
		
	}
	
	/**
	 * Must run after setContentView so the title layout and its text view can be found.
	 */
	public void setUpCustomTitleBar(String title) {
		if (customTitleSupported) {
			getWindow()
					.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.custom_information_title_layout);
			titleCenter = (TextView) findViewById(R.id.infoTitleCenter);

			titleCenter.setText(title);
		}
	}
	
	@Override
	public void onBackPressed(){
		// From the detail page, return to the list and restore the saved list title, or the feed
		// link key at the top level.
		if ( viewFlipper.getDisplayedChild() == 1  ) {
			viewFlipper.setDisplayedChild(0);
			titleCenter.setText( containingInformationItems != null && !containingInformationItems.isEmpty() ? itemListTitle : getFeedLinkKey() );
		} else if (!containingInformationItems.isEmpty()){
			
			// There is a nested list above this one that we need to go back to.
			ContainingInformationItem containingInformationItem = containingInformationItems.poll();
			titleCenter.setText(containingInformationItem.title);
			InformationFeed informationFeed = new InformationFeed();
			informationFeed.setInformationList(containingInformationItem.informationList);
			// The rebuilt parent feed reuses the URL of the feed loaded at start.
			informationFeed.setUrl(InformationActivity.this.informationFeed.getUrl());
			
			loadInformationList(informationFeed);
		} else {
			// There are no nested lists. Activity can finish.
			containingInformationItems.clear();
			super.onBackPressed();
		}
	}

	/**
	 * Builds one row per Information, loads thumbnails in the background and feeds the loaded
	 * pictures to the carousel.
	 */
	public class InformationListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private final List<Information> informationList;
		private List<View> viewList = new LinkedList<View>();
		/**
		 * Created on the UI thread during loadInformationList, so thumbnails posted from
		 * background tasks are set on the UI thread.
		 */
		private Handler infoThumbnailLoadedHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ThumbnailLoadMessage thumbnailLoadMessage = (ThumbnailLoadMessage) msg.obj;
				thumbnailLoadMessage.setDrawableAsImageDrawable();
			}
		};

		public InformationListAdapter(Context context,
				final List<Information> informationList) {
			this.informationList = informationList;
			this.inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.informationList.size();
		}

		@Override
		public Object getItem(int pos) {
			return this.informationList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Rows are inflated and bound once per position and then reused from viewList; convertView
		 * is not used.
		 */
		@Override
		public View getView(final int idx, View convertView, ViewGroup parent) {

			View view = null;

			// A position already built returns its cached row unchanged.
			if( viewList.size() > idx ){
				view = viewList.get(idx);
			} else {
				view = this.inflater.inflate(R.layout.information_row, null);
				
				// Gain reference to the actual row sub-views.
				ViewHolder holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.infoTitle);
				holder.summary = (TextView) view.findViewById(R.id.infoSummary);
				holder.extraInfo = (TextView) view.findViewById(R.id.extraInfo);
				holder.infoThumbnail = (ImageView) view.findViewById(R.id.infoThumbnail);
				holder.actionImageView = (ImageView) view.findViewById(R.id.actionImage);
				final Information data = this.informationList.get(idx);
	
				holder.title.setText(data.getTitle());
				String summary;
				// Descriptions longer than 50 characters are cut to 50 and get "..." appended, so
				// an 80-character text shows as 53 characters.
				if ( data.getDescription() != null && data.getDescription().length() > 50 ) {
					summary = data.getDescription().substring(0, 50);
					summary += "...";
				} else {
					summary = data.getDescription();
				}
				holder.summary.setText(summary);
				final String extraInfo = data.getExtraInfo();
				if ( extraInfo != null && extraInfo.length() > 0 ){
					holder.extraInfo.setText(extraInfo);
					holder.extraInfo.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the row's layout space for the extra-info
					// line.
					holder.extraInfo.setVisibility(View.INVISIBLE);
				}
				
				final String action = data.getAction();
				// Items with any other action, or none, show the arrow icon.
				if ("3".equals(action)) {
					holder.actionImageView.setImageResource(R.drawable.action_call);
				} else if ("4".equals(action)) {
					holder.actionImageView.setImageResource(R.drawable.action_email);
				} else if ("2".equals(action)) {
					holder.actionImageView.setImageResource(R.drawable.action_url);
				} else {
					holder.actionImageView.setImageResource(R.drawable.action_arrow);
				}
	
				// The thumbnail carries its item on to the carousel picture made from it.
				holder.infoThumbnail.setTag(data);
				final ThumbnailLoadMessage thumbnailLoadMessage = new ThumbnailLoadMessage(
						holder.infoThumbnail);
				// Get the image on another thread to avoid blocking list
				// creation
				if (data.getImage() != null && data.getImage().length() > 0) {
					new AsyncTask() {
	
						@Override
						protected Object doInBackground(Object... params) {
							// The image path is appended to the activity's current feed URL.
							String imageSrcURI = informationFeed.getUrl()
									+ data.getImage();
							Drawable drawable = null;
							try {
								if (isHdpiDevice) {
									drawable = DrawableManager.getInstance()
											.fetchAndScaleDrawable(imageSrcURI,
													getApplicationContext(),
													metrics, true);
								} else {
									drawable = DrawableManager.getInstance()
											.fetchDrawable(imageSrcURI,
													getApplicationContext());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
	
							Message message = new Message();
							thumbnailLoadMessage.drawable = drawable;
							message.obj = thumbnailLoadMessage;
							// Messaging out to set imageDrawable now we have
							// the data; a failed fetch posts nothing and the row keeps its
							// placeholder.
							if (drawable != null) {
								infoThumbnailLoadedHandler.sendMessage(message);
							}
							return null;
						}
					}.execute();
				} else {
					// Items without an image show the app icon and add no picture to the carousel.
					holder.infoThumbnail.setImageResource(R.drawable.appicon);
				}
	
				// Inserting at idx needs idx to be no larger than the list size, which holds when
				// positions are first requested in ascending order.
				viewList.add(idx, view);
			}
			return view;
		}
		
		public class ViewHolder {
			
			public TextView title;
			public TextView summary;
			public TextView extraInfo;
			public ImageView infoThumbnail;
			public ImageView actionImageView;
		}

		/**
		 * Carries the row's ImageView and the fetched drawable from the background task to
		 * infoThumbnailLoadedHandler.
		 */
		private class ThumbnailLoadMessage {
			public Drawable drawable;
			public ImageView imageView;

			public ThumbnailLoadMessage(ImageView imageView) {
				this.imageView = imageView;
			}

			public void setDrawableAsImageDrawable() {
				imageView.setImageDrawable(drawable);
				// Also add the drawable to the carousel, unless this list is no longer shown.
				if (getListAdapter() != InformationListAdapter.this) {
					return;
				}
				ImageView carouselImageView = new ImageView(getApplicationContext());
				// Copies the Information tag so a carousel tap can find the matching row.
				carouselImageView.setTag(imageView.getTag());
				// The fetched drawable is expected to be a BitmapDrawable here.
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				carouselImageView.setImageBitmap(bitmap );
				carouselImageView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				carouselImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				carouselViewFlipper.addView(carouselImageView);
				
				carouselViewFlipper.invalidate();
			}
		}
	}

	/**
	 * Pages through only the feed items that have neither an action nor a nested list, recording
	 * which list indices were left out.
	 */
	private class InformationDetailPagerAdapter extends PagerAdapter { 
		
        private LayoutInflater inflater=null;
        private String url;
        private List<Information> pagerData;
        /**
         * Feed indices left out of the pager, stored in ascending order because the loop runs
         * upward.
         */
        private List<Integer> itemIdxRemovedFromPagerFeed = new ArrayList<Integer>();
        
        private InformationDetailPagerAdapter(Context context, InformationFeed pagerFeed){
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            url = pagerFeed.getUrl();

            pagerData = new ArrayList<Information>();

            for ( int i=0; i<pagerFeed.getInformationList().size(); i++){
            	Information info = pagerFeed.getInformationList().get(i);
            	
            	// Pager only shows items which actually display information.
            	if ( ( info.getNestedInformationList() != null && !info.getNestedInformationList().isEmpty() ) ||
            			( info.getAction() != null && info.getAction().length() != 0 )) {
            		itemIdxRemovedFromPagerFeed.add(i);
            	} else {
            		pagerData.add(info);
            	}
            }
        }
        
        @Override
		public int getCount() {
			return pagerData.size();
		}

        @Override
		public void startUpdate(View view) {
		}

        /**
         * Each page's image is fetched during instantiation; any failure shows the connection
         * dialog, and the still-unset page view is then added.
         */
        @Override
		public Object instantiateItem(View holderView, int position) {
			View view = null;
			try {
				view = inflater.inflate(R.layout.information_detail_page, null);
				Information information = pagerData.get(position);
				
				TextView informationDetailTextView = (TextView) view.findViewById(R.id.infoDetail);

				informationDetailTextView.setText(information.getDescription());
				
				ImageView informationDetailImageView = (ImageView) view.findViewById(R.id.informationDetailImage);
	        	String imageSrcURI = url + information.getImage();
	        	
        		// Needs an image path longer than one character before fetching.
        		if ( information.getImage() != null && information.getImage().length() > 1  ) {
        			
        			Drawable image = null;
        			if ( isHdpiDevice ) {
        				image = DrawableManager.getInstance().fetchAndScaleDrawable(imageSrcURI, InformationActivity.this.getApplicationContext(), metrics, true);
        			} else {
        				image = DrawableManager.getInstance().fetchDrawable(imageSrcURI, InformationActivity.this.getApplicationContext());
        			}
	            	informationDetailImageView.setImageDrawable(image);
	            	informationDetailImageView.setVisibility(View.VISIBLE);
        		} else {
        			informationDetailImageView.setVisibility(View.GONE);
        		}
			} catch ( Exception e) {
				e.printStackTrace();
				showConnectionError();
			}

	        ((ViewPager) holderView).addView(view, 0);
	        return view;
		}
		
        /**
         * The page root must be a LinearLayout for this cast and the one in isViewFromObject to
         * succeed.
         */
        @Override
		public void destroyItem(View container, int position, Object view) {
			((ViewPager)container).removeView((LinearLayout)view);
		}

        @Override
		public void finishUpdate(View view) {
		}

        @Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == ((LinearLayout)obj);
		}

        @Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored either.
			return null;
		}

        @Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
        
        public boolean wereItemsRemoved(){
        	return !itemIdxRemovedFromPagerFeed.isEmpty();
        }
        
        /**
         * Converts a list position to a pager page by subtracting the count of removed indices at
         * or below it; with removed indices 1 and 3, position 2 gives 1 and position 4 gives 2.
         */
        public int getIndexForRemovedItemsIndexOffset(int currentIdx){
        	
        	int offset = 0;
        	for(int i=0; i<itemIdxRemovedFromPagerFeed.size(); i++){
        		int itemIdx = itemIdxRemovedFromPagerFeed.get(i);
        		if ( currentIdx >= itemIdx ){
        			offset += 1;
        		} else {
        			continue;
        		}
        	}
        	
        	return currentIdx - offset;
        }
        
        public int getViewPagerIndexForForRemovedItemsIndexOffset(int currentIdx){
        	int offset = 0;
        	for(int i=0; i<itemIdxRemovedFromPagerFeed.size(); i++){
        		int itemIdx = itemIdxRemovedFromPagerFeed.get(i);
        		if ( currentIdx >= itemIdx ){
        			offset += 1;
        		} else {
        			continue;
        		}
        	}
        	
        	return currentIdx + offset;
        }
        
        /**
         * Pressing OK finishes the activity, as after a failed initial load.
         */
        private void showConnectionError() {
			AlertDialog.Builder builder = new AlertDialog.Builder(InformationActivity.this);
			builder.setMessage(R.string.connectToserverErrorMessage)
			.setCancelable(true)
			.setTitle(
					InformationActivity.this
							.getString(R.string.connectToServerErrorTitle))
			.setPositiveButton(
		    		InformationActivity.this.getString(R.string.okButtonLabel),
	                new DialogInterface.OnClickListener() {
	                    @Override
						public void onClick(DialogInterface dialog, int id) {
							InformationActivity.this.finish();
	                    }
	                });
			AlertDialog alert = builder.create();
			alert.show();
	  	}
        
        /**
         * Maps a pager position to its Information, used to set the title when a page is selected.
         */
        private Object getItemAt(int idx){
        	return this.pagerData.get(idx);
        }
    }
	
	/**
	 * Created on the UI thread at construction, so both outcomes update views and show dialogs
	 * safely.
	 */
	private final Handler loadActivityHandler = new Handler() {
		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_SUCCESS:
				// The title bar is set before the list is built because row clicks read
				// titleCenter.
				setUpCustomTitleBar(getFeedLinkKey());
				loadInformationList(informationFeed);

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;

			// Failure shows an error dialog whose OK button finishes the activity.
			case LOAD_FAILURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(InformationActivity.this);
				builder.setMessage(R.string.connectToserverErrorMessage)
				.setCancelable(true)
				.setTitle(
						InformationActivity.this
								.getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(
			    		InformationActivity.this.getString(R.string.okButtonLabel),
		                new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int id) {
								InformationActivity.this.finish();
		                    }
		                });
				AlertDialog alert = builder.create();
				alert.show();
				
				
				
				break;
				default: break;
			}

		}
	};


	@Override
	public void resetContents() throws Exception {
		if ( lxModel != null) { 
			lxModel.reset();
		}
		
		initializeModelAndFeed();
	}
	
	/**
	 * Holds a parent list and its title so onBackPressed can rebuild that level.
	 */
	class ContainingInformationItem {
		public List<Information> informationList;
		public String title;
	}
}
