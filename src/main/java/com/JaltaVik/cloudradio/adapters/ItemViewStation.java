/*
 * Renders station rows with a favourite star, a "new" corner label, a now-playing animation, a
 * composed description and a format and frequency line. It lets the user toggle favourites and
 * start playback. Favourite state comes from a cached list of station id and link id pairs, loaded
 * from Database at construction and reloaded after each toggle, and each row checks it when bound.
 * A toggle writes straight to the local "station" table through a StationSqlHelper created on
 * first use, either deleting the matching row or inserting a full copy of the Station. Tapping a
 * card starts playback on a new thread unless the radio player is recording, in which case an
 * alert is shown while the activity is still alive.
 */
package com.JaltaVik.cloudradio.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

public class ItemViewStation extends RecyclerView.Adapter<ItemViewStation.ItemRowHolder> {
    List<Station> Stations;
    /**
     * Cached favourite keys; rows read it at bind time, and it is refreshed only after a star
     * toggle in this adapter.
     */
    List<BothId> StationsIds;
    Context context;
    StationSqlHelper stationSqlHelper;
    private LayoutInflater mInflater;

    /**
     * Swaps the list reference and calls notifyDataSetChanged, so every visible row is rebound and
     * its star and playing state recomputed.
     */
    public void updateList(List<Station> newlist) {
        this.Stations = newlist;
        Log.i("itemList", Stations.size() + "");
        notifyDataSetChanged();
    }

    /**
     * Held weakly so the adapter does not keep the activity alive; it is used only to check that
     * the activity is not finishing before an alert is shown.
     */
    private WeakReference<Activity> openActivityWeakRef;

    public ItemViewStation(Activity openActivity, Context context, List<Station> lists) {
        this.openActivityWeakRef = new WeakReference<Activity>(openActivity);
        this.context = context;
        this.Stations = lists;
        this.StationsIds = Database.LoadIDFavouriteStation(context);


        mInflater = LayoutInflater.from(context);
    }

    /**
     * Linear scan over the cache; both ids must match, so if (12, 3) is cached, (12, 3) returns
     * true and (12, 4) returns false.
     */
    boolean AlreadyFavStation(int id, int link_id) {
        boolean found = false;
        for (int j = 0; j < StationsIds.size(); j++) {
            Log.i("AlreadyFavStation", StationsIds.get(j).Station_id + " " + StationsIds.get(j).Link_id);
            Log.i("AlreadyFavStation2", id + " " + link_id);
            if (StationsIds.get(j).Station_id == id && StationsIds.get(j).Link_id == link_id) {
                found = true;
                break;
            }
        }
        return found;
    }

