/*
 * Shows a looping weather radar animation built from images named in a document fetched from a
 * radar feed. onCreate reads the saved range and radar codes from row 1 of a local SQLite table.
 * StartUp then runs updater on a worker thread, which downloads a background, a range overlay and
 * six frames and scales each to a square. Updater posts to handler, which fills three stacked
 * ImageViews and builds a new AnimationDrawable. Handler then posts to startAnimation to begin
 * playback. Menu choices set the range code and call StartUp again, and returning from any
 * activity started for a result does the same. The worker and the UI thread share range, radar,
 * checker, the bitmap fields and animDrawable.
 */
package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class Radar extends Activity {

	/**
	 * Used only when the saved location option is "00001". It supplies the location part of the
	 * query string and the fix flag that swaps in a fixed station query.
	 */
	private GetLocation location;

	/**
	 * Shows the frame animation; backgroundView sits under it and rangeView carries the range
	 * overlay, the tap toggle and the context menu.
	 */
	private ImageView img;
	private ImageView rangeView;
	private ImageView backgroundView;


	/**
	 * Set in onCreate before any SQL runs; every statement on the radar table builds its text from
	 * it.
	 */
	private String RadarTableName;
	/**
	 * Opened and closed around each use: once in onCreate, and twice on the worker thread in
	 * updater. It is not held open between uses.
	 */
	private SQLiteDatabase myDB = null;
	
	/**
	 * imageSize is the side in pixels that every downloaded image is scaled to: the shorter screen
	 * side, but never below 512. For example, 480x800 gives 480, which is raised to 512, and 1080x1920
	 * gives 1080.
	 */
	private int imageSize;
	
	
	/**
	 * Station code, first read from row 1 and then replaced by the server's value on each update.
	 * Both menu builders compare it with fixed code lists to decide which items stay.
	 */
	private String radar;
	/**
	 * One-character code sent as the range query parameter. The menus set "0" to "4" or "I", and
	 * "I" also picks the idr_i key image in handler. Each update overwrites it with the server's
	 * value.
	 */
	private String range;
	
	/**
	 * Disabled until handler has added a set of frames, so a press can't toggle an empty
	 * animation.
	 */
	private Button play_button;


	/**
	 * Assigned in onPostCreate after StartUp is called. It only starts whatever drawable
	 * animDrawable holds when its message is handled.
	 */
	private Handler startAnimation;

	
	
	/**
	 * Replaced on every update and zoom, so code must read the field at the moment of use rather
	 * than keep a reference to an older drawable.
	 */
	private AnimationDrawable animDrawable = new AnimationDrawable();
	private List<Bitmap> ani_bitmap = new ArrayList<Bitmap>();
    /**
     * Id shared by showDialog, dismissDialog and onCreateDialog.
     */
    public static final int ID_DIALOG_SEARCHING = 0;
    
    /**
     * Six frame slots in playback order. Slot 0 gets the document's image5 and slot 5 gets image0,
     * so the highest-numbered image plays first.
     */
    private Bitmap[] bitmap_array = new Bitmap[6];
	
	/**
	 * Hold the latest scaled background and range overlay; updater writes them and handler and
	 * zoom_control read them.
	 */
	private Bitmap backgroundBitmap;
	private Bitmap rangeBitmap;
	
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
  
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radar);
		// Cleared so the open below is the only source of a handle; if it fails, the later execSQL
		// calls throw inside their try blocks and only log.
		myDB = null; 
		RadarTableName = "radar_table";

		
		
		// determine device screen dimensions
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen size in pixels, used only to derive imageSize below.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);			
		
				
		// compare height with width - take the shortest as variable
		if ( metrics.widthPixels < metrics.heightPixels ) {
			imageSize = metrics.widthPixels;
		}
		else {
			imageSize = metrics.heightPixels;			
		}
		
		// if the shortest side is smaller than 512 - default to 512
		if ( imageSize < 512 ) {
			imageSize = 512;			
		}

	    final ZoomControls zoom = (ZoomControls) findViewById(R.id.zoomControls1);
		
		try {
		     // Creates the database file on first run; the name is shared with updater and
		     // getLocPreferences.
		     myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE,null);
		     
		 } catch (Exception e) {
		     Log.e("DB open Error" ,  "Error", e);
		 }

		/*
		 * Creates the radar table
		 */
		 
		 try {
		  // IF NOT EXISTS makes this a no-op on later starts, so saved rows survive.
		  String DBCreate = "CREATE TABLE IF NOT EXISTS " + RadarTableName +  " (_ID INTEGER PRIMARY KEY, stitch VARCHAR, lat VARCHAR, lng VARCHAR, range VARCHAR, radar VARCHAR);";
		        	myDB.execSQL(DBCreate);
		 } catch (Exception e) {
		     Log.e("DB table create Error" ,  "Error", e);
		 }

		 
		 try {

			 // On first run this creates row 1 with range '3' and radar '02'. On later runs the
			 // existing _ID 1 makes OR IGNORE skip it, so the saved values are kept.
			 String  addtext = "INSERT OR IGNORE INTO " + RadarTableName + "  (_ID, stitch, range, radar) "
		          +  "VALUES (1, 'lilo', '3', '02');";
			 myDB.execSQL(addtext);
			 
			
			 
			 // Fills range and radar before the first update. If any step fails, both stay null
			 // and updater falls back to range "2".
			 Cursor c = myDB.rawQuery("SELECT * FROM " + RadarTableName + " WHERE _ID='1'", null);
		     c.moveToFirst(); 

		     range = c.getString(c.getColumnIndex("range"));
		     radar = c.getString(c.getColumnIndex("radar"));
		    
		     
		     c.close();
		    
			} catch (Exception e) {
			     Log.e("Get range error" ,  "Error", e);
			}		     
		     // Closed here because updater opens its own handle on the worker thread.
		     myDB.close();



		     
		location = new GetLocation(this);
		
		play_button = (Button) findViewById(R.id.playpause);
		// Re-enabled by handler once frames exist.
		play_button.setEnabled(false);
		img = (ImageView) findViewById(R.id.radarimage);
		backgroundView = (ImageView) findViewById(R.id.radarbackground);
		rangeView = (ImageView) findViewById(R.id.radarrange);
		
		// The zoom controls are found and then hidden, so they take no room in the layout.
		zoom.setVisibility(ZoomControls.GONE);
		
	}
	
	
	@Override 
	public void onPostCreate(Bundle savedInstanceState) { 
	 
	  super.onPostCreate(savedInstanceState); 
	  
	  // StartUp only starts the worker. Handler's message is processed on the main thread after
	  // onPostCreate returns, by which time startAnimation below has been assigned.
	  StartUp();
	  // The context menu opens on a long press of the range overlay only.
	  registerForContextMenu(findViewById(R.id.radarrange));
	  
	  // Created on the main thread, so handleMessage runs there too. It starts the drawable
	  // currently in animDrawable.
	  startAnimation = new Handler() { 
			  @Override 
			  public void handleMessage(Message msg) { 
			   super.handleMessage(msg); 
			   animDrawable.start();
			  
			  } 
		  };
		  
	  // A tap on the range overlay or on the Pause button toggles playback. The overlay also carries
	  // the context menu, which opens on a long press.
	  View.OnClickListener toggle = new View.OnClickListener() {
			
			public void onClick(View v) {
				if  (animDrawable.isRunning())  {
					animDrawable.stop();
					radarPaused();
				}else {
					animDrawable.start();
					radarStarted();
				}
				
			}
		};
	  // The same listener serves both views, so overlay taps and button presses share one playing
	  // or paused state.
	  rangeView.setOnClickListener(toggle);
	  play_button.setOnClickListener(toggle);
	  
	  
	 
	}
	
	
	/**
	 * Builds the progress dialog that StartUp shows. It is cancelable, so the user can close it
	 * with Back while the worker keeps running.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case ID_DIALOG_SEARCHING:
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        dialog = progressDialog;
	        progressDialog.setMessage("Updating. Please wait...");
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        break;

	    default:
	        dialog = super.onCreateDialog(id);
	        break;
	    }

	    return dialog;
	}
	
	
	
	private void StartUp(){

		   // Shown on the main thread before the worker starts. Each call starts a new thread, and
		   // because updater is synchronized, overlapping refreshes queue up instead of running
		   // together.
		   showDialog(ID_DIALOG_SEARCHING);		  

		     
		    Thread thread = new Thread(new Runnable() {
		        public void run() {
		        	updater();

		            /*
		             * Update finished, dismiss the progress dialog.
		             */
		        	try {
		        		 // Runs on the worker after updater has posted to handler, so the dialog
		        		 // may close before or after the views change. Any exception here is only
		        		 // printed.
		        		 dismissDialog(ID_DIALOG_SEARCHING);	
		        	  } catch (Exception ex) {
		        		ex.printStackTrace();					    	
		        	}
		        }
		    });
		     
		    thread.start();

	}
	
	
	
	
	
	/**
	 * Opens an HTTP GET connection and returns its InputStream
	 * 
	 * @param urlString
	 * A string that is the page to be picked up
	 * @return InputStream, or null if the response code is not 200
	 * 
	 * @throws IOException
	 *
	 */
	
	private InputStream OpenHttpConnection(String urlString) throws IOException 
	{
		// Stays null for any response code other than 200, so callers get null rather than an
		// exception for, say, a 404.
		InputStream in = null;
		int response = -1;
		
		URL url = new URL(urlString); 
		URLConnection conn = url.openConnection();
		
	
		// A URL with a scheme that opens no HTTP connection is rejected before any request is
		// made.
		if (!(conn instanceof HttpURLConnection))
				{
					 throw new IOException("Not an HTTP connection");
				}
		
		
		
		// Any failure while connecting is rethrown as a plain IOException with the message "Error
		// connecting", so the original cause is not passed on.
		try{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
					
			httpConn.setAllowUserInteraction(false);
			// Redirects are followed automatically, and getResponseCode reports the final
			// response.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect(); 
			response = httpConn.getResponseCode();                 
		if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();    
				}   }
		catch (Exception ex)
			{throw new IOException("Error connecting");
		}return in;
	}

	/**
	 * Creates the context menu, restricts some options depending on radar regional availability
	 *
	 */
	

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		  // The menu resource is inflated fresh on each long press, so removals below never carry
		  // over between openings.
		  super.onCreateContextMenu(menu, v, menuInfo); 
		  MenuInflater menuInflater = getMenuInflater(); 
		  menuInflater.inflate(R.menu.radar_menu, menu); 
		  menu.setHeaderTitle("Radar Views");
		  
		  
		  // range64 stays only when radar is one of the nine listed codes. The radar128 list below
		  // adds "63", so a code can keep radar128 but lose range64.
		  if (!radar.equals("02") && !radar.equals("64") && !radar.equals("71") && 
					!radar.equals("69") && !radar.equals("49") && !radar.equals("66") 
						&& !radar.equals("72") && !radar.equals("03") && !radar.equals("76")) {
				
				menu.removeItem(R.id.range64);
				
			} 
		  
		  if (!radar.equals("02") && !radar.equals("64") && !radar.equals("71") && 
					!radar.equals("69") && !radar.equals("49") && !radar.equals("66") 
						&& !radar.equals("72") && !radar.equals("63")  && !radar.equals("03") 
							&& !radar.equals("76")) {
				
				menu.removeItem(R.id.radar128);
				
			}
		  
		  
		  
		}

	
	/**
	 * Sets the range from the selected context menu item and refreshes
	 *
	 */
	
	
	
	public boolean onContextItemSelected(MenuItem item) {
		// Each range item sets range and reruns StartUp, which sends the new code: range64 gives
		// "4", 128 gives "3", 256 gives "2", 512 gives "1", radar128 gives "I" and radarAU gives
		// "0".
		boolean itemClicked;
		switch ( item.getItemId() ) {
		case R.id.range64:
				range = "4";
				StartUp();
				itemClicked = true;
			break;
		case R.id.range128:
			range = "3";
			StartUp();
			itemClicked = true;
			break;
		case R.id.range256:
			range = "2";
			StartUp();
			itemClicked = true;
			break;
		case R.id.range512:
			range = "1";
			StartUp();
			itemClicked = true;
			break;
		case R.id.radar128:
			range = "I";
			StartUp();
			itemClicked = true;
			break;
		case R.id.radarAU:
			range = "0";
			StartUp();
			itemClicked = true;
			break;
		default:
			// Ids not handled here are passed to the superclass, and its answer is returned.
			itemClicked = super.onContextItemSelected(item);    
		}
	
		
		
		return itemClicked;
		}

	
	/**
	 * Tries to get the image from the url stored as a string and returns it as a bitmap
	 * 
	 * @param URL
	 * A string that is the url to be picked up
	 * @return Bitmap, or null if the download failed
	 *
	 */
		
	private Bitmap DownloadImage(String URL)
	{
		// A null stream from a non-200 response, or bytes that don't decode, leave bitmap null.
		// The caller then assigns null to its slot and fails on getWidth inside its own try.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
		in = OpenHttpConnection(URL);
		bitmap = BitmapFactory.decodeStream(in);
		// Closing happens only on the success path; an IOException from the connection skips it
		// and returns null.
		in.close();
		} catch (IOException e1) {
		e1.printStackTrace();
		}
		return bitmap;
	}
	
	
	
	/**
	 * Runs on the worker thread started by StartUp. It reads the location option, builds the query
	 * URL, fetches the document, and downloads the background, range overlay and six frames, each
	 * scaled to imageSize x imageSize. If the server returned a non-empty range, it saves range and
	 * radar to row 1. Finally it posts to handler, which updates the views. One run at a time: a
	 * range choice or refresh during a run waits, as the runs share myDB and the bitmap slots.
	 */
	public synchronized void updater() {
		
		
		
		// getLocPreferences reads through myDB, so the handle must be open before that call and is
		// closed right after it.
		try {
		     myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE,null);
		     
		 } catch (Exception e) {
		     Log.e("DB open Error" ,  "Error", e);
		 }

		     //get the saved location option from the database
			String location_option = getLocPreferences();
			
			
			myDB.close();


			
			// Used when neither row 1 nor an earlier run produced a range.
			if (range == null) {
				range = "2";
			}

			
			
			
			// Reset on every run so a past offline result doesn't stick. Handler reads it on the
			// main thread to pick between drawing and the no-connection toast.
			checker = "net";
			// When this returns false, nothing is downloaded or saved, and handler only shows the
			// toast.
			if (NetCheckerHelper.netCheckerHelper()) {

			Document holddoc = null;

			try{
				boolean loc_fix = false;					
				String URL = "http://radarfeed.example/radar_getapi.php?";

				// "00001" means GetLocation supplies the query parameters. Any other option is
				// sent as the wmo value, giving "?wmo=<option>&range=<range>".
				if (location_option.equals("00001")) {
					
					location.updateLocation();				
					URL = URL + location.getLocation();
					loc_fix = location.getFix();
						
					
				} else {
					
					URL = URL + "wmo=";
					URL = URL + location_option;
				}
					
	    		URL = URL + "&range=";    		
	    		URL = URL + range;
	    		
	    		
	    		/*
	    		 * if loc_fix is set, use a fixed radar station id instead
	    		 */
	    		if (loc_fix) {
	    			URL = "http://radarfeed.example/radar_getapi.php?id=IDR713";
	    		}
				
			    // If this throws, holddoc stays null and each GetData call below fails inside its
			    // own try, leaving earlier values in place.
			    holddoc = DownloadRSS2.getRSS(URL);
			    
			} catch (IOException erun) {
			    erun.printStackTrace();
			} 
	
		
			try {
				// The running animation is stopped and dropped before its frames are replaced. The
				// handler builds a new AnimationDrawable from the fresh bitmaps; until then an empty
				// one stands in, since a tap or the Locations item may reach the field meanwhile.
				animDrawable.stop();
				animDrawable = new AnimationDrawable();
			} catch (Exception eStop) {
        		eStop.printStackTrace();
			}

			
			for ( int i = 0; i < 6; i++ )

			{
				
			// Each slot is reset to the blank_square image. If the reset throws, that slot keeps
			// its previous value.
			try {
				  
				bitmap_array[i].equals(null);
				bitmap_array[i] = null;
				bitmap_array[i] = BitmapFactory.decodeResource(getResources(),
					     R.drawable.blank_square);
				
           	 } catch (Exception exFrameMake) {
           		 exFrameMake.printStackTrace();

           	 }
			
			}
			ani_bitmap.clear();
			
			

				// The overlay and background are reset the same way, so a failed download below
				// leaves a blank image rather than the previous station's.
				try	{
				rangeBitmap = null;
				rangeBitmap = BitmapFactory.decodeResource(getResources(),
					     R.drawable.blank_square);
				} catch (Exception eBitmap) {
	        		eBitmap.printStackTrace();
				}
				
				try	{
				backgroundBitmap = null;
				backgroundBitmap = BitmapFactory.decodeResource(getResources(),
					     R.drawable.blank_square);
				} catch (Exception eBitmap) {
	        		eBitmap.printStackTrace();
				}

				
				// Asks for a collection after the old bitmaps are dropped and before the large
				// decodes below.
				System.gc();
				
				
				
							 
   	    	
		try {
						
				// If the document lacks the element or holddoc is null, the previous radar code
				// remains and is saved again below.
				radar =  getData2.GetData("radar", holddoc);
    	    
			} catch (Exception exRadar)
			{
				exRadar.printStackTrace();
			}
			
			
			
		try {
					
					// The server's range replaces the requested one, so the key image and the
					// saved row follow what the server returned.
					range =  getData2.GetData("range", holddoc);
		    	    
				} catch (Exception exRadar)
				{
					exRadar.printStackTrace();
				}
				
				
		
			try {
			backgroundBitmap = null;	
			// The "background" element names the base image. A failed decode leaves
			// backgroundBitmap null rather than blank.
			backgroundBitmap = DownloadImage(getData2.GetData("background",holddoc));
			
			// Width and height are scaled independently to imageSize, so a non-square image is
			// stretched to a square. For example, a 512x512 image with imageSize = 720 gets a scale
			// of 1.40625 on both axes.
			int width = backgroundBitmap.getWidth();
	    	int height = backgroundBitmap.getHeight();
	    	int newWidth = imageSize;
	    	int newHeight = imageSize;
	    	float scaleWidth = ((float) newWidth) / width;
	    	float scaleHeight = ((float) newHeight) / height;
	    	// CREATE A MATRIX FOR THE MANIPULATION
	    	Matrix matrix = new Matrix();
	    	// RESIZE THE BIT MAP
	    	matrix.postScale(scaleWidth, scaleHeight);
			backgroundBitmap = Bitmap.createBitmap(backgroundBitmap, 0, 0, width, height, matrix, true);
	    	
	        
		} catch (Exception exBackgroundb) {
	        	exBackgroundb.printStackTrace();
	        }
			
			try	{
				rangeBitmap = null;
				// The "location" element names the range overlay image, scaled the same way as the
				// background.
				rangeBitmap = DownloadImage(getData2.GetData("location",holddoc));
				
				int width = rangeBitmap.getWidth();
		    	int height = rangeBitmap.getHeight();
		    	int newWidth = imageSize;
		    	int newHeight = imageSize;
		    	float scaleWidth = ((float) newWidth) / width;
		    	float scaleHeight = ((float) newHeight) / height;
		    	// CREATE A MATRIX FOR THE MANIPULATION
		    	Matrix matrix = new Matrix();
		    	// RESIZE THE BIT MAP
		    	matrix.postScale(scaleWidth, scaleHeight);
				rangeBitmap = Bitmap.createBitmap(rangeBitmap, 0, 0, width, height, matrix, true);
				
				
				} catch (Exception eRangeb) {
	        		eRangeb.printStackTrace();
				}
			
			System.gc();
	        
	         // Slot 0 takes image5 and slot 5 takes image0. Handler adds frames in slot order and
	         // holds the last one longest, so this mapping sets the playback order.
	         try {
				bitmap_array[0] = DownloadImage(getData2.GetData("image5",holddoc));
				
				int width = bitmap_array[0].getWidth();
		    	int height = bitmap_array[0].getHeight();
		    	int newWidth = imageSize;
		    	int newHeight = imageSize;
		    	float scaleWidth = ((float) newWidth) / width;
		    	float scaleHeight = ((float) newHeight) / height;
		    	// CREATE A MATRIX FOR THE MANIPULATION
		    	Matrix matrix = new Matrix();
		    	// RESIZE THE BIT MAP
		    	matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[0] = Bitmap.createBitmap(bitmap_array[0], 0, 0, width, height, matrix, true);
				
	        } catch (Exception exBitmap1) {
	        	exBitmap1.printStackTrace();
	        }

	         
	         try {
				bitmap_array[1] = DownloadImage(getData2.GetData("image4",holddoc));
				
				int width = bitmap_array[1].getWidth();
		    	int height = bitmap_array[1].getHeight();
		    	int newWidth = imageSize;
		    	int newHeight = imageSize;
		    	float scaleWidth = ((float) newWidth) / width;
		    	float scaleHeight = ((float) newHeight) / height;
		    	// CREATE A MATRIX FOR THE MANIPULATION
		    	Matrix matrix = new Matrix();
		    	// RESIZE THE BIT MAP
		    	matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[1] = Bitmap.createBitmap(bitmap_array[1], 0, 0, width, height, matrix, true);
				
	        } catch (Exception exBitmap2) {
	        	exBitmap2.printStackTrace();
	        }
	    	 
	         try {
				bitmap_array[2] = DownloadImage(getData2.GetData("image3",holddoc));
				
				int width = bitmap_array[2].getWidth();
		    	int height = bitmap_array[2].getHeight();
		    	int newWidth = imageSize;
		    	int newHeight = imageSize;
		    	float scaleWidth = ((float) newWidth) / width;
		    	float scaleHeight = ((float) newHeight) / height;
		    	// CREATE A MATRIX FOR THE MANIPULATION
		    	Matrix matrix = new Matrix();
		    	// RESIZE THE BIT MAP
		    	matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[2] = Bitmap.createBitmap(bitmap_array[2], 0, 0, width, height, matrix, true);
				
				
			} catch (Exception exBitmap3) {
				exBitmap3.printStackTrace();
			}
				
			
	    	 
	         try {
				bitmap_array[3] = DownloadImage(getData2.GetData("image2",holddoc));
				
				int width = bitmap_array[3].getWidth();
		    	int height = bitmap_array[3].getHeight();
		    	int newWidth = imageSize;
		    	int newHeight = imageSize;
		    	float scaleWidth = ((float) newWidth) / width;
		    	float scaleHeight = ((float) newHeight) / height;
		    	// CREATE A MATRIX FOR THE MANIPULATION
		    	Matrix matrix = new Matrix();
		    	// RESIZE THE BIT MAP
		    	matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[3] = Bitmap.createBitmap(bitmap_array[3], 0, 0, width, height, matrix, true);
				
	        } catch (Exception exBitmap4) {
	        	exBitmap4.printStackTrace();
	        }
	    	 
	         
	         try {
				bitmap_array[4] = DownloadImage(getData2.GetData("image1",holddoc));
				
				int width = bitmap_array[4].getWidth();
		    	int height = bitmap_array[4].getHeight();
		    	int newWidth = imageSize;
		    	int newHeight = imageSize;
		    	float scaleWidth = ((float) newWidth) / width;
		    	float scaleHeight = ((float) newHeight) / height;
		    	// CREATE A MATRIX FOR THE MANIPULATION
		    	Matrix matrix = new Matrix();
		    	// RESIZE THE BIT MAP
		    	matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[4] = Bitmap.createBitmap(bitmap_array[4], 0, 0, width, height, matrix, true);
				
	        } catch (Exception exBitmap5) {
	        	exBitmap5.printStackTrace();
	        }
	    	 
	         try {
				bitmap_array[5] = DownloadImage(getData2.GetData("image0",holddoc));
				
				int width = bitmap_array[5].getWidth();
		    	int height = bitmap_array[5].getHeight();
		    	int newWidth = imageSize;
		    	int newHeight = imageSize;
		    	float scaleWidth = ((float) newWidth) / width;
		    	float scaleHeight = ((float) newHeight) / height;
		    	// CREATE A MATRIX FOR THE MANIPULATION
		    	Matrix matrix = new Matrix();
		    	// RESIZE THE BIT MAP
		    	matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[5] = Bitmap.createBitmap(bitmap_array[5], 0, 0, width, height, matrix, true);
	        } catch (Exception exBitmap6) {
	        	exBitmap6.printStackTrace();
	        }

			      
				// put the range into the database
	        
	         if (range != null && !range.equalsIgnoreCase("")){
	         
	         	
	         	try {
	        		myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE,null);
	        		 
	            } catch (Exception e) {
	            	Log.e("DB open Error" ,  "Error", e);
	            }
	   	  
	         try {

	        	 // Values are bound as arguments rather than joined into the statement text. The
	        	 // WHERE clause targets the row that onCreate ensured exists.
	        	 myDB.execSQL(
	        			 "UPDATE " + RadarTableName + " SET range=?, radar=? WHERE _ID='1'",
	        			 new Object[] { range, String.valueOf(radar) });
				
				
				}  catch (Exception exUpdateDb) {
		        
					exUpdateDb.printStackTrace();
				}
			  
	         try {
				myDB.close();
			} catch (Exception exCloseDb) {
				exCloseDb.printStackTrace();
			}
	         
			}
			
	         
	         
	         
	         
			}  else { //no network
		         checker = "nonet";
			}
			
			
			
            try {
                // Posted in both branches, so every run ends with either a redraw or the
                // no-connection toast on the main thread.
                handler.sendEmptyMessage(0);
            } catch (Exception exHandler) {
            	exHandler.printStackTrace();
            }
			    
			
	         
	} 
	
	/**
	 * Written by the worker and read by handler on the main thread. Handler only shows the toast
	 * when the value is exactly "nonet".
	 */
	private String checker = "net";
	
	   /**
	    * Created at field initialization, so it is bound to the main thread's Looper and may touch
	    * views. It draws whatever updater left in the shared fields.
	    */
	   private Handler handler = new Handler() {

	       @Override
	       public void handleMessage(Message msg) {
	    	   if (!checker.contentEquals("nonet")) {
	    	    
        		try {
	    	    // A fresh drawable is built so frames from earlier runs are not appended again.
	    	    animDrawable = new AnimationDrawable();

       	
	             } catch (Exception exDismissPd) {
	            	 exDismissPd.printStackTrace();
	             }
	    	    
	    	   
	    	   
	    	    try {
	    	    // A null bitmap throws inside this try, and the view keeps its previous image.
	    	    if (!backgroundBitmap.isRecycled()) {
	    	    backgroundView.setImageBitmap(backgroundBitmap);
	    	    }
	    	    } catch (Exception exBackgroundImg) {
	    	   	 exBackgroundImg.printStackTrace();
	    	    }
	    	    
	    	    
	    	    try {
	    	    if (!rangeBitmap.isRecycled()) {
	    	    rangeView.setImageBitmap(rangeBitmap);
	    	    }
	    	    } catch (Exception exRangeImg) {
            		 exRangeImg.printStackTrace();
            } 
	         
	         // A null slot throws inside its try and is left out, so the loop can have fewer than
	         // six frames. With all six it lasts 5 × 300 + 700 = 2200 ms per cycle.
	         for ( int i = 0; i < 6; i++ )

				{
            	try {
    	         if (!bitmap_array[i].isRecycled()) {
    	         Drawable frame_hold = new BitmapDrawable(bitmap_array[i]);
    	         if ( i == 5 ) {
    	         animDrawable.addFrame(frame_hold, 700);
    	         }
    	         else {
    	        	 animDrawable.addFrame(frame_hold, 300); 
    	         }
    	         }
	    	    }

	    	    catch (Exception exFrameMake) {
	            		 exFrameMake.printStackTrace();
	            }
				}
	         
	    	   
	    	    try {
	             // setOneShot(false) makes the loop repeat until stopped.
	             img.setImageDrawable(animDrawable);
       	     
	             animDrawable.setOneShot(false);
	             play_button.setEnabled(true);
	             } catch (Exception exAnimation) {
            		 exAnimation.printStackTrace();
	             }
	             
	             
	                
	             try {
            	 // Playback starts when startAnimation handles this message, after this handler
            	 // has returned and the drawable is set on the view.
            	 Message msg2 = new Message();
     	    	 startAnimation.sendMessage(msg2);
     	    	 } catch (Exception exMsgStart) {
		        		 exMsgStart.printStackTrace();
		         }
	             
	             
	             
	            /*
	             * change the key image according to the range
	             */
	            
	             try {
	            	 // "I" selects the idr_i key, and any other range, including "0" to "4",
	            	 // selects idr_a. A null range throws here and leaves the key unchanged.
	            	 ImageView key = (ImageView) findViewById(R.id.radarkey);
	            
	            	 if (range.equalsIgnoreCase("I")) {
	            		 key.setBackgroundResource(R.drawable.idr_i);
	            	 } else {
	            		 key.setBackgroundResource(R.drawable.idr_a);
	            	 }
	            	 
	             } catch (Exception e) {
	            		 e.printStackTrace();
	             }
	     	     
	    	} else {
	    	   
	        	   // Runs on the main thread, which Toast needs.
	        	   noNet();
	           }
	         
	            
	       }

	   };
	   
	/**
	 * Rescales the background, range and frame images by the given factor and restarts the animation
	 *
	 */
	  
	  
	private void zoom_control(double multi) {
		

		 // Drops the running drawable before rescaling; a stopped drawable is left in the field
		 // and replaced further down.
		 if (animDrawable.isRunning()) {
			 animDrawable.stop();
			 animDrawable = null;
			 System.gc();
		 }
		 
		
		
		 // Each side is multiplied and truncated. For a 725 × 725 image with multi 0.5, both sides
		 // become 362. Math.abs makes a negative factor give the same size as its positive.
		 try	{
			int width = backgroundBitmap.getWidth();
			int height = backgroundBitmap.getHeight();	
			
			 int newWidth = (int)Math.abs((width*multi));
			 int newheight = (int)Math.abs ((height*multi));
	    	
			 float scaleWidth = ((float) newWidth) / width;
			 float scaleHeight = ((float) newheight) / height;
			 
			 Matrix matrix = new Matrix();
			 matrix.postScale(scaleWidth, scaleHeight);
			 // The background is resized with createScaledBitmap to the truncated size; the matrix
			 // built above is not passed to it.
			 backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, newWidth, newheight, true);
			 
			 } catch (Exception exBackgroundb) {
         		 exBackgroundb.printStackTrace();
		      } 
		 
		 
		 try	{
			 int width = rangeBitmap.getWidth();
			 int height = rangeBitmap.getHeight();	
				
			 int newWidth = (int)Math.abs((width*multi));
			 int newheight = (int)Math.abs ((height*multi));
		    	
			 float scaleWidth = ((float) newWidth) / width;
			 float scaleHeight = ((float) newheight) / height;
				 
			 Matrix matrix = new Matrix();
			 matrix.postScale(scaleWidth, scaleHeight);
			 // The overlay and frames use the matrix instead. Its scale of newWidth / width gives
			 // about the same truncated size as the background.
			 rangeBitmap = Bitmap.createBitmap(rangeBitmap, 0, 0, width, height, matrix, true);
	   
			 } catch (Exception exRangeb) {
          		 exRangeb.printStackTrace();
		     } 
		 
	        try	{
	        	
	        	
					int width = bitmap_array[0].getWidth();
					int height = bitmap_array[0].getHeight();	
					int newWidth = (int)Math.abs((width*multi));
				 	int newheight = (int)Math.abs ((height*multi));
			    	
				 	float scaleWidth = ((float) newWidth) / width;
				 	float scaleHeight = ((float) newheight) / height;
					 
				 	Matrix matrix = new Matrix();
				 	matrix.postScale(scaleWidth, scaleHeight);
	    	bitmap_array[0] = Bitmap.createBitmap(bitmap_array[0], 0, 0, width, height, matrix, true);
					
	        } catch (Exception exBitmap1) {
	           exBitmap1.printStackTrace();
	        }
			
	        try	{
	        	
	        	
				int width = bitmap_array[1].getWidth();
				int height = bitmap_array[1].getHeight();	
				int newWidth = (int)Math.abs((width*multi));
			 	int newheight = (int)Math.abs ((height*multi));
		    	
			 	float scaleWidth = ((float) newWidth) / width;
			 	float scaleHeight = ((float) newheight) / height;
				 
			 	Matrix matrix = new Matrix();
			 	matrix.postScale(scaleWidth, scaleHeight);
	    	bitmap_array[1] = Bitmap.createBitmap(bitmap_array[1], 0, 0, width, height, matrix, true);
				
	        } catch (Exception exBitmap2) {
	        	exBitmap2.printStackTrace();
	        }
	         
	         
	         
	         try	{
	        	 	
					
	        	 	int width = bitmap_array[2].getWidth();
	        	 	int height = bitmap_array[2].getHeight();	
	        	 	int newWidth = (int)Math.abs((width*multi));
	        	 	int newheight = (int)Math.abs ((height*multi));
	        	 	
	        	 	float scaleWidth = ((float) newWidth) / width;
	        	 	float scaleHeight = ((float) newheight) / height;
	        	 	
	        	 	Matrix matrix = new Matrix();
	        	 	matrix.postScale(scaleWidth, scaleHeight);
	    	bitmap_array[2] = Bitmap.createBitmap(bitmap_array[2], 0, 0, width, height, matrix, true);
				} catch (Exception exBitmap3) {
					exBitmap3.printStackTrace();
				}
					
				
		    	 
		         try	{
		        	 
		        
		        	 int width = bitmap_array[3].getWidth();
		        	 int height = bitmap_array[3].getHeight();	
		        	 int newWidth = (int)Math.abs((width*multi));
		        	 int newheight = (int)Math.abs ((height*multi));
		        	 
		        	 float scaleWidth = ((float) newWidth) / width;
		        	 float scaleHeight = ((float) newheight) / height;
		        	 
		        	 Matrix matrix = new Matrix();
		        	 matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[3] = Bitmap.createBitmap(bitmap_array[3], 0, 0, width, height, matrix, true);
					
		         } catch (Exception exBitmap4) {
		           exBitmap4.printStackTrace();
		         }
		    	 
		         
		         try	{
		        	 
					
		        	 int width = bitmap_array[4].getWidth();
		        	 int height = bitmap_array[4].getHeight();	
		        	 int newWidth = (int)Math.abs((width*multi));
		        	 int newheight = (int)Math.abs ((height*multi));
		        	 
		        	 float scaleWidth = ((float) newWidth) / width;
		        	 float scaleHeight = ((float) newheight) / height;
		        	 
		        	 Matrix matrix = new Matrix();
		        	 matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[4] = Bitmap.createBitmap(bitmap_array[4], 0, 0, width, height, matrix, true);
					
		         } catch (Exception exBitmap5) {
		        	exBitmap5.printStackTrace();
		         }
		    	 
		         try	{
		        	 
					
		        	 int width = bitmap_array[5].getWidth();
		        	 int height = bitmap_array[5].getHeight();	
		        	 int newWidth = (int)Math.abs((width*multi));
		        	 int newheight = (int)Math.abs ((height*multi));
		        	 
		        	 float scaleWidth = ((float) newWidth) / width;
		        	 float scaleHeight = ((float) newheight) / height;
		        	 
		        	 Matrix matrix = new Matrix();
		        	 matrix.postScale(scaleWidth, scaleHeight);
		    	bitmap_array[5] = Bitmap.createBitmap(bitmap_array[5], 0, 0, width, height, matrix, true);
				
	             } catch (Exception exBitmap6) {
            	 	 exBitmap6.printStackTrace();
	             }

	         
	         
	         try {
        		// Rebuilds the drawable from the rescaled slots the same way handler does, but
        		// starts it directly instead of through startAnimation.
        		animDrawable = new AnimationDrawable();
	             } catch (Exception exDismissPd) {
	            	 exDismissPd.printStackTrace();
	             }
	    	    
	    	   
	    	    
	    	    try {
	    	    if (!backgroundBitmap.isRecycled()) {
	    	    backgroundView.setImageBitmap(backgroundBitmap);
	    	    }
	    	    } catch (Exception exBackgroundImg) {
	    	   	 exBackgroundImg.printStackTrace();
	    	    }
	    	    
	    	    
	    	    try {
	    	    if (!rangeBitmap.isRecycled()) {
	    	    rangeView.setImageBitmap(rangeBitmap);
	    	    }
	    	    } catch (Exception exRangeImg) {
            		 exRangeImg.printStackTrace();
            } 
	         
	         for ( int i = 0; i < 6; i++ )

				{
            	try {
    	         if (!bitmap_array[i].isRecycled()) {
    	         Drawable frame_hold = new BitmapDrawable(bitmap_array[i]);
    	         if ( i == 5 ) {
    	         animDrawable.addFrame(frame_hold, 700);
    	         }
    	         else {
    	        	 animDrawable.addFrame(frame_hold, 300); 
    	         }
    	         }
	    	    }

	    	    catch (Exception e) {
	            		 e.printStackTrace();
	            }
				}
	         
	    	   
	    	    try {
	             img.setImageDrawable(animDrawable);
	             animDrawable.setOneShot(false);
	             play_button.setEnabled(true);
	             } catch (Exception e) {
            		 e.printStackTrace();
	             }
	    	   
	    	    animDrawable.start();
		
	}
	
	
	void unbind(){
		
		
	}
	
 
 @Override
 public void onDestroy() {
  super.onDestroy();
	 
  
  try {
		// Stopped before the frames are recycled below.
		animDrawable.stop();
	} catch (Exception eStop) {
		eStop.printStackTrace();
	}
  
  
  // Recycles each frame and clears the slot. A null slot throws inside its try and is skipped.
  for ( int i = 0; i < 6; i++ )

	{
	try {
		bitmap_array[i].recycle();
		bitmap_array[i] = null;
		
 	 } catch (Exception exFrameMake) {
 		 exFrameMake.printStackTrace();

 	 }
	
	}
  ani_bitmap.clear();
		
		try	{
			// The overlay and background are recycled the same way, each in its own try, so a null
			// one doesn't stop the other.
			rangeBitmap.recycle();
			rangeBitmap = null;
		
			} catch (Exception eBitmap) {
		   		 eBitmap.printStackTrace();
		   }
	
			try	{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		
				} catch (Exception eBitmap) {
	   	 eBitmap.printStackTrace();
	   }
	
		
		System.gc();
 }
 
 
 /*
 	 * Creates options menu in Radar View - Radar options removed if radar not available in your area
 	 * 
 	 */
 	 
 	 public boolean onCreateOptionsMenu(Menu menu) {
 			// The code lists here match the context menu's except for "03" and "76", so for those
 			// codes the options menu drops range_64 and radar_128 while the context menu keeps
 			// both.
 			MenuInflater inflater = getMenuInflater();
 			inflater.inflate(R.menu.radar_option, menu); 
 			
 			if (!radar.equals("02") && !radar.equals("64") && !radar.equals("71") && 
 					!radar.equals("69") && !radar.equals("49") && !radar.equals("66") 
 						&& !radar.equals("72")) {
 				
 				menu.removeItem(R.id.range_64);
 				
 			} 
 			  
 			  if (!radar.equals("02") && !radar.equals("64") && !radar.equals("71") && 
 						!radar.equals("69") && !radar.equals("49") && !radar.equals("66") 
 							&& !radar.equals("72") && !radar.equals("63")) {
 					
 					menu.removeItem(R.id.radar_128);
 					
 				}
 			  
 			 
 			return true;
 	 }
 	 
	 
 	 /**
 	  * Called from handler on the main thread; the boolean result is not read there.
 	  */
 	 private boolean noNet() {
 			Toast.makeText(this, R.string.NoConnection,
 	                Toast.LENGTH_LONG).show();
 			return true;
 	}
 	 
 	private boolean radarPaused() {
			Toast.makeText(this, R.string.radar_pause,
	                Toast.LENGTH_SHORT).show();
			return true;
	}
	 
	 private boolean radarStarted() {
			Toast.makeText(this, R.string.radar_start,
	                Toast.LENGTH_SHORT).show();
			return true;
	}

	 /**
	 	 * Navigation for the options menu
	 	 * 
	 	 */
	 
	 public boolean onOptionsItemSelected(MenuItem item) {
			
 		switch (item.getItemId()) {
		case R.id.m_settings:
		Intent i = new Intent(this, Settings.class);
		startActivity(i);
		return true;
		
		case R.id.m_about:
		Intent a = new Intent(this, about.class);
		startActivity(a);
		return true;
		
		case R.id.m_locations:
		// Stops playback before the Locations screen opens. onActivityResult restarts everything
		// through StartUp when it returns.
		animDrawable.stop();  
		Intent l = new Intent(this, Locations.class);
		startActivityForResult(l, 0);
		return true;
		
		case R.id.m_warnings:
		Intent w = new Intent(this, Warning.class);
		startActivity(w);
		return true;
		
		case R.id.m_refresh:
		StartUp();
		return true;
		
		// These cases match the context menu: each sets the same range code and reruns StartUp.
		case R.id.range_64:
		range = "4";
		StartUp();

		return true;
		case R.id.range_128:
		range = "3";
		StartUp();

		return true;
		case R.id.range_256:
		range = "2";
		StartUp();

		return true;
		case R.id.range_512:
		range = "1";
		StartUp();

		return true;
		case R.id.radar_128:
		range = "I";
		StartUp();

		return true;
		case R.id.radar_AU:
		range = "0";
		StartUp();

		return true;

	}
	// Unhandled ids also return true, so they are never passed to the superclass.
	return true;
}

/**
 * Neither the request nor the result code is checked, so returning from any activity started for a
 * result triggers a full refresh.
 */
public void onActivityResult(int reqCode, int resCode, Intent data) {
	
	  super.onActivityResult(reqCode, resCode, data);

	  
	  StartUp();
	 }

 
/**
 * Get the location option from the preferences database ( _ID = 1 ), defaults to "00001"
 *
 */
private String getLocPreferences() {
		// Needs myDB open, which updater ensures before calling. A missing table, an empty table
		// or a missing wmo column throws, and the catch returns "00001".
		String location_option;
		Cursor d = null;
		
		try {
		     
			String SetLocTableName = "set_location_table";
			d = myDB.rawQuery("SELECT * FROM " + SetLocTableName + " WHERE _ID='1'", null);
	        d.moveToFirst();
		     	
	        location_option = d.getString(d.getColumnIndex("wmo"));

		} catch (Exception exLocationSelect) {
		     exLocationSelect.printStackTrace();
		     location_option = "00001";
		} finally {
			// The cursor is closed in every case, including when the query itself failed and d is
			// still null.
			if (d != null) d.close();
		}  
		
		return location_option;
	}
	

}
