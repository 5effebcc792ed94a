/*
 * Shows a paged list of radio stations filtered by the country, region, city or genre passed in
 * the launching intent, downloading each page on a background thread. onCreate reads the filters,
 * shows a blocking progress dialog and runs DownloadStations_Thread, which fetches page Page,
 * fills Stations and then builds the list adapter on the UI thread. Scrolling to the end advances
 * Page through onScroll and runs DownloadStations_Thread2, which parses into a separate list and
 * appends it to Stations on the UI thread. Failures end in CancelOperation, which closes the
 * activity, or CancelOperation2, which keeps it open with an error text and a retry button. The
 * static Cancel flag, set by the dialog's cancel button, is polled by both download methods, and
 * both methods are synchronized on the activity, so two downloads never run at once.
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
 * The activity is its own item-click and scroll listener; onCreate registers it on
 * listview_station for both.
 */
public class StationActivity2 extends BaseActivity implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener
{
    /**
     * Static, so it holds the most recently created instance; onCreate assigns it, and worker
     * threads use it for toasts, service lookups and the adapter.
     */
    static Context context;

    ListView listview_station;
    ProgressDialog dialog = null;
    /**
     * Shared by the filter branches of both download methods: when several filters are non-empty,
     * each later getJson call overwrites it, so the genre result wins over city, city over region
     * and region over country.
     */
    JSONObject jObj = null;
    private Handler ProgressHandler = new Handler();
    /**
     * Static and shared across instances: set by the dialog's cancel button and by the generic
     * catch, read by the parsing loops, and reset to false at the end of CancelOperation and
     * CancelOperation2.
     */
    static boolean Cancel = false;
    static int Swicther = 0;
    SingleListViewStation2 singleListViewStation2;
    /**
     * Rows backing the adapter, one per station listen link; onItemClick indexes it directly by
     * list position.
     */
    List<Station> Stations;
    /**
     * Each is an empty string when its intent extra is missing, and an empty value means that
     * filter is not queried.
     */
    String CityCode, regionCode, Genre, Country_iso;

    Intent intent;
    String Message_Downloading, Message_stations;

    ProgressBar progressBar_Loader;
    TextView	textView_Error;

    Button		button_retry_loading;

    /**
     * Page index sent to getJson; it is never reset after a failure, so a retry requests the same
     * page again.
     */
    int Page = 0;
    private int previousTotal = 0; // The total number of items in the dataset
    // after the last load
    private int visibleThreshold = 10;
    private boolean loading = true; // True while waiting for a page count change

    String Continent;

