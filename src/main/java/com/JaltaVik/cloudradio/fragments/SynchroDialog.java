/*
 * Syncs the user's favourite radio stations between the local SQLite "station" table and a server,
 * from a dialog with an upload button and a download button. Both buttons first read the station
 * ids stored in the local table into Stations_upload. They then ask a yes/no question and, if a
 * user id is saved, start an AsyncTask watched by a 30-second timer that cancels it if it is still
 * running. Upload sends those ids with a clear flag and reports the server's result code in a
 * toast. Download sends the ids, parses the returned stations into Stations, and then a plain
 * thread writes them into the table. The shared ProgressDialog, the Cancel flag and a Handler that
 * posts to the main thread tie that background work to the screen.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds all the state its tasks share: the progress dialog, the downloaded station
 * list, the id list, the request bodies and the Cancel flag. The inner tasks and ForceLoadLogo
 * read and write these fields directly instead of passing values to each other.
 */
public class SynchroDialog  extends DialogFragment {
    Button button_upload,button_download;
    String SynchroDialog_synchro_failed_login,Synchro_dialog_failed;
    /**
     * A single progress dialog is reused by both tasks and by ForceLoadLogo. Each task's
     * onPreExecute reconfigures its title, style and negative button before showing it. The
     * download path leaves it open after the task ends, so ForceLoadLogo can keep updating it.
     */
    ProgressDialog dialog = null;
    /**
     * Static, so every instance of this class shares it, and it holds the last activity seen by
     * onCreateView. Listeners, tasks and ForceLoadLogo use it for toasts, database helpers and
     * resources.
     */
    static Context context;
    /**
     * Server reply of whichever task ran last; each task writes it in doInBackground, and the
     * upload task reads it again in onPostExecute.
     */
    JSONObject jObj = null;
    /**
     * Filled by DownloadStations with one Station per listen entry, then read by ForceLoadLogo on
     * a separate thread.
     */
    List<Station> Stations;
    String MessageDialog,MessageDialog1;
    /**
     * Ids read from the local station table by GetDataStations; both the upload and the download
     * request send them as the StationsId array.
     */
    List<Integer> Stations_upload;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Upload request body. put() replaces existing keys, so a second upload from the same instance
     * overwrites user_id, StationsId and clear rather than adding to them.
     */
    JSONObject jsonObject;
    SendFouvritesToCloud sendFouvritesToCloud;
    DownloadStations downloadStations;
    String Title,Title1,cancelDialog;
    /**
     * Download request body, filled inside DownloadStations.doInBackground with user_id and
     * StationsId.
     */
    JSONObject jsonObjectDownload;
    static int Page=1;
    //Loading
    private Handler ProgressHandler= new Handler();
    String MessageDownloading,Message_processing,Message_Loading,Message_stations,MessageStations;
    /**
     * Set only by the download dialog's cancel button. The download loop and ForceLoadLogo, which
     * both run off the main thread, check it once per item, so they stop at the next item rather
     * than at once.
     */
    boolean Cancel=false;

