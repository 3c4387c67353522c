package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Document;

public class Precise extends Activity {
	public static final int ID_DIALOG_SEARCHING = 0;
	private String TableName;
	private ScrollView page_view;
	private addins prefs;
	private GetLocation location;
	private String checker = "net", location_option = "00001";
	private boolean loc_fix = false;
	private SQLiteDatabase myDB; 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.precise);
		myDB = null;
		TableName = "toptable";
		
		//create database if not existing
		try {
        	// If opening fails, myDB stays null and every statement that follows throws into its
        	// own catch.
        	myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null); 
  			myDB.execSQL("CREATE TABLE IF NOT EXISTS " + TableName
  					+ "(_ID INTEGER PRIMARY KEY, stitch VARCHAR, time_zone VARCHAR, lat VARCHAR, lng VARCHAR, station VARCHAR, fc_station VARCHAR, sum_issued VARCHAR, warn_desc VARCHAR, warn_sum VARCHAR, forecast_for_td VARCHAR, forecast_td VARCHAR, forecast_for_tm VARCHAR, forecast_tm VARCHAR, fire_alert VARCHAR, uv_alert VARCHAR, station_id VARCHAR, otime VARCHAR, odate VARCHAR, temp VARCHAR, app_temp VARCHAR, hum VARCHAR, wind_dir VARCHAR, wind_kph VARCHAR, press VARCHAR, dewpoint VARCHAR, rainsince VARCHAR, uvvalue VARCHAR, min_temp VARCHAR, min_time VARCHAR, max_temp VARCHAR, max_time VARCHAR, maxwind_kph VARCHAR, maxwind_dir VARCHAR, maxwind_time VARCHAR, fc_issed_date VARCHAR, fc_issue_time VARCHAR, date0 VARCHAR, min0 VARCHAR, max0 VARCHAR, sum0 VARCHAR, icon0 VARCHAR, rain_chance0 VARCHAR, rain_amount0 VARCHAR, sunrise0 VARCHAR, sunset0 VARCHAR, date1 VARCHAR, min1 VARCHAR, max1 VARCHAR, sum1 VARCHAR, icon1 VARCHAR, rain_chance1 VARCHAR, rain_amount1 VARCHAR, sunrise1 VARCHAR, sunset1 VARCHAR, date2 VARCHAR, min2 VARCHAR, max2 VARCHAR, sum2 VARCHAR, icon2 VARCHAR, date3 VARCHAR, min3 VARCHAR, max3 VARCHAR, sum3 VARCHAR, icon3 VARCHAR, date4 VARCHAR, min4 VARCHAR, max4 VARCHAR, sum4 VARCHAR, icon4 VARCHAR, date5 VARCHAR, min5 VARCHAR, max5 VARCHAR, sum5 VARCHAR, icon5 VARCHAR, date6 VARCHAR, min6 VARCHAR, max6 VARCHAR, sum6 VARCHAR, icon6 VARCHAR, date7 VARCHAR, min7 VARCHAR, max7 VARCHAR, sum7 VARCHAR, icon7 VARCHAR, state_code VARCHAR, fc_issue VARCHAR, wind_gust VARCHAR);");
        } catch (Exception e) {
     	   Log.e("DB create Error", "Error", e);
        }
		//fill in initial table row
		try {
        	// The later UPDATE and SELECT statements only touch _ID 1, so that row must exist
        	// first. OR IGNORE keeps the stored row on later launches. The "Updating..." station
        	// marks a row that has never been filled, and updateDisplay checks for it.
        	myDB.execSQL("INSERT OR IGNORE INTO " + TableName
        			+ " (_ID, stitch, station) VALUES (1, 'lilo', 'Updating...');");
        } catch (Exception e) {
     	    Log.e("Make first row Error", "Error", e);
        }
		
		//set up the preference reader
		prefs = new addins(this); 
		
		//close db
		try{
			// Every later method reopens and closes the database itself, so it is not left open
			// between calls.
			myDB.close();
		} catch (Exception e){
			Log.e("Error", "Error", e);
		}		
		
		//create location finder and display for page
		try {
			location = new GetLocation(this);
			page_view = (ScrollView) findViewById(R.id.precise_scroll);
			page_view.setBackgroundResource(prefs.getBackground());
			
			registerForContextMenu(findViewById(R.id.RelativeLayout03));
			
			//update display
			updateDisplay();
			// Run after updateDisplay, and again from the handler, so row visibility follows the
			// latest stored values.
			maximumShow();			
			
		} catch (Exception e) {
			Log.e("Error", "Error", e);	
		} 
		
		/*the following functions check for when the timer has expired to determine whether
		 *the rss feed needs to be retrieved again or not
		 */
		UpdateTimer timer = new UpdateTimer(this);
		// UpdateTimer decides whether the stored data is old enough to fetch again. Otherwise only
		// the stored row is shown.
		if(timer.updateTimer()){ //if it is time to download information, do so
			StartUp();
		}
	}
	
	/** The handler receives a message from the end of the thread and refreshes the display 
	 *  string of text ready for view by textviews. */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(loc_fix){ //check whether location retrieved by GPS
				noData(); //display Message no site selected
			} 
			updateDisplay(); //show updated information
			maximumShow();
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if(id == ID_DIALOG_SEARCHING) {			
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("Updating. Please wait...");
			progressDialog.setIndeterminate(true);
			// Cancelling only closes the dialog. The update thread keeps running and still sends
			// its message.
			progressDialog.setCancelable(true);
		} else {
		    dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	
	/** Thread start for updating information in the background, triggers progress dialog */
	private void StartUp() {
		showDialog(ID_DIALOG_SEARCHING);		  	
		Runnable runnable;
		runnable = new Runnable() { 
			public void run() {
		    	updater(); //retrieve updated information into the database
		    	try {
		    		// Runs on the worker thread after updater returns. Any exception from it is
		    		// only printed.
		    		dismissDialog(ID_DIALOG_SEARCHING);
		    	} catch (Exception exDiag){
		    		exDiag.printStackTrace();
		    	}
			} //end of run()
		}; //end of Runnable
		Thread thread = new Thread(runnable);
		thread.start();
	}
	
	/**The following methods handle the context menu that relates to 24 and 72 hour
	 *observations data
	 */
	
	//Inflates the menu
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  super.onCreateContextMenu(menu, v, menuInfo);
	  MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.context_menu, menu);
	  menu.setHeaderTitle("Past Observations");
	}
	
	/** Executed when an item from the menu is selected */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		boolean handled = true;
		 switch (item.getItemId()) {
		 	case R.id.hour24: 
		 		Intent i = new Intent(this, Twofour.class);
				startActivity(i);
		  		break;
		 	case R.id.hour72: 
		 		Intent b = new Intent(this, Seventwo.class);
				startActivity(b);
			  	break;
		 	default:
		   		handled = super.onContextItemSelected(item);
		 }
		 return handled;
	}
	
	/** called by the Startup thread. updater is the main method for retrieving 
	 *  information needed from the weather server and maybe GPS
	 */
	public void updater(){
    	synchronized (this) {
    	// myDB is a field the UI thread reopens and closes too: hold the lock while this thread uses it.
    	try {
    	  		myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null); 
    	  		// getLocPreferences reads through myDB, so it has to run between this open and
    	  		// close. If the read fails it returns "00001", which selects GPS.
    	  		location_option = getLocPreferences();
    			myDB.close();    	  		
    	  	} catch (Exception exOpenDb){
    	   		exOpenDb.printStackTrace();
    	}
    	}
    	// Reset on every update. The handler shows the noData dialog only when this update's GPS
    	// lookup sets it.
    	loc_fix = false;
    	
    	String holdurl = "http://weather.example/top_getapi.php?";

    	// "00001" selects GPS. Any other value is sent to the server as the wmo parameter.
    	if(location_option.equals("00001")){ //GPS method being used
    		location.updateLocation();
    		holdurl += location.getLocation();
    		loc_fix = location.getFix();
    	} else {
    		holdurl += "wmo=" + location_option;
    	}
    	
    	// Reset on every update. A "nonet" value makes updateDisplay show the no-connection toast
    	// instead of the fields.
    	checker = "net"; //assume net is available
    	
    	//the following tells whether a connection is available
    	if(!NetCheckerHelper.netCheckerHelper()){
    		checker = "nonet"; //no net is prominent, pass to nonet string
    	} else {
    		//wifi or mobile is available
    		Document holddoc = null;
    		try {
    			// If the download fails, holddoc stays null and is not parsed (DocParse would give ""
    			// for every field): the stored row keeps its old values.
    			holddoc = DownloadRSS2.getRSS(holdurl);
    		} catch (IOException erun){
    			erun.printStackTrace();
    		}
    		
    		try {
    			if (holddoc != null) {
    				String[] xml_ver = DocParse.readFields(holddoc);
    				updateDbTable(xml_ver);
    			}
    		} catch (Exception exUpdate) {
    			exUpdate.printStackTrace();
    		}
    	}
		// Always sent, even after a failure, so the display refresh and the GPS dialog run through
		// the handler rather than on this worker thread.
		handler.sendEmptyMessage(0);
	}
	
	/**Updater calls here to update db with XML information from the server */
	private synchronized void updateDbTable(String[] xml_hold){
		String updateTableName = "TimerTable";
    	try {
  	 		myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null); 

    	} catch (Exception exOpenDb) {
       	    exOpenDb.printStackTrace();
        }
        
    	try {
  	 		//feed values are bound as arguments, in column order
  	 		Object[] bind_values = new Object[86];
  	 		for (int i = 0; i < bind_values.length; i++) {
  	 			// String.valueOf turns a null entry into the text "null". If xml_hold has fewer
  	 			// than 86 entries this loop throws, the catch below skips the row update, and
  	 			// lastpoll is still written further down.
  	 			bind_values[i] = String.valueOf(xml_hold[i]);
  	 		}
  	 		myDB.execSQL("UPDATE " + TableName + " SET time_zone=?,lat=?,lng=?,station=?,fc_station=?,sum_issued=?"
  	 				+ ",warn_desc=?,warn_sum=?,forecast_for_td=?,forecast_td=?,forecast_for_tm=?,forecast_tm=?"
  	 				+ ",fire_alert=?,uv_alert=?,station_id=?,otime=?,odate=?,temp=?,app_temp=?,hum=?"
  	 				+ ",wind_dir=?,wind_kph=?,press=?,dewpoint=?,rainsince=?,uvvalue=?,min_temp=?,min_time=?"
  	 				+ ",max_temp=?,max_time=?,maxwind_kph=?,maxwind_dir=?,maxwind_time=?,fc_issed_date=?"
  	 				+ ",fc_issue_time=?,date0=?,min0=?,max0=?,sum0=?,icon0=?,rain_chance0=?,rain_amount0=?"
  	 				+ ",sunrise0=?,sunset0=?,date1=?,min1=?,max1=?,sum1=?,icon1=?,rain_chance1=?,rain_amount1=?"
  	 				+ ",sunrise1=?,sunset1=?,date2=?,min2=?,max2=?,sum2=?,icon2=?"
  	 				+ ",date3=?,min3=?,max3=?,sum3=?,icon3=?,date4=?,min4=?,max4=?,sum4=?,icon4=?"
  	 				+ ",date5=?,min5=?,max5=?,sum5=?,icon5=?,date6=?,min6=?,max6=?,sum6=?,icon6=?"
  	 				+ ",date7=?,min7=?,max7=?,sum7=?,icon7=?,fc_issue=?,wind_gust=?,state_code=?"
  	 				+ "  WHERE _ID='1'", bind_values);
  	 		} catch (Exception exUpdateDb){
  	 			exUpdateDb.printStackTrace();
  	 		}

        Calendar curTime = Calendar.getInstance();
        Date sessionEnd= new Date();
        curTime.setTime(sessionEnd);
        // Stored as lastpoll in milliseconds, the poll time written after every successful
        // download.
        long temptime = curTime.getTimeInMillis();
        String wmo_hold;

        try {
        	// myDB is still open here, so the wmo saved alongside lastpoll is the one currently in
        	// set_location_table.
        	wmo_hold = getLocPreferences();
        	myDB.execSQL("UPDATE " + updateTableName + " SET lastpoll='" + temptime + "',wmo='"  
        				+ wmo_hold + "' WHERE _ID='1'");
        } catch (Exception exUpdateDb){
        	exUpdateDb.printStackTrace();
        }
        try{
        	myDB.close();
        } catch (Exception exCloseDb) {
        	exCloseDb.printStackTrace();
        }
	}
	
	//gets information from the database and preferences and puts into views
	private synchronized void updateDisplay()
	{
		try{
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
		} catch (Exception exOpenDb){
			exOpenDb.printStackTrace();
		}
		Cursor c = myDB.rawQuery("SELECT * FROM " + TableName + " WHERE _ID='1'", null);
		c.moveToFirst();
		try{
			myDB.close();
		} catch (Exception exCloseDb){
			exCloseDb.printStackTrace();
		}

		boolean temp_option = prefs.getTemp();
		boolean rain_option = prefs.getRain();
		String wind_option = prefs.getWind();
		
		page_view.setBackgroundResource(prefs.getBackground());
		
		// A null station makes the equals call below throw, which lands in the catch and shows the
		// out-of-range toast.
		String str_station = c.getString(c.getColumnIndex("station"));
		try{
			// A failed connection check takes priority over whatever row is stored.
			if(checker.contentEquals("nonet")){
				noNet();
			} else if (!str_station.equals(null) && !str_station.equals("")){
				
				((TextView) findViewById(R.id.station)).setText(str_station);
				
				// Until the first download fills the row, only the station placeholder is shown.
				if(!str_station.equalsIgnoreCase("Updating...")){
					((TextView) findViewById(R.id.tempc)).setText(functions.addDeg(c.getString(c.getColumnIndex("temp")), temp_option, 1));
					((TextView) findViewById(R.id.apptemp)).setText(functions.addDeg(c.getString(c.getColumnIndex("app_temp")), temp_option, 1));
				
					// If getDifference fails, the raw observation time is shown instead.
					try{
						((TextView) findViewById(R.id.time)).setText(functions.getDifference(c.getString(c.getColumnIndex("otime")), 
							c.getString(c.getColumnIndex("odate")), c.getString(c.getColumnIndex("time_zone"))));
					} catch (Exception e){
						e.printStackTrace();
						((TextView) findViewById(R.id.time)).setText(c.getString(c.getColumnIndex("otime")));
					}
					((TextView) findViewById(R.id.humidity)).setText(c.getString(c.getColumnIndex("hum")));
					((TextView) findViewById(R.id.pressure)).setText(c.getString(c.getColumnIndex("press")));
					((TextView) findViewById(R.id.dewpoint)).setText(functions.addDeg(c.getString(c.getColumnIndex("dewpoint")), temp_option, 1));
					((TextView) findViewById(R.id.rainsince)).setText(functions.addRain(c.getString(c.getColumnIndex("rainsince")), rain_option, 1));
					((TextView) findViewById(R.id.gust)).setText(functions.addWind(c.getString(c.getColumnIndex("wind_gust")), wind_option, "-"));
					String wind_dir_string = c.getString(c.getColumnIndex("wind_dir"));
					((TextView) findViewById(R.id.wind)).setText(functions.addWind(c.getString(c.getColumnIndex("wind_kph")), wind_option, wind_dir_string));
					((TextView) findViewById(R.id.mintemp)).setText(functions.addDeg(c.getString(c.getColumnIndex("min_temp")), temp_option, 1));
					((TextView) findViewById(R.id.mintime)).setText(functions.getTwelve(c.getString(c.getColumnIndex("min_time"))));
					((TextView) findViewById(R.id.maxtemp)).setText(functions.addDeg(c.getString(c.getColumnIndex("max_temp")), temp_option, 1));
					((TextView) findViewById(R.id.maxtime)).setText(functions.getTwelve(c.getString(c.getColumnIndex("max_time"))));
					String wind_dir_string2 = c.getString(c.getColumnIndex("maxwind_dir"));
					((TextView) findViewById(R.id.maxgust)).setText(functions.addWind(c.getString(c.getColumnIndex("maxwind_kph")), wind_option, wind_dir_string2));
					((TextView) findViewById(R.id.gusttime)).setText(functions.getTwelve(c.getString(c.getColumnIndex("maxwind_time"))));
				}
			} else {
				outOfRange();
			}
		} catch (Exception e){
			outOfRange();
			e.printStackTrace();
		}		
		c.close();
	}
	
	/** clears the page background
	 * 
	 */
	void unbind(){
		if(page_view != null) { 
			try {
				page_view.setBackgroundResource(0);
			} catch (Exception exClear){
				exClear.printStackTrace();
			}
		}
	}
	
	/** These methods handle activity during start and finish states
	 * 
	 */
	@Override 
	public void onDestroy(){
		super.onDestroy();
		// page_view is only set if the try in onCreate reached findViewById.
		page_view.setBackgroundDrawable(null);
		System.gc();
	}

	@Override 
	public void onPause(){
		super.onPause();
		System.gc();
	}
	
	/**refreshes the display when the activity resumes */
	@Override 
	public void onResume(){
		super.onResume();
		try {
			updateDisplay();
		} catch (Exception exUpdate){
			exUpdate.printStackTrace();
		}
	}
	
	/** shown after an update that used the GPS location; offers the user the
	 *  Locations screen to add or select a location.
	 */
	private void noData(){
    	AlertDialog.Builder issuedDemo = new AlertDialog.Builder(this);
		issuedDemo.setMessage("Have GPS turned off? Just turn your phone on?\nHit the Locations button to add or select a location. Close and refresh in a few seconds if you use GPS and just turned your phone on.")
				.setCancelable(true)
				.setTitle("Demo Mode")
				.setPositiveButton("Locations", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent l = new Intent (Precise.this, Locations.class); 
						startActivityForResult(l, 0);
					}			
				})
				.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		issuedDemo.create();
		issuedDemo.show();
	}
	
	private void outOfRange(){
    	Toast.makeText(this, R.string.outofrange, Toast.LENGTH_LONG).show();
	}
	
	/** set up the menu */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.precise_option, menu);
        return true;
    }
	
	private boolean noNet(){
    	Toast.makeText(this, R.string.NoConnection, Toast.LENGTH_LONG).show();
    	return true;
	}
		
	/**handles user input from the option menu */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case R.id.m_settings:
        		Intent i = new Intent(this, Settings.class);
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
    	    	break;    	
    	    case R.id.hour_24:
    	    	Intent two = new Intent(this, Twofour.class);
        		startActivity(two);
    	    	break;
    	    case R.id.hour_72:
    	    	Intent seven = new Intent(this, Seventwo.class);
        		startActivity(seven);
    	    	break;
    	    default:
    	    	break;
    	}
    	// Returns true for every item, including ones not handled here.
    	return true;
    }
	
	@Override
	public void onActivityResult (int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// Request code 0 is Locations, started from the menu and from the noData dialog. The
		// chosen location is saved and a refresh is started whatever the result code.
		if(reqCode == 0){ //check to see whether the locations  activity has been entered
			updateLocationDB(); //go to shortened db update module
			StartUp(); //refresh information from the server
		} else if (reqCode == 1){ //check to see if settings has been selected
			updateDisplay();
		} 	
	}
	
	//update the database with preferences related to location
	private synchronized void updateLocationDB(){
    	String updateTableName = "TimerTable";
    	try {
  	 		myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null); 

    	} catch (Exception exOpenDb) {
       	    exOpenDb.printStackTrace();
        }
        
    	try {
  	 		// Runs while myDB is open, so getLocPreferences can read set_location_table.
  	 		myDB.execSQL("UPDATE " + updateTableName + " SET wmo='" + getLocPreferences() + "' WHERE _ID='1'");
  	 	} catch (Exception exUpdateDb){
  	 		exUpdateDb.printStackTrace();
  	 	}
    	try{
        	myDB.close();
        } catch (Exception exCloseDb) {
        	exCloseDb.printStackTrace();
        }
	}
	
	//retrieve updated preference
	private String getLocPreferences(){
		String wmo;
		Cursor d = null;
		try {
	    	String SetLocTableName = "set_location_table";
	    	d = myDB.rawQuery("SELECT * FROM " + SetLocTableName + " WHERE _ID='1'", null);
	    	d.moveToFirst();
	    	wmo = d.getString(d.getColumnIndex("wmo"));
	    } catch (Exception exLocationSelect){
	    	exLocationSelect.printStackTrace();
	    	wmo = "00001"; //if database selection fails, wmo will be set to GPS protocol location
	    } finally {
	    	if (d != null) d.close();
	    }
	    return wmo;
	}
	
	/**
	 * In the stored row, "-" marks a missing value. Each row is hidden on its own, and the header
	 * and body are hidden only when all three values are "-". A null value throws into the catch
	 * and leaves visibility unchanged.
	 */
	private synchronized void maximumShow(){ //population of the maximum values
		try {//open database
			myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null); 
		} catch (Exception exOpenDb){
			exOpenDb.printStackTrace();
		}

		Cursor c = myDB.rawQuery("SELECT min_temp, max_temp, maxwind_kph FROM " + TableName + " WHERE _ID='1'", null);
		c.moveToFirst();

		try {//close database
			myDB.close();
		} catch (Exception exCloseDb){
			exCloseDb.printStackTrace();
		}
		
		String min_t = c.getString(c.getColumnIndex("min_temp"));//check min value
		String max_t = c.getString(c.getColumnIndex("max_temp"));//check max value
		String max_w = c.getString(c.getColumnIndex("maxwind_kph"));//check max wind value
		
		c.close();
		
		//initialise the table objects to work with
		TableRow maxtemp = (TableRow) findViewById(R.id.maxrow); //max row
		TableRow mintemp = (TableRow) findViewById(R.id.minrow); //min row
		TableRow maxwind = (TableRow) findViewById(R.id.windrow); //wind row 
		TableRow maxheader = (TableRow) findViewById(R.id.TableRow21); //max header row
		TableRow maxbody = (TableRow) findViewById(R.id.TableRow22); //max body row
		try{ 
			//logic test to decide on row to show or hide
			if (max_t.equalsIgnoreCase("-") && min_t.equalsIgnoreCase("-") 
					&& max_w.equalsIgnoreCase("-")){
				maxheader.setVisibility(View.GONE);
				maxbody.setVisibility(View.GONE);			
			} else {
				maxheader.setVisibility(View.VISIBLE);
				maxbody.setVisibility(View.VISIBLE);
			}
			if (max_t.equalsIgnoreCase("-")){
				maxtemp.setVisibility(View.GONE);
			} else {
				maxtemp.setVisibility(View.VISIBLE);
			}
			if (min_t.equalsIgnoreCase("-")){
				mintemp.setVisibility(View.GONE);
			} else {
				mintemp.setVisibility(View.VISIBLE);
			}
			if (max_w.equalsIgnoreCase("-")){
				maxwind.setVisibility(View.GONE);
			} else {
				maxwind.setVisibility(View.VISIBLE);
			}
		} catch (Exception exMaxShow){
			exMaxShow.printStackTrace();
		}
	}
}
