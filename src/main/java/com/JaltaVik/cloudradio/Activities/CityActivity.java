/*
 * Lists the cities of one region, whose id, name and country code arrive as intent extras, and
 * lets the user open stations for a city or for the whole region. On a fresh start a background
 * thread fetches the region's city JSON and fills Cities under citiesLock while a progress dialog
 * tracks it, then hands the list to a SingleViewCity adapter on the UI thread. After recreation
 * the list comes from the saved bundle instead. Tapping a city or the region name runs an
 * AsyncTask that checks the maintenance message and the server status before starting
 * StationActivity2. Rotation is locked while work runs and released through SenSorDetection, and
 * the static Cancel flag carries the dialog's cancel request into the download loop.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.SingleViewCity;
import com.JaltaVik.cloudradio.data.City;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives list clicks itself, so onItemClick turns a row position straight into an index in
 * Cities.
 */
public class CityActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Download progress dialog. It is dismissed on pause, by both cancel helpers and when the
     * download ends.
     */
    ProgressDialog dialog;
    /**
     * Separate dialog shown while either WebpageTask checks the server, kept apart from the
     * download dialog.
     */
    ProgressDialog dialog_wait;
    ImageView imageView_Help;
    TextView textView_region_name;
    //
    ArrayList<City> Cities;
    /**
     * Cities is written by the download thread and read on the UI thread; this lock guards the
     * adds and the copy taken for saving state.
     */
    private final Object citiesLock = new Object();

    ImageView imageView_flag_country;

    ListView listView_cities;
    String region_id, RegionName, Country_iso;
    //test connectivity
    boolean TestConnection = false;
    /**
     * Static, so the cancel button's listener and the download thread share one flag;
     * CancelOperation and CancelOperation2 reset it to false.
     */
    static boolean Cancel;
    /**
     * City picked in onItemClick, read later by WebpageTask.onPostExecute for its city_id.
     */
    City CityInfo;

    @Override
    protected void onPause() {
        // Dismissing here stops the download dialog from staying attached to a window that is
        // going away; the download thread itself keeps running.
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A copy is taken under the lock so the download thread cannot add to the list while it is
        // parcelled; a null list is saved as null.
        synchronized (citiesLock) {
            savedInstanceState.putParcelableArrayList("listview_cities",
                    Cities == null ? null : new ArrayList<City>(Cities));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Starts empty so the download thread can add to it at once.
        Cities = new ArrayList<City>();
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        dialog_wait = new ProgressDialog(context, R.style.DialogBoxStyle);
        //
        region_id = getIntent().getExtras().getString("region_id") == null ? ""
                : getIntent().getExtras().getString("region_id");

        // Each extra falls back to an empty string, so the toLowerCase call and the region_id
        // check below never see null; the intent must still carry an extras bundle, or
        // getExtras().getString throws.
        RegionName = getIntent().getExtras().getString("RegionName") == null ? ""
                : getIntent().getExtras().getString("RegionName");

        Country_iso = getIntent().getExtras().getString("Country_iso") == null ? ""
                : getIntent().getExtras().getString("Country_iso");

        // The screen's layout is inflated into the base activity's Container, and the base footer
        // is hidden on this screen.
        LinearLayout container = (LinearLayout) findViewById(R.id.Container);
        LinearLayout myView = (LinearLayout) findViewById(R.id.footerLinearLayout);
        myView.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View myView1 = inflater.inflate(R.layout.activity_city, container);
        //*****************************************************************************************
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        // With the drawer indicator off, the toolbar's navigation button acts as back and only
        // finishes the activity.
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //*****************************************************************************************


        textView_region_name = (TextView) myView1.findViewById(R.id.textView_region_name);
        imageView_flag_country = (ImageView) myView1.findViewById(R.id.imageView_flag_country);
        listView_cities = (ListView) myView1.findViewById(R.id.listView_cities);
        imageView_Help = (ImageView) myView1.findViewById(R.id.imageView_Help);

        // Tapping the underlined region name runs WebpageTask2, which opens stations by region_id
        // instead of by city.
        textView_region_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (new WebpageTask2()).execute(Database.RegionsURL2);
            }
        });
        //info message
        imageView_Help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.City_Help), Toast.LENGTH_LONG).show();
            }
        });

        textView_region_name.setText(RegionName);
        // The underline marks the region name as clickable.
        textView_region_name.setPaintFlags(textView_region_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        textView_region_name.setText(RegionName);
        // The flag drawable is looked up by the lower-cased country code; getIdentifier gives 0
        // when no drawable has that name.
        imageView_flag_country
                .setImageResource(getDrawable(Country_iso.toString().toLowerCase()));


        listView_cities.setOnItemClickListener(this);

        Log.i("REGION FOR CITIES", RegionName + " " + region_id);
        // After recreation the list is restored from the bundle and no download runs; if the saved
        // list was null, no adapter is set.
        if (savedInstanceState != null) {
            Cities=savedInstanceState.getParcelableArrayList("listview_cities");
            if (Cities != null) {
                Log.i("STATIONS", "" + Cities.size());
                listView_cities.setAdapter(new SingleViewCity(context,
                        Cities));
            } else {
                Log.i("STATIONS", "NUUUUUUUUUUL");
            }

        } else {

            // The dialog is shown on the UI thread before the worker starts, so the worker's
            // progress updates land on a visible dialog.
            StartUpDialog();

            // The download does network I/O, so it runs off the UI thread and posts UI changes
            // back through runOnUiThread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadCities_Thread();
                }
            });
            thread.start();
        }
        TapTargetInfo();

    }

    /**
     * Shows a two-step tap-target tour over the region name and the city list only while the
     * TinyDB flag City_Target_Show is false. The flag is set before the tour starts, so the tour
     * is not offered again even if starting it throws.
     */
    private void TapTargetInfo() {
        TinyDB tinyDB = new TinyDB(context);
        if (!tinyDB.getBoolean("City_Target_Show")) {
            try {
                tinyDB.putBoolean("City_Target_Show", true);
                new TapTargetSequence(this)
                        .targets(
                                TapTarget.forView(findViewById(R.id.textView_region_name), getString(R.string.tap_info_city), getString(R.string.tap_info_city_more)).cancelable(false),
                                TapTarget.forView(findViewById(R.id.listView_cities), getString(R.string.tap_info_city_detail), getString(R.string.tap_info_city_detail_more)).cancelable(false)
                        )
                        .listener(new TapTargetSequence.Listener() {
                            @Override
                            public void onSequenceFinish() {
                            }

                            @Override
                            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                            }

                            @Override
                            public void onSequenceCanceled(TapTarget lastTarget) {
                            }
                        })
                        .start();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Resolves a drawable resource id by name in this package, returning 0 when none matches; used
     * for the country flag.
     */
    public int getDrawable(String name) {
        Context context = CityActivity.this.context;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Prepares the download dialog. It starts indeterminate until the city count is known and
     * cannot be dismissed by back or outside touch. Its Cancel button sets the static Cancel flag
     * and finishes the activity.
     */
    private void StartUpDialog() {
        dialog.setTitle(getResources().getString(
                R.string.Regions_activity_Loading_stations));
        dialog.setMessage(getResources().getString(
                R.string.Regions_activity_Please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        dialog.setIndeterminate(true);
        // A max of 100 matches the percentage computed in the download loop.
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);

        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                R.string.Regions_activity_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, getResources().getString(
                                R.string.Regions_activity_Please_wait_while),
                                Toast.LENGTH_LONG).show();
                        // The worker checks this flag before, during and after the city loop, so
                        // the download stops at its next check, not at once.
                        Cancel = true;
                        if (dialog != null) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                        finish();
                    }
                });

        dialog.show();
    }

    /**
     * Ends an operation from any thread. It dismisses the download dialog, posts
     * Database.ServerSwitcher and a toast of Message to the UI thread, clears Cancel so a later
     * run is not stopped at once, and releases the rotation lock. CancelErrorRunnable calls it
     * with Error14.
     */
    final void CancelOperation(final String Message) {
        if (dialog != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Toasts must be shown on the UI thread, and the download worker is one of the callers.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message,
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }

            }
        });
        Cancel = false;
        SenSorDetection();
    }

    /**
     * Page number passed to Database.getJson; it stays 0 in this class.
     */
    int Page = 0;

    // downloads the cities of the selected region
    private void DownloadCities_Thread() {
        // Synchronizing on the activity keeps two download runs on this instance from
        // interleaving. Each early return goes through CancelOperation, and the normal end reaches
        // the trailing SenSorDetection, so the orientation lock is released on every exit.
        synchronized (this) {
            // lock screen rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            try {
                if (!region_id.isEmpty()) {
                    // A null response ends the run with Error16 before any parsing.
                    jObj = Database.getJson(Database.CitiesURL, "region_id", region_id, Page);
                    if (jObj == null) {
                        CancelOperation(Database.Error16);
                        return;
                    }
                }

                // A missing cities array throws a JSONException, which the generic catch reports
                // as Error17.
                JSONArray resultsJSON = jObj.getJSONArray("cities");

                final int TotalStation = resultsJSON.length();
                Log.i("Genre", "coooooooooool " + resultsJSON.length());
                // Once the count is known, the dialog switches from indeterminate to a determinate
                // bar and shows that count.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage("Downloading :" + TotalStation + " cities(s)");
                        } catch (Exception e) {

                        }

                    }
                });

                // A cancel requested during the fetch stops here, before any city is added.
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }
                String GetLanguage = Database.GetCurrentAvailableLanguage();
                Log.e("GetLanguage", GetLanguage);


                for (int i = 0; i < TotalStation && !Cancel; i++) {
                    // Progress is the share of cities already done: for 40 cities, item 10 gives
                    // (10/40)*100 = 25, and the last item gives 97, so the bar does not reach 100
                    // inside the loop.
                    final int progress = (int) ((i / (double) TotalStation) * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception e) {
                            }

                        }
                    });


                    JSONObject c = resultsJSON.getJSONObject(i);
                    String city_id = c.getString("city_id");
                    String region_id = c.getString("region_id");
                    // The display name is read from the field named by the language key; a city
                    // without that field throws and aborts the whole list with Error17.
                    String name = c.getString(GetLanguage);
                    Log.i("City ", name + " Regio_id " + region_id + " City_id " + city_id);
                    City city = new City(city_id, region_id, name);
                    // Adds happen under citiesLock because onSaveInstanceState may copy the list
                    // on the UI thread at the same time.
                    synchronized (citiesLock) {
                        Cities.add(city);
                    }
                }

                // The dialog is dismissed right after the loop, before the result is checked or
                // shown.
                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            } catch (IOException e) {
                Log.i("IOException", "Exception");
                // Network failures are reported with Error14, the same message CancelErrorRunnable
                // uses.
                CancelOperation(Database.Error14);
                return;
            } catch (Exception e) {
                // Any other failure, such as malformed JSON or a missing field, ends with Error17.
                Log.i("GetStations", "Exception:");
                e.printStackTrace();
                Cancel = true;
                CancelOperation(Database.Error17);
                return;
            }

            // A cancel during the loop leaves a partial list in Cities; it is not shown, and the
            // run ends with Error08.
            if (Cancel) {
                CancelOperation(Database.Error08);
                return;
            }

            try {
                Log.i("onPostExecute station", "Done:" + Cities.size());

                // An empty result only adds a NO RESULT toast; when the network is up, the empty
                // adapter is still set below.
                if (Cities.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, "NO RESULT", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {

                            }

                        }
                    });
                }
                // if there is no data connectivity detected
                if (!Database.isNetworkAvailable((ConnectivityManager) CityActivity.this.context.getSystemService(CityActivity.this.context.CONNECTIVITY_SERVICE))) {
                    // Without connectivity, the activity closes after an Error01 toast instead of
                    // showing the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01,
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {

                            }

                        }
                    });
                    SenSorDetection();
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // The adapter is created inside runOnUiThread because the ListView
                                // may only be changed on the UI thread.
                                listView_cities.setAdapter(new SingleViewCity(context, Cities));

                            } catch (Exception e) {

                            }

                        }
                    });
                }

                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

                // unlock screen rotation
                SenSorDetection();
            } catch (Exception e) {
                e.printStackTrace();
                if (dialog != null) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
            // Runs after the non-returning paths, including the catch above, so rotation is
            // unlocked on those paths as well.
            SenSorDetection();
        }
    }

    /**
     * Same steps as CancelOperation, used by both WebpageTasks to report their failure messages
     * from onPostExecute.
     */
    private void CancelOperation2(final String Message) {
        if (dialog != null) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message,
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }

            }
        });
        Cancel = false;
        SenSorDetection();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row position is used as an index into Cities, the list the adapter was built from.
        CityInfo = Cities.get(position);
        (new WebpageTask()).execute(Database.RegionsURL2);
    }

    /**
     * For a tapped city, checks the maintenance message and then the server status. It opens that
     * city's stations only when the server is up and no maintenance text comes back.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        String Message = "";


        @Override
        protected Boolean doInBackground(String... params) {
            try {

                // Non-empty maintenance text makes the task return true, so onPostExecute reaches
                // the branch that shows that text; the online check is skipped.
                if ((Message = Database.CheckMaintenance(Database.StationsSearch2)).length() > 0) {
                    // unlock screen rotation
                    SenSorDetection();
                    return true;
                } else {
                    Log.i("doInBackground", params[0]);
                    // onPostExecute overwrites TestConnection with the returned result, so the
                    // value set here is only an early copy.
                    TestConnection = Database.OnLineStatus(params[0]);
                    return TestConnection;
                }

            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                // Any failure counts as offline, which onPostExecute reports as Error14.
                return false;
            }
        }


        @Override
        protected void onPreExecute() {
            // lock screen rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            //
            Log.i("onPreExecute", "Processing");
            // dialog_wait is shared, so its Cancel button is reset on each run to cancel this
            // task. cancel(false) lets doInBackground finish, but AsyncTask then skips
            // onPostExecute, so no activity is started.
            dialog_wait.setMessage(getResources().getString(
                    R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                    R.string.Regions_activity_Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog_wait.dismiss();
                            WebpageTask.this.cancel(false);
                            SenSorDetection();
                        }
                    });
            dialog_wait.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Each failure path shows the message it throws: the maintenance text or Error14.
            TestConnection = result;

            Log.i("onPostExecute", "" + TestConnection);
            try {
                // false gives Error14; true with maintenance text gives that text; true without it
                // opens StationActivity2 for the tapped city.
                if (!TestConnection) {
                    throw new Exception(Database.Error14);
                } else {
                    if (Message.length() > 0) {
                        if (dialog != null) {
                            if (dialog != null) {

                                dialog.dismiss();
                            }
                        }

                        throw new Exception(Message);
                    } else {
                        Intent myIntent = new Intent(context,
                                StationActivity2.class);
                        // city_id comes from the City saved in onItemClick.
                        myIntent.putExtra("city_id", CityInfo.city_id);
                        SenSorDetection();
                        startActivity(myIntent);
                    }
                }
            } catch (Exception e) {
                Log.i("Result+++", "" + e.getMessage());
                CancelOperation2(e.getMessage());
            }
            // dialog_wait is dismissed after each outcome, both launches and errors.
            dialog_wait.dismiss();
            // unlock screen rotation
            SenSorDetection();
        }
    }

    // ***************************************************************
    // checks the connection and opens the stations of the whole region
    private class WebpageTask2 extends AsyncTask<String, Void, Boolean> {
        /**
         * Maintenance text from doInBackground; empty means the region's stations may be opened.
         */
        String Message = "";


        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Same maintenance-first order as WebpageTask: non-empty text returns true and
                // skips the online check.
                if ((Message = Database.CheckMaintenance(Database.StationsSearch2)).length() > 0) {
                    // lock screen rotation
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                    return true;
                } else {
                    Log.i("doInBackground", params[0]);
                    TestConnection = Database.OnLineStatus(params[0]);
                    return TestConnection;
                }

            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }


        @Override
        protected void onPreExecute() {
            // lock screen rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            //
            Log.i("onPreExecute", "Processing");
            dialog_wait.setMessage(getResources().getString(
                    R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                    R.string.Regions_activity_Cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog_wait.dismiss();
                            // After cancel(false), onPostExecute is skipped, so no
                            // StationActivity2 is started once Cancel is pressed.
                            WebpageTask2.this.cancel(false);
                            SenSorDetection();
                        }
                    });
            dialog_wait.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            TestConnection = result;

            Log.i("onPostExecute", "" + TestConnection);
            try {
                if (!TestConnection) {
                    throw new Exception(Database.Error14);
                } else {
                    if (Message.length() > 0) {
                        if (dialog != null) {
                            if (dialog != null) {

                                dialog.dismiss();
                            }
                        }

                        throw new Exception(Message);
                    } else {
                        Intent myIntent = new Intent(context, StationActivity2.class);
                        // Unlike WebpageTask, this passes the region_id extra this activity
                        // received rather than a city id.
                        myIntent.putExtra("region_id", region_id);
                        SenSorDetection();
                        startActivity(myIntent);
                    }
                }
            } catch (Exception e) {
                Log.i("Result+++", "" + e.getMessage());
                CancelOperation2(e.getMessage());
            }
            dialog_wait.dismiss();
            // unlock screen rotation
            SenSorDetection();
        }
    }

    // ***************************************************************

    private void SenSorDetection() {
        // Setting SENSOR and then UNSPECIFIED drops the lock set with SCREEN_ORIENTATION_LOCKED
        // and leaves orientation to the system default. Errors are ignored so the many exit paths
        // can call it freely.
        try {
            // unlock screen rotation
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        } catch (Exception e) {
        }

    }
}
