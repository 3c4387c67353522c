/*
 * Checks the home-screen widget through the test runner's AppWidgetManager shadow. Placing the
 * widget runs the provider's onUpdate, which starts UpdateService. runService takes that intent,
 * runs the service by hand and waits. redraw first stops the server, so a test can change one
 * stored value or setting and see only its effect. The widget field carries the id between calls.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.WeatherServer;

public class WidgetTest extends ServedTest {

	/**
	 * Set by place(), which must run first; view() and text() read the widget through this id.
	 */
	private int widget;

	private ShadowAppWidgetManager manager() {
		return shadowOf(AppWidgetManager.getInstance(Phone.app()));
	}

	private View view() {
		return manager().getViewFor(widget);
	}

	/** Places the widget: the provider's onUpdate starts the service, which the phone then runs. */
	private void place(String wmo, String station) throws Exception {
		Phone.chooseStation(wmo, station);
		// createWidget inflates the layout and calls the provider's onUpdate, which queues the
		// service start that runService takes.
		widget = manager().createWidget(Widget.class, R.layout.widgetlayout);
		runService(() -> text(R.id.widgstation).equals(station));
	}

	private void runService(java.util.function.BooleanSupplier done) throws Exception {
		Intent service = shadowOf(Phone.app()).getNextStartedService();
		// Fails if something other than the update service was started.
		assertEquals(Widget.UpdateService.class.getName(), service.getComponent().getClassName());
		// Runs one start of the service, with flags 0 and start id 1.
		Robolectric.buildService(Widget.UpdateService.class, service).create().startCommand(0, 1);
		Phone.idleUntil("the widget", done);
	}

	/** Changes a setting and updates the widget with the network down, so it redraws the stored row. */
	private void redraw(String key, String value) throws Exception {
		WeatherServer.stop();
		SharedPreferences.Editor settings = Phone.settings().edit();
		// "true" and "false" are stored as booleans and everything else as a string, so a string
		// preference cannot be set to either word here.
		if (value.matches("true|false")) {
			settings.putBoolean(key, Boolean.parseBoolean(value)).commit();
		} else {
			settings.putString(key, value).commit();
		}
		// Calls onUpdate directly with the placed id, which queues a new service start for
		// runService to take.
		new Widget().onUpdate(Phone.app(), AppWidgetManager.getInstance(Phone.app()), new int[] { widget });
		// Waits for the worker threads to finish, not for a text, since a redraw may leave the
		// station name unchanged.
		runService(Phone::workersDone);
	}

	private String text(int id) {
		return ((TextView) view().findViewById(id)).getText().toString();
	}

	private int shown(int id) {
		return view().findViewById(id).getVisibility();
	}

	@Test
	public void placedWidgetShowsTheStationAndOpensTheApp() throws Exception {
		place("94970", "Hobart");
		assertEquals("16.2\u00b0", text(R.id.widgtemp));
		assertEquals("10\u00b0", text(R.id.widgmin0));
		assertEquals("16\u00b0", text(R.id.widgmax1));
		assertEquals(View.GONE, shown(R.id.widgrefresh));
		assertEquals("7.2", text(R.id.widguv));
		assertEquals(View.VISIBLE, shown(R.id.widgorange));

		view().findViewById(R.id.RelativeLayout01).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WeatherAustralia.class.getName(), shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void uvBandsAndTheFancySetting() throws Exception {
		place("94970", "Hobart");
		// Parallel arrays pair each UV value with its box and word, for example 8 with red and
		// "Very High". With the fancy setting on, the number shows and the box is visible. With it
		// off, the word shows and the box turns invisible while keeping its space.
		String[] values = { "11", "8", "6", "3", "0.5" };
		int[] boxes = { R.id.widgpurple, R.id.widgred, R.id.widgorange, R.id.widgyellow, R.id.widggreen };
		String[] words = { "Extreme", "Very High", "High", "Moderate", "Low" };
		for (int i = 0; i < values.length; i++) {
			Phone.store("Uwidgettable", "uv", values[i]);
			redraw("setting_fancy_selected", "true");
			assertEquals(values[i], View.VISIBLE, shown(boxes[i]));
			assertEquals(values[i], text(R.id.widguv));
			redraw("setting_fancy_selected", "false");
			assertEquals(values[i], View.INVISIBLE, shown(boxes[i]));
			assertEquals(words[i], text(R.id.widguv));
		}
		// At 0.1 the number and the green box are both gone, taking no space.
		Phone.store("Uwidgettable", "uv", "0.1");
		redraw("setting_fancy_selected", "true");
		assertEquals(View.GONE, shown(R.id.widguv));
		assertEquals(View.GONE, shown(R.id.widggreen));
	}

	@Test
	public void themesPickBackgroundAndTextColour() throws Exception {
		place("94970", "Hobart");
		// Themes 0 to 3 set the background view and the text colour. Themes 2 and 3 share
		// ImageView01 and differ only in text colour.
		int[] backgrounds = { R.id.ImageView03, R.id.ImageView02, R.id.ImageView01, R.id.ImageView01 };
		int[] colours = { Color.BLACK, Color.WHITE, Color.WHITE, Color.BLACK };
		for (int theme = 0; theme < 4; theme++) {
			redraw("setting_widget_bg_selected", String.valueOf(theme));
			assertEquals("theme " + theme, View.VISIBLE, shown(backgrounds[theme]));
			assertEquals("theme " + theme, colours[theme], ((TextView) view().findViewById(R.id.widgstation)).getCurrentTextColor());
		}
	}

	@Test
	public void wildfireLayoutStacksTheReadings() throws Exception {
		place("94970", "Hobart");
		redraw("setting_widgetlayout_selected", "1");
		// Child 3 of the widget's root is the readings group, which layout "1" stacks vertically.
		LinearLayout readings = (LinearLayout) ((ViewGroup) view()).getChildAt(3);
		assertEquals(LinearLayout.VERTICAL, readings.getOrientation());
		assertEquals("Hobart", text(R.id.widgstation));
	}
}
