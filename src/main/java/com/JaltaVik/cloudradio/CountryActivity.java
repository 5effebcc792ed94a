/*
 * Shows the countries of one continent, given by the "continent" intent extra, in a grid, and
 * opens the regions screen for a tapped country. onCreate inflates its layout into the base
 * activity's Container, shows a non-cancelable progress dialog and starts DownloadCountries. That
 * task checks for a maintenance message, fetches the country JSON, keeps only entries whose
 * lowercased ISO code names a drawable, and fills the countries list that its onPostExecute hands
 * to the grid. A tap stores the chosen country's id, ISO code and name in fields, then WebpageTask
 * checks maintenance and server reachability before starting Regions_activity with them. Each task
 * has a 20-second Handler timeout that switches server and reports Error04 if it is still running.
 */
package com.JaltaVik.cloudradio;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    ProgressDialog dialog = null;
    ArrayList<Country> countries;
    GridView MyFragmentGridContinent;
    String Continent ;
    /**
     * context is static so the static getDrawable can resolve resources. It points to whichever
     * instance ran onCreate last.
     */
    static Context context;
    JSONObject jObj = null;
    DownloadCountries downloadCountries ;
    CountriesJSONSerializer countriesJSONSerializer;
    static int Switcher=0;
    /**
     * Page is passed as the page argument to Database.getJson and stays 1 in this class.
     */
    static int Page =1;
    ProgressDialog dialog_wait;
    WebpageTask webpageTask;
    String Country_id,Country_iso,CountryName;
    boolean TestConnection=false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        context=this;
        // Init each element in this page

        LinearLayout item =(LinearLayout) findViewById(R.id.Container);

        LinearLayout itemfooter = (LinearLayout) findViewById(R.id.footerLinearLayout);

        // The footer is hidden only when the base layout contains one.
        if(itemfooter!=null)
        {
            itemfooter.setVisibility(View.GONE);
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the layout corresponding to the item_view and attach it to the view group container for this activity
        View view= inflater.inflate(R.layout.countryactivity_layout, item);

        // With the drawer indicator off, the toolbar navigation button closes this activity
        // instead of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                       finish();

                    }
                });


        MyFragmentGridContinent = (GridView) view.findViewById(R.id.gridView_country2);
        dialog_wait = new ProgressDialog(this);
        dialog = new ProgressDialog(context);
        countries = new ArrayList<Country>();

        // getExtras() returns null when the activity is started without extras, so the caller must
        // always supply "continent".
        Continent = getIntent().getExtras().getString("continent");
        Log.i("onCreateView", "Done");
        Log.i("countriesJSONSerializer", "Created");
        try {
            dialog.setTitle(getResources().getString(R.string.CountryActivity_loading));
            dialog.setMessage(getResources().getString(R.string.CountryActivity_wait));
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setCancelable(false);
            dialog.setProgress(0);
            // Cancel stops the download and closes the activity, because the grid has nothing to
            // show without it.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE,getResources().getString(R.string.CountryActivity_Cancel),new DialogInterface.OnClickListener() {
                @Override
                        public void onClick(DialogInterface dialog, int which) {
                    downloadCountries.cancel(true);
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();




            // The Handler is created on the main thread, so the delayed check runs on the UI
            // thread and may touch dialogs and finish().
            final Handler handler = new Handler();
            downloadCountries = new DownloadCountries();
            downloadCountries.execute();
            // After 20000 ms, a task still in RUNNING counts as a timeout: switch server, show
            // Error04, cancel, close. If the task has already finished, nothing happens.
            handler.postDelayed(new Runnable() {
                public synchronized void run() {
                    if(downloadCountries.getStatus()== AsyncTask.Status.RUNNING)
                    {
                        Database.ServerSwitcher(context);
                        Toast toast = Toast.makeText(context, Database.Error04,
                                Toast.LENGTH_LONG);
                        toast.show();
                        downloadCountries.cancel(true);
                        dialog.dismiss();
                        finish();
                    }

                }
            }, 20000);


        }catch (Exception e)
        {

        }

        MyFragmentGridContinent.setOnItemClickListener(this);

    }



    @Override
    public void onStart() {

        Log.i("onstart", "Done");
        super.onStart();
    }

    /**
     * Maps a resource name to its drawable id, returning 0 when no such drawable exists. For
     * example, ISO "FR" is lowercased to "fr" and resolves only if a drawable named fr is
     * packaged.
     */
    public static int getDrawable(String name)
    {
        // These throw AssertionFailedError if onCreate has not yet set context or if name is null.
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


    /**
     * position indexes countries directly, the same list object that was handed to the grid's
     * adapter.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // These fields are read later by WebpageTask.onPostExecute, so a second tap before it
        // finishes overwrites the country that will be opened.
        Country_id=countries.get(position).country_id;
        Country_iso=countries.get(position).Iso;
        CountryName = countries.get(position).CountryName;



        webpageTask= new WebpageTask();
        // The URL becomes urls[0] in doInBackground.
        webpageTask.execute( Database.StationsURL2 );

        final Handler handler = new Handler();
        // The same 20-second timeout as onCreate, except that it leaves the activity open and only
        // dismisses both dialogs.
        handler.postDelayed(new Runnable() {
            public synchronized void run() {
                if(webpageTask.getStatus()== AsyncTask.Status.RUNNING)
                {
                    Toast toast = Toast.makeText(context, Database.Error04,
                            Toast.LENGTH_LONG);
                    toast.show();
                    Database.ServerSwitcher(context);
                    webpageTask.cancel(true);
                    dialog_wait.dismiss();
                    dialog.dismiss();
                }


            }
        }, 20000);
    }


    /**
     * Returns true when either a maintenance message exists or the server answers. onPostExecute
     * then uses Message to tell the two cases apart.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Message starts empty, so a failure in doInBackground leaves the length checks in
         * onPostExecute working on "".
         */
        String Message ="";

        protected void onPreExecute()
        {

            Log.e("onPreExecute GET REGIONS", "Processing");
            dialog_wait.setMessage(getResources().getString(R.string.Regions_activity_Processing));
            dialog_wait.setCancelable(false);
            // dialog_wait is reused on every tap, so each run replaces the previous
            // negative-button listener.
            dialog_wait.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(
                    R.string.Recording_fragment_cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {
                    webpageTask.cancel(true);
                    dialog_wait.dismiss();
                    Database.ServerSwitcher(context);

                }
            });

            dialog_wait.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            Boolean Connection = false;
            try {
                Message =  Database.CheckMaintenance(Database.StationsSearch2);
                // A non-empty maintenance message sets Connection to true, so onPostExecute
                // reaches the branch that shows that message instead of the generic Error14.
                if(Message.length()>0)
                {
                    Connection = true;
                }
                else
                {
                    Log.i("doInBackground", urls[0]);
                    // The chained assignment also stores the result in TestConnection.
                    // onPostExecute then overwrites it with the same value.
                    Connection = TestConnection = Database.IsServerAlive(urls[0], Database.PORT);
                }

            }
            catch (Exception e)
                // Url Not Correct
            {
                // Any exception leaves Connection false, which onPostExecute reports as Error14.
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
            }
            return Connection;
        }

        @Override
        protected void onPostExecute(Boolean response)
        {
            TestConnection= response;
            Log.i("onPostExecute", "" + TestConnection);
            try {

                // Both failure cases throw, so that the single catch below shows their message and
                // switches server. For example, an unreachable server leads to an Error14 toast.
                if (TestConnection == false)
                {
                    dialog.dismiss();
                    throw  new Exception(Database.Error14);
                }
                else
                {
                    if(Message.length()>0)
                    {
                        dialog.dismiss();
                        throw new Exception(Message);
                    }
                    else
                    {
                        Log.i("onPostExecute....",""+Country_id);
                        // The three values captured in onItemClick travel as extras keyed
                        // Country_id, Country_iso and CountryName.
                        Intent i = new Intent(context, Regions_activity.class);
                        i.putExtra("Country_id",Country_id);
                        i.putExtra("Country_iso",Country_iso);
                        i.putExtra("CountryName",CountryName);
                        startActivity(i);

                    }
                }
            }catch (Exception ex)
            {
                Toast toast = Toast.makeText(context, "" + ex.getMessage(),
                        Toast.LENGTH_SHORT);
                toast.show();
                Database.ServerSwitcher(context);
            }

            // dialog_wait is dismissed after every outcome, whether an error toast or a started
            // Regions_activity.
            dialog_wait.dismiss();

        }
    }


    private class DownloadCountries extends AsyncTask<Void, Void, Void> {
        String Message ;



        @Override
        protected void onPreExecute() {

            Log.i("preexecute", "WAIT.......");
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {

                Log.i("SERVER CONTiNENT", Database.CountriesURL);
                // A non-empty maintenance message skips the download, leaving countries empty so
                // that onPostExecute shows the message.
                Message = Database.CheckMaintenance(Database.StationsSearch2);

                if (Message.length() <= 0) {


                    // Requests the countries whose "continent" matches this screen's continent,
                    // for page Page.
                    jObj = Database.getJson(Database.CountriesURL2, "continent", Continent, Page);


                    if (jObj != null) {
                        JSONArray Country_array = jObj.getJSONArray("Countries");
                        // Each country's display name is read from the JSON field keyed by the
                        // current language value.
                        String GetLanguage = Database.GetCurrentAvailableLanguage();
                        for (int i = 0; i < Country_array.length(); i++) {

                            JSONObject jsonCountry = (JSONObject) Country_array.getJSONObject(i);
                            String GetCountryName = jsonCountry.getString(GetLanguage);
                            String GetCountryIso = jsonCountry.getString("iso");
                            String GetCountry_id = jsonCountry.getString("country_id");
                            // Names over 15 characters are cut to their first 15 plus "...". A
                            // 20-character name therefore becomes 18 characters.
                            if (GetCountryName.length() > 15) {
                                GetCountryName = GetCountryName.substring(0, 15);
                                GetCountryName += "...";
                            }

                            // Countries without a drawable matching their lowercased ISO code are
                            // logged and left out, so the grid can show fewer entries than the
                            // server returned.
                            if (getDrawable(GetCountryIso.toString().toLowerCase()) != 0) {
                                Country c = new Country(GetCountryName, getDrawable(GetCountryIso.toString().toLowerCase()), GetCountryIso, GetCountry_id);
                                // countries is filled on the background thread and read by the
                                // grid only after onPostExecute sets the adapter.
                                countries.add(c);
                            } else
                            {
                                Log.i("NotFound GetCountryISO", "" + GetCountryIso);
                                Log.i("NotFound GetCountryName", "" + GetCountryName);
                            }


                        }
                    } else {

                        // A null response ends up in the catch below. countries stays empty and
                        // Message stays "", so onPostExecute shows Error14.
                        throw new Exception("Server is not responding please retry later");

                    }
                    dialog.dismiss();

                }
            }
            catch (Exception e)
            {
                dialog.dismiss();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
             Log.i("onPostExecute", "Done");
            // If at least one country loaded, the grid is shown. Otherwise the maintenance message
            // or Error14 is shown, the server is switched and the activity closes.
            if (countries.size() > 0)
            {
                MyFragmentGridContinent.setAdapter(new SingleViewCountry(context, countries));
            }
            else
            {
                if(Message.length()>0) {
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    finish();
                }
                else
                {
                    Toast.makeText(context, Database.Error14,Toast.LENGTH_LONG).show();
                    Database.ServerSwitcher(context);
                    finish();

                }
                dialog.dismiss();
            }



        }

    }

}
