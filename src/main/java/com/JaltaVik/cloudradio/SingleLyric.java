/*
 * Adapter that shows lyric results as rows of artist and song title, recycling rows through a
 * ViewHolder kept in each view's tag.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaVik.cloudradio.data.LyricsV2;

import java.util.List;

public class SingleLyric extends BaseAdapter {
    Context context;
    List<LyricsV2> lyric;

    /**
     * Leaves context and the list null, so getCount and getView work only on instances built with
     * the other constructor.
     */
    public SingleLyric() {
    }

    public SingleLyric(Context _context, List<LyricsV2> _lyric) {
        lyric = _lyric;
        context = _context;
        Log.e("SingleLyric", " SingleLyric Running");
    }

    @Override
    public int getCount() {
        return lyric.size();
    }

    @Override
    public Object getItem(int i) {
        return lyric.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A layout is inflated only when no recycled view is passed in; otherwise the holder saved
        // in its tag is reused.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.activity_single_lyric, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LyricsV2 tempLyrics = lyric.get(i);
        holder.textVie_Artist.setText(tempLyrics.Artist);
        holder.textView_Song.setText(tempLyrics.Song);
        return view;
    }

    class ViewHolder {

        TextView textVie_Artist, textView_Song;
        ImageView ImageViewCover;

        /**
         * Looks up a row's artist, song and cover views once per inflated layout.
         */
        public ViewHolder(View v) {

            textVie_Artist = (TextView) v.findViewById(R.id.textVie_Artist);
            textView_Song = (TextView) v.findViewById(R.id.textView_Song);
            ImageViewCover = (ImageView) v.findViewById(R.id.ImageViewCover);
        }
    }
}
