/*
 * Shows the radio stations of a region or city in a vertical list that loads further pages as it
 * scrolls, with a horizontal strip of cities above it that changes the filter. onCreate reads the
 * filter and title from the intent extras, builds the views, and starts a background thread
 * running DownloadStations_Thread for the first page under a progress dialog, while taskCities
 * fetches the cities on a single-thread executor. Scrolling to the end starts
 * DownloadStations_Thread2, which fetches the next Page and appends it to the shown list. Both
 * download methods share Page, loading, jObj, Stations and the static Cancel flag, and report
 * failures through CancelOperation or CancelOperation2, which also call Database.ServerSwitcher.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.CitiesAdapter;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.ItemViewStationV2;
import com.JaltaVik.cloudradio.adapters.SingleListViewStation2;
import com.JaltaVik.cloudradio.data.City;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paging for the RecyclerView is driven by the listener added in onCreate; the AbsListView
 * callbacks below follow their own loading logic on the same Page and loading fields.
 */
public class StationActivity3 extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * Prefix and suffix placed around the station count in the dialog message, e.g.
     * Message_Downloading + 25 + " " + Message_stations.
     */
    String Message_Downloading, Message_stations;
    /**
     * Entries for the city strip. Index 0 is the "all stations" entry added in onCreate, and
     * taskCities appends fetched cities after it, so click position 0 always means the region
     * filter.
     */
    ArrayList<City> Cities;
    private LinearLayout LinearLayout_noData;
    LinearLayoutManager mLayoutManager;
    /**
     * Created in onCreate, configured and shown by StartUpDialog, and dismissed by the download
     * methods, CancelOperation, CancelOperation2, onPause and onDestroy.
     */
    ProgressDialog dialog = null;
    /**
     * Last station response, shared by both download methods; when both region_id and CityCode are
     * set, the city response replaces the region one before parsing.
     */
    JSONObject jObj = null;
    /**
     * Static, so every instance of this activity shares one worker thread and city loads run one
     * after another in submission order.
     */
    private static final Executor mExectuor = Executors.newSingleThreadExecutor();

    // UI
    RecyclerView recycler_view_list;
    static SingleListViewStation2 singleListViewStation2;
    private Handler ProgressHandler = new Handler();
    ProgressBar progressBar_Loader;
    Button button_retry_loading;
    TextView textView_Error;
    private Button btn_refresh;
    // Pagination
    RecyclerView recyclerView;
    /**
     * Page index passed to Database.getJson; reset to 0 when a city is picked, incremented before
     * each next-page load, and kept across instance-state saves.
     */
    int Page = 0;
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * For the RecyclerView listener, true means another page may be requested; it is cleared when
     * a request starts and each download sets it back to whether the fetched page held any
     * stations, so an empty page stops further paging.
     */
    private boolean loading = true;
    /**
     * Backing list of itemViewStation; DownloadStations_Thread adds into it directly,
     * DownloadStations_Thread2 appends on the UI thread.
     */
    ArrayList<StationV2> Stations;
    /**
     * Static so NotifyListView can refresh the list without an activity reference.
     */
    static ItemViewStationV2 itemViewStation;
    /**
     * region_id and CityCode select the request URL; after a city click only one is non-empty.
     * savedRegionCode keeps the region from the intent so the "all stations" entry can restore it.
     */
    String  region_id, CityCode, savedRegionCode, bar_title;
    /**
     * visibleItemCount, totalItemCount and pastVisiblesItems are written by the RecyclerView
     * scroll listener on each downward scroll.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * Static and set in onCreate; background threads, the dialog and onDestroy use it for toasts,
     * system services and Database calls.
     */
    static Context context;
    /**
     * Shared stop flag, checked before each station or city is parsed. The dialog's Cancel button
     * sets it; CancelOperation, CancelOperation2 and onCreate clear it.
     */
    static boolean Cancel = false;
    String Genre;
    private WeakReference<StationActivity3> openActivityWeakRef;

    /**
     * Dismisses the dialog so its window does not outlive the activity, then trims the cache; any
     * exception from trimming is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null)
            dialog.dismiss();
        try {
            Database.trimCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * finish() runs first, then the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Saves the loaded stations, Page and the selected city row so onCreate can rebuild the list
     * and skip the first download after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList("listview_state", Stations);
        savedInstanceState.putInt("Page", Page);
        savedInstanceState.putInt("row_index", CitiesAdapter.row_index);
    }

    /**
     * Dismissing here keeps the dialog from staying attached while the activity is not in front; a
     * running download keeps going.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Two phases share loading: once the item count has grown past previousTotal the page is
     * counted and Page incremented; then, when the last item is visible, the next page starts.
     * Example: total 20, visible 8, first visible 12 gives 20 - 8 = 12 <= 12, so a load starts.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("loading", "" + loading);
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
            Page++;
            Log.e("onScroll COND1 -> page", "" + Page);
        }
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
            Log.e("onScroll COND2 -> page", "" + Page);

            loading = true;

            progressBar_Loader.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadStations_Thread2();
                }
            })
                    .start();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Null-safe refresh of the shared adapter, callable from other classes.
     */
    public static void NotifyListView() {
        if (itemViewStation != null) {
            itemViewStation.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Trimming happens before any view or download setup.
        try {
            // Exceptions are logged and ignored.
            Database.trimCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        context = this;
        // Cancel is static, so a Cancel pressed in an earlier instance could still be set; without
        // this reset the new download would stop at its first station.
        Cancel = false;
        Cities = new ArrayList<>();
        // The "all stations" entry uses "0" for both ids; only its position is checked in the
        // click listener.
        City city = new City("0","0",getString(R.string.all_stations));
        Cities.add(0,city);
        openActivityWeakRef = new WeakReference<>(this);
        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);
        // The station layout is inflated into BaseActivity's Container view, and the shared footer
        // is hidden when present.
        LinearLayout container = (LinearLayout) findViewById(R.id.Container);
        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.footerLinearLayout);
        if (footerLayout != null) {
            footerLayout.setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.station_layout2, container);
        // Replaces the drawer icon with a back arrow that closes this activity.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Reset before the extras are read so a restored state can replace it below.
        Stations = new ArrayList<>();
        context = this;
        dialog = new ProgressDialog(context,R.style.DialogBoxStyle);

        // 1 - Get bundle data
        CityCode = getIntent().getExtras().getString("city_id") == null  ? "" : getIntent().getExtras().getString("city_id");
        region_id = getIntent().getExtras().getString("region_id") == null  ? "" : getIntent().getExtras().getString("region_id");
        bar_title = getIntent().getExtras().getString("region_name") == null   ? "Stations" : getIntent().getExtras().getString("region_name");
        setTitle(bar_title);
        savedRegionCode = region_id;

        // 2 - Find views

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        // Cities scroll horizontally; the stations list gets its own vertical manager further
        // down.
        LinearLayoutManager listManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_list = (RecyclerView) rootView.findViewById(R.id.recycler_view_list);
        recycler_view_list.setLayoutManager(listManager);
        progressBar_Loader = (ProgressBar) rootView.findViewById(R.id.progressBar_Loader);
        textView_Error = (TextView) rootView.findViewById(R.id.textView_Error);
        button_retry_loading = (Button) rootView.findViewById(R.id.button_retry_loading);
        LinearLayout_noData = (LinearLayout) rootView.findViewById(R.id.LinearLayout_noData);
        btn_refresh = (Button) rootView.findViewById(R.id.btn_refresh);
        // When state was saved, the adapter is rebuilt from the restored list, and a non-empty
        // list skips the first download below.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            Stations = savedInstanceState.getParcelableArrayList("listview_state");

            if (Stations != null){
                Log.i("STATIONS", "" + Stations.size());
                itemViewStation = new ItemViewStationV2(this ,context, Stations);
                recyclerView.setAdapter(itemViewStation);
            }else{
                Log.i("STATIONS", "NUUUUUUUUUUL");
            }
            Page = savedInstanceState.getInt("Page");
            // row_index is a static field of CitiesAdapter, so it is restored or reset here to
            // match this activity's selection.
            CitiesAdapter.row_index = savedInstanceState.getInt("row_index");
        }else{
            CitiesAdapter.row_index = 0;
        }

        // Picking a city starts a fresh first-page download. Position 0 restores the region filter
        // and clears CityCode; any other position filters by that city and clears region_id.
        // Example: position 3 with city_id "17" sets CityCode "17" and region_id "", so only the
        // city URL is requested. Stations is replaced so the new adapter shows only the new
        // results.
        CitiesAdapter.setClickListener(new CitiesAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CityCode = Cities.get(position).city_id;
                Page = 0;
                Stations = new ArrayList<>();
                if (position == 0){
                    CityCode = "";
                    region_id = savedRegionCode;
                }else{
                    region_id = "";
                }

                StartUpDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadStations_Thread();
                    }
                })
                        .start();

            }
        });

        // Retry re-runs the next-page download for the current Page after hiding the error views.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView_Error.setVisibility(View.GONE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadStations_Thread2();
                    }
                })
                        .start();
            }
        });

        // Only an empty list triggers the first download, so a restored list is not fetched again.
        if (Stations.size() == 0) {
            StartUpDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadStations_Thread();
                }
            })
                    .start();
        }

        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.e("loading", "" + loading);

                // Only downward scrolls are checked. When the first visible position plus the
                // child count reaches the item count and Page is below Utils.MAXPAGETOLOAD,
                // loading is cleared to block repeat requests until the download finishes.
                // Example: 10 children, first visible 40, 50 items gives 50 >= 50, so page Page+1
                // loads.
                if(dy > 0){
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading)
                    {
                        if ( (visibleItemCount + pastVisiblesItems) >= totalItemCount && Page < Utils.MAXPAGETOLOAD)
                        {
                            loading = false;
                            Page++;
                            Log.e("onScroll COND1 -> page", "" + Page);
                            Log.v("...", "Last Item Wow !");
                            progressBar_Loader.setVisibility(View.VISIBLE);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadStations_Thread2();
                                }
                            })
                                    .start();
                        }
                    }
                }
            }
        });

        // Cities load in parallel with the first station download.
        citiesLoader();
    }
