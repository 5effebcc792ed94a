/*
 * Builds a page with three lists: feature options (vertical), recently played stations
 * (horizontal) and recently played songs (vertical). onCreateView binds the views, wires the two
 * arrow buttons and pull-to-refresh, then calls setupMorePage, which tints the arrows for dark
 * mode, sets the features adapter and starts two database loads. Each load first shows its loading
 * state, runs its query on a shared background executor and, in a success listener, either
 * installs an adapter or shows an empty placeholder. A new interstitial ad object is built on
 * every resume, and the arrow buttons go through it to reach the full lists.
 */
package com.JaltaVik.cloudradio.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Ads.InterstitialAds;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.FeaturesAdapter;
import com.JaltaVik.cloudradio.adapters.LastSongAdapter;
import com.JaltaVik.cloudradio.adapters.LastStationAdapter;
import com.JaltaVik.cloudradio.data.LastSong;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MoreFragmentV2 extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Upper bound passed to both database loaders, so each list holds at most 30 entries.
     */
    private static final int MAX_TO_LOAD = 30;

    private String mParam1;
    private String mParam2;

    private RecyclerView options_recycler_view,recent_stations_recycler_view,last_song_recycler_view;
    private LinearLayout LinearRecentStations,LinearRecentSongs;
    private SwipeRefreshLayout swipe_refresh;
    private ImageView arrowRecentStations,arrowRecentSongs,no_recent_stations,no_last_songs;
    private ProgressBar progressBarRecentStations,progressBarLastSongs;
    private TextView recent_stations_message,last_song_message;
    /**
     * Static, so one worker thread is shared by every instance of this fragment; the station and
     * song queries queue on it and run one after the other, off the main thread.
     */
    private static final Executor mExectuor = Executors.newSingleThreadExecutor();
    /**
     * Set to the hosting activity in onCreateView; onResume, the click handlers and both loaders
     * read it, so they rely on onCreateView having run first, which the fragment lifecycle
     * guarantees before onResume.
     */
    private Context context;
    /**
     * Replaced with a new instance on every onResume; the arrow click handlers use whichever
     * instance is current at the time of the tap.
     */
    private InterstitialAds interstitialAds;

    public MoreFragmentV2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MoreFragmentV2.
     */
    public static MoreFragmentV2 newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive the system recreating the fragment; onCreate
        // reads them back under the same keys.
        MoreFragmentV2 fragment = new MoreFragmentV2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Built and loaded here rather than in onCreateView, so each return to the foreground gets
        // a new InterstitialAds instance.
        interstitialAds = new InterstitialAds(context);
        interstitialAds.loadInterstitial();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stored before any view work because the click handlers, darkTheme and the loaders all
        // use this field instead of calling getActivity again.
        context = getActivity();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more_v2, container, false);
        LinearRecentStations = (LinearLayout) view.findViewById(R.id.LinearRecentStations);
        LinearRecentSongs = (LinearLayout) view.findViewById(R.id.LinearRecentSongs);
        options_recycler_view = (RecyclerView) view.findViewById(R.id.options_recycler_view);
        recent_stations_recycler_view = (RecyclerView) view.findViewById(R.id.recent_stations_recycler_view);
        last_song_recycler_view = (RecyclerView) view.findViewById(R.id.last_song_recycler_view);
        arrowRecentStations = (ImageView) view.findViewById(R.id.arrowRecentStations);
        arrowRecentSongs = (ImageView) view.findViewById(R.id.arrowRecentSongs);
        no_recent_stations = (ImageView) view.findViewById(R.id.no_recent_stations);
        no_last_songs = (ImageView) view.findViewById(R.id.no_last_songs);
        progressBarRecentStations = (ProgressBar) view.findViewById(R.id.progressBarRecentStations);
        progressBarLastSongs = (ProgressBar) view.findViewById(R.id.progressBarLastSongs);
        recent_stations_message = (TextView) view.findViewById(R.id.recent_stations_message);
        last_song_message = (TextView) view.findViewById(R.id.last_song_message);
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        // Options and songs scroll vertically and recent stations horizontally; the divider
        // decoration is added to the song list only.
        options_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recent_stations_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        last_song_recycler_view.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        last_song_recycler_view.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        arrowRecentStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // FragmentLoader receives a "position" extra of 4 here and 5 from the songs arrow
                // below.
                Intent fragmentLoaderIntent = new Intent(context, FragmentLoader.class);
                fragmentLoaderIntent.putExtra("position",4);
                // If showing the ad throws for any reason, the same intent is started directly, so
                // the tap still navigates.
                try {
                    interstitialAds.displayInterstitial(fragmentLoaderIntent,getActivity());
                } catch (Exception e) {
                    startActivity(fragmentLoaderIntent);
                }
            }
        });
        arrowRecentSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent fragmentLoaderIntent = new Intent(context, FragmentLoader.class);
                fragmentLoaderIntent.putExtra("position",5);
                try {
                    interstitialAds.displayInterstitial(fragmentLoaderIntent,getActivity());
                } catch (Exception e) {
                    startActivity(fragmentLoaderIntent);
                }
            }
        });

        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the per-section progress bars that the
                // loaders turn on show the reload instead.
                swipe_refresh.setRefreshing(false);
                // Re-runs the whole setup, which builds a new features adapter and a new adapter
                // for each list that comes back non-empty.
                setupMorePage();
            }
        });
        setupMorePage();
        return view;
    }

    /**
     * When Utils.isDark reports a dark theme, each arrow button gets its own forward-arrow
     * drawable tinted white with SRC_ATOP, which paints the colour over the icon's opaque pixels
     * only; otherwise the arrows keep the images set by the layout.
     */
    private void darkTheme(){
        if (Utils.isDark(context)) {
            Drawable forwardArrow = ContextCompat.getDrawable(context, R.drawable.ic_baseline_arrow_forward_24);
            Drawable forwardArrow2 = ContextCompat.getDrawable(context, R.drawable.ic_baseline_arrow_forward_24);
            PorterDuffColorFilter filter =
                    new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white),
                    PorterDuff.Mode.SRC_ATOP);
            forwardArrow.setColorFilter(filter);
            forwardArrow2.setColorFilter(filter);
            arrowRecentStations.setImageDrawable(forwardArrow);
            arrowRecentSongs.setImageDrawable(forwardArrow2);
        }
    }

    /**
     * The tint and the features adapter are applied synchronously, while both loaders return at
     * once and only update their sections later, when their tasks succeed.
     */
    private void setupMorePage(){
        darkTheme();
        loadFeatures();
        loadRecentStations();
        loadLastSongs();
    }

    private void loadFeatures(){
        FeaturesAdapter featuresAdapter = new FeaturesAdapter(getActivity());
        options_recycler_view.setAdapter(featuresAdapter);
    }

    private void viewLoaderRecentStations(){
        progressBarRecentStations.setVisibility(View.VISIBLE);
        recent_stations_message.setText("Loading ...");
    }

    private void viewLoaderLastSongs(){
        progressBarLastSongs.setVisibility(View.VISIBLE);
        last_song_message.setText("Loading ...");
    }

    /**
     * Shows the loading state on the calling main thread first, then hands the query to the
     * background executor; the returned Task completes with the list the database returns.
     */
    private Task<ArrayList<StationV2>> taskLoadingRecentStations() {
        viewLoaderRecentStations();
        return Tasks.call(mExectuor, () -> Database.LoadRecentStations(context, MAX_TO_LOAD)
        );
    }

    private void loadRecentStations() {

        // The listener is added without an executor, so the Tasks library runs it on the main
        // thread, where views may be touched.
        taskLoadingRecentStations().addOnSuccessListener(new OnSuccessListener<ArrayList<StationV2>>() {
            @Override
            public void onSuccess(ArrayList<StationV2> stationV2s) {
                  // Non-empty result: install the adapter and hide the LinearRecentStations
                  // container. Empty result: show that container with the placeholder image, hide
                  // its progress bar and replace the loading text with the no-stations message.
                  if (stationV2s.size()>0){
                      final LastStationAdapter lastStationAdapter = new LastStationAdapter(context,stationV2s);
                      recent_stations_recycler_view.setAdapter(lastStationAdapter);
                      LinearRecentStations.setVisibility(View.GONE);
                  }else {
                      LinearRecentStations.setVisibility(View.VISIBLE);
                      no_recent_stations.setVisibility(View.VISIBLE);
                      progressBarRecentStations.setVisibility(View.GONE);
                      recent_stations_message.setText(R.string.no_recent_stations);
                  }
            }
        });
    }

    /**
     * Same pattern as taskLoadingRecentStations, but for songs; it uses the same single-thread
     * executor, so it waits behind the station query when both start together.
     */
    private Task<ArrayList<LastSong>> taskLoadingLastSongs() {
        viewLoaderLastSongs();
        return Tasks.call(mExectuor, () -> Database.loadLastSongs(context, MAX_TO_LOAD)
        );
    }

    private void loadLastSongs(){
        viewLoaderLastSongs();

        taskLoadingLastSongs().addOnSuccessListener(new OnSuccessListener<ArrayList<LastSong>>() {
            @Override
            public void onSuccess(ArrayList<LastSong> lastSongs) {
                // Mirrors the station case: a non-empty list gets an adapter and hides
                // LinearRecentSongs; an empty one shows that container with its placeholder image,
                // no spinner and the no-songs message.
                if (lastSongs.size()>0){
                    final LastSongAdapter lastSongAdapter = new LastSongAdapter(context,lastSongs);
                    last_song_recycler_view.setAdapter(lastSongAdapter);
                    LinearRecentSongs.setVisibility(View.GONE);
                }else {
                    LinearRecentSongs.setVisibility(View.VISIBLE);
                    no_last_songs.setVisibility(View.VISIBLE);
                    progressBarLastSongs.setVisibility(View.GONE);
                    last_song_message.setText(R.string.no_recent_songs);
                }
            }
        });
    }
}
