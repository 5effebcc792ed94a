/*
 * Shows a scrollable list of radio stations for either a country code or a genre taken from the
 * launching intent, loading them page by page from JSON responses on background threads. onCreate
 * builds the screen, shows a blocking progress dialog and starts DownloadStations_Thread, which
 * parses the first page into Station objects and then attaches the list adapter on the UI thread.
 * Scrolling to the bottom moves Page forward and starts DownloadStations_Thread2, which parses the
 * next page into a separate list and appends it on the UI thread. Both download methods are
 * synchronized on the activity, so they run one at a time. They share jObj, Stations and the
 * static Cancel flag, which the dialog's Cancel button sets. Tapping a row opens the listening
 * screen for that station.
 */
package com.JaltaVik.cloudradio;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own item-click and scroll listener; both are registered at the end of
 * onCreate, once the list view has been found in the inflated layout.
 */
public class StationActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Holds the "countryname" intent extra, or "" when that extra is missing; a non-empty value
     * selects the country request and is sent as the "countryCode" parameter.
     */
    String CountryCode;
    /**
     * Static, so it holds the most recently created instance; worker threads, dialog buttons and
     * CancelOperation use it for toasts, system services and new intents.
     */
    static Context context;
    ListView listview_station;
    /**
     * Created in onCreate and shown by StartUpDialog; both download paths dismiss it on success
     * and on failure, including from worker threads.
     */
    ProgressDialog dialog = null;
    /**
     * Holds the "genre" extra, or "" when missing; a non-empty value selects the genre request.
     */
    String Genre;
    /**
     * Last parsed response, shared by both download methods; when CountryCode and Genre are both
     * non-empty, the genre response overwrites the country one before it is read.
     */
    JSONObject jObj = null;
    ProgressBar progressBar_Loader;
    TextView textView_Error;
    Button button_retry_loading;
    Intent intent;
    /**
     * Backing data for the list; the first page is added here directly on the worker thread, while
     * later pages are added on the UI thread through a local list.
     */
    List<Station> Stations;
    private Handler ProgressHandler = new Handler();
    /**
     * Static flag read by both download loops. The dialog's Cancel button and the generic
     * exception handlers set it to true, and CancelOperation/CancelOperation2 set it back to false
     * right after posting their UI work.
     */
    static boolean Cancel = false;
    String Message_Downloading, Message_stations;
    /**
     * Stays null until the first page loads successfully; DownloadStations_Thread2 calls
     * notifyDataSetChanged on it inside a try block, so a call made before that point is caught
     * there.
     */
    SingleListViewStation2 singleListViewStation2;
    /**
     * Page index sent to Database.getJson. It starts at 0 for the first load, and onScroll
     * increments it each time the list grows.
     */
    int Page = 0;
    static int Swither = 0;
    /**
     * Item count seen at the last page advance; onScroll compares it with the adapter's count to
     * detect that a page has arrived.
     */
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * Starts true so the first growth of the list advances Page instead of starting a fetch; see
     * onScroll.
     */
    private boolean loading = true;

    String Continent;

    @Override
    protected void onDestroy() {
        // Clears the cache through Database.trimCache when the screen goes away; any exception is
        // only printed.
        super.onDestroy();
        try {
            Database.trimCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Calling finish before super means the activity ends even if the base class handles the
        // back press in another way.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // context is assigned only after this call, so the call receives the previous
            // instance, or null on the very first creation; any exception is caught and printed.
            Database.trimCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("StationActivty", "StationActivty");
        context = this;

        // These two strings wrap the station count in the dialog message once it is known, for
        // example Message_Downloading + "20" + " " + Message_stations.
        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);

        LinearLayout item = findViewById(R.id.Container);
        // The footer belongs to the base layout and is hidden on this screen; the null check
        // allows layouts that have no footer.
        LinearLayout itemfooter = findViewById(R.id.footerLinearLayout);
        if (itemfooter != null) {
            itemfooter.setVisibility(View.GONE);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view;
        // inflate with a non-null root attaches the layout to Container and returns that root, so
        // the later findViewById calls search inside Container.
        view = inflater.inflate(R.layout.station_layout, item);

        // With the drawer indicator off, the toolbar shows a navigation arrow, and its click
        // listener closes this screen instead of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button
                finish();
            }
        });
        // Created before either download thread starts, because DownloadStations_Thread adds to it
        // directly.
        Stations = new ArrayList<Station>();
        context = this;
        dialog = new ProgressDialog(context);

        // getExtras() must return non-null, so the launching intent has to carry at least one
        // extra; missing keys become "" so that isEmpty() can be used below.
        CountryCode = getIntent().getExtras().getString("countryname") == null ? "" : getIntent().getExtras().getString("countryname");
        Genre = getIntent().getExtras().getString("genre") == null ? "" : getIntent().getExtras().getString("genre");

        listview_station = view.findViewById(R.id.listView_station);
        progressBar_Loader = view.findViewById(R.id.progressBar_Loader);
        textView_Error = view.findViewById(R.id.textView_Error);
        button_retry_loading = view.findViewById(R.id.button_retry_loading);
        // Retry hides the error views, shows the spinner and fetches the current Page again
        // through DownloadStations_Thread2 on a new thread; it is made visible only by
        // CancelOperation2.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        listview_station.setOnItemClickListener(this);


        // The dialog is shown before the worker starts, so the worker's dismiss and progress calls
        // always find a dialog that exists.
        StartUpDialog();

        new Thread(new Runnable() {
            public void run() {
                DownloadStations_Thread();
            }
        }).start();

        // Registered after the first fetch has started. Until the adapter is set, the list reports
        // zero items, so onScroll cannot advance Page or fetch yet.
        listview_station.setOnScrollListener(this);

    }

    /**
     * Configures the modal dialog. It stays indeterminate until the station count is known, then
     * uses a 0–100 scale, and setCancelable(false) means only the Cancel button can dismiss it.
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
                // Setting Cancel makes a running download loop stop at its next check; finish then
                // closes the screen.
                Cancel = true;
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Ends the screen after a failure: it dismisses the dialog, then on the UI thread calls
     * Database.ServerSwitcher, hides the loader, shows Message and finishes. It can be called from
     * worker or UI threads.
     */
    private void CancelOperation(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            // run() method will execute on Main UI thread
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    finish();

                } catch (Exception e) {

                }
            }
        });
        // Runs as soon as the runnable is posted, before it has executed on the UI thread, so a
        // new download can start with Cancel already false.
        Cancel = false;
    }

    /**
     * Reports a failure but keeps the screen open. It calls ServerSwitcher, shows the Retry button
     * and shows Message both as a toast and in textView_Error, so the user can try the same page
     * again.
     */
    private void CancelOperation2(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override
            // run() method will execute on Main UI thread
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
        Cancel = false;
    }

    /**
     * Loads the page after the current one. Parsed stations go into a local newStations list, so
     * the adapter's list only changes on the UI thread. Errors go through CancelOperation2 so the
     * stations already shown stay on screen, except the empty-result case, which finishes the
     * screen. Being synchronized, it waits while DownloadStations_Thread or an earlier page is
     * still running.
     */
    private synchronized void DownloadStations_Thread2() {
        final int TotalStation;
        boolean ErrorParsing = false;
        final ArrayList<Station> newStations = new ArrayList<Station>();

        Log.i("DownloadStations_Thread ", "WAIT.......");
        try {

            // If both CountryCode and Genre are empty, neither request runs and jObj keeps its
            // earlier value, or null before any response; a null here makes getJSONArray throw,
            // which the generic catch turns into Error17.
            if (!CountryCode.isEmpty()) {

                jObj = Database.getJson(Database.StationsURL2, "countryCode", CountryCode,Page);
                Log.e( "Switcher 2",Database.StationsSearch);
                // parsing is wrong or error reading the URL
                if (jObj == null) {
                    ErrorParsing = true;
                    CancelOperation2(Database.Error16);
                    return;
                }
            }


            if (!Genre.isEmpty()) {

                jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre,Page);
                Log.e( "Switcher 2",Database.StationsURL_byGenre);
                // parsing is wrong or error reading the URL
                if (jObj == null) {
                    ErrorParsing = true;
                    CancelOperation2(Database.Error16);
                    return;
                }

            }

            // The response must contain a "Station" array; a missing key throws JSONException,
            // which the generic catch handles.
            JSONArray Station_array = jObj.getJSONArray("Station");

            TotalStation = Station_array.length();

            Log.i("Genre", "coooooooooool" + Station_array.length());
            // Posted once, before the loop, so the dialog switches to a determinate bar that shows
            // the total count.
            runOnUiThread(new Runnable() {
                @Override
                // run() method will execute on Main UI thread
                public void run() {
                    try {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                    } catch (Exception e) {

                    }
                }
            });
            // Checked before parsing so a cancel pressed during the network request skips the loop
            // entirely.
            if (Cancel) {
                CancelOperation(Database.Error08);
                return;

            }
            // The loop also ends early as soon as Cancel becomes true.
            for (int i = 0; i < TotalStation && !Cancel; i++) {
                // update progress bar
                final int progress = (int) (((double) i / (double) TotalStation) * 100);
                runOnUiThread(new Runnable() {
                    @Override
                    // run() method will execute on Main UI thread
                    public void run() {
                        try {
                            dialog.setProgress(progress);
                        } catch (Exception e) {

                        }
                    }
                });

                JSONObject jsonCountry = Station_array.getJSONObject(i);
                Log.e("jsonCountry", "" + jsonCountry);

                // Each get call throws JSONException if its key is missing, which aborts the whole
                // page through the generic catch, not just this station.
                int StationId = jsonCountry.getInt("id");
                String station_code = jsonCountry.getString("station_code");
                String name = jsonCountry.getString("name");
                String slogan = jsonCountry.getString("slogan");
                String frequency = jsonCountry.getString("frequency");
                String band = jsonCountry.getString("band");
                String url = jsonCountry.getString("url");
                String twitter_id = jsonCountry.getString("twitter_id");
                String logo = jsonCountry.getString("logo");
                String location = jsonCountry.getString("location");

                String countryCode = jsonCountry.getString("countryCode");
                String description = jsonCountry.getString("description");
                String email = jsonCountry.getString("email");
                String phone = jsonCountry.getString("phone");
                String mailing_address = jsonCountry.getString("mailing_address");
                String language = jsonCountry.getString("language");

                String language_id = jsonCountry.getString("language_id");
                String genre_id = jsonCountry.getString("genre_id");
                String genre_name = jsonCountry.getString("genre_name");
                String region_id = jsonCountry.getString("region_id");
                String region_name = jsonCountry.getString("region_name");

                String tz = jsonCountry.getString("tz");
                String tz_offset = jsonCountry.getString("tz_offset");
                String content_classification = jsonCountry.getString("content_classification");


                // loop through each listen link of the station
                JSONArray Station_listen_array = jsonCountry.getJSONArray("listen");
                // One Station is built per listen link, so a station with three links becomes
                // three rows that share StationId, and a station with an empty "listen" array adds
                // no row.
                for (int j = 0; j < Station_listen_array.length(); j++) {
                    JSONObject listen_links = Station_listen_array.getJSONObject(j);
                    int link_id = listen_links.getInt("link_id");
                    String listen_url = listen_links.getString("listen_url");
                    // The stored listen_url is the value returned by Security.decrypt, and
                    // onItemClick compares this value with MyMediaPlayerService.CurrentUrl.
                    listen_url = Security.decrypt(listen_url, "KEY_PLACEHOLDER_");//decrypt url
                    String bitrate = listen_links.getString("bitrate");
                    String media_type = listen_links.getString("media_type");
                    String is_direct = listen_links.getString("is_direct");

                    Log.i("listen_url", "" + listen_url);
                    // add station to array list
                    Station S = new Station(StationId,
                            station_code,
                            name,
                            slogan,
                            frequency,
                            band,
                            url,
                            twitter_id,
                            logo,
                            location,
                            countryCode,
                            description,
                            email,
                            phone,
                            mailing_address,
                            language,

                            language_id,
                            genre_id,
                            genre_name,
                            region_id,
                            region_name,
                            tz,
                            tz_offset,

                            content_classification,
                            link_id,
                            listen_url,
                            bitrate,
                            media_type,
                            is_direct,

                            null
                    );

                    // Collected locally and added to Stations only on the UI thread further down.
                    newStations.add(S);

                }

            }

            // closing progress bar
            dialog.dismiss();

        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it must be caught first.
            // This branch has no return, so control goes on to the Cancel check below with Cancel
            // already reset by CancelOperation2.
            CancelOperation2(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
        } catch (IOException e) {
            Log.i("IOException", "Exception");
            CancelOperation2(Database.Error14);
            return;

        } catch (Exception e) {
            Log.i("GetStations", "Exception");
            // Set just before CancelOperation2, which sets it back to false after posting its UI
            // work.
            Cancel = true;
            CancelOperation2(Database.Error17);
            return;
        }

        // A cancel pressed during the loop ends here, and the partly built newStations list is
        // discarded.
        if (Cancel) {
            CancelOperation2(Database.Error08);
            return;

        } else {// send data to Main thread
            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());

                // Example: a first page of 0 stations and a next page of 0 gives 0, so the screen
                // closes with Error15 through CancelOperation.
                if (Stations.size() + newStations.size() == 0) {
                    CancelOperation(Database.Error15);
                }

                // Connectivity is checked after the download, so a lost connection is still
                // reported even when parsing succeeded.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        // run() method will execute on Main UI thread
                        public void run() {
                            try {
                                CancelOperation2(Database.Error01);

                            } catch (Exception e) {

                            }
                        }
                    });
                } else if (ErrorParsing) {
                    runOnUiThread(new Runnable() {
                        @Override
                        // run() method will execute on Main UI thread
                        public void run() {
                            try {
                                CancelOperation2(Database.Error02);

                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    // The append and the adapter notification run together on the UI thread. The
                    // larger item count then lets onScroll advance Page on its next call.
                    runOnUiThread(new Runnable() {
                        @Override
                        // run() method will execute on Main UI thread
                        public void run() {
                            try {
                                progressBar_Loader.setVisibility(View.GONE);
                                Stations.addAll(newStations);
                                singleListViewStation2.notifyDataSetChanged();

                            } catch (Exception e) {

                            }
                        }
                    });
                }

                dialog.dismiss();

            } catch (Exception e) {
                Log.i("onPostExecute stationss errorrrr", e.getMessage());
            }
        }
    }

    /**
     * Loads the first page. It follows the same steps as DownloadStations_Thread2, but adds
     * straight into Stations and creates the adapter at the end. Every failure goes through
     * CancelOperation, which closes the screen, because there is no list yet to retry on.
     */
    private synchronized void DownloadStations_Thread() {
        final int TotalStation;
        boolean ErrorParsing = false;

        Log.i("DownloadStations_Thread ", "WAIT.......");
        try {

            if (!CountryCode.isEmpty()) {

                // Page is still 0 here unless a scroll has already changed it, which cannot happen
                // before the adapter is set.
                jObj = Database.getJson(Database.StationsURL2, "countryCode", CountryCode,Page);
                // parsing is wrong or error reading the URL
                if (jObj == null) {
                    ErrorParsing = true;
                    CancelOperation(Database.Error16);
                    return;
                }
            }


            if (!Genre.isEmpty()) {

                jObj = Database.getJson(Database.StationsURL_byGenre2, "genre", Genre,Page);
                // parsing is wrong or error reading the URL
                if (jObj == null) {
                    ErrorParsing = true;
                    CancelOperation(Database.Error16);
                    return;
                }

            }

            // Same response shape as in DownloadStations_Thread2: a missing "Station" key or a
            // null jObj ends in the generic catch with Error17.
            JSONArray Station_array = jObj.getJSONArray("Station");

            TotalStation = Station_array.length();

            Log.i("Genre", "coooooooooool" + Station_array.length());
            runOnUiThread(new Runnable() {
                @Override
                // run() method will execute on Main UI thread
                public void run() {
                    try {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                    } catch (Exception e) {

                    }
                }
            });
            if (Cancel) {
                CancelOperation(Database.Error08);
                return;

            }
            // Stops early when the dialog's Cancel button sets Cancel during parsing.
            for (int i = 0; i < TotalStation && !Cancel; i++) {
                // update progress bar
                final int progress = (int) (((double) i / (double) TotalStation) * 100);
                runOnUiThread(new Runnable() {
                    @Override
                    // run() method will execute on Main UI thread
                    public void run() {
                        try {
                            dialog.setProgress(progress);
                        } catch (Exception e) {

                        }
                    }
                });


                // Parsing uses the same keys and one-row-per-listen-link rule as
                // DownloadStations_Thread2, so the two methods must be changed together to stay
                // consistent.
                JSONObject jsonCountry = Station_array.getJSONObject(i);
                Log.e("jsonCountry", "" + jsonCountry);

                int StationId = jsonCountry.getInt("id");
                String station_code = jsonCountry.getString("station_code");
                String name = jsonCountry.getString("name");
                String slogan = jsonCountry.getString("slogan");
                String frequency = jsonCountry.getString("frequency");
                String band = jsonCountry.getString("band");
                String url = jsonCountry.getString("url");
                String twitter_id = jsonCountry.getString("twitter_id");
                String logo = jsonCountry.getString("logo");
                String location = jsonCountry.getString("location");

                String countryCode = jsonCountry.getString("countryCode");
                String description = jsonCountry.getString("description");
                String email = jsonCountry.getString("email");
                String phone = jsonCountry.getString("phone");
                String mailing_address = jsonCountry.getString("mailing_address");
                String language = jsonCountry.getString("language");

                String language_id = jsonCountry.getString("language_id");
                String genre_id = jsonCountry.getString("genre_id");
                String genre_name = jsonCountry.getString("genre_name");
                String region_id = jsonCountry.getString("region_id");
                String region_name = jsonCountry.getString("region_name");

                String tz = jsonCountry.getString("tz");
                String tz_offset = jsonCountry.getString("tz_offset");
                String content_classification = jsonCountry.getString("content_classification");


                // loop through each listen link of the station
                JSONArray Station_listen_array = jsonCountry.getJSONArray("listen");
                for (int j = 0; j < Station_listen_array.length(); j++) {
                    JSONObject listen_links = Station_listen_array.getJSONObject(j);
                    int link_id = listen_links.getInt("link_id");
                    String listen_url = listen_links.getString("listen_url");
                    listen_url = Security.decrypt(listen_url, "KEY_PLACEHOLDER_");//decrypt url
                    String bitrate = listen_links.getString("bitrate");
                    String media_type = listen_links.getString("media_type");
                    String is_direct = listen_links.getString("is_direct");

                    Log.i("listen_url", "" + listen_url);
                    // add station to array list
                    Station S = new Station(StationId,
                            station_code,
                            name,
                            slogan,
                            frequency,
                            band,
                            url,
                            twitter_id,
                            logo,
                            location,
                            countryCode,
                            description,
                            email,
                            phone,
                            mailing_address,
                            language,

                            language_id,
                            genre_id,
                            genre_name,
                            region_id,
                            region_name,
                            tz,
                            tz_offset,

                            content_classification,
                            link_id,
                            listen_url,
                            bitrate,
                            media_type,
                            is_direct,

                            null
                    );

                    // Added on the worker thread; no adapter exists yet, so the ListView is not
                    // reading this list while it grows.
                    Stations.add(S);

                }

            }

            // closing progress bar
            dialog.dismiss();

        } catch (ClientProtocolException e) {
            // As in DownloadStations_Thread2, this branch has no return and goes on to the checks
            // below.
            CancelOperation(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
        } catch (IOException e) {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;

        } catch (Exception e) {
            Log.i("GetStations", "Exception");
            Cancel = true;
            CancelOperation(Database.Error17);
            return;
        }

        if (Cancel) {
            CancelOperation(Database.Error08);
            return;

        } else {// send data to Main thread
            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());

                // With no stations at all, the loader is hidden and the screen closes with
                // Error15; execution still goes on to the network check below.
                if (Stations.size() == 0) {
                    runOnUiThread(() -> progressBar_Loader.setVisibility(View.GONE));
                    CancelOperation(Database.Error15);
                }

                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        // run() method will execute on Main UI thread
                        public void run() {
                            try {
                                CancelOperation(Database.Error01);

                            } catch (Exception e) {

                            }
                        }
                    });
                    // Called after posting CancelOperation, so the screen ends even if the posted
                    // runnable throws and its exception is caught.
                    finish();
                } else if (ErrorParsing) {
                    runOnUiThread(new Runnable() {
                        @Override
                        // run() method will execute on Main UI thread
                        public void run() {
                            try {
                                CancelOperation(Database.Error02);

                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        // run() method will execute on Main UI thread
                        public void run() {
                            try {
                                // After this point, DownloadStations_Thread2 adds later pages to
                                // Stations and calls notifyDataSetChanged on this adapter.
                                singleListViewStation2 = new SingleListViewStation2(context, Stations);
                                listview_station.setAdapter(singleListViewStation2);


                            } catch (Exception e) {

                            }
                        }
                    });
                }

                dialog.dismiss();

            } catch (Exception e) {
                Log.i("onPostExecute stationss errorrrr", e.getMessage());
            }
        }
    }

    /**
     * position indexes Stations directly. If the tapped link is the one MyMediaPlayerService is
     * already playing, the player screen just opens. Otherwise the stored current station is
     * cleared and the service stopped first, so the player screen starts with the new link.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Station StationListenInfo = Stations.get(position);
        if (StationListenInfo.listen_url.equals(MyMediaPlayerService.CurrentUrl)) {
            intent = new Intent(context, StationListenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // putExtra with an object compiles only if Station is Serializable or Parcelable, so
            // it must stay one of those.
            intent.putExtra("StationListenInfo", StationListenInfo);
            startActivity(intent);
        } else {
            Intent intent_service = new Intent(context, MyMediaPlayerService.class);
            Database.ClearDatabaseCrrentStation(getApplicationContext());
            stopService(intent_service);

            intent = new Intent(context, StationListenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("StationListenInfo", StationListenInfo);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Paging runs in two phases. Example: the first page sets the count from 0 to 20, so loading
     * turns false, previousTotal becomes 20 and Page becomes 1. When total − visible ≤ first
     * visible (20 − 8 ≤ 12), page 1 is fetched. Its 20 rows make the count 40, so Page becomes 2.
     * A page that adds no rows leaves loading true, so scrolling starts no more fetches.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("loading", "" + loading);
        if (loading) {
            // new items have arrived in the list
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                // next page for infinite scroll
                Page++;
                Log.e("onScroll COND1 -> page", "" + Page);
            }
        }
        // True only once the last item is on screen; setting loading first keeps later scroll
        // events from starting duplicate threads while this page is running.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
            Log.e("onScroll COND2 -> page", "" + Page);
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
