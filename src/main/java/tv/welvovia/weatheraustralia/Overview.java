/*
 * Shows a weather summary for one station, read from row 1 of a local SQLite table, and refreshes
 * that row from a remote XML feed on a background thread. onCreate creates and seeds three tables,
 * draws whatever row 1 already holds, builds the issue-time dialog, and calls StartUp when
 * UpdateTimer says data is due. StartUp runs updater off the UI thread. updater reads the chosen
 * location, downloads and parses the document, writes it through updateDbTable, then posts to
 * handler so updateDispContent redraws on the UI thread. The myDB field is shared, and the later
 * methods that reopen and close it synchronize on the activity, so the worker and UI threads do
 * not interleave on it. The location code "00001" means auto detect in every table and branch.
 */
package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;

public class Overview extends Activity {
	/**
	 * Gets its background from prefs in onCreate and on every redraw; onDestroy drops that
	 * drawable again.
	 */
	private ScrollView sum_view;
	/**
	 * Built once in onCreate and shown when the table view is tapped; updateDispContent resets its
	 * message after each redraw that finds a station.
	 */
	private AlertDialog alert;
	private View tableview;
	/**
	 * Holds the stored sum_issued text; it stays empty until a redraw finds a non-empty station.
	 */
	private String issued_at_string = "";
	/**
	 * Reset to false at the start of each updater run and set from location.getFix() only in the
	 * auto-detect branch; the handler shows the demo dialog when it is true.
	 */
	private boolean loc_fix;
	private GetLocation location;
	/**
	 * Starts as "net", becomes "reset" at the start of each updater run, and becomes "nonet" when
	 * the network check fails; the handler tests only for "nonet".
	 */
	private String checker = "net";
	/**
	 * Shared handle: each method that uses it opens its own connection into this field and closes
	 * it before returning, except getLocPreferences, which expects the caller to have opened it.
	 */
	private SQLiteDatabase myDB;
	
	/**
	 * Both table names are assigned in onCreate, so every later database method depends on
	 * onCreate having run first.
	 */
	private String SetLocTableName;
	private String TableName;

