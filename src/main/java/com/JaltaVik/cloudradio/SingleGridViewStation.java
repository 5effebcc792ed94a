/*
 * Adapter that fills a grid with stations, one cell per list entry, showing the station name and a
 * logo read from the local SQLite station table each time a cell is bound. It also tracks selected
 * positions in a SparseBooleanArray for multi-selection. remove edits the very list passed to the
 * constructor, and every change calls notifyDataSetChanged so the grid redraws.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.util.List;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class SingleGridViewStation extends BaseAdapter {

	Context context;
	List<Station> Stations;
	/**
	 * Keys are list positions; only selected positions are stored, so its size is the selected
	 * count.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	
	Bitmap	Default		= null;
	Bitmap	DefaultGrid	= null;

	public SingleGridViewStation(Context context,
			List<Station> _Stations) {
		this.context = context;
		this.Stations = _Stations;
		mSelectedItemsIds = new SparseBooleanArray();
		// If decoding fails, these stay null, and LoadLogo then returns null for stations without
		// a stored logo.
		try {
			Default		= BitmapFactory.decodeResource(context.getResources(), R.drawable.default_radio_logo);
			DefaultGrid	= BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
		} catch (java.lang.OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return Stations.size();
	}

	@Override
	public Object getItem(int arg0) {
		return Stations.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position itself serves as the item id.
		return arg0;
	}
	
	// Remove selection
	public void removeSelection() {
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}
	
	 // Remove a Station item
	public void remove(Station object) {
		Stations.remove(object);
		notifyDataSetChanged();
	}
	
	// Get list of Station
	public List<Station> getStations() {
		return Stations;
	}
	
	// Item selection
	public void toggleSelection(int position) {
		// get returns false for an absent key, so an unselected position toggles to selected.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void selectView(int position, boolean value) {
		// Deselecting deletes the key instead of storing false, so getSelectedCount counts only
		// selected items.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	//Get selected Count
	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	// Get positions of selected items
	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		View row = view;
		ViewHolder holder = null;

		// Recycled rows reuse the cached ViewHolder; only new rows are inflated and tagged.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.single_grid_station_layout,
					viewGroup, false);
			holder = new ViewHolder(row);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		Station Station = Stations.get(i);
		holder.StationName.setText(Station.name);
		
		AQuery aQuery = new AQuery(context);
		BitmapAjaxCallback bitmapAjaxCallback = new BitmapAjaxCallback();
		// Logo is loaded from the local database
		bitmapAjaxCallback.bitmap(LoadLogo(context, Station, Station.station_code));
		bitmapAjaxCallback.animation(R.anim.fadein2);
		aQuery.id(holder.StationLogo).image(bitmapAjaxCallback);

		return row;
	}
	
	/**
	 * Opens the database, queries every column of the station rows whose station_code matches, and
	 * decodes the blob at column index 30. When several rows match, the last row with a non-null
	 * blob wins. The decoded logo, or null, is stored on the Station, and DefaultGrid is returned
	 * in its place when nothing was decoded. For example, no matching rows leave
	 * station.StationLogo null and return DefaultGrid.
	 */
	private Bitmap LoadLogo(Context context,Station station,String StationCode) {
		StationSqlHelper 	stationSqlHelper	= null;
		Bitmap  StationLogo = null;
		SQLiteDatabase db 		= null;
		Cursor cursor 			= null;
		try {
			Log.i("LoadStationById", "CALLED " + StationCode);
			//Get station details from database
			stationSqlHelper		= new StationSqlHelper(context);
			db 		= stationSqlHelper.getWritableDatabase();
			String selection 		= "station_code = ?";
			// Concatenation turns a null code into the string "null".
			String[] selectionArgs 	= { StationCode + "" };
	
			cursor = db.query(
					"station", // The table to query
					null, // The columns to return
					selection, // The columns for the WHERE clause
					selectionArgs, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					null // The sort order
			);
			Log.i("cursor",""+cursor.getCount());
			while (cursor.moveToNext()) {
				// Index 30 counts over all columns, since the query passes null as the column
				// list, so it depends on the table's column order.
				byte[] BitmapData = cursor.getBlob(30);
				if (BitmapData!=null)
					StationLogo = BitmapFactory.decodeByteArray(BitmapData, 0,BitmapData.length);
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			Log.e("LoadStationById", "Failed to load logo for " + StationCode, ex);
		} finally {
			// Closes the cursor and database even when decoding threw.
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}
		// The fallback is applied only after this, so the Station never holds the default image.
		station.StationLogo = StationLogo==null ? null:StationLogo;
		if (StationLogo==null)
			StationLogo = DefaultGrid;
		return StationLogo;
	}
	
	/**
	 * Caches the two child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView StationName;
		ImageView StationLogo;

		public ViewHolder(View V) {
			StationName = (TextView) V.findViewById(R.id.textView_Grid_Station);
			StationLogo = (ImageView) V.findViewById(R.id.ImageView_Grid_Station);
		}
	}

}
