/*
 * Adapts a list of radio stations into ListView rows. Each row shows the station's name and a
 * description line, a favourite star, play and recording indicators, and a logo. Favourite state
 * is checked against a cached list of station/link id pairs. That cache is loaded at construction
 * and reloaded after each star tap, which inserts or deletes a row in the local "station" SQLite
 * table. Logos are read as blobs from that table by station code, with a bundled drawable as
 * fallback. The decoded logo is also stored on the Station so a later favourite insert can save
 * it.
 */
package com.JaltaVik.cloudradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class SingleListViewStation extends BaseAdapter {

    /**
     * Fallback returned by LoadLogo when no stored logo decodes; stays null if decoding the
     * drawable fails in the constructor, so rows then get a null bitmap.
     */
    Bitmap Default = null;

    ImageView StationLogo;
    ImageView ImageView_favourites;

    StationSqlHelper stationSqlHelper;

    Context context;
    ImageView ImageView_play;
    ImageView ImageView_is_playing;

    /**
     * Keys are list positions, not station ids, and only selected positions are kept (deselection
     * deletes the key), so size() equals the number selected; remove() does not shift these keys.
     */
    private SparseBooleanArray mSelectedItemsIds;
    List<Station> Stations;
    /**
     * AlreadyFavStation reads only this cache, never the database, so it must be reloaded after
     * every insert or delete, as the star click handler does.
     */
    List<BothId> StationsIds;

    public SingleListViewStation(Context context, List<Station> Stations) {
        this.context = context;
        this.Stations = Stations;
        StationsIds = Database.LoadIDFavouriteStation(context);

        mSelectedItemsIds = new SparseBooleanArray();
        // OutOfMemoryError is an Error rather than an Exception, hence its own catch; either
        // failure leaves Default null.
        try {
            Default = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.logo);

        } catch (OutOfMemoryError ex) {
        } catch (Exception ex) {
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
        // The position doubles as the id, so ids of later items change after remove().
        return arg0;
    }

    public void removeSelection() {
        // A new array is created rather than the old one cleared, so a reference previously
        // returned by getSelectedIds keeps its old selections.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void remove(Station object) {
        Stations.remove(object);
        notifyDataSetChanged();
    }


    public List<Station> getStations() {
        return Stations;
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for a missing key, so an unselected position
        // becomes selected and a selected one is deleted.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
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

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = view;
        ViewHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflater.inflate(R.layout.single_station_layout, viewGroup,
                    false);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // Any exception from here on is swallowed, and the row is returned with whatever was bound
        // up to that point, which on a recycled view may include the previous station's data.
        try {
            Station Temp = Stations.get(i);
            String logo = Temp.logo;
            Log.i("GetView", "" + i);

            // Both StationId and link_id must match, so the same station id under a different link
            // is a separate favourite.
            if (AlreadyFavStation(Stations.get(i).StationId, Stations.get(i).link_id)) {
                Log.i("AlreadyFavStation", Stations.get(i).StationId + " " + Stations.get(i).name);
                holder.ImageView_favourites.setImageResource(R.drawable.star);
            } else {
                holder.ImageView_favourites
                        .setImageResource(R.drawable.star_grey);
            }
            // The click handler reads the position back from this tag at click time, so it acts on
            // the station this row currently shows.
            holder.ImageView_favourites.setTag(i);

            // These views are looked up on every bind rather than kept in the holder, and the
            // adapter fields end up pointing at the most recently bound row.
            ImageView_play = (ImageView) row.findViewById(R.id.imageView_play);
            ImageView_is_playing = (ImageView) row
                    .findViewById(R.id.ImageView_is_playing);
            RelativeLayout relativeLayout = (RelativeLayout) row
                    .findViewById(R.id.RelativeLayout_single_station);
            // Example: isPlaying true, CurrentUrl equal to this listen_url, Recording false gives
            // play icon invisible and is-playing icon visible; with Recording true both are
            // visible; any other station hides both.
            if (MyMediaPlayerService.isPlaying
                    && MyMediaPlayerService.CurrentUrl.equals(Temp.listen_url)) {
                Log.e("play icon", i + " " + Temp.listen_url);
                if (MyMediaPlayerService.Recording) {
                    ImageView_play.setVisibility(View.VISIBLE);
                } else {
                    ImageView_play.setVisibility(View.INVISIBLE);
                }
                ImageView_is_playing.setVisibility(View.VISIBLE);

            } else {
                ImageView_play.setVisibility(View.INVISIBLE);
                ImageView_is_playing.setVisibility(View.INVISIBLE);
            }

            holder.ImageView_favourites
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Each tap opens its own helper and writable database, which is closed
                            // at the end of the handler.
                            stationSqlHelper = new StationSqlHelper(context);
                            SQLiteDatabase writableDatabase = stationSqlHelper
                                    .getWritableDatabase();
                            int GetStationId = Stations.get((Integer) arg0
                                    .getTag()).StationId;
                            int GetStationLinkid = Stations.get((Integer) arg0
                                    .getTag()).link_id;
                            // The decision uses the cached favourites, and the star image is
                            // switched before the database write, so the icon changes even if the
                            // insert fails inside InsertDataIntoLocalDataBase.
                            if (AlreadyFavStation(GetStationId, GetStationLinkid)) {
                                ((ImageView) arg0)
                                        .setImageResource(R.drawable.star_grey);
                                DeleteStationFromLocalDatabase(
                                        writableDatabase,
                                        Stations.get((Integer) arg0
                                                .getTag()).StationId,Stations.get((Integer) arg0
                                        .getTag()).link_id);
                            } else {
                                ((ImageView) arg0)
                                        .setImageResource(R.drawable.star);
                                InsertDataIntoLocalDataBase(writableDatabase,
                                        Stations.get((Integer) arg0.getTag()));
                            }
                            writableDatabase.close();
                            // Reloading after the write lets the next AlreadyFavStation call and
                            // later getView calls see the toggled state.
                            StationsIds = Database.LoadIDFavouriteStation(context);
                        }
                    });

            holder.StationName.setText(Temp.name + "(" + Temp.language + ")");
            // Example: media_type "MP3", bitrate "128", location "Paris", empty region, genre
            // "Jazz" gives "MP3(128)-Paris-Jazz"; region and genre are appended only when non-null
            // and non-empty.
            String Result = Temp.media_type + "(" + Temp.bitrate + ")-"
                    + Temp.location;
            if (Temp.region_name != null && !Temp.region_name.isEmpty()) {
                Result = Result + "(" + Temp.region_name + ")";
            }
            if (Temp.genre_name != null && !Temp.genre_name.isEmpty()) {
                Result = Result + "-" + Temp.genre_name;
            }
            holder.StationDiscrption.setText(Result);

            AQuery aq = new AQuery(context);

            BitmapAjaxCallback cb = new BitmapAjaxCallback();

            // Runs a database query synchronously on every bind and, as a side effect, sets
            // Temp.StationLogo.
            Bitmap loadImage = LoadLogo(context, Temp, Temp.station_code);

            // The callback carries the already-decoded bitmap and the fade-in animation into
            // AQuery's image call for the logo view.
            cb.bitmap(loadImage);
            cb.animation(R.anim.fadein2);
            aq.id(holder.StationLogo).image(cb);
        } catch (Exception ex) {
        }
        return row;
    }

    /**
     * Linear scan of the cached pairs that stops at the first match; an empty cache yields false.
     */
    boolean AlreadyFavStation(int id,int link_id) {
        boolean IsFavStation = false;
        for (int i = 0; i < StationsIds.size(); i++) {
            if (StationsIds.get(i).Station_id == id  && StationsIds.get(i).Link_id == link_id) {
                IsFavStation = true;
                break;
            }
        }
        return IsFavStation;
    }

    /**
     * Views are found once per inflated row, and the font and default logo are applied there, so
     * recycled rows skip this work.
     */
    class ViewHolder {
        TextView StationName;
        TextView StationDiscrption;
        ImageView StationLogo;
        ImageView ImageView_favourites;

        /**
         * The holder's views are bound to the adapter's Context, which supplies the font for the
         * name.
         */
        public ViewHolder(View V) {
            StationName = (TextView) V
                    .findViewById(R.id.textVie_station_name);
            StationName.setTypeface(Database.GetFont(context));
            StationDiscrption = (TextView) V
                    .findViewById(R.id.textVie_station_description);
            StationLogo = (ImageView) V.findViewById(R.id.ImageViewCountry);
            ImageView_favourites = (ImageView) V
                    .findViewById(R.id.ImageView_favourites);
            try{
                StationLogo.setImageResource(R.drawable.default_radio_logo);
            }
            catch (Exception ex){}

        }

    }

    /**
     * Returns null after logging if the request or entity fails; a new DefaultHttpClient is
     * created per call, and the caller owns and must close the returned stream.
     */
    public static InputStream OpenHttpGETConnection(String URL) {
        InputStream inputStream = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(new HttpGet(URL));

            inputStream = response.getEntity().getContent();

            if (inputStream == null) {
                throw new Exception("OpenHttpGETConnection:Network is down");
            }

        } catch (Exception ex) {
            Log.d("InputStream", ex.getLocalizedMessage());
        }

        return inputStream;
    }

    private Bitmap DownloadImage(String URL) {
        Bitmap bitmap = null;

        try {
            InputStream streamIn = SingleListViewStation
                    .OpenHttpGETConnection(URL);

            if (streamIn == null) {
                throw new Exception("DownloadImage:Network is down");
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each dimension, one sixty-fourth of the pixels: an 800x800
            // image becomes 100x100.
            options.inSampleSize = 8;

            // decodeStream returns null for undecodable data, which is passed through to the
            // caller like a network failure.
            bitmap = BitmapFactory.decodeStream(streamIn, null, options);

            streamIn.close();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

        } catch (Exception ex) {
            Log.d("Exception: DownloadImage", ex.getMessage());
        }

        return bitmap;
    }

    /**
     * doInBackground runs DownloadImage on a background thread; onPostExecute only logs and does
     * not place the bitmap into any view.
     */
    private class DownloadStationLogo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {

            Log.i("doInBackground StationLogo", url[0]);
            return DownloadImage(url[0]);
        }

        @Override
        protected void onPreExecute() {
            Log.i("preexecute DownloadStationLogo", "WAIT.......");
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            Log.i("onPostExecute", "Downloadig Done");
        }
    }

    /**
     * Queries every row with this station_code, and the cursor and database are closed in the
     * finally block even when the query throws. Returns the decoded logo, or Default when none
     * decodes.
     */
    private Bitmap LoadLogo(Context context, Station Temp, String station_code) {
        Bitmap StationLogo = null;
        try {
            Log.i("LoadStationById", "CALLED " + station_code);

            StationSqlHelper stationSqlHelper = new StationSqlHelper(context);
            SQLiteDatabase writableDatabase = stationSqlHelper
                    .getWritableDatabase();

            String selection = "station_code = ?";
            // String concatenation turns a null station_code into the text "null", so the query
            // then matches that literal value.
            String[] selectionArgs = {"" + station_code};

            Cursor StationCursor = null;
            try {
                StationCursor = writableDatabase.query(
                        "station", null, selection,
                        selectionArgs, null, null, null);
                Log.i("cursor", "" + StationCursor.getCount());
                byte[] Logo = null;
                // Each matching row is decoded in turn, so with several rows the last decodable
                // blob wins, and a row with a null blob does not clear an earlier bitmap.
                while (StationCursor.moveToNext()) {
                    // column 30 holds the stored logo blob
                    Logo = StationCursor.getBlob(30);

                    if (Logo != null)
                        StationLogo = BitmapFactory.decodeByteArray(Logo, 0,
                                Logo.length);
                }
            } finally {
                if (StationCursor != null)
                    StationCursor.close();
                writableDatabase.close();
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception ex) {
        }

        // Only a logo decoded from the database (or null), never Default, is stored on the
        // station, so a favourite insert saves just a real stored logo.
        Temp.StationLogo = StationLogo == null ? null : StationLogo;

        return StationLogo == null ? Default : StationLogo;

    }

    /**
     * Copies every Station field into ContentValues under its column name and inserts one row.
     * Errors are logged only, and SQLiteDatabase.insert reports a failed insert by returning -1
     * rather than throwing.
     */
    private void InsertDataIntoLocalDataBase(
            SQLiteDatabase DataBaseConnection, Station Temp) {
        try {
            Log.i("InsertDataIntoLocalDataBase", "" + Temp.StationId);
            // inserted_at is stored as epoch milliseconds taken from this Date.
            Date dNow = new Date();
            Timestamp currentTimestamp = new Timestamp(
                    dNow.getTime());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] byteArray = null;
            int StationId = Temp.StationId;
            String station_code = Temp.station_code;
            String name = Temp.name;
            String slogan = Temp.slogan;
            String frequency = Temp.frequency;
            String band = Temp.band;
            String url = Temp.url;
            String twitter_id = Temp.twitter_id;
            String logo = Temp.logo;
            String location = Temp.location;
            String description = Temp.description;
            String countryCode = Temp.countryCode;
            String email = Temp.email;
            String phone = Temp.phone;
            String mailing_address = Temp.mailing_address;
            String language = Temp.language;
            String language_id = Temp.language_id;
            String genre_id = Temp.genre_id;
            String genre_name = Temp.genre_name;
            String region_id = Temp.region_id;
            String region_name = Temp.region_name;
            String tz = Temp.tz;
            String tz_offset = Temp.tz_offset;
            String content_classification = Temp.content_classification;
            int link_id = Temp.link_id;
            String listen_url = Temp.listen_url;
            String bitrate = Temp.bitrate;
            String media_type = Temp.media_type;
            String is_direct = Temp.is_direct;
            Bitmap StationLogo = Temp.StationLogo;

            try {
                // A null Temp.StationLogo throws here and is caught, leaving byteArray null so the
                // column is written as NULL. PNG is lossless, so the quality value of 100 has no
                // effect.
                StationLogo.compress(Bitmap.CompressFormat.PNG, 100, out);
                byteArray = out.toByteArray();
            } catch (Exception ex) {
            }
            ContentValues Stationvalue = new ContentValues();
            Stationvalue.put("id", StationId);
            Stationvalue.put("station_code", station_code);
            Stationvalue.put("name", name);
            Stationvalue.put("slogan", slogan);
            Stationvalue.put("frequency", frequency);
            Stationvalue.put("band", band);
            Stationvalue.put("url", url);
            Stationvalue.put("twitter_id", twitter_id);
            Stationvalue.put("logo", logo);
            Stationvalue.put("location", location);
            Stationvalue.put("countryCode", countryCode);
            Stationvalue.put("description", description);
            Stationvalue.put("email", email);
            Stationvalue.put("phone", phone);
            Stationvalue.put("mailing_address", mailing_address);
            Stationvalue.put("language", language);
            Stationvalue.put("language_id", language_id);
            Stationvalue.put("genre_id", genre_id);
            Stationvalue.put("genre_name", genre_name);
            Stationvalue.put("region_id", region_id);
            Stationvalue.put("region_name", region_name);
            Stationvalue.put("tz", tz);
            Stationvalue.put("tz_offset", tz_offset);
            Stationvalue.put("content_classification", content_classification);
            Stationvalue.put("link_id", link_id);
            Stationvalue.put("listen_url", listen_url);
            Stationvalue.put("bitrate", bitrate);
            Stationvalue.put("media_type", media_type);
            Stationvalue.put("is_direct", is_direct);
            Stationvalue.put("inserted_at", currentTimestamp.getTime());
            if (byteArray == null)
                Stationvalue.putNull("StationLogo");
            else
                Stationvalue.put("StationLogo", byteArray);
            // "description" is the null-column hack, used by SQLite only when the values are
            // empty, which never happens here because id and the other keys are always put.
            DataBaseConnection.insert("station",
                    "description", Stationvalue);
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");

        } catch (Exception ex) {
            Log.i("Exception:InsertData", ex.getMessage());
        }
    }

    /**
     * Deletes rows matching both id and link_id and returns the count removed; it has no try
     * block, so database errors propagate to the click handler.
     */
    private int DeleteStationFromLocalDatabase(
            SQLiteDatabase DataBaseConnection, int StationId, int link_id) {
        Log.i("DeleteStationFromLocalDatabase", StationId+" "+link_id);
        String table = "station";
        String whereClause = "id=? AND link_id=?";
        // Both ids are bound as strings; SQLite's column affinity still compares them with integer
        // columns.
        String[] whereArgs = { "" + StationId, "" + link_id };
        int deleted = DataBaseConnection.delete(table, whereClause, whereArgs);
        Log.e("DeleteStationFromLocalDatabase", "DELETED " + deleted);
        return deleted;
    }
}
