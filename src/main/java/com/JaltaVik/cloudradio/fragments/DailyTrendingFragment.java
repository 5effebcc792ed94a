/*
 * Fragment that downloads a paged list of trending radio stations for the saved trending country,
 * lists them in a vertical RecyclerView, and lets the user narrow them by city through a
 * horizontal region strip. DownloadStations_Thread loads a page on a worker thread and replaces
 * Stations with it. DownloadStations_Thread2, started by scrolling or the retry button, appends
 * the next page. Both synchronize on the fragment, parse each JSON station and its decrypted
 * streams, and post every view change through runOnUiThread. The shared Page, loading and Cancel
 * fields coordinate paging and cancellation, and failures end in CancelOperation (status panel) or
 * CancelOperation2 (footer with retry).
 */
package com.JaltaVik.cloudradio.fragments;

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

/**
 * Also implements AbsListView.OnScrollListener for onScroll paging, while the RecyclerView uses
 * its own listener set up in onCreateView; both drive the same Page and loading fields.
 */
public class DailyTrendingFragment extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Checked by both loaders before parsing, inside the parse loop and after it; when true they
     * stop and route to a cancel method, and each cancel method sets it back to false at its end.
     */
    static boolean Cancel;
    /**
     * Static so that NotifyListView can reach the current station adapter; it is replaced whenever
     * the full list is shown again.
     */
    static ItemViewStationV2 itemViewStation;
    static int Swither;
    static SingleListViewStation2 singleListViewStation2;
    String Continent;
    String CountryCode;
    String Genre;
    private LinearLayout LinearLayoutMore;
    Intent intent;
    JSONObject jsonObjectDownload;
    String last_stations;
    ProgressBar progressbar;
    int visibleItemCount;
    /**
     * The list currently on screen: Stations when all regions are selected, or the result of
     * filter for one city.
     */
    private List<StationV2> StationList;
    /**
     * Every station loaded so far; DownloadStations_Thread replaces it with a new list, and
     * DownloadStations_Thread2 appends the next page to it on the UI thread.
     */
    ArrayList<StationV2> Stations;
    String Message_Downloading;
    String Message_stations;
    int totalItemCount;
    int pastVisiblesItems;
    RecyclerView recyclerView, recycler_view_list;
    /**
     * Worker thread for DownloadStations_Thread; a new one is created for the initial load and for
     * each tap on the status panel.
     */
    private Thread T;
    /**
     * Receives message and progress updates from both loaders and is dismissed when they finish or
     * cancel.
     */
    ProgressDialog dialog = null;
    Button button_retry_loading;
    LinearLayoutManager mLayoutManager;
    JSONObject jObj = null;
    /**
     * Page index passed to Database.getJson; it starts at 0, the scroll listeners increment it
     * before asking for the next page, and the loaders never reset it.
     */
    int Page = 0;
    /**
     * Item count recorded when onScroll last advanced Page, so Page only advances again after the
     * list has grown past it.
     */
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * Paging gate. The loaders set it to false when a page comes back empty, which stops scroll
     * paging, and to true when the page had stations. The RecyclerView listener clears it while a
     * request is in flight, so one scroll starts only one request.
     */
    private boolean loading = true;
    ProgressBar progressBar_Loader;
    /**
     * Status panel holding TextView_empty_trending; it is shown while the first page loads and
     * after CancelOperation, hidden once stations are shown, and tapping it reloads.
     */
    private LinearLayout LinearLayoutTrending;
    //------------- Gestion des regions -------
    private RecyclerViewRegionAdapter adapter;
    /**
     * Entries of the region strip: index 0 is the all-regions label, and later entries are
     * distinct, non-blank city names taken from loaded stations.
     */
    ArrayList<String> FiltredRegions;
    /**
     * True while the all-regions entry is selected; filter clears it, and onScroll pages only
     * while it is true.
     */
    private boolean selectedFirst;
    // Declaring a Context object
    static Context context;
    private Handler ProgressHandler = new Handler();
    TextView textView_Error;

    SwipeRefreshLayout swipeRefreshLayout, swipeRefreshLayout_no_internet;
    String network;
    TextView TextView_empty_trending;
    Long last_time_stamp = 0L;

    public DailyTrendingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_daily_trending, container, false);

        // Kept in the static context field, which the loader threads and cancel methods use for
        // resources, database calls and toasts.
        context = getActivity();
        jsonObjectDownload = new JSONObject();

        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);


        this.Stations = new ArrayList<>();
        StationList = new ArrayList<>();


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
        LinearLayoutMore = (LinearLayout) view.findViewById(R.id.LinearLayoutMore);

        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);


        progressBar_Loader = (ProgressBar) view.findViewById(R.id.progressBar_Loader);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);


        textView_Error = view.findViewById(R.id.textView_Error);
        TextView_empty_trending = view.findViewById(R.id.TextView_empty_trending);


        LinearLayoutTrending = (LinearLayout) view.findViewById(R.id.LinearLayoutTrending);
        // Tapping the status panel runs DownloadStations_Thread again, which replaces Stations
        // instead of appending to it.
        LinearLayoutTrending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                StartUpDialog();

                T = new Thread(new Runnable() {

                    @Override
                    public void run() {

                        DownloadStations_Thread();
                    }
                });

                if (T != null)

                    if (!T.isAlive()) {
                        T.start();
                    }
            }
        });


        FiltredRegions = new ArrayList<>();
        // The all-regions label sits at index 0 before any station arrives, so both region click
        // handlers can treat position 0 as "show everything".
        FiltredRegions.add(0, getString(R.string.all_regions));

        selectedFirst = true;
        // set up the horizontal regions list
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_list.setLayoutManager(horizontalLayoutManager);


        button_retry_loading = (Button) view.findViewById(R.id.button_retry_loading);
        // Retry calls DownloadStations_Thread2 with Page unchanged, so the page whose request
        // failed is the one fetched again.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Swaps the error text and retry button for the footer spinner while the request
                // runs.
                textView_Error.setVisibility(View.GONE);

                LinearLayoutMore.setVisibility(View.VISIBLE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);

                new Thread(new Runnable() {
                    public void run() {


                        DownloadStations_Thread2();
                    }
                }).start();
            }
        });

        // Stations was created just above, so this branch always runs and the first page starts
        // downloading as soon as the view exists.
        if (this.Stations.size() == 0) {

            // started Download
            // Déclencher le téléchargement

            StartUpDialog();


            T = new Thread(new Runnable() {

                @Override
                public void run() {

                    DownloadStations_Thread();
                }
            });

            if (T != null)

                if (!T.isAlive()) {
                    T.start();
                }
        }


        // Kept in a field because the scroll listener reads the child count, item count and first
        // visible position from it.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Asks for the next page when the user scrolls down and the last item is on screen.
            // Example: 8 visible items starting at position 12 with 20 items in total gives 8 + 12
            // >= 20, so with loading true and Page 0 below Utils.MAXPAGETOLOAD, Page becomes 1 and
            // DownloadStations_Thread2 runs.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.e("loading", "" + loading);
                // Only downward scrolls count, so scrolling back up near the end does not start
                // another request.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && Page < Utils.MAXPAGETOLOAD) {
                            // Cleared before the thread starts so that further scroll events
                            // cannot queue a second request; the loader sets it again from the
                            // size of the page it receives.
                            loading = false;
                            Page++;
                            Log.e("onScroll COND1 -> page", "" + Page);
                            Log.v("...", "Last Item Wow !");
                            // Do pagination.. i.e. fetch new data
                            LinearLayoutMore.setVisibility(View.VISIBLE);
                            progressBar_Loader.setVisibility(View.VISIBLE);


                            new Thread(new Runnable() {
                                public void run() {


                                    DownloadStations_Thread2();
                                }
                            }).start();
                        }
                    }
                }
            }
        });


        return view;
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            Log.i("Step1", "VISBLE");
        } else {
            Log.i("Step1", "NOOOOOOOOT VISBLE");
        }
    }

    //---- loading dialog for first begin ----------

    private void StartUpDialog() {
        // Shows only the status panel; the ProgressDialog is not shown here.
        LinearLayoutTrending.setVisibility(View.VISIBLE);
    }

    /**
     * Called after Stations grows; it asks the static station adapter to redraw and does nothing
     * while no adapter has been built.
     */
    public static void NotifyListView() {

        if (itemViewStation != null) {
            itemViewStation.notifyDataSetChanged();
        }

    }

    /**
     * Loads page Page for the saved trending country and replaces Stations with it. It holds the
     * fragment's monitor, so it never overlaps DownloadStations_Thread2. A null response goes to
     * CancelOperation with Error16, an IOException goes there with Error14, and any other failure
     * raised while fetching or parsing, such as a missing JSON key, goes there with Error17.
     */
    private void DownloadStations_Thread() {

        synchronized (this) {


            final Activity activity = getActivity();
            // Quits before any request if the fragment is detached, because every result is shown
            // through the activity.
            if (activity == null) return;
            activity.runOnUiThread(new Runnable() {
                public void run() {

                    TextView_empty_trending.setText(R.string.loading_daily_trending);

                }
            });

            try {

                String savedURL = Database.trendingURL;

                CountryCode = Database.getSavedCountryTrending(context);

                // Uses the current Page value, which this method never resets, together with the
                // country code saved for trending.
                jObj = Database.getJson(savedURL, "CountryCode", CountryCode, Page);


                if (jObj != null) {
                    JSONArray station = jObj.getJSONArray("Station");

                    int TotalStation = station.length();


                    // An empty page leaves loading false, so the RecyclerView listener stops
                    // asking for more pages; a non-empty page turns it back on.
                    if (station.length() == 0) {

                        loading = false;

                    } else {

                        loading = true;

                    }


                    Log.i("Genre", "coooooooooool" + (station.length()));


                    getActivity().runOnUiThread(new Runnable() {

                        @Override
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


                    // check Cancel task
                    if (Cancel) {

                        // This first cancel check comes after the download but before any parsing,
                        // so a cancel here leaves Stations as it was.
                        CancelOperation(Database.Error08);

                        return;
                    }


                    String sname = "";
                    int id = 0;
                    String station_code = "";
                    String slogan = "";
                    String frequency = "";
                    String band = "";
                    String url = "";
                    String twitter_id = "";
                    String logo = "";
                    String location = "";
                    String countryCode = "";
                    String description = "";
                    String email = "";
                    String phone = "";
                    String mailing_address = "";
                    String language = "";
                    String language_id = "";
                    String genre_id = "";
                    String genre_name = "";
                    String region_id = "";
                    String region_name = "";
                    String tz = "";
                    String tz_offset = "";
                    String content_classification = "";
                    String city = "";

                    // A fresh list replaces Stations, so this method always starts over rather
                    // than appending; the adapter built at the end is bound to this new list.
                    this.Stations = new ArrayList<>();
                    // Stops early once Cancel turns true; stations parsed so far stay in the list.
                    for (int i = 0; i < station.length() && !Cancel; i++) {

                        Double w = (double) i;
                        Double z = (double) station.length();
                        // Percent done before item i: for 20 stations, i = 5 gives 5 / 20 * 100 =
                        // 25, and the last item reports 95.
                        final int progress = (int) ((w / z) * 100);

                        getActivity().runOnUiThread(new Runnable() {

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

                        JSONObject jsonStation = station.getJSONObject(i);

                        Log.e("jsonCountry", "" + jsonStation);

                        // Each get call throws when its key is missing, which abandons the whole
                        // page and leads to the generic catch and Error17.
                        id = jsonStation.getInt("id");
                        station_code = jsonStation.getString("station_code");
                        sname = jsonStation.getString("name");
                        slogan = jsonStation.getString("slogan");
                        frequency = jsonStation.getString("frequency");
                        band = jsonStation.getString("band");
                        url = jsonStation.getString("url");
                        twitter_id = jsonStation.getString("twitter_id");
                        logo = jsonStation.getString("logo");
                        location = jsonStation.getString("location");
                        countryCode = jsonStation.getString("countryCode");
                        description = jsonStation.getString("description");

                        email = jsonStation.getString("email");
                        phone = jsonStation.getString("phone");
                        mailing_address = jsonStation.getString("mailing_address");
                        language = jsonStation.getString("language");
                        language_id = jsonStation.getString("language_id");
                        genre_id = jsonStation.getString("genre_id");
                        genre_name = jsonStation.getString("genre_name");
                        region_id = jsonStation.getString("region_id");
                        region_name = jsonStation.getString("region_name");
                        tz = jsonStation.getString("tz");
                        tz_offset = jsonStation.getString("tz_offset");
                        content_classification = jsonStation.getString("content_classification");
                        //------------ District ------------------------

                        city = jsonStation.getString("city");

                        //------------ Stream Listen -----------------

                        JSONArray Listen = jsonStation.getJSONArray("listen");




                        // Blank city values are skipped, a new city is appended to the end of the
                        // strip after the all-regions entry, and the contains check drops
                        // duplicates.
                        if (city != null && !city.trim().isEmpty()) {
                            if (!FiltredRegions.contains(city)) {
                                FiltredRegions.add(city);
                            }
                        }

                        ArrayList<Stream> streamArrayList = new ArrayList<>();


                        // Builds one Stream for each entry in listen; a station whose listen array
                        // is empty ends up with no streams.
                        for (int st = 0; st < Listen.length(); st++) {

                            JSONObject jsonListen = Listen.getJSONObject(st);

                            int xlink_id = jsonListen.getInt("link_id");
                            // The decrypted address below, not the raw listen_url, is what each
                            // Stream carries.
                            String Dlisten_url = jsonListen.getString("listen_url");
                            // decrypt the stream URL
                            String xlisten_url = Security.decrypt(Dlisten_url, "DECRYPTION_KEY_PLACEHOLDER");
                            String xbitrate = jsonListen.getString("bitrate");
                            String xmedia_type = jsonListen.getString("media_type");
                            String xis_direct = jsonListen.getString("is_direct");
                            // Add Stream
                            boolean isFavorite = Database.isStationInFavList(context, station_code, xlink_id);

                            // The favourite flag is looked up per station code and link id, so two
                            // streams of the same station can differ.
                            Stream stream = new Stream(xlink_id, xlisten_url, xbitrate, xmedia_type, xis_direct, isFavorite);
                            streamArrayList.add(stream);
                        }

                        StationV2 station_new = new StationV2(id, station_code, sname, slogan, frequency, band,
                                url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language,
                                language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification,
                                streamArrayList, null, city, null);


// Adding Stations for Country

                        if (streamArrayList.size() > 0) {

                            // Stations without any stream are left out, so the list can be shorter
                            // than the page received.
                            this.Stations.add(station_new);


                        }


                    }

                    // Saved through Utils.saveTrending whether or not Cancel cut the loop short.
                    Utils.saveTrending(context, Stations);
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LinearLayoutTrending.setVisibility(View.GONE);

                        }
                    });
                    // hide progress dialog
                    if (dialog != null)
                        dialog.dismiss();



                    // check Cancel task
                    if (Cancel) {

                        // Second cancel check, made after saving; the screen is left to
                        // CancelOperation instead of showing the list.
                        CancelOperation(Database.Error08);

                        return;
                    }


                    try {

                        Log.i("onPostExecute station", "Done:" + Stations.size());
                        // An empty result, for example when no station had a stream, hides the
                        // region strip and footer and shows the insufficient-data text; the status
                        // panel is made visible again further down.
                        if (Stations.size() == 0) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    recycler_view_list.setVisibility(View.GONE);
                                    LinearLayoutMore.setVisibility(View.GONE);
                                    progressBar_Loader.setVisibility(View.GONE);
                                    TextView_empty_trending.setText(R.string.Insufficient_data);
                                }
                            });

                        }


                        // Connectivity is checked only after parsing; with no network the list is
                        // not shown and CancelOperation reports Error01 instead.
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (!Database.isNetworkAvailable(connectivityManager)) // if not exist internet connection
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    try {

                                        // This already runs on the UI thread, so the runOnUiThread
                                        // calls inside CancelOperation run their bodies
                                        // immediately.
                                        CancelOperation(Database.Error01);

                                    } catch (Exception e) {
                                    }
                                }
                            });

                        } else {



                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    try {

                                        // Binds a new adapter to the newly built Stations, and
                                        // StationList records that the full list is displayed.
                                        StationList = Stations;
                                        itemViewStation = new ItemViewStationV2(getActivity(), context, Stations);
                                        recyclerView.setAdapter(itemViewStation);


                                        // Set up RegionsList horizontal slide
                                        adapter = new RecyclerViewRegionAdapter(context, FiltredRegions);
                                        // Position 0 restores the full list and re-enables
                                        // onScroll paging; any other position filters by the name
                                        // at that position.
                                        adapter.setClickListener(new RecyclerViewRegionAdapter.ItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {

                                                if (position == 0) {

                                                    selectedFirst = true;
                                                    StationList = Stations;
                                                    itemViewStation = new ItemViewStationV2(getActivity(), context, Stations);
                                                    recyclerView.setAdapter(itemViewStation);

                                                } else {

                                                    String selectedRegion = adapter.getItem(position);

                                                    filter(selectedRegion);

                                                }

                                            }
                                        });

                                        recycler_view_list.setAdapter(adapter);


                                    } catch (Exception e) {
                                    }
                                }
                            });


                        }


                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LinearLayoutTrending.setVisibility(View.GONE);

                            }
                        });

                        // Tasks posted with runOnUiThread from a worker run in the order they were
                        // posted, so this one runs after the hide above. With no stations, the
                        // status panel therefore ends up visible, with the insufficient-data
                        // message in red.
                        if (Stations.size() == 0) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    LinearLayoutTrending.setVisibility(View.VISIBLE);
                                    recycler_view_list.setVisibility(View.GONE);
                                    LinearLayoutMore.setVisibility(View.GONE);
                                    progressBar_Loader.setVisibility(View.GONE);

                                    progressbar.setVisibility(View.GONE);
                                    TextView_empty_trending.setTextColor(getResources().getColor(R.color.red_400));
                                    TextView_empty_trending.setText(R.string.Insufficient_data);
                                }
                            });
                        }

                        if (dialog != null)
                            dialog.dismiss();


                    } catch (Exception e) {

                    }


                } else {

                    // A null JSON response counts as a failed fetch and ends in the status-panel
                    // error with Error16.
                    CancelOperation(Database.Error16);

                }

            } catch (IOException inputofstream) {

                // A network or stream failure during getJson ends here and shows Error14 in the
                // status panel.
                Log.i("IOException", "Exception");

                // not response from server

                CancelOperation(Database.Error14);


            } catch (Exception e) {

                // Cancel is raised before CancelOperation, and CancelOperation sets it back to
                // false at its end.
                Log.i("GetStations", "Exception:" + e.getMessage());

                // Error

                Cancel = true;
                CancelOperation(Database.Error17);


            }
        }

    }


    /**
     * Keeps only stations whose new_station contains the search text, ignoring case; a station
     * with a null new_station never matches. Clearing selectedFirst stops onScroll paging while a
     * region is picked. The result goes to the current adapter through updateList instead of a new
     * adapter. Example: the search "port" keeps a station whose new_station is "Port City".
     */
    void filter(String search) {

        selectedFirst = false;

        List<StationV2> temp = new ArrayList<>();
        for (StationV2 d : Stations) {

            if (d.new_station != null) {
                if (d.new_station.toLowerCase().contains(search.toLowerCase())) {

                    temp.add(d);

                    Log.i("filter", d.new_station);
                }

            }

        }
        Log.i("filter", temp.size() + " " + Stations.size());
        //update recyclerview
        StationList = temp;
        itemViewStation.updateList(temp);
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Paging driven by an AbsListView, active only while the all-regions entry is selected. It
     * first advances Page once the item count has grown past previousTotal. Then, when the visible
     * window reaches the end, it sets loading and fetches. Example: 30 items with 10 visible
     * starting at position 20 gives 30 - 10 <= 20, so DownloadStations_Thread2 starts.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //Do pagination.. i.e. fetch new data

        Log.e("selectedFirst", "" + selectedFirst);
        if (selectedFirst) {


            Log.e("loading", "" + loading);
            if (loading) {
                // Growth in the item count means the last request has arrived: record the new
                // total and move on to the next page.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    Page++;
                    Log.e("onScroll COND1 -> page", "" + Page);

                }
            }


            // Near the end with no request pending: setting loading makes later scroll events skip
            // this block until the count grows.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {


                Log.e("onScroll COND2 -> page", "" + Page);
                loading = true;

                LinearLayoutMore.setVisibility(View.VISIBLE);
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
     * Fetches page Page and appends its stations to Stations, keeping what is already shown. It
     * shares the fragment's monitor with DownloadStations_Thread and reports failures through
     * CancelOperation2, which keeps the list and offers the retry button. New stations are
     * collected in a separate list and added to Stations only on the UI thread, the same thread
     * that redraws the adapter.
     */
    private void DownloadStations_Thread2() {

        synchronized (this) {

            try {

                String savedURL = Database.trendingURL;


                CountryCode = Database.getSavedCountryTrending(context);

                jObj = Database.getJson(savedURL, "CountryCode", CountryCode, Page);
                JSONArray station = jObj.getJSONArray("Station");
                int TotalStation = station.length();


                // Same paging rule as DownloadStations_Thread: an empty page leaves loading false,
                // which ends paging from the RecyclerView listener.
                if (station.length() == 0) {

                    loading = false;

                } else {

                    loading = true;

                }


                Log.i("Genre", "coooooooooool" + (station.length()));


                getActivity().runOnUiThread(new Runnable() {

                    @Override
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


                // check Cancel task
                if (Cancel) {

                    // Cancelled before parsing, so nothing is appended and the footer offers
                    // retry.
                    CancelOperation(Database.Error08);

                    return;
                }


                String sname = "";
                int id = 0;
                String station_code = "";
                String slogan = "";
                String frequency = "";
                String band = "";
                String url = "";
                String twitter_id = "";
                String logo = "";
                String location = "";
                String countryCode = "";
                String description = "";
                String email = "";
                String phone = "";
                String mailing_address = "";
                String language = "";
                String language_id = "";
                String genre_id = "";
                String genre_name = "";
                String region_id = "";
                String region_name = "";
                String tz = "";
                String tz_offset = "";
                String content_classification = "";
                String city = "";

                // Works on a copy, so the list object held by the current region adapter is not
                // changed from this worker thread; the copy is handed to a new adapter on the UI
                // thread.
                FiltredRegions = new ArrayList<>(FiltredRegions);
                // Final so that the UI-thread task below can append it to Stations in one step.
                final ArrayList<StationV2> newStations = new ArrayList<>();

                // A cancel during parsing stops the loop, and the cancel check after it drops the
                // partial newStations.
                for (int i = 0; i < station.length() && !Cancel; i++) {


                    Double w = (double) i;
                    Double z = (double) station.length();
                    final int progress = (int) ((w / z) * 100);

                    getActivity().runOnUiThread(new Runnable() {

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

                    JSONObject jsonStation = station.getJSONObject(i);

                    Log.e("jsonCountry", "" + jsonStation);

                    id = jsonStation.getInt("id");
                    station_code = jsonStation.getString("station_code");
                    sname = jsonStation.getString("name");
                    slogan = jsonStation.getString("slogan");
                    frequency = jsonStation.getString("frequency");
                    band = jsonStation.getString("band");
                    url = jsonStation.getString("url");
                    twitter_id = jsonStation.getString("twitter_id");
                    logo = jsonStation.getString("logo");
                    location = jsonStation.getString("location");
                    countryCode = jsonStation.getString("countryCode");
                    description = jsonStation.getString("description");

                    email = jsonStation.getString("email");
                    phone = jsonStation.getString("phone");
                    mailing_address = jsonStation.getString("mailing_address");
                    language = jsonStation.getString("language");
                    language_id = jsonStation.getString("language_id");
                    genre_id = jsonStation.getString("genre_id");
                    genre_name = jsonStation.getString("genre_name");
                    region_id = jsonStation.getString("region_id");
                    region_name = jsonStation.getString("region_name");
                    tz = jsonStation.getString("tz");
                    tz_offset = jsonStation.getString("tz_offset");
                    content_classification = jsonStation.getString("content_classification");
                    //------------ District ------------------------

                    city = jsonStation.getString("city");

                    //------------ Stream Listen -----------------

                    JSONArray Listen = jsonStation.getJSONArray("listen");


                    if (city != null && !city.trim().isEmpty()) {
                        if (!FiltredRegions.contains(city)) {
                            // Inserted at index 1, right after the all-regions entry, so newer
                            // cities come first: with [all, A], adding B gives [all, B, A].
                            FiltredRegions.add(1, city);
                        }
                    }


                    ArrayList<Stream> streamArrayList = new ArrayList<>();


                    for (int st = 0; st < Listen.length(); st++) {

                        JSONObject jsonListen = Listen.getJSONObject(st);

                        int xlink_id = jsonListen.getInt("link_id");
                        String Dlisten_url = jsonListen.getString("listen_url");
                        // decrypt the stream URL
                        String xlisten_url = Security.decrypt(Dlisten_url, "DECRYPTION_KEY_PLACEHOLDER");
                        String xbitrate = jsonListen.getString("bitrate");
                        String xmedia_type = jsonListen.getString("media_type");
                        String xis_direct = jsonListen.getString("is_direct");
                        // Add Stream
                        boolean isFavorite = Database.isStationInFavList(context, station_code, xlink_id);

                        Stream stream = new Stream(xlink_id, xlisten_url, xbitrate, xmedia_type, xis_direct, isFavorite);
                        streamArrayList.add(stream);
                    }

                    StationV2 station_new = new StationV2(id, station_code, sname, slogan, frequency, band,
                            url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language,
                            language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification,
                            streamArrayList, null, city, null);


// Adding Stations for Country

                    if (streamArrayList.size() > 0) {

                        // Kept only if it has at least one stream, as in DownloadStations_Thread.
                        newStations.add(station_new);


                    }


                }


                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LinearLayoutTrending.setVisibility(View.GONE);

                    }
                });
                // hide progress dialog
                if (dialog != null)
                    dialog.dismiss();


                // check Cancel task
                if (Cancel) {

                    // Cancelled after parsing, so newStations is dropped and the footer offers
                    // retry.
                    CancelOperation2(Database.Error08);

                    return;
                }


                try {


                    Log.i("onPostExecute station", "Done:" + Stations.size());
                    if (Stations.size() == 0) {

                        // we dont have any useful info to be displayed

                    }


                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Without a network the parsed page is dropped and Error01 appears in the
                    // footer.
                    if (!Database.isNetworkAvailable(connectivityManager)) // if not exist internet connection
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                try {

                                    CancelOperation2(Database.Error01);

                                } catch (Exception e) {
                                }
                            }
                        });

                    } else {



                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                try {


                                    // Appended on the UI thread; NotifyListView then asks the
                                    // current station adapter to redraw.
                                    Stations.addAll(newStations);
                                    NotifyListView();
                                    StationList = Stations;
                                    LinearLayoutMore.setVisibility(View.GONE);
                                    progressBar_Loader.setVisibility(View.GONE);
                                    // A new region adapter over the copied FiltredRegions, so
                                    // cities from this page appear in the strip.
                                    adapter = new RecyclerViewRegionAdapter(context, FiltredRegions);
                                    adapter.setClickListener(new RecyclerViewRegionAdapter.ItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {

                                            if (position == 0) {

                                                StationList = Stations;
                                                selectedFirst = true;
                                                itemViewStation = new ItemViewStationV2(getActivity(), context, Stations);
                                                recyclerView.setAdapter(itemViewStation);

                                            } else {

                                                String selectedRegion = adapter.getItem(position);

                                                filter(selectedRegion);

                                            }

                                        }
                                    });

                                    recycler_view_list.setAdapter(adapter);


                                } catch (Exception e) {
                                }
                            }
                        });


                    }


                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LinearLayoutTrending.setVisibility(View.GONE);

                        }
                    });


                    if (dialog != null)
                        dialog.dismiss();


                } catch (Exception e) {

                }


            } catch (IOException inputofstream) {

                // An IOException from the fetch shows Error14 in the footer with the retry button.
                Log.i("IOException", "Exception");

                // not response from server

                CancelOperation2(Database.Error14);


            } catch (Exception e) {

                // Any other failure, such as a missing JSON key, raises Cancel and reports Error17
                // through CancelOperation2, which clears Cancel again.
                e.printStackTrace();

                Log.i("GetStations", "Exception:" + e.getMessage());

                // Error

                Cancel = true;
                CancelOperation2(Database.Error17);


            }
        }

    }

    /**
     * Failure handler for paging: it keeps the loaded list, hides the status panel and spinner,
     * and shows the message in a toast, in textView_Error and beside the retry button.
     * Database.ServerSwitcher is called before the views change.
     */
    final void CancelOperation2(final String Message) {


        // Does nothing on screen when getActivity() returns null, but still resets
        // Cancel.
        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LinearLayoutTrending.setVisibility(View.GONE);

                }
            });
            if (dialog != null)
                dialog.dismiss();

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {

                        Database.ServerSwitcher(context);

                        LinearLayoutMore.setVisibility(View.VISIBLE);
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

        // Cleared so that the next load does not stop at its first cancel check.
        Cancel = false;
    }

    /**
     * Failure handler for a first-page load: it hides the region strip, footer and spinners, and
     * shows the message in a toast and in red in the status panel. It updates nothing on screen
     * when the fragment is detached, but clears Cancel in every case.
     */
    final void CancelOperation(final String Message) {


        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    LinearLayoutTrending.setVisibility(View.GONE);

                }
            });
            if (dialog != null)
                dialog.dismiss();

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {

                        Database.ServerSwitcher(context);

                        LinearLayoutMore.setVisibility(View.GONE);
                        progressBar_Loader.setVisibility(View.GONE);

                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        TextView_empty_trending.setVisibility(View.VISIBLE);
                        // The status panel is made visible again after the hide posted above, and
                        // tapping it reloads.
                        LinearLayoutTrending.setVisibility(View.VISIBLE);


                        recycler_view_list.setVisibility(View.GONE);
                        LinearLayoutMore.setVisibility(View.GONE);
                        progressBar_Loader.setVisibility(View.GONE);

                        progressbar.setVisibility(View.GONE);
                        TextView_empty_trending.setTextColor(getResources().getColor(R.color.red_400));
                        // Example: message M becomes M followed by " \n" and the
                        // slide_down_restart text, so the hint sits on its own line.
                        TextView_empty_trending.setText(Message + " \n" + getString(R.string.slide_down_restart));

                    } catch (Exception e) {

                    }

                }
            });
        }

        // Cleared on every path, as in CancelOperation2, so the next load starts without a cancel
        // pending.
        Cancel = false;
    }

}
