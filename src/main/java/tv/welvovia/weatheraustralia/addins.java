/*
 * Reads the user's display settings from a private shared-preferences file and turns them into
 * values that screens use, such as a background drawable id. The constructor loads every setting
 * into fields, and each getter re-reads its own key on each call, so a value changed elsewhere is
 * seen without building a new object.
 */
package tv.welvovia.weatheraustralia;

import android.content.Context;
import android.content.SharedPreferences;

public class addins {
	private final Context context;
	private SharedPreferences prefs;
	private boolean tempSelect;
	private String backgroundSelect;
	private String windSelect;
	private boolean uvSelect;
	private boolean rainSelect;
	private boolean adSelect;

/**
 * Defaults apply when a key is absent: true for the boolean settings and "0" for the background
 * and wind strings.
 */
public addins(Context ctx){
	context = ctx;

	//get settings
	prefs = context.getSharedPreferences("tv.welvovia.weatheraustralia_preferences", Context.MODE_PRIVATE);
	tempSelect = prefs.getBoolean("setting_temp_selected", true);
	backgroundSelect = prefs.getString("setting_background_selected", "0");
	windSelect = prefs.getString("setting_wind_selected", "0");
	uvSelect = prefs.getBoolean("setting_uvindex_selected", true);
	rainSelect = prefs.getBoolean("setting_rain_selected", true);
	adSelect = prefs.getBoolean("setting_adsindex_selected", true);
}

public boolean getTemp()
{
	tempSelect = prefs.getBoolean("setting_temp_selected", true);
	return tempSelect;
}

/**
 * Options 0 to 5 each pick their own drawable and any other number gives the black rectangle; a
 * non-numeric stored string makes Integer.parseInt throw NumberFormatException.
 */
public int getBackground()
{
	backgroundSelect = prefs.getString("setting_background_selected", "0");

	int background_option = Integer.parseInt(backgroundSelect);
	return (background_option == 0 ? R.drawable.weatherbg :
			background_option == 1 ? R.drawable.grassy :
				background_option == 2 ? R.drawable.overcast :
					background_option == 3 ? R.drawable.stormy :
						background_option == 4 ? R.drawable.background5 :
							background_option == 5 ? R.drawable.background6 :
								R.drawable.blackrectangle
			);
}

public boolean getRain()
{
	rainSelect = prefs.getBoolean("setting_rain_selected", true);
	return rainSelect;
}

public boolean getUVPreferences() {
	uvSelect = prefs.getBoolean("setting_uvindex_selected", true);
	return uvSelect;
}
public String getWind()
{
	windSelect = prefs.getString("setting_wind_selected", "0");
	return windSelect;
}
public boolean getAds() {
	adSelect = prefs.getBoolean("setting_adsindex_selected", true);
	return adSelect;
}

}
