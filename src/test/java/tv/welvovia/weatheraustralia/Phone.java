/*
 * Test helpers that act for the phone and its user. They write straight into weatherdb and the
 * preferences file, give GPS a fix, launch the app from its manifest launch intent, switch tabs
 * and hand results back. They also poll the main looper while the app's own threads download.
 * launchAt is the usual entry: it stores the choice, launches, and returns only once Overview has
 * left "Updating...".
 */
package tv.welvovia.weatheraustralia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ComponentCaller;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The phone's part in the tests and the start: location, launcher, waiting for downloads. */
public class Phone {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The settings file that PreferenceActivity writes and addins, Warning and Widget read. */
	static SharedPreferences settings() {
		return app().getSharedPreferences("tv.welvovia.weatheraustralia_preferences", 0);
	}

	/** A place chosen in Locations: row 1 of set_location_table, as Locations writes it. */
	static void chooseStation(String wmo, String station) {
		SQLiteDatabase db = app().openOrCreateDatabase("weatherdb", Context.MODE_PRIVATE, null);
		// Creates the table if the app has not yet done so, so a choice can be stored before the
		// first launch. INSERT OR REPLACE on _id 1 keeps a single chosen row however often this is
		// called.
		db.execSQL("CREATE TABLE IF NOT EXISTS set_location_table (_id integer primary key autoincrement, wmo VARCHAR, station VARCHAR);");
		db.execSQL("INSERT OR REPLACE INTO set_location_table (_id, wmo, station) VALUES (1, ?, ?)", new Object[] { wmo, station });
		db.close();
	}

	/** Overwrites stored values, as a download would: table row 1, column = value pairs. */
	static void store(String table, String... columnsAndValues) {
		SQLiteDatabase db = app().openOrCreateDatabase("weatherdb", Context.MODE_PRIVATE, null);
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			// Column names are spliced into the SQL and only values are bound. Pairs must come as
			// column then value, and an odd count throws on the missing value; if there is no row
			// 1, nothing changes.
			db.execSQL("UPDATE " + table + " SET " + columnsAndValues[i] + "=? WHERE _ID=1", new Object[] { columnsAndValues[i + 1] });
		}
		db.close();
	}

	/** Grants the location permissions and gives GPS a last known fix. */
	static void giveFix(double lat, double lng) {
		// Grants the permissions first, then enables the provider and simulates a fix with 10 m
		// accuracy stamped with the current time.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	@SuppressWarnings("unchecked")
	static WeatherAustralia launch() throws Exception {
		// The class comes from the manifest rather than being named here, so the cast fails if the
		// launcher is not WeatherAustralia.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (WeatherAustralia) Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Launches with a place chosen, once Overview has shown the first download. */
	static WeatherAustralia launchAt(String wmo, String station) throws Exception {
		chooseStation(wmo, station);
		WeatherAustralia main = launch();
		Overview overview = tab(main, "overview");
		// Overview shows "Updating..." until its first download ends, so waiting for any other
		// text covers both a success and the out-of-range case.
		idleUntil("the download", () -> !text(overview, R.id.sum_station).equals("Updating..."));
		return main;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T tab(WeatherAustralia main, String id) {
		// Selecting the tab makes LocalActivities start its activity if needed, so getActivity
		// finds it afterwards. An unknown tag gives null.
		main.getTabHost().setCurrentTabByTag(id);
		return (T) main.getLocalActivityManager().getActivity(id);
	}

	/** True once the app's download threads (plain new Thread()s) have ended. */
	static boolean workersDone() {
		// Relies on the default thread names "Thread-N", so any other live thread with such a name
		// also keeps this false.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.isAlive() && t.getName().startsWith("Thread-"));
	}

	/** Runs the main looper until the condition holds, while the download threads work. */
	static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
		// Gives up after 30 seconds with an AssertionError naming what was awaited. Between checks
		// it sleeps 25 ms so that the worker threads can run.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				// A second idle runs anything posted meanwhile, before the caller reads the views.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(25);
		}
	}

	/** The phone hands a finished screen's result back to the tab that asked for it. */
	static void returnTo(WeatherAustralia main, String tab, int requestCode) {
		// As ActivityThread delivers results: the TabActivity's ActivityGroup routes it by the tab's id.
		ReflectionHelpers.callInstanceMethod(main, "dispatchActivityResult", ClassParameter.from(String.class, tab),
				ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, Activity.RESULT_CANCELED),
				ClassParameter.from(Intent.class, null), ClassParameter.from(ComponentCaller.class, null),
				ClassParameter.from(String.class, "ACTIVITY_RESULT"));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
	 * has that id.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts a person sees: every shown TextView under root, in layout order. */
	static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView t : shown(root, new ArrayList<TextView>())) {
			texts.add(t.getText().toString());
		}
		return texts;
	}

	/** The shown texts of a tab that do not lie wholly inside the screen's width. */
	static List<String> offScreen(Activity tab) {
		shadowOf(Looper.getMainLooper()).idle();
		// Each text is measured against the root view's width and listed if it starts left of 0 or
		// ends past that width.
		View screen = tab.getWindow().getDecorView().getRootView();
		List<String> off = new ArrayList<String>();
		int[] at = new int[2];
		for (TextView t : shown(screen, new ArrayList<TextView>())) {
			t.getLocationOnScreen(at);
			if (at[0] < 0 || at[0] + t.getWidth() > screen.getWidth()) {
				off.add(t.getText().toString());
			}
		}
		return off;
	}

	private static List<TextView> shown(View v, List<TextView> found) {
		// A view that is not VISIBLE cuts off its whole subtree. Empty TextViews are skipped, and
		// children are visited depth-first, so the order follows the layout.
		if (v.getVisibility() != View.VISIBLE) {
			return found;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			found.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shown(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}
}
