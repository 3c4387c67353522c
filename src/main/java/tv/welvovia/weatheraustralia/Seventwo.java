/*
 * Fetches recent weather observations and shows them in a table, one row per observation. onCreate
 * loads preferences and the location helper, then StartUp shows a progress dialog and runs updater
 * on a worker thread. updater reads the saved station choice from the local SQLite table, builds
 * the request URL, downloads the XML and splits it into six parallel string lists held in fields.
 * It then messages the handler, which runs on the main thread and either shows a no-connection
 * toast or builds the rows from those lists.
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

public class Seventwo extends Activity {
    private ScrollView page_view;
    private addins prefs;
    /**
     * Set by updater to "net" or "nonet" and read by the handler to choose between the table and
     * the toast.
     */
    private String checker = "net";
    /**
     * The six lists are parallel: index i in each describes the same observation. The size of
     * list_time alone sets how many rows are built.
     */
    private List<String> list_time = new ArrayList<String>();
    private List<String> list_temp = new ArrayList<String>();
    private List<String> list_windd = new ArrayList<String>();
    private List<String> list_winds = new ArrayList<String>();
    private List<String> list_hpa = new ArrayList<String>();
    private List<String> list_rain = new ArrayList<String>();
    private SQLiteDatabase myDB = null;
    private String SetLocTableName = "set_location_table";
	/**
	 * "00001" means use the device location; any other value is sent to the server as the wmo
	 * station parameter.
	 */
	private String location_option = "00001";
	private GetLocation location;
    /**
     * Same id is passed to showDialog, dismissDialog and matched in onCreateDialog.
     */
    public static final int ID_DIALOG_SEARCHING = 0;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.seventwo);
        //------------------------
        myDB = null;
        SetLocTableName = "set_location_table";
        //------------------------
        prefs = new addins(this);
        page_view = (ScrollView) findViewById(R.id.two_scroll);
        page_view.setBackgroundResource(prefs.getBackground());
        //------------------------
        try
        {
        	// If construction throws, the trace is printed and location stays null.
        	location = new GetLocation(this);
        }
        catch (Exception e){ e.printStackTrace(); }
        //------------------------
        StartUp();
    }
    
    /**
     * Called the first time showDialog is used with an id; the searching id gets an indeterminate
     * progress dialog the user can cancel, other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
        case ID_DIALOG_SEARCHING:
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
    
    /**
     * The dialog is shown on the main thread before the worker starts, so it is up while network
     * and database work run off the main thread.
     */
    private void StartUp(){
	    showDialog(ID_DIALOG_SEARCHING);
        Thread checkUpdate = new Thread() {
            public void run() {
                updater();
                try {
                    // Called from the worker thread after updater returns; a failure here only
                    // prints a trace.
                    dismissDialog(ID_DIALOG_SEARCHING);
                } catch (Exception exDiag) {
                    exDiag.printStackTrace();
                }
            }
        };
        checkUpdate.start();
    }

    /**
     * Runs on the worker thread. The database is opened only long enough for getLocPreferences,
     * which needs it open, and is closed again; if opening fails, location_option keeps its
     * current value, "00001" at first.
     */
    public void updater() {
        try {
            myDB = openOrCreateDatabase("weatherdb",
                    MODE_PRIVATE, null);
            //---------------------------------------------------------------------------------------------------------					
            location_option = getLocPreferences();
            //---------------------------------------------------------------------------------------------------------
            myDB.close();
        } catch (Exception e) {
            Log.e("DB open Error", "Error", e);
        }
        //
        checker = "net";
        // Without a connection no request is made and the lists keep what they held before, empty
        // on first run.
        if (!NetCheckerHelper.netCheckerHelper()) {
            checker = "nonet";
        } else {
            try {
                // Example with location_option "12345": the URL becomes this base followed by
                // "wmo=12345&type=140". With "00001" the text from the location helper takes the
                // place of the wmo part.
                String strUrl = "http://weather.example/72_getapi.php?";
                String dur_string = "&type=140";
                //---------------------------------------------------------------------------------------------------------					
                if(location_option.equals("00001")){location.updateLocation();strUrl+=location.getLocation();}
                else strUrl+="wmo="+location_option;
                strUrl+=dur_string;
                //---------------------------------------------------------------------------------------------------------
                String holdstring = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl));
                // Each call parses the whole downloaded string again, picking one field per pass.
                // A parse failure makes getItemList return null, which replaces that list field.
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
        // Sent on every path, including after a caught exception, so the handler always runs once
        // per update.
        handler.sendEmptyMessage(0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (checker.contentEquals("nonet"))
                noNet();
            else {
                // These preferences pick the header texts and are passed to the formatting helpers
                // for each cell.
                boolean temp_option = prefs.getTemp();
                boolean rain_option = prefs.getRain();
                String wind_option = prefs.getWind();
                try {
                    TableRow header = (TableRow)findViewById(R.id.headert);
                    header.setVisibility(View.VISIBLE);
                    TextView temp_header = (TextView)findViewById(R.id.temp_hdrt);
                    if(temp_option)
                        temp_header.setText(R.string.past_temp);
                    else
                        temp_header.setText(R.string.past_tempf);
                    TextView rain_header = (TextView)findViewById(R.id.rain_hdrt);
                    if(rain_option)
                        rain_header.setText(R.string.past_rain);
                    else
                        rain_header.setText(R.string.past_rainin);
                    //--------------------------------------------
                    //-----------------MAIN TABLE-----------------
                    //--------------------------------------------
                    TableLayout tl = (TableLayout) findViewById(R.id.two_maintable);
                    //-----------------------------------
                    int listSize = list_time.size();
                    // The other lists are read at the same index; if one is shorter, its get
                    // throws inside that column's try, so only that cell is left out and the row
                    // is still added.
                    for (int i = 0; i < listSize; i++) {
                        TableRow tr = new TableRow(Seventwo.this);            	            	
                        // Offsets (1000 rows, 2000 time, none for temperature, 4000 wind, 5000
                        // pressure, 6000 rain) keep view ids apart as long as there are fewer than
                        // 1000 rows.
                        tr.setId(i+1000);
                        tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        //-----------------------------------
                        LayoutParams trparam = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        // Rows get a 2 pixel margin on every side.
                        trparam.setMargins(2, 2, 2, 2);
                        tr.setWeightSum(1.0f);
                        LayoutParams border_param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        // Each cell keeps a 1 pixel gap on its right and bottom.
                        border_param.setMargins(0, 0, 1, 1);
                        //-----------------------------------	                   
                        //-----------------------------------
                        TextView timeTV = new TextView(Seventwo.this);
                        timeTV.setId(i+2000);
                        timeTV.setText(list_time.get(i));
                        timeTV.setTextColor(Color.WHITE);
                        timeTV.setBackgroundColor(Color.parseColor("#AA000000"));
                        timeTV.setGravity(Gravity.CENTER);
                        timeTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                        tr.addView(timeTV, border_param);
                        //-----------------------------------
                        try
                        {
                            //-----------------------------------	                        
                            TextView tempTV = new TextView(Seventwo.this);
                            tempTV.setId(i);
                            tempTV.setText(functions.addDeg(list_temp.get(i), temp_option, 1));
                            //------------------------------------
                            if(!list_temp.get(i).equals("-")){
                                if((i<listSize-1)
                                        &&(!list_temp.get(i+1).equals("-")))
                                {
                                    tempTV.setTextColor(
                                            determineColor(
                                                    Double.valueOf(list_temp.get(i)),
                                                    (i<listSize-1)?
                                                            Double.valueOf(list_temp.get(i+1)):
                                                            Double.valueOf(list_temp.get(i))));
                                }
                                else tempTV.setTextColor(Color.WHITE);
                            }
                            //------------------------------------
                            tempTV.setBackgroundColor(Color.parseColor("#AA000000"));
                            tempTV.setGravity(Gravity.CENTER);
                            tempTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            tr.addView(tempTV, border_param);
                        }
                        catch(Exception e){e.printStackTrace();}
                        //---------------------------------------
                        try
                        {
                            TextView windTV = new TextView(Seventwo.this);
                            windTV.setId(i+4000);
                            // Combines speed, the chosen wind unit option and the direction for
                            // the same index into one text.
                            String winds = functions.addWind(list_winds.get(i), wind_option, list_windd.get(i));
                            windTV.setText(winds);
                            windTV.setTextColor(Color.WHITE);
                            windTV.setBackgroundColor(Color.parseColor("#AA000000"));
                            windTV.setGravity(Gravity.CENTER);
                            windTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            tr.addView(windTV, border_param);
                        }
                        catch(Exception e){e.printStackTrace();}
                        //---------------------------------------
                        try
                        {
                            TextView hpaTV = new TextView(Seventwo.this);
                            hpaTV.setId(i+5000);
                            hpaTV.setText(list_hpa.get(i));
                            //------------------------------------
                            if(!list_hpa.get(i).equals("-")){
                                if((i<listSize-1)
                                        &&(!list_hpa.get(i+1).equals("-")))
                                {
                                    hpaTV.setTextColor(
                                            determineColor(
                                                    Double.valueOf(list_hpa.get(i)),
                                                    (i<listSize-1)?
                                                            Double.valueOf(list_hpa.get(i+1)):
                                                            Double.valueOf(list_hpa.get(i))));
                                }
                                else hpaTV.setTextColor(Color.WHITE);
                            }
                            //------------------------------------
                            hpaTV.setBackgroundColor(Color.parseColor("#AA000000"));
                            hpaTV.setGravity(Gravity.CENTER);
                            hpaTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            tr.addView(hpaTV, border_param);
                        }
                        catch(Exception e){e.printStackTrace();}
                        //---------------------------------------
                        try
                        {
                            TextView rainTV = new TextView(Seventwo.this);
                            rainTV.setId(i+6000);
                            // Same formatting pattern as temperature, using the rain unit
                            // preference.
                            rainTV.setText(functions.addRain(list_rain.get(i), rain_option, 1));
                            //------------------------------------
                            if(!list_rain.get(i).equals("-")){
                                if((i<listSize-1)
                                        &&(!list_rain.get(i+1).equals("-")))
                                {
                                    rainTV.setTextColor(
                                            determineColor(
                                                    Double.valueOf(list_rain.get(i)),
                                                    (i<listSize-1)?
                                                            Double.valueOf(list_rain.get(i+1)):
                                                            Double.valueOf(list_rain.get(i))));
                                }
                                else rainTV.setTextColor(Color.WHITE);
                            }
                            //------------------------------------
                            rainTV.setBackgroundColor(Color.parseColor("#AA000000"));
                            rainTV.setGravity(Gravity.CENTER);
                            rainTV.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                            tr.addView(rainTV, border_param);
                        }
                        catch(Exception e){e.printStackTrace();}
                        //---------------------------------------
                        tl.addView(tr, trparam);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Resource id 0 removes the background set in onCreate; errors only print a trace.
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

    /**
     * Empties the lists and drops the background drawable so that they no longer hold references
     * once the activity is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        if (list_time != null && !list_time.isEmpty()) {
            list_time.clear();
            list_temp.clear();
            list_windd.clear();
            list_winds.clear();
            list_hpa.clear();
            list_rain.clear();
        }
        page_view.setBackgroundDrawable(null);
        // Only a hint to the runtime; collection may or may not happen.
        System.gc();
    }

    public void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Shows the no-connection message as a long toast; it is called from the handler, so it runs
     * on the main thread.
     */
    private boolean noNet() {
        Toast.makeText(this, R.string.NoConnection, Toast.LENGTH_LONG).show();
        return true;
    }

	/**
	 * Walks the XML with a pull parser and gathers the text of each element whose name equals
	 * field, ignoring case, but only while inside an item element. Example: "<item><temp_c> 21.4\n
	 * </temp_c></item>" with field "temp_c" gives ["21.4"]. No matches give an empty list; a parse
	 * or read error gives null.
	 */
	private List<String> getItemList(String procstring, String field) {
        List<String> items = new ArrayList<String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            boolean inItem = false;
            boolean inTitle = false;
            xpp.setInput( new StringReader ( procstring ) );
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_DOCUMENT) {

                } else if(eventType == XmlPullParser.START_TAG) {
                    // item is tested first, so the flags track being inside an item and inside the
                    // wanted field separately.
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        inItem = true;
                    } else if (xpp.getName().equalsIgnoreCase(field)) {
                        inTitle = true;
                    }
                } else if(eventType == XmlPullParser.END_TAG) {
                    if (xpp.getName().equalsIgnoreCase("item")) {
                        inItem = false;
                    } else if (xpp.getName().equalsIgnoreCase(field)) {
                        inTitle = false;
                    }
                } else if(eventType == XmlPullParser.TEXT) {
                    if (inItem&&inTitle) {
                        // Newlines become spaces first, then trim and collapsing of space runs: "
                        // 7.2\n  km " becomes "7.2 km".
                        items.add(xpp.getText()
                                .replace("\n"," ").trim().replaceAll(" +", " "));
                    }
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
     * Returns red when value1 is greater than value2, blue when it is smaller, white when equal.
     * Example: 1012.0 and 1015.0 gives blue.
     */
    private int determineColor(double value1, double value2) {
        return value1>value2?
        		Color.parseColor("#FA5858")://red
        		value1<value2?
        				Color.parseColor("#58ACFA")://blue
        				Color.WHITE;        					
    }

	/**
	 * Reads the wmo column of the row with _ID '1'; myDB must already be open. Any error, such as
	 * a missing table or no such row, falls through to "00001", the device-location choice. The
	 * cursor is closed in finally on both paths.
	 */
	private String getLocPreferences(){
	    Cursor d = null;
	    String wmo = "";
	    try{
	        d = myDB.rawQuery("SELECT * FROM "+SetLocTableName+" WHERE _ID='1'",null);
	        d.moveToFirst();
	        wmo = d.getString(d.getColumnIndex("wmo"));
	        return wmo;
	    }
	    catch(Exception exLocationSelect) {exLocationSelect.printStackTrace();}
	    finally {if (d != null) d.close();}
	    return "00001";
	}

}
