/*
 * Posts and updates the foreground media notification for LocalPlayerService. startNotify turns a
 * status string, title, artist and optional artwork into text, builds service PendingIntents for
 * previous, play/pause, next and stop plus an activity intent for taps, and makes sure the channel
 * exists on Android O and later. It then picks one of four builder variants, attaches a delete
 * broadcast and calls startForeground; for non-playing states it then leaves foreground but keeps
 * the notification shown. The MediaStyle reads the service's media session token on each call, so
 * the session must exist first.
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
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.JaltaVik.cloudradio.Activities.LocalPlayerActivity;
import com.JaltaVik.cloudradio.Broadcast.NotificationLocalPlayerBroadcastReceiver;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.LocalPlayerService;

public class LocalPlayerNotificationManager {
    /**
     * Same id as MediaNotificationManager.NOTIFICATION_ID, so a notification from one player
     * replaces the other's.
     */
    public static final int NOTIFICATION_ID = NotificationIds.NOTIFICATION_PLAYER;
    /**
     * Channel id and settings-visible name used on API 26+; they differ from the radio player's
     * channel, so each player's channel keeps its own user settings.
     */
    private final String PRIMARY_CHANNEL = "CHANNEL_MEDIA_PLAYER";
    private final String PRIMARY_CHANNEL_NAME = "MEDIA_PLAYER";
    private LocalPlayerService service;
    private NotificationManagerCompat notificationManager;
    private Resources resources;
    private String strLiveBroadcast,strAppName;

    public LocalPlayerNotificationManager(LocalPlayerService context) {
        this.service = context;
        resources = context.getResources();
        strAppName = resources.getString(R.string.app_name);
        strLiveBroadcast = resources.getString(R.string.StationListenActivity_Playing);
        notificationManager = NotificationManagerCompat.from(context);
    }

    /**
     * Rebuilds the whole notification on every call, so one method serves the first post and each
     * update. playbackStatus must not be null, because a switch on a null String throws
     * NullPointerException; a null Title or Artist becomes empty, and null artwork falls back to a
     * drawable. PAUSED, STOPPED, ERROR and IDLE get a play button and leave foreground; LOADING,
     * PLAYING and any unrecognised status get a pause button and stay in foreground.
     */
    @SuppressLint("WrongConstant")
    public void startNotify(String playbackStatus,String Artist,String Title,Bitmap artistIcon) {
        Log.i("startNotify","startNotify:"+playbackStatus+" "+Artist+" | "+Title);
        switch (playbackStatus){

            case "PlaybackStatus_LOADING":
            case "PlaybackStatus_PLAYING":
            case "PlaybackStatus_PAUSED":
            case "PlaybackStatus_STOPPED":
            case "PlaybackStatus_ERROR":
            case "PlaybackStatus_IDLE":
            default:break;
        }
        Bitmap largeIcon = artistIcon;
        if(largeIcon==null) largeIcon = BitmapFactory.decodeResource(resources, R.drawable.adele);
        if(Title==null) Title = "";
        if(Artist==null) Artist = "";
        // Builds the combined line: Title "Song" with Artist "Band" gives "Song - Band"; Title ""
        // gives just "Band"; both empty gives "". That last case is the only one that reaches the
        // isEmpty branch below, since a non-empty Title always adds " - ".
        if(Title.equals("")) strLiveBroadcast = Artist;
        else strLiveBroadcast = Title+" - "+Artist;

        PendingIntent pendingPrev,pendingPause,pendingNext,pendingStop,pendingData;
        int iconPause;

        // Each button is a service PendingIntent back to LocalPlayerService with its own action
        // and request code (pause 1, play 2, stop 3, next 4, previous 5), so none of them
        // overwrites another.
        Intent intentAction = new Intent(service, LocalPlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_PAUSE");
        pendingPause = PendingIntent.getService(service, 1,intentAction,0);

        intentAction = new Intent(service, LocalPlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_NEXT");
        pendingNext = PendingIntent.getService(service, 4,intentAction,0);

        intentAction = new Intent(service, LocalPlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_PREVIOUS");
        pendingPrev = PendingIntent.getService(service, 5,intentAction,0);


        // Chooses the middle button: non-playing states swap the icon to play and replace the
        // ACTION_PAUSE intent with ACTION_PLAY; every other status keeps pause.
        switch (playbackStatus){
            case "PlaybackStatus_PAUSED":
            case "PlaybackStatus_STOPPED":
            case "PlaybackStatus_ERROR":
            case "PlaybackStatus_IDLE":
                iconPause = R.drawable.exo_icon_play;
                intentAction = new Intent(service, LocalPlayerService.class);
                intentAction.setAction("com.msoft.cloudradio.player.ACTION_PLAY");
                pendingPause = PendingIntent.getService(service, 2,intentAction,0);
                break;
            case "PlaybackStatus_LOADING":
            case "PlaybackStatus_PLAYING":
            default:
                iconPause = R.drawable.exo_icon_pause;
                break;
        }

        // The stop intent, with its action spelled as written, is used twice: as the fourth action
        // button and as the MediaStyle cancel button intent.
        intentAction = new Intent(service, LocalPlayerService.class);
        intentAction.setAction("com.msoft.cloudradio.player.ACTION_RELESE");
        pendingStop = PendingIntent.getService(service, 3, intentAction, 0);

        //init pending intent for open activity when click to notification
        Intent clickIntent = new Intent(service, LocalPlayerActivity.class);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes a tap open LocalPlayerActivity like a launcher
        // entry. FLAG_UPDATE_CURRENT reuses the request-code-0 PendingIntent across updates and
        // refreshes its contents.
        clickIntent.setAction(Intent.ACTION_MAIN);
        clickIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        pendingData = PendingIntent.getActivity(service, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // Runs on every call, but an existing channel with this id keeps its importance and user
        // settings. With IMPORTANCE_LOW, the builders' PRIORITY_HIGH only matters below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder notificationBuilder;
        // The four builders share actions and style and differ in two ways. This outer branch
        // omits the ticker, while the else branch sets it to strLiveBroadcast. An empty Title puts
        // strLiveBroadcast alone as the title; otherwise Title is the title and Artist the text
        // line. Actions are added as previous 0, play/pause 1, next 2, stop 3, so the collapsed
        // view shows the first three and stop appears only when expanded.
        if(strLiveBroadcast.isEmpty()){
            if(Title.equals("")) notificationBuilder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                    .setAutoCancel(true)
                    .setContentTitle(strLiveBroadcast)
                    .setContentInfo("")
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingData)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(R.drawable.exo_icon_previous, "previous", pendingPrev)
                    .addAction(iconPause, "pause",pendingPause)
                    .addAction(R.drawable.exo_icon_next,"next", pendingNext)
                    .addAction(R.drawable.exo_icon_stop, "stop",pendingStop)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setColorized(true)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(service.getMediaSession().getSessionToken())
                            .setShowActionsInCompactView(0,1,2) // to set in collapsed mode
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(pendingStop));
            else notificationBuilder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                    .setAutoCancel(true)
                    .setContentTitle(Title)
                    .setContentText(Artist)
                    .setContentInfo("")
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingData)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(R.drawable.exo_icon_previous, "previous", pendingPrev)
                    .addAction(iconPause, "pause",pendingPause)
                    .addAction(R.drawable.exo_icon_next,"next", pendingNext)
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
            // Here Title is empty, so strLiveBroadcast equals Artist and fills both title and
            // ticker; for Title "Song" the next builder shows "Song" over "Band" with ticker "Song
            // - Band".
            if(Title.equals("")) notificationBuilder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                    .setAutoCancel(true)
                    .setContentTitle(strLiveBroadcast)
                    .setContentInfo("")
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingData)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setTicker(strLiveBroadcast)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(R.drawable.exo_icon_previous, "previous", pendingPrev)
                    .addAction(iconPause, "pause",pendingPause)
                    .addAction(R.drawable.exo_icon_next,"next", pendingNext)
                    .addAction(R.drawable.exo_icon_stop, "stop",pendingStop)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setWhen(System.currentTimeMillis())
                    .setColorized(true)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(service.getMediaSession().getSessionToken())
                            .setShowActionsInCompactView(0,1,2) // to set in collapsed mode
                            .setShowCancelButton(true)
                            .setCancelButtonIntent(pendingStop));
            else notificationBuilder = new NotificationCompat.Builder(service, PRIMARY_CHANNEL)
                    .setAutoCancel(true)
                    .setContentTitle(Title)
                    .setContentText(Artist)
                    .setTicker(strLiveBroadcast)
                    .setContentInfo("")
                    .setLargeIcon(largeIcon)
                    .setContentIntent(pendingData)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.ic_notification)
                    .addAction(R.drawable.exo_icon_previous, "previous", pendingPrev)
                    .addAction(iconPause, "pause",pendingPause)
                    .addAction(R.drawable.exo_icon_next,"next", pendingNext)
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

        // Must run before build(), so that the delete intent is part of the notification that gets
        // posted.
        onDeleteIntent(notificationBuilder);

        // Posts or replaces the notification under NOTIFICATION_ID, so repeated calls keep a
        // single notification and return the service to foreground each time.
        service.startForeground(NOTIFICATION_ID, notificationBuilder.build());
        // For non-playing states, stopForeground(false) leaves foreground but keeps the
        // notification up. This lets the user swipe it away, which sends the delete broadcast, and
        // lets the system stop the service.
        switch (playbackStatus){
            case "PlaybackStatus_PAUSED":
            case "PlaybackStatus_STOPPED":
            case "PlaybackStatus_ERROR":
            case "PlaybackStatus_IDLE":
                service.stopForeground(false);
                break;
            case "PlaybackStatus_LOADING":
            case "PlaybackStatus_PLAYING":
            default:break;
        }
    }

    /**
     * Sets a delete intent that broadcasts to NotificationLocalPlayerBroadcastReceiver with extra
     * "localplayer" = "2" when the user clears the notification. With request code 0 and no flags,
     * a matching PendingIntent is reused; its extra is always the same.
     */
    private void onDeleteIntent(NotificationCompat.Builder notificationBuilder)
    {
        Intent intent = new Intent(service.getContext(), NotificationLocalPlayerBroadcastReceiver.class);
        intent.putExtra("localplayer","2");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service.getContext(), 0, intent, 0);
        notificationBuilder.setDeleteIntent(pendingIntent);
    }

    /**
     * Leaves foreground and removes the notification; removal by the app does not send the delete
     * intent, which fires only when the user clears it.
     */
    public void cancelNotify() {
        service.stopForeground(true);
    }
}