    /**
     * Cache trimming on teardown is best effort; any exception is only printed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            Database.trimCache(context);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    /**
     * Builds the screen inside the base layout, reads the filters, wires the retry, click and
     * scroll listeners, and starts the first download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        try
        {
            Database.trimCache(context);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        context = this;
        Page = 0;
        Message_Downloading = this.getResources().getString(
                R.string.Message_Downloading);
        Message_stations = this.getResources().getString(
                R.string.Message_stations);
        // Container is the parent the station layout is inflated into; the footer is hidden when
        // present.
        LinearLayout item = (LinearLayout) findViewById(R.id.Container);
        LinearLayout itemfooter = (LinearLayout) findViewById(R.id.footerLinearLayout);

        if (itemfooter != null)
        {
            itemfooter.setVisibility(View.GONE);
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a non-null root, inflate attaches the layout and returns the root, so view is
        // Container and the lookups below search inside it.
        View view = inflater.inflate(R.layout.station_layout2, item);

        // The drawer indicator is turned off so the toolbar navigation button closes this screen
        // instead of opening the drawer.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle
                .setToolbarNavigationClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        StationActivity2.this.finish();
                    }
                });

        Stations = new ArrayList<>();
        context = this;
        dialog = new ProgressDialog(context);
        // getExtras() must be non-null here; each missing key becomes "" so the isEmpty checks in
        // the download methods skip it.
        CityCode = (getIntent().getExtras().getString("city_id") == null ? ""
                : getIntent().getExtras().getString("city_id"));
        Country_iso = (getIntent().getExtras().getString("Country_iso") == null ? ""
                : getIntent().getExtras().getString("Country_iso"));
        regionCode = (getIntent().getExtras().getString("region_id") == null ? ""
                : getIntent().getExtras().getString("region_id"));
        Genre = (getIntent().getExtras().getString("genre") == null ? ""
                : getIntent().getExtras().getString("genre"));

        listview_station = (ListView) view.findViewById(R.id.listView_station2);
        progressBar_Loader = (ProgressBar) view.findViewById(R.id.progressBar_Loader);
        textView_Error = (TextView) view.findViewById(R.id.textView_Error);
        button_retry_loading = (Button) view.findViewById(R.id.button_retry_loading);

        // Retry goes through DownloadStations_Thread2, which appends to Stations and refreshes the
        // existing adapter. Page is unchanged, so the page that failed is the one requested again.
        // A first load that failed (by city) has built no adapter yet, so it runs again instead.
        button_retry_loading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets the error state before retrying, so only the loader is visible while the
				// request runs.
				textView_Error.setVisibility(View.GONE);
				progressBar_Loader.setVisibility(View.VISIBLE);

				button_retry_loading.setVisibility(View.GONE);
				
				new Thread(new Runnable()
		        {
		            @Override
		            public void run()
		            {
						if (singleListViewStation2 == null)
							DownloadStations_Thread();
						else
							DownloadStations_Thread2();
		            }
		        }).start();				
			}
		});
        
        listview_station.setOnItemClickListener(this);

        // The dialog is shown before the worker starts, so its cancel button is already available
        // during the first fetch.
        StartUpDialog();

        // The first page is fetched off the UI thread; the method posts its own UI updates through
        // runOnUiThread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
				DownloadStations_Thread();
            }
        }).start();


        // Paging cannot start early: until an adapter supplies items, totalItemCount stays 0 and
        // onScroll never passes its first check.
        listview_station.setOnScrollListener(this);

    }

    /**
     * The dialog is indeterminate until the page size is known, then shows 0 to 100. It is not
     * cancelable by back or outside touch, so the negative button is the only way out of it.
     */
    private void StartUpDialog()
    {
        dialog.setTitle(this.getResources().getString(
                R.string.StationActivity_loading));
        dialog.setMessage(this.getResources().getString(
                R.string.StationActivity_please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setProgress(0);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.getResources().getString(
                        R.string.StationActivity_Cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Canceling Process
                        Toast.makeText(
                                StationActivity2.context,
                                StationActivity2.this.getResources().getString(
                                        R.string.StationActivity_please_wait),
                                Toast.LENGTH_LONG).show();
                        // The parsing loop checks this flag on each iteration and stops; the
                        // activity is finished right after.
                        Cancel = true;
                        dialog.dismiss();
                        StationActivity2.this.finish();
                    }
                });
        dialog.show();
    }

