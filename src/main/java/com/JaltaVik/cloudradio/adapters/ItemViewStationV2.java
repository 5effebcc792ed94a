/*
 * Binds a list of StationV2 entries into RecyclerView cards. Each card shows the name, a composed
 * description, a Glide-loaded logo, a favourite star, a new/updated corner label, a playing
 * indicator and one small square per stream. Tapping a stream square makes it the station's only
 * active stream, stores it through Database and plays it. Tapping the card plays the currently
 * active stream. Both paths flatten the StationV2 and its chosen Stream into a Station through
 * getCurrentStationAndStream, then hand it to startPlayer.
 */
package com.JaltaVik.cloudradio.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

public class ItemViewStationV2 extends RecyclerView.Adapter<ItemViewStationV2.ItemRowHolder>  {
    /**
     * Backing list, indexed by adapter position in binding and in every click handler; updateList
     * replaces the reference wholesale.
     */
    List<StationV2> Stations;
    Context context;
    /**
     * Favourite (Station_id, Link_id) pairs, loaded in the constructor and reloaded after each
     * star tap; AlreadyFavStation scans it.
     */
    List<BothId> StationsIds;
    /**
     * A new helper is created on each star tap and closed before that handler returns.
     */
    StationSqlHelper mDbHelper;
    private LayoutInflater mInflater;
    /**
     * Held weakly so the adapter does not keep the activity alive; startPlayer checks that it is
     * still present and not finishing before showing the recording alert.
     */
    private WeakReference<Activity> openActivityWeakRef;

    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build();

    /**
     * The favourite pairs are read once here, so StationsIds matches the database at construction
     * until a star tap reloads it.
     */
    public ItemViewStationV2(Activity openActivity,Context context, List<StationV2> Stations) {
        this.openActivityWeakRef = new WeakReference<Activity>(openActivity);
        this.context = context;
        this.Stations = Stations;
        StationsIds = Database.LoadIDFavouriteStation(context);
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Stores the caller's list reference as is, without copying, then redraws every row.
     */
    public void updateList(List<StationV2> Stations)
    {
        this.Stations =Stations;
        Log.i("itemList", this.Stations.size()+"");
        notifyDataSetChanged();
    }

    /**
     * Linear scan that needs both ids to match, so the same station id with a different link id is
     * not a favourite. An empty list returns false.
     */
    boolean AlreadyFavStation(int id, int linkid) {
        for (int q = 0; q < StationsIds.size(); q++) {
            Log.i("AlreadyFavStation", StationsIds.get(q).Station_id + " " +StationsIds.get(q).Link_id  );
            Log.i("AlreadyFavStation2", id + " " +linkid );
            if (StationsIds.get(q).Station_id == id && StationsIds.get(q).Link_id==linkid)
                return true;
        }
        return false;
    }

    @NonNull
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only to resolve the layout params; attachToRoot is false because
        // RecyclerView adds the view itself.
        View view = mInflater.inflate(R.layout.single_station_layout_v2, parent, false);
        return new ItemRowHolder(view);
    }

    /**
     * Deletes station rows matching both id and link_id and returns the number of rows deleted,
     * which is 0 when none match.
     */
    private int DeleteStationFromLocalDatabase(SQLiteDatabase db, int id,int linkid) {
        return db.delete("station", "id=? AND link_id=?", new String[]{
                "" + id,
                "" + linkid
        });
    }

