/*
 * Shows the launch screen and decides whether to open the station tabs at once or first refresh
 * the saved favourite stations from the server. onCreate calls Checker. When favourites exist and
 * auto-update is on, Checker starts VerChecker, which compares the server's version string with
 * the one kept in TinyDB. A changed version runs UPGRADE: GetDataStations_synchro gathers local
 * ids, UpGradeStations downloads fresh records into Stations_download, and ForceLoadLogo writes
 * them back through InsertDataIntoLocalDataBase. Handler watchdogs cancel tasks that are still
 * running after 15 or 25 seconds, and a separate country lookup is saved to TinyDB without
 * affecting navigation.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.JaltaVik.cloudradio.MyApplication;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.CountryJson;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.fragments.FavouriteStationsV2;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.MediaNotificationManager;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch activity whose fields carry views, running tasks and the lists passed from one task to
 * the next across the update chain.
 */
public class SplashScreen extends AppCompatActivity {

    ProgressBar progressBar,progressBar_circle;
    TextView textView_updating;
    ImageView imageView_logo;
    TinyDB tinyDB;
    /**
     * Both defaults are the value returned when the preference is missing and also the value that
     * means off. Auto-update treats any other value as on, but auto-play is on only for exactly
     * "1".
     */
    final static public String DefaultAutoPlay = "0";
    final static public String DefaultAutoUpdate = "0";
    Context context;

    /**
     * Positions matter because LangIndex is an index into this array. Lookups use indexOf, which
     * returns the first match, so "zh" always resolves to index 19; a saved "tw" is taken as index
     * 20. "br" is not used as a locale code as it stands; setLocale maps it to Portuguese (Brazil).
     */
    String[] Lang = {"en", "ar", "cs", "da", "de", "el","es","fi", "fr", "hu", "it", "ja", "ko", "nl", "pl", "pt", "ru", "sv", "tr", "zh","zh","br"};
    /**
     * Stays -1 until SetLanguage runs. setLocale reads it to tell Traditional from Simplified
     * Chinese, so SetLanguage must assign it before calling setLocale.
     */
    private int LangIndex = -1;

    /**
     * Request body for the synchroDownload call, filled with user_id and StationsId in
     * UpGradeStations.
     */
    JSONObject jsonObjectDownload;
    /**
     * Parsed reply of the download request; its "Station" array is walked in UpGradeStations.
     */
    JSONObject jObj = null;
    /**
     * Reply of the version check; its "version" string is compared with GetCurrentVersion.
     */
    JSONObject jObjVersion = null;
    List<Station> Stations;
    /**
     * Filled on UpGradeStations' background thread and read later by ForceLoadLogo on its own
     * thread. It holds one entry per listen link, so a station with two streams gives two entries.
     */
    List<Station> Stations_download;
    /**
     * Local station ids that are sent to the server so it knows which favourites to return.
     */
    List<Integer> Stations_upload;
    /**
     * Stop flag checked by the parse loop and the insert loop; UpGradeStations resets it to false
     * before parsing.
     */
    boolean Cancel = false;
    /**
     * Version saved after the last upgrade, read from TinyDB in Checker before VerChecker runs.
     */
    String GetCurrentVersion="";
    VerChecker verChecker;
    UpGradeStations upGradeStations;
    CountryCheckerTask countryCheckerTask;
    String Message_processing;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Created on the main thread by the field initializer, so runnables posted from
     * ForceLoadLogo's worker thread run where views may be touched.
     */
    private Handler ProgressHandler = new Handler();

