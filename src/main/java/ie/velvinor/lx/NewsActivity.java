/*
 * Shows a news feed as a list that can be filtered by source type, and opens a swipeable detail
 * pager when an item is tapped. createActivity wires the views and calls initializeModelAndFeed,
 * which fetches the feed on an AsyncTask and passes a LOAD_SUCCESS or LOAD_FAILURE message to
 * loadActivityHandler. On success the handler restores the saved filter toggle, installs the
 * toggle listeners and fills the list; on failure it shows an error dialog whose OK button
 * finishes the activity. The chosen filter is stored in shared preferences under feedLinkKey +
 * "_ACTIVE_NEWS_FILTER" and read by both filter methods, so list rows and pager pages line up by
 * position. Flipper child 0 is the list and child 1 is the pager, which is rebuilt on each tap.
 */
package ie.velvinor.lx;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.feeds.config.FormatEnum;
import ie.velvinor.lx.feeds.news.News;
import ie.velvinor.lx.feeds.news.NewsFeed;
import ie.velvinor.lx.feeds.news.NewsSource;
import ie.velvinor.lx.model.LXModel;
import ie.velvinor.lx.util.DateUtil;
import ie.velvinor.lx.util.ImageLoaderExecutor;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends LXActivity implements GxObservable {

	/**
	 * Message codes sent from the background load to loadActivityHandler; the load's status starts
	 * as LOAD_FAILURE and only becomes LOAD_SUCCESS when the fetch completes without throwing.
	 */
	private static final int LOAD_SUCCESS = 1;
	private static final int LOAD_FAILURE = 2;
	private ViewFlipper newsViewFlipper;
	private ListView newsListView;
	private ViewPager newsViewPager;
	private ToggleButton allNewsToggleButton;
	private ToggleButton rssToggleButton;
	private ToggleButton twitterToggleButton;
	private ToggleButton hotelToggleButton;
	private ProgressDialog progressDialog;
	private NewsFeed newsFeed;
	private LXModel lxModel;
	/**
	 * Result of requestWindowFeature; setUpCustomTitleBar installs the custom title only when this
	 * is true.
	 */
	private boolean customTitleSupported;

	@Override
	public void createActivity(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this call
		// must stay first.
		customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.news);
		setUpCustomTitleBar(feedLinkKey);
		newsViewFlipper = (ViewFlipper) findViewById(R.id.newsFlipper);
		newsViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
		newsViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
		newsListView = (ListView) findViewById(R.id.newsList);
		allNewsToggleButton = (ToggleButton) findViewById(R.id.allNewsButton);
		rssToggleButton = (ToggleButton) findViewById(R.id.rssButton);
		twitterToggleButton = (ToggleButton) findViewById(R.id.twitterButton);
		hotelToggleButton = (ToggleButton) findViewById(R.id.hotelButton);
		initializeModelAndFeed();
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the UI thread
	 * building the activity, so all view changes below run on the UI thread.
	 */
	private final Handler loadActivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_SUCCESS:
				// On a reload via resetContents a pager from an earlier tap may still be in the
				// flipper; removing it and showing child 0 returns to the list.
				if (newsViewPager != null) {
					newsViewFlipper.removeView(newsViewPager);
				}
				newsViewFlipper.setDisplayedChild(0);
				// The saved toggle is restored before the listeners are attached, so on the first
				// load this setChecked does not trigger the listener that rewrites the preference
				// and rebuilds the list.
				setActiveNewsSource();
				// Each button gets the other three as its group, so checking one unchecks the rest
				// and keeps exactly one filter selected.
				createNewsFilterToggleListener(hotelToggleButton, "HOTEL_NEWS_SOURCE",
						new ToggleButton[] { rssToggleButton, twitterToggleButton, allNewsToggleButton });
				createNewsFilterToggleListener(rssToggleButton, "RSS_NEWS_SOURCE",
						new ToggleButton[] { twitterToggleButton, allNewsToggleButton, hotelToggleButton });
				createNewsFilterToggleListener(twitterToggleButton, "TWITTER_NEWS_SOURCE",
						new ToggleButton[] { rssToggleButton, allNewsToggleButton, hotelToggleButton });
				createNewsFilterToggleListener(allNewsToggleButton, "ALL_NEWS_SOURCE",
						new ToggleButton[] { twitterToggleButton, hotelToggleButton, rssToggleButton });
				NewsListAdapter newsListAdapter = new NewsListAdapter(NewsActivity.this, applySelectedSourceFilter());
				newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						if (newsViewPager != null) {
							newsViewFlipper.removeView(newsViewPager);
						}
						newsViewPager = new ViewPager(NewsActivity.this);
						newsViewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
								FrameLayout.LayoutParams.FILL_PARENT));
						newsViewFlipper.addView(newsViewPager);
						// The pager is filled by the same preference-based filter as the list, so
						// the tapped list position is also the matching pager index.
						NewsDetailPagerAdapter newsDetailPagerAdapter = new NewsDetailPagerAdapter(NewsActivity.this,
								applySelectedSourceFilterToNewsItems());
						newsViewPager.setAdapter(newsDetailPagerAdapter);
						// showNext moves to the pager (child 1); setCurrentItem must come after
						// setAdapter so the tapped index exists in the adapter.
						newsViewFlipper.showNext();
						newsViewPager.setCurrentItem(position);
					}
				});
				newsListView.setAdapter(newsListAdapter);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case LOAD_FAILURE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
				builder.setMessage(R.string.connectToserverErrorMessage).setCancelable(true)
						.setTitle(getString(R.string.connectToServerErrorTitle))
						.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								NewsActivity.this.finish();
							}
						});
				AlertDialog alert = builder.create();
				// No error is shown on the window of a screen the user has left.
				if (!isFinishing()) {
					alert.show();
				}
				break;
			}
		}
	};

	private void initializeModelAndFeed() {
		progressDialog = ProgressDialog.show(NewsActivity.this, "", getString(R.string.loadingMessage), true);
		new AsyncTask<Void, Void, Message>() {
			@Override
			protected Message doInBackground(Void... params) {
				// Any exception from the model or the parse leaves the status at LOAD_FAILURE, and
				// the exception itself is dropped.
				int status = LOAD_FAILURE;
				try {
					// lxModel and newsFeed are assigned on the background thread; the UI reads
					// them only after onPostExecute has handed the message over.
					lxModel = new LXModel(getApplicationContext());
					newsFeed = (NewsFeed) lxModel.getFeedDataFromWeb(feedLinkKey, getApplicationContext(),
							FormatEnum.News.saxHandlerClazz);
					status = LOAD_SUCCESS;
				} catch (Exception e) {

				}
				Message loadMessage = new Message();
				loadMessage.what = status;
				return loadMessage;
			}

			@Override
			protected void onPostExecute(Message message) {
				super.onPostExecute(message);
				// onPostExecute runs on the UI thread; sending the message queues it so the
				// handler processes it in a later turn of the loop.
				loadActivityHandler.sendMessage(message);
			}
		}.execute();
	}

	@Override
	public void resumeActivity() {
	}

	@Override
	public void pauseActivity() {
		// The progress dialog is dismissed on pause and destroy so it does not outlive the window
		// it belongs to.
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
		// Registration is keyed by the simple class name; removeGxObservable uses the same key to
		// unregister.
		activityController.addGxObservable(this.getClass().getSimpleName(), this);
	}

	@Override
	public void removeGxObservable() {
		activityController.removeGxObservable(this.getClass().getSimpleName());
	}

	@Override
	public void setPageViewValue() {
		pageViewValue = "/News";
	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(MenuItem menuItem) {
		return activityController.optionItemSelected(this, menuItem);
	}

	/**
	 * setFeatureInt only takes effect when FEATURE_CUSTOM_TITLE was granted before setContentView;
	 * the title text is the feed link key.
	 */
	public void setUpCustomTitleBar(String title) {
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_layout);
			TextView titleCenter = (TextView) findViewById(R.id.titleCenter);
			titleCenter.setText(title);
		}
	}

	/**
	 * Builds one detail page per filtered News item using the View-based PagerAdapter callbacks.
	 */
	private class NewsDetailPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = null;
		private List<News> newsList;

		private NewsDetailPagerAdapter(Activity activity, List<News> newsList) {
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.newsList = newsList;
		}

		@Override
		public int getCount() {
			return newsList.size();
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View detailView = null;
			try {
				detailView = inflater.inflate(R.layout.news_detail_layout, null);
				News news = newsList.get(position);
				// A news item's group selects its NewsSource, which supplies the thumbnail and the
				// type used for the fallback icon.
				NewsSource source = newsFeed.getNewsSource(news.getGroup());
				TextView newsTextView = (TextView) detailView.findViewById(R.id.newsDetail);
				newsTextView.setText(news.getContent());
				ImageView newsSourceImg = (ImageView) detailView.findViewById(R.id.newsSourceImage);
				// The thumbnail is set on the source when an image load started by
				// applySelectedSourceFilter delivers it; until then a bundled icon is picked by
				// source type ("twitter", "rss", or any other type).
				Drawable thumbnail = source.getThumb();
				if (thumbnail != null) {
					newsSourceImg.setImageDrawable(thumbnail);
				} else {
					if ("twitter".equalsIgnoreCase(source.getType())) {
						newsSourceImg.setImageResource(R.drawable.twitter_feed);
					} else if ("rss".equalsIgnoreCase(source.getType())) {
						newsSourceImg.setImageResource(R.drawable.rss_feed);
					} else {
						newsSourceImg.setImageResource(R.drawable.appicon);
					}
				}
				TextView dateTextView = (TextView) detailView.findViewById(R.id.newsDate);
				dateTextView.setText(DateUtil.localizeDate(news.getDate(), getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
				showConnectionError();
			}
			((ViewPager) container).addView(detailView, 0);
			return detailView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the restoreState below has nothing to read.
			return null;
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) {

		}

		private void showConnectionError() {
			AlertDialog.Builder builder = new AlertDialog.Builder(NewsActivity.this);
			builder.setMessage(R.string.connectToserverErrorMessage).setCancelable(true)
					.setTitle(getString(R.string.connectToServerErrorTitle))
					.setPositiveButton(getString(R.string.okButtonLabel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							NewsActivity.this.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	/**
	 * Builds the list rows as maps with "date", "content" and "icon" entries and, for each source
	 * with an image URL, starts a thumbnail load.
	 */
	private List<Map<String, Object>> applySelectedSourceFilter() {
		// A null value (nothing saved yet) matches none of the filter names, so every item passes.
		String selectedSource = SharedPreferenceUtil.getInstance(getApplicationContext()).getString(
				feedLinkKey + "_ACTIVE_NEWS_FILTER", null);
		List<Map<String, Object>> newsItems = new ArrayList<Map<String, Object>>();
		for (News news : newsFeed.getNewsList()) {
			final NewsSource source = newsFeed.getNewsSource(news.getGroup());
			String imgUrl = source.getImg();
			if (imgUrl != null) {
				ImageLoaderExecutor imageLoaderExecutor = ImageLoaderExecutor.getInstance();
				// The handler stores the loaded drawable on the shared NewsSource; this row's map
				// keeps whatever thumb the source holds when the map is built, and later rebuilds
				// and pager pages see the stored drawable.
				imageLoaderExecutor.execute(imgUrl, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.obj != null) {
							source.setThumb((Drawable) msg.obj);
						}
					}
				}, this);
			}
			// "ALL_NEWS_SOURCE" or any unrecognised value keeps the item; the hotel filter keeps
			// only sources whose type is "manager", case-insensitively.
			boolean addItem = true;
			if ("RSS_NEWS_SOURCE".equals(selectedSource)
					&& !"rss".equalsIgnoreCase(source.getType())) {
				addItem = false;
			} else if ("TWITTER_NEWS_SOURCE".equals(selectedSource)
					&& !"twitter".equalsIgnoreCase(source.getType())) {
				addItem = false;
			} else if ("HOTEL_NEWS_SOURCE".equals(selectedSource)
					&& !"manager".equalsIgnoreCase(source.getType())) {
				addItem = false;
			}
			if (addItem) {
				Map<String, Object> newsItem = new HashMap<String, Object>();
				newsItem.put("date", DateUtil.localizeDate(news.getDate(), getApplicationContext()));
				String content = news.getContent();
				// Long content is cut for the row: a 100-character text becomes its first 70
				// characters plus "...", 73 in all, while text of exactly 70 characters is left as
				// is.
				if (content != null && content.length() > 70) {
					content = content.substring(0, 70);
					content += "...";
				}
				newsItem.put("content", content);
				Drawable thumb = source.getThumb();
				if (thumb != null) {
					// "icon" holds either a Drawable or an Integer resource id; getView tells them
					// apart with instanceof.
					newsItem.put("icon", thumb);
				} else if ("twitter".equalsIgnoreCase(source.getType())) {
					newsItem.put("icon", R.drawable.twitter_feed);
				} else if ("rss".equalsIgnoreCase(source.getType())) {
					newsItem.put("icon", R.drawable.rss_feed);
				} else {
					newsItem.put("icon", R.drawable.appicon);
				}
				newsItems.add(newsItem);
			}
		}
		return newsItems;
	}

	/**
	 * Applies the same filter rules as applySelectedSourceFilter but returns the News objects; the
	 * two must keep the same rules and order or list positions stop matching pager pages.
	 */
	private List<News> applySelectedSourceFilterToNewsItems() {
		List<News> filteredNewsList = new ArrayList<News>();
		String selectedSource = SharedPreferenceUtil.getInstance(getApplicationContext()).getString(
				feedLinkKey + "_ACTIVE_NEWS_FILTER", null);
		for (News news : newsFeed.getNewsList()) {
			NewsSource source = newsFeed.getNewsSource(news.getGroup());
			boolean addItem = true;
			if ("RSS_NEWS_SOURCE".equals(selectedSource)
					&& !"rss".equalsIgnoreCase(source.getType())) {
				addItem = false;
			} else if ("TWITTER_NEWS_SOURCE".equals(selectedSource)
					&& !"twitter".equalsIgnoreCase(source.getType())) {
				addItem = false;
			} else if ("HOTEL_NEWS_SOURCE".equals(selectedSource)
					&& !"manager".equalsIgnoreCase(source.getType())) {
				addItem = false;
			}
			if (addItem) {
				filteredNewsList.add(news);
			}
		}
		return filteredNewsList;
	}

	/**
	 * Binds the row maps from applySelectedSourceFilter to news_row views, reusing recycled rows.
	 */
	public class NewsListAdapter extends BaseAdapter {

		private final List<Map<String, Object>> newsItems;
		private LayoutInflater inflater = null;

		public NewsListAdapter(Context context, List<Map<String, Object>> data) {
			newsItems = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return newsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return newsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, since the rows have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// A fresh row is inflated and its child views are cached in a ViewHolder tag, so a
			// recycled row skips findViewById.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.news_row, null);
				holder = new ViewHolder();
				holder.sourceImage = (ImageView) vi.findViewById(R.id.newsImg);
				holder.content = (TextView) vi.findViewById(R.id.newsContent);
				holder.date = (TextView) vi.findViewById(R.id.newsDate);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			Map<String, Object> data = newsItems.get(position);
			Object thumb = data.get("icon");
			// An Integer is a bundled drawable id to resolve; a Drawable is a loaded source
			// thumbnail used directly.
			if (thumb instanceof Integer) {
				holder.sourceImage.setImageDrawable(getResources().getDrawable((Integer) thumb));
			} else if (thumb instanceof Drawable) {
				holder.sourceImage.setImageDrawable((Drawable) thumb);
			}
			holder.date.setText((CharSequence) data.get("date"));
			holder.content.setText((CharSequence) data.get("content"));
			return vi;
		}

		public class ViewHolder {
			public ImageView sourceImage;
			public TextView content;
			public TextView date;
		}
	}

	/**
	 * Checks the toggle matching the saved filter; a null or unrecognised value falls back to the
	 * all-news button.
	 */
	private void setActiveNewsSource() {
		SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(getApplicationContext());
		String selectedNewsSource = sharedPreferenceUtil.getString(feedLinkKey
				+ "_ACTIVE_NEWS_FILTER", null);
		if (selectedNewsSource != null) {
			if ("RSS_NEWS_SOURCE".equals(selectedNewsSource)) {
				rssToggleButton.setChecked(true);
			} else if ("TWITTER_NEWS_SOURCE".equals(selectedNewsSource)) {
				twitterToggleButton.setChecked(true);
			} else if ("HOTEL_NEWS_SOURCE".equals(selectedNewsSource)) {
				hotelToggleButton.setChecked(true);
			} else {
				allNewsToggleButton.setChecked(true);
			}
		} else {
			allNewsToggleButton.setChecked(true);
		}
	}

	private void createNewsFilterToggleListener(final ToggleButton sourceToggleButton, final String source,
			final ToggleButton[] otherToggleButtons) {
		sourceToggleButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A checked button swallows touches so it cannot be unchecked directly
				return sourceToggleButton.isChecked();
			}
		});
		sourceToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Only the checking of a button acts; unchecking the other buttons fires their
				// listeners with false, which does nothing.
				if (isChecked) {
					for (int i = 0; i < otherToggleButtons.length; i++) {
						ToggleButton otherToggleButton = otherToggleButtons[i];
						if (otherToggleButton.isChecked()) {
							otherToggleButton.setChecked(false);
						}
					}
					// The preference is written before the list is rebuilt because
					// applySelectedSourceFilter reads the filter from it.
					SharedPreferenceUtil.getInstance(getApplicationContext()).putString(
							feedLinkKey + "_ACTIVE_NEWS_FILTER", source);
					NewsListAdapter newsListAdapter = new NewsListAdapter(NewsActivity.this, applySelectedSourceFilter());
					newsListView.setAdapter(newsListAdapter);
					newsListView.invalidate();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// While the detail pager (child 1) is showing, back returns to the list instead of leaving
		// the activity.
		if (newsViewFlipper.getDisplayedChild() == 1) {
			newsViewFlipper.setDisplayedChild(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void resetContents() throws Exception {
		// The model is reset before reloading; a null lxModel means no earlier load set it, so
		// only the reload runs.
		if (lxModel != null) {
			lxModel.reset();
		}
		initializeModelAndFeed();
		setUpCustomTitleBar(feedLinkKey);
	}

}
