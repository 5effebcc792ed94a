/*
 * Runs a scheduled alarm as a foreground service. An intent carrying alarmId loads that alarm row
 * from Database and posts the foreground notification. Unless the intent asks for snooze or stop,
 * a worker thread opens AlarmLauncher, waits five seconds, schedules the shutdown alarm and then
 * streams the configured URL through ExoPlayer on the main thread. When connectivity is reported
 * missing, or the player reports an error, a bundled looping ringtone plays instead. The intent
 * handler, the volume-ramp and vibration threads and the player listeners share static fields, and
 * the loops end only when AlarmLauncher.stopped becomes true. After a stop, a one-shot alarm is
 * disabled, a repeating one is rescheduled for its next chosen weekday, and the service stops
 * itself.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.AlarmLauncher;
import com.JaltaVik.cloudradio.MyApplication;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.util.Database;
import com.google.android.exoplayer2.util.EventLogger;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.StaticWakeLock;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Period;

/**
 * Most state is static, so it outlives a single onStartCommand call and is shared by every thread
 * and listener started here.
 */
public class AlarmClockService extends Service {
    /**
     * Replaced by a new thread each time onStartCommand reaches the enabled branch; the thread
     * runs TheMainScheduleAlgorithm.
     */
    public static Thread myAlarmThread;

    /**
     * Channel id and name used by both AlarmNotification and RemoveNotification, so both
     * notifications go to the same channel.
     */
    private final String PRIMARY_CHANNEL = "CHANNEL_ALARM";
    private final  String PRIMARY_CHANNEL_NAME = "ALARM";
    /**
     * Result codes for a stream attempt; RadioErrorConnection is the one logged when
     * InitMedisServicePlayer finds no connectivity.
     */
    static final String RadioErrorConnection="-2";
    static final String RadioErrorException="-1";
    static final String RadioStreamOk="0";
    /**
     * Written by AlaramEnabledChecker from the config it loads from shared preferences.
     */
    public static  boolean IsAlarmActive;
    /**
     * Set in onStartCommand from Database by alarmIdInDb. play, PlayDefaultRingTone, AutoAudioInc,
     * the notification builders and the scheduling code read its fields without a null check, so
     * it has to be loaded before those paths run.
     */
    public static AlarmClockConfig alarmClockConfigSaved;
    /**
     * Derived from alarmId in onStartCommand as Integer.MAX_VALUE minus alarmId; stays -1 until an
     * intent with an alarmId extra arrives.
     */
    public static  int alarmIdInDb =-1;
        public static int alarmId = -1;
        /**
         * Both alarmSnooz and alarmShutDown are computed from alarmIdInDb in onStartCommand; they
         * are the ids passed to Database when snooze and shutdown alarms are set or cancelled.
         */
        public static int alarmSnooz = -1; //The id of the alarm snooze
        public static int alarmShutDown = -1; //The id of the alarm shutdown
        Thread Thread_PlayerStatusChecker;



    /**
     * Created once by play and then reused by later alarms, because the null check there skips the
     * builder.
     */
    public static SimpleExoPlayer player;
    public static MediaSource mediaSource;
    /**
     * Built in onCreate with an app user agent and used only by buildMediaSource.
     */
    private DataSource.Factory mediaDataSourceFactory;
    private static final String TAG = "AlarmClockService:";
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Replaced in onStartCommand by a handler on the main looper, so play is posted from the
     * worker thread to the main thread.
     */
    private Handler mainHandler;
    private EventLogger eventLogger;
    private DefaultTrackSelector trackSelector;
    private static boolean playWhenReady = true;
    private static int currentWindow;
    private static long playbackPosition;
    /**
     * One of the PlaybackStatus_ strings, written by onCreate and ComponentListener.
     */
    public static String status;
    /**
     * Action string for every broadcast sent by SendBroadCastData.
     */
    static final String MY_ALARM_ACTION = "AlarmInfo";
    /**
     * Created in onCreate and attached to the player only when play first builds it.
     */
    private static ComponentListener componentListener;
    public static MediaPlayer playerAlarm;
    /**
     * Builder, manager and notification are shared by AlarmNotification and RemoveNotification,
     * and each call overwrites them.
     */
    private  NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Notification notification;
    private  int CounterChecker = 0;
    private Thread TotalTimeThread = null;
    /**
     * Set true just before play is posted and false on the stop paths; ComponentListener also
     * updates it from the player state.
     */
    public static boolean isPlaying;
    /**
     * Cleared at the start of each onStartCommand and set only by a snooze intent. play then
     * prepares the stream without starting it.
     */
    public static boolean isSnoozActive;
    /**
     * Loop condition for TotalPlayAlarmTime. The stop branches clear it, so the countdown ends at
     * its next minute check.
     */
    private static boolean TotalTimeCheker;

    /**
     * Index i is set to 1 when Repeat_alarm contains the day number i. getAlarmFirstDay reads it,
     * and LoadChosenDays only ever sets entries, never clears them.
     */
    private int []  TabDays = {0,0,0,0,0,0,0};

    /**
     * Fallback ringtone player. Each release also sets it to null, so stop and StopDefaultRingTone
     * can run repeatedly without touching a released player.
     */
    public MediaPlayer alarm_mp3;
    /**
     * Fetched lazily by DefaultAudioSetting or AutoAudioInc; SetAudioVolume relies on one of them
     * having set it.
     */
    private AudioManager am;

