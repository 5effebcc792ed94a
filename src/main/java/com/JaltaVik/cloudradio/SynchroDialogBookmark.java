/*
 * Synchronises the local bookmark table with a server from a small dialog that has an upload
 * button and a download button. Upload reads every row of the bookmark table into AllSongs, wraps
 * the text fields with the saved user id and a clear flag into jsonObject, and posts it in
 * SendBookMarkedToCloud. Download fetches the user's bookmarks as JSON in DownloadBookmarks and
 * may empty the local table. A plain thread then fetches each artwork and inserts the rows one by
 * one. Both flows share the ProgressDialog field, the AllSongs list and the Cancel flag, and each
 * is cut off by a delayed check if it is still running after 30 or 60 seconds.
 */
package com.JaltaVik.cloudradio;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchroDialogBookmark extends DialogFragment {

    /**
     * Static so that the static OpenHttpGETConnection can show a toast; it holds the hosting
     * activity set in onCreateView, and every helper here uses it for databases, resources and
     * toasts.
     */
    static Context context;
    /**
     * Page number passed to Database.getJson when downloading; nothing in this class changes it
     * from 1.
     */
    static int Page = 1;
    /**
     * Working list shared by both flows. Upload fills it from the local table, download fills it
     * from the server response, and ForceLoadLogo walks it to attach artwork and insert rows.
     */
    List<Bookmark> AllSongs;

    String ArtistInfo_OK, Message_processing, Message_Loading, Message_bookmark;

    /**
     * Last server response, written by the background step of either task and read in that task's
     * onPostExecute.
     */
    JSONObject jObj = null;
    String Title, Title1;
    String MessageDialog, MessageDialog1, cancelDialog;
    Button button_upload_bookmark, button_download_bookmark;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Upload payload, built in the confirmation listener before SendBookMarkedToCloud runs; the
     * task's background step sends this same object. Since it is reused, a later upload on the
     * same instance replaces the keys put earlier.
     */
    JSONObject jsonObject;
    SendBookMarkedToCloud sendBookMarkedToCloud;
    /**
     * One progress dialog reused by both tasks. Each onPreExecute reconfigures its title, style
     * and cancel button before showing it, and the timeout runnables and ForceLoadLogo dismiss or
     * update it.
     */
    ProgressDialog dialog = null;
    DownloadBookmarks downloadBookmarks;
    /**
     * Set by the progress dialog's cancel button; the parse loop in DownloadBookmarks and the
     * artwork loop in ForceLoadLogo both stop once it is true.
     */
    boolean Cancel = false;
    /**
     * Bound to the looper of the thread that creates the fragment, so Runnables posted to it from
     * doInBackground and from the loader thread change the dialog on that thread instead of the
     * background one.
     */
    private Handler ProgressHandler = new Handler();

    /**
     * Localized texts loaded in onCreateView; the upload result toasts and the final loading
     * screen are assembled from them.
     */
    String SynchroDialog_Upload_Message_Error1 = "", SynchroDialog_Upload_Message_Error2 = "", SynchroDialog_Upload_Message_Success1 = "",
            SynchroDialog_Upload_Message_Success2 = "", Bookmark_fragment_Please_refresh = "";

    /**
     * Loads all strings, creates the progress dialog against the activity and wires the two
     * buttons. Each button first dismisses this fragment and then asks a yes/no question, and the
     * answer picks the variant of the flow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SynchroDialog_Upload_Message_Error1 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error1);
        SynchroDialog_Upload_Message_Error2 = getResources().getString(R.string.SynchroDialog_Upload_Message_Error2);
        SynchroDialog_Upload_Message_Success1 = getResources().getString(R.string.SynchroDialog_Upload_Message_Success1);
        SynchroDialog_Upload_Message_Success2 = getResources().getString(R.string.SynchroDialogBookmark_Upload_Message_Success2);
        Bookmark_fragment_Please_refresh = getResources().getString(R.string.Bookmark_fragment_Please_refresh);
        ArtistInfo_OK = getResources().getString(R.string.ArtistInfo_OK);
        Message_processing = getResources().getString(R.string.Message_processing);
        Message_Loading = getResources().getString(R.string.Message_Loading);
        Message_bookmark = getResources().getString(R.string.Message_bookmark);

        View view = inflater.inflate(R.layout.activity_synchro_dialog_bookmark, null);
        // Must be set before the progress dialog is created and before any listener or task reads
        // the static context.
        context = getActivity();

        AllSongs = new ArrayList<Bookmark>();
        jsonObject = new JSONObject();
        Title = (String) getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog = (String) getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        Title1 = (String) getResources().getString(R.string.dialog_synchro_fragment_uploading);
        MessageDialog1 = (String) getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        cancelDialog = getResources().getString(R.string.SynchroDialog_synchro_Cancel);
        // Created once per view; both tasks configure and show this same instance.
        dialog = new ProgressDialog(context);

        button_upload_bookmark = (Button) view.findViewById(R.id.button_upload_bookmark);
        button_download_bookmark = (Button) view.findViewById(R.id.button_download_bookmark);
        getDialog().setTitle(getResources().getString(R.string.SynchroDialog_bookmark));
        button_upload_bookmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The chooser closes before the confirmation appears; everything after this uses
                // context and the progress dialog, not this fragment's view.
                SynchroDialogBookmark.this.dismiss();

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Runs for either answer and reloads AllSongs from the bookmark table, so
                        // GetBookMarked sends the current rows. It runs even when the user id
                        // check below then stops the upload.
                        LoadSongBookmark(context);
                        switch (which) {
                            // The positive "keep" answer sends clear 0; the negative branch sends
                            // the same payload with clear 1. What the flag changes is decided by
                            // the server.
                            case DialogInterface.BUTTON_POSITIVE:

                                //sending clear instruction
                                try {

                                    // -1 means no saved user. The break leaves the switch, so
                                    // neither the task nor the timeout check is started.
                                    if (Database.GetSavedUserId(context) == -1) {
                                        Toast.makeText(context, context.getResources().getString(R.string.Synchro_dialog_failed), Toast.LENGTH_SHORT).show();
                                        break;
                                    }

                                    jsonObject.put("user_id", Database.GetSavedUserId(context));
                                    jsonObject.put("Songs", GetBookMarked());
                                    jsonObject.put("clear", 0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("JSON", "" + jsonObject);

                                // A new task on each upload, because an AsyncTask instance can be
                                // executed only once.
                                sendBookMarkedToCloud = new SendBookMarkedToCloud();
                                sendBookMarkedToCloud.execute();
                                //test connection timeout after 30 sec
                                Handler handler = new Handler();
                                // After 30 s, if the upload is still running, it is cancelled and
                                // the progress dialog is closed with the Error04 toast; if it
                                // already finished, the runnable does nothing. A cancelled
                                // AsyncTask does not call onPostExecute, so no result toast
                                // follows.
                                handler.postDelayed(new Runnable() {

                                    public synchronized void run() {

                                        if (sendBookMarkedToCloud.getStatus() == AsyncTask.Status.RUNNING) {

                                            Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                            sendBookMarkedToCloud.cancel(true);
                                            SynchroDialogBookmark.this.dialog.dismiss();
                                            Log.e("downloadStations.cancel(true);", "CANCELLED");
                                        }
                                    }
                                }, 30000);
                                break;

                            // -2 is the value of DialogInterface.BUTTON_NEGATIVE, the "keep no"
                            // answer.
                            case -2:
                                try {
                                    if (Database.GetSavedUserId(context) == -1) {
                                        Toast.makeText(context, context.getResources().getString(R.string.Synchro_dialog_failed), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    jsonObject.put("user_id", Database.GetSavedUserId(context));
                                    jsonObject.put("Songs", GetBookMarked());
                                    // The only difference from the positive branch: clear is 1
                                    // instead of 0.
                                    jsonObject.put("clear", 1);
                                    Log.e("jsonObject", "" + jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("JSON", "" + jsonObject);

                                sendBookMarkedToCloud = new SendBookMarkedToCloud();
                                sendBookMarkedToCloud.execute();
                                //test connection timeout after 30 sec
                                Handler handler2 = new Handler();
                                // Same 30 s cut-off as the positive branch, checking the task just
                                // started.
                                handler2.postDelayed(new Runnable() {

                                    public synchronized void run() {

                                        if (sendBookMarkedToCloud.getStatus() == AsyncTask.Status.RUNNING) {

                                            Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                            sendBookMarkedToCloud.cancel(true);
                                            SynchroDialogBookmark.this.dialog.dismiss();
                                            Log.e("downloadStations.cancel(true);", "CANCELLED");
                                        }
                                    }
                                }, 30000);
                                break;

                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.dialog_synchro_bookmark_keep_or_not))
                        .setPositiveButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_yes), dialogClickListener)
                        .setNegativeButton(getResources().getString(R.string.dialog_synchro_bookmark_keep_no), dialogClickListener).show();

            }
        });

        button_download_bookmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SynchroDialogBookmark.this.dismiss();
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Positive answer: ClearLocal stays false on the new task.
                            case DialogInterface.BUTTON_POSITIVE:

                                // No saved user (-1) stops here with a login toast, before any
                                // task is created.
                                if (Database.GetSavedUserId(context) == -1) {
                                    Toast.makeText(context, context.getResources().getString(R.string.SynchroDialog_synchro_failed_login), Toast.LENGTH_SHORT).show();
                                    break;

                                } else {
                                    downloadBookmarks = new DownloadBookmarks();
                                    downloadBookmarks.execute();
                                    //test connection timeout after 60 sec
                                    Handler handler = new Handler();
                                    // Covers only the task itself, meaning the server check, the
                                    // maintenance check and the JSON fetch. The artwork thread
                                    // started from onPostExecute runs outside this limit.
                                    handler.postDelayed(new Runnable() {
                                        public synchronized void run() {
                                            if (downloadBookmarks.getStatus() == AsyncTask.Status.RUNNING) {
                                                Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                                downloadBookmarks.cancel(true);
                                                SynchroDialogBookmark.this.dialog.dismiss();
                                                Log.e("downloadStations.cancel(true);", "CANCELLED");
                                            }
                                        }
                                    }, 60000);
                                }
                                break;

                            case -2:
                                if (Database.GetSavedUserId(context) == -1) {
                                    Toast.makeText(context, context.getResources().getString(R.string.SynchroDialog_synchro_failed_login), Toast.LENGTH_SHORT).show();
                                    break;

                                } else {
                                    // This is the confirmation alert passed to onClick, not the
                                    // progress dialog field. The local table is emptied once the
                                    // download succeeds, so "No" replaces the local bookmarks. "Yes"
                                    // inserts the downloaded rows next to the existing ones.
                                    dialog.dismiss();
                                    downloadBookmarks = new DownloadBookmarks();
                                    // Must be set before execute so that onPostExecute sees it.
                                    // The table is emptied only when Success is also true, so a
                                    // cancelled or failed download leaves local bookmarks in
                                    // place.
                                    downloadBookmarks.ClearLocal = true;
                                    downloadBookmarks.execute();
                                    //test connection timeout after 60 sec
                                    Handler handler = new Handler();
                                    // Same 60 s cut-off as the positive branch; cancelling here
                                    // also skips onPostExecute, so the table is not cleared.
                                    handler.postDelayed(new Runnable() {
                                        public synchronized void run() {
                                            if (downloadBookmarks.getStatus() == AsyncTask.Status.RUNNING) {
                                                Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
                                                downloadBookmarks.cancel(true);
                                                SynchroDialogBookmark.this.dialog.dismiss();
                                                Log.e("downloadStations.cancel(true);", "CANCELLED");
                                            }
                                        }
                                    }, 60000);
                                }
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The button labels here are literal strings, while the upload confirmation takes
                // its labels from resources.
                builder.setMessage(getResources().getString(R.string.SynchroDialog_synchro_Message1))
                        .setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();

            }
        });

        return view;
    }

    /**
     * Rebuilds AllSongs from the bookmark table, newest first by the date column. Columns are read
     * by position: 1 song name, 2 server name, 3 station code, 4 artwork link, 5 artwork blob, 6
     * date; column 0 is not read. The database is opened and closed within the call, and an empty
     * table leaves AllSongs empty.
     */
    private void LoadSongBookmark(Context context) {
        Bookmark Item;
        Log.i("LoadIDFavouriteStation", "CALLED");
        if (AllSongs.size() > 0)
            AllSongs.clear();
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, "date DESC");

        while (cursor.moveToNext()) {
            String Song_name = cursor.getString(1);
            String Server_name = cursor.getString(2);
            String StationCode = cursor.getString(3);
            String artwork_link = cursor.getString(4);
            Bitmap _artwork = null;

            // A NULL blob, undecodable bytes or running out of memory all leave the bitmap null;
            // the row is still added to the list.
            byte[] artwork = cursor.getBlob(5);

            try {
                if (artwork != null) {
                    _artwork = BitmapFactory.decodeByteArray(artwork, 0, artwork.length);
                }
            } catch (OutOfMemoryError ex) {

                ex.printStackTrace();

            } catch (Exception e) {

            }

            String Date = cursor.getString(6);
            Item = new Bookmark(Song_name, Server_name, StationCode, artwork_link, _artwork, Date);
            Log.i("LoadSongHistory", "" + Song_name);
            AllSongs.add(Item);
        }
        // Both are closed before returning, so each call opens a fresh helper.
        cursor.close();
        sqLiteDatabase.close();
        Log.e("LoadSongBookmark", "" + AllSongs.size());

    }

    /**
     * Serialises AllSongs into one object per bookmark with only the four text fields; the artwork
     * bitmap and date stay local. For example, two loaded bookmarks give an array of two objects,
     * and an empty list gives []. It reflects only what LoadSongBookmark last loaded.
     */
    private JSONArray GetBookMarked() throws JSONException {
        JSONArray arr = new JSONArray();

        for (Bookmark S : AllSongs) {
            JSONObject singleSong = new JSONObject();
            singleSong.put("song_name", S.Song_name);
            singleSong.put("server_name", S.Server_name);
            singleSong.put("station_code", S.Station_code);
            singleSong.put("artwork_link", S.artwork_link);
            arr.put(singleSong);
        }
        return arr;
    }

    /**
     * Runs on the Loader thread started by DownloadBookmarks.onPostExecute. For each downloaded
     * bookmark it fetches the artwork, stores the bitmap on the item and inserts the row. It posts
     * progress through ProgressHandler so the dialog is never touched from this thread. One
     * database connection is held for the whole loop and closed in finally.
     */
    private void ForceLoadLogo() {
        Log.i("ForceLoadLogo", "Loading....");
        stationSqlHelper = new StationSqlHelper(context);
        SQLiteDatabase sqLiteDatabase = stationSqlHelper.getWritableDatabase();
        final int TotalStation = AllSongs.size();
        ProgressHandler.post(new Runnable() {
            public void run() {
                dialog.setProgress(0);
                dialog.setIndeterminate(false);
                dialog.setTitle(Message_Loading + TotalStation + " " + Message_bookmark);
            }
        });
        try {
            int Total = AllSongs.size();
            for (int i = 0; i < Total && !Cancel; i++) {

                Log.i("ForceLoadLogo", "" + AllSongs.get(i).Song_name);

                final int counter = i;
                // Progress is the share of items done before this one. With Total 4, items 0 to 3
                // show 0, 25, 50 and 75, and the final post sets 100.
                final int progress = (int) (((double) i / Total) * 100);

                ProgressHandler.post(new Runnable() {
                    public void run() {


                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_processing + " " + AllSongs.get(counter).Song_name);
                        dialog.setProgress(progress);
                    }
                });
                String GetStationLogoUrl = AllSongs.get(i).artwork_link;
                Log.i("ForceLoadLogo", "" + GetStationLogoUrl);
                // execute().get() blocks this thread until the image task returns, so downloads
                // and inserts happen strictly one after another in list order. A failed download
                // yields null, and the row is then inserted without artwork.
                Bitmap bb = (Bitmap) (new SynchroDialogBookmark.DownloadStationLogo()).execute(GetStationLogoUrl).get();
                AllSongs.get(i).artwork = bb;
                InsertDataIntoLocalDatabaseSongs(sqLiteDatabase, AllSongs.get(i));
            }
            // Posted whether the loop reached the end or was stopped by Cancel. It turns the
            // cancel button into an OK button and makes the dialog dismissible.
            ProgressHandler.post(new Runnable() {
                public void run() {
                    dialog.setIndeterminate(false);
                    Button b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    b.setText(ArtistInfo_OK);
                    dialog.setTitle(SynchroDialog_Upload_Message_Success1);
                    dialog.setMessage(Bookmark_fragment_Please_refresh);
                    dialog.setProgress(100);
                    dialog.setCancelable(true);


                }
            });
        } catch (Exception e1) {

        } finally {
            sqLiteDatabase.close();
        }
    }

    /**
     * Writes one row into bookmark with the four text fields, the date as text, and the artwork as
     * PNG bytes or NULL. It uses the connection passed in, so the caller opens and closes it.
     * insert returns the new row id or -1, and only a positive id is logged.
     */
    private void InsertDataIntoLocalDatabaseSongs(SQLiteDatabase sqLiteDatabase, Bookmark song) {
        try {
            ContentValues contentValues = new ContentValues();
            ByteArrayOutputStream stream;
            if (song.artwork != null) {
                Bitmap defaultLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);

                stream = new ByteArrayOutputStream();
                if (song.artwork == null) {
                    song.artwork = defaultLogo;
                }
                // PNG is lossless, so the quality value 100 does not change the bytes; the whole
                // bitmap is stored in the blob.
                song.artwork.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] ByteArray = stream.toByteArray();
                contentValues.put("song_name", song.Song_name);
                contentValues.put("server_name", song.Server_name);
                contentValues.put("station_code", song.Station_code);
                contentValues.put("artwork_link", song.artwork_link);
                contentValues.put("artwork", ByteArray);
            } else {
                contentValues.put("song_name", song.Song_name);
                contentValues.put("server_name", song.Server_name);
                contentValues.put("station_code", song.Station_code);
                contentValues.put("artwork_link", song.artwork_link);
                contentValues.putNull("artwork");
            }
            // String concatenation stores the text form of Date; a null Date becomes the text
            // "null". For downloaded items this is the Timestamp string created while parsing.
            contentValues.put("date", "" + song.Date);
            long inserted = sqLiteDatabase.insert("bookmark", null, contentValues);

            if (inserted > 0) {
                Log.i("InsertDataIntoLocalDataBase(SONGS):" + song.Song_name, "SUCCCESSSSS");
            }


        } catch (OutOfMemoryError ex) {

            ex.printStackTrace();

        }
        catch (Exception e) {
            Toast.makeText(context, getResources().getString(R.string.Synchro_dialog_failed2), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches an image over HTTP and decodes it at half width and half height (inSampleSize 2).
     * For example, a 600x400 source becomes 300x200, a quarter of the pixels. Any failure,
     * including a null stream or running out of memory, returns null instead of throwing.
     */
    private Bitmap DownloadImage(String URL) {
        Bitmap bitmap = null;
        try {
            InputStream in = OpenHttpGETConnection(URL);
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                in.close();

            } else {
                throw new Exception("DownloadImage:Network is down");
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            Log.d("Exception: DownloadImage", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Static, so it relies on the static context for its error toast. Connecting and reading each
     * time out after 10 s. It returns the response body stream, or null after showing Error04 on
     * any exception, and the caller must close the stream.
     */
    public static InputStream OpenHttpGETConnection(String url) {
        InputStream inputStream = null;
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
            HttpConnectionParams.setSoTimeout(httpParameters, 10000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            inputStream = httpResponse.getEntity().getContent();
            if (inputStream == null) {
                throw new Exception("OpenHttpGETConnection:Network is down");
            }

        } catch (Exception e) {
            Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();
            Log.d("InputStream", e.getLocalizedMessage());
        }

        return inputStream;
    }

    /**
     * Wraps DownloadImage in an AsyncTask so that ForceLoadLogo can start it and wait on get();
     * only url[0] is used, and its callbacks only log.
     */
    private class DownloadStationLogo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... url) {
            Log.i("doInBackground StationLogo", url[0]);
            return DownloadImage(url[0]);
        }

        @Override
        protected void onPreExecute() {
            Log.i("preexecute DownloadStationLogo", "WAIT.......");
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Log.i("onPostExecute", "Downloadig Done");
        }
    }

    /**
     * Fetches the saved user's bookmarks into AllSongs and hands them to ForceLoadLogo. Flags set
     * in doInBackground are read in onPostExecute to choose the outcome: ErrorParsing finishes the
     * activity; otherwise the table is cleared when ClearLocal and Success are both true, and the
     * artwork thread starts.
     */
    private class DownloadBookmarks extends AsyncTask<Void, Integer, Void> {
        /**
         * TestConnection starts true and is overwritten by the server check. ClearLocal is set by
         * the caller before execute. Success becomes true only when the whole array was read
         * without Cancel.
         */
        boolean ErrorParsing = false, TestConnection = true, ClearLocal = false, Success = false;
        String Message = "";

        @Override
        protected void onPreExecute() {


            dialog.setTitle(Title);
            dialog.setMessage(MessageDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            // The cancel button sets Cancel so the loops stop, then cancels the task. A cancelled
            // AsyncTask does not call onPostExecute, so neither the clear nor the artwork loading
            // happens.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Cancel = true;
                    dialog.dismiss();
                    downloadBookmarks.cancel(true);
                }
            });
            dialog.show();

            Log.i("preexecute Stations", "WAIT.......");
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The maintenance check and the fetch run only when the server answers. If it does
                // not, all flags except TestConnection stay at their defaults.
                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (TestConnection) {
                    //  retreive maintenance message from server
                    Message = Database.CheckMaintenance(Database.StationsSearch2);

                    // A non-empty maintenance message skips the fetch entirely; onPostExecute
                    // shows it as a toast.
                    if ((Message.length() > 0)) {

                    } else {
                        // The user id is encrypted with Security.encrypt before being sent,
                        // together with the static Page.
                        jObj = Database.getJson(Database.BookmarksUrl, "user_id", Security.encrypt(Long.toString(Database.GetSavedUserId(context)), "YOUR_16_CHAR_KEY"), Page);
                        // if json error occur
                        if (jObj == null) {
                            ErrorParsing = true;
                            Log.i("Error", "Error JSON");
                        }
                        // if no json error occur we are going to parse json result
                        else {

                            JSONArray Station_array = jObj.getJSONArray("bookmarks");
                            final int TotalStation = Station_array.length();
                            ProgressHandler.post(new Runnable() {
                                public void run() {

                                    dialog.setIndeterminate(false);
                                    dialog.setMessage(Message_Loading + TotalStation + " " + Message_bookmark);
                                }
                            });
                            // publishProgress adds 1 to the share already done. With 4 entries it
                            // publishes 1, 26, 51 and 76, so the bar moves even for the first
                            // item.
                            for (int i = 0; i < TotalStation && !Cancel; i++) {
                                int progress = (int) (((double) i / TotalStation) * 100);
                                publishProgress(progress + 1);
                                JSONObject jsonCountry = Station_array.getJSONObject(i);
                                String song = jsonCountry.getString("song");
                                String station_code = jsonCountry.getString("station_code");
                                String name = jsonCountry.getString("radioname");
                                String artwork_link = jsonCountry.getString("artwork_link");
                                // Each downloaded bookmark gets the current time as its date and
                                // no artwork; ForceLoadLogo fills in the artwork later. A missing
                                // key throws JSONException, which the catch below turns into
                                // ErrorParsing.
                                Date date = new Date();
                                Timestamp timestamp = new Timestamp(date.getTime());
                                Bookmark bookmark = new Bookmark(song, name, station_code, artwork_link, null, "" + timestamp);
                                AllSongs.add(bookmark);
                            }
                            // If Cancel was set during the loop, Success stays false, which keeps
                            // the local table from being cleared.
                            Success = !Cancel;
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any exception here, such as a missing "bookmarks" key, a malformed entry or a
                // failing network call, sets ErrorParsing, and onPostExecute then finishes the
                // activity.
                ErrorParsing = true;

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                super.onPostExecute(result);
                Log.i("onPostExecute station", "Done:" + AllSongs.size());

                Log.i("Downloading LOGO", "STARTING...." + TestConnection);
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                // These checks only report. The toasts for no network, an unreachable server and a
                // maintenance message can all appear, and control still reaches the ErrorParsing
                // branch below.
                if (!Database.isNetworkAvailable(connectivityManager)) {
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                }
                if (!TestConnection) {
                    dialog.dismiss();
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();

                }
                // display toast message from server if there's any
                if (Message.length() > 0) {
                    dialog.dismiss();
                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                }
                // display json file error if there's any
                if (ErrorParsing) {
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    ((Activity) context).finish();
                } else {
                    // The clear runs before the Loader thread starts, so every insert from
                    // ForceLoadLogo lands in the emptied table.
                    if (ClearLocal && Success)
                        Database.ClearDatabaseTable_Bookmark(context);

                    // A plain thread, because ForceLoadLogo blocks on each image download through
                    // get() and must stay off the thread that runs onPostExecute.
                    Thread Loader = new Thread() {
                        @Override
                        public void run() {
                            ForceLoadLogo();

                        }
                    };
                    Loader.start();
                }
            } catch (Exception e) {


            }


        }
    }

    /**
     * Posts jsonObject, built by the confirmation listener, and reports the server's Code as a
     * toast. ErrorParsing records a null reply from the server.
     */
    private class SendBookMarkedToCloud extends AsyncTask<Void, Void, Void> {

        boolean ErrorParsing = false;


        @Override
        protected void onPreExecute() {


            dialog.setTitle(Title1);
            dialog.setMessage(MessageDialog1);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            dialog.setCancelable(false);
            // The cancel button sets the shared Cancel flag and cancels this task, so
            // onPostExecute and its result toast are skipped.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Cancel = true;
                    dialog.dismiss();
                    sendBookMarkedToCloud.cancel(true);
                }
            });
            dialog.show();

            Log.i("preexecute Stations", "WAIT.......");
        }


        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Sent under the key "synchro_bookmark". A null reply sets ErrorParsing; an
                // exception is only logged and leaves ErrorParsing false.
                jObj = Database.SendJsonObject(Database.StationsSynchroBookMarkUrl, "synchro_bookmark", jsonObject);
                Log.i("doInBackground--->", "" + jObj);

                // if json error occur
                if (jObj == null) {
                    Log.i("doInBackground", "" + jObj);
                    ErrorParsing = true;

                }

            } catch (Exception e) {
                Log.i("errorrr", e.getMessage());

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // The progress dialog closes before the reply is read, whatever the outcome.
            dialog.dismiss();
            Log.i("onPostExecute", "Done");


            if (ErrorParsing) {
                Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
            } else {
                String Result = null, CodeResult = null;
                // A missing "Result" key leaves Result null and leads to the Error02 toast; a
                // missing "Code" key after it leaves CodeResult null.
                try {
                    Log.e("jObj", "" + jObj);
                    Result = (String) jObj.getString("Result").toString();
                    CodeResult = (String) jObj.getString("Code").toString();
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                if (Result == null) {
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_LONG).show();
                } else {
                    String Count = "0";
                    String Message = "";
                    // Code -2 maps to Error1 and -1 to Error2; 1 builds a success text with Count.
                    // For example, Count 5 gives Success1 + " 5 " + Success2. Any other code
                    // leaves Message empty.
                    if (CodeResult.equals("-2")) {
                        Message = SynchroDialog_Upload_Message_Error1;
                    }
                    if (CodeResult.equals("-1")) {
                        Message = SynchroDialog_Upload_Message_Error2;
                    }
                    if (CodeResult.equals("1")) {

                        try {

                            // Count keeps its default "0" if the reply has no "Count" key.
                            Count = (String) jObj.getString("Count").toString();
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }


                        Message = SynchroDialog_Upload_Message_Success1 + " " + Count + " " + SynchroDialog_Upload_Message_Success2;

                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();

                    } else {

                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    }

                }

            }
        }

    }


}
