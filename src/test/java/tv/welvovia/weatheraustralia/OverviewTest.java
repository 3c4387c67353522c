/*
 * Tests of the Overview tab. After a launch at a station, the tests check each shown value, the
 * issue dialog and the menu. Others rewrite single stored columns in weatherdb with Phone.store
 * and call redraw, to see how the screen reacts to UV bands, dashes, a missing warning and missing
 * low or high values. Further tests cover no network, an unknown station, auto-detect with and
 * without a GPS fix, and when UpdateTimer is due. The last ones cover DocParse's slot layout and
 * the unit conversions in functions.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

import standin.WeatherServer;

public class OverviewTest extends ServedTest {

	/**
	 * launchAt already waits until the station name is past "Updating...", so the returned tab
	 * holds that station's download.
	 */
	private static Overview open(String wmo, String name) throws Exception {
		return Phone.tab(Phone.launchAt(wmo, name), "overview");
	}

	/**
	 * Idles the main looper so that posted start requests are recorded, then takes the next one
	 * not yet read; each call removes that one.
	 */
	private static Intent nextStarted() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(Phone.app()).getNextStartedActivity();
	}

	/** Redraws from the stored row, as on return from Settings (request 1). */
	private static void redraw(Overview overview) {
		overview.onActivityResult(1, 0, null);
	}

	/**
	 * Gives the drawable resource that a view's background was made from, which tells the UV and
	 * row box colours apart.
	 */
	private static int backgroundOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone
	public void showsTheChosenStationFromTheServer() throws Exception {
		Overview o = open("94768", "Sydney (Observatory Hill)");
		assertEquals("Sydney (Observatory Hill)", Phone.text(o, R.id.sum_station));
		// The stand-in's observation is five whole minutes old; the minute may turn before the redraw.
		assertTrue(Phone.text(o, R.id.sum_time).matches("[56] mins ago"));
		// These are the server's figures as formatted with the settings untouched: one decimal and
		// a degree sign for temperatures, direction then km/h for wind, and mm for rain.
		assertEquals("24.1\u00b0", Phone.text(o, R.id.sum_temp));
		assertEquals("23.4\u00b0", Phone.text(o, R.id.sumfeel));
		assertEquals("Low 18.6\u00b0", Phone.text(o, R.id.sum_min));
		assertEquals("High 25.3\u00b0", Phone.text(o, R.id.sum_max));
		assertEquals("NE 19km/h", Phone.text(o, R.id.sumwind));
		assertEquals("62%", Phone.text(o, R.id.sumhum));
		assertEquals("0.4 mm", Phone.text(o, R.id.sumrain));
		assertEquals("Partly cloudy.", Phone.text(o, R.id.sum_sum0));
		assertEquals("19\u00b0", Phone.text(o, R.id.sum_min0));
		assertEquals("24\u00b0", Phone.text(o, R.id.sum_max1));
		assertEquals("70%", Phone.text(o, R.id.sum_prob1));
		assertEquals("0 to 5 mm", Phone.text(o, R.id.sum_rain1));
		assertTrue(Phone.text(o, R.id.sum_rise0).endsWith(" am"));
		assertTrue(Phone.text(o, R.id.sum_set0).endsWith(" pm"));
		assertEquals(R.drawable.partlycloudy, shadowOf(((android.widget.ImageView) o.findViewById(R.id.sum_icon0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.redrndrectangle, backgroundOf(o.findViewById(R.id.sum_uv)));
		// Showing the data also asks for Widget.UpdateService to start.
		assertEquals(Widget.UpdateService.class.getName(), shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());
		assertTrue(Phone.text(o, R.id.sum_warning).startsWith("Severe Thunderstorm Warning for Sydney Metropolitan & Hunter."));
		// offScreen lists the shown texts that spill past the screen width. Native graphics give
		// them real widths, so an empty list means every label fits.
		assertEquals(Collections.emptyList(), Phone.offScreen(o));

		// A tap on the table opens the issue dialog, whose "Visit BoM" opens the Bureau's site.
		o.findViewById(R.id.TableLayout01).performClick();
		AlertDialog issued = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(issued).getMessage().toString().startsWith("Forecast issued at "));
		// The positive button sends an ACTION_VIEW intent, checked through the next started
		// activity.
		issued.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent bom = nextStarted();
		assertEquals(Intent.ACTION_VIEW, bom.getAction());
		assertEquals("http://www.bom.gov.au", bom.getDataString());

		// The menu opens the other screens.
		int[] items = { R.id.m_settings, R.id.m_about, R.id.m_locations, R.id.m_warnings };
		Class<?>[] screens = { Settings.class, about.class, Locations.class, Warning.class };
		// Each menu item must be handled, with clickMenuItem returning true, and must start its
		// own screen. nextStarted takes one intent per item, so the items are checked in order.
		for (int i = 0; i < items.length; i++) {
			assertTrue(shadowOf(o).clickMenuItem(items[i]));
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void uvBoxTakesTheBandColourOrHides() throws Exception {
		Overview o = open("94768", "Sydney (Observatory Hill)");
		View uv = o.findViewById(R.id.sum_uv);
		// From the top, 11 gives purple, 8 red, 6 orange, 3 yellow and 0.5 green. Then 0.1 hides
		// the box and its description, and even 9 is hidden once setting_uvindex_selected is
		// false.
		String[] values = { "11", "8", "6", "3", "0.5" };
		int[] boxes = { R.drawable.purplerndrectangle, R.drawable.redrndrectangle, R.drawable.orangerndrectangle,
				R.drawable.yellowrndrectangle, R.drawable.greenrndrectangle };
		for (int i = 0; i < values.length; i++) {
			Phone.store("toptable", "uvvalue", values[i]);
			redraw(o);
			assertEquals(values[i], boxes[i], backgroundOf(uv));
			assertEquals(View.VISIBLE, uv.getVisibility());
		}
		Phone.store("toptable", "uvvalue", "0.1");
		redraw(o);
		assertEquals(View.GONE, uv.getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.sum_uvdesc).getVisibility());

		Phone.store("toptable", "uvvalue", "9");
		Phone.settings().edit().putBoolean("setting_uvindex_selected", false).commit();
		redraw(o);
		assertEquals(View.GONE, uv.getVisibility());
	}

	@Test
	public void warningAndLowHighRowsFollowTheirValues() throws Exception {
		Overview o = open("94768", "Sydney (Observatory Hill)");
		assertEquals(View.VISIBLE, o.findViewById(R.id.sum_row5).getVisibility());
		// With no warning ("Nil.") and both low and high "-", rows 4 and 5 are gone, row 3 turns
		// INVISIBLE so it keeps its space, and row 2 gets the plain rndrectangle box.
		Phone.store("toptable", "warn_sum", "Nil.", "min_temp", "-", "max_temp", "-");
		redraw(o);
		assertEquals(View.GONE, o.findViewById(R.id.sum_row4).getVisibility());
		assertEquals(View.GONE, o.findViewById(R.id.sum_row5).getVisibility());
		assertEquals(View.INVISIBLE, o.findViewById(R.id.sum_row3).getVisibility());
		assertEquals(R.drawable.rndrectangle, backgroundOf(o.findViewById(R.id.sum_row2)));
		assertEquals("-", Phone.text(o, R.id.sum_min));

		Phone.store("toptable", "min_temp", "3");
		redraw(o);
		assertEquals(View.VISIBLE, o.findViewById(R.id.sum_row3).getVisibility());
		// The text is "Low " plus functions.addDeg's padded " 3.0° ", which leaves two spaces
		// before the 3.
		assertEquals("Low  3.0\u00b0 ", Phone.text(o, R.id.sum_min));
	}

	@Test
	public void returnFromSettingsRedrawsPastDashes() throws Exception {
		// At night or for a quiet station the UV index and rain amounts are stored as "-".
		Overview o = open("94768", "Sydney (Observatory Hill)");
		Phone.store("toptable", "uvvalue", "-", "rain_amount0", "-", "sum1", "Windy.");
		// Each dash is shown as it is, and sum1 shows exactly as stored.
		redraw(o);
		assertEquals("-", Phone.text(o, R.id.sum_rain0));
		assertEquals("-", Phone.text(o, R.id.sum_uv));
		assertEquals("Windy.", Phone.text(o, R.id.sum_sum1));
	}

	@Test
	public void returnFromSettingsBeforeTheFirstDownload() throws Exception {
		// With the server down from the start, no row has been downloaded, and a redraw must still
		// leave "Updating..." in place.
		WeatherServer.stop();
		Overview o = Phone.tab(Phone.launch(), "overview");
		redraw(o);
		assertEquals("Updating...", Phone.text(o, R.id.sum_station));
		Phone.idleUntil("the downloads", Phone::workersDone);
	}

	@Test
	public void noNetworkToastsAndKeepsTheStoredData() throws Exception {
		// No network: refresh shows the NoConnection toast and keeps the stored data.
		Overview o = open("94768", "Sydney (Observatory Hill)");
		WeatherServer.stop();
		ShadowToast.reset();
		shadowOf(o).clickMenuItem(R.id.m_refresh);
		// The toast appears only after the refresh's work has finished, so the test polls for it
		// rather than reading it at once.
		Phone.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(o.getString(R.string.NoConnection), ShadowToast.getTextOfLatestToast());
		assertEquals("Sydney (Observatory Hill)", Phone.text(o, R.id.sum_station));
	}

	@Test
	public void placeWithNoStationIsOutOfRange() throws Exception {
		// Station 12345 yields no data, so the name reads "Out of range" and the outofrange toast
		// shows.
		Overview o = open("12345", "Nowhere");
		assertEquals("Out of range", Phone.text(o, R.id.sum_station));
		assertEquals(o.getString(R.string.outofrange), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoDetectWithoutFixAsksForTheDemoStation() throws Exception {
		// A plain launch keeps the auto-detect choice. With no GPS fix, the tab shows Melbourne
		// Airport and a "Demo Mode" dialog whose positive button opens Locations.
		Overview o = Phone.tab(Phone.launch(), "overview");
		Phone.idleUntil("the demo dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Demo Mode".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		assertEquals("Melbourne Airport", Phone.text(o, R.id.sum_station));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Locations.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void autoDetectWithAFixAsksForTheNearestStation() throws Exception {
		// With a fix at -12.46, 130.84, auto-detect downloads Darwin Airport, and no "Demo Mode"
		// dialog is among the dialogs shown.
		Phone.giveFix(-12.46, 130.84);
		Overview o = Phone.tab(Phone.launch(), "overview");
		Phone.idleUntil("the download", () -> Phone.text(o, R.id.sum_station).equals("Darwin Airport"));
		assertFalse(ShadowAlertDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof AlertDialog && "Demo Mode".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
	}

	@Test
	public void updateTimerIsDueForOldDataOrAnotherPlace() throws Exception {
		open("94768", "Sydney (Observatory Hill)");
		UpdateTimer timer = new UpdateTimer(Phone.app());
		// Due means old data plus a poll long enough ago, or a changed place. Fresh data gives
		// false. A 20-minute-old otime gives false with a poll 60 s ago and true with one 180 s
		// ago. Choosing 94767 gives true even with a poll just now.
		assertFalse("a fresh observation is not due", timer.updateTimer());
		// The observation time is written as HH:mm at UTC+10, twenty minutes before now.
		Phone.store("toptable", "otime", java.time.OffsetDateTime.now(java.time.ZoneOffset.ofHours(10)).minusMinutes(20)
				.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")));
		Phone.store("TimerTable", "lastpoll", String.valueOf(System.currentTimeMillis() - 60000));
		assertFalse("polled a minute ago", timer.updateTimer());
		Phone.store("TimerTable", "lastpoll", String.valueOf(System.currentTimeMillis() - 180000));
		assertTrue("old observation, last poll three minutes ago", timer.updateTimer());
		Phone.store("TimerTable", "lastpoll", String.valueOf(System.currentTimeMillis()));
		Phone.chooseStation("94767", "Sydney Airport");
		assertTrue("another place", timer.updateTimer());
	}

	@Test
	public void docParsePutsEachFieldInItsSlot() throws Exception {
		Document doc = DownloadRSS2.getRSS("http://api.forecast-service.example/top_getapi.php?wmo=94970");
		// readFields returns 86 slots in a fixed order, and the checks pin a few of them: 3 the
		// station name, 85 the state code, 12 the fire danger text and 34 the issue text.
		String[] slots = DocParse.readFields(doc);
		assertEquals(86, slots.length);
		assertEquals("Hobart", slots[3]);
		assertEquals("TAS", slots[85]);
		assertEquals("42", slots[84]);
		assertEquals("NW", slots[20]);
		assertEquals("60%", slots[19]);
		assertEquals("Fire Danger: High", slots[12]);
		assertEquals(6, slots[83].length());
		assertTrue(slots[34].startsWith("Issued at "));
		assertEquals("10%", slots[40]);
		assertEquals("Light showers.", slots[47]);
		assertEquals("19", slots[80]);
		// A station with a seven-day forecast leaves day 7's slots empty.
		String[] casey = DocParse.readFields(DownloadRSS2.getRSS("http://api.forecast-service.example/top_getapi.php?wmo=89611"));
		assertEquals("", casey[79]);
		assertEquals("-", casey[26]);
	}

	@Test
	public void functionsConvertUnits() {
		// The second argument of addWind picks the unit, and the input is km/h: 36 with "1" gives
		// 10.0 m/s, 20 with "2" gives 11 kts, and 50 with "3" gives 31 mph. A "-" direction is
		// left off, and a "-" speed gives "-".
		assertEquals("NE 10.0m/s", functions.addWind("36", "1", "NE"));
		assertEquals("11kts", functions.addWind("20", "2", "-"));
		assertEquals("S 31mph", functions.addWind("50", "3", "S"));
		assertEquals("-", functions.addWind("-", "1", "S"));
		// addRain with false turns mm into inches (25.4 becomes 1.0 in), and with true keeps mm.
		assertEquals("1.0 in", functions.addRain("25.4", false, 1));
		assertEquals("3 mm", functions.addRain("3", true, 1));
		// addDeg with false turns Celsius into whole Fahrenheit (25 becomes 77). With true and 1
		// it keeps one decimal and pads a one-digit positive value with spaces.
		assertEquals("77\u00b0", functions.addDeg("25", false, 0));
		assertEquals(" 5.0\u00b0 ", functions.addDeg("5", true, 1));
		assertEquals("-3.2\u00b0", functions.addDeg("-3.2", true, 1));
		assertEquals("2:05 pm", functions.getTwelve("14:05"));
	}
}
