/*
 * Lists the songs stored in the local history table, newest first, and lets the user clear that
 * table. Refresher reloads AllSongs through LoadSongHistory, hides the swipe layout when the list
 * is empty and sets a new SingleSong adapter; it runs on every onResume and after each clear. Both
 * the swipe gesture and the clear button ask for confirmation before calling
 * Database.ClearDatabaseTable_History.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import com.JaltaVik.cloudradio.data.Song;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class HistorySongsFragment extends Fragment  {
    Context context;
    ListView listView_songs;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    List<Song> AllSongs;
    private SwipeRefreshLayout swipeRefreshLayout;
    Button btn_clear_history,btn_refresh_history;
    @Override
    public void onResume() {
        // Reloading here makes songs added while the fragment was hidden show up on return.
        Refresher();
        super.onResume();
    }
    /**
     * Needs onCreateView to have run first, because it uses context, AllSongs, swipeRefreshLayout
     * and listView_songs. With zero songs the swipe layout is GONE, and its pull-to-clear gesture
     * goes with it.
     */
    private void Refresher(){

        LoadSongHistory (context);
        if (AllSongs.size()>0)
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        else swipeRefreshLayout.setVisibility(View.GONE);
        listView_songs.setAdapter(null);
        //Pass in history song
        listView_songs.setAdapter(new SingleSong(context, AllSongs));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_songs_history, container, false);

        listView_songs = (ListView) view.findViewById(R.id.listView_songs_history);


        context = getActivity();

        // The list has to exist before LoadSongHistory, which clears and refills this same list in
        // place.
        AllSongs= new ArrayList<Song>();
        LoadSongHistory (context);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {


                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.HistorySongsFragment_Delete))
                                .setMessage(getResources()
                                        .getString(R.string.HistorySongsFragment_are_sure))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        //Clear database
                                        Database.ClearDatabaseTable_History(context);
                                        // Refresh table
                                        Refresher();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.Recording_fragment_refresch_message_no_analyse),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })

                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                        // Stops the swipe spinner at once; the confirmation dialog decides whether
                        // anything is cleared.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        btn_clear_history = (Button) view.findViewById(R.id.btn_clear_history);
        btn_refresh_history= (Button) view.findViewById(R.id.btn_refresh_history);
        btn_clear_history.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                new AlertDialog.Builder(context)
                        .setTitle(getResources().getString(R.string.HistorySongsFragment_Delete))
                        .setMessage(getResources()
                                .getString(R.string.HistorySongsFragment_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                //Clear database
                                Database.ClearDatabaseTable_History(context);
                                // Refresh table
                                Refresher();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });

        btn_refresh_history.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {


                Refresher();
                // Refresher has already set an adapter over AllSongs, so this replaces it with one
                // built over the same list.
                listView_songs.setAdapter(new SingleSong(context, AllSongs));


            }
        });

        listView_songs.setAdapter(new SingleSong(context, AllSongs));
        return view;
    }

    /**
     * Empties AllSongs in place and refills it from the history table, sorted by the date column,
     * newest first. Column 1 is the song name, 2 the server name, 3 the station code and 4 the
     * date; column 0 is not read. The parameter shadows the field of the same name.
     */
    private void LoadSongHistory(Context context)

    {

        Log.i("LoadIDFavouriteStation","CALLED");

        AllSongs.clear();
        // first get record  history database
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();

        Cursor cursor = sqLiteDatabase.query("history", null, null, null, null, null, "date DESC");

        while (cursor.moveToNext()) {

            String Song_name = cursor.getString(1);

            String Server_name = cursor.getString(2);
            String Station_code = cursor.getString(3);

            String Date = cursor.getString(4);
            Song song = new Song(Song_name,Server_name,Station_code,Date);
            Log.i("LoadSongHistory",""+Song_name);
            AllSongs.add(song);

        }
        cursor.close();
        // Closing the helper also closes the database it opened; the cursor is closed first.
        stationSqlHelper.close();
    }
}
