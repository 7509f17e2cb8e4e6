package ie.velvinor.lx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import ie.velvinor.lx.client.SimpleHttpClient;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory image cache keyed by URL. Soft references let the GC drop drawables under
 * memory pressure, and on-disk copies go through CacheUtils.
 */
public class DrawableManager {

    /**
     * The HashMap is not synchronised, so all fetch methods assume a single calling thread.
     */
    private final Map<String, SoftReference<Drawable>> drawableMap;

    private static DrawableManager drawableManager = null; 
    private static final String TAG = "DrawableManager";

    private DrawableManager() {
        drawableMap = new HashMap<String, SoftReference<Drawable>>();
    }

    /**
     * Lazy singleton without locking; it needs the same single-thread use as the map.
     */
    public static DrawableManager getInstance() { 
        if(drawableManager == null) { 
            drawableManager = new DrawableManager();
        }
        return drawableManager;
    }

    /**
     * Lookup order: memory, then disk, then network. A network download is written to disk before
     * being wrapped. Returns null if no bitmap could be obtained.
     */
    public Drawable fetchDrawable(String urlString, Context context) throws Exception {
        System.gc();
        Drawable drawable = null;

        if (drawableMap.containsKey(urlString)) {
            Log.i(TAG, "Cache hit in fetchDrawable for "+ urlString);
            SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
            // The key can still be present after the GC has cleared the reference, so a null here
            // is a miss and the stale entry is removed.
            drawable = drawableRef.get();
            if (drawable == null) {
                drawableMap.remove(urlString);
            }
        }

        if (drawable == null) {
            Log.i(TAG, "Cache miss in fetchDrawable for "+ urlString);
            // not in the cache
            // try to read from the internal storage 
            // if it's not there then fetch it from 
            // the server and store it on the SDCARD 
            Bitmap fromStorage = null;
            try { 
                Log.i(TAG, "Attempting read from storage for "+ urlString);
                fromStorage = CacheUtils.readImageFromInternalStorage(urlString, context); 
            } catch (Exception ise) { 
                Log.e(TAG, "Failed to load image from storage "+ ise.getMessage());
            }
            if(fromStorage == null) { 
                Log.i(TAG, "Failed to read from storage for "+ urlString);
                // it's not on the SDCARD so we must have just installed 
                // fetch it from the server 
                fromStorage = getBitMap(urlString);
                if(fromStorage != null) {
                    // store the image on the SDCARD 
                    CacheUtils.storeImageOnInternalStorage(fromStorage, urlString, context);
                }
            }
            if(fromStorage != null) {
                try { 
                    drawable = new BitmapDrawable(fromStorage);
                    drawableMap.put(urlString, new SoftReference<Drawable>(drawable));
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                    System.gc();
                }
            } else { 
                Log.w(TAG, "Something has gone seriously wrong loading image "+ urlString);
                // we have no bitmap at all - something has gone 
                // horribly wrong - fall through and return a null drawable 
            }
        }
        return drawable;
    }

    private static Bitmap getBitMap(String urlString) throws Exception {
        // instantiates httpclient to make request
        SimpleHttpClient simpleClient = SimpleHttpClient.createSimpleHttpClient();
        return simpleClient.downloadBitmap(urlString);
    }

    /**
     * With checkStorage false, both memory and disk lookups are skipped and the result is not
     * saved to disk. It is still put in the memory map, so a later checkStorage call can hit it.
     */
    public Drawable fetchAndScaleDrawable(String urlString, Context context, DisplayMetrics metrics, boolean checkStorage) throws Exception {
        System.gc();
        Drawable drawable = null;

        if (checkStorage && (drawableMap.containsKey(urlString))) {
            Log.i(TAG, "Cache hit in fetchDrawable for "+ urlString);
            SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
            drawable = drawableRef.get();
            if (drawable == null) {
                drawableMap.remove(urlString);
            }
        }

        if (drawable == null) {
            Log.i(TAG, "Cache miss in fetchDrawable for "+ urlString);
            // not in the cache
            // try to read from the internal storage 
            // if it's not there then fetch it from 
            // the server and store it on the SDCARD 

            Bitmap cachedBitmap = null;
            if(checkStorage) { 
                try { 
                    Log.i(TAG, "Attempting read from storage for "+ urlString);
                    cachedBitmap = CacheUtils.readImageFromInternalStorage(urlString, context); 
                } catch (Exception ise) { 
                    Log.e(TAG, "Failed to load image from storage "+ ise.getMessage());
                }
            }
            // Only network downloads are resized; disk copies were saved already scaled, so
            // scaling again would enlarge them twice.
            if(cachedBitmap == null) { 
                Log.i(TAG, "Failed to read from storage for "+ urlString);
                // it's not on the SDCARD so we must have just installed 
                // fetch it from the server 
                Bitmap origBitmap = getBitMap(urlString);
                if(origBitmap != null) {
                    // resize it before storing or converting to a drawable
                    Bitmap resizedBitmap = resize(origBitmap, metrics);
                    if(checkStorage && (resizedBitmap != null)) {
                        // store the image on the SDCARD 
                        CacheUtils.storeImageOnInternalStorage(resizedBitmap, urlString, context);
                    }
                    cachedBitmap = resizedBitmap;
                }
            }
            if(cachedBitmap != null) {
                try { 
                    drawable = new BitmapDrawable(cachedBitmap);
                    // set density for drawable so scaling is 
                    // correct for the device's screen
                    ((BitmapDrawable)drawable).setTargetDensity(metrics);
                    drawableMap.put(urlString, new SoftReference<Drawable>(drawable));
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                    System.gc();
                }
            } else { 
                Log.w(TAG, "Something has gone seriously wrong loading image "+ urlString);
                // we have no bitmap at all - something has gone 
                // horribly wrong - fall through and return a null drawable 
            }
        }
        return drawable;
    }