    /**
     * Set by a stop intent. While true, onStartCommand does not start a new alarm thread in this
     * instance; onCreate resets it.
     */
    boolean shutDown = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Only started with intents; any attempt to bind fails with this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Must run on the main thread, where mainHandler posts it. It prepares a progressive or HLS
     * source by media_type, starts it unless snoozing, and aborts if the alarm was already
     * dismissed. Otherwise it launches the volume-ramp and vibration threads.
     */
    private void play(final String url) {
        try {

            // The listeners are added only inside this branch, so reusing the static player does
            // not stack duplicate listeners.
            if (player == null) {
                player = new SimpleExoPlayer.Builder(getApplicationContext())
                        .build();

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(C.CONTENT_TYPE_MUSIC)
                        .setUsage(C.USAGE_MEDIA)
                        .build();


                // Passing true lets ExoPlayer request and handle audio focus for the media usage.
                player.setAudioAttributes(audioAttributes, true);

                player.addListener(componentListener);
                player.addListener(new ExoPlayerListener());

            }


            if (alarmClockConfigSaved.media_type.trim().equals("hls")) {

            } else if (alarmClockConfigSaved.media_type.trim().equals("mp3")) {
            }


            // This factory uses the fixed user agent "alarm-exoplayer" rather than
            // mediaDataSourceFactory from onCreate.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,"alarm-exoplayer");

            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


            // Every media_type except "hls" (compared lowercased), for example "mp3", is prepared
            // as a progressive stream with the default extractors.
            if(!alarmClockConfigSaved.media_type.toLowerCase().equals("hls")) {
                ProgressiveMediaSource mediaSource3 = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .setExtractorsFactory(extractorsFactory)
                        .createMediaSource(Uri.parse(url));
                player.prepare(mediaSource3);
            }else {

                HlsMediaSource m = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(url));
                player.prepare(m);
            }

            Log.d(TAG, "TYPE1"+isSnoozActive);

            // A snoozed alarm is prepared but held paused, so nothing sounds until playWhenReady
            // is set elsewhere.
            if(isSnoozActive)
                player.setPlayWhenReady(false);
            else
               player.setPlayWhenReady(true);

           Log.d(TAG, "TYPE2"+player.getPlaybackState()+" "+AlarmLauncher.stopped);
            // AlarmLauncher may set stopped while this runnable is still queued. This block
            // silences the fallback tone and the player, then clears the flag for the next alarm
            // and returns before the ramp and vibration threads start.
            if(AlarmLauncher.stopped){
                StopDefaultRingTone();
                player.setPlayWhenReady(false);
                player.stop();
                AlarmLauncher.stopped=false;
                return;
            }

            // Both helper threads loop until AlarmLauncher.stopped is true, so they keep running
            // after playback unless a dismissal, snooze or stop sets that flag.
            if(alarmClockConfigSaved.inc_sound == 1) {
                Thread t =new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AutoAudioInc();
                    }
                });
                t.start();
            }


            if(alarmClockConfigSaved.vibrate == 1) {
                Thread t2 =new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Vibration();
                    }
                });
                t2.start();
            }

        } catch (RuntimeException re) {
            re.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Asks MyApplication for a data source factory, passing the shared bandwidth meter or null.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((MyApplication) getApplication())
                .buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * The type comes from overrideExtension when given, otherwise from the URI. For example "m3u8"
     * gives TYPE_HLS and "mp3" gives TYPE_OTHER, while ".mpd" infers DASH and reaches the throwing
     * default.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        Log.d(TAG, "TYPE="+type);
        switch (type) {
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                    return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }
    @Override
    public void onCreate() {

        Log.i(TAG, "onCreate");

        shutDown = false;

        // The user agent is built by ExoPlayer's Util from the app context and the given name.
        mediaDataSourceFactory = new DefaultDataSourceFactory(
                getApplicationContext(), Util.getUserAgent(getApplicationContext(), "Cloud Radio Alarm"));

        // This handler is bound to the thread running onCreate, which is the main thread for a
        // service.
        mainHandler = new Handler();
        componentListener = new ComponentListener();


        status="PlaybackStatus_IDLE";
        super.onCreate();
    }





////////////////////////////////////////////////////////////////////////////////////////////////
private void TotalPlayAlarmTime() {
    // Counts down Play_time in whole minutes and broadcasts the remainder each minute. "01:30"
    // gives 90, and because the loop runs while the value is at least 0 it sends 90 down to 0, 91
    // broadcasts over about 91 minutes, unless TotalTimeCheker is cleared first.
    TotalTimeCheker = true;
        String playtime = alarmClockConfigSaved.Play_time;

    int hours = GetHours(playtime);
    int minutes = GetMinutes(playtime);
    int timeTowork = (hours*60)+minutes;


    Log.i(TAG,"playtime="+playtime+" "+hours+" "+minutes+" "+timeTowork);
    while(timeTowork >= 0 && TotalTimeCheker ) {

        SendBroadCastData("totalplaytime", ""+timeTowork);
        Log.i(TAG,"playtime="+timeTowork);

        try {
            Thread.sleep(1000 * 60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        timeTowork-=1;

        Log.i(TAG,"playtime="+timeTowork);
        Log.i(TAG,"playtime="+TotalTimeCheker);
    }
    isSnoozActive = false;
    // Once the countdown ends, the alarm is either disabled or rescheduled, and the service stops.
    StopAlarmIfOnce();
    TotalTimeCheker = false;
}

    /**
     * Expects "HH:mm"; "07:45" gives "07", and a string shorter than 2 characters throws
     * StringIndexOutOfBoundsException.
     */
    private String getHours(String s){
        return s.substring(0,2);
    }
    /**
     * Returns characters 3 and 4, so "07:45" gives "45"; a string shorter than 5 characters
     * throws.
     */
    private String getMinutes(String s){
        return s.substring(3,5);
    }

    /**
     * Puts today's date at Start_time on a Calendar and adds Play_time in minutes. It schedules
     * the shutdown alarm at that moment and broadcasts the end time. Start "07:30" and play
     * "01:15" give 75 minutes and 08:45. Calendar.add rolls the date, so 23:30 plus 01:00 lands at
     * 00:30 the next day.
     */
    private void alarmWillShutDownAt(){
        try{
            int add = 5;
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, GetHours(alarmClockConfigSaved.Start_time));
            c.set(Calendar.MINUTE, GetMinutes(alarmClockConfigSaved.Start_time));

            try {
                Log.i("getShutDownDuration", ""+alarmClockConfigSaved.Play_time);
                // If Play_time cannot be parsed, the exception is caught here and add keeps its
                // 5-minute default.
                int hoursToAdd = Integer.valueOf(getHours(alarmClockConfigSaved.Play_time));

                int minsToAdd =Integer.valueOf(getMinutes(alarmClockConfigSaved.Play_time));



                add =(hoursToAdd*60)+minsToAdd;
                Log.i("getShutDownDuration", ""+add);
            }catch (Exception e){
                e.printStackTrace();
            }
            c.add(Calendar.MINUTE, add);

            // Calendar.MONTH is zero-based and is passed to Database as it is.
            Database.SetAlarmToShutDown(getApplicationContext(), c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),alarmShutDown);

            String hour =  Database.AddZero(c.get(Calendar.HOUR_OF_DAY));
            String min =  Database.AddZero(c.get(Calendar.MINUTE));
            SendBroadCastData("totalplaytime",getApplicationContext().getString(R.string.alarm_will_shut_down)+" "+hour+":"+min);



        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Dispatches on the intent extras in a fixed order. An alarmId loads the alarm and goes
     * foreground, snooze "1" reschedules, the pending snooze alarm is then cancelled, and stop "2"
     * ends the alarm. Any other intent starts the alarm thread or, if the alarm is disabled,
     * cancels it.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId) {

            try {
                // Cleared on every command so the loops for a new alarm can run; the snooze and
                // stop branches set it back to true to end them.
                AlarmLauncher.stopped = false;

                if (intent != null && intent.hasExtra("alarmId")) {
                    alarmId = intent.getIntExtra("alarmId", -1);

                    // Example: alarmId 2147483640 gives alarmIdInDb 7, and the snooze and shutdown
                    // ids both become 32767 - 1 - 7 = 32759.
                    alarmIdInDb = Integer.MAX_VALUE - alarmId;
                    alarmSnooz = Short.MAX_VALUE - 1 - alarmIdInDb; //the id of snooze in db
                    alarmShutDown = Short.MAX_VALUE - 1 - alarmIdInDb;

                    Log.i(TAG, "onStartCommand alarmIdInDb " + alarmIdInDb);
                    Log.i(TAG, "onStartCommand alarmSnooz " + alarmSnooz);
                    Log.i(TAG, "onStartCommand alarmShutDown " + alarmShutDown);

                    alarmClockConfigSaved = Database.getAlarmById(getApplicationContext(), alarmIdInDb);
                    // Starts the foreground notification as soon as the row is known, before any
                    // snooze or stop handling.
                    AlarmNotification(alarmClockConfigSaved);

                }
                isSnoozActive = false;
                if (intent != null && intent.hasExtra("snooze")) {
                    String snooz = intent.getStringExtra("snooze");
                    Log.w(TAG, "snooze=" + snooz);
                    if (snooz.equals("1")) {

                        isSnoozActive = true;

                        // Snooze path: it stops the stream and sets stopped so the ramp and
                        // vibration loops exit. Then it restores half volume, releases the
                        // fallback tone, schedules a re-fire five minutes later and leaves the
                        // foreground without starting a new thread.
                        if (player != null)
                            player.stop();

                        AlarmLauncher.stopped = true;


                        DefaultAudioSetting();
                        StopDefaultRingTone();
                        StartSnooz();

                        stopForeground(true);

                        return START_NOT_STICKY;
                    }
                }

                    // Runs for every intent that is not a snooze, including a null intent. A
                    // re-fired, stopped or newly started alarm therefore drops any pending snooze
                    // alarm.
                    Database.CancelAlarmForAlarm(getApplicationContext(), alarmSnooz);


                // Stop "2" comes from the notification's Stop action. Both branches end the alarm
                // the same way, except that the first also stops the player and resets the volume
                // when a player exists.
                if (intent != null && intent.hasExtra("stop")) {
                        String val = intent.getStringExtra("stop");

                        Log.w(TAG, val);
                    if(player != null && val.equals("2")) {

                        // shutDown stops a later command in this service instance from starting
                        // playback again.
                        shutDown = true;

                        AlarmLauncher.stopped = true;
                        player.stop();
                        DefaultAudioSetting();
                        isPlaying = false;
                        TotalTimeCheker = false;
                    StopAlarmIfOnce();

                        StopDefaultRingTone();

                        //to shut off the alarm
                        Database.CancelShutDownAlarm(getApplicationContext(), alarmShutDown);


                        return START_NOT_STICKY;

                    }

                    else if(val.equals("2")){

                        AlarmLauncher.stopped = true;
                        isPlaying = false;
                        shutDown = true;

                        TotalTimeCheker = false;
                        StopAlarmIfOnce();

                        StopDefaultRingTone();

                        //to shut off the alarm
                        Database.CancelShutDownAlarm(getApplicationContext(), alarmShutDown);

                        Log.w(TAG, "WE ARE HERE");

                        return START_NOT_STICKY;
                    }





                }

                CounterChecker = 0;
                // For example Repeat_alarm "1,3,5" marks TabDays[1], [3] and [5] for
                // getAlarmFirstDay.
                if (alarmClockConfigSaved != null && !alarmClockConfigSaved.Repeat_alarm.isEmpty()) {
                    LoadChosenDays(alarmClockConfigSaved.Repeat_alarm);
                }

                if (alarmClockConfigSaved != null && alarmClockConfigSaved.enabled == 1) {

                    // The worker thread posts play through this handler, so ExoPlayer is built and
                    // driven on the main thread.
                    mainHandler = new Handler(getApplicationContext().getMainLooper());

                    myAlarmThread = new Thread(new Runnable() {
                        public void run() {

                            TheMainScheduleAlgorithm();

                        }
                    });

                    // After a stop in this instance only the snooze alarm is cancelled, and no
                    // playback thread is started.
                    if(!shutDown) {
                        if (!myAlarmThread.isAlive()) {
                            myAlarmThread.start();
                        }
                    }else
                        Database.CancelAlarmForAlarm(getApplicationContext(), alarmSnooz);


                    } else {
                    // Disabled alarm: cancels both its main and snooze alarms, then leaves the
                    // foreground and stops the service.
                    Database.CancelAlarmForAlarm(getApplicationContext(), alarmId);
                    Database.CancelAlarmForAlarm(getApplicationContext(), alarmSnooz);
                    stopForeground(true);
                    stopSelf();
                }


            }catch (Exception ex){
                ex.printStackTrace();
            }

        // The system will not recreate the service with a null intent after killing it; alarms
        // come back only through scheduled intents.
        return START_NOT_STICKY;
    }

    /**
     * Schedules the same alarmId five minutes from now, so 07:58 becomes 08:03. It broadcasts the
     * new time under "snoozTime" for the UI.
     */
    private void StartSnooz(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, 5);

        Database.SetAlarmForAlarm(getApplicationContext(), c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),alarmId);

        SendBroadCastData("snoozTime", "Alarm @ "+Database.AddZero( c.get(Calendar.HOUR_OF_DAY))+":"+Database.AddZero(c.get(Calendar.MINUTE)));

    }

    /**
     * NOTIFICATION_ALARM_SERVICE is the id used by startForeground and notify.
     */
    @Override
    public void onDestroy() {
        // Removes the foreground state and its notification and releases the wake lock through
        // StaticWakeLock. Exceptions are swallowed so teardown always finishes.
        super.onDestroy();

        try {
            stopForeground(true);
            if(mNotificationManager != null) {
                mNotificationManager.cancel(NotificationIds.NOTIFICATION_ALARM_SERVICE);
            }
            StaticWakeLock.lockOff(getApplicationContext());
            Log.w(TAG, "onDestroy");
        }catch (Exception e){

        }


    }


    /**
     * Fallback used when no connection is reported or the player fails. stopped is cleared first
     * because PlayDefaultRingTone plays only while it is false, and any earlier tone is released
     * so two never overlap.
     */
    private void stop() {
        AlarmLauncher.stopped = false;
        if (alarm_mp3 != null) {
            alarm_mp3.stop();
            alarm_mp3.release();
            alarm_mp3 = null;
        }

        PlayDefaultRingTone();
    }
    /**
     * Releases the fallback tone if one exists, then puts the volume back to half.
     */
    public void StopDefaultRingTone(){
        if (alarm_mp3 != null) {
            alarm_mp3.stop();
            alarm_mp3.release();
            alarm_mp3 = null;
        }
        DefaultAudioSetting();
    }


    /**
     * Sets the active stream to half of the music stream's maximum, so a max of 15 gives 15 * 50 /
     * 100 = 7. With a wired headset, SetAudioVolume targets the ring stream, and the last call
     * sets it to half of the ring maximum instead.
     */
    private void DefaultAudioSetting(){
        if (am == null) {
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        int maxVolume = ((am.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC) * 50)/100);
        SetAudioVolume(maxVolume);

        int maxVolume2 = ((am.getStreamMaxVolume(
                AudioManager.STREAM_MUSIC) * 50)/100);
        SetAudioVolume(maxVolume2);

        if (CheckHeadPhone()) {
            int maxVolume3 = ((am.getStreamMaxVolume(
                    AudioManager.STREAM_RING) * 50)/100);

            SetAudioVolume(maxVolume3);
        }

    }

    /**
     * Plays the bundled R.raw.alarm_sound on a looping MediaPlayer unless the alarm was already
     * dismissed. It uses the ring stream when a wired headset is on, matching SetAudioVolume, and
     * starts the same ramp and vibration threads as play.
     */
    private  void PlayDefaultRingTone(){
        Log.i("PlayDefaultRingTone",""+AlarmLauncher.stopped);
        if(!AlarmLauncher.stopped) {
            alarm_mp3 = new MediaPlayer();

            alarm_mp3.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (CheckHeadPhone()) {

                alarm_mp3.setAudioStreamType(AudioManager.STREAM_RING);
            }

            try {

                AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.alarm_sound);
                if(descriptor == null)
                    return;

                // setDataSource reads the raw resource's region inside the APK by offset and
                // length, and the descriptor is then closed.
                alarm_mp3.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                        descriptor.getLength());
                descriptor.close();

            } catch (IOException e) {
                e.printStackTrace();
            }


            // Playback starts from this callback once the player reports it is prepared, and
            // looping keeps it sounding until StopDefaultRingTone releases it.
            alarm_mp3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    mp.start();
                    mp.setLooping(true);
                }
            });

            try {
                alarm_mp3.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }


            // inc_sound and vibrate are read from the saved config, as in play.
            if (alarmClockConfigSaved.inc_sound == 1) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AutoAudioInc();
                    }
                });
                t.start();
            }

            if (alarmClockConfigSaved.vibrate == 1) {
                Thread t2 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Vibration();
                    }
                });
                t2.start();
            }
        }

    }

    private  void Vibration()
    {
        // Vibrates for 1 s every 10 s. It exits only when AlarmLauncher.stopped becomes true, seen
        // at most about 10 s late; an interrupt is printed and the loop continues.
        while(!AlarmLauncher.stopped) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(1000);
            try {
                Thread.sleep(1000 * 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The ramp starts at alarm_volume percent of max and rises one step every 10 s until max. With
     * MAX 15 and 40 percent, the integer division gives 6, and it sets 6, 7 and so on up to 15. An
     * alarm_volume of 100 sets max once.
     */
    private void AutoAudioInc(){

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int MAX = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (CheckHeadPhone()) {
            MAX = am.getStreamMaxVolume(AudioManager.STREAM_RING);
        }


        int volume = alarmClockConfigSaved.alarm_volume;

        // (MAX * volume) / 100 is integer math before the float is stored, so with volume 0 the
        // ramp runs 0 to 15 on a max of 15, 16 steps over about 160 s.
        float start = (MAX * volume) / 100;

        // A volume above 100 makes start exceed MAX, so the loop never runs and the volume is left
        // as it was.
        while(!AlarmLauncher.stopped && (start <= MAX)){
            Log.i(TAG,"volume "+volume+" MAX "+MAX+" start "+start);

            SetAudioVolume((int)start);
            start++;
            try {
                Thread.sleep(1000 * 10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Flags 0 change the volume without showing the system volume UI.
     */
    private void SetAudioVolume(int vol){
        Log.i(TAG,"volume"+vol);

        if (CheckHeadPhone()) {
            am.setStreamVolume(AudioManager.STREAM_RING, vol, 0);

        } else {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        }


    }
    /**
     * Sends one implicit broadcast per call with the action "AlarmInfo" and a single string extra.
     * The keys used are "totalplaytime", "snoozTime" and "shutdown".
     */
    private void SendBroadCastData(String key,String value){

        Log.i(TAG,"SendBroadCastData "+key+" "+value);

        Intent intent = new Intent();
        intent.setAction(MY_ALARM_ACTION);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }
    private void InitMedisServicePlayer() {

        // is_direct "0" means listen_url must first be resolved by ParseStreamUrl. That fetch
        // blocks, which is why this runs on myAlarmThread and not on the main thread.
        String urlID = alarmClockConfigSaved.listen_url;
        if(alarmClockConfigSaved.is_direct.equals("0"))
            urlID = ParseStreamUrl(alarmClockConfigSaved.listen_url);

        Log.i("AlarmConfig url",urlID+" "+alarmClockConfigSaved.is_direct);

        final String finalUrlID = urlID;
        // When a connection is reported, play is posted to the main thread; otherwise the bundled
        // ringtone starts right here on the worker thread.
        if (CheckConnectivity()){
            isPlaying = true;
            Runnable actionPlay = new Runnable() {
                public void run() {
                    play(finalUrlID);
                }
            };
            mainHandler.post(actionPlay);
        }else{
            Log.e(TAG,"AlarmInfoData "+RadioErrorConnection);
            isPlaying = false;
            stop();
        }
    }


    /**
     * Every volume, stream and connectivity choice in this class depends on this wired-headset
     * check.
     */
    private boolean CheckHeadPhone() {
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG,"CheckHeadPhone:"+audioManager.isWiredHeadsetOn());
        return audioManager.isWiredHeadsetOn();
    }
    private boolean CheckConnectivity() {

        // With a wired headset plugged in this reports no connection, so the stream is skipped and
        // the bundled ringtone plays.
        if(CheckHeadPhone())
            return false;


        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Counts a network as available while it is still connecting as well as when it is
        // connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting() ? true : false;


        if (isConnected) {
            Log.i(TAG,"connect=true");
            return true;
        } else {
           Log.i(TAG,"connect=false");
            return false;
        }
    }


    /**
     * Reads the Gson JSON stored under "alarmClockConfig". With no stored value Gson returns null,
     * the log line then throws, and the catch returns null.
     */
    private AlarmClockConfig LoadAlarmSetting() {

        try {
            SharedPreferences pref = getSharedPreferences("Alarm_Setting", Context.MODE_PRIVATE);
            Gson gson = new Gson();

            String json = pref.getString("alarmClockConfig", null);


            AlarmClockConfig objAlarm = gson.fromJson(json, AlarmClockConfig.class);

            Log.i("AlarmConfig",objAlarm.Repeat_alarm);
            return objAlarm;

        }catch (Exception ex){
            return null;
        }

    }

    /**
     * Fetches the URL with 15 s timeouts and reads lines until more than 3000 characters are
     * collected. An ASX document goes to Database.GetAsxLinks, and a URL containing ".pls" or
     * ".m3u" goes to Database.GetHttpLinks. Any exception returns the original URL, including a
     * body under 4 characters, where subSequence throws.
     */
    private String ParseStreamUrl(String url){
        String linkToPlay = url;

        try {


            Log.i("Starting ", "File PArser");
            OkHttpClient client = new OkHttpClient();

            client = client.newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();

            Request request = new Request.Builder()
                    .url(url)
                    .build();



            Response response = client.newCall(request).execute();
            InputStream in = response.body().byteStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            Log.w("reader", reader.toString());
            String line = null;

            StringBuilder lines = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                lines.append(line + "\n");
                Log.i("FROM PARSER LINE", line + "\n");

                if(lines.length() > 3000)
                    break;

            }
            reader.close();


            String LinkString = lines.toString().trim();
            Log.i("RESULT",LinkString);

            // Only the first four characters of the trimmed, lowercased body are compared, so
            // "<ASX version" also matches.
            if (LinkString.toLowerCase().subSequence(0, 4).equals("<asx")) {

                linkToPlay = Database.GetAsxLinks(LinkString);

            } else if (url.toLowerCase().contains(".pls".toLowerCase()) || url.toLowerCase().contains(".m3u".toLowerCase())) {
                linkToPlay = Database.GetHttpLinks(LinkString);
            } else {
                if (!Database.OnLineStatus(url)) {

                    linkToPlay =url;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Exception","Cancled ");


        }
       Log.e("Exception",""+linkToPlay);

        return linkToPlay;

    }
    /**
     * Broadcasts "shutdown" first. An enabled one-shot alarm, meaning an empty Repeat_alarm, is
     * disabled, saved and cancelled. Any other alarm is rescheduled at Start_time on the next
     * chosen weekday, and both paths stop the service.
     */
    private void StopAlarmIfOnce() {
        SendBroadCastData("shutdown","1");
        if(alarmClockConfigSaved != null && alarmClockConfigSaved.enabled == 1 && alarmClockConfigSaved.Repeat_alarm.equals("")){
            Log.i(TAG,"StopAlarmIfOnce "+(alarmClockConfigSaved != null) +" "+(alarmClockConfigSaved.enabled == 1)+" "+(alarmClockConfigSaved.Repeat_alarm.equals("")));
            alarmClockConfigSaved.enabled = 0;


            Database.updateAlarmData(getApplicationContext(), alarmClockConfigSaved);

            Database.CancelAlarmForAlarm(getApplicationContext(), alarmId);

            stopForeground(true);
            stopSelf();

        }else {

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Seconds are zeroed so the reschedule and the comparison in getAlarmFirstDay use the
            // exact Start_time minute.
            cal.set(Calendar.HOUR_OF_DAY, GetHours(alarmClockConfigSaved.Start_time));
            cal.set(Calendar.MINUTE, GetMinutes(alarmClockConfigSaved.Start_time));
            cal.set(Calendar.SECOND, 0);

            int firstDayAlarm = getAlarmFirstDay( cal);

            Log.i("firstDayAlarm","Days TO add:"+firstDayAlarm);
            cal.add(Calendar.DAY_OF_MONTH,firstDayAlarm);

            DateTime startDate = new DateTime(Calendar.getInstance().getTimeInMillis());
            DateTime endDate = new DateTime(cal.getTimeInMillis());

            // The Joda Period between now and the next alarm is split into days, hours and minutes
            // for Database.getDateDiff.
            Period period = new Period(startDate, endDate);
            int day = period.getDays();
            int h = period.getHours();
            int m = period.getMinutes();

            Log.i("firstDayAlarm", "" + day+" "+h+" "+m);
            Database.getDateDiff(getApplicationContext(), day, h, m, true);

            Database.SetAlarmForAlarm(getApplicationContext(), cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                    GetHours(alarmClockConfigSaved.Start_time), GetMinutes(alarmClockConfigSaved.Start_time), alarmId);

            stopForeground(true);
            stopSelf();


        }

    }

    /**
     * Stores the config as Gson JSON under the same key LoadAlarmSetting reads; apply writes
     * asynchronously.
     */
    private void SaveAlarmSetting(AlarmClockConfig obj){

        SharedPreferences pref = getSharedPreferences("Alarm_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(obj);
        editor.putString("alarmClockConfig",json);
        editor.apply();
    }

    /**
     * Replaces alarmClockConfigSaved with the copy in shared preferences, not the Database row,
     * and derives IsAlarmActive from it.
     */
    private void AlaramEnabledChecker() {


        alarmClockConfigSaved = LoadAlarmSetting ();

            if(alarmClockConfigSaved == null)
                IsAlarmActive = false;

            IsAlarmActive = true;
            if(alarmClockConfigSaved != null && alarmClockConfigSaved.enabled == 0)
                IsAlarmActive = false;

    }


    private void LoadChosenDays(String chosenDays){
        // Only the exact tokens "0" to "6" mark a day; tokens such as " 3" or "7" are ignored by
        // the switch.
        String [] days = chosenDays.split(",");
        Log.i("days",""+days.length);
        for(int i=0;i<days.length;i++){
            switch (days[i]){
                case "0": TabDays[0] = 1 ; break;
                case "1": TabDays[1] = 1 ; break;
                case "2": TabDays[2] = 1 ; break;
                case "3": TabDays[3] = 1 ; break;
                case "4": TabDays[4] = 1 ; break;
                case "5": TabDays[5] = 1 ; break;
                case "6": TabDays[6] = 1 ; break;
            }
        }
    }
    /**
     * Returns how many days ahead the next alarm falls. Today is skipped when its Start_time has
     * passed, and weekday (i + ndaysTotal) % 7 is looked up in TabDays. With ndaysTotal 3, days
     * "1,5" and the time passed, i=1 checks day 4 and i=2 finds day 5, giving 2. If today is the
     * only chosen day and it has passed, the result is 7, the same weekday next week.
     */
    private int getAlarmFirstDay(Calendar todayDate) {

        int add = 0;
        if(Calendar.getInstance().compareTo(todayDate) > 0)
            add = 1;

        int ndaysTotal =Database.LoadTheNDay();

        // Returns 7 when no chosen day is found within the week
        int i;
        for(i = add; i < 7; i++){

            Log.i("firstDayAlarm2", TabDays[(i+ndaysTotal) % 7] + " |  | " + ndaysTotal+" | "+i );
            if(TabDays[(i+ndaysTotal) % 7] == 1){

                break;

            }
        }
        Log.i("firstDayAlarm2"," add -> "+i);
        return i;
    }
    /**
     * Runs on myAlarmThread and checks enabled again before the long StartThePlayer sequence.
     */
    private void TheMainScheduleAlgorithm(){

        Log.i(TAG,"TheMainScheduleAlgorithm");

        if (alarmClockConfigSaved != null && alarmClockConfigSaved.enabled == 1) {
            StartThePlayer();
        }
        Log.i(TAG,"STAAAAAART");
    }

    /**
     * Swaps in a plain notification under the same id that onDestroy cancels.
     */
    private void RemoveNotification() {
        Log.i(TAG,"RemoveNotification");

        // The channel is created on Android O and later before any notification uses it; creating
        // an existing channel id again does not change its importance.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }


        mBuilder = new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(alarmClockConfigSaved.name)
                .setContentText(getString(R.string.alarm_notif1) + " " + alarmClockConfigSaved.Start_time);

        mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notification = mBuilder.build();
        mNotificationManager.notify(NotificationIds.NOTIFICATION_ALARM_SERVICE, notification);

        stopForeground(true);

    }
    /**
     * Puts the service in the foreground with id NOTIFICATION_ALARM_SERVICE. Tapping the notification opens
     * AlarmLauncher for this row, and the Stop action sends stop "2" back here with request code
     * 3.
     */
    private void AlarmNotification(final AlarmClockConfig objAlarm) {

        try {
            Intent intentToSend = new Intent(getBaseContext(), AlarmLauncher.class);
            intentToSend.putExtra("alarm_id", alarmIdInDb);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
            // the notification always opens the current alarm_id.
            PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intentToSend, PendingIntent.FLAG_UPDATE_CURRENT);


            //Stop Button
            Intent buttonStop = new Intent(this, AlarmClockService.class);
            buttonStop.putExtra("stop", "2");
            PendingIntent pendingIntentStop = PendingIntent.getService(this, 3, buttonStop,
                    0);


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                if (mNotificationManager != null) {
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
            }


            mBuilder = new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(objAlarm.name)
                    .setContentText(getString(R.string.alarm_notif1) + " " + objAlarm.Start_time + " " + getString(R.string.detail_schedule))
                    .setContentIntent(pendingIntent)
                    .addAction(R.drawable.ic_stop_black_24dp, getResources().getString(R.string.MyMediaPlayerService_Stop), pendingIntentStop)
                    .setWhen(0)
                    .setOnlyAlertOnce(true);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = mBuilder.build();
            // If building the notification fails, the exception is ignored and the service never
            // enters the foreground.
            startForeground(NotificationIds.NOTIFICATION_ALARM_SERVICE, notification);
        }catch (Exception ignored){

        }

    }

    /**
     * Runs on myAlarmThread. It opens AlarmLauncher, which needs FLAG_ACTIVITY_NEW_TASK when
     * started from a service, then sleeps five seconds. Next it schedules the shutdown time from
     * Start_time and finally resolves and starts the stream.
     */
    private void StartThePlayer() {

        Intent dialogIntent = new Intent(this, AlarmLauncher.class);
        dialogIntent.putExtra("alarm_id", alarmIdInDb);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(dialogIntent);


        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        alarmWillShutDownAt();

        Log.i(TAG,"init player now !");

        InitMedisServicePlayer();
        Log.i(TAG,"Start the ALARM");

    }


    /**
     * Parses the first two characters as the hour, so "07:05" gives 7. A null or short string
     * leaves completeString empty, and Integer.valueOf then throws NumberFormatException, as it
     * does for "7:05".
     */
    public static int GetHours(String time){
        String completeString = "";
        try {

            completeString = time.substring(0, 2);
        }catch (Exception e){

        }

        return Integer.valueOf(completeString);
    }
    /**
     * Parses characters 3 and 4 as the minute, so "07:05" gives 5; inputs that are too short throw
     * NumberFormatException the same way.
     */
    public static int GetMinutes(String time){
        String completeString = "";
        try {

            completeString = time.substring(3, 5);
        }catch (Exception e){

        }
        return Integer.valueOf(completeString);
    }

    private int LoadTheNDay(){

        DateTime todayDate = new DateTime();
        // Joda numbers Monday as 1 through Sunday as 7. Remapping Sunday to 0 gives the 0 to 6 day
        // numbers that CheckifWeStartTheAlram looks for in Repeat_alarm.
        int ndaysTotal  = todayDate.getDayOfWeek(); //1 to 7

        if(ndaysTotal == DateTimeConstants.SUNDAY)
            ndaysTotal = 0;

        Log.i(TAG,"NDay"+ndaysTotal);
        return ndaysTotal;
    }
    /**
     * True only in the exact minute of Start_time, and for repeating alarms only when today's day
     * digit appears in Repeat_alarm. The match is a substring test, so "1,3" matches on day 3.
     */
    private boolean CheckifWeStartTheAlram(AlarmClockConfig obj) {

        DateTime todayDate = new DateTime();
        int h = todayDate.getHourOfDay();
        int m = todayDate.getMinuteOfHour();


        //Alarm time
        int h1 = GetHours(obj.Start_time);
        int m1 = GetMinutes(obj.Start_time);


        Log.i(TAG, "T1=" + h1 + " " + m1 + "|" + h + " " + m);



        if(obj.Repeat_alarm.equals("")) {
            if ((h1 == h) && (m1 == m)) {

                return true;
            }
        }else {
            Log.i(TAG,"Not now !"+ LoadTheNDay()+" | "+obj.Repeat_alarm);
            if ((h1 == h) && (m1 == m) && (obj.Repeat_alarm.contains(""+LoadTheNDay()))) {

                return true;
            }
        }
        return false;


    }

    /**
     * Maps ExoPlayer states to the static status string and isPlaying; other events are ignored or
     * only logged.
     */
    private class ComponentListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Do nothing.
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(TAG, "onLoadingChanged:" + isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            switch (playbackState) {
                case Player.STATE_IDLE:
                    status = "PlaybackStatus_IDLE";
                    isPlaying = false;
                    break;
                case Player.STATE_BUFFERING:
                    status = playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED";
                    isPlaying = playWhenReady;
                    // Tell the UI that we are in buffering state.
                    status = "PlaybackStatus_LOADING";
                    break;
                case Player.STATE_READY:
                    status = playWhenReady ? "PlaybackStatus_PLAYING" : "PlaybackStatus_PAUSED";
                    isPlaying = playWhenReady;
                    break;
                case Player.STATE_ENDED:
                    status = "PlaybackStatus_STOPPED";
                    isPlaying = false;
                    break;
                default:
                    status = "PlaybackStatus_IDLE";
                    isPlaying = false;
                    break;
            }

            Log.d(TAG, "changed state to " + status + " playWhenReady: " + playWhenReady);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Do nothing.
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Do nothing.
        }


        @Override
        public void onPositionDiscontinuity(int reason) {
            // Do nothing.
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Do nothing.
        }

        @Override
        public void onSeekProcessed() {
            // Do nothing.
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only logged here; the fallback ringtone is started by ExoPlayerListener,
            // which is attached to the same player.
            Log.i("onPlayerError", "" + error.getMessage());
        }
    }

    /**
     * Its only active handler turns any player error into the bundled looping ringtone.
     */
    private class ExoPlayerListener implements Player.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Doing nothing but must override
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Doing nothing but must override
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Doing nothing but must override
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            // Doing nothing but must override
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            // Doing nothing but must override
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.i("AlarmClockService","Player STOPPPPED");
            // The error arrives on the main thread, so the fallback ringtone is prepared there.
            stop();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Doing nothing but must override
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            // Doing nothing but must override
        }

        @Override
        public void onSeekProcessed() {
            // Doing nothing but must override
        }
    }
}
