/*
 * Synchronises three kinds of user data with a remote server: favourite stations, bookmarked songs
 * and custom radio stations, and it also registers a push token. Each public sync method builds a
 * JSON payload from local Database values into a static field, then starts a worker thread for
 * that category unless the previous one is still alive. The worker encrypts the payload with
 * PAYLOADKEY, posts it as one form field, decrypts the reply and branches on its "Code". It may
 * show a toast on the main looper, mark local data as changed, or record the server timestamp and
 * start an AsyncTask. That task downloads the full list, replaces the local table, saves the
 * timestamp and posts a String event on EventBus. State is shared through static fields that one
 * thread writes and a later task reads.
 */
package com.JaltaVik.cloudradio.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Bookmark;
import com.JaltaVik.cloudradio.data.CustomRadio;
import com.JaltaVik.cloudradio.data.Station;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method of the outer class is static, so all callers share one set of payloads,
 * timestamps, worker threads and download tasks.
 */
public class SyncData {

    // Keys shared with the server for payload encryption
    private static final String PAYLOADKEY = "PAYLOAD_KEY_HERE";
    /**
     * Used only in DownloadStations, to decrypt each station's listen_url before it is stored.
     */
    private static final String PAYLOADKEY_DECODE10 = "LISTEN_KEY_HERE_";

    /**
     * Assigned only in saveToken, and registerToken writes the savedToken flag through it.
     * registerToken runs only from the thread that saveToken starts, so the instance exists before
     * it is used.
     */
    private static TinyDB tinyDB;
    /**
     * Log tag shared by the upload methods; the payload builders log under "Synchro" instead.
     */
    private static String TAG = "SynchronisationService";

    /**
     * Holds the most recent token passed to saveToken; each call overwrites it.
     */
    private static String token = "";
    /**
     * Overwritten from Database.GetSavedUserId by every sync or token call before its payload is
     * built.
     */
    private static long user_id;

    /**
     * Event strings posted on the default EventBus after a local table has been replaced: one for
     * stations, one for bookmarks and one for custom radios.
     */
    public static final String SyncDataStations = "SyncDataStations";
    public static final String SyncDataBookmark = "SyncDataBookmark";
    public static final String SyncDataCustom = "SyncDataCustom";

    /**
     * One worker thread per category. A call starts a new thread only when the field is null or
     * the previous thread has finished; otherwise it rebuilds the payload but starts nothing, so
     * that payload is not sent.
     */
    private static Thread synchroThread;
    private static Thread synchroThreadStations;
    private static Thread synchroBookmark;
    private static Thread synchroCustom;

    /**
     * Kept static so the delayed cancel Runnable posted after execute() can reach the task that
     * was just started.
     */
    static DownloadStations downloadStations;
    static DownloadStationsCustom downloadStationsCustom;
    static DownloadBookmarks downloadBookmarks;

    /**
     * Payloads are stored in static fields, and each worker Runnable reads its field when it runs,
     * not when it is created.
     */
    static JSONObject jsonUploadtoken;
    static JSONObject jsonUploadFav;
    static JSONObject jsonBookmark;
    static JSONObject jsonUploadCustom;

    /**
     * Server timestamp taken from a Code "1" favourites reply in favSync.
     * DownloadStations.ForceLoadLogo reads it later and saves it as the local last-update value.
     */
    static long getlast_update = 0;
    /**
     * Favourite stations array from Database.GetDataStations_synchro, sent under "StationsId".
     */
    static JSONArray fav_stations;

    static JSONArray bookmark_songs;
    /**
     * Same role as getlast_update, but for bookmarks. It is set by BookmarkSync and persisted by
     * DownloadBookmarks.ForceLoadLogo.
     */
    static long getlast_update_bookmark = 0;

    static JSONArray custom_stations;
    /**
     * Same role as getlast_update, but for custom radios. It is set by CustomRadioSync and
     * persisted by DownloadStationsCustom.InsertMyCustomStations.
     */
    static long getlast_update_custom_radio = 0;


