/*
 * Tests of the place screens. Locations lists saved places and sets one; AddLocation picks a state
 * and a station from two spinners and writes a row to location_table. The helpers pick up the
 * activity that another screen started and select spinner items the way a tap would. They also
 * read the newest row straight from weatherdb, so each test checks both the screen and what it
 * stored.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class LocationsTest extends ServedTest {

	/**
	 * Runs queued main-thread work first so that the start request is recorded. It then checks
	 * that the request names the expected class and builds that activity from the same Intent.
	 */
	private static <T extends Activity> T started(Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The listener is called by hand after idling so that AddLocation reacts to the choice at
	 * once; the position doubles as the row id.
	 */
	private static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		spinner.getOnItemSelectedListener().onItemSelected(spinner, spinner.getSelectedView(), position, position);
	}

	/**
	 * state and station are spinner positions. State position 0 is the entry with no state, so
	 * real states count from 1.
	 */
	private static AddLocation addStation(int state, int station) {
		AddLocation add = Robolectric.buildActivity(AddLocation.class).setup().get();
		select(add.findViewById(R.id.state_spin), state);
		select(add.findViewById(R.id.location_spin), station);
		return add;
	}

	/**
	 * Returns the newest row by _id as wmo, state code and station name. It expects at least one
	 * row, since the result of moveToFirst is not checked.
	 */
	private static String[] lastLocation() {
		SQLiteDatabase db = Phone.app().openOrCreateDatabase("weatherdb", 0, null);
		Cursor c = db.rawQuery("SELECT wmo, state, station FROM location_table ORDER BY _id DESC LIMIT 1", null);
		c.moveToFirst();
		String[] row = { c.getString(0), c.getString(1), c.getString(2) };
		c.close();
		db.close();
		return row;
	}

	@Test
	public void addChooseAndShowAPlace() throws Exception {
		WeatherAustralia main = Phone.launchAt("94768", "Sydney (Observatory Hill)");
		Overview overview = Phone.tab(main, "overview");

		// The menu opens Locations, and a tap on tableLayout1 opens AddLocation. There, state 3
		// with station 2 puts 94852 in textView1 and stores the code VIC.
		shadowOf(overview).clickMenuItem(R.id.m_locations);
		Locations locations = started(Locations.class);
		locations.findViewById(R.id.tableLayout1).performClick();
		AddLocation add = started(AddLocation.class);
		select(add.findViewById(R.id.state_spin), 3);
		select(add.findViewById(R.id.location_spin), 2);
		assertEquals("94852", Phone.text(add, R.id.textView1));
		add.findViewById(R.id.addbutton).performClick();
		assertTrue(add.isFinishing());
		assertEquals("VIC", lastLocation()[1]);

		// The result is handed to Locations by hand. Its list then holds two rows, the existing
		// first row and the new place, and a tap on row 1 chooses Ballarat and finishes the
		// screen.
		locations.onActivityResult(0, Activity.RESULT_OK, null);
		ListView list = locations.getListView();
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("Location set to Ballarat", ShadowToast.getTextOfLatestToast());
		assertTrue(locations.isFinishing());

		// returnTo routes request 0 to the overview tab. Waiting for sum_station to read Ballarat
		// covers the download that follows.
		Phone.returnTo(main, "overview", 0);
		Phone.idleUntil("the new place", () -> Phone.text(overview, R.id.sum_station).equals("Ballarat"));
		assertEquals("14.9\u00b0", Phone.text(overview, R.id.sum_temp));
	}

	@Test
	public void deleteKeepsAutoDetect() throws Exception {
		addStation(5, 2).findViewById(R.id.addbutton).performClick();
		Locations locations = Robolectric.buildActivity(Locations.class).setup().get();
		ListView list = locations.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Both rows get a delete through the context menu, each RoboMenuItem carrying its row's
		// position and id. The Auto Detect row survives, so one row is left.
		for (int position : new int[] { 0, 1 }) {
			ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, list.getAdapter().getItemId(position));
			locations.onContextItemSelected(new RoboMenuItem(R.id.con_delete) {
				@Override
				public ContextMenu.ContextMenuInfo getMenuInfo() {
					return info;
				}
			});
		}
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Auto Detect", ((Cursor) list.getAdapter().getItem(0)).getString(1));
	}

	@Test
	public void eachStatePicksItsStationsAndCode() {
		// For each state position from 1 to 9, station 0 is added and the stored code and wmo are
		// checked. Positions 1 and 2 both give wmo 94768 but different codes, CTY and NSW.
		String[] codes = { "CTY", "NSW", "VIC", "QLD", "WA", "SA", "TAS", "NT", "AAT" };
		String[] firstWmo = { "94768", "94768", "95936", "94576", "94608", "94648", "94970", "94120", "89611" };
		for (int state = 1; state <= 9; state++) {
			AddLocation add = addStation(state, 0);
			add.findViewById(R.id.addbutton).performClick();
			assertEquals(codes[state - 1], lastLocation()[1]);
			assertEquals(firstWmo[state - 1], lastLocation()[0]);
		}
	}

	@Test
	public void noStateTurnsAddOff() {
		AddLocation add = Robolectric.buildActivity(AddLocation.class).setup().get();
		Spinner state = add.findViewById(R.id.state_spin);
		// State 0 disables both the add button and the station spinner. Any real state, here 8,
		// enables adding, and going back to 0 disables it again.
		select(state, 0);
		assertFalse(add.findViewById(R.id.addbutton).isEnabled());
		assertFalse(add.findViewById(R.id.location_spin).isEnabled());
		select(state, 8);
		assertTrue(add.findViewById(R.id.addbutton).isEnabled());
		select(state, 0);
		assertFalse(add.findViewById(R.id.addbutton).isEnabled());
		add.findViewById(R.id.closebutton).performClick();
		assertTrue(add.isFinishing());
	}
}
