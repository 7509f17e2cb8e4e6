/*
 * Shows a gallery feed as one large selected picture above a horizontal strip of thumbnails, with
 * an optional switch to a list of videos. createActivity reads the feed from LXModel and builds an
 * ImageAdapter, whose constructor starts one background fetch per thumbnail and loads the first
 * full picture. Each finished fetch is counted by thumbNailLoadHandler; once the count reaches the
 * number of images, the adapter is attached and the first picture is shown. Tapping a thumbnail
 * fetches its picture in the background and hands the result to loadSelectedImageHandler. The
 * selectedGalleryImage and selectedImageUrl fields feed the email, Facebook and information menu
 * actions. destroyActivity clears the view fields, and both the handlers and the tasks check those
 * fields before they touch a view.
 */
package ie.velvinor.lx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ie.velvinor.lx.activities.LXListActivity;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.gallery.GalleryFeed;
import ie.velvinor.lx.feeds.gallery.GalleryImage;
import ie.velvinor.lx.feeds.gallery.GalleryVideo;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.DrawableManager;
import ie.velvinor.lx.util.EmailUtil;
import ie.velvinor.lx.util.FacebookUtil;
import ie.velvinor.lx.util.LXPropertiesUtil;
import ie.velvinor.lx.util.YouTubeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers with the activity controller as a GxObservable under its simple class name, so the
 * controller can ask it to reload its contents through resetContents.
 */
public class GalleryActivity extends LXListActivity implements GxObservable {

	/**
	 * Property key whose value createActivity reads into lxFacebookAppId for the Facebook share
	 * action.
	 */
	public static final String LX_FACEBOOKAPPID = "lx.facebookappid";
	/**
	 * Message codes for loadSelectedImageHandler; thumbNailLoadHandler reuses LOAD_FAILURE next to
	 * its own INCREMENT code (0).
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;

	private LXModel lxModel;
	private GalleryFeed galleryFeed;

	private ProgressDialog progressDialog;

	private ImageView selectedImage;
	private Gallery gallery;
	private ImageAdapter galleryImageAdapter;
	private Drawable selectedImageDrawable;
	private String selectedImageUrl;
	private GalleryImage selectedGalleryImage;
	private DisplayMetrics metrics;
	private String lxFacebookAppId;
	/**
	 * Set when the display is taller than 480 pixels, e.g. 800 gives true and 480 gives false. It
	 * makes full pictures and video thumbnails use the scaling fetch with metrics.
	 */
	private boolean isHdpiDevice;
	/**
	 * Result of requestWindowFeature; when false, setUpCustomTitleBar does nothing, so no video
	 * button or back button is wired.
	 */
	private boolean customTitleSupported;

	/**
	 * Created with the activity on the main thread, so messages sent from onItemClick's task are
	 * handled there.
	 */
	private final Handler loadSelectedImageHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Nothing to show once destroyActivity has released the views, as when the user left
			// before the picture arrived.
			if (selectedImage == null) {
				return;
			}