    /**
     * Builds the token payload: user id, device id, token, package name, the constant "Android"
     * and the OS release. It then hands the payload to registerToken on a background thread.
     */
    public static void saveToken(final Context context, String token_) {
        tinyDB = new TinyDB(context);
        // The flag is reset before sending, so it ends up true only if registerToken receives a
        // Code "1" reply; any failure leaves it false.
        tinyDB.putBoolean("savedToken", false);
        token = token_;
        jsonUploadtoken = new JSONObject();
        user_id = Database.GetSavedUserId(context);
        String package_name = context.getPackageName();

        String RELEASE = "";

        // If reading the release fails, the exception is swallowed and "release" is sent as an
        // empty string.
        try {
            RELEASE = Build.VERSION.RELEASE;
        } catch (Exception e) {
        }

        try {
            jsonUploadtoken.put("user_id", user_id);
            jsonUploadtoken.put("uuid", Database.getUniquePsuedoID());
            jsonUploadtoken.put("token", token);
            jsonUploadtoken.put("package", package_name);
            jsonUploadtoken.put("os", "Android");
            jsonUploadtoken.put("release", RELEASE);

            // First call, or the previous registration finished: start a new thread. If a
            // registration is still running, nothing further happens.
            if (synchroThread == null) {
                synchroThread = new Thread(new Runnable() {
                    // Each Runnable is a new anonymous instance, so this synchronized modifier
                    // locks only that instance and does not order one run against another.
                    public synchronized void run() {
                        registerToken(jsonUploadtoken);

                    }

                });
                synchroThread.start();


            } else if (!synchroThread.isAlive()) {
                synchroThread = new Thread(new Runnable() {
                    public synchronized void run() {
                        registerToken(jsonUploadtoken);
                    }

                });
                synchroThread.start();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Performs a blocking HTTP round trip, so it must not run on the main thread. It encrypts the
     * JSON text, posts it as "synchro_data" to Database.token_registerURL, decrypts the reply with
     * the same key and parses it as JSON.
     */
    private static void registerToken(JSONObject jsonObject) {
        try {

            Log.i(TAG, "registerToken:" + jsonObject);

            // If encryption throws, the outer catch discards the exception silently and no request
            // is made.
            String encryptedPayload = Security.encrypt(jsonObject.toString(), PAYLOADKEY);

            OkHttpClient client = new OkHttpClient();
            // Builds HTTP POST request
            RequestBody formBody = new FormBody.Builder()
                    .add("synchro_data", encryptedPayload)
                    .build();

            Request request = new Request.Builder()
                    .url(Database.token_registerURL)
                    .post(formBody)
                    .build();


            try {
                // execute() blocks until the reply arrives. string() then reads the whole body
                // into memory before it is decrypted.
                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Log.i(TAG, "" + result);

                // The reply is expected to be encrypted with the same key. A plain-text or empty
                // reply fails in decryption or JSON parsing and is only logged.
                String decryptedPayload = Security.decrypt(result, PAYLOADKEY);

                JSONObject jobj = new JSONObject(decryptedPayload);

                // Trimmed so that a Code with surrounding whitespace still matches. A reply
                // without "Code" throws JSONException, which the inner catch logs.
                String Code = jobj.getString("Code").trim();

                // Only Code "1" marks the token as stored; any other code leaves savedToken false.
                if (Code.equals("1")) {
                    tinyDB.putBoolean("savedToken", true);
                }

                Log.i(TAG, "" + decryptedPayload);

            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            }
        } catch (Exception e) {
        }
    }


    public static void syncFavorite(final Context context, int fav_status) {
        // Only a status of 0 triggers a sync; any other value returns without building a payload
        // or contacting the server.
        if (fav_status == 0) {

            jsonUploadFav = new JSONObject();
            user_id = Database.GetSavedUserId(context);
            // Local favourites as a JSON array, sent to the server alongside the last update time
            // the device knows of.
            fav_stations = Database.GetDataStations_synchro(context);


            try {
                Date date = new Date();
                Timestamp ts = new Timestamp(date.getTime());

                jsonUploadFav.put("user_id", user_id);
                jsonUploadFav.put("StationsId", fav_stations);
                jsonUploadFav.put("time_zone", TimeZone.getDefault().getID());
                // Whole hours of the raw UTC offset, using integer division that ignores daylight
                // saving. For example, +5:30 is 19800000 ms and gives 5, while -3:30 is -12600000
                // ms and gives -3, because division truncates toward zero.
                jsonUploadFav.put("time_shift", TimeZone.getDefault().getRawOffset() / 3600000);
                // The server compares this value with its own copy to decide which reply code to
                // return.
                jsonUploadFav.put("last_update", Database.getLastUpdate(context));

                Log.i("Synchro", Database.sync_stationURL + " ||| " + jsonUploadFav);
                // Same guard as in saveToken: a new favourites upload starts only when none is
                // running.
                if (synchroThreadStations == null) {
                    synchroThreadStations = new Thread(new Runnable() {
                        public synchronized void run() {
                            favSync(context, jsonUploadFav);
                        }

                    });
                    synchroThreadStations.start();
                } else if (!synchroThreadStations.isAlive()) {
                    synchroThreadStations = new Thread(new Runnable() {
                        public synchronized void run() {
                            favSync(context, jsonUploadFav);
                        }

                    });
                    synchroThreadStations.start();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uploads favourites and acts on the reply code. "-5" shows sync_disabled. "2" marks
     * favourites changed and shows sync_send. "1" starts a full download. "0" marks favourites
     * changed and shows sync_stations_done. Any other code is only logged.
     */
    private static void favSync(final Context context, JSONObject jsonObject) {
        try {

            Log.i(TAG, "UploadStation:" + jsonObject);

            // The form field name "synchro_fav_stations" distinguishes this upload from the
            // bookmark and custom ones, which use their own field names and URLs.
            String encryptedPayload = Security.encrypt(jsonObject.toString(), PAYLOADKEY);

            OkHttpClient client = new OkHttpClient();
            // Builds HTTP POST request
            RequestBody formBody = new FormBody.Builder()
                    .add("synchro_fav_stations", encryptedPayload)
                    .build();

            Request request = new Request.Builder()
                    .url(Database.sync_stationURL)
                    .post(formBody)
                    .build();

            try {

                // Runs on the worker thread, so the blocking call is allowed here. IO errors fall
                // through to the catch blocks below and are only logged.
                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Log.i(TAG, "BEFORE : " + result);

                String decryptedPayload = Security.decrypt(result, PAYLOADKEY);

                Log.i(TAG, "" + decryptedPayload);

                JSONObject jobj = new JSONObject(decryptedPayload);
                String Code = jobj.getString("Code").trim();

                if (Code.equals("-5")) {
                    // Toasts and the changed-flag update are posted to the main looper because
                    // this method runs on the worker thread.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Toast.makeText(context, R.string.sync_disabled, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (Code.equals("2")) {
                    // Setting the changed flag to 1 before the toast means the flag is set even if
                    // the toast fails.
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Database.setFavChanged(context, 1);
                            Toast.makeText(context, R.string.sync_send, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (Code.equals("1")) {
                    // Code "1" means the server holds newer data. The reply's last_update is
                    // stored in a static field, and DownloadStations saves it only after the local
                    // table has been rebuilt.
                    try {
                        String last_update = jobj.getString("last_update");
                        Log.i(TAG, "last_update:" + last_update);
                        // A non-numeric last_update throws NumberFormatException, which is caught
                        // below. In that case no toast is shown and no download starts, because
                        // both come after this parse.
                        getlast_update = Long.valueOf(last_update.trim()).longValue();
                        Log.i(TAG, "last_update2:" + getlast_update);

                        new Handler(context.getMainLooper()).post(new Runnable() {
                            public synchronized void run() {
                                Toast.makeText(context, R.string.sync_down, Toast.LENGTH_LONG).show();
                            }
                        });
                        // A new task is created for each Code "1" reply, because an AsyncTask
                        // instance can be executed only once.
                        downloadStations = new DownloadStations(context);
                        downloadStations.execute();
                        // Thirty seconds after starting, the task is cancelled if it is still
                        // running. cancel(true) interrupts doInBackground, and onCancelled then
                        // closes the database helper instead of onPostExecute running.
                        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                            public synchronized void run() {
                                if (downloadStations.getStatus() == AsyncTask.Status.RUNNING) {
                                    downloadStations.cancel(true);
                                }
                            }

                        }, 30000);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // This is a separate if rather than an else-if. Because "0" differs from the codes
                // tested above, at most one branch still runs for a given reply.
                if (Code.equals("0")) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Database.setFavChanged(context, 1);
                            Toast.makeText(context, R.string.sync_stations_done, Toast.LENGTH_LONG).show();
                        }
                    });

                }


                Log.i(TAG, "" + decryptedPayload);

            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same flow as syncFavorite, for bookmarked songs. Only a status of 0 proceeds, and the list
     * is sent under "Songs" together with "last_update_bookmark".
     */
    public static void syncBookmark(final Context context, int fav_status) {
        if (fav_status == 0) {
            jsonBookmark = new JSONObject();
            user_id = Database.GetSavedUserId(context);
            // Bookmarks are read into the shared static array before the payload object is filled.
            bookmark_songs = Database.GetBookMarked_sync(context);

            try {
                Date date = new Date();
                Timestamp ts = new Timestamp(date.getTime());

                jsonBookmark.put("user_id", user_id);
                jsonBookmark.put("Songs", bookmark_songs);
                jsonBookmark.put("time_zone", TimeZone.getDefault().getID());
                jsonBookmark.put("time_shift", TimeZone.getDefault().getRawOffset() / 3600000);
                jsonBookmark.put("last_update_bookmark", Database.getLastUpdateBookmark(context));

                Log.i("Synchro", Database.sync_BookmarkURL + " ||| " + Database.getLastUpdateBookmark(context));
                Log.i("Synchro", "" + jsonBookmark);

                // A new bookmark upload starts only when no earlier one is alive.
                if (synchroBookmark == null) {
                    synchroBookmark = new Thread(new Runnable() {
                        public synchronized void run() {
                            BookmarkSync(context, jsonBookmark);

                        }

                    });
                    synchroBookmark.start();


                } else if (!synchroBookmark.isAlive()) {

                    synchroBookmark = new Thread(new Runnable() {
                        public synchronized void run() {
                            BookmarkSync(context, jsonBookmark);
                        }

                    });
                    synchroBookmark.start();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the encrypted bookmark payload as "synchro_bookmark" and handles the same reply codes
     * as favSync. The difference is that Code "1" starts DownloadBookmarks with a one-minute
     * cancel.
     */
    private static void BookmarkSync(final Context context, JSONObject jsonObject) {
        try {

            Log.i(TAG, "BookmarkSync:" + jsonObject);

            String encryptedPayload = Security.encrypt(jsonObject.toString(), PAYLOADKEY);

            OkHttpClient client = new OkHttpClient();
            // Builds HTTP POST request
            RequestBody formBody = new FormBody.Builder()
                    .add("synchro_bookmark", encryptedPayload)
                    .build();

            Request request = new Request.Builder()
                    .url(Database.sync_BookmarkURL)
                    .post(formBody)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Log.i(TAG, "BEFORE : " + result);

                String decryptedPayload = Security.decrypt(result, PAYLOADKEY);

                Log.i(TAG, "" + decryptedPayload);

                JSONObject jobj = new JSONObject(decryptedPayload);
                String Code = jobj.getString("Code").trim();

                // The changed flag set by codes "2" and "0" is the bookmark flag, not the
                // favourites flag.
                if (Code.equals("-5")) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Toast.makeText(context, R.string.sync_disabled, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (Code.equals("2")) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Database.setFavBookmarkChanged(context, 1);
                            Toast.makeText(context, R.string.sync_send, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (Code.equals("1")) {
                    try {
                        String last_update = jobj.getString("last_update");
                        Log.i(TAG, "last_update:" + last_update);

                        // Parsed before the toast and download, so a bad timestamp leaves local
                        // bookmarks untouched.
                        getlast_update_bookmark = Long.valueOf(last_update.trim()).longValue();
                        Log.i(TAG, "last_update2:" + getlast_update_bookmark);


                        new Handler(context.getMainLooper()).post(new Runnable() {
                            public synchronized void run() {
                                Toast.makeText(context, R.string.sync_down, Toast.LENGTH_LONG).show();
                            }
                        });

                        downloadBookmarks = new DownloadBookmarks(context);
                        downloadBookmarks.execute();
                        // cancel(true) is called after the delay without checking the status. On a
                        // task that has already finished, cancel returns false and changes
                        // nothing.
                        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                            public synchronized void run() {
                                downloadBookmarks.cancel(true);
                            }

                        }, 60000);   //1 minute


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (Code.equals("0")) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Database.setFavBookmarkChanged(context, 1);
                            Toast.makeText(context, R.string.sync_songs_done, Toast.LENGTH_LONG).show();
                        }
                    });

                }


                Log.i(TAG, "" + decryptedPayload);

            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Same flow as syncFavorite, for custom radios. Only a status of 0 proceeds; the stations go
     * under "StationsId" and the timestamp under "last_update_custom_radio".
     */
    public static void syncCustomRadio(final Context context, int fav_status) {
        if (fav_status == 0) {

            jsonUploadCustom = new JSONObject();
            user_id = Database.GetSavedUserId(context);
            // Custom stations come from Database.getCustomStationJson rather than from the
            // favourites query.
            custom_stations = Database.getCustomStationJson(context);


            try {
                Date date = new Date();
                Timestamp ts = new Timestamp(date.getTime());

                jsonUploadCustom.put("user_id", user_id);
                jsonUploadCustom.put("StationsId", custom_stations);
                jsonUploadCustom.put("time_zone", TimeZone.getDefault().getID());
                jsonUploadCustom.put("time_shift", TimeZone.getDefault().getRawOffset() / 3600000);
                jsonUploadCustom.put("last_update_custom_radio", Database.getLastUpdateCustomRadio(context));

                Log.i("Synchro", Database.sync_CustomRadioURL + " ||| " + Database.getLastUpdateCustomRadio(context));
                Log.i("Synchro", "" + jsonUploadCustom);

                if (synchroCustom == null) {
                    synchroCustom = new Thread(new Runnable() {
                        public synchronized void run() {
                            CustomRadioSync(context, jsonUploadCustom);

                        }

                    });
                    synchroCustom.start();


                } else if (!synchroCustom.isAlive()) {

                    synchroCustom = new Thread(new Runnable() {
                        public synchronized void run() {
                            CustomRadioSync(context, jsonUploadCustom);
                        }

                    });
                    synchroCustom.start();


                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posts the encrypted custom-radio payload as "synchro_custom" to
     * Database.sync_CustomRadioURL. It handles the reply codes the same way as the other two
     * uploads, with DownloadStationsCustom as the download.
     */
    private static void CustomRadioSync(final Context context, JSONObject jsonObject) {
        try {

            Log.i(TAG, "CustomRadioSync:" + jsonObject);

            String encryptedPayload = Security.encrypt(jsonObject.toString(), PAYLOADKEY);

            OkHttpClient client = new OkHttpClient();
            // Builds HTTP POST request
            RequestBody formBody = new FormBody.Builder()
                    .add("synchro_custom", encryptedPayload)
                    .build();

            Request request = new Request.Builder()
                    .url(Database.sync_CustomRadioURL)
                    .post(formBody)
                    .build();

            try {

                Response response = client.newCall(request).execute();
                String result = response.body().string();

                Log.i(TAG, "BEFORE : " + result);

                String decryptedPayload = Security.decrypt(result, PAYLOADKEY);

                Log.i(TAG, "" + decryptedPayload);

                JSONObject jobj = new JSONObject(decryptedPayload);
                // A reply missing "Code" throws, and the exception is logged by the inner catch;
                // no toast is shown and no flag is changed.
                String Code = jobj.getString("Code").trim();

                if (Code.equals("-5")) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Toast.makeText(context, R.string.sync_disabled, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (Code.equals("2")) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Database.setFavCustomRadioChanged(context, 1);
                            Toast.makeText(context, R.string.sync_send, Toast.LENGTH_LONG).show();
                        }
                    });
                } else if (Code.equals("1")) {
                    try {
                        String last_update = jobj.getString("last_update");
                        Log.i(TAG, "last_update:" + last_update);

                        // The value is stored statically so InsertMyCustomStations can persist it
                        // once the custom table has been rebuilt.
                        getlast_update_custom_radio = Long.valueOf(last_update.trim()).longValue();
                        Log.i(TAG, "last_update2:" + getlast_update_custom_radio);


                        new Handler(context.getMainLooper()).post(new Runnable() {
                            public synchronized void run() {
                                Toast.makeText(context, R.string.sync_down, Toast.LENGTH_LONG).show();
                            }
                        });

                        downloadStationsCustom = new DownloadStationsCustom(context);
                        downloadStationsCustom.execute();
                        // Cancels after one minute whatever the task's state.
                        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                            public synchronized void run() {
                                downloadStationsCustom.cancel(true);
                            }

                        }, 60000);   //1 minute

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (Code.equals("0")) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        public synchronized void run() {
                            Database.setFavCustomRadioChanged(context, 1);
                            Toast.makeText(context, R.string.sync_custom_radio_done, Toast.LENGTH_LONG).show();
                        }
                    });

                }


                Log.i(TAG, "" + decryptedPayload);

            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            }
        } catch (Exception e) {
        }
    }


    /**
     * Downloads the full favourite-station list and rebuilds the local station table. onPreExecute
     * opens a writable database. doInBackground checks that the server is reachable and not in
     * maintenance, then turns the reply into one Station per listen link. onPostExecute writes
     * only when every check passed, and the helper is closed either there or in onCancelled.
     */
    private static class DownloadStations extends AsyncTask<Void, Integer, Void> {
        private Context context;
        List<Station> Stations_download;
        StationSqlHelper stationSqlHelper;

        SQLiteDatabase sqLiteDatabase;
        /**
         * Outcome flags written in doInBackground and read in onPostExecute to decide whether to
         * touch the database. TestConnection starts as true, so it only blocks a write once the
         * reachability check has returned false.
         */
        boolean ErrorParsing = false;
        boolean TestConnection = true;
        /**
         * A non-empty maintenance message from the server suppresses the download and the write.
         */
        String Message = "";
        JSONObject jsonObjectDownload;
        JSONObject jObj;

        public DownloadStations(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
            Stations_download = new ArrayList<>();
            jsonObjectDownload = new JSONObject();
            stationSqlHelper = new StationSqlHelper(context);
            // The writable database opened here is not used for inserts; ForceLoadLogo closes this
            // helper and opens a fresh one.
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();

            Log.i("preexecute Stations", "WAIT.......");
        }


        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // Glide requires clearDiskCache to run off the main thread, which doInBackground
                // satisfies.
                Glide.get(context).clearDiskCache();

                // If the server is unreachable, the method skips everything below and returns with
                // an empty list, and onPostExecute then makes no changes.
                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (TestConnection == true) {
                    Message = "";
                    Message = Database.CheckMaintenance(Database.StationsSearch2);

                    if (Message.length() > 0) {

                    } else {

                        String PARAM_USER_ID = "user_id";

                        long my_user_id = Database.GetSavedUserId(context);
                        jsonObjectDownload.put(PARAM_USER_ID, my_user_id);

                        // Sends the plain user id under "synchroDownload". A null result is
                        // treated as a parsing error so the local table is kept.
                        jObj = Database.SendJsonObject(Database.sync_stationURLAuto, "synchroDownload", jsonObjectDownload);

                        if (jObj == null) {
                            ErrorParsing = true;
                            Log.i("Error", "Error JSON");
                        } else {
                            // If the reply has no "Station" array, the exception marks a parsing
                            // error, so onPostExecute leaves the local table as it was.
                            JSONArray jsonArray = jObj.getJSONArray("Station");
                            Log.e("JSONDOWNLOAD : ", "JSONArray:" + jsonArray + " " + jsonArray.length());

                            // An empty "Station" array leaves the list empty. ForceLoadLogo then
                            // returns without clearing the table.
                            int jItemsLength = jsonArray.length();

                            Stations_download.clear();

                            // Progress is the truncated percentage plus one. With 4 stations it
                            // reports 1, 26, 51 and 76, and the value never exceeds 100. This
                            // class defines no onProgressUpdate, so the values are not shown.
                            for (int i = 0; i < jItemsLength; i++) {

                                double percentprogress = (double) i / (double) jItemsLength * 100;
                                int percent1 = (int) percentprogress;

                                publishProgress(percent1 + 1);

                                JSONObject jsonStation = jsonArray.getJSONObject(i);
                                Log.e("jsonCountry", "jsonCountry:" + jsonStation);

                                // Each field is read with getInt or getString, which throw when a
                                // key is missing. One incomplete station therefore aborts the
                                // whole download with ErrorParsing set, and nothing is written.
                                int StationId = jsonStation.getInt("id");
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


                                //listen links start
                                JSONArray jItemListen = jsonStation.getJSONArray("listen");
                                // One Station is created per listen link, so a station with three
                                // links becomes three rows. Those rows share the station id but
                                // have different link_id, listen_url and bitrate values.
                                for (int l = 0; l < jItemListen.length(); l++) {

                                    JSONObject jsonListen = jItemListen.getJSONObject(l);
                                    int link_id = jsonListen.getInt("link_id");
                                    // The listen URL arrives encrypted. It is decrypted with
                                    // PAYLOADKEY_DECODE10 before being stored, so the local table
                                    // holds the readable URL.
                                    String encoded_listen_url = jsonListen.getString("listen_url");

                                    //Decrypt Listen URL

                                    String listen_url = Security.decrypt(encoded_listen_url, PAYLOADKEY_DECODE10);

                                    String bitrate = jsonListen.getString("bitrate");
                                    String media_type = jsonListen.getString("media_type");
                                    String is_direct = jsonListen.getString("is_direct");

                                    Log.i("listen_url", "" + listen_url);

                                    // The final constructor argument is null;
                                    // InsertDataIntoLocalDataBase stores StationLogo as null
                                    // regardless.
                                    Station station = new Station(StationId, station_code, name, slogan, frequency, band, url, twitter_id,
                                            logo, location, countryCode, description, email, phone, mailing_address, language, language_id,
                                            genre_id, genre_name, region_id, region_name, tz, tz_offset, content_classification, link_id, listen_url, bitrate, media_type, is_direct, null);

                                    Stations_download.add(station);

                                }//listen links end

                            }
                        }
                    }
                }

            } catch (Exception e) {
                ErrorParsing = true;
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The checks run in a fixed order: device network, server reachability, maintenance
         * message, then parse error. Only when all pass is the table rebuilt; any earlier failure
         * leaves local data as it was.
         */
        protected void onPostExecute(Void result) {
            try {

                super.onPostExecute(result);

                // The network state is rechecked here on the main thread, because doInBackground
                // does not record whether the device was online.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean InternetConnection = Database.isNetworkAvailable(connectivityManager);

                // The early return still runs the finally block, so the helper is closed on this
                // path too.
                if (!InternetConnection) {
                    return;
                } else if (!TestConnection) {
                } else if (Message.length() > 0) {

                } else if (ErrorParsing) {
                } else {

                    ForceLoadLogo(1);

                }

            } catch (Exception e) {
            } finally {
                // Closes whichever helper the field refers to at this point, which is the one
                // ForceLoadLogo opened if it ran.
                stationSqlHelper.close();
            }

        }

        /**
         * Runs instead of onPostExecute after the 30-second cancel, so the helper from
         * onPreExecute is closed on that path as well.
         */
        @Override
        protected void onCancelled() {
            stationSqlHelper.close();
        }

        /**
         * Rebuilds the local station table from Stations_download. It closes the helper from
         * onPreExecute and opens a new one for the inserts. With flag 1, the old table is cleared
         * first. After the inserts it saves the server timestamp, sets the favourites-changed
         * flag, posts SyncDataStations and removes duplicate favourites.
         */
        private void ForceLoadLogo(int flag) {
            int i;
            Log.i("ForceLoadLogo", "Loading....");
            // Reassigning the field means the finally block in onPostExecute closes this new
            // helper.
            stationSqlHelper.close();
            stationSqlHelper = new StationSqlHelper(context);
            SQLiteDatabase db = stationSqlHelper.getWritableDatabase();

            int Mylength = Stations_download.size();

            // An empty download returns before anything is cleared, so an empty server list never
            // wipes local favourites. The only call site passes flag 1.
            if (Mylength == 0 && flag == 1) {
                return;
            } else if (Mylength == 0 && flag == 0) {
                return;

            } else {

                // Clearing the table happens before the inserts. If an insert fails, that row is
                // simply missing, because each insert catches its own exceptions.
                if (flag == 1) {
                    //delete old database add new one from remote server
                    Database.ClearDatabaseTable(context);

                    ClearnImageCache();
                }

                try {

                    int length = Stations_download.size();
                    // Rows are inserted one by one without a transaction, each as a separate
                    // write.
                    for (i = 0; i < length; i++) {

                        Station stations = Stations_download.get(i);
                        InsertDataIntoLocalDataBase(db, stations);
                    }

                    // The timestamp is saved only after the insert loop, so the next sync reports
                    // the server's time for the data now stored.
                    Database.setLastUpdateFromServer(context, getlast_update);
                    Database.setFavChanged(context, 1);

                    // Subscribers receive the plain String SyncDataStations as the event.
                    EventBus.getDefault().post(SyncDataStations);

                    // Duplicate removal runs after the event is posted, so a subscriber that
                    // reacts at once may still see duplicate rows.
                    Database.removeFavDuplicate(context);

                } catch (Exception e) {
                }
            }
        }


        /**
         * Maps each Station field to a column of the "station" table. It stamps inserted_at with
         * the current time in milliseconds and leaves StationLogo null. Failures are caught and
         * logged, so one bad row does not stop the loop.
         */
        private void InsertDataIntoLocalDataBase(SQLiteDatabase db, Station station) {
            try {
                Date date = new Date();
                Timestamp downloaded_ts = new Timestamp(date.getTime());

                int StationId = station.StationId;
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
                String region_name = station.region_name;
                String tz = station.tz;
                String tz_offset = station.tz_offset;
                String content_classification = station.content_classification;
                int link_id = station.link_id;
                String listen_url = station.listen_url;
                String bitrate = station.bitrate;
                String media_type = station.media_type;
                String is_direct = station.is_direct;


                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                ContentValues values = new ContentValues();

                values.put("id", StationId);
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
                values.put("region_name", region_name);
                values.put("tz", tz);
                values.put("tz_offset", tz_offset);
                values.put("content_classification", content_classification);
                values.put("link_id", link_id);
                values.put("listen_url", listen_url);
                values.put("bitrate", bitrate);
                values.put("media_type", media_type);
                values.put("is_direct", is_direct);
                // Milliseconds since the epoch, taken when the row is written rather than when it
                // was downloaded.
                values.put("inserted_at", downloaded_ts.getTime());
                values.putNull("StationLogo");

                // "description" is the null-column hack. SQLiteDatabase.insert reports a failed
                // insert by returning -1 rather than throwing, so such a row is dropped silently.
                db.insert("station", "description", values);

            } catch (Exception e) {

                Log.i("Exception:InsertData", e.getMessage());

            }
        }//InsertDataIntoLocalDataBase

        private void ClearnImageCache() {
        }
    }


    /**
     * Downloads the user's bookmarked songs and replaces the local bookmark table. It uses the
     * same reachability, maintenance and parse checks as DownloadStations, but opens its database
     * only when writing.
     */
    private static class DownloadBookmarks extends AsyncTask<Void, Integer, Void> {
        private Context mContext;
        List<Bookmark> AllSongs_synchro;
        StationSqlHelper stationSqlHelper;

        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message = "";
        JSONObject jObj_synchro = null;
        Context context;

        /**
         * Only the list is created here; the database helper is created later, in ForceLoadLogo.
         */
        @Override
        protected void onPreExecute() {
            this.AllSongs_synchro = new ArrayList<>();
            Log.i("preexecute Stations", "WAIT.......");
        }

        public DownloadBookmarks(Context context) {
            this.mContext = context;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {

                // Same background-only Glide disk-cache clear as in DownloadStations.
                Glide.get(mContext).clearDiskCache();

                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (TestConnection == true) {
                    Message = "";
                    Message = Database.CheckMaintenance(Database.StationsSearch2);

                    if (Message.length() > 0) {

                    } else {

                        String PARAM_USER_ID = "user_id";
                        long my_user_id = Database.GetSavedUserId(mContext);
                        // Unlike the station downloads, the user id is encrypted with PAYLOADKEY
                        // before it is sent.
                        String MY_USER_ID_ENCRYPTED = Security.encrypt(Long.toString(my_user_id), PAYLOADKEY);

                        // The encrypted id is passed to Database.getJson under "user_id" with
                        // Database.BookmarksUrl. A null result sets ErrorParsing.
                        jObj_synchro = Database.getJson(Database.BookmarksUrl, PARAM_USER_ID, MY_USER_ID_ENCRYPTED, 1);

                        if (jObj_synchro == null) {
                            ErrorParsing = true;
                            Log.i("Error", "Error JSON");
                        } else {

                            // Every entry of "bookmarks" must have song, station_code, radioname,
                            // artwork_link and added_at; one missing key aborts the whole
                            // download.
                            JSONArray jsonArray_synchro = jObj_synchro.getJSONArray("bookmarks");
                            int jItemsLength_synchro = jsonArray_synchro.length();
                            AllSongs_synchro.clear();

                            for (int i = 0; i < jItemsLength_synchro; i++) {

                                double percentprogress = (double) i / (double) jItemsLength_synchro * 100;
                                int percent1 = (int) percentprogress;

                                publishProgress(percent1 + 1);

                                JSONObject jsonFeed_synchro = jsonArray_synchro.getJSONObject(i);

                                String song = jsonFeed_synchro.getString("song");
                                String station_code = jsonFeed_synchro.getString("station_code");
                                String radioname = jsonFeed_synchro.getString("radioname");
                                String artwork_link = jsonFeed_synchro.getString("artwork_link");
                                String added_at = jsonFeed_synchro.getString("added_at");

                                // The artwork bytes are null; only the artwork link is kept.
                                Bookmark bookmark = new Bookmark(song, radioname, station_code, artwork_link, null, added_at + "");
                                AllSongs_synchro.add(bookmark);

                            }
                        }

                    }
                }

            } catch (Exception e) {
                ErrorParsing = true;
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Progress values published in doInBackground are received here and discarded.
         */
        @Override
        protected void onProgressUpdate(final Integer... values) {
        }

        /**
         * Same gate as DownloadStations. The bookmark table is replaced only when network, server,
         * maintenance and parse checks all pass.
         */
        protected void onPostExecute(Void result) {
            try {

                super.onPostExecute(result);

                Log.i("onPostExecute station", "Done:" + AllSongs_synchro.size());
                Log.i("Downloading LOGO", "STARTING...." + TestConnection);

                // The network check uses mContext, which the constructor sets.
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean InternetConnection = Database.isNetworkAvailable(connectivityManager);

                // Only replace local bookmarks when the download actually reached the server
                if (!InternetConnection) {
                } else if (!TestConnection) {
                } else if (Message.length() > 0) {

                } else if (ErrorParsing) {
                } else {

                    // The only path that modifies the bookmark table.
                    ForceLoadLogo();

                }

            } catch (Exception e) {
            }

        }

        /**
         * Clears the bookmark table and inserts every downloaded song. Unlike the station task, it
         * clears even when the list is empty, so an empty "bookmarks" array leaves no local
         * bookmarks. It then saves getlast_update_bookmark, sets the bookmark-changed flag and
         * posts SyncDataBookmark.
         */
        private void ForceLoadLogo() {
            int i;
            Log.i("ForceLoadLogo", "Loading....");
            stationSqlHelper = new StationSqlHelper(mContext);
            // The clear below sits outside the try. If it throws, the error reaches
            // onPostExecute's catch and is swallowed before any insert or timestamp update.
            SQLiteDatabase db = stationSqlHelper.getWritableDatabase();

            //delete old database add new one from remote server
            Database.ClearDatabaseTable_Bookmark(mContext);

            try {
                int length = AllSongs_synchro.size();
                for (i = 0; i < length; i++) {
                    Log.i("ForceLoadLogo", "" + AllSongs_synchro.get(i).Song_name);
                    Log.i("ForceLoadLogo", "" + AllSongs_synchro.get(i).artwork_link);
                    InsertDataIntoLocalDatabaseSongs(db, AllSongs_synchro.get(i));
                }

                // Saved after the inserts, so the stored timestamp matches the rows just written.
                Database.setLastUpdateFromServerBookmark(mContext, getlast_update_bookmark);
                Database.setFavBookmarkChanged(mContext, 1);

                EventBus.getDefault().post(SyncDataBookmark);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Writes one row to "bookmark" with song, server name, station code, artwork link and
         * date. Artwork stays null. OutOfMemoryError is caught separately and printed, and other
         * exceptions are discarded.
         */
        private void InsertDataIntoLocalDatabaseSongs(SQLiteDatabase db, Bookmark bookmark) {


            try {
                ContentValues values = new ContentValues();
                values.put("song_name", bookmark.Song_name);
                values.put("server_name", bookmark.Server_name);
                values.put("station_code", bookmark.Station_code);
                values.put("artwork_link", bookmark.artwork_link);
                values.putNull("artwork");
                // Concatenating with "" turns the Date field into a String; a null value becomes
                // the text "null".
                values.put("date", bookmark.Date + "");

                db.insert("bookmark", null, values);

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }//InsertDataIntoLocalDatabaseSongs


    }


    /**
     * Downloads the user's custom radio stations and re-creates them locally through
     * Database.InsertMyRadio. Each entry gets a newly generated station code, because the server
     * reply carries no id.
     */
    private static class DownloadStationsCustom extends AsyncTask<Void, Integer, Void> {
        private Context context;
        List<CustomRadio> Stations_custom_download;
        StationSqlHelper stationSqlHelper;

        SQLiteDatabase sqLiteDatabase;
        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message = "";
        JSONObject jsonObjectDownload;
        JSONObject jObj = null;


        public DownloadStationsCustom(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            jsonObjectDownload = new JSONObject();
            Stations_custom_download = new ArrayList<>();
            // This helper is replaced in InsertMyCustomStations and again for every station in
            // InsertNewStation.
            stationSqlHelper = new StationSqlHelper(context);
            sqLiteDatabase = stationSqlHelper.getWritableDatabase();
            Log.i("preexecute Stations", "WAIT.......");

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {

                // Same background-only Glide disk-cache clear as the other two tasks.
                Glide.get(context).clearDiskCache();

                TestConnection = Database.IsServerAlive(Database.StationsFavouriteUrl, Database.PORT);
                if (TestConnection == true) {

                    Message = "";
                    Message = Database.CheckMaintenance(Database.StationsSearch2);

                    if (Message.length() > 0) {

                    } else {

                        String PARAM_USER_ID = "user_id";

                        long my_user_id = Database.GetSavedUserId(context);
                        jsonObjectDownload.put(PARAM_USER_ID, my_user_id);


                        // Posts the plain user id to the custom-station download URL; a null reply
                        // sets ErrorParsing.
                        jObj = Database.SendJsonObject(Database.StationsSynchroUrlCustomStationDownload, "synchroDownload", jsonObjectDownload);

                        if (jObj == null) {
                            ErrorParsing = true;
                            Log.i("Error", "Error JSON");
                        } else {


                            // The reply uses a "Station" array, like the favourites download, but
                            // with a different set of fields per entry.
                            JSONArray jsonArray = jObj.getJSONArray("Station");
                            int jItemsLength = jsonArray.length();
                            Stations_custom_download.clear();


                            for (int i = 0; i < jItemsLength; i++) {

                                double percentprogress = (double) i / (double) jItemsLength * 100;
                                int percent1 = (int) percentprogress;

                                publishProgress(percent1 + 1);

                                JSONObject jsonStation = jsonArray.getJSONObject(i);
                                Log.e("jsonCountry", "jsonCountry:" + jsonStation);

                                // Each of these getString calls throws on a missing key, so one
                                // incomplete entry aborts the whole list and nothing is written.
                                String url = jsonStation.getString("url");
                                String name = jsonStation.getString("name");
                                String location = jsonStation.getString("location");
                                String region = jsonStation.getString("region");
                                String city = jsonStation.getString("city");
                                String genre = jsonStation.getString("genre");
                                String language = jsonStation.getString("language");
                                String description = jsonStation.getString("description");
                                String bitrate = jsonStation.getString("bitrate");
                                String logourl = jsonStation.getString("logourl");
                                String media_type = jsonStation.getString("media_type");
                                String website = jsonStation.getString("website");

                                // The fifth argument is an empty string.
                                CustomRadio customRadio = new CustomRadio(url, name, location, region, "", media_type, genre,
                                        language, description, bitrate, logourl, website);
                                Stations_custom_download.add(customRadio);


                            }//for
                        }

                    }
                }

            } catch (Exception e) {
                ErrorParsing = true;
                e.printStackTrace();
            }

            return null;
        }


        /**
         * Same gate as the other tasks; InsertMyCustomStations runs only when all checks pass.
         */
        protected void onPostExecute(Void result) {
            try {

                super.onPostExecute(result);

                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean InternetConnection = Database.isNetworkAvailable(connectivityManager);

                if (!InternetConnection) {


                } else if (!TestConnection) {
                } else if (Message.length() > 0) {

                } else if (ErrorParsing) {
                } else {

                    // The only path that modifies the custom stations.
                    InsertMyCustomStations();

                }

            } catch (Exception e) {
            }

        }

        /**
         * Rebuilds the custom stations. An empty download returns before clearing, so local custom
         * radios survive an empty reply. Otherwise the table is cleared, each station is inserted,
         * and then the timestamp, changed flag and SyncDataCustom event follow.
         */
        private void InsertMyCustomStations() {
            int i;
            Log.i("ForceLoadLogo", "Loading....");
            stationSqlHelper = new StationSqlHelper(context);
            SQLiteDatabase db = stationSqlHelper.getWritableDatabase();

            if (Stations_custom_download.size() == 0) {
                return;
            } else {

                //delete old database add new one from remote server
                Database.ClearDatabaseTableCustom(context);
                // The call has an empty body, so no cache is cleared here.
                ClearnImageCache();

                try {

                    // Each station gets its own helper and database inside InsertNewStation; the
                    // db opened above is not used for inserts.
                    int length = Stations_custom_download.size();
                    for (i = 0; i < length; i++) {
                        Log.i("ForceLoadLogo", "" + Stations_custom_download.get(i).name);
                        InsertNewStation(Stations_custom_download.get(i));
                    }

                    // Saved only after every station has been attempted, matching the order used
                    // in the other two downloads.
                    Database.setLastUpdateFromServerCustomRadio(context, getlast_update_custom_radio);
                    Database.setFavCustomRadioChanged(context, 1);

                    EventBus.getDefault().post(SyncDataCustom);

                } catch (Exception e) {
                }
            }
        }

        // Returns five hex characters of the MD5 digest, or null if MD5 is unavailable
        private String MD5(String st) {
            try {
                // getBytes uses the platform default charset. The MD5 digest is always 16 bytes.
                byte[] digest = MessageDigest.getInstance("MD5").digest(st.getBytes());

                StringBuffer md5Hex = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // OR-ing with 0x100 forces a three-digit hex string, and the last two digits
                    // are kept. For example, byte 0x0a becomes 0x10a, the string "10a" and then
                    // "0a", so each byte yields exactly two lowercase digits and 32 in total.
                    md5Hex.append(Integer.toHexString(digest[i] & 0xff | 0x100).substring(1, 3));
                }

                // Takes characters at positions 1 through 5 of the 32-digit string, skipping the
                // first. A digest starting "9e107d..." gives "e107d".
                return md5Hex.toString().substring(1, 6);
            } catch (NoSuchAlgorithmException e) {
                // MD5 is a standard JCA algorithm, but if it is missing the caller falls back to
                // the timestamp code.
                return null;
            }
        }


        /**
         * Turns one downloaded CustomRadio into a Station and inserts it with
         * Database.InsertMyRadio. The station id is 0, link_id is 0 and is_direct is "0". The
         * station code is newly derived for each call.
         */
        private void InsertNewStation(CustomRadio customRadio) {

            try {
                String Code = "";

                // The timestamp uses the default locale and timezone, for example
                // "20240101_093000".
                Code = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                // Prefixing System.nanoTime makes the hashed input differ between stations created
                // within the same second.
                String temp = System.nanoTime() + Code;
                String md5 = MD5(temp);

                // If MD5 is unavailable, the formatted timestamp itself becomes the station code.
                if (md5 != null) {
                    Code = md5;
                }

                Log.e("FinalCode", Code);


                // Only the fields CustomRadio supplies are filled: website goes into the url slot,
                // url into listen_url, and region into region_name. Every other field is null.
                Station station = new Station(0, Code, customRadio.name, null, null, null, customRadio.website,
                        null, customRadio.logourl, customRadio.location, null, customRadio.description,
                        null, null, null, customRadio.language, null, null, customRadio.genre,
                        null, customRadio.region, null, null, null, 0, customRadio.url,
                        customRadio.bitrate, customRadio.mediatype, "0", null);

                // A new helper and writable database are opened for each station, and the field is
                // overwritten each time.
                stationSqlHelper = new StationSqlHelper(context);
                sqLiteDatabase = stationSqlHelper.getWritableDatabase();
                // Insertion is delegated to Database.InsertMyRadio. Any exception it throws is
                // printed, and the loop continues with the next station.
                Database.InsertMyRadio(context, sqLiteDatabase, station);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void ClearnImageCache() {
        }
    }


}