    /**
     * Resizes the bitmap based on the screen density of the device in pixels.
     */
    private static Bitmap resize(Bitmap origBitMap, DisplayMetrics metrics) throws Exception {

        int width = origBitMap.getWidth();
        int height = origBitMap.getHeight();

        // createa matrix for the manipulation 
        Matrix matrix = new Matrix();

        // resize the bitmap  
        matrix.postScale(metrics.density, metrics.density);

        // recreate the new Bitmap 
        Bitmap resizedBitmap = Bitmap.createBitmap(origBitMap, 0, 0, width, height, matrix, true);

        // createBitmap may return the source itself, for example at density 1.0, and recycling it
        // then would destroy the result.
        if(resizedBitmap != origBitMap) { 
            Log.i(TAG, "Recycling a bitmap after a resize "+ 
                    "[origialHash:"+ origBitMap.hashCode() +", resizedHash:"+ resizedBitmap.hashCode() +"]");
            origBitMap.recycle(); 
            System.gc();
        }
        return resizedBitmap;
    }

    /**
     * Resizes the bitmap to fixed thumbnail dimensions depending on its
     * width and the screen size of the device.
     */
    private static Bitmap resizeThumbnail(Bitmap origBitMap, DisplayMetrics metrics) {

        int width = origBitMap.getWidth();
        int height = origBitMap.getHeight();

        // note that we use absolute widths and heights 
        // here because the bitmap has not been correctly 
        // "densitized" yet. 
        //   * if we "densitize" then the image is stretched 
        //   * if we don't "densitize" then the image is small 
        if(width == 216) { 
            if((metrics.heightPixels == 480) && (metrics.widthPixels == 320)) { 
                // normal
                height = 43; 
                width = 64;
            } else { 
                height = 64; 
                width = 96; 
            }
        } else if(width == 144) { 
            if((metrics.heightPixels == 480) && (metrics.widthPixels == 320)) { 
                // normal
                height = 64; 
                width = 43;
            } else {
                height = 96; 
                width = 64;
            }
        }

        // recreate the new Bitmap 
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(origBitMap, width, height, false);

        // createScaledBitmap returns the source unchanged when the size already matches, so it is
        // recycled only if a new bitmap was made.
        if(resizedBitmap != origBitMap) { 
            Log.i(TAG, "Recycling a bitmap after a resize "+ 
                    "[origialHash:"+ origBitMap.hashCode() +", resizedHash:"+ resizedBitmap.hashCode() +"]");
            origBitMap.recycle(); 
            System.gc();
        }

        return resizedBitmap;
    }

    /**
     * Returns a resized drawable based on the passed in url.
     * Currently only re-sizes images that report 
     * a width of 216 or 144. 
     */
    public Drawable fetchThumbnailDrawable(String urlString, Context context, DisplayMetrics metrics, boolean checkStorage) throws Exception {
        System.gc();
        Drawable drawable = null;

        if (checkStorage && (drawableMap.containsKey(urlString))) {
            Log.i(TAG, "Cache hit in fetchDrawable for "+ urlString);
            SoftReference<Drawable> drawableRef = drawableMap.get(urlString);
            drawable = drawableRef.get();
            if (drawable == null) {
                drawableMap.remove(urlString);
            }
        }

        if (drawable == null) {
            Log.i(TAG, "Cache miss in fetchDrawable for "+ urlString);
            // not in the cache
            // try to read from the internal storage 
            // if it's not there then fetch it from 
            // the server and store it on the SDCARD 

            Bitmap cachedBitmap = null;
            if(checkStorage) { 
                try { 
                    Log.i(TAG, "Attempting read from storage for "+ urlString);
                    cachedBitmap = CacheUtils.readImageFromInternalStorage(urlString, context); 
                } catch (Exception ise) { 
                    Log.e(TAG, "Failed to load image from storage "+ ise.getMessage());
                }
            }
            if(cachedBitmap == null) { 
                Log.i(TAG, "Failed to read from storage for "+ urlString);
                // it's not on the SDCARD so we must have just installed 
                // fetch it from the server 
                Bitmap origBitmap = getBitMap(urlString);
                if(origBitmap != null) {
                    // resize it before storing or converting to a drawable
                    Bitmap resizedBitmap = resizeThumbnail(origBitmap, metrics);
                    // store the image on the SDCARD 
                    if(checkStorage && (resizedBitmap != null)) { 
                        CacheUtils.storeImageOnInternalStorage(resizedBitmap, urlString, context);
                    }
                    cachedBitmap = resizedBitmap;
                }
            }
            // finally create a drawable and add it to our map 
            if(cachedBitmap != null) {
                try { 
                    drawable = new BitmapDrawable(cachedBitmap);
                    // set density for drawable so scaling is 
                    // correct for the device's screen
                    ((BitmapDrawable)drawable).setTargetDensity(metrics);
                    drawableMap.put(urlString, new SoftReference<Drawable>(drawable));
                } catch (OutOfMemoryError oome) {
                    oome.printStackTrace();
                    System.gc();
                }
            } else { 
                Log.w(TAG, "Something has gone seriously wrong loading image "+ urlString);
                // we have no bitmap at all - something has gone 
                // horribly wrong - fall through and return a null drawable 
            }
        }
        return drawable;
    }

}
