/*
 * Keeps a home-screen weather widget up to date: onUpdate starts UpdateService, whose buildUpdate
 * seeds a one-row SQLite table, picks a forecast query from the saved location (a station code or
 * the device position) and hands the URL to a background thread. That thread downloads an XML
 * document when a network check passes, copies selected tags into row 1 of the table, and always
 * signals the handler. The handler rebuilds RemoteViews from row 1, applying theme, temperature
 * unit, UV band and box-style preferences, pushes them to every instance of the widget and stops
 * the service. The table name is set only by buildUpdate, so it must run before the other two
 * database methods.
 */
package tv.welvovia.weatheraustralia;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.IOException;
import java.math.BigDecimal;

import org.w3c.dom.Document;

public class Widget extends AppWidgetProvider {
	
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiveWidget";
	public static RemoteViews views;
    public static PendingIntent pendingIntent;
	
	/**
	 * Ignores appWidgetIds: the service refreshes every instance at once through a ComponentName,
	 * so one start covers all ids passed here.
	 */
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
		context.startService(new Intent(context, UpdateService.class));

	}

	/**
	 * Short-lived service: each start runs one download-and-render cycle and stops itself from the
	 * handler once the views are pushed.
	 */
	public static class UpdateService extends Service {
		
		/**
		 * Set only in buildUpdate; updateWidgetContent and updateWidgetTable read it, so they rely
		 * on buildUpdate having run first in this service instance.
		 */
		private String WidgetTable;
		/**
		 * Context used by the handler; assigned in onStart and again in buildUpdate before the
		 * worker thread is started.
		 */
		Context widgetContext;
		private char degreeSign = 0x00B0;
		private GetLocation location;
		/**
		 * Refreshed by updateWidgetContent before setUV reads it; false hides every UV view.
		 */
		private boolean uv_option;
		private SQLiteDatabase myDB; 
		
		
		/**
		 * Base query URL; buildUpdate resets it before appending parameters so a repeated run
		 * doesn't stack onto the previous query.
		 */
		private String strUrl = "http://forecast-service.example/wi_getapi.php?";

		/**
		 * Built with the no-argument constructor, so it delivers to the looper of the thread that
		 * creates the service; the worker thread's message is handled there, where the views are
		 * built and pushed.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				
				// Reads row 1 as it stands now: fresh data if updateWidgetTable wrote it,
				// otherwise the previous values or the 'Updating...' placeholder.
				RemoteViews updateViews = updateWidgetContent(widgetContext);
				// Naming the provider class rather than single ids updates every placed instance
				// of the widget with the same views.
				ComponentName thisWidget = new ComponentName(widgetContext, Widget.class);
				AppWidgetManager manager = AppWidgetManager.getInstance(widgetContext);
				manager.updateAppWidget(thisWidget, updateViews);
				// The widgets hold the update now, so the service has nothing left to do.
				stopSelf();
				
			}
		};

		/**
		 * Runs buildUpdate on the calling thread; only the network fetch moves to a worker thread.
		 */
		public void onStart(Intent intent, int startId) {
				
	        widgetContext = this;
			
			try {
				buildUpdate(this);
				
			} catch (IOException e) {

				e.printStackTrace();
			}
			
		}

		// buildUpdate, updateWidgetTable and updateWidgetContent each reopen and close the myDB field,
		// on the main thread and on download threads: synchronized, so one never closes another's.
		public synchronized void buildUpdate(Context context) throws IOException { //update all the widgets
			
			int layout_option = getWidgetLayoutPreferences();

			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
			if(layout_option == 1) {
				updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_wildfire);
			}
			
			myDB = null;
			// Fixed table name; assigning it here is what lets the later database methods find the
			// table.
			WidgetTable = "Uwidgettable";
			
			try {
				
				myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
	            
			} catch (Exception e) {
				
				Log.e("DB open Error", "Error", e);
			}
			
			 try
             {
             	// All columns are text; the station column doubles as the no-data-yet marker, and
             	// lat/lng hold stored coordinates used when building the URL.
             	myDB.execSQL("CREATE TABLE IF NOT EXISTS " + WidgetTable + " (_ID INTEGER PRIMARY KEY," +
             		" stitch VARCHAR, station VARCHAR, otime VARCHAR, min_td VARCHAR, max_td VARCHAR, min_tm VARCHAR, max_tm VARCHAR, rain_prob VARCHAR, windspd VARCHAR, winddir VARCHAR, temp VARCHAR, uv VARCHAR, icon VARCHAR, warning_cur VARCHAR, lat VARCHAR, lng VARCHAR, wmo VARCHAR, state VARCHAR, date0 VARCHAR, date1 VARCHAR, issue_time VARCHAR);");
             	
        
             } catch (Exception e) {
             	   
             	Log.e("Widget table create Error", "Error", e);
             }
			 
			 try
             { 
               
				// Seeds row 1 only once: OR IGNORE leaves an existing row and its downloaded
				// values untouched on later runs, while a fresh table gets 'Updating...' so
				// updateWidgetContent keeps the refresh view, and '0' coordinates so the URL uses
				// the live position.
				myDB.execSQL("INSERT OR IGNORE INTO " + WidgetTable +
             		   " (_ID, stitch, station, lat, lng)" +
             		   " VALUES (1, 'lilo', 'Updating...', '0', '0');");
   
         } catch (Exception e) {
             	
        	 Log.e("Make first row Error", "Error", e);
         }
			
			Cursor c = null;
			
			try{
				
				// Row 1 is the only row the widget uses; this cursor is kept for its lat/lng.
				c = myDB.rawQuery("SELECT * FROM " + WidgetTable + " WHERE _ID='1'", null);
				c.moveToFirst();
				
			} catch (Exception exGetContent) {
				
				exGetContent.printStackTrace();
			}
			
			// Build URL for update
			
			strUrl = "http://forecast-service.example/wi_getapi.php?";
			
			// Must run while myDB is open, because getLocPreferences queries it; it returns
			// '00001' when no saved choice can be read.
			String location_option = getLocPreferences();
			
			// '00001' selects the device-position path; any other value is sent as a station code,
			// e.g. a stored '12345' gives ...?wmo=12345.
			if (location_option.equals("00001")){
					
					try
					{	
						location = new GetLocation(this);

						//get location from the GetLocation class
						if(location.getFix())
						{
							if(c != null){
								if(c.getString(c.getColumnIndex("lat")).equals("0")){
									 
									strUrl += location.getLocation();
								
								} else {
								
									String lat = "lat=" + c.getString(c.getColumnIndex("lat"));
									String lng = "&lng=" + c.getString(c.getColumnIndex("lng"));
									strUrl += lat + lng + "&radius=250";
							
								}			
							}
						}

						else
						{
							strUrl += location.getLocation();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
			} else {
				
				 strUrl += "wmo=" + location_option;
			}
			
			// Closed before the thread starts, because updateWidgetTable and updateWidgetContent
			// reopen myDB themselves.
			myDB.close();
			c.close();
			
			// handleMessage reads widgetContext, so it must be set before the download thread
			// starts.
			widgetContext = context;
			
			StartUp(strUrl);
			
		}
		
	      /**
	       * Moves the blocking download off the calling thread; the URL is captured as a final
	       * parameter, so later writes to the strUrl field don't change this run.
	       */
	      private void StartUp(final String strUrl) {
	               
	               new Thread(new Runnable()
	               {
	                       public void run() 
	                       {
	                   			updater(strUrl);
	                       }
	               }).start();
		  }

		
		 /**
		  * Runs on the worker thread. The handler is signalled on every path, including no network
		  * or a failed download, so the widget is still redrawn from the stored row and the
		  * service still stops.
		  */
		 final void updater(String strUrl) {
				
			boolean isInternet = NetCheckerHelper.netCheckerHelper();
			Document holddoc = null;
				
			if(isInternet) {
				try {
					holddoc = DownloadRSS2.getRSS(strUrl);
				} catch (IOException e2) {
					e2.printStackTrace();
				}
					
					// A null document leaves the table untouched.
					if(holddoc != null){
						updateWidgetTable(holddoc);
					}
			}
				
			handler.sendEmptyMessage(0);
		}

		 /**
		  * Called from the handler after the download attempt; builds fresh views each time so
		  * settings changed since the last run take effect.
		  */
		 final synchronized RemoteViews updateWidgetContent(Context context){ //update the widget content
		
			 int layout_option = getWidgetLayoutPreferences();

			 RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout); 
			 if(layout_option == 1) {
				 updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_wildfire);
			 }
			 
			int theme_option = getWidgetBgPreferences();
			setTheme(theme_option, updateViews);
			
			// Stored in the field because setUV, called further down, reads it rather than taking
			// a parameter.
			uv_option = getUVPreferences();
			
			try {
				myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    			
			Cursor c = null;
			
			try{
  				c = myDB.rawQuery("SELECT * FROM " + WidgetTable + " WHERE _ID='1'", null);
  				c.moveToFirst();
		  			    				    		
			} catch (Exception e) {
				e.printStackTrace();
  		
			}
			
			try {
				
				myDB.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// true keeps Celsius; false makes addDeg convert to Fahrenheit.
			boolean temp_option = getTempPreferences();	
			
			if(c != null) {

				String station_name = c.getString(c.getColumnIndex("station"));
				
				// The placeholder or an empty station means no forecast has been stored yet, so
				// the layout's default content, including the refresh view, stays as it is.
				if(!station_name.equalsIgnoreCase("Updating...") && !station_name.equals("")) {
					
   					// Each field sits in its own try so one bad or missing value, such as an empty
   					// temperature failing to parse, blanks only that field.
   					try{
   	  					updateViews.setTextViewText(R.id.widgstation, station_name);
   	  					updateViews.setViewVisibility(R.id.widgrefresh, View.GONE);
   					} catch (Exception e) {
   						e.printStackTrace();
   					}
					
					try {
						// The current temperature keeps one decimal; the day minimums and maximums
						// below are rounded to whole degrees.
						updateViews.setTextViewText(R.id.widgtemp, addDeg(c.getString(c.getColumnIndex("temp")), temp_option, 1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						updateViews.setTextViewText(R.id.widgtime, c.getString(c.getColumnIndex("otime")));
						Log.i("Info", c.getString(c.getColumnIndex("otime")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						updateViews.setViewVisibility(R.id.widgmin0, View.VISIBLE);
						updateViews.setTextViewText(R.id.widgmin0, addDeg(c.getString(c.getColumnIndex("min_td")), temp_option, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						updateViews.setViewVisibility(R.id.widgmax0, View.VISIBLE);
						updateViews.setTextViewText(R.id.widgmax0, addDeg(c.getString(c.getColumnIndex("max_td")), temp_option, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						updateViews.setViewVisibility(R.id.widgmin1, View.VISIBLE);
						updateViews.setTextViewText(R.id.widgmin1, addDeg(c.getString(c.getColumnIndex("min_tm")), temp_option, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						updateViews.setViewVisibility(R.id.widgmax1, View.VISIBLE);
						updateViews.setTextViewText(R.id.widgmax1, addDeg(c.getString(c.getColumnIndex("max_tm")), temp_option, 0));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						updateViews.setTextViewText(R.id.widgtoday, c.getString(c.getColumnIndex("date0")));
					} catch (Exception e) {
						e.printStackTrace();
					}
		
					try {
						updateViews.setTextViewText(R.id.widgtomorrow, c.getString(c.getColumnIndex("date1")));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
						
						// Parsed before the text is set, so a non-numeric uv skips both the number
						// and the colour band.
						float uvNo = Float.parseFloat(c.getString(c.getColumnIndex("uv")));
						updateViews.setTextViewText(R.id.widguv, c.getString(c.getColumnIndex("uv")));
					  
						// Must follow setTextViewText: in the plain style setUV overwrites widguv
						// with the band's word.
						setUV(uvNo, updateViews);
		   
					} catch (Exception e) {
						e.printStackTrace();
					}		
					
					try{
						
						// The icon resource comes from the forecast icon code together with a day
						// or night flag derived from the issue time.
						updateViews.setImageViewResource(R.id.forecastIcon, iconResolve.icon(c.getString(c.getColumnIndex("icon")), functions.dayNight(c.getString(c.getColumnIndex("issue_time")))));
  						
  						updateViews.setViewVisibility(R.id.forecastIcon, View.VISIBLE);

					} catch (Exception e) {
						e.printStackTrace();
					}					
					
					try {
						
						// The plain style tints the numbers instead of showing box views; the box
						// style shows one of two sets of overlay views, the first set on platform
						// levels above Honeycomb.
						boolean fancy = getBoxPreferences();
						
					    if (!fancy) {
					    	updateViews.setTextColor(R.id.widgmin0, Color.BLUE);
			     			updateViews.setTextColor(R.id.widgmin1, Color.BLUE);
					    	updateViews.setTextColor(R.id.widgmax0, Color.RED); 
			     			updateViews.setTextColor(R.id.widgmax1, Color.RED); 
			     		      

					    } else {
					    	
					    	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
					    	
					    		updateViews.setViewVisibility(R.id.widgmin012, View.VISIBLE);
					    		updateViews.setViewVisibility(R.id.widgmin112, View.VISIBLE);
					    		updateViews.setViewVisibility(R.id.widgmax012, View.VISIBLE);
					    		updateViews.setViewVisibility(R.id.widgmax112, View.VISIBLE);					    	
						 
					    		} else {
					    	
					    		updateViews.setViewVisibility(R.id.widgmin07, View.VISIBLE);
					    		updateViews.setViewVisibility(R.id.widgmin17, View.VISIBLE);
					    		updateViews.setViewVisibility(R.id.widgmax07, View.VISIBLE);
					    		updateViews.setViewVisibility(R.id.widgmax17, View.VISIBLE);					    	
					    	
					    	}			
					    }
					
					} catch (Exception e) {
						e.printStackTrace();
					   }
								
				}	
			} 

						
			c.close();
			
			//Allow user to click anywhere in widget and have the app activate.
			Intent defineIntent = new Intent(Intent.ACTION_VIEW, null, context, WeatherAustralia.class);
	                              
			// With request code and flags both 0, an equal intent from an earlier refresh maps to
			// the same PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,0,defineIntent,0);
			
			updateViews.setOnClickPendingIntent(R.id.RelativeLayout01, pendingIntent);
			
			
			return updateViews;

		}
		
		/**
		 * Called on the worker thread. Reads twelve tags from the document into a fixed array and
		 * writes them to row 1 only when a station name came back.
		 */
		private synchronized void updateWidgetTable(Document doc){  //update the SQLite database with the new values
			
			// Every slot starts as '' so a tag that fails to read leaves an empty value in the
			// bind array.
			String[] widget_xml = {"","","","","","","","","","","",""};
			
			try{
			   	    	    		
				widget_xml[0] = getData2.GetData("station", doc);
						
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			try{
				
				widget_xml[1] = getData2.GetData("temp_c", doc);
													
			}catch (Exception e) {
				e.printStackTrace();
			}
	        
	        try {
	  	    	    	  				    		
	        	widget_xml[2] = getData2.GetData("min0", doc);
	    						
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	  	    	    	  				    		
				    widget_xml[3] = getData2.GetData("max0", doc);
		  						
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
				    
	        try {
	        	   widget_xml[4] = getData2.GetData("min1", doc);
				    
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
			    
	        try {
	        	   widget_xml[5] = getData2.GetData("max1", doc);
				  						
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	        	
	        	widget_xml[6] = getData2.GetData("observation_time", doc);
					    
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	        	widget_xml[7] = getData2.GetData("date0", doc);
    		
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	        	widget_xml[8] = getData2.GetData("date1", doc);
    		
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        try {
	        	widget_xml[9] = getData2.GetData("uvvalue", doc);
    		
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }

	        try{
	        	widget_xml[10] = getData2.GetData("fc_icon", doc);
	        	
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        try{
	        	widget_xml[11] = getData2.GetData("issue_time", doc);
	        	
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
	        	        
	        // An empty station means the document held no usable data; skipping the write keeps
	        // the last good forecast on screen.
	        if (!widget_xml[0].equalsIgnoreCase("")) {
			  		    	    		
	        	try {
	        		myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
	        	} catch (Exception exOpenDb) {
	        		exOpenDb.printStackTrace();
	        	}
	        	
	        	// The bind order maps array slots to columns out of index order: station=0,
	        	// otime=6, min_td=2, max_td=3, min_tm=4, max_tm=5, temp=1, uv=9, icon=10, date0=7,
	        	// date1=8, issue_time=11; keep both lists in step when adding a tag.
	        	try {
	        		// downloaded values are bound as arguments, not pasted into the SQL
		        	myDB.execSQL("UPDATE " + WidgetTable + " SET station=?,otime=?,min_td=?" +
		        			",max_td=?,min_tm=?" +
		        			",max_tm=?,temp=?" + 
		        			",uv=?,icon=?,date0=?,date1=?" +
		        			",issue_time=? WHERE _ID='1'",
		        			new Object[] {widget_xml[0], widget_xml[6], widget_xml[2], widget_xml[3], widget_xml[4], widget_xml[5],
		        			widget_xml[1], widget_xml[9], widget_xml[10], widget_xml[7], widget_xml[8], widget_xml[11]});
	        	} catch (Exception exUpdateDb) {
	        		exUpdateDb.printStackTrace();
	        	}
	  				
	        	try{
		        	
			        myDB.close();
			        
	        	} catch (Exception exCloseDb) {
	        		exCloseDb.printStackTrace();
	        	}

	        }
		}
		
		/**
		 * Themes 0 and 3 get black text, 1 and 2 white; 0 shows ImageView03, 1 shows ImageView02,
		 * 2 and 3 show ImageView01, and the other backgrounds are hidden. Any other value changes
		 * nothing, leaving the layout's defaults.
		 */
		private void setTheme(int theme_option, RemoteViews updateViews){ 
			
			if(theme_option == 0 || theme_option == 3) {

				updateViews.setTextColor(R.id.widgstation, Color.BLACK);
 				updateViews.setTextColor(R.id.widgrefresh, Color.BLACK);
 				updateViews.setTextColor(R.id.widgtime, Color.BLACK);
 				updateViews.setTextColor(R.id.widgtoday, Color.BLACK);
 				updateViews.setTextColor(R.id.widgtomorrow, Color.BLACK);

 				updateViews.setTextColor(R.id.widguvdesc, Color.BLACK);
 				updateViews.setTextColor(R.id.widgtemp, Color.BLACK);
 				
 				if(theme_option == 0){
 					// INVISIBLE hides ImageView01 but keeps its space in the layout, unlike GONE.
 					updateViews.setViewVisibility(R.id.ImageView03, View.VISIBLE);
 					updateViews.setViewVisibility(R.id.ImageView01, View.INVISIBLE);
 					
 				} else
 					if(theme_option == 3){
 						updateViews.setViewVisibility(R.id.ImageView01, View.VISIBLE);
 						updateViews.setViewVisibility(R.id.ImageView03, View.GONE);
 						
 					}
 		
 				updateViews.setViewVisibility(R.id.ImageView02, View.GONE);
 				
 				
 			} else

 				if(theme_option == 1 || theme_option == 2){				
 				
 			    	if(theme_option == 1) {
 			    	
 				    	updateViews.setViewVisibility(R.id.ImageView02, View.VISIBLE);
 				    	updateViews.setViewVisibility(R.id.ImageView01, View.INVISIBLE);

 			    	} else
 			    		
 			    		if(theme_option == 2) {
 				    	
 			    			updateViews.setViewVisibility(R.id.ImageView01, View.VISIBLE);
 			    			updateViews.setViewVisibility(R.id.ImageView02, View.GONE);
	    	
 			    		}
 					
 			    	updateViews.setViewVisibility(R.id.ImageView03, View.GONE);
 					
 			    	updateViews.setTextColor(R.id.widgstation, Color.WHITE);
 			    	updateViews.setTextColor(R.id.widgrefresh, Color.WHITE);
 			    	updateViews.setTextColor(R.id.widgtime, Color.WHITE);
 			    	updateViews.setTextColor(R.id.widgtoday, Color.WHITE);
 			    	updateViews.setTextColor(R.id.widgtomorrow, Color.WHITE);
 			    	updateViews.setTextColor(R.id.widguvdesc, Color.WHITE);
	    	    	updateViews.setTextColor(R.id.widgtemp, Color.WHITE);
	    	    	

					// Only the plain style recolours widguv; the box style leaves its colour to
					// the layout.
					boolean fancy = getBoxPreferences();
					
					if(!fancy){
						updateViews.setTextColor(R.id.widguv, Color.WHITE);

					}

 			}		
				
		}

		/**
		 * Picks one colour band from strict lower bounds: above 10.9 purple, above 7.9 red, above
		 * 5.9 orange, above 2.9 yellow, above 0.1 green, otherwise all UV views are hidden. E.g.
		 * 8.0 is red, 7.9 is orange, and 0.1 hides everything.
		 */
		private void setUV(float uvNo, RemoteViews updateViews){
			
			boolean fancy = getBoxPreferences();
			
			if(uvNo > 10.9f) {
				
				updateViews.setViewVisibility(R.id.widgpurple, View.VISIBLE);
	  			updateViews.setViewVisibility(R.id.widgred, View.GONE);
	  		   	updateViews.setViewVisibility(R.id.widguv, View.VISIBLE);
	  		   	updateViews.setViewVisibility(R.id.widguvdesc, View.VISIBLE);
	  		   	updateViews.setViewVisibility(R.id.widgorange, View.GONE);
	  		   	updateViews.setViewVisibility(R.id.widgyellow, View.GONE);
	  		   	updateViews.setViewVisibility(R.id.widggreen, View.GONE);
	  		   	
				// In the plain style the band view is made INVISIBLE, keeping its space, and the
				// number in widguv is replaced with the band's word.
				if(!fancy) {
					
	  		   		updateViews.setViewVisibility(R.id.widgpurple, View.INVISIBLE);
	  		   		updateViews.setTextViewText(R.id.widguv, "Extreme");
	  		   	
				} 
									
			} else
			
				if(uvNo > 7.9f) {
				
					updateViews.setViewVisibility(R.id.widgred, View.VISIBLE);
					updateViews.setViewVisibility(R.id.widgorange, View.GONE);
					updateViews.setViewVisibility(R.id.widgpurple, View.GONE); 
					updateViews.setViewVisibility(R.id.widgyellow, View.GONE);
					updateViews.setViewVisibility(R.id.widguv, View.VISIBLE);
  		   			updateViews.setViewVisibility(R.id.widguvdesc, View.VISIBLE);
					updateViews.setViewVisibility(R.id.widggreen, View.GONE);
	
					if(!fancy) {
						
						updateViews.setViewVisibility(R.id.widgred, View.INVISIBLE);
						updateViews.setTextViewText(R.id.widguv, "Very High");
					} 
  	
				} else
			
					if(uvNo > 5.9f) {

						updateViews.setViewVisibility(R.id.widgorange, View.VISIBLE);
						updateViews.setViewVisibility(R.id.widgyellow, View.GONE);
						updateViews.setViewVisibility(R.id.widgred, View.GONE);
			    	
						updateViews.setViewVisibility(R.id.widguv, View.VISIBLE);
						updateViews.setViewVisibility(R.id.widguvdesc, View.VISIBLE);
					
			    		updateViews.setViewVisibility(R.id.widggreen, View.GONE);
			    		updateViews.setViewVisibility(R.id.widgpurple, View.GONE);

						if(!fancy){
							updateViews.setViewVisibility(R.id.widgorange, View.INVISIBLE);
							updateViews.setTextViewText(R.id.widguv, "High");
						}
						
					} else
				
						if(uvNo > 2.9f) {
						
							updateViews.setViewVisibility(R.id.widgyellow, View.VISIBLE);
							updateViews.setViewVisibility(R.id.widggreen, View.GONE);
							updateViews.setViewVisibility(R.id.widgorange, View.GONE);
							updateViews.setViewVisibility(R.id.widgred, View.GONE);
			    		
							updateViews.setViewVisibility(R.id.widguv, View.VISIBLE);
							updateViews.setViewVisibility(R.id.widguvdesc, View.VISIBLE);
    	
							updateViews.setViewVisibility(R.id.widgpurple, View.GONE);
    	
							if(!fancy){
								updateViews.setViewVisibility(R.id.widgyellow, View.INVISIBLE);
								updateViews.setTextViewText(R.id.widguv, "Moderate");
    	
							}
    	
						} else
    	
							if(uvNo > 0.1f) {
							
								updateViews.setViewVisibility(R.id.widggreen, View.VISIBLE);
								updateViews.setViewVisibility(R.id.widgyellow, View.GONE);
								updateViews.setViewVisibility(R.id.widgorange, View.GONE);
								
								updateViews.setViewVisibility(R.id.widguv, View.VISIBLE);
								updateViews.setViewVisibility(R.id.widguvdesc, View.VISIBLE);
    	
								updateViews.setViewVisibility(R.id.widgred, View.GONE);
								updateViews.setViewVisibility(R.id.widgpurple, View.GONE);

								if(!fancy){
									updateViews.setViewVisibility(R.id.widggreen, View.INVISIBLE);
									updateViews.setTextViewText(R.id.widguv, "Low");
								}
			    		
							} else {

			    				updateViews.setViewVisibility(R.id.widguv, View.GONE);

								updateViews.setViewVisibility(R.id.widggreen, View.GONE);
								updateViews.setViewVisibility(R.id.widguvdesc, View.GONE);
								
								updateViews.setViewVisibility(R.id.widgyellow, View.GONE);
								updateViews.setViewVisibility(R.id.widgorange, View.GONE);
								updateViews.setViewVisibility(R.id.widgred, View.GONE);
    	
								updateViews.setViewVisibility(R.id.widgpurple, View.GONE);
							}
			
			
			// Applied last, so a disabled UV setting hides every UV view whatever band was chosen
			// above.
			if(uv_option == false) {
				
				updateViews.setViewVisibility(R.id.widggreen, View.GONE);
				updateViews.setViewVisibility(R.id.widgyellow, View.GONE);
				updateViews.setViewVisibility(R.id.widgorange, View.GONE);
				updateViews.setViewVisibility(R.id.widguv, View.GONE);
				
				updateViews.setViewVisibility(R.id.widguvdesc, View.GONE);

				updateViews.setViewVisibility(R.id.widgred, View.GONE);
				updateViews.setViewVisibility(R.id.widgpurple, View.GONE);
			}
		
		}
		
		/**
		 * The service is only started, never bound, so binding is refused.
		 */
		public IBinder onBind(Intent intent) {
			return null;
		}
		
		/**
		 * Defaults to true, which keeps Celsius, when the setting was never saved.
		 */
		private boolean getTempPreferences(){
			
			boolean tempSelect = getSharedPreferences("tv.welvovia.weatheraustralia_preferences", MODE_PRIVATE).getBoolean("setting_temp_selected", true);
			
			return tempSelect;
		}
		
		private boolean getUVPreferences(){
			
			boolean uvSelect = getSharedPreferences("tv.welvovia.weatheraustralia_preferences", MODE_PRIVATE).getBoolean("setting_uvindex_selected", true);
			
			return uvSelect;	
		}
		
		/**
		 * Defaults to true, the box style.
		 */
		private boolean getBoxPreferences(){
				
   			boolean boxSelect = getSharedPreferences("tv.welvovia.weatheraustralia_preferences", MODE_PRIVATE).getBoolean("setting_fancy_selected", true);
    			
   			return boxSelect;	
		}
		
		/**
		 * The setting is stored as a string; a non-numeric value throws NumberFormatException out
		 * of this method, since nothing here catches it.
		 */
		private int getWidgetBgPreferences(){
			
			String backgroundSelect = getSharedPreferences("tv.welvovia.weatheraustralia_preferences", MODE_PRIVATE).getString("setting_widget_bg_selected", "0");
			
			int bgSelect = Integer.parseInt(backgroundSelect);
			
			return bgSelect;	
		}
	
		/**
		 * 1 selects the alternate layout; any other number keeps the default one.
		 */
		private int getWidgetLayoutPreferences(){
			
			String layoutSelect = getSharedPreferences("tv.welvovia.weatheraustralia_preferences", MODE_PRIVATE).getString("setting_widgetlayout_selected", "0");
			
			int intSelect = Integer.parseInt(layoutSelect);
			
			return intSelect;	
		}
		
		/**
		 * Reads the wmo column of row 1 of set_location_table through the open myDB; any failure,
		 * such as a missing table or row, returns '00001'. The cursor is closed on every path.
		 */
		private String getLocPreferences() {
			
			String result;
			Cursor d = null;
			
			try {
				String SetLocTableName = "set_location_table";
				
				d = myDB.rawQuery("SELECT * FROM " + SetLocTableName + " WHERE _ID='1'" , null);
				d.moveToFirst();
				result = d.getString(d.getColumnIndex("wmo"));
				
			} catch (Exception exLocationSelect) {
				exLocationSelect.printStackTrace();
				result = "00001";
			} finally {
				if (d != null) d.close();
			}
			
			return result;	
		}
		
		/**
		 * Rounds half up to prec decimals, converting to Fahrenheit first when option is false,
		 * and appends the degree sign; '-' comes back unchanged with no sign. E.g. '18.25', true,
		 * 1 gives '18.3°'; '21.5', false, 0 gives 21.5*1.8+32 = 70.7, shown as '71°'.
		 */
		public String addDeg(String input, boolean option, int prec){ //used to add the character (deg)
			
			if(!input.equals("-")) {
				
		  	    if(option == false) {
		     		
		    	 	float fltvalue = Float.parseFloat(input);
		    	 	fltvalue = (float)(fltvalue*(1.8) + 32);
		    	 	// new BigDecimal(float) keeps the float's exact binary value, so a tie that
		    	 	// isn't exactly representable may round down rather than up.
		    	 	BigDecimal degree = new BigDecimal(fltvalue);
		    	 	BigDecimal rounded = degree.setScale(prec, BigDecimal.ROUND_HALF_UP);
		    	 	input = String.valueOf(rounded);
			    	 	
		    		} else {	
		  	    		    		
		    			float fltvalue = Float.parseFloat(input);
		    			BigDecimal degree = new BigDecimal(fltvalue);
		    			BigDecimal rounded = degree.setScale(prec, BigDecimal.ROUND_HALF_UP);
			    		input = String.valueOf(rounded);
			    	 	
			    		}
		  	    
		  	    input = input + degreeSign;	
		  	    					
			}
	    	
			return input;
     	
	    }
	

	}
	
	
}
