package ie.velvinor.lx.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import ie.velvinor.lx.TravelBeeActivity;
import ie.velvinor.lx.activities.controllers.travelbee.TravelBeeConstants;
import ie.velvinor.lx.model.travelbee.TravelBeeModel;

/**
 * Logs the user out of TravelBee: forgets the stored token and the Facebook login flag (the two
 * preferences TravelBeeActivity checks to log in again), drops the loaded itinerary list, and
 * goes back to the TravelBee login screen.
 */
public class TravelBeeLogoutUtil {

    public static void logout(Activity activity) {
        SharedPreferenceUtil sharedPreferenceUtil = SharedPreferenceUtil.getInstance(activity.getApplicationContext());
        // Both keys go, so TravelBeeActivity finds neither and shows the login screen instead of
        // logging in again.
        sharedPreferenceUtil.remove(TravelBeeConstants.TB_TOKEN);
        sharedPreferenceUtil.remove(TravelBeeConstants.WAS_FACEBOOK_LOGIN);

        try {
            // A failed reset is only logged. The logout still goes on to the login screen.
            TravelBeeModel.getInstance(activity.getApplicationContext()).reset();
        } catch (Exception e) {
            Log.w("TravelBeeLogoutUtil", "Cannot reset the TravelBee model", e);
        }

        // CLEAR_TOP closes every TravelBee screen above the login screen.
        Intent intent = new Intent(activity, TravelBeeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Passes this screen's title on; it is null if this screen's intent had none.
        intent.putExtra(TravelBeeConstants.TITLE, activity.getIntent().getStringExtra(TravelBeeConstants.TITLE));
        activity.startActivity(intent);
        // This screen is finished so Back does not return to it.
        activity.finish();
    }
}
