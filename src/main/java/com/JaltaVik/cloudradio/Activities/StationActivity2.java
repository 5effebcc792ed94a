/*
 * Shows a vertical list of radio stations, filtered by the country, region, city or genre passed
 * in the launching intent, above a horizontal strip of regions. A full load,
 * DownloadStations_Thread, runs on a plain thread behind a blocking progress dialog and installs a
 * new adapter. A page load, DownloadStations_Thread2, runs when the list is scrolled to its end;
 * it appends to the current list and reports errors inline with a retry button. Both loads share
 * Page, loading, jObj, the filter strings and the static Cancel flag. The dialog's cancel button
 * sets Cancel, and each CancelOperation variant clears it. Regions are fetched on a single-thread
 * executor; choosing one either opens StationActivity3 or resets the filters and reloads.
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
import com.JaltaVik.cloudradio.adapters.RegionsAdapter;
import com.JaltaVik.cloudradio.adapters.SingleListViewStation2;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Region;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationActivity2 extends BaseActivity {
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    ArrayList<StationV2> Stations;
    ArrayList<Region> Regions;
    /**
     * Each non-empty one of Country_iso, regionCode, CityCode and Genre issues its own request
     * during a load, in that order, and the last answer is kept in jObj. savedCountryIso keeps the
     * intent's country so that choosing the "all stations" region can restore it after a region
     * choice has cleared Country_iso.
     */
    String Country_iso,savedCountryIso,Country_id,regionCode,CityCode,Genre,bar_title;
    /**
     * Filled in onScrolled from mLayoutManager on each downward scroll, and used only there to
     * decide when the end of the list is visible.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    Intent intent;
    JSONObject jObj = null;
    /**
     * Static, so each onCreate overwrites it with the newest instance. The dialogs, toasts,
     * adapters and database helpers all take their context from here.
     */
    static Context context;
    RecyclerView recycler_view_list;
    ProgressBar progressBar_Loader;
    TextView textView_Error;
    Button button_retry_loading;
    /**
     * Static and single-threaded, so region downloads from every instance of this activity run one
     * after another, never in parallel.
     */
    private static final Executor mExectuor = Executors.newSingleThreadExecutor();
    /**
     * Static so that NotifyListView can reach it; it is replaced by every successful full load or
     * state restore, and page loads notify it after appending.
     */
    static ItemViewStationV2 itemViewStation;
    private LinearLayout LinearLayout_noData;
    private Button btn_refresh;
    static SingleListViewStation2 singleListViewStation2;


    private WeakReference<StationActivity2> openActivityWeakRef;
    String Message_Downloading,Message_stations,Continent;
    /**
     * Shared by every instance. It is set by the dialog's cancel button and by parse failures,
     * checked between stations and between regions, and cleared at the end of CancelOperation and
     * CancelOperation2.
     */
    static boolean Cancel;
    static int Swicther;
ProgressDialog dialog=null;
    private Handler ProgressHandler = new Handler();
    /**
     * Zero-based page number sent with every station request. It is reset to 0 on a region change,
     * incremented by onScrolled before a page load, and saved across recreation.
     */
    int Page = 0;
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * Gates scroll paging. onScrolled clears it before starting a page load, and each download
     * sets it again only when the response held at least one station. An empty page therefore
     * stops any further paging.
     */
    private boolean loading = true;
@Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            Database.trimCache(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public  void onBackPressed() {

        finish();
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the station list, the page reached and the static selected region row. onCreate
        // restores all three, and because the initial download runs only for an empty list, a
        // restored list is shown without refetching.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelableArrayList("listview_state", Stations);
        savedInstanceState.putInt("Page", Page);
        savedInstanceState.putInt("row_index", RegionsAdapter.row_index);

    }

    protected void onPause() {

        super.onPause();
        // Only the dialog is closed; a load thread already running keeps going and still posts its
        // results.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Refreshes whatever adapter the latest full load or restore installed; before any adapter
     * exists it does nothing.
     */
    public static void NotifyListView() {

        if (itemViewStation != null) {

            itemViewStation.notifyDataSetChanged();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

             try {
                Database.trimCache(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            context = this;
            // Regions is seeded with an "all stations" pseudo-region whose id and NBCities are
            // both "0", at index 0. Clicking it therefore takes the reload branch, and taskRegions
            // copies this entry to the head of every list it loads.
            Regions=new ArrayList<>();
            Region region;
            region = new Region("0", "0", getString(R.string.all_stations), "0");
            Regions.add(0,region);
            this.openActivityWeakRef = new WeakReference<StationActivity2>(this);
        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);
        LinearLayout itemContainer = (LinearLayout) this.findViewById(R.id.Container);
        LinearLayout footerContainer = (LinearLayout) this.findViewById(R.id.footerLinearLayout);
        if (footerContainer != null) {
            footerContainer.setVisibility(View.GONE);
        }
        // The station layout is inflated into the base activity's Container, and every later
        // findViewById goes through the returned view.
        LayoutInflater mlInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mlInflater.inflate(R.layout.station_layout2, itemContainer);
            // Turns the drawer toggle into a back arrow whose click just finishes this activity.
            navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
            navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // handle arrow click here
                    finish(); // close this activity and return to the previous one
                }
            });


        this.Stations=new ArrayList<>();
            context = this;
            // Built after context is set to this instance. The same dialog is reconfigured by each
            // StartUpDialog call and dismissed by both loads and both cancel paths.
            dialog = new ProgressDialog(StationActivity2.context, R.style.DialogBoxStyle);
            // Each extra is mapped from null to "" so that the later isEmpty checks pick the
            // request. getExtras itself is used without a null check, so the intent must carry a
            // bundle.
            CityCode = getIntent().getExtras().getString("city_id") == null ? "" : getIntent().getExtras().getString("city_id");
            Country_iso = getIntent().getExtras().getString("Country_iso") == null ? "" : getIntent().getExtras().getString("Country_iso");
            savedCountryIso =Country_iso;
            Country_id = getIntent().getExtras().getString("Country_id") == null ? "" : getIntent().getExtras().getString("Country_id");
            regionCode = getIntent().getExtras().getString("region_id") == null ? "" : getIntent().getExtras().getString("region_id");
            Genre = getIntent().getExtras().getString("genre") == null ? "" : getIntent().getExtras().getString("genre");
        // The title is the country name (or "Stations" when no name is passed) for a country list,
        // else the genre. When neither is given, the title is left unchanged.
        if (!Country_iso.isEmpty()) {
            bar_title = getIntent().getExtras().getString("CountryName") == null ? "Stations" : getIntent().getExtras().getString("CountryName");
            setTitle(bar_title);
        }else if (!Genre.isEmpty()) {
            bar_title=Genre;
            setTitle(bar_title);
        }
            // recyclerView holds the vertical station list; recycler_view_list is the horizontal
            // region strip.
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            LinearLayoutManager horizontalLayoutManagaer
                    = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recycler_view_list=(RecyclerView) view.findViewById(R.id.recycler_view_list);
            recycler_view_list.setLayoutManager(horizontalLayoutManagaer);
            progressBar_Loader=(ProgressBar) view.findViewById(R.id.progressBar_Loader);
            textView_Error=(TextView) view.findViewById(R.id.textView_Error);
            button_retry_loading=(Button) view.findViewById(R.id.button_retry_loading);
            LinearLayout_noData=(LinearLayout)view.findViewById(R.id.LinearLayout_noData);
            btn_refresh=(Button)view.findViewById(R.id.btn_refresh);
            // On recreation the saved list gets an adapter at once, and the static row_index in
            // RegionsAdapter is restored. A fresh launch resets row_index to 0, the "all stations"
            // entry.
            if (savedInstanceState != null) {
                this.Stations = savedInstanceState.getParcelableArrayList("listview_state");
                if (this.Stations != null) {
                    Log.i("STATIONS", Stations.size() + "");
                    itemViewStation = new ItemViewStationV2(this, StationActivity2.context, Stations);
                    recyclerView.setAdapter(itemViewStation);
                } else {
                    Log.i("STATIONS", "NUUUUUUUUUUL");
                }
                this.Page = savedInstanceState.getInt("Page");
                RegionsAdapter.row_index = savedInstanceState.getInt("row_index");
            } else {
                RegionsAdapter.row_index =0;
            }

            // Set on RegionsAdapter statically, so the newest activity's handler serves every
            // click. Position indexes Regions directly, which works because each region list
            // loaded by taskRegions keeps the "all stations" entry at index 0.
            RegionsAdapter.setClickListener(new RegionsAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    Region CountryRegion = Regions.get(position);
                                    // Example: a region with NBCities "4" opens StationActivity3
                                    // with its id and name. One with "0" at position 3 sets
                                    // regionCode to its id and clears Country_iso, so only the
                                    // region request runs. Position 0 clears regionCode and
                                    // restores the intent's country.
                                    if (!CountryRegion.NBCities.equals("0")) {
                                        intent = new Intent(context, StationActivity3.class);
                                        intent.putExtra("region_id",CountryRegion.region_id);
                                        intent.putExtra("region_name",CountryRegion.RegionName);
                                        startActivity(intent);
                                    } else {
                                        final String regionId = Regions.get(position).region_id;
                                        StartUpDialog();
                                        Thread thread = new Thread(new Runnable() {
                                            public void run() {
                                                // Locks the same monitor as the synchronized
                                                // download methods, so the filter reset and the
                                                // reload cannot interleave with a page load that is
                                                // running; the nested DownloadStations_Thread call
                                                // simply re-enters the lock.
                                                synchronized (StationActivity2.this) {
                                                    regionCode = regionId;
                                                    Page = 0;
                                                    // A fresh list is assigned instead of clearing the
                                                    // old one. A page load still holding the old list
                                                    // appends to that list, not to this one.
                                                    Stations = new ArrayList<>();
                                                    if(position==0) {
                                                        regionCode = "";
                                                        Country_iso=savedCountryIso;
                                                    }else {
                                                    Country_iso = "";
                                                    }
                                                    DownloadStations_Thread();
                                                }
                                            }
                                        });

                                        thread.start();
                                    }
                }
            });


            // Retries a failed page load. Page was already incremented in onScrolled, so the same
            // page is requested again.
            button_retry_loading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textView_Error.setVisibility(View.GONE);
                    progressBar_Loader.setVisibility(View.VISIBLE);
                    button_retry_loading.setVisibility(View.GONE);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            DownloadStations_Thread2();
                        }
                    });
                    thread.start();
                }
            });


            // Only when no saved list was restored does a full load start, behind the dialog.
            if (this.Stations.size() == 0) {
                StartUpDialog();
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        DownloadStations_Thread();
                    }
                });

                thread.start();
            }

            mLayoutManager = new LinearLayoutManager(this);
            this.recyclerView.setLayoutManager(mLayoutManager);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
            this.recyclerView.addItemDecoration(itemDecoration);
            this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);
                    Log.e("loading", loading + "");
                    // Example: with 20 items, 8 visible children and the first visible at 12, 8 +
                    // 12 >= 20, so page Page+1 is requested if Page is below Utils.MAXPAGETOLOAD.
                    // loading is cleared first, so further scroll events start no second load
                    // until a response sets it again.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                        if (loading) {

                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && (Page < Utils.MAXPAGETOLOAD)) {
                                loading = false;
                                Page++;
                                Log.e("onScroll COND1 -> page", "" + Page);
                                Log.v("...", "Last Item Wow !");
                                progressBar_Loader.setVisibility(View.VISIBLE);
                                Thread thread = new Thread(new Runnable() {
                                    public void run() {
                                        DownloadStations_Thread2();
                                    }
                                });
                                thread.start();
                            }
                        }

                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
                // Runs last, after Regions has been seeded with the "all stations" entry that
                // taskRegions reads.
                regionsLoader();
    }

    /**
     * The dialog stays indeterminate until a load knows its station count. The Cancel button only
     * sets the flag; the load thread stops at its next check and reports Error08.
     */
    private void StartUpDialog() {
        dialog.setTitle(getResources().getString(R.string.StationActivity_loading));
        dialog.setMessage(getResources().getString(R.string.StationActivity_please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.StationActivity_Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


                Toast.makeText(context, getResources().getString(R.string.StationActivity_please_wait), Toast.LENGTH_LONG).show();
                Cancel = true;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }


    /**
     * Error path of a full load. It dismisses the dialog, then on the main thread hides the
     * loader, toasts the message and shows the no-data panel. Kind 0 sets the connection retry
     * text and kind 1 the no-stations text; any other value leaves the text unchanged.
     */
    final void CancelOperation(final String Message, final int messageKind) {

        if (dialog != null) {
            dialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Database.ServerSwitcher(context);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(StationActivity2.context, Message, Toast.LENGTH_LONG).show();
                    LinearLayout_noData.setVisibility(View.VISIBLE);
                    switch (messageKind) {
                        case 0:
                            btn_refresh.setText(R.string.unable_connect_try_again);
                            break;
                        case 1:
                            btn_refresh.setText(R.string.no_stations_found);
                            break;
                        default:
                            break;
                    }


                    // Rebinds the refresh button on each error. A click reruns the full load and
                    // then the region load on one thread; the regions task itself runs on the
                    // executor, and its success listener runs on the main thread.
                    btn_refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StartUpDialog();
                            Thread thread = new Thread(new Runnable() {
                                public void run() {
                                    DownloadStations_Thread();
                                    regionsLoader();
                                }
                            });
                            thread.start();
                        }
                    });
                } catch (Exception e2) {
                }
            }
        });
        // Cleared right after the UI work is posted, so the next load starts uncancelled even if
        // it begins before that work runs.
        Cancel = false;
    }
    /**
     * Error path of a page load. The list already shown stays as is; the message appears in
     * textView_Error with a retry button in place of the loader.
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
                    Toast.makeText(StationActivity2.context, Message, Toast.LENGTH_LONG).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);


                } catch (Exception e2) {
                }
            }
        });
        Cancel = false;
    }









    /**
     * Synchronized on the activity, so full loads and page loads never run interleaved on Stations
     * or jObj; a page's rows are added, on the main thread, to the list they were loaded for. The
     * flow is maintenance check, fetch, parse, then a new adapter on the main thread.
     */
    private synchronized void DownloadStations_Thread() {
        // Hides a no-data panel left over from an earlier failure before this attempt starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    LinearLayout_noData.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
        try {

            String Message = "";
            // A non-empty maintenance message ends the load with a toast and a dismissed dialog;
            // unlike the other errors, no no-data panel or retry button is shown.
            Message = Database.CheckMaintenance(Database.StationsSearch2);
            if (Message.length() > 0) {
                final String message = Message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });

                if (dialog != null) {
                    dialog.dismiss();
                }
                return;

            }

            // Example: with Country_iso "fr" and Genre "rock", two requests run and the genre
            // answer is parsed. A null answer from any request ends the load with Error16. With
            // all four filters empty, no request runs and jObj keeps its earlier value; if that is
            // null, the next step throws and Error17 is reported.
            if (!Country_iso.isEmpty()) {
                jObj = Database.getJson(Database.StationsURL2, "Country_iso", Country_iso,Page);
                if (jObj == null) {
                    CancelOperation(Database.Error16,0);
                    return;
                }
            }
            if (!regionCode.isEmpty()) {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByRegion2, "regionCode", regionCode,Page);
                if (jObj == null) {
                    CancelOperation(Database.Error16,0);
                    return;
                }
            }
            if (!CityCode.isEmpty()) {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByCity2, "CityCode", CityCode,Page);
                if (jObj == null) {
                    CancelOperation(Database.Error16,0);
                    return;
                }
            }
            if (!Genre.isEmpty()) {

                Log.e("GENRE[SWITCHER 2]", Genre);
                jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre,Page);
                if (jObj == null) {
                    CancelOperation(Database.Error16,0);
                    return;
                }
            }

            // Missing "Station" throws JSONException, which the generic catch turns into Error17.
            JSONArray Stationsjson = jObj.getJSONArray("Station");
            int TotalStation = Stationsjson.length();
            if(TotalStation==0){
                loading=false;
            }else {
                loading=true;
            }
            Log.i("Genre", "coooooooooool" + Stationsjson.length());
            // Switches the dialog to determinate mode and shows the station count received, before
            // any station is parsed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                        } catch (Exception e) {
                        }
                }
            });


            // Checked once before parsing and again inside the loop, so a cancel during the
            // request ends the load without parsing anything.
            if (Cancel) {

                CancelOperation(Database.Error08,0);

                return;

            }

            for (int i = 0; i < TotalStation; i++) {

                if (!Cancel) {
                    // Example: with 20 stations, station 5 posts 25; the last posts 95, and the
                    // dialog is dismissed without ever reaching 100.
                    final int progress = (int) (((double) (i) / (double) TotalStation) * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                    dialog.setProgress(progress);
                                } catch (Exception e) {
                                }
                        }
                    });

                    // Every key read here is required. A missing one throws JSONException and
                    // aborts the whole load with Error17 instead of skipping that station.
                    JSONObject station = Stationsjson.getJSONObject(i);
                    int id = station.getInt("id");
                    String station_code = station.getString("station_code");
                    String name = station.getString("name");
                    String slogan = station.getString("slogan");
                    String frequency = station.getString("frequency");
                    String band = station.getString("band");
                    String url = station.getString("url");
                    String twitter_id = station.getString("twitter_id");
                    String logo = station.getString("logo");
                    String location = station.getString("location");
                    String countryCode = station.getString("countryCode");
                    String description = station.getString("description");
                    String email = station.getString("email");
                    String phone = station.getString("phone");
                    String mailing_address = station.getString("mailing_address");
                    String language = station.getString("language");
                    String language_id = station.getString("language_id");
                    String genre_id = station.getString("genre_id");
                    String genre_name = station.getString("genre_name");
                    String region_id = station.getString("region_id");
                    String region_name = station.getString("region_name");
                    String tz = station.getString("tz");
                    String tz_offset = station.getString("tz_offset");
                    String content_classification = station.getString("content_classification");
                    JSONArray listen = station.getJSONArray("listen");

                    ArrayList<Stream> streams = new ArrayList<>();
                    for (int k = 0; k < listen.length(); k++) {
                        JSONObject link = listen.getJSONObject(k);
                        int link_id = link.getInt("link_id");
                        // Each stream URL is decrypted before it is stored, with the key of the list
                        // that answered last (genre, else region or city, else country).
                        String listen_url = Security.decrypt(link.getString("listen_url"), !Genre.isEmpty() ? "YOUR_DECRYPT_KEY" : regionCode.isEmpty() && CityCode.isEmpty() ? "YOUR_16_BYTE_KEY" : "DECRYPT_KEY_HERE");
                        String bitrate = link.getString("bitrate");
                        String media_type = link.getString("media_type");
                        String is_direct = link.getString("is_direct");
                        // The favourite flag is looked up per stream, by station code and link id.
                        boolean Favorite = Database.isStationInFavList(context, station_code, link_id);
                        Stream stream = new Stream(link_id, listen_url, bitrate, media_type, is_direct, Favorite);
                        streams.add(stream);
                    }
                    StationV2 station_data = new StationV2(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, streams, null);
                    // Stations with no streams are dropped, so the count shown in the dialog can
                    // be larger than the number listed.
                    if(streams.size()>0) {
                        Stations.add(station_data);
                    }

                } else {
                    break;
                }
            }

            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (IOException j) {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14,0);
            return;

        } catch (Exception e) {
            Log.i("GetStations", "Exception");
            Cancel = true;
            CancelOperation(Database.Error17,0);
            return;

        }

        // Reached when Cancel was set during the loop, which broke out early; the load ends with
        // Error08.
        if (Cancel) {
            CancelOperation(Database.Error08,0);
            return;
        }

        try {
            Log.i("onPostExecute station  ", "Done:"+Stations.size());


            // Reports Error15 with the no-stations text; the method still goes on to the network
            // check below.
            if (Stations.size() == 0) {

                CancelOperation(Database.Error15,1);
            }

            // The network is checked after the fetch. When offline, Error01 is reported; otherwise
            // a new adapter over Stations replaces the old one on the main thread, and
            // NotifyListView and later page loads act on it.
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!Database.isNetworkAvailable(connMgr)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            CancelOperation(Database.Error01,0);

                        } catch (Exception e) {
                        }
                    }
                });

            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {


                            itemViewStation = new ItemViewStationV2(StationActivity2.this, StationActivity2.context, Stations);
                            recyclerView.setAdapter(itemViewStation);

                        } catch (Exception e) {
                        }
                    }
                });

            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception j) {
        }
    }






    /**
     * Runs the same maintenance check, request chain and parsing as a full load for the current
     * Page. Parsed rows go into newStations, and errors go through CancelOperation2, so the shown
     * list survives a failed page.
     */
    private synchronized void DownloadStations_Thread2() {
        final ArrayList<StationV2> newStations = new ArrayList<>();
        // Captures the list shown when this page load starts. The rows are appended to it on the
        // main thread, because the adapter reads it there.
        final ArrayList<StationV2> shownStations = Stations;
        try {


            String Message = "";
            Message = Database.CheckMaintenance(Database.StationsSearch2);
            // Here the maintenance message is shown inline with a retry button, through
            // CancelOperation2 on the main thread.
            if (Message.length() > 0) {
                final String message = Message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CancelOperation2(message);
                        } catch (Exception e) {
                        }
                    }
                });
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;

            }
            if (!Country_iso.isEmpty()) {
                jObj = Database.getJson(Database.StationsURL2, "Country_iso", Country_iso,Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }
            if (!regionCode.isEmpty()) {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByRegion2, "regionCode", regionCode,Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }
            if (!CityCode.isEmpty()) {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByCity2, "CityCode", CityCode,Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }
            if (!Genre.isEmpty()) {

                Log.e("GENRE[SWITCHER 2]", Genre);
                jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre,Page);
                if (jObj == null) {
                    CancelOperation2(Database.Error16);
                    return;
                }
            }

            JSONArray Stationsjson = jObj.getJSONArray("Station");
            int TotalStation = Stationsjson.length();
            // An empty page clears loading, which keeps onScrolled from requesting more pages.
            if(TotalStation==0){
                loading=false;
            }else {
                loading=true;
            }
            Log.i("Genre", "coooooooooool" + Stationsjson.length());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                    } catch (Exception e) {
                    }
                }
            });

            for (int i = 0; i < TotalStation; i++) {

                if (!Cancel) {
                    final int progress = (int) (((double) (i) / (double) TotalStation) * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                try {
                                    dialog.setProgress(progress);
                                } catch (Exception e) {
                                }
                        }
                    });

                    JSONObject station = Stationsjson.getJSONObject(i);
                    int id = station.getInt("id");
                    String station_code = station.getString("station_code");
                    String name = station.getString("name");
                    String slogan = station.getString("slogan");
                    String frequency = station.getString("frequency");
                    String band = station.getString("band");
                    String url = station.getString("url");
                    String twitter_id = station.getString("twitter_id");
                    String logo = station.getString("logo");
                    String location = station.getString("location");
                    String countryCode = station.getString("countryCode");
                    String description = station.getString("description");
                    String email = station.getString("email");
                    String phone = station.getString("phone");
                    String mailing_address = station.getString("mailing_address");
                    String language = station.getString("language");
                    String language_id = station.getString("language_id");
                    String genre_id = station.getString("genre_id");
                    String genre_name = station.getString("genre_name");
                    String region_id = station.getString("region_id");
                    String region_name = station.getString("region_name");
                    String tz = station.getString("tz");
                    String tz_offset = station.getString("tz_offset");
                    String content_classification = station.getString("content_classification");
                    JSONArray listen = station.getJSONArray("listen");

                    ArrayList<Stream> streams = new ArrayList<>();
                    for (int k = 0; k < listen.length(); k++) {
                        JSONObject link = listen.getJSONObject(k);
                        int link_id = link.getInt("link_id");
                        String listen_url = Security.decrypt(link.getString("listen_url"), !Genre.isEmpty() ? "YOUR_DECRYPT_KEY" : regionCode.isEmpty() && CityCode.isEmpty() ? "YOUR_16_BYTE_KEY" : "DECRYPT_KEY_HERE");
                        String bitrate = link.getString("bitrate");
                        String media_type = link.getString("media_type");
                        String is_direct = link.getString("is_direct");
                        boolean Favorite = Database.isStationInFavList(context, station_code, link_id);
                        Stream stream = new Stream(link_id, listen_url, bitrate, media_type, is_direct, Favorite);
                        streams.add(stream);
                    }
                    StationV2 station_data = new StationV2(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, streams, null);
                    if(streams.size()>0) {
                        newStations.add(station_data);
                    }



                } else {
                    break;
                }
            }


            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (IOException j) {
            Log.i("IOException", "Exception");
            CancelOperation2(Database.Error14);
            return;

        } catch (Exception e) {
            Log.i("GetStations", "Exception");
            Cancel = true;
            CancelOperation2(Database.Error17);
            return;

        }

        if (Cancel) {
            CancelOperation2(Database.Error08);
            return;
        }

        try {
            Log.i("onPostExecute station  ", "Done:"+Stations.size());


            // Error15 is reported only when both the shown list and this page are empty. An empty
            // later page just stops paging without a message.
            if (Stations.size() + newStations.size() == 0) {

                CancelOperation2(Database.Error15);
            }

            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (!Database.isNetworkAvailable(connMgr)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            CancelOperation2(Database.Error01);
                        } catch (Exception e) {
                        }
                    }
                });

            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Hides the footer loader that onScrolled or the retry button showed,
                            // then appends the page and notifies the current adapter.
                            progressBar_Loader.setVisibility(View.GONE);
                            shownStations.addAll(newStations);
                            itemViewStation.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });

            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception j) {
        }
    }






    /**
     * On success the loaded list replaces Regions and a new RegionsAdapter is set on the strip, on
     * the main thread. A failure is ignored, leaving Regions holding only the "all stations"
     * entry.
     */
    private void regionsLoader() {

        taskRegions().addOnSuccessListener(new OnSuccessListener<ArrayList<Region>>() {
            @Override
            public void onSuccess(ArrayList<Region> Regions) {
                StationActivity2.this.Regions = Regions;
                RegionsAdapter regionsAdapter = new RegionsAdapter(context, Regions);
                recycler_view_list.setAdapter(regionsAdapter);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }

        });

    }
    /**
     * Runs on the shared executor and builds a new list that starts with the "all stations" entry;
     * on success it replaces the Regions field.
     * This keeps adapter positions equal to the Regions indices used by the click handler. A null
     * response or missing "regions" key makes the task fail, and that failure is ignored.
     */
    private Task<ArrayList<Region>> taskRegions() {
        // Read on the calling thread before the task starts, so the background lambda never reads
        // the Regions field that onSuccess replaces.
        final Region allStations = Regions.get(0);
        return Tasks.call(mExectuor, () -> {
            JSONArray regionsJson = null;
            ArrayList<Region> loaded = new ArrayList<>();
            loaded.add(allStations);

            // Regions are always requested as page 0, keyed by the intent's Country_id.
            regionsJson = Database.getJson(Database.RegionsURL2, "Country_id", Country_id, 0).getJSONArray("regions");


            int totalRegions = regionsJson.length();

            Log.e("GetLanguage", Database.GetCurrentAvailableLanguage());


            for (int i = 0; i < totalRegions; i++) {

                // The static Cancel flag also stops region parsing early; the regions parsed so
                // far are returned as a successful result.
                if (!Cancel) {

                    JSONObject regionJson = regionsJson.getJSONObject(i);

                    String region_id = regionJson.getString("region_id");

                    String country_id = regionJson.getString("country_id");

                    // NBCities is kept as a string: "0" makes a click reload stations here, and
                    // any other value opens StationActivity3.
                    String nb_city = regionJson.getString("NBCities");

                    String regionName = regionJson.getString("region");

                    Log.i("Region ", regionName + " Country " + country_id + " Region " + region_id + " NBCities :" + nb_city);


                    Region region = new Region(region_id, country_id, regionName, nb_city);

                    loaded.add(region);

                } else {
                    break;
                }

            }


            return loaded;
        });

    }
}
