/*
 * Shows the regions of one country, chosen through the Country_id, Country_iso and CountryName
 * extras, and opens the next screen for the region the user taps. onCreate places activity_regions
 * inside the base activity's container and loads the flag image. It then either rebuilds the list
 * from the saved state or starts a background thread that fetches the region JSON, fills Regions
 * and updates a progress dialog through runOnUiThread. Tapping a region, or the country name,
 * starts an AsyncTask that checks for a maintenance message and online status before opening
 * CityActivity or StationActivity2. The static Cancel flag is set by the dialog's button and
 * polled by the thread, and SenSorDetection releases the orientation lock that the dialogs take.
 */
package com.JaltaVik.cloudradio.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.JaltaVik.cloudradio.adapters.SingleViewRegion;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Region;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so listview_region sends taps to onItemClick. Regions, jObj and
 * dialog are shared between the UI thread and the download thread.
 */
public class Regions_activity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    /**
     * Held by each instance of this activity. onCreate starts a new download
     * only when no thread exists or the previous one has finished.
     */
    private Thread DownloadRegions;
    ListView listview_region;
    ImageView imageView_flag_country;
    TextView textView_region_name;
    ImageView imageView_Help;
    /**
     * Defaults to an empty string when the extra is missing. In that case the download thread
     * makes no request, jObj stays null, and the getJSONArray call that follows throws and ends in
     * Error17.
     */
    String Country_id;
    String Country_iso;
    String CountryName;
    String regionCode;
    /**
     * Horizontal progress dialog for the region download. onPause, onDestroy, the CancelOperation
     * methods and the end of the download all dismiss it.
     */
    ProgressDialog dialog = null;
    /**
     * One wait dialog is shared by the three AsyncTasks, so each onPreExecute sets its message and
     * cancel button again for the task that is about to run.
     */
    ProgressDialog dialog_wait;
    /**
     * Filled by the download thread, then read by the adapter and by onItemClick. It is saved as a
     * parcelable list in onSaveInstanceState, so Region must be Parcelable.
     */
    ArrayList<Region> Regions;
    JSONObject jObj = null;
    private Handler ProgressHandler = new Handler();
    Context context;
    Intent intent;
    /**
     * The region tapped last. WebpageTask and WebpageTask3 read it in onPostExecute to fill the
     * extras for the next activity.
     */
    Region RegionInfo;
    /**
     * Static, so all instances of the activity share it. The dialog's cancel button sets it, the
     * download loop polls it, and the CancelOperation methods reset it to false.
     */
    static boolean Cancel;
    /**
     * Result of the latest online check. doInBackground writes it and onPostExecute writes it
     * again from the task result.
     */
    boolean TestConnection = false;
    /**
     * Page index passed to Database.getJson; onCreate resets it to 0.
     */
    int Page = 0;
    /**
     * Resolved in onCreate so the worker thread can show this text later without a resource lookup
     * of its own.
     */
    String Regions_activity_Processing_no_result = "";

    /**
     * Finds a drawable's resource id from its name at runtime. Android's getIdentifier returns 0
     * when no resource has that name, and context must already be set.
     */
    public int getDrawable(String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    static int Switcher;

    /**
     * Dismissing here keeps the progress dialog from staying attached to a window that is going
     * away.
     */
    @Override
    protected void onPause() {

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

    /**
     * Saving the list lets onCreate rebuild it after rotation or process recreation without
     * downloading it again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putParcelableArrayList("listview_regions",
                Regions);
    }

    /**
     * context is set first because the dialogs, the inflater and getDrawable all use it. The
     * activity must be started with extras, since getExtras() is called directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Page = 0;
        Regions_activity_Processing_no_result = getResources().getString(
                R.string.Regions_activity_Processing_no_result);
        LinearLayout container = (LinearLayout) findViewById(R.id.Container);
        ((LinearLayout) findViewById(R.id.footerLinearLayout))
                .setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.activity_regions, container);
        // With the drawer indicator off, the toolbar navigation icon acts as a back button that
        // only calls finish().
        navigationDrawerFragment.mDrawerToggle
                .setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle
                .setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });

        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        dialog_wait = new ProgressDialog(context, R.style.DialogBoxStyle);

        Regions = new ArrayList<Region>();
        // Each extra falls back to an empty string, so the later toLowerCase and isEmpty calls
        // never get a null.
        Country_id = getIntent().getExtras().getString("Country_id") == null ? ""
                : getIntent().getExtras().getString("Country_id");
        Country_iso = getIntent().getExtras().getString("Country_iso") == null ? ""
                : getIntent().getExtras().getString("Country_iso");
        CountryName = getIntent().getExtras().getString("CountryName") == null ? ""
                : getIntent().getExtras().getString("CountryName");
        Log.i("INFO", CountryName + " " + Country_iso);
        imageView_flag_country = (ImageView) rootView
                .findViewById(R.id.imageView_flag_country);
        textView_region_name = (TextView) rootView
                .findViewById(R.id.textView_country_name2);
        listview_region = (ListView) rootView.findViewById(R.id.listView_regions);
        imageView_Help = (ImageView) rootView.findViewById(R.id.imageView_Help);
        imageView_Help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context,
                        getResources().getString(R.string.region_help),
                        Toast.LENGTH_LONG).show();
            }
        });
        // The underline marks the country name as tappable; its click listener is set just below.
        textView_region_name.setPaintFlags(textView_region_name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textView_region_name.setText(CountryName);
        // The ISO code is lowercased with Locale.ROOT, so "FR" becomes "fr" whatever the device
        // locale is. Glide shows the default flag until the image loads.
        String url = "http://app.example/flags/"
                + Country_iso.toString().toLowerCase(Locale.ROOT) + ".png";
        Glide.with(context).load(url).placeholder(R.drawable.defaut_flag).into(imageView_flag_country);
        listview_region.setOnItemClickListener(this);
        // Tapping the country name runs WebpageTask2, which opens StationActivity2 with only
        // Country_iso, so it covers the whole country rather than one region.
        textView_region_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                Log.e("country_id", Country_iso);
                new WebpageTask2().execute(new String[]{Database.RegionsURL});
            }
        });
        // A fresh start downloads the list. On a new instance DownloadRegions is still null, so
        // the first branch runs; the second covers a thread that exists but has finished.
        if (savedInstanceState == null) {
            if (DownloadRegions == null) {
                StartUpDialog();
                DownloadRegions = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadRegions_Thread();
                    }
                });
                DownloadRegions.start();
            } else if (DownloadRegions != null
                    && DownloadRegions.isAlive() == false) {
                StartUpDialog();
                DownloadRegions = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadRegions_Thread();
                    }
                });
                DownloadRegions.start();
            }
        } else {
            // When state is restored, no download runs and the list comes straight from the
            // bundle. If the list is missing, no adapter is set and the list stays empty.
            Regions = savedInstanceState.getParcelableArrayList("listview_regions");
            if (Regions != null) {
                Log.i("countries", "" + Regions.size());
                listview_region.setAdapter(new SingleViewRegion(context, Regions));
            } else {
                Log.i("STATIONS", "NUUUUUUUUUUL");
            }
        }
        TapTargetInfo();
    }

    /**
     * Shows a two-step tutorial that highlights the country name and then the region list. The
     * flag is written to TinyDB before the sequence starts, so the tutorial is offered only once,
     * even if start throws and the catch swallows the error. Both targets are non-cancelable, so
     * the user has to tap through them.
     */
    private void TapTargetInfo() {
        TinyDB tinyDB = new TinyDB(context);
        boolean showTapInfo = tinyDB.getBoolean("Region_Target_Show");
        if (showTapInfo == false)
            try {
                showTapInfo = true;
                tinyDB.putBoolean("Region_Target_Show", showTapInfo);
                new TapTargetSequence(this)
                        .targets(
                                TapTarget.forView(findViewById(R.id.textView_country_name2), getString(R.string.tap_info_region), getString(R.string.tap_info_region_more)).cancelable(false),
                                TapTarget.forView(findViewById(R.id.listView_regions), getString(R.string.tap_info_region_detail), getString(R.string.tap_info_region_detail_more)).cancelable(false))
                        .listener(new TapTargetSequence.Listener() {
                                      // This listener will tell us when interesting(tm) events happen in regards
                                      // to the sequence
                                      @Override
                                      public void onSequenceFinish() {
                                      }

                                      @Override
                                      public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                                      }

                                      @Override
                                      public void onSequenceCanceled(TapTarget lastTarget) {
                                      }
                                  }
                        )
                        .start();
            } catch (Exception ex) {

            }
    }

    /**
     * Releases the orientation lock taken by StartUpDialog and the tasks. The second request
     * replaces the first, so the activity ends with an unspecified orientation. Exceptions are
     * swallowed so that any error or success path can call this.
     */
    private void SenSorDetection() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            // set "unspecified" to let framework decide
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception ex) {
        }
    }

    /**
     * Locks orientation so a rotation does not recreate the activity while the worker thread is
     * still filling this instance's list. The dialog stays indeterminate until the region count is
     * known, and its max of 100 matches the percentage computed in the loop. Because it is
     * non-cancelable, only the Cancel button closes it.
     */
    private void StartUpDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        dialog.setTitle(getResources().getString(
                R.string.Regions_activity_Loading_stations));
        dialog.setMessage(getResources().getString(
                R.string.Regions_activity_Please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);
        // The listener's dialog parameter hides the field, so dismiss acts on the dialog that was
        // clicked. Setting Cancel makes the worker stop at its next check, while finish() closes
        // the screen at once.
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(
                        context,
                        getResources().getString(
                                R.string.Regions_activity_Please_wait_while),
                        Toast.LENGTH_LONG).show();
                Cancel = true;
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();

            }
        });
        dialog.show();
    }

    /**
     * Called from the worker thread. It dismisses the progress dialog, then posts
     * Database.ServerSwitcher and the toast to the UI thread. Cancel is reset to false so a later
     * download is not stopped as soon as it starts, and the orientation lock is released.
     */
    final void CancelOperation(final String Message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG)
                            .show();
                } catch (Exception ex) {

                }
            }
        });
        Cancel = false;
        SenSorDetection();
    }

    /**
     * Runs the same steps as CancelOperation. Here it is called from the tasks' onPostExecute, on
     * the UI thread.
     */
    private void CancelOperation2(final String Message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message, Toast.LENGTH_LONG)
                            .show();
                } catch (Exception ex) {

                }
            }
        });
        Cancel = false;
        SenSorDetection();
    }

    // Downloads the regions of the country and fills the list
    private void DownloadRegions_Thread() {
        // Locks on the activity, so two download threads of the same instance cannot interleave
        // appends to Regions.
        synchronized (this) {
            JSONArray ws = null;
            try {
                if (!Country_id.isEmpty()) {
                    // Requests page Page of the regions for Country_id. A null result means the
                    // request failed, and the download ends with Error16.
                    jObj = Database.getJson(Database.RegionsURL2, "Country_id", Country_id, Page);
                    if (jObj == null) {
                        CancelOperation(Database.Error16);
                        return;
                    }
                }
                ws = jObj.getJSONArray("regions");
                // The count of regions in this response. It is final so the runnables below can
                // read it.
                final int TotalStation = ws.length();
                Log.i("Genre", "coooooooooool " + ws.length());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.setIndeterminate(false);
                            dialog.setMessage("Downloading :" + TotalStation
                                    + " region(s)");
                        } catch (Exception ex) {

                        }
                    }
                });
                // Checked before parsing, so a cancel pressed during the request ends with Error08
                // without touching the array.
                if (Cancel) {
                    CancelOperation(Database.Error08);
                    return;
                }

                // Each region object holds its name under a key equal to this language value,
                // which is read in the loop below.
                final String GetLanguage = Database.GetCurrentAvailableLanguage();
                Log.e("GetLanguage", GetLanguage);
                for (int i = 0; i < TotalStation; i++) {
                    // Breaking leaves a partial list. The Cancel check after the loop then reports
                    // Error08 instead of showing it.
                    if (Cancel) {
                        break;
                    }
                    // Dividing as doubles avoids integer division, which would give 0. For 12
                    // regions, i=3 gives 25 and the last step gives 91; the dialog is dismissed
                    // after the loop, so 100 is never shown.
                    final int progress = (int) (((double) i / (double) TotalStation) * 100);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dialog.setProgress(progress);
                            } catch (Exception ex) {

                            }
                        }
                    });
                    // getString throws when a key is missing. The generic catch turns that into
                    // Error17, and regions already appended stay in the list.
                    JSONObject c = ws.getJSONObject(i);
                    String region_id = c.getString("region_id");
                    String country_id = c.getString("country_id");
                    String NBCities = c.getString("NBCities");
                    String region_name = c.getString(GetLanguage);
                    Log.i("Region ", region_name + " Country " + country_id
                            + " Region " + region_id
                            + " NBCities :" + NBCities);
                    Region region = new Region(region_id, country_id, region_name, NBCities);
                    Regions.add(region);
                }
            } catch (IOException e1) {
                Log.i("IOException", "Exception");
                CancelOperation(Database.Error14);
                return;
            } catch (Exception e) {
                Log.i("GetStations", "Exception:");
                e.printStackTrace();
                Cancel = true;
                CancelOperation(Database.Error17);
                return;
            }
            // Success path: the dialog is closed and the orientation released before the result is
            // checked.
            if (dialog != null) {
                dialog.dismiss();
            }
            SenSorDetection();
            if (Cancel) {
                CancelOperation(Database.Error08);
                return;
            }
            try {
                Log.i("onPostExecute station", "Done:" + Regions.size());
                // An empty result only shows a toast; the empty adapter is still set below when
                // the network is up.
                if (Regions.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(
                                        context,
                                        Regions_activity_Processing_no_result,
                                        Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {

                            }
                        }
                    });
                }
                // Network availability is checked after the download. Without a network, the code
                // shows Error01 and finishes instead of showing the list.
                final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (!Database.isNetworkAvailable(conMgr)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT)
                                        .show();
                            } catch (Exception ex) {

                            }
                        }
                    });
                    finish();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Views may only be changed on the UI thread, so the adapter is
                                // posted there.
                                listview_region.setAdapter(new SingleViewRegion(context, Regions));
                            } catch (Exception ex) {

                            }
                        }
                    });
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                SenSorDetection();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SenSorDetection();
        }
    }

    /**
     * position indexes Regions directly, so the adapter has to show Regions in the same order. An
     * NBCities value of "0" sends the region to WebpageTask, which opens stations for the region;
     * any other value goes to WebpageTask3, which opens its cities.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RegionInfo = Regions.get(position);
        if (RegionInfo.NBCities.equals("0")) {
            new WebpageTask().execute(new String[]{Database.RegionsURL2});
            Log.i("RegionInfo", RegionInfo.region_id + " " + RegionInfo.country_id + " " + RegionInfo.RegionName);
            return;
        }
        new WebpageTask3().execute(new String[]{Database.RegionsURL2});
    }

    /**
     * Checks maintenance and connectivity, then opens CityActivity for RegionInfo.
     */
    private class WebpageTask3 extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A non-empty maintenance message returns true, so onPostExecute reaches the
                // message branch and shows it instead of navigating.
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {
                    return true;
                }
                Log.i("doInBackground", params[0]);
                // Online check against the URL passed to execute, which onItemClick sets to
                // RegionsURL2.
                TestConnection = Database.OnLineStatus(params[0]);
                return TestConnection;
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }

        /**
         * SCREEN_ORIENTATION_LOCKED exists only from API 18, so older devices keep their
         * orientation unlocked while the task runs.
         */
        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            }
            Log.i("onPreExecute", "Processing");
            dialog_wait.setMessage(getResources().getString(
                    R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            // The button is bound again on every run because dialog_wait is shared with the other
            // tasks.
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                    R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
                // Cancel closes the wait dialog and cancels the task, so it does not open
                // the next screen.
                public void onClick(DialogInterface dialog, int which) {
                    dialog_wait.dismiss();
                    WebpageTask3.this.cancel(false);
                    SenSorDetection();
                }
            });
            dialog_wait.show();
            super.onPreExecute();
        }

        /**
         * There are three outcomes: an offline result throws Error14, a maintenance message is
         * thrown as itself, and otherwise CityActivity opens. Throwing sends both error cases into
         * the one catch below.
         */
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
                            dialog.dismiss();
                        }
                        throw new Exception(Message);
                    }
                    Log.i("onPostExecute....", "" + Country_id);
                    Intent i1 = new Intent(context,
                            CityActivity.class);
                    // CityActivity receives the region id and name, plus the country ISO code.
                    i1.putExtra("region_id", RegionInfo.region_id);
                    i1.putExtra("RegionName", RegionInfo.RegionName);
                    i1.putExtra("Country_iso", Country_iso);
                    SenSorDetection();
                    startActivity(i1);
                }
            } catch (Exception ex) {
                // The exception message is logged and shown to the user, including
                // a maintenance message.
                Log.i("Result+++", "" + ex.getMessage());
                CancelOperation2(ex.getMessage());
            }
            // The wait dialog is closed and the orientation released whatever the outcome.
            dialog_wait.dismiss();
            SenSorDetection();
        }
    }

    /**
     * The country-wide variant started from the country name. It opens StationActivity2 with only
     * the ISO code.
     */
    private class WebpageTask2 extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // As in the other tasks, a maintenance message returns true so onPostExecute shows
                // that message.
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {
                    return true;
                }
                Log.i("doInBackground", params[0]);
                TestConnection = Database.OnLineStatus(params[0]);
                return TestConnection;
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            Log.i("onPreExecute", "Processing");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            }
            dialog_wait.setMessage(getResources().getString(
                    R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                    R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog_wait.dismiss();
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
                    // The maintenance message takes priority over navigation; it is thrown so the
                    // catch below shows it.
                    if (Message.length() > 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        throw new Exception(Message);
                    }
                    Log.i("onPostExecute....", "" + Country_id);
                    Intent i1 = new Intent(context,
                            StationActivity2.class);
                    i1.putExtra("Country_iso", Country_iso);
                    SenSorDetection();
                    startActivity(i1);
                }
            } catch (Exception ex) {
                Log.i("Result+++", "" + ex.getMessage());
                // The message is copied into a final local for the runnable. This path shows a
                // short toast and leaves Cancel and the orientation handling to the lines after
                // the catch.
                final String shown = ex.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Database.ServerSwitcher(context);
                            Toast.makeText(context, shown, Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {

                        }
                    }
                });
            }
            dialog_wait.dismiss();
            SenSorDetection();
        }
    }

    /**
     * Used for regions whose NBCities is "0". It skips the city list and opens StationActivity2
     * for the region.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {
                    return true;
                }
                Log.i("doInBackground", params[0]);
                TestConnection = Database.OnLineStatus(params[0]);
                return TestConnection;
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPreExecute() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            }
            Log.i("onPreExecute", "Processing");
            dialog_wait.setMessage(getResources().getString(
                    R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                    R.string.Regions_activity_Cancel), new DialogInterface.OnClickListener() {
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
            // The flow matches WebpageTask3: offline gives Error14, a maintenance message is
            // shown, and otherwise the station screen opens.
            TestConnection = result;
            Log.i("onPostExecute", "" + TestConnection);
            try {
                if (!TestConnection) {
                    throw new Exception(Database.Error14);
                } else {
                    if (Message.length() > 0) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        throw new Exception(Message);
                    }
                    Log.i("onPostExecute....", "" + Country_id);
                    Intent i1 = new Intent(context,
                            StationActivity2.class);
                    // Unlike WebpageTask2, this passes region_id and RegionName, so
                    // StationActivity2 shows one region rather than the whole country.
                    i1.putExtra("region_id", RegionInfo.region_id);
                    i1.putExtra("RegionName", RegionInfo.RegionName);
                    i1.putExtra("Country_iso", Country_iso);
                    SenSorDetection();
                    startActivity(i1);
                }
            } catch (Exception ex) {
                Log.i("Result+++", "" + ex.getMessage());
                CancelOperation2(ex.getMessage());
            }
            // The wait dialog is closed and the orientation released on every outcome.
            dialog_wait.dismiss();
            SenSorDetection();
        }
    }
}
