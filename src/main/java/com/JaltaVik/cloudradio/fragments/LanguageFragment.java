/*
 * Shows a fast-scroll list of languages, taken from a saved copy when Utils.loadAllLanguage
 * returns one and otherwise downloaded. The download runs on a background thread started by
 * downData, which fills the shared Languages list from the "languages" JSON array. On the UI
 * thread it then saves the list, attaches the adapter and hides the spinner. Each failure path (no
 * network, a maintenance message, no JSON, an exception, an empty result) instead goes through
 * CancelOperation, which shows the empty-state layout. Both swipe-to-refresh layouts call downData
 * again, and a running download blocks a second one.
 */
package com.JaltaVik.cloudradio.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.LanguagesAdapter;
import com.JaltaVik.cloudradio.data.Langs;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Utils;

import in.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageFragment extends Fragment {
    /**
     * Set from getActivity in onCreateView and also read by the background thread for toasts, the
     * network check and saving.
     */
    Context context;
    private IndexFastScrollRecyclerView fast_scroller_recycler;
    /**
     * The current download thread; downData starts a new one only when this is null or has
     * finished.
     */
    private Thread threadLangs;
    /**
     * Filled by the download thread and wrapped by the adapter; downData replaces it with a new
     * list before each download, so the adapter built there and the thread share one instance.
     */
    private ArrayList<Langs> Languages;
    private LanguagesAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout swipe_refresh_layout_grid_genre;
    private SwipeRefreshLayout swipe_refresh_layout_no_genre;
    private ProgressBar progressbar_loading;
    private LinearLayout LinearLayout_noGenre;
    JSONObject jObj = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        Languages=new ArrayList<Langs>();
        View rootView = inflater.inflate(R.layout.fragment_language, container, false);
        fast_scroller_recycler = (IndexFastScrollRecyclerView) rootView.findViewById(R.id.fast_scroller_recycler);

        swipe_refresh_layout_grid_genre = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_grid_genre);
        swipe_refresh_layout_no_genre = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout_no_genre);
        progressbar_loading= (ProgressBar) rootView.findViewById(R.id.progressbar_loading);
        LinearLayout_noGenre = (LinearLayout) rootView.findViewById(R.id.LinearLayout_noGenre);

        mLayoutManager = new LinearLayoutManager(getActivity());
        fast_scroller_recycler.setLayoutManager((LinearLayoutManager) mLayoutManager);
        fast_scroller_recycler.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

        swipe_refresh_layout_no_genre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                downData();

                // The download runs asynchronously, so the pull indicator is stopped at once and
                // progressbar_loading shows progress instead.
                swipe_refresh_layout_no_genre.setRefreshing(false);
            }
        });

        swipe_refresh_layout_grid_genre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                downData();

                swipe_refresh_layout_grid_genre.setRefreshing(false);
            }
        });

        // A cached list is shown straight away without a download; only a null result starts one,
        // so a non-null empty cache shows an empty list.
        Languages = Utils.loadAllLanguage(context);
        if  ( Languages != null) {
            mAdapter = new LanguagesAdapter(getActivity(),context, Languages);
            fast_scroller_recycler.setAdapter(mAdapter);
            fast_scroller_recycler.setVisibility(View.VISIBLE);
        }
        else
        {
            downData();
        }
        return rootView;
    }

    private void downData()
    {
        if (threadLangs != null && threadLangs.isAlive()) {
            return;
        }
        // Fresh list for this download; the thread clears and fills it, and the adapter created
        // below wraps it.
        Languages = new ArrayList<>();
        progressbar_loading.setVisibility(View.VISIBLE);
        // Starts a thread only when none is running; a refresh during a download returns above
        // without touching the list or adapter.
        if (threadLangs == null || (threadLangs != null && !threadLangs.isAlive())) {
            threadLangs = new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadLanguages_Thread();
                }
            });

            threadLangs.start();
        }
        // The adapter is created here but is attached to the recycler only by the thread's success
        // path, after the list has been filled.
        mAdapter = new LanguagesAdapter(getActivity(),context, Languages);
    }
    /**
     * Switches to the empty-state layout and hides the spinner on the UI thread. Both try blocks
     * swallow exceptions, so a call made after the fragment has left its activity, when
     * getActivity returns null, has no visible effect.
     */
    private void CancelOperation(String msg) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LinearLayout_noGenre.setVisibility(View.VISIBLE);
                        progressbar_loading.setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Runs on threadLangs and is synchronized on the fragment, so two calls never fill Languages
     * at the same time. The steps run in order: network check, maintenance check, fetch, parse,
     * then a second network check before publishing.
     */
    private synchronized void DownloadLanguages_Thread() {

        Languages.clear();

        try {
            // With no network, a long toast with Error01 is shown, then the empty state, and the
            // server is never contacted.
            if (!Database.isNetworkAvailable((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01,Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
                CancelOperation(Database.Error16);
                return;
            }

            String Message=Database.CheckMaintenance(Database.StationsSearch2);
            Log.i("Message ",Message);
            // Any non-empty maintenance text is shown to the user as a long toast and stops the
            // download.
            if (Message.length() > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });

                CancelOperation(Database.Error16);
                return;
            }

            // A null response counts as a failure and leads to the empty state.
            jObj = Database.getJson(Database.AllLangs, "AllLangs", "", 1);

            if (jObj == null) {

                CancelOperation(Database.Error16);
                return;
            }

            JSONArray languagesList = jObj.getJSONArray("languages");
            int languagesListLen = languagesList.length();
            Log.i("languages", "coooooooooool "+languagesList.length());

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

            // Each array element needs the string fields "language_id" and "lang". A missing field
            // throws, and the generic catch below ends the download with the empty state, leaving
            // any entries already added in the list.
            for (int i = 0; i < languagesListLen; i++) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

                JSONObject l = languagesList.getJSONObject(i);

                String language_id = l.getString("language_id");
                String language_name = l.getString("lang");

                Log.i("languagesFragment ",language_id +" lang "+language_name);

                Langs gn = new Langs(language_id,language_name);

                Languages.add(gn);

            }
        } catch (IOException e) {

            // This handler must stay ahead of the Exception catch below, or Java rejects it as
            // unreachable; IO failures pass Error14 and any other failure passes Error17.
            Log.i("IOException", "Exception");

            CancelOperation(Database.Error14);
            return;
        }

        catch (Exception e) {
            Log.i("GetStations", "Exception:" + e.getMessage());
            CancelOperation(Database.Error17);
            return;
        }

        try {
            Log.i("onPostExecute station", "Done:" + Languages.size());

            if (Languages.size() == 0) {

                CancelOperation(Database.Error15);
            } else {
                // The network is checked again after parsing; if it has dropped, a short toast is
                // shown and the hosting activity is finished instead of the list being displayed.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    getActivity().finish();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Languages.size() > 0) {
                                    // Saving the list lets the next onCreateView load it through
                                    // Utils.loadAllLanguage and skip the download.
                                    Utils.saveAllLang(context, Languages);
                                    fast_scroller_recycler.setAdapter(mAdapter);
                                    fast_scroller_recycler.setVisibility(View.VISIBLE);
                                    LinearLayout_noGenre.setVisibility(View.GONE);
                                    progressbar_loading.setVisibility(View.GONE);

                                } else{
                                    fast_scroller_recycler.setVisibility(View.GONE);
                                    Toast.makeText(context, Database.Error15, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            // Failures while publishing, such as getActivity returning null after the fragment has
            // detached, are only printed.
            e.printStackTrace();
        }

    }
}
