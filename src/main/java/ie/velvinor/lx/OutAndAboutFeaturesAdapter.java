/*
 * Backs a list of out-and-about locations. Each row is built once from a layout showing a
 * thumbnail, title, distance and a grid of feature icons, then kept in a 50-entry access-ordered
 * cache keyed by position. Images arrive asynchronously: each load goes to the shared image loader
 * with a Handler that sets the drawable when the message carries one. remove and clear empty the
 * row cache because cached rows are tied to positions. Change notifications go through a Handler,
 * so the adapter notification runs on the thread that created the adapter.
 */
package ie.velvinor.lx;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import ie.velvinor.lx.feeds.Location;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutAdvancedFeed;
import ie.velvinor.lx.feeds.outandabout.OutAndAboutLocation;
import ie.velvinor.lx.util.ImageLoaderExecutor;
import ie.velvinor.lx.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OutAndAboutFeaturesAdapter extends BaseAdapter {

	/**
	 * Copied in the constructor, so add, remove and clear change only this adapter's list and not
	 * the caller's.
	 */
	List<OutAndAboutLocation> items;
	Context context;
	OutAndAboutAdvancedFeed outAndAboutAdvancedFeed;
	ImageLoaderExecutor imageLoaderExecutor = ImageLoaderExecutor.getInstance();
	/**
	 * Created with no Looper argument, so it runs messages on the thread that built the adapter;
	 * notifyDataSetChanged relies on this.
	 */
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	dataSetChanged();
	    }
	};
	
	/**
	 * Rows already built, keyed by position; getView returns these instead of the recycled row
	 * Android passes in.
	 */
	private LRUCache<Integer, View> rows = new LRUCache<Integer, View>(50);
	
	public OutAndAboutFeaturesAdapter (Context context, List<OutAndAboutLocation> items, OutAndAboutAdvancedFeed outAndAboutAdvancedFeed) {
		this.context = context;
		this.items = new ArrayList<OutAndAboutLocation>(items);
	    this.outAndAboutAdvancedFeed = outAndAboutAdvancedFeed;
	    
	    // Cache unit setting
	    unit =  SharedPreferenceUtil.getInstance(context).getString("DISTANCE_METRIC","mls");
	    
	}
	
	public void add(OutAndAboutLocation location) {
		items.add(location);
	}
	
	public void remove(OutAndAboutLocation location) {
		items.remove(location);
		// Cached rows are keyed by position, so after a removal later positions would show the
		// wrong rows; dropping the cache forces a rebuild.
		rows.clear();
	}

	public int getCount() {
		return items.size();
	}
	
	public void clear() {
		items.clear();
		rows.clear();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Lays feature icons into horizontal lines of up to eight, stacked vertically. For 10
	 * features, i=7 closes the first line and i=9, the last, closes a second line with two.
	 * Features with no image URL add no icon but still count toward the eight. An empty feature
	 * list adds no line and returns an empty layout.
	 */
	private View createFeaturesView(int position) {
		List<String> featureList = items.get(position).features; 
		LinearLayout features = new LinearLayout(context);
		features.setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		features.setLayoutParams(params);

			LinearLayout featureLine = new LinearLayout(context);
			featureLine.setOrientation(LinearLayout.HORIZONTAL);
			LayoutParams lineParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			featureLine.setLayoutParams(lineParams);
			
		for (int i = 0; i < featureList.size(); i++) {

			boolean lastItem = i == featureList.size() - 1;
			String feature = featureList.get(i);
			String featureImageUrl = outAndAboutAdvancedFeed.getFilterImageUrlMatchingId(feature);
			if (featureImageUrl != null ) {
				final ImageView image = new ImageView(context);
				LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				imageParams.setMargins(0, 0, 5, 0);
				image.setLayoutParams(imageParams);
				// The icon is filled in later by the loader's callback; a null message object
				// leaves it blank.
				imageLoaderExecutor.execute(featureImageUrl, new Handler() {
					public void handleMessage(Message msg) {
						if (msg.obj != null) {
							Drawable drawable = (Drawable) msg.obj;
							image.setImageDrawable(drawable);
						}
					}
				}, context);
				
				featureLine.addView(image);
				
			}
			
			// Every 8 items or if its the last item
			if ((((i + 1) % 8 == 0) || lastItem))   {
				features.addView(featureLine);
				// A fresh line is only needed when more features follow; every line after the
				// first gets a 5-pixel top margin.
				if (!lastItem) {
					featureLine = new LinearLayout(context);
					
					LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					p.setMargins(0, 5, 0, 0);
					featureLine.setLayoutParams(p);
				}
			}
		}
		
		return features;
	}
	
	/**
	 * Read once in the constructor from the DISTANCE_METRIC preference, defaulting to "mls", so
	 * later preference changes are not seen by this adapter.
	 */
	String unit;
	/**
	 * Appends the unit with no space, so a distance whose string form is 2.5 becomes "2.5mls".
	 * Until a distance is known, it shows the waiting-for-location message.
	 */
	private String getDistanceText(Location location) {
		
		return  (location.getDistance() != null) ? (location.getDistance().toString() + unit ) : 
			(context.getString(R.string.waitingForLocationMessage));
	}
	
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {

		try {
			// With access ordering, a successful get also marks this row as the most recently
			// used.
			row =rows.get(position);
		} catch (Exception e) {
		}

		// Built only on a cache miss, so a row shows the item's data as it was when the row was
		// first built.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.outandabout_list_row, null);

			final ImageView thumb = (ImageView) row.findViewById(R.id.locationThumbnail);
			TextView title = (TextView) row.findViewById(R.id.locationTitle);
			TextView dist = (TextView) row.findViewById(R.id.distance);
			LinearLayout features = (LinearLayout) row.findViewById(R.id.locationsFilterVerticalLayout);
			features.addView(createFeaturesView(position));

			String detailImageUrl = null;
			// A non-empty custom image takes precedence over the default one, and either is
			// appended to the item's base URL; if neither is set, the URL stays null.
			if (items.get(position).getCustomDetailImage() != null  && items.get(position).getCustomDetailImage().length() > 0) {
				detailImageUrl = items.get(position).getBaseUrl()+items.get(position).getCustomDetailImage();

			} else if (items.get(position).getDefaultDetailImage() != null && items.get(position).getDefaultDetailImage().length() > 0) {
				detailImageUrl = items.get(position).getBaseUrl()+items.get(position).getDefaultDetailImage();
			}
			
			imageLoaderExecutor.execute(detailImageUrl, new Handler() {
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						Drawable drawable = (Drawable) msg.obj;
						thumb.setImageDrawable(drawable);
					}

				}
			}, context);

			title.setText(items.get(position).getTitle());			
			dist.setText(getDistanceText(items.get(position)));

			// Putting a 51st row evicts the least recently used one.
			rows.put(position, row);
		}

		return row;
	}

	/**
	 * A LinkedHashMap in access order (third constructor argument true), so each get or put moves
	 * an entry to the end. removeEldestEntry then drops the head once the size exceeds the limit.
	 */
	public class LRUCache<K, V> extends LinkedHashMap<K, V> 
	{
	    private int mMaxEntries;

	    public LRUCache(int maxEntries) 
	    {
	        super(maxEntries + 1, 1.0f, true);
	        mMaxEntries = maxEntries;
	    }

	    protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
	    {
	        return size() > mMaxEntries; 
	    }
	}  
	
	/**
	 * Overrides BaseAdapter's method to post an empty message instead of notifying directly;
	 * observers are told when the handler processes that message.
	 */
	public void notifyDataSetChanged() {
		handler.sendEmptyMessage(0);
	}
	
	private void dataSetChanged() {
		super.notifyDataSetChanged();
	}
}
