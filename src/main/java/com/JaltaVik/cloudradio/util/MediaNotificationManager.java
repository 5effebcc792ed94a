/*
 * Posts and updates the foreground notification for the radio PlayerService. startNotify maps a
 * playback status string to a status label and picks the title, text line and info text. It builds
 * service PendingIntents for previous, play/pause, next, record and stop, plus a tap intent
 * carrying PlayerService.StationListenInfo, ensures the API 26+ channel and calls startForeground.
 * Paused, stopped and idle states then leave foreground while keeping the notification. The
 * OPENING status also wakes the screen briefly, and cancelNotify takes the notification down.
 */
package com.JaltaVik.cloudradio.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.Broadcast.NotificationBroadcastReceiver;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.PlayerService;

public class MediaNotificationManager {
    public static final int NOTIFICATION_ID = NotificationIds.NOTIFICATION_PLAYER;
    /**
     * Static, so every instance shares it; each startNotify call sets it to true.
     */
    public static boolean playerOn;
    private final String PRIMARY_CHANNEL = "CHANNEL_RADIO_PLAYER";
    private final String PRIMARY_CHANNEL_NAME = "RADIO_PLAYER";
    private PlayerService service;
    private NotificationManagerCompat notificationManager;
    private Resources resources;
    private String strLiveBroadcast,strAppName;

