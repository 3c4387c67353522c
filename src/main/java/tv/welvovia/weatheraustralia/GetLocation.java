package tv.welvovia.weatheraustralia;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

// Get last known user location
public class GetLocation {
	private Context context;
	private LocationManager myManager;
	private Location location;
	private Location nlocation;
	private Criteria criteria;
	private String best;
	private String query;
	/**
	 * Two minutes in milliseconds (120000), compared against differences of Location.getTime()
	 * values.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private boolean loc_fix;

	//Allowable location providers
	private String gGPS = LocationManager.GPS_PROVIDER;
	private String gNetwork = LocationManager.NETWORK_PROVIDER;

	//ctr
	public GetLocation(Context ctx) {
		context = ctx;
		myManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		location = null;
		nlocation = null;
		criteria = new Criteria();
		// Runs here so getLocation() and getFix() already hold a value once the constructor
		// returns.
		updateLocation();
	}

	// find and set strings if available
	public void updateLocation() {
		best = myManager.getBestProvider(criteria, true);
		try {
			location = myManager.getLastKnownLocation(gGPS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			nlocation = myManager.getLastKnownLocation(gNetwork);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If not null see which location is better
		try {
			// A null GPS fix counts as worse than anything, so a network fix replaces it; if both
			// are null, location stays null.
			if (isBetterLocation(nlocation, location)) {
				location = nlocation;
			}
		} catch (Exception e) {
			Log.e("Error", "isBetterLocation check failed.");
			e.printStackTrace();
		}
		// If we have valid location build the query string
		if (location != null) {
			Log.i(getClass().getSimpleName(), "accuracy: " + location.getAccuracy());
			query = "lat=" + location.getLatitude();
			query += "&lng=" + location.getLongitude();
			query += "&radius=250";
			loc_fix = false;
		} else {
			// if no location found return default station
			Log.i("Info", "Location was null");
			// Fallback query used when neither provider has a last known fix.
			query = "wmo=94866";
			// getFix() is true only when this default station query is in use, and false when real
			// coordinates are.
			loc_fix = true;
		}

	}

	/** isBetterLocation:
	 * Determines whether one Location reading is better than the current Location
	 *fix
	 * 
	 * @param location
	 *            The new Location that you want to evaluate
	 * @param currentBestLocation
	 *            The current Location fix, to which you want to compare the new one
	 */
	protected boolean isBetterLocation(Location location,
			Location currentBestLocation) {
		boolean retval = false;
		if (currentBestLocation == null) {
			// A new location is always better than no location(null)
			retval = true;
		} else if (location == null) {
			// new location null so dont bother checking
			retval = false;
		} else {

			try {
				// Check whether the new location fix is newer or older
				long timeDelta = location.getTime() - currentBestLocation.getTime();
				// Example: a new fix taken 150000 ms after the current one is significantly newer;
				// one taken 150000 ms before it is significantly older.
				boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
				boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
				boolean isNewer = timeDelta > 0;
				// Determine if new location is more than 2minutes newer, or older.
				if (isSignificantlyNewer) {
					//If new is significantly newer its better by deafult
					retval = true;
				} else if (isSignificantlyOlder) {
					// if significantly older its not better
					retval = false;
				} else {
					//Similar timestamps so need to compare accuracy instead
					// Check whether the new location fix is more or less
					// accurate
					int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
							.getAccuracy());
					// Accuracy is a radius in metres, so a positive delta means the new fix is
					// worse. The int cast truncates, so 12.7 against 12.3 gives 0 and counts as
					// equal.
					boolean isLessAccurate = accuracyDelta > 0;
					boolean isMoreAccurate = accuracyDelta < 0;
					// The new fix is more than 200 metres worse.
					boolean isSignificantlyLessAccurate = accuracyDelta > 200;

					boolean isFromSameProvider = isSameProvider(location.getProvider(),
							currentBestLocation.getProvider());
					// Determine if the new fix is more accurate
					// If its more accurate set as better, also consider 
					// slightly less accurate but newer from the same provider
					if (isMoreAccurate) {
						retval = true;
					} else if (isNewer && !isLessAccurate) {
						retval = true;
					} else if (isNewer && !isSignificantlyLessAccurate
							&& isFromSameProvider) {
						retval = true;
					} else {
						retval = false;
					}
				}
			} catch (Exception e) {
				// An exception leaves retval false, so the current fix is kept.
				e.printStackTrace();
			}
		}
		return retval;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same provider.
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	public String getLocation() {
		return query;
	}

	public boolean getFix() {
		return loc_fix;
	}

}