    /**
     * Clears and rebuilds the stream row on every bind, because a recycled holder would otherwise
     * keep the previous station's squares.
     */
    private void addStreamsDetails(final ItemRowHolder holder, final ArrayList<Stream> streams , final String station_code , final int pos) {
        // Square side is 35 dp in pixels; for example, density 2.0 gives 70 x 70 px.
        final int radius =(int) (35 * this.context.getResources().getDisplayMetrics().density);
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        holder.linearLayoutStreamDetails.removeAllViews();

        for (final Stream stream : streams) {
            final View radioElementView = inflater.inflate(R.layout.stream_details, null);
            LinearLayout LayoutLinks = radioElementView.findViewById(R.id.isActiveLayout);
            // The active stream gets the active border and every other stream the inactive one.
            if (stream.active)  LayoutLinks.setBackground(ContextCompat.getDrawable(this.context, R.drawable.border_rect_active));
            else LayoutLinks.setBackground(ContextCompat.getDrawable(this.context, R.drawable.border_rect_inactive));

            TextView textBitRate = radioElementView.findViewById(R.id.textBitRate);
            TextView textMediaType = radioElementView.findViewById(R.id.textMediaType);

            // Bitrate gets a K suffix, so 128 is shown as 128K.
            textBitRate.setText( stream.bitrate + "K");
            textMediaType.setText(stream.media_type.toUpperCase());
            radioElementView.setLayoutParams(new LinearLayout.LayoutParams( radius, radius));

            holder.linearLayoutStreamDetails.addView(radioElementView);

            // Clears every stream's flag before setting this one, so at most one stream is active
            // and getCurrentStationAndStream picks this one. The choice is stored under
            // station_code, and pos is the position captured at bind time.
            radioElementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setInactiveLinks(streams);
                    stream.active = true;
                    notifyDataSetChanged();
                    Database.updateStreamInformation(context,stream,station_code);
                    Station station = getCurrentStationAndStream(pos);
                    startPlayer(station);
                }
            });

        }
    }

    /**
     * Resets active on each stream in the list.
     */
    private void setInactiveLinks(ArrayList<Stream> streams) {
        for(Stream S : streams) {
            S.active = false;
        }
    }

    public void onBindViewHolder(@NonNull final ItemRowHolder holder, final int pos) {
        final StationV2 station = Stations.get(pos);
        addStreamsDetails(holder , station.streams, station.station_code, pos);


        final String imageURL = station.logo;
        Log.i("IMAGEURL", "IMAGEURL:"+imageURL);
        holder.ImageView_favourites.setTag(pos);

        Log.i("stationname", Stations.get(pos).name + ":" + Stations.get(pos).StationId);
        // The star state is read from the database by station code on every bind, not from
        // StationsIds.
        if (Database.isStationCodeInFavList(context,station.station_code))
            holder.ImageView_favourites.setImageResource(R.drawable.ic_star_fav_24dp);
        else
            holder.ImageView_favourites.setImageResource(R.drawable.ic_star_black_24dp);


        // The corner label shows only when new_station is "1". It is green when insert_or_update
        // is also "1" and yellow otherwise.
        if (station.new_station!=null &&  station.new_station.equals("1")) {
            holder.TriangleLabelView_newStation.setVisibility(View.VISIBLE);
            if (station.insert_or_update.equals("1")) {
                holder.TriangleLabelView_newStation.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.green));
            } else {
                holder.TriangleLabelView_newStation.setTriangleBackgroundColor(ContextCompat.getColor(context, R.color.yellow_900));
            }
        } else
            holder.TriangleLabelView_newStation.setVisibility(View.GONE);

        // Hidden first so a recycled holder never keeps another row's indicator. It is shown, with
        // the equalizer GIF at original size, only while the status is PlaybackStatus_PLAYING and
        // the playing station code matches this row.
        holder.ImageView_is_playing.setVisibility(View.GONE);
        if (PlayerService.status != null)
            if (PlayerService.status.equals("PlaybackStatus_PLAYING"))
                if (PlayerService.StationListenInfo.station_code.equals(station.station_code)) {
                    Log.e("playicon", station.station_code);
                    holder.ImageView_is_playing.setVisibility(View.VISIBLE);
                    Glide.with(context).asGif().apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)).load(R.raw.equilizer).into(holder.ImageView_is_playing);
                } else
                    holder.ImageView_is_playing.setVisibility(View.GONE);
        holder.title.setText(station.name);
        // Example: location Paris, region Ile, genre Pop and language French give "Paris(Ile) -
        // Pop - French". A null or empty region, genre or language is left out.
        String desc=station.location;
        if(station.region_name!=null && !station.region_name.isEmpty())
            desc+="(" + station.region_name +")";
        if(station.genre_name!=null && !station.genre_name.isEmpty())
            desc+=" - " + station.genre_name;
        String lang = station.language;
        if (lang !=null && !lang.isEmpty())
            desc+=" - " + lang;


        holder.StationDiscrption.setText(desc);
        // The last loaded URL is kept in the view's tag, so a rebind with the same logo skips a
        // new Glide request.
        if ((holder.thumbnail.getTag() == null) || (!holder.thumbnail.getTag().equals(imageURL))) {
            Glide.with(context)
                    .load(imageURL).placeholder(R.drawable.logo)
                    .into(holder.thumbnail);

            holder.thumbnail.setTag(imageURL);
        }

        // Toggles favourite membership by station code after recording the last update. A removal
        // happens at once. An addition is refused when checkMaxFavStation returns true, and the
        // icon stays unchanged. The id pairs are reloaded afterwards.
        holder.ImageView_favourites.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Database.setLastUpdate(context);
                mDbHelper = new StationSqlHelper(context);
                mDbHelper.getWritableDatabase();

                // Uses the position captured when this row was bound.
                String station_code = Stations.get(pos).station_code;
                if (Database.isStationCodeInFavList(context,station_code)) {
                    ((ImageView) v).setImageResource(R.drawable.ic_star_black_24dp);
                    Database.deleteStationByStationCode(context,station_code);
                } else {
                    if (Database.checkMaxFavStation(context)) {
                        // Closes the helper before the early return as well.
                        mDbHelper.close();
                        return;
                    }
                    ((ImageView) v).setImageResource(R.drawable.ic_star_fav_24dp);
                    // Stores the flattened Station with its active stream. If no stream was
                    // active, getCurrentStationAndStream marks the first one active as a side
                    // effect.
                    Database.InsertDataIntoLocalDataBase(context, getCurrentStationAndStream(pos));
                }
                StationsIds = Database.LoadIDFavouriteStation(context);
                mDbHelper.close();
            } });
    }

    public int getItemCount() {
        return Stations.size();
    }

    /**
     * Registers itself for star and card clicks. onBindViewHolder later replaces the star's
     * listener with its own, so only card clicks reach onClick here.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, StationDiscrption, StationFreq;
        ImageView ImageView_favourites, thumbnail, ImageView_is_playing;
        CardView card_view;
        public TriangleLabelView TriangleLabelViewList ;
        public TriangleLabelView TriangleLabelView_newStation ;


        LinearLayout linearLayoutStreamDetails;

        public ItemRowHolder(View view) {
            super(view);

            linearLayoutStreamDetails = view.findViewById(R.id.linearLayoutStreamDetails);
            title = view.findViewById(R.id.title);
            ImageView_favourites = view.findViewById(R.id.ImageView_favourites);
            // Typeface and font sizes are applied once, when the holder is created, not on each
            // bind.
            title.setTypeface(Database.GetFont(context));
            StationDiscrption = view.findViewById(R.id.StationDiscrption);
            StationFreq = view.findViewById(R.id.StationFreq);
            thumbnail = view.findViewById(R.id.thumbnail);
            ImageView_is_playing = view.findViewById(R.id.ImageView_is_playing);
            card_view = view.findViewById(R.id.card_view);
            TriangleLabelViewList = view.findViewById(R.id.TriangleLabelViewList);
            TriangleLabelView_newStation = view.findViewById(R.id.TriangleLabelView_newStation);

            ImageView_favourites.setOnClickListener(this);
            card_view.setOnClickListener(this);
            Database.FontSize(context, title);
            Database.FontSize(context, StationFreq);
        }

        public void onClick(View v) {
            try {
                // A card tap plays the active stream of the station at the holder's current
                // adapter position.
                if (v == ImageView_favourites) {} else if (v == card_view) {
                    int selectedStationPosition = getAdapterPosition();
                    Station station = getCurrentStationAndStream(selectedStationPosition);
                    startPlayer(station);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * While the player is recording, nothing is started; an alert is shown instead, and only if
     * the activity is alive and not finishing. Otherwise StartPlayerThread runs on a new
     * background thread.
     */
    private void startPlayer(Station station) {
        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
            if (openActivityWeakRef.get() != null && !openActivityWeakRef.get().isFinishing())
                Database.AlertifRecord(context, station);
        } else {
            StartPlayerThread R = new StartPlayerThread(context, station);
            new Thread(R).start();
        }
    }

    /**
     * Picks the first stream whose active flag is set. If none is set, it picks the first stream
     * and marks it active so the UI shows it. The station must have at least one stream, since
     * streams.get(0) runs first.
     */
    private Station getCurrentStationAndStream(int selectedStationPosition) {
        StationV2 station = Stations.get(selectedStationPosition);
        Stream selectedStream = null;
        boolean foundActiveStream = false;
        ArrayList<Stream> streams = Stations.get(selectedStationPosition).streams;
        selectedStream = streams.get(0);
        for (Stream S : streams) {
            if (S.active) {
                selectedStream = S;
                foundActiveStream = true;
                break;
            }
        }
        if (!foundActiveStream)
            selectedStream.active = true;

        // Redraws all rows so a default stream that was just activated shows the active border.
        notifyDataSetChanged();
        // Station details come from the StationV2. The link id, listen URL, bitrate, media type
        // and direct flag come from the selected stream, and the last argument is null.
        return new Station(station.StationId, station.station_code, station.name, station.slogan,
                station.frequency,station.band,station.url,
                station.twitter_id,station.logo,station.location,
                station.countryCode,station.description,station.email,
                station.phone,station.mailing_address,station.language,station.language_id,
                station.genre_id,station.genre_name,station.region_id,
                station.region_name,station.tz,station.tz_offset,
                station.content_classification, selectedStream.link_id, selectedStream.listen_url,
                selectedStream.bitrate, selectedStream.media_type, selectedStream.is_direct,
                null);
    }

}
