/*
 * Lets the user pick a state or region and then a station in it, and saves that choice as a row in
 * the local weatherdb location_table. At startup it makes sure the table exists and holds the
 * fixed first row. The state spinner's listener calls updateSpinner, which loads a matching pair
 * of name and value arrays into the location spinner and records a state code. The location
 * spinner's listener copies the chosen name and its value into the *_hold fields. The add button
 * writes those three fields as a new row and closes the screen.
 */
package tv.welvovia.weatheraustralia;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

public class AddLocation extends Activity {
    private TextView place_tv;
    private SQLiteDatabase myDB = null;
    /**
     * state_hold, station_hold and wmo_hold carry the current choice from the spinner listeners to
     * the add handler; they stay null until a selection sets them.
     */
    private String LocationTableName, state_hold, station_hold, wmo_hold;
    private Button add_button, close_button;
    private Spinner loc_spinner;
    /**
     * loc_adapter supplies the station names shown in loc_spinner and list_station_no holds the
     * values at the same positions; updateSpinner always replaces both together so a position in
     * one indexes the other.
     */
    private ArrayAdapter<CharSequence> loc_adapter, list_station_no;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.locationadd);
        add_button = (Button) this.findViewById(R.id.addbutton);
        close_button = (Button) this.findViewById(R.id.closebutton);
        myDB = null;
        LocationTableName = "location_table";  //Table where locations are stored on local database
        try {
            myDB = this.openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
            // The table is created only when absent, so reopening this screen keeps the locations
            // already stored.
            myDB.execSQL("CREATE TABLE IF NOT EXISTS "
                    + LocationTableName + " (_id integer primary key autoincrement, wmo VARCHAR, state VARCHAR, station VARCHAR);");
        } catch (Exception e) {
            Log.e("Table create Error", "Error", e);
        }
        try {
            // The explicit _id 1 hits the primary key on every later start, so OR IGNORE skips it
            // instead of adding a second Auto Detect row.
            myDB.execSQL("INSERT OR IGNORE INTO " + LocationTableName + " (_id, wmo, state, station) VALUES (1, '00001', 'AUTO', 'Auto Detect');");
        } catch (Exception e) {
            Log.e("Make first row Error", "Error", e);
        }
        // Closed here and reopened in the add handler, so no database handle is held while the
        // user chooses.
        myDB.close();
        Spinner spinner = (Spinner) findViewById(R.id.state_spin);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.States, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        place_tv = (TextView) this.findViewById(R.id.textView1);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is the index in R.array.States; updateSpinner maps it to a station
                // list and a state code.
                updateSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                // do nothing
            }
        });
        // The add button and location spinner stay off until updateSpinner enables them for a
        // state that has stations.
        add_button.setEnabled(false);
        loc_spinner = (Spinner) findViewById(R.id.location_spin);
        loc_spinner.setEnabled(false);
        loc_adapter = ArrayAdapter.createFromResource(this, R.array.state_blank, android.R.layout.simple_spinner_item);
        loc_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        loc_spinner.setAdapter(loc_adapter);
        loc_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Name and value are read at the same position, so position 2 gives the third
                    // station name and the third value. If the value lookup throws, station_hold
                    // may already be updated while wmo_hold keeps its earlier value.
                    station_hold = adapterView.getItemAtPosition(position).toString();
                    place_tv.setText(list_station_no.getItem(position));
                    wmo_hold = list_station_no.getItem(position).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                // do nothing
            }
        });
        add_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
                } catch (Exception e) {
                    Log.e("Open database Error", "Error", e);
                }
                try {
                    // The three values go in as bind arguments, not spliced into the SQL text, and
                    // _id is left out so autoincrement assigns it.
                    myDB.execSQL("INSERT OR IGNORE INTO " + LocationTableName + " (wmo, state, station) VALUES (?, ?, ?);",
                            new Object[]{wmo_hold, state_hold, station_hold});
                } catch (Exception e) {
                    Log.e("Insert station into database Error", "Error", e);
                }
                try {
                    // finish runs only if close returns normally; if close throws, the screen
                    // stays open.
                    myDB.close();
                    finish();
                } catch (Exception e) {
                    Log.e("Close database Error", "Error", e);
                }
            }
        });
        close_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();    //Garbage Collector
    }

    /**
     * Maps a state spinner position to station arrays and a code: 1 CTY, 2 NSW, 3 VIC, 4 QLD, 5
     * WA, 6 SA, 7 TAS, 8 NT, 9 AAT. Any other position loads the blank arrays, sets NA and turns
     * both controls off again, since they are enabled first for every position.
     */
    private void updateSpinner(int stateno) {
        loc_spinner = (Spinner) findViewById(R.id.location_spin);
        loc_spinner.setEnabled(true);
        add_button.setEnabled(true);
        if (stateno == 3) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_VIC, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_VIC_value, R.id.textView1);
            state_hold = "VIC";
        } else if (stateno == 9) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_AAT, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_AAT_value, R.id.textView1);
            state_hold = "AAT";
        } else if (stateno == 1) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_capitals, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_capitals_values, R.id.textView1);
            state_hold = "CTY";
        } else if (stateno == 2) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_NSW, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_NSW_value, R.id.textView1);
            state_hold = "NSW";
        } else if (stateno == 8) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_NT, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_NT_value, R.id.textView1);
            state_hold = "NT";
        } else if (stateno == 4) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_QLD, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_QLD_value, R.id.textView1);
            state_hold = "QLD";
        } else if (stateno == 6) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_SA, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_SA_value, R.id.textView1);
            state_hold = "SA";
        } else if (stateno == 7) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_TAS, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_TAS_value, R.id.textView1);
            state_hold = "TAS";
        } else if (stateno == 5) {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.stations_WA, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.stations_WA_value, R.id.textView1);
            state_hold = "WA";
        } else {
            loc_adapter = ArrayAdapter.createFromResource(this, R.array.state_blank, android.R.layout.simple_spinner_item);
            list_station_no = ArrayAdapter.createFromResource(this, R.array.state_blank_value, R.id.textView1);
            loc_spinner.setEnabled(false);
            add_button.setEnabled(false);
            state_hold = "NA";
        }
        loc_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The new adapter replaces the list the location listener reads, so the next location
        // choice indexes the new list_station_no.
        loc_spinner.setAdapter(loc_adapter);
    }

}
