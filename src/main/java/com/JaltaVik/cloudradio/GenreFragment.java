/*
 * Shows music genres in a grid, reading them from the local genres table and downloading them from
 * the server when that table is empty or the user confirms a refresh. The download runs on a plain
 * background thread in DownloadGenre_Thread, which clears the genres table, inserts each received
 * genre, fills GenreMusic and posts a new adapter back to the UI thread, while the shared
 * ProgressDialog in dialog shows its progress. The static Cancel flag is set by the dialog's
 * cancel button, polled by that thread and reset by CancelOperation. Tapping a genre runs
 * WebpageTask to check for maintenance and server reachability before StationActivity is opened
 * with the genre id.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONObject;

public class GenreFragment extends Fragment implements AdapterView.OnItemClickListener

{

    GridView gridView;
    int[] images;
    ProgressDialog dialog;
    Button btn_refresh;
    private SwipeRefreshLayout swipe_refresh_layout_grid_genre;
    SingleViewGenre singleViewGenre;
    String[] Genres;
    List<Genre> GenreMusic;
    /**
     * genre_id of the last tapped grid item, read by WebpageTask.onPostExecute when it starts
     * StationActivity.
     */
    String Genre;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    Context context;
    /**
     * Result of the last server reachability check; WebpageTask writes it in both doInBackground
     * and onPostExecute.
     */
    boolean TestConnection = false;
    /**
     * The current reachability check; the cancel button and the 20 second timeout both cancel it.
     */
    WebpageTask webpageTask;
    ProgressDialog dialog_process;
    /**
     * Static, so every instance of this fragment shares it; set true by the cancel button or an
     * unexpected failure, polled by the download loop, and set back to false by CancelOperation.
     */
    static boolean Cancel=false;


    /**
     * Last JSON response of the genre download; null means the request gave nothing usable.
     */
    JSONObject jObj = null;
    /**
     * Static like Cancel, and reset to 1 at the start of each download.
     */
    static int Page = 1;

    /**
     * Reads every row of the genres table into a new list, taking column 0 as the genre id and
     * column 1 as its name; an empty table gives an empty list, which onCreateView takes as the
     * signal to download.
     */
    private List<Genre> LoadAllGenres()

    {


        Log.i("LoadAllGenres","CALLED ");
        // first get genres from local database

        stationSqlHelper = new StationSqlHelper(context);
        // A new helper and database are opened on each call and the database is closed before
        // returning, so nothing stays open between calls.
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();

        Cursor cursor = sqLiteDatabase.query("genres", null, null, null, null, null, null);
        Log.i("cursor", "" + "" + cursor.getCount());
        List<Genre> AllGenres = new ArrayList<Genre>();
        Genre G;
        while (cursor.moveToNext()) {

            String genre_id = cursor.getString(0);
            String lang = cursor.getString(1);

            G = new Genre(genre_id, lang );
            AllGenres.add(G);
        }
        cursor.close();
        sqLiteDatabase.close();

        return AllGenres;

    }
    //Add  values to genres table
    private void InsertIntoGenreTable(String genre_id,String genre_name)

    {

        // Any failure is only printed, so a row that cannot be inserted is skipped and the
        // download loop carries on with the next genre.
        try {
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();

            ContentValues contentValues = new ContentValues();


            contentValues.put(" genre_id", genre_id);
            contentValues.put("genre_name", genre_name );

            // The second argument is the column SQLite fills with null only when contentValues is
            // empty; insert returns -1 on failure instead of throwing.
            sqLiteDatabase.insert("genres", "description", contentValues);
            sqLiteDatabase.close();
            Log.i("InsertDataIntoLocalDataBase", "SUCCCESSSSS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a download with a message: it dismisses the progress dialog from the calling thread,
     * then on the main looper calls Database.ServerSwitcher and shows the message as a toast.
     * Clearing Cancel at the end lets the next download start with a fresh flag.
     */
    private void CancelOperation(final String Message){

        dialog.dismiss();
        // This method is called from the download thread, and toasts need a looper thread, so the
        // work is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {

                try {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                }
                catch(Exception e){}
            }
        });
        Cancel=false;

    }
    /**
     * Configures and shows the shared progress dialog, which stays indeterminate until the
     * download knows how many genres arrived. It has to run on the UI thread, so callers invoke it
     * before they start the download thread.
     */
    private void StartUpDialog(){

        dialog.setTitle(getResources().getString(R.string.GenreFragment_loading));
        dialog.setMessage(getResources().getString(R.string.GenreFragment_Wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setMax(100);
        // Back and outside touches do not close it, which leaves the Cancel button as the only way
        // out.
        dialog.setCancelable(false);
        dialog.setProgress(0);
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Toast.makeText(context, Database.Error23, Toast.LENGTH_LONG).show();
                // Sets the flag that the download loop polls; the activity is finished right
                // after, so this screen is left.
                Cancel=true;
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Synchronized on the fragment, so a second refresh started while one is running waits for the
     * first to finish instead of interleaving inserts into the genres table.
     */
    private synchronized void DownloadGenre_Thread(){

        boolean ErrorParsing = false;
        // A new list is filled here and the grid detached first, so the adapter never shows a list
        // while this thread rewrites it.
        GenreMusic = new ArrayList<Genre>();
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                try {
                    gridView.setAdapter(null);
                }
                catch(Exception e){}
            }
        });
        Log.i("DownloadStations_Thread ","WAIT.......");
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            // With no network, Error01 is shown and the method stops before the genres table is
            // cleared, so the stored rows stay.
            if (!Database.isNetworkAvailable (connectivityManager)) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_LONG).show();
                        }
                        catch(Exception e){}
                    }
                });
                dialog.dismiss();
                return;
            }

            //Check for maintenance
            String Message = Database.CheckMaintenance(Database.StationsSearch2);
            Log.i("Message ",Message);
            // A non-empty result from CheckMaintenance is treated as a maintenance message and
            // ends the download, again before anything is cleared.
            if (Message.length()>0){



                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            Toast.makeText(context,Message, Toast.LENGTH_LONG).show();
                        }
                        catch(Exception e){}
                    }
                });
                dialog.dismiss();
                return;
            }



            String genreUrl = Database.AllGenre;
            Page = 1;
            //Get json from url
            jObj = Database.getJson(genreUrl, "genre","",1);
            // A null response ends the download through CancelOperation with Error16; the local
            // table is still untouched at this point.
            if (jObj == null) {

                ErrorParsing = true;
                CancelOperation(Database.Error16);
                return;
            }

            //Get genres

            final JSONArray Station_array = jObj.getJSONArray("genres");

            final int TotalStation=Station_array.length();
            Log.i("Genre", "coooooooooool "+""+Station_array.length());

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    try {
                        // The total is now known, so the bar switches from indeterminate to a 0 to
                        // 100 progress bar.
                        dialog.setIndeterminate(false);

                        dialog.setMessage(getResources().getString(R.string.GenreFragment_Downloading)+" "+TotalStation+" genres(s)");
                    }
                    catch(Exception e){}
                }
            });
            // Last check before the destructive step: once ClearDatabaseGenres runs, the old
            // genres are gone even if the loop is then cancelled.
            if (Cancel){
                CancelOperation(Database.Error08);
                return;

            }

            Database.ClearDatabaseGenres ( context);

            for (int i = 0; i <TotalStation; i++) {
                // A cancel in the middle leaves the table holding only the genres inserted so far;
                // the Cancel check after the try then reports Error08.
                if (Cancel){break;}
                // Percentage done before this item, computed in double so the division does not
                // truncate to 0: with 40 genres, i = 10 gives (10 / 40.0) * 100 = 25. The last i
                // is TotalStation - 1, so the bar never reaches 100 inside the loop.
                final int progress = ((int)(((double)i / TotalStation) * 100));
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            dialog.setProgress(progress);
                        }
                        catch(Exception e){}
                    }
                });
                JSONObject jsonCountry =Station_array.getJSONObject(i);

                //Taking info from JSon object
                String genre_id = jsonCountry.getString("genre_id");

                // The "lang" value is stored as the genre name; getString throws when a key is
                // missing, which lands in the general catch with Error17.
                String lang = jsonCountry.getString("lang");
                Log.i("genre_id ",""+genre_id+" lang "+lang);
                InsertIntoGenreTable (genre_id , lang );

                Genre G = new Genre(genre_id,lang );
                GenreMusic.add(G);
            }
            dialog.dismiss();

        } catch (  ClientProtocolException e) {
            CancelOperation(Database.Error14);
            Log.i("ClientProtocolException", "Exception");
            return;

        } catch (  IOException e) {
            Log.i("IOException", "Exception");
            CancelOperation(Database.Error14);
            return;
        }  catch (Exception e) {
            // Any other failure, including JSON errors, sets Cancel before CancelOperation, which
            // then clears it again.
            Log.i("GetStations", "Exception");

            Cancel=true;
            CancelOperation(Database.Error17);
            return;
        }
        // Reached only when the try block finished, either normally or after the loop broke on
        // Cancel.
        if (Cancel){
            CancelOperation(Database.Error08);

        }
        else {//Success
            try {
                Log.i("onPostExecute station", "Done:" + GenreMusic.size());

                // An empty list reports Error15, and execution still continues into the checks
                // below.
                if (GenreMusic.size() == 0) {
                    CancelOperation (Database.Error15);

                }
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                // The network is checked again after the download; if it has dropped, the activity
                // is finished instead of showing the grid.
                if (!Database.isNetworkAvailable(connectivityManager)) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                Toast.makeText(context,Database.Error01, Toast.LENGTH_SHORT).show();
                            }
                            catch(Exception e){}
                        }
                    });
                    getActivity().finish();
                }
                 else  if (ErrorParsing){

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                Toast.makeText(context, Database.Error14, Toast.LENGTH_SHORT).show();
                            }
                            catch(Exception e){}
                        }
                    });
                }
                 else {// ALL OK

                    // Building the adapter and calling setAdapter touch views, so they run on the
                    // UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            try {
                                // The adapter is built over GenreMusic; the next refresh fills a
                                // new list instead of changing this one.
                                singleViewGenre = new  SingleViewGenre(context,GenreMusic);
                                singleViewGenre.notifyDataSetChanged();
                                gridView.setAdapter(singleViewGenre);
                            }
                            catch(Exception e){}
                        }
                    });
                }
                dialog.dismiss();



            } catch (Exception e) {
                e.printStackTrace();
                Log.i("onPostExecute stationss errorrrr", "ERRRRRRROR");
            }
        }
    }
    /**
     * Inflates the grid, loads genres from the table and downloads them only when the table is
     * empty. Both refresh controls ask for confirmation and then take the same path: StartUpDialog
     * followed by DownloadGenre_Thread on a new thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context=getActivity();
        // layout for grid view
        View V = inflater.inflate(R.layout.genre_layout, container, false);
        // locate gridview in xml
        gridView = (GridView) V.findViewById(R.id.gridView_genre);
        btn_refresh=(Button)V.findViewById(R.id.btn_refresh);

        swipe_refresh_layout_grid_genre=(SwipeRefreshLayout) V.findViewById(R.id.swipe_refresh_layout_grid_genre);
        GenreMusic = new ArrayList<Genre>();
        context=getActivity();
        dialog = new ProgressDialog(getActivity());
        dialog_process= new ProgressDialog(getActivity());

        // Replaces the list created just above with the stored genres.
        GenreMusic = LoadAllGenres();
        if (GenreMusic.size()==0){

            //Download all genres

            Toast.makeText(context, getResources().getString(R.string.genre_slide_download), Toast.LENGTH_LONG).show();
            StartUpDialog();
            // The download does network and database work, so it runs off the UI thread and
            // touches views only through runOnUiThread.
            new Thread(new Runnable() {
                public void run() {

                    DownloadGenre_Thread();
                }
            }).start();
        }
        else {

            gridView.setAdapter(new SingleViewGenre(context, GenreMusic));


        }
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View arg0) {
                new AlertDialog.Builder(context)
                        .setTitle(getResources().getString(R.string.GenreFragment_tite_dilaog))
                        .setMessage(getResources().getString(R.string.GenreFragment_tite_dilaog_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                StartUpDialog();
                                new Thread(new Runnable() {
                                    public void run() {

                                        DownloadGenre_Thread();
                                    }
                                }).start();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        swipe_refresh_layout_grid_genre.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new AlertDialog.Builder(context)
                        .setTitle(getResources().getString(R.string.GenreFragment_tite_dilaog))
                        .setMessage(getResources().getString(R.string.GenreFragment_tite_dilaog_are_sure))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                StartUpDialog();
                                new Thread(new Runnable() {
                                    public void run() {

                                        DownloadGenre_Thread();
                                    }
                                }).start();

                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                // The swipe spinner stops as soon as the confirmation appears; from then on the
                // progress dialog shows the download, not the swipe layout.
                swipe_refresh_layout_grid_genre.setRefreshing(false);
            }
        });
        // capture gridview item click
        gridView.setOnItemClickListener(this);
        return V;
    }

    /**
     * Stores the tapped genre id, shows a spinner dialog and starts WebpageTask; StationActivity
     * is opened only from the task's onPostExecute.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

        try {
            // arg2 is the grid position, and it indexes GenreMusic because the adapter was built
            // over that same list.
            Genre = GenreMusic.get(arg2).genre_id;

            Log.e("Genre",Genre+" "+GenreMusic.get(arg2).lang);
            dialog_process.setCancelable(false);
            dialog_process.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog_process.setMessage(getResources().getString(R.string.ContinentFragment_Processing));
            dialog_process.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    webpageTask.cancel(true);
                    dialog.dismiss();
                }
            });
            dialog_process.show();
            // The Handler binds to the looper of the calling thread, which here is the UI thread,
            // so the timeout check runs there.
            final Handler handler = new Handler();
            webpageTask = new WebpageTask();
            webpageTask.execute(Database.StationsURL);
            // Give up when the server check is still running after the timeout
            handler.postDelayed(new Runnable() {
                public synchronized void run() {
                    // After 20000 ms a check that is still running is cancelled; a cancelled
                    // AsyncTask calls onCancelled instead of onPostExecute, so StationActivity is
                    // not opened.
                    if (webpageTask.getStatus() == AsyncTask.Status.RUNNING) {

                        Database.ServerSwitcher(context);
                        Toast.makeText(context,Database.Error04, Toast.LENGTH_LONG).show();
                        webpageTask.cancel(true);
                        dialog_process.dismiss();
                    }
                }
            }, 20000);

           } catch (Exception e) {
            // Any failure while setting up, such as a position outside GenreMusic, shows
            // Database_Error17 and finishes the activity.
            Toast.makeText(context, getResources()
                    .getString(R.string.Database_Error17), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

    }
    /**
     * Runs the maintenance check and the server reachability test off the UI thread, then back on
     * the UI thread either opens StationActivity or shows a toast.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Maintenance message kept from doInBackground for onPostExecute; an empty string means
         * there is none.
         */
        String Message="";
        protected Boolean doInBackground(String... url) {

            try {

                Message = Database.CheckMaintenance(Database.StationsSearch2);
                Log.i("Message ",Message);
                if (Message.length()>0){


                    // Returns true so onPostExecute gets past the reachability check and reports
                    // Message instead.
                    return  true;
                }
                Log.i("doInBackground", url[0]);
                TestConnection = Database.IsServerAlive(url[0], Database.PORT);
                return TestConnection;
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
            }
            // Any exception counts as an unreachable server.
            return false;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean result) {

            TestConnection = result;
            Log.i("onPostExecute", TestConnection+"");
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);


                // The checks run in order: no network, then unreachable server, then maintenance.
                // The first one that holds is thrown, so its message becomes the toast text.
                if (!Database.isNetworkAvailable(connectivityManager))
                    throw new Exception(Database.Error01);
                else if (!TestConnection)
                    throw new Exception(Database.Error14);
                else if (Message.length()>0)
                    throw new Exception(Message);

                Log.i("onPostExecute....", Genre+"");
                //Go to  stattion activity
                Intent intent = null;
                intent = new Intent(context, StationActivity.class);
                intent.putExtra("genre",Genre);


                //Pass genres
                startActivity(intent);
            } catch (Exception ex) {

                Toast.makeText(getActivity().getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

            }
            // The spinner is dismissed on both success and failure.
            dialog_process.dismiss();
        }

    }

}