/*
    Progress dialog shown while stations are downloaded
    */
    private void StartUpDialog() {
        // The dialog starts indeterminate until the station count is known, and
        // setCancelable(false) keeps back and outside taps from closing it. Its Cancel button sets
        // Cancel so running parse loops stop at the next item, then closes the activity.
        dialog.setTitle(getResources().getString(R.string.StationActivity_loading));
        dialog.setMessage(getResources().getString(R.string.StationActivity_please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.StationActivity_Cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Toast.makeText(context, getResources().getString(R.string.StationActivity_please_wait), Toast.LENGTH_LONG).show();
                        Cancel = true;
                        if (d != null) {
                            d.dismiss();
                        }
                        finish();

                    }
                });
        dialog.show();
    }

    /**
     * Reports a failed first-page load. The dialog is dismissed on the calling thread; the rest
     * runs on the UI thread: switch server, hide the loader, toast, and show the no-data panel.
     * messageKind 0 sets the "unable to connect" button text, 1 sets "no stations found", and
     * other values leave the text as it was. Cancel is cleared right after posting, before that UI
     * work has run.
     */
    final void CancelOperation(final String Message, int messageKind) {
        if (dialog != null) dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // this FUNC CHANGE SERVER
                    Database.ServerSwitcher(context);

                    // this IS LISTVIEW EMPTY +  progressbar
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    LinearLayout_noData.setVisibility(View.VISIBLE);
                    switch (messageKind){
                        case 0: btn_refresh.setText(R.string.unable_connect_try_again);break;
                        case 1:btn_refresh.setText(R.string.no_stations_found);break;
                    }
                } catch (Exception e) {
                }
            }
        });
        Cancel = false;
    }

    /**
     * Paging counterpart of CancelOperation: it keeps the list visible and shows the retry button
     * and error text instead of the no-data panel.
     */
    final void CancelOperation2(final String Message) {
        if (dialog != null) dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // this FUNC CHANGE SERVER
                    Database.ServerSwitcher(context);

                    // this IS LISTVIEW EMPTY +  progressbar
                    button_retry_loading.setVisibility(View.VISIBLE);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);
                } catch (Exception e) {
                }
            }
        });
        Cancel = false;
    }

    /**
     * Fetches and parses the first page of stations for the current filter. Both download methods
     * synchronize on the activity, so a first-page load and a page append never run at the same
     * time.
     */
    private void DownloadStations_Thread() {
        synchronized (this) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        LinearLayout_noData.setVisibility(View.GONE);

                    } catch (Exception e) {
                    }
                }
            });
            try {
                // A non-empty maintenance message ends the load with only a toast, so no server
                // switch happens and the no-data panel stays hidden.
                String Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });

                    if (dialog != null) dialog.dismiss();
                    return;
                }


                // 2 - Get Data By Region | CityCode
                if (!region_id.isEmpty()) {
                    jObj = Database.getJson(Database.StationURLByRegion2,"regionCode",region_id,Page);
                    if (jObj == null) {
                        CancelOperation(Database.Error16,0);
                        return;
                    }
                }
                if (!CityCode.isEmpty()) {
                    jObj = Database.getJson(Database.StationURLByCity2,"CityCode",CityCode,Page);
                    if (jObj == null) {
                        CancelOperation(Database.Error16,0);
                        return;
                    }
                }
                // Start Parsing JSON DATA

                JSONArray Jarray_ = jObj.getJSONArray("Station");

                // An empty page clears loading, which stops the scroll listener from asking for
                // more pages.
                final int TotalStation = Jarray_.length();
                if(TotalStation == 0){
                    loading = false;
                }else{
                    loading = true;
                }
                Log.i("Genre", "coooooooooool" + Jarray_.length());

                // Notify The user
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                        } catch (Exception e) {
                        }
                    }
                });
                StationV2 station;
                // Start Split JSON Array
                for (int i = 0; i < Jarray_.length(); i++) {

                    // 3.1 - Check Cancellation
                    if (Cancel) {
                        break;
                    }
                    // 3.2 - Progress Dialog Built
                    final int progress = (int) (((double) i / (double) Jarray_.length()) * (double) 100);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // 3.3 - Get Station object , current

                    JSONObject e = Jarray_.getJSONObject(i);

                    // The integer id is kept as text here and turned back into an Integer when the
                    // StationV2 is built.
                    String id = e.getInt("id") + "";
                    String station_code = e.getString("station_code");
                    String name = e.getString("name");
                    String slogan = e.getString("slogan");
                    String frequency = e.getString("frequency");
                    String band = e.getString("band");
                    String url = e.getString("url");
                    String twitter_id = e.getString("twitter_id");
                    String logo = e.getString("logo");
                    String location = e.getString("location");
                    String countryCode = e.getString("countryCode");
                    String description = e.getString("description");
                    String email = e.getString("email");
                    String phone = e.getString("phone");
                    String mailing_address = e.getString("mailing_address");
                    String language = e.getString("language");
                    String language_id = e.getString("language_id");
                    String genre_id = e.getString("genre_id");
                    String genre_name = e.getString("genre_name");
                    // This region_id is the station's own field and shadows the activity's filter
                    // field only inside the loop, so the filter is not changed.
                    String region_id = e.getString("region_id");
                    String region_name = e.getString("region_name");
                    String tz = e.getString("tz");
                    String tz_offset = e.getString("tz_offset");
                    String content_classification = e.getString("content_classification");

                    // 3.4 - Get Station listen entries
                    JSONArray JListenArray = e.getJSONArray("listen");
                    ArrayList<Stream> listen = new ArrayList<>();

                    // 3.5 - Split Listen Array
                    for (int il = 0; il < JListenArray.length(); il++) {

                        JSONObject eListen = JListenArray.getJSONObject(il);
                        int link_id = eListen.getInt("link_id");
                        String lis = eListen.getString("listen_url");
                        // Each listen_url is passed through Security.decrypt before it is stored
                        // in the Stream.
                        String Lis = Security.decrypt(lis,"DECRYPT_KEY_HERE");

                        String bitrate = eListen.getString("bitrate");
                        String media_type = eListen.getString("media_type");
                        String is_direct = eListen.getString("is_direct");


                        // Favourite state is looked up per stream, by station_code and link_id.
                        boolean fav = Database.isStationInFavList(context, station_code, link_id);
                        listen.add(new Stream(link_id,Lis,bitrate,media_type,is_direct,fav));

                    }
                    station = new StationV2(Integer.valueOf(id),station_code,name,slogan,frequency,band,url,twitter_id,logo,location,countryCode,description,email,phone,mailing_address,language,language_id,genre_id,genre_name,region_id,region_name,tz,tz_offset,content_classification,listen,null);
                    // 3.6 - Add it to Stations Array
                    // If station has at least one stream, it will be added to the array
                    if (listen.size() > 0) {

                        Stations.add(station);
                    }
                }

                // The dialog is dismissed as soon as parsing ends, whether all items were read or
                // Cancel broke the loop.
                if (dialog != null) dialog.dismiss();

            } catch (IOException e) {
                Log.i("IOException", "Exception");
                CancelOperation(Database.Error14,0);
                return;
            } catch (Exception e) {
                Log.i("GetStations", "Exception");
                Cancel = true;
                CancelOperation(Database.Error17,0);
                return;
            }
            try {
                Log.i("onPostExecute station  ", "Done:" + Stations.size());
                // An empty result reports "no stations found" but does not return, so the network
                // check and adapter setup below still run.
                if (Stations.size() == 0) {
                    CancelOperation(Database.Error15,1);
                }

                // Check Internet connectivity
                ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Without a network the error is shown instead of the list; otherwise a new
                // adapter is built, since Stations may be a new list after a city click.
                if (!Database.isNetworkAvailable(connectivityMgr)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                CancelOperation(Database.Error01,0);

                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                itemViewStation = new ItemViewStationV2(StationActivity3.this,context, Stations);
                                recyclerView.setAdapter(itemViewStation);

                            } catch (Exception e) {
                            }
                        }
                    });
                }

                // 2.1 - Dismiss dialog
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Loads the next Page and appends to Stations without replacing the adapter. It refreshes
     * through itemViewStation and reports errors through the retry UI.
     */
    private void DownloadStations_Thread2() {
        synchronized (this) {
            // newStations collects only this page. shownStations holds the list that is current
            // when the load starts, so the append goes to that list even if Stations is reassigned
            // meanwhile.
            final ArrayList<StationV2> newStations = new ArrayList<>();
            final ArrayList<StationV2> shownStations = Stations;


            try {
                String Message = Database.CheckMaintenance(Database.StationsSearch2);
                // Unlike the first-page path, a maintenance message here goes through
                // CancelOperation2, which also switches server and shows the retry views.
                if (Message.length() > 0) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                CancelOperation2(Message);
                            } catch (Exception e) {
                            }
                        }
                    });

                    if (dialog != null) dialog.dismiss();
                    return;
                }



                // 2 - Get Data By Region | CityCode
                if (!region_id.isEmpty()) {
                    jObj = Database.getJson(Database.StationURLByRegion2,"regionCode",region_id,Page);
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }
                if (!CityCode.isEmpty()) {
                    jObj = Database.getJson(Database.StationURLByCity2,"CityCode",CityCode,Page);
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }
                // Start Parsing JSON DATA

                JSONArray Jarray_ = jObj.getJSONArray("Station");
                final int TotalStation = Jarray_.length();
                // Same rule as the first-page load: an empty page stops further paging.
                if(TotalStation == 0){
                    loading = false;
                }else{
                    loading = true;
                }


                // Notify The user
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                        } catch (Exception e) {
                        }
                    }
                });
                StationV2 station;
                // Start Split JSON Array
                for (int i = 0; i < Jarray_.length(); i++) {

                    // 3.1 - Check Cancellation
                    if (Cancel) {
                        break;
                    }
                    // 3.2 - Progress Dialog Built
                    final int progress = (int) (((double) i / (double) Jarray_.length()) * (double) 100);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception e) {
                            }
                        }
                    });

                    // 3.3 - Get Station object , current

                    JSONObject e = Jarray_.getJSONObject(i);

                    String id = e.getInt("id") + "";
                    String station_code = e.getString("station_code");
                    String name = e.getString("name");
                    String slogan = e.getString("slogan");
                    String frequency = e.getString("frequency");
                    String band = e.getString("band");
                    String url = e.getString("url");
                    String twitter_id = e.getString("twitter_id");
                    String logo = e.getString("logo");
                    String location = e.getString("location");
                    String countryCode = e.getString("countryCode");
                    String description = e.getString("description");
                    String email = e.getString("email");
                    String phone = e.getString("phone");
                    String mailing_address = e.getString("mailing_address");
                    String language = e.getString("language");
                    String language_id = e.getString("language_id");
                    String genre_id = e.getString("genre_id");
                    String genre_name = e.getString("genre_name");
                    String region_id = e.getString("region_id");
                    String region_name = e.getString("region_name");
                    String tz = e.getString("tz");
                    String tz_offset = e.getString("tz_offset");
                    String content_classification = e.getString("content_classification");

                    // 3.4 - Get Station listen entries
                    JSONArray JListenArray = e.getJSONArray("listen");
                    ArrayList<Stream> listen = new ArrayList<>();

                    // 3.5 - Split Listen Array
                    for (int il = 0; il < JListenArray.length(); il++) {

                        JSONObject eListen = JListenArray.getJSONObject(il);
                        int link_id = eListen.getInt("link_id");
                        String lis = eListen.getString("listen_url");
                        String Lis = Security.decrypt(lis,"DECRYPT_KEY_HERE");

                        String bitrate = eListen.getString("bitrate");
                        String media_type = eListen.getString("media_type");
                        String is_direct = eListen.getString("is_direct");


                        boolean fav = Database.isStationInFavList(context, station_code, link_id);
                        listen.add(new Stream(link_id,Lis,bitrate,media_type,is_direct,fav));

                    }
                    station = new StationV2(Integer.valueOf(id),station_code,name,slogan,frequency,band,url,twitter_id,logo,location,countryCode,description,email,phone,mailing_address,language,language_id,genre_id,genre_name,region_id,region_name,tz,tz_offset,content_classification,listen,null);
                    // 3.6 - Add it to Stations Array
                    // If station has at least one stream, it will be added to the array
                    if (listen.size() > 0) {

                        newStations.add(station);
                    }
                }

                if (dialog != null) dialog.dismiss();

            } catch (IOException e) {
                Log.i("IOException", "Exception");
                CancelOperation2(Database.Error14);
                return;
            } catch (Exception e) {
                Log.i("GetStations", "Exception");
                Cancel = true;
                CancelOperation2(Database.Error17);
                return;
            }
            try {
                Log.i("onPostExecute station  ", "Done:" + Stations.size());
                // The empty-result error appears only when nothing has been loaded at all; an
                // empty later page just stops paging.
                if (Stations.size() + newStations.size() == 0) {
                    CancelOperation2(Database.Error15);
                }

                // Check Internet connectivity
                ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!Database.isNetworkAvailable(connectivityMgr)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                CancelOperation2(Database.Error01);

                            } catch (Exception e) {
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                progressBar_Loader.setVisibility(View.GONE);

                                // The append and refresh run together on the UI thread, so the
                                // adapter never sees the list change off that thread.
                                // itemViewStation must already exist, set by the first download or
                                // the state restore.
                                shownStations.addAll(newStations);
                                itemViewStation.notifyDataSetChanged();

                            } catch (Exception e) {
                            }
                        }
                    });
                }

                // 2.1 - Dismiss dialog
                if (dialog != null) dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * On success the fetched cities go into a CitiesAdapter on the horizontal strip; a failure is
     * ignored and the strip stays empty. With no executor given, both listeners run on the main
     * thread.
     */
    private void citiesLoader() {
        taskCities()
                .addOnSuccessListener(new OnSuccessListener<ArrayList<City>>() {
                    @Override
                    public void onSuccess(final ArrayList<City> Cities) {

                        CitiesAdapter adapter = new CitiesAdapter(context, Cities );
                        recycler_view_list.setAdapter(adapter);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(final Exception e) {

                    }
                });
    }

    /**
     * Runs on mExectuor: fetches cities for region_id and the current Page, calls
     * Database.GetCurrentAvailableLanguage, and appends each city to the Cities field, returning
     * that list. Example: a response with three cities gives four entries, with "all stations"
     * first. Cancel stops the loop early and returns what was added so far.
     */
    private Task<ArrayList<City>> taskCities() {
        Task<ArrayList<City>> task = Tasks.call(mExectuor, new Callable<ArrayList<City>>() {
            @Override
            public ArrayList<City> call() throws Exception {

                JSONObject jObj = Database.getJson(Database.CitiesURL, "region_id", region_id,Page);
                JSONArray Jarray_ = jObj.getJSONArray("cities");

                Database.GetCurrentAvailableLanguage();

                // Start Split JSON Array
                for (int i = 0; i < Jarray_.length(); i++) {

                    // 3.1 - Check Cancellation
                    if (Cancel) {
                        break;
                    }

                    JSONObject e = Jarray_.getJSONObject(i);
                    String city_id = e.getString("city_id");
                    String regio_idd = e.getString("region_id");
                    String Name = e.getString("city");

                    Log.i("City ", Name + " Regio_id " + regio_idd + " City_id " + city_id);
                    City city = new City(city_id, regio_idd, Name);
                    Cities.add(city);

                }
                return Cities;
            }
        });

        return task;
    }


    /**
     * Runnable that reports Database.Error02 through CancelOperation with kind 0; it holds a
     * strong reference to the activity for as long as it is queued.
     */
    static class Error02WithKindRunnable implements Runnable {
        final StationActivity3 activity;
        Error02WithKindRunnable(StationActivity3 activity) {
            this.activity = activity;
        }
        public void run() {
            try {
                activity.CancelOperation(Database.Error02,0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as Error02WithKindRunnable but reports through CancelOperation2, showing the retry
     * views.
     */
    static class Error02Runnable implements Runnable {
        final StationActivity3 activity;
        Error02Runnable(StationActivity3 activity) {
            this.activity = activity;
        }
        public void run() {
            try {
                activity.CancelOperation2(Database.Error02);
            } catch (Exception e) {
            }
        }
    }
}
