/*
 * Counts a sleep timer down in seconds on a background thread and ends playback when it reaches
 * zero. Each second it refreshes a foreground notification with the remaining time and broadcasts
 * the count. It also shows short warnings near the end. State is shared through the
 * "Sleep_Setting" preferences. The loop runs only while "IsSleepEnabled" reads "1", a value this
 * class never writes itself. disableSleep, StopApplication, stopService and onDestroy all write
 * "0" back, which ends a running countdown at its next check. A partial wake lock taken in
 * onCreate and released in onDestroy keeps the CPU running for the countdown while the screen is
 * off.
 */
package com.JaltaVik.cloudradio.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.ILocalPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.NotificationIds;

public class MySleepService extends Service {

    /**
     * Action of the broadcast that carries the remaining seconds in the "SLEEPTIME" extra.
     */
    static final String MY_SlEEP_ACTION = "Sleep_Timer";
    private static final int NOTIFICATION_ID = NotificationIds.NOTIFICATION_SLEEP_SERVICE;

    private final String PRIMARY_CHANNEL = "CHANNEL_SLEEP";
    private final String PRIMARY_CHANNEL_NAME = "SLEEP";

    public static final String ACTION_STOP = "ACTION_STOP";
    Context context;
    Handler handler;
    /**
     * Set true when a countdown starts and cleared by disableSleep and StopApplication.
     */
    public static boolean isSleepServiceActive = false;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Notification notification;

    /**
     * Written to "IsSleepEnabled" to switch the timer off, and also the default read when the key
     * is absent, so a missing preference counts as disabled.
     */
    public static final String DEFAULT_SETTING = "0";
    PowerManager pm;
    PowerManager.WakeLock wl;

    public MySleepService() {
    }

