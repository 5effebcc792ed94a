/*
 * Lets the user search radio stations by keyword plus the saved filter settings, and shows the
 * results in a list that loads more pages as it scrolls. performSearch resets the paging state and
 * starts DownloadStations_Thread on a background thread, which requests page 0, parses the
 * returned stations into Stations and installs a new adapter. Scrolling to the end, or pressing
 * retry, runs DownloadStations_Thread2, which fetches the current Page and appends it to the same
 * list. Both workers share the Words, Page, loading and static Cancel fields, send UI work back
 * through runOnUiThread, and end failures in CancelOperation or CancelOperation2. The loaded list,
 * the words and the page survive activity recreation through onSaveInstanceState.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.ItemViewStationV2;
import com.JaltaVik.cloudradio.data.StationV2;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.fragments.FilterSetting;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared between the UI thread and the download threads; onCreate
 * must run before any search, because performSearch relies on tinyDB, openActivityWeakRef and the
 * views it sets.
 */
public class Search extends BaseActivity {

    /**
     * Accumulated results and the list the adapter shows. DownloadStations_Thread fills it while
     * no adapter is attached, page loads append to it on the UI thread, and it is saved in the
     * instance state.
     */
    ArrayList<StationV2> Stations;
    /**
     * Static so that NotifyListView can refresh the list without an activity reference. It is
     * replaced by a new adapter whenever a first page arrives or saved state is restored.
     */
    static ItemViewStationV2 itemViewStation;
    AutoCompleteTextView editText_words;
    Button button_retry_loading;
    Intent intent;
    String Message_Downloading, Message_stations;
    ProgressDialog dialog = null;
    /**
     * Static copy of the activity, set in onCreate. Worker threads and ShowError02Task show their
     * toasts through it.
     */
    static Context context;
    /**
     * Response of the most recent request, read by the worker once the fetch returns.
     */
    JSONObject jObj = null;
    Button button_search;
    ImageView ImageView_Filter;
    String Words = null;
    private Thread downThread2;
    private Handler ProgressHandler = new Handler();
    /**
     * Cancel flag set by the dialog's cancel button and by unexpected exceptions. The workers poll
     * it between steps and once per station, and both CancelOperation methods clear it again.
     */
    static boolean Cancel;
    RecyclerView recyclerView;
    static int Switcher;
    LinearLayoutManager mLayoutManager;
    /**
     * Zero-based page index sent with each request. performSearch resets it to 0, and each
     * scroll-triggered load increments it before fetching.
     */
    int Page = 0;
    /**
     * Lets performSearch check that the activity is still alive and not finishing before it shows
     * the progress dialog.
     */
    private WeakReference<Search> openActivityWeakRef;
    ImageView button_search_image;
    ProgressBar progressBar_Loader;
    TextView textView_Error;
    private TinyDB tinyDB;
    /**
     * Request body that PrepeareSearch rebuilds before each download; put replaces the same five
     * keys every time, so values from an earlier query are overwritten.
     */
    private JSONObject jsonObject;

    /**
     * Scroll metrics written by onScrolled on each downward scroll and compared to decide when the
     * last row is visible.
     */
    int visibleItemCount, totalItemCount, pastVisiblesItems;


    private int previousTotal = 0;
    private boolean loading = true; // True while another page may be requested on scroll
    private int visibleThreshold = 10;


    Handler handler;

