/*
 * Shows an about screen whose scroll view takes the background chosen in settings, read through
 * addins, and whose three text views each open a web page when tapped. The listeners are built as
 * fields, so onCreate only attaches them after the layout is inflated. onPause and onDestroy both
 * request garbage collection, and onDestroy also drops the background drawable.
 */
package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

public class about extends Activity {
	//setup variables for app
	
	private ScrollView page_view;

	/**
	 * Each tap starts an ACTION_VIEW intent for a fixed web address, letting the system pick an
	 * app that can show it.
	 */
	private View.OnClickListener mBomListener = new View.OnClickListener() {
	    public void onClick(View v) {
			Intent viewBOM = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.bom.gov.au"));
			startActivity(viewBOM);
	    }
	};
    private View.OnClickListener mArpansaListener = new View.OnClickListener() {
        public void onClick(View v) {
			Intent viewARPANSA = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.arpansa.gov.au"));
			startActivity(viewARPANSA);
		    }
	    };
        private View.OnClickListener mWelvoviaListener = new View.OnClickListener() {
        public void onClick(View v) {
			Intent viewWELVOVIA = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.app-maker.example"));
			startActivity(viewWELVOVIA);
		    }
	    };
		
	/////////// MAIN FUNCTION //////////
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    	// get background selection
        
    	addins prefs = new addins(this);
                
        // setup main layout view

        page_view = (ScrollView ) findViewById(R.id.about_scroll);  
        // getBackground maps the stored background option to a drawable id, so a changed setting
        // appears the next time this screen is created.
        page_view.setBackgroundResource(prefs.getBackground());
        
        // setup onclick variables
        
		TextView bom_tv = (TextView) findViewById(R.id.about_mid2_1);
		TextView arpansa_tv = (TextView) findViewById(R.id.about_mid3_1);
		TextView funtopiatv_tv = (TextView) findViewById(R.id.about_mid1_1);

		// handle bom button
		bom_tv.setOnClickListener(mBomListener);
		// handle arpansa button		
		arpansa_tv.setOnClickListener(mArpansaListener);
		// handle website button		
		funtopiatv_tv.setOnClickListener(mWelvoviaListener);

    }
	
	/**
	 * Clears the background by setting resource id 0, printing any exception instead of rethrowing
	 * it; does nothing when page_view is null.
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
         
	// SYSTEM MAIN FUNCTIONS
	
	// on app destroy
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Releases the background drawable so the view no longer holds it once the screen is gone.
    	page_view.setBackgroundDrawable(null);
    	System.gc();
    }
    // on app pause
    @Override
    public void onPause() {
    	super.onPause();
    	System.gc(); 	
    }

}