    /**
     * The wake lock is created and acquired in a task posted to the main looper, so wl is assigned
     * after onCreate returns rather than during it; the isHeld check prevents a second acquire on
     * the same lock.
     */
    private void WakeMeUp() {
        Handler handler = new Handler(getBaseContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                pm = (PowerManager) getSystemService(POWER_SERVICE);
                wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "sleep:TAG");

                if (wl != null && !wl.isHeld())
                    wl.acquire();
            }
        });

    }

    @Override
    public void onCreate() {
        super.onCreate();
        WakeMeUp();
    }

    /**
     * Writing "0" makes the countdown loop's condition fail at its next tick; unlike
     * StopApplication this leaves the stored "Sleep_when" value untouched.
     */
    private void disableSleep() {
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        preferences = getApplicationContext().getSharedPreferences("Sleep_Setting", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("IsSleepEnabled", DEFAULT_SETTING);
        editor.apply();
        isSleepServiceActive = false;
    }

    /**
     * Called once per tick, so it rebuilds the foreground notification with the new remaining time
     * each second.
     */
    private void shutDown(String time) {

        Intent notification_intent = new Intent(getBaseContext(), TabStationsActivityV2.class);

        Intent stopIntent = new Intent(this, MySleepService.class);
        stopIntent.setAction(ACTION_STOP);
        // The Stop button sends ACTION_STOP back into onStartCommand of this same service.
        PendingIntent pendingIntent2 = PendingIntent.getService(this, 3, stopIntent, 0);

        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notification_intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notifiManager = (NotificationManager) getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notifiManager.createNotificationChannel(notificationChannel);
        }
        // setOnlyAlertOnce keeps the per-second updates from re-alerting the user after the first
        // one.
        mBuilder = new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(getString(R.string.will_shut_down) + " " + time)
                .setContentIntent(contentIntent)
                .addAction(R.drawable.ic_stop_black_24dp, getResources().getString(R.string.MyMediaPlayerService_Stop),
                        pendingIntent2)
                .setWhen(0)
                .setOnlyAlertOnce(true);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = mBuilder.build();
        // Reusing the same id replaces the existing notification in place instead of stacking a
        // new one each second.
        startForeground(NOTIFICATION_ID, notification);

    }

    /**
     * Splits a second count into zero-padded hours, minutes and seconds; for 3725, seconds = 3725
     * % 60 = 5, minutes = 125 / 60 = 2, hours = 1, giving "01:02:05". Hours are not capped, so
     * 360000 gives "100:00:00".
     */
    private String ConvertTime(int time) {

        int seconds = time % 60;
        int minutes = time % 3600 / 60;
        int hours = time / 3600;


        return ((hours < 10) ? "0" + hours : "" + hours) + ":" + ((minutes < 10) ? "0" + minutes : "" + minutes) + ":" + ((seconds < 10) ? "0" + seconds : "" + seconds);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int GetSeconds;
        try {
            String action = intent.getAction();

            // A stop request disables the timer and stops the service; the stop intent built in
            // shutDown carries no "Sleep_when" extra, so it does not start a new countdown below.
            if (action != null && action.equalsIgnoreCase(ACTION_STOP)) {
                disableSleep();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                    stopSelf();
                } else {
                    stopSelf();
                }

            }

            // Created on the thread running onStartCommand, the main thread, so toasts posted from
            // the timer thread are shown on the UI thread.
            handler = new Handler();
            if (intent != null && intent.hasExtra("Sleep_when")) {
                isSleepServiceActive = true;
                // The number of seconds to count down before shutting playback off.
                GetSeconds = intent.getExtras().getInt("Sleep_when");

                Toast.makeText(this, getResources().getString(R.string.MySleepService_Sleep_Started), Toast.LENGTH_SHORT).show();
                final Intent intent_timer = new Intent();
                intent_timer.setAction(MY_SlEEP_ACTION);
                context = getApplicationContext();
                // Counts down once per second, updating the notification and broadcasting the remaining time
                new Thread(new Runnable() {
                    // A copy kept on the Runnable so the loop and the posted toast task can read
                    // and decrement it.
                    int Seconds = GetSeconds;

                    public void run() {

                        // The preference is re-read every tick, so another component writing "0"
                        // ends the countdown within about one second.
                        while (Seconds > 0 && IsSleepSettingEnabled().equals("1")) {
                            // Pre-decrement means the notification never shows the starting value.
                            // For 3 seconds it shows 00:00:02, 00:00:01 and 00:00:00, and the loop
                            // then exits with Seconds at 0.
                            int SecondsForNotification = --Seconds;
                            shutDown(ConvertTime(SecondsForNotification));
                            Log.i("EXIT IN", "" + Seconds);
                            try {
                                Thread.sleep(1000);
                                // The count is broadcast after the one-second sleep, so listeners
                                // receive the already decremented value.
                                intent_timer.putExtra("SLEEPTIME", Seconds);
                                sendBroadcast(intent_timer);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Warnings appear only at 30, 20 and 10 seconds left.
                                        if (Seconds <= 30 && Seconds > 1 && Seconds % 10 == 0)
                                            Toast.makeText(context, getResources()
                                                            .getString(R.string.MySleepService_Cloud_Will_Exit)
                                                            + " " + Seconds + " " +
                                                            getResources().getString(R.string.MySleepService_In_Second),
                                                    Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        // Zero is reached only when the countdown runs out; if the setting was
                        // switched off earlier, Seconds is still above zero and playback is left
                        // alone.
                        if (Seconds == 0) {
                            StopApplication();
                        }
                        // A zero broadcast tells listeners the timer ended. This also fires right
                        // after StopApplication, because apply updates the in-memory preferences
                        // at once.
                        if (IsSleepSettingEnabled().equals("0")) {
                            intent_timer.putExtra("SLEEPTIME", 0);
                            sendBroadcast(intent_timer);
                        }
                    }
                }).start();
            }

        } catch (Exception e) {
            // Any exception from either path is printed and swallowed, so onStartCommand still
            // returns normally.
            e.printStackTrace();
        }
        Log.i("onStartCommand", "Timer Stopped");
        // The service is not recreated after the system kills it, so an interrupted countdown is
        // not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Clears the stored timer, asks PlayerService to release, stops the local player if it exists,
     * then removes the notification and stops this service.
     */
    private void StopApplication() {
        SharedPreferences.Editor editor;
        SharedPreferences preferences = getSharedPreferences("Sleep_Setting", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("IsSleepEnabled", DEFAULT_SETTING);
        editor.putInt("Sleep_when", 0);
        editor.apply();
        // context is the application context assigned in onStartCommand before the timer thread
        // starts.
        Intent exitIntent = new Intent(context, PlayerService.class).setAction("com.msoft.cloudradio.player.ACTION_RELESE");
        startService(exitIntent);
        // The local player is stopped only when its exoPlayer exists, and hasStopped records that
        // it was halted.
        if (LocalPlayerService.exoPlayer != null) {
            ILocalPlayerServiceUtil.Stop();
            LocalPlayerService.hasStopped = true;
        }
        cancelNotification(getApplicationContext(), NOTIFICATION_ID);
        stopSelf();
        isSleepServiceActive = false;
    }


    /**
     * Matches running services by fully-qualified class name against the given class.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void cancelNotification(Context context, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        nMgr.cancel(notifyId);
    }

    /**
     * This runs only when stopService is called on this service's own context; it clears the
     * stored timer before delegating.
     */
    @Override
    public boolean stopService(Intent name) {
        SharedPreferences.Editor editor;
        SharedPreferences preferences = getSharedPreferences("Sleep_Setting", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("IsSleepEnabled", DEFAULT_SETTING);
        editor.putInt("Sleep_when", 0);
        editor.apply();
        return super.stopService(name);
    }

    /**
     * Resetting the preference makes any still-running countdown thread exit at its next check.
     * The notification is cancelled only if shutDown ever ran, and the wake lock taken in onCreate
     * is released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("onDestory", "MySleepService");
        SharedPreferences.Editor editor;
        SharedPreferences preferences = getSharedPreferences("Sleep_Setting", MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("IsSleepEnabled", DEFAULT_SETTING);
        editor.putInt("Sleep_when", 0);
        editor.apply();
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);

        }
        wl.release();

    }

    /**
     * Started-only service; binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Read on every tick of the countdown, and returns "0" when the key is unset.
     */
    private String IsSleepSettingEnabled() {
        SharedPreferences preferences = getSharedPreferences("Sleep_Setting", MODE_PRIVATE);
        String result = preferences.getString("IsSleepEnabled", DEFAULT_SETTING);
        Log.i("IsSleepSettingEnabled", result);
        return result;
    }
}
