/*
 * Backs a list of bookmarked songs, one row per Bookmark showing song name, station name, date and
 * artwork. Artwork is read per row by song name from the bookmark table and falls back to the logo
 * drawable decoded once in the constructor. Selected positions live in a SparseBooleanArray that
 * callers change through toggleSelection, selectView and removeSelection and read through
 * getSelectedIds or getSelectedCount; each change calls notifyDataSetChanged so the list redraws.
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
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class SingleSongBoomark extends BaseAdapter {
	Context context;
	TextView textView_song_name, textView_radio_name, textView_date;
	ImageView ImageView_ArtWork;
	/**
	 * Holds only selected positions; a deselected position is deleted rather than stored as false,
	 * so size() is the selected count.
	 */
	private SparseBooleanArray mSelectedItemsIds;
	List<Bookmark> Songs;
	Bitmap defaultLogo;

	public SingleSongBoomark(Context context, List<Bookmark> _Songs) {
		Log.e("SingleSongBoomark", "" + _Songs.size());
		Songs = _Songs;
		this.context = context;
		mSelectedItemsIds = new SparseBooleanArray();

		try {
			// Decoded once and shared by every row that has no stored artwork; if decoding throws,
			// the error is swallowed and defaultLogo stays null.
			defaultLogo = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.logo);
		} catch (OutOfMemoryError | Exception e) {
		}
	}

	@Override
	public int getCount() {
		return Songs.size();
	}

	@Override
	public Bookmark getItem(int position) {
		return Songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void removeSelection() {

		// Replaces the array instead of clearing it, so a reference taken earlier from
		// getSelectedIds keeps the old selection.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void remove(Bookmark object) {
		Songs.remove(object);
		notifyDataSetChanged();
	}

	public List<Bookmark> getBookmarks() {
		return Songs;
	}

	public void toggleSelection(int position) {
		// get returns false for an absent key, so a position never touched before becomes
		// selected.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void selectView(int position, boolean value) {

		if (value) {
			mSelectedItemsIds.put(position, value);
		} else {
			mSelectedItemsIds.delete(position);
		}
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a fresh row and holder on each call; convertView is not consulted and no tag is
		// set.
		View rowView = inflater.inflate(
				R.layout.single_fragment_songs_bookmark, parent, false);
		ViewHolder holder = new ViewHolder(rowView);
		// Any exception while binding is swallowed, and the row is still returned with whatever
		// fields were set before the failure.
		try {
			Bookmark temp_song = Songs.get(position);
			holder.textView_song_name.setText(temp_song.Song_name);
			holder.textView_radio_name.setText(temp_song.Server_name);
			holder.textView_date.setText(temp_song.Date);

			AQuery aQuery = new AQuery(context);
			BitmapAjaxCallback cache = new BitmapAjaxCallback();
			// The bitmap is read synchronously from the database here, then passed to AQuery
			// together with the fadein2 animation for display in the artwork view.
			cache.bitmap(LoadArtWorkByFileName(context, temp_song.Song_name));
			cache.animation(R.anim.fadein2);
			aQuery.id(holder.ImageView_ArtWork).image(cache);

		} catch (Exception e) {
		}
		return rowView;
	}

	private Bitmap LoadArtWorkByFileName(Context context, String FileName) {
		Bitmap _StationLogo = null;

		try {

			Log.i("LoadStationById", "CALLED " + FileName);
			StationSqlHelper stationSqlHelper = new StationSqlHelper(context);
			SQLiteDatabase sqLiteDatabase = stationSqlHelper
					.getWritableDatabase();
			Cursor cursor = null;
			try {
			String selection = "song_name = ?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { FileName };
			// Issue SQL statement.
			cursor = sqLiteDatabase.query(
					"bookmark", null,
					selection, selectionArgs, null, null, null);

			Log.i("cursor", "" + cursor.getCount());

			// Every row whose song_name equals FileName is visited, so with duplicates the last
			// row with a non-null blob in column 5 wins; decodeByteArray returns null for bytes it
			// cannot decode.
			while (cursor.moveToNext()) {
				byte[] StationLogo = cursor.getBlob(5);
				if (StationLogo != null) {
					_StationLogo = BitmapFactory.decodeByteArray(StationLogo, 0,
							StationLogo.length);
				}
			}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// Runs in finally, before the fallback below, so cursor and database are closed
				// whether the query succeeded or threw.
				sqLiteDatabase.close();
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception ex) {

		}
		// Covers no matching row, a null or undecodable blob and any caught error alike.
		if (_StationLogo == null) {
			_StationLogo = defaultLogo;
		}
		return _StationLogo;
	}

	class ViewHolder {
		ImageView ImageView_ArtWork;
		TextView textView_song_name, textView_radio_name, textView_date;

		public ViewHolder(View itemView) {
			this.ImageView_ArtWork = (ImageView) itemView
					.findViewById(R.id.ImageView_ArtWork);
			this.textView_song_name = (TextView) itemView
					.findViewById(R.id.textView_song_name);
			this.textView_radio_name = (TextView) itemView
					.findViewById(R.id.textView_radio_name);
			this.textView_date = (TextView) itemView
					.findViewById(R.id.textView_date);

			// Only the song name gets the font from Database.GetFont.
			textView_song_name
					.setTypeface(Database.GetFont(SingleSongBoomark.this.context));
		}
	}

}
