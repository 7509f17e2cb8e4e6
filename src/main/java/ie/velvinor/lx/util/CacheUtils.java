package ie.velvinor.lx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class CacheUtils {

    private static String cacheDir = null;
    private static final String TAG = "CacheUtils";

    /**
     * Reports whether a cache file exists for the URL, using the same naming and directory rules
     * as the static save and read methods.
     */
    public boolean fileExists(String urlString, Context context) { 
        if(cacheDir == null) { 
            initialiseCacheDirs(context); 
        }
        // The file name is the absolute value of the URL's hashCode, so two URLs with the same
        // hash share one cache file. Math.abs(Integer.MIN_VALUE) stays negative, so that one name
        // keeps its minus sign.
        final String fileName = Integer.toString(Math.abs(urlString.hashCode()));
        File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        // A missing or unreadable directory makes list return null, which is why the null check
        // below comes before the length check.
        String[] cachedFiles = dir.list(new FilenameFilter() { public boolean accept(File dir, String name) { return fileName.equals(name); }});
        // there should be only one file with this name
        if((cachedFiles != null) && (cachedFiles.length > 0)) { 
            return true; 
        } else {
            return false; 
        }
    }

	/**
	 * Copies the whole stream into the cache file named from the URL's hash and overwrites any
	 * earlier copy. Returns true whenever the file exists afterwards; a copy that stopped partway
	 * is deleted.
	 */
	public static boolean saveFileToCache(InputStream inputStream, String urlString, Context context) {

		// The query, which may hold the user's token or password, stays out of the log.
		Log.i(TAG, "Saving file for url "+ urlString.split("\\?")[0] +" to cache.");
		
        // Every entry point sets up the directory lazily, because cacheDir needs a Context to
        // build the package path.
        if(cacheDir == null) { 
            initialiseCacheDirs(context); 
        }
		
        final String fileName = Integer.toString(Math.abs(urlString.hashCode()));
        File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        File fileToCache = new File(dir, fileName);
		FileOutputStream outputStream = null;
		boolean copyFailed = false;

		try {
			outputStream = new FileOutputStream(fileToCache);
			byte[] buffer = new byte[1024];
			int numberBytesRead;

			// read returns -1 only at end of stream; each write uses the count actually read, so a
			// short final chunk is not padded with old buffer bytes.
			while ((numberBytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, numberBytesRead);
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
			copyFailed = true;

		} finally {
			// streams are only closed once the output file could be opened
			if (outputStream != null) {
				// If the output file could not be opened, the input stream is left open for the
				// caller.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// A partial file is removed, so no later read serves it as the cached copy.
		if (copyFailed) {
			fileToCache.delete();
		}
		if (fileToCache.exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null when no cached file exists; the caller owns and must close the returned stream.
	 */
	public static InputStream readFileFromCache(String urlString, Context context) {
		Log.i(TAG, "Reading file from cache for url "+ urlString.split("\\?")[0]);
		
        if(cacheDir == null) { 
            initialiseCacheDirs(context); 
        }
		
        final String fileName = Integer.toString(Math.abs(urlString.hashCode()));
        File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        File fileToReadFromCache = new File(dir, fileName);
		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(fileToReadFromCache);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

    /**
     * The path is relative to external storage, for example "Android/data/<package>/cache". The
     * mkdirs result is ignored, so later writes can still fail if the directory could not be made.
     */
    private static void initialiseCacheDirs(Context context) { 
        cacheDir = "Android/data/" + context.getPackageName() + "/cache"; 
        // Create missing directories on the SD card 
        File sdcard = new File(Environment.getExternalStorageDirectory(), cacheDir);
        if (!sdcard.exists()) {
            sdcard.mkdirs();
        }
    }

    /**
     * Despite its name, this writes to the external storage cache directory. Compression errors
     * are caught and logged here, so callers do not see a failure.
     */
    public static void storeImageOnInternalStorage(Bitmap bitmap, String urlString, Context context) throws Exception { 
        if(cacheDir == null) { 
            initialiseCacheDirs(context); 
        }

        File sdcard = new File(Environment.getExternalStorageDirectory(), cacheDir);
        final String fileName = Integer.toString(Math.abs(urlString.hashCode()));
        Log.i(TAG, "Storing Image "+ fileName +" on storage.");
        File fileToCache = new File(sdcard, fileName);

		FileOutputStream outputStream = null;
        try { 
            outputStream = new FileOutputStream(fileToCache);
            // Quality 100 affects JPEG only; PNG output is lossless and ignores it.
            bitmap.compress(getCompressFormat(urlString), 100, outputStream);
            Log.i(TAG, "Successfully stored Image "+ urlString +" on storage.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * gets the correct CompressFormat depending on the type of file 
     * e.g. . jpeg. jpg. png. etc
     */
    private static Bitmap.CompressFormat getCompressFormat(String urlString) {
        // in case we store .png's update the format
        Bitmap.CompressFormat format;
		// This is a substring test anywhere in the URL, so ".png" in a query string also selects
		// PNG. GIF sources are re-encoded as PNG because the JPEG fallback would drop
		// transparency.
		if (urlString.contains(".png") || urlString.contains(".gif")) {
			format = Bitmap.CompressFormat.PNG;
		} else { // default to jpeg
		    format = Bitmap.CompressFormat.JPEG;
		}
		return format;
    }

    /**
     * Returns null when no file exists. BitmapFactory.decodeFile also returns null for a file it
     * cannot decode, so callers treat both cases as a miss.
     */
    public static Bitmap readImageFromInternalStorage(String urlString, Context context) throws Exception {
        if(cacheDir == null) { 
            initialiseCacheDirs(context); 
        }

        final String fileName = Integer.toString(Math.abs(urlString.hashCode()));
        File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        Log.i(TAG, "Reading Image "+ urlString +" on storage.");

        File cachedFile = new File(dir, fileName);
        if(!cachedFile.exists()) { 
            Log.i("DrawableManager", "File does not exist on storage "+ cacheDir +" "+ urlString);
            return null;
        }

        Log.i("DrawableManager", "File exists on storage "+ cacheDir +" "+ urlString);
        // if it exists on the SD card, then fetch it and return
        return BitmapFactory.decodeFile(cachedFile.getAbsolutePath());
    }

}