    /**
     * Chooses an index into Lang: a saved DefLang wins, otherwise the phone's language is used,
     * and anything not in Lang falls back to 0 (English). For example, DefLang "hk" becomes "zh"
     * at index 19 (zh_CN), "tw" gives 20 (zh_TW), and no DefLang with phone "fr" gives 8. Any
     * exception is swallowed and the locale stays as it was.
     */
    private void SetLanguage(){
        try {
                TinyDB tinyDB = new TinyDB(context);
                // Both branches below assign LangIndex again, so this read never reaches
                // setLocale.
                LangIndex = tinyDB.getInt("LangIndex");
                String DefLang = tinyDB.getString("DefLang");
                String PhoneLang = Locale.getDefault().getLanguage();
                Log.i("LanguageSetting",PhoneLang+" "+DefLang);

                if(!DefLang.equals("")) {
                    // LanguageSetting stores the two Chinese choices as "hk" and "tw"
                    int DefaultLangIndex = DefLang.equals("tw") ? 20 : java.util.Arrays.asList(Lang).indexOf(DefLang.equals("hk") ? "zh" : DefLang);
                    Log.i("Language0",""+DefaultLangIndex);
                    if(DefaultLangIndex==-1){
                        LangIndex=0;
                    }
                    else {
                        LangIndex = DefaultLangIndex;
                    }
                }
                else {
                    int DefaultLangIndex = java.util.Arrays.asList(Lang).indexOf(PhoneLang);
                    Log.i("Language1",""+DefaultLangIndex);
                    if(DefaultLangIndex==-1){
                        LangIndex=0;
                    }
                    else {
                        LangIndex = DefaultLangIndex;
                    }
                }


                    // LangIndex is always 0 or a found index here, so the lookup stays in range.
                    String LanguageString = Lang[LangIndex];

                    setLocale(LanguageString);

        }

        catch (Exception e){

        }
    }

    /**
     * Writes the locale into this activity's Resources configuration, so strings fetched
     * afterwards, such as the status texts set in Checker, come from that locale. Errors are
     * swallowed and leave the configuration unchanged.
     */
    public void setLocale(String localeName) {

        try {

            // The country is the upper-cased language code. For example, "fr" gives fr_FR and "de"
            // gives de_DE; Chinese takes its script's region.
            Locale myLocale = new Locale(localeName, localeName.toUpperCase());
            if (localeName.equals("br")){
                myLocale = new Locale("pt", "BR");
            }
            // Index 19 is Simplified and 20 Traditional Chinese.
            if (localeName.equals("zh")) {
                myLocale = new Locale("zh", LangIndex == 20 ? "TW" : "CN");
            }
            Log.i("Language1",myLocale+" "+myLocale.getDisplayLanguage());
            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = myLocale;
            res.updateConfiguration(conf, dm);

        }

        catch (Exception e){

        }
    }

    /**
     * Restores playback of the last station on a new thread. A null result from Database means
     * there is nothing to play, and any failure is ignored so the launch still completes.
     */
    private void LoadLastStation(){
        try {

            Station station = Database.LoadLastStation(context);

            if(station!=null) {

                StartPlayerThread startPlayerThread = new StartPlayerThread(context,station);
                new Thread(startPlayerThread).start();

            }
        }
        catch (Exception e){

        }
    }

