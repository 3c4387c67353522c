/*
 * Checks the Radar tab: the animation built from downloaded frames, pausing it, range choices, and
 * which ranges each menu offers. Saved state is read straight from the app's SQLite table. Every
 * action that refetches is followed by awaitLoop, because each download ends with a handler
 * putting a new AnimationDrawable on the image. The database is opened afresh on every read, so
 * each assertion sees the latest write.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class RadarTest extends ServedTest {

	private static Radar open(String wmo, String name) throws Exception {
		// Chooses the station before launching so the radar tab starts with that station's radar.
		Phone.chooseStation(wmo, name);
		Radar radar = Phone.tab(Phone.launch(), "radar");
		awaitLoop(radar);
		return radar;
	}

	/** Waits for the handler to put a fresh animation on the image. */
	private static AnimationDrawable awaitLoop(Radar radar) throws InterruptedException {
		ImageView img = radar.findViewById(R.id.radarimage);
		// A one-element array lets the lambda use the drawable present on entry. The wait ends
		// only on a different, non-empty AnimationDrawable, so the loop left by an earlier
		// download does not count.
		Drawable[] before = { img.getDrawable() };
		Phone.idleUntil("the radar loop", () -> img.getDrawable() instanceof AnimationDrawable && img.getDrawable() != before[0]
				&& ((AnimationDrawable) img.getDrawable()).getNumberOfFrames() > 0);
		return (AnimationDrawable) img.getDrawable();
	}

	private static String[] saved() {
		SQLiteDatabase db = Phone.app().openOrCreateDatabase("weatherdb", 0, null);
		// Row _ID 1 holds the saved range code in column 0 and the radar column in 1, which
		// callers index as saved()[0] and saved()[1].
		Cursor c = db.rawQuery("SELECT range, radar FROM radar_table WHERE _ID=1", null);
		c.moveToFirst();
		String[] values = { c.getString(0), c.getString(1) };
		c.close();
		db.close();
		return values;
	}

	private static int key(Radar radar) {
		// Returns the resource id the key's background was inflated from, which is how tests tell
		// idr_a from idr_i.
		return shadowOf(radar.findViewById(R.id.radarkey).getBackground()).getCreatedFromResId();
	}

	@Test
	public void loopsSixFramesFromTheServerAndSavesTheRange() throws Exception {
		Radar radar = open("95936", "Melbourne (Olympic Park)");
		AnimationDrawable loop = (AnimationDrawable) ((ImageView) radar.findViewById(R.id.radarimage)).getDrawable();
		assertEquals(6, loop.getNumberOfFrames());
		for (int i = 0; i < 6; i++) {
			// Downloaded frames are scaled to the screen's shorter side, at least 512.
			assertTrue(((BitmapDrawable) loop.getFrame(i)).getBitmap().getWidth() >= 512);
			// Each frame lasts 300 ms except the sixth, held for 700 ms before the loop repeats.
			assertEquals(i == 5 ? 700 : 300, loop.getDuration(i));
		}
		assertTrue(loop.isRunning());
		assertTrue(radar.findViewById(R.id.playpause).isEnabled());
		// Melbourne's start range is saved as "3", the code that the range128 item maps to in the
		// range test.
		assertEquals("3", saved()[0]);
		assertEquals("02", saved()[1]);
		assertEquals(R.drawable.idr_a, key(radar));

		// A tap on the image or on the Pause button toggles the loop.
		for (int view : new int[] { R.id.radarrange, R.id.playpause }) {
			radar.findViewById(view).performClick();
			assertFalse(loop.isRunning());
			assertEquals(radar.getString(R.string.radar_pause), ShadowToast.getTextOfLatestToast());
			radar.findViewById(view).performClick();
			assertTrue(loop.isRunning());
			assertEquals(radar.getString(R.string.radar_start), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aTapWhileARefreshRunsWaitsForTheNewLoop() throws Exception {
		Radar radar = open("95936", "Melbourne (Olympic Park)");
		radar.onOptionsItemSelected(new RoboMenuItem(R.id.m_refresh));
		// The download has ended, and its handler has not yet built the new loop.
		while (!Phone.workersDone()) {
			Thread.sleep(25);
		}
		radar.findViewById(R.id.radarrange).performClick();
		assertTrue(awaitLoop(radar).isRunning());
	}

	@Test
	public void aRangeChoiceRefetchesWithItsCode() throws Exception {
		Radar radar = open("95936", "Melbourne (Olympic Park)");
		// Parallel arrays pair each context item with the code it saves, for example range64 with
		// "4" and radarAU with "0". Only "I" (radar128) switches the key to idr_i.
		int[] items = { R.id.range64, R.id.range128, R.id.range256, R.id.range512, R.id.radar128, R.id.radarAU };
		String[] codes = { "4", "3", "2", "1", "I", "0" };
		for (int i = 0; i < items.length; i++) {
			radar.onContextItemSelected(new RoboMenuItem(items[i]));
			awaitLoop(radar);
			assertEquals(codes[i], saved()[0]);
			assertEquals(codes[i].equals("I") ? R.drawable.idr_i : R.drawable.idr_a, key(radar));
		}
		// The options menu uses its own ids (range_512, with an underscore) but saves the same
		// code "1" as range512.
		shadowOf(radar).clickMenuItem(R.id.range_512);
		awaitLoop(radar);
		assertEquals("1", saved()[0]);
		// The next start reads the saved range back and asks for it again.
		Radar next = Phone.tab(Phone.launch(), "radar");
		awaitLoop(next);
		assertEquals("1", saved()[0]);
		assertEquals(R.drawable.idr_a, key(next));
	}

	@Test
	public void menusOfferOnlyWhatTheRadarHas() throws Exception {
		// Melbourne's menus offer every range. Perth, whose saved radar column is "70", drops the
		// 64 km and radar128 items from both menus but keeps 256 km and the national view.
		Radar melbourne = open("95936", "Melbourne (Olympic Park)");
		ContextMenuBuilder context = new ContextMenuBuilder(melbourne);
		melbourne.onCreateContextMenu(context, melbourne.findViewById(R.id.radarrange), null);
		assertNotNull(context.findItem(R.id.range64));
		assertNotNull(context.findItem(R.id.radar128));
		Menu options = new RoboMenu(melbourne);
		melbourne.onCreateOptionsMenu(options);
		assertNotNull(options.findItem(R.id.range_64));

		Radar perth = open("94608", "Perth");
		assertEquals("70", saved()[1]);
		context = new ContextMenuBuilder(perth);
		perth.onCreateContextMenu(context, perth.findViewById(R.id.radarrange), null);
		assertNull(context.findItem(R.id.range64));
		assertNull(context.findItem(R.id.radar128));
		assertNotNull(context.findItem(R.id.range256));
		options = new RoboMenu(perth);
		perth.onCreateOptionsMenu(options);
		assertNull(options.findItem(R.id.range_64));
		assertNull(options.findItem(R.id.radar_128));
		assertNotNull(options.findItem(R.id.radar_AU));
	}
}
