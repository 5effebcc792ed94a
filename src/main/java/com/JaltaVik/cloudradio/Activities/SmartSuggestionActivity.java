/*
 * Loads radio station suggestions from a server and shows them as titled sections in a
 * RecyclerView. The boolean intent extra "Action" picks the mode: false runs SmartSuggestion,
 * which first puts the stored genre list into the request object, and true runs
 * DiscoverSuggestion. onCreate builds the screen and calls LoadSuggestionStations, and a
 * swipe-to-refresh calls it again later. Each task checks the server, posts the request in the
 * background, then on the UI thread turns the reply into SectionDataModelGenre sections in
 * allSampleData. The progress dialog, the request object and the reply field jObj are activity
 * fields shared by both tasks and by the timeout watchdogs, and most failures show a toast and
 * close the activity.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.RecyclerViewDataAdapter;
import com.JaltaVik.cloudradio.data.SectionDataModelGenre;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartSuggestionActivity extends BaseActivity {
    /**
     * Holds the sections shown on screen. The adapter is built over this same list, so clearing it
     * and notifying the adapter empties the view. It is cleared at the start of each load and
     * filled again in onPostExecute.
     */
    private ArrayList<SectionDataModelGenre> allSampleData;
    /**
     * One ProgressDialog is created in onCreate and reused by both tasks and both watchdogs. Each
     * task's onPreExecute sets its message, style and cancel button again before showing it.
     */
    ProgressDialog dialog = null;
    private Activity context;
    /**
     * Request body for both tasks. Only the smart path adds a "GenreId" entry, through Populate.
     * The discover path posts the object without calling Populate.
     */
    JSONObject jsonObject;
    /**
     * Reply of the most recent request. It is written on the background thread and read in
     * onPostExecute. A null value after SendJsonObject makes the task report a parse error.
     */
    JSONObject jObj = null;
    RecyclerView recyclerView;
    RecyclerViewDataAdapter adapter ;
    private Handler ProgressHandler = new Handler();
    /**
     * Always refers to the most recently started smart task, because each load replaces it. The
     * dialog's cancel button reads this field, so it cancels the newest task.
     */
    SmartSuggestion smartSuggestion ;
    private SwipeRefreshLayout swipe_refresh_layout;
    DiscoverSuggestion discoverSuggestion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is caught and ignored, so the activity can stay open with a
        // partly built screen.
        try {
            context = this;
            // Both containers are looked up in the activity's current content before this screen's
            // own layout is added to it.
            LinearLayout drawerContainer = (LinearLayout) findViewById(R.id.Container);
            LinearLayout adcontainer = (LinearLayout) findViewById(R.id.footerLinearLayout);
            adcontainer.setVisibility(View.GONE);
            // When a parent is given, inflate() attaches the layout to drawerContainer and returns
            // that parent. The later findViewById calls on view therefore search the whole
            // container.
            LayoutInflater ltInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = ltInflater.inflate(
                    R.layout.activity_smart_suggestion, drawerContainer);
            // With the drawer indicator turned off, the toolbar's navigation button gets its own
            // listener, and here that listener just closes the screen.
            navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
            navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SmartSuggestionActivity.this.finish();
                }
            });

            allSampleData = new ArrayList<SectionDataModelGenre>();
            dialog = new ProgressDialog(this, R.style.DialogBoxStyle);
            jsonObject = new JSONObject();
            recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
            swipe_refresh_layout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    LoadSuggestionStations();
                    // LoadSuggestionStations only starts asynchronous work, so the swipe spinner
                    // is stopped at once. The progress dialog shows the real loading state
                    // instead.
                    swipe_refresh_layout.setRefreshing(false);
                }
            });
            LoadSuggestionStations();
        }catch (Exception e){
        }
    }

    /**
     * Starts one load. It empties the current sections, picks the task from the "Action" extra and
     * arms a 40 s timeout for that task. If the intent has no "Action" extra, nothing is loaded
     * and the list stays empty.
     */
    void LoadSuggestionStations(){
        allSampleData.clear();
        // The adapter is null before the first successful load. After that, this notify removes
        // the stale rows before the new request starts.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if(getIntent().hasExtra("Action")) {
            if (getIntent().getExtras().getBoolean("Action") == false) {
                // Populate has to run before execute, because doInBackground posts jsonObject as
                // it stands at that moment.
                Populate();
                getSupportActionBar().setTitle(R.string.smart_suugestion);
                smartSuggestion = new SmartSuggestion();
                smartSuggestion.execute();
                // The task is copied into a final local so the delayed Runnable checks this
                // particular task and not whatever the field holds later.
                final SmartSuggestion smartTask = smartSuggestion;
                // This is a 40000 ms (40 s) watchdog. It only acts if the task is still RUNNING,
                // and then it cancels the task, dismisses the dialog and closes the activity. It
                // checks the task it was posted for, so after a refresh an older watchdog leaves
                // the newest task alone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        // AsyncTask does not call onPostExecute for a cancelled task. For that
                        // reason the watchdog does its own cleanup here: toast, dismiss and
                        // finish.
                        if (smartTask.getStatus() == AsyncTask.Status.RUNNING) {
                            Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                            smartTask.cancel(true);
                            if(dialog!=null && dialog!=null){
                                dialog.dismiss();
                            }
                            finish();
                        }
                    }
                }, 40000);


            } else {
                // Populate is not called on this path, so the request carries jsonObject without a
                // GenreId entry.
                getSupportActionBar().setTitle(R.string.smart_discover);
                discoverSuggestion = new DiscoverSuggestion();
                discoverSuggestion.execute();
                final DiscoverSuggestion discoverTask = discoverSuggestion;
                // This is the same 40 s timeout as in the smart branch, but it is bound to
                // discoverTask. A task that has already finished is left alone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        if (discoverTask.getStatus() == AsyncTask.Status.RUNNING) {
                            Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                            discoverTask.cancel(true);
                            if(dialog!=null && dialog!=null){
                                dialog.dismiss();
                            }
                            finish();
                        }
                    }
                }, 40000);
            }
        }
    }


    /**
     * Fetches smart suggestions. The background step records its outcome in TestConnection,
     * Message, ErrorParsing and the shared jObj, and onPostExecute reads them in a fixed order to
     * either show an error or build the sections.
     */
    private class SmartSuggestion extends AsyncTask<Void, Void, Void> {
        /**
         * TestConnection starts as true. If IsServerAlive throws instead of returning, the flag
         * stays true and ErrorParsing becomes true, so that failure is reported as Error03 rather
         * than Error02.
         */
        boolean ErrorParsing = false,TestConnection=true;
        String Message = "";
        @Override
        protected void onPreExecute() {
            // Orientation is locked while loading, so a rotation cannot recreate the activity
            // under the running task and its dialog. SenSorDetection releases the lock.
            SmartSuggestionActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog.setMessage(getString(R.string.loading_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            // Inside onClick, dialog is the DialogInterface parameter, not the activity field,
            // although both refer to the same shown dialog.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel_suggest), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(smartSuggestion!=null){
                        smartSuggestion.cancel(true);
                    }if(dialog!=null) {
                        dialog.dismiss();
                    }

                    finish();
                }
            });
            dialog.show();
            Log.i("preexecute", "WAIT.......");
        }
        /**
         * Sets the orientation back to unspecified, which undoes the lock from onPreExecute. Any
         * exception is ignored, so it can be called on every exit path.
         */
        private void SenSorDetection(){
            try {
                context.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            catch (Exception e){

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // The checks run in this order: server reachable, then maintenance, then the
                // actual request. Each early return skips the later steps and leaves jObj
                // untouched.
                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (!TestConnection){
                    SenSorDetection();
                    return null;
                }
                // CheckMaintenance returns text to show the user. An empty string means the
                // request can go ahead, and any other text stops the load.
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if(Message.length()>0){
                    SenSorDetection();
                    return null;
                }
                // Posts jsonObject, with its GenreId list, to the SmartSuggestion endpoint and
                // stores the parsed reply in the shared jObj field.
                jObj = Database.SendJsonObject(Database.SmartSuggestion, "smart", jsonObject);

                Log.i("doInBackground--->", "" + jObj);
                if (jObj == null) {
                    Log.i("doInBackground", "" + jObj);
                    ErrorParsing = true;
                    SenSorDetection();
                    return null;
                }

            } catch (Exception e) {
                // An exception anywhere above lands here. ErrorParsing is set, and onPostExecute
                // will show Error03 unless a network, server or maintenance check already failed.
                ErrorParsing = true;
                Log.i("errorrr", "" + e.getMessage());
            }
            SenSorDetection();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Connectivity is tested only after the request has ended. Being offline at that
            // moment wins over every other outcome, even if a reply had arrived.
            boolean status = Database.isNetworkAvailable(
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE));
            if (!status) {
                Toast.makeText(context, Database.Error01,
                        Toast.LENGTH_SHORT).show();
                if ((dialog!=null)&&(dialog!=null)) {
                    dialog.dismiss();
                }
                SenSorDetection();
                if ((dialog!=null)) {
                    dialog.dismiss();
                }
                finish();
                return;
            }
            if (!TestConnection) {
                Toast.makeText(context, Database.Error02,
                        Toast.LENGTH_SHORT).show();
                if ((dialog!=null)) {
                    dialog.dismiss();
                }
                finish();
                return;
            }
            if (Message.length() > 0) {
                if ((dialog!=null)&&(dialog!=null)) {
                    dialog.dismiss();
                }
                Toast.makeText(context, Message,

                        Toast.LENGTH_LONG).show();
                SenSorDetection();
                if ((dialog!=null))
                {
                    dialog.dismiss();
                }
                finish();
                return;
            }
            Log.i("onPostExecute", "Done");

            // ErrorParsing covers a null reply and any exception thrown during the background
            // step.
            if (ErrorParsing) {
                Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                if ((dialog!=null)) {
                    dialog.dismiss();
                }
                finish();

            } else {
                try {
                    // The expected reply shape is {"Station":[{"Rock":[station,...]}, ...]}. Each
                    // array element gives one section, and each key is used as a section title. A
                    // missing "Station" array throws a JSONException and takes the error branch
                    // below.
                    JSONArray jsonArray = jObj.getJSONArray("Station");

                    int totalGenres = jsonArray.length();
                    Log.i("TotalGenres", "" + totalGenres);
                    for (int i = 0; i < totalGenres; i++) {
                        SectionDataModelGenre sectionDataModel = new SectionDataModelGenre();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // The same sectionDataModel is reused for every key in one element. With
                        // {"A":[...],"B":[...]}, the header and item list of the last key iterated
                        // are the ones kept.
                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            sectionDataModel.setHeaderTitle(key);
                            System.out.println("Key :" + key + "  Value :" + jsonObject.get(key));
                            ArrayList<Station> ar = new ArrayList<>();
                            // The cast requires the value to be a JSON array. Any other value
                            // throws ClassCastException, which the generic catch below turns into
                            // Error03 and finish.
                            JSONArray jsonArray1 = (JSONArray) jsonObject.get(key);
                            int totalStationByGenre = jsonArray1.length();
                            Log.e("TotalStationByGenre", "" + totalStationByGenre);
                            for (int j = 0; j < totalStationByGenre; j++) {
                                JSONObject jsonStation = jsonArray1.getJSONObject(j);
                                Log.e("jsonCountry", "jsonCountry:" + jsonStation);
                                // Every station field is read with a getter that throws if the key
                                // is missing or cannot be converted. A single incomplete station
                                // therefore abandons the whole load.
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
                                JSONArray listen = jsonStation.getJSONArray("listen");
                                // a broken listen entry only drops the remaining links of this station
                                try {
                                // One Station object is added per listen link, and all of them
                                // copy the station's details. A station with 2 links gives 2 rows,
                                // and a station with an empty "listen" array gives none.
                                for (int k = 0; k < listen.length(); k++) {
                                    JSONObject Listenobject = listen.getJSONObject(k);
                                    int link_id = Listenobject.getInt("link_id");
                                    // The stored listen_url is the output of Security.decrypt
                                    // applied to the string the server sent.
                                    String listen_url = Security.decrypt(Listenobject.getString("listen_url"), "YOUR_16_CHAR_KEY");
                                    String bitrate = Listenobject.getString("bitrate");
                                    String media_type = Listenobject.getString("media_type");
                                    String is_direct = Listenobject.getString("is_direct");
                                    Log.i("listen_url", "" + listen_url);
                                    // The last Station argument is always passed as null here.
                                    ar.add(new Station(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct,null));
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            }
                            sectionDataModel.setAllItemInSection(ar);
                        }
                        // The section is added whether or not the element had any keys, so an
                        // empty object still adds one section.
                        allSampleData.add(sectionDataModel);
                    }

                    // The dialog is closed before the view is built. Any exception while building
                    // the view still reaches the catch blocks below.
                    if ((dialog!=null)) {
                        dialog.dismiss();
                    }
                    recyclerView.setHasFixedSize(true);
                    // A new adapter is made on each successful load, over the same allSampleData
                    // list that LoadSuggestionStations clears.
                    adapter = new RecyclerViewDataAdapter(allSampleData,
                            context);
                    recyclerView.setLayoutManager(new LinearLayoutManager(BaseActivity.getContext(), LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // This is reached when the reply is valid JSON with the wrong shape. The user
                    // sees the same Error03 as for a failed request.
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                    if ((dialog!=null)) {
                        dialog.dismiss();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                    if ((dialog!=null)) {
                        dialog.dismiss();
                    }
                    finish();
                }

            }
            // This runs on every path that reaches the end of onPostExecute, including those that
            // have already called finish, so the orientation lock is always released.
            SenSorDetection();
        }
    }

    /**
     * Turns the "station" genre list returned by Database.GetGenreStations into a JSONArray for
     * the request. Gson writes the list as JSON text and org.json parses it back. For example,
     * ["12","7"] becomes a two-element JSONArray of strings.
     */
    private JSONArray GetGenreStationInfo() {
        ArrayList<String> genres = Database.GetGenreStations(getApplicationContext(), "station");
        Gson gson = new Gson();
        JSONArray array = null;
        try {
            String jsonString = gson.toJson(genres, new TypeToken <ArrayList<String>>()
            {
            }.getType());
            array = new JSONArray(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("DATATOSEND", ""  + array);
        return array;
    }

    /**
     * Works like SmartSuggestion, with two differences: it posts to the DiscoverSuggestion
     * endpoint, and it sends jsonObject without a GenreId entry. The flags, the order of checks
     * and the reply parsing are the same.
     */
    private class DiscoverSuggestion extends AsyncTask<Void, Void, Void> {
        boolean ErrorParsing = false,TestConnection=true;
        String Message = "";
        @Override
        protected void onPreExecute() {
            SmartSuggestionActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            dialog.setMessage(getString(R.string.loading_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel_suggest), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reads the discoverSuggestion field, so the button cancels the most recently
                    // started discover task.
                    if(discoverSuggestion!=null){
                        discoverSuggestion.cancel(true);
                    }
                    if(dialog!=null) {
                        dialog.dismiss();
                    }
                    finish();
                }
            });
            dialog.show();
            Log.i("preexecute", "WAIT.......");
        }
        private void SenSorDetection(){
            try {
                context.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            catch (Exception e){

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // The reachability and maintenance checks use the same URLs as the smart task
                // before posting.
                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (!TestConnection){
                    SenSorDetection();
                    return null;
                }
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                if(Message.length()>0){
                    SenSorDetection();
                    return null;
                }
                // Uses the same "smart" argument as SmartSuggestion and stores the reply in the
                // shared jObj.
                jObj = Database.SendJsonObject(Database.DiscoverSuggestion, "smart", jsonObject);

                Log.i("doInBackground--->", "" + jObj);
                if (jObj == null) {
                    Log.i("doInBackground", "" + jObj);
                    ErrorParsing = true;
                    SenSorDetection();
                    return null;
                }

            } catch (Exception e) {
                ErrorParsing = true;
                Log.i("errorrr", "" + e.getMessage());
            }
            SenSorDetection();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Connectivity is tested after the request has ended. Being offline at that point
            // closes the screen with Error01 before any other outcome is looked at.
            boolean status = Database.isNetworkAvailable(
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE));
            if (!status) {
                Toast.makeText(context, Database.Error01,
                        Toast.LENGTH_SHORT).show();
                SenSorDetection();
                if ((dialog!=null)) {
                    dialog.dismiss();
                }
                finish();
                return;
            }
            if (!TestConnection) {
                Toast.makeText(context, Database.Error02,
                        Toast.LENGTH_SHORT).show();
                if ((dialog!=null)) {
                    dialog.dismiss();
                }
                finish();
                return;
            }
            // A non-empty maintenance message is shown as a long toast. The activity then closes
            // without parsing any reply.
            if (Message.length() > 0) {
                if ((dialog!=null)&&(dialog!=null)) {
                    dialog.dismiss();
                }
                Toast.makeText(context, Message,

                        Toast.LENGTH_LONG).show();
                SenSorDetection();
                if ((dialog!=null))
                {
                    dialog.dismiss();
                }
                finish();
                return;
            }
            Log.i("onPostExecute", "Done");

            if (ErrorParsing) {
                Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                if ((dialog!=null)) {
                    dialog.dismiss();
                }
                finish();

            } else {
                try {
                    // The reply has the same shape as in SmartSuggestion: a "Station" array of
                    // objects whose keys are section titles mapped to station arrays.
                    JSONArray jsonArray = jObj.getJSONArray("Station");

                    int totalGenres = jsonArray.length();
                    Log.i("TotalGenres", "" + totalGenres);
                    for (int i = 0; i < totalGenres; i++) {
                        SectionDataModelGenre sectionDataModel = new SectionDataModelGenre();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            sectionDataModel.setHeaderTitle(key);
                            System.out.println("Key :" + key + "  Value :" + jsonObject.get(key));
                            ArrayList<Station> ar = new ArrayList<>();
                            JSONArray jsonArray1 = (JSONArray) jsonObject.get(key);
                            int totalStationByGenre = jsonArray1.length();
                            Log.e("TotalStationByGenre", "" + totalStationByGenre);
                            for (int j = 0; j < totalStationByGenre; j++) {
                                JSONObject jsonStation = jsonArray1.getJSONObject(j);
                                Log.e("jsonCountry", "jsonCountry:" + jsonStation);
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
                                // A missing or non-array "listen" value throws here, outside the
                                // inner try. The outer catch then ends the whole load.
                                JSONArray listen = jsonStation.getJSONArray("listen");
                                // a broken listen entry only drops the remaining links of this station
                                try {
                                    // Each link adds its own Station, so a station's rows equal
                                    // the number of its listen entries.
                                    for (int k = 0; k < listen.length(); k++) {
                                        JSONObject Listenobject = listen.getJSONObject(k);
                                        int link_id = Listenobject.getInt("link_id");
                                        String listen_url = Security.decrypt(Listenobject.getString("listen_url"), "YOUR_16_CHAR_KEY");
                                        String bitrate = Listenobject.getString("bitrate");
                                        String media_type = Listenobject.getString("media_type");
                                        String is_direct = Listenobject.getString("is_direct");
                                        Log.i("listen_url", "" + listen_url);
                                        ar.add(new Station(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location, countryCode, description, email, phone, mailing_address, language, language_id, genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct,null));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                            sectionDataModel.setAllItemInSection(ar);
                        }
                        // One section is added per array element, even when that element's object
                        // has no keys.
                        allSampleData.add(sectionDataModel);
                    }

                    if ((dialog!=null)) {
                        dialog.dismiss();
                    }
                    recyclerView.setHasFixedSize(true);
                    adapter = new RecyclerViewDataAdapter(allSampleData,
                            context);
                    recyclerView.setLayoutManager(new LinearLayoutManager(BaseActivity.getContext(), LinearLayoutManager.VERTICAL, false));
                    recyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    // Unlike SmartSuggestion, a reply with the wrong shape closes the screen here
                    // without a toast.
                    e.printStackTrace();
                    if ((dialog!=null)) {
                        dialog.dismiss();
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    if ((dialog!=null)) {
                        dialog.dismiss();
                    }
                    finish();
                }

            }
            // Releases the orientation lock after every path that reaches this point, whether the
            // load succeeded or failed.
            SenSorDetection();
        }
    }

    /**
     * Stores the genre array under "GenreId" in the shared request object. put replaces any
     * earlier value, so each refresh sends the current list instead of piling up entries. A
     * JSONException is only printed, and the request still goes out.
     */
    private void Populate(){
        try {
            jsonObject.put("GenreId", GetGenreStationInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
