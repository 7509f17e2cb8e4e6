/*
 * Base for feed parsers. Subclasses supply getFeedData and getResourceAsStream and parse into the
 * handler set through setHandler. Raw streams come from an ILXDAO, which is created as an
 * LXHttpDAO on first use unless setHttpDao supplied one first. Cached copies are stored and read
 * through CacheUtils, keyed by the feed URL.
 */
package ie.velvinor.lx.parser;

import android.content.Context;
import android.util.Log;

import ie.velvinor.lx.ILXDAO;
import ie.velvinor.lx.LXData;
import ie.velvinor.lx.LXHttpDAO;
import ie.velvinor.lx.feeds.LXFeed;
import ie.velvinor.lx.parser.handlers.LXHandler;
import ie.velvinor.lx.util.CacheUtils;

import java.io.InputStream;

public abstract class BaseFeedParser {
    /**
     * Set through setHandler; subclasses parse into it and take the resulting feed from it.
     */
    protected LXHandler handler;
    private ILXDAO httpDao;

    public abstract LXFeed getFeedData(String url, Context context) throws Exception;
    public abstract Object getResourceAsStream(String fileName) throws Exception;

    /**
     * Fetches straight from the DAO, with no cache involved.
     */
    public LXData<InputStream> getRawFeed(String url) throws Exception {
    	// Lazy creation keeps a DAO injected through setHttpDao; replacing it after first use also
    	// takes effect on later calls.
    	if(this.httpDao == null)this.httpDao = new LXHttpDAO();
    	LXData<InputStream> rawData = new LXData<InputStream>();
        rawData.setData(httpDao.getData(url));
    	
		return rawData;
	}
    
    /**
     * Downloads and saves to cache, then reads the cached copy back; if saving failed, the
     * download itself is read.
     */
    public LXData<InputStream> getRawFeed(String url, Context context) throws Exception {
    	
    	// The query, which may hold the user's token or password, stays out of the log.
    	Log.i("BaseFeedParser", "Reading raw data from web for url " + url.split("\\?")[0]);
    	if(this.httpDao == null)this.httpDao = new LXHttpDAO();
    	
    	InputStream webData = this.httpDao.getData(url);
    	// The cache entry is keyed by the full URL, query included.
    	boolean isFileSaveSuccess = CacheUtils.saveFileToCache(
    			webData, url,
    			context);
    	
    	LXData<InputStream> rawData = new LXData<InputStream>();
    	
    	if(isFileSaveSuccess){
    		rawData.setData(CacheUtils.readFileFromCache(url, context));
    	}else{
    		rawData.setData(webData);
    	}
    	
		return rawData;
	}
    
    /**
     * Reads only the cache, with no network access; whatever CacheUtils returns for a URL that was
     * never saved is passed on unchanged.
     */
    public LXData<InputStream> getFeedFromFileSystem(String url,
			Context context) throws Exception {
    	LXData<InputStream>	rawData = new LXData<InputStream>();
		rawData.setData(CacheUtils.readFileFromCache(url, context));
		return rawData;
	}


    public void setHttpDao(ILXDAO httpDao) {
        this.httpDao = httpDao;
    }

    public void setHandler(LXHandler handler) {
        this.handler = handler;
    }
}
