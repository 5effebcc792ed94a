/*
 * Shows a paged list of radio stations, filtered by whichever of the intent extras countryname,
 * genre, network, last_stations or lang_id are non-empty. onCreate starts DownloadStations_Thread
 * on a background thread for the first page behind a progress dialog; it fills the list on that
 * thread and then installs a new adapter on the UI thread. Scrolling to the end bumps Page and
 * runs DownloadStations_Thread2, which appends each parsed station on the UI thread and notifies
 * the adapter. Both loaders hold the activity's monitor, share jObj, Page, loading and the static
 * Cancel flag, and report failures through CancelOperation or CancelOperation2, which post their
 * UI work to the main thread.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.ItemViewStationV2;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.LastStationChecker;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationActivity extends BaseActivity {
    /**
     * Backing list of the adapter. The first-page loader fills it on its own thread before an
     * adapter is attached, and the paging loader appends to it only on the UI thread. It is saved
     * and restored across recreation.
     */
    ArrayList<StationV2> Stations;
    /**
     * Set by the dialog's cancel button and by each loader's generic exception path, and checked
     * before every station so the parse loop can stop early. Static, so every instance of this
     * activity shares it; CancelOperation and CancelOperation2 reset it to false.
     */
    static boolean Cancel = false;
    Intent intent;
    /**
     * Static and reassigned in onCreate, so it refers to the most recently created instance;
     * toasts, Database calls and LastStationChecker all use it.
     */
    static Context context;
    private Thread T;
    private Handler ProgressHandler = new Handler();
    /**
     * Holds the "timestamp" entry that is encrypted and sent with the last_stations request.
     */
    JSONObject jsonObjectDownload;
    ProgressDialog dialog = null;
    /**
     * Latest response. Each non-empty filter issues its own request and overwrites it, so when
     * several filters are set the last one checked decides the list. If every filter is empty it
     * keeps its earlier value; on a first load that is null, and the getJSONArray call then throws
     * and is reported as Error17.
     */
    JSONObject jObj = null;
    /**
     * Static adapter that NotifyListView refreshes; it is replaced whenever a restored or freshly
     * loaded list gets a new adapter.
     */
    static ItemViewStationV2 itemViewStation;
    static int Swither = 0;
    RecyclerView recyclerView;
    private LinearLayout LinearLayout_noData;
    private Button btn_refresh;
    LinearLayoutManager mLayoutManager;
    /**
     * Page index sent with every request. It starts at 0, is incremented before each
     * scroll-triggered load, stays below Utils.MAXPAGETOLOAD, and is saved in the instance state.
     */
    int Page = 0;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * Cleared when a scroll load starts and when a response holds zero stations; set again only
     * when a response holds stations. After a failed page it stays false, so further scrolling
     * requests nothing until a retry succeeds.
     */
    private boolean loading = true; // True while a further page may be requested.
    /**
     * Filter values copied from the intent extras, each defaulting to an empty string when the
     * extra is missing; a non-empty value selects the request the loaders issue.
     */
    String CountryCode;
    String Genre;
    String network;
    String last_stations;
    String lang_id;
    String Continent;
    /**
     * Text placed before and after the station count in the progress dialog message.
     */
    String Message_Downloading;
    String Message_stations;
    ProgressBar progressBar_Loader;
    Button button_retry_loading;
    TextView textView_Error;

    private WeakReference<StationActivity> openActivityWeakRef;

    /**
     * Timestamp taken from the last_stations response in DownloadStations_Thread. It is persisted
     * on pause and destroy only when positive, so the initial 0 means nothing has been received
     * yet.
     */
    Long last_time_stamp = 0L;

    /**
     * Static so loader runnables can refresh the current adapter; it does nothing before an
     * adapter exists. It must run on the UI thread, where every append happens.
     */
    public static void NotifyListView() {
        if (itemViewStation != null) {
            itemViewStation.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: dismiss the dialog, trim the cache, then persist the timestamp for
        // the next last_stations request.
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            // Uses the static context, which may belong to a newer instance if one was created
            // before this one is destroyed.
            Database.trimCache(context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (last_time_stamp > 0) {
            LastStationChecker.saveLastCheck(context, last_time_stamp);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the list and page lets recreation rebuild the adapter without downloading again;
        // putParcelableArrayList requires StationV2 to be Parcelable.
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("listview_state", Stations);
        outState.putInt("Page", Page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Cache is trimmed before any download starts.
            Database.trimCache(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("StationActivty", "StationActivty");
        context = this;
        openActivityWeakRef = new WeakReference<StationActivity>(this);
        jsonObjectDownload = new JSONObject();
        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);

        // The station layout is inflated into the Container of the inherited layout; with a root
        // given, inflate attaches the layout and returns that root, so the lookups on v below
        // search the whole Container.
        LinearLayout Container = (LinearLayout) findViewById(R.id.Container);
        LinearLayout footerLinearLayout = (LinearLayout) findViewById(R.id.footerLinearLayout);
        if (footerLinearLayout != null) {
            footerLinearLayout.setVisibility(View.GONE);
        }
        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.station_layout, Container);
        // Turns the drawer toggle into a back arrow: the navigation click finishes this activity
        // instead of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        Stations = new ArrayList<StationV2>();
        context = this;
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        // getIntent().getExtras() must be non-null here. Each missing extra becomes "", which
        // turns that filter off in both loaders.
        CountryCode = (getIntent().getExtras().getString("countryname") == null) ? "" : getIntent().getExtras().getString("countryname");
        Genre = (getIntent().getExtras().getString("genre") == null) ? "" : getIntent().getExtras().getString("genre");
        network = (getIntent().getExtras().getString("network") == null) ? "" : getIntent().getExtras().getString("network");
        last_stations = (getIntent().getExtras().getString("last_stations") == null) ? "" : getIntent().getExtras().getString("last_stations");
        lang_id = (getIntent().getExtras().getString("lang_id") == null) ? "" : getIntent().getExtras().getString("lang_id");

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        progressBar_Loader = (ProgressBar) v.findViewById(R.id.progressBar_Loader);
        textView_Error = (TextView) v.findViewById(R.id.textView_Error);
        button_retry_loading = (Button) v.findViewById(R.id.button_retry_loading);
        LinearLayout_noData = (LinearLayout) v.findViewById(R.id.LinearLayout_noData);
        btn_refresh = (Button) v.findViewById(R.id.btn_refresh);
        // Sets the title from genre_name, falling back to "Stations"; when lang_id is also set,
        // the lang_name title below replaces it.
        if (!Genre.isEmpty()) {
            setTitle(((getIntent().getExtras().getString("genre_name") == null) ? "Stations" : getIntent().getExtras().getString("genre_name")));
        }
        if (!lang_id.isEmpty()) {
            setTitle(((getIntent().getExtras().getString("lang_name") == null) ? "Stations" : getIntent().getExtras().getString("lang_name")));
        }

        // Retry after a failed page: hides the error views, shows the spinner and requests the
        // same Page again, because Page was already incremented when the failed load started.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView_Error.setVisibility(View.GONE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);
                Thread T = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadStations_Thread2();
                    }
                });
                T.start();
            }
        });
        // On recreation the saved list gets a new adapter and Page is restored, so the next scroll
        // load continues from the saved page.
        if (savedInstanceState != null) {
            Stations = savedInstanceState.getParcelableArrayList("listview_state");
            if (Stations != null) {
                Log.i("STATIONS", "" + Stations.size());
                itemViewStation = new ItemViewStationV2(this, context, Stations);
                recyclerView.setAdapter(itemViewStation);
            } else {
                Log.i("STATIONS", "NUUUUUUUUUUL");
            }
            Page = savedInstanceState.getInt("Page");
        }

        // The first-page download and its dialog start only when there is no list yet; a restored
        // non-empty list skips them.
        if (Stations.size() == 0) {
            StartUpDialog();
            T = new Thread(new Runnable() {
                public void run() {
                    DownloadStations_Thread();
                }
            });
            if ((T != null) && (!T.isAlive()))
                T.start();
        }
        // The layout manager is attached after any restored adapter; the scroll listener below
        // reads its counts.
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
                // Only downward scrolls can trigger a load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // Fires once the last item is on screen. Example: 10 visible children
                        // starting at position 40 with 50 items gives 10 + 40 >= 50, so it fires.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            if (Page < Utils.MAXPAGETOLOAD.intValue()) {
                                // Cleared before the thread starts so the scroll events that
                                // follow cannot start a second load for the same end of list.
                                loading = false;
                                Page++;
                                Log.e("onScroll COND1 -> page", "" + Page);
                                Log.v("...", "Last Item Wow !");
                                progressBar_Loader.setVisibility(View.VISIBLE);
                                // Fetch the next page
                                Thread T = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DownloadStations_Thread2();
                                    }
                                });
                                T.start();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Dismisses the dialog and persists the timestamp here as well, so it is saved even if
        // onDestroy never runs.
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (last_time_stamp > 0) {
            LastStationChecker.saveLastCheck(context, last_time_stamp);
        }
    }

    /**
     * Shows a horizontal progress dialog that stays indeterminate until a loader knows the station
     * count. It cannot be dismissed with back; its Cancel button sets the static flag, which the
     * parse loop checks before each station.
     */
    private void StartUpDialog() {
        if (dialog != null) {
            dialog.setTitle(getResources().getString(R.string.StationActivity_loading));
            dialog.setMessage(getResources().getString(R.string.StationActivity_please_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.StationActivity_Cancel), new DialogInterface.OnClickListener() {
                // Inside this listener, dialog is the DialogInterface parameter rather than the
                // field.
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(context, getResources().getString(R.string.StationActivity_please_wait), Toast.LENGTH_LONG).show();
                    Cancel = true;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Reports a first-page failure. It dismisses the dialog, then on the UI thread shows the
     * message as a toast and reveals the no-data panel, whose refresh button restarts the full
     * first-page load. messageKind 0 labels that button with the connection-retry text, 1 with the
     * no-stations text, and any other value leaves the label as it was.
     */
    final void CancelOperation(String Message, int messageKind) {
        if (dialog != null) {
            dialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // ServerSwitcher runs before every failure display. An exception here or in
                    // any later step skips the remaining UI updates without notice.
                    Database.ServerSwitcher(context);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    LinearLayout_noData.setVisibility(View.VISIBLE);
                    if (messageKind == 0) {
                        btn_refresh.setText(R.string.unable_connect_try_again);
                    } else if (messageKind == 1) {
                        btn_refresh.setText(R.string.no_stations_found);
                    }

                    // Replaces any earlier listener. A tap shows the dialog again and reruns
                    // DownloadStations_Thread, which first hides this panel.
                    btn_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StartUpDialog();
                            Thread T = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadStations_Thread();
                                }
                            });
                            T.start();
                        }
                    });

                } catch (Exception ex) {

                }
            }
        });
        // Runs on the calling thread right away, not after the posted UI work, so a cancel or
        // exception flag never carries over into the next load.
        Cancel = false;
    }

    /**
     * Reports a failure with inline views instead of the no-data panel: it shows the message in
     * the error text and reveals the retry button, which requests the current Page again.
     */
    final void CancelOperation2(final String Message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    button_retry_loading.setVisibility(View.VISIBLE);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);

                } catch (Exception ex) {

                }
            }
        });
        Cancel = false;
    }

    /**
     * Loads one further page and appends it. It holds the activity's monitor for the whole
     * download, so it never runs at the same time as the other loader. Stations are added one by
     * one on the UI thread, and each one refreshes the adapter.
     */
    private void DownloadStations_Thread2() {
        synchronized (this) {
            try {
                JSONArray jArray = null;
                // Filters are checked in the order country, genre, network, last_stations,
                // lang_id. Every non-empty one sends a request, the last successful one supplies
                // jObj, and the first null response aborts with Error16.
                if (!CountryCode.isEmpty()) {
                    jObj = Database.getJson(Database.StationsURL2, "countryCode", CountryCode, Page);
                    Log.e("Switcher 2", Database.StationsSearch);
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }

                if (!Genre.isEmpty()) {
                    jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre, Page);
                    Log.e("Switcher 2", (Database.StationsURL_byGenre));
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }

                if (!network.isEmpty()) {
                    jObj = Database.getJson(Database.StationsURL_Network, "network", network, Page);
                    Log.e("Switcher 2", (Database.StationsURL_Network));
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }

                if (!last_stations.isEmpty()) {
                    // The stored last-check time is wrapped in JSON, encrypted and sent as
                    // last_station_check. Unlike the first-page loader, this path does not update
                    // last_time_stamp.
                    jsonObjectDownload.put("timestamp", LastStationChecker.getLastStationCheck(context));
                    Log.e("Switcher 2", jsonObjectDownload.toString());
                    jObj = Database.getJson(Database.LastStationGrabber, "last_station_check", Security.encrypt(jsonObjectDownload.toString(), "YOUR_ENCRYPT_KEY"), Page);
                    Log.e("Switcher 2", (Database.LastStationGrabber));
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }

                if (!lang_id.isEmpty()) {
                    jObj = Database.getJson(Database.StationByLang, "lang_id", lang_id, Page);
                    Log.e("Switcher 2", (Database.StationByLang));
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }

                // The response must contain a "Station" array; if it is missing, the JSONException
                // goes to the generic handler, which reports Error17.
                jArray = jObj.getJSONArray("Station");
                final int TotalStation = jArray.length();
                // An empty page leaves loading false, so scrolling stops requesting pages; any
                // stations re-arm it.
                if (TotalStation == 0) {
                    loading = false;
                } else {
                    loading = true;
                }
                Log.i("Genre", "coooooooooool" + jArray.length());

                // Once the count is known the dialog switches to determinate and shows it; every
                // call is guarded because the dialog may already be dismissed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null) {
                                dialog.setIndeterminate(false);
                                dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
                for (int i = 0; i < TotalStation; i++) {
                    if (Cancel) {
                        break;
                    }
                    // Percent done before this station. Example: i = 5 of 20 gives 25; the last
                    // station gives 95, so the bar never reaches 100 here.
                    final int progress = (int) (((double) i / (double) TotalStation) * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog != null) {
                                    dialog.setProgress(progress);
                                }
                            } catch (Exception ex) {

                            }
                        }
                    });
                    JSONObject jsonStation = jArray.getJSONObject(i);
                    Log.e("jsonCountry", "" + jsonStation);

                    int id = jsonStation.getInt("id");
                    String station_code = jsonStation.getString("station_code");
                    String name = jsonStation.getString("name");
                    String slogan = jsonStation.getString("slogan");
                    String frequency = jsonStation.getString("frequency");
                    String band = jsonStation.getString("band");
                    String url = jsonStation.getString("url");
                    String twitter_id = jsonStation.getString("twitter_id");
                    String logo = jsonStation.getString("logo");
                    String location = jsonStation.getString("location");
                    String countryCode = jsonStation.getString("countryCode");
                    String description = jsonStation.getString("description");
                    String email = jsonStation.getString("email");
                    String phone = jsonStation.getString("phone");
                    String mailing_address = jsonStation.getString("mailing_address");
                    String language = jsonStation.getString("language");
                    String language_id = jsonStation.getString("language_id");
                    String genre_id = jsonStation.getString("genre_id");
                    String genre_name = jsonStation.getString("genre_name");
                    String region_id = jsonStation.getString("region_id");
                    String region_name = jsonStation.getString("region_name");
                    String tz = jsonStation.getString("tz");
                    String tz_offset = jsonStation.getString("tz_offset");
                    String content_classification = jsonStation.getString("content_classification");
                    JSONArray jArrayListen = jsonStation.getJSONArray("listen");
                    String new_station = "";
                    String insert_or_update = "";
                    // new_station and insert_or_update are read only for last_stations requests;
                    // other responses may omit them, and the strings stay empty.
                    if (!last_stations.isEmpty()) {
                        new_station = jsonStation.getString("new_station");
                        insert_or_update = jsonStation.getString("insert_or_update");
                        Log.i("new_station2", new_station);
                    } else {
                        Log.i("new_station3", "" + last_stations.isEmpty());
                    }
                    ArrayList<Stream> streams = new ArrayList<Stream>();
                    // Each listen entry becomes one Stream. Its listen_url is decrypted, and its
                    // favourite flag is looked up by station_code and link_id.
                    for (int j = 0; j < jArrayListen.length(); j++) {
                        JSONObject jsonObjectListen = jArrayListen.getJSONObject(j);
                        int link_id = jsonObjectListen.getInt("link_id");
                        String listen_url = Security.decrypt(jsonObjectListen.getString("listen_url"), "YOUR_DECRYPT_KEY");
                        String bitrate = jsonObjectListen.getString("bitrate");
                        String media_type = jsonObjectListen.getString("media_type");
                        String is_direct = jsonObjectListen.getString("is_direct");
                        boolean isFav = Database.isStationInFavList(context, station_code, link_id);

                        streams.add(new Stream(link_id, listen_url, bitrate, media_type, is_direct, isFav));
                    }
                    // Stations from last_stations requests are rebuilt below with the longer
                    // constructor, which also carries the new_station and insert_or_update values.
                    StationV2 Station = new StationV2(id, station_code, name,
                            slogan, frequency, band, url, twitter_id,
                            logo, location, countryCode, description,
                            email, phone, mailing_address, language,
                            language_id, genre_id, genre_name, region_id,
                            region_name, tz, tz_offset, content_classification, streams, null);
                    if (!last_stations.isEmpty()) {
                        Station = new StationV2(id, station_code, name,
                                slogan, frequency, band, url, twitter_id,
                                logo, location, countryCode, description,
                                email, phone, mailing_address, language,
                                language_id, genre_id, genre_name, region_id,
                                region_name, tz, tz_offset, content_classification, streams, null, new_station, insert_or_update);
                    }
                    // Stations whose listen array is empty are dropped.
                    if (streams.size() > 0) {
                        // The final copy lets the runnable capture the station, because Station is
                        // reassigned above and cannot be captured directly.
                        final StationV2 added = Station;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appended on the UI thread because the attached adapter reads
                                // this list there.
                                Stations.add(added);
                                NotifyListView();
                            }
                        });
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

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
            // A user cancel that broke the loop reports Error08 instead of completing.
            if (Cancel) {
                CancelOperation2(Database.Error08);
                return;
            }
            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());

                // Posted after every append runnable, so on the main thread's queue it runs only
                // once they have all been applied; an empty list then reports Error15.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Stations.size() == 0) {
                            CancelOperation2(Database.Error15);
                        }
                    }
                });
                // Connectivity is checked after the download. With no network, Error01 is reported
                // even when stations were loaded; otherwise only the paging spinner is hidden.
                boolean IsConnected = Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (!IsConnected) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CancelOperation2(Database.Error01);
                            } catch (Exception ex) {

                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressBar_Loader.setVisibility(View.GONE);
                            } catch (Exception ex) {

                            }
                        }
                    });
                }
                if (dialog != null)
                    dialog.dismiss();

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Loads the first page behind the dialog. It holds the activity's monitor, clears the no-data
     * panel, fills Stations directly on this thread, and then attaches a new adapter on the UI
     * thread. Failures for country, genre and network go through CancelOperation, while
     * last_stations and lang_id failures go through CancelOperation2.
     */
    private void DownloadStations_Thread() {
        synchronized (this) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LinearLayout_noData.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    }
                }
            });
            try {
                final JSONArray jArray;
                // Filters are checked in the order country, genre, last_stations, lang_id,
                // network. Network comes last here, so when several filters are set it can supply
                // a different list than the paging loader does.
                if (!CountryCode.isEmpty()) {
                    jObj = Database.getJson(Database.StationsURL2, "countryCode", CountryCode, Page);
                    if (jObj == null) {
                        CancelOperation(Database.Error16, 0);
                        return;
                    }
                }

                if (!Genre.isEmpty()) {
                    jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre, Page);
                    if (jObj == null) {
                        CancelOperation(Database.Error16, 0);
                        return;
                    }
                }

                if (!last_stations.isEmpty()) {
                    jsonObjectDownload.put("timestamp", LastStationChecker.getLastStationCheck(context));
                    jObj = Database.getJson(Database.LastStationGrabber, "last_station_check", Security.encrypt(jsonObjectDownload.toString(), "YOUR_ENCRYPT_KEY"), Page);
                    Log.e("Switcher 2", (Database.LastStationGrabber));
                    if (jObj != null) {
                        // The server's last_time_stamp string is parsed as a long; text that is
                        // not a number throws and is reported as Error17. The value is persisted
                        // on pause or destroy for the next last_stations request.
                        last_time_stamp = Long.valueOf(jObj.getString("last_time_stamp"));
                    } else {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }

                if (!lang_id.isEmpty()) {
                    jObj = Database.getJson(Database.StationByLang, "lang_id", lang_id, Page);
                    Log.e("Switcher 2", (Database.StationByLang));
                    if (jObj == null) {
                        CancelOperation2(Database.Error16);
                        return;
                    }
                }

                if (!network.isEmpty()) {
                    jObj = Database.getJson(Database.StationsURL_Network, "network", network, Page);
                    if (jObj == null) {
                        CancelOperation(Database.Error16, 0);
                        return;
                    }
                }
                jArray = jObj.getJSONArray("Station");
                final int TotalStation = jArray.length();
                // Zero stations leave loading false, so the scroll listener never asks for a
                // second page.
                if (TotalStation == 0) {
                    loading = false;
                } else {
                    loading = true;
                }
                Log.i("Genre", "coooooooooool" + jArray.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (dialog != null) {
                                dialog.setIndeterminate(false);
                                dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                            }
                        } catch (Exception ex) {

                        }
                    }
                });
                for (int i = 0; i < TotalStation; i++) {
                    if (Cancel) {
                        break;
                    }
                    // Same percentage as in the paging loader: 0 for the first station, up to just
                    // under 100 for the last.
                    final int progress = (int) (((double) i / (double) TotalStation) * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog != null) {
                                    dialog.setProgress(progress);
                                }
                            } catch (Exception ex) {

                            }
                        }
                    });
                    JSONObject jsonStation = jArray.getJSONObject(i);
                    Log.e("jsonCountry", "" + jsonStation);

                    int id = jsonStation.getInt("id");
                    String station_code = jsonStation.getString("station_code");
                    String name = jsonStation.getString("name");
                    String slogan = jsonStation.getString("slogan");
                    String frequency = jsonStation.getString("frequency");
                    String band = jsonStation.getString("band");
                    String url = jsonStation.getString("url");
                    String twitter_id = jsonStation.getString("twitter_id");
                    String logo = jsonStation.getString("logo");
                    String location = jsonStation.getString("location");
                    String countryCode = jsonStation.getString("countryCode");
                    String description = jsonStation.getString("description");
                    String email = jsonStation.getString("email");
                    String phone = jsonStation.getString("phone");
                    String mailing_address = jsonStation.getString("mailing_address");
                    String language = jsonStation.getString("language");
                    String language_id = jsonStation.getString("language_id");
                    String genre_id = jsonStation.getString("genre_id");
                    String genre_name = jsonStation.getString("genre_name");
                    String region_id = jsonStation.getString("region_id");
                    String region_name = jsonStation.getString("region_name");
                    String tz = jsonStation.getString("tz");
                    String tz_offset = jsonStation.getString("tz_offset");
                    String content_classification = jsonStation.getString("content_classification");
                    JSONArray jArrayListen = jsonStation.getJSONArray("listen");
                    String new_station = "";
                    String insert_or_update = "";
                    if (!last_stations.isEmpty()) {
                        new_station = jsonStation.getString("new_station");
                        insert_or_update = jsonStation.getString("insert_or_update");
                        Log.i("new_station2", new_station);
                    } else {
                        Log.i("new_station3", "" + last_stations.isEmpty());
                    }
                    ArrayList<Stream> streams = new ArrayList<Stream>();
                    for (int j = 0; j < jArrayListen.length(); j++) {
                        JSONObject jsonObjectListen = jArrayListen.getJSONObject(j);
                        int link_id = jsonObjectListen.getInt("link_id");
                        String listen_url = Security.decrypt(jsonObjectListen.getString("listen_url"), "YOUR_DECRYPT_KEY");
                        String bitrate = jsonObjectListen.getString("bitrate");
                        String media_type = jsonObjectListen.getString("media_type");
                        String is_direct = jsonObjectListen.getString("is_direct");
                        boolean isFav = Database.isStationInFavList(context, station_code, link_id);

                        streams.add(new Stream(link_id, listen_url, bitrate, media_type, is_direct, isFav));
                    }
                    StationV2 Station = new StationV2(id, station_code, name,
                            slogan, frequency, band, url, twitter_id,
                            logo, location, countryCode, description,
                            email, phone, mailing_address, language,
                            language_id, genre_id, genre_name, region_id,
                            region_name, tz, tz_offset, content_classification, streams, null);
                    if (!last_stations.isEmpty()) {
                        Station = new StationV2(id, station_code, name,
                                slogan, frequency, band, url, twitter_id,
                                logo, location, countryCode, description,
                                email, phone, mailing_address, language,
                                language_id, genre_id, genre_name, region_id,
                                region_name, tz, tz_offset, content_classification, streams, null, new_station, insert_or_update);
                    }
                    // Added directly on this thread; the adapter that reads this list is created
                    // afterward on the UI thread.
                    if (streams.size() > 0) {
                        Stations.add(Station);
                    }
                }
                if (dialog != null) {
                    dialog.dismiss();
                }

            } catch (IOException e) {
                Log.i("IOException", "Exception");
                // IOException reports Error14 with kind 0. Other exceptions report Error17; the
                // Cancel flag they set is cleared again by CancelOperation.
                CancelOperation(Database.Error14, 0);
                return;
            } catch (Exception e) {
                Log.i("GetStations", "Exception");
                Cancel = true;
                CancelOperation(Database.Error17, 0);
                return;
            }
            // Cleared before the result checks, so a user cancel ends here with whatever stations
            // were parsed before the break and no error message.
            Cancel = false;

            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());

                // An empty result reports kind 1 (no stations found). Execution still continues to
                // the network check and adapter setup.
                if (Stations.size() == 0) {
                    CancelOperation(Database.Error15, 1);
                }
                // Without a network, Error01 is reported with kind 0 and no adapter is set.
                // Otherwise a new adapter replaces the static one and shows the full list.
                boolean IsConnected = Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (!IsConnected) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CancelOperation(Database.Error01, 0);
                            } catch (Exception ex) {

                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                itemViewStation = new ItemViewStationV2(StationActivity.this, context, Stations);
                                recyclerView.setAdapter(itemViewStation);
                            } catch (Exception ex) {

                            }
                        }
                    });
                }
                // The dialog is dismissed on every path that reaches here, including the empty and
                // offline results.
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }
}
