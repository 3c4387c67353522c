/*
 * Checks that the Settings screen writes the preference keys the app reads, and that the screens
 * react to them. Settings is built by hand from the intent Overview started, as the phone would.
 * Values are read back through Phone.settings() to prove each write. Further tests cover the
 * background code table and the About screen's links.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends ServedTest {

	@SuppressWarnings("deprecation")
	@Test
	public void aUnitChangedInSettingsShowsOnReturn() throws Exception {
		WeatherAustralia main = Phone.launchAt("94767", "Sydney Airport");
		Overview overview = Phone.tab(main, "overview");
		// Sydney Airport in Celsius. After the change, 23.6 × 9/5 + 32 = 74.48, which is expected
		// as 74.5°.
		assertEquals("23.6\u00b0", Phone.text(overview, R.id.sum_temp));

		shadowOf(overview).clickMenuItem(R.id.m_settings);
		Intent started = shadowOf(Phone.app()).getNextStartedActivity();
		Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
		((CheckBoxPreference) settings.findPreference("setting_temp_selected")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("setting_rain_selected")).setChecked(false);
		((ListPreference) settings.findPreference("setting_wind_selected")).setValue("2");
		((ListPreference) settings.findPreference("setting_background_selected")).setValue("6");
		assertFalse(Phone.settings().getBoolean("setting_temp_selected", true));
		assertEquals("2", Phone.settings().getString("setting_wind_selected", "0"));

		// The same Overview instance is checked again, so the new units must appear from returning
		// to it alone, with no relaunch.
		Phone.returnTo(main, "overview", 1);
		assertEquals("74.5\u00b0", Phone.text(overview, R.id.sum_temp));
		assertEquals("ENE 13kts", Phone.text(overview, R.id.sumwind));
		assertEquals("0.0 in", Phone.text(overview, R.id.sumrain));
		assertEquals(R.drawable.blackrectangle, shadowOf(overview.findViewById(R.id.ScrollView01).getBackground()).getCreatedFromResId());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void everyPreferenceWritesAKeyTheCodeReads() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// Every checkbox starts checked, and unchecking must write false under the very key the
		// code reads.
		for (String key : new String[] { "setting_temp_selected", "setting_rain_selected", "setting_uvindex_selected", "setting_fancy_selected" }) {
			CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
			assertTrue(key, box.isChecked());
			box.setChecked(false);
			assertFalse(key, Phone.settings().getBoolean(key, true));
		}
		// The first element of each array is the key, and the rest are its entry values in order.
		// The length check catches an entry that was added or dropped.
		String[][] lists = { { "setting_wind_selected", "0", "1", "2", "3" }, { "setting_background_selected", "0", "1", "2", "3", "4", "5", "6" },
				{ "setting_warning_selected", "0", "1", "2", "3", "4", "5", "6", "7" }, { "setting_widget_bg_selected", "0", "1", "2", "3" },
				{ "setting_widgetlayout_selected", "0", "1" } };
		for (String[] list : lists) {
			ListPreference pref = (ListPreference) settings.findPreference(list[0]);
			assertEquals(list[0], list.length - 1, pref.getEntryValues().length);
			for (int i = 1; i < list.length; i++) {
				assertEquals(list[0], list[i], pref.getEntryValues()[i - 1].toString());
			}
			// Writing the last entry value proves the preference stores its value under the same
			// key.
			pref.setValue(list[list.length - 1]);
			assertEquals(list[list.length - 1], Phone.settings().getString(list[0], null));
		}
	}

	@Test
	public void backgroundChoicesFallBackToBlack() {
		addins addins = new addins(Phone.app());
		// Codes 0 to 6 pick these drawables in order. Code 7, which no list entry offers, falls
		// back to blackrectangle, the same as 6.
		int[] backgrounds = { R.drawable.weatherbg, R.drawable.grassy, R.drawable.overcast, R.drawable.stormy,
				R.drawable.background5, R.drawable.background6, R.drawable.blackrectangle, R.drawable.blackrectangle };
		for (int i = 0; i < backgrounds.length; i++) {
			Phone.settings().edit().putString("setting_background_selected", String.valueOf(i)).commit();
			assertEquals(backgrounds[i], addins.getBackground());
		}
	}

	@Test
	public void aboutLinesOpenTheirSites() {
		about screen = Robolectric.buildActivity(about.class).setup().get();
		int[] lines = { R.id.about_mid1_1, R.id.about_mid2_1, R.id.about_mid3_1 };
		String[] sites = { "http://www.app-maker.example", "http://www.bom.gov.au", "http://www.arpansa.gov.au" };
		for (int i = 0; i < lines.length; i++) {
			screen.findViewById(lines[i]).performClick();
			// Idles the main looper before reading the started intent, so anything the click
			// posted has run.
			shadowOf(Looper.getMainLooper()).idle();
			Intent view = shadowOf(Phone.app()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(sites[i], view.getDataString());
		}
	}
}