    /**
     * Dismisses the dialog from the calling thread, then on the UI thread switches server, hides
     * the loader, shows Message and finishes the activity. All four steps share one try, so an
     * exception from ServerSwitcher also skips the toast and the finish.
     */
    private void CancelOperation(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    Database.ServerSwitcher(context);
                    progressBar_Loader.setVisibility(View.GONE);

                    Toast.makeText( context, Message, Toast.LENGTH_LONG).show();

                    finish();

                } catch (Exception e)
                {
                }

            }
        });
        // Runs on the caller's thread, before the posted runnable, so the next download starts
        // uncancelled.
        Cancel = false;
    }
    
    
    /**
     * Unlike CancelOperation, keeps the activity open and the loaded rows visible, showing Message
     * as error text and revealing the retry button, whose handler starts another download.
     */
    private void CancelOperation2(final String Message) {
        dialog.dismiss();
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                try
                {
                    Database.ServerSwitcher(context);
                    button_retry_loading.setVisibility(View.VISIBLE);
                    progressBar_Loader.setVisibility(View.GONE);

                    Toast.makeText( context, Message, Toast.LENGTH_LONG).show();
                    textView_Error.setVisibility(View.VISIBLE);
                    textView_Error.setText(Message);

                } catch (Exception e)
                {
                }

            }
        });
        Cancel = false;
    }

    /**
     * Loads the first page. It checks for a maintenance message, fetches each non-empty filter for
     * Page, parses every station into Stations, then on success builds the adapter on the UI
     * thread. A null response for country, region or genre closes the activity; a null response
     * for city keeps it open with retry.
     */
    private synchronized void DownloadStations_Thread()
    {
        boolean	ErrorParsing		= false;
        Log.i("DownloadStations_Thread ", "WAIT.......ha hammadi " + regionCode);

        try
        {

            // ****************************************** ISSUE MAINTENANCE
            final String Message = Database
                    .CheckMaintenance(Database.StationsSearch2);

            // CheckMaintenance must return a non-null string; an empty one means no maintenance
            // notice.
            Log.e("DownloadStations_Thread-->Message ", "" + Message + " "+ Message.length());
            // ************** SHOWING ISSUE MAINTENANCE
            if (Message.length() > 0)
            {
                // The notice is only shown as a toast and the dialog is dismissed; the activity
                // stays open with its loader still visible and no adapter.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Toast.makeText(StationActivity2.context, Message,
                                    Toast.LENGTH_LONG).show();

                        } catch (Exception e)
                        {
                        }
                    }
                });

                dialog.dismiss();
                return;
            }

            if (!Country_iso.isEmpty())
            {

                Log.e("countryIsoChose[SWITCHER 2]", Country_iso);
                jObj = Database.getJson(Database.StationsURL2, "Country_iso",
                        Country_iso, Page);

                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation(Database.Error16);
                    return;
                }

            }

            if (!regionCode.isEmpty())
            {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByRegion2,
                        "regionCode", regionCode, Page);

                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation(Database.Error16);
                    return;
                }

            }

            if (!CityCode.isEmpty())
            {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByCity2, "CityCode",
                        CityCode, Page);

                // The city branch uses CancelOperation2, so the retry button appears; since no
                // adapter exists yet, the retry handler calls this method again.
                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation2( Database.Error16);
                    return;
                }

            }

            if (!Genre.isEmpty())
            {

                Log.e("GENRE[SWITCHER 2]", Genre);

                jObj = Database.getJson(Database.StationsURL_byGenre2, "genre",
                        Genre, Page);

                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation( Database.Error16);
                    return;
                }

            }

            // If every filter is empty, jObj is still null, this call throws, and the generic
            // catch reports Error17.
            JSONArray Station_array = jObj.getJSONArray("Station");

            final int TotalStation = Station_array.length();

            Log.i("Genre", "coooooooooool" + Station_array.length());

            // Once the count is known, the dialog switches to determinate mode and shows it, for
            // example the download message, then 20, then the stations message.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_Downloading + TotalStation + " "
                                + Message_stations);
                    } catch (Exception e)
                    {
                    }
                }
            });

            // A cancel pressed during the network request is honoured here, before any parsing.
            if (Cancel)
            {
                CancelOperation(Database.Error08);
                return;
            }

            // Each station object carries a listen array, and one Station row is added per listen
            // link, so 3 stations with 2 links each give 6 rows and a station with an empty array
            // gives none.
            for (int i = 0; i < TotalStation; i++)
            {
                if (Cancel)
                {
					break;
                }
                // Fraction of stations processed so far: i = 5 of 20 gives 25. The last iteration,
                // i = 19, gives 95, so the bar never reaches 100 before dismissal.
                final int progress = (int) (((double) i / (double) TotalStation) * 100.0);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            dialog.setProgress(progress);
                        } catch (Exception e)
                        {
                        }
                    }
                });

                JSONObject jsonCountry;

                jsonCountry = Station_array.getJSONObject(i);

                // Every key is required; a missing one makes getInt or getString throw
                // JSONException, which the generic catch turns into Error17.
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
                String content_classification = jsonCountry
                        .getString("content_classification");
                JSONArray Station_listen_array = jsonCountry
                        .getJSONArray("listen");

                for (int j = 0; j < Station_listen_array.length(); j++)
                {
                    JSONObject listen_links = Station_listen_array
                            .getJSONObject(j);

                    int link_id = listen_links.getInt("link_id");
                    String listen_url = listen_links.getString("listen_url");

                    // The value is passed through Security.decrypt before it is stored, so the
                    // Station holds the form that onItemClick compares with
                    // MyMediaPlayerService.CurrentUrl.
                    listen_url = Security.decrypt(listen_url,
                            "YOUR_16_CHAR_KEY");
                    String bitrate = listen_links.getString("bitrate");
                    String media_type = listen_links.getString("media_type");
                    String is_direct = listen_links.getString("is_direct");

                    Station S = new Station(StationId, station_code, name,
                            slogan, frequency, band, url, twitter_id, logo,
                            location, countryCode, description, email, phone,
                            mailing_address, language, language_id, genre_id,
                            genre_name, region_id, region_name, tz, tz_offset,
                            content_classification, link_id, listen_url,
                            bitrate, media_type, is_direct, null);

                    // Appended on the worker thread; no adapter exists yet, since it is created on
                    // the UI thread after parsing ends.
                    Stations.add(S);

                }

            }

            dialog.dismiss();

        } catch (ClientProtocolException e)
        {
            // ClientProtocolException is a subclass of IOException, so it must be caught first;
            // both report Error14 and close the activity.
            CancelOperation(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
        } catch (IOException e)
        {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;
        } catch (Exception e)
        {
            Log.i("GetStations", "Exception");
            Cancel = true;
            CancelOperation( Database.Error17);
            return;
        }

        // Post-processing runs only when parsing was not cancelled.
        if (Cancel == true)
        {
            CancelOperation(Database.Error08);
        }
        else
        {
            try
            {

                Log.i("onPostExecute station  ", "Done:" + Stations.size());

                // An empty first page hides the loader and closes the activity with Error15.
                if (Stations.size() == 0)
                {
                	runOnUiThread(() -> progressBar_Loader.setVisibility(View.GONE));
                    CancelOperation(Database.Error15);
                    finish();
                }

                // Connectivity is checked after the fetch; with no network, Error01 is shown and
                // the activity finishes.
                if (!Database
                        .isNetworkAvailable((ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE)))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                CancelOperation( Database.Error01);

                            } catch (Exception e)
                            {
                            }
                        }
                    });
                    finish();
                }
                else if (ErrorParsing)
                {

                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                CancelOperation( Database.Error02);
                            } catch (Exception e)
                            {
                            }

                        }
                    });

                }
                else
                {
                    // Success path: the loader is hidden and the adapter is built on the UI thread
                    // over Stations.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                progressBar_Loader.setVisibility(View.GONE);
                                // After this, singleListViewStation2 is non-null, which makes the
                                // retry button call DownloadStations_Thread2 instead of this
                                // method.
                                singleListViewStation2 = new SingleListViewStation2(context,Stations);

                                listview_station.setAdapter(singleListViewStation2);


                            } catch (Exception e)
                            {
                            }

                        }
                    });


                }


                dialog.dismiss();

            } catch (Exception e)
            {
                Log.i("onPostExecute stationss errorrrr", e.getMessage());
            }
        }
    }


    /**
     * Loads a later page after a scroll or a retry. It parses into newStations instead of
     * Stations, so the adapter's list is only changed on the UI thread, at the addAll before
     * notifyDataSetChanged. Every failure goes through CancelOperation2 except a cancel caught
     * just before parsing and an empty overall result, which close the activity.
     */
    private synchronized void DownloadStations_Thread2()
    {
        boolean	ErrorParsing		= false;
        // Kept local so parsing never modifies Stations while the adapter may be reading it on the
        // UI thread.
        final ArrayList<Station> newStations = new ArrayList<Station>();
        Log.i("DownloadStations_Thread ", "WAIT.......ha hammadi " + regionCode);

        try
        {

            // ****************************************** ISSUE MAINTENANCE
            final String Message = Database
                    .CheckMaintenance(Database.StationsSearch2);

            Log.e("DownloadStations_Thread-->Message ", "" + Message + " "+ Message.length());
            // ************** SHOWING ISSUE MAINTENANCE
            if (Message.length() > 0)
            {
                // During paging, a maintenance notice is shown as error text with the retry button
                // instead of only a toast.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                        	
                            CancelOperation2(Message);

                        } catch (Exception e)
                        {
                        }
                    }
                });

                dialog.dismiss();
                return;
            }

            if (!Country_iso.isEmpty())
            {

                Log.e("countryIsoChose[SWITCHER 2]", Country_iso);
                jObj = Database.getJson(Database.StationsURL2, "Country_iso",
                        Country_iso, Page);

                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation2(Database.Error16);
                    return;
                }

            }

            if (!regionCode.isEmpty())
            {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByRegion2,
                        "regionCode", regionCode, Page);

                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation2(Database.Error16);
                    return;
                }

            }

            if (!CityCode.isEmpty())
            {

                Log.e("regionCode[SWITCHER 2]", regionCode);
                jObj = Database.getJson(Database.StationURLByCity2, "CityCode",
                        CityCode, Page);

                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation2( Database.Error16);
                    return;
                }

            }

            if (!Genre.isEmpty())
            {

                Log.e("GENRE[SWITCHER 2]", Genre);

                jObj = Database.getJson(Database.StationsURL_byGenre2, "genre",
                        Genre, Page);

                if (jObj == null)
                {
					ErrorParsing = true;
                    CancelOperation2( Database.Error16);
                    return;
                }

            }

            JSONArray Station_array = jObj.getJSONArray("Station");

            final int TotalStation = Station_array.length();

            Log.i("Genre", "coooooooooool" + Station_array.length());

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_Downloading + TotalStation + " "
                                + Message_stations);
                    } catch (Exception e)
                    {
                    }
                }
            });

            // A cancel caught here closes the activity through CancelOperation, even though the
            // rows already loaded are on screen.
            if (Cancel)
            {
                CancelOperation(Database.Error08);
                return;
            }

            for (int i = 0; i < TotalStation; i++)
            {
                if (Cancel)
                {
					break;
                }
                // Same progress formula as the first load; the dialog is already dismissed at this
                // point, so these updates are not visible.
                final int progress = (int) (((double) i / (double) TotalStation) * 100.0);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            dialog.setProgress(progress);
                        } catch (Exception e)
                        {
                        }
                    }
                });

                JSONObject jsonCountry;

                jsonCountry = Station_array.getJSONObject(i);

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
                String content_classification = jsonCountry
                        .getString("content_classification");
                JSONArray Station_listen_array = jsonCountry
                        .getJSONArray("listen");

                for (int j = 0; j < Station_listen_array.length(); j++)
                {
                    JSONObject listen_links = Station_listen_array
                            .getJSONObject(j);

                    int link_id = listen_links.getInt("link_id");
                    String listen_url = listen_links.getString("listen_url");

                    listen_url = Security.decrypt(listen_url,
                            "YOUR_16_CHAR_KEY");
                    String bitrate = listen_links.getString("bitrate");
                    String media_type = listen_links.getString("media_type");
                    String is_direct = listen_links.getString("is_direct");

                    Station S = new Station(StationId, station_code, name,
                            slogan, frequency, band, url, twitter_id, logo,
                            location, countryCode, description, email, phone,
                            mailing_address, language, language_id, genre_id,
                            genre_name, region_id, region_name, tz, tz_offset,
                            content_classification, link_id, listen_url,
                            bitrate, media_type, is_direct, null);

                    newStations.add(S);

                }

            }

            dialog.dismiss();

        } catch (ClientProtocolException e)
        {
            CancelOperation2(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
        } catch (IOException e)
        {
            Log.i("IOException", "Exception");
            CancelOperation2(Database.Error14);
            return;
        } catch (Exception e)
        {
            Log.i("GetStations", "Exception");
            Cancel = true;
            CancelOperation2( Database.Error17);
            return;
        }

        if (Cancel == true)
        {
            CancelOperation2(Database.Error08);
        }
        else
        {
            try
            {

                Log.i("onPostExecute station  ", "Done:" + Stations.size());

                // Only a result that is empty in total closes the activity. If newStations is
                // empty but Stations is not, the list does not grow, onScroll keeps loading true,
                // and no further page is requested.
                if (Stations.size() + newStations.size() == 0)
                {
                    CancelOperation(Database.Error15);

                }

                if (!Database
                        .isNetworkAvailable((ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE)))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                CancelOperation2( Database.Error01);

                            } catch (Exception e)
                            {
                            }
                        }
                    });
                    finish();
                }
                else if (ErrorParsing)
                {

                    runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                CancelOperation2( Database.Error02);
                            } catch (Exception e)
                            {
                            }

                        }
                    });

                }
                else
                {
                    // Appending and notifying happen together on the UI thread, so the adapter
                    // never sees a count change it was not told about.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                            	progressBar_Loader.setVisibility(View.GONE);
                            	Stations.addAll(newStations);
                            	singleListViewStation2.notifyDataSetChanged();


                            } catch (Exception e)
                            {
                            }

                        }
                    });


                }


                dialog.dismiss();

            } catch (Exception e)
            {
                Log.i("onPostExecute stationss errorrrr", e.getMessage());
            }
        }
    }

    /**
     * Tapping the station that is already playing reopens the player screen with CLEAR_TOP and
     * leaves the service running. Any other station clears the stored current station, stops the
     * service, then opens the player with the new station as an extra.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {

        Station StationListenInfo = Stations.get(position);

        if (StationListenInfo.listen_url.equals(MyMediaPlayerService.CurrentUrl))
        {

            intent = new Intent(context, StationListenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("StationListenInfo", StationListenInfo);
            startActivity(intent);

        }
        else
        {
            Intent intent_service = new Intent(context,
                    MyMediaPlayerService.class);

            Database.ClearDatabaseCrrentStation(getApplicationContext());
            stopService(intent_service);

            intent = new Intent(context, StationListenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("StationListenInfo", StationListenInfo);
            startActivity(intent);
        }
    }

    /**
     * Paging handshake: loading stays true until totalItemCount grows past previousTotal. Each
     * growth advances Page by one and clears loading, and the first growth, from 0 to the first
     * page's rows, moves Page from 0 to 1.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount)
    {
        Log.e("loading", loading + "");
        if (loading)
        {
            if (totalItemCount > previousTotal)
            {
                loading = false;
                previousTotal = totalItemCount;
                Page = Page + 1;

                Log.e("onScroll COND1 -> page", Page + "");
            }
        }
        // Load the next page once the end of the list is reached
        if (!loading
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem))
        {

            Log.e("onScroll COND2 -> page", Page+"");
            // Set before the fetch starts, so further scroll events cannot start a second
            // download; it is only cleared again when the item count grows.
            loading = true;
            // onScroll runs on the UI thread, so the loader can be shown directly before the
            // worker thread starts.
            progressBar_Loader.setVisibility(View.VISIBLE);

            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
					DownloadStations_Thread2();
                }
            }).start();


        }

    }

    /**
     * Required by OnScrollListener; all paging work is done in onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

}
