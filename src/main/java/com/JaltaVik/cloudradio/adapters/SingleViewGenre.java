/*
 * Shows a list of Genre objects as rows with a circular icon and the genre's lang text. The
 * adapter registers with GenreFragment when constructed, so filtered genre lists replace its
 * backing list through onFilterGenre, while country filter callbacks do nothing. Rows are recycled
 * through a holder kept in the view tag, and Glide loads each icon from a URL built from the
 * genre_id. getDrawable separately resolves a drawable resource id by name.
 */
package com.JaltaVik.cloudradio.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.data.Genre;
import com.JaltaVik.cloudradio.fragments.GenreFragment;
import com.JaltaVik.cloudradio.util.FilterListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.util.List;
import java.util.Locale;

public class SingleViewGenre extends BaseAdapter implements FilterListener {
    Context context;
    List<Genre> Genres;

    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true).build();

    /**
     * The genres list is held by reference, and registering with GenreFragment routes later filter
     * results to onFilterGenre.
     */
    public SingleViewGenre(Context context, List<Genre> genres) {
        this.Genres = genres;
        this.context = context;
        GenreFragment.addFilterListener(this);
    }

    @Override
    public int getCount() {
        return Genres.size();
    }

    @Override
    public Object getItem(int position) {
        return Genres.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onFilterCountry(List<Country> countryList) {
        // do nothing
    }

    @Override
    public void onFilterGenre(List<Genre> genreList) {
        // Replacing the reference and then notifying makes the list redraw from the filtered
        // genres, because every other method reads Genres.
        Genres = genreList;
        Log.i("itemList", Genres.size()+"");
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView ImageViewGenre;
        TextView TextViewGenre;

        public ViewHolder(View v) {
            ImageViewGenre = (ImageView) v.findViewById(R.id.ImageViewGenre);
            TextViewGenre = (TextView) v.findViewById(R.id.textViewGenre);
        }
    }

    @Override
    public View getView(int position, View singleView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // When no row is given to recycle, a new one is inflated and its holder is cached in the
        // tag; later calls reuse that holder and skip the findViewById lookups.
        if (singleView == null) {
            singleView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.singleview_genre_layout, parent, false);
            viewHolder = new ViewHolder(singleView);
            singleView.setTag(viewHolder);
            Log.i("getView", "firstTime "+" " +position);
        } else {
            Log.i("getView", "Recycling... "+" " +position);
            viewHolder = (ViewHolder) singleView.getTag();

        }
        Genre genre = Genres.get(position);
        Log.i("", genre.lang);
        // The row's label comes from the lang field, not from the genre id.
        viewHolder.TextViewGenre.setText(genre.lang);

        // The id is lowercased with Locale.ROOT, so a genre_id of "Rock" gives
        // ".../genres/rock.png" on any device locale.
        String iconUrl= "http://radio-assets.example/genres/" + genre.genre_id.toLowerCase(Locale.ROOT) + ".png";

        // circleCrop trims the icon to a circle, and default_genre stays visible while the image
        // loads.
        Glide.with(context)
                .load(iconUrl).circleCrop().placeholder(R.drawable.default_genre)
                .into(viewHolder.ImageViewGenre);


        return singleView;
    }


    /**
     * getIdentifier looks up a drawable by resource name in the app's own package and returns 0
     * when no drawable has that name.
     */
    public int getDrawable(String name) {
        Context context = this.context;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
