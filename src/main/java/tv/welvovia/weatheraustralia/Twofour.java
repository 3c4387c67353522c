/*
 * An Android activity that shows a recent-observations table for one station. onCreate shows a
 * progress dialog and starts a worker thread running updater, which reads the saved station id
 * from the weatherdb database, checks the network, downloads a feed and parses six parallel lists.
 * updater then posts an empty message to the handler, which builds one table row per list index on
 * the UI thread. The worker writes the lists and checker, and the handler reads them, so each
 * message must come after updater has set them. Each value is coloured by comparing it with the
 * next row's value.
 */
package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import de.wurstgranulat.android.utils.xml.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Twofour extends Activity {

	private SQLiteDatabase myDB;
	private String SetLocTableName;
	private String checker = "net";
	private List<String> list_time = new ArrayList<String>();
	private List<String> list_temp = new ArrayList<String>();
	private List<String> list_windd = new ArrayList<String>();
	private List<String> list_winds = new ArrayList<String>();
	private List<String> list_hpa = new ArrayList<String>();
	private List<String> list_rain = new ArrayList<String>();
	private addins prefs;
	private ScrollView page_view;
	private GetLocation location;
	/**
	 * "00001" is the default when no station is saved; updater then asks GetLocation for the query
	 * instead of using a station id.
	 */
	private String location_option = "00001";

	public static final int ID_DIALOG_SEARCHING = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.twofour);
		myDB = null;
		SetLocTableName = "set_location_table";
		prefs = new addins(this);
		page_view = (ScrollView) findViewById(R.id.four_scroll);
		page_view.setBackgroundResource(prefs.getBackground());
		try {
		// If GetLocation fails to build, location stays null; the download then fails inside
		// updater's try and the handler renders the empty lists.
		location = new GetLocation(this);
		} catch (Exception exLocation) {
			exLocation.printStackTrace();
		}
		StartUp();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch (id) {

		case ID_DIALOG_SEARCHING:
			// The dialog is cancelable, so the user can dismiss it while the worker thread keeps
			// running.
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;

			progress.setMessage("Updating. Please wait...");
			progress.setIndeterminate(true);
			progress.setCancelable(true);

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	private void StartUp() {
		// The dialog is shown before the thread starts, so it is on screen for the whole download.
		showDialog(ID_DIALOG_SEARCHING);
		new Thread(new Runnable() {

			public void run() {
				updater();
				try {
					// This runs after updater has posted its message; any exception from
					// dismissing, such as the dialog already being gone, is only logged.
					dismissDialog(ID_DIALOG_SEARCHING);
				} catch (Exception exDiag) {
					exDiag.printStackTrace();
				}

			}

		}).start();

	}

	/**
	 * The Handler is built when the activity is constructed, on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// checker is set by updater just before it posts, so it reflects the latest network
			// check.
			if (checker.contentEquals("nonet")) {
				noNet();
			} else {
				boolean temp_option = prefs.getTemp();
				boolean rain_option = prefs.getRain();
				String wind_option = prefs.getWind();
				TableLayout tl;
				try {
					TableRow header = (TableRow) findViewById(R.id.header);
					header.setVisibility(View.VISIBLE);
					TextView temp_header = (TextView) findViewById(R.id.temp_hdr);
					// The temperature and rain preferences pick between two header strings and are
					// passed on to the cell formatters.
					if (temp_option) {
						temp_header.setText(R.string.past_temp);
					} else {
						temp_header.setText(R.string.past_tempf);
					}
					TextView rain_header = (TextView) findViewById(R.id.rain_hdr);
					if (rain_option) {
						rain_header.setText(R.string.past_rain);
					} else {
						rain_header.setText(R.string.past_rainin);
					}
					tl = (TableLayout) findViewById(R.id.maintable);

					int listSize = list_time.size();
					for (int current = 0; current < listSize; current++) {
						TableRow tr = new TableRow(Twofour.this);
						// Each row uses fixed id offsets per column, so row 3 gets 1003, its time
						// cell 2003, temperature 3, wind 4003, pressure 5003 and rain 6003.
						tr.setId(current + 1000);
						tr.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
						LayoutParams trparam = new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						trparam.setMargins(2, 2, 2, 2);
						tr.setWeightSum(1.0f);

						LayoutParams border_param = new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT);
						border_param.setMargins(0, 0, 1, 1);

						TextView timeTV = new TextView(Twofour.this);
						timeTV.setId(current + 2000);
						timeTV.setText(list_time.get(current));
						timeTV.setTextColor(Color.WHITE);
						timeTV.setBackgroundColor(Color.parseColor("#AA000000"));
						timeTV.setGravity(Gravity.CENTER);
						timeTV.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));

						tr.addView(timeTV, border_param);
						// Each cell has its own try block, so a bad value drops only that cell and
						// the row is still added.
						try {
							TextView tempTV = new TextView(Twofour.this);
							tempTV.setId(current);
							tempTV.setText(functions.addDeg(list_temp
									.get(current), temp_option, 1));

							// A "-" value keeps the default text colour. A value followed by a
							// numeric next row is coloured by determineColor. The last row, or one
							// followed by "-", is white.
							if (!list_temp.get(current).equals("-")) {
								if (current < listSize - 1
										&& !list_temp.get(current + 1).equals(
												"-")) {
									double tempV1 = Double
											.valueOf(list_temp.get(current));
									double tempV2 = 0;

									if (current < listSize - 1) {
										tempV2 = Double.valueOf(list_temp
												.get(current + 1));
									} else {
										tempV2 = Double.valueOf(list_temp
												.get(current));
									}
									tempTV.setTextColor(determineColor(tempV1,
											tempV2));
								} else {
									tempTV.setTextColor(Color.WHITE);
								}
							}
							tempTV.setBackgroundColor(Color.parseColor("#AA000000"));
							tempTV.setGravity(Gravity.CENTER);
							tempTV.setLayoutParams(new LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));

							tr.addView(tempTV, border_param);
						} catch (Exception exTemp) {
							exTemp.printStackTrace();
						}
						
						try {
							TextView windTV = new TextView(Twofour.this);
							windTV.setId(current + 4000);

							// The wind cell combines speed and direction from two lists at the
							// same index.
							String winds = functions.addWind(list_winds
									.get(current), wind_option,
									list_windd.get(current));
							windTV.setText(winds);
							windTV.setTextColor(Color.WHITE);
							windTV.setBackgroundColor(Color.parseColor("#AA000000"));
							windTV.setGravity(Gravity.CENTER);
							windTV.setLayoutParams(new LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));

							tr.addView(windTV, border_param);
						} catch (Exception exWind) {
							exWind.printStackTrace();
						}
						

						try {
							TextView hpaTV = new TextView(Twofour.this);
							hpaTV.setId(current + 5000);

							hpaTV.setText(list_hpa.get(current));
							if (!list_hpa.get(current).equals("-")) {
								if (current < listSize - 1
										&& !list_hpa.get(current + 1).equals(
												"-")) {
									double presV1 = Double.valueOf(list_hpa
											.get(current));
									double presV2 = 0;

									if (current < listSize - 1) {
										presV2 = Double.valueOf(list_hpa
												.get(current + 1));
									} else {
										presV2 = Double.valueOf(list_hpa
												.get(current));
									}
									hpaTV.setTextColor(determineColor(presV1,
											presV2));
								} else {
									hpaTV.setTextColor(Color.WHITE);
								}
							}
							hpaTV.setBackgroundColor(Color.parseColor("#AA000000"));
							hpaTV.setGravity(Gravity.CENTER);
							hpaTV.setLayoutParams(new LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));

							tr.addView(hpaTV, border_param);
						} catch (Exception exPressure) {
							exPressure.printStackTrace();
						}
						

						try {
							TextView rainTV = new TextView(Twofour.this);
							rainTV.setId(current + 6000);

							rainTV.setText(functions.addRain(list_rain
									.get(current), rain_option, 1));

							if (!list_rain.get(current).equals("-")) {
								if (current < listSize - 1
										&& !list_rain.get(current + 1).equals(
												"-")) {
									double rainV1 = Double.valueOf(list_rain
											.get(current));
									double rainV2 = 0;

									if (current < listSize - 1) {
										rainV2 = Double.valueOf(list_rain
												.get(current + 1));
									} else {
										rainV2 = Double.valueOf(list_rain
												.get(current));
									}
									rainTV.setTextColor(determineColor(rainV1,
											rainV2));
								} else {
									rainTV.setTextColor(Color.WHITE);
								}
							}
							rainTV.setBackgroundColor(Color.parseColor("#AA000000"));
							rainTV.setGravity(Gravity.CENTER);
							rainTV.setLayoutParams(new LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT));

							tr.addView(rainTV, border_param);
						} catch (Exception exRain) {
							exRain.printStackTrace();
						}
						

						tl.addView(tr, trparam);
					}
				} catch (Exception m_err) {
					m_err.printStackTrace();
				}
			}
		}
	};

	/**
	 * Runs on the worker thread. Any database failure keeps the last location_option, which starts
	 * as "00001". Any failure around the download, such as no location helper, is caught, and the
	 * handler still renders whatever the lists hold.
	 */
	public void updater() {
		try {
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
			location_option = getLocPreferences();
			myDB.close();
		} catch (Exception e) {
			Log.e("DB open Error", "Error", e);
		}
		// checker is reset on every run, so a previous "nonet" result does not stick.
		checker = "net";

		if (!NetCheckerHelper.netCheckerHelper()) {
			checker = "nonet";
		} else {
			try {
				String dur_string = "&type=48";
				String strUrl = "http://weather.example/72_getapi.php?";
				// The saved station id decides the query: the default "00001" uses the device
				// location, and any other value is sent as the wmo parameter.
				if (location_option.equals("00001")) {
					location.updateLocation();
					strUrl += location.getLocation();
				} else {
					strUrl += "wmo=" + location_option;
				}
				
				
				// The duration parameter is appended after the location part of the query.
				String holdstring = XmlUtil
						.xmlDocumentToString(DownloadRSS2.getRSS(strUrl
								+ dur_string));

				// Each list holds, in document order, one entry for each item that carries that
				// field; the handler pairs the lists by index.
				list_time = getItemList(holdstring, "observation_time");
				list_temp = getItemList(holdstring, "temp_c");
				list_windd = getItemList(holdstring, "wind_dir");
				list_winds = getItemList(holdstring, "wind_kph");
				list_hpa = getItemList(holdstring, "pressure_mb");
				list_rain = getItemList(holdstring, "rainsince_9am");
			} catch (Exception erun) {
				erun.printStackTrace();
			}
		}
		// The message is sent on both the network and no-network paths, so the handler always runs
		// once per update.
		handler.sendEmptyMessage(0);
	}

	void unbind() {
		if (this.page_view != null) {
			try {
				// Resource id 0 clears the background image.
				this.page_view.setBackgroundResource(0);
			} catch (Exception exClear) {
				exClear.printStackTrace();
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// the lists are null when the feed could not be parsed
		if (list_time != null && !list_time.isEmpty()) {
			list_time.clear();
			list_temp.clear();
			list_windd.clear();
			list_winds.clear();
			list_hpa.clear();
			list_rain.clear();
		}
		// Drops the background drawable after the lists are emptied.
		page_view.setBackgroundDrawable(null);
		System.gc();
	}

	public void onPause() {
		super.onPause();
		System.gc();

	}

	private boolean noNet() {
		// Shows a long toast only; the table header stays hidden.
		Toast noConn = Toast.makeText(this, R.string.NoConnection,
				Toast.LENGTH_LONG);
		noConn.show();
		return true;
	}

	/**
	 * Returns the text of every field element nested inside an item element, or null if the XML
	 * cannot be parsed or read.
	 */
	private List<String> getItemList(String procstring, String field) {
		List<String> items = new ArrayList<String>();
		String title = null;
		int eventType = -99;
		boolean inItem = false;
		boolean inTitle = false;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes getName return local names, so prefixed tags still match
			// field.
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(procstring));
			eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Tag names are matched case-insensitively; an item element's own name wins
					// over field.
					if (xpp.getName().equalsIgnoreCase("item")) {
						inItem = true;
					} else if (xpp.getName().equalsIgnoreCase(field)) {
						inTitle = true;
					}
					break;

				case XmlPullParser.TEXT:
					// Text counts only while both flags are set, that is inside field within item.
					if (inItem && inTitle) {

						title = xpp.getText();
						// Newlines become spaces, the ends are trimmed and runs of spaces
						// collapse, so "\n  21.4  \n" becomes "21.4".
						title = title.replace("\n", " ").trim().replaceAll(
								" +", " ");
						items.add(title);
					}
					break;
				case XmlPullParser.END_TAG:
					if (xpp.getName().equalsIgnoreCase("item")) {
						inItem = false;
					} else if (xpp.getName().equalsIgnoreCase(field)) {
						inTitle = false;
					}
					break;
				}

				eventType = xpp.next();
			}

			return items;

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns a red tint when value1 exceeds value2, a blue tint when it is lower and white when
	 * they are equal, so 21.4 then 20.1 gives red.
	 */
	private int determineColor(double value1, double value2) {
		int color = Color.WHITE;

		if (value1 > value2) {
			color = Color.rgb(250, 88, 88);
		} else if (value1 < value2) {
			color = Color.rgb(88, 172, 250);
		}

		return color;
	}
	
	/**
	 * Must be called while myDB is open. Reads the wmo column of row _ID 1. A missing table, an
	 * empty cursor or any other failure returns "00001", and the cursor is always closed.
	 */
	private String getLocPreferences(){
		String wmo = "00001";
		/** Cursor to retrieve the saved location table */
		Cursor location_cursor = null;
		try{
			location_cursor = myDB.rawQuery("SELECT * FROM "
					+ SetLocTableName + " WHERE _ID='1'", null);
			location_cursor.moveToFirst();
			wmo = location_cursor.getString(location_cursor
					.getColumnIndex("wmo"));
		}catch (Exception exLocationSelect){
			exLocationSelect.printStackTrace();
			wmo = "00001";
		}finally{
			if (location_cursor != null) location_cursor.close();
		}
		
		return wmo;
	}
	
	


}
