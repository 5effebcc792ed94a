/*
 * Binds recently played radio stations to list rows, showing each station's name, details, stored
 * logo and a favourite star, and highlighting the station that is currently streaming. getView
 * reads favourite state from StationsIds, a cached list of (station id, link id) pairs. That cache
 * is loaded from Database in the constructor and reloaded after every star tap. Tapping the star
 * either inserts the whole station into the local "station" table or deletes it from there. An
 * insert uses the logo bitmap that LoadLogo stored on the Station during the same bind. Logos are
 * read from the "recent" table on each bind, with the bundled logo as the fallback.
 */
package com.JaltaVik.cloudradio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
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

public class SingleListViewStation_recent extends BaseAdapter {
    ImageView StationLogo;
    ImageView ImageView_play;

    /**
     * Bundled fallback logo, decoded once in the constructor; it stays null if decoding fails, and
     * then rows without a stored logo get null.
     */
    Bitmap Default = null;

    StationSqlHelper stationSqlHelper;

    List<Station> Stations;

    Context context;
    ImageView ImageView_favourites;

    /**
     * Cached favourite keys as (Station_id, Link_id) pairs; AlreadyFavStation scans only this
     * cache, so it has to be reloaded after any insert or delete for the stars to match the
     * database.
     */
    List<BothId> StationsIds;

    public SingleListViewStation_recent(Context _context, List<Station> _Stations) {
        context = _context;
        Stations = _Stations;
        StationsIds = Database.LoadIDFavouriteStation(context);

        // Decode failures, including running out of memory, are swallowed so the adapter is still
        // built, with a null Default.
        try {
            Default = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
        } catch (OutOfMemoryError | Exception ee) {
        }
    }

    @Override
    public int getCount() {
        return Stations.size();
    }

