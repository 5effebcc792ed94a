/*
 * Binds a list of Station objects into RecyclerView rows. Each row shows the station name, a logo
 * loaded by Glide, and a star that toggles whether the station is a favourite. The adapter caches
 * favourite (station id, link id) pairs in StationsIds. That cache is loaded from Database when
 * the adapter is built and reloaded after every star tap, and AlreadyFavStation checks each row
 * against it. A star tap opens a writable database from StationSqlHelper and then deletes or
 * inserts the station's row in the "station" table. Tapping the rest of the row starts playback on
 * a background thread, unless the player is recording.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    /**
     * Backing list for the rows. Adapter positions and the star's view tag index into it, and a
     * null list is shown as zero rows by getItemCount.
     */
    private ArrayList<Station> itemModels;

    private Context mContext;
    /**
     * Cached favourite pairs. A station counts as a favourite only when both its StationId and its
     * link_id match one entry. The cache is reloaded after each star tap so that later lookups see
     * the write.
     */
    List<BothId> StationsIds;
    StationSqlHelper stationSqlHelper;

    /**
     * The favourite cache is read once here, so favourites changed outside this adapter are seen
     * only after the next star tap reloads it.
     */
    public SectionListDataAdapter(ArrayList<Station> itemModels, Activity activity) {
        this.itemModels = itemModels;
        this.mContext = activity;
        StationsIds = Database.LoadIDFavouriteStation(activity);
    }

    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_section_data_genre_layout, null);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);

        return mh;
    }

    /**
     * Linear scan of the cached pairs, not a database query. For example, with cached pairs (5,2)
     * and (7,1), station 5 with link 3 returns false, because both ids must match the same entry.
     */
    boolean AlreadyFavStation(int stationID, int link_id) {
        for (int x = 0; x < StationsIds.size(); x++) {
            if (StationsIds.get(x).Station_id == stationID && StationsIds.get(x).Link_id == link_id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds both ids as strings to the placeholders and returns the number of rows removed. The
     * result is 0 when no row matches.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase db, int stationId, int link_id) {
        return db.delete("station", "id=? AND link_id=?", new String[]{stationId + "", link_id + ""});
    }

    /**
     * Copies every Station field into one ContentValues row for the "station" table. It adds an
     * inserted_at time and the logo as PNG bytes. Any exception is swallowed, so a failed insert
     * leaves no row and reports nothing.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase db, Station s) {
        int id = 0;
        try {
            Date date = new Date();
            Timestamp timestamp = new Timestamp(date.getTime());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            id = s.StationId;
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

            // If StationLogo is null, compress throws. The catch then leaves byteArray null, so
            // the logo column is stored as SQL NULL instead of a blob.
            byte[] byteArray = null;
            try {
                Bitmap bmp = s.StationLogo;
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
            // Stored as milliseconds since the epoch, taken from the Date created at the start of
            // the method.
            values.put("inserted_at", timestamp.getTime()); // inserted_at

            // ContentValues needs an explicit putNull for a missing blob. This branch picks NULL
            // or the PNG bytes.
            if (byteArray == null) {
                values.putNull("StationLogo"); // StationLogo
            } else {
                values.put("StationLogo", byteArray); // StationLogo
            }

            // Inserting Row
            db.insert("station", "description", values);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBindViewHolder(final SingleItemRowHolder holder, final int position) {
        // Tells RecyclerView not to recycle this holder. Each bound row therefore keeps the star
        // tag and listener set for its own position.
        holder.setIsRecyclable(false);
        Station singleItem = itemModels.get(position);

        // The star is drawn filled for a cached favourite and outlined otherwise.
        if (AlreadyFavStation(singleItem.StationId, singleItem.link_id)) {
            Log.i("AlreadyFavStation", singleItem.StationId + " " + singleItem.name);
            holder.ImageView_favourites.setImageResource(R.drawable.ic_star_black_24dp);
        } else {
            holder.ImageView_favourites.setImageResource(R.drawable.ic_star_border_black_24dp);
        }

        // The click handler reads the station through this tag instead of the captured position.
        holder.ImageView_favourites.setTag(position);

        holder.ImageView_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last-update mark is set before the branch. It is written even when the
                // max-favourites check below aborts the insert.
                Database.setLastUpdate(mContext);

                stationSqlHelper = new StationSqlHelper(mContext);
                SQLiteDatabase db = stationSqlHelper.getWritableDatabase();
                int stationId = itemModels.get((Integer) v.getTag()).StationId;
                int link_id = itemModels.get((Integer) v.getTag()).link_id;
                // Delete or insert is chosen from the cached pairs, not from a fresh database
                // read.
                if (AlreadyFavStation(stationId, link_id)) {
                    ((ImageView) v).setImageResource(R.drawable.ic_star_border_black_24dp);
                    DeleteStationFromLocalDatabase(db, itemModels.get((Integer) v.getTag()).StationId, itemModels.get((Integer) v.getTag()).link_id);

                } else {
                    // When checkMaxFavStation returns true, the database is closed and nothing is
                    // inserted. The star stays outlined and the cache is not reloaded.
                    if (Database.checkMaxFavStation(mContext)) {
                        db.close();
                        return;
                    }
                    ((ImageView) v).setImageResource(R.drawable.ic_star_black_24dp);
                    InsertDataIntoLocalDataBase(db, itemModels.get((Integer) v.getTag()));
                }
                db.close();

                // Reloading after the write keeps StationsIds in step with the table for the next
                // tap and the next bind.
                StationsIds = Database.LoadIDFavouriteStation(mContext);
            }
        });
        holder.tvTitle.setText(singleItem.name);
        // Loads the logo by its URL, showing the app logo drawable until the image arrives.
        Glide.with(mContext)
                .load(singleItem.logo)
                .placeholder(R.drawable.logo)
                .into(holder.itemImage);
    }

    @Override
    public int getItemCount() {
        return (null != itemModels ? itemModels.size() : 0);
    }

    /**
     * Holds the row's views, looked up once per inflated row. It also attaches the row click that
     * starts playback.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView tvTitle;

        protected ImageView itemImage, ImageView_favourites, ImageView_is_playing;

        protected ProgressBar ProgressBarLoading;

        public SingleItemRowHolder(View view) {
            super(view);

            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.itemImage = (ImageView) view.findViewById(R.id.itemImage);
            ImageView_favourites = (ImageView) view.findViewById(R.id.ImageView_favourites);
            ImageView_is_playing = (ImageView) view.findViewById(R.id.ImageView_is_playing);
            ProgressBarLoading = (ProgressBar) view.findViewById(R.id.ProgressBarLoading);


            // The row listener is set once, in the holder constructor, and looks up the station
            // when clicked rather than capturing it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current position at click time, which
                    // indexes itemModels.
                    Station singleItem = itemModels.get(getAdapterPosition());

                    // Reads the static player held by PlayerService. While it is recording, the
                    // station is passed to Database.AlertifRecord instead of starting playback.
                    if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
                        Database.AlertifRecord(mContext,singleItem);
                    } else {
                        // StartPlayerThread receives BaseActivity.mContext rather than this
                        // adapter's context. It runs on a new thread, so the click returns at
                        // once.
                        StartPlayerThread startPlayerThread = new StartPlayerThread(BaseActivity.mContext, singleItem);
                        Thread backgroud = new Thread(startPlayerThread);
                        backgroud.start();
                    }

                }
            });

        }

    }

}
