/*
 * Shows trending StationV2 items in a RecyclerView, and each row carries a name, a logo, a
 * triangle label and a favourite star. getCurrentStationAndStream turns a StationV2 into a flat
 * Station for one chosen stream. Binding uses that Station for the label's bitrate and media type,
 * the star click stores it as a favourite, and a row tap passes it to the player. Favourite state
 * is read from, and written to, the local database through Database, keyed by station_code.
 * Playback starts on a new thread unless PlayerService reports a recording in progress.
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

public class TrendingAdapter extends RecyclerView.Adapter<TrendingAdapter.CustomViewHolder> {
    private List<StationV2> item_list;
    private Context context;
    /**
     * Each star click creates a new helper in this field, opens it for writing and closes it
     * before the Database calls run.
     */
    StationSqlHelper stationSqlHelper;

    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true).build();


    public TrendingAdapter(Context context,List<StationV2> item_list) {
        this.context=context;
        this.item_list=item_list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_single_item, null);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        StationV2 stationV2=item_list.get(position);

        holder.textView_single_item.setText(stationV2.name);
        Glide.with(context)
                .load(stationV2.logo)
                .placeholder(R.drawable.logo)
                .into(holder.ImageView_single_item);


        // The label reflects the stream that getCurrentStationAndStream picks, which is the first
        // active one or else the first one.
        Station station=getCurrentStationAndStream(position);
        holder.TriangleLabelViewList.setPrimaryText(station.bitrate);
        holder.TriangleLabelViewList.setSecondaryText(station.media_type);


        // Both branches set an image, so a recycled holder never keeps the star of the station it
        // showed before.
        if (Database.isStationCodeInFavList(context,stationV2.station_code)){
            holder.ImageView_favourites.setImageResource(R.drawable.ic_star_fav_24dp);
        }else{
            holder.ImageView_favourites.setImageResource(R.drawable.ic_star_black_24dp);
        }

        // The listener captures the position at bind time, and the station code is read again from
        // item_list when the click happens.
        holder.ImageView_favourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Database.setLastUpdate(context);
                stationSqlHelper=new StationSqlHelper(context);
                stationSqlHelper.getWritableDatabase();
                stationSqlHelper.close();
                String station_code=item_list.get(position).station_code;
                // If the station is already a favourite, the star is cleared and its row deleted.
                // Otherwise, when checkMaxFavStation returns true, the click changes nothing; if
                // it returns false, the star is filled and the Station with its chosen stream is
                // inserted.
                if (Database.isStationCodeInFavList(context,station_code)) {
                    ( (ImageView) v).setImageResource(R.drawable.ic_star_black_24dp);
                    Database.deleteStationByStationCode(context, station_code);
                }else {
                    if (Database.checkMaxFavStation(context))
                        return;
                    else{
                        ( (ImageView) v).setImageResource(R.drawable.ic_star_fav_24dp);
                        Database.InsertDataIntoLocalDataBase(context, getCurrentStationAndStream(position));                            }
                }
            }
        });
    }


    // Picks the first active stream, or marks the first stream active if none is
    private Station getCurrentStationAndStream(int position) {
        StationV2 stationV2 = item_list.get(position);
        ArrayList<Stream> streams = item_list.get(position).streams;
        boolean foundActiveStream = false;
        // The stream list must hold at least one stream, because the first one is the fallback.
        Stream stream = streams.get(0);
        // Given streams [A inactive, B active], B is chosen. If both are inactive, the search ends
        // with no match and A is used.
        for (Stream validStream : streams) {
            if (validStream.active) {
                stream = validStream;
                foundActiveStream = true;
                break;
            }
        }
        // This sets the flag on the StationV2's own stream object, so later calls for the same
        // item find that stream active straight away.
        if (!foundActiveStream)
            stream.active = true;

        // Station-level fields come from the StationV2, the link, URL, bitrate, media type and
        // direct flag come from the chosen stream, and the last argument is passed as null.
        Station station = new Station(stationV2.StationId,
                stationV2.station_code,
                stationV2.name,
                stationV2.slogan,
                stationV2.frequency,
                stationV2.band,
                stationV2.url,
                stationV2.twitter_id,
                stationV2.logo,
                stationV2.location,
                stationV2.countryCode,
                stationV2.description,
                stationV2.email,
                stationV2.phone,
                stationV2.mailing_address,
                stationV2.language,
                stationV2.language_id,
                stationV2.genre_id,
                stationV2.genre_name,
                stationV2.region_id,
                stationV2.region_name,
                stationV2.tz,
                stationV2.tz_offset,
                stationV2.content_classification,
                stream.link_id,
                stream.listen_url,
                stream.bitrate,
                stream.media_type,
                stream.is_direct,
                null);

        return  station;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of failing.
        return (null != item_list ? item_list.size() : 0);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ImageView_single_item;
        TriangleLabelView TriangleLabelViewList;
        ImageView ImageView_favourites;
        TextView textView_single_item;
        LinearLayout linearLayout_single_item;

        CustomViewHolder(View view) {
            super(view);
            this.ImageView_single_item =  view.findViewById(R.id.ImageView_single_item);
            this.TriangleLabelViewList =  view.findViewById(R.id.TriangleLabelViewList);
            this.ImageView_favourites =  view.findViewById(R.id.ImageView_favourites);
            this.textView_single_item =    view.findViewById(R.id.textView_single_item);
            this.linearLayout_single_item=view.findViewById(R.id.linearLayout_single_item);
            linearLayout_single_item.setOnClickListener(this);
            // The font size is applied once, when the holder is created, not on every bind.
            Database.FontSize(context, textView_single_item );
        }


        @Override
        public void onClick(View v) {
            // The current adapter position is read at click time, and NO_POSITION, which is
            // returned while the item is being removed or laid out, is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            Station station=getCurrentStationAndStream(position);
            startPlayer(station);
        }
    }


    private void startPlayer(Station station){
        // While the shared player is recording, the station goes to Database.AlertifRecord and
        // playback does not start.
        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
            Database.AlertifRecord(context, station);
        } else {
            // StartPlayerThread runs on its own thread, so starting playback does not block the
            // click handler on the UI thread.
            StartPlayerThread startPlayerThread = new StartPlayerThread(context, station);
            Thread thread = new Thread(startPlayerThread);
            thread.start();
        }

    }
}