    @Override
    public ItemViewStation.ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.single_station_layout2, viewGroup, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, final int i) {
        Station single = Stations.get(i);
        final String url = single.logo;
        Log.i("IMAGEURL", "IMAGEURL:" + url);
        itemRowHolder.ImageView_favourites.setTag(i);

        Log.i("stationname", Stations.get(i).name + ":" + Stations.get(i).StationId);
        // The star icon is set on every bind because recycled holders keep the previous row's
        // icon.
        if (AlreadyFavStation(Stations.get(i).StationId, Stations.get(i).link_id)) {
            Log.i("AlreadyFavStation", Stations.get(i).StationId + " " + Stations.get(i).name);
            itemRowHolder.ImageView_favourites.setImageResource(R.drawable.ic_star_fav_24dp);
        } else {
            itemRowHolder.ImageView_favourites.setImageResource(R.drawable.ic_star_black_24dp);
        }
        // The label shows only when new_station is "1"; it is green when insert_or_update is "1"
        // and yellow otherwise.
        if (single.new_station != null && single.new_station.equals("1")) {
            itemRowHolder.TriangleLabelView_newStation.setVisibility(View.VISIBLE);
            if (single.insert_or_update.equals("1")) {
                itemRowHolder.TriangleLabelView_newStation.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.green));
            } else {
                itemRowHolder.TriangleLabelView_newStation.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.yellow_900));
            }
        } else {
            itemRowHolder.TriangleLabelView_newStation.setVisibility(View.GONE);
        }
        // Hidden first so a recycled holder never keeps the animation from an earlier row.
        itemRowHolder.ImageView_is_playing.setVisibility(View.GONE);


        // The animation shows only when the status string is exactly "PlaybackStatus_PLAYING" and
        // the current stream URL equals this station's listen_url.
        if (PlayerService.status != null && PlayerService.status.equals("PlaybackStatus_PLAYING") && PlayerService.currentStationURL.equals(single.listen_url)) {
            itemRowHolder.ImageView_is_playing.setVisibility(View.VISIBLE);
            Glide.with(context).asGif()
                    .apply(new RequestOptions().override(Target.SIZE_ORIGINAL))
                    .load(R.raw.equilizer)
                    .into(itemRowHolder.ImageView_is_playing);
        } else {
            itemRowHolder.ImageView_is_playing.setVisibility(View.GONE);
        }
        itemRowHolder.title.setText(single.name);

        // Example: location "Paris", region "IDF", genre "Jazz" and language "French" give
        // "Paris(IDF) - Jazz - French"; each empty or null part is skipped.
        String description = single.location;
        if (single.region_name != null && !single.region_name.isEmpty()) {
            description += "(" + single.region_name + ")";
        }
        if (single.genre_name != null && !single.genre_name.isEmpty()) {
            description += " - " + single.genre_name;
        }
        if (single.language != null && !single.language.isEmpty()) {
            description += " - " + single.language;
        }

        itemRowHolder.StationDiscrption.setText(description);

        // Example: media_type "MP3", bitrate "128", frequency "98.5" and band "FM" give "MP3 (128)
        // | 98.5 FM"; without a frequency or band only "MP3 (128)" is shown.
        String freq = single.media_type + " (" + single.bitrate + ")";
        if (single.frequency != null && !single.frequency.equals("") && !single.band.equals("")) {
            freq += " | " + single.frequency + " " + single.band;
        }
        itemRowHolder.StationFreq.setText(freq);

        // The thumbnail's tag holds the last URL requested, so rebinding the same station skips a
        // new Glide load, while a holder recycled for a different station starts one.
        if (itemRowHolder.thumbnail.getTag() == null || !itemRowHolder.thumbnail.getTag().equals(url)) {
            Glide.with(context).load(url)
                    .placeholder(R.drawable.logo).into(itemRowHolder.thumbnail);
            itemRowHolder.thumbnail.setTag(url);
        }

        // Replaces the listener the holder set on the star, so star taps are handled here; the
        // bound position i is captured for the row.
        itemRowHolder.ImageView_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database.setLastUpdate(context);
                // The helper is created on the first toggle and reused for later ones.
                if (stationSqlHelper == null) {
                    stationSqlHelper = new StationSqlHelper(context);
                }
                SQLiteDatabase db = stationSqlHelper.getWritableDatabase();

                int StaId = Stations.get(i).StationId;
                int StaLinkId = Stations.get(i).link_id;
                if (AlreadyFavStation(StaId, StaLinkId)) {
                    ((ImageView) v).setImageResource(R.drawable.ic_star_black_24dp);
                    DeleteStationFromLocalDatabase(db, Stations.get(i).StationId, Stations.get(i).link_id);
                } else {
                    // When the favourites limit is reached, the click ends with no change to the
                    // icon or the database.
                    if (Database.checkMaxFavStation(context)) {
                        return;
                    }
                    ((ImageView) v).setImageResource(R.drawable.ic_star_fav_24dp);
                    InsertDataIntoLocalDataBase(db, Stations.get(i));
                }
                // Reloading the cache lets later binds and toggles see this change.
                StationsIds = Database.LoadIDFavouriteStation(context);
            }
        });

    }

    /**
     * Both ids go in as bound string arguments; the return value is the number of rows deleted.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase db, int cid, int link_id) {
        return db.delete("station", "id=? AND link_id=?", new String[]{"" + cid, "" + link_id});
    }

    /**
     * Copies each Station field into the column of the same name; the countryCode field goes into
     * the "countryCode" column. Any exception is logged and the insert is skipped.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase db, Station station) {
        try {
            Date date = new Date();
            Timestamp timestamp = new Timestamp(date.getTime());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int StationId = station.StationId;
            String station_code = station.station_code;
            String name = station.name;
            String slogan = station.slogan;
            String frequency = station.frequency;
            String band = station.band;
            String url = station.url;
            String twitter_id = station.twitter_id;
            String logo = station.logo;
            String location = station.location;
            String description = station.description;
            String country = station.countryCode;
            String email = station.email;
            String phone = station.phone;
            String mailing_address = station.mailing_address;
            String language = station.language;
            String language_id = station.language_id;
            String genre_id = station.genre_id;
            String genre_name = station.genre_name;
            String region_id = station.region_id;
            String region_name = station.region_name;
            String tz = station.tz;
            String tz_offset = station.tz_offset;
            String content_classification = station.content_classification;
            int link_id = station.link_id;
            String listen_url = station.listen_url;
            String bitrate = station.bitrate;
            String media_type = station.media_type;
            String is_direct = station.is_direct;

            byte[] b = null;
            try {
                Bitmap logo_bitmap = null;
                logo_bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                b = baos.toByteArray();
            } catch (Exception ex) {

            }

            ContentValues values = new ContentValues();
            values.put("id", StationId);
            values.put("station_code", station_code);
            values.put("name", name);
            values.put("slogan", slogan);
            values.put("frequency", frequency);
            values.put("band", band);
            values.put("url", url);
            values.put("twitter_id", twitter_id);
            values.put("logo", logo);
            values.put("location", location);
            values.put("countryCode", country);
            values.put("description", description);
            values.put("email", email);
            values.put("phone", phone);
            values.put("mailing_address", mailing_address);
            values.put("language", language);
            values.put("language_id", language_id);
            values.put("genre_id", genre_id);
            values.put("genre_name", genre_name);
            values.put("region_id", region_id);
            values.put("region_name", region_name);
            values.put("tz", tz);
            values.put("tz_offset", tz_offset);
            values.put("content_classification", content_classification);
            values.put("link_id", link_id);
            values.put("listen_url", listen_url);
            values.put("bitrate", bitrate);
            values.put("media_type", media_type);
            values.put("is_direct", is_direct);
            // inserted_at stores the current time as milliseconds since the epoch.
            values.put("inserted_at", timestamp.getTime());
            // StationLogo gets the PNG bytes when b was filled, and SQL NULL otherwise.
            if (b != null) {
                values.put("StationLogo", b);
            } else {
                values.putNull("StationLogo");
            }
            // The second argument names the column SQLite sets to NULL only if values were empty;
            // the returned row id, or -1 on failure, is not checked.
            db.insert("station", "description", values);
        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        // Unlike updateList's callers, this needs a non-null Stations list or it throws.
        return Stations.size();
    }


    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ImageView ImageView_favourites;
        TextView StationDiscrption;
        TextView StationFreq;
        ImageView thumbnail;
        ImageView ImageView_is_playing;
        CardView card_view;

        public TriangleLabelView TriangleLabelViewList;
        public TriangleLabelView TriangleLabelView_newStation;

        public ItemRowHolder(View convertView) {
            super(convertView);
            title = (TextView) convertView.findViewById(R.id.title);
            ImageView_favourites = (ImageView) convertView.findViewById(R.id.ImageView_favourites);
            // The title's typeface and the font sizes below are set once per holder, not per bind.
            title.setTypeface(Database.GetFont(context));
            StationDiscrption = (TextView) convertView.findViewById(R.id.StationDiscrption);

            StationFreq = (TextView) convertView.findViewById(R.id.StationFreq);
            thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            ImageView_is_playing = (ImageView) convertView.findViewById(R.id.ImageView_is_playing);
            card_view = (CardView) convertView.findViewById(R.id.card_view);
            TriangleLabelViewList = convertView.findViewById(R.id.TriangleLabelViewList);
            TriangleLabelView_newStation = convertView.findViewById(R.id.TriangleLabelView_newStation);
            // This listener is later replaced by the one set in onBindViewHolder, so onClick here
            // effectively handles only card taps.
            ImageView_favourites.setOnClickListener(this);
            card_view.setOnClickListener(this);
            Database.FontSize(context, title);
            Database.FontSize(context, StationFreq);


        }

        @Override
        public void onClick(View v) {

            try {
                if (v == card_view) {
                    // Gives the row's current position in the adapter, which may differ from the
                    // position it was bound at if the list changed.
                    int Position = getAdapterPosition();
                    final Station selected = Stations.get(Position);
                    // While the radio player is recording, playback does not start; an alert is
                    // shown, but only if the activity is still present and not finishing.
                    if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
                        if (openActivityWeakRef.get() != null && !openActivityWeakRef.get().isFinishing()) {
                            Database.AlertifRecord(context, selected);
                        }
                    } else {
                        // StartPlayerThread runs on a new plain thread so starting the stream does
                        // not block the UI thread.
                        StartPlayerThread task = new StartPlayerThread(context, selected);
                        Thread t = new Thread(task);
                        t.start();
                    }
                }
            } catch (Exception e) {
                // Any failure, such as a stale position, is logged and the tap is dropped.
                Log.e("ItemViewStation", "Card click failed", e);
            }
        }


    }


}
