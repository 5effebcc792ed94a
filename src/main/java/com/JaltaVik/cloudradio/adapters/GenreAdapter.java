/*
 * Lists genres with each genre's name and a circular image loaded by Glide from a URL built from
 * the genre id, and opens StationActivity for the tapped genre. The list given to the constructor
 * is held by reference, and a null list shows as empty.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Genre;
import com.JaltaVik.cloudradio.util.Database;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.ArrayList;
import java.util.Locale;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.CustomViewHolder> {

    Context context;
    ArrayList<Genre> genres;
    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder()
            .setCrossFadeEnabled(true).build();


    class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ImageView_single_item;
        TextView textView_single_item;
        LinearLayout linearLayout_single_item;

        CustomViewHolder(View v) {
            super(v);
            ImageView_single_item = (ImageView) v.findViewById(R.id.ImageView_single_item);
            textView_single_item = (TextView) v.findViewById(R.id.textView_single_item);
            linearLayout_single_item = (LinearLayout) v.findViewById(R.id.linearLayout_single_item);
            // Only the inner LinearLayout is clickable, not the whole item view.
            linearLayout_single_item.setOnClickListener(this);
            Database.FontSize(context, textView_single_item);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // NO_POSITION appears when the row is being removed or not yet laid out, so the tap is
            // ignored instead of indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) return;
            Intent intent = new Intent(context, StationActivity.class);
            // StationActivity receives the genre id under "genre" and the display text from the
            // lang field under "genre_name".
            intent.putExtra("genre", genres.get(position).genre_id);
            intent.putExtra("genre_name", genres.get(position).lang);
            context.startActivity(intent);
        }
    }

    public GenreAdapter(Context context, ArrayList<Genre> genres) {
        this.context = context;
        this.genres = genres;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // With a null parent, the root's layout_ attributes are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.genre_single_item, null);
        CustomViewHolder viewHolder = new CustomViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int i) {
        Genre genre = genres.get(i);
        customViewHolder.textView_single_item.setText(genre.lang);
        // The id is lowercased with Locale.ROOT so the file name is the same on every device
        // locale; for example "POP" becomes "pop".
        final String url = "http://radio-assets.example/genres/" + genres.get(i).genre_id.toLowerCase(Locale.ROOT) + ".png";
        Glide.with(context).load(url)
                .circleCrop().placeholder(R.drawable.default_genre).into(customViewHolder.ImageView_single_item);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return (genres != null ? genres.size() : 0);
    }
}
