/*
 * Shows a grid of countries, lets the user narrow it with a search box, and opens a station list
 * for the tapped country. The list comes from Utils.loadAllCountries when that returns a cached
 * list; otherwise DownloadCountries fetches it from the server, fills countries and caches it.
 * Typing filters countries into temp and hands the result to the static filterListener, and
 * onItemClick picks from temp or countries depending on FilterEnabled. A tap runs WebpageTask to
 * check for maintenance and reachability before StationActivity2 starts. Each task locks screen
 * orientation and has a 20-second watchdog that cancels it and switches server, and
 * SenSorDetection releases the lock.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.SingleViewCountry;
import com.JaltaVik.cloudradio.data.Country;
import com.JaltaVik.cloudradio.util.CountriesJSONSerializer;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.FilterListener;
import com.JaltaVik.cloudradio.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Set to this activity in onCreate; the tasks, watchdogs and listeners use it for toasts,
     * cache access, dialogs and intents.
     */
    static Context context;
    /**
     * Page number passed to Database.getJson when downloading; nothing in this class changes it
     * from 1.
     */
    static int Page = 1;
    static int Switcher = 0;
    CountriesJSONSerializer countriesJSONSerializer;
    DownloadCountries downloadCountries;
    ProgressDialog dialog_wait;
    WebpageTask webpageTask;
    ProgressDialog dialog = null;
    JSONObject jObj = null;
    boolean TestConnection = false;
    String Continent;
    String Country_id;
    String Country_iso;
    String CountryName;
    GridView gridViewCountries;
    /**
     * Result of the latest filter call, in the same order as countries; null until the search text
     * first changes. While FilterEnabled is true, onItemClick indexes it instead of countries.
     */
    List<Country> temp;
    /**
     * Full country list behind the grid; replaced by a new empty list each time downData starts,
     * then filled by DownloadCountries on its background thread.
     */
    ArrayList<Country> countries;
    private EditText searchField;
    private ImageView ImageView_clear_text;
    private SwipeRefreshLayout swipe_refresh_layout_grid_genre;
    private SwipeRefreshLayout swipe_refresh_layout_no_genre;
    private LinearLayout LinearLayout_noGenre;
    private FrameLayout FrameLayoutFilter;
    /**
     * Tells onItemClick whether grid positions refer to the filtered list temp rather than
     * countries.
     */
    private boolean FilterEnabled = false;
    /**
     * Static, so a listener registered through addFilterListener is shared by every instance and
     * stays set until replaced; filter calls it on every text change.
     */
    private static FilterListener filterListener;


    @Override
    protected void onPause() {
        // Closes the download progress dialog when the activity leaves the foreground; a running
        // DownloadCountries is not cancelled here.
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Saves the current list under the key listview_countries; putParcelableArrayList requires
        // Country to be Parcelable.
        savedState.putParcelableArrayList("listview_countries", countries);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Looks up views in the layout set by BaseActivity.onCreate, so super.onCreate must run
        // first; this activity's own layout is inflated into Container below.
        LinearLayout container = (LinearLayout) findViewById(R.id.Container); //you container id
        LinearLayout llFooter = (LinearLayout) findViewById(R.id.footerLinearLayout);
        if (llFooter != null) {
            llFooter.setVisibility(View.GONE);
        }

        // Bind layout elements to programming logic elements
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.countryactivity_layout, container);

        // Disables the drawer indicator; a toolbar navigation click then finishes this activity
        // instead of toggling the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipe_refresh_layout_grid_genre = (SwipeRefreshLayout) myView.findViewById(R.id.swipe_refresh_layout_grid_genre);
        swipe_refresh_layout_no_genre = (SwipeRefreshLayout) myView.findViewById(R.id.swipe_refresh_layout_no_genre);
        gridViewCountries = (GridView) myView.findViewById(R.id.gridView_country2);
        LinearLayout_noGenre = (LinearLayout) myView.findViewById(R.id.LinearLayout_noGenre);
        FrameLayoutFilter = (FrameLayout) myView.findViewById(R.id.FrameLayoutFilter);
        searchField = (EditText) myView.findViewById(R.id.searchField);
        ImageView_clear_text = (ImageView) myView.findViewById(R.id.ImageView_clear_text);
        dialog_wait = new ProgressDialog(this, R.style.DialogBoxStyle);


        ImageView_clear_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FilterEnabled is cleared before the text is emptied: setText triggers
                // afterTextChanged, which runs filter with an empty string (every name matches, so
                // temp holds all of countries) and, because the text is empty, leaves
                // FilterEnabled false.
                FilterEnabled = false;
                searchField.setText("");
            }
        });

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus keeps filter mode while a filtered list is shown, so taps index
                // that list. It also hides the soft keyboard.
                if (hasFocus == false) {
                    FilterEnabled = temp != null;
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                } else {
                    FilterEnabled = true;
                }

            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Filtering runs on every edit, deletions included. Example: typing "ar" keeps
                // Argentina and Qatar, because both names are lower-cased before the contains
                // check.
                filter(s.toString());
                if (!s.toString().isEmpty()) {
                    FilterEnabled = true;
                }
            }
        });

        swipe_refresh_layout_no_genre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The progress dialog from DownloadCountries shows the work, so the swipe spinner
                // is stopped right away.
                downData();
                swipe_refresh_layout_no_genre.setRefreshing(false);

            }
        });

        swipe_refresh_layout_grid_genre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                downData();
                swipe_refresh_layout_grid_genre.setRefreshing(false);

            }
        });


        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        countries = new ArrayList<Country>();
        Continent = "";

        Log.i("onCreateView", "Done");



        Log.i("countriesJSONSerializer", "Created");

        // A non-null cached list skips the network; null triggers a download, and any exception
        // from starting it is ignored.
        countries = Utils.loadAllCountries(context);
        if (countries != null) {
            gridViewCountries.setAdapter(new SingleViewCountry(context, countries));
        } else {
            try {
                downData();
            } catch (Exception e) {
            }

        }

        gridViewCountries.setOnItemClickListener(this);

        if (Utils.isDark(context)) {

            // In the dark theme the clear-filter icon is tinted white; SRC_ATOP recolours only its
            // non-transparent pixels.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.close_filter);
            drawable.setColorFilter(colorFilter);
            ImageView_clear_text.setImageDrawable(drawable);

        }

    }

    /**
     * Builds temp from countries by case-insensitive substring match on CountryName, keeping the
     * original order, and passes it to filterListener without touching the grid adapter; it relies
     * on addFilterListener having been called. Names from DownloadCountries were cut at 15
     * characters, so text past that point cannot match.
     */
    void filter(String text) {
        temp = new ArrayList();
        for (Country d : countries) {
            if (d.CountryName.toLowerCase().contains(text.toLowerCase())) {
                temp.add(d);
                Log.i("filter", d.CountryName);
            }
        }
        Log.i("filter", temp.size() + "");
        filterListener.onFilterCountry(temp);
    }

    private void downData() {
        // Starts from an empty list so the download does not append to the old entries.
        countries = new ArrayList<Country>();


        final Handler startdownloading = new Handler();
        downloadCountries = new DownloadCountries();
        downloadCountries.execute();
        // Watchdog: if the download is still running after 20000 ms (20 seconds), it switches
        // server, shows Error04, cancels the task, closes the dialog and finishes the activity.
        startdownloading.postDelayed(new Runnable() {

            public synchronized void run() {
                if (downloadCountries.getStatus() == AsyncTask.Status.RUNNING) {
                    Database.ServerSwitcher(context); // Switch Server
                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                    downloadCountries.cancel(true);
                    if (dialog != null) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    finish();
                }
            }
        }, 20000L);

    }

    /**
     * Downloads the country list in the background behind a non-cancelable progress dialog that
     * has its own Cancel button; onPostExecute then caches and shows the list, or finishes the
     * activity.
     */
    private class DownloadCountries extends AsyncTask<Void, Void, Void> {

        String Message;

        @Override
        protected void onPreExecute() {
            // Locks orientation so a rotation does not recreate the activity mid-download;
            // SenSorDetection releases it.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog.setTitle(getResources().getString(R.string.CountryActivity_loading));
            dialog.setMessage(getResources().getString(R.string.CountryActivity_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(R.string.CountryActivity_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog parameter shadows the field, so this dismisses the
                            // clicked dialog; a cancelled AsyncTask skips onPostExecute, and the
                            // activity is finished.
                            downloadCountries.cancel(true);
                            if (dialog != null) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                            finish();
                        }
                    });
            if (dialog != null) {
                dialog.show();
            }
            Log.i("preexecute", "WAIT.......");
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                Log.i("SERVER CONTiNENT", Database.CountriesURL2);

                // Check whether the server is in maintenance
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                // A non-empty maintenance message ends the task early with countries still empty,
                // so onPostExecute shows that message and finishes.
                if (Message.length() > 0) {
                    SenSorDetection();
                    return null;
                }

                Log.i("SERVER2 CONTiNENT", Database.CountriesURL2);
                // Continent is the empty string set in onCreate, and Page stays at 1.
                jObj = Database.getJson(Database.CountriesURL2, "continent", Continent, Page);

                if (jObj == null) {
                    throw new Exception("Server is not responding please retry later");

                }


                JSONArray jCountries = jObj.getJSONArray("Countries");
                String CurrentLanguage = Database.GetCurrentAvailableLanguage(); // Return Language Code


                // create a Country for each entry and add it to the list
                for (int i = 0; i < jCountries.length(); i++) {

                    JSONObject c = jCountries.getJSONObject(i);
                    // The display name is read from the key matching the current language code; an
                    // entry without that key makes getString throw, which ends the loop.
                    String CountryName = c.getString(CurrentLanguage);
                    String Iso = c.getString("iso");
                    String Country_id = c.getString("country_id");
                    // Names over 15 characters are cut to 15 plus an ellipsis, e.g. a 24-character
                    // name becomes its first 15 characters followed by "...", 18 in total.
                    if (CountryName.length() > 15) {
                        CountryName = CountryName.substring(0, 15) + "...";
                    }

                    Country country = new Country(CountryName, Utils.getDrawable(Iso.toString().toLowerCase()), Iso, Country_id);
                    countries.add(country);


                }

                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            } catch (Exception e) {

                // Any failure, including a null response, lands here; entries already added stay
                // in countries, and onPostExecute treats a non-empty list as success.
                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
            SenSorDetection();
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.i("onPostExecute", "Done");

            // A non-empty list is cached for the next onCreate and bound to the grid; an empty one
            // means maintenance, a failure or no data.
            if (countries.size() > 0) {
                Utils.saveAllCountry(context, countries);
                gridViewCountries.setAdapter(new SingleViewCountry(context, countries));
            } else { // No Data from server

                LinearLayout_noGenre.setVisibility(View.VISIBLE);
                // Both branches switch server and finish, so the no-data layout is visible only
                // until the activity closes.
                if (Message != null && Message.length() > 0) {
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    SenSorDetection();
                    finish();
                } else {
                    Toast.makeText(context, Database.Error14, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    SenSorDetection();
                    finish();
                }
                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }
            SenSorDetection();
        }

    }


    /**
     * Releases the orientation lock set by the tasks: SENSOR first, then UNSPECIFIED, which hands
     * orientation back to the system default; exceptions are ignored, and repeated calls just set
     * the same values again.
     */
    private void SenSorDetection() {
        /** Release the orientation lock **/
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception e) {
        }
    }


    @Override
    public void onStart() {
        Log.i("onstart", "Done");
        super.onStart();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads countries first, then re-reads from temp when filtering is on, since grid
        // positions then refer to the filtered list.
        Country_id = countries.get(position).country_id;
        Country_iso = countries.get(position).Iso;
        CountryName = countries.get(position).CountryName;
        Log.i("FilterEnabled", FilterEnabled + "");
        if (FilterEnabled) {
            if (temp != null) {
                Country_id = temp.get(position).country_id;
                Country_iso = temp.get(position).Iso;
                CountryName = temp.get(position).CountryName;
            }
        }


        // Check Internet Connection
        webpageTask = new WebpageTask();
        // Only the reachability check runs here; StationActivity2 starts from
        // WebpageTask.onPostExecute if the check passes.
        webpageTask.execute(new String[]{Database.StationsURL2});
        // Error Handler
        final Handler registerError = new Handler();
        // Captures this tap's task so the watchdog checks it even if a later tap replaces
        // webpageTask.
        final WebpageTask task = webpageTask;
        // After 20 seconds a still-running check is cancelled, the wait dialog closed and the
        // server switched; unlike the download watchdog, this one leaves the activity open.
        registerError.postDelayed(new Runnable() {
            public synchronized void run() {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context); // Switch Server
                    task.cancel(true);
                    dialog_wait.dismiss();
                    if (dialog != null) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        }, 20000L);

    }

    /**
     * For a tapped country, checks that the server is not in maintenance and that the station URL
     * is reachable; onPostExecute uses the result to decide whether StationActivity2 opens.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        @Override
        protected Boolean doInBackground(String... urls) {
            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) { // Database in maintenance
                    // Returning true sends onPostExecute into its Message branch, which shows the
                    // maintenance text instead of opening stations.
                    return true;
                } else {
                    Log.i("doInBackground", urls[0]);
                    TestConnection = Database.OnLineStatus(urls[0]);
                }

            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                // Any exception counts as unreachable, which onPostExecute reports with Error14.
                return false;
            }
            return TestConnection;

        }

        @Override
        protected void onPreExecute() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getResources().getString(R.string.Recording_fragment_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling skips onPostExecute; onCancelled then releases the
                            // orientation lock.
                            webpageTask.cancel(true);
                            dialog_wait.dismiss();
                            Database.ServerSwitcher(context); // Switch Server
                        }
                    });
            dialog_wait.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            SenSorDetection();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            TestConnection = result;
            Log.i("onPostExecute", TestConnection + "");
            Intent intent;

            // Both failure cases throw so that one catch block shows the toast and switches
            // server. Example: reachable but with a maintenance message gives result true, so the
            // message is shown and no activity starts.
            try {
                if (!TestConnection) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    throw new Exception(Database.Error14);
                } else {
                    if (Message.length() > 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        throw new Exception(Message);
                    } else {
                        Log.i("onPostExecute....", Country_id + "");
                        // Passes the iso, id and name chosen in onItemClick to the station screen.
                        intent = new Intent(context, StationActivity2.class);
                        intent.putExtra("Country_iso", Country_iso);
                        intent.putExtra("Country_id", Country_id);
                        intent.putExtra("CountryName", CountryName);
                        startActivity(intent);
                        SenSorDetection();
                    }
                }

            } catch (Exception e) {
                Toast.makeText(context, e.getMessage() + "", Toast.LENGTH_SHORT).show();
                Database.ServerSwitcher(context); // Switch Server
            }

            // Runs after success and failure alike, closing the wait dialog and releasing the
            // orientation lock.
            if (dialog_wait != null) {
                dialog_wait.dismiss();
            }
            SenSorDetection();
        }
    }


    /**
     * Registers the single receiver for filter results; a later call replaces the earlier
     * listener.
     */
    public static void addFilterListener(FilterListener listener) {
        filterListener = listener;

    }


}
