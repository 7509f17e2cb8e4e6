/*
 * Reads configuration values from app assets, loading them on the first call into one static
 * Properties shared by all later calls. lx.properties must open, or the IOException reaches the
 * caller; analytics.properties and poweredby.properties are optional and a failure to load them is
 * only logged. Later files override earlier ones for the same key, and unknown keys return null.
 */
package ie.velvinor.lx.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LXPropertiesUtil {

    private static Properties lxProperties;

    public static String getProperty(String property, Context context) throws IOException {

        if(lxProperties ==null){
            Resources res = context.getResources();
            AssetManager am = res.getAssets();
            lxProperties = new Properties();
            try(InputStream in = am.open("lx.properties")){
                lxProperties.load(in);
            }

            //Load optional properties
            try(InputStream in = am.open("analytics.properties")){
                lxProperties.load(in);
            }catch(Exception e){
                Log.i("LXProperties","Failed to load analytics.properties. "+e.getMessage());
            }

            try(InputStream in = am.open("poweredby.properties")){
                lxProperties.load(in);
            }catch(Exception e){
                Log.i("LXProperties","Failed to load poweredby.properties. "+e.getMessage());
            }


        }

        return lxProperties.getProperty(property);
    }
}
