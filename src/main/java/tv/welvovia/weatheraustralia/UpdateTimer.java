/*
 * Decides whether a fresh download is due, using the weatherdb database. The constructor creates
 * TimerTable and seeds row 1 with the default station id. updateTimer compares that row's station
 * with the saved location and checks the age of the last observation and of the last poll. Every
 * path that cannot decide returns true.
 */
package tv.welvovia.weatheraustralia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UpdateTimer {

	private final Context context;
	private String updateTableName;
	private SQLiteDatabase myDB;
	private String TopTable;
	private String SetLocTableName;

	private boolean up_tester;

	public UpdateTimer(Context ctx) {
		this.context = ctx;
		up_tester = false;
		updateTableName = "TimerTable";
		TopTable = "toptable";
		SetLocTableName = "set_location_table";
		myDB = context.openOrCreateDatabase("weatherdb", Context.MODE_PRIVATE,
				null);

		myDB.execSQL("CREATE TABLE IF NOT EXISTS " + updateTableName + " ("
				+ "_id integer primary key autoincrement, "
				+ "wmo VARCHAR, "
				+ "datatime VARCHAR, "
				+ "lastpoll VARCHAR"
				+ ");");
		
		// INSERT OR IGNORE keeps any existing row 1, so creating a timer again does not reset its
		// stored station or lastpoll.
		myDB.execSQL("INSERT OR IGNORE INTO " + updateTableName + " ("
				+ "_id, wmo) VALUES (1, '00001');");
		myDB.close();
	}

	public boolean updateTimer() {
		String input = null;
		long milliseconds1 = 0L;
		long milliseconds2 = 0L;
		long milliseconds3 = 0L;
		myDB = context.openOrCreateDatabase("weatherdb", Context.MODE_PRIVATE,
				null);

		/** Cursor to retrieve the TimerTable table */
		Cursor updateCursor = myDB.rawQuery("SELECT * FROM " + updateTableName
				+ " WHERE _ID='1'", null);
		updateCursor.moveToFirst();

		/** Cursor to retrieve the toplayer table */
		Cursor topCursor = myDB.rawQuery("SELECT * FROM " + TopTable
				+ " WHERE _ID='1'", null);
		topCursor.moveToFirst();

		// wmo1 is the station stored with the timer; wmo2 is the saved location preference.
		String wmo1 = updateCursor.getString(updateCursor
				.getColumnIndex("wmo"));
		
		// getLocPreferences uses myDB, so it has to run before the close below.
		String wmo2 = getLocPreferences();

		
		
		try {

			myDB.close();

		} catch (Exception e) {
			e.printStackTrace();
		}


		/**
		 * If the location preference changed - true
		 */
		if (wmo1.equals(wmo2)) {

			/** Check if the otime is null */

			try {
				// A null otime makes this call throw, and the catch then sets up_tester to true.
				if (!topCursor.getString(topCursor.getColumnIndex("otime"))
						.equals(null)) {

					String odate = null;
					// An odate without "20" in it is replaced by a fixed date literal before
					// parsing.
					if (topCursor.getString(topCursor.getColumnIndex("odate"))
							.contains("20")) {
						odate = topCursor.getString(topCursor
								.getColumnIndex("odate"));
					} else {
						odate = "20110901";

					}

					/** Work out the real time */
					input = odate + "," + topCursor.getString(topCursor.getColumnIndex("otime"))
							+ ","
							+ topCursor.getString(topCursor.getColumnIndex("time_zone"));

					// "year-month-day,hours:mins,timezone"

					SimpleDateFormat df1 = new SimpleDateFormat(
							"yyyyMMdd,HH:mm,Z");

					ParsePosition pos = new ParsePosition(0);
					// If the input does not match the pattern, parse returns null and setTime
					// throws, ending in the catch with true.
					Date updateDate = df1.parse(input, pos);

					Calendar cal = Calendar.getInstance();
					cal.setTime(updateDate);
					Calendar cal1 = Calendar.getInstance();

					Date currentDate = new Date();

					cal1.setTime(currentDate);

					milliseconds1 = cal.getTimeInMillis();
					milliseconds2 = cal1.getTimeInMillis();

					/** If the difference is more than 13 mins of the record */

					if (((milliseconds2 - milliseconds1) / (1000 * 60)) >= 13) {

						// lastpoll is read as epoch milliseconds from the text column.
						milliseconds3 = updateCursor
								.getLong(updateCursor
										.getColumnIndex("lastpoll"));
						/** If difference more than 2 mins of the last poll */
						if (((milliseconds2 - milliseconds3) / (1000 * 60)) >= 2) {

							up_tester = true;
						} else {
							up_tester = false;
						}
						
						
						
					} else {
						up_tester = false;
					}

				} else {
					up_tester = true;

				}

			} catch (Exception e) {
				e.printStackTrace();
				up_tester = true;
			}
		} else {
			// A changed location always asks for an update, whatever the observation age.
			up_tester = true;
		}
		updateCursor.close();
		topCursor.close();

		return up_tester;
	}
	
	/**
	 * Must run while myDB is open. Returns the wmo from row _ID 1 of the saved location table, or
	 * "00001" on any failure, and closes the cursor in every case.
	 */
	private String getLocPreferences(){
		String wmo = "00001";
		/** Cursor to retrieve the saved location table */
		Cursor location_cursor = null;
		try {
			location_cursor = myDB.rawQuery("SELECT * FROM "
					+ SetLocTableName + " WHERE _ID='1'", null);
			location_cursor.moveToFirst();
			wmo = location_cursor.getString(location_cursor
					.getColumnIndex("wmo"));
		} catch (Exception exLocationSelect) {
			exLocationSelect.printStackTrace();
			wmo = "00001";
		} finally {
			if (location_cursor != null) location_cursor.close();
		}

		return wmo;
	}

}
