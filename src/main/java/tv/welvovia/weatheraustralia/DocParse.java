/*
 * Reads named fields from a parsed weather document into a fixed array of strings that callers
 * read by position. Each field is fetched with getData2.GetData in its own try block, so a field
 * that throws only prints a stack trace and leaves its slot at the empty string while the
 * remaining fields still load. Slots 0 to 33 hold location, forecast text, alerts, the current
 * observation and the day's extremes; 34 and 83 hold the issue time, 35 to 82 hold eight forecast
 * days, and 84 and 85 hold wind gust and state. A few values get text added after they are read.
 */
package tv.welvovia.weatheraustralia;

import org.w3c.dom.Document;

public class DocParse {
    /**
     * Returns a new array on each call. The indices are the contract with callers, so moving a
     * field means updating every reader of that slot. Each index from 0 to 85 is assigned by
     * exactly one block below, and a few blocks then rewrite their own slot.
     */
    public static String[] readFields(Document doc) {

        // 86 slots, filled from the XML fields below
        String[] xml_hold ={"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""   };

        try {
            // Slots 0 to 3 describe the location, and the values are stored as the strings
            // returned, with latitude and longitude not parsed into numbers.
            xml_hold[0] = getData2.GetData("time_zone", doc);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            xml_hold[1] = getData2.GetData("latitude", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[2] = getData2.GetData("longitude", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[3] = getData2.GetData("station", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // state goes to the last slot, 85, rather than the next free index, so every index
            // from 4 onward keeps its position.
            xml_hold[85] = getData2.GetData("state", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Slots 4 to 13 hold the forecast station, issue time, warning text, the today and
            // tomorrow forecast text and the fire and UV alerts.
            xml_hold[4] = getData2.GetData("fc_station", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[5] = getData2.GetData("issued_time", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[6] = getData2.GetData("warning_desc", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[7] = getData2.GetData("warning_summary", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[8] = getData2.GetData("forecast_for_today", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[9] = getData2.GetData("forecast_today", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[10] = getData2.GetData("forecast_for_tomorrow", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[11] = getData2.GetData("forecast_tomorrow", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[12] = getData2.GetData("fire_alert", doc);
            // The prefix is added only after GetData returns, so on failure slot 12 stays empty
            // rather than showing the prefix alone; a value of High becomes "Fire Danger: High".
            xml_hold[12] = "Fire Danger: " + xml_hold[12];
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[13] = getData2.GetData("uv_alert", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // Slots 14 to 24 hold the current observation: station id, time and date,
            // temperatures, humidity, wind, pressure, dew point and rain since 9am.
            xml_hold[14] = getData2.GetData("station_id", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[15] = getData2.GetData("observation_time", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[16] = getData2.GetData("observation_date", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[17] = getData2.GetData("temp_c", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[18] = getData2.GetData("feels_like", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[19] = getData2.GetData("relative_humidity", doc);
            // A lone dash is kept unchanged, so "-" stays "-" while "65" becomes "65%".
            if (!xml_hold[19].equals("-")) {
                xml_hold[19] = xml_hold[19] + "%";
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[20] = getData2.GetData("wind_dir", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[21] = getData2.GetData("wind_kph", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // wind_gust is read here beside the other wind fields, but it is stored at 84 so the
            // indices that follow stay unchanged.
            xml_hold[84] = getData2.GetData("wind_gust", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[22] = getData2.GetData("pressure_mb", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[23] = getData2.GetData("dewpoint_c", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[24] = getData2.GetData("rainsince_9am", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Slots 25 to 32 hold the UV value, the day's minimum and maximum temperature with
            // their times, and the maximum wind gust with its direction and time.
            xml_hold[25] = getData2.GetData("uvvalue", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[26] = getData2.GetData("mintemp_c", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[27] = getData2.GetData("mintemp_time", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[28] = getData2.GetData("maxtemp_c", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[29] = getData2.GetData("maxtemp_time", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[30] = getData2.GetData("maxwind_gust", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            xml_hold[31] = getData2.GetData("maxwind_dir", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            xml_hold[32] = getData2.GetData("maxwind_time", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            xml_hold[33] = getData2.GetData("issued_date", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[34] = getData2.GetData("issue_time", doc);
            // The raw issue_time is copied to 83 before 34 is overwritten with the result of
            // functions.getIssueTime, which also takes issued_date from 33, so issued_date must
            // already be read. If getIssueTime throws, 34 and 83 both keep the raw value.
            xml_hold[83] = xml_hold[34];
            xml_hold[34] = functions.getIssueTime(xml_hold[33], xml_hold[34]);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Forecast day 0 fills 35 to 43 and day 1 fills 44 to 52, in the order date, min, max,
            // summary, icon, rain chance, rain amount, sunrise, sunset.
            xml_hold[35] = getData2.GetData("forecast_date0", doc);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            xml_hold[36] = getData2.GetData("min_temp0", doc);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            xml_hold[37] = getData2.GetData("max_temp0", doc);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            xml_hold[38] = getData2.GetData("summary0", doc);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            xml_hold[39] = getData2.GetData("fc_icon0", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[40] = getData2.GetData("chance_rain0", doc);
            // The percent sign is added with no check on the value, so "30" becomes "30%"; if
            // GetData throws, the slot stays empty with no sign.
            xml_hold[40] = xml_hold[40] + "%";
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[41] = getData2.GetData("rain_amount0", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[42] = getData2.GetData("sunrise0", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[43] = getData2.GetData("sunset0", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Day 1 repeats the nine-field layout of day 0, offset by nine, so each of its fields
            // sits nine slots after the same field of day 0.
            xml_hold[44] = getData2.GetData("forecast_date1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[45] = getData2.GetData("min_temp1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[46] = getData2.GetData("max_temp1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[47] = getData2.GetData("summary1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[48] = getData2.GetData("fc_icon1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[49] = getData2.GetData("chance_rain1", doc);
            // Same rule as day 0's rain chance: "20" becomes "20%" and a failed read leaves the
            // slot empty.
            xml_hold[49] = xml_hold[49] + "%";
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[50] = getData2.GetData("rain_amount1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[51] = getData2.GetData("sunrise1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[52] = getData2.GetData("sunset1", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Days 2 to 7 read only five fields each, date, min, max, summary and icon, so day n
            // starts at 53 + 5 × (n − 2): day 2 at 53 and day 7 at 78, ending at 82.
            xml_hold[53] = getData2.GetData("forecast_date2", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[54] = getData2.GetData("min_temp2", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[55] = getData2.GetData("max_temp2", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[56] = getData2.GetData("summary2", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[57] = getData2.GetData("fc_icon2", doc);

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        try {
            // Day 3 starts at 58, five slots after day 2.
            xml_hold[58] = getData2.GetData("forecast_date3", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[59] = getData2.GetData("min_temp3", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[60] = getData2.GetData("max_temp3", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[61] = getData2.GetData("summary3", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[62] = getData2.GetData("fc_icon3", doc);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // Day 4 starts at 63.
            xml_hold[63] = getData2.GetData("forecast_date4", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[64] = getData2.GetData("min_temp4", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[65] = getData2.GetData("max_temp4", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[66] = getData2.GetData("summary4", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[67] = getData2.GetData("fc_icon4", doc);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // Day 5 starts at 68.
            xml_hold[68] = getData2.GetData("forecast_date5", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[69] = getData2.GetData("min_temp5", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[70] = getData2.GetData("max_temp5", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[71] = getData2.GetData("summary5", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[72] = getData2.GetData("fc_icon5", doc);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // Day 6 starts at 73.
            xml_hold[73] = getData2.GetData("forecast_date6", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[74] = getData2.GetData("min_temp6", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[75] = getData2.GetData("max_temp6", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[76] = getData2.GetData("summary6", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[77] = getData2.GetData("fc_icon6", doc);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            // Day 7 starts at 78, and its icon at 82 is the last forecast slot before the
            // out-of-order 83 to 85.
            xml_hold[78] = getData2.GetData("forecast_date7", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[79] = getData2.GetData("min_temp7", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[80] = getData2.GetData("max_temp7", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[81] = getData2.GetData("summary7", doc);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            xml_hold[82] = getData2.GetData("fc_icon7", doc);

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        // A slot whose fetch threw still holds the empty string from the initializer, so callers
        // can read every index from 0 to 85 without a bounds check.
        return xml_hold;
    }
}
