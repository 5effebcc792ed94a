/*
 * Shows the trending radio stations for the saved country as a paged list, with a row of city
 * chips above it. DownloadStations_Thread fetches the first page from Database.trendingTopURL and
 * replaces Stations with it. DownloadStations_Thread2 fetches later pages from
 * Database.trendingURL and appends them; scrolling to the end or the retry button starts it. Both
 * run on worker threads, lock on the fragment so they never overlap, and make every view change
 * through runOnUiThread. They share Page, loading and the static Cancel flag with the scroll
 * listeners. A first-page failure ends in CancelOperation, and a later-page failure ends in
 * CancelOperation2.
 */
package com.JaltaVik.cloudradio.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.ItemViewStationV2;
import com.JaltaVik.cloudradio.adapters.RecyclerViewRegionAdapter;
import com.JaltaVik.cloudradio.adapters.SingleListViewStation2;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("RestrictedApi")
public class TopStationsFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Adapter of the horizontal city chip row. It is rebuilt with a new click listener after each
     * successful download, so it shows the current FiltredRegions.
     */
    private RecyclerViewRegionAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    SwipeRefreshLayout swipeRefreshLayout_no_internet;
    String network, Genre, Message_Downloading, Message_stations;
    Intent intent;
    /**
     * The stations currently listed. This is the same list as Stations when all regions are
     * selected, or the subset built by filter.
     */
    private List<StationV2> StationList;
    /**
     * Chip labels. Index 0 always holds the all-regions string added in onCreateView, and each
     * later entry is a distinct, non-blank city from the downloaded stations.
     */
    List<String> FiltredRegions;
    ProgressBar progressbar, progressBar_Loader;
    ProgressDialog dialog = null;
    /**
     * Static. It is set to the host activity in onCreateView and read by the worker threads for
     * their Database calls and for the connectivity service.
     */
    static Context context;
    LinearLayoutManager mLayoutManager;
    /**
     * Thread of the current first-page download. A swipe refresh replaces it with a new thread.
     */
    private Thread T;
    JSONObject jObj = null;

    private Handler ProgressHandler = new Handler();
    /**
     * Checked before and during the parsing of each page; when it is true, the download stops and
     * reports Database.Error08. Both cancel methods reset it to false at their end, so setting it
     * in the catch blocks does not carry over to the next download.
     */
    static boolean Cancel;
    RecyclerView recyclerView, recycler_view_list;
    /**
     * Every station loaded so far across all pages. This is the list that onSaveInstanceState
     * stores and that filter searches.
     */
    ArrayList<StationV2> Stations;
    JSONObject jsonObjectDownload;
    String CountryCode;
    private boolean selectedFirst;
    /**
     * Page index passed to Database.getJson. Swipe refresh resets it to 0, and the scroll
     * listeners raise it before fetching the next page.
     */
    int Page = 0;
    String last_stations;
    int pastVisiblesItems, totalItemCount, visibleItemCount;
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * The RecyclerView listener clears this flag when it starts a fetch. Each download then sets
     * it true for a non-empty page and false for an empty one, so an empty page stops further
     * paging from that listener.
     */
    private boolean loading = true;
    String Continent;

    static int Swither;
    Long last_time_stamp = 0L;

    public TopStationsFragment() {
        super();
    }

    private LinearLayout LinearLayoutTrending;
    TextView textView_Error, TextView_empty_trending;
    Button button_retry_loading;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_daily_trending, container, false);

        // The static context has to be set before any download thread starts, because the threads
        // read it.
        context = getActivity();
        jsonObjectDownload = new JSONObject();
        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);
        Stations = new ArrayList<>();
        StationList = new ArrayList<>();
        // After a configuration change the saved list comes back here. A non-empty list skips the
        // first download below and is shown directly.
        if (savedInstanceState != null) {
            Stations = savedInstanceState.getParcelableArrayList("listview_state");
        }

        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        recyclerView = rootView.findViewById(R.id.recyclerview);

        progressBar_Loader = rootView.findViewById(R.id.progressBar_Loader);
        progressbar = rootView.findViewById(R.id.progressbar);
        textView_Error = rootView.findViewById(R.id.textView_Error);
        TextView_empty_trending = rootView.findViewById(R.id.TextView_empty_trending);
        LinearLayoutTrending = rootView.findViewById(R.id.LinearLayoutTrending);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Swipe refresh restarts from the first page: Page goes back to 0, and
                // DownloadStations_Thread replaces Stations instead of appending to it.
                Page = 0;
                StartUpDialog();
                T = new Thread(new Runnable() {
                    public void run() {
                        DownloadStations_Thread();
                    }
                });
                if (T != null && !T.isAlive()) {
                    T.start();  //Start the thread.
                }
                // The swipe spinner is cleared at once. The LinearLayoutTrending panel shown by
                // StartUpDialog serves as the loading indicator until the download ends.
                swipeRefreshLayout.setRefreshing(false);
            }

        });
        // The all-regions label sits at index 0, which both chip click listeners treat as "show
        // every station".
        FiltredRegions = new ArrayList<>();
        FiltredRegions.add(0, getString(R.string.all_regions));
        selectedFirst = true;

        LinearLayoutManager horizontalLayoutManagaer1= new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_list = rootView.findViewById(R.id.recycler_view_list);
        recycler_view_list.setLayoutManager(horizontalLayoutManagaer1);
        button_retry_loading = rootView.findViewById(R.id.button_retry_loading);
        // Retry repeats the page that failed: Page is left unchanged, and DownloadStations_Thread2
        // appends the result to the stations already listed.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_Error.setVisibility(View.GONE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    public void run() {
                        DownloadStations_Thread2();
                    }
                }).start();

            }
        });

        // Only a fresh start downloads; a restored, non-empty list is reused as is.
        if (Stations.size() == 0) {

            StartUpDialog();
            T = new Thread(new Runnable() {
                public void run() {
                    DownloadStations_Thread();
                }
            });
            if (T != null && !T.isAlive()) {
                T.start();  //Start the thread.
            }
        }
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        if (Stations.size() > 0) {
            // The restored stations are shown as a download would show them.
            StationList = Stations;
            itemViewStation = new ItemViewStationV2(getActivity(), context, Stations);
            recyclerView.setAdapter(itemViewStation);
        }
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.e("loading", loading + "");
                if (dy > 0) //check for scroll down
                {

                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Fetches the next page when the last item is on screen, loading allows it and
                    // the page cap is not reached. Example: with 20 items, the first visible at 12
                    // and 8 visible, 12 + 8 >= 20, so Page goes from 0 to 1. Clearing loading
                    // first stops later scroll events from starting a second fetch before the
                    // response sets the flag again.
                    if (loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount && Page < Utils.MAXPAGETOLOAD) {

                        loading = false;
                        Page++;
                        Log.e("onScroll COND1 -> page", Page + "");
                        Log.v("...", "Last Item Wow !");
                        progressBar_Loader.setVisibility(View.VISIBLE);

                        new Thread(new Runnable() {

                            public void run() {

                                DownloadStations_Thread2();
                            }
                        }).start();
                    }

                }
            }
        });

        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            Log.i("Step1", "VISBLE");
        } else {
            Log.i("Step1", "NOOOOOOOOT VISBLE");
        }
    }

    /**
     * Shows the LinearLayoutTrending status panel. DownloadStations_Thread fills it with its
     * loading text and hides it again when the download ends or fails.
     */
    private void StartUpDialog() {

        LinearLayoutTrending.setVisibility(View.VISIBLE);

    }

    /**
     * Refreshes the main list after DownloadStations_Thread2 appends to Stations. It does nothing
     * until the first adapter exists.
     */
    public static void NotifyListView() {
        if (itemViewStation != null)
            itemViewStation.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the full Stations list rather than the filtered StationList, so a restored
        // fragment shows all stations with no city selected.
        outState.putParcelableArrayList("listview_state", Stations);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {



    }

    /**
     * Static so that the static NotifyListView can reach it. It is replaced whenever the full list
     * is shown again.
     */
    static ItemViewStationV2 itemViewStation;
    static SingleListViewStation2 singleListViewStation2;


    /**
     * Downloads the first page on a worker thread. synchronized(this) serialises it with
     * DownloadStations_Thread2, so two downloads never append to Stations at the same time. The
     * fragment must stay attached while this runs, because getActivity() is dereferenced
     * for every UI post.
     */
    private void DownloadStations_Thread() {
        synchronized (this) {

            // If the fragment is detached there is nothing to update, so the download is skipped.
            final Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView_empty_trending.setText(R.string.loading_daily_trending);
                }
            });

            try {

               // The country is read from the saved trending setting on every run, so a changed
               // country takes effect on the next refresh.
               CountryCode = Database.getSavedCountryTrending(context);

                // The first page uses trendingTopURL; later pages use trendingURL in
                // DownloadStations_Thread2.
                jObj = Database.getJson(Database.trendingTopURL, "CountryCode", CountryCode, Page);

                // A null response is reported as Database.Error16 through CancelOperation, which
                // leaves the panel showing the message and the slide-down hint.
                if (jObj != null) {
                    JSONArray stations = jObj.getJSONArray("Station");
                    final int TotalStation = stations.length();

                    // An empty first page clears loading, so scrolling requests no more pages; a
                    // non-empty first page turns paging back on.
                    if (stations.length() == 0) {
                        loading = false;
                    } else {
                        loading = true;
                    }
                    Log.i("Genre", "coooooooooool" + stations.length());

                    this.getActivity().runOnUiThread(new Runnable() {

                        public void run() {

                            try {
                                if (dialog != null) {
                                    dialog.setIndeterminate(false);
                                    dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);

                                }
                            } catch (Exception e) {
                            }

                        }

                    });
                    // A pending cancel stops the download before any parsing and reports
                    // Database.Error08.
                    if (Cancel) {
                        CancelOperation(Database.Error08);
                        return;
                    }

                    // A new list is created so that a refresh replaces, rather than extends, the
                    // stations already loaded. The adapter built below is given this new list.
                    this.Stations = new ArrayList<>();
                    for (int i = 0; i < stations.length() && !Cancel; i++) {

                        // Percentage of stations parsed so far; for example, i = 5 of 20 gives 25.
                        final int progress = (int) (((double) i / TotalStation) * 100);
                        // Update progress
                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (dialog != null) {
                                        dialog.setProgress(progress);
                                    }
                                } catch (Exception e) {
                                }
                            }

                        });

                        JSONObject jsonStation = stations.getJSONObject(i);
                        Log.e("jsonCountry", jsonStation + "");

                        // getInt and getString throw when a key is missing. That ends the whole
                        // page in the generic catch with Database.Error17.
                        int StationId = jsonStation.getInt("id");
                        String StationCode = jsonStation.getString("station_code");
                        String StationName = jsonStation.getString("name");
                        String Slogan = jsonStation.getString("slogan");
                        String Frequency = jsonStation.getString("frequency");
                        String Band = jsonStation.getString("band");
                        String Url = jsonStation.getString("url");
                        String Twitter_id = jsonStation.getString("twitter_id");
                        String Logo = jsonStation.getString("logo");
                        String Location = jsonStation.getString("location");
                        String CountryCode = jsonStation.getString("countryCode");
                        String Description = jsonStation.getString("description");
                        String Email = jsonStation.getString("email");
                        String Phone = jsonStation.getString("phone");
                        String Mailing_address = jsonStation.getString("mailing_address");
                        String Language = jsonStation.getString("language");
                        String LanguageId = jsonStation.getString("language_id");
                        String GenreId = jsonStation.getString("genre_id");
                        String GenreName = jsonStation.getString("genre_name");
                        String RegionId = jsonStation.getString("region_id");
                        String RegionName = jsonStation.getString("region_name");
                        String Tz = jsonStation.getString("tz");
                        String TzOffset = jsonStation.getString("tz_offset");
                        String ContentClassification = jsonStation.getString("content_classification");
                        String city = jsonStation.getString("city");

                        JSONArray jsonArrayStreams = jsonStation.getJSONArray("listen");
                        // Each non-blank city is added to the chip labels once. On the first page
                        // it is appended at the end.
                        if (city != null&&!city.trim().isEmpty()) {
                            if (!FiltredRegions.contains(city))
                                FiltredRegions.add(city);
                        }

                        ArrayList<Stream> Streams = new ArrayList();

                        for (int j = 0; j < jsonArrayStreams.length(); j++) {

                            JSONObject jsonStream = jsonArrayStreams.getJSONObject(j);
                            int LinkId = jsonStream.getInt("link_id");
                            String ListenUrl = jsonStream.getString("listen_url");

                            // Each listen_url is passed through Security.decrypt before the stream
                            // is built.
                            ListenUrl = Security.decrypt(ListenUrl, "YOUR_16_CHAR_KEY");
                            String Bitrate = jsonStream.getString("bitrate");
                            String MediaType = jsonStream.getString("media_type");
                            String isDirect = jsonStream.getString("is_direct");
                            // Each stream records whether this station code and link id are
                            // already in the local favourites.
                            boolean isFav = Database.isStationInFavList(context, StationCode, LinkId);
                            Streams.add(new Stream(LinkId, ListenUrl, Bitrate, MediaType, isDirect, isFav));

                        }
                        StationV2 station = new StationV2(StationId, StationCode, StationName, Slogan,
                                Frequency, Band, Url, Twitter_id, Logo, Location, CountryCode, Description, Email,
                                Phone, Mailing_address, Language, LanguageId, GenreId, GenreName, RegionId, RegionName,
                                Tz, TzOffset, ContentClassification, Streams, null, city,
                                null);


                        // Stations with no streams are left out of the list.
                        if (Streams.size() > 0) {
                            Stations.add(station);
                        }

                    }

                } else {
                    CancelOperation(Database.Error16);
                    return;
                }
                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutTrending.setVisibility(View.GONE);
                    }
                });
                if (dialog != null) dialog.dismiss();
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }

                Log.i("onPostExecute station", "Done:" + Stations.size());
                try {
                    // When no station has streams, the insufficient-data message is shown and the
                    // chip row and bottom loader are hidden.
                    if (Stations.size() == 0) {
                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recycler_view_list.setVisibility(View.GONE);
                                progressBar_Loader.setVisibility(View.GONE);
                                TextView_empty_trending.setText(R.string.Insufficient_data);
                            }
                        });
                    }

                    // Connectivity is checked after the download. With no network the list is not
                    // shown, and Database.Error01 is reported instead.
                    final ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (!Database.isNetworkAvailable(connMgr)) {

                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CancelOperation(Database.Error01);
                                } catch (Exception e) {
                                }
                            }
                        });

                    } else {
                        // Publishing happens on the UI thread: the main adapter is built from the
                        // new Stations, and the chip adapter from the current FiltredRegions.
                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    StationList = Stations;
                                    itemViewStation = new ItemViewStationV2(getActivity(), context, Stations);
                                    recyclerView.setAdapter(itemViewStation);
                                    adapter = new RecyclerViewRegionAdapter(context, FiltredRegions);

                                    adapter.setClickListener(new RecyclerViewRegionAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            // Chip 0 shows every station again and, through
                                            // selectedFirst, turns onScroll paging back on. Any
                                            // other chip filters the list by its label.
                                            if (position==0){
                                                selectedFirst = true;
                                                StationList = Stations;
                                                itemViewStation =new ItemViewStationV2(getActivity(),context,Stations);
                                                recyclerView.setAdapter(itemViewStation);
                                            }else {
                                                filter(adapter.getItem(position));
                                            }
                                        }
                                    });
                                    recycler_view_list.setAdapter(adapter);

                                } catch (Exception e) {
                                }

                            }
                        });
                    }
                    // The panel is hidden here and shown again below only for an empty result, so
                    // an empty page ends with the red message visible.
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayoutTrending.setVisibility(View.GONE);
                        }
                    });
                    if (Stations.size() == 0) {
                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayoutTrending.setVisibility(View.VISIBLE);
                                recycler_view_list.setVisibility(View.GONE);
                                progressBar_Loader.setVisibility(View.GONE);
                                progressbar.setVisibility(View.GONE);
                                TextView_empty_trending.setTextColor(getResources().getColor(R.color.red_400));
                                TextView_empty_trending.setText(R.string.Insufficient_data);

                            }
                        });
                    }
                    if (dialog != null) dialog.dismiss();
                } catch (Exception e) {

                }

            } catch (IOException e) {
                // A network read failure reports Database.Error14. Any other failure, including a
                // missing JSON key, reports Database.Error17.
                Log.i("IOException", "Exception");
                CancelOperation(Database.Error14);
            } catch (Exception e) {
                Log.i("GetStations", "Exception:" + e.getMessage());
                Cancel = true;
                CancelOperation(Database.Error17);

            }
        }
    }

    /**
     * Lists the stations whose new_station contains text, ignoring case; stations with a null
     * new_station never match. For example, "york" matches "New York". The search covers all of
     * Stations, and the current adapter receives the subset through updateList instead of being
     * replaced. selectedFirst is cleared, so onScroll stops paging while a filter is active.
     */
    void filter(String text){
        selectedFirst = false;

        List<StationV2> temp = new ArrayList();
        for(StationV2 d: Stations){
            if (d.new_station!=null) {
                if (d.new_station.toLowerCase().contains(text.toLowerCase())) {
                    temp.add(d);
                    Log.i("filter", d.new_station);
                }
            }
        }
        //update recyclerview
        Log.i("filter", temp.size() + " " + Stations.size());
        StationList = temp;
        itemViewStation.updateList(temp);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("selectedFirst", selectedFirst + "");

        if (selectedFirst) {
            Log.e("loading", loading + "");
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    Page++;
                    Log.e("onScroll COND1 -> page", Page + "");

                }
            }
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {

                Log.e("onScroll COND2 -> page", Page + "");

                loading = true;

                progressBar_Loader.setVisibility(View.VISIBLE);

                new Thread(new Runnable() {
                    public void run() {

                        DownloadStations_Thread2();
                    }
                }).start();

            }
        }
    }

    /**
     * Downloads page Page from trendingURL, appends its stations to Stations, and refreshes the
     * list and chip row on the UI thread. It locks on the fragment like DownloadStations_Thread,
     * so a page fetch waits for a running first-page download to finish. Failures end in
     * CancelOperation2, which keeps the list and shows the retry button.
     */
    private void DownloadStations_Thread2() {
        synchronized (this) {


            try {

                CountryCode = Database.getSavedCountryTrending(context);
                jObj = Database.getJson(Database.trendingURL, "CountryCode", CountryCode, Page);
                // A null response throws here and ends in the generic catch as Database.Error17.
                JSONArray stations = jObj.getJSONArray("Station");
                final int TotalStation = stations.length();


                // An empty page clears loading, so no further pages are requested; a non-empty
                // page allows the next one.
                if (stations.length() == 0) {
                    loading = false;
                } else {
                    loading = true;
                }


                Log.i("Genre", "coooooooooool" + stations.length());

                this.getActivity().runOnUiThread(new Runnable() {

                    public void run() {

                        try {
                            if (dialog != null) {
                                dialog.setIndeterminate(false);
                                dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);

                            }
                        } catch (Exception e) {
                        }

                    }

                });
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }

                // New cities go into a copy, so the list held by the chip adapter on screen is not
                // changed from this thread. The copy reaches the screen through the new adapter
                // built below.
                FiltredRegions = new ArrayList<>(FiltredRegions);
                // Parsed stations are gathered here and only added to Stations on the UI thread,
                // just before the main list is refreshed.
                final ArrayList<StationV2> newStations = new ArrayList<>();
                for (int i = 0; i < stations.length() && !Cancel; i++) {


                    final int progress = (int) (((double) i / TotalStation) * 100);
                    // Update progress
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog != null) {
                                    dialog.setProgress(progress);
                                }
                            } catch (Exception e) {
                            }
                        }

                    });

                    JSONObject jsonStation = stations.getJSONObject(i);
                    Log.e("jsonCountry", jsonStation + "");
                    int StationId = jsonStation.getInt("id");
                    String StationCode = jsonStation.getString("station_code");
                    String StationName = jsonStation.getString("name");
                    String Slogan = jsonStation.getString("slogan");
                    String Frequency = jsonStation.getString("frequency");
                    String Band = jsonStation.getString("band");
                    String Url = jsonStation.getString("url");
                    String Twitter_id = jsonStation.getString("twitter_id");
                    String Logo = jsonStation.getString("logo");
                    String Location = jsonStation.getString("location");
                    String CountryCode = jsonStation.getString("countryCode");
                    String Description = jsonStation.getString("description");
                    String Email = jsonStation.getString("email");
                    String Phone = jsonStation.getString("phone");
                    String Mailing_address = jsonStation.getString("mailing_address");
                    String Language = jsonStation.getString("language");
                    String LanguageId = jsonStation.getString("language_id");
                    String GenreId = jsonStation.getString("genre_id");
                    String GenreName = jsonStation.getString("genre_name");
                    String RegionId = jsonStation.getString("region_id");
                    String RegionName = jsonStation.getString("region_name");
                    String Tz = jsonStation.getString("tz");
                    String TzOffset = jsonStation.getString("tz_offset");
                    String ContentClassification = jsonStation.getString("content_classification");
                    String city = jsonStation.getString("city");

                    JSONArray jsonArrayStreams = jsonStation.getJSONArray("listen");
                    if (city != null&&!city.trim().isEmpty()) {
                        // New cities are inserted at index 1, right after the all-regions label,
                        // so the newest come first. For example, ["All", "A"] plus "B" gives
                        // ["All", "B", "A"].
                        if (!FiltredRegions.contains(city))
                            FiltredRegions.add(1,city);
                    }

                    ArrayList<Stream> Streams = new ArrayList();

                    for (int j = 0; j < jsonArrayStreams.length(); j++) {

                        JSONObject jsonStream = jsonArrayStreams.getJSONObject(j);
                        int LinkId = jsonStream.getInt("link_id");
                        String ListenUrl = jsonStream.getString("listen_url");

                        // Each listen_url is passed through Security.decrypt, as on the first
                        // page.
                        ListenUrl = Security.decrypt(ListenUrl, "DECRYPTION_KEY_PLACEHOLDER");
                        String Bitrate = jsonStream.getString("bitrate");
                        String MediaType = jsonStream.getString("media_type");
                        String isDirect = jsonStream.getString("is_direct");
                        boolean isFav = Database.isStationInFavList(context, StationCode, LinkId);
                        Streams.add(new Stream(LinkId, ListenUrl, Bitrate, MediaType, isDirect, isFav));


                    }
                    StationV2 station = new StationV2(StationId, StationCode, StationName, Slogan, Frequency, Band, Url, Twitter_id, Logo, Location, CountryCode, Description, Email, Phone, Mailing_address, Language, LanguageId, GenreId, GenreName, RegionId, RegionName, Tz, TzOffset, ContentClassification, Streams, null, city, null);


                    // Stations without streams are dropped.
                    if (Streams.size() > 0) {
                        newStations.add(station);

                    }

                }


                this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutTrending.setVisibility(View.GONE);
                    }
                });
                if (dialog != null) dialog.dismiss();
                // A cancel during parsing discards this page and reports Database.Error08 with the
                // retry button.
                if (Cancel) {
                    CancelOperation2(Database.Error08);
                    return;
                }
                try {
                    Log.i("onPostExecute station", "Done:" + Stations.size());
                    if (Stations.size() == 0) ;
                    final ConnectivityManager connMgr = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // With no network the page is discarded, and Database.Error01 is shown with
                    // the retry button.
                    if (!Database.isNetworkAvailable(connMgr)) {

                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CancelOperation2(Database.Error01);
                                } catch (Exception e) {
                                }
                            }
                        });

                    } else {
                        this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Appending and notifying together on the UI thread keeps the
                                    // main list and its adapter in step. The bottom loader is then
                                    // hidden.
                                    Stations.addAll(newStations);
                                    NotifyListView();
                                    StationList = Stations;
                                    progressBar_Loader.setVisibility(View.GONE);
                                    adapter = new RecyclerViewRegionAdapter(context, FiltredRegions);

                                    adapter.setClickListener(new RecyclerViewRegionAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            if (position==0){
                                                StationList = Stations;
                                                selectedFirst = true;
                                                itemViewStation =new ItemViewStationV2(getActivity(),context,Stations);
                                                recyclerView.setAdapter(itemViewStation);
                                            }else {
                                                filter(adapter.getItem(position));
                                            }
                                        }
                                    });
                                    recycler_view_list.setAdapter(adapter);
                                } catch (Exception e) {
                                }

                            }
                        });
                    }
                    this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayoutTrending.setVisibility(View.GONE);
                        }
                    });
                    if (dialog != null) dialog.dismiss();
                } catch (Exception e) {

                }

            } catch (IOException e) {
                // A read failure reports Database.Error14. Anything else, including a missing key
                // or a null response, reports Database.Error17.
                Log.i("IOException", "Exception");
                CancelOperation2(Database.Error14);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("GetStations", "Exception:" + e.getMessage());
                Cancel = true;
                CancelOperation2(Database.Error17);

            }
        }
    }


    /**
     * Failure path for pages after the first. It keeps the loaded list, hides the status panel and
     * the bottom loader, calls Database.ServerSwitcher(context), and shows Message as a toast and
     * in textView_Error. It also shows the retry button, which refetches the same Page. Cancel is
     * reset even when the fragment is detached and nothing is shown.
     */
    final void CancelOperation2(final String Message) {
        if (getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutTrending.setVisibility(View.GONE);
                }
            });
            if (dialog != null) {
                dialog.dismiss();
            }
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Database.ServerSwitcher(context);
                        button_retry_loading.setVisibility(View.VISIBLE);
                        progressBar_Loader.setVisibility(View.GONE);
                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        textView_Error.setVisibility(View.VISIBLE);
                        textView_Error.setText(Message);
                    } catch (Exception e) {
                    }
                }
            });
        }
        Cancel = false;

    }

    /**
     * Cancel operation.
     */
    final void CancelOperation(final String Message) {
        // Failure path for the first page. The message is shown in red in the status panel with
        // the slide-down hint, because recovery here is a swipe refresh. The chip row and both
        // progress bars are hidden.
        if (getActivity() != null) {

            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LinearLayoutTrending.setVisibility(View.GONE);
                }
            });
            if (dialog != null) {
                dialog.dismiss();
            }
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Database.ServerSwitcher(context);
                        progressBar_Loader.setVisibility(View.GONE);
                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        TextView_empty_trending.setVisibility(View.VISIBLE);
                        LinearLayoutTrending.setVisibility(View.VISIBLE);
                        recycler_view_list.setVisibility(View.GONE);
                        progressBar_Loader.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                        TextView_empty_trending.setTextColor(getResources().getColor(R.color.red_400));
                        TextView_empty_trending.setText(Message + " \n" + getString(R.string.slide_down_restart));
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Reset even when the fragment is detached, so the next download does not stop at its
        // first Cancel check.
        Cancel = false;
    }

}
