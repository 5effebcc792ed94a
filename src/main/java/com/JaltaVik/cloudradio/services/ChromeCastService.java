/*
 * Runs a started Android service that plays a station on a Chromecast session and keeps the phone
 * side in step with it. A start command stores the station and stream URL in this class's and
 * PlayerService's static fields, sends the station as JSON through BaseActivity.sendMessage, posts
 * a foreground notification and starts a timer that polls the stream's ICY metadata every five
 * seconds. Each poll forwards the track title, records new titles in the recent-songs table, looks
 * up album name and cover art through Database.getJsonItunes, and broadcasts the results to
 * receivers, the app widget and the floating icon service. A stop command, sent by the
 * notification's stop action, cancels the timer and notification and resets the shared playback
 * state.
 */
package com.JaltaVik.cloudradio.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.MyAppWidget;
import com.JaltaVik.cloudradio.MyApplication;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Song;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.IcyStreamMetaData;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.cast.framework.CastContext;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChromeCastService extends Service {

    /**
     * Action that onStartCommand treats as a stop request; the notification's stop button sends it
     * back to this service.
     */
    public static final String ACTION_STOP = "ACTION_STOP";
    /**
     * Every SendBroadCastData call sends its extra under both this action and MY_ACTION2, so
     * receivers registered for either one get the same data.
     */
    static final String MY_ACTION = "IcyData";
    static final String MY_ACTION2 = "FooterIcyData";
    /**
     * Stored preference value that means the floating icon is off; LoadFloatIcon also falls back
     * to it when the preference is unset.
     */
    public static final String DefaultFloatingIcon = "0";
    private static final String TAG = "ChromeCastService";
    private static String url;
    private static Station StationListenInfo;
    /**
     * Cover bitmap of the current track; it is set to null on every track change and filled again
     * only when the download for the new track finishes.
     */
    public static Bitmap AlbumCover;
    /**
     * Last title the poll has seen; each poll compares the new title with it to detect a track
     * change, and an empty string means no track yet.
     */
    public static String CurrentTrack = "";
    public static NotificationManager mNotificationManager;
    /**
     * Static so one poll loop is shared: the start path cancels the previous timer before getMeta
     * replaces it, and the stop path cancels it.
     */
    public static Timer timer;
    private final String PRIMARY_CHANNEL = "CHANNEL_CHROMECAST";
    private final String PRIMARY_CHANNEL_NAME = "CHROMECAST";
    /**
     * The same id is used for notify and startForeground, so each poll's repost replaces the
     * foreground notification in place.
     */
    private final int NOTIFICATION_ID = NotificationIds.NOTIFICATION_CHROMECAST;
    /**
     * Holds the last lookup response; it is set to null when the fetch throws, and the parsing
     * step then fails and is caught.
     */
    JSONObject jObj = null;
    Notification notification;
    NotificationCompat.Builder mBuilder;
    private MyApplication myApplication;
    private String AlbumName = "";

    /**
     * Static so it works with any context; onStartCommand uses it to clear the player notification
     * before handling a command.
     */
    public static void cancelNotification(Context ctx, int notifyId) {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifyId);
    }

    /**
     * Title read by the latest poll; it is an empty string when the stream gives none and is reset
     * to empty on each start.
     */
    String FTrack;
    /**
     * 300x300 cover URL for the phone side, kept so a restoring activity can be sent it again.
     */
    String UrlForMobile;
    /**
     * Counts consecutive polls with an empty title; it is reset to zero by any nonempty title.
     */
    int CounterTrackChecker=0;
    /**
     * Created once by lockOn and then reacquired with a timeout on every poll.
     */
    private PowerManager.WakeLock wl = null;
    StationSqlHelper stationSqlHelper;
    public ChromeCastService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; bindService callers get this exception, so the service works
        // only through start commands.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication=new MyApplication();
    }

    IcyStreamMetaData icyStreamMetaData;

    /**
     * Builds the station description sent to the cast side; the url argument, not
     * mStation.listen_url, becomes listen_url. A null return on JSONException makes the start
     * path's json.toString() throw into its catch.
     */
    public JSONObject writeJSON(Station mStation, String url)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("name",mStation.name);
            obj.put("slogan",mStation.slogan);
            obj.put("logo", mStation.logo);
            obj.put("location", mStation.location);
            obj.put("listen_url", url);
            obj.put("media_type", mStation.media_type);
            obj.put("bitrate", mStation.bitrate);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return null;
        }
        return obj;
    }


    /**
     * Sends value under key xKey to both broadcast actions, then sends a widget update broadcast
     * that carries no extras.
     */
    private void SendBroadCastData(String value, String xKey)
    {
        Intent in = new Intent();
        in.setAction(MY_ACTION);
        in.putExtra(xKey, value);
        sendBroadcast(in);

        Intent in2 = new Intent();
        in2.setAction(MY_ACTION2);
        in2.putExtra(xKey, value);
        sendBroadcast(in2);

        Intent intents = new Intent();
        intents.setAction(MyAppWidget.APPWIDGET_UPDATE);
        sendBroadcast(intents);
    }

    /**
     * Synchronized on the service so overlapping calls do not interleave writes to jObj, AlbumName
     * and UrlForMobile. It cleans the title, fetches the lookup JSON, takes the cover URL from the
     * first result whose kind is "song" and that has artworkUrl100, and takes the album from the
     * first result with collectionName. A null response or missing "results" array is only logged,
     * leaving cover and album unchanged.
     */
    private synchronized void DownloadCoverFromItunes(final String TrackName)
    {
        String CoverImage[] = new String[5];

        try
        {
            // After Database.RemoveSomeText, each '&', '\'' and '*' becomes a space before the
            // title is used as the query text.
            jObj = Database.getJsonItunes(Database.RemoveSomeText(TrackName).replace("&", " ").replace("'", " ").replace("*", " "));

        }
        catch (Exception e)
        {
            jObj = null;
        }

        try {
            boolean finnd = false;

            // With a null jObj this throws, and the catch at the end of the method logs it.
            JSONArray JSonResult = jObj.getJSONArray("results");

            for (int i = 0; i < JSonResult.length(); i++)
            {

                JSONObject pd = JSonResult.getJSONObject(i);


                // Only entries with both fields are considered, and the loop stops at the first
                // one whose kind is "song".
                if (pd.has("kind") && pd.has("artworkUrl100"))
                {
                    String ImgLink=pd.getString("artworkUrl100");
                    String KindTrack=pd.getString("kind");
                    Log.e("KINDTRACK",JSonResult.length()+"");
                    if (KindTrack.equals("song"))
                    {
                        finnd=true;
                        Log.e("GetCoverImageUrl2", "GetCoverImageUrl:" + "CoverImage:" + ImgLink + "\n" + AlbumName + "\n\n");
                        CoverImage[0]=ImgLink;
                        break;
                    }
                }
            }

            // The album name comes from the first result that has collectionName, which need not
            // be the entry the cover came from.
            for (int i = 0; i < JSonResult.length(); i++) {

                JSONObject pd = JSonResult.getJSONObject(i);

                if (pd.has("collectionName")) {
                    AlbumName = pd.getString("collectionName");
                    break;
                }

            }
            // The album is published only when one was found and a title is currently playing.
            if (!AlbumName.isEmpty() && !FTrack.trim().equals("")) {

                BaseActivity.sendMessage("AlbumName=" + AlbumName);
                SendBroadCastData(AlbumName,"AlbumName");
            }

            Log.e("GetCoverImageUrl", "GetCoverImageUrl:" + "ITINES:" + CoverImage[0]);

            if (finnd) {

                // A URL containing "100x100" yields a 300x300 variant for the local bitmap
                // download and a 500x500 variant sent through BaseActivity.sendMessage.
                UrlForMobile = CoverImage[0].replace("100x100", "300x300");
                CoverImage[0] = CoverImage[0].replace("100x100", "500x500");
                Log.e("GetCoverImageUrl", "GetCoverImageUrl:" + "ITINES(up):" + CoverImage[0]);
                BaseActivity.sendMessage("AlbumCover=" + CoverImage[0]);
                DownLoadAlbumCover(UrlForMobile);

            }

        }
        catch (Exception e)
        {
            Log.e("DownloadCoverFromItunes","ERROR 2"+e.getMessage());
        }
    }


    /**
     * True only when the shared CastContext has a current session and that session has a remote
     * media client.
     */
    public boolean CheckChromeCastConnected()
    {
        return  (CastContext.getSharedInstance(getBaseContext()).getSessionManager()
                .getCurrentCastSession() != null && CastContext.getSharedInstance(getBaseContext()).getSessionManager()
                .getCurrentCastSession().getRemoteMediaClient() != null);

    }

    /**
     * The wake lock is created once and acquired with a 5000 ms timeout on each call, so the
     * system releases it after five seconds; the five-second poll renews it while polling
     * continues.
     */
    public void lockOn(Context mContext)
    {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

        if (wl == null)
        {
            wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.PARTIAL_WAKE_LOCK, "chrome:MATH_ALARM");
        }
        wl.acquire(5000);
    }

    /**
     * Opens the writable song database and inserts the title with the current station's name and
     * code and a java.sql.Timestamp string of the current time; StationListenInfo must already be
     * set by a start command.
     */
    private void InsertRecentSongs(String mSongName) {

        stationSqlHelper = new StationSqlHelper(getBaseContext());
        SQLiteDatabase dbSongs = stationSqlHelper.getWritableDatabase();

        Date date = new java.util.Date();
        java.sql.Timestamp sqlTimestamp = new java.sql.Timestamp(date.getTime());
        Database.InsertDataIntoLocalDatabaseSongs(dbSongs, new Song(mSongName, StationListenInfo.name, StationListenInfo.station_code, sqlTimestamp + ""));
    }
    /**
     * Schedules the poll to run at once and then every 5000 ms on the Timer's background thread;
     * all broadcasts, the database insert and the cover lookup run on that thread, and a slow run
     * delays the next one.
     */
    private void getMeta(final String url){

        // Resets the poll counter so the retry check starts fresh for this stream.
        icyStreamMetaData.setCounter(0);
        System.out.println("Starting...");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    lockOn(getApplicationContext());
                    BaseActivity.sendMessage("StillAlive");
                    // After more than two polls without a found title the counter and both error
                    // flags are reset; for example counter 3 with isFound false goes back to 0.
                    icyStreamMetaData.setCounter(icyStreamMetaData.getCounter()+1);
                     /*** If no info might be issue with connection**/
                    if (!icyStreamMetaData.isFound() && icyStreamMetaData.getCounter()>2){
                        icyStreamMetaData.setCounter(0);
                        icyStreamMetaData.setError(false);
                        icyStreamMetaData.setError2(false);
                    }
                    // A MalformedURLException or IOException here jumps to the catches below,
                    // which mark the title as not found and skip the rest of the poll, including
                    // the notification repost.
                    FTrack = icyStreamMetaData.TrackName(url);
                    // Set by StationListenActivity; this poll clears it and resends the current
                    // title and album, plus the cover URL and bitmap when a cover has already been
                    // downloaded.
                    if(StationListenActivity.Restoring)
                    {
                        StationListenActivity.Restoring=false;
                        if(!FTrack.isEmpty())
                        {
                            SendBroadCastData(FTrack, "DATAPASSED_songTitle");
                            SendBroadCastData(AlbumName, "AlbumName");

                            if (AlbumCover!=null)
                            {
                                Intent in=new Intent();
                                in.setAction(MY_ACTION);
                                in.putExtra("ArtCoverUrl",UrlForMobile);
                                sendBroadcast(in);
                                Intent in2=new Intent();
                                in2.setAction(MY_ACTION2);
                                in2.putExtra("ArtCover",AlbumCover);
                                sendBroadcast(in2);
                                Intent intents=new Intent();
                                intents.setAction(MyAppWidget.APPWIDGET_UPDATE);
                                sendBroadcast(intents);
                            }

                        }
                        else
                        {
                            SendBroadCastData(FTrack, "DATAPASSED_songTitle");
                            SendBroadCastData(AlbumName, "AlbumName");
                        }
                    }
                    Log.e("recording", FTrack + " " +  CurrentTrack + " " + CurrentTrack.equals(FTrack));
                    // A nonempty title clears the silence counter and is forwarded through
                    // sendMessage on every poll, not only when it changes.
                    if (!FTrack.equals(""))
                    {
                        CounterTrackChecker=0;
                        BaseActivity.sendMessage("StreamTitle=" + FTrack);
                        // On a new title the old cover and album are cleared here and in
                        // PlayerService before the lookup, because the lookup and the later
                        // download write the new values into the same fields.
                        if (!CurrentTrack.equals(FTrack))
                        {

                            InsertRecentSongs(FTrack);
                            Intent intents = new Intent();
                            intents.setAction(MyAppWidget.APPWIDGET_UPDATE);
                            sendBroadcast(intents);
                            AlbumCover=null;
                            CurrentTrack =FTrack;
                            AlbumName = "";
                            UrlForMobile = "";
                            PlayerService.ArtCover=null;
                            SendBroadCastData(null, "ArtCover");
                            BaseActivity.sendMessage("AlbumName=" + AlbumName);
                            SendBroadCastData(AlbumName, "AlbumName");
                            // PlayerService.FTrack is updated only when it is already non-null.
                            if (PlayerService.FTrack!=null) PlayerService.FTrack = CurrentTrack;
                            if(!CurrentTrack.isEmpty())
                            {
                                SendBroadCastData(FTrack, "DATAPASSED_songTitle");
                                // Runs the lookup synchronously on the timer thread, so the next
                                // poll waits for it.
                                DownloadCoverFromItunes(CurrentTrack);
                            }

                            // The floating icon gets the new title only when it is enabled and
                            // StationListenActivity.WakeUpPlayer is false; from Android O the
                            // service is started with startForegroundService.
                            if (LoadFloatIcon() && !StationListenActivity.WakeUpPlayer)
                            {
                                Intent go = new Intent(getApplicationContext(), FloatingViewService.class);
                                go.putExtra("trackname", CurrentTrack);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(go);
                                } else {
                                    startService(go);
                                }

                            }
                        }

                    }
                    else
                    {
                        // For example, four empty polls in a row, about twenty seconds, resend an
                        // empty StreamTitle message and restart the count.
                        CounterTrackChecker++;
                        Log.i("CounterTrackChecker", "" + CounterTrackChecker);
                        if (CounterTrackChecker>=4)
                        {
                            BaseActivity.sendMessage("StreamTitle="+FTrack);
                            CounterTrackChecker=0;
                        }
                    }
                    Log.i(TAG, FTrack);
                    // Marking the title found and zeroing the counter keeps the retry reset above
                    // from clearing error state while titles arrive.
                    if(!FTrack.equals("")){
                        icyStreamMetaData.setFound(true);
                        icyStreamMetaData.setCounter(0);
                    }
                    // Reposts the notification every poll so its text follows
                    // PlayerService.FTrack, without calling startForeground again.
                    Notification(false);
                    Log.i(TAG,""+PlayerService.isPlaying);
                } catch (MalformedURLException e) {
                    icyStreamMetaData.setFound(false);
                    e.printStackTrace();
                } catch (IOException e) {
                    icyStreamMetaData.setFound(false);
                    e.printStackTrace();
                }

            }
        },0,5000);

    }

    /**
     * Sends the "stop" extra to the floating icon service, but only when the icon is enabled.
     */
    private void StopFloatingIcon() {
        if (LoadFloatIcon())
        {
            Intent in=new Intent(getApplicationContext(), FloatingViewService.class);
            in.putExtra("stop", "1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(in);
            }
            else
            {
                startService(in);
            }
        }
    }

    /**
     * Loads the URL as a bitmap with Glide; the callback arrives later on the main thread and,
     * when a title is still playing, stores the bitmap in AlbumCover and PlayerService.ArtCover,
     * broadcasts the URL to both actions and the widget, and passes it to the floating icon
     * service.
     */
    private void DownLoadAlbumCover(final String AlbumCoverUrl )
    {

        Glide.with(getApplicationContext())
                .asBitmap()
                .load(AlbumCoverUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource,Transition<? super Bitmap> arg1) {

                        if (resource != null) {
                            // A cover that arrives after the title has gone empty is dropped.
                            if (!FTrack.trim().isEmpty())
                            {
                                AlbumCover =resource;
                                PlayerService.ArtCover=resource;
                                Intent in=new Intent();
                                in.setAction(MY_ACTION);
                                in.putExtra("ArtCoverUrl",AlbumCoverUrl);
                                sendBroadcast(in);
                                Intent in2=new Intent();
                                in2.setAction(MY_ACTION2);
                                in2.putExtra("ArtCoverUrl",AlbumCoverUrl);
                                sendBroadcast(in2);
                                Intent intents=new Intent();
                                intents.setAction(MyAppWidget.APPWIDGET_UPDATE);
                                sendBroadcast(intents);
                                if (LoadFloatIcon() && !StationListenActivity.WakeUpPlayer)
                                {

                                    Intent go=new Intent(getApplicationContext(), FloatingViewService.class);

                                    go.putExtra("ArtCoverUrl", AlbumCoverUrl);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        startForegroundService(go);
                                    }
                                    else
                                    {
                                        startService(go);
                                    }
                                }
                            }

                        }

                    }
                });



        Glide.with(getApplicationContext())
                .load(AlbumCoverUrl)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                });

    }

    /**
     * Reads isFloatingEnabled from the "Setting_floating_icon" preferences; any value other than
     * "0" enables the icon, so "1" gives true and a missing value gives false.
     */
    private boolean LoadFloatIcon()
    {
        SharedPreferences sharedPref = getSharedPreferences("Setting_floating_icon", Context.MODE_PRIVATE);
        String GetFloatIconEnabled=sharedPref.getString("isFloatingEnabled", DefaultFloatingIcon);
        Log.i("GetFloatIconEnabled",GetFloatIconEnabled);
        if (GetFloatIconEnabled.equals(DefaultFloatingIcon))
        {
            return  false;
        }
        else return true;
    }

    /**
     * Rebuilds the cast notification: tapping it opens StationListenActivity with the current url
     * and station, and its stop action is a service PendingIntent that carries ACTION_STOP back to
     * onStartCommand. StationListenInfo and PlayerService.FTrack must be non-null, which the start
     * path ensures; an empty FTrack shows the "playing" string instead of a title.
     */
    private void Notification(boolean startForeground)
    {
        Intent mIntent=new Intent(getBaseContext(), StationListenActivity.class);
        Intent intent2 = new Intent(this, ChromeCastService.class);
        intent2.setAction(ACTION_STOP);

        PendingIntent pendingIntent = PendingIntent.getService(this, 3, intent2, 0);

        mIntent.putExtra("url",url);
        mIntent.putExtra("StationListenInfo",StationListenInfo);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
        // request code, so a tap always opens the latest station.
        PendingIntent intent=PendingIntent.getActivity(getBaseContext(),0,mIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent exitIntent= new Intent("com.cloudPro.test.ACTION_EXIT");
        exitIntent.putExtra(PlayerService.START_PLAY, true);
        exitIntent.putExtra("url",url);
        exitIntent.putExtra("StationListenInfo",StationListenInfo);
        PendingIntent servicePendingIntent = PendingIntent.getBroadcast(getBaseContext(), 100, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from Android O; creating one with an existing id on
        // later calls does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }




        mBuilder =  new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(StationListenInfo.name)
                .setContentText(PlayerService.FTrack.isEmpty() ? getResources().getString(R.string.MyMediaPlayerService_Playing): PlayerService.FTrack)
                .setContentInfo("[ChromeCast]")
                // Set PendingIntent into Notification
                .setContentIntent(intent)
                .addAction(R.drawable.ic_stop_black_24dp, getResources().getString(R.string.MyMediaPlayerService_Stop), pendingIntent)
        .setWhen(0)
        .setOnlyAlertOnce(true);
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notification = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);

        // Only the start path passes true, which promotes the service to the foreground with this
        // same notification.
        if(startForeground) {
            startForeground(NOTIFICATION_ID, notification);
        }
    }


    @Override
    public int onStartCommand(Intent mIntent, int flags, int startId) {

        try
        {
            // Runs before every command, stop or start alike. It clears the player's notification.
            cancelNotification(getApplicationContext(),NotificationIds.NOTIFICATION_PLAYER);

            if (mIntent.getAction().equalsIgnoreCase(ACTION_STOP))
            {
                Log.i(ACTION_STOP, "Got it");

                // The stop messages and state reset are sent only while a cast session with a
                // remote media client exists. Otherwise only the poll timer and the notification
                // are cleared.
                if (CheckChromeCastConnected())
                {
                    BaseActivity.sendMessage("Stop=");
                    if (timer != null)
                    {
                        timer.cancel();
                    }
                    mNotificationManager.cancel(NOTIFICATION_ID);
                    if (LoadFloatIcon())
                    {
                        Intent go=new Intent(getApplicationContext(), FloatingViewService.class);
                        go.putExtra("stop", "1");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getApplicationContext().startForegroundService(go);
                        } else {
                            getApplicationContext().startService(go);
                        }

                    }
                    // Resets the playback state shared with PlayerService, sends the CODEPLAYER
                    // value under key "2" and the stopped text under "DATAPASSED", and posts the
                    // stopped status string on EventBus.
                    PlayerService.isPlaying=false;
                    PlayerService.FTrack="";
                    CurrentTrack ="";
                    SendBroadCastData("CODEPLAYER","2");
                    SendBroadCastData(getApplicationContext().getResources().getString(R.string.MyMediaPlayerService_Stopped),"DATAPASSED");
                    PlayerService.status="PlaybackStatus_STOPPED";
                    EventBus.getDefault().post("PlaybackStatus_STOPPED");
                }
                else
                {
                    if (timer != null)
                    {
                        timer.cancel();
                    }
                    if (PlayerService.isPlaying)
                        mNotificationManager.cancel(NOTIFICATION_ID);
                    else
                        mNotificationManager.cancel(NOTIFICATION_ID);

                }
                Log.i(ACTION_STOP, "Got it2");
                // These steps run whether or not a session exists; stopForeground(true) removes
                // the notification but leaves the service started.
                mNotificationManager.cancel(NOTIFICATION_ID);
                stopForeground(true);

                // The timed wake lock may already have expired on its own
                if (wl != null && wl.isHeld()) wl.release();

                // Returns before the start path so a stop never restarts polling.
                return super.onStartCommand(mIntent, flags, startId);
            }

        }
        catch (Exception e)
        {
            // do nothing
        }



        // Start path: missing extras make the reads below throw, and the catch only prints the
        // trace, so nothing is started.
        try {
            Toast.makeText(this, R.string.play_on_chromecast , Toast.LENGTH_SHORT).show();
            FTrack ="";
            Bundle extras=mIntent.getExtras();
            // Static fields, so the station and URL of the latest start replace any earlier ones
            // for every instance and for the notification intents.
            this.StationListenInfo =extras.getParcelable("StationListenInfo");

            this.url =extras.getString("url");

            PlayerService.StationListenInfo= this.StationListenInfo;
            PlayerService.BitmapLogo= PlayerService.BitmapLogo;
            PlayerService.FTrack ="";
            AlbumName = "";
            CurrentTrack ="";

            // Clears the stored current-station data and the shared cover state so nothing from
            // the previous station shows before the first poll.
            Database.ClearDatabaseCrrentStation(getApplicationContext());
            PlayerService.ArtCover=null;
            PlayerService.currentStationURL= StationListenInfo.listen_url;
            PlayerService.streamUrl= this.url;
            PlayerService.currentStationName= StationListenInfo.name;

            StationListenActivity.SongBookMark="";
            StationListenActivity.bitmapArtCover=null;
            // A fresh metadata reader per start, so counters and error flags from the previous
            // stream do not carry over.
            icyStreamMetaData= new IcyStreamMetaData();

            url=extras.getString("url");
            Log.i("ChromeCastService","URL = "+url);
            JSONObject json = writeJSON(StationListenInfo,url);
            // Sends the station JSON to the cast side before the notification is posted and
            // polling starts.
            BaseActivity.sendMessage(json.toString());
            Notification(true);
            // Cancels any running poll before getMeta replaces the static timer, so only one poll
            // loop runs.
            if (timer != null)
            {
                timer.cancel();
            }
            getMeta(url);

        } catch (Exception e) {
            e.printStackTrace();
        }




        return super.onStartCommand(mIntent, flags, startId);
    }
}
