/*
 * Checks that the launcher builds a TabHost with four titled tabs and embeds the Overview activity
 * inside the first.
 */
package tv.welvovia.weatheraustralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends ServedTest {

	@Test
	public void launcherOpensFourTabsWithOverviewInside() throws Exception {
		WeatherAustralia main = Phone.launch();
		TabHost host = main.getTabHost();
		TabWidget tabs = host.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] names = { "Overview", "Forecast", "Precise", "Radar" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString());
		}
		// The tab's activity window sits in the tab content; a window's views are looked up through it.
		View window = host.getCurrentView();
		// assertSame shows the embedded window is a direct child of the tab content. The station
		// view is then found through that window.
		assertSame(host.getTabContentView(), window.getParent());
		assertNotNull(window.findViewById(R.id.sum_station));
		// "overview" is the same tag that Phone.tab is given in the other tests.
		assertTrue(main.getLocalActivityManager().getActivity("overview") instanceof Overview);
	}
}
