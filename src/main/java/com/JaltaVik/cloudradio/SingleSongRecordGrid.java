/*
 * Backs a grid of recordings, one cell per RecordInfo showing the recording name and its artwork.
 * A new cell is inflated and its ViewHolder stored as the tag only when convertView is null;
 * otherwise the tagged holder is reused. Artwork is read by name from the record table and falls
 * back to the no_cover drawable decoded in the constructor. A SparseBooleanArray holds selected
 * positions, changed through toggleSelection, selectView and removeSelection, each of which calls
 * notifyDataSetChanged.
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

public class SingleSongRecordGrid extends BaseAdapter {
    private SparseBooleanArray mSelectedItemsIds;

    private List<RecordInfo> Records;
    Context context;
    File SDCardRoot = Environment.getExternalStorageDirectory();
    /**
     * Resolves to a Cloud Radio folder under the external storage root.
     */
    final File Directory = new File(SDCardRoot + "/Cloud Radio/");

    Bitmap Default = null;

    public SingleSongRecordGrid(Context _context, List<RecordInfo> _Records) {
        this.Records = _Records;
        this.context = _context;
        mSelectedItemsIds = new SparseBooleanArray();

        try {
            // If decoding fails the error is swallowed and Default stays null, so cells without
            // stored artwork then receive null.
            Default = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_cover);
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
     * Picks the largest unit the size exceeds and divides by the matching power of 1024. Example:
     * 3,145,728 bytes is over 1,048,576, so it is divided by 1,048,576 to 3.0, which the #.##
     * pattern formats as 3, giving 3 Mo.
     */
    private String FileSizeConverter(long FileSize) {
        String ReturnConvertedSize = "";
        double ResultConvert = 0;

        //**** Go ***//
        if (FileSize > 1073741824) {
            ResultConvert = (double) FileSize / (double) (1024 * 1024 * 1024);
            DecimalFormat df = new DecimalFormat("#.##");
            ReturnConvertedSize = df.format(ResultConvert);
            ReturnConvertedSize += " Go";
        }
        //**** Mo ***//
        else if (FileSize > 1048576) {
            ResultConvert = (double) FileSize / (double) (1024 * 1024);
            DecimalFormat df = new DecimalFormat("#.##");
            ReturnConvertedSize = df.format(ResultConvert);
            ReturnConvertedSize += " Mo";
        }
        //**** Ko ***//
        else if (FileSize > 1024) {
            ResultConvert = FileSize / 1024;
            ReturnConvertedSize = ResultConvert + " Ko";
        }
        // A size of 1,024 bytes or less matches no branch, so the empty string is returned.
        return ReturnConvertedSize;
    }

    public void removeSelection() {
        // Replaces the array instead of clearing it, so an earlier getSelectedIds result keeps the
        // old selection.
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
        // Only true entries are stored, which keeps getSelectedCount equal to the number of
        // selected positions.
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder holder = null;
        // convertView is null only for a fresh cell; the holder is created once and kept as the
        // view's tag so recycled cells skip the findViewById lookups.
        if (v == null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = li.inflate(R.layout.single_grid_bookmark_layout, parent, false);

            holder = new ViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        RecordInfo tempRecord = Records.get(position);

        Date d = new Date(tempRecord.Datum);

        holder.textView_song_name.setText(tempRecord.Name);

        AQuery aQuery = new AQuery(context);
        BitmapAjaxCallback cache = new BitmapAjaxCallback();
        // Artwork is read from the database on every bind, recycled cells included, then passed to
        // AQuery with the fadein2 animation.
        cache.bitmap(LoadArtWorkByFileName(context, tempRecord.Name));
        cache.animation(R.anim.fadein2);
        aQuery.id(holder.ImageView_ArtWork).image(cache);

        return v;
    }

    class ViewHolder {
        ImageView ImageView_ArtWork;
        TextView textView_song_name;

        public ViewHolder(View itemView) {
            ImageView_ArtWork = (ImageView) itemView.findViewById(R.id.ImageView_ArtWork_Grid);
            textView_song_name = (TextView) itemView.findViewById(R.id.textView_song_name_Grid);
            // The font is applied once per inflated cell, so recycled cells keep it.
            textView_song_name.setTypeface(Database.GetFont(context));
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
            String[] selectionArgs = {FileName};
            // Issue SQL statement.
            cursor = sqLiteDatabase.query("record",
                    null,
                    selection,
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
                // Closing happens in finally, before the fallback, whether the query succeeded or
                // threw.
                if (cursor != null)
                    cursor.close();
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
