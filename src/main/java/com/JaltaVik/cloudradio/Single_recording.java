/*
 * Backs a list of recordings, one row per RecordInfo showing name, date, formatted size and
 * artwork. Rows are recycled through a ViewHolder kept as the view tag; each bind resets the
 * image, fills the text fields and loads artwork by name from the record table, falling back to
 * the no_cover drawable. Selected positions live in a SparseBooleanArray changed through
 * toggleSelection, selectView and removeSelection, each followed by notifyDataSetChanged.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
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

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.RecordInfo;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class Single_recording extends BaseAdapter {
	/**
	 * Leaves Records, context and the selection array null, so getCount, getView and the selection
	 * methods need the two-argument constructor.
	 */
	public Single_recording() {
	};

	private SparseBooleanArray mSelectedItemsIds;

	private List<RecordInfo> Records;
	Context context;
	File SDCardRoot = Environment.getExternalStorageDirectory();
	final File Directory = new File(SDCardRoot + "/Cloud Radio/");

	Bitmap Default = null;

	public Single_recording(Context _context, List<RecordInfo> _Records) {
		this.Records = _Records;
		this.context = _context;
		mSelectedItemsIds = new SparseBooleanArray();
		try {
			// Decoded once and shared as the fallback image; a failure is swallowed and leaves
			// Default null.
			Default = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.no_cover);
		} catch (OutOfMemoryError ex) {

		} catch (Exception ex) {

		}

	}

	@Override
	public int getCount() {

		return Records.size();
	}

	@Override
	public Object getItem(int position) {

		return Records.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Chooses the largest unit the size exceeds. Example: 2,147,483,648 bytes is over
	 * 1,073,741,824, so it is divided by 1,073,741,824 to 2.0 and formatted by #.## as 2, giving 2
	 * Go.
	 */
	private String FileSizeConverter(long FileSize) {
		String ReturnConvertedSize = "";
		double ResultConvert = 0;

		// **** Go ***//
		if (FileSize > 1073741824) {
			ResultConvert = (double) FileSize
					/ (double) (1024 * 1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			ReturnConvertedSize = df.format(ResultConvert);
			ReturnConvertedSize += " Go";
		}
		// **** Mo ***//
		else if (FileSize > 1048576) {
			ResultConvert = (double) FileSize / (double) (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			ReturnConvertedSize = df.format(ResultConvert);
			ReturnConvertedSize += " Mo";
		}
		// **** Ko ***//
		else if (FileSize > 1024) {
			ResultConvert = FileSize / 1024;
			ReturnConvertedSize = ResultConvert + " Ko";
		}
		// A size of 1,024 bytes or less matches no branch and yields the empty string.
		return ReturnConvertedSize;
	}

	public void removeSelection() {
		// Replaces the array rather than clearing it, so an earlier getSelectedIds result still
		// shows the old selection.
		mSelectedItemsIds = new SparseBooleanArray();
		notifyDataSetChanged();
	}

	public void remove(RecordInfo object) {
		Records.remove(object);
		notifyDataSetChanged();
	}

	public List<RecordInfo> getRecords() {
		return Records;
	}

	public void toggleSelection(int position) {
		// An absent position reads as false, so toggling it selects it.
		selectView(position, !mSelectedItemsIds.get(position));
	}

	public void selectView(int position, boolean value) {
		// Only true entries are kept, so getSelectedCount equals the number of selected positions.
		if (value)
			mSelectedItemsIds.put(position, value);
		else
			mSelectedItemsIds.delete(position);
		notifyDataSetChanged();
	}

	public int getSelectedCount() {
		return mSelectedItemsIds.size();
	}

	public SparseBooleanArray getSelectedIds() {
		return mSelectedItemsIds;
	}

	/**
	 * Shared field reassigned at the start of every getView, so it only ever points at the holder
	 * of the row being bound.
	 */
	ViewHolder holder = null;

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater li = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(R.layout.single_recording_layout, parent, false);

			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Resets a recycled row to no_cover before the loaded artwork is applied below.
		holder.imageView_file_logo.setImageResource(R.drawable.no_cover);

		RecordInfo tempRecord = Records.get(position);
		Date d = new Date(tempRecord.Datum);

		// The font is set on every bind, recycled rows included.
		holder.textView_file_name.setTypeface(Database.GetFont(context));
		holder.textView_file_date.setText(d.toString());
		holder.textView_file_name.setText(tempRecord.Name);
		holder.textView_file_size.setText(FileSizeConverter(tempRecord.Size));

		AQuery aQuery = new AQuery(context);
		BitmapAjaxCallback cache = new BitmapAjaxCallback();
		// Artwork is read synchronously from the database for each bind, then passed to AQuery
		// with the fadein2 animation.
		cache.bitmap(LoadArtWorkByFileName(context, tempRecord.Name));
		cache.animation(R.anim.fadein2);
		aQuery.id(holder.imageView_file_logo).image(cache);

		return v;

	}

	class ViewHolder {
		TextView textView_file_name;
		TextView textView_file_date;
		TextView textView_file_size;
		ImageView imageView_file_logo;

		public ViewHolder(View itemView) {
			this.textView_file_name = (TextView) itemView
					.findViewById(R.id.textView_file_name);
			this.textView_file_date = (TextView) itemView
					.findViewById(R.id.textView_file_date);
			this.textView_file_size = (TextView) itemView
					.findViewById(R.id.textView_file_size);
			this.imageView_file_logo = (ImageView) itemView
					.findViewById(R.id.imageView_file_logo);
		}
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
			// Define 'where' part of query.
			String selection = "song_name = ?";
			// Specify arguments in placeholder order.
			String[] selectionArgs = { FileName };
			// Issue SQL statement.
			cursor = sqLiteDatabase.query(
					"record", null, selection,
					selectionArgs, null, null, null);

			Log.i("cursor", "" + cursor.getCount());

			// With several rows named FileName, the last one with a non-null blob in column 2
			// supplies the image.
			while (cursor.moveToNext()) {
				String FilePathName = cursor
						.getString(1);
				long MediaInDB_Bytes = cursor
						.getLong(3);
				byte[] StationLogo = cursor.getBlob(2);
				if (StationLogo != null)
					_StationLogo = BitmapFactory.decodeByteArray(StationLogo, 0,
							StationLogo.length);
			}
			} finally {
				if (cursor != null)
					cursor.close();
				// Closing happens in finally, before the fallback, whether the query succeeded or
				// threw.
				sqLiteDatabase.close();
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception ex) {

		}

		// Covers no matching row, a null or undecodable blob and any caught error.
		if (_StationLogo == null) {
			_StationLogo = Default;
		}
		return _StationLogo;

	}

}
