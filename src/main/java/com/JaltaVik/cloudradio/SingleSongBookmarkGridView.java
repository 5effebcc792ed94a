/*
 * Grid adapter for bookmarked songs that shows each song's name and stored artwork and keeps a
 * multiple selection by position. The selection lives in a SparseBooleanArray holding only
 * selected positions, so its size is the selected count. toggleSelection, selectView and
 * removeSelection each notify the grid to redraw. Artwork is read from the "bookmark" table by
 * song name on every bind, falling back to the bundled logo.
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

public class SingleSongBookmarkGridView extends BaseAdapter {

    List<Bookmark> Songs;

    Context context;

    /**
     * Keys are list positions, not bookmarks, so removing items from Songs does not move the
     * stored keys.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Bundled fallback artwork; it stays null if decoding failed.
     */
    Bitmap defaultLogo;

    public SingleSongBookmarkGridView(Context _context, List<Bookmark> _Songs) {
        Songs = _Songs;
        context = _context;
        mSelectedItemsIds = new SparseBooleanArray();
        try {
            defaultLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
        }
    }

    @Override
    public int getCount() {
        return Songs.size();
    }

    @Override
    public Bookmark getItem(int i) {
        return Songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /********* Clear the selection *********/
    public void removeSelection() {
        // Replaces the array rather than clearing it, so a reference obtained earlier from
        // getSelectedIds keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Removes the bookmark from the backing list by equality and redraws the grid.
     */
    public void remove(Bookmark object) {
        Songs.remove(object);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Bookmark> getBookmarks() {
        return Songs;
    }

    /******** Toggle Selection Methods **********/
    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle selects it and the second
        // deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Only true entries are stored, and deselecting deletes the key, which keeps
        // getSelectedCount equal to the number of selected cells.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }


    /********** Get total number of selected data items **********/
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }


    /*********** Return the selected positions ***********/
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflates a fresh cell on every call, ignoring the recycled view, so each bind also runs
        // a database query for its artwork.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.single_grid_bookmark_layout, parent, false);


        ViewHolder holder = new ViewHolder(view);

        Bookmark temp_song = Songs.get(position);

        holder.textView_song_name.setText(temp_song.Song_name);

        AQuery aq;
        aq = new AQuery(context);
        BitmapAjaxCallback cb = new BitmapAjaxCallback();
        Bitmap logoo = null;
        logoo = LoadArtWorkByFileName(context, temp_song.Song_name);
        cb.bitmap(logoo);
        cb.animation(R.anim.fadein2);
        aq.id(holder.ImageView_ArtWork).image(cb);
        return view;
    }


    /**
     * Queries "bookmark" rows whose song_name equals FileName and decodes the blob at column index
     * 5; the last row with a non-null blob wins. The finally block closes the cursor and the
     * database even when the query fails, and any error leaves the fallback.
     */
    private Bitmap LoadArtWorkByFileName(Context context, String FileName) {
        Bitmap _StationLogo = null;
        try {
            Log.i("LoadStationById", "CALLED " + FileName);
            StationSqlHelper stationSqlHelper;
            SQLiteDatabase sqLiteDatabase;
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                String selection = "song_name = ?";
                String[] selectionArgs = new String[]{FileName};
                cursor = sqLiteDatabase.query("bookmark", null, selection, selectionArgs, null, null, null);
                Log.i("cursor", "" + cursor.getCount());
                while (cursor.moveToNext()) {
                    byte[] StationLogo = cursor.getBlob(5);
                    if (StationLogo != null)
                        _StationLogo = BitmapFactory.decodeByteArray(StationLogo, 0, StationLogo.length);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
                sqLiteDatabase.close();
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ee) {
        }
        return _StationLogo == null ? defaultLogo : _StationLogo;

    }
    class ViewHolder {

        TextView textView_song_name;
        TextView textView_radio_name;
        TextView textView_date;
        ImageView ImageView_ArtWork;

        /**
         * Finds the artwork and name views of a grid cell and applies the app font to the name.
         */
        public ViewHolder(View v) {

            ImageView_ArtWork = (ImageView) v.findViewById(R.id.ImageView_ArtWork_Grid);
            textView_song_name = (TextView) v.findViewById(R.id.textView_song_name_Grid);
            textView_song_name.setTypeface(Database.GetFont(context));
        }
    }
}
