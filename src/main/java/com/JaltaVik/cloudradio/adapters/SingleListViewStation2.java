/*
 * Fills a ListView through BaseAdapter with one row per station. Each row shows the name, a
 * description line built from location, region, genre and language, a media and bitrate line with
 * optional frequency, a Glide-loaded logo, a triangle label for new stations, and an animated
 * marker when that station is playing. Favourites are cached as (station id, link id) pairs from
 * Database and checked with AlreadyFavStation. A star tap deletes or inserts the station in the
 * local "station" table and then reloads the cache. updateList swaps the backing list and calls
 * notifyDataSetChanged so that getView redraws from the new list.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

public class SingleListViewStation2 extends BaseAdapter {

    Context context;
    /**
     * Backing list read by getCount, getItem and getView. updateList replaces the reference.
     */
    List<Station> Stations;
    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
    /**
     * Cached favourite pairs loaded in the constructor. They are reloaded after each star tap so
     * AlreadyFavStation matches the table.
     */
    List<BothId> StationsIds;
    /**
     * Overwritten by every getView call. The click listener works on the clicked view v, not on
     * this field.
     */
    ImageView ImageView_favourites;
    StationSqlHelper stationSqlHelper;
    /**
     * Bitmap decoded once from the logo drawable. It stays null when decoding throws, since both
     * OutOfMemoryError and other exceptions are caught.
     */
    Bitmap Default = null;

    public SingleListViewStation2(Context context, List<Station> Stations) {
        this.context = context;
        this.Stations = Stations;
        StationsIds = Database.LoadIDFavouriteStation(context);
        try {
            Default = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

        } catch (OutOfMemoryError e) {

        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the list reference without copying it. notifyDataSetChanged makes the ListView call
     * getView again against the new list.
     */
    public void updateList(List<Station> itemList) {
        this.Stations = itemList;
        Log.i("itemList", "" + Stations.size());
        notifyDataSetChanged();
    }

    /**
     * Linear scan that logs every pair it compares. A station counts as a favourite only when both
     * StationId and link_id equal one cached entry.
     */
    boolean AlreadyFavStation(int stationID, int link_id) {
        for (int x = 0; x < StationsIds.size(); x++) {
            Log.i("AlreadyFavStation", StationsIds.get(x).Station_id + " " + StationsIds.get(x).Link_id);
            Log.i("AlreadyFavStation2", stationID + " " + link_id);
            if (StationsIds.get(x).Station_id == stationID && StationsIds.get(x).Link_id == link_id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return Stations.size();
    }

    @Override
    public Object getItem(int position) {
        return Stations.get(position);
    }

    /**
     * The position itself serves as the id, so ids are not stable when the list is replaced or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered. Otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {

            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.single_station_layout2, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Station p = Stations.get(position);


        String imgUrl = p.logo;
        Log.i("IMAGEURL", "IMAGEURL:" + imgUrl);

        ImageView_favourites = (ImageView) convertView.findViewById(R.id.ImageView_favourites);
        // The position is stored on the star so the click handler can read the station from the
        // list at click time.
        ImageView_favourites.setTag(position);

        Log.i("stationname", Stations.get(position).name + ":" + Stations.get(position).StationId);
        // Both branches show the same star icon. Favourites get a ColorPrimary tint through
        // SRC_ATOP, and other stations show it untinted.
        if (AlreadyFavStation(Stations.get(position).StationId, Stations.get(position).link_id)) {
            Log.i("AlreadyFavStation", Stations.get(position).StationId + " " + Stations.get(position).name);

            Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.ic_star_black_24dp);
            mDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context,R.color.ColorPrimary), PorterDuff.Mode.SRC_ATOP));

            ImageView_favourites.setImageDrawable(mDrawable);
        } else {

            ImageView_favourites.setImageResource(R.drawable.ic_star_black_24dp);
        }
        // The label shows only when new_station is "1". It is green when insert_or_update is "1"
        // and yellow otherwise, and hidden for all other rows.
        if (p.new_station != null && p.new_station.equals("1")) {
            holder.TriangleLabelView_newStation.setVisibility(View.VISIBLE);
            if (p.insert_or_update.equals("1")) {
                holder.TriangleLabelView_newStation.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.green));
            } else {
                holder.TriangleLabelView_newStation.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.yellow_900));
            }
        } else {

            holder.TriangleLabelView_newStation.setVisibility(View.GONE);
        }
        // A new listener replaces the old one on every getView, so a recycled view always acts on
        // its current position.
        ImageView_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database.setLastUpdate(context);

                stationSqlHelper = new StationSqlHelper(context);
                SQLiteDatabase db = stationSqlHelper.getWritableDatabase();
                int stationId = Stations.get((Integer) v.getTag()).StationId;
                int link_id = Stations.get((Integer) v.getTag()).link_id;
                // The tap is decided from the cache. A favourite is untinted and deleted, any
                // other station is tinted and inserted, and then the helper is closed and the
                // cache reloaded.
                if (AlreadyFavStation(stationId, link_id)) {
                    ((ImageView) v).setImageResource(R.drawable.ic_star_black_24dp);
                    DeleteStationFromLocalDatabase(db, Stations.get((Integer) v.getTag()).StationId, Stations.get((Integer) v.getTag()).link_id);

                } else {

                    Drawable mDrawable = ContextCompat.getDrawable(context, R.drawable.ic_star_black_24dp);
                    mDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context,R.color.ColorPrimary), PorterDuff.Mode.SRC_ATOP));
                    ((ImageView) v).setImageDrawable(mDrawable);
                    InsertDataIntoLocalDataBase(db, Stations.get((Integer) v.getTag()));
                }

                stationSqlHelper.close();
                StationsIds = Database.LoadIDFavouriteStation(context);
            }
        });

        // Hidden first because the view may be recycled from a playing row. It is shown again only
        // when the status is the playing string and the player's current URL equals this station's
        // listen_url.
        holder.ImageView_is_playing.setVisibility(View.GONE);

        if (PlayerService.status != null && PlayerService.status.equals("PlaybackStatus_PLAYING") && PlayerService.currentStationURL.equals(p.listen_url)) {
            holder.ImageView_is_playing.setVisibility(View.VISIBLE);

            // Loads the equilizer raw resource as an animated GIF at its original size.
            Glide.with(context).asGif().apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).load(R.raw.equilizer).into(holder.ImageView_is_playing);
        }

        holder.title.setText(p.name);


        // Built in steps. For example, location "Oslo", region "East", genre "Jazz" and language
        // "Norwegian" give "Oslo(East) - Jazz - Norwegian". A null location starts from an empty
        // string, and each empty or null part is left out.
        String description = p.location != null ? p.location : "";

        if (p.region_name != null && !p.region_name.isEmpty()) {
            description = description + "(" + p.region_name + ")";
        }


        if (p.genre_name != null && !p.genre_name.isEmpty()) {
            description = description + " - " + p.genre_name;
        }
        if (p.language != null && !p.language.isEmpty()) {
            description = description + " - " + p.language;
        }
        holder.StationDiscrption.setText(description);

        // For example, media_type "MP3", bitrate "128", frequency "101.1" and band "FM" give "MP3
        // (128) | 101.1 FM". When frequency is null or empty, or band is empty, only "MP3 (128)"
        // is shown.
        String Value = p.media_type + " (" + p.bitrate + ")";
        if (p.frequency != null && !p.frequency.equals("") && !p.band.equals("")) {
            Value = Value + " | " + p.frequency + " " + p.band;
        }
        holder.StationFreq.setText(Value);


        // The URL stored as the thumbnail's tag lets a recycled view skip a new Glide request when
        // it already shows this logo.
        if (holder.thumbnail.getTag() == null || !holder.thumbnail.getTag().equals(imgUrl)) {
            Glide.with(context)
                    .load(imgUrl)
                    .placeholder(R.drawable.logo)
                    .into(holder.thumbnail);

            holder.thumbnail.setTag(imgUrl);
        }

        return convertView;
    }

    /**
     * Copies every Station field into a ContentValues row for "station" with an inserted_at time.
     * Exceptions are caught and their message is logged, so a failed insert does not stop the
     * click handler.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase db, Station s) {
        try {
            Date date = new Date();
            Timestamp timestamp = new Timestamp(date.getTime());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int id = s.StationId;
            String station_code = s.station_code;
            String name = s.name;
            String slogan = s.slogan;
            String frequency = s.frequency;
            String band = s.band;
            String url = s.url;
            String twitter_id = s.twitter_id;
            String logo = s.logo;
            String location = s.location;
            String description = s.description;
            String countryCode = s.countryCode;
            String email = s.email;
            String phone = s.phone;
            String mailing_address = s.mailing_address;
            String language = s.language;
            String language_id = s.language_id;
            String genre_id = s.genre_id;
            String genre_name = s.genre_name;
            String region_id = s.region_id;
            String region_name = s.region_name;
            String tz = s.tz;
            String tz_offset = s.tz_offset;
            String content_classification = s.content_classification;
            int link_id = s.link_id;
            String listen_url = s.listen_url;
            String bitrate = s.bitrate;
            String media_type = s.media_type;
            String is_direct = s.is_direct;
            byte[] byteArray = null;
            try {

                Bitmap bmp = null;

                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byteArray = baos.toByteArray();
            } catch (Exception ex) {
                byteArray = null;
            }
            ContentValues values = new ContentValues();
            values.put("id", id); // id
            values.put("station_code", station_code); // station_code
            values.put("name", name); // name
            values.put("slogan", slogan);// slogan
            values.put("frequency", frequency); // frequency
            values.put("band", band);
            values.put("url", url);
            values.put("twitter_id", twitter_id); // twitter_id
            values.put("logo", logo); // logo
            values.put("location", location); // location
            values.put("countryCode", countryCode); // countryCode
            values.put("description", description); // description
            values.put("email", email); // email
            values.put("phone", phone); // phone
            values.put("mailing_address", mailing_address); // mailing_address
            values.put("language", language); // language
            values.put("language_id", language_id); // language_id
            values.put("genre_id", genre_id); // genre_id
            values.put("genre_name", genre_name); // genre_name
            values.put("region_id", region_id); // region id
            values.put("region_name", region_name); // region_name
            values.put("tz", tz); // tz
            values.put("tz_offset", tz_offset); // tz_offset
            values.put("content_classification", content_classification); // content_classification
            values.put("link_id", link_id); // link id
            values.put("listen_url", listen_url); // listen url
            values.put("bitrate", bitrate); //bitrate
            values.put("media_type", media_type);// media_type
            values.put("is_direct", is_direct); // is_direct
            // Milliseconds since the epoch, from the Date created at the top of the method.
            values.put("inserted_at", timestamp.getTime()); // inserted_at


            // A null byteArray is written as SQL NULL, since ContentValues needs putNull for an
            // absent blob.
            if (byteArray == null) {
                values.putNull("StationLogo"); // StationLogo
            } else {
                values.put("StationLogo", byteArray); // StationLogo
            }
            // "description" is passed as the null-column hack for the insert.
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so such
            // a failure does not reach the catch.
            db.insert("station", "description", values);

        } catch (Exception e1) {

            Log.i("Exception:InsertData", e1.getMessage());
        }

    }

    /**
     * Binds both ids as strings to the placeholders and returns the number of rows deleted. The
     * result is 0 when nothing matches.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase db, int stationId, int link_id) {
        return db.delete("station", "id=? AND link_id=?", new String[]{stationId + "", link_id + ""});
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row. The font and font size
     * from Database are applied only here, so they reach rows inflated after a change.
     */
    class ViewHolder {
        TextView title, StationDiscrption, StationFreq;
        ImageView thumbnail, ImageView_is_playing;

        public TriangleLabelView TriangleLabelViewList, TriangleLabelView_newStation;

        public ViewHolder(View convertView) {
            title = (TextView) convertView.findViewById(R.id.title);
            title.setTypeface(Database.GetFont(context));
            StationDiscrption = (TextView) convertView.findViewById(R.id.StationDiscrption);
            StationFreq = (TextView) convertView.findViewById(R.id.StationFreq);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            ImageView_is_playing = (ImageView) convertView.findViewById(R.id.ImageView_is_playing);
            TriangleLabelViewList = convertView.findViewById(R.id.TriangleLabelViewList);
            TriangleLabelView_newStation = convertView.findViewById(R.id.TriangleLabelView_newStation);


            Database.FontSize(context, title);
            Database.FontSize(context, StationDiscrption);
            Database.FontSize(context, StationFreq);
        }

    }
}