	/**
	 * Passed to showDialog and dismissDialog, and matched in onCreateDialog, to create and reuse
	 * the progress dialog.
	 */
	public static final int ID_DIALOG_SEARCHING = 0;
	/**
	 * Replaced by the stored wmo at the start of each updater run; getLocPreferences falls back to
	 * "00001" when the read fails.
	 */
	private String location_option = "00001";
	/**
	 * Created in onCreate before the first redraw, which reads the temperature, rain, UV, wind and
	 * background choices from it.
	 */
	private addins prefs;
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread even though
	 * updater posts from a worker. It reads loc_fix and checker as updater left them. Both
	 * warnings cannot appear in one run, because loc_fix can become true only in the branch where
	 * the network check passed.
	 */
	private Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg)
	{
		/*
		 * loc_fix reserved for finding out if the app needs to display the
		 * no fix warning
		 */
		if (loc_fix) {
			noData(); // Display no location fix warning
		} 
		
		/*
		 * Checker set to "nonet" if there is no network connection
		 */
		if (checker.contentEquals("nonet")) {
			noNet(); // Display no connection warning
		}
		try {
			// Redraw errors are caught here so a bad stored value cannot throw out of the message
			// loop.
			updateDispContent(); // When updater() has finished, refresh the content screen
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	};
	
	/**
	 * Attached to the table view in onCreate after alert is built, so a tap never finds alert
	 * unset.
	 */
	private View.OnClickListener mIssued = new View.OnClickListener() {
		public void onClick(View v) {
			alert.show(); // Show the forecast issue alert
		}
	};

	/**
	 * Order matters here: the tables and their first rows must exist before the first
	 * updateDispContent queries row 1, and prefs must exist before that redraw reads it.
	 */
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.summary);

		myDB = null;

		TableName = "toptable";
		String LocationTableName = "location_table";		
		SetLocTableName = "set_location_table";
		
		try
		{
			// Every method in the activity opens the same "weatherdb" file.
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);			
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			// The numbers beside the columns are their cursor positions, but the code reads
			// columns by name through getColumnIndex. The array order in updateDbTable differs
			// near the end: for example xml_hold[83] goes to fc_issue, which is column 86.
			myDB.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TableName
					+ "(_ID INTEGER PRIMARY KEY, stitch VARCHAR, " // 0,1
					+ "time_zone VARCHAR, " // 2
					+ "lat VARCHAR, lng VARCHAR, " // 3,4
					+ "station VARCHAR, fc_station VARCHAR, " // 5,6
					+ "sum_issued VARCHAR, warn_desc VARCHAR, " // 7,8
					+ "warn_sum VARCHAR, forecast_for_td VARCHAR, " // 9,10
					+ "forecast_td VARCHAR, forecast_for_tm VARCHAR, " // 11,12
					+ "forecast_tm VARCHAR, fire_alert VARCHAR, " // 13,14
					+ "uv_alert VARCHAR, station_id VARCHAR, " // 15,16
					+ "otime VARCHAR, odate VARCHAR, " // 17,18
					+ "temp VARCHAR, app_temp VARCHAR, " // 19,20
					+ "hum VARCHAR, wind_dir VARCHAR, " // 21,22
					+ "wind_kph VARCHAR, press VARCHAR, " // 23,24
					+ "dewpoint VARCHAR, rainsince VARCHAR, " // 25,26
					+ "uvvalue VARCHAR, min_temp VARCHAR, " // 27,28
					+ "min_time VARCHAR, max_temp VARCHAR, " // 29,30 
					+ "max_time VARCHAR, maxwind_kph VARCHAR, " // 31,32
					+ "maxwind_dir VARCHAR, maxwind_time VARCHAR, " // 33,34
					+ "fc_issed_date VARCHAR, fc_issue_time VARCHAR, " // 35,36
					+ "date0 VARCHAR, min0 VARCHAR, " // 37,38
					+ "max0 VARCHAR, sum0 VARCHAR, " // 39,40
					+ "icon0 VARCHAR, rain_chance0 VARCHAR, " // 41,42
					+ "rain_amount0 VARCHAR, sunrise0 VARCHAR, " // 43,44
					+ "sunset0 VARCHAR, date1 VARCHAR, min1 VARCHAR, " // 45,46,47
					+ "max1 VARCHAR, sum1 VARCHAR, icon1 VARCHAR, " // 48,49, 50
					+ "rain_chance1 VARCHAR, rain_amount1 VARCHAR, " // 51, 52
					+ "sunrise1 VARCHAR, sunset1 VARCHAR, date2 VARCHAR, min2 VARCHAR, " // 53,54,55,56
					+ "max2 VARCHAR, sum2 VARCHAR, icon2 VARCHAR, date3 VARCHAR, min3 VARCHAR, " // 57,58,59,60,61
					+ "max3 VARCHAR, sum3 VARCHAR, icon3 VARCHAR, date4 VARCHAR, min4 VARCHAR, "  // 62,63,64,65,66
					+ "max4 VARCHAR, sum4 VARCHAR, icon4 VARCHAR, date5 VARCHAR, min5 VARCHAR, "  // 67,68,69,70,71
					+ "max5 VARCHAR, sum5 VARCHAR, icon5 VARCHAR, date6 VARCHAR, min6 VARCHAR, "  // 72,73,74,75,76
					+ "max6 VARCHAR, sum6 VARCHAR, icon6 VARCHAR, date7 VARCHAR, min7 VARCHAR, "  // 77,78,79,80,81
					+ "max7 VARCHAR, sum7 VARCHAR, icon7 VARCHAR, "  // 82, 83,84
					+ "state_code VARCHAR, fc_issue VARCHAR, "  // 85,86
					+ "wind_gust VARCHAR" // 87
					+ ");"); /*** Create a database table if not exists ***/
		}
		catch (Exception e)
		{
			Log.e("DB create Error", "Error", e);
		}
		
		try
		{
			// The primary key makes this insert take effect only on the first launch; later
			// launches keep the stored row. The seeded station text "Updating..." is what the
			// first redraw shows before any download fills the row.
			myDB.execSQL("INSERT OR IGNORE INTO "
					+ TableName
					+ " (_ID, stitch, station)"
					+ " VALUES (1, 'lilo', 'Updating...');"); /*** Inject empty data ***/
		}
		catch (Exception e)
		{
			Log.e("Make first row Error", "Error", e);
		}
		
		try
		{
			// Holds the list of selectable locations, seeded with the auto-detect entry under wmo
			// "00001".
			myDB.execSQL("CREATE TABLE IF NOT EXISTS "
					+ LocationTableName
					+ " (_id integer primary key autoincrement, " 
					+ "wmo VARCHAR, state VARCHAR, station VARCHAR);");		
		} 
		catch (Exception e)
		{
				Log.e("Table create Error", "Error", e);
		}		

		try
		{
			myDB.execSQL("INSERT OR IGNORE INTO "
					+ LocationTableName
					+ " (_id, wmo, state, station)"
					+ " VALUES (1, '00001', 'AUTO', 'Auto Detect');");
		}
		catch (Exception e)
		{
			Log.e("Make first row Error", "Error", e);
		}
		
		try
		{
			// Row 1 of this table holds the location currently chosen; getLocPreferences reads its
			// wmo column.
			myDB.execSQL("CREATE TABLE IF NOT EXISTS "
					+ SetLocTableName
					+ " (_id integer primary key autoincrement, " 
					+ "wmo VARCHAR, station VARCHAR);");
		}
		catch (Exception e)
		{
			Log.e("Table create Error", "Error", e);
		}
		
		try
		{
			myDB.execSQL("INSERT OR IGNORE INTO "
					+ SetLocTableName
					+ " (_id, wmo, station)"
					+ " VALUES (1, '00001', 'Auto Detect');");
		}
		catch (Exception e)
		{
			Log.e("Make first row Error", "Error", e);
		}
		
		try
		{
			// Closed once setup is done; every later method opens its own connection into myDB.
			myDB.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		prefs = new addins(this);
			
		tableview = findViewById(R.id.TableLayout01);
		sum_view = (ScrollView) findViewById(R.id.ScrollView01);		
		
		/*** Set rectangle colours for API 12 and above ***/
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			TextView sum_min0 = (TextView) findViewById(R.id.sum_min0);
			sum_min0.setBackgroundResource(R.drawable.blueleftrectange12);
			TextView sum_min1 = (TextView) findViewById(R.id.sum_min1);
			sum_min1.setBackgroundResource(R.drawable.blueleftrectange12);
			TextView sum_max0 = (TextView) findViewById(R.id.sum_max0);
			sum_max0.setBackgroundResource(R.drawable.redrightrectangle12);
			TextView sum_max1 = (TextView) findViewById(R.id.sum_max1);
			sum_max1.setBackgroundResource(R.drawable.redrightrectangle12);
			TextView sum_min = (TextView) findViewById(R.id.sum_min);
			sum_min.setBackgroundResource(R.drawable.bluebotleft12);
			TextView sum_max = (TextView) findViewById(R.id.sum_max);
			sum_max.setBackgroundResource(R.drawable.redbotright12);
		}
		
		try
		{
			// If construction throws, location stays null; the auto-detect branch in updater then
			// fails inside its try, and holddoc stays null.
			location = new GetLocation(this);
			sum_view.setBackgroundResource(prefs.getBackground());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		try
		{
			// Draws the stored row before any download and sets issued_at_string, which the dialog
			// builder below reads.
			updateDispContent();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		AlertDialog.Builder issuedBuilder = new AlertDialog.Builder(this);
		// The builder takes the message text as it stands now; later changes reach the dialog only
		// through alert.setMessage in updateDispContent.
		issuedBuilder.setMessage(issued_at_string).setCancelable(true)
				.setPositiveButton("Visit BoM",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Opens the site in whatever app handles ACTION_VIEW for that URI,
								// usually a browser.
								Intent viewBOM = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("http://www.bom.gov.au"));
								startActivity(viewBOM);
							}
						}).setNegativeButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alert = issuedBuilder.create();

		try
		{
			tableview.setOnClickListener(mIssued);
		}
		catch (Exception exIssuedDialog)
		{
			exIssuedDialog.printStackTrace();
		}
		
		/*
		 * Update if the update timer reports that the data is due.
		 */
		
		UpdateTimer timer = new UpdateTimer(this);
		// When no update is due, the stored data stays on screen until the refresh menu item is
		// used or the location changes.
		if(timer.updateTimer())
		{
			StartUp();
		}
	}	
	
	/**
	 * Managed dialog: it is created on the first showDialog with this id and reused after that.
	 * Because it is cancelable, the user can dismiss it while the download thread keeps running,
	 * and the redraw still follows.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case ID_DIALOG_SEARCHING:
            ProgressDialog loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("Updating. Please wait...");
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(true);
            
            dialog = loadingDialog;
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * Called from onCreate, the refresh menu item and the Locations result. Each call starts a new
     * thread with no guard against overlapping runs, so concurrent runs are kept apart only by the
     * synchronized database methods.
     */
    private void StartUp()
    {
		showDialog(ID_DIALOG_SEARCHING);
    	/*
		 * Run updater() on a background thread to download the forecast
		 * and refresh the database.
		 */
    	Thread thread = new Thread(new Runnable(){
	        public void run() {
	        	updater();	
	        	try
				{
					// Runs after updater returns, so the handler message has already been posted;
					// any failure to dismiss is only logged.
					dismissDialog(ID_DIALOG_SEARCHING);
				}
				catch (Exception exDiag)
				{
					exDiag.printStackTrace();
				}
	        }
    	});
    	thread.start();
    }

	/**
	 * Runs on a worker thread, except for the UI work it hands to the handler. It reads the
	 * location, then downloads, parses and stores the data, then signals a redraw and a widget
	 * refresh. If any step fails, it still reaches the message and widget calls at the end.
	 */
	public void updater() {
		
		/*
		 * Get the selected location from the database.
		 */
		synchronized (this) {
		// myDB is a field the UI thread reopens and closes too: hold the lock while this thread uses it.
		try
		{
			// Opened only so getLocPreferences, which does not open the database itself, can read
			// the chosen location.
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);

			location_option = getLocPreferences();
			
			myDB.close();
		}
		catch (Exception exOpenDb)
		{
			exOpenDb.printStackTrace();
		}
		}
		
		/*
		 * Reset loc_fix; it is set from the location class when the
		 * location is auto detected.
		 */
		loc_fix = false;

		// Clears a "nonet" left by an earlier run, so the no-connection warning reflects this run
		// only.
		checker = "reset";
		
		/*
		 * Check if there is an Internet connection, Set a pointer to 'unavailable' if not
		 */
		if (!NetCheckerHelper.netCheckerHelper()) {
			checker = "nonet"; // Off
		} else {
			// Stays null unless the download returns a document; the parse and store step below is
			// skipped when it is null.
			Document holddoc = null;
			try {
				String strUrl;
				/*
				 * Checks if location_option = "00001", if so uses that to
				 * populate strUrl and then uses the lat and lng from the
				 * location class to populate the string. Also sets loc_fix
				 * boolian depending on whether the location manager has started
				 * and gotten a fix on the phone's location
				 */
				if (location_option.equals("00001")) {
					
					// updateLocation runs before getLocation and getFix, so the appended query
					// text and the fix flag both reflect the latest reading.
					strUrl = "http://api.forecast-service.example/top_getapi.php?";
					location.updateLocation();
					strUrl = strUrl + location.getLocation();
					loc_fix = location.getFix();
					
					
				} else {
					
					// For a fixed station, the stored wmo code is appended as the query value.
					strUrl = "http://api.forecast-service.example/top_getapi.php?wmo=";
					strUrl = strUrl + location_option;
					
				}
				// On IOException, or with no location helper, holddoc stays null. DocParse would then
				// give "" for every field, so row 1 is written only from a document and otherwise
				// keeps its contents.
				holddoc = DownloadRSS2.getRSS(strUrl);
							
			} catch (Exception erun) {
				
				erun.printStackTrace();
				
			}
			try
			{
				String[] xml_ver;
				if (holddoc != null) {
					// updateDbTable reads indices 0 to 85 of this array. If the array is shorter,
					// the indexing error is caught inside updateDbTable, so row 1 keeps its old
					// contents while TimerTable is still stamped.
					xml_ver = DocParse.readFields(holddoc);
					updateDbTable(xml_ver);
				}
			}
			catch (Exception exUpdate)
			{
				exUpdate.printStackTrace();
			}
		}
		
		/*
		 * Send a message to the handler to display the content.
		 */
		handler.sendEmptyMessage(0);
		// Runs on the worker thread after the redraw message is queued, so the widget service
		// starts whether or not new data was stored.
		updateWidget();
	}
	
	/*
	 * Quotes a value for use inside a single-quoted SQL string literal.
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote, so "it's" becomes "it''s" inside the quoted literal.
		// String.valueOf turns a null field into the text "null" rather than throwing.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Writes the parsed array into row 1 and then stamps TimerTable row 1 with the poll time and
	 * location. It is synchronized on the activity like the other methods that reopen myDB. The
	 * two statements are separate, so a failed first update does not stop the timer stamp.
	 */
	private synchronized void updateDbTable(String[] xml_hold)
	{
		String updateTableName = "TimerTable";
		/*
		 * Write all the data to the database.
		 */
		try
		{
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
		}
		catch (Exception exOpenDb)
		{
			exOpenDb.printStackTrace();
		}
		try
		{
			// The row is updated in place under _ID 1, so only one set of readings is kept. Every
			// value passes through escapeSql before it is spliced into the statement.
			myDB.execSQL("UPDATE "
					+ TableName
					+ " SET time_zone='"
					+ escapeSql(xml_hold[0]) // array_time_zone
					+ "',lat='"
					+ escapeSql(xml_hold[1]) // array_lat
					+ "',lng='"
					+ escapeSql(xml_hold[2]) // array_lng
					+ "',station='"
					+ escapeSql(xml_hold[3]) // array_current_station
					+ "',fc_station='"
					+ escapeSql(xml_hold[4]) // array_fc_station
					+ "',sum_issued='"
					+ escapeSql(xml_hold[5]) // array_sum_issued
					+ "',warn_desc='"
					+ escapeSql(xml_hold[6]) // array_warn_desc
					+ "',warn_sum='"
					+ escapeSql(xml_hold[7]) // array_warn_sum
					+ "',forecast_for_td='"
					+ escapeSql(xml_hold[8]) // array_forecast_for_td
					+ "',forecast_td='"
					+ escapeSql(xml_hold[9]) // array_forecast_td
					+ "',forecast_for_tm='"
					+ escapeSql(xml_hold[10]) // array_forecast_for_tm
					+ "',forecast_tm='"
					+ escapeSql(xml_hold[11]) // array_forecast_tm
					+ "',fire_alert='"
					+ escapeSql(xml_hold[12]) // array_firealert
					+ "',uv_alert='"
					+ escapeSql(xml_hold[13]) // array_uvalert
					+ "',station_id='"
					+ escapeSql(xml_hold[14]) // array_station_id
					+ "',otime='"
					+ escapeSql(xml_hold[15]) // array_otime
					+ "',odate='"
					+ escapeSql(xml_hold[16]) // array_odate
					+ "',temp='"
					+ escapeSql(xml_hold[17]) // array_current
					+ "',app_temp='"
					+ escapeSql(xml_hold[18]) // array_currentfeel
					+ "',hum='"
					+ escapeSql(xml_hold[19]) // array_currenthum
					+ "',wind_dir='"
					+ escapeSql(xml_hold[20]) // array_currentwindir
					+ "',wind_kph='"
					+ escapeSql(xml_hold[21]) // array_currentwind
					+ "',press='"
					+ escapeSql(xml_hold[22]) // array_currentpress
					+ "',dewpoint='"
					+ escapeSql(xml_hold[23]) // array_currentdew
					+ "',rainsince='"
					+ escapeSql(xml_hold[24]) // array_currentrain
					+ "',uvvalue='"
					+ escapeSql(xml_hold[25]) // array_currentuv
					+ "',min_temp='"
					+ escapeSql(xml_hold[26]) // array_currentminhi
					+ "',min_time='"
					+ escapeSql(xml_hold[27]) // array_currentminhitime
					+ "',max_temp='"
					+ escapeSql(xml_hold[28]) // array_currentmaxhi
					+ "',max_time='"
					+ escapeSql(xml_hold[29]) // array_currentmaxhitime
					+ "',maxwind_kph='"
					+ escapeSql(xml_hold[30]) // array_currentgust
					+ "',maxwind_dir='"
					+ escapeSql(xml_hold[31]) // array_currentgustdir
					+ "',maxwind_time='"
					+ escapeSql(xml_hold[32]) // array_currentgusttime
					+ "',fc_issed_date='"
					+ escapeSql(xml_hold[33]) // array_fc_issed_date
					+ "',fc_issue_time='"
					+ escapeSql(xml_hold[34]) // array_fc_issue_time
					+ "',date0='"
					+ escapeSql(xml_hold[35]) // array_date0
					+ "',min0='"
					+ escapeSql(xml_hold[36]) // array_min0
					+ "',max0='"
					+ escapeSql(xml_hold[37]) // array_max0
					+ "',sum0='"
					+ escapeSql(xml_hold[38]) // array_sum0
					+ "',icon0='"
					+ escapeSql(xml_hold[39]) // array_icon0
					+ "',rain_chance0='"
					+ escapeSql(xml_hold[40]) // array_rain_chance0
					+ "',rain_amount0='"
					+ escapeSql(xml_hold[41]) // array_rain_amount0
					+ "',sunrise0='"
					+ escapeSql(xml_hold[42]) // array_sunrise0
					+ "',sunset0='"
					+ escapeSql(xml_hold[43]) // array_sunset0
					+ "',date1='"
					+ escapeSql(xml_hold[44]) // array_date1
					+ "',min1='"
					+ escapeSql(xml_hold[45]) // array_min1
					+ "',max1='"
					+ escapeSql(xml_hold[46]) // array_max1
					+ "',sum1='"
					+ escapeSql(xml_hold[47]) // array_sum1
					+ "',icon1='"
					+ escapeSql(xml_hold[48]) // array_icon1
					+ "',rain_chance1='"
					+ escapeSql(xml_hold[49]) // array_rain_chance1
					+ "',rain_amount1='"
					+ escapeSql(xml_hold[50]) // array_rain_amount1
					+ "',sunrise1='"
					+ escapeSql(xml_hold[51]) // array_sunrise1
					+ "',sunset1='"
					+ escapeSql(xml_hold[52]) // array_sunset1
					+ "',date2='"
					+ escapeSql(xml_hold[53]) // array_date2
					+ "',min2='"
					+ escapeSql(xml_hold[54]) // array_min2
					+ "',max2='"
					+ escapeSql(xml_hold[55]) // array_max2
					+ "',sum2='"
					+ escapeSql(xml_hold[56]) // array_sum2
					+ "',icon2='"
					+ escapeSql(xml_hold[57]) // array_icon2
					+ "',date3='"
					+ escapeSql(xml_hold[58]) // array_date3
					+ "',min3='"
					+ escapeSql(xml_hold[59]) // array_min3
					+ "',max3='"
					+ escapeSql(xml_hold[60]) // array_max3
					+ "',sum3='"
					+ escapeSql(xml_hold[61]) // array_sum3
					+ "',icon3='"
					+ escapeSql(xml_hold[62]) // array_icon3
					+ "',date4='"
					+ escapeSql(xml_hold[63]) // array_date4
					+ "',min4='"
					+ escapeSql(xml_hold[64]) // array_min4
					+ "',max4='"
					+ escapeSql(xml_hold[65]) // array_max4
					+ "',sum4='"
					+ escapeSql(xml_hold[66]) // array_sum4
					+ "',icon4='"
					+ escapeSql(xml_hold[67]) // array_icon4
					+ "',date5='"
					+ escapeSql(xml_hold[68]) // array_date5
					+ "',min5='"
					+ escapeSql(xml_hold[69]) // array_min5
					+ "',max5='"
					+ escapeSql(xml_hold[70]) // array_max5
					+ "',sum5='"
					+ escapeSql(xml_hold[71]) // array_sum5
					+ "',icon5='"
					+ escapeSql(xml_hold[72]) // array_icon5
					+ "',date6='"
					+ escapeSql(xml_hold[73]) // array_date6
					+ "',min6='"
					+ escapeSql(xml_hold[74]) // array_min6
					+ "',max6='"
					+ escapeSql(xml_hold[75]) // array_max6
					+ "',sum6='"
					+ escapeSql(xml_hold[76]) // array_sum6
					+ "',icon6='"
					+ escapeSql(xml_hold[77]) // array_icon6
					+ "',date7='"
					+ escapeSql(xml_hold[78]) // array_date7
					+ "',min7='"
					+ escapeSql(xml_hold[79]) // array_min7
					+ "',max7='"
					+ escapeSql(xml_hold[80]) // array_max7
					+ "',sum7='"
					+ escapeSql(xml_hold[81]) // array_sum7
					+ "',icon7='"
					+ escapeSql(xml_hold[82]) // array_icon7
					+ "',fc_issue='"
					+ escapeSql(xml_hold[83]) // fc_issue
					+ "',wind_gust='"
					+ escapeSql(xml_hold[84]) // wind_gust
					+ "',state_code='"
					+ escapeSql(xml_hold[85]) // state_code
					+ "'"
					+ "  WHERE _ID='1'");
		}
		catch (Exception exUpdateDb)
		{
			exUpdateDb.printStackTrace();
		}
		
		
		/*
		 * Write the time of this poll and the selected location to the
		 * timer table.
		 */
		Calendar curTime = Calendar.getInstance();
		Date sessionEnd = new Date(); // Set the date
		curTime.setTime(sessionEnd); // Set the time
		// Milliseconds since the epoch at the moment of writing; they are stored in lastpoll as
		// text.
		long timeInMilli = curTime.getTimeInMillis();
		
		try
		{
			// getLocPreferences runs while myDB is still open here, which it requires. It records
			// which location this poll fetched.
			myDB.execSQL("UPDATE " + updateTableName 
					+ " SET lastpoll='" + timeInMilli + "',wmo='" + getLocPreferences()
					+ "' WHERE _ID='1'");
		}
		catch (Exception exUpdateDb)
		{
			exUpdateDb.printStackTrace();
		}
		
		try
		{
			myDB.close(); // Close database
		}
		catch (Exception exCloseDb)
		{
			exCloseDb.printStackTrace();
		}		
	}
	
	/**
	 * Runs on the UI thread from onCreate, onResume, the handler and the Settings result. It reads
	 * row 1, formats each field by the current preferences, and switches sections on or off based
	 * on placeholder values.
	 */
	private synchronized void updateDispContent()
	{
		// Read the stored data to display
		try
		{
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);	
		}
		catch (Exception exOpenDb)
		{
			exOpenDb.printStackTrace();
		}
		
		// Row 1 exists once onCreate has seeded it; moveToFirst places the cursor on that single
		// row.
		Cursor c = myDB.rawQuery("SELECT * FROM " + TableName + " WHERE _ID='1'", null); // Run a query on the database
		c.moveToFirst();
		
		try
		{
			myDB.close(); // Close database
		}
		catch (Exception exCloseDb)
		{
			exCloseDb.printStackTrace();
		}
		// Preferences are read on each redraw, so changes show as soon as Settings returns and
		// triggers a redraw.
		boolean temp_option = prefs.getTemp(); 
		boolean rain_option = prefs.getRain();
		boolean uv_option = prefs.getUVPreferences(); 
		String wind_option = prefs.getWind(); 	

		sum_view.setBackgroundResource(prefs.getBackground());		

		
		// Get the data from the table into strings for the items
		String station_str = c.getString(c.getColumnIndex("station")); 
		// An empty station name is the out-of-range case handled in the else branch.
		if (!station_str.equals(null) && !station_str.equals(""))
		{
			TextView sum_station = (TextView) findViewById(R.id.sum_station);
			sum_station.setText(station_str); // Display Station name
			
			try
			{
				TextView sum_time = (TextView) findViewById(R.id.sum_time);
				String sumtime = c.getString(c.getColumnIndex("otime")); 
				String sumdate = c.getString(c.getColumnIndex("odate")); 
				// Shows the value getDifference builds from the observation time, date and time
				// zone; if it throws, the raw observation time is shown instead.
				sum_time.setText(functions.getDifference(sumtime, sumdate, c.getString(c.getColumnIndex("time_zone"))));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				TextView sum_time = (TextView) findViewById(R.id.sum_time);
				sum_time.setText(c.getString(c.getColumnIndex("otime")));
			}
			
			// Set low with degrees value
			String min_str = c.getString(c.getColumnIndex("min_temp")); 
			// A "-" value is kept bare, with no prefix or unit, so the check further down that
			// hides the low and high row still sees it.
			if (!min_str.equals("-"))
			{
				// The third argument is 1 for the current readings and 0 for the daily values
				// further down.
				min_str = functions.addDeg(min_str, temp_option, 1);
				min_str = "Low " + min_str;
			}
			TextView sum_min = (TextView) findViewById(R.id.sum_min);
			sum_min.setText(min_str);

			// Set high with degrees value
			String max_str = c.getString(c.getColumnIndex("max_temp")); 
			if (!max_str.equals("-"))
			{
				max_str = functions.addDeg(max_str, temp_option, 1);
				max_str = "High " + max_str;
			}
			TextView sum_max = (TextView) findViewById(R.id.sum_max);
			sum_max.setText(max_str);

			TextView sumrain = (TextView) findViewById(R.id.sumrain);
			String rain_str = c.getString(c.getColumnIndex("rainsince")); 
			sumrain.setText(functions.addRain(rain_str, rain_option, 1));

			TextView sumwind = (TextView) findViewById(R.id.sumwind);
			String winddir_str = c.getString(c.getColumnIndex("wind_dir")); 
			// Speed is formatted by the wind unit preference, with the direction passed alongside.
			sumwind.setText(functions.addWind(c.getString(c.getColumnIndex("wind_kph")), wind_option, winddir_str));

			TextView sumhum = (TextView) findViewById(R.id.sumhum);
			sumhum.setText(c.getString(c.getColumnIndex("hum")));

			TextView sumfeel = (TextView) findViewById(R.id.sumfeel);
			sumfeel.setText(functions.addDeg(c.getString(c.getColumnIndex("app_temp")), temp_option, 1));

			TextView sum_temp = (TextView) findViewById(R.id.sum_temp);
			sum_temp.setText(functions.addDeg(c.getString(c.getColumnIndex("temp")), temp_option, 1));

			TextView sum_warndesc = (TextView) findViewById(R.id.sum_warndesc);
			sum_warndesc.setText(c.getString(c.getColumnIndex("warn_desc")));

			TextView sum_warning = (TextView) findViewById(R.id.sum_warning);
	
			String xml_string = c.getString(c.getColumnIndex("warn_sum")); 
			sum_warning.setText(xml_string);
			
	
			try
			{
				// Hides both warning rows when the text is "Nil." or "-"; an error there must not
				// stop the rest of the redraw.
				getWarning(xml_string);
			}
			catch (Exception exWarningCheck)
			{
				exWarningCheck.printStackTrace();
			}
	
			TextView sum_fc_f_td = (TextView) findViewById(R.id.sum_fc_f_td);
			sum_fc_f_td.setText(c.getString(c.getColumnIndex("forecast_for_td")));
	
			TextView sum_fc_td = (TextView) findViewById(R.id.sum_fc_td);
			sum_fc_td.setText(c.getString(c.getColumnIndex("forecast_td")));
	
			TextView sum_fc_f_tm = (TextView) findViewById(R.id.sum_fc_f_tm);
			sum_fc_f_tm.setText(c.getString(c.getColumnIndex("forecast_for_tm")));
	
			TextView sum_fc_tm = (TextView) findViewById(R.id.sum_fc_tm);
			sum_fc_tm.setText(c.getString(c.getColumnIndex("forecast_tm")));
	
			TextView sum_min0 = (TextView) findViewById(R.id.sum_min0);
			// Daily minimum and maximum for the first two forecast days, each formatted with 0 as
			// the third argument.
			sum_min0.setText(functions.addDeg(c.getString(c.getColumnIndex("min0")), temp_option, 0));
	
			TextView sum_max0 = (TextView) findViewById(R.id.sum_max0);
			sum_max0.setText(functions.addDeg(c.getString(c.getColumnIndex("max0")), temp_option, 0));
	
			TextView sum_min1 = (TextView) findViewById(R.id.sum_min1);
			sum_min1.setText(functions.addDeg(c.getString(c.getColumnIndex("min1")), temp_option, 0));
	
			TextView sum_max1 = (TextView) findViewById(R.id.sum_max1);
			sum_max1.setText(functions.addDeg(c.getString(c.getColumnIndex("max1")), temp_option, 0));
	
			TextView sum_rain0 = (TextView) findViewById(R.id.sum_rain0);
			String rain0_str = c.getString(c.getColumnIndex("rain_amount0")); 
			// The prefix depends on the parsed amount: "3" gets "0 to " in front of the formatted
			// amount, while "0" or "-" gets no prefix.
			sum_rain0.setText(rainAmount(rain0_str) + functions.addRain(rain0_str, rain_option, 1));
	
			TextView sum_prob0 = (TextView) findViewById(R.id.sum_prob0);
			sum_prob0.setText(c.getString(c.getColumnIndex("rain_chance0")));
	
			TextView sum_rise0 = (TextView) findViewById(R.id.sum_rise0);
			sum_rise0.setText(functions.getTwelve(c.getString(c.getColumnIndex("sunrise0"))));
	
			TextView sum_set0 = (TextView) findViewById(R.id.sum_set0);
			sum_set0.setText(functions.getTwelve(c.getString(c.getColumnIndex("sunset0"))));
	
			TextView sum_rain1 = (TextView) findViewById(R.id.sum_rain1);
			String rain1_str = c.getString(c.getColumnIndex("rain_amount1")); 
			sum_rain1.setText(rainAmount(rain1_str) + functions.addRain(rain1_str, rain_option, 1));
	
			TextView sum_prob1 = (TextView) findViewById(R.id.sum_prob1);
			sum_prob1.setText(c.getString(c.getColumnIndex("rain_chance1")));
	
			TextView sum_rise1 = (TextView) findViewById(R.id.sum_rise1);
			sum_rise1.setText(functions.getTwelve(c.getString(c.getColumnIndex("sunrise1"))));
	
			TextView sum_set1 = (TextView) findViewById(R.id.sum_set1);
			sum_set1.setText(functions.getTwelve(c.getString(c.getColumnIndex("sunset1"))));
	
			TextView sum_sum0 = (TextView) findViewById(R.id.sum_sum0);
			sum_sum0.setText(c.getString(c.getColumnIndex("sum0")));
	
			TextView sum_sum1 = (TextView) findViewById(R.id.sum_sum1);
			sum_sum1.setText(c.getString(c.getColumnIndex("sum1")));
	
			TextView sum_uvalert = (TextView) findViewById(R.id.sum_uvalert);
			String uvalert_str = c.getString(c.getColumnIndex("uv_alert")); 
			sum_uvalert.setText(uvalert_str);
	
			TextView sum_firealert = (TextView) findViewById(R.id.sum_firealert);
			String firealert_str = c.getString(c.getColumnIndex("fire_alert")); 
			sum_firealert.setText(firealert_str);
	
			TextView sum_uv = (TextView) findViewById(R.id.sum_uv);
			sum_uv.setText(c.getString(c.getColumnIndex("uvvalue")));
	
	
			ImageView sum_icon0 = (ImageView) findViewById(R.id.sum_icon0);
			// The first day's icon picks day or night from fc_issue through dayNight; the second
			// day always passes "0".
			sum_icon0.setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon0")), functions.dayNight(c.getString(c.getColumnIndex("fc_issue")))));
	
			ImageView sum_icon1 = (ImageView) findViewById(R.id.sum_icon1);
			sum_icon1.setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon1")), "0"));
	
			issued_at_string = c.getString(c.getColumnIndex("sum_issued"));
			// Keeps the issue dialog in step with the stored row after each redraw. onCreate's first
			// call runs before the dialog is built, and the builder takes issued_at_string then.
			if (alert != null) alert.setMessage(issued_at_string);
	
			
	
			// Row 3 holds the low and high values, and row 2 sits above it.
			TableRow sum_row3 = (TableRow) findViewById(R.id.sum_row3);
			TableRow sum_row2 = (TableRow) findViewById(R.id.sum_row2);
	
			// Both values stay "-" only when neither had data, because a value with data gains a
			// "Low " or "High " prefix. In that case row 3 is hidden and row 2 takes the fully
			// rounded background; otherwise row 2 is rounded on top only.
			if (max_str.equalsIgnoreCase("-") && min_str.equalsIgnoreCase("-")) {
				sum_row3.setVisibility(View.INVISIBLE);
				sum_row2.setBackgroundResource(R.drawable.rndrectangle);
			} else {
				sum_row3.setVisibility(View.VISIBLE);
				sum_row2.setBackgroundResource(R.drawable.toprndrectangle);
			}
	
			// A "-" UV alert is removed from the layout rather than left as blank space.
			if (uvalert_str.equalsIgnoreCase("-")){
				sum_uvalert.setVisibility(View.GONE);
			}
			else {
				sum_uvalert.setVisibility(View.VISIBLE);
			}
			//hide fire danger when data is "fire danger: nill"
			//or when it is empty ("fire danger:")
			if (firealert_str.equalsIgnoreCase("fire danger: nill") || firealert_str.equalsIgnoreCase("fire danger:")){
				sum_firealert.setVisibility(View.GONE);
			}
			else {
				sum_firealert.setVisibility(View.VISIBLE);
			}
			
			// Parsed after every text view is set. A non-numeric value such as "-" skips only the UV
			// colouring.
			try {
				// The value is parsed only after every text view has been set, so a failed parse
				// leaves the rest of the screen intact.
				float uvNo = Float.parseFloat(c.getString(c.getColumnIndex("uvvalue")));
				getUV(uvNo, uv_option);
			} catch (NumberFormatException exUV) {
				exUV.printStackTrace();
			}
		}
		else {
			
			station_str = "Out of range";
			// The toast is shown on every redraw that finds an empty station, including redraws
			// from onResume.
			outOfRange();
			TextView sum_station = (TextView) findViewById(R.id.sum_station);
			sum_station.setText(station_str);

			
		}
		// Closed in both branches once every field has been read.
		c.close();
		System.gc();
	}	

	/*
	 * Clears the background resource of the summary view.
	 */
	void unbind() {
		if (sum_view != null) {
			try
			{
			    // Resource id 0 removes the background.
			    sum_view.setBackgroundResource(0);

			}
			catch (Exception exClear)
			{
				exClear.printStackTrace();
			}
		}
	}
	/**
	 * sum_view is set in onCreate, so it is in place by the time the activity is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		sum_view.setBackgroundDrawable(null);
		System.gc();
	}
	
	public void onPuase()
	{
		super.onPause();
		System.gc();
	}
	
	/**
	 * Redraws from the database whenever the activity comes to the front, so the first launch
	 * draws once in onCreate and again here.
	 */
	public void onResume() { 
		super.onResume();

		try {
			updateDispContent();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		

	}
	
	/**
	 * Colours the UV box by band. Above 10.9 is purple, above 7.9 red, above 5.9 orange, above 2.9
	 * yellow, and above 0.1 green; anything else hides it. For example 8.0 turns red, and exactly
	 * 0.1 hides. Turning off the UV preference hides the box whatever the value.
	 */
	private boolean getUV(float value, boolean uvOption) {
		try {
			TextView uvindex_tv = (TextView) findViewById(R.id.sum_uv);
			TextView uvdesc_tv = (TextView) findViewById(R.id.sum_uvdesc);
			
			if (value > 10.9f) {
				uvindex_tv.setBackgroundResource(R.drawable.purplerndrectangle);
				uvindex_tv.setVisibility(View.VISIBLE);
				uvdesc_tv.setVisibility(View.VISIBLE);
			} else if (value > 7.9f) {
				uvindex_tv.setBackgroundResource(R.drawable.redrndrectangle);
				uvindex_tv.setVisibility(View.VISIBLE);
				uvdesc_tv.setVisibility(View.VISIBLE);
			} else if (value > 5.9f) {
				uvindex_tv.setBackgroundResource(R.drawable.orangerndrectangle);
				uvindex_tv.setVisibility(View.VISIBLE);
				uvdesc_tv.setVisibility(View.VISIBLE);
			} else if (value > 2.9f) {
				uvindex_tv.setBackgroundResource(R.drawable.yellowrndrectangle);
				uvindex_tv.setVisibility(View.VISIBLE);
				uvdesc_tv.setVisibility(View.VISIBLE);
			} else if (value > 0.1f) {
				uvindex_tv.setBackgroundResource(R.drawable.greenrndrectangle);
				uvindex_tv.setVisibility(View.VISIBLE);
				uvdesc_tv.setVisibility(View.VISIBLE);
			} else {
				uvindex_tv.setVisibility(View.GONE);
				uvdesc_tv.setVisibility(View.GONE);
			}
			if (!uvOption)
			{
				uvindex_tv.setVisibility(View.GONE);
				uvdesc_tv.setVisibility(View.GONE);
			}
			return true;
		} catch (Exception exUVWarning) {
			exUVWarning.printStackTrace();
		}
		
		return true;
	}

	/**
	 * The match is exact and case-sensitive, so only "Nil." or "-" hides rows 4 and 5. A null
	 * value throws inside the try and is only logged.
	 */
	private boolean getWarning(String value) {
		try {
			View warn_header = findViewById(R.id.sum_row4);
			View warn_body = findViewById(R.id.sum_row5);

			if (value.equals("Nil.") || value.equals("-")) {
				warn_body.setVisibility(View.GONE);
				warn_header.setVisibility(View.GONE);
			} else {
				warn_body.setVisibility(View.VISIBLE);
				warn_header.setVisibility(View.VISIBLE);
			}
			return true;
		} catch (Exception exWarningView) {
			exWarningView.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * The message comes from the NoConnection string resource; the handler shows it after a run
	 * whose network check failed.
	 */
	private boolean noNet() {
		Toast.makeText(this, R.string.NoConnection,
				Toast.LENGTH_LONG).show();
		return true;
	}
	
	/**
	 * Shown by the handler when auto detect reported a fix flag of true. The Locations button uses
	 * request code 0, so returning from that screen saves the location and starts a download.
	 */
	private void noData() {
		AlertDialog.Builder issuedDemo = new AlertDialog.Builder(this);
		issuedDemo
				.setMessage(
						"Have GPS turned off? Just turn your phone on?\nHit the Locations button to add or select a location. Close and refresh in a few seconds if you use GPS and just turned your phone on.")
				.setCancelable(true)
				.setTitle("Demo Mode")
				.setPositiveButton("Locations",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent l = new Intent(Overview.this, Locations.class);
								startActivityForResult(l, 0);
							}
						}).setNegativeButton("Close",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		
		issuedDemo.create();
		issuedDemo.show();
	}
	
	/**
	 * Starts the widget's update service after each updater run, so the home screen widget can
	 * take up the new row.
	 */
	private void updateWidget()
	{
		Log.i("Info", "Update widget function");
		Intent widgetUpdateIntent = new Intent(this, Widget.UpdateService.class);
		startService(widgetUpdateIntent);
	}
	
	/*
	 * outOfRange() activates a Toast otherwise known as a popup toast to tell the user that
	 * they are currently out of detection range.
	 */
	private void outOfRange()
	{
		Toast.makeText(this, R.string.outofrange, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returning true makes the inflated menu visible.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/*
	 * rainAmount parses the rain amount and returns the '0 to ' prefix when it is above zero.
	 */
	
	public String rainAmount(String input)
	{
		// "-" or empty text is no amount and gets no prefix, as addRain shows "-" as it is.
		float rainvalue;
		try {
			rainvalue = Float.parseFloat(input);
		} catch (NumberFormatException exRain) {
			return "";
		}
		String output = "";
		// Zero or a negative amount gets no prefix; for example "0.0" returns "".
		if (rainvalue > 0.0f)
		{
			output = "0 to ";
		}
		return output;
	}
	
	
	/**
	 * Request code 0 (Locations) and 1 (Settings) are matched again in onActivityResult. Refresh
	 * starts a new background update directly, and any item returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.m_settings:
			Intent i = new Intent().setClass(this, Settings.class);
			startActivityForResult(i, 1);
			break;
		case R.id.m_about:
			Intent a = new Intent(this, about.class);
			startActivity(a);
			break;
		case R.id.m_locations:
			Intent l = new Intent(this, Locations.class);
			startActivityForResult(l, 0);
			break;
		case R.id.m_warnings:
			Intent w = new Intent(this, Warning.class);
			startActivity(w);
			break;
		case R.id.m_refresh:
			StartUp();
		}
		return true;
	} 

	/**
	 * The result code is ignored, so returning from Locations by any means saves the location and
	 * downloads again. Returning from Settings only redraws.
	 */
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		if(reqCode == 0)
		{
			updateLocationDB();
			StartUp();
		}
		else if(reqCode == 1)
		{
			try {
				updateDispContent();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}		
	
	/**
	 * Copies the chosen wmo into TimerTable row 1 without touching lastpoll; it is synchronized
	 * like the other methods that reopen myDB.
	 */
	private synchronized void updateLocationDB()
	{
		String updateTableName = "TimerTable";
		try
		{
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
		}
		catch (Exception exOpenDb)
		{
			exOpenDb.printStackTrace();
		}
		try
		{
			myDB.execSQL("UPDATE " 
					+ updateTableName 
					+ " SET wmo='" + getLocPreferences()
					+ "' WHERE _ID='1'");
		}
		catch (Exception exUpdateDb)
		{
			exUpdateDb.printStackTrace();
		}
		
		try
		{
			myDB.close();
		}
		catch (Exception exCloseDb)
		{
			exCloseDb.printStackTrace();
		}
	}
	
	/**
	 * The caller must have opened myDB. Any failure, such as a closed database or a missing row,
	 * falls back to "00001", which selects auto detect in updater.
	 */
	private String getLocPreferences()
	{
		String retVal;
		try
		{			
			Cursor d = myDB.rawQuery("SELECT * FROM " + SetLocTableName + " WHERE _ID='1'", null);
			d.moveToFirst();
			retVal = d.getString(d.getColumnIndex("wmo"));
			d.close();
		}
		catch (Exception exLocationSelect)
		{
			exLocationSelect.printStackTrace();
			retVal = "00001";
		}
		return retVal;
	}	
}
