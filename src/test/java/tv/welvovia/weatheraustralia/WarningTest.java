/*
 * Checks the Warning screen, which lists warnings for one state. The state comes from
 * setting_warning_selected, or, under "0", from the state_code that the last download stored in
 * toptable. open builds the activity and waits until the header matches, so an empty list can be
 * awaited as well as a full one. Phone.store edits the stored row directly to reach states a
 * download would not give.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.WeatherServer;

public class WarningTest extends ServedTest {

	/** The app after a download for Sydney, so toptable holds a state. */
	private static Overview started() throws Exception {
		return Phone.tab(Phone.launchAt("94768", "Sydney (Observatory Hill)"), "overview");
	}

	private static Warning open(Intent intent, String header) throws Exception {
		Warning warning = Robolectric.buildActivity(Warning.class, intent).setup().get();
		Phone.idleUntil("the warnings", () -> Phone.text(warning, R.id.warnstate).equals(header));
		return warning;
	}

	private static Warning open(String header) throws Exception {
		return open(new Intent(Phone.app(), Warning.class), header);
	}

	private static void setting(String value) {
		Phone.settings().edit()
				.putString("setting_warning_selected", value).commit();
	}

	private static int lines(Warning w) {
		ListView list = w.findViewById(R.id.list_warn);
		// A screen that never set an adapter counts as zero lines.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	@Test
	public void showsTheStoredStatesWarningsAndOpensALink() throws Exception {
		Overview overview = started();
		shadowOf(overview).clickMenuItem(R.id.m_warnings);
		// No warning setting has been saved here, so the region follows the stored state from the
		// Sydney download.
		Warning w = open(shadowOf(Phone.app()).getNextStartedActivity(), "Warnings for New South Wales & ACT");
		assertEquals("Warnings for New South Wales & ACT", w.getTitle().toString());
		ListView list = w.findViewById(R.id.list_warn);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Severe Thunderstorm Warning for Sydney Metropolitan , Hunter", list.getAdapter().getItem(0));
		assertEquals("Marine Wind Warning for Hunter Coast", list.getAdapter().getItem(1));
		assertEquals(View.GONE, w.findViewById(R.id.empty_warn).getVisibility());

		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent link = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.bom.gov.au/nsw/warnings/marinewind.shtml", link.getDataString());
	}

	@Test
	public void theSettingPicksTheRegionAndActSharesNsw() throws Exception {
		started();
		// "2" picks Victoria whatever state is stored; "0" goes back to the stored state.
		setting("2");
		Warning vic = open("Warnings for Victoria");
		assertEquals(1, lines(vic));
		assertEquals("Fire Weather Warning for Mallee , Wimmera", ((ListView) vic.findViewById(R.id.list_warn)).getAdapter().getItem(0));

		setting("0");
		// ACT has no list of its own and is expected to give the two New South Wales warnings.
		Phone.store("toptable", "state_code", "ACT");
		assertEquals(2, lines(open("Warnings for New South Wales & ACT")));
	}

	@Test
	public void emptyOrUnknownShowsTheNoWarningsText() throws Exception {
		started();
		// "5" selects South Australia, for which the server serves no warnings, so the empty text
		// shows.
		setting("5");
		Warning sa = open("Warnings for South Australia");
		assertEquals(0, lines(sa));
		assertEquals(View.VISIBLE, sa.findViewById(R.id.empty_warn).getVisibility());

		setting("0");
		// A state code with no warning region gets the generic header "Weather Warnings" and no
		// lines.
		Phone.store("toptable", "state_code", "AAT");
		Warning none = open("Weather Warnings");
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty_warn).getVisibility());

		// Before the first download the row holds no state at all.
		Phone.store("toptable", "state_code", null);
		assertEquals(View.VISIBLE, open("Weather Warnings").findViewById(R.id.empty_warn).getVisibility());
	}

	@Test
	public void noNetworkShowsTheToast() throws Exception {
		started();
		// Stopping the server after a first download gives a stored state but a failed fetch,
		// which must end in the NoConnection toast.
		WeatherServer.stop();
		Robolectric.buildActivity(Warning.class).setup();
		Phone.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(Phone.app().getString(R.string.NoConnection), ShadowToast.getTextOfLatestToast());
	}
}
