/*
 * Shows the stations stored in the local "recent" table as a list, lets the user clear that table,
 * and opens the listen screen for a tapped station. Each load runs Loader on a new worker thread.
 * Loader reads every row through GetDataStations, which posts the new list to the handler, and
 * then sends a Done message to the same handler. Because the post is queued before the message,
 * Stations is replaced before handleMessage rebuilds the adapter and the visibility of the views
 * from it. Loads are started by onCreateView, onResume, the refresh button and both confirmation
 * dialogs, and Loader is synchronized so that overlapping loads run one after another.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class Recent_station extends Fragment {
    /**
     * Set from the hosting activity in onCreateView. Because it is static, every instance of this
     * fragment shares it, and the database helper, the adapter and the dialogs all use it.
     */
    static Context context;
    /**
     * Holds the most recently started load thread. onResume and both Yes buttons check isAlive on
     * it and skip the reload while a load is still running. The refresh button and the swipe
     * dialog's negative button start a load regardless.
     */
    Thread LoaderThread;
    /**
     * Reassigned rather than edited in place, either in onCreateView or by the runnable that
     * GetDataStations posts. The adapter and item clicks index into it by position.
     */
    List<Station> Stations;
    ListView listView_recent_station;
    RelativeLayout no_favourites;
    SingleListViewStation_recent singleListViewStation_recent;
    Button button_clear_recent, btn_refresh_recent;
    ProgressBar progressBar_loader_recent;
    SQLiteDatabase sqLiteDatabase;
    StationSqlHelper stationSqlHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    Intent intent;
    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs this fragment, and worker threads hand results to the views through it. A Done
     * value of 1 rebuilds the list, and any other value shows a toast asking the user to refresh.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle messageBundle = msg.getData();
            int Res = messageBundle.getInt("Done");
            if (Res == 1) {
                Log.e("handleMessage  --> Recent_station", "Got the message:" + Res);
                try {
                    // The old adapter is detached and the progress bar is shown while a new
                    // adapter is built from Stations.
                    listView_recent_station.setAdapter(null);
                    progressBar_loader_recent.setVisibility(View.VISIBLE);
                    no_favourites.setVisibility(View.GONE);
                    // The empty-state layout is shown and the swipe container hidden only when the
                    // list has no rows. For example, after the table is cleared, Stations.size()
                    // is 0, so no_favourites becomes VISIBLE and swipeRefreshLayout becomes GONE.
                    if (Stations.size() == 0) {
                        no_favourites.setVisibility(View.VISIBLE);
                    }
                    if (Stations.size() > 0) {
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }
                    singleListViewStation_recent = new SingleListViewStation_recent(context, Stations);
                    listView_recent_station.setAdapter(singleListViewStation_recent);
                    // Any exception in this block is swallowed by the catch below and the
                    // remaining steps are skipped, so in that case the progress bar can stay
                    // visible.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            singleListViewStation_recent.notifyDataSetChanged();
                        }
                    });
                    progressBar_loader_recent.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
            } else {
                try {
                    // The toast needs an attached activity and its resources. If either lookup
                    // throws, the exception is ignored and nothing is shown.
                    Toast.makeText(getActivity(), getResources().getString(R.string.Bookmark_fragment_Please_refresh), Toast.LENGTH_LONG).show();
                } catch (Exception ignored) {

                }
            }
        }
    };

    @Override
    public void onLowMemory() {
        Log.e("onLowMemory", "onLowMemory CALLED");
        super.onLowMemory();
    }

    /**
     * Reads every row of the recent table, with the newest inserted_at first, into a local list.
     * It then hands that list over by posting a runnable that assigns it to Stations. Because it
     * runs on a worker thread and never touches Stations directly, the list the adapter reads is
     * only replaced on the handler's thread.
     */
    public void GetDataStations() {
        final List<Station> loaded = new ArrayList<>();
        Cursor cursor = null;
        try {
            Log.i("GetDataStations", "CALLED");
            // Errors, including out of memory, are caught below, so a failure
            // mid-read leaves only the rows read so far.
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            // Passing null for the columns and the selection returns every column of every row.
            // The loop below reads the columns by position, so the table's column order must match
            // indexes 0 to 29.
            cursor = sqLiteDatabase.query("recent", null, null, null, null, null, "inserted_at DESC");
            while (cursor.moveToNext()) {
                int StationId = cursor.getInt(0);
                String station_code = cursor.getString(1);
                String name = cursor.getString(2);
                String slogan = cursor.getString(3);
                String frequency = cursor.getString(4);
                String band = cursor.getString(5);
                String url = cursor.getString(6);
                String twitter_id = cursor.getString(7);
                String logo = cursor.getString(8);
                String location = cursor.getString(9);
                String countryCode = cursor.getString(10);
                String description = cursor.getString(11);
                String email = cursor.getString(12);
                String phone = cursor.getString(13);
                String mailing_address = cursor.getString(14);
                String language = cursor.getString(15);
                String language_id = cursor.getString(16);
                String genre_id = cursor.getString(17);
                String genre_name = cursor.getString(18);
                String region_id = cursor.getString(19);
                String region_name = cursor.getString(20);
                String tz = cursor.getString(21);
                String tz_offset = cursor.getString(22);
                String content_classification = cursor.getString(23);
                int link_id = cursor.getInt(24);
                String listen_url = cursor.getString(25);
                String bitrate = cursor.getString(26);
                String media_type = cursor.getString(27);
                String is_direct = cursor.getString(28);
                // Column 29 is read, but its value is dropped, and the Station receives null as
                // its last constructor argument.
                cursor.getLong(29);
                Station station = new Station(StationId, station_code, name, slogan, frequency, band, url,
                        twitter_id, logo, location, countryCode, description, email, phone, mailing_address,
                        language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset,
                        content_classification, link_id, listen_url, bitrate, media_type, is_direct, null);
                loaded.add(station);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception ignored) {

        } finally {
            // The cursor and the helper are closed even when reading fails part way.
            if (cursor != null) {
                cursor.close();
            }
            if (stationSqlHelper != null) {
                stationSqlHelper.close();
            }
        }
        // This is posted before Loader sends its Done message to the same handler, so the
        // assignment runs first and handleMessage sees the new list.
        handler.post(new Runnable() {
            public void run() {
                Stations = loaded;
            }
        });
    }

    @Override
    public void onResume() {
        // LoaderThread is created in onCreateView, which runs before onResume, so it is non-null
        // here. A new load starts only if the previous one has finished.
        if (!LoaderThread.isAlive()) {
            LoaderThread = new Thread(new Runnable() {
                public void run() {
                    Loader();
                }
            });
            LoaderThread.start();
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        Stations = new ArrayList<>();
        final View V = inflater.inflate(R.layout.fragment_recent_station, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) V.findViewById(R.id.swipe_refresh_layout);
        // A swipe does not reload directly. It opens the same clear-history dialog as the clear
        // button, and the negative option of that dialog reloads without clearing.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new AlertDialog.Builder(context)
                                .setTitle(getResources().getString(R.string.MySleepService_Delete_recent))
                                .setMessage(getResources().getString(R.string.MySleepService_Are_you_Sure))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        {
                                            // Clears the table on the current thread and then
                                            // reloads only when no load is running. A load that is
                                            // already in progress may still deliver rows it read
                                            // before the clear.
                                            Database.ClearDatabaseTable_recent(context);
                                            if (LoaderThread != null) {
                                                if (!LoaderThread.isAlive()) {
                                                    LoaderThread = new Thread(new Runnable() {
                                                        public void run() {
                                                            Loader();
                                                        }
                                                    });
                                                    LoaderThread.start();
                                                }
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).setNegativeButton(getResources().getString(R.string.Recording_fragment_refresch_message_no_analyse), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                {
                                    dialog.dismiss();
                                    {
                                        // This reload runs on a worker thread and waits if another
                                        // thread holds the Loader lock.
                                        LoaderThread = new Thread(new Runnable() {
                                            public void run() {
                                                Loader();
                                            }
                                        });
                                        LoaderThread.start();
                                    }
                                }
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                        // show() returns without waiting for a choice, so the swipe spinner stops
                        // as soon as the dialog opens.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
        button_clear_recent = (Button) V.findViewById(R.id.button_clear_recent);
        btn_refresh_recent = (Button) V.findViewById(R.id.btn_refresh_recent);
        btn_refresh_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a load unconditionally. If another load is running, the new thread waits
                // on the Loader lock and then reloads again.
                LoaderThread = new Thread(new Runnable() {
                    public void run() {
                        Loader();
                    }
                });
                LoaderThread.start();
            }
        });
        button_clear_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle(getResources().getString(R.string.MySleepService_Delete_recent))
                        .setMessage(getResources().getString(R.string.MySleepService_Are_you_Sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                {
                                    Database.ClearDatabaseTable_recent(context);
                                    if (LoaderThread != null) {
                                        if (!LoaderThread.isAlive()) {
                                            LoaderThread = new Thread(new Runnable() {
                                                public void run() {
                                                    Loader();
                                                }
                                            });
                                            LoaderThread.start();
                                        }
                                    }
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
        listView_recent_station = (ListView) V.findViewById(R.id.listView_recent_station);
        progressBar_loader_recent = (ProgressBar) V.findViewById(R.id.progressBar_loader_recent);
        no_favourites = (RelativeLayout) V.findViewById(R.id.no_favourites);
        no_favourites.setVisibility(View.GONE);
        listView_recent_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used as an index into Stations, the list the current adapter was
                // built from.
                Station StationListenInfo = Stations.get(position);
                // When the tapped station's listen_url equals MyMediaPlayerService.CurrentUrl, the
                // service is left running and only the listen screen opens. Otherwise the service
                // is stopped first. Both paths clear the current-station record and pass the
                // Station as the StationListenInfo extra.
                if (StationListenInfo.listen_url.equals(MyMediaPlayerService.CurrentUrl)) {
                    intent = new Intent(context, StationListenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("StationListenInfo", StationListenInfo);
                    Database.ClearDatabaseCrrentStation(context);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent_service = new Intent(context, MyMediaPlayerService.class);
                    getActivity().stopService(intent_service);
                    intent = new Intent(context, StationListenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("StationListenInfo", StationListenInfo);
                    Database.ClearDatabaseCrrentStation(context);
                    startActivity(intent);
                }
            }
        });
        // The first load starts as soon as the view is built, so the list fills without any user
        // action. onResume skips its own load while this thread is still alive.
        LoaderThread = new Thread(new Runnable() {
            public void run() {
                Loader();
            }
        });
        LoaderThread.start();
        return V;
    }

    private void Refresher() {
        GetDataStations();
    }

    /**
     * Synchronized on the fragment, so loads from several threads run one at a time and do not
     * interleave their reads and posts. The Done message is sent after Refresher returns. Done=0
     * is sent only if an exception escapes the try block.
     */
    synchronized private void Loader() {
        try {
            Refresher();
            Bundle messageBundle = new Bundle();
            Message myMessage = handler.obtainMessage();
            messageBundle.putInt("Done", 1);
            myMessage.setData(messageBundle);
            handler.sendMessage(myMessage);
        } catch (Exception e) {
            Bundle messageBundle = new Bundle();
            Message myMessage = handler.obtainMessage();
            messageBundle.putInt("Done", 0);
            myMessage.setData(messageBundle);
            handler.sendMessage(myMessage);
        }
    }

    /**
     * Collects the StationId of each entry in Stations in list order and logs each one. An empty
     * list gives an empty result.
     */
    private List<Integer> GetStationsId() {
        List<Integer> Ids = new ArrayList<>();
        for (Station S : Stations) {
            Log.i("Stations IDS", S.StationId + "");
            Ids.add(S.StationId);
        }
        return Ids;
    }
}