    @Override
    public Object getItem(int i) {
        return Stations.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an item's id changes whenever the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A layout is inflated and a ViewHolder cached only for new rows; recycled rows reuse the
        // holder kept in their tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.single_station_layout_recent, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Station Temp = null;

        // Any exception below is swallowed, so a failing row is returned showing whatever a
        // recycled view last held, or the layout defaults.
        try {
            Temp = Stations.get(position);
            String logo = Temp.logo;
            Log.i("GetView", "" + position);

            // A station counts as a favourite only when both its id and its link id match one
            // cached pair; the same id with another link id does not.
            if (AlreadyFavStation(Stations.get(position).StationId, Stations.get(position).link_id)) {
                Log.i("AlreadyFavStation", Stations.get(position).StationId + " " + Stations.get(position).name);
                holder.ImageView_favourites.setImageResource(R.drawable.star);
            } else {
                holder.ImageView_favourites.setImageResource(R.drawable.star_grey);
            }

            // The click listener looks up its station through this tag, so the tag is refreshed on
            // every bind of a recycled view.
            holder.ImageView_favourites.setTag(position);


            // for recording and playing symbol
            ImageView_play = (ImageView) view.findViewById(R.id.imageView_play);
            RelativeLayout RelativeLayout_single_station = (RelativeLayout) view.findViewById(R.id.RelativeLayout_single_station);
            // The row is highlighted only when the player service is playing this station's listen
            // URL, and the play/record icon shows only if that playback is also recording. Every
            // other row is reset explicitly, because recycled views keep the previous row's icon
            // and background.
            if (MyMediaPlayerService.isPlaying && MyMediaPlayerService.CurrentUrl.equals(Temp.listen_url)) {
                Log.e("play icon", position + " " + Temp.listen_url);
                if (MyMediaPlayerService.Recording)
                    ImageView_play.setVisibility(View.VISIBLE);
                else
                    ImageView_play.setVisibility(View.INVISIBLE);

                RelativeLayout_single_station.setBackgroundColor(Color.parseColor("#3b5998"));
            } else {
                ImageView_play.setVisibility(View.INVISIBLE);
                RelativeLayout_single_station.setBackgroundColor(Color.TRANSPARENT);
            }


            holder.ImageView_favourites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A writable database is opened on each tap; the delete branch closes it here
                    // and InsertDataIntoLocalDataBase closes it itself.
                    stationSqlHelper = new StationSqlHelper(context);
                    SQLiteDatabase sqLiteDatabase;
                    sqLiteDatabase = stationSqlHelper.getWritableDatabase();

                    int GetStationId = Stations.get((int) v.getTag()).StationId;
                    int GetStationLinkid = Stations.get((int) v.getTag()).link_id;
                    // This is a toggle: a favourite is deleted from the "station" table and its
                    // star greyed, otherwise the full station is inserted. The star image is
                    // changed directly on the tapped view instead of rebinding the list.
                    if (AlreadyFavStation(GetStationId, GetStationLinkid)) {
                        ((ImageView) v).setImageResource(R.drawable.star_grey);
                        DeleteStationFromLocalDatabase(sqLiteDatabase, Stations.get((int) v.getTag()).StationId, Stations.get((int) v.getTag()).link_id);
                        sqLiteDatabase.close();
                    } else {
                        ((ImageView) v).setImageResource(R.drawable.star);
                        InsertDataIntoLocalDataBase(sqLiteDatabase, Stations.get((int) v.getTag()));
                    }
                    // The cache is reloaded so the next bind's AlreadyFavStation agrees with the
                    // database.
                    StationsIds = Database.LoadIDFavouriteStation(context);

                }
            });

            // For example, name "Alpha" and language "English" display as "Alpha(English)".
            holder.StationName.setText(Temp.name + "(" + Temp.language + ")");
            // The description is media type, bitrate and location, then the region in brackets and
            // the genre after a dash when present. For example, MP3, 128, Paris, an empty region
            // and genre Jazz give "MP3(128)-Paris-Jazz".
            String Result = Temp.media_type + "(" + Temp.bitrate + ")-" + Temp.location;
            if (Temp.region_name != null && !Temp.region_name.isEmpty())
                Result += "(" + Temp.region_name + ")";
            if (Temp.genre_name != null && !Temp.genre_name.isEmpty())
                Result += "-" + Temp.genre_name;

            holder.StationDiscrption.setText(Result);
            AQuery aq;
            aq = new AQuery(context);
            BitmapAjaxCallback cb = new BitmapAjaxCallback();
            Bitmap logoo = null;
            // LoadLogo also stores the decoded logo on the Station, which the star's insert branch
            // later saves as PNG bytes.
            logoo = LoadLogo(context, Temp, Temp.station_code);
            cb.bitmap(logoo);
            cb.animation(R.anim.fadein2);
            // The already loaded bitmap is handed to AQuery through the callback so it appears
            // with the fade-in animation.
            aq.id(holder.StationLogo).image(cb);
        } catch (Exception ee) {
        }
        return view;
    }

    /**
     * Linear scan of the cached pairs; an empty cache means no station is a favourite.
     */
    boolean AlreadyFavStation(int id, int link_id) {
        for (int i = 0; i < StationsIds.size(); i++) {
            if (StationsIds.get(i).Station_id == id && StationsIds.get(i).Link_id == link_id)
                return true;
        }
        return false;
    }

    /**
     * Runs a blocking HTTP GET and returns the response body stream, or logs and returns null if
     * the request fails. The caller owns the stream and has to close it, and the call blocks the
     * calling thread.
     */
    public static InputStream OpenHttpGETConnection(String url) {
        InputStream inputStream = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream == null)
                throw new Exception("OpenHttpGETConnection:Network is down");
        } catch (Exception ex) {
            Log.d("InputStream", ex.getLocalizedMessage());
        }

        return inputStream;
    }

    /**
     * Downloads an image and decodes it at one eighth of its width and height, because
     * inSampleSize is 8; for example, an 800x800 source becomes 100x100, a sixty-fourth of the
     * pixels. Returns null on a network failure, a decode failure or out-of-memory.
     */
    private Bitmap DownloadImage(String URL) {
        Bitmap bitmap = null;
        try {
            InputStream in = OpenHttpGETConnection(URL);
            if (in == null)
                throw new Exception("DownloadImage:Network is down");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.d("Exception: DownloadImage", ex.getMessage());
        }
        return bitmap;
    }

    /**
     * Runs DownloadImage for the first URL argument on a background thread.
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
     * Looks up a row's views once per inflated layout so recycled rows skip findViewById. It also
     * applies the app font to the name and shows the bundled logo until a real one is bound.
     */
    class ViewHolder {

        TextView StationName, StationDiscrption;
        ImageView StationLogo, ImageView_favourites;

        public ViewHolder(View v) {

            StationName = (TextView) v.findViewById(R.id.textVie_station_name);
            StationName.setTypeface(Database.GetFont(context));
            StationDiscrption = (TextView) v.findViewById(R.id.textVie_station_description);
            StationLogo = (ImageView) v.findViewById(R.id.ImageViewCountry);
            ImageView_favourites = (ImageView) v.findViewById(R.id.ImageView_favourites);
            try {
                StationLogo.setImageResource(R.drawable.logo);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Deletes "station" rows matching both id and link id and returns how many were removed, which
     * is 0 when the station was not stored; the caller closes the database.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase sqLiteDatabase, int station_id, int link_id) {
        Log.i("DeleteStationFromLocalDatabase", station_id + " " + link_id);
        String[] args = {"" + station_id, "" + link_id};
        int rowupdated = sqLiteDatabase.delete("station", "id=? AND link_id=?", args);
        Log.e("DeleteStationFromLocalDatabase", "DELETED " + rowupdated);
        return rowupdated;
    }

    /**
     * Reads the logo blob for station_code from the "recent" table; the last matching row with a
     * non-null blob wins, and any error, including out-of-memory, leaves the result null. That
     * result, null or not, is also written to Temp.StationLogo, while the returned bitmap falls
     * back to Default.
     */
    private Bitmap LoadLogo(Context context, Station Temp, String station_code) {
        Bitmap _StationLogo = null;
        try {
            Log.i("LoadStationById", "CALLED " + station_code);
            StationSqlHelper stationSqlHelper;
            SQLiteDatabase sqLiteDatabase;
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            String selection = "station_code = ?";
            String[] selectionArgs = new String[]{station_code + ""};
            Cursor cursor = sqLiteDatabase.query("recent", null, selection, selectionArgs, null, null, null);
            Log.i("cursor", "" + cursor.getCount());
            while (cursor.moveToNext()) {
                // Reading the column by a fixed index ties this code to the table's column order.
                byte[] StationLogo = cursor.getBlob(30);
                if (StationLogo != null)
                    _StationLogo = BitmapFactory.decodeByteArray(StationLogo, 0, StationLogo.length);
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception ee) {
        }
        Temp.StationLogo = _StationLogo == null ? null : _StationLogo;
        return _StationLogo == null ? Default : _StationLogo;

    }


    /**
     * Copies every Station field into one ContentValues row of the "station" table, adds the
     * insert time and the logo as PNG bytes, and closes the database on both success and failure.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase sqLiteDatabase, Station station) {
        try {
            Log.i("InsertDataIntoLocalDataBase", "" + station.StationId);
            Date date = new Date();
            Timestamp currentTimestamp = new java.sql.Timestamp(date.getTime());
            ByteArrayOutputStream outputStream = null;

            int R_StationId = station.StationId;
            String R_station_code = station.station_code;
            String R_name = station.name;
            String R_slogan = station.slogan;
            String R_frequency = station.frequency;
            String R_band = station.band;
            String R_url = station.url;
            String R_twitter_id = station.twitter_id;
            String R_logo = station.logo;
            String R_location = station.location;
            String R_description = station.description;
            String R_countryCode = station.countryCode;
            String R_email = station.email;
            String R_phone = station.phone;
            String R_mailing_address = station.mailing_address;
            String R_language = station.language;
            String R_language_id = station.language_id;
            String R_genre_id = station.genre_id;
            String R_genre_name = station.genre_name;
            String R_region_id = station.region_id;
            String R_region_name = station.region_name;
            String R_tz = station.tz;
            String R_tz_offset = station.tz_offset;
            String R_content_classification = station.content_classification;
            int R_link_id = station.link_id;
            String R_listen_url = station.listen_url;
            String R_bitrate = station.bitrate;
            String R_media_type = station.media_type;
            String R_is_direct = station.is_direct;
            Bitmap R_stationLogo = station.StationLogo;
            byte[] ByteArray = null;

            // A null StationLogo makes compress throw; the catch leaves ByteArray null, so the
            // column is written as SQL NULL below.
            try {
                outputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 is ignored.
                R_stationLogo.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                ByteArray = outputStream.toByteArray();
            } catch (Exception ex) {
            }

            ContentValues contentValues = new ContentValues();

            contentValues.put("id", R_StationId);
            contentValues.put("station_code", R_station_code);
            contentValues.put("name", R_name);
            contentValues.put("slogan", R_slogan);
            contentValues.put("frequency", R_frequency);
            contentValues.put("band", R_band);
            contentValues.put("url", R_url);
            contentValues.put("twitter_id", R_twitter_id);
            contentValues.put("logo", R_logo);
            contentValues.put("location", R_location);
            contentValues.put("countryCode", R_countryCode);
            contentValues.put("description", R_description);

            contentValues.put("email", R_email);
            contentValues.put("phone", R_phone);
            contentValues.put("mailing_address", R_mailing_address);
            contentValues.put("language", R_language);
            contentValues.put("language_id", R_language_id);
            contentValues.put("genre_id", R_genre_id);
            contentValues.put("genre_name", R_genre_name);

            contentValues.put("region_id", R_region_id);
            contentValues.put("region_name", R_region_name);
            contentValues.put("tz", R_tz);
            contentValues.put("tz_offset", R_tz_offset);
            contentValues.put("content_classification", R_content_classification);
            contentValues.put("link_id", R_link_id);

            contentValues.put("listen_url", R_listen_url);
            contentValues.put("bitrate", R_bitrate);
            contentValues.put("media_type", R_media_type);
            contentValues.put("is_direct", R_is_direct);
            // Stored as epoch milliseconds, not as a formatted timestamp.
            contentValues.put("inserted_at", currentTimestamp.getTime());
            if (ByteArray == null)
                contentValues.putNull("StationLogo");
            else
                contentValues.put("StationLogo", ByteArray);

            // The "description" null-column hack only matters for an otherwise empty row; insert
            // reports failure by returning -1 rather than throwing.
            sqLiteDatabase.insert("station", "description", contentValues);
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");
            sqLiteDatabase.close();
        } catch (Exception ex) {
            sqLiteDatabase.close();
            Log.i("Exception:InsertData", ex.getMessage());
        }
    }
}
