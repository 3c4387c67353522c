/*
 * Reports whether the device can reach the network: isOnline asks the connectivity service for an
 * active network, and checkNet requests a fixed page and turns the outcome into a NetStatus value.
 */
package tv.welvovia.weatheraustralia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//Check network is valid and link accessible
public class NetChecker {

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null) {
			Log.e("ERROR", "No network available");
			return false;
		} else {
			return true;
		}
	}

	// Get application Context @return Application context
	private static Context getAppContext() {
		return null;
	}

	public static enum NetStatus {
		NONET, FAULTYURL, NETOK, CONN_MISSING
	}

	// Check site online
	public static NetStatus checkNet() {
		HttpURLConnection urlc = null;
		try {
			URL url = new URL("http://weather-app.example/200.html");
			urlc = (HttpURLConnection) url.openConnection();
			// Only the connect step is limited to 8000 ms; reading the response has no timeout set
			// here.
			urlc.setConnectTimeout(8000);
			urlc.connect();
			// 200, 304 and 302 each map to NETOK.
			if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return NetStatus.NETOK;
			} else if (urlc.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return NetStatus.NETOK;
			} else if (urlc.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				// redirected but at least we have network and valid url
				return NetStatus.NETOK;
			}
		} catch (MalformedURLException e) {
			Log.e("ERROR", "Faulty URL");
			return NetStatus.FAULTYURL;
		} catch (IOException e) {
			// Timeouts, refused connections and unresolved hosts arrive as IOException and report
			// NONET.
			Log.e("ERROR", "IO Exception no internet");
			e.printStackTrace();
			return NetStatus.NONET;
		} finally {
			// Runs on every return path, so the connection is released whichever status is
			// returned.
			if (urlc != null) urlc.disconnect();
		}
		// Reached for any other response code, such as 404, which still reports NETOK.
		return NetStatus.NETOK;
	}
}
