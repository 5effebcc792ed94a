/*
 * Lists StationV2 entries as rows, each with a circular logo, the name, a triangle label with
 * bitrate and media type, and a star that toggles the station in the favourites store kept by
 * Database. getCurrentStationAndStream is the shared step: binding, the star toggle and a row tap
 * each flatten a StationV2 and its chosen stream into a Station. A row tap hands that Station to
 * startPlayer. While PlayerService's player is recording, startPlayer shows Database's recording
 * alert; otherwise it starts playback on a new thread through StartPlayerThread.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

public class LastStationAdapter extends RecyclerView.Adapter<LastStationAdapter.CustomViewHolder> {
    /**
     * Held by reference. A null list only makes the count zero; binding indexes into it directly.
     */
    private List<StationV2> item_list;
    private Context context;

    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build();
    /**
     * Reassigned on each star tap and used only inside that listener.
     */
    StationSqlHelper stationSqlHelper;

    public LastStationAdapter(Context mctx, List<StationV2> stataionList) {
        context = mctx;
        item_list = stataionList;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        //inflate your layout and pass it to view holder
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.trending_single_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        //getting the station at the specified position
        StationV2 stat = item_list.get(i);

        //binding the data with the viewholder views
        customViewHolder.textView_single_item.setText(stat.name);
        Glide.with(context)
                .load(stat.logo)
                .circleCrop()
                .placeholder(R.drawable.logo)
                .into(customViewHolder.ImageView_single_item);
        //set Station bitrate and media type labels
        Station station = getCurrentStationAndStream(i);
        customViewHolder.TriangleLabelViewList.setPrimaryText(station.bitrate);
        customViewHolder.TriangleLabelViewList.setSecondaryText(station.media_type);

        // The star icon reflects whether the station code is in the favourites list at bind time.
        if (Database.isStationCodeInFavList(context, stat.station_code)) {
            customViewHolder.ImageView_favourites.
                    setImageResource(R.drawable.ic_star_fav_24dp);

        } else {
            customViewHolder.ImageView_favourites.setImageResource(R.drawable.ic_star_black_24dp);

        }
        // Each bind attaches a new listener, replacing the one left from the holder's earlier
        // binding.
        customViewHolder.ImageView_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before favourites state is read, Database.setLastUpdate is called and the helper
                // opens a writable database and then closes it.
                Database.setLastUpdate(context);
                stationSqlHelper = new StationSqlHelper(context);
                stationSqlHelper.getWritableDatabase();
                stationSqlHelper.close();
                //if favourites contains station
                String stationCode = item_list.get(i).station_code;
                // Membership is read again at tap time, not taken from the icon, so the toggle
                // follows the stored state.
                boolean isFavo = Database.isStationCodeInFavList(context, stationCode);
                if (isFavo) {
                    // removeStationFromFavourites
                    ((ImageView) v).
                            setImageResource(R.drawable.ic_star_black_24dp);
                    Database.deleteStationByStationCode(context, stationCode);
                } else {
                    //add station to favourites
                    boolean checkMax = Database.checkMaxFavStation(context);
                    // When checkMaxFavStation reports the limit reached, the tap does nothing: the
                    // icon stays unstarred and nothing is inserted.
                    if (checkMax) {
                        return; // cant add more
                    }
                    ((ImageView) v).
                            setImageResource(R.drawable.ic_star_fav_24dp);
                    // The stored favourite is the flattened Station, including the chosen stream's
                    // link id, listen URL, bitrate and media type.
                    Station station = getCurrentStationAndStream(i);
                    Database.InsertDataIntoLocalDataBase(context, station);
                }
            }
        });

    }

    /**
     * Builds a Station from the StationV2 at index i and one of its streams: the first stream
     * whose active flag is set, else the first stream. The list must hold at least one stream,
     * because streams.get(0) runs before the search. Example: [A inactive, B active, C active]
     * picks B, while [A inactive, B inactive] picks A. The last constructor argument is passed as
     * null.
     */
    private Station getCurrentStationAndStream(int i) {
        StationV2 s = item_list.get(i);
        ArrayList<Stream> streams = item_list.get(i).streams;
        Stream stream = streams.get(0);
        boolean foundActiveStream = false;
        for (Stream streamtmp : streams) {
            if (streamtmp.active) {
                stream = streamtmp;
                foundActiveStream = true;
                break;
            }
        }
        if (!foundActiveStream) {
            // Writes into the stream object inside the list item, so later calls for this station
            // find A through the loop.
            stream.active = true;
        }
        return new Station(s.StationId
                , s.station_code
                , s.name
                , s.slogan
                , s.frequency
                , s.band
                , s.url
                , s.twitter_id
                , s.logo
                , s.location
                , s.countryCode
                , s.description
                , s.email
                , s.phone
                , s.mailing_address
                , s.language
                , s.language_id
                , s.genre_id
                , s.genre_name
                , s.region_id
                , s.region_name
                , s.tz
                , s.tz_offset
                , s.content_classification
                , stream.link_id
                , stream.listen_url
                , stream.bitrate
                , stream.media_type
                , stream.is_direct, null);
    }


    @Override
    public int getItemCount() {
        // The null check keeps the count at zero for a null list.
        return item_list != null ? item_list.size() : 0;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TriangleLabelView TriangleLabelViewList;
        ImageView ImageView_single_item;
        ImageView ImageView_favourites;
        TextView textView_single_item;
        LinearLayout linearLayout_single_item;


        CustomViewHolder(View itemView) {
            super(itemView);
            ImageView_single_item = itemView.findViewById(R.id.ImageView_single_item);
            TriangleLabelViewList = itemView.findViewById(R.id.TriangleLabelViewList);
            ImageView_favourites = itemView.findViewById(R.id.ImageView_favourites);
            textView_single_item = itemView.findViewById(R.id.textView_single_item);

            linearLayout_single_item = itemView.findViewById(R.id.linearLayout_single_item);
            linearLayout_single_item.setOnClickListener(this);

            // Font size is applied once per holder, at creation, not on each bind.
            Database.FontSize(context, textView_single_item);
        }

        @Override
        public void onClick(View v) {
            // The position at tap time resolves to the station shown in the row now.
            int position = getAdapterPosition();
            Station station = getCurrentStationAndStream(position);
            startPlayer(station);
        }


    }

    private void startPlayer(Station station) {
        // Reads the static player in PlayerService. While it is recording, the station goes to
        // Database.AlertifRecord and playback is not started here.
        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
            Database.AlertifRecord(context, station);
        } else {
            // StartPlayerThread runs on a new thread, so the click handler returns straight away.
            Runnable runnable = new StartPlayerThread(context, station);
            new Thread(runnable).start();
        }
    }


}
