/*
 * Maps a forecast icon code and a day/night flag to a drawable resource id for display.
 */
package tv.welvovia.weatheraustralia;

public class iconResolve {
	
    /**
     * Codes 3, 6, 10, 11 and 17 use a night image when dayID is "1" and the day image for any
     * other dayID. Codes 1, 2, 4, 8, 9 and 12 to 16 have a single image.
     */
    public static int icon(String iconID, String dayID) {
        //resove icon
 		 int iconDraw;

	     // Codes are compared as exact strings, so "03" or " 3" do not match "3" and fall through
	     // to the default.
	     if (iconID.equals("17")) {		  
			// light showers
			if (dayID.equals("1")) {
				// night
				iconDraw=R.drawable.light_shower_night;
			} else {iconDraw=R.drawable.lightshowers;}
	     } // sunny
	     else if (iconID.equals("1")) {iconDraw=R.drawable.sunny;}
	     // clear SKY
	     else if (iconID.equals("2")) {iconDraw=R.drawable.clear;}
	     // partly cloudy
	     else if (iconID.equals("3")) {
			// partly cloudy
			if (dayID.equals("1")) {
				// night
				iconDraw=R.drawable.partly_cloudy_night;
			} else {iconDraw=R.drawable.partlycloudy;}
	     }
  	   
	     // cloudy
	     else if (iconID.equals("4")) {iconDraw=R.drawable.cloudy;}
	  
	     // hazy
	     else if (iconID.equals("6")) {
			// hazy
			if (dayID.equals("1")) {
				// night
				iconDraw=R.drawable.hazy_night;
			} else {iconDraw=R.drawable.haze;}
	     }
  	        	   
	      
	     // light rain
	     else if (iconID.equals("8")) {iconDraw=R.drawable.lightrain;}
	     // wind
	     else if (iconID.equals("9")) {iconDraw=R.drawable.wind;}
	     // fog
	     else if (iconID.equals("10")) {
			// fog
			if (dayID.equals("1")) {
				// night
				iconDraw=R.drawable.foggy_night;
			} else {iconDraw=R.drawable.fog;}
	     }
	     else if (iconID.equals("11")) {
				if (dayID.equals("1")) {
					// night
					iconDraw=R.drawable.showers_night;
				} else {iconDraw=R.drawable.showers;}
		     }
  	   
	     // rain
	     else if (iconID.equals("12")) {iconDraw=R.drawable.rain;}
  	   
	     // dust
	     else if (iconID.equals("13")) {iconDraw=R.drawable.dust;}
	     // frost
	     else if (iconID.equals("14")) {iconDraw=R.drawable.frost;}
	     // snow
	     else if (iconID.equals("15")) {iconDraw=R.drawable.snow;}
	     // storm
	     else if (iconID.equals("16")) {iconDraw=R.drawable.storm;}
	     else if (iconID.equals("20")) {iconDraw=R.drawable.forecast_white;}
	     else {iconDraw=R.drawable.forecast_white;}
			
        // Codes with no branch of their own, such as "5", "7" or "18", get the same generic
        // forecast image as "20".
        return iconDraw;
    }


}
