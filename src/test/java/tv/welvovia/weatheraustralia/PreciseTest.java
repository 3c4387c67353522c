/*
 * Checks the Precise tab's detailed readings and the two past-observation tables it opens. Each
 * test launches the app at a station, switches to the "precise" tab and reads the views it fills.
 * The test runner does not follow startActivity, so past() takes the intent Precise started from
 * the application's shadow and builds that activity by hand. It then waits for the table to fill.
 * Preferences committed before the launch change the units and colours those later screens use.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

public class PreciseTest extends ServedTest {

	private static Precise open(String wmo, String name) throws Exception {
		// Picks the station, launches the app there and returns the activity held by the tab
		// tagged "precise".
		return Phone.tab(Phone.launchAt(wmo, name), "precise");
	}

	/** Opens the past observations that Precise starts, as the phone would, once the rows are in. */
	private static <T extends Activity> T past(Class<T> cls, int table, int rows) throws Exception {
		// Takes the most recent start, so the class check fails if Precise opened the wrong
		// screen, for example the 72-hour table when the 24-hour one was asked for.
		Intent started = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started).setup().get();
		TableLayout t = screen.findViewById(table);
		// Child 0 of the table is the header, so a table with rows data rows has rows + 1
		// children. Waiting on that count keeps the assertions from reading a table the download
		// has not filled yet.
		Phone.idleUntil("the past observations", () -> t.getChildCount() == rows + 1);
		return screen;
	}

	private static TextView cell(TableLayout table, int row, int column) {
		// Data rows are counted from zero past the header, so cell(table, 0, 1) is the second
		// column of table child 1, the newest row.
		return (TextView) ((TableRow) table.getChildAt(row + 1)).getChildAt(column);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone
	public void showsTheDetailedReadings() throws Exception {
		Precise p = open("94970", "Hobart");
		assertEquals("Hobart", Phone.text(p, R.id.station));
		// The stand-in's observation is five whole minutes old; the minute may turn before the redraw.
		assertTrue(Phone.text(p, R.id.time).matches("[56] mins ago"));
		// The exact strings are asserted, padding included. Dew point and minimum carry a space on
		// each side, and changing that breaks this test.
		assertEquals("16.2\u00b0", Phone.text(p, R.id.tempc));
		assertEquals("13.4\u00b0", Phone.text(p, R.id.apptemp));
		assertEquals(" 8.5\u00b0 ", Phone.text(p, R.id.dewpoint));
		assertEquals("NW 25km/h", Phone.text(p, R.id.wind));
		assertEquals("42km/h", Phone.text(p, R.id.gust));
		assertEquals("1009.4", Phone.text(p, R.id.pressure));
		assertEquals("60%", Phone.text(p, R.id.humidity));
		assertEquals("0.2 mm", Phone.text(p, R.id.rainsince));
		assertEquals("19.5\u00b0", Phone.text(p, R.id.maxtemp));
		assertEquals("2:30 pm", Phone.text(p, R.id.maxtime));
		assertEquals(" 9.8\u00b0 ", Phone.text(p, R.id.mintemp));
		assertEquals("NW 61km/h", Phone.text(p, R.id.maxgust));
		// TableRow22 is the body of the extremes block, which shows here because Hobart has
		// maximum, minimum and gust.
		assertEquals(View.VISIBLE, p.findViewById(R.id.TableRow22).getVisibility());
		// Text widths come from native graphics mode, so the final check that Phone.offScreen
		// finds nothing depends on the annotation above the test.
		assertEquals(Collections.emptyList(), Phone.offScreen(p));
	}

	@Test
	public void pastTwentyFourHoursFromTheMenu() throws Exception {
		Precise p = open("94576", "Brisbane");
		// Drives the options-menu item as a tap would; past() then checks that the activity
		// started is Twofour.
		shadowOf(p).clickMenuItem(R.id.hour_24);
		// The served history gives 48 rows for the 24-hour view, and 140 for the 72-hour view
		// below.
		Twofour t = past(Twofour.class, R.id.maintable, 48);
		TableLayout table = t.findViewById(R.id.maintable);
		assertEquals(View.VISIBLE, t.findViewById(R.id.header).getVisibility());
		assertEquals("28.2\u00b0", cell(table, 0, 1).getText().toString());
		assertEquals("E 13km/h", cell(table, 0, 2).getText().toString());
		assertEquals("1012.4", cell(table, 0, 3).getText().toString());
		assertEquals("1.6 mm", cell(table, 0, 4).getText().toString());
	}

	@Test
	public void pastSeventyTwoHoursFromTheLongPressMenu() throws Exception {
		Precise p = open("94576", "Brisbane");
		// The context menu handler is called directly with a fake item, since no view is
		// long-pressed in the test.
		p.onContextItemSelected(new RoboMenuItem(R.id.hour72));
		Seventwo s = past(Seventwo.class, R.id.two_maintable, 140);
		assertEquals("28.2\u00b0", cell(s.findViewById(R.id.two_maintable), 0, 1).getText().toString());
	}

	@Test
	public void extremesRowsGoForMissingValues() throws Exception {
		// Mawson lacks maximum and minimum but has a gust, so only those two rows hide while the
		// header row TableRow21 stays.
		Precise p = open("89564", "Mawson");
		assertEquals(View.GONE, p.findViewById(R.id.maxrow).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.minrow).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.windrow).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.TableRow21).getVisibility());

		// With all three missing, the header and body go too.
		Precise again = open("89611", "Casey");
		assertEquals(View.GONE, again.findViewById(R.id.TableRow21).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.TableRow22).getVisibility());
	}

	@Test
	public void trendColoursAndUnitHeaders() throws Exception {
		// commit() writes synchronously, so the launch below already reads Fahrenheit and inches.
		// Worked example: 28.2°C × 9/5 + 32 = 82.76, shown as 82.8°.
		Phone.settings().edit()
				.putBoolean("setting_temp_selected", false).putBoolean("setting_rain_selected", false).commit();
		Precise p = open("94576", "Brisbane");
		shadowOf(p).clickMenuItem(R.id.hour_24);
		Twofour t = past(Twofour.class, R.id.maintable, 48);
		TableLayout table = t.findViewById(R.id.maintable);
		assertEquals(t.getString(R.string.past_tempf), Phone.text(t, R.id.temp_hdr));
		assertEquals(t.getString(R.string.past_rainin), Phone.text(t, R.id.rain_hdr));
		assertEquals("82.8\u00b0", cell(table, 0, 1).getText().toString());
		// Each value against the next (older) row: higher is red, lower blue, equal white.
		int red = Color.rgb(250, 88, 88);
		int blue = Color.rgb(88, 172, 250);
		assertEquals(red, cell(table, 0, 1).getCurrentTextColor());
		assertEquals(blue, cell(table, 0, 3).getCurrentTextColor());
		assertEquals(red, cell(table, 0, 4).getCurrentTextColor());
		// Row 47 is the last of the 48, with no older row under it, and is expected white.
		assertEquals(Color.WHITE, cell(table, 47, 1).getCurrentTextColor());
	}
}
