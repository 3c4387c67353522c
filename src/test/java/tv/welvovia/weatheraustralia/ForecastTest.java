/*
 * Robolectric tests of the Forecast tab against WeatherServer. Each one opens the app at a chosen
 * station and waits until the tab shows that station's name. The tests then check the eight day
 * rows, the eighth row that appears only when day seven exists, and the out-of-range toast when
 * there is no network. They also check the date and icon helpers in functions and iconResolve.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WeatherServer;

public class ForecastTest extends ServedTest {

	/**
	 * The rows are read only after fc_station equals the name, because until then they may not yet
	 * hold this station's values.
	 */
	private static Forecast open(String wmo, String name) throws Exception {
		Forecast forecast = Phone.tab(Phone.launchAt(wmo, name), "forecast");
		Phone.idleUntil("the forecast", () -> Phone.text(forecast, R.id.fc_station).equals(name));
		return forecast;
	}

	/**
	 * Builds the label expected for a later day: the full weekday name in the default locale, the
	 * day of month, and its suffix from functions.getTH with no space, e.g. a Tuesday the 3rd
	 * gives "Tuesday 3rd".
	 */
	private static String dayName(LocalDate d) {
		return d.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()) + " " + d.getDayOfMonth()
				+ functions.getTH(String.valueOf(d.getDayOfMonth()));
	}

	@Test
	public void showsTheWeekInOrder() throws Exception {
		Forecast f = open("94768", "Sydney (Observatory Hill)");
		int[] days = { R.id.day0day, R.id.day1day, R.id.day2day, R.id.day3day, R.id.day4day, R.id.day5day, R.id.day6day, R.id.day7day };
		int[] mins = { R.id.day0min, R.id.day1min, R.id.day2min, R.id.day3min, R.id.day4min, R.id.day5min, R.id.day6min, R.id.day7min };
		int[] sums = { R.id.day0sum, R.id.day1sum, R.id.day2sum, R.id.day3sum, R.id.day4sum, R.id.day5sum, R.id.day6sum, R.id.day7sum };
		String[] expectedMin = { "19\u00b0", "20\u00b0", "18\u00b0", "17\u00b0", "18\u00b0", "19\u00b0", "20\u00b0", "18\u00b0" };
		String[] expectedSum = { "Partly cloudy.", "Showers.", "Rain.", "Partly cloudy.", "Sunny.", "Sunny.", "Possible thunderstorm.", "Light showers." };
		// Day 0 is always "Today", and days 1 to 7 are compared with dates counted from the
		// current date, so the test holds on whatever day it runs.
		assertEquals("Today", Phone.text(f, R.id.day0day));
		for (int d = 1; d < 8; d++) {
			assertEquals(dayName(LocalDate.now().plusDays(d)), Phone.text(f, days[d]));
		}
		for (int d = 0; d < 8; d++) {
			assertEquals(expectedMin[d], Phone.text(f, mins[d]));
			assertEquals(expectedSum[d], Phone.text(f, sums[d]));
		}
		assertEquals("26\u00b0", Phone.text(f, R.id.day0max));
		// getCreatedFromResId links the drawn image back to its resource, which shows that day 1's
		// "Showers." is drawn with R.drawable.showers.
		assertEquals(R.drawable.showers, shadowOf(((ImageView) f.findViewById(R.id.day1icon)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, f.findViewById(R.id.TableRowf9).getVisibility());

		// A tap on the table layout opens a dialog whose message begins with the issue time.
		f.findViewById(R.id.TableLayoutf2).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Issued at "));
	}

	@Test
	public void eighthRowOnlyWhenDaySevenExists() throws Exception {
		Forecast f = open("89611", "Casey");
		assertEquals(View.GONE, f.findViewById(R.id.TableRowf9).getVisibility());
		assertEquals("Snow.", Phone.text(f, R.id.day6sum));
	}

	@Test
	public void noForecastYetIsOutOfRange() throws Exception {
		// First launch without network: the stored row has no forecast station.
		WeatherServer.stop();
		// Phone.launch without launchAt stores no chosen station, so Forecast has nothing to show
		// and toasts outofrange.
		Forecast f = Phone.tab(Phone.launch(), "forecast");
		assertTrue(ShadowToast.showedToast(f.getString(R.string.outofrange)));
		// Waits for the download threads to end so that none is still working when the next test
		// begins.
		Phone.idleUntil("the downloads", Phone::workersDone);
	}

	@Test
	public void dayNamesAndNightIcons() {
		assertEquals("Today", functions.dateToDay(LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)));
		LocalDate next = LocalDate.now().plusDays(3);
		assertEquals(dayName(next), functions.dateToDay(next.format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)));
		// 11, 12 and 13 take "th", while 21, 22, 23 and 31 take the suffix of their last digit.
		String[] days = { "1", "2", "3", "4", "11", "12", "13", "21", "22", "23", "31" };
		String[] th = { "st", "nd", "rd", "th", "th", "th", "th", "st", "nd", "rd", "st" };
		for (int i = 0; i < days.length; i++) {
			assertEquals(days[i], th[i], functions.getTH(days[i]));
		}
		// The result switches from "0" to "1" between 152959 and 153000, and text that is not a
		// time gives "0".
		assertEquals("0", functions.dayNight("152959"));
		assertEquals("1", functions.dayNight("153000"));
		assertEquals("0", functions.dayNight("not a time"));
		// icon takes a code and the dayNight flag: code 3 gets the night picture with "1", code 1
		// stays sunny at night, and the unknown code 99 falls back to forecast_white.
		assertEquals(R.drawable.partly_cloudy_night, iconResolve.icon("3", "1"));
		assertEquals(R.drawable.partlycloudy, iconResolve.icon("3", "0"));
		assertEquals(R.drawable.sunny, iconResolve.icon("1", "1"));
		assertEquals(R.drawable.forecast_white, iconResolve.icon("99", "0"));
	}
}
