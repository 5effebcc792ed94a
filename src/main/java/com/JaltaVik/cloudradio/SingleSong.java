/*
 * Adapter that lists played songs as numbered rows with the song name, station name and date; it
 * builds a new row view on every call.
 */
package com.JaltaVik.cloudradio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;
import com.JaltaVik.cloudradio.data.Song;

public class SingleSong extends BaseAdapter {
    Button btn_number;
    TextView textView_song_name;
    TextView textView_radio_name;
    TextView textView_date;

    List<Song> Songs;

    Context context;

    public SingleSong(Context _context, List<Song> _Songs) {
        Songs = _Songs;
        context = _context;
    }

    @Override
    public int getCount() {
        return Songs.size();
    }

    @Override
    public Object getItem(int i) {
        return Songs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The passed view is ignored, so the shared fields always point at the row just built and
        // are overwritten on the next call.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.single_fragment_songs_history, parent, false);
        btn_number = (Button) view.findViewById(R.id.btn_number);
        textView_song_name = (TextView) view.findViewById(R.id.textView_song_name);
        textView_radio_name = (TextView) view.findViewById(R.id.textView_radio_name);
        textView_date = (TextView) view.findViewById(R.id.textView_date);

        Song temp_song = Songs.get(position);

        // Numbers are 1-based: position 0 shows "1", position 9 shows "10".
        btn_number.setText("" + (position + 1));
        textView_song_name.setText(temp_song.Song_name);
        textView_radio_name.setText(temp_song.Server_name);
        textView_date.setText(temp_song.Date);
        return view;
    }
}
