package ie.velvinor.lx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ie.velvinor.lx.activities.LXActivity;
import ie.velvinor.lx.service.AudioService;

import java.util.ArrayList;
import java.util.List;

/**
 * A Custom activity to show the phone/tablet screen (In Case, this will be Adhoc Page).
 */
public class CustomActivity extends LXActivity implements GxObservable {


	/** The list of pages to display in the ViewPager. */
	private List<Page> mPageList = new ArrayList<Page>();

	/** The media control {@link ToggleButton}. */
	private ToggleButton mMediaControl;

	/**
	 * The page the user is currently viewing, set by
	 * {@link ViewPager.OnPageChangeListener#onPageSelected(int)}.
	 */
	private int mFocusedPage = 0;

	/** An {@link AudioService} used to play the background music. */
	private AudioService mAudioService;

	/** A reference to the progress bar. */
	private ProgressDialog mProgressDialog;

	private boolean mCustomTitleSupported;

	/** Whether bindService in createActivity bound the audio service. */
	private boolean mBound;

	@Override
	public void createActivity(final Bundle savedInstanceState) {
		try {
			// The custom title must be requested before setContentView; requesting it afterwards
			// throws, and the result decides whether the title bar is set up at all.
			mCustomTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_custom);
			
			/* Each page has a label, a background drawable and an audio resource. */
			
			mPageList.add(new Page("Bird Chirping", R.drawable.bg_birds, R.raw.birds) );
			// The order of this list is the page order in the pager, and mFocusedPage indexes into
			// it.
			mPageList.add(new Page("Bubbling Stream", R.drawable.bg_stream, R.raw.stream) );
			mPageList.add(new Page("Leaves Rustling", R.drawable.bg_leaves, R.raw.leaves));
			mPageList.add(new Page("White Noise",  R.drawable.bg_whitenoise, R.raw.whitenoise) );
			setUpCustomTitleBar(feedLinkKey);
			
			/* Set the pager adapter and the page change listener on the ViewPager. */
			final ViewPager pager = (ViewPager) findViewById(R.id.pager);
			final MyViewPagerAdapter adapter = new MyViewPagerAdapter(
					CustomActivity.this, mPageList);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// This starts at 0 to match the pager's first page, so play works before any
					// swipe.
					mFocusedPage = position;
				}
			});

			/* Get the media control button and set its click listener. */
			mMediaControl = (ToggleButton) findViewById(R.id.btnMediaControl);
			mMediaControl.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					/* The state of the ToggleButton after the click has been
					 * registered. */
					final boolean playAudio = ((ToggleButton) v).isChecked();
					// Clicks before the service binds do nothing beyond toggling the button,
					// because mAudioService is still null.
					if ((mAudioService != null) && !playAudio) {
						/* If the user has pressed the pause button, then stop
						 * the audio. */
						mAudioService.stopMusic();
					}
					// mFocusedPage only comes from the pager, so it always lies in 0..size-1 and
					// the -1 check never fails.
					if ((mAudioService != null) && playAudio
							&& (mFocusedPage > -1)) {
						/* If the user has pressed play, then start playing the
						 * audio of the focused page in the background. */
						Page page = mPageList.get(mFocusedPage);
						final int audioResourceId = page.audioResourceId;
						final String label = page.label;
						// playAudio is always true inside this branch, so the toast always reads
						// "Playing " plus the label.
						final String text = playAudio ? "Playing " + label : "Pause";
						final int duration = Toast.LENGTH_SHORT;
						Toast toast = Toast.makeText(CustomActivity.this, text, duration);
						toast.show();
						final Intent audioIntent = new Intent(
								CustomActivity.this, AudioService.class);
						// These extra keys must match the names AudioService reads; a mismatch
						// leaves it without a track or label.
						audioIntent
								.putExtra(
										"ie.velvinor.lx.service.AudioService.AUDIO_RESOURCE_ID",
										audioResourceId);
						audioIntent
								.putExtra(
										"ie.velvinor.lx.service.AudioService.AUDIO_LABEL",
										label);
						// startService keeps playback going independent of the binding, so music
						// can outlive this screen's unbind.
						startService(audioIntent);
					}
				}
			});

			final Intent bindIntent = new Intent(this, AudioService.class);
			// The binding only supplies mAudioService, for stop and state queries; playback itself
			// is started via startService.
			mBound = bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

		} catch (Exception e) {
			// Any failure during setup, including a missing view, falls through to the connection
			// error dialog.
			Log.w("LX", "createActivity", e);
			/* Show error */
			showConnectionError();
		}
	}


	@Override
	public void resetContents() throws Exception {
		setUpCustomTitleBar(feedLinkKey);
	}

	@Override
	public void pauseActivity() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void resumeActivity() {
		// Nothing to do here.
	}

	@Override
	public void destroyActivity() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// This pairs with bindService in createActivity; if setup failed before binding, there is
		// nothing to unbind.
		if (mBound) {
			unbindService(mServiceConnection);
		}
		System.gc();
	}

	@Override
	public void setPageViewValue() {
		pageViewValue = "/Gallery";
	}

	@Override
	public boolean createOptionsMenu(final Menu menu) {
		return activityController.createOptionsMenu(this, menu);
	}

	@Override
	public boolean optionsItemSelected(final MenuItem menuItem) {
		return activityController.optionItemSelected(this, menuItem);
	}

	@Override
	public void addGxObservable() {
		activityController.addGxObservable(this.getClass().getSimpleName(),
				this);
	}

	@Override
	public void removeGxObservable() {
		activityController
				.removeGxObservable(this.getClass().getSimpleName());
	}
	
	private void setUpCustomTitleBar(final String label) {
		if (mCustomTitleSupported) {
			// The custom title layout only exists when the feature request succeeded; otherwise
			// findViewById would return null here.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title_layout);
			TextView titleCenter = (TextView) findViewById(R.id.titleCenter);
			titleCenter.setText(label);
		}
	}
	
	private void showConnectionError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connectToserverErrorMessage)
				.setCancelable(true)
				.setTitle(getString(R.string.connectToServerErrorTitle))
				.setPositiveButton(getString(R.string.okButtonLabel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								// Closing the screen is the only way out of the error state.
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}	
	
	/**
	 * A {@link PagerAdapter} which adapts the {@link List} of {@link Page}
	 * objects to a {@link ViewPager}.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		private List<Page> list;
		private Context ctx;

		public MyViewPagerAdapter(Context ctx, List<Page> list) {
			this.ctx = ctx;
			this.list = list;
		}

		// --- interface implementations required
		// ---------------------------------------
		@Override
		public int getCount() {
			// The adapter keeps a reference to mPageList, not a copy, so later changes to the list
			// must be followed by notifyDataSetChanged.
			return list.size();
		}

		@Override
		public Object instantiateItem(View collection, final int position) {
			final Page page = list.get(position);

			TextView tv = new TextView(ctx);
			tv.setText(page.label);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(0, 20, 0, 0);

			final LinearLayout view = new LinearLayout(ctx);
			view.setGravity(Gravity.CENTER_HORIZONTAL);
			view.setBackgroundResource(page.drawableResourceId);
			view.addView(tv);

			((ViewPager) collection).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View collection, final int position, final Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(final View view, final Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}
		
		@Override
		public void restoreState(final Parcelable state, final ClassLoader loader) {
			// no-op
		}
		
		@Override
		public void startUpdate(final View container) {
			// no-op
		}
		
		@Override
		public void finishUpdate(final View container) {
			// no-op
		}
		
	}

	/**
	 * A transport object for pages on the {@link ViewPager}.
	 */
	public class Page {

		/** Audio label of the page. */
		public final String label;

		/** ID of the page's background drawable resource. */
		public final int drawableResourceId;

		/** ID of the page's background audio resource. */
		public final int audioResourceId;

		public Page(final String label, final int drawableResourceId, final int audioResourceId) {
			this.label = label;
			this.drawableResourceId = drawableResourceId;
			this.audioResourceId = audioResourceId;
		}
	}

	/** {@link ServiceConnection} for the {@link AudioService}. */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(final ComponentName className,
				final IBinder iBinder) {
			// This cast works only for the in-process binder returned by AudioService.
			mAudioService = ((AudioService.LocalBinder) iBinder).getService();
			// Set the ToggleButton's state
			mMediaControl.setChecked(mAudioService.isPlaying());
		}

		@Override
		public void onServiceDisconnected(final ComponentName className) {
			// This clears the reference so click handling skips the service until it reconnects.
			mAudioService = null;
		}
	};
	
}
