/*
 * Asks the backend whether stations were added or updated since the stored last-check time, and
 * reports the answer as a notification or an EventBus event. prepareChecking reads that time from
 * TinyDB (storing the current time in seconds on first use), puts it in a JSON object under
 * "timestamp", and runs checkLastStations on a background thread. checkLastStations sends the JSON
 * encrypted through Security and decrypts the reply. It then uses fromDailyJob to choose between
 * showNotification and posting newStations. The thread, JSON and TinyDB fields are static and
 * shared by all callers.
 */
package com.JaltaVik.cloudradio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LastStationChecker {


    /**
     * Built by prepareChecking and read by the worker thread when it runs.
     */
    static JSONObject jsonUploadtoken;
    /**
     * prepareChecking starts a new worker only when this is null or no longer alive.
     */
    private static Thread synchroThread;
    private static TinyDB tinyDB;
    /**
     * Holds the decrypted server reply from the latest successful check.
     */
    public static JSONObject jObj;
    private static String TAG = LastStationChecker.class.getSimpleName();
    public final static String newStations = "newStations";

    public LastStationChecker() {
    }

    public static void prepareChecking(final Context context, final boolean fromDailyJob) {
        jsonUploadtoken = new JSONObject();

        try {
            jsonUploadtoken.put("timestamp", getLastStationCheck(context));
            // While an earlier check is still running nothing new is started, so this call's check
            // does not happen.
            if (synchroThread == null) {

                synchroThread = new Thread(new Runnable() {
                    public synchronized void run() {
                        checkLastStations(context, jsonUploadtoken, fromDailyJob);
                    }
                });
                synchroThread.start();
            } else if (!synchroThread.isAlive()) {

                synchroThread = new Thread(new Runnable() {
                    public synchronized void run() {
                        checkLastStations(context, jsonUploadtoken, fromDailyJob);

                    }
                });
                synchroThread.start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void saveLastCheck(Context context, Long time) {
        try {
            tinyDB = new TinyDB(context);
            tinyDB.putLong("last_station_checker", time);

        } catch (Exception e) {
        }
    }

    public static Long getLastStationCheck(Context context) {
        try {
            Date date = new Date();
            Timestamp ts = new Timestamp(date.getTime());
            Log.i("Timestamp", "->" + ts.getTime() / 1000);
            tinyDB = new TinyDB(context);
            // The first use stores the current time in seconds, so the first check asks for
            // changes since now rather than since 0.
            if (tinyDB.getLong("last_station_checker", 0) == 0) {
                saveLastCheck(context, ts.getTime() / 1000);
            }
            Log.i("getLastStationCheck", "" + tinyDB.getLong("last_station_checker", 0));
            // Falls back to the current time in seconds; any exception returns 0 instead.
            return tinyDB.getLong("last_station_checker", ts.getTime() / 1000);
        } catch (Exception e) {
            return 0L;
        }

    }

    private static void checkLastStations(Context context, JSONObject json, boolean fromDailyJob) {
        try {
            Log.i(TAG, "checkLastStations:" + json);
            // The request is encrypted JSON sent as one form field. The reply must decrypt to JSON
            // holding insert, update and last_update, or the catch below logs the error.
            String Encrypted = Security.encrypt(json.toString(), "YOUR_SECRET_KEY_");
            OkHttpClient client = null;
            client = new OkHttpClient();

            RequestBody formBody = new FormBody.Builder().add("last_station_checker", Encrypted).build();

            Request request = new Request.Builder().url(Database.last_station_checker).post(formBody).build();

            try {
                // execute blocks until the response arrives, which is why this runs on the thread
                // started by prepareChecking.
                Response response = client.newCall(request).execute();

                String responseStr = response.body().string();

                Log.i(TAG, "" + responseStr);
                String Decrypted = Security.decrypt(responseStr, "YOUR_SECRET_KEY_");
                jObj = new JSONObject(Decrypted);
                int insert = jObj.getInt("insert");
                int update = jObj.getInt("update");
                // last_update arrives as a string in seconds; a value of 0 suppresses both kinds
                // of report below.
                long last_update = Long.valueOf(jObj.getString("last_update"));
                Log.i(TAG, "" + jObj);
                Log.i(TAG, "last_update=" + last_update);

                // A daily job gets a system notification; any other caller gets the newStations
                // string on the default EventBus instead.
                if (fromDailyJob) {
                    if (last_update != 0)
                        showNotification(context, last_update, insert, update);
                } else {
                    if (last_update != 0)
                        EventBus.getDefault().post(newStations);
                }
                Log.i(TAG, "" + Decrypted);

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

    private static void showNotification(Context context, long timestamp, int insert, int update) {
        // last_update is in seconds; multiplying by 1000L gives milliseconds in long arithmetic.
        // SimpleDateFormat uses the device's default time zone.
        Timestamp ts = new Timestamp(timestamp * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");
        String s = String.format(context.getResources().getString(R.string.last_stations), sdf.format(ts), insert, update);
        // Later checks override earlier ones. insert=0, update=4 uses the updated-only text, and
        // insert=3, update=0 uses the new-only text. With both 0, the update==0 branch wins and
        // shows an insert count of 0.
        if (insert == 0) {

            s = String.format(context.getResources().getString(R.string.last_stations_0_new_radio), sdf.format(ts), update);
        }
        if (update == 0) {

            s = String.format(context.getResources().getString(R.string.last_stations_0_updated_radio), sdf.format(ts), insert);
        }


        Intent resultIntent = new Intent(context, StationActivity.class);
        resultIntent.putExtra("last_stations", "true");
        int flag = 0;
        // A tap opens StationActivity with the extra last_stations="true".
        PendingIntent onPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, flag);

        // Channels exist from API 26 on, and creating one that already exists is allowed, so this
        // runs for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Last_station";
            CharSequence channelName = "Last stations";
            String description = "Last stations";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification onNotification = new NotificationCompat.Builder(context, "Last_station").setContentTitle(context.getString(R.string.new_radio_station_notif)).setStyle(new NotificationCompat.BigTextStyle().bigText(s)).setContentText(s).setAutoCancel(true).setTicker(s).setSound(null).setContentIntent(onPendingIntent).setSmallIcon(R.drawable.ic_notification).setShowWhen(true).setLocalOnly(true).build();

        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
        // A fixed id means each new notification replaces the previous one instead of stacking.
        notificationCompat.notify(NotificationIds.NOTIFICATION_LAST_STATION, onNotification);

    }
}
