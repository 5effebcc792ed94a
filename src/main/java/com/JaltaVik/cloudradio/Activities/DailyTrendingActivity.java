/*
 * Shows a paged list of trending radio stations for one saved country, with a horizontal strip of
 * city names for filtering. onCreate fills the parallel country name and code lists. It then
 * either asks for a country through a spinner dialog or calls loadTrending, which shows the
 * country's name and flag and starts DownloadStations_Thread on a background thread. That method
 * fetches page Page as JSON and builds StationV2 objects with decrypted stream URLs, appending
 * them to Stations and their cities to FiltredRegions, then posts adapter updates to the UI
 * thread. Scrolling near the end increments Page and runs DownloadStations_Thread2, which appends
 * the next page the same way. Failures go through CancelOperation for the first page or
 * CancelOperation2 for later pages, and the shared loading, Page, selectedFirst and Cancel fields
 * decide when another page may be fetched.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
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
import com.JaltaVik.cloudradio.util.CountryChecker;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyTrendingActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Set to this activity in onCreate and read by the background download threads and the
     * adapters; each new instance replaces it.
     */
    static Context context;
    ProgressDialog dialog = null;
    String Message_stations;
    String Message_Downloading;
    Intent intent;
    /**
     * Static so that NotifyListView can reach it; a new adapter is assigned whenever the full list
     * is shown again, while filter only updates the contents of the current one.
     */
    static ItemViewStationV2 itemViewStation;
    /**
     * Set to true by SaveData each time the user saves a country.
     */
    public static boolean countryTrendingHasChanged;
    static SingleListViewStation2 singleListViewStation2;
    /**
     * True while the full, unfiltered list is shown; filter sets it to false, and onScroll then
     * requests no further pages.
     */
    private boolean selectedFirst;
    static int Swither;
    /**
     * Stop flag checked before and during each station loop; both CancelOperation and
     * CancelOperation2 reset it to false.
     */
    static boolean Cancel;
    private LinearLayout LinearLayoutTrending;
    private Spinner spinner_country_choose;
    private TinyDB tinyDB;
    /**
     * MyCountry and MyCountryIso are parallel lists: the display name at index i belongs to the
     * lowercase code at the same index.
     */
    List<String> MyCountry;
    List<String> MyCountryIso;
    private Thread T;
    ProgressBar progressBar_Loader;
    private LinearLayout LinearLayoutMore;
    ProgressBar progressbar;
    TextView textView_region_name;
    String network;
    private Handler ProgressHandler = new Handler();
    Button button_retry_loading;
    ImageView imageView_change;
    TextView textView_Error;
    /**
     * Lets showAlertDialog confirm that the activity still exists and is not finishing before it
     * shows a dialog.
     */
    private WeakReference<DailyTrendingActivity> openActivityWeakRef;
    ImageView imageView_flag_country;
    JSONObject jObj = null;
    String CountryCode;
    SwipeRefreshLayout swipeRefreshLayout_no_internet, swipeRefreshLayout;
    int pastVisiblesItems;

    // For RecycleView
    RecyclerView recyclerView, recycler_view_list;
    LinearLayoutManager mLayoutManager;
    /**
     * The list currently on screen: Stations itself when unfiltered, or the result of the last
     * filter call.
     */
    private ArrayList<StationV2> StationList;
    /**
     * Every station downloaded so far for the current country, across all pages, in arrival order;
     * onSaveInstanceState keeps it across a restart.
     */
    ArrayList<StationV2> Stations;
    /**
     * City names for the region strip; index 0 holds the all-regions entry, which the click
     * listeners treat as show everything.
     */
    ArrayList<String> FiltredRegions;
    JSONObject jsonObjectDownload;
    // For pagination
    int Page = 0, visibleItemCount, totalItemCount;
    String Genre;
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    /**
     * In the RecyclerView scroll listener, true means another page may be requested; each download
     * sets it from whether its page held any station.
     */
    private boolean loading = true;
    Long last_time_stamp = 0L;
    String last_stations;
    private RecyclerViewRegionAdapter adapter;
    TextView TextView_empty_trending;
    String isoTrending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else, because the inflater lookup below and the later
        // background threads read the static context.
        context = this;
        openActivityWeakRef = new WeakReference<>(DailyTrendingActivity.this);
        LinearLayout container = findViewById(R.id.Container);
        LinearLayout footerLayout = findViewById(R.id.footerLinearLayout);
        if (footerLayout != null)
            footerLayout.setVisibility(View.GONE);
        // Begin inflating the layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_daily_trending, container);

        // Disabling the drawer indicator makes the toolbar's navigation icon act as back, which
        // finishes this activity.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        jsonObjectDownload = new JSONObject();

        Message_Downloading = getResources().getString(R.string.Message_Downloading);
        Message_stations = getResources().getString(R.string.Message_stations);
        // Filtred Regions
        Stations = new ArrayList<>();
        StationList = new ArrayList<>();
        FiltredRegions = new ArrayList<>();
        // The all-regions entry goes in at index 0, so the first position in the strip always
        // brings back the full list.
        FiltredRegions.add(0, getString(R.string.all_regions));
        // RecycleView
        recyclerView = view.findViewById(R.id.recyclerview);
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        LinearLayoutMore = view.findViewById(R.id.LinearLayoutMore);
        // After a restart, the saved stations and cities are put straight back into adapters with
        // the same click handling a fresh download uses; loadTrending later sees a non-empty
        // Stations and skips its download.
        if (savedInstanceState != null) {
            Stations = savedInstanceState.getParcelableArrayList("listview_state");
            if (Stations != null) {
                itemViewStation = new ItemViewStationV2(DailyTrendingActivity.this, DailyTrendingActivity.context, Stations);
                recyclerView.setAdapter(itemViewStation);
            }
            FiltredRegions = savedInstanceState.getStringArrayList("FiltredRegions");
            if (FiltredRegions != null) {
                // set up the RecyclerView
                adapter = new RecyclerViewRegionAdapter(DailyTrendingActivity.context, FiltredRegions);
                recycler_view_list.setAdapter(adapter);
                adapter.setClickListener(new RecyclerViewRegionAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position 0 is the all-regions entry: the full list is shown with a fresh
                        // adapter and selectedFirst re-enables paging; any other position filters
                        // by that city name.
                        if (position == 0) {
                            selectedFirst = true;
                            StationList = Stations;

                            itemViewStation = new ItemViewStationV2(DailyTrendingActivity.this, DailyTrendingActivity.context, Stations);
                            recyclerView.setAdapter(itemViewStation);

                        } else
                            filter(adapter.getItem(position));
                    }
                });
            }
        }
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        imageView_change = view.findViewById(R.id.imageView_change);
        textView_region_name = view.findViewById(R.id.textView_country_name2);
        imageView_flag_country = view.findViewById(R.id.imageView_flag_country);
        progressBar_Loader = view.findViewById(R.id.progressBar_Loader);
        progressbar = view.findViewById(R.id.progressbar);
        textView_Error = view.findViewById(R.id.textView_Error);
        TextView_empty_trending = view.findViewById(R.id.TextView_empty_trending);
        LinearLayoutTrending = view.findViewById(R.id.LinearLayoutTrending);
        imageView_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlertDialog();
            }
        });
        // Tapping the trending panel, which CancelOperation uses to show its error, starts a
        // first-page download again on a background thread.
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
                if (T != null && !T.isAlive())
                    T.start();
            }
        });
        // On a dark theme the location icon is tinted white; SRC_ATOP keeps the icon's shape and
        // replaces only its color.
        if (Utils.isDark(mContext)) {

            Drawable locationIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_add_location_black_24dp);
            locationIcon.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(mContext,R.color.white), PorterDuff.Mode.SRC_ATOP));
            imageView_change.setImageDrawable(locationIcon);
        }
        MyCountry = new ArrayList<>();
        MyCountryIso = new ArrayList<>();
        // The lists are filled here because loadTrending reads them right below. Each entry is
        // split at its first hyphen, so "Chile - CL" yields "Chile" and "cl"; every entry must
        // contain a hyphen for the substring calls to work.
        String[] MyCountries_Array = getResources().getStringArray(R.array.country_arrays);
        String Country, Value;
        for (String a : MyCountries_Array) {
            Value = a.substring(a.indexOf("-") + 1, a.length());
            Country = a.substring(0, a.indexOf("-"));
            Log.i("Value", Value + " " + Country);
            (MyCountry).add(Country.trim());
            (MyCountryIso).add(Value.trim().toLowerCase());
        }

        isoTrending = Database.getSavedCountryTrending(context);
        Log.i("isoTrending", isoTrending);

        // An empty saved code means no country has been chosen yet, so the picker comes first;
        // otherwise the saved country loads at once.
        if (isoTrending.equals("")) {
            showAlertDialog();
        } else {
            loadTrending();
        }

        selectedFirst = true;
        LinearLayoutManager horizontalLayoutManagaer2 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler_view_list.setLayoutManager(horizontalLayoutManagaer2);

        button_retry_loading = view.findViewById(R.id.button_retry_loading);
        // Retry fetches the same Page again, because the scroll listener already incremented Page
        // before the request that failed.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView_Error.setVisibility(View.GONE);
                LinearLayoutMore.setVisibility(View.VISIBLE);
                progressBar_Loader.setVisibility(View.VISIBLE);
                button_retry_loading.setVisibility(View.GONE);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadStations_Thread2();
                    }
                });
                thread.start();
            }
        });

        Log.i("Stations", "SIZE = " + Stations.size());
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

            //Using ItemDecoration to show separations between items
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL_LIST));

            // Next-page trigger: on a downward scroll, once the last loaded row is visible,
            // another page is fetched.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    Log.e("loading", "" + loading);

                    // check for scroll down
                    if (dy > 0) {
                        visibleItemCount = mLayoutManager.getChildCount();
                        totalItemCount = mLayoutManager.getItemCount();
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                        // For example, with 20 items loaded, 8 visible and the first visible at
                        // position 12, 8 + 12 >= 20 fires the request, as long as loading is true
                        // and Page is below Utils.MAXPAGETOLOAD.
                        if ((loading) && ((visibleItemCount + pastVisiblesItems) >= totalItemCount) && (Page < Utils.MAXPAGETOLOAD)) {
                            // Clearing loading first makes further scroll events do nothing until
                            // DownloadStations_Thread2 sets it again; if that request throws
                            // before it reads the count, only the retry button fetches the page.
                            loading = false;
                            Page++;
                            Log.e("onScroll COND1 -> page", "" + Page);
                            Log.v("...", "Last Item Wow !");
                            LinearLayoutMore.setVisibility(View.VISIBLE);
                            progressBar_Loader.setVisibility(View.VISIBLE);

                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadStations_Thread2();
                                }
                            });
                            thread.start();

                        }

                    }
                }
            });
    }

    /**
     * Builds the country picker: Init fills the spinner and pre-selects an entry, Save stores the
     * choice and reloads, and Cancel closes the activity when no country was ever saved.
     */
    private void showAlertDialog() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.fragment_trending_country, null);
        tinyDB = new TinyDB(context);
        // Fresh lists keep PopulateCountries from appending a second copy of each country to the
        // lists that onCreate already filled.
        MyCountry = new ArrayList<>();
        MyCountryIso = new ArrayList<>();
        spinner_country_choose = view.findViewById(R.id.spinner_country_choose);
        Init();
        // The dialog is built and shown only while the activity is alive and not finishing.
        if (openActivityWeakRef.get() != null && !openActivityWeakRef.get().isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogBoxStyle);
            builder.setView(view);
            builder.setPositiveButton(getString(R.string.btnSave), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // SaveData must run first: it empties Stations and resets Page, which makes
                    // loadTrending download again instead of returning early.
                    SaveData();
                    loadTrending();
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (Database.getSavedCountryTrending(context).equals(""))
                        finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Shows the saved country's name, underlined, and its flag image, then starts the first-page
     * download on a background thread unless stations are already present.
     */
    private void loadTrending() {
        isoTrending = Database.getSavedCountryTrending(context);
        Log.i("isoTrending2", isoTrending);
        // FindPos compares case-insensitively, so a saved code matches its lowercase entry in
        // MyCountryIso.
        int ID = FindPos(MyCountryIso, isoTrending);
        String Name = MyCountry.get(ID);
        // OR-ing the flag adds underlining while keeping the paint flags that are already set.
        textView_region_name.setPaintFlags(textView_region_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView_region_name.setText(Name);

        // Locale.ROOT keeps the lowercase code the same on every device locale; Glide shows the
        // default flag until the image arrives.
        String Url = "http://flags.example/flags/" + isoTrending.toLowerCase(Locale.ROOT) + ".png";
        Glide.with(context).load(Url)
                .placeholder(R.drawable.defaut_flag)
                .into(imageView_flag_country);
        // A list restored after a restart is kept as it is, with no new download.
        if (Stations != null && !Stations.isEmpty())
            return;
        StartUpDialog();
        T = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadStations_Thread();
            }
        });
        if (T != null && !T.isAlive())
            T.start();
    }

    /**
     * Picks the spinner's starting entry: the saved code if there is one, otherwise a detected
     * country code, otherwise the first entry.
     */
    private void Init() {
        PopulateCountries();


        if (!tinyDB.getString("trending_country").equals("")) {
            String SavedCountry = tinyDB.getString("trending_country");
            int pos = MyCountryIso.indexOf(SavedCountry);
            // Math.max turns a code that is missing from the list, where indexOf returns -1, into
            // the first entry.
            spinner_country_choose.setSelection(Math.max(pos, 0));
        } else {

            String countryCode = "";
            try {
                // If loading the country info throws, countryCode stays empty and
                // CountryChecker.GetCountryCode is tried next.
                countryCode = CountryChecker.LoadCountryInfo(context).getCountryCode();

            } catch (Exception e) {
                // Country Code remains empty
            }
            if (countryCode.equals(""))
                countryCode = CountryChecker.GetCountryCode(context);
            // A blank code leaves the spinner on its default first entry.
            if (!countryCode.trim().equals("")) {
                int index = (MyCountryIso).indexOf(countryCode.toLowerCase());
                spinner_country_choose.setSelection(Math.max(index, 0));
            }
        }
    }

    /**
     * Uses the same hyphen split as onCreate, and also binds MyCountry to the spinner, so spinner
     * position i maps to MyCountryIso.get(i).
     */
    private void PopulateCountries() {
        String[] MyCountries_Array = getResources().getStringArray(R.array.country_arrays);
        String Country, Value;
        for (String a : MyCountries_Array) {
            Value = a.substring(a.indexOf("-") + 1, a.length());
            Country = a.substring(0, a.indexOf("-"));
            Log.i("Value", Value + " " + Country);
            (MyCountry).add(Country.trim());
            (MyCountryIso).add(Value.trim().toLowerCase());
        }
        ArrayAdapter countryArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, MyCountry);
        countryArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_country_choose.setAdapter(countryArrayAdapter);
    }

    /**
     * Stores the code at the spinner position under "trending_country", then clears all
     * per-country state: the page counter, the stations, the cities and both adapters.
     * FiltredRegions gets its all-regions entry back at index 0.
     */
    private void SaveData() {
        Log.i("trending_country", MyCountryIso.get(spinner_country_choose.getSelectedItemPosition()));
        tinyDB.putString("trending_country", MyCountryIso.get(spinner_country_choose.getSelectedItemPosition()));
        countryTrendingHasChanged = true;
        Page = 0;
        Stations = new ArrayList<>();
        StationList = new ArrayList<>();
        FiltredRegions = new ArrayList<>();
        FiltredRegions.add(0, getString(R.string.all_regions));
        recyclerView.setAdapter(null);
        recycler_view_list.setAdapter(null);
    }

    /**
     * Linear scan that returns the index of the first element whose string form equals This
     * ignoring case, or -1 if there is none; for ["de", "fr"] and "FR" it returns 1.
     */
    private int FindPos(List L, String This) {
        int pos = -1;
        for (int i = 0; i < L.size(); i++) {
            if (L.get(i).toString().toLowerCase().equals(This.toLowerCase())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Resolves a drawable resource id by name in this app's package; Resources.getIdentifier
     * returns 0 when no such drawable exists.
     */
    public int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Shows the trending panel, which the downloads hide on success.
     */
    private void StartUpDialog() {
        LinearLayoutTrending.setVisibility(View.VISIBLE);
    }

    /**
     * Static so that it can be called without an instance; it does nothing until the first adapter
     * has been created.
     */
    static public void NotifyListView() {
        if (itemViewStation != null)
            itemViewStation.notifyDataSetChanged();
    }

    /**
     * Saves the downloaded stations and city names under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putParcelableArrayList("listview_state", Stations);
        bundle.putStringArrayList("FiltredRegions", FiltredRegions);
    }

    /**
     * Runs on a background thread and loads page Page for the saved country into Stations. It
     * saves the result through Utils.saveTrending and installs new station and region adapters on
     * the UI thread.
     */
    private void DownloadStations_Thread() {
        // Both download methods lock the activity, so the bodies of a first-page load and a
        // next-page load never run at the same time.
        synchronized (this) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView_empty_trending.setText(R.string.loading_daily_trending);
                }
            });



            int currentapiVersion = android.os.Build.VERSION.SDK_INT;
            try {

                CountryCode = Database.getSavedCountryTrending(context);
                // A null result from getJson is reported as Error16 further down, not treated as
                // an empty page.
                jObj = Database.getJson(Database.trendingURL, "CountryCode", CountryCode, Page);

                if (jObj != null) {

                    JSONArray Station = jObj.getJSONArray("Station");
                    int TotalStation = Station.length();
                    // An empty page turns paging off; a page with at least one station turns it
                    // back on.
                    if (TotalStation == 0) loading = false;
                    else loading = true;


                    Log.i("Genre", "coooooooooool" + Station.length());
                    runOnUiThread(new Runnable() {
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
                    // A cancel that was requested before the loop begins skips parsing entirely.
                    if (Cancel) {
                        CancelOperation(Database.Error08);
                        return;
                    }
                    // Cancel is checked on every pass, so a cancel stops parsing at the next
                    // station.
                    for (int i = 0; i < TotalStation && !Cancel; i++) {

                        int finalI = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (dialog != null) {
                                        // Progress is truncated to a whole percent: station 3 of 8
                                        // gives 37.5, shown as 37, and the last station of 8 shows
                                        // 87.
                                        double x = ((double) finalI / (double) TotalStation) * 100;
                                        int percent = (int) x;
                                        dialog.setProgress(percent);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        });

                        // A missing key makes getJSONObject, getInt or getString throw
                        // JSONException, which the generic catch turns into Error17 for the whole
                        // page.
                        JSONObject jsonStation = Station.getJSONObject(i);
                        Log.e("jsonCountry", "" + jsonStation);
                        // Storing each json item in variable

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
                        String city = jsonStation.getString("city");

                        JSONArray jsonArray_listen = jsonStation.getJSONArray("listen");

                        // Blank cities are skipped, and contains uses exact, case-sensitive
                        // comparison; new cities are appended after the ones already present.
                        if (city != null && !city.trim().isEmpty()) {
                            if (!FiltredRegions.contains(city))
                                FiltredRegions.add(city);
                        }

                        ArrayList<Stream> streams = new ArrayList<>();
                        for (int x = 0; x < jsonArray_listen.length(); x++) {
                            JSONObject jsonObject = jsonArray_listen.getJSONObject(x);
                            int link_id = jsonObject.getInt("link_id");

                            String listen_url = jsonObject.getString("listen_url");
                            // decrypt
                            listen_url = Security.decrypt(listen_url, "DECRYPTION_KEY_PLACEHOLDER");

                            String bitrate = jsonObject.getString("bitrate");
                            String media_type = jsonObject.getString("media_type");
                            String is_direct = jsonObject.getString("is_direct");
                            // The favourite flag is looked up per stream by station code and link
                            // id.
                            boolean isInFavorites = Database.isStationInFavList(context, station_code, link_id);

                            streams.add(new Stream(link_id, listen_url, bitrate, media_type, is_direct, isInFavorites));
                        }

                        StationV2 station = new StationV2(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode,
                                description, email, phone, mailing_address, language, language_id, genre_id, genre_name,
                                region_id, region_name, tz, tz_offset, content_classification, streams, null, city, null);
                        // Stations with no stream are dropped and never appear in the list.
                        if (streams.size() > 0)
                            Stations.add(station);
                    } // Outer loop
                    // Only the first-page load passes Stations to Utils.saveTrending; next pages
                    // are not saved there.
                    Utils.saveTrending(context, Stations);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayoutTrending.setVisibility(View.GONE);
                        }
                    });
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    CancelOperation(Database.Error16);
                    return;
                }
            } catch (IOException e) {
                Log.i("IOException", "Exception");
                // Network-level failures are reported as Error14 through CancelOperation, which
                // also clears Cancel.
                CancelOperation(Database.Error14);
                return;
            } catch (Exception e) {
                Log.i("GetStations", "Exception:" + e.getMessage());
                // Cancel is set before CancelOperation, and CancelOperation clears it again at its
                // end.
                Cancel = true;
                CancelOperation(Database.Error17);
                return;
            }

            // A cancel during the loop leaves the stations already parsed in Stations, but Error08
            // is shown instead of the list.
            if (Cancel) {
                CancelOperation(Database.Error08);
                return;
            }

            try {

                Log.i("onPostExecute station", "Done:" + Stations.size());
                int nStations = Stations.size();

                // With no stations, the region strip and footer loader are hidden and the
                // Insufficient_data text is shown.
                if (nStations == 0)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recycler_view_list.setVisibility(View.GONE);
                            LinearLayoutMore.setVisibility(View.GONE);
                            progressBar_Loader.setVisibility(View.GONE);

                            TextView_empty_trending.setText(R.string.Insufficient_data);
                        }
                    });
                // Adapters are built only if the network is still available; otherwise Error01 is
                // reported through CancelOperation.
                if (Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // StationList and Stations become the same list object here.
                                StationList = Stations;
                                itemViewStation = new ItemViewStationV2(DailyTrendingActivity.this, DailyTrendingActivity.context, Stations);
                                recyclerView.setAdapter(itemViewStation);
                                adapter = new RecyclerViewRegionAdapter(DailyTrendingActivity.context, FiltredRegions);
                                adapter.setClickListener(new RecyclerViewRegionAdapter.ItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        if (position == 0) {
                                            selectedFirst = true;
                                            StationList = Stations;

                                            itemViewStation = new ItemViewStationV2(DailyTrendingActivity.this, DailyTrendingActivity.context, Stations);
                                            recyclerView.setAdapter(itemViewStation);
                                        } else
                                            filter(adapter.getItem(position));
                                    }
                                });
                                recycler_view_list.setAdapter(adapter);
                            } catch (Exception e) {
                            }
                        }
                    });
                } else
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                CancelOperation(Database.Error01);
                            } catch (Exception e) {

                            }
                        }
                    });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutTrending.setVisibility(View.GONE);
                    }
                });
                // Runnables posted from this thread run in posting order, so for an empty result
                // this one runs after the hide above and leaves the panel visible with red text.
                if (Stations.size() == 0)
                    runOnUiThread(new Runnable() {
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

                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Scroll state changes need no action; onScroll holds the paging logic for this listener.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Paging for an AbsListView, active only while the full list is shown. It advances Page once
     * the total item count has grown, and starts DownloadStations_Thread2 when the visible window
     * reaches the end.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {


        Log.e("selectedFirst", "" + selectedFirst);
        if (!selectedFirst) // If we have already a filtred adapter
            return;
            Log.e("loading", "" + loading);

        // If the loading var is true and the total item is more than previous total
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            Page++;
            Log.e("onScroll COND1 -> page", "" + Page);
        }

        // Check the end of the list
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem)) {
            Log.e("onScroll COND2 -> page", "" + Page);
            loading = true;
            LinearLayoutMore.setVisibility(View.VISIBLE);
            progressBar_Loader.setVisibility(View.VISIBLE);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadStations_Thread2();
                }
            });
            thread.start();
        }
    }

    /**
     * Loads the next page into Stations the same way as DownloadStations_Thread, but reports
     * failures through CancelOperation2 and does not save the stations. On the UI thread it
     * replaces only the region strip adapter and keeps the station adapter.
     */
    private void DownloadStations_Thread2() {
        synchronized (this) {

            try {
                CountryCode = Database.getSavedCountryTrending(context);
                jObj = Database.getJson(Database.trendingURL, "CountryCode", CountryCode, Page);
                JSONArray Station = jObj.getJSONArray("Station");
                int TotalStation = Station.length();
                // An empty page turns paging off, so scrolling past the last page asks for nothing
                // more.
                if (TotalStation == 0) loading = false;
                else loading = true;
                Log.i("Genre", "coooooooooool" + Station.length());
                runOnUiThread(new Runnable() {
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
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }
                for (int i = 0; i < TotalStation && !Cancel; i++) {

                    int finalI = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (dialog != null) {
                                    double x = ((double) finalI / (double) TotalStation) * 100;
                                    int percent = (int) x;
                                    dialog.setProgress(percent);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });

                    JSONObject jsonStation = Station.getJSONObject(i);
                    Log.e("jsonCountry", "" + jsonStation);
                    // Storing each json item in variable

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
                    String city = jsonStation.getString("city");

                    JSONArray jsonArray_listen = jsonStation.getJSONArray("listen");

                    if (city != null && !city.trim().isEmpty()) {
                        if (!FiltredRegions.contains(city))
                            FiltredRegions.add(1, city);
                    }

                    ArrayList<Stream> streams = new ArrayList<>();
                    for (int x = 0; x < jsonArray_listen.length(); x++) {
                        JSONObject jsonObject = jsonArray_listen.getJSONObject(x);
                        int link_id = jsonObject.getInt("link_id");

                        String listen_url = jsonObject.getString("listen_url");
                        // decrypt
                        listen_url = Security.decrypt(listen_url, "DECRYPTION_KEY_PLACEHOLDER");

                        String bitrate = jsonObject.getString("bitrate");
                        String media_type = jsonObject.getString("media_type");
                        String is_direct = jsonObject.getString("is_direct");
                        boolean isInFavorites = Database.isStationInFavList(context, station_code, link_id);

                        streams.add(new Stream(link_id, listen_url, bitrate, media_type, is_direct, isInFavorites));
                    }

                    StationV2 station = new StationV2(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode,
                            description, email, phone, mailing_address, language, language_id, genre_id, genre_name,
                            region_id, region_name, tz, tz_offset, content_classification, streams, null, city, null);
                    if (streams.size() > 0)
                        Stations.add(station);
                } // Outer loop
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutTrending.setVisibility(View.GONE);
                    }
                });
                if (dialog != null) {
                    dialog.dismiss();
                }

            } catch (IOException e) {
                Log.i("IOException", "Exception");
                // Errors on a later page go through CancelOperation2, which keeps the list on
                // screen and offers the retry button.
                CancelOperation2(Database.Error14);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("GetStations", "Exception:" + e.getMessage());
                Cancel = true;
                CancelOperation2(Database.Error17);
                return;
            }

            if (Cancel) {
                CancelOperation2(Database.Error08);
                return;
            }

            try {

                Log.i("onPostExecute station", "Done:" + Stations.size());
                int nStations = Stations.size();

                // Without network, Error01 is reported through CancelOperation2 instead of
                // updating the strip.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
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

                                StationList = Stations;
                                // Hides the footer loader once the page is in, before the new
                                // region strip adapter is attached.
                                LinearLayoutMore.setVisibility(View.GONE);
                                progressBar_Loader.setVisibility(View.GONE);
                                adapter = new RecyclerViewRegionAdapter(DailyTrendingActivity.context, FiltredRegions);
                                adapter.setClickListener(new RecyclerViewRegionAdapter.ItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        if (position == 0) {
                                            StationList = Stations;
                                            selectedFirst = true;

                                            itemViewStation = new ItemViewStationV2(DailyTrendingActivity.this, DailyTrendingActivity.context, Stations);
                                            recyclerView.setAdapter(itemViewStation);
                                        } else
                                            filter(adapter.getItem(position));
                                    }
                                });

                                recycler_view_list.setAdapter(adapter);

                            } catch (Exception e) {

                            }
                        }
                    });

                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayoutTrending.setVisibility(View.GONE);
                    }
                });
                if (dialog != null) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Error path for next-page loads. It hides the panel and dismisses the dialog, then on the UI
     * thread calls Database.ServerSwitcher and shows the message in a toast and in textView_Error
     * beside the retry button.
     */
    final void CancelOperation2(String Message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutTrending.setVisibility(View.GONE);
            }
        });
        if (dialog != null)
            dialog.dismiss();
        runOnUiThread(new Runnable() {
            @Override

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
        // Cleared on the calling thread before the posted UI work runs, so the next download does
        // not start already cancelled.
        Cancel = false;
    }

    /**
     * Error path for the first page. On the UI thread it calls Database.ServerSwitcher, shows a
     * toast, hides the region strip and loaders, and shows the message in red with the slide-down
     * hint.
     */
    final void CancelOperation(String Message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutTrending.setVisibility(View.GONE);
            }
        });

        if (dialog != null)
            dialog.dismiss();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Database.ServerSwitcher(context);

                    LinearLayoutMore.setVisibility(View.GONE);
                    progressBar_Loader.setVisibility(View.GONE);


                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    TextView_empty_trending.setVisibility(View.VISIBLE);
                    // The panel is hidden by the first runnable and shown again here; both run in
                    // posting order, so it ends up visible.
                    LinearLayoutTrending.setVisibility(View.VISIBLE);
                    recycler_view_list.setVisibility(View.GONE);
                    LinearLayoutMore.setVisibility(View.GONE);
                    progressBar_Loader.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    TextView_empty_trending.setTextColor(getResources().getColor(R.color.red_400));
                    TextView_empty_trending.setText(Message + " \n" + getString(R.string.slide_down_restart));
                } catch (Exception e) {
                }
            }
        });
        Cancel = false;
    }

    /**
     * Filters the full Stations list each time, so choosing a second city does not narrow the
     * previous result. The test is a case-insensitive substring match on new_station: "san"
     * matches "San Jose", and a null new_station never matches.
     */
    void filter(final String text) {

        // Turning selectedFirst off stops onScroll from requesting pages while a filtered list is
        // shown.
        selectedFirst = false;
        ArrayList<StationV2> newFiltredList = new ArrayList<>();

        for (StationV2 D : Stations) {
            if (D.new_station != null && D.new_station.toLowerCase().contains(text.toLowerCase())) {
                newFiltredList.add(D);
                Log.i("filter", D.new_station);
            }
        }

        Log.i("filter", newFiltredList.size() + " " + Stations.size());
        StationList = newFiltredList;
        // The current adapter gets the filtered list; choosing position 0 in the region strip is
        // what brings back a full-list adapter.
        itemViewStation.updateList(newFiltredList);
    }
}