    /**
     * Starts a fresh search. Paging, the cancel flag and the list are reset before the input is
     * read, so even a rejected empty query clears the previous results. For the input "  jazz  ",
     * the trimmed word "jazz" is stored for autocomplete and sent; input made only of spaces trims
     * to "" and only the Error06 toast appears.
     */
    private void performSearch() {
        Log.e("CURRENT SWITCHER", "" + Database.ServiceUrlSwitcher);
        Log.e("CURRENT StationsSearch2", "" + Database.StationsSearch2);
        Page = 0;
        loading = true;
        Cancel = false;
        previousTotal = 0;
        Stations.clear();
        button_retry_loading.setVisibility(View.GONE);
        textView_Error.setVisibility(View.GONE);
        // Detaching the adapter clears the visible rows at once, because Stations was emptied
        // without notifying it.
        recyclerView.setAdapter(null);
        Words = editText_words.getText().toString();
        Words = Words.trim(); // Remove surrounding whitespace

        if (Words.equals("")) {
            Toast.makeText(context, Database.Error06, Toast.LENGTH_SHORT).show();
        } else {

            Database.InsertDataIntoSearchWords(getContext(), Words); // remember the search words
            Stations.clear();
            recyclerView.setAdapter(null);

            Log.i("onClick", "dddddddddddd:" + Words);
            // A new dialog is made for each search because the previous one may already be
            // dismissed; StartUpDialog configures and shows it.
            dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
            // close keyboard
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText_words.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            // The dialog is shown only while the activity exists and is not finishing, since
            // showing a window for a finishing activity can fail.
            if (openActivityWeakRef.get() != null && !openActivityWeakRef.get().isFinishing())
                StartUpDialog();

            // Network and parsing run off the UI thread; DownloadStations_Thread posts every view
            // change back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadStations_Thread();
                }
            }).start();
            // Reminds the user that the saved filters narrow this search.
            if (tinyDB.getBoolean("filter_enabled"))
                Toast.makeText(context, R.string.filter_enabled_message, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        // Clears the cache when the screen goes away; a failure is only logged, so destruction
        // carries on.
        super.onDestroy();
        try {
            Database.trimCache(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the request body from the current Words and the filter settings stored in TinyDB.
     * Both downloads call it first, so filter changes made between pages apply to the next
     * request. filter_enabled is sent as the text "true" or "false" through string concatenation.
     */
    private void PrepeareSearch(){
        boolean enableFiltering = tinyDB.getBoolean("filter_enabled");
        String GetCountry = tinyDB.getString("filter_country");
        String GetCodeLang = tinyDB.getString("filter_language");
        String GetCodeGenre = tinyDB.getString("filter_genre");

        try {
            jsonObject.put("Words", Words);
            jsonObject.put("filter_enabled", enableFiltering + "");
            jsonObject.put("GetCountry", GetCountry);
            jsonObject.put("GetCodeLang", GetCodeLang);
            jsonObject.put("GetCodeGenre", GetCodeGenre);

            Log.i("search_filter", "" + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Redraws the current results through the static adapter, and does nothing until a first page
     * or a restore has created one.
     */
    public static void NotifyListView() {
        if (itemViewStation != null) {
            itemViewStation.notifyDataSetChanged();
        }
    }


    /**
     * Inflates the search layout into the base activity's Container, wires the search, clear,
     * filter and retry controls, restores saved results, and sets up autocomplete and
     * scroll-driven paging.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache is trimmed on entry as well as in onDestroy; a failure here is only logged.
        try {
            Database.trimCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tinyDB = new TinyDB(this);
        jsonObject = new JSONObject();
        // load context
        context = this;

        // save activity reference
        openActivityWeakRef = new WeakReference<Search>(this);
        // load varibles
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        // Turns the drawer toggle into a navigation button that closes this screen instead of
        // opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // prepare the incoming messages from strings.xml
        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);

        LinearLayout Container = (LinearLayout) findViewById(R.id.Container);
        LinearLayout footer = (LinearLayout) findViewById(R.id.footerLinearLayout);
        // The footer may be missing from the base layout, so it is hidden only when it exists.
        if (footer != null)
            footer.setVisibility(View.GONE); // hide the footer on this screen


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.activity_search, Container);

        editText_words = (AutoCompleteTextView) view.findViewById(R.id.editText_words);
        button_search = (Button) view.findViewById(R.id.button_search);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar_Loader = (ProgressBar) view.findViewById(R.id.progressBar_Loader);
        textView_Error = (TextView) view.findViewById(R.id.textView_Error);
        button_retry_loading = (Button) view.findViewById(R.id.button_retry_loading);
        ImageView_Filter = (ImageView) view.findViewById(R.id.ImageView_Filter);
        button_search_image = (ImageView) view.findViewById(R.id.button_search_image);


        // In the dark theme the search and clear icons are tinted white. setCompoundDrawables
        // draws nothing without bounds, so the clear icon gets its intrinsic width and height.
        if (Utils.isDark(context)) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.white), PorterDuff.Mode.SRC_ATOP);
            Drawable searchDrawable = ContextCompat.getDrawable(context, R.drawable.ic_search_black_24dp);
            searchDrawable.setColorFilter(colorFilter);
            button_search_image.setImageDrawable(searchDrawable);
            Drawable drawableRight = ContextCompat.getDrawable(context, R.drawable.ic_clear_black_24dp);
            drawableRight.setColorFilter(colorFilter);
            int actualHeight = drawableRight.getIntrinsicHeight();
            int actualWidth = drawableRight.getIntrinsicWidth();
            drawableRight.setBounds(0, 0, actualWidth, actualHeight);
            editText_words.setCompoundDrawables(null, null, drawableRight, null);
        }

        Stations = new ArrayList();

        // After recreation, the saved stations, words and page come back, so the next scroll
        // continues from the same page. A new adapter is made only when a saved list exists.
        if (savedInstanceState != null) {
            Stations = savedInstanceState.getParcelableArrayList("listview_state");
            if (Stations != null) {
                Log.i("STATIONS", "" + Stations.size());

                itemViewStation = new ItemViewStationV2(Search.this, context, Stations);
                recyclerView.setAdapter(itemViewStation);

            } else {
                Log.i("STATIONS", "NUUUUUUUUUUL");
            }

            Words = savedInstanceState.getString("Words");
            Page = savedInstanceState.getInt("Page");

        }


        // The filter dialog is not cancelable, so it closes only through its own controls.
        ImageView_Filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FilterSetting filter = new FilterSetting();
                filter.setCancelable(false);
                filter.show(fm, "Filter");
            }
        });

        // Retry reloads the current Page with DownloadStations_Thread2 instead of starting over,
        // which keeps the stations already loaded. The loader replaces the error text and the
        // retry button while the request runs.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_Error.setVisibility(View.GONE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadStations_Thread2();
                    }
                }).start();
            }
        });


        // Treats a press inside the rightmost strip, as wide as the clear icon, as a tap on that
        // icon. With a 600 px field and a 48 px icon, presses at x >= 552 empty the text and
        // consume the event. If no right drawable is set, the lookup throws, the catch swallows
        // it, and the touch is passed on.
        editText_words.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // index 2 is the right compound drawable (the clear icon)
                        if (event.getX() >= editText_words.getWidth() - editText_words.getCompoundDrawables()
                                [2].getBounds().width()) {
                            // clear edittext
                            editText_words.setText("");
                            return true;
                        }
                    }
                } catch (Exception e) {

                }
                return false;
            }
        });

        editText_words.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action runs the same performSearch as both search buttons.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });


        button_search_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });


        button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });


        //  ######**************** Auto Complete *********************************** //


        ArrayList<String> earlierItems = Database.LoadSearchWords(getContext());
        // Suggestions come from the stored search words, loaded once when the screen is created,
        // and appear only after three characters are typed.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, earlierItems);
        //Set the number of characters the user must type before the drop down list is shown
        editText_words.setThreshold(3);
        //Set the adapter
        editText_words.setAdapter(adapter);
        //  ######**************** Auto Complete *********************************** //

        mLayoutManager = new LinearLayoutManager(this);
        // The layout manager is kept in a field because onScrolled reads its child count, item
        // count and first visible position.
        recyclerView.setLayoutManager(mLayoutManager);
        // This code manange the design of the listview
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Requests the next page when the user scrolls down and the last row is visible. With 8
        // visible rows starting at position 12 and 20 rows in total, 8 + 12 >= 20 starts a load.
        // loading allows only one load until the worker reports back, and Page is capped by
        // Utils.MAXPAGETOLOAD.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Log.e("loading", "" + loading);

                // Only downward scrolls count, because an upward scroll has a negative dy and a
                // flat one has 0.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    if (loading) {

                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                            if (Page < Utils.MAXPAGETOLOAD) { // MAXPAGE TO LOAD
                                // Cleared before the thread starts, so further scroll events
                                // cannot launch a second load. The worker sets it to true again
                                // only when the page contained stations.
                                loading = false;
                                // Page advances before the fetch, so the worker requests the new
                                // page number.
                                Page++;
                                Log.e("onScroll COND1 -> page", "" + Page);
                                Log.v("...", "Last Item Wow !");
                                // Do pagination.. i.e. fetch new data

                                progressBar_Loader.setVisibility(View.VISIBLE);

                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DownloadStations_Thread2();
                                    }
                                }).start();

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Refreshes the filter icon each time the screen returns, since the filter setting may have
     * changed while it was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (tinyDB.getBoolean("filter_enabled"))
            ImageView_Filter.setImageResource(R.drawable.filter_active);
        else
            ImageView_Filter.setImageResource(R.drawable.filter_inactive);
    }

    /**
     * Makes the same icon choice as onResume, but can be called while the activity stays in front.
     */
    public void UpdateFilterImg() {
        if (tinyDB.getBoolean("filter_enabled"))
            ImageView_Filter.setImageResource(R.drawable.filter_active);
        else
            ImageView_Filter.setImageResource(R.drawable.filter_inactive);
    }

    /**
     * Shows the modal search dialog on the shared dialog field. It starts as indeterminate until
     * the worker knows the station count. Orientation is locked so that rotating the device does
     * not recreate the activity mid-download; SenSorDetection unlocks it when the search ends.
     */
    private void StartUpDialog() {

        // lock the orientation while the dialog is shown
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        dialog.setTitle(getResources().getString(R.string.Search_Searching_Station));
        dialog.setMessage(getResources().getString(R.string.Search_Searching_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        // Back presses and outside taps are ignored, so the negative button is the only way to
        // leave.
        dialog.setCancelable(false);
        dialog.setProgress(0);
        // Cancel sets the shared flag, so the worker stops at its next check, and then closes the
        // whole screen. Inside this listener, dialog refers to the parameter rather than the
        // field.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Search_Searching_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(context, getResources().getString(R.string.Search_Searching_Wait_Cancel), Toast.LENGTH_LONG).show();
                Cancel = true;
                if (dialog != null)
                    dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Saves the loaded results, the words and the page, so onCreate can rebuild the list and
     * continue paging after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the loaded stations as part of the activity state
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("listview_state", Stations);

        // Then save the current search words and page
        outState.putString("Words", Words);
        outState.putInt("Page", Page);
    }

    /**
     * Hands orientation back to the sensor after StartUpDialog locked it; any failure is ignored.
     */
    private void SenSorDetection() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {

        }
    }

    //Download Stations From ONline Server
    private synchronized void DownloadStations_Thread() {

        // Runs on a worker thread for a new search. It builds the request, checks the network and
        // the maintenance state, fetches page 0 from StationsSearch3, parses the reply into
        // Stations and installs a new adapter on the UI thread. Being synchronized on the
        // activity, it never overlaps DownloadStations_Thread2. Each exit dismisses the dialog and
        // calls SenSorDetection, either directly or through CancelOperation.
        PrepeareSearch();

        try {
            // check internet availablity
            if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE))) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
                if (dialog != null)
                    dialog.dismiss();
                SenSorDetection();
                return; // Check your Internet Conection
            }


            // A non-empty reply from the maintenance check is shown to the user and ends the
            // search before the query is sent.
            String ResMessage = Database.CheckMaintenance(Database.StationsSearch3);
            if (ResMessage.length() > 0) { // ########### check if there a maintenance
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, ResMessage, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
                if (dialog != null)
                    dialog.dismiss();
                SenSorDetection();
                return; // There is a maintenance
            }


            // check words
            if (!Words.isEmpty()) {


                // The request body is encrypted with Security.encrypt and sent with the page
                // index; a null result is treated as a failed request.
                jObj = Database.getJson(Database.StationsSearch3, "searchData", Security.encrypt(jsonObject.toString(), "YOUR_REQUEST_KEY"), Page);
                Log.e("Switcher 2 ", Database.StationsSearch3);

                if (jObj == null) {
                    CancelOperation(Database.Error08);
                    return;
                }
            }

            // Checked once the request returns, so a cancel pressed during the fetch stops before
            // any parsing.
            if (Cancel == true) {
                CancelOperation(Database.Error08);
                return;
            }
            // An empty Station array is a valid reply. It sets loading to false, so scrolling will
            // not ask for more pages, and the search later ends with Error15.
            JSONArray array = jObj.getJSONArray("Station");
            final int TotalStation = array.length();
            // check if page should be loaded again
            if (TotalStation == 0)
                loading = false;
            else loading = true;
            Log.i("Genre", "coooooooooool" + array.length());
            // Switches the dialog to determinate and shows the station count, built as the
            // downloading text, the count, a space and the stations text.
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                    } catch (Exception e) {
                    }
                }
            });

            if (Cancel == true) {
                CancelOperation(Database.Error08);
                return;
            }

            // Each station is checked for cancel, reported as progress, parsed, and kept only if
            // it has streams.
            for (int i = 0; i < TotalStation; i++) {

                // stop if the search has been canceled
                if (Cancel == true)
                    break;
                // Percentage done before this station. For i = 3 of 12 stations, 3 / 12.0 * 100
                // gives 25. Dividing in double matters, because the int division 3 / 12 would give
                // 0.
                final int progress = (int) ((i / (double) TotalStation) * 100);
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialog.setProgress(progress);
                        } catch (Exception e) {
                        }
                    }
                });
                // getInt and getString throw JSONException when a key is missing, which ends the
                // whole search in the generic catch with Error17.
                JSONObject jsonStation = array.getJSONObject(i);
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

                // Each entry of listen becomes a Stream whose URL is decrypted with
                // Security.decrypt and whose favourite flag is looked up by station code and link
                // id.
                JSONArray listen = jsonStation.getJSONArray("listen");


                ArrayList<Stream> arrayList_streams = new ArrayList<Stream>();
                for (int k = 0; k < listen.length(); k++) {
                    JSONObject jsonlisten = listen.getJSONObject(k);
                    int link_id = jsonlisten.getInt("link_id");
                    String listen_url = jsonlisten.getString("listen_url");
                    listen_url = Security.decrypt(listen_url, "YOUR_STREAM_KEY");
                    String bitrate = jsonlisten.getString("bitrate");
                    String media_type = jsonlisten.getString("media_type");
                    String is_direct = jsonlisten.getString("is_direct");

                    boolean isFav = Database.isStationInFavList(context, station_code, link_id);
                    Stream stream = new Stream(link_id, listen_url, bitrate, media_type, is_direct, isFav);
                    arrayList_streams.add(stream);

                }

                StationV2 station = new StationV2(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location,
                        countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id,
                        region_name, tz, tz_offset, content_classification, arrayList_streams, null);

                // only keep stations that have at least one stream
                if (arrayList_streams.size() > 0)
                    Stations.add(station);




            }

            // Dismissed once parsing ends, whether the loop finished or stopped on cancel.
            if (dialog != null)
                dialog.dismiss();

            if (Cancel == true) {
                CancelOperation(Database.Error08);
                return;
            }

            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());
                // The network is checked again after parsing. Losing it here shows Error01 and
                // closes the screen instead of showing results.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE))) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    finish();
                } else if (Stations.size() == 0) {
                    // An empty reply, or stations that all lacked streams, end here with Error15
                    // shown in place of the list.
                    CancelOperation(Database.Error15);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // The new adapter replaces any earlier one and is kept in the
                                // static field that NotifyListView and later page loads use.
                                itemViewStation = new ItemViewStationV2(Search.this, context, Stations);
                                recyclerView.setAdapter(itemViewStation);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
                if (dialog != null)
                    dialog.dismiss();
            } catch (Exception e) {
            }
            SenSorDetection();
        } catch (IOException ex) {
            Log.i("IOException", "Exception");
            // Network I/O failures report Error14; JSON and all other errors fall to the next
            // catch and report Error17.
            CancelOperation(Database.Error14);
        } catch (Exception e) {
            Log.i("GetStations", "Exception");
            Cancel = true;
            CancelOperation(Database.Error17);
        }

    }

    /**
     * Fetches the current Page from StationsSearch2 for paging and retry. New stations are built
     * in a separate list and appended to Stations on the UI thread, so the adapter's list is
     * changed only on the drawing thread. Errors go through CancelOperation2, which leaves earlier
     * results in place and shows the retry button.
     */
    private synchronized void DownloadStations_Thread2() {

        PrepeareSearch();

        try {
            Log.i("searchNow", "here now0 ");
            // ########### check if there a maintenance
            String ResMessage = Database.CheckMaintenance(Database.StationsSearch2);
            // A non-empty maintenance message is shown and ends this page load before the query is
            // sent.
            if (ResMessage.length() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, ResMessage, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
                if (dialog != null)
                    dialog.dismiss();
                SenSorDetection();
                return; // There is a maintenance
            }

            Log.i("searchNow", "here now00 " + Words);

            // check words
            if (!Words.isEmpty()) {

                Log.i("searchNow", "here now00X ");

                Log.i("searchNow", "here now1 ");


                // Same encrypted request as the first page, sent to StationsSearch2 with the
                // already incremented Page.
                jObj = Database.getJson(Database.StationsSearch2, "searchData", Security.encrypt(jsonObject.toString(), "YOUR_REQUEST_KEY"), Page);
                Log.e("Switcher 2 ", Database.StationsSearch2);

                Log.i("searchNow", "here now000 " + (jObj == null));

                if (jObj == null) {
                    CancelOperation2(Database.Error08);
                    return;
                }
            }
            Log.i("searchNow", "here now3 ");
            // Checked after the fetch, so a cancel pressed during the request stops before
            // parsing.
            if (Cancel == true) {
                Log.i("searchNow", "here now4 ");

                CancelOperation2(Database.Error08);
                return;
            }
            // An empty page clears loading, which stops scroll paging; a non-empty page allows the
            // next scroll to load again.
            JSONArray array = jObj.getJSONArray("Station");
            final int TotalStation = array.length();
            // check if page should be loaded again
            if (TotalStation == 0)
                loading = false;
            else loading = true;
            Log.i("Genre", "coooooooooool" + array.length());
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_Downloading + TotalStation + " " + Message_stations);
                    } catch (Exception e) {
                    }
                }
            });


            if (Cancel == true) {
                CancelOperation2(Database.Error08);
                return;
            }

            // Collected separately from Stations because this runs off the UI thread while the
            // adapter may be reading Stations.
            final ArrayList<StationV2> newStations = new ArrayList<StationV2>();
            for (int i = 0; i < TotalStation; i++) {

                // stop if the search has been canceled
                if (Cancel == true)
                    break;
                // Same percentage as the first page: for i = 6 of 24 stations it gives 25.
                final int progress = (int) ((i / (double) TotalStation) * 100);
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            dialog.setProgress(progress);
                        } catch (Exception e) {
                        }
                    }
                });
                JSONObject jsonStation = array.getJSONObject(i);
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

                // The streams are decoded as in the first-page load; a station whose listen array
                // is empty is dropped below.
                JSONArray listen = jsonStation.getJSONArray("listen");


                ArrayList<Stream> arrayList_streams = new ArrayList<Stream>();
                for (int k = 0; k < listen.length(); k++) {
                    JSONObject jsonlisten = listen.getJSONObject(k);
                    int link_id = jsonlisten.getInt("link_id");
                    String listen_url = jsonlisten.getString("listen_url");
                    listen_url = Security.decrypt(listen_url, "YOUR_STREAM_KEY");

                    String bitrate = jsonlisten.getString("bitrate");
                    String media_type = jsonlisten.getString("media_type");
                    String is_direct = jsonlisten.getString("is_direct");


                    Log.i("listen_url", "" + listen_url);
                    boolean isFav = Database.isStationInFavList(context, station_code, link_id);
                    Stream stream = new Stream(link_id, listen_url, bitrate, media_type, is_direct, isFav);
                    arrayList_streams.add(stream);

                }

                StationV2 station = new StationV2(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location,
                        countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id,
                        region_name, tz, tz_offset, content_classification, arrayList_streams, null);

                // only keep stations that have at least one stream
                if (arrayList_streams.size() > 0)
                    newStations.add(station);
            }

            // Dismissed once parsing ends, whether the loop finished or stopped on cancel.
            if (dialog != null)
                dialog.dismiss();

            if (Cancel == true) {
                CancelOperation2(Database.Error08);
                return;
            }

            try {
                Log.i("onPostExecute station", "Done:" + Stations.size());
                // When nothing was loaded before and this page added nothing, Error15 is reported
                // through CancelOperation2; the code still goes on to the network check below.
                if (Stations.size() + newStations.size() == 0)
                    CancelOperation2(Database.Error15);
                // Losing the network reports Error01 on the UI thread and closes the screen;
                // otherwise the new page is appended.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE))) {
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
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Appending and notifying together on the UI thread keeps the
                                // adapter's list and the displayed rows in step. It relies on
                                // itemViewStation having been set by DownloadStations_Thread or by
                                // a restore in onCreate.
                                Stations.addAll(newStations);
                                itemViewStation.notifyDataSetChanged();
                                progressBar_Loader.setVisibility(View.GONE);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        } catch (IOException ex) {
            Log.i("IOException", "Exception");
            // Network I/O failures report Error14; JSON and all other errors report Error17
            // through the next catch.
            CancelOperation2(Database.Error14);
        } catch (Exception e) {
            Log.i("GetStations", "Exception");
            Cancel = true;
            CancelOperation2(Database.Error17);
        }
    }

    /**
     * Ends a first-page search with a message. It dismisses the dialog, then on the UI thread
     * calls Database.ServerSwitcher, hides the loader, and shows the message both as a toast and
     * in textView_Error. It can be called from the worker because all view changes are posted. It
     * restores orientation and clears Cancel, so the next search starts unblocked.
     */
    private void CancelOperation(final String Message) {
        if (dialog != null)
            dialog.dismiss();
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    progressBar_Loader.setVisibility(View.GONE);
                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);
                } catch (Exception e) {
                }
            }
        });
        SenSorDetection();
        Cancel = false;
    }


    /**
     * Paging counterpart of CancelOperation that also shows the retry button, and does not call
     * SenSorDetection. It is package-private so that CancelWithError02Task can call it.
     */
    final void CancelOperation2(final String Message) {
        if (dialog != null)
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
        // Cleared last, so a later retry or scroll load is not stopped by an earlier cancel.
        Cancel = false;
    }


}
