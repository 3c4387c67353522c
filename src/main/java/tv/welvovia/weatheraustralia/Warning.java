/*
 * Shows weather warnings from the Bureau of Meteorology (bom.gov.au) for one Australian state as a
 * tappable list. onCreate reads a state code from the local SQLite table and calls StartUp, which
 * shows a progress dialog and runs updater on a worker thread. updater picks a feed from the
 * stored preference and state, downloads it, and fills two lists, one of titles and one of links.
 * It then messages handler, which updates the views on the main thread or shows a toast when
 * offline.
 */
package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class Warning extends Activity {
	public static final int ID_DIALOG_SEARCHING = 0;
	/**
	 * Written by updater on the worker thread and read by handler; "nonet" makes the handler show
	 * only the no-connection toast.
	 */
	private String checker = "net";
	private List<String> list_warn = new ArrayList<String>(); //BOM Reported Weather Warnings
	private List<String> list_link = new ArrayList<String>(); //Links to the BOM webpage for the warning
	private ListView warningListView; //The listview that holds the warnings
	private SQLiteDatabase myDB; //the SQLite database holding the selected state
	private String TableName; //The name of the table in the SQLite database
	private String state = ""; //The state code read from the database
	/**
	 * Stays at this default when no feed branch matches or a download fails, so the header and
	 * title still get text.
	 */
	private String headerState = "Weather Warnings";
	private TextView nowarning;
	private LinearLayout page_view;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.warning);

		addins prefs = new addins(this); //Supplies the page background
		page_view = (LinearLayout)findViewById(R.id.warn_linear);
		page_view.setBackgroundResource(prefs.getBackground());
			myDB = null;
			TableName = "toptable"; 

			try {
				myDB = openOrCreateDatabase("weatherdb",
							MODE_PRIVATE, 
							null);
			} catch (Exception e) {
				Log.e("DB open Error","Error",e);
			}
			// Reads the state code from row _ID '1'. On any failure, or while no download has
			// stored one (NULL), state is "", which behaves like an unset state in updater().
			try{
				Cursor d = myDB.rawQuery("SELECT state_code"
				+ " FROM " + TableName + " WHERE _ID='1'", null);
				d.moveToFirst();
				state = d.getString(d.getColumnIndex("state_code"));
				if (state == null) state = "";
				d.close();

			}
			catch (Exception e){
					Log.e("Get State Error","Error",e);
			}
		myDB.close();
		StartUp(); //Actual Code that gets the BOM warning reports on which ever state is set.
	}
	/**
	 * Builds the cancelable, indeterminate progress dialog for ID_DIALOG_SEARCHING; any other id
	 * is passed to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == ID_DIALOG_SEARCHING) {
			ProgressDialog pDialog = new ProgressDialog(this);
			dialog = pDialog;
			pDialog.setMessage("Updating. Please wait...");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	/**
	 * The dialog is shown before the worker starts so it covers the whole download, and the worker
	 * dismisses it after updater returns; any exception from dismissing is only printed.
	 */
	private void StartUp() {
		showDialog(ID_DIALOG_SEARCHING);
		new Thread(new Runnable() {
			public void run() {
				updater();
				try {
					dismissDialog(ID_DIALOG_SEARCHING);
				} catch (Exception exDiag) {
					exDiag.printStackTrace();
				}
			}
			
		}).start();
	}
	/**
	 * Runs on the worker thread. Because && binds tighter than ||, each branch matches when the
	 * option is "0" and the state code matches, or when the option is that branch's own number.
	 * For example, option "0" with state "act" takes the NSW branch because the comparison ignores
	 * case, and option "3" takes Queensland whatever the state. With option "0" and state "", no
	 * branch matches and the lists stay empty.
	 */
	public void updater(){
		boolean checkNet = NetCheckerHelper.netCheckerHelper();
		checker = "net";
		if (checkNet == false){
			checker = "nonet";
		}else{
			String warning_option = getWarnPreferences();
			// Only looks the view up here; the adapter is attached later in makeListView on the
			// main thread.
			warningListView = (ListView) findViewById(R.id.list_warn);
				if (warning_option.equals("0") && state.equalsIgnoreCase("VIC") || warning_option.equals("2")) {
					try {
						String processString;
						String strUrl = "http://www.bom.gov.au/fwo/IDZ00059.warnings_vic.xml";
		    			// Every '&' becomes ',' in titles and links alike before the string
		    			// reaches the pull parser, so the parser meets no entity references.
		    			processString = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl)).replace('&',',');
						// Both lists are parsed from the same string, and makeListView pairs them
						// by position. If parsing fails, a list becomes null and the exception
						// that follows is absorbed by the handler's try block.
						list_warn = getWarningList(processString);
						list_link = getLinkList(processString);
						headerState = "Warnings for Victoria";
		    		}catch (IOException erun){
		    			erun.printStackTrace();
		    		}
				} else if (warning_option.equals("0") && (state.equalsIgnoreCase("NSW") || state.equalsIgnoreCase("ACT")) ||
						  warning_option.equals("1")) {
							try {
							String processString;
							String strUrl = "http://www.bom.gov.au/fwo/IDZ00054.warnings_nsw.xml";
		    				processString = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl)).replace('&',',');
						list_warn = getWarningList(processString);
						list_link = getLinkList(processString);
						headerState = "Warnings for New South Wales & ACT";
		    			}catch (IOException erun){
		    				erun.printStackTrace();
		    			}
				} else if (warning_option.equals("0") && state.equalsIgnoreCase("QLD") || warning_option.equals("3")) {
					try {
							String processString;
							String strUrl = "http://www.bom.gov.au/fwo/IDZ00056.warnings_qld.xml";
		    				processString = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl)).replace('&',',');
						list_warn = getWarningList(processString);
						list_link = getLinkList(processString);
						headerState = "Warnings for Queensland";
		    			}catch (IOException erun){
		    				erun.printStackTrace();
		    			}
				} else if (warning_option.equals("0") && state.equalsIgnoreCase("WA") || warning_option.equals("4")) {
					try {
							String processString;
							String strUrl = "http://www.bom.gov.au/fwo/IDZ00060.warnings_wa.xml";
		    				processString = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl)).replace('&',',');
						list_warn = getWarningList(processString);
						list_link = getLinkList(processString);
						headerState = "Warnings for Western Australia";
		    			}catch (IOException erun){
		    				erun.printStackTrace();
		    			}
				} else if (warning_option.equals("0") && state.equalsIgnoreCase("SA") || warning_option.equals("5")) {
					try {
							String processString;
							String strUrl = "http://www.bom.gov.au/fwo/IDZ00057.warnings_sa.xml";
		    				processString = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl)).replace('&',',');
						list_warn = getWarningList(processString);
						list_link = getLinkList(processString);
						headerState = "Warnings for South Australia";
		    			}catch (IOException erun){
		    				erun.printStackTrace();
		    			}
				} else if (warning_option.equals("0") && state.equalsIgnoreCase("TAS") || warning_option.equals("6")) {
					try {
							String processString;
							String strUrl = "http://www.bom.gov.au/fwo/IDZ00058.warnings_tas.xml";
		    				processString = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl)).replace('&',',');
						list_warn = getWarningList(processString);
						list_link = getLinkList(processString);
						headerState = "Warnings for Tasmania";
		    			}catch (IOException erun){
		    				erun.printStackTrace();
		    			}
				} else if (warning_option.equals("0") && state.equalsIgnoreCase("NT") || warning_option.equals("7")) {
					try {
							String processString;
							String strUrl = "http://www.bom.gov.au/fwo/IDZ00055.warnings_nt.xml";
		    				processString = XmlUtil.xmlDocumentToString(DownloadRSS2.getRSS(strUrl)).replace('&',',');
						list_warn = getWarningList(processString);
						list_link = getLinkList(processString);
						headerState = "Warnings for Northern Territory";
		    			}catch (IOException erun){
		    				erun.printStackTrace();
		    			}
				}			
			}	
		// Sent in every case (offline, no match, failure) so the handler always runs and the views
		// are only touched on the main thread.
		handler.sendEmptyMessage(0);
	}
		
	/**
	 * Created during construction of the activity, so it is bound to the main thread's looper and
	 * handleMessage can change views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (checker.contentEquals("nonet")){
				noNet();
			}else{
				try{
					 ((TextView)findViewById(R.id.warnstate)).setText(headerState);
					makeListView(warningListView, list_warn, list_link);
					setTitle(headerState);
					// An empty result shows the empty_warn text instead of a list.
					if (!(list_warn.size() > 0)){
						 nowarning = (TextView)findViewById(R.id.empty_warn);
						nowarning.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception exUpdate2){
					exUpdate2.printStackTrace();
				}
			}
		}
	};
	/**
	 * Removes the page background resource; any exception is only printed.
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
		try {
			// Clears both lists together so they stay the same length; the background drawable is
			// also dropped before the activity goes away.
			if (!list_warn.isEmpty()) {
				list_warn.clear();
				list_link.clear();
			}
			page_view.setBackgroundDrawable(null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
System.gc();
	}
	@Override
	public void onPause(){
		super.onPause();
		System.gc();
	}
	/**
	 * Pairs titles and links by index: tapping row 2 opens link.get(2) in a viewer for
	 * ACTION_VIEW. When there are no warnings, neither an adapter nor a click listener is set.
	 */
	private void makeListView(ListView list, final List<String> warning, final List<String> link){
		if (!warning.isEmpty()) {
		list.setAdapter(new ArrayAdapter<String> (this, R.layout.list_layout_1, warning));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent viewBOM = new Intent(Intent.ACTION_VIEW, Uri.parse(link.get(position)));
				startActivity(viewBOM);
			}
		});}
	}
	/**
	 * Collects text only while inside both an item element and a title element, so a title outside
	 * any item is skipped. With namespace awareness on, getName gives the local name.
	 */
	private List<String> getWarningList(String procstring){
		List<String> items = new ArrayList<String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			boolean inItem = false;
			boolean inTitle = false;
			xpp.setInput(new StringReader ( procstring));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_DOCUMENT) {
					// nothing to do at the start of the document
	    		} else if (eventType == XmlPullParser.START_TAG) {
	    			if (xpp.getName().equalsIgnoreCase("item")) {
	    				inItem = true;
	    			} else if (xpp.getName().equalsIgnoreCase("title")) {
	    					inTitle = true;
	    			}
	    		} else if (eventType == XmlPullParser.END_TAG) {
	    			if (xpp.getName().equalsIgnoreCase("item")) {
	    				inItem = false;
	    			} else if (xpp.getName().equalsIgnoreCase("title")) {
	    				inTitle = false;
	    			}
	    		} else if (eventType == XmlPullParser.TEXT) {
	    			if ((inItem) && (inTitle)){
	    				// Normalises whitespace: "Flood\n  Warning" becomes "Flood   Warning"
	    				// after the newline swap, then "Flood Warning" after trim and collapsing
	    				// runs of spaces.
	    				items.add(xpp.getText().replace("\n"," ").trim().replaceAll(" +"," "));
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
			// Reached only after an XML or I/O error, so callers get null rather than an empty
			// list.
			return null;
	}
	/**
	 * Same pull-parser walk as getWarningList, but it collects link text inside items without any
	 * whitespace cleanup.
	 */
	private List<String> getLinkList(String procstring){
		List<String> items = new ArrayList<String>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			boolean inItem = false;
			boolean inLink = false;
			xpp.setInput(new StringReader ( procstring));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT){
				if(eventType == XmlPullParser.START_DOCUMENT) {
					// nothing to do at the start of the document
	    		} else if (eventType == XmlPullParser.START_TAG) {
	    			if (xpp.getName().equalsIgnoreCase("item")) {
	    				inItem = true;
	    			} else if (xpp.getName().equalsIgnoreCase("link")) {
	    					inLink = true;
	    			}
	    		} else if (eventType == XmlPullParser.END_TAG) {
	    			if (xpp.getName().equalsIgnoreCase("item")) {
	    				inItem = false;
	    			} else if (xpp.getName().equalsIgnoreCase("link")) {
	    				inLink = false;
	    			}
	    		} else if (eventType == XmlPullParser.TEXT) {
	    			if ((inItem) && (inLink)){
	    				items.add(xpp.getText());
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
			// As in getWarningList, null is returned only when parsing throws.
			return null;
	}
	/**
	 * "0", the default when the key is absent, means follow the state code from the database; any
	 * other value selects a fixed feed in updater.
	 */
	private String getWarnPreferences(){
		 SharedPreferences sharedPref = this.getSharedPreferences(
		        "tv.welvovia.weatheraustralia_preferences", Context.MODE_PRIVATE);
		 String warnSelect = sharedPref.getString("setting_warning_selected", "0");
		 return warnSelect;
		
	}
	/**
	 * Shows the no-connection toast; the handler ignores the returned value.
	 */
	private boolean noNet(){
		 Toast.makeText(this,
		 R.string.NoConnection , Toast.LENGTH_LONG).show();
		 return true;
	}
	}