			switch (msg.what) {
			case LOAD_SUCCESS:
				selectedImage.setImageDrawable((Drawable) msg.obj);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// On failure the spinner is dismissed and an error dialog appears whose OK button
			// finishes the activity.
			case LOAD_FAILURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						GalleryActivity.this);
				builder.setMessage(R.string.connectToserverErrorMessage)
						.setCancelable(true)
						.setTitle(
								getString(R.string.connectToServerErrorTitle))
						.setPositiveButton(getString(R.string.okButtonLabel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int id) {
										finish();
									}
								});

				final AlertDialog alert = builder.create();
				alert.show();
				break;
			default:
			}
		}
	};

	/**
	 * Thumbnail strip adapter. Building it starts all the loading, and it is attached to the
	 * gallery only after every thumbnail task has reported back.
	 */
	class ImageAdapter extends BaseAdapter {

		/** The parent context */
		private final Context mContext;

		/**
		 * Target count for thumbNailLoadCount; when the two become equal, the adapter is attached.
		 */
		private int numberOfThumbNails;
		private int thumbNailLoadCount = 0;
		// references to our images
		private String[] thumbNailUrls = null;
		/** Gallery item background resource */
		final int mGalleryItemBackground;
		private final TypedArray thumbNailArray;

		private static final int INCREMENT = 0;

		/**
		 * onPostExecute calls handleMessage directly rather than through the message queue, so
		 * counting happens on the main thread, in the order the tasks finish.
		 */
		private final Handler thumbNailLoadHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case INCREMENT:
					thumbNailLoadCount++;
					thumbNailUrls[msg.arg1] = (String) msg.obj;
					// E.g. with 3 images, the third INCREMENT brings the count to 3. That
					// dismisses the spinner, attaches the adapter held in the activity field (the
					// newest one after resetContents) and shows the first picture.
					if (thumbNailLoadCount == numberOfThumbNails) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						gallery.setAdapter(galleryImageAdapter);
						selectedImage.setImageDrawable(selectedImageDrawable);
					}
					break;
				case LOAD_FAILURE:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GalleryActivity.this);
					builder.setMessage(R.string.connectToserverErrorMessage)
							.setCancelable(true)
							.setTitle(
									getString(R.string.connectToServerErrorTitle))
							.setPositiveButton(
									getString(R.string.okButtonLabel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int id) {
											finish();
										}
									});

					final AlertDialog alert = builder.create();
					alert.show();
					break;
				}
				super.handleMessage(msg);
			}
		};

		public ImageAdapter(final Context context) {
			mContext = context;

			/** Retrieve styling information */
			thumbNailArray = obtainStyledAttributes(R.styleable.Gallery);
			loadGalleryThumbNails();

			// Falls back to 0 when the theme lacks the attribute; the TypedArray is recycled right
			// after, so it must not be read again.
			mGalleryItemBackground = thumbNailArray.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
			thumbNailArray.recycle();
		}

		private void loadGalleryThumbNails() {
			final List<GalleryImage> galleryImages = galleryFeed
					.getGalleryImageList();
			// With an empty list the count is 0 and INCREMENT never arrives, so no progress dialog
			// is shown.
			numberOfThumbNails = galleryImages.size();
			thumbNailUrls = new String[galleryImages.size()];
			final String baseLocation = galleryFeed.getBaseLocation();
			String thumbNailUrl = "";
			// This local hides the activity field of the same name; the field is set only after
			// the first picture loads without error.
			String selectedImageUrl = "";

			// The spinner goes into the shared progressDialog field, so the handlers,
			// pauseActivity and destroyActivity can dismiss it.
			if (numberOfThumbNails > 0) {
				progressDialog = ProgressDialog.show(GalleryActivity.this, "",
						getString(R.string.loadingMessage), true);
			}

			for (int i = 0; i < galleryImages.size(); i++) {
				final GalleryImage galleryImage = galleryImages.get(i);
				thumbNailUrl = baseLocation + galleryImage.getThumbNail();
				// Each task receives its URL and its index, so its result lands in its own slot of
				// thumbNailUrls whatever order the tasks finish in.
				new AsyncTask<Object, Void, String>() {
					private Integer idx = null;

					@Override
					protected String doInBackground(final Object... objects) {
						try {
							// Loads the thumbnail into the cache
							loadImageFromUrl((String) objects[0], true, true);
							// idx is set only after the fetch returns; if the fetch threw, idx
							// stays null.
							idx = (Integer) objects[1];
						} catch (final Exception e) {
							Log.w("LX",
									"ImageAdapter-> loadGalleryThumbNails->" +
											" loadGalleryThumbNails -> doInBackground",
									e);
						}
						// Returns the URL whether or not the fetch succeeded; the outcome shows
						// through idx.
						return (String) objects[0];
					}

					@Override
					protected void onPostExecute(final String result) {
						// Nothing to update once destroyActivity has released the gallery.
						if (gallery == null) {
							return;
						}
						try {
							Message message = new Message();
							if (result == null) {
								message.what = LOAD_FAILURE;
							} else {
								message.what = INCREMENT;
								message.obj = result;
								// If idx is null, unboxing it throws NullPointerException, and the
								// catch below shows the connection error.
								message.arg1 = idx;
							}
							thumbNailLoadHandler.handleMessage(message);
						} catch (Exception e) {
							Log.w("LX",
									"ImageAdapter-> loadGalleryThumbNails -> onPostExecute",
									e);
							showConnectionError();
						}
					}
				}.execute(thumbNailUrl, Integer.valueOf(i));

				// The first image also becomes the initial selection. Its full picture is loaded
				// right here on the thread building the adapter, with isThumbnail false, and is
				// displayed only once every thumbnail has been counted.
				if (i == 0) {
					selectedImageUrl = baseLocation
							+ galleryImage.getPicture();

					try {
						selectedImageDrawable = loadImageFromUrl(
								selectedImageUrl, true, false);
						GalleryActivity.this.selectedImageUrl = selectedImageUrl;
						selectedGalleryImage = galleryImage;
					} catch (Exception e) {
						Log.w("LX",
								"ImageAdapter-> loadGalleryThumbNails", e);
						showConnectionError();
					}
				}
			}
		}

		/**
		 * The array length is fixed at construction to the feed's image count; its slots are all
		 * filled before the adapter is attached.
		 */
		public int getCount() {
			return thumbNailUrls.length;
		}

		public Object getItem(final int position) {
			return position;
		}

		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on every call without reusing convertView. It fetches with the
		 * same flags used when prefetching, and if the fetch fails, the view is left empty.
		 */
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			final ImageView imageView = new ImageView(mContext);
			try {
				imageView.setImageDrawable(loadImageFromUrl(thumbNailUrls[position],
						true, true));
			} catch (Exception e) {
				Log.w("LX", "getView", e);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}
	}

	@Override
	public void createActivity(final Bundle savedInstanceState) {
		try {
			/* Set up the custom title */
			customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			/* Set the screen resolution details */
			metrics = new DisplayMetrics();
			// metrics must be filled before the adapter is built, because loadImageFromUrl passes
			// it to the drawable fetches.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			setContentView(R.layout.gallery);

			if (metrics.heightPixels > 480) {
				isHdpiDevice = true;
			}

			/* Create an LX model object */
			lxModel = new LXModel(getApplicationContext());

			// Get the feed data from the model object
			galleryFeed = (GalleryFeed) lxModel.getFeedData(getFeedLinkKey(),
					getApplicationContext(), FormatEnum.Gallery);

			setUpCustomTitleBar(getFeedLinkKey());

			selectedImage = (ImageView) findViewById(R.id.selectedGalleryImage);
			gallery = (Gallery) findViewById(R.id.galleryLayout);
			// The constructor starts loading at once, so galleryFeed, metrics and isHdpiDevice
			// must already be set.
			galleryImageAdapter = new ImageAdapter(getApplicationContext());

			// position indexes the feed's image list directly, which matches the adapter, built
			// from the same list in the same order.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView parent,
						final View view, final int position, final long id) {

					final GalleryImage galleryImage = galleryFeed
							.getGalleryImageList().get(position);
					final String pictureUrl = galleryFeed.getBaseLocation()
							+ galleryImage.getPicture();
					// The selection is updated before the picture arrives, so the menu actions
					// already apply to the new pick while it loads.
					selectedImageUrl = pictureUrl;
					selectedGalleryImage = galleryImage;

					progressDialog = ProgressDialog.show(GalleryActivity.this,
							"", getString(R.string.loadingMessage), true);

					new AsyncTask<String, Void, Drawable>() {
						@Override
						protected Drawable doInBackground(final String... params) {
							Drawable selectedPicture = null;
							try {
								selectedPicture = loadImageFromUrl(params[0],
										true, false);
							} catch (Exception e) {
								Log.w("LX",
										"createActivity-> onItemClick", e);
							}
							return selectedPicture;
						}

						@Override
						protected void onPostExecute(final Drawable result) {
							Message message = new Message();
							if (result == null) {
								message.what = LOAD_FAILURE;
							} else {
								message.what = LOAD_SUCCESS;
								message.obj = result;
							}
							// Posted to the main-thread handler, which also covers the case where
							// destroyActivity has run in the meantime.
							loadSelectedImageHandler.sendMessage(message);
						}
					}.execute(pictureUrl);
				}
			});

			/* Set the LX Facebook Application Id */
			lxFacebookAppId = LXPropertiesUtil.getProperty(LX_FACEBOOKAPPID,
					this);

		} catch (Exception e) {
			Log.w("LX", "createActivity", e);
			showConnectionError();
		}
	}

	@Override
	public void resetContents() throws Exception {
		if (lxModel != null) {
			lxModel.reset();
		}
		// Get the feed data from the model object
		galleryFeed = (GalleryFeed) lxModel.getFeedData(getFeedLinkKey(),
				getApplicationContext(), FormatEnum.Gallery);
		galleryImageAdapter = new ImageAdapter(getApplicationContext());
		setUpCustomTitleBar(getFeedLinkKey());
	}

	/**
	 * The OK button finishes the activity; because the dialog is cancelable, Back closes only the
	 * dialog.
	 */
	private void showConnectionError() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connectToserverErrorMessage)
				.setCancelable(true)
				.setTitle(getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(getString(R.string.okButtonLabel),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								finish();
							}
						});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Opens a dialog showing the given image's title and description, using the context of the
	 * galleryContainer view.
	 */
	private void showImageInformationDialog(final GalleryImage galleryImage) {
		final View view = findViewById(R.id.galleryContainer);
		final Context context = view.getContext();
		// custom dialog
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.gallery_information_layout);
		dialog.setTitle(galleryImage.getTitle());

		final TextView detailText = (TextView) dialog
				.findViewById(R.id.galleryImageInfoText);
		detailText.setText(galleryImage.getDescription());
		dialog.show();
	}

	@Override
	public void resumeActivity() {

	}

	@Override
	public void pauseActivity() {
		// Dismisses the spinner but keeps the reference, so later dismiss calls still find it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void destroyActivity() {
		selectedImage = null;
		// Detaching the callback unlinks the drawable from the view that displayed it before the
		// reference is dropped.
		if (selectedImageDrawable != null) {
			selectedImageDrawable.setCallback(null);
			selectedImageDrawable = null;
		}
		selectedImageUrl = null;
		selectedGalleryImage = null;
		gallery = null;
		galleryImageAdapter = null;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Only asks the runtime for a collection; it does not force one.
		System.gc();
	}

	@Override
	public void addGxObservable() {
		// The key is the simple class name, which removeGxObservable must use as well.
		activityController.addGxObservable(getClass().getSimpleName(), this);
	}

	@Override
	public void removeGxObservable() {
		activityController.removeGxObservable(getClass().getSimpleName());
	}

	@Override
	public void setPageViewValue() {
		// The video list records its own page view as "/Video" when it is opened.
		pageViewValue = "/Gallery";
	}

	@Override
	public boolean createOptionsMenu(final Menu menu) {
		// The controller adds its own items first. The three picture actions use their string
		// resource ids as item ids, and optionsItemSelected switches on those ids.
		activityController.createOptionsMenu(this, menu);
		final String classSimpleName = getClass().getSimpleName();
		activityController.addMenuItem(classSimpleName,
				R.string.galleryMenuEmailTitle,
				R.string.galleryMenuEmailTitle,
				android.R.drawable.ic_menu_send);
		activityController.addMenuItem(classSimpleName,
				R.string.galleryMenuShareByFacebook,
				R.string.galleryMenuShareByFacebook,
				android.R.drawable.ic_menu_share);
		activityController.addMenuItem(classSimpleName,
				R.string.galleryMenuInformationTitle,
				R.string.galleryMenuInformationTitle,
				android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean optionsItemSelected(final MenuItem menuItem) {
		/* Let the controller have first bite */
		boolean result = activityController.optionItemSelected(this, menuItem);
		// The picture actions need a selected picture, which a gallery without pictures lacks.
		if (selectedGalleryImage == null) {
			return result;
		}

		switch (menuItem.getItemId()) {
		case R.string.galleryMenuInformationTitle:
			showImageInformationDialog(selectedGalleryImage);
			result = true;
			break;
		case R.string.galleryMenuShareByFacebook:
			// The share carries the selected image, its full-picture URL and the feed's location
			// title.
			FacebookUtil.shareGalleryImage(this, lxFacebookAppId,
					selectedGalleryImage, selectedImageUrl,
					galleryFeed.getLocationTitle());
			break;
		case R.string.galleryMenuEmailTitle:
			// Sends the selected picture's URL and title together with the location title; the
			// model is passed along as well.
			EmailUtil.sendVirtualPostCard(this, selectedImageUrl,
					selectedGalleryImage.getTitle(),
					galleryFeed.getLocationTitle(), lxModel);
			result = true;
		default:
		}
		return result;
	}

	/**
	 * Thumbnails always go through the thumbnail fetch. Full pictures are scaled on tall screens
	 * and fetched as they are otherwise. loadFromCache only reaches the first two fetches.
	 */
	private Drawable loadImageFromUrl(final String url,
			final boolean loadFromCache, final boolean isThumbnail)
			throws Exception {
		return isThumbnail ? DrawableManager.getInstance()
				.fetchThumbnailDrawable(url, getApplicationContext(), metrics,
						loadFromCache)
				: isHdpiDevice ? DrawableManager.getInstance()
						.fetchAndScaleDrawable(url, getApplicationContext(),
								metrics, loadFromCache) : DrawableManager
						.getInstance().fetchDrawable(url,
								getApplicationContext());
	}

	/**
	 * Installs the custom title layout showing the given title, and wires the video and back
	 * buttons when the feed has videos.
	 */
	public void setUpCustomTitleBar(final String title) {

		if (customTitleSupported) {

			getWindow()
					.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.custom_title_layout);

			final TextView titleCenter = (TextView) findViewById(R.id.titleCenter);
			titleCenter.setText(title);

			// The video interface is set up only when the video list exists and is not empty;
			// otherwise the title buttons are left as they are.
			if (galleryFeed.getVideoList() != null
					&& galleryFeed.getVideoList().size() > 0) {
				final Button videoButton = (Button) findViewById(R.id.titleRight);
				videoButton.setVisibility(View.VISIBLE);
				videoButton.setText("Video");

				final ViewFlipper viewFlipper = (ViewFlipper) findViewById(R.id.galleryFlipper);
				// Declare in and out animations and load them using
				// AnimationUtils class
				Animation inAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_left_in);
				Animation outAnimation = AnimationUtils.loadAnimation(this,
						R.anim.push_left_out);
				// set the animation type of ViewFlipper
				viewFlipper.setInAnimation(inAnimation);
				viewFlipper.setOutAnimation(outAnimation);

				final Button backToGalleryButton = (Button) findViewById(R.id.titleLeft);
				backToGalleryButton.setText("Back");
				backToGalleryButton.setVisibility(View.GONE);

				videoButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						// Flips to the video page, retitles it, swaps which title button is
						// visible and records the page view.
						viewFlipper.showNext();
						titleCenter
								.setText(getString(R.string.videoGalleryTitle));
						videoButton.setVisibility(View.GONE);
						backToGalleryButton.setVisibility(View.VISIBLE);
						activityController.trackPageView("/Video",
								getApplicationContext());
						// set up video list
						setUpVideoList();
					}

					// Rebuilds the list adapter on every click from the feed's current videos. The
					// map keys title, summary and url are the ones VideoGalleryAdapter reads.
					private void setUpVideoList() {
						final List<Map<String, String>> videoItems = new ArrayList<Map<String, String>>();
						for (final GalleryVideo galleryVideo : galleryFeed
								.getVideoList()) {
							final Map<String, String> videoItem = new HashMap<String, String>();
							videoItem.put("title", galleryVideo.getTitle());
							videoItem.put("summary",
									galleryVideo.getDescription());
							videoItem.put("url", galleryVideo.getUrl());
							videoItems.add(videoItem);

						}
						final VideoGalleryAdapter videos = new VideoGalleryAdapter(
								GalleryActivity.this, videoItems);
						setListAdapter(videos);
					}
				});

				backToGalleryButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						// Flips back to the pictures and restores the feed key as the title.
						viewFlipper.showPrevious();
						titleCenter.setText(getFeedLinkKey());
						videoButton.setVisibility(View.VISIBLE);
						backToGalleryButton.setVisibility(View.GONE);
					}
				});
			}// end if null check
		}// custom title supported
	}

	/**
	 * List adapter for video rows; each row shows a title, a summary and a thumbnail that opens
	 * the video when tapped.
	 */
	public class VideoGalleryAdapter extends BaseAdapter {

		private final Activity activity;
		private final List<Map<String, String>> videoItems;
		private LayoutInflater inflater = null;

		public VideoGalleryAdapter(final Activity activity,
				final List<Map<String, String>> videoItems) {
			this.activity = activity;
			this.videoItems = videoItems;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return videoItems.size();
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;

			// A row is inflated only when no recycled view is offered; its holder caches the child
			// lookups in the view's tag.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.gallery_video_row, null);

				holder = new ViewHolder();
				holder.title = (TextView) vi.findViewById(R.id.videoTitle);
				holder.summary = (TextView) vi.findViewById(R.id.videoSummary);
				holder.clipImage = (ImageView) vi.findViewById(R.id.videoClipImg);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			final Map<String, String> data = videoItems.get(position);
			holder.title.setText(data.get("title"));
			holder.summary.setText(data.get("summary"));

			try {
				Drawable drawable = null;
				// The thumbnail URL is derived from the video URL by YouTubeHelper and fetched on
				// the calling thread, scaled on tall screens.
				if (isHdpiDevice) {
					drawable = DrawableManager.getInstance()
							.fetchAndScaleDrawable(
									YouTubeHelper.getThumbNailUrl(
											data.get("url"), YouTubeHelper.DEFAULT),
									getApplicationContext(), metrics, true);
				} else {
					drawable = DrawableManager.getInstance().fetchDrawable(
									YouTubeHelper.getThumbNailUrl(
											data.get("url"), YouTubeHelper.DEFAULT),
									getApplicationContext());
				}

				holder.clipImage.setImageDrawable(drawable);

				holder.clipImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							// ACTION_VIEW lets the system choose an app for the video URL.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse(data.get("url"))));
						}
					});
			} catch (Exception e) {
				// Any failure in fetching the thumbnail shows the error dialog, whose OK button
				// finishes the activity.
				e.printStackTrace();
				showConnectionError();
			}

			return vi;
		}

		public class ViewHolder {
			public TextView title;
			public TextView summary;
			public ImageView clipImage;
		}

		private void showConnectionError() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					GalleryActivity.this);
			builder.setMessage(R.string.connectToserverErrorMessage)
					.setCancelable(true)
					.setTitle(
							getString(R.string.connectToServerErrorTitle))
					.setPositiveButton(
							getString(R.string.okButtonLabel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog,
										final int id) {
									finish();
								}
							});

			final AlertDialog alert = builder.create();
			alert.show();
		}
	}
}
