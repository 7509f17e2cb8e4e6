/*
 * Turns server date strings into the device's short locale date format. Each method returns its
 * input unchanged when parsing fails, so callers always get a displayable string.
 */
package ie.velvinor.lx.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String localizeDate(String dateString, Context context) {
        String localizedDateString = dateString;
        // Lenient parsing rolls out-of-range fields over, so day 32 of January becomes February 1.
        // The time is parsed but dropped by the date-only output.
        DateFormat serverDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        try {
            Date localizedDate = serverDateFormat.parse(dateString);
            localizedDateString = android.text.format.DateFormat.getDateFormat(context).format(localizedDate);
        } catch (ParseException e) {
            // unparseable
            e.printStackTrace();
        }
        return localizedDateString;
    }

    public static String localizeTripPlannerDate(String dateString, Context context) {
        String localizedDateString = dateString;
        // This pattern has no time fields, and a string that also carries a time still parses,
        // since trailing text is ignored.
        DateFormat serverDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date localizedDate = serverDateFormat.parse(dateString);
            localizedDateString = android.text.format.DateFormat.getDateFormat(context).format(localizedDate);
        } catch (ParseException e) {
            // unparseable
            e.printStackTrace();
        }
        return localizedDateString;
    }

}
