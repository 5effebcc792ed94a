/*
 * Shows a list of LastSong entries, each row with the song name, the server name and artwork
 * loaded through Glide with a placeholder drawable. RecyclerView calls onCreateViewHolder to build
 * rows and onBindViewHolder to fill them. A tap on a row's layout passes that song's name to
 * Utils.openYoutube.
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
import com.JaltaVik.cloudradio.data.LastSong;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.List;

public class LastSongAdapter extends RecyclerView.Adapter<LastSongAdapter.CustomViewHolder> {
    /**
     * Held by reference, not copied. A null list gives an item count of zero, but binding and
     * clicking index into it directly.
     */
    private List<LastSong> item_list;
    /**
     * Used for the Glide loads, for font sizing in each holder and for the click action.
     */
    private Context context;

    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true)
            .build();

    public LastSongAdapter(Context mctx, List<LastSong> list) {
        context = mctx;
        item_list = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        //inflate your layout and pass it to view holder
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.last_song_single_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int i) {
        //getting the song at the specified position
        LastSong stat = item_list.get(i);

        //binding the data with the viewholder views
        customViewHolder.textView_single_item.setText(stat.Song_name);
        // StationDiscrption shows the server name taken from the LastSong.
        customViewHolder.StationDiscrption.setText(stat.Server_name);
        try {
            // The placeholder drawable is shown in the image view while the artwork link is being
            // loaded.
            Glide.with(context)
                    .load(stat.artwork_link)
                    .placeholder(R.drawable.adele)
                    .into(customViewHolder.ImageView_single_item);
        } catch (Exception ex) {

        }
    }


    @Override
    public int getItemCount() {
        // The null check lets the adapter report zero rows when it is created with a null list.
        return item_list != null ? item_list.size() : 0;
    }

    /**
     * An inner, non-static class, so it can read the adapter's context and list directly.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView ImageView_single_item;
        TextView textView_single_item;
        TextView StationDiscrption;

        LinearLayout linearLayout_single_item;


        CustomViewHolder(View itemView) {
            super(itemView);
            ImageView_single_item = itemView.findViewById(R.id.ImageView_single_item);
            textView_single_item = itemView.findViewById(R.id.textView_single_item);
            StationDiscrption = itemView.findViewById(R.id.StationDiscrption);

            linearLayout_single_item = itemView.findViewById(R.id.linearLayout_single_item);
            linearLayout_single_item.setOnClickListener(this);

            // Font size is applied once, when the holder is created, not on every bind. A recycled
            // row therefore keeps the size it was given at creation.
            Database.FontSize(context, textView_single_item);
            Database.FontSize(context, StationDiscrption);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's position at tap time, so the click resolves to
            // the song shown there now.
            int position = getAdapterPosition();
            LastSong song = item_list.get(position);


            Utils.openYoutube(context, song.Song_name);

        }


    }








}