    //SynchroDialog
    String SynchroDialog_Upload_Message_Error1="";
    String SynchroDialog_Upload_Message_Error2="";
    String SynchroDialog_Upload_Message_Success1="";
    String SynchroDialog_Upload_Message_Success2="";
    String Bookmark_fragment_Please_refresh="";
    String ArtistInfo_OK="";
    /**
     * Caches every string the later callbacks need in fields before wiring the two buttons. Toasts
     * shown from dialog listeners and tasks after dismiss() then read these fields and the static
     * context rather than calling getResources().
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        SynchroDialog_synchro_failed_login    =getResources().getString(R.string.SynchroDialog_synchro_failed_login);
        Synchro_dialog_failed      =getResources().getString(R.string.Synchro_dialog_failed);
        //SynchroDialog
        SynchroDialog_Upload_Message_Error1    =getResources().getString(R.string.SynchroDialog_Upload_Message_Error1);
        SynchroDialog_Upload_Message_Error2    =getResources().getString(R.string.SynchroDialog_Upload_Message_Error2);
        SynchroDialog_Upload_Message_Success1  =getResources().getString(R.string.SynchroDialog_Upload_Message_Success1);
        SynchroDialog_Upload_Message_Success2  =getResources().getString(R.string.SynchroDialog_Upload_Message_Success2);
        Bookmark_fragment_Please_refresh       =getResources().getString(R.string.Bookmark_fragment_Please_refresh);
        ArtistInfo_OK                          =getResources().getString(R.string.ArtistInfo_OK);

        Message_processing   = getResources().getString(R.string.Message_processing);
        Message_Loading = getResources().getString(R.string.Message_Loading);
        Message_stations  = getResources().getString(R.string.Message_stations);
        MessageDownloading   = getResources().getString(R.string.Message_Downloading);
        MessageStations    = getResources().getString(R.string.Message_stations);

        // Set before the ProgressDialog is built, because the dialog is created with this context
        // and the DialogBoxStyle theme. The dialog is not shown here; each task's onPreExecute
        // configures and shows it.
        context          =getActivity();
        Stations=new ArrayList<Station>();
        Stations_upload=new ArrayList<Integer>();
        jsonObject=new JSONObject();
        jsonObjectDownload=new JSONObject();
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        View rootView=inflater.inflate(R.layout.dialog_synchro_fragment,null);
        getDialog().setTitle(getResources().getString(R.string.SynchroDialog_favourite));
        button_upload=(Button)rootView.findViewById(R.id.button_upload);
        button_download=(Button)rootView.findViewById(R.id.button_download);
        //Loading
        Title=getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog=getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        Title1=getResources().getString(R.string.SynchroDialog_synchro_Upload);
        MessageDialog1=getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        cancelDialog=getResources().getString(R.string.SynchroDialog_synchro_Cancel);
        // Closes this dialog, snapshots the local ids, then asks a keep/not-keep question whose
        // answer only changes the clear flag sent: yes gives 0 and no gives 1. Both answers then
        // run the same upload and the same 30-second watchdog.
        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
                // Runs on the main thread before the question is shown, so the ids sent are the
                // ones in the table at click time.
                GetDataStations();
                dismiss();

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                try {
                                    // -1 marks that no user is saved. The break then leaves the
                                    // switch without starting the upload task below.
                                    if(Database.GetSavedUserId(context) ==Database.DEFAULT_USER_ID) {
                                        Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                                        break;

                                    }else {
                                        // With stored ids 5 and 9, the body becomes user_id plus
                                        // "StationsId":[5,9] and "clear":0. An empty table gives
                                        // an empty StationsId array.
                                        jsonObject.put("user_id", Database.GetSavedUserId(context));
                                        jsonObject.put("StationsId", GetStationsId());
                                        jsonObject.put("clear", 0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Log.i("JSON","jsonObject:"+jsonObject);
                                // A new task object is created on every answer because an
                                // AsyncTask instance can be executed only once.
                                sendFouvritesToCloud=new SendFouvritesToCloud();
                                sendFouvritesToCloud.execute();
                                // Watchdog: after 30000 ms it cancels the upload if the task is
                                // still RUNNING and closes the progress dialog. A cancelled
                                // AsyncTask does not call onPostExecute, so this Error04 toast is
                                // the only report the user gets in that case.
                                Handler handler=new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public synchronized void run() {
                                        if(sendFouvritesToCloud.getStatus()== AsyncTask.Status.RUNNING){
                                            Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                            sendFouvritesToCloud.cancel(true);
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }

                                        }
                                    }
                                }, 30000L);

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                try {
                                    if(Database.GetSavedUserId(context) ==Database.DEFAULT_USER_ID) {
                                        Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();
                                        break;

                                    }else {
                                        jsonObject.put("user_id", Database.GetSavedUserId(context));
                                        jsonObject.put("StationsId", GetStationsId());
                                        // The only difference from the positive branch is that
                                        // clear is 1 instead of 0.
                                        jsonObject.put("clear", 1);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("JSON",""+jsonObject);
                                sendFouvritesToCloud=new SendFouvritesToCloud();
                                sendFouvritesToCloud.execute();
                                handler=new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public synchronized void run() {
                                        if(sendFouvritesToCloud.getStatus()== AsyncTask.Status.RUNNING){
                                            Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                            sendFouvritesToCloud.cancel(true);
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }

                                        }
                                    }
                                }, 30000L);



                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.dialog_synchro_fragment_download_keep_or_not))
                        .setPositiveButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_no), dialogClickListener).show();

            }
        });
        // Also reads the local ids, because they are sent with the download request. Under the no
        // answer they are read before ClearDatabaseTable runs, so the request still carries the
        // ids that were there at click time.
        button_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                GetDataStations();


                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                if(Database.GetSavedUserId(context) ==Database.DEFAULT_USER_ID) {
                                    Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();

                                }else {
                                    downloadStations=new DownloadStations();
                                    downloadStations.execute();
                                    Handler handler=new Handler();
                                    // The timer only looks at the task's status. The logo thread
                                    // started from onPostExecute is not a task, so this timer
                                    // never stops it.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public synchronized void run() {
                                            if(downloadStations.getStatus()== AsyncTask.Status.RUNNING){
                                                Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                                downloadStations.cancel(true);
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }

                                            }
                                        }
                                    }, 30000L);
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                if(Database.GetSavedUserId(context) ==Database.DEFAULT_USER_ID) {
                                    Toast.makeText(context, SynchroDialog_synchro_failed_login, Toast.LENGTH_SHORT).show();

                                }else {
                                    dialogInterface.dismiss();
                                    // Called on the main thread before the download starts. The
                                    // positive branch skips this call, so there the downloaded
                                    // rows are inserted alongside whatever rows the table already
                                    // holds.
                                    Database.ClearDatabaseTable(context);
                                    downloadStations = new DownloadStations();
                                    downloadStations.execute();
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public synchronized void run() {
                                            if (downloadStations.getStatus() == AsyncTask.Status.RUNNING) {
                                                Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                                downloadStations.cancel(true);
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }

                                            }
                                        }
                                    }, 30000L);

                                }
                                break;
                        }
                    }
                }; new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.SynchroDialog_synchro_Message1))
                        .setPositiveButton(getResources().getString(R.string.btn_yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.btn_no), dialogClickListener).show();

            }
        });


        return  rootView;
    }

    /**
     * Runs on the plain thread started by DownloadStations.onPostExecute, so every dialog change
     * goes through ProgressHandler, a Handler tied to the looper of the thread that built the
     * fragment. For each downloaded station it attaches the bundled R.drawable.logo bitmap, rather
     * than anything fetched from the station's logo field, and inserts the row.
     */
    private void ForceLoadLogo() {
        Log.i("ForceLoadLogo","Loading....");
        //SQLiteDatabase
        stationSqlHelper  =new StationSqlHelper(context);
        // One writable connection serves the whole loop. The finally block closes it whether the
        // loop completes, breaks on Cancel or throws.
        SQLiteDatabase writableDatabase = stationSqlHelper.getWritableDatabase();

        final int TotalStation=Stations.size();
        //Handler
        ProgressHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress(0);
                dialog.setIndeterminate(false);
                // With 12 stations, the message reads Message_Loading + "12" + " " +
                // Message_stations, and the bar restarts at 0 after the download task's own
                // progress.
                dialog.setMessage(Message_Loading + TotalStation + " " + Message_stations);
            }
        });

        try {
            int i;
            int progress;
            Bitmap bitmap = null;
            final int totalStations = Stations.size();

            for (i = 0; i < Stations.size(); i++) {
                final int counter = i;
                // A cancel breaks the loop; the finally still closes the database, and the Cancel
                // check after the try returns before the done state is posted.
                if (Cancel) {
                    break;
                }
                Log.i("ForceLoadLogo", "" + Stations.get(i).name);

                // totalStations is never 0 here, since the loop body runs only when Stations is non-empty.
                // Progress is the share of stations already handled; for example, item 3 of 8
                // gives 3/8*100 = 37. The loop never reports 100; the final post sets it.
                double percentage = ((double) counter / totalStations) * 100;
                progress = (int) percentage;

                final int finalProgress = progress;
                // counter is a final copy, so the posted runnable shows this item's name even if
                // it runs after the loop has moved on.
                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_processing + " " + Stations.get(counter).name);
                        dialog.setProgress(finalProgress);

                    }
                });


                bitmap = null;
                Log.i("ForceLoadLogo", "" + Stations.get(i).logo);

                try {
                    // Decoded once per station, so each Station gets its own Bitmap. If decoding
                    // yields null or throws, StationLogo is null, the compress call in
                    // InsertDataIntoLocalDataBase throws, and that station is logged and not
                    // inserted.
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                }

                //Set Logo for the station
                Stations.get(i).StationLogo = bitmap;

                //Inserting data in the Database
                InsertDataIntoLocalDataBase(writableDatabase, Stations.get(i));

            }
        }catch (Exception ex){
            // Any other exception ends the method without the done state, leaving the dialog as it
            // was last updated.
            return;
        }finally {
            writableDatabase.close();
        }
        // Reached after the finally has closed the database; on cancel no done state is posted.
        if (Cancel) {
            return;
        }

        //Done
        ProgressHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setIndeterminate(false);
                // The negative button keeps the cancel listener set by DownloadStations. Pressing
                // it, now labelled OK, sets Cancel, calls cancel on the already finished task and
                // dismisses the dialog.
                Button btnNegative = dialog .getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNegative.setText(ArtistInfo_OK);
                btnNegative.invalidate();
                dialog                 .setTitle(SynchroDialog_Upload_Message_Success1);
                dialog                 .setMessage(Bookmark_fragment_Please_refresh);
                // Progress reaches 100 only here, after every station has been handled; the
                // setCancelable(true) below also lets Back close the dialog.
                dialog                 .setProgress(100);
                dialog                 .setCancelable(true);
                // Toasts must be shown from the main thread
                Toast.makeText(context, SynchroDialog_Upload_Message_Success1, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the station's fields into one row of the station table, adding inserted_at and the
     * logo as PNG bytes. Any exception, such as one from a null StationLogo, is logged and that
     * station is not inserted. The caller passes an open writable database and closes it itself.
     */
    private void InsertDataIntoLocalDataBase(SQLiteDatabase sqLiteDatabase, Station station) {

        try{
            Timestamp timestamp;
            ByteArrayOutputStream stream;
            int id_download;
            String station_code,name,slogan,frequency,band,url,twitter_id,logo;
            String location,description,email,phone,mailing_address,language,language_id;
            String genre_id,genre_name,region_id,tz,tz_offset,content_classification;
            int link_id;
            String listen_url,bitrate,media_type,is_direct;

            Date date = new Date();
            timestamp = new Timestamp(date.getTime());
            byte[] byteArray;


            id_download=station.StationId;
            station_code=station.station_code;
            name=station.name;
            slogan=station.slogan;
            frequency=station.frequency;
            band=station.band;
            url=station.url;
            twitter_id=station.twitter_id;
            logo=station.logo;
            location=station.location;
            description=station.description;
            email=station.email;
            phone=station.phone;
            mailing_address=station.mailing_address;
            language=station.language;
            language_id=station.language_id;
            genre_id=station.genre_id;
            genre_name=station.genre_name;
            region_id=station.region_id;
            tz=station.tz;
            tz_offset=station.tz_offset;
            content_classification=station.content_classification;
            link_id=station.link_id;
            listen_url=station.listen_url;
            bitrate=station.bitrate;
            media_type=station.media_type;
            is_direct=station.is_direct;

            stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the bytes produced.
            station.StationLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteArray = stream.toByteArray();
            ContentValues values       = new ContentValues();
            values.put("id", id_download);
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

            // Milliseconds since the epoch, taken from the Date built at the start of this call.
            values.put("inserted_at", timestamp.getTime());
            values.put("StationLogo", byteArray);


            // description is the null-column hack, used only when values is empty. insert returns
            // -1 on failure instead of throwing, so a row the database rejects produces no log
            // line here.
            sqLiteDatabase.insert("station", "description", values);

        }catch (Exception ex){
           Log.i("Exception:InsertData",ex.getMessage());
        }

    }

    /**
     * Opens its own connection and appends the int in column index 24 of every row to
     * Stations_upload, then closes the cursor and the database. A query with null columns returns
     * the table's columns in table order, so index 24 is the 25th column. The list is appended to,
     * not cleared, so each call adds one id per row.
     */
    public void GetDataStations(){
        Log.i("GetDataStations","CALLED");
        stationSqlHelper  =new StationSqlHelper(context);
        sqLiteDatabase    = stationSqlHelper.getWritableDatabase();
        //Cursor
        Cursor cursor = sqLiteDatabase.query("station", null,null,null, null, null, null);
        while (cursor.moveToNext()) {

            int IDStation         = cursor.getInt(24);
            Log.i("LoadIDFavouriteStation", " "+ IDStation);
            Stations_upload.add(IDStation);
        }
        cursor.close();
        sqLiteDatabase.close();
    }

    /**
     * Copies Stations_upload into a JSONArray in list order; an empty list yields [], and
     * duplicate ids are kept.
     */
    private JSONArray GetStationsId() {
        JSONArray idstations = new JSONArray();
        for (int id : Stations_upload) {
            idstations.put(id);
        }
        Log.e("GetStationsId", ""+idstations);
        return idstations;
    }
//Async TASK
    private class SendFouvritesToCloud extends AsyncTask<Void, Void, Void> {
        /**
         * Result flags set in doInBackground and read in onPostExecute in this order: no server,
         * then a maintenance message, then a parse error.
         */
        boolean ErrorParsing=false;
        boolean TestConnection=true;
        String Message;
        /**
         * Uses a spinner with no numbers. Its cancel button cancels this task and closes the
         * dialog without a toast, and onPostExecute then does not run.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Message="";
            dialog.setTitle(Title1);
            dialog.setMessage(MessageDialog1);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    sendFouvritesToCloud.cancel(true);
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }
            });
            dialog.show();
            Log.i("preexecute","WAIT.......");

        }

        //------------------------------------------------
        protected Void doInBackground(Void... arg0) {
          // The steps run in order and stop at the first failure: server reachability, then
          // maintenance text (any non-empty string stops), then the "synchro" request carrying
          // jsonObject. A null reply or any thrown exception sets ErrorParsing; the reply's
          // contents are only checked in onPostExecute.
          try{
              TestConnection=Database.IsServerAlive(Database.StationsFavouriteUrl,Database.PORT);
              if(!TestConnection){
                  return null;
              }
              Message=Database.CheckMaintenance(Database.StationsSearch2);

              if(Message.length()>0){
                  return null;
              }

              jObj = Database.SendJsonObject(Database.StationsSynchroUrl, "synchro", jsonObject);
              Log.i("doInBackground--->",""+jObj);
              if(jObj==null){
                  Log.i("doInBackground",""+jObj);
                  ErrorParsing=true;
                  return null;
              }
          }catch (Exception e){
              ErrorParsing=true;
              Log.i("errorrr",""+e.getMessage());
          }
            return null;
        }

        /**
         * Dismisses the dialog first, then shows one toast chosen by the first case that matches:
         * no server (Error02), maintenance text, parse error (Error03), unreadable Result
         * (Error02), or the server's Code.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // dismiss the dialog once done
            if (dialog != null) {
                dialog.dismiss();
            }

            if(!TestConnection){
                Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
                return;
            }

            if(Message.length()>0){
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                return;
            }

            Log.i("onPostExecute","Done");


                //Checking if there is error or not
                if(ErrorParsing){
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                }else {

                    // Result stays null only when reading it threw a JSONException; in that case
                    // Error02 is shown.
                    String Result = null,Code = null;
                    try {
                        Log.e("jObj",""+jObj);
                        Result = jObj.getString("Result").toString();
                        Code = jObj.getString("Code").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (Result == null) {
                        Toast.makeText(context, Database.Error02, Toast.LENGTH_LONG).show();
                    } else {
                        String Message = "";
                        // Code picks the text: -2 gives Error1, -1 gives Error2 and 1 gives the
                        // success text. Any other code leaves this local Message, which hides the
                        // task's field, empty, so an empty toast is shown.
                        if(Code.equals("-2"))
                        {
                            Message = SynchroDialog_Upload_Message_Error1;
                        }
                        if(Code.equals("-1"))
                        {
                            Message = SynchroDialog_Upload_Message_Error2;
                        }
                        if(Code.equals("1")) {
                            // Count defaults to "0" when it cannot be read; a Count of 7 gives
                            // Success1 + " 7 " + Success2.
                            String Count = "0";
                            try {
                                Count = jObj.getString("Count").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Message = SynchroDialog_Upload_Message_Success1 + " " + Count + " " + SynchroDialog_Upload_Message_Success2;
                            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(context,Message, Toast.LENGTH_LONG).show();
                        }

                    }


                }

        }
    }
    //Download the favourite stations from the cloud
    private class DownloadStations extends AsyncTask<Void, Integer, Void> {
        /**
         * The same three flags as the upload task, read in the same order in onPostExecute.
         */
        boolean ErrorParsing=false;
        boolean TestConnection=true;
        String Message;
        /**
         * Shows a horizontal bar that stays indeterminate until the station count is known.
         * setCancelable(false) leaves the cancel button as the only way out. Besides cancelling
         * the task, that button sets the shared Cancel flag, so a running ForceLoadLogo stops too.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Message="";
            dialog.setTitle(Title);
            dialog.setMessage(MessageDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Cancel=true;
                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                    downloadStations.cancel(true);
                }
            });
            dialog.show();
            Log.i("preexecute Stations","WAIT.......");

        }

        /**
         * Receives the values passed to publishProgress in doInBackground and applies them on the
         * main thread.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            dialog.setProgress(values[0]);
        }

        //------------------------------------------------
        protected Void doInBackground(Void... arg0) {
            // Runs the same reachability and maintenance checks as the upload. It then sends
            // user_id and the ids read by GetDataStations as a "synchroDownload" request and
            // expects a "Station" array in the reply.
            try{

                JSONArray jsonArray;
                JSONObject jsonStation = null;

                //TestConnection
                TestConnection=Database.IsServerAlive(Database.StationsFavouriteUrl,Database.PORT);
                if(!TestConnection){
                    return null;
                }
                Message=Database.CheckMaintenance(Database.StationsSearch2);

                if(Message.length()>0){
                    return null;
                }

                // Filled on the worker thread, so it uses the ids in Stations_upload at the moment
                // the task runs.
                jsonObjectDownload.put("user_id", Database.GetSavedUserId(context));
                jsonObjectDownload.put("StationsId", GetStationsId());

                jObj=Database.SendJsonObject(Database.StationsFavouriteUrl, "synchroDownload", jsonObjectDownload);

                if(jObj==null){
                    ErrorParsing=true;
                    Log.i("Error", "Error JSON");
                    return null;
                }
                jsonArray      = jObj.getJSONArray("Station");
                final int TotalStation=jsonArray.length();
                // Posted to the main thread, where ProgressDialog changes must happen; this also
                // switches the bar from indeterminate to a percentage.
                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(MessageDownloading+TotalStation+" "+MessageStations);
                    }
                });


                for(int i=0;i<TotalStation;i++){

                    // Checked before each station. A cancel returns with the stations parsed so
                    // far left in Stations, and since a cancelled task skips onPostExecute,
                    // nothing is inserted.
                    if (Cancel) {
                        return null;
                    }
                    double count=i;
                    double total=TotalStation;
                    // Progress is shifted by one so the first item shows 1 rather than 0; 4
                    // stations give 1, 26, 51 and 76.
                    double percentage=(count/total*100);
                    publishProgress((int)percentage+1);
                    // Getting JSON Array node
                    jsonStation = jsonArray.getJSONObject(i);

                    Log.e("jsonCountry",""+jsonStation);
                    // Each getInt or getString throws if its key is missing. That ends the whole
                    // loop through the outer catch and sets ErrorParsing, while the stations
                    // already added stay in Stations.
                    int id             = jsonStation.getInt   ("id");
                    String station_code= jsonStation.getString("station_code");
                    String name        = jsonStation.getString("name");
                    String slogan      = jsonStation.getString("slogan");
                    String frequency   = jsonStation.getString("frequency");
                    String band        = jsonStation.getString("band");
                    String url         = jsonStation.getString("url");
                    String twitter_id  = jsonStation.getString("twitter_id");
                    String logo        = jsonStation.getString("logo");

                    String location    = jsonStation.getString("location");
                    // countryCode and region_name go into the Station constructor, but
                    // InsertDataIntoLocalDataBase does not write them to the table.
                    String countryCode = jsonStation.getString("countryCode");
                    String description = jsonStation.getString("description");
                    String email       = jsonStation.getString("email");
                    String phone       = jsonStation.getString("phone");
                    String mailing_address=jsonStation.getString("mailing_address");

                    String language    = jsonStation.getString("language");
                    String language_id = jsonStation.getString("language_id");

                    String genre_id    = jsonStation.getString("genre_id");
                    String genre_name  = jsonStation.getString("genre_name");
                    String region_id   = jsonStation.getString("region_id");
                    String region_name = jsonStation.getString("region_name");
                    String tz          = jsonStation.getString("tz");

                    String tz_offset   = jsonStation.getString("tz_offset");
                    String content_classification = jsonStation.getString("content_classification");

                    // Get Listen_URL
                    JSONArray listen = jsonStation.getJSONArray("listen");
                    String listen_url;
                    for(int j=0;j<listen.length();j++) {
                        JSONObject listen1 = listen.getJSONObject(j);
                        int link_id = listen1.getInt("link_id");
                        listen_url  = listen1.getString("listen_url");

                        //To decrypt URL
                        listen_url  = Security.decrypt(listen_url, "CHANGE_ME_KEY_16");
                        String bitrate     = listen1.getString("bitrate");
                        String media_type  = listen1.getString("media_type");
                        String is_direct   = listen1.getString("is_direct");


                        Log.i("listen_url",""+listen_url);
                        Station station;
                        station = new Station(id, station_code, name, slogan, frequency, band, url, twitter_id, logo, location,
                                countryCode, description, email, phone, mailing_address,
                                language,language_id ,genre_id , genre_name,
                                region_id,region_name,tz ,tz_offset,
                                content_classification,link_id,listen_url,bitrate,
                                media_type, is_direct,null);
                        // The last constructor argument, the bitmap, is null here; ForceLoadLogo
                        // assigns StationLogo before inserting.
                        Stations.add(station);
                    }
                  }
            }catch (Exception e){
                ErrorParsing=true;
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the main thread after parsing and mirrors the upload task's checks with two
         * differences. A parse error finishes the hosting activity. Success hands Stations to
         * ForceLoadLogo on a new thread and leaves the progress dialog open for it.
         */
        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);

                Log.i("onPostExecute station", "Done:"+Stations.size());
                Log.i("Downloading LOGO", "STARTING...."+TestConnection);

                // This network check only shows Error01 and does not return, so the checks below
                // still run.
                if(!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))){
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                }

                // A failed connection or a maintenance message ends the task here, before
                // ForceLoadLogo is started.
                if(!TestConnection){
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(Message.length()>0){
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    return;
                }

                //Checking if there is error or not
                if(ErrorParsing){
                    // After a parse error, the activity behind context is finished, not just this
                    // dialog.
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    ((Activity) context).finish();
                }else {
                    // ForceLoadLogo does bitmap decoding and database inserts, so it runs on its
                    // own thread rather than on the main thread that runs onPostExecute.
                    final Thread thread = new Thread() {
                        @Override
                        public void run() {
                            ForceLoadLogo();
                        }
                    };
                    thread.start();
                }

            }catch (Exception ex){
            }

        }
    }//End Download

}