    /**
     * Alarms and scheduled recordings are reloaded only on the first creation in this process; the
     * static flag is set first so later launches skip them. If the player is already on, no layout
     * is shown and the tabs open at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SplashScreen.this;
        if(!MyApplication.isAppAlive){
            Log.i("MyApplication2",""+MyApplication.isAppAlive);
            MyApplication.isAppAlive = true;
            Database.loadAllAlarmAtStartUp(context);
            Database.loadAllScheduleRecording(context);
        }

        Log.i("splashplayerOn"," "+ MediaNotificationManager.playerOn);
        // On this path no views or lists are created, so Checker and the tasks must never run from
        // this branch.
        if( MediaNotificationManager.playerOn){
            StartTabActivty();
        }
        else {
            FavouriteStationsV2.ShowInfoNewRadio = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash_screen);

            progressBar = findViewById(R.id.progressBar);
            progressBar_circle = findViewById(R.id.progressBar_circle);
            textView_updating = findViewById(R.id.textView_updating);
            imageView_logo = findViewById(R.id.imageView_logo);
            // Runs after the layout is set and before any status text is chosen, so those texts
            // use the chosen language.
            SetLanguage();

            //Updating stations
            Stations_upload = new ArrayList<>();
            Stations_download = new ArrayList<>();
            tinyDB = new TinyDB(context);
            jsonObjectDownload = new JSONObject();
            jObjVersion = new JSONObject();
            jObj = new JSONObject();
            Stations = new ArrayList<>();
            Message_processing = getResources().getString(R.string.Message_processing);

            Checker();
        }
    }

    /**
     * The server version check runs only when at least one favourite exists and auto-update is on;
     * every other case goes straight to the tabs. The country lookup runs in all cases and is
     * cancelled if it is still running after 15 seconds. For a logged-in user, the three
     * favourite-changed markers are reset to 0.
     */
    private void Checker(){
        if(Database.CountFavStations(context) > 0){
            boolean autoupdate = IsAutoUpdateActive();
            if(autoupdate) {
                textView_updating.setText(R.string.update_from_server);
                // Captured before VerChecker starts so onPostExecute compares against the version
                // stored by the previous upgrade.
                GetCurrentVersion = tinyDB.getString("version");
                RunChecker();
            }
            else {
                textView_updating.setText(R.string.Message_Loading);
                StartTabActivty();
            }
        }
        else{
            StartTabActivty();
        }

        // creating GetCountryInfo
        countryCheckerTask = new CountryCheckerTask();
        countryCheckerTask.execute();
        final Handler countryHandler = new Handler();
        countryHandler.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {
                // Only a task still RUNNING is cancelled, so a finished lookup keeps the result it
                // saved.
                if (countryCheckerTask.getStatus() == AsyncTask.Status.RUNNING) {
                    countryCheckerTask.cancel(true);
                }
            }
        }, 15000);

        //set all favChange to 0 for a logged-in user
        if(Database.GetSavedUserId(context) != Database.DEFAULT_USER_ID){
            Database.setFavChanged(context,0);
            Database.setFavBookmarkChanged(context,0);
            Database.setFavCustomRadioChanged(context,0);
        }

    }

    /**
     * Starts VerChecker with a 15-second watchdog. Because doInBackground sleeps 2 seconds first,
     * the network calls get about 13 seconds. A cancelled AsyncTask does not get onPostExecute, so
     * this watchdog is the only thing that opens the tabs in that case.
     */
    private  void RunChecker(){
        verChecker = new SplashScreen.VerChecker();
        verChecker.execute();
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {

                if (verChecker.getStatus() == AsyncTask.Status.RUNNING) {
                    verChecker.cancel(true);
                    StartTabActivty();
                }
            }
        }, 15000);
    }


    /**
     * Returns true only when the stored value is exactly "1". A missing value or any other text
     * counts as off.
     */
    private boolean LoadAutoPlaySetting(){
        SharedPreferences prefs = getSharedPreferences("Setting_auto_play", MODE_PRIVATE);
        String restoredText = prefs.getString("IsAutoPlayEnabled", DefaultAutoPlay);
        Log.i("Load",restoredText);
        if (restoredText.equals(DefaultAutoPlay)) {
            return false;
        }
        else {
            if(restoredText.equals("1")){
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Runs on a new thread: it waits 500 ms when auto-update is off so the splash is visible
     * briefly, then starts TabStationsActivityV2 and finishes this activity. After that, it
     * resumes the last station if auto-play is enabled.
     */
    private void StartTabActivty(){

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    boolean autoupdate = IsAutoUpdateActive();
                    if(!autoupdate) {
                        Thread.sleep(500);

                    }

                    Intent intent = new Intent(context, com.JaltaVik.cloudradio.Activities.TabStationsActivityV2.class);
                    startActivity(intent);
                    SplashScreen.this.finish();

                    //load last used station if autoplay is enabled
                    if(LoadAutoPlaySetting()) {
                        LoadLastStation();
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();

    }

    /**
     * Serializes the country record with Gson into the TinyDB key "countryJson", replacing any
     * earlier value; failures are only printed.
     */
    private void SaveCountryInfo(CountryJson countryJson){
        try {
            Log.i("getCountry before",countryJson.getCountry());
            Gson gson = new Gson();
            String jsonStation = gson.toJson(countryJson);
            tinyDB.putString("countryJson",jsonStation);
            Log.i("getCountry","saved");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing value reads as "0" and so as off; every other stored string counts as on.
     */
    private boolean IsAutoUpdateActive(){
        SharedPreferences prefs = getSharedPreferences("Setting_auto_update", MODE_PRIVATE);
        String restoredText = prefs.getString("IsAutoUpdateActive", DefaultAutoUpdate);
        Log.i("GetAutoUpdate",restoredText);
        if (restoredText.equals(DefaultAutoUpdate)) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Its three fields are set on the background thread and read in onPostExecute, which AsyncTask
     * runs on the main thread after doInBackground returns.
     */
    private class VerChecker extends AsyncTask<Void, Void, Void> {

        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message="";



        @Override
        protected void onPreExecute() {

        }

        /**
         * After a 2-second pause it runs three checks, each ending the work early on failure:
         * server reachability, a non-empty maintenance message, then a null version reply. Other
         * exceptions are only printed and leave the flags at their defaults. For instance, a reply
         * without "version" leaves ErrorParsing false, and onPostExecute then hits the same
         * missing key and falls into its catch, which opens the tabs.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TestConnection = Database.IsServerAlive(Database.UpGradeFavStationUrl, Database.PORT);
                if (!TestConnection) {return null;}

                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if (Message.length() > 0) {return null;}

                jObjVersion = Database.getJson(Database.updatorCheckerUrl, "", "", 1);
                Log.i("version", "" + jObjVersion);
                if (jObjVersion == null) {
                    ErrorParsing = true;
                    Log.i("Error", "Error JSON");
                    return null;
                }
                Log.i("version", "" + jObjVersion.getString("version"));

            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                Log.i("Downloading LOGO", "STARTING...." + TestConnection);
                boolean ConnectionAvailable = Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (!ConnectionAvailable) {
                    StartTabActivty();
                    return;
                }

                if (!TestConnection) {
                    StartTabActivty();
                    return;
                }
                if (Message.length() > 0) {
                    StartTabActivty();
                    return;
                }
                if (ErrorParsing) {
                    StartTabActivty();
                } else {
                    String latestVersion = jObjVersion.getString("version");
                    if(!latestVersion.equals(GetCurrentVersion)){
                        boolean autoupdate = IsAutoUpdateActive();
                        if(autoupdate) {
                            Log.i("version", "CHANGED...." + latestVersion + " " + GetCurrentVersion);
                            // The new version is stored before the download starts, so a failed
                            // download is not retried on the next launch unless the server version
                            // changes again.
                            tinyDB.putString("version", latestVersion);
                            UPGRADE();

                            SplashScreen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar_circle.setVisibility(View.GONE);
                                    textView_updating.setText(R.string.updating_favourites);
                                }
                            });
                        }
                        else {
                            SplashScreen.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, R.string.a_new_update2, Toast.LENGTH_LONG).show();
                                    Toast.makeText(context, R.string.new_update_details, Toast.LENGTH_LONG).show();
                                    StartTabActivty();
                                }
                            });

                        }
                    }
                    else{
                        // Equal versions mean the stored favourites are current, so only the
                        // status text changes before the tabs open.
                        SplashScreen.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar_circle.setVisibility(View.GONE);
                                textView_updating.setText(R.string.fav_updated);
                            }
                        });

                        StartTabActivty();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                StartTabActivty();
            }
        }
    }

    /**
     * Asks the public ip-api.com service for the device's country. The result is only saved and
     * never changes where the app navigates.
     */
    private class CountryCheckerTask extends AsyncTask<Void, Void, Void> {

        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message="";
        String CountryJsonUrl = "http://ip-api.com/json";

        CountryJson countryJson;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // A null reply marks a parse error so that onPostExecute saves nothing.
                countryJson = Database.getJsonCountryInfo(CountryJsonUrl);
                if (countryJson == null) {
                    ErrorParsing = true;
                    Log.i("Error", "Error JSON");
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                Log.i("Downloading LOGO", "STARTING...." + TestConnection);
                boolean ConnectionAvailable = Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (!ConnectionAvailable) {
                    return;
                }

                if (!TestConnection) {
                    return;
                }

                // The record is saved only when the device is online and the reply was parsed.
                if (!ErrorParsing) {

                    Log.i("getCountry BBBef",countryJson.getCountry());
                    SaveCountryInfo(countryJson);

                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }


    /**
     * Reads the whole "station" table newest first (inserted_at DESC) and collects the integer at
     * column position 24 of each row into Stations_upload. The list is cleared first so repeated
     * calls do not duplicate ids. UPGRADE calls this before the task starts, so the list is
     * complete when GetStationsId reads it.
     */
    public void GetDataStations_synchro() {
        Stations_upload.clear();
        Log.i("GetDataStations","CALLED");
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("station", null, null, null, null, null, "inserted_at DESC");
        while (cursor.moveToNext()) {
            int istationid = cursor.getInt(24);
            Log.i("LoadIDFavouriteStation", " " + istationid);
            Stations_upload.add(istationid);
        }
        cursor.close();
        sqLiteDatabase.close();
    }


    /**
     * Gathers local ids before executing the download task, then arms a 25-second watchdog that
     * cancels a still-running download and opens the tabs.
     */
    private void UPGRADE(){

        GetDataStations_synchro();
        Log.i("UPGRADE","CALLED");
        upGradeStations = new SplashScreen.UpGradeStations();
        upGradeStations.execute();
        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public synchronized void run() {

                if (upGradeStations.getStatus() == AsyncTask.Status.RUNNING) {
                    upGradeStations.cancel(true);
                    StartTabActivty();
                }
            }
        }, 25000);

    }


    /**
     * Copies Stations_upload into a JSONArray in the same newest-first order; for example, ids 12
     * and 7 become [12,7].
     */
    private JSONArray GetStationsId() {
        JSONArray StationsId = new JSONArray();
        for (Integer i : Stations_upload) {
            StationsId.put(i);
        }
        Log.e("GetStationsId", "" + StationsId);
        return StationsId;
    }

    /**
     * Runs on a worker thread started from UpGradeStations. An empty download closes the helper
     * and opens the tabs without touching the table, so an empty reply never wipes stored
     * stations. With operation 1 the table is cleared and then refilled one entry at a time,
     * stopping early if Cancel becomes true. The helper is closed in finally on every non-empty
     * path.
     */
    private void ForceLoadLogo(int operation) {

        Log.i("ForceLoadLogo","Loading....");
        stationSqlHelper = new StationSqlHelper(context);
        SQLiteDatabase db = stationSqlHelper.getWritableDatabase();
        int TotalPages = Stations_download.size();
        if (TotalPages == 0 && operation == 1) {
            SplashScreen.this.runOnUiThread(new Runnable() {
                public void run() {
                }
            });

            stationSqlHelper.close();
            StartTabActivty();
            return;
        } else if (TotalPages == 0 && operation == 0) {

            SplashScreen.this.runOnUiThread(new Runnable() {
                public void run() {
                }
            });

            stationSqlHelper.close();
            StartTabActivty();

            return;
        }

        if (operation == 1) {//upgrade
            // The table is cleared before inserting so the downloaded rows replace the old ones
            // instead of adding to them.
            Database.ClearDatabaseTableNotCustomStation(context);
            ClearnImageCache();
        }
        try {

            final int TotalCount = Stations_download.size();
            for (int i = 0; i < Stations_download.size()&&!Cancel; i++) {
                Log.i("ForceLoadLogo",""+Stations_download.get(i).name);
                final int CurrentCount = i+1;
                // Progress is the share done, truncated to an int; with 3 entries the bar reads
                // 33, 66, then 100.
                double doneingPecentage = (double)CurrentCount/(double) TotalCount;
                final int progress = (int) (100*doneingPecentage);
                // The index is copied into a final local so the posted runnable can name the
                // station being written.
                final int finalI = i;
                ProgressHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        progressBar.setProgress(progress);
                        Log.i("progress",""+progress);
                        textView_updating.setText(Message_processing +" "+Stations_download.get(finalI).name);

                    }
                });

                    Log.i("ForceLoadLogo",""+Stations_download.get(i).logo);
                // Each insert catches its own errors, so one bad station does not stop the rest of
                // the loop.
                InsertDataIntoLocalDataBase(db,Stations_download.get(i));


            }

            StartTabActivty();


        } catch (Exception e) {

            StartTabActivty();

        } finally {
            stationSqlHelper.close();
        }
    }



    /**
     * Maps one Station onto the columns of the "station" table; countryCode and region_name are
     * not stored. inserted_at gets the current time in milliseconds, which gives
     * GetDataStations_synchro its newest-first order. StationLogo is set to null, and
     * "description" is the column SQLite may fill with NULL if the values come out empty. A
     * failure is logged and the row is skipped.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase db,Station station) {
        try {
            // current time
            Date date = new Date();
            Timestamp timestamp = new Timestamp(date.getTime());
            ByteArrayOutputStream byteArrayOutputStream;
            byteArrayOutputStream = new ByteArrayOutputStream();

            int id = station.StationId;
            String station_code = station.station_code;
            String name = station.name;
            String slogan = station.slogan;
            String frequency = station.frequency;
            String band = station.band;
            String url = station.url;
            String twitter_id = station.twitter_id;
            String logo = station.logo;
            String location = station.location;
            String description = station.description;
            String email = station.email;
            String phone = station.phone;
            String mailing_address = station.mailing_address;
            String language = station.language;
            String language_id = station.language_id;
            String genre_id = station.genre_id;
            String genre_name = station.genre_name;
            String region_id = station.region_id;
            String tz = station.tz;
            String tz_offset = station.tz_offset;
            String content_classification = station.content_classification;
            int link_id = station.link_id;
            String listen_url = station.listen_url;
            String bitrate = station.bitrate;
            String media_type = station.media_type;
            String is_direct = station.is_direct;
            
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("station_code", station_code);
            values.put("name", name);
            values.put("slogan", slogan);
            values.put("frequency", frequency);
            values.put("band", band);
            values.put("url", url);
            values.put("twitter_id", twitter_id);
            values.put("logo", logo);
            values.put("location", location);

            values.put("description", description);
            values.put("email", email);
            values.put("phone", phone);
            values.put("mailing_address", mailing_address);
            values.put("language", language);
            values.put("language_id", language_id);
            values.put("genre_id", genre_id);
            values.put("genre_name", genre_name);
            values.put("region_id", region_id);
            values.put("tz", tz);

            values.put("tz_offset", tz_offset);
            values.put("content_classification", content_classification);
            values.put("link_id", link_id);
            values.put("listen_url", listen_url);
            values.put("bitrate", bitrate);
            values.put("media_type", media_type);
            values.put("is_direct", is_direct);

            values.put("inserted_at", timestamp.getTime());
            values.putNull("StationLogo");
            db.insert("station", "description", values);

        } catch (Exception e) {
            Log.i("Exception:InsertData", e.getMessage());
        }
    }

    private void ClearnImageCache() {
    }

    /**
     * Downloads the current records for the local station ids. It shows the progress bar before
     * starting and passes the result to ForceLoadLogo.
     */
    private class UpGradeStations extends AsyncTask<Void, Integer, Void> {

        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message="";

        @Override
        protected void onPreExecute() {
            SplashScreen.this.runOnUiThread(new Runnable() {
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            Log.i("preexecute Stations","WAIT.......");

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        /**
         * Clears Glide's disk cache first; Glide requires this call off the main thread. It then
         * checks server reachability and maintenance, and posts user_id and StationsId to
         * synchroDownload. Any missing key or failed decrypt throws, sets ErrorParsing and ends
         * the parse, so a partly filled list is never written.
         */
        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                Glide.get(context).clearDiskCache();

                    TestConnection = Database.IsServerAlive(Database.UpGradeFavStationUrl, Database.PORT);
                    if (!TestConnection) {return null;}

                    Message = Database.CheckMaintenance(Database.StationsSearch2);
                    if (Message.length() > 0) {return null;}

                    jsonObjectDownload.put("user_id", Database.GetSavedUserId(context));
                    jsonObjectDownload.put("StationsId", GetStationsId());

                    jObj = Database.SendJsonObject(Database.UpGradeFavStationUrl, "synchroDownload", jsonObjectDownload);

                    if (jObj == null) {
                        ErrorParsing = true;
                        Log.i("Error", "Error JSON");
                        return null;
                    }


                    JSONArray jsonArray = jObj.getJSONArray("Station");
                    Log.e("JSONDOWNLOAD : ", "JSONArray:" + jsonArray+ " "+jsonArray.length());
                    int currentpage = jsonArray.length();

                    Log.e("JSONDOWNLOAD : ", "JSONArray:" + currentpage+" "+Cancel);

                    // Resetting the stop flag and emptying the list before filling keeps a
                    // previous run's entries out of this one.
                    Cancel = false;
                    Stations_download.clear();
                    for (int i = 0; i < currentpage&&!Cancel; i++) {
                        JSONObject jsonStation = jsonArray.getJSONObject(i);
                        Log.e("jsonCountry", "jsonCountry:" + jsonStation);


                        // primitive id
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

                        // Each listen entry becomes its own Station that shares the station fields
                        // but has its own link_id, stream address, bitrate, media type and direct
                        // flag. For example, a station with two listen entries yields two Station
                        // objects with the same id.
                        JSONArray listen_array = jsonStation.getJSONArray("listen");
                        for (int i1 = 0; i1 < listen_array.length(); i1++) {
                            JSONObject jsonListen = listen_array.getJSONObject(i1);
                            int break_link_id = jsonListen.getInt("link_id");

                            String link_id_original = jsonListen.getString("listen_url");
                            String encryptedpassword = link_id_original;

                            String decryptedpassword;
                            // The listen_url received from the server is passed through
                            // Security.decrypt, and the returned text is what is stored.
                            decryptedpassword = Security.decrypt(encryptedpassword, "AES_KEY_PLACEHOLDER");
                            String listen_url = decryptedpassword;

                            String bitrate = jsonListen.getString("bitrate");
                            String media_type = jsonListen.getString("media_type");
                            String is_direct = jsonListen.getString("is_direct");
                            Log.i("listen_url", "" + listen_url);

                            Station station = new Station(id, station_code, name, slogan,
                                    frequency, band, url, twitter_id, logo, location,
                                    countryCode, description, email, phone, mailing_address,
                                    language,language_id,
                                    genre_id,genre_name, region_id,region_name,tz,tz_offset,
                                    content_classification,break_link_id,listen_url,
                                    bitrate,media_type,is_direct,null);

                            Stations_download.add(station);
                        }
                    }

            } catch (Exception e) {
                e.printStackTrace();
                ErrorParsing = true;

            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                Log.i("onPostExecute station", "Done:"+Stations.size());
                Log.i("Downloading LOGO", "STARTING...." + TestConnection);
                boolean ConnectionAvailable = Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if (!ConnectionAvailable) {
                    StartTabActivty();
                    return;
                }

                if (!TestConnection) {
                    StartTabActivty();
                    return;
                }
                if (Message.length() > 0) {
                    StartTabActivty();
                    return;
                }
                if (ErrorParsing) {

                    StartTabActivty();
                } else {
                    Thread t = new Thread() {
                        @Override
                        public void run() {

                            ForceLoadLogo(1);

                        }
                    };
                    t.start();

                }

            } catch (Exception e) {

                StartTabActivty();
            }
        }
    }

}
