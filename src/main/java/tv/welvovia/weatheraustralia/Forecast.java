/*
 * Shows a multi-day weather forecast read from one cached row (_ID 1) of the toptable SQLite
 * table, and refreshes that row from a web service on a background thread. onCreate creates the
 * table and a placeholder row, sets up the issue-time dialog and draws the cache. If UpdateTimer
 * reports a poll is due, StartUp shows a progress dialog and runs updater off the UI thread.
 * updater picks the device location or a stored wmo code, downloads and parses the document, and
 * writes the row and TimerTable's poll record through updateDbTable. It then messages handler,
 * which shows notices and redraws through updateContent. The myDB field is reopened and closed by
 * each database method, and every one except onCreate locks on the activity; checker and loc_fix
 * are written by the worker thread and read by the handler.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;

public class Forecast extends Activity {

	/**
	 * Holds the forecast; every query and update here targets only its row with _ID 1.
	 */
	private String					TableName;
	/**
	 * Read only by getLocPreferences, for the wmo column of its row 1.
	 */
	private String					SetLocTableName;
	public static final int			ID_DIALOG_SEARCHING = 0;
	/**
	 * Shared handle that each method reopens and closes, so it is only valid between a method's
	 * own open and close calls.
	 */
	private SQLiteDatabase			myDB;
	/**
	 * Kept after onCreate so updateContent can replace the message with the latest issue time and
	 * rebuild alert from it.
	 */
	private AlertDialog.Builder		issuedBuilder;
	private AlertDialog				alert;
	private GetLocation				location;
	private addins					prefs;
	private ScrollView				page_view;
	/**
	 * Set by updater to "net" or "nonet" before the handler runs; "nonet" makes the handler show
	 * the no-connection toast.
	 */
	private	String					checker					= "net";
	/**
	 * "00001" selects the device-location request; any other value is sent to the service as the
	 * wmo parameter.
	 */
	private	String					location_option			= "00001";
	/**
	 * Set from location.getFix() only on the location path; when true the handler opens the
	 * demo-mode dialog.
	 */
	private boolean					loc_fix					= false;
	
	/**
	 * Created while the activity is built on the UI thread, so handleMessage runs there and may
	 * touch views after the worker thread finishes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog and the toast are shown before the redraw, and both can appear for the
			// same message.
			if(loc_fix)noData();
			if(checker.contentEquals("nonet"))noNet();
			try {
				 // Redraws from the database row whether or not the download succeeded, so the
				 // cached forecast stays on screen after a failure.
				 updateContent();
			 }catch (Exception e){
			    	e.printStackTrace();
			 }
		 }
	};
	
	/**
	 * Reads the alert field at click time, so it shows whichever dialog updateContent built last.
	 */
	private View.OnClickListener mIssued = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			alert.show();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById below, which would otherwise return null.
		setContentView(R.layout.forecast);
		myDB = null;
		
		TableName = "toptable";
		SetLocTableName = "set_location_table";
		
		/************************************************ 
		 * Create the table
		 ***********************************************/
		 try {	
			 // MODE_PRIVATE keeps the database file private to the app; the same name is opened by
			 // every method that reads or writes the forecast.
			 myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
	            
	           //Create the forecast table
			 myDB.execSQL("CREATE TABLE IF NOT EXISTS "
					 + TableName
					 + "(_ID INTEGER PRIMARY KEY, stitch VARCHAR, time_zone VARCHAR, lat VARCHAR, "
					 + "lng VARCHAR, station VARCHAR, fc_station VARCHAR, sum_issued VARCHAR, warn_desc VARCHAR, "
					 + "warn_sum VARCHAR, forecast_for_td VARCHAR, forecast_td VARCHAR, forecast_for_tm VARCHAR, "
					 + "forecast_tm VARCHAR, fire_alert VARCHAR, uv_alert VARCHAR, station_id VARCHAR, otime VARCHAR, odate VARCHAR, "
					 + "temp VARCHAR, app_temp VARCHAR, hum VARCHAR, wind_dir VARCHAR, wind_kph VARCHAR, "
					 + "press VARCHAR, dewpoint VARCHAR, rainsince VARCHAR, uvvalue VARCHAR, min_temp VARCHAR, "
					 + "min_time VARCHAR, max_temp VARCHAR, max_time VARCHAR, maxwind_kph VARCHAR, maxwind_dir VARCHAR, "
					 + "maxwind_time VARCHAR, fc_issed_date VARCHAR, fc_issue_time VARCHAR, date0 VARCHAR, min0 VARCHAR, "
					 + "max0 VARCHAR, sum0 VARCHAR, icon0 VARCHAR, rain_chance0 VARCHAR, rain_amount0 VARCHAR, "
					 + "sunrise0 VARCHAR, sunset0 VARCHAR, date1 VARCHAR, min1 VARCHAR, max1 VARCHAR, "
					 + "sum1 VARCHAR, icon1 VARCHAR, rain_chance1 VARCHAR, rain_amount1 VARCHAR, sunrise1 VARCHAR, "
					 + "sunset1 VARCHAR, date2 VARCHAR, min2 VARCHAR, max2 VARCHAR, sum2 VARCHAR, "
					 + "icon2 VARCHAR, date3 VARCHAR, min3 VARCHAR, max3 VARCHAR, sum3 VARCHAR, "
					 + "icon3 VARCHAR, date4 VARCHAR, min4 VARCHAR, max4 VARCHAR, sum4 VARCHAR, "
					 + "icon4 VARCHAR, date5 VARCHAR, min5 VARCHAR, max5 VARCHAR, sum5 VARCHAR, "
					 + "icon5 VARCHAR, date6 VARCHAR, min6 VARCHAR, max6 VARCHAR, sum6 VARCHAR, "
					 + "icon6 VARCHAR, date7 VARCHAR, min7 VARCHAR, max7 VARCHAR, sum7 VARCHAR, "
					 + "icon7 VARCHAR, state_code VARCHAR, fc_issue VARCHAR, wind_gust VARCHAR);");
			
		    } catch(Exception e) {
			   	 	// If opening failed, myDB stays null and each later step throws into its own
			   	 	// catch block, leaving the activity mostly unset.
			   	 	Log.e("DB create Error", "Error", e);  //Log Error 
		     
		    }
		    /************************************************ 
			 * Update the table with dummy info
			 ***********************************************/
		    try {
				 //Insert details
				 myDB.execSQL("INSERT OR IGNORE INTO "
				   + TableName
				   + " (_ID, stitch, station) VALUES (1, 'lilo', 'Updating...');");
				 
		    } catch(Exception e) {
			   	 	// INSERT OR IGNORE leaves an existing row 1 untouched, so on later launches
			   	 	// the cached forecast survives and only the first run stores "Updating..." as
			   	 	// the station.
			   	 	Log.e("Make first row Error", "Error", e);  //Log Error
		    }
		    /************************************************ 
			 * Get the top table
			 ***********************************************/
		    try {
		    // Row 1 always exists after the insert above, so moveToFirst lands on it and the
		    // issue-time column can be read for the dialog.
		    Cursor c = myDB.rawQuery("SELECT * FROM " + TableName + " WHERE _ID='1'", null);
	        c.moveToFirst();
		    // Closed here because the row is already loaded into the cursor; each later method
		    // reopens the database for itself.
		    myDB.close();
		    prefs = new addins(this);
				
		    View tableview = findViewById(R.id.TableLayoutf2);
	        
	        // On a first run fc_issue_time is still NULL, so the dialog starts with no message
	        // until updateContent resets it.
	        issuedBuilder = new AlertDialog.Builder(this);
	        issuedBuilder.setMessage(c.getString(c.getColumnIndex("fc_issue_time")))
	               .setCancelable(true)
	               .setPositiveButton("Visit BoM", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   
       					Intent viewBOM = new Intent(Intent.ACTION_VIEW, 
           		  			Uri.parse("http://www.bom.gov.au"));
       					startActivity(viewBOM);
	
	                   }})
	            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }});
	            alert = issuedBuilder.create();
	            try {
		            // Tapping the forecast table shows the issue-time dialog through mIssued.
		            tableview.setOnClickListener(mIssued);
	            }catch(Exception exIssuedDialog) {
	            	exIssuedDialog.printStackTrace();
	            }
	        
	        c.close();
			
			/************************************************ 
			 * new classes
			 ***********************************************/
			location =  new GetLocation(this);
			
			
			// page_view must be assigned before updateContent, which sets its background every
			// time it runs.
			page_view = (ScrollView)findViewById(R.id.forecast_scroll);
			page_view.setBackgroundResource(prefs.getBackground());
			// Only API levels above HONEYCOMB get the rounded blue min and red max backgrounds for
			// all eight days; older devices keep the layout's own backgrounds.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				findViewById(R.id.day0min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day1min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day0max).setBackgroundResource(R.drawable.redrightrectangle12);
				findViewById(R.id.day1max).setBackgroundResource(R.drawable.redrightrectangle12);
				findViewById(R.id.day2min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day3min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day2max).setBackgroundResource(R.drawable.redrightrectangle12);
				findViewById(R.id.day3max).setBackgroundResource(R.drawable.redrightrectangle12);
				findViewById(R.id.day4min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day5min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day4max).setBackgroundResource(R.drawable.redrightrectangle12);
				findViewById(R.id.day5max).setBackgroundResource(R.drawable.redrightrectangle12);
				findViewById(R.id.day6min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day7min).setBackgroundResource(R.drawable.blueleftrectange12);
				findViewById(R.id.day6max).setBackgroundResource(R.drawable.redrightrectangle12);
				findViewById(R.id.day7max).setBackgroundResource(R.drawable.redrightrectangle12);
			}
			
			/************************************************ 
			 * do the updating
			 ***********************************************/
			updateContent();
			
		}catch (Exception e){
			// Any failure in this block skips the setup steps after it, but the timer check below
			// still runs.
			e.printStackTrace();
		}	
		
		/************************************************ 
    	 * Send to the timer to see if we need to update
    	 ***********************************************/
        
		UpdateTimer timer = new UpdateTimer(this);
        // StartUp is called only when UpdateTimer reports that a poll is due; otherwise the cached
        // row is what stays on screen.
        if(timer.updateTimer()) {
        	StartUp();
        }
		
	}
	
	/************************************************ 
	 * Set the Dialog that pops up when we update
	 ***********************************************/
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case ID_DIALOG_SEARCHING:
            // The indeterminate spinner stays up until the worker thread dismisses it in StartUp.
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage("Updating. Please wait...");
            progressDialog.setIndeterminate(true);
            // Cancelling only hides the dialog; the worker thread keeps running and still posts
            // its result.
            progressDialog.setCancelable(true);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
	/**
	 * Shows the progress dialog, then runs updater on a new thread so the network and database
	 * work stays off the UI thread.
	 */
	private void StartUp() {
		showDialog(ID_DIALOG_SEARCHING);
		 new Thread(new Runnable() {
		     public void run() {
		            updater();
			    	try {
			    		// Wrapped because dismissDialog can throw, for example after the user has
			    		// cancelled the dialog; such a failure is only logged.
			    		dismissDialog(ID_DIALOG_SEARCHING); 
			    	}catch(Exception exDiag){
			    		exDiag.printStackTrace();
			    	}
		     }
		 }).start();
	}
	/**
	 * Runs on the worker thread. It reads the location choice, resets the status flags, downloads
	 * and stores the forecast, and always ends by messaging the handler.
	 */
	public void updater() {
		synchronized (this) {
		// myDB is a field the UI thread reopens and closes too: hold the lock while this thread uses it.
		try {    
			 myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
			 // getLocPreferences queries myDB, so it must run between this open and the close
			 // below; on any error it returns "00001", the location mode.
			 location_option = getLocPreferences();
			 myDB.close();
		}catch(Exception exOpenDb) {
    		exOpenDb.printStackTrace();
    	}
		}
		
		/*
		 * Check for network and connection
		 */
		loc_fix = false;
		// Reset on every run so a "nonet" from an earlier poll does not show the toast again.
		checker = "net";
		/*
		 * Create URL
		 */
		String strUrl = "http://weather.forecast-service.example/top_getapi.php?";
		if(!NetCheckerHelper.netCheckerHelper()){
			// With no network nothing is downloaded, and the handler just redraws the old row
			// after showing the toast.
			checker = "nonet";
		}else{
		
			Document holddoc = null;
			try { 
				// The location path appends whatever query string GetLocation produces after the
				// "?" of the base URL.
				if(location_option.equals("00001")) {
					location.updateLocation();
					strUrl += location.getLocation();
					loc_fix = location.getFix();
					holddoc = DownloadRSS2.getRSS(strUrl);

				}else {
					// For example, a stored option "12345" produces a URL ending in "?wmo=12345".
					holddoc = DownloadRSS2.getRSS(strUrl + "wmo=" + location_option);
				}
			}catch (Exception erun) {
				erun.printStackTrace();
			}
			 // holddoc stays null if the download threw, and the row is then left as it is (DocParse
			 // would give "" for every field); any failure in parsing or storing is caught here,
			 // and the handler still redraws the cached row.
			 try {
			    String[] xml_ver;
			    
			    if (holddoc != null) {
			    	// updateDbTable reads indexes 0 to 85, so the array needs at least 86 entries.
			    	// A shorter one throws while the SQL text is still being built, and the row is
			    	// left unchanged.
			    	xml_ver = DocParse.readFields(holddoc);
			    	updateDbTable(xml_ver);
			    }
			    
			 }catch (Exception exUpdate) {
				 	exUpdate.printStackTrace();
			 }
		}
	    // Sent on every path, including no network and failed downloads, so the handler always
	    // redraws and the user always gets a result.
	    handler.sendEmptyMessage(0);
		
	}
	/************************************************ 
	 * Update the table
	 ***********************************************/
	private synchronized void updateDbTable(String[] xml_hold){
		// Row 1 of TimerTable records the time of the last poll and the wmo used, which the update
		// timer can compare against.
		String updateTableName = "TimerTable";
		
	    try {    
			 myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
		}catch(Exception exOpenDb) {
    		exOpenDb.printStackTrace();
    	}
		
		 try {
			 // Escape single quotes so downloaded text can't break the SQL literals
			 xml_hold = xml_hold.clone();
			 for (int i = 0; i < xml_hold.length; i++) {
				 // Doubling quotes keeps each value inside its SQL literal; for example, Sun's
				 // becomes Sun''s. A null entry is written as the four letters null.
				 if (xml_hold[i] != null) xml_hold[i] = xml_hold[i].replace("'", "''");
			 }
				
			 // The array order from DocParse must match this index-to-column mapping exactly; the
			 // last three entries are fc_issue, wind_gust and state_code, in that order.
			 myDB.execSQL("UPDATE " + TableName
					 + " SET time_zone='" +xml_hold[0]+ "'"
					+ ",lat='" +xml_hold[1]+ "'"
					+ ",lng='" +xml_hold[2]+ "'"
					+ ",station='" +xml_hold[3]+ "'"
					+ ",fc_station='" +xml_hold[4]+ "'"
					+ ",sum_issued='" +xml_hold[5]+ "'"
					+ ",warn_desc='" +xml_hold[6]+ "'"
					+ ",warn_sum='" +xml_hold[7]+ "'"
					+ ",forecast_for_td='" +xml_hold[8]+ "'"
					+ ",forecast_td='" +xml_hold[9]+ "'"
					+ ",forecast_for_tm='" +xml_hold[10]+ "'"
					+ ",forecast_tm='" +xml_hold[11]+ "'"
					+ ",fire_alert='" +xml_hold[12]+ "'"
					+ ",uv_alert='" +xml_hold[13]+ "'"
					+ ",station_id='" +xml_hold[14]+ "'"
					+ ",otime='" +xml_hold[15]+ "'"
					+ ",odate='" +xml_hold[16]+ "'"
					+ ",temp='" +xml_hold[17]+ "'"
					+ ",app_temp='" +xml_hold[18]+ "'"
					+ ",hum='" +xml_hold[19]+ "'"
					+ ",wind_dir='" +xml_hold[20]+ "'"
					+ ",wind_kph='" +xml_hold[21]+ "'"
					+ ",press='" +xml_hold[22]+ "'"
					+ ",dewpoint='" +xml_hold[23]+ "'"
					+ ",rainsince='" +xml_hold[24]+ "'"
					+ ",uvvalue='" +xml_hold[25]+ "'"
					+ ",min_temp='" +xml_hold[26]+ "'"
					+ ",min_time='" +xml_hold[27]+ "'"
					+ ",max_temp='" +xml_hold[28]+ "'"
					+ ",max_time='" +xml_hold[29]+ "'"
					+ ",maxwind_kph='" +xml_hold[30]+ "'"
					+ ",maxwind_dir='" +xml_hold[31]+ "'"
					+ ",maxwind_time='" +xml_hold[32]+ "'"
					+ ",fc_issed_date='" +xml_hold[33]+ "'"
					+ ",fc_issue_time='" +xml_hold[34]+ "'"
					+ ",date0='" +xml_hold[35]+ "'"
					+ ",min0='" +xml_hold[36]+ "'"
					+ ",max0='" +xml_hold[37]+ "'"
					+ ",sum0='" +xml_hold[38]+ "'"
					+ ",icon0='" +xml_hold[39]+ "'"
					+ ",rain_chance0='" +xml_hold[40]+ "'"
					+ ",rain_amount0='" +xml_hold[41]+ "'"
					+ ",sunrise0='" +xml_hold[42]+ "'"
					+ ",sunset0='" +xml_hold[43]+ "'"
					+ ",date1='" +xml_hold[44]+ "'"
					+ ",min1='" +xml_hold[45]+ "'"
					+ ",max1='" +xml_hold[46]+ "'"
					+ ",sum1='" +xml_hold[47]+ "'"
					+ ",icon1='" +xml_hold[48]+ "'"
					+ ",rain_chance1='" +xml_hold[49]+ "'"
					+ ",rain_amount1='" +xml_hold[50]+ "'"
					+ ",sunrise1='" +xml_hold[51]+ "'"
					+ ",sunset1='" +xml_hold[52]+ "'"
					+ ",date2='" +xml_hold[53]+ "'"
					+ ",min2='" +xml_hold[54]+ "'"
					+ ",max2='" +xml_hold[55]+ "'"
					+ ",sum2='" +xml_hold[56]+ "'"
					+ ",icon2='" +xml_hold[57]+ "'"
					+ ",date3='" +xml_hold[58]+ "'"
					+ ",min3='" +xml_hold[59]+ "'"
					+ ",max3='" +xml_hold[60]+ "'"
					+ ",sum3='" +xml_hold[61]+ "'"
					+ ",icon3='" +xml_hold[62]+ "'"
					+ ",date4='" +xml_hold[63]+ "'"
					+ ",min4='" +xml_hold[64]+ "'"
					+ ",max4='" +xml_hold[65]+ "'"
					+ ",sum4='" +xml_hold[66]+ "'"
					+ ",icon4='" +xml_hold[67]+ "'"
					+ ",date5='" +xml_hold[68]+ "'"
					+ ",min5='" +xml_hold[69]+ "'"
					+ ",max5='" +xml_hold[70]+ "'"
					+ ",sum5='" +xml_hold[71]+ "'"
					+ ",icon5='" +xml_hold[72]+ "'"
					+ ",date6='" +xml_hold[73]+ "'"
					+ ",min6='" +xml_hold[74]+ "'"
					+ ",max6='" +xml_hold[75]+ "'"
					+ ",sum6='" +xml_hold[76]+ "'"
					+ ",icon6='" +xml_hold[77]+ "'"
					+ ",date7='" +xml_hold[78]+ "'"
					+ ",min7='" +xml_hold[79]+ "'"
					+ ",max7='" +xml_hold[80]+ "'"
					+ ",sum7='" +xml_hold[81]+ "'"
					+ ",icon7='" +xml_hold[82]+ "'"
					+ ",fc_issue='" + xml_hold[83] + "'"
					+ ",wind_gust='" + xml_hold[84] + "'"
					+ ",state_code='" + xml_hold[85] + "' "
					+ " WHERE _ID='1'");
					    		
		     
		}catch(Exception exUpdateDb) {
	    	// A failed forecast update is only logged, and execution continues, so lastpoll is
	    	// still recorded below.
	    	exUpdateDb.printStackTrace();
	    }
	
		 	// Sets the Calendar from a new Date, which gives the current time in epoch
		 	// milliseconds.
		 	Calendar	curTime = Calendar.getInstance();
	        Date        sessionEnd = new Date();
	   	    curTime.setTime(sessionEnd);
	   	    long         timeInMilli = curTime.getTimeInMillis();
			try {
		        // Called while myDB is still open from the start of this method, since
		        // getLocPreferences reads through it.
		        String wmo_hold = getLocPreferences();
		        
				myDB.execSQL("UPDATE " + updateTableName 
				+ " SET lastpoll='" + timeInMilli + "'"
				+ ",wmo='" + wmo_hold + "'"
				+ " WHERE _ID='1'");
						    		
			     
			}catch(Exception exUpdateDb) {
		    	exUpdateDb.printStackTrace();
		    }
		 
		
		try {
			// Closed last, after both updates, so the two UPDATE statements above share one open
			// handle.
			myDB.close();
		}catch(Exception exCloseDb) {
			exCloseDb.printStackTrace();
		}
		
		
	}
	
	/**
	 * Redraws every view from row 1 on the UI thread. It is called from onCreate, onResume, the
	 * handler and the settings result, and it locks so it cannot overlap a database write.
	 */
	private synchronized void updateContent() {
		
	    
		try {   
	    myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
		}catch(Exception exOpenDb) {
    		exOpenDb.printStackTrace();
    	}
        
        // If the open above failed, myDB may be closed or null and this query throws to the
        // caller, which catches it in each calling method.
        Cursor				c = myDB.rawQuery("SELECT * FROM " + TableName + " WHERE _ID='1'", null);
        c.moveToFirst();
        
	    /************************************************ 
	     * Close the database we have it all now
	     ***********************************************/
        try {
			// The cursor keeps the loaded row after the database is closed and is used until the
			// end of the method.
			myDB.close();
		}catch(Exception exCloseDb) {
			exCloseDb.printStackTrace();
		}
		
		
		
		String		station_str;
		
		// Reapplied on every redraw so a background chosen in Settings shows up on return or on
		// resume.
		page_view.setBackgroundResource(prefs.getBackground());
	    
		boolean		temp_option;
		// Passed to every functions.addDeg call so all temperatures use the same unit option.
		temp_option = prefs.getTemp();
		
		station_str =  c.getString(c.getColumnIndex("fc_station"));
		// An empty or null fc_station means the cached row holds no forecast for this place, and
		// the out-of-range toast is shown instead.
		if(station_str != null && !station_str.equals("")) {
		
		/*
		 * Forecast Box
		 */
		issuedBuilder.setMessage(c.getString(c.getColumnIndex("fc_issue_time")));
        // Rebuilt so the next tap on the table shows the current issue time rather than the one
        // from onCreate.
        alert = issuedBuilder.create();
		
		
		// Each day has its own try block, so a bad value or missing view for one day does not stop
		// the other days from drawing.
		try {
			 /*
			  * Station Name
			  */
			 ((TextView) findViewById(R.id.fc_station)).setText(station_str);
			((TextView) findViewById(R.id.day0min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min0")),temp_option,0));
			((TextView) findViewById(R.id.day0max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max0")),temp_option,0));
			((TextView) findViewById(R.id.day0day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date0"))));
			((TextView) findViewById(R.id.day0sum)).setText(c.getString(c.getColumnIndex("sum0")));
			((ImageView) findViewById(R.id.day0icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon0")),functions.dayNight(c.getString(c.getColumnIndex("fc_issue")))));
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike day 0, whose icon variant comes from functions.dayNight on fc_issue, days 1 to 7
		// always pass "0" to iconResolve.icon.
		try {
			((TextView) findViewById(R.id.day1min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min1")),temp_option,0));
			((TextView) findViewById(R.id.day1max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max1")),temp_option,0));
			((TextView) findViewById(R.id.day1day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date1"))));
			((TextView) findViewById(R.id.day1sum)).setText(c.getString(c.getColumnIndex("sum1")));
			((ImageView) findViewById(R.id.day1icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon1")),"0"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			((TextView) findViewById(R.id.day2min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min2")),temp_option,0));
			((TextView) findViewById(R.id.day2max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max2")),temp_option,0));
			((TextView) findViewById(R.id.day2day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date2"))));
			((TextView) findViewById(R.id.day2sum)).setText(c.getString(c.getColumnIndex("sum2")));
			((ImageView) findViewById(R.id.day2icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon2")),"0"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			((TextView) findViewById(R.id.day3min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min3")),temp_option,0));
			((TextView) findViewById(R.id.day3max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max3")),temp_option,0));
			((TextView) findViewById(R.id.day3day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date3"))));
			((TextView) findViewById(R.id.day3sum)).setText(c.getString(c.getColumnIndex("sum3")));
			((ImageView) findViewById(R.id.day3icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon3")),"0"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			((TextView) findViewById(R.id.day4min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min4")),temp_option,0));
			((TextView) findViewById(R.id.day4max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max4")),temp_option,0));
			((TextView) findViewById(R.id.day4day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date4"))));
			((TextView) findViewById(R.id.day4sum)).setText(c.getString(c.getColumnIndex("sum4")));
			((ImageView) findViewById(R.id.day4icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon4")),"0"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			((TextView) findViewById(R.id.day5min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min5")),temp_option,0));
			((TextView) findViewById(R.id.day5max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max5")),temp_option,0));
			((TextView) findViewById(R.id.day5day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date5"))));
			((TextView) findViewById(R.id.day5sum)).setText(c.getString(c.getColumnIndex("sum5")));
			((ImageView) findViewById(R.id.day5icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon5")),"0"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			((TextView) findViewById(R.id.day6min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min6")),temp_option,0));
			((TextView) findViewById(R.id.day6max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max6")),temp_option,0));
			((TextView) findViewById(R.id.day6day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date6"))));
			((TextView) findViewById(R.id.day6sum)).setText(c.getString(c.getColumnIndex("sum6")));
			((ImageView) findViewById(R.id.day6icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon6")),"0"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// An empty min7 hides the whole eighth-day row. A NULL min7, as in the placeholder
			// row, throws here and leaves the row's visibility as it was.
			if(!c.getString(c.getColumnIndex("min7")).equals("")) {
				((TextView) findViewById(R.id.day7min)).setText(functions.addDeg(c.getString(c.getColumnIndex("min7")),temp_option,0));
				((TextView) findViewById(R.id.day7max)).setText(functions.addDeg(c.getString(c.getColumnIndex("max7")),temp_option,0));
				((TextView) findViewById(R.id.day7day)).setText(functions.dateToDay(c.getString(c.getColumnIndex("date7"))));
				((TextView) findViewById(R.id.day7sum)).setText(c.getString(c.getColumnIndex("sum7")));
				((ImageView) findViewById(R.id.day7icon)).setImageResource(iconResolve.icon(c.getString(c.getColumnIndex("icon7")),"0"));
				
				// Set again here because an earlier redraw may have hidden the row and its cells.
				findViewById(R.id.day7min).setVisibility(View.VISIBLE);
				findViewById(R.id.day7max).setVisibility(View.VISIBLE);
				findViewById(R.id.day7day).setVisibility(View.VISIBLE);
				findViewById(R.id.day7sum).setVisibility(View.VISIBLE);
				findViewById(R.id.day7icon).setVisibility(View.VISIBLE);
				
				findViewById(R.id.TableRowf9).setVisibility(View.VISIBLE);
			}else {
				findViewById(R.id.TableRowf9).setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		}else {
			// An empty or NULL fc_station means the row holds no forecast, so none of the day
			// views are changed.
			outOfRange();
		
		}
		// Closed only after every read, because the cursor is used to the end even though the
		// database is already closed.
		c.close();
	}
	/**
	 * Setting resource 0 removes the scroll view's background and releases its reference to the
	 * drawable.
	 */
	void unbind() {
        if (page_view != null) {
            try {
            	page_view.setBackgroundResource(0);
            } catch (Exception exClear) {
            	exClear.printStackTrace();
            }
        }
        
    }
	@Override
    public void onDestroy() {
		super.onDestroy();
        System.gc();
    }
	@Override
	public void onPause() {
		super.onPause();
		System.gc();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		try {
			// Redraws from the cache on each return to the screen, which picks up a row written by
			// a finished background poll.
			updateContent();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void noData() {
		
		 AlertDialog.Builder issuedDemo = new AlertDialog.Builder(this);
		 // The Locations button starts Locations with request code 0, so onActivityResult stores
		 // the chosen wmo and starts a new poll.
		 issuedDemo.setMessage("Have GPS turned off? Just turn your phone on?\nHit the Locations button to add or select a location. Close and refresh in a few seconds if you use GPS and just turned your phone on.")
	               .setCancelable(true)
	               .setTitle("Demo Mode")
	               .setPositiveButton("Locations", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   Intent l = new Intent(Forecast.this, Locations.class);
			       			startActivityForResult(l, 0);
		   	               }
		   	            })
	            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                   }});
		 issuedDemo.create();
		 issuedDemo.show();
	}
	private void outOfRange() {
		// Shown instead of a forecast when the cached row has no station.
		Toast.makeText(this, R.string.outofrange, Toast.LENGTH_LONG).show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
	}
	private boolean noNet() {
		Toast.makeText(this, R.string.NoConnection, Toast.LENGTH_LONG).show();
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.m_settings:
        	//Settings
        	Intent i = new Intent(this, Settings.class);
        	// Request code 1 makes onActivityResult only redraw, with no new download.
        	startActivityForResult(i, 1);

            return true;
        case R.id.m_about:
        	//About
        	Intent a = new Intent(this, about.class);
            startActivity(a);
            return true;
        case R.id.m_locations:
        	//Location
			Intent l = new Intent(this, Locations.class);
	    	// Request code 0 leads to a wmo update and a fresh poll in onActivityResult.
	    	startActivityForResult(l, 0);
            return true;
        case R.id.m_warnings:
        	//Warnings
        	Intent w = new Intent(this, Warning.class);
	    	startActivity(w);
            return true;
        case R.id.m_refresh:
        	//Refresh
        	StartUp();
            return true;
        default:
            // Unlisted items are also reported as handled.
            return true;
        }
	}
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
	  super.onActivityResult(reqCode, resCode, data);
	  // Runs whatever the result code is, so closing Locations always saves the current wmo and
	  // starts a download.
	  if(reqCode == 0) {
		  updateLocationDB();
		  StartUp();
	  }else if(reqCode == 1) {
		  // Settings only change how the data is shown, so the cached row is just redrawn.
		  updateContent();
	  }
	}
	/**
	 * Writes only the wmo column of TimerTable row 1 and leaves lastpoll alone; it locks like the
	 * other methods that reopen myDB.
	 */
	private synchronized void updateLocationDB() {
		String updateTableName = "TimerTable";

	    try {    
			 myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
		}catch(Exception exOpenDb) {
    		exOpenDb.printStackTrace();
    	}
		 	
		 	try {
		        // Reads through myDB, which is open at this point.
		        String wmo_hold = getLocPreferences();
		        
				myDB.execSQL("UPDATE " + updateTableName 
				+ " SET wmo='" + wmo_hold + "'"
				+ " WHERE _ID='1'");
						    		
			     
			}catch(Exception exUpdateDb) {
		    	exUpdateDb.printStackTrace();
		    }
		 
		
		try {
			myDB.close();
		}catch(Exception exCloseDb) {
			exCloseDb.printStackTrace();
		}
	}
	/**
	 * The caller must have myDB open. It returns the wmo column of set_location_table row 1, or
	 * "00001" if the table, the row or the query fails.
	 */
	private String getLocPreferences() {
		String		wmo_hold;

		Cursor d = null;
		try {
			d = myDB.rawQuery("SELECT * FROM " + SetLocTableName + " WHERE _ID='1'", null);
			d.moveToFirst();
			  wmo_hold = d.getString(d.getColumnIndex("wmo"));
		}catch(Exception exLocationSelect) {
			wmo_hold = "00001";
	    	exLocationSelect.printStackTrace();
	    }finally {
	    	// Runs on success and on failure, so the cursor is never left open.
	    	if (d != null) d.close();
	    }
		
		return wmo_hold;
		
	}
	
	}
