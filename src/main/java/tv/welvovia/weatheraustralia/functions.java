/*
 * Formats raw weather values and timestamps as display text: wind speeds, rainfall, temperatures,
 * issue times, day labels, a day/night flag and twelve-hour times. Every method is static and
 * keeps no state. The string "-" marks a missing value and the wind, rain and temperature
 * formatters return it unchanged. getTH supplies ordinal suffixes to getIssueTime and dateToDay.
 */
package tv.welvovia.weatheraustralia;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class functions {
	
    /**
     * The option picks the unit: "0" keeps km/h, "1" gives m/s to one decimal, "2" knots and "3"
     * mph as whole numbers, and any other option returns an empty string. For example "NW", "36"
     * and "1" give "NW 10.0m/s", while "2" gives "NW 19kts" because 36 × 0.539593 ≈ 19.43.
     */
    public static String addWind(String input, String option, String winddir) {
		//get wind speed and add direction if available
		String output = "";
		try {
			// A direction of "-" is dropped; any other direction gets a trailing space so it sits
			// before the number.
			if (winddir.equals("-")) {
				winddir = "";
			} else {
				winddir = winddir + " ";
			}
		}
		catch (Exception exWindDirFunct) {
			exWindDirFunct.printStackTrace();
		}
	    
		if (input.equals("-"))
		{
			output = input;
		} else {
        // A speed that will not parse is printed and leaves the output empty, because output is
        // only filled after parsing succeeds.
        try {
		if (option.equals("0")) {
			//km/h
			output = winddir;
			output = output + input;
			output = output + "km/h";
		}
		else if (option.equals("1")) {
			//convert to m/s
			float windvalue = Float.parseFloat(input);
			windvalue = (float) (windvalue/3.6);
			BigDecimal rounded = new BigDecimal(windvalue).setScale(1, BigDecimal.ROUND_HALF_UP);
			String s = String.valueOf(rounded);
			//output
			output = winddir;
			output = output + s;
			output = output + "m/s";
		}
		else if (option.equals("2")) {
			//convert to knots
			float windvalue = Float.parseFloat(input);
			windvalue = (float) (windvalue * 0.539593);
			BigDecimal rounded = new BigDecimal(windvalue).setScale(0, BigDecimal.ROUND_HALF_UP);
			String s = String.valueOf(rounded);
			//output
			output = winddir;
			output = output + s;
			output = output + "kts";
		}
		else if (option.equals("3")) {
			//convert to miles per hour
			float windvalue = Float.parseFloat(input);
			windvalue = (float) (windvalue * 0.621371);
			BigDecimal rounded = new BigDecimal(windvalue).setScale(0, BigDecimal.ROUND_HALF_UP);
			String s = String.valueOf(rounded);
			//output
			output = winddir;
			output = output + s;
			output = output + "mph";
		}
        }
        catch (Exception exWindFunct) {
        	exWindFunct.printStackTrace();
        }
    	}
		return output;
	}
    /**
     * A true option appends " mm" without rounding; false converts millimetres to inches at 25.4
     * per inch, rounded half-up to prec places, so "10" with prec 1 gives "0.4 in".
     */
    public static String addRain(String input, boolean option, int prec) {
		if (input.equals("-"))
		{
		    //do nothing
		} else {
		if(option){
			//no conversion needed
			input = input + " mm";
		} else {
			float rainvalue = Float.parseFloat(input);
			rainvalue = (float) (rainvalue/25.4);
			BigDecimal rounded = new BigDecimal(rainvalue).setScale(prec, BigDecimal.ROUND_HALF_UP);
			input = String.valueOf(rounded);
			input = input + " in";
		}
		}
		return input;
	}
    public static String addDeg(String input, boolean option, int prec)
    {
		//add degrees to temp output and convert to fahrenheit (if selected)
    	char temp = '\u00B0';
		//input value
		if (input.equals("-") || input.equals(null) || input.equals("")) {
			return input;
		}
		// Both branches round half-up to prec places; false converts with F = C × 1.8 + 32, so
		// "20" at prec 0 gives "68".
		if (option){
		    //true (leave in celcius)
			float fltvalue = Float.parseFloat(input); 
			BigDecimal bd = new BigDecimal(fltvalue);
			BigDecimal rounded = bd.setScale(prec, BigDecimal.ROUND_HALF_UP);
			input = String.valueOf(rounded);
		} else {
			//false (convert to farenheit)
			float fltvalue = Float.parseFloat(input);
			fltvalue = (float) (fltvalue * 1.8 + 32);
			BigDecimal bd = new BigDecimal(fltvalue);
			BigDecimal rounded = bd.setScale(prec, BigDecimal.ROUND_HALF_UP);
			input = String.valueOf(rounded);
		}
		// Values from 0 up to below 10 get a space on each side, e.g. " 5° "; negative values and
		// values of 10 or more are not padded.
		if (Float.parseFloat(input) < 10 && Float.parseFloat(input) >= 0)
		{
			//add space before input
			input = input + temp;
			input = " " + input + " ";
		} 
		else 
		{
            input = input + temp;		
		}
		return input;
	}
    /**
     * Joins a yyyyMMdd date and an HHmmss time and rewrites them as "Issued at <h:mm am/pm> on
     * <weekday> the <day with suffix> of <month year>."; if either argument is null the result is
     * "[corrupted]".
     */
    public static String getIssueTime(String issue_date, String issue_time) {
		String lastUpdate = "[corrupted]";
        if (issue_date != null && issue_time != null) {
    		String dateTime = issue_date;
    		dateTime = dateTime + ",";
    		dateTime = dateTime + issue_time;
    		SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd,HHmmss");
    		ParsePosition pos = new ParsePosition(0);
    		Date sessionStart = df1.parse(dateTime, pos);
    		SimpleDateFormat df4 = new SimpleDateFormat("h:mm aa");
    		SimpleDateFormat df5 = new SimpleDateFormat("E");
    		SimpleDateFormat df6 = new SimpleDateFormat("d");
    		SimpleDateFormat df7 = new SimpleDateFormat("MMM yyyy.");
    		Calendar startDateTime = Calendar.getInstance();
    		startDateTime.setTime(sessionStart);
    		String simple_time= df4.format(sessionStart);
    		String simple_date= df5.format(sessionStart);
    		String simple_day= df6.format(sessionStart);
    		simple_day = simple_day + getTH(simple_day);
    		String simple_month= df7.format(sessionStart);
    		simple_time = simple_time.toLowerCase();
    		String convert = "Issued at " + simple_time + " on " + simple_date + " the " + simple_day + " of " + simple_month;
    		lastUpdate = convert;
        }
    		return lastUpdate;
    }
    /**
     * 1, 21 and 31 take "st", 2 and 22 "nd", 3 and 23 "rd", and every other day, including 11 to
     * 13, takes "th".
     */
    public static String getTH(String simple) {
		//set TH
		return simple.equals("1") || simple.equals("21") || simple.equals("31") ? "st" : simple.equals("2") || simple.equals("22") ? "nd" : simple.equals("3") || simple.equals("23") ? "rd" : "th";
    }
    /**
     * Gives "Today" when the parsed day of the month equals the current one, otherwise weekday,
     * day and suffix such as "Friday 2nd". If parsing fails, both compared strings stay empty and
     * the result is "Today".
     */
    public static String dateToDay(String dateInput) {
	    String convertDay = "";
	    String convertDate = "";
	    String curDateString = "";
	    try {
		    SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd");
		    SimpleDateFormat df2 = new SimpleDateFormat("EEEE");
		    SimpleDateFormat df3 = new SimpleDateFormat("d");
		    convertDay = df2.format(df1.parse(dateInput));
		    convertDate = df3.format(df1.parse(dateInput));
		    Date currentTime_1 = new Date();
		    curDateString = df3.format(currentTime_1);
	    } catch (ParseException e) {
			e.printStackTrace();
		}
        String convertComb;
	    if (convertDate.equals(curDateString)) {
		    convertComb = "Today";
	    } else {
		    convertComb = convertDay;
	        convertComb = convertComb + " ";
	        convertComb = convertComb + convertDate;
	        convertComb = convertComb + getTH(convertDate);
	    }
	return convertComb;
	}
    /**
     * 153000 or later is night "1" and anything earlier is day "0", so "183000" gives "1";
     * unparseable input keeps 120000 and reads as day.
     */
    public static String dayNight(String dateInput) {
	    int convertHour = 120000;
	    try {
		    convertHour = Integer.parseInt(dateInput);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        String convertComb;
        int nightTime = 153000;
	    if (convertHour >= nightTime) {
	        // night
		    convertComb = "1";
	    } else {
	    	// day
	        convertComb = "0";
	    }
	return convertComb;
	}	
    /**
     * Parses the date, an HH:mm time and a numeric zone such as +1000 into one instant and shows
     * it as lowercased "dd/MM h:mm aa". When it lies 1 to 59 whole minutes in the past, the text
     * becomes e.g. "12 mins ago" instead. A null time gives "[corrupted]".
     */
    public static String getDifference(String sessionInput, String sessionDate, String sessionTZ) {
		if (sessionInput == null)
		{
			return "[corrupted]";
		}
		String dateTime = sessionDate;
		dateTime = dateTime + ",";
		dateTime = dateTime + sessionInput;
		dateTime = dateTime + ",";
		dateTime = dateTime + sessionTZ;
		SimpleDateFormat df1 = new SimpleDateFormat("yyyyMMdd,HH:mm,Z");
		ParsePosition pos = new ParsePosition(0);
		Date sessionStart = df1.parse(dateTime, pos);
		SimpleDateFormat df4 = new SimpleDateFormat("dd/MM h:mm aa");
		Calendar startDateTime = Calendar.getInstance();
		startDateTime.setTime(sessionStart);
		String simple= df4.format(sessionStart);
		String sentence = simple;
		sentence = sentence.toLowerCase();
		// compare with current time
		Calendar endDateTime = Calendar.getInstance();
		Date sessionEnd = new Date();
		endDateTime.setTime(sessionEnd);
	    long milliseconds1 = startDateTime.getTimeInMillis();
	    long milliseconds2 = endDateTime.getTimeInMillis();
	    long minutes = ((milliseconds2 - milliseconds1)/60000);
	    if (minutes > 0 && minutes < 60) {
        	sentence = minutes + " mins ago";
        }
	return sentence;
	}
    /**
     * Rewrites a 24-hour HH:mm time as a lowercased 12-hour one, so "15:30" becomes "3:30 pm";
     * null gives "[corrupted]".
     */
    public static String getTwelve(String input) {
		if (input == null)
		{
			return "[corrupted]";
		}
		String dateTime = input;
		SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
		ParsePosition pos = new ParsePosition(0);
		Date sessionStart = df1.parse(dateTime, pos);
		SimpleDateFormat df4 = new SimpleDateFormat("h:mm aa");
		Calendar startDateTime = Calendar.getInstance();
		startDateTime.setTime(sessionStart);
		String simple= df4.format(sessionStart);
		String sentence = simple;
		sentence = sentence.toLowerCase();
	return sentence;
	}

}
