/*
 * Sets R.layout.main as the layout, then adds four tabs to its TabHost. Each tab has a string tag,
 * an indicator label and icon, and an Intent naming the activity that TabHost starts as the tab's
 * body. The first tab added, Overview, is the one shown at launch.
 */
package tv.welvovia.weatheraustralia;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The launcher screen: one tab each for Overview, Forecast, Precise and Radar, each running its
 * own activity as the tab content.
 */
public class WeatherAustralia extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Resources res = getResources();
		TabHost tabHost = getTabHost();

		// The tags "overview", "forecast", "precise" and "radar" are what Phone.tab passes to
		// setCurrentTabByTag and getActivity, so renaming one breaks those lookups.
		tabHost.addTab(tabHost.newTabSpec("overview").setIndicator("Overview", res.getDrawable(R.drawable.ic_tab_overview))
				.setContent(new Intent(this, Overview.class)));
		tabHost.addTab(tabHost.newTabSpec("forecast").setIndicator("Forecast", res.getDrawable(R.drawable.ic_tab_forecast))
				.setContent(new Intent(this, Forecast.class)));
		tabHost.addTab(tabHost.newTabSpec("precise").setIndicator("Precise", res.getDrawable(R.drawable.ic_tab_precise))
				.setContent(new Intent(this, Precise.class)));
		tabHost.addTab(tabHost.newTabSpec("radar").setIndicator("Radar", res.getDrawable(R.drawable.ic_tab_radar))
				.setContent(new Intent(this, Radar.class)));
	}
}
