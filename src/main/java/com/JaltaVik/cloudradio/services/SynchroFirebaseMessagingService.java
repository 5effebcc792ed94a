/*
 * Handles Firebase Cloud Messaging tokens and data messages. When a new token arrives and the
 * saved user id is non-negative, it packs the user id, a device id, the token, the package name
 * and the OS release into JSON. It encrypts that JSON and posts it as form field "synchro_data" to
 * Database.token_registerURL. TinyDB flag "savedToken" becomes true only when the decrypted
 * reply's "Code" is "1". When sync permissions are granted, an incoming message's "message" code
 * of "1", "2" or "3" selects a favourites, bookmark or custom-radio sync, each announced with its
 * own notification id.
 */
package com.JaltaVik.cloudradio.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.SyncData;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SynchroFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "FirebaseMejsonUploadssagingService";
    /**
     * The same key encrypts the upload and decrypts the server's reply.
     */
    private static final String SYNC_ENCRYPTION_KEY = "YOUR_SYNC_KEY_16";
    private final String PRIMARY_CHANNEL = "CHANNEL_SYNC";
    private final String PRIMARY_CHANNEL_NAME = "SYNC";
    JSONObject jsonUpload;
    private TinyDB tinyDB;
    private long user_id;
    private String token = "";

    public SynchroFirebaseMessagingService() {
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        jsonUpload = new JSONObject();
        token = s;
        tinyDB = new TinyDB(getApplicationContext());
        // Reset before each attempt, so the flag ends true only after a confirmed registration and
        // stays false on any failure or when nothing is sent.
        tinyDB.putBoolean("savedToken", false);
        user_id = Database.GetSavedUserId(getApplicationContext());
        String package_name = getPackageName();
        String OS_Version = "";
        try {
            // Falls back to an empty string if the release cannot be read.
            OS_Version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            // do nothing
        }
        // Only non-negative user ids are sent; otherwise no request is made.
        if (user_id > -1) {
            try {
                jsonUpload.put("user_id", user_id);
                jsonUpload.put("uuid", Database.getUniquePsuedoID());
                jsonUpload.put("token", token);
                jsonUpload.put("package", package_name);
                jsonUpload.put("os", "Android");
                jsonUpload.put("release", OS_Version);
                registerToken(jsonUpload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses a synchronous execute, so it blocks the calling thread until the server replies or the
     * call fails.
     */
    private void registerToken(final JSONObject jsonObject) {

        try {
            Log.i(TAG, "registerToken");
            String sendText = "";
            JSONObject recieved;
            final String DecryptedResponse;
            //encrypt the JSON OBJECT
            sendText = Security.encrypt(jsonObject.toString(), SYNC_ENCRYPTION_KEY);
            OkHttpClient client = new OkHttpClient();

            FormBody formBody = new FormBody.Builder().add("synchro_data", sendText).build();
            Request request = new Request.Builder()
                    .url(Database.token_registerURL)
                    .post(formBody)
                    .build();
            Response response;

            try {
                response = client.newCall(request).execute();

                // The reply body is decrypted with the same key before being parsed as JSON.
                DecryptedResponse = Security.decrypt(response.body().string(), SYNC_ENCRYPTION_KEY);
                // Get Json Object from the data
                recieved = new JSONObject(DecryptedResponse);
                // Only a trimmed "Code" of "1" counts as success; any other reply is just logged.
                if (recieved.getString("Code").toString().trim().equals("1")) {
                    tinyDB.putBoolean("savedToken", true);
                }
                Log.i(TAG, "" + recieved);
            } catch (IOException e) {
                // Network, JSON and other failures are logged and leave savedToken false.
                e.printStackTrace();
                Log.i(TAG, "ERROR" + e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Nothing happens unless the user has granted sync permissions.
        if (Database.getAllSyncPermissions(getApplicationContext())) {
            String msg = remoteMessage.getData().get("message");
            // The code is trimmed before comparison; values other than "1", "2" or "3" are
            // ignored. The notification is posted before the matching sync is started.
            if (msg.trim().equals("1")) {
                showNotification(getString(R.string.fav_sync), NotificationIds.NOTIFICATION_SYNC_FAV);
                SyncData.syncFavorite(getApplicationContext(), 0);
            } else if (msg.trim().equals("2")) {
                showNotification(getString(R.string.bookmark_sync), NotificationIds.NOTIFICATION_SYNC_BOOKMARK);
                SyncData.syncBookmark(getApplicationContext(), 0);
            } else if (msg.trim().equals("3")) {
                showNotification(getString(R.string.custom_sync), NotificationIds.NOTIFICATION_SYNC_RADIO_USER);
                SyncData.syncCustomRadio(getApplicationContext(), 0);
            }
        }
    }

    /**
     * Each sync type has its own notification id, so different types can be shown together while a
     * repeat of the same type replaces the previous one. Tapping opens TabStationsActivityV2 with
     * FLAG_ACTIVITY_CLEAR_TOP, and auto-cancel removes the notification.
     */
    private void showNotification(String message, int NOTIFICATION_ID) {
        Log.i(TAG, message);
        Intent notification_intent = new Intent(this, TabStationsActivityV2.class);
        notification_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All three notifications share request code 0, so with FLAG_UPDATE_CURRENT they reuse one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notifiManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(com.JaltaVik.cloudradio.R.drawable.sync_icon)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());
    }
}
