/*
 * Runs a station search screen: the typed words go to the server one page at a time, and each
 * returned station's listen links are turned into Station rows in a list. performSearch resets the
 * paging state and starts DownloadStations_Thread on a background thread, behind a progress
 * dialog, to fill the first page and create the list adapter. After that, onScroll detects when
 * the last row comes into view and starts DownloadStations_Thread2, which appends the next page to
 * the same Stations list. The static Cancel flag, the Page counter and the Stations list are
 * shared by the UI thread and both download threads; every UI change from a worker is posted with
 * runOnUiThread.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class Search extends BaseActivity implements AbsListView.OnScrollListener {
    EditText editText_words;
    Button button_search;
    ListView listView_search_result;
    ProgressBar progressBar_Loader;
    TextView textView_Error;
    /**
     * Set to this activity in onCreate; the worker threads use it for toasts, system services and
     * the adapter.
     */
    static Context context;
    Intent intent;
    ProgressDialog dialog = null;
    /**
     * Static, so it is shared by every thread that reads it. The dialog's cancel button sets it to
     * true, the download loops stop when they see it, and CancelOperation or CancelOperation2 set
     * it back to false.
     */
    static boolean Cancel = false;

    /**
     * Variables
     */
    JSONObject jObj = null;
    String Message_Downloading;
    String Message_stations;

    static int Switcher =0;

    /**
     * List Adapters
     */
    SingleListViewStation2 listViewStation2;

    /**
     * Backing list for the adapter built by DownloadStations_Thread. It is filled directly on the
     * worker for the first page, but later pages are appended only on the UI thread.
     */
    List<Station> Stations;

    /**
     * Trimmed query from the last search; next-page and retry requests reuse it instead of
     * rereading the text box.
     */
    String Words=null;

    Handler handler;
    Button button_retry_loading;

    private Handler ProgressHandler = new Handler();


    /**
     * Page index sent to Database.getJson. performSearch resets it to 0, and onScroll increments
     * it each time the list grows.
     */
    int Page = 0;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private int visibleThreshold = 10;
    private boolean loading = true; // True if we are still waiting for the last set of data to load.

    /**
     * Starts a fresh search. Paging state and the old results are reset first, so a new query
     * never appends to the previous one.
     */
    private void performSearch() {
        Log.e("CURRENT SWITCHER", "" + Database.ServiceUrlSwitcher);
        Log.e("CURRENT StationsSearch2", "" + Database.StationsSearch2);
        // Resetting loading to true with previousTotal at 0 means onScroll will not ask for
        // another page until the first page has made the list grow.
        Page = 0;
        loading = true;
        Cancel = false;
        previousTotal = 0;
        Stations.clear();

        button_retry_loading.setVisibility(View.GONE);
        textView_Error.setVisibility(View.GONE);
        listView_search_result.setAdapter(null);

        Words = editText_words.getText().toString();
        Words = Words.trim();
        // A query that is empty after trimming shows the Error06 toast and sends no request.
        if (Words.equals("")) {
            Toast.makeText(context, Database.Error06, Toast.LENGTH_SHORT).show();
        } else {
            Stations.clear();
            listView_search_result.setAdapter(null);
            Log.i("onClick", "dddddddddddd:" + Words);
            dialog = new ProgressDialog(context);
            // Hides the soft keyboard so the progress dialog and results are not covered.
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText_words.getWindowToken(), 0);
            StartUpDialog();
            // The network request and JSON parsing run off the UI thread; the download method
            // posts its UI changes back with runOnUiThread.
            new Thread(new Runnable() {
                public void run() {

                    DownloadStations_Thread();
                }
            }).start();
        }
    }

    /**
     * Clears the app cache through Database.trimCache on exit; any failure is only printed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            Database.trimCache(context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the search layout into the base activity's container and wires the search, retry,
     * list click and scroll handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same cache trim as onDestroy, done on entry; exceptions are printed and ignored so the
        // screen still opens.
        try {
            Database.trimCache(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        context = Search.this;

        //Drawer
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // The drawer icon is disabled and the toolbar navigation button finishes the activity, so
        // it acts as a back button.
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         *Layout xml
         */
        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);
        LinearLayout item = (LinearLayout) findViewById(R.id.Container);
        // The shared footer from the base layout is hidden on this screen when the layout has one.
        LinearLayout itemfooter = (LinearLayout) findViewById(R.id.footerLinearLayout);
        if (itemfooter != null) {
            itemfooter.setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // The search layout is attached under the base activity's Container view, so the widgets
        // are looked up on the inflated view.
        View view = inflater.inflate(R.layout.activity_search, item);

        editText_words = (EditText) view.findViewById(R.id.editText_words);
        button_search = (Button) view.findViewById(R.id.button_search);
        listView_search_result = (ListView) view.findViewById(R.id.listView_search_result);
        progressBar_Loader = (ProgressBar) view.findViewById(R.id.progressBar_Loader);
        textView_Error = (TextView) view.findViewById(R.id.textView_Error);
        button_retry_loading = (Button) view.findViewById(R.id.button_retry_loading);
        // Shown only by CancelOperation2 after a next-page load fails. It retries
        // DownloadStations_Thread2 with the same Page, because a failed load does not change Page.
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
        editText_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action runs the search; any other action returns
                // false so the system handles it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        Stations = new ArrayList<Station>();

        button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        // The list position maps straight to Stations, because the adapter is built from that same
        // list.
        listView_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                final Station StationListenInfo;

                StationListenInfo = Stations.get(position);

                // If this row's stream is the one the player service is already playing, the
                // player screen is opened without stopping the service. Playback then carries on.
                if (StationListenInfo.listen_url.equals(MyMediaPlayerService.CurrentUrl)) {
                    intent = new Intent(context, StationListenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("StationListenInfo", StationListenInfo);
                    startActivity(intent);
                } else {
                    // For any other stream the running player service is stopped first, then the
                    // player screen is opened with the new station. The flags reuse an existing
                    // player activity instead of stacking a new one.
                    Intent intent_service = new Intent(context, MyMediaPlayerService.class);
                    stopService(intent_service);
                    intent = new Intent(context, StationListenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("StationListenInfo", StationListenInfo);
                    Log.e("StationListenInfo", "" + StationListenInfo.StationLogo);
                    startActivity(intent);
                }
            }
        });
        // Registers this activity as the scroll listener that drives next-page loading.
        listView_search_result.setOnScrollListener(this);

    }

    /**
     * Shows the cancelable search progress dialog.
     */
    private void StartUpDialog() {
        dialog = new ProgressDialog(context);
        dialog.setTitle(getResources().getString(R.string.Search_Searching_Station));
        dialog.setMessage(getResources().getString(R.string.Search_Searching_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Starts indeterminate because the station count is unknown until the response is parsed.
        // The download thread then switches it to a determinate bar out of 100.
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        // Back and outside touches cannot close it, so the Cancel button is the only way out. That
        // button sets Cancel and finishes the whole activity.
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Search_Searching_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Toast.makeText(context, getResources().getString(R.string.Search_Searching_Wait_Cancel), Toast.LENGTH_LONG).show();
                Cancel = true;
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Fetches and parses the first page, then builds the list adapter on the UI thread. Missing
     * network, a maintenance message, a null response, cancellation, request errors and an empty
     * result each end in a toast or the error text. Synchronized on the activity, so it never
     * overlaps a running DownloadStations_Thread2.
     */
    private synchronized void DownloadStations_Thread() {
        boolean ErrorParsing = false;
        Log.i("DownloadStations_Thread ", "WAIT.......");
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no network, a toast is shown, the dialog is closed and nothing is requested.
            if (!Database.isNetworkAvailable(connectivityManager)) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {

                        }
                    }
                });
                dialog.dismiss();
                return;
            } else {

                // A non-empty string from Database.CheckMaintenance is shown to the user as a long
                // toast and the search stops. An empty string means the search goes ahead.
                String Message = Database.CheckMaintenance(Database.StationsSearch2);
                Log.e("DownloadStations_Thread-->Message ", Message + " " + Message.length());
                final String ResMessage = Message;

                if (Message.length() > 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, ResMessage, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {

                            }
                        }
                    });
                    dialog.dismiss();
                    return;
                } else {

                    if (!Words.isEmpty()) {
                        // A null response is treated as failure: the method stops and reports
                        // Error08 through CancelOperation.
                        jObj = Database.getJson(Database.StationsSearch2, "words", Words, Page);
                        Log.e("Switcher 2 ", Database.StationsSearch2);
                        if (jObj == null) {
                            ErrorParsing = true;

                            CancelOperation(Database.Error08);
                            return;
                        }
                    }
                    // Cancel is checked after the request and again before parsing, so pressing
                    // Cancel during the network call stops the work before any rows are built.
                    if (Cancel) {
                        CancelOperation(Database.Error08);
                        return;
                    }
                    // A response without a "Station" array, or a station missing any field read
                    // below, throws a JSON exception. That lands in the generic catch and is
                    // reported as Error17.
                    JSONArray Station_array = jObj.getJSONArray("Station");
                    final int TotalStation = Station_array.length();
                    Log.i("Genre", "coooooooooool" + Station_array.length());

                    // Once the count is known, the dialog switches to a determinate bar whose
                    // message includes the number of stations.
                    runOnUiThread(new Runnable() {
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
                    // The loop also checks Cancel, so pressing Cancel stops parsing between
                    // stations.
                    for (int i = 0; i < TotalStation && !Cancel; i++) {
                        // Percentage of stations handled before this one. For 12 stations, i = 3
                        // gives (3 / 12) * 100 = 25, and the last pass, i = 11, gives 91. The
                        // dialog is dismissed after the loop instead of being set to 100.
                        final int progress = (int) (((double) i / TotalStation) * 100);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    dialog.setProgress(progress);
                                } catch (Exception e) {

                                }
                            }
                        });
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
                        JSONArray Station_listen_array = jsonCountry.getJSONArray("listen");
                        // Each listen link becomes its own Station row that repeats the parent's
                        // fields. A station with three links therefore shows up as three rows with
                        // different stream URLs and bitrates.
                        for (int j = 0; j < Station_listen_array.length(); j++) {
                            JSONObject listen_links = Station_listen_array.getJSONObject(j);
                            int link_id = listen_links.getInt("link_id");
                            String listen_url = listen_links.getString("listen_url");
                            // The stored listen URL is passed through Security.decrypt before it
                            // is kept in the Station or compared with the player's current URL.
                            listen_url = Security.decrypt(listen_url, "DECRYPT_KEY_HERE");
                            String bitrate = listen_links.getString("bitrate");
                            String media_type = listen_links.getString("media_type");
                            String is_direct = listen_links.getString("is_direct");
                            Log.i("listen_url", "" + listen_url);
                            Station S = new Station(StationId, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct, null);
                            Stations.add(S);
                        }
                    }

                    dialog.dismiss();
                }
            }
        } catch (ClientProtocolException e) {
            // Request failures, both ClientProtocolException and other IOExceptions, are reported
            // as Error14. Any other exception is reported as Error17.
            CancelOperation(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
        } catch (IOException e) {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;
        } catch (Exception e) {
            Log.i("GetStations", "Exception");
            // Cancel is set here, but CancelOperation resets it to false before returning.
            Cancel = true;
            CancelOperation(Database.Error17);
            return;
        }
        // Post-processing: the network is checked again, then either the empty-result error is
        // shown or the adapter is created and attached.
        if (Cancel) {
            CancelOperation(Database.Error08);
            return;
        } else {
            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());
                // Losing the network during the download shows Error01 and closes the activity.
                if (!Database.isNetworkAvailable((ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });
                    finish();
                } else if (ErrorParsing) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }
                        }
                    });

                } else if (Stations.size() == 0) {
                    // A successful response with no stations is reported as Error15 in the error
                    // text, and no adapter is attached.
                    CancelOperation(Database.Error15);
                } else {
                    // The adapter wraps Stations itself, so later pages only need to append to
                    // that list and call notifyDataSetChanged.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                listViewStation2 = new SingleListViewStation2(context, Stations);
                                listView_search_result.setAdapter(listViewStation2);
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
     * Loads the next page of search results into the existing list.
     */
    private synchronized void DownloadStations_Thread2() {
        // Mirrors DownloadStations_Thread for page Page, but collects rows into newStations and
        // reports errors through CancelOperation2, which also reveals the retry button. It relies
        // on listViewStation2 having been created by a first-page load.
        boolean ErrorParsing = false;
        // Rows are gathered in a local list and merged into Stations only on the UI thread, so the
        // adapter's list changes only on that thread.
        final ArrayList<Station> newStations = new ArrayList<Station>();
        Log.d("DownloadStations_Thread2   -> page", "" + Page);
        Log.i("DownloadStations_Thread ", "WAIT.......");
        try {


            // Unlike the first-page method, no network check is made before the request; the
            // network is checked only after parsing.
            String Message = Database.CheckMaintenance(Database.StationsSearch2);
            Log.e("DownloadStations_Thread-->Message ", Message + " " + Message.length());
            final String ResMessage = Message;
            if (Message.length() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, ResMessage, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {

                        }
                    }
                });
                dialog.dismiss();
                return;
            } else {

                if (!Words.isEmpty()) {
                    jObj = Database.getJson(Database.StationsSearch2, "words", Words, Page);
                    Log.e("Switcher 2 ", Database.StationsSearch2);
                    if (jObj == null) {
                        ErrorParsing = true;

                        CancelOperation2(Database.Error08);
                        return;
                    }
                }
                if (Cancel) {
                    CancelOperation2(Database.Error08);
                    return;
                }
                JSONArray Station_array = jObj.getJSONArray("Station");
                final int TotalStation = Station_array.length();
                Log.i("Genre", "coooooooooool" + Station_array.length());

                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                        } catch (Exception e) {

                        }
                    }
                });
                if (Cancel) {
                    CancelOperation2(Database.Error08);
                    return;
                }
                // Same per-station parsing as the first-page loop, and a station with several
                // listen links again yields several rows.
                for (int i = 0; i < TotalStation && !Cancel; i++) {
                    final int progress = (int) (((double) i / TotalStation) * 100);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception e) {

                            }
                        }
                    });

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
                    JSONArray Station_listen_array = jsonCountry.getJSONArray("listen");
                    for (int j = 0; j < Station_listen_array.length(); j++) {

                        JSONObject listen_links = Station_listen_array.getJSONObject(j);
                        int link_id = listen_links.getInt("link_id");
                        String listen_url = listen_links.getString("listen_url");
                        listen_url = Security.decrypt(listen_url, "DECRYPT_KEY_HERE");
                        String bitrate = listen_links.getString("bitrate");
                        String media_type = listen_links.getString("media_type");
                        String is_direct = listen_links.getString("is_direct");
                        Log.i("listen_url", "" + listen_url);
                        Station S = new Station(StationId, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct, null);
                        newStations.add(S);
                    }
                }

                dialog.dismiss();
            }
        } catch (ClientProtocolException e) {
            CancelOperation2(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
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
        if (Cancel) {
            CancelOperation2(Database.Error08);
            return;
        } else {
            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());
                // If both lists are empty, Error15 is reported through CancelOperation2, and the
                // checks below still run.
                if (Stations.size() + newStations.size() == 0) {

                    CancelOperation2(Database.Error15);
                }

                // With the network gone, the error and retry button are shown, the bottom loader
                // is hidden and the activity is closed.
                if (!Database.isNetworkAvailable((ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                CancelOperation2(Database.Error01);
                                progressBar_Loader.setVisibility(View.GONE);
                            } catch (Exception e) {

                            }
                        }
                    });
                    finish();
                } else if (ErrorParsing) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {

                                CancelOperation2(Database.Error02);
                            } catch (Exception e) {

                            }
                        }
                    });

                } else {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The append and notifyDataSetChanged run together on the UI
                                // thread. The longer list then makes onScroll raise Page for the
                                // next load. If a page returns no rows, the count does not grow
                                // and no further page is requested.
                                Stations.addAll(newStations);
                                listViewStation2.notifyDataSetChanged();
                                progressBar_Loader.setVisibility(View.GONE);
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
     * Shared failure path for the first-page download. It dismisses the dialog, then on the UI
     * thread calls Database.ServerSwitcher, hides the bottom loader, and shows the message as a
     * toast and as the error text.
     */
    private void CancelOperation(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Database.ServerSwitcher is called on every failure path that goes through
                    // this method, before the message is shown.
                    Database.ServerSwitcher(context);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);
                } catch (Exception e) {

                }
            }
        });
        // Cancel is cleared so the next search or page load is not stopped at once by a leftover
        // flag.
        Cancel = false;
    }

    /**
     * Same as CancelOperation, but it also shows the retry button, because this path is used for
     * next-page loads where the existing results stay on screen.
     */
    private void CancelOperation2(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    button_retry_loading.setVisibility(View.VISIBLE);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);
                } catch (Exception e) {

                }
            }
        });
        Cancel = false;
    }

    /**
     * Paging trigger. While loading is true, it waits for totalItemCount to exceed previousTotal,
     * then records the new total, clears loading and increments Page. When the last row is in view
     * (totalItemCount - visibleItemCount <= firstVisibleItem), it sets loading again and fetches
     * page Page.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        Log.e("loading", "" + loading);
        // Example: the first page adds 20 rows, so total 20 > previousTotal 0 gives loading =
        // false, previousTotal = 20 and Page = 1. Scrolling to firstVisibleItem 12 with 8 rows
        // visible gives 20 - 8 = 12 <= 12, so page 1 is requested. Loading stays true until the
        // list grows past 20.
        if (loading) {

            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                Page++;
                Log.e("onScroll COND1 -> page", "" + Page);
            }
        }
        //on Load DownloadStations_Thread2()
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
            Log.e("onScroll COND2 -> page", "" + Page);
            loading = true;
            progressBar_Loader.setVisibility(View.VISIBLE);
            // The next page is downloaded off the UI thread while the bottom progress bar shows.
            // Because the method is synchronized, a load started during another download waits for
            // it to finish.
            new Thread(new Runnable() {
                public void run() {

                    DownloadStations_Thread2();
                }
            }).start();
        }
    }

    /**
     * Not used; paging depends only on the positions passed to onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
}
