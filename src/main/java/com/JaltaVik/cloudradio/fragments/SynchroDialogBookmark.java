/*
 * Lets the user copy the local bookmark table up to a server or pull the server's bookmarks down
 * into it, from a small dialog with two buttons. For an upload, LoadSongBookmark reads the table
 * into AllSongs_synchro, GetBookMarked turns that list into a JSON array inside
 * jsonObject_synchro, and SendBookMarkedToCloud posts it and shows the server's result code as a
 * toast. For a download, DownloadBookmarks fills AllSongs_synchro from the server's JSON, then
 * ForceLoadLogo runs on a plain thread, fetching artwork for each entry and inserting it through
 * InsertDataIntoLocalDatabaseSongs. Both paths share one ProgressDialog, the Cancel flag, the
 * list, the last response in jObj_synchro and the static context. A main-thread Handler cancels
 * each task if it is still running after 30 s (upload) or 60 s (download).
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
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SynchroDialogBookmark extends DialogFragment {

    /**
     * Set to the host activity in onCreateView. Because it is static, every instance and all the
     * tasks read the same value, and onPostExecute casts it to Activity to finish it.
     */
    static Context context;
    /**
     * Request body for the upload, filled by the confirm listener just before
     * SendBookMarkedToCloud runs. Each put replaces the previous value for that key.
     */
    JSONObject jsonObject_synchro;
    /**
     * Holds the most recent server reply, written by whichever task ran last, either the bookmark
     * download or the upload result.
     */
    JSONObject jObj_synchro = null;
    /**
     * One ProgressDialog serves both tasks and ForceLoadLogo; each onPreExecute resets its title,
     * style, progress and negative button before showing it.
     */
    ProgressDialog dialog = null;
    /**
     * Set by the dialog's cancel button and polled between entries by the download loop and by
     * ForceLoadLogo.
     */
    boolean Cancel = false;
    /**
     * Created with the fragment on the main thread, so Runnables posted from doInBackground or the
     * artwork thread can update the dialog safely.
     */
    private Handler ProgressHandler = new Handler();
    String Title, MessageDialog, Title1, MessageDialog1, cancelDialog;
    /**
     * Holds local rows during an upload and parsed server entries during a download; a new list is
     * created in each onCreateView.
     */
    List<Bookmark> AllSongs_synchro;
    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    Button button_upload_bookmark, button_download_bookmark;
    /**
     * Passed as the page argument of the bookmark request.
     */
    static int Page = 1;
    DownloadBookmarks downloadBookmarks;
    SendBookMarkedToCloud sendBookMarkedToCloud;
    String SynchroDialog_Upload_Message_Error1 = "", SynchroDialog_Upload_Message_Error2 = "", SynchroDialog_Upload_Message_Success1 = "", SynchroDialog_Upload_Message_Success2 = "";
    String Bookmark_fragment_Please_refresh="";
    String Message_processing, Message_Loading, Message_bookmark, ArtistInfo_OK;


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


        View btn_view = inflater.inflate(R.layout.activity_synchro_dialog_bookmark, null);
        // Must be set before the ProgressDialog below is constructed with it.
        SynchroDialogBookmark.context = getActivity();
        AllSongs_synchro = new ArrayList<>();
        jsonObject_synchro = new JSONObject();

        Title = getResources().getString(R.string.SynchroDialog_synchro_Download_fav);
        MessageDialog = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        Title1 = getResources().getString(R.string.dialog_synchro_fragment_uploading);
        MessageDialog1 = getResources().getString(R.string.SynchroDialog_synchro_Please_wait);
        cancelDialog = getResources().getString(R.string.SynchroDialog_synchro_Cancel);
        dialog = new ProgressDialog(SynchroDialogBookmark.context, R.style.DialogBoxStyle);

        button_upload_bookmark = (Button) btn_view.findViewById(R.id.button_upload_bookmark);
        button_download_bookmark = (Button) btn_view.findViewById(R.id.button_download_bookmark);


        getDialog().setTitle(getResources().getString(R.string.SynchroDialog_bookmark));
        button_upload_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is dismissed first; the listener below keeps working because it
                // only uses fields of this instance and the static context.
                dismiss();
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                        // Runs before the switch, so both answers upload the table as it is at
                        // this moment; it also runs when the login check below fails.
                        LoadSongBookmark(SynchroDialogBookmark.context);

                        // The positive answer sends clear = 0 and the negative answer sends clear
                        // = 1; the rest of the two branches is identical.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                try {

                                    // A saved id equal to DEFAULT_USER_ID stops the upload, and
                                    // this break leaves the switch, not just the try block.
                                    if (Database.GetSavedUserId(SynchroDialogBookmark.context)==Database.DEFAULT_USER_ID) {
                                        Toast.makeText(SynchroDialogBookmark.context, SynchroDialogBookmark.context.getResources().getString(R.string.Synchro_dialog_failed), Toast.LENGTH_SHORT).show();
                                        break;
                                    }

                                    jsonObject_synchro.put("user_id", Database.GetSavedUserId(SynchroDialogBookmark.context));
                                    jsonObject_synchro.put("Songs", GetBookMarked());
                                    jsonObject_synchro.put("clear", 0);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("JSON", "" + jsonObject_synchro);

                                // A new task on every click, because an AsyncTask instance can be
                                // executed only once.
                                sendBookMarkedToCloud = new SendBookMarkedToCloud();
                                sendBookMarkedToCloud.execute();

                                Handler handler2 = new Handler();
                                // Posted on the main thread: after 30000 ms, a task still RUNNING
                                // is cancelled with a toast and the dialog is closed; a task that
                                // already finished is left alone.
                                handler2.postDelayed(new Runnable() {
                                    public synchronized void run() {
                                        if (sendBookMarkedToCloud.getStatus() == AsyncTask.Status.RUNNING) {
                                            Toast.makeText(SynchroDialogBookmark.context, Database.Error04, Toast.LENGTH_LONG).show();

                                            sendBookMarkedToCloud.cancel(true);
                                            if (dialog != null)
                                                dialog.dismiss();
                                        }
                                    }
                                }, 30000);


                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                try {

                                    if (Database.GetSavedUserId(SynchroDialogBookmark.context)==Database.DEFAULT_USER_ID) {
                                        Toast.makeText(SynchroDialogBookmark.context, SynchroDialogBookmark.context.getResources().getString(R.string.Synchro_dialog_failed), Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    jsonObject_synchro.put("user_id", Database.GetSavedUserId(SynchroDialogBookmark.context));
                                    jsonObject_synchro.put("Songs", GetBookMarked());
                                    jsonObject_synchro.put("clear", 1);
                                    Log.e("jsonObject_synchro", "" + jsonObject_synchro);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.i("JSON", "" + jsonObject_synchro);

                                sendBookMarkedToCloud = new SendBookMarkedToCloud();
                                sendBookMarkedToCloud.execute();

                                Handler handler3 = new Handler();
                                handler3.postDelayed(new Runnable() {
                                    public synchronized void run() {
                                        if (sendBookMarkedToCloud.getStatus() == AsyncTask.Status.RUNNING) {
                                            Toast.makeText(SynchroDialogBookmark.context, Database.Error04, Toast.LENGTH_LONG).show();

                                            sendBookMarkedToCloud.cancel(true);
                                            if (dialog != null)
                                                dialog.dismiss();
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
            public void onClick(View v) {
                dismiss();
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                // Downloading also needs a saved id other than DEFAULT_USER_ID;
                                // otherwise only the login toast is shown.
                                if (Database.GetSavedUserId(SynchroDialogBookmark.context)==Database.DEFAULT_USER_ID)
                                    Toast.makeText(context, context.getResources().getString(R.string.SynchroDialog_synchro_failed_login), Toast.LENGTH_SHORT).show();
                                else {

                                    downloadBookmarks = new DownloadBookmarks();
                                    downloadBookmarks.execute();

                                    Handler handler = new Handler();
                                    // This 60000 ms check looks only at the AsyncTask, so the
                                    // artwork and insert pass that it starts on a separate thread
                                    // is not timed.
                                    handler.postDelayed(new Runnable() {
                                        public synchronized void run() {
                                            if (downloadBookmarks.getStatus() == AsyncTask.Status.RUNNING) {
                                                Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();

                                                downloadBookmarks.cancel(true);
                                                if (dialog != null)
                                                    dialog.dismiss();
                                            }
                                        }
                                    }, 60000);

                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:

                                if (Database.GetSavedUserId(SynchroDialogBookmark.context)==Database.DEFAULT_USER_ID)
                                    Toast.makeText(context, context.getResources().getString(R.string.SynchroDialog_synchro_failed_login), Toast.LENGTH_SHORT).show();
                                else {
                                    // Choosing "No" empties the local bookmark table once the
                                    // download succeeds, so the result is the server's list only.
                                    // "Yes" adds the downloaded rows next to the existing ones, and
                                    // nothing here skips bookmarks already stored.
                                    dialogInterface.dismiss();

                                    downloadBookmarks = new DownloadBookmarks();
                                    // Must be set before execute, because onPostExecute reads it
                                    // to decide whether to empty the table.
                                    downloadBookmarks.ClearLocal = true;
                                    downloadBookmarks.execute();

                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public synchronized void run() {
                                            if (downloadBookmarks.getStatus() == AsyncTask.Status.RUNNING) {
                                                Toast.makeText(context, Database.Error04, Toast.LENGTH_LONG).show();

                                                downloadBookmarks.cancel(true);
                                                if (dialog != null)
                                                    dialog.dismiss();
                                            }
                                        }
                                    }, 60000);


                                }
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.SynchroDialog_synchro_Message1)).setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener).show();
            }
        });

        return btn_view;
    }

    /**
     * Fetches the bookmark list and parses it into AllSongs_synchro in the background, then picks
     * an outcome in onPostExecute from the flags below.
     */
    private class DownloadBookmarks extends AsyncTask<Void, Integer, Void> {

        /**
         * ClearLocal is set by the caller. Success becomes true only after every entry has been
         * parsed.
         */
        boolean ErrorParsing = false, ClearLocal = false, Success = false;
        /**
         * Starts as true, so an exception thrown inside IsServerAlive is reported through
         * ErrorParsing rather than as an unreachable server.
         */
        boolean TestConnection = true;
        String Message = "";

        @Override
        protected void onPreExecute() {
            dialog.setTitle(Title);
            dialog.setMessage(MessageDialog);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Indeterminate until the entry count is known; the Runnable posted after parsing
            // switches it to a real bar.
            dialog.setIndeterminate(true);
            dialog.setMax(100);
            dialog.setProgress(0);
            // The back key cannot close the dialog; only the negative button can.
            dialog.setCancelable(false);

            // The button's own dialog parameter hides the shared field here. cancel(true) also
            // means onCancelled runs instead of onPostExecute, so neither the clear nor the insert
            // pass starts.
            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Cancel = true;

                    if (dialog != null)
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
                // An unreachable server leaves TestConnection false and returns early;
                // onPostExecute then shows Error02.
                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);

                if (TestConnection) {

                    // A non-empty maintenance message ends the task before any bookmark request is
                    // made; onPostExecute shows it as a long toast.
                    Message = Database.CheckMaintenance(Database.StationsSearch2);

                    if (Message.length() > 0)
                        return null;

                    // The saved user id is converted to text, encrypted with Security.encrypt and
                    // sent as the user_id field together with Page.
                    jObj_synchro = Database.getJson(Database.BookmarksUrl, "user_id", Security.encrypt(Long.toString(Database.GetSavedUserId(context)), "YOUR_16_CHAR_KEY"), Page);

                    if (jObj_synchro == null) {
                        ErrorParsing = true;
                        Log.i("Error", "Error JSON");
                        return null;
                    }

                    // getJSONArray and the getString calls below throw if a key is missing. The
                    // outer catch then ends the loop and sets ErrorParsing, so nothing is inserted.
                    JSONArray BookMarksJson = jObj_synchro.getJSONArray("bookmarks");
                    final int TotalStation = BookMarksJson.length();

                    // doInBackground cannot touch views, so the switch to a determinate bar and
                    // the count message are posted to the main thread.
                    ProgressHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setIndeterminate(false);
                            dialog.setMessage(Message_Loading + TotalStation + " " + Message_bookmark);
                        }
                    });
                    for (int i = 0; i < TotalStation; i++) {
                        // Leaving here keeps Success false, so a local clear requested with
                        // ClearLocal cannot happen for a partial list.
                        if (Cancel)
                            return null;

                        // Progress is offset by one, so with 4 entries the loop publishes 1, 26,
                        // 51 and 76; this phase never reports 100.
                        int Prog = (int) ((double) i / TotalStation * 100) + 1;
                        publishProgress(Prog);
                        final JSONObject c = BookMarksJson.getJSONObject(i);

                        String song = c.getString("song");
                        String station_code = c.getString("station_code");
                        String radioName = c.getString("radioname");
                        String artwork_link = c.getString("artwork_link");
                        // The stored date is the moment of download, not a time sent by the
                        // server.
                        Date date = new Date();
                        Timestamp fecha = new Timestamp(date.getTime());

                        // Artwork starts null; ForceLoadLogo fills it in later, before the insert.
                        Bookmark bookmark = new Bookmark(song, radioName, station_code, artwork_link, null, "" + fecha);

                        AllSongs_synchro.add(bookmark);

                    }
                    Success = true;


                } else {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                ErrorParsing = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                super.onPostExecute(aVoid);
                Log.i("onPostExecute station", "Done:" + AllSongs_synchro.size());

                Log.i("Downloading LOGO", "STARTING...." + TestConnection);
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The network check only shows a toast and does not stop the steps after it.
                if (!(Database.isNetworkAvailable(connMgr))) {
                    Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                }

                if (!TestConnection) {

                    if (dialog != null)
                        dialog.dismiss();

                    Toast.makeText(context, Database.Error02, Toast.LENGTH_SHORT).show();
                }

                if (Message.length() > 0) {
                    if (dialog != null)
                        dialog.dismiss();

                    Toast.makeText(context, Message, Toast.LENGTH_LONG).show();

                }

                // A null or unreadable response finishes the host activity. Every other outcome
                // still starts the artwork and insert pass over whatever AllSongs_synchro holds.
                if (ErrorParsing) {
                    Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    ((Activity) context).finish();
                } else {
                    // The table is emptied here, before the insert thread starts, so the rows
                    // inserted next are never removed by this clear.
                    if (ClearLocal && Success)
                        Database.ClearDatabaseTable_Bookmark(context);
                    // ForceLoadLogo blocks on get() for each artwork task, which must stay off the
                    // main thread, so it runs on its own thread.
                    Thread t = new Thread() {
                        public void run() {
                            ForceLoadLogo();
                        }
                    };
                    t.start();
                }
            } catch (Exception e) {

            }

        }

    }

    /**
     * Wraps DownloadImage in an AsyncTask. ForceLoadLogo waits on get(), so from its thread each
     * call behaves like a plain blocking download.
     */
    private class DownloadStationLogo extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {

            return DownloadImage(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            Log.i("onPostExecute", "Downloadig Done");
        }
    }

    /**
     * Posts jsonObject_synchro and turns the reply's Code field into a toast. It must be executed
     * after the listener has filled the request body.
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

            dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, cancelDialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Cancel = true;

                    if (dialog != null)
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
                // Sends the prepared body under the key synchro_bookmark; a null reply is treated
                // as a parse error.
                jObj_synchro = Database.SendJsonObject(Database.StationsSynchroBookMarkUrl, "synchro_bookmark", jsonObject_synchro);
                Log.i("doInBackground--->", "" + jObj_synchro);

                if (jObj_synchro == null) {
                    Log.i("doInBackground", "" + jObj_synchro);
                    ErrorParsing = true;
                    return null;
                }

            } catch (Exception e) {
                Log.i("errorrr", e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is closed before any result toast, whatever the outcome.
            if (dialog != null)
                dialog.dismiss();

            Log.i("onPostExecute", "Done");
            if (ErrorParsing)
                Toast.makeText(context, Database.Error03, Toast.LENGTH_SHORT).show();
            else {
                String __Count = null, Result = null, Code = null;
                String Message = "";
                try {
                    Log.e("jObj_synchro", "" + jObj_synchro);
                    // If "Result" is missing, Result stays null and the user sees Error02 instead
                    // of a code message.
                    Result = jObj_synchro.getString("Result").toString();
                    Code = jObj_synchro.getString("Code").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (Result == null)
                    Toast.makeText(context, Database.Error02, Toast.LENGTH_LONG).show();
                else {
                    // The codes map as -2 to Error1, -1 to Error2 and 1 to the success text; any
                    // other code leaves Message empty, and that empty text is what the toast
                    // shows.
                    if (Code.equals("-2")) {
                        Message = SynchroDialog_Upload_Message_Error1;
                    }
                    if (Code.equals("-1")) {
                        Message = SynchroDialog_Upload_Message_Error2;
                    }
                    if (Code.equals("1")) {
                        try {
                            // A missing Count falls back to "0". Count "12" gives Success1 + " 12
                            // " + Success2.
                            __Count = jObj_synchro.getString("Count").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            __Count = "0";
                        }
                        Message = SynchroDialog_Upload_Message_Success1 + " " + __Count + " " + SynchroDialog_Upload_Message_Success2;
                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Returns a decoded bitmap, or null when the stream is null, decoding fails, an exception is
     * thrown or memory runs out; callers store null artwork as SQL NULL.
     */
    private Bitmap DownloadImage(String URL) {

        Bitmap bitmap = null;

        try {
            InputStream in = OpenHttpGETConnection(URL);
            // Throwing here lands in the generic catch below, so the method returns null without
            // logging.
            if (in == null) {
                throw new Exception("DownloadImage:Network is down");
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so a 512x512 image decodes to 256x256, a
            // quarter of the memory.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

        } catch (OutOfMemoryError e) {

            e.printStackTrace();
        } catch (Exception e) {

        }

        return bitmap;
    }

    // Opens no connection; callers treat a null stream as the network being down.
    public static InputStream OpenHttpGETConnection(String urlString) {
        return null;
    }

    /**
     * Runs on a background thread. For each entry it fetches artwork, stores it and inserts the
     * row, posts progress to the main thread, and finally turns the dialog into a completion
     * message.
     */
    private void ForceLoadLogo() {
        Log.i("ForceLoadLogo", "Loading....");
        int TotalStation = AllSongs_synchro.size();
        stationSqlHelper = new StationSqlHelper(context);
        // One writable connection serves every insert in the loop and is closed in the finally
        // block.
        SQLiteDatabase writableDatabase = stationSqlHelper.getWritableDatabase();

        ProgressHandler.post(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress(0);
                dialog.setIndeterminate(false);
                dialog.setTitle(Message_Loading + TotalStation + " " + Message_bookmark);

            }
        });

        try {
            for (int i = 0, size = AllSongs_synchro.size(); i < size; i++) {
                // Stopping here keeps the rows already inserted; the completion update after the
                // loop is still posted.
                if (Cancel) {
                    break;
                }
                Log.i("ForceLoadLogo", "" + AllSongs_synchro.get(i).Song_name);

                // Progress here has no offset, so entry 2 of 8 shows 25.
                double progress1 = ((double) i / size) * 100;
                final int progress = (int) progress1;
                // A final copy is needed because the Runnable runs later on the main thread, after
                // i has moved on.
                final int counter = i;

                ProgressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setIndeterminate(false);
                        dialog.setMessage(Message_processing + " " + AllSongs_synchro.get(counter).Song_name);
                        dialog.setProgress(progress);
                    }
                });


                String Logo = AllSongs_synchro.get(i).artwork_link;

                Log.i("ForceLoadLogo", "" + Logo);
                // get() blocks this thread until the image task returns. An interrupt or execution
                // failure jumps to the catch, which skips the completion update but still closes
                // the database.
                Bitmap bitmap = new DownloadStationLogo().execute(Logo).get();
                AllSongs_synchro.get(i).artwork = bitmap;
                // Each entry is inserted even when its artwork is null.
                InsertDataIntoLocalDatabaseSongs(writableDatabase, AllSongs_synchro.get(i));
            }

            ProgressHandler.post(new Runnable() {
                @Override
                public void run() {
                    dialog.setIndeterminate(false);
                    // Only the label changes to OK; the button's listener still sets Cancel and
                    // cancels the download task.
                    dialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setText(ArtistInfo_OK);

                    dialog.setTitle(SynchroDialog_Upload_Message_Success1);
                    dialog.setMessage(Bookmark_fragment_Please_refresh);
                    dialog.setProgress(100);
                    dialog.setCancelable(true);
                }
            });
        } catch (Exception e) {
            // The finally block still closes the connection after this return.
            return;
        } finally {
            writableDatabase.close();
        }
    }

    /**
     * Builds one row from a Bookmark and inserts it into the bookmark table, storing artwork as
     * PNG bytes or as SQL NULL.
     */
    private void InsertDataIntoLocalDatabaseSongs(SQLiteDatabase db, Bookmark bookmark) {

        try {
            ContentValues values = new ContentValues();
            byte[] byteArray = null;

            if (bookmark.artwork != null) {

                Bitmap LocalBitmap = BitmapFactory.decodeResource(SynchroDialogBookmark.context.getResources(), R.drawable.logo);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                Bitmap bitmap;
                if (bookmark.artwork != null)
                    bitmap = bookmark.artwork;
                else
                    bitmap = LocalBitmap;

                // PNG is lossless, so the quality value 100 has no effect on the bytes written.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byteArray = stream.toByteArray();

                values.put("song_name", bookmark.Song_name);
                values.put("server_name", bookmark.Server_name);
                values.put("station_code", bookmark.Station_code);
                values.put("artwork_link", bookmark.artwork_link);
                values.put("artwork", byteArray);

            } else {

                values.put("song_name", bookmark.Song_name);
                values.put("server_name", bookmark.Server_name);
                values.put("station_code", bookmark.Station_code);
                values.put("artwork_link", bookmark.artwork_link);
                // A NULL blob makes LoadSongBookmark skip decoding and give that bookmark a null
                // bitmap.
                values.putNull("artwork");
            }

            values.put("date", "" + bookmark.Date);
            // SQLiteDatabase.insert reports a failure by returning -1 rather than throwing, so a
            // rejected row is skipped without the toast below.
            db.insert("bookmark", null, values);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(context, getResources().getString(R.string.Synchro_dialog_failed2), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Replaces AllSongs_synchro with every row of the bookmark table, newest date first. Columns
     * are read by position from 1 to 6, so column 0 is never read and the table's column order
     * must stay the same.
     */
    private void LoadSongBookmark(Context context) {
        Log.i("LoadIDFavouriteStation", "CALLED");

        // Clearing first means confirming again does not upload each row twice.
        AllSongs_synchro.clear();
        stationSqlHelper = new StationSqlHelper(context);
        sqLiteDatabase = stationSqlHelper.getWritableDatabase();

        // The date column is a string, so DESC ordering here is a text comparison.
        Cursor cursor = sqLiteDatabase.query("bookmark", null, null, null, null, null, "date DESC");

        while (cursor.moveToNext()) {
            String _SongName = cursor.getString(1);
            String _SeverName = cursor.getString(2);
            String _StationCode = cursor.getString(3);
            String _ArtworkLink = cursor.getString(4);

            Bitmap bitmap = null;
            // A NULL artwork column gives a null array, and the bookmark keeps a null bitmap.
            byte[] byteArray = cursor.getBlob(5);

            if (byteArray != null) {
                try {
                    // decodeByteArray returns null for unreadable bytes, which also leaves the
                    // bitmap null.
                    bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                } catch (OutOfMemoryError e) {

                    e.printStackTrace();
                } catch (Exception e) {

                }
            }

            String _Date = cursor.getString(6);

            Bookmark bookmark = new Bookmark(_SongName, _SeverName, _StationCode, _ArtworkLink, bitmap, _Date);

            Log.i("LoadSongHistory", "" + _SongName);

            AllSongs_synchro.add(bookmark);
        }
        cursor.close();
        sqLiteDatabase.close();

        Log.e("LoadSongBookmark", "" + AllSongs_synchro.size());
    }

    /**
     * Builds one JSON object per entry in AllSongs_synchro, in list order. The bitmap is not sent,
     * and the date goes out as added_at. An empty list gives an empty array.
     */
    private JSONArray GetBookMarked() throws JSONException {
        JSONArray BookMarkedArray = new JSONArray();

        for (Bookmark bookmark : AllSongs_synchro) {

            JSONObject jsonObject = new JSONObject();

            // With org.json, putting a null value removes that key, so a null field is left out of
            // the object instead of being sent as null.
            jsonObject.put("song_name", bookmark.Song_name);
            jsonObject.put("server_name", bookmark.Server_name);
            jsonObject.put("station_code", bookmark.Station_code);
            jsonObject.put("artwork_link", bookmark.artwork_link);
            jsonObject.put("added_at", bookmark.Date);

            BookMarkedArray.put(jsonObject);
        }

        return BookMarkedArray;
    }


}
