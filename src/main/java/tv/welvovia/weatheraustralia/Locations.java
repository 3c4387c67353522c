package tv.welvovia.weatheraustralia;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

/** Builds view for manually set locations */

public class Locations extends ListActivity {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_STATION = "station";
	public static final String KEY_STATE = "state";
	public static final String KEY_WMO = "wmo";
	public static final int INSERT_ID = Menu.FIRST;
	private Cursor rows;
	private SQLiteDatabase myDB;
	private View tableview;
	private LinearLayout page_view;
	private String LocationTableName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locations);
		myDB = null;
		LocationTableName = "location_table";

		//Open database
		try {
			myDB = openOrCreateDatabase("weatherdb", MODE_PRIVATE, null);
		} catch (Exception e) {
			Log.e("Open DB Error", "Error", e);
		}
		addins prefs = new addins(this);
		//SET background
		page_view = (LinearLayout) findViewById(R.id.loc_layout);
		page_view.setBackgroundResource(prefs.getBackground());

		tableview = findViewById(R.id.tableLayout1);
		try {
			tableview.setOnClickListener(mAdd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		fillData();
		registerForContextMenu(getListView());
	}

	// Create menu from xml
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_menu, menu);
		return true;
	}

	// Handle menu click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.m_loc_add:
			createLocation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private static final int ACTIVITY_CREATE = 0;

	// create a new location entry
	private void createLocation() {
		Intent i = new Intent(this, AddLocation.class);
		startActivityForResult(i, ACTIVITY_CREATE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The list is requeried for any request and result code, including a cancelled add.
		super.onActivityResult(requestCode, resultCode, intent);
		//Once entry added, refresh the view
		fillData();
	}

	//Fill list view with current entries
	private void fillData() {
		// The _id column is required by SimpleCursorAdapter, and wmo is read back from this cursor
		// in onListItemClick. The list's previous cursor is closed once the new adapter holds the list.
		Cursor previous = rows;
		rows = myDB.query(LocationTableName, new String[] { KEY_ROWID,
				KEY_STATION, KEY_WMO }, null, null, null, null, null);
		startManagingCursor(rows);
		String[] from = new String[] { KEY_STATION };
		int[] to = new int[] { R.id.text1 };
		SimpleCursorAdapter adapter = 
			new SimpleCursorAdapter(this, R.layout.location_row, rows, from, to);
		setListAdapter(adapter);
		if (previous != null) previous.close();
		ListView listView = getListView();
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// From here the activity no longer requeries or closes this cursor; it is kept in rows so
		// list clicks can read from it, and closed by the next fillData or onDestroy.
		stopManagingCursor(rows);
	}

	//Add entry listener
	private OnClickListener mAdd = new OnClickListener() {
		@Override
		public void onClick(View v) {
			createLocation();
		}
	};

	// Clear background and resources
	void unbind() {
		if (page_view != null) {
			try {
				// Resource id 0 removes the background.
				page_view.setBackgroundResource(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// destroy all and close db
	@Override
	public void onDestroy() {
		super.onDestroy();
		rows.close();
		myDB.close();
		page_view.setBackgroundDrawable(null);
		System.gc();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_del, menu);
		// The cast holds because the context menu is registered on the ListView, whose items
		// supply AdapterContextMenuInfo.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		TextView tv = (TextView) info.targetView.findViewById(R.id.text1);
		CharSequence station = tv.getText();
		menu.setHeaderTitle(station);
	}

	//Delete listener
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.con_delete:
			AdapterContextMenuInfo aminfo = (AdapterContextMenuInfo) item
					.getMenuInfo();
			// aminfo.id is the _id of the clicked row, since the adapter is built from a cursor
			// with an _id column.
			deleteLocation(aminfo.id);
			fillData();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		//Set string table
		String SetLocTableName = "set_location_table";
		//Get row item clicked
		Cursor c = rows;
		startManagingCursor(c);
		// The list position matches the cursor row because the adapter shows rows unfiltered and
		// in order.
		c.moveToPosition(position);

		//Get colum data
		String station_string = c.getString(c.getColumnIndex("station"));
		String wmo_string = c.getString(c.getColumnIndex("wmo"));

		stopManagingCursor(c);

		try {
			//Update location settings with selection
			myDB.execSQL("UPDATE " + SetLocTableName + 
							" SET station=?,wmo=? WHERE _ID='1'",
							new Object[] { station_string, wmo_string });
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "Location set to " + station_string,
				Toast.LENGTH_LONG).show();
		finish();
	}

	//Sent id to remove
	private boolean deleteLocation(long rowId) {
		// Rows with an _id of 1 or below are never deleted, and skipping them is still reported as
		// success.
		if (rowId > 1) {
			return myDB.delete(LocationTableName, KEY_ROWID + "=" + rowId, null) > 0;
		} else {
			return true;
		}
	}

}
