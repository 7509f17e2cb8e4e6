package ie.velvinor.lx.parser;

import android.content.Context;

import ie.velvinor.lx.LXData;
import ie.velvinor.lx.feeds.LXFeed;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public class LXFeedParser extends BaseFeedParser {

    public LXFeed getFeedData(String url, Context context) throws Exception {

        SAXParserFactory saxPF = SAXParserFactory.newInstance();
        // Must be applied before newSAXParser so that parsers built from the factory inherit the
        // settings.
        disableExternalEntities(saxPF);
        SAXParser saxP = saxPF.newSAXParser();

        //from web
        LXData<InputStream> rawData = getRawFeed(url, context);

        // When caching fails, getRawFeed hands over the download itself.
        saxP.parse(rawData.getData(), ((DefaultHandler)this.handler));

        return handler.getFeed();
    }
    
    /**
     * fromWeb false reads only the cache; true downloads and refreshes the cache.
     */
    public LXFeed getFeedData(String url, boolean fromWeb, Context context) throws Exception{
    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
        disableExternalEntities(saxPF);
        SAXParser saxP = saxPF.newSAXParser();

        LXData<InputStream> rawData = null;
        
        // from the local cache or from the web
        if(!fromWeb){
        	rawData = getFeedFromFileSystem(url, context);
        }else{
        	rawData = getRawFeed(url, context);
        }

        saxP.parse(rawData.getData(), ((DefaultHandler)this.handler));

       return handler.getFeed();
    }
    
    public LXFeed getOrLoadFeedData(String url, Context context) throws Exception{
    	SAXParserFactory saxPF = SAXParserFactory.newInstance();
    	disableExternalEntities(saxPF);
    	SAXParser saxP = saxPF.newSAXParser();

    	// try the file system first, then fall back to the web
    	LXData<InputStream> rawData = null;
    	// A cache read error is logged and treated as a miss, so the web is used instead.
    	try{
    		rawData = getFeedFromFileSystem(url, context);
    	}catch(Exception exp){
    		exp.printStackTrace();
    	}

    	// Falls back to the web when the cache gave nothing.
    	if(rawData == null || rawData.getData() == null){
    		rawData = getRawFeed(url, context);
    	}

    	saxP.parse(rawData.getData(), ((DefaultHandler)this.handler));

    	return handler.getFeed();
    }

    @Override
    public InputStream getResourceAsStream(String fileName) throws Exception{
        return getRawFeed(fileName).getData();
    }

    // feeds come from the network, so external entities are not resolved
    private static void disableExternalEntities(SAXParserFactory saxPF) {
        // Handlers match on localName, which a parser fills only when it is namespace aware.
        saxPF.setNamespaceAware(true);
        try {
            saxPF.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxPF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // the parser does not support these features
        }
    }

}