    public MediaNotificationManager(PlayerService context) {
        this.service = context;
        resources = context.getResources();
        strAppName = resources.getString(R.string.app_name);
        strLiveBroadcast = resources.getString(R.string.StationListenActivity_Playing);
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Wakes the screen only when it is off, checking isInteractive on API 20+ and isScreenOn
     * before that. The dim wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
     * acquire(3000) makes it release itself after 3 seconds, so no explicit release is needed.
     */
    @SuppressLint("WrongConstant")
    private void lightUpScreen(){
        PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive(); // check if screen is on
        } else {
            isScreenOn = pm.isScreenOn();
        }

        if(!isScreenOn)
        {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,"myApp:notificationLock");
            wl.acquire(3000);
        }
    }

    /**
     * Takes Title before Artist, the reverse order of LocalPlayerNotificationManager.startNotify.
     * playbackStatus and Artist must not be null, since the switch and Artist.equals would throw
     * NullPointerException. A null artistIcon falls back to the launcher icon, and recordOn
     * selects the record button's icon and action.
     */
    @SuppressLint("WrongConstant")
    public void startNotify(String playbackStatus,String Title,String Artist,Bitmap artistIcon,boolean recordOn) {
        Log.i("startNotify","startNotify:"+playbackStatus);
        playerOn = true;
        int icon;
        String statusText;
        // statusText starts as the opening label and keeps it only for PlaybackStatus_OPENING.
        // Each label is read from the application context's resources, with a literal fallback if
        // getString yields null.
        if(service.getApplication().getApplicationContext().getString(R.string.opening_notif)==null) statusText = "Opening";
        else statusText = service.getApplication().getApplicationContext().getString(R.string.opening_notif);
        String stoppedText = service.getApplication().getApplicationContext().getString(R.string.MyMediaPlayerService_Stopped)==null
                ? "STOPPED" : service.getApplication().getApplicationContext().getString(R.string.MyMediaPlayerService_Stopped);
        String loadingText = service.getApplication().getApplicationContext().getString(R.string.Message_Loading)==null
                ? "LOADING" : service.getApplication().getApplicationContext().getString(R.string.Message_Loading);
        String playingText = service.getApplication().getApplicationContext().getString(R.string.MyMediaPlayerService_Playing)==null
                ? "PLAYING" : service.getApplication().getApplicationContext().getString(R.string.MyMediaPlayerService_Playing);
        // PAUSED and ERROR use literal labels, IDLE and STOPPED share the stopped label, and any
        // unrecognised status clears the label.
        switch (playbackStatus){
            case "PlaybackStatus_PAUSED":
                statusText = "Paused";
                break;
            case "PlaybackStatus_LOADING":
                statusText = loadingText;
                break;
            case "PlaybackStatus_ERROR":
                statusText = "ERROR";
                break;
            case "PlaybackStatus_IDLE":
            case "PlaybackStatus_STOPPED":
                statusText = stoppedText;
                break;
            case "PlaybackStatus_OPENING":
                lightUpScreen();
                break;
            case "PlaybackStatus_PLAYING":
                statusText = playingText;
                break;
            default:
                statusText = "";
                break;
        }
        Bitmap largeIcon = artistIcon;
        if(artistIcon==null) largeIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
        // The text line is the artist when known, otherwise the status label; the next line keeps
        // the label as info text only when an artist is present and the status is not PLAYING.
        // Examples: PAUSED with Artist "Band" gives text "Band" and info "Paused"; PLAYING with
        // Artist "" gives the playing label as text and empty info.
        if(Artist.equals("")) strLiveBroadcast = statusText;
        else strLiveBroadcast = Artist;

        if(Artist.equals("") || playbackStatus.equals("PlaybackStatus_PLAYING")) statusText = "";
        PendingIntent pendingPrev, pendingRec,pendingPause,pendingNext,pendingStop,pendingData;
        int iconPause;

        // Button 1 defaults to ACTION_STOP with request code 1. PAUSED, STOPPED and IDLE replace
        // it below with ACTION_PLAY (request code 2) and a play icon; ERROR, LOADING, OPENING and
        // PLAYING keep it with the pause icon.
        Intent intentAction = new Intent(service, PlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_STOP");
        pendingPause = PendingIntent.getService(service, 1,intentAction,0);

        // Below Lollipop, other record drawables are used; when not recording, the button sends
        // ACTION_RECORD.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) icon = R.drawable.notif_rec_off;
        else icon = R.drawable.ic_rec_white_24dp;
        intentAction = new Intent(service, PlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_RECORD");
        pendingRec = PendingIntent.getService(service, 4,intentAction,0);

        // While recording, the icon and action switch to ACTION_RECORD_STOP. ACTION_NEXT below
        // also uses request code 4; the PendingIntents stay distinct because intent matching
        // compares actions.
        if(recordOn){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) icon = R.drawable.ic_rec_on;
            else icon = R.drawable.ic_fiber_manual_record_red_24dp;
            intentAction = new Intent(service, PlayerService.class);
            intentAction.setAction("com.msoft.cloudradio.player.ACTION_RECORD_STOP");
            pendingRec = PendingIntent.getService(service, 4,intentAction,0);
        }

        switch (playbackStatus){
            case "PlaybackStatus_PAUSED":
            case "PlaybackStatus_STOPPED":
            case "PlaybackStatus_IDLE":
                iconPause = R.drawable.exo_icon_play;
                intentAction = new Intent(service, PlayerService.class);
                intentAction.setAction("com.msoft.cloudradio.player.ACTION_PLAY");
                pendingPause = PendingIntent.getService(service, 2,intentAction,0);
                break;
            case "PlaybackStatus_PLAYING":
            default:
                iconPause = R.drawable.exo_icon_pause;
                break;
        }

        // The stop intent, spelled as written, is both the fifth action and the MediaStyle cancel
        // button intent.
        intentAction = new Intent(service, PlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_RELESE");
        pendingStop = PendingIntent.getService(service, 3, intentAction, 0);

        //init pending intent for open activity when click to notification
        Intent clickIntent = new Intent(service, StationListenActivity.class);
        // Reads the static PlayerService.StationListenInfo at build time. FLAG_UPDATE_CURRENT
        // replaces the extras of an existing request-code-0 PendingIntent, so a tap opens
        // StationListenActivity with the current value.
        clickIntent.putExtra("StationListenInfo", PlayerService.StationListenInfo);
        clickIntent.setAction(Intent.ACTION_MAIN);
        clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pendingData = PendingIntent.getActivity(service, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        intentAction = new Intent(service, PlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_NEXT");
        pendingNext = PendingIntent.getService(service, 4,intentAction,0);

        intentAction = new Intent(service, PlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_PREVIOUS");
        pendingPrev = PendingIntent.getService(service, 5,intentAction,0);

        // An existing channel keeps its importance and settings; with IMPORTANCE_LOW,
        // PRIORITY_HIGH only matters below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder;
        // The two builders differ only in that this one, used when an artist is known, sets a
        // ticker. Actions are added as previous 0, play/pause 1, next 2, record 3, stop 4, so the
        // collapsed view shows the first three and record and stop appear only when expanded.
        if(!Artist.equals("")){
            notificationBuilder  = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                    .setAutoCancel(true)
                    .setContentTitle(Title)
                    .setContentText(strLiveBroadcast)
                    .setContentInfo(statusText)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingData)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setTicker(strLiveBroadcast)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(R.drawable.exo_icon_previous, "previous", pendingPrev)
                    .addAction(iconPause, "pause",pendingPause)
                    .addAction(R.drawable.exo_icon_next,"next", pendingNext)
                    .addAction(icon, "record", pendingRec)
                    .addAction(R.drawable.exo_icon_stop, "stop",pendingStop)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setColorized(true)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                    .setMediaSession(service.getMediaSession().getSessionToken())
                    .setShowActionsInCompactView(0,1,2) // to set in collapsed mode
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(pendingStop));
        }
        else{
            notificationBuilder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                    .setAutoCancel(true)
                    .setContentTitle(Title)
                    .setContentText(strLiveBroadcast)
                    .setContentInfo(statusText)
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingData)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(R.drawable.exo_icon_previous, "previous", pendingPrev)
                    .addAction(iconPause, "pause",pendingPause)
                    .addAction(R.drawable.exo_icon_next,"next", pendingNext)
                    .addAction(icon, "record", pendingRec)
                    .addAction(R.drawable.exo_icon_stop, "stop",pendingStop)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setColorized(true)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(service.getMediaSession().getSessionToken())
                        .setShowActionsInCompactView(0,1,2) // to set in collapsed mode
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(pendingStop));
        }

        // Must precede build() so that the delete intent is part of the posted notification.
        onDeleteIntent(notificationBuilder);
        // Uses the same id as NOTIFICATION_ID, so each call replaces the earlier notification and
        // returns the service to foreground.
        service.startForeground(NotificationIds.NOTIFICATION_PLAYER, notificationBuilder.build());
        // Only PAUSED, STOPPED and IDLE leave foreground, keeping the notification up so the user
        // can swipe it away and fire the delete broadcast.
        switch (playbackStatus){
            case "PlaybackStatus_PAUSED":
            case "PlaybackStatus_STOPPED":
            case "PlaybackStatus_IDLE":
                service.stopForeground(false);
                break;
            case "PlaybackStatus_PLAYING":
            default:break;
        }
    }

    /**
     * Broadcasts to NotificationBroadcastReceiver with extra "player" = "1" when the user clears
     * the notification. It shares request code 0 with the local player's delete intent but targets
     * another receiver, so the two stay separate.
     */
    private void onDeleteIntent(NotificationCompat.Builder notificationBuilder)
    {
        Intent intent = new Intent(service.getContext(), NotificationBroadcastReceiver.class);
        intent.putExtra("player","1");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service.getContext(), 0, intent, 0);
        notificationBuilder.setDeleteIntent(pendingIntent);
    }

    /**
     * Leaves foreground and removes the notification without sending the delete intent.
     */
    public void cancelNotify() {
        service.stopForeground(true);
    }
}
