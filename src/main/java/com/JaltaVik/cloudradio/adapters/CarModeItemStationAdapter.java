/*
 * Binds a list of stations into car-mode rows and starts playback of a row's station when its card
 * is tapped. Each row shows the station name, the bitrate and media type on a corner label, and a
 * description built from location, region, genre and language. It also shows the frequency with
 * its band, and the station logo. An animated equalizer is shown only on the row whose listen URL
 * matches the one PlayerService reports as playing, so this adapter reads that service's static
 * state on every bind. A tap hands the station to a StartPlayerThread on a new thread and then
 * finishes the hosting activity.
 */
package com.JaltaVik.cloudradio.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.List;

import jp.shts.android.library.TriangleLabelView;

public class CarModeItemStationAdapter extends RecyclerView.Adapter<CarModeItemStationAdapter.ItemRowHolder> {
    /**
     * The constructor stores the caller's list itself, so row positions always follow that list's
     * current order and size.
     */
    private List<Station> StationList;
    private Activity context;
    private LayoutInflater mInflater;
    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    public CarModeItemStationAdapter(Activity context, List<Station> stationTable) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.StationList = stationTable;
        // A null list fails here on size(), so a non-null list is a precondition.
        Log.i("itemsList", "stationTable2->" + StationList.size());
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = null;
        v = mInflater.inflate(R.layout.car_mode_item_station, viewGroup, false);

        ItemRowHolder mh = new ItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int i) {

        // The position indexes the list directly; RecyclerView only asks for positions below
        // getItemCount(), which reads the same list.
        Station singleStation = StationList.get(i);

        holder.name.setText(singleStation.name);

        holder.TriangleLabelViewList.setPrimaryText(singleStation.bitrate);
        holder.TriangleLabelViewList.setSecondaryText(singleStation.media_type);

        // Missing parts are skipped, not shown as "null": location "Paris", region "IDF", genre
        // "Jazz", language "French" gives "Paris(IDF) - Jazz - French", while a null location, no
        // region and genre "Jazz" gives " - Jazz".
        String StationDiscrption = singleStation.location != null ? singleStation.location : "";

        if (singleStation.region_name != null && !singleStation.region_name.isEmpty())
            StationDiscrption += "(" + singleStation.region_name + ")";

        if (singleStation.genre_name != null && !singleStation.genre_name.isEmpty())
            StationDiscrption = StationDiscrption + " - " + singleStation.genre_name;

        if (singleStation.language != null && !singleStation.language.isEmpty())
            StationDiscrption = StationDiscrption + " - " + singleStation.language;

        holder.StationDiscrption.setText(StationDiscrption);

        // The frequency is shown only when both frequency and band are non-empty, e.g. "98.1 FM".
        // Otherwise the frequency text is cleared.
        if (singleStation.frequency != null && !singleStation.frequency.equals("") &&
                singleStation.band != null && !singleStation.band.equals(""))
            holder.StationFreq.setText(singleStation.frequency + " " + singleStation.band);
        else
            holder.StationFreq.setText("");


        // Holders are recycled, so the equalizer is hidden first; without this, a row reused from
        // the playing station would keep showing it.
        holder.ImageView_play.setVisibility(View.GONE);

        // The null check on status runs first so equals() is never called on null; the row counts
        // as playing only when the status string matches and the service's current URL equals this
        // station's listen_url.
        if (PlayerService.status != null && PlayerService.status.equals("PlaybackStatus_PLAYING")
                && PlayerService.currentStationURL.equals(singleStation.listen_url)) {
            holder.ImageView_play.setVisibility(View.VISIBLE);
            Glide.with(context).asGif()
                    .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                    .load(R.raw.equilizer).into(holder.ImageView_play);
        }

        // The tag remembers which logo was last requested into this ImageView, so rebinding the
        // same station does not start a new Glide load; a null logo with a null tag is requested
        // again on each bind, showing the placeholder.
        if (!(holder.thumbnail.getTag() != null && holder.thumbnail.getTag().equals(singleStation.logo))) {
            Glide.with(context).load(singleStation.logo).placeholder(R.drawable.logo).into(holder.thumbnail);

            holder.thumbnail.setTag(singleStation.logo);
        }

    }

    @Override
    public int getItemCount() {
        return StationList.size();
    }


    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView card_view;
        public ImageView thumbnail;
        public ImageView ImageView_favourites;
        public ImageView ImageView_play;
        public TextView name;
        public TriangleLabelView TriangleLabelViewList;
        public TextView StationDiscrption;
        public TextView StationFreq;

        public ItemRowHolder(View view) {
            super(view);

            this.name = view.findViewById(R.id.title);
            this.StationDiscrption = view.findViewById(R.id.StationDiscrption);
            this.StationFreq = view.findViewById(R.id.StationFreq);
            this.ImageView_play = view.findViewById(R.id.ImageView_is_playing);
            this.ImageView_favourites = view.findViewById(R.id.ImageView_favourites);
            this.thumbnail = view.findViewById(R.id.thumbnail);
            this.card_view = view.findViewById(R.id.card_view);
            this.TriangleLabelViewList = view.findViewById(R.id.TriangleLabelViewList);

            // Only the card view listens, so taps outside it inside the row start nothing.
            this.card_view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            Station currentStation = StationList.get(getAdapterPosition());
            // Playback setup runs on its own thread so the click handler returns at once; the
            // activity is finished straight after starting that thread, not after playback begins.
            StartPlayerThread startPlayerThread = new StartPlayerThread(context, currentStation);
            new Thread(startPlayerThread).start();
            context.finish();

        }
    }


}
