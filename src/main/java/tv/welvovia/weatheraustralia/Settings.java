/*
 * Builds the settings screen from the R.xml.settings resource. No code here reads the choices;
 * other screens pick them up from the shared preferences file.
 */
package tv.welvovia.weatheraustralia;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows R.xml.settings. PreferenceActivity stores each choice under its key in
 * tv.welvovia.weatheraustralia_preferences, the file that addins, Warning and Widget read.
 */
public class Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
