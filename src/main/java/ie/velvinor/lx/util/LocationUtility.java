package ie.velvinor.lx.util;

import android.location.Location;

/**
 * Utility to determine if location is better 
 *
 */
public class LocationUtility {
	/**
	 * Two minutes in milliseconds (120000), compared with the difference of the two fixes'
	 * getTime() values.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/**
	 * Assert is location is better than the current location
	 */
	public static boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean isBetterLocation = false; 
		if (currentBestLocation == null) {
			// A new location is always better than nothing
			isBetterLocation = true;
		} else { 
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// The bounds are strict, so a fix exactly two minutes newer or older falls through to
			// the accuracy checks.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				isBetterLocation = true;
			} else if (isSignificantlyOlder) {
				// If the new location is more than two minutes older, it must be worse
				isBetterLocation = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				// getAccuracy() is a radius in metres, so a smaller value is more accurate. The
				// int cast truncates: 10.6 against 10.2 gives 0, which counts as neither more nor
				// less accurate.
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				// A newer fix from the same provider may be up to 200 metres less accurate and
				// still win.
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
						currentBestLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isLessAccurate) {
					isBetterLocation = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					isBetterLocation = true;
				}
			}
		}
		return isBetterLocation;
	}

	/**
	 * Null-safe comparison; two null providers count as the same provider.
	 */
	private static boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
