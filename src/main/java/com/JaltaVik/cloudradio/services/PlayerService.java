/*
 * Plays internet radio as an Android Service: start intents, media-button presses and session
 * callbacks become calls on a RadioPlayer, whose callbacks come back here and are reposted to the
 * main thread. Each state or track change is fanned out to the media session, a notification,
 * broadcasts for screens and the widget, EventBus messages and an optional floating icon. A new
 * track title is stored in recent songs, may end or restart a split recording, and starts a cover
 * lookup that falls back from Database.getJsonItunes to Database.getJsonFromLastFM to a scraped
 * image search. Shared state lives in public static fields that other classes read directly.
 */
package com.JaltaVik.cloudradio.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.media.session.MediaButtonReceiver;

import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.Broadcast.BecomingNoisyReceiver;
import com.JaltaVik.cloudradio.IPlayerService;
import com.JaltaVik.cloudradio.MyAppWidget;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.LastSong;
import com.JaltaVik.cloudradio.data.ShoutcastInfo;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.StreamLiveInfo;
import com.JaltaVik.cloudradio.players.RadioPlayer;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.ConnectivityChecker;
import com.JaltaVik.cloudradio.util.CountryChecker;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ILocalPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.IPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.MediaNotificationManager;
import com.JaltaVik.cloudradio.util.MessageEvent;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.StationSqlHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.cast.framework.CastContext;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class PlayerService extends Service implements
        RadioPlayer.PlayerListener {
    /**
     * Every broadcast carrying player data (status, title, album, cover URL) is sent once under
     * each of these two actions with identical extras, so a receiver registered for either one
     * sees the same updates.
     */
    public static final String MY_ACTION = "IcyData";
    public static final String MY_ACTION2 = "FooterIcyData";
    /**
     * onStartCommand compares the incoming action against these strings with equalsIgnoreCase, so
     * senders must match them apart from letter case; an unmatched non-null action still clears
     * the track info but starts nothing.
     */
    public static final String ACTION_STOP = "com.msoft.cloudradio.player.ACTION_STOP";
    public static final String ACTION_PLAY = "com.msoft.cloudradio.player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.msoft.cloudradio.player.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.msoft.cloudradio.player.ACTION_NEXT";
    public static final String ACTION_PREVIOUS = "com.msoft.cloudradio.player.ACTION_PREVIOUS";
    public static final String ACTION_RELEASE = "com.msoft.cloudradio.player.ACTION_RELESE";
    public static final String ACTION_RECORD = "com.msoft.cloudradio.player.ACTION_RECORD";
    public static final String ACTION_RECORD_STOP = "com.msoft.cloudradio.player.ACTION_RECORD_STOP";
    /**
     * Defaults used when a preference key is missing. The readers below differ on other stored
     * values: GetPhoneCallSetting, GetAutpStopSetting, GetHdArtcoverSetting and
     * GetDeepSearchAlbumSetting treat only "1" as on, while LoadArtWorkSetting, LoadZombieSetting
     * and LoadFloatIcon treat anything but "0" as on. For example, a stored "2" enables artwork
     * but not pausing for phone calls.
     */
    public static final String DefaultAutoStopPlaying = "1";
    public static final String DefaultPhoneCall = "1";
    public static final String DefaultArtWork = "1";
    public static final String DefaultUseHdArtCover = "0";
    public static final String DefaultDeepAlbumCoverSearch = "0";
    public static final String DefaultZombie = "0";
    public static final String DefaultFloatingIcon = "0";
    public static final String DefaultMP3Tag = "1";
    public static final String DefaultSaveSDCard = "0";
    /**
     * Track metadata shared with screens and the widget through static access; InitIdTagInfo
     * clears it, and UpdateLiveInfo and the cover lookup fill it for the current title.
     */
    public static String AlbumName = "";
    /**
     * Latest downloaded cover; wherever a cover is handed to the session or notification, a null
     * here falls back to BitmapLogo.
     */
    public static Bitmap ArtCover;
    public static Bitmap BitmapLogo;
    /**
     * ArtCoverForTag is a 450x450 copy of ArtCover, and ImagebyteArray holds its bytes from
     * Database.Bitmap2Array about three seconds after the cover loads; each new title resets the
     * bytes to null.
     */
    public static Bitmap ArtCoverForTag;
    public static String ArtCoverUrl = "";
    /**
     * FTrack is the newest trimmed stream title; CurrentTrack is the last one UpdateLiveInfo
     * handled, and comparing the two is how a new song is detected.
     */
    public static String FTrack = "";
    public static byte[] ImagebyteArray;
    public static byte[] DefaultImagebyteArray = null;
    public static String currentStationName;
    public static String currentStationURL;
    public static String streamUrl;
    public static String START_PLAY = "START_PLAY";
    /**
     * Static, so it outlives service instances within the process. A trending report is scheduled
     * only when a Playing state arrives for a link_id different from this one; for example,
     * replaying link 42 right after link 42 schedules nothing.
     */
    private static int last_Link_id;
    /**
     * The screen in front (BaseActivity sets itself on resume and clears itself when destroyed), which
     * shows the split count; null while no screen is open.
     */
    public static RecordCounter recordCounter;
    /**
     * 1-based number of the current split file when recording in mode "1". The pause, stop and
     * record-stop actions, station skips and player errors reset it to 1, and UpdateLiveInfo
     * advances it on each title change.
     */
    public static int countingLiveRecording = 1;
    static boolean IsThereAPhoneCall = false;
    /**
     * When true, the notification is no longer refreshed, and the next onStateChanged cancels it
     * and leaves the foreground. ACTION_RELEASE and the end of the sleep timer set it; the start
     * of every onStartCommand clears it.
     */
    public static boolean ReleaseMe = false;
    /**
     * Set true only in the Playing branch of onStateChanged; the static isPlaying() method below
     * instead derives its answer from the status string.
     */
    public static boolean isPlaying = false;
    /**
     * Values passed to radioPlayer.setVolume: a can-duck focus loss drops to DUCK_VOLUME, and a
     * focus gain restores FULL_VOLUME.
     */
    private static final float DUCK_VOLUME = 40.0f;
    private static final float FULL_VOLUME = 100.0f;
    /**
     * Holds one of the "PlaybackStatus_*" strings; MediaSessionUpdateData maps it to a label, and
     * isPlaying() compares it with "PlaybackStatus_PLAYING".
     */
    public static String status = "";
    public static String CurrentTrack = "";


    /**
     * Kept as a field so the 30-second runnable posted in DownloadCoverFromItunes can check
     * whether this lookup is still running and cancel it.
     */
    DownloadImageFromLastFM2 downloadImageFromLastFM2;


    protected static final int NOTIFY_ID = 1;

    /**
     * Static handle replaced by each onCreate; the binder, callbacks and recording helpers all use
     * whichever instance is current.
     */
    public static RadioPlayer radioPlayer;
    /**
     * Set from the "StationListenInfo" extra of a start intent. Notification, metadata,
     * recent-songs and report code read its fields, so playback has to be started by an intent
     * that carries it.
     */
    public static Station StationListenInfo = null;
    /**
     * Text-to-speech engine that announces the station name when the headset button skips;
     * onDestroy shuts it down.
     */
    TextToSpeech t1;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private AudioManager audioManager;
    private WifiManager.WifiLock wifiLock;
    private ShoutcastInfo streamInfo;
    private Context itsContext;
    /**
     * Sleep timer state, written by the binder's addTimer and clearTimer and by the timer's own
     * ticks; seconds is the remaining time in whole seconds.
     */
    private CountDownTimer timer;
    private long seconds;
    private BitmapDrawable radioIcon;
    /**
     * Delayed trending report posted by SendTrendingData; onStartCommand and the Paused and
     * default branches of onStateChanged remove it before it fires.
     */
    Handler handlerSend;
    Runnable runnableSend;
    private SendReport sendReport;
    private JSONObject jsonObject;
    private JSONObject jsonObjectTrending;
    private SendTrending sendTrending;
    /**
     * Music stream volume saved on focus loss so a later focus gain can restore it, including
     * after a call has muted the stream.
     */
    private float DefaultV;
    StationSqlHelper stationSqlHelper;

    private String currentStationIconUrl;
    private RecordingsManager recordingsManager;
    /**
     * Channel ID and name for the connectivity warning built by showNotification.
     */
    private final String PRIMARY_CHANNEL = "CONNECTIVTY_CHANGE";
    private final String PRIMARY_CHANNEL_NAME = "CONNECTIVITY";
    private ConnectivityChecker connectivityChecker = new ConnectivityChecker();
    private String currentStationID;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat.TransportControls transportControls;
    private MediaNotificationManager notificationManager;
    private final String TAG = "PLAY";
    /**
     * Posts a high-priority warning that, when tapped, reopens TabStationsActivityV2 and clears
     * the activities above it. On Android O and later the channel is created on every call, which
     * the platform accepts for an existing ID. The caller's id lets the connectivity callback
     * cancel the same notification later.
     */
    private void showNotification(String message, int id) {
        Log.i(TAG, message);
        Intent intent = new Intent(this, TabStationsActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationmanager = (NotificationManager) this.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,
                    PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{
                    1000, 1000});

            notificationmanager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setAutoCancel(false)
                .setContentTitle("Connectivity warning")
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notificationBuilder.build());
    }

    /**
     * Started by replayCurrent and stopped by pause and stop, so metered-network warnings follow
     * the opening and pausing of streams.
     */
    private void startMeteredConnectionListener() {
        connectivityChecker.startListening(this, connectivityCallback);
    }

    private void stopMeteredConnectionListener() {
        connectivityChecker.stopListening(PlayerService.this);
    }

    /**
     * Registered in createMediaSession and unregistered in releaseMediaSession; both happen only
     * when mediaSession changes between null and non-null, so each registration is matched by one
     * unregistration.
     */
    private BecomingNoisyReceiver becomingNoisyReceiver = new BecomingNoisyReceiver();

    /**
     * jObj holds the latest cover-lookup JSON and is written both by DownloadCoverFromItunes and
     * by the LastFM task; jObj_radar holds the response of whichever report task ran last.
     */
    JSONObject jObj = null;
    JSONObject jObj_radar = null;

    /**
     * Favourite station and link ID pairs loaded in onCreate and searched by GetCurrentFavIndex.
     */
    List<BothId> StationsIds;
    public Context getContext() {
        return itsContext;
    }

    /**
     * Controls the image-search scrape that the LastFM task falls back to when it finds no usable
     * cover; enabled only by the stored value "1".
     */
    private boolean GetDeepSearchAlbumSetting (Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Setting_auto_play_stops", Context.MODE_PRIVATE);
        String DeepAlbumSearch = sharedPreferences.getString("IsDeepAlbumSearch",
                DefaultDeepAlbumCoverSearch);
        Log.i("GetDeepSearchAlbum", "" + DeepAlbumSearch);

        return DeepAlbumSearch.equals("1") ? true : false;
    }



    /**
     * Enlarged cover URL built by DownloadCoverFromItunes or by the LastFM task and handed to
     * DownLoadAlbumCover.
     */
    String UrlForMobile;

    /**
     * Returns the "ou" string of a JSON object text; malformed JSON or a missing key is caught and
     * yields null.
     */
    public static String GetImageFromJson (String ApiText) {
        String value = null;
        try {
            JSONObject jo = new JSONObject(ApiText);
            value = jo.getString("ou");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Scrapes an image search results page with Jsoup, so it does network I/O and runs on the
     * thread started by ExecuteGoogleImageHandler. Each ".rg_meta" element holds JSON whose "ou"
     * value is a candidate image URL, and the first acceptable one is trimmed and returned. Any
     * failure ends in the outer catch and returns whatever url held at that point, which can be
     * null or "".
     */
    private String GetPicLink (String Query) {
        String url = "";
        try {

            String searchUrl = "http://www.google.com/search?newwindow=1&safe=active&biw=1398&bih=766&sout=0&tbs=isz:lt,islt:qsvga&tbm=isch&gbv=2&q=" + URLEncoder.encode(Query, "UTF-8");
            // With the HD setting on, the same query is sent with a different size filter in the
            // tbs parameter.
            if (GetHdArtcoverSetting(getApplicationContext())) {
                searchUrl = "http://www.google.com/search?newwindow=1&safe=active&biw=1398&bih=766&sout=0&tbs=isz:lt,islt:xga&tbm=isch&gbv=2&q=" + URLEncoder.encode(Query, "UTF-8");
            }

            Log.e("DownLoadAlbumCover", ""+searchUrl);

            Document doc = Jsoup.connect(searchUrl).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.116 Safari/537.36").referrer("https://www.google.fr/imghp").get();

            // divs.get(0) throws when the page has no such elements, which lands in the outer
            // catch.
            Elements divs = doc.select(".rg_meta");

            url = GetImageFromJson(divs.get(0).text());

            // Rejects candidates whose URL contains '%' or ".svg" and tries the next one, up to
            // index 39; if all 40 candidates are rejected, the last one is returned anyway.
            int i = 1;
            while ((url.toString().contains("%") || url.toString().contains(".svg")) && i < 40) {
                url = GetImageFromJson(divs.get(i).text());
                i++;
            }



            // Each step cuts the URL just after the last occurrence of its extension and throws if
            // that extension is absent, which ends the block. For "x/a.jpg?s=1" the first step
            // gives "x/a.jpg" and the ".jpeg" step throws, so "x/a.jpg" is kept; for "x/a.png?s=1"
            // the first step throws and the URL stays untouched.
            try {
                url = url.substring(0,url.lastIndexOf(".jpg")) + ".jpg";
                url = url.substring(0,url.lastIndexOf(".jpeg")) + ".jpeg";
                url = url.substring(0,url.lastIndexOf(".png")) + ".png";

            } catch (Exception e) {

            }

            // Drops everything from the first '&'; with no '&', indexOf returns -1, substring
            // throws and the URL is kept.
            try {
                url = url.substring(0,url.indexOf("&"));
            } catch (Exception e) {

            }
            System.out.println("url = " + url);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Runs on the worker thread, and a null or blank link means no cover. The download is posted
     * to the main looper because Glide's into() has to be called on the main thread.
     */
    void GetAlbumCover (String track) {
        String AlbumImageLink = GetPicLink(track);
        if (AlbumImageLink == null || AlbumImageLink.trim().isEmpty() ) {
            return;
        }
        try {
            new Handler(Looper.getMainLooper()).post(() -> DownLoadAlbumCover(AlbumImageLink));
        } catch (Exception e) {

        }

    }
    
    /**
     * Starts a new plain thread for each request so that GetPicLink's network call stays off the
     * main thread.
     */
    private void ExecuteGoogleImageHandler (String Track) {
        
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetAlbumCover(Track);
            }
        });
        thread.start();

    }

    /**
     * Decides whether a ringing or active call pauses playback (stored "1", the default) or only
     * mutes the music stream.
     */
    private boolean GetPhoneCallSetting (Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Setting_auto_play_stops", Context.MODE_PRIVATE);
        String setting = sharedPreferences.getString("IsPhoneCall",
                DefaultPhoneCall);
        Log.i("GetHPhoneCall", "" + setting);

        return setting.equals("1") ? true : false;
    }

    private boolean GetHdArtcoverSetting (Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Setting_auto_play_stops", Context.MODE_PRIVATE);
        String HDArtcover = sharedPreferences.getString("IsUseHdArtCover",
                DefaultUseHdArtCover);

        return HDArtcover.equals("1") ? true : false;
    }

    /**
     * When on (the default), a permanent audio-focus loss pauses playback; when off, playback
     * continues alongside the other app.
     */
    private boolean GetAutpStopSetting (Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Setting_auto_play_stops", Context.MODE_PRIVATE);
        String AutoStopPlaying = sharedPreferences.getString("IsAutoStopPlaying",
                DefaultAutoStopPlaying);

        return AutoStopPlaying.equals("1") ? true : false;
    }

    /**
     * Linear search for the first entry matching both IDs; returns -1 when none matches or the
     * list is empty.
     */
    int GetCurrentFavIndex (int id, int link_id) {
        int index = -1;
        for (int i = 0; i < StationsIds.size(); i++) {
            if (StationsIds.get(i).Station_id == id && StationsIds.get(i).Link_id == link_id) {
                index = i;
                break;
            }
            
        }
        return index;
    }

    /**
     * Resets the split counter, because a new station begins a new recording sequence.
     * Database.previousNextStation picks the neighbouring station in the given direction; this
     * method only adds the spoken station name when the request came from the headset.
     */
    private void PlayNext(boolean Forward, boolean IsHeadset) {

        countingLiveRecording = 1;
        Log.i("PlayNext", Forward + " " + IsHeadset);
        Station station = Database.previousNextStation(getContext(), Forward, IsHeadset);

        if (station != null && IsHeadset) {
            String text_to_speech = station.name;
            // QUEUE_FLUSH drops any name still being spoken, so quick repeated skips announce only
            // the latest station.
            t1.speak(text_to_speech, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    /**
     * Replaced with an empty StreamLiveInfo on every replay and stop.
     */
    private StreamLiveInfo liveInfo = new StreamLiveInfo(null);

    /**
     * Tears down in this order: speech, audio focus, the media session (which also unregisters the
     * noisy receiver), the player, the locks, then the EventBus and broadcast notices, and finally
     * destroys the player. The try has an empty catch, so an exception at one step skips every
     * step after it.
     */
    @Override
    public void onDestroy() {
        if (t1 != null)
            t1.shutdown();
        try {
            liveInfo = new StreamLiveInfo(null);
            streamInfo = null;
            releaseAudioFocus();
            releaseMediaSession();
            radioPlayer.stop();
            releaseWakeLockAndWifiLock();


            EventBus.getDefault().post(new MessageEvent("record", "0"));
            EventBus.getDefault().post(new MessageEvent("status", "idle"));
            StopFloatingIcon();
            EventStopped();
            radioPlayer.destroy();
        } catch (Exception e) {

        }

    }

    /**
     * Called for ACTION_PLAY before resume, so the notification shows the opening state with the
     * station name and logo while the stream connects; the status is also broadcast under
     * "DATAPASSED".
     */
    private void ShowNotification() {
        try {

            status = "PlaybackStatus_OPENING";
            if (notificationManager == null)
                notificationManager = new MediaNotificationManager(this);
            notificationManager.startNotify("PlaybackStatus_OPENING", StationListenInfo.name, "",
                    BitmapLogo, radioPlayer.isRecording());
            SendBroadCastData(status, "DATAPASSED");
        } catch (Exception e) {

        }


    }

    /**
     * Builds everything the other methods expect to exist: the speech engine, favourites, the
     * recordings manager, the IPlayerServiceUtil binding, system services, a RadioPlayer that
     * reports back to this service, the media session and the notification manager. itsContext is
     * set before audioManager is read through it.
     */
    @Override
    public void onCreate() {

        try {
            super.onCreate();
            handlerSend = new Handler();
            // setLanguage is called only once the engine reports a successful initialisation.
            t1 = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        t1.setLanguage(Locale.UK);
                    }
                }
            });
            StationsIds = Database.LoadIDFavouriteStation(getApplicationContext());

            recordingsManager = new RecordingsManager();
            //Service Logic Section
            IPlayerServiceUtil.Bind(getApplicationContext());

            status = "PlaybackStatus_IDLE";
            itsContext = this;
            timer = null;
            powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            audioManager = (android.media.AudioManager) itsContext.getSystemService(AUDIO_SERVICE);//volume
            radioIcon = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(),  R.drawable.ic_launcher, null);
            //Playing mode for RADIO player
            radioPlayer = new RadioPlayer(this);
            radioPlayer.setPlayerListener(this);
            Log.i("PlayerService", "oncreate");
            createMediaSession();
            notificationManager = new MediaNotificationManager(this);
        } catch (Exception e) {

        }



    }
    /**
     * AIDL stub returned from onBind. Only the timer, recording, playing-state, station-name and
     * transferred-byte calls are backed by data; the metadata and ID getters return fixed null, 0
     * or false.
     */
    private final IPlayerService.Stub itsBinder = new IPlayerService.Stub() {

        @Override
        public boolean isPlaying() throws RemoteException {
            return radioPlayer.isPlaying();
        }

        @Override
        public void addTimer(int milliseconds) throws RemoteException {
            // Adds to what a running timer has left; at zero the player is released.
            if (timer != null)
                timer.cancel();
            // Keeps the remaining whole seconds, adds the new amount, and starts a fresh timer for
            // the sum. For example, 120 s left plus addTimer(300000) gives 420 s. Milliseconds
            // below a whole second are dropped, so addTimer(1500) adds 1.
            seconds += milliseconds / 1000;
            timer = new CountDownTimer(seconds * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Keeping seconds current lets getTimerSeconds report the time left and lets a
                    // later addTimer extend from it.
                    seconds = millisUntilFinished / 1000;
                }

                @Override
                public void onFinish() {
                    // Cleared before stopping, so a later addTimer starts from zero.
                    seconds = 0;
                    timer = null;
                    stop();
                    ReleaseMe = true;
                }
            };
            timer.start();
        }

        @Override
        public void clearTimer() throws RemoteException {
            if (timer != null)
                timer.cancel();
            timer = null;
            seconds = 0;
        }

        @Override
        public long getTimerSeconds() throws RemoteException {
            return seconds;
        }

        @Override
        public String getStationName() throws RemoteException {
            return currentStationName;
        }

        @Override
        public String getStationIconUrl() throws RemoteException {
            return null;
        }

        @Override
        public String getMetadataStreamName() throws RemoteException {
            return null;
        }

        @Override
        public String getMetadataServerName() throws RemoteException {
            return null;
        }

        @Override
        public String getMetadataGenre() throws RemoteException {
            return null;
        }

        @Override
        public String getMetadataHomepage() throws RemoteException {
            return null;
        }

        @Override
        public int getMetadataBitrate() throws RemoteException {
            return 0;
        }

        @Override
        public int getMetadataSampleRate() throws RemoteException {
            return 0;
        }

        @Override
        public int getMetadataChannels() throws RemoteException {
            return 0;
        }

        @Override
        public boolean getIsHls() throws RemoteException {
            return false;
        }

        @Override
        public String getCurrentStationID() throws RemoteException {
            return null;
        }

        @Override
        public void startRecording() throws RemoteException {
            Log.i("PlayerService", "startRecording");
            PlayerService.this.startRecording();
        }

        @Override
        public void stopRecording() throws RemoteException {
            Log.i("PlayerService", "stopRecording");
            PlayerService.this.stopRecording();
            // The split-counter display is reset whenever a bound client stops recording, whatever
            // the record mode.
            if (recordCounter != null) recordCounter.recordingCounterReset();
        }

        @Override
        public boolean isRecording() throws RemoteException {
            if (radioPlayer == null)
                return false;
            return radioPlayer.isRecording();
        }

        // Counts the bytes of the current playback since the last InitPlaybackBytes, which runs on
        // each title change and each recording start; returns 0 when no player exists.
        @Override
        public long getTransferredBytes() throws RemoteException {
            if (radioPlayer != null) {
                return radioPlayer.getCurrentPlaybackTransferredBytes();
            }
            else
                return 0;
        }

        @Override
        public String getCurrentRecordFileName() throws RemoteException {
            return null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return itsBinder;
    }

    /**
     * The same extra goes to both actions, and then the widget is asked to refresh.
     */
    private void SendBroadCastData(String data, String key) {
        Intent bcintent;
        bcintent = new Intent();
        bcintent.setAction(MY_ACTION);
        bcintent.putExtra(key, data);
        sendBroadcast(bcintent);
        bcintent = new Intent();
        bcintent.setAction(MY_ACTION2);
        bcintent.putExtra(key, data);
        sendBroadcast(bcintent);

        Intent intent = new Intent();
        intent.setAction(MyAppWidget.APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(getApplicationContext(), MyAppWidget.class));
        sendBroadcast(intent);


    }

    /**
     * Clears the static track, album and cover fields, plus UrlForMobile and ImagebyteArray, and
     * broadcasts the empty values (null for "ArtCover") so screens drop the previous song. Errors,
     * including OutOfMemoryError, are only printed.
     */
    private void InitIdTagInfo() {
        try {
            FTrack = "";
            CurrentTrack = "";
            AlbumName = "";
            ArtCover = null;
            UrlForMobile = "";
            ArtCoverUrl = "";
            SendBroadCastData(AlbumName, "AlbumName");
            SendBroadCastData(null, "ArtCover");
            SendBroadCastData(ArtCoverUrl, "ArtCoverUrl");
            SendBroadCastData(FTrack, "DATAPASSED_songTitle");
            ImagebyteArray = null;


        } catch (ExceptionInInitializerError eil) {
            eil.printStackTrace();
        } catch (java.lang.OutOfMemoryError er) {
            er.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Artwork is on unless the stored value is exactly "0".
     */
    private boolean LoadArtWorkSetting() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "ArtWork_Setting", Context.MODE_PRIVATE);
        String load = sharedPreferences.getString("IsArtWorkEnabled", DefaultArtWork);
        Log.i("Load", "" + load);

        return load.equals("0") ? false : true;
    }

    /**
     * Runs only with artwork enabled and a media session present. The title is the station name,
     * the album is AlbumName, and the art is ArtCover or BitmapLogo. The artist line shows the
     * track only while status is PLAYING and a title is known; otherwise it shows the status
     * label, e.g. "PlaybackStatus_LOADING" shows the loading text. Any exception, such as a
     * missing station, is swallowed and leaves the old metadata in place.
     */
    private void MediaSessionUpdateData() {
        try {

            if (LoadArtWorkSetting() && mediaSession != null) {
                String Status;


                String Opening = getApplicationContext().getString(R.string.opening_notif) == null ? "Opening" : getApplicationContext().getString(R.string.opening_notif);
                String Stop = getApplicationContext().getString(R.string.MyMediaPlayerService_Stopped) == null ? "STOPPED" : getApplicationContext().getString(R.string.MyMediaPlayerService_Stopped);
                String Loading = getApplicationContext().getString(R.string.Message_Loading) == null ? "LOADING" : getApplicationContext().getString(R.string.Message_Loading);
                String PLAYING = getApplicationContext().getString(R.string.MyMediaPlayerService_Playing) == null ? "PLAYING" : getApplicationContext().getString(R.string.MyMediaPlayerService_Playing);
                String PAUSED = "Paused";
                String ERROR = "ERROR";


                // Status strings not listed here map to an empty label.
                switch (status) {
                    case "PlaybackStatus_OPENING":
                        Status = Opening;
                        break;
                    case "PlaybackStatus_IDLE":
                    case "PlaybackStatus_STOPPED":
                        Status = Stop;
                        break;
                    case "PlaybackStatus_LOADING":
                        Status = Loading;
                        break;
                    case "PlaybackStatus_PLAYING":
                        Status = PLAYING;
                        break;
                    case "PlaybackStatus_PAUSED":
                        Status = PAUSED;
                        break;
                    case "PlaybackStatus_ERROR":
                        Status = ERROR;
                        break;
                    default:
                        Status = "";
                        break;
                }


                mediaSession.setMetadata(

                        new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, isPlaying() && !FTrack.isEmpty() ? FTrack : Status)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, AlbumName)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, StationListenInfo.name)
                                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, ArtCover == null ? BitmapLogo : ArtCover)
                                .build());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Saves the current music volume for a later restore, cancels a pending trending report,
     * clears ReleaseMe, takes a new station from the extras and makes sure a media session exists
     * before dispatching the action. A null intent skips the station and action handling and
     * returns the base result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // audioManager normally comes from onCreate; the fallback relies on itsContext, which
        // onCreate also sets.
        if (audioManager != null)
            DefaultV = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        else {
            audioManager = (android.media.AudioManager) itsContext.getSystemService(AUDIO_SERVICE);//volume
            DefaultV = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        if (handlerSend != null)
        handlerSend.removeCallbacks(runnableSend);
        ReleaseMe = false;
        Log.i("PlayerService", "onstart");
        if (intent != null) {
            // The stream actually played is the "url" extra; listen_url is kept separately as
            // currentStationURL.
            if (intent.hasExtra("StationListenInfo")) {
                StationListenInfo = intent.getExtras().getParcelable("StationListenInfo");
                currentStationURL = StationListenInfo.listen_url;
                currentStationName = StationListenInfo.name;
                currentStationIconUrl = StationListenInfo.logo;
                streamUrl = intent.getExtras().getString("url");
            }
            createMediaSession();

            Log.d("PLAY", "changed state to " + status
                    + " playWhenReady: " + radioPlayer.isPlaying() + " "
                    + ReleaseMe + " " + (mediaSession == null) + " " +
                    (StationListenInfo == null));
            String action = intent.getAction();

            // The two recording actions keep the current title and cover; every other non-null
            // action clears them first.
            if (action != null &&
                    (!action.equalsIgnoreCase(ACTION_RECORD)
                    && !action.equalsIgnoreCase(ACTION_RECORD_STOP) )) {
                InitIdTagInfo();
            }



            // With no action there is nothing to dispatch, and START_NOT_STICKY tells the system
            // not to recreate the service for this start.
            if (TextUtils.isEmpty(action))
                return START_NOT_STICKY;

            // The release action matches none of the branches below, so only stop() runs.
            if (action.equalsIgnoreCase(ACTION_RELEASE)) {
                stop();
                ReleaseMe = true;
            }

            // The notification is shown before resume so it is visible while the stream opens.
            if (action.equalsIgnoreCase(ACTION_PLAY)){
                ShowNotification();
                resume();

            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                countingLiveRecording = 1;
                pause();
            } else if (action.equalsIgnoreCase(ACTION_STOP)) {
                Log.i("ACTION_STOP", "ACTION_STOP:" + countingLiveRecording);
                countingLiveRecording = 1;
                pause();
            } else if (action.equalsIgnoreCase(ACTION_RECORD)) {
                if (radioPlayer.isPlaying())
                startRecording();
            } else if (action.equalsIgnoreCase(ACTION_RECORD_STOP)) {
                countingLiveRecording = 1;
                // Resets the counter display only in split mode "1" with a non-zero split count,
                // the same condition under which startRecording reports the counter.
                if (loadSongNumberToRecord(getContext()) != 0 && Database.GetRecMode(getApplicationContext()).equals("1"))
                { if (recordCounter != null) recordCounter.recordingCounterReset(); }

                stopRecording();
            } else if (action.equalsIgnoreCase(ACTION_NEXT)) {
                PlayNext(true, false);
            } else if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                PlayNext(false, false);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }



    /**
     * Does nothing if the player is already playing; otherwise requests audio focus before
     * replaying. Clearing the deferred resume flag keeps an earlier transient loss from being
     * remembered.
     */
    public void resume() {
        resumeOnFocusGain = false;
        if (!radioPlayer.isPlaying()) {

            acquireAudioFocus();
            replayCurrent();
        }
    }

    /**
     * Releases the locks, pauses the player, closes any recording, hides the floating icon and
     * asks the service to stop; while clients stay bound, the service keeps running. The
     * metered-network listener is stopped last.
     */
    public void pause() {
        resumeOnFocusGain = false;
        status = "PlaybackStatus_PAUSED";
        releaseWakeLockAndWifiLock();
        radioPlayer.pause();
        if (radioPlayer.isRecording()) {
            stopRecording();
        }

        StopFloatingIcon();
        EventBus.getDefault().post(new MessageEvent("record", "0"));
        stopSelf();
        stopMeteredConnectionListener();
    }

    /**
     * Starts playback of StationListenInfo through a StartPlayerThread on a new thread, unlike
     * replayCurrent, which calls the player directly; a single headset press uses this when
     * nothing is playing.
     */
    public void replayCurrent2() {

        StartPlayerThread startPlayerThread = new StartPlayerThread(getApplicationContext(), StationListenInfo);
        Thread thread = new Thread(startPlayerThread);
        thread.start();
    }

    /**
     * True only when a Cast session exists and has a remote media client; any exception from the
     * cast framework counts as not connected.
     */
    public boolean CheckChromeCastConnected(Context context) {
        try {
            if (CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession() != null
                    && CastContext.getSharedInstance(context).getSessionManager()
                    .getCurrentCastSession().getRemoteMediaClient() != null)
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * While casting, local playback is refused with a toast. Otherwise live info is reset, the
     * wake and Wi-Fi locks are taken, the connectivity listener is started, and streamUrl is
     * played with the current station.
     */
    public void replayCurrent() {
        if (CheckChromeCastConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.play_on_chromecast, Toast.LENGTH_LONG).show();
            return;
        }
        liveInfo = new StreamLiveInfo(null);
        streamInfo = null;
        acquireWakeLockAndWifiLock();
        startMeteredConnectionListener();
        radioPlayer.play(streamUrl, currentStationName, StationListenInfo);
    }

    /**
     * Each lock is created once and acquired only when not held, so repeated calls do not stack
     * acquisitions. The wake lock has no timeout and stays held until releaseWakeLockAndWifiLock.
     */
    void acquireWakeLockAndWifiLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "player:" + PlayerService.class.getSimpleName());
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

            WifiManager wm = (WifiManager) itsContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                if (wifiLock == null) {
                    // Uses high-performance Wi-Fi mode where the API level provides it, and plain
                    // full mode otherwise.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, PlayerService.class.getSimpleName());
                    else
                        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, PlayerService.class.getSimpleName());
                }
                if (!wifiLock.isHeld()) {
                    wifiLock.acquire();
                }
            } else {
                Log.e(TAG, "could not acquire wifi lock, WifiManager does not exist!");
            }
    }

    /**
     * resume records, at a transient focus loss, whether the next focus gain should restart
     * playback; resumeOnFocusGain carries that decision into a further transient loss that arrives
     * while already paused.
     */
    private boolean resumeOnFocusGain = false;
    private boolean resume = false;

    /**
     * Does the same teardown as onDestroy but neither shuts down speech nor destroys the player,
     * so the service can play again. stopSelf is requested first; the rest sits in a try with an
     * empty catch, so one failure skips the remaining steps.
     */
    public void stop() {


        stopMeteredConnectionListener();

        stopSelf();
        try {
            liveInfo = new StreamLiveInfo(null);
            streamInfo = null;
            releaseAudioFocus();
            releaseMediaSession();
            radioPlayer.stop();
            releaseWakeLockAndWifiLock();

            EventBus.getDefault().post(new MessageEvent("record", "0"));
            EventBus.getDefault().post(new MessageEvent("status", "idle"));
            StopFloatingIcon();
            EventStopped();
        } catch (Exception e) {

        }

    }

    public int getAudioSessionId() {
        synchronized (this) {
            return radioPlayer.getAudioSessionId();
        }
    }


    /**
     * Reacts to focus changes caused by other apps: a gain restores playback and volume, a
     * permanent loss may pause, a can-duck loss lowers the player volume, and a transient loss
     * decides what to do after a short delay.
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                // Every gain restores the saved stream volume and the full player volume, undoing
                // both ducking and a call mute; playback restarts only when the last transient
                // loss set resume.
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (resume) {
                        createMediaSession();
                        resume();
                        resume = false;
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) DefaultV, 0);
                    radioPlayer.setVolume(FULL_VOLUME);

                    break;
                // The volume is saved first, so a later gain can restore it even when playback
                // goes on.
                case AudioManager.AUDIOFOCUS_LOSS:
                    DefaultV = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (GetAutpStopSetting(getApplicationContext()))
                        pause();
                    break;
                // Only the player's own volume drops; the stream volume is left alone.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    radioPlayer.setVolume(DUCK_VOLUME);
                    break;
                // A transient loss can come from a call or from another app; the delayed mode
                // check below tells them apart.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    DefaultV = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    resume = radioPlayer.isPlaying() || resumeOnFocusGain;


                    // the audio mode is checked a little later, once a ringing or ongoing call has set it
                    ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
                    // MODE_NORMAL means another app took focus, so playback pauses. Ringing or
                    // in-call either pauses or mutes the music stream, according to the phone-call
                    // setting. Other modes change nothing.
                    scheduledExecutorService.schedule(() -> {
                        Log.i(TAG, "onAudioFocusChange defer mode = " + audioManager.getMode());
                        switch (audioManager.getMode()) {

                            case AudioManager.MODE_NORMAL:
                                pause();
                                break;
                            case AudioManager.MODE_RINGTONE:
                            case AudioManager.MODE_IN_CALL:
                                if (GetPhoneCallSetting(itsContext)) {
                                    pause();
                                } else {
                                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                                }
                                break;
                        }
                        // Runs after any pause() above, which clears resumeOnFocusGain, so the
                        // remembered decision survives the pause.
                        resumeOnFocusGain = resume;
                    }, 100, TimeUnit.MILLISECONDS);
                    // shutdown still lets the already scheduled task run and then frees the
                    // thread, so each transient loss uses one short-lived executor.
                    scheduledExecutorService.shutdown();

                    break;
            }

        }

    };

    /**
     * Handles headset hook presses itself and passes other buttons and transport controls on. Two
     * hook releases less than CLICK_DELAY ms apart count as a double press and skip to the next
     * station.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {
        final long CLICK_DELAY = 800;
        long lastClick = 0;
        // Starts at the callback's creation time, so the very first press counts as a double press
        // only if it comes within 800 ms of the service being created.
        long currentClick = System.currentTimeMillis();

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.i("HEADPHONE", "Key Pressed");
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
                // Key-down is consumed without action, so each press is acted on once, at release.
                if (event.getAction() == KeyEvent.ACTION_DOWN && !event.isLongPress()) {
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isLongPress()) {
                    // Example: releases at 10000 ms and 10500 ms differ by 500, which is below
                    // 800, so the next station is chosen; a release at 11500 ms after one at 10000
                    // ms toggles play or pause instead.
                    lastClick = currentClick;
                    currentClick = System.currentTimeMillis();
                    // a quick second press skips to the next station
                    if (currentClick - lastClick < CLICK_DELAY) {
                        PlayNext(true, true);
                    } else if (radioPlayer.isPlaying()) {
                        pause();
                    } else {
                        replayCurrent2();
                    }
                }
                // Hook events are always consumed here, so the session's default button handling
                // never receives them.
                return true;
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            PlayNext(true, false);
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            PlayNext(false, false);
        }

        // These call the player directly, without the bookkeeping in pause() and stop(); the
        // resulting state change reaches onStateChanged, which updates status and the
        // notification.
        @Override
        public void onPause() {
            radioPlayer.pause();
        }

        @Override
        public void onPlay() {
            replayCurrent();
        }

        @Override
        public void onStop() {
            radioPlayer.stop();
        }
    };

    /**
     * A refused focus request is only logged, and playback still proceeds. The audio effect
     * session is opened with the player's audio session ID so equaliser apps can attach, and the
     * media session is activated.
     */
    private int acquireAudioFocus() {
        int audioFocusRequestResult = audioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusRequestResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            Log.e(TAG, "acquiring audio focus failed!");
        //Set up audio effects
        Intent i = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(i);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.setActive(true);
        }

        return audioFocusRequestResult;
    }

    /**
     * The fields are nulled after release, so the next acquire builds new locks.
     */
    private void releaseWakeLockAndWifiLock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = null;
        }
    }

    /**
     * Abandons focus with the same listener that requested it, and deactivates the session if one
     * exists.
     */
    private void releaseAudioFocus() {
        audioManager.abandonAudioFocus(afChangeListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mediaSession != null) {
            mediaSession.setActive(false);
        }

    }
    /**
     * The noisy receiver is unregistered only here, together with the session release, matching
     * the registration in createMediaSession.
     */
    private void releaseMediaSession() {
        if (mediaSession != null) {
            mediaSession.release();
            mediaSession = null;
            unregisterReceiver(becomingNoisyReceiver);


        }
    }

    /**
     * CODEPLAYER codes sent by these broadcasts: "0" for connecting here, "1" for playing in
     * EventPlaying and "2" for stopped in EventStopped, each with a localized text under
     * "DATAPASSED".
     */
    private void EventConnecting() {
        Intent bcintent;
        bcintent = new Intent();
        bcintent.setAction(MY_ACTION2);
        bcintent.putExtra("CODEPLAYER", "0");
        bcintent.putExtra("DATAPASSED", getResources().getString(R.string.MyMediaPlayerService_Connecting));
        sendBroadcast(bcintent);

        bcintent = new Intent();
        bcintent.setAction(MY_ACTION);
        bcintent.putExtra("CODEPLAYER", "0");
        bcintent.putExtra("DATAPASSED", getResources().getString(R.string.MyMediaPlayerService_Connecting));
        sendBroadcast(bcintent);

    }
    /**
     * Sends the stopped notice only when ILocalPlayerServiceUtil reports that nothing is playing.
     */
    private void EventStopped() {

        if (!ILocalPlayerServiceUtil.isPlaying()) {
            Log.i("EventStopped", "EventStopped");
            Intent bcintent;
            bcintent = new Intent();
            bcintent.setAction(MY_ACTION);
            bcintent.putExtra("DATAPASSED", getResources().getString(R.string.MyMediaPlayerService_Stopped));
            bcintent.putExtra("CODEPLAYER", "2");
            sendBroadcast(bcintent);
            bcintent = new Intent();
            bcintent.setAction(MY_ACTION2);
            bcintent.putExtra("DATAPASSED", getResources().getString(R.string.MyMediaPlayerService_Stopped));
            bcintent.putExtra("CODEPLAYER", "2");
            sendBroadcast(bcintent);

        }
    }

    public String getStatus() {
        return status;
    }


    /**
     * May be called from the player's thread, so all handling is posted to the main looper. The
     * switch updates status, session state and track info for each state. The common tail then
     * refreshes metadata and the notification, posts the status on EventBus, drops the
     * notification when ReleaseMe is set, and asks the widget to refresh.
     */
    @Override
    public void onStateChanged(final RadioPlayer.PlayState state, final int audioSessionId) {

        try {
            Handler handler = new Handler(itsContext.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switch (state) {
                        // Shows buffering and broadcasts the connecting notice; the status left
                        // afterwards is LOADING.
                        case PrePlaying:
                            setMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
                            status = radioPlayer.isPlaying() ? "PlaybackStatus_PLAYING" :
                                    "PlaybackStatus_PAUSED";
                            isPlaying = false;
                            EventConnecting();
                            status = "PlaybackStatus_LOADING";

                            break;
                        // Cancels the pending trending report and any running sleep timer, and
                        // clears the track info.
                        case Paused:
                            if (handlerSend != null)
                                handlerSend.removeCallbacks(runnableSend);
                            status = "PlaybackStatus_IDLE";
                            isPlaying = false;

                            InitIdTagInfo();
                            if (timer != null) {
                                timer.cancel();
                            }
                            if (mediaSession != null) {
                                MediaSessionUpdateData();
                            }
                            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                            break;
                        // Schedules a trending report only for a new link_id. The session is
                        // recreated if needed and activated, and the playing notice is sent. When
                        // enabled, the floating icon receives the station and title. A favourite
                        // with the same link ID gets its stream details refreshed.
                        case Playing:
                            if (last_Link_id != StationListenInfo.link_id) {
                                last_Link_id = StationListenInfo.link_id;
                                SendTrendingData();

                            }
                            createMediaSession();
                            mediaSession.setActive(true);
                            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                            status = radioPlayer.isPlaying() ? "PlaybackStatus_PLAYING" :
                                    "PlaybackStatus_PAUSED";

                            isPlaying = true;
                            // The title is broadcast again when already known, so screens opened
                            // since it arrived show it.
                            if (FTrack.isEmpty()) {
                                EventPlaying();
                            } else {
                                EventPlaying();
                                SendBroadCastData(FTrack, "DATAPASSED_songTitle");
                            }

                            if (LoadFloatIcon()) {
                                Intent intent = new Intent(getApplicationContext(), FloatingViewService.class);
                                intent.putExtra("StationListenInfo", StationListenInfo);
                                intent.putExtra("trackname", FTrack == null ? "" : FTrack);
                                intent.putExtra("ArtCoverUrl", "");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                            }

                            updateFavoriteIfPossile(StationListenInfo);

                            break;

                        // Every other state, Idle included, closes the audio effect session when
                        // the session ID is positive, resets the status to IDLE and clears the
                        // track info. Only Idle goes on to pause(), which also stops the service.
                        default:
                            if (handlerSend != null)
                                handlerSend.removeCallbacks(runnableSend);
                            if (audioSessionId > 0) {
                                try {
                                //Disable audio effects
                                Intent i = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
                                i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
                                i.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
                                sendBroadcast(i);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mediaSession.setActive(true);
                                }
                            } catch (Exception e) {

                                }
                            }
                            isPlaying = false;
                            status = "PlaybackStatus_IDLE";
                            InitIdTagInfo();
                            MediaSessionUpdateData();
                            // Skipped while releasing, so a released player does not bring its
                            // notification back.
                            if (!ReleaseMe && mediaSession != null) {
                                notificationManager.startNotify(status, StationListenInfo.name,
                                        FTrack, BitmapLogo, radioPlayer.isRecording());
                            }
                            Log.d(TAG, "stopping playback." + state + " " + RadioPlayer.PlayState.Idle);
                            if (state == RadioPlayer.PlayState.Idle)
                                pause();
                            break;
                    }

                    Log.d(TAG, "changed state to " + status
                            + " playWhenReady: " + radioPlayer.isPlaying() + " "
                            + ReleaseMe + " " + (mediaSession == null) + " " +
                            (StationListenInfo == null));
                    // IDLE is skipped because the branches that set it have already updated the
                    // metadata.
                    if (!status.equals("PlaybackStatus_IDLE"))
                        MediaSessionUpdateData();
                    // Set the notification
                    if (!ReleaseMe && StationListenInfo != null && mediaSession != null) {
                        notificationManager.startNotify(status, StationListenInfo.name,
                                isPlaying ? FTrack : "", ArtCover == null ? BitmapLogo : ArtCover, radioPlayer.isRecording());

                    }


                    // EventBus subscribers receive the bare status string, posted here only when
                    // ILocalPlayerServiceUtil reports that nothing is playing.
                    if (status != null && !ILocalPlayerServiceUtil.isPlaying()) {
                        Log.i("onEvent", "PLAYING:" + status + "|  " + getStatus() + " " + ILocalPlayerServiceUtil.isPlaying());
                        EventBus.getDefault().post(getStatus());
                    }

                    // After a release request or the end of the timer, removes the notification
                    // and leaves the foreground.
                    if (ReleaseMe) {
                        notificationManager.cancelNotify();
                        stopForeground(true);
                    }


                    Intent intent = new Intent();
                    intent.setAction(MyAppWidget.APPWIDGET_UPDATE);
                    intent.setComponent(new ComponentName(getApplicationContext(), MyAppWidget.class));
                    sendBroadcast(intent);

                    // IDLE also sends the stopped broadcast, after the widget refresh above.
                    if (status.equals("PlaybackStatus_IDLE")) {
                        EventStopped();

                    }
                }
            });
        } catch (Exception e) {

        }
    }


    private void EventPlaying() {

        Intent bcintent;
        bcintent = new Intent();
        bcintent.setAction(MY_ACTION2);
        bcintent.putExtra("CODEPLAYER", "1");
        bcintent.putExtra("DATAPASSED", getResources().getString(R.string.MyMediaPlayerService_Playing));
        sendBroadcast(bcintent);
        bcintent = new Intent();
        bcintent.setAction(MY_ACTION);
        bcintent.putExtra("CODEPLAYER", "1");
        bcintent.putExtra("DATAPASSED", getResources().getString(R.string.MyMediaPlayerService_Playing));
        sendBroadcast(bcintent);

    }

    /**
     * Looks up the favourite with the playing station's link_id; if its URL, bitrate, media type
     * or direct flag differs, the stored favourite is overwritten with the current values. A
     * station that is not a favourite changes nothing, and any exception, such as a null field, is
     * only logged.
     */
    private void updateFavoriteIfPossile(Station station) {
        try {

            Station fav_station = Database.loadStationByStationLinkId(getContext(), station.link_id);
            if (fav_station != null) {

                if (!(fav_station.listen_url.equals(station.listen_url)
                        && fav_station.bitrate.equals(station.bitrate)
                        && fav_station.media_type.equals(station.media_type) &&
                fav_station.is_direct.equals(station.is_direct))) {
                    Log.i("updateFavoriteIfPossile", "NOT SameURL");
                    Database.updateFavStationInformation(getContext(), station);
                } else
                    Log.i("updateFavoriteIfPossile", "SameURL");
            } else
                Log.i("updateFavoriteIfPossile", "not IN FAV");
        } catch (Exception e) {
            Log.i("updateFavoriteIfPossile", "not SAME LINK ID");

        }
    }
        /**
         * Posts the report 25 s after playback starts, and cancels the task if it is still running
         * 5 s after it starts. The Paused and default branches of onStateChanged and each
         * onStartCommand remove the runnable, so a listen shorter than 25 s sends nothing;
         * last_Link_id already records the station, so replaying it does not reschedule.
         */
        private void SendTrendingData() {
            runnableSend = new Runnable() {
                public void run() {
                    sendTrending = new SendTrending();
                    sendTrending.execute();
                    // Cancel AsynTask after 5 second
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public synchronized void run()
                        {
                            // cancel(true) also interrupts the background thread of a request that
                            // is still running.
                            if (sendTrending.getStatus() == AsyncTask.Status.RUNNING) {
                                sendTrending.cancel(true);
                            }
                        }
                    }, 5000);

                }


            };
            handlerSend.postDelayed(runnableSend, 25000);


        }

    /**
     * Every state advertises the same five actions; the position is unknown for a live stream and
     * the speed is 0.
     */
    private void setMediaPlaybackState(int state) {
        if (mediaSession == null) {
            return;
        }
        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        // play, pause, play/pause, previous and next
        playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE);
        playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }

    /**
     * Creates the session only when none exists, registering the noisy receiver at the same time.
     * The callback handles buttons and transport controls, and the session is activated at once.
     */
    private void createMediaSession() {
        if (mediaSession == null) {
            becomingNoisyReceiver = new BecomingNoisyReceiver();
            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(becomingNoisyReceiver, intentFilter);
            new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
            mediaSession = new MediaSessionCompat(getApplicationContext(), getApplicationContext().getPackageName());
            mediaSession.setCallback(mediaSessionCallback);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaSession.setMediaButtonReceiver(null);
            }
        }
    }

    /**
     * Off by default ("0"); any other stored value turns the floating icon on.
     */
    private boolean LoadFloatIcon() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "Setting_floating_icon", Context.MODE_PRIVATE);
        String Enabled = sharedPreferences.getString("isFloatingEnabled", DefaultFloatingIcon);
        Log.i("GetFloatIconEnabled", "" + Enabled);

        return Enabled.equals("0") ? false : true;
    }

    /**
     * Sends the floating service a "stop" extra; on Android O and later it is started as a
     * foreground service, which the platform requires for starts from the background.
     */
    private void StopFloatingIcon() {
        if (LoadFloatIcon()) {
            Intent intent = new Intent(getApplicationContext(), FloatingViewService.class);
            intent.putExtra("stop", "1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }


    /**
     * Scales to exactly the given size without keeping the aspect ratio: for example, 500x300 gets
     * scale factors 0.9 and 1.5 and comes out 450x450. The input bitmap is recycled, so callers
     * must pass a bitmap they no longer need.
     */
    public Bitmap getResizedBitmap(Bitmap image, int newWidth, int newHeight) {
        int width = image.getWidth();
        int height = image.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                image, 0, 0, width, height, matrix, false);
        image.recycle();
        return resizedBitmap;
    }

    /**
     * Stores the URL against the current title in the recent-songs list, then loads the image
     * asynchronously with Glide. On success the cover is kept, a resized copy is prepared, the URL
     * goes to screens and the floating icon, and the widget, session and notification are
     * refreshed. A load failure changes nothing.
     */
    private void DownLoadAlbumCover(final String AlbumCoverUrl) {


        Database.updateLastSongArtCover(itsContext, FTrack, AlbumCoverUrl);
        Log.e("DownLoadAlbumCover", ""+AlbumCoverUrl);

        Glide.with(getApplicationContext())
                .asBitmap()
                .load(AlbumCoverUrl)

                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                        // A result that arrives after the title has been cleared is dropped.
                        if (resource != null && !FTrack.trim().isEmpty()) {

                            ArtCover = resource;
                            // A copy is resized because getResizedBitmap recycles its input;
                            // ArtCover itself stays intact for the session and the notification.
                            ArtCoverForTag = ArtCover.copy(ArtCover.getConfig(), true);
                            try {
                                ArtCoverForTag = getResizedBitmap(ArtCoverForTag, 450, 450);
                            } catch (Exception e) {

                            }


                            Intent bcintent;
                            bcintent = new Intent();
                            bcintent.setAction(MY_ACTION);
                            bcintent.putExtra("ArtCoverUrl", AlbumCoverUrl);
                            sendBroadcast(bcintent);
                            bcintent = new Intent();
                            bcintent.setAction(MY_ACTION2);
                            bcintent.putExtra("ArtCoverUrl", AlbumCoverUrl);
                            sendBroadcast(bcintent);
                            Log.e("    senddddd", ""+AlbumCoverUrl);

                            // The floating icon receives the cover URL only when
                            // StationListenActivity.WakeUpPlayer is false.
                            if (LoadFloatIcon() && !StationListenActivity.WakeUpPlayer) {
                                Intent intent = new Intent(getApplicationContext(), FloatingViewService.class);
                                intent.putExtra("ArtCoverUrl", AlbumCoverUrl);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    startForegroundService(intent);
                                } else {
                                    startService(intent);
                                }
                            }
                            ArtCoverUrl = AlbumCoverUrl;

                            try {
                                // The byte array is built three seconds later, on the main thread,
                                // from the resized copy.
                                Handler handler = new Handler(itsContext.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImagebyteArray = Database.Bitmap2Array(ArtCoverForTag);
                                    }
                                }, 3000);

                            } catch (Exception e) {
                                ImagebyteArray = null;
                            }

                            //for Widget
                            Intent intent = new Intent();
                            intent.setAction(MyAppWidget.APPWIDGET_UPDATE);
                            intent.setComponent(new ComponentName(getApplicationContext(), MyAppWidget.class));
                            sendBroadcast(intent);
                            MediaSessionUpdateData();
                            if (!ReleaseMe && mediaSession != null) {
                                notificationManager.startNotify(status, StationListenInfo.name,
                                        FTrack, ArtCover == null ? BitmapLogo : ArtCover, radioPlayer.isRecording());
                            }

                        }

                    }
                }

                );


    }

    /**
     * Derived from the status string, so it becomes true only after onStateChanged has set
     * "PlaybackStatus_PLAYING".
     */
    public static boolean isPlaying() {
        return status != null && status.equals("PlaybackStatus_PLAYING");
    }

    /**
     * When on, UpdateLiveInfo skips the cover lookup and clears ArtCover; off by default, on for
     * any stored value other than "0".
     */
    private boolean LoadZombieSetting() {
        SharedPreferences sharedPreferences = getSharedPreferences(
                "Zombie_Setting", Context.MODE_PRIVATE);
        String load = sharedPreferences.getString("isZombieEnabled", DefaultZombie);
        Log.i("Load", "" + load);

        return load.equals("0") ? false : true;
    }

    /**
     * Synchronized on the service, so overlapping lookups run one at a time. The cleaned title
     * goes to Database.getJsonItunes: the first "results" entry of kind "song" that has
     * "artworkUrl100" supplies the cover, and the first entry with "collectionName" supplies the
     * album. Without a song entry, the LastFM task takes over.
     */
    private synchronized void DownloadCoverFromItunes(String track) {
        int h = 0;
        boolean found = false;

        String[] ImageArrays;
        ImageArrays = new String[5];
        try {
            // Runs the title through Database.RemoveSomeText and turns '&', apostrophes and '*'
            // into spaces before searching.
            String searchTrack = Database.RemoveSomeText(track)
                    .replace("&", " ")
                    .replace("'", " ").replace("*", " ");
            Log.e("FromItunes++", "DownloadCoverFromItunes:" + track);

            jObj = Database.getJsonItunes(searchTrack);
            Log.i("GetCoverImageUrl", "" + jObj);

        } catch (Exception e) {
            Log.e("DownloadCoverFromItunes", "ERROR 1");
            jObj = null;
        }
        try {

            // When the search failed, jObj is null, so this throws into the catch at the end, and
            // neither a cover nor a fallback lookup follows.
            JSONArray images_array = jObj.getJSONArray("results");

            Log.e("Images_array", images_array.length() + "");

            for (int i = 0; i < images_array.length(); i++) {
                JSONObject info = images_array.getJSONObject(i);
                if (info.has("kind") && info.has("artworkUrl100")) {
                    String CoverImage = info.getString("artworkUrl100");
                    String trackType = info.getString("kind");

                    Log.e("KINDTRACK", "" + images_array.length());


                    if (trackType.equals("song")) {
                        Log.e("GetCoverImageUrl2", "GetCoverImageUrl:CoverImage:" + CoverImage + "\n" + AlbumName + "\n\n");
                        ImageArrays[h] = CoverImage;
                        found = true;
                        break;
                    }
                }
            }
            //Check for Album name
            for (int i = 0; i < images_array.length(); i++) {
                JSONObject info = images_array.getJSONObject(i);
                if (info.has("collectionName")) {
                    // The album can come from a different entry than the song whose artwork was
                    // chosen.
                    AlbumName = info.getString("collectionName");

                    break;

                }
            }
            // The album is broadcast only when both it and the title are non-empty.
            if (!AlbumName.isEmpty() && !FTrack.trim().equals(""))
                SendBroadCastData(AlbumName, "AlbumName");

            Log.e("GetCoverImageUrl", "GetCoverImageUrl:ITINES:" + ImageArrays[h]);
            if (found) {
                // The artwork URL's "100x100" size token becomes "500x500", or "1500x1500" with HD
                // on; a URL without the token is used as is.
                UrlForMobile = ImageArrays[h].replace("100x100", "500x500");
                ImageArrays[h] = ImageArrays[h].replace("100x100", "500x500");
                if (GetHdArtcoverSetting(getApplicationContext())) {
                    UrlForMobile = ImageArrays[h].replace("500x500", "1500x1500");
                    ImageArrays[h] = ImageArrays[h].replace("500x500", "1500x1500");
                }

                Log.e("GetCoverImageUrl", "GetCoverImageUrl:ITINES(up):" + ImageArrays[h]);

                DownLoadAlbumCover(UrlForMobile);
            } else {

                        // The fallback task is cancelled if it is still running after 30 seconds.
                        downloadImageFromLastFM2 = new DownloadImageFromLastFM2();
                        downloadImageFromLastFM2.execute(track);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public synchronized void run() {
                            if (downloadImageFromLastFM2.getStatus() == AsyncTask.Status.RUNNING) {
                                downloadImageFromLastFM2.cancel(true);
                                Log.e("Cancelled", "LastFM concelled");

                            }
                        }
                        }, 30000);
            }

        } catch (Exception e) {
            Log.e("DownloadCoverFromItunes", "ERROR 2"+e.getMessage());
        }
    }
    /**
     * Buffer progress is ignored.
     */
    @Override
    public void onBufferedTimeUpdate(long bufferedMs) {
    }
    private ConnectivityChecker.ConnectivityCallback connectivityCallback =
            new ConnectivityChecker.ConnectivityCallback() {
                @Override
                public void onConnectivityChanged(boolean isConnected, ConnectivityChecker.ConnectionType connectionType) {
                    // Both branches use the same ID, so an unmetered connection removes
                    // the warning shown for a metered one. Other connection types leave it as it
                    // is.
                    if (connectionType == ConnectivityChecker.ConnectionType.METERED) {
                        showNotification(getString(R.string.connectivity_changed_limited),
                                NotificationIds.NOTIFICATION_NETWORK_CHANGED);
                    } else if (connectionType == ConnectivityChecker.ConnectionType.NOT_METERED) {
                        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancel the notification.
                        nMgr.cancel(NotificationIds.NOTIFICATION_NETWORK_CHANGED);
                    }
                }
            };
    /**
     * Resets the split counter right away and posts the user-facing handling to the main thread.
     * Offline, a short Error01 toast and the stopped notice follow. Online, an Error12 toast, a
     * SendReport for the station (cut off after 5 s) and the stopped notice follow. errorStringId
     * is only logged.
     */
    @Override
    public void onPlayerError(int errorStringId) {
        Handler handler = new Handler(getApplicationContext().getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!Database.isNetworkAvailable((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    Toast.makeText(getApplicationContext(), Database.Error01, Toast.LENGTH_SHORT).show();
                    EventStopped();
                } else {
                    Toast.makeText(getApplicationContext(), Database.Error12, Toast.LENGTH_SHORT).show();
                    sendReport = new SendReport();
                    sendReport.execute();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public synchronized void run()
                        {
                            if (sendReport.getStatus() == AsyncTask.Status.RUNNING) {
                                sendReport.cancel(true);
                            }
                        }
                    }, 5000);

                    EventStopped();

                }
            }
        };
        countingLiveRecording = 1;
        Log.i("countingLiveRecording", "Reset after an error " + countingLiveRecording);
        handler.post(runnable);

        Log.i("onPlayerError", "" + errorStringId);

    }



    /**
     * Stores the trimmed title; UpdateLiveInfo acts only when it differs from the last handled
     * one, so repeated metadata for the same song is ignored.
     */
    @Override
    public void foundLiveStreamInfo(StreamLiveInfo streamLiveInfo) {
        Log.i("StreamLiveInfo", streamLiveInfo.getTitle());
        FTrack = streamLiveInfo.getTitle().trim();
        UpdateLiveInfo();
    }


    /**
     * Number of split files per recording sequence, 3 by default; 0 means recording restarts on
     * every title with no limit.
     */
    private int loadSongNumberToRecord(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Setting_auto_play_stops", Context.MODE_PRIVATE);

        return sharedPreferences.getInt("NumerOfSplitsSongs", 3);

    }

    /**
     * Handles a title change: adds the title to recent songs, resets the byte counter, applies the
     * recording mode, and refreshes metadata and broadcasts. For a non-empty title it also updates
     * the notification and floating icon and starts the cover lookup.
     */
    private void UpdateLiveInfo() {
        if (!FTrack.equals(CurrentTrack)) {
            InsertRecentSongs(FTrack, "");

            radioPlayer.InitPlaybackBytes();
            if (radioPlayer.isRecording()) {
                // Mode "2" ends the recording at the title change with no restart; mode "1"
                // restarts it as split files.
                if (Database.GetRecMode(getApplicationContext()).equals("2")) {
                    stopRecording();

                } else if (Database.GetRecMode(getApplicationContext()).equals("1")) {
                    stopRecording();
                    {
                        Log.i("RecordingStatus", "stopRecording:" + radioPlayer.isRecording());
                        // Blocks the calling thread in 500 ms steps until the player reports the
                        // recording closed, so the next file starts only after the previous one
                        // has ended.
                        while (radioPlayer.isRecording()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.i("RecordingStatus", "stopiigngRecording");
                        }
                        int splitNumber = loadSongNumberToRecord(getContext());
                        if (splitNumber != 0) {
                            // Example with 3 splits: the counter starts at 1; the first change
                            // records and moves to 2, the second records and moves to 3, and the
                            // third finds 3 not below 3, resets to 1 and leaves recording off.
                            if (countingLiveRecording < splitNumber) {
                                Log.i("countingLiveRecording", "" + countingLiveRecording);
                                startRecording();
                                countingLiveRecording++;
                                if (recordCounter != null) recordCounter.recordingCounterHasChanged(countingLiveRecording);

                            } else {

                                countingLiveRecording = 1;
                                if (recordCounter != null) recordCounter.recordingCounterReset();

                                Log.i("countingLiveRecording", "PlayerService " + countingLiveRecording);


                            }

                        } else {
                            // With no split limit, every title change starts a new file and the
                            // counter is left alone.
                            startRecording();
                        }
                        Log.i("RecordingStatus", "startRecording");
                    }
                }
            }
            // Album and cover are cleared before the lookup, so the previous song's art is not
            // shown with the new title.
            EventPlaying();
            AlbumName = "";
            ArtCover = null;
            MediaSessionUpdateData();
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            SendBroadCastData(AlbumName, "AlbumName");
            SendBroadCastData(null, "ArtCover");

            // An empty title only broadcasts the blanks, with no lookup and no floating icon
            // update.
            if (FTrack.trim().isEmpty()) {
                SendBroadCastData(FTrack, "DATAPASSED_songTitle");
                SendBroadCastData(AlbumName, "AlbumName");
                MediaSessionUpdateData();
                setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            } else {
                if (!ReleaseMe) {
                    notificationManager.startNotify(status, StationListenInfo.name,
                            FTrack, ArtCover == null ? BitmapLogo : ArtCover, radioPlayer.isRecording());
                }
                SendBroadCastData(FTrack, "DATAPASSED_songTitle");

                // The lookup runs only when zombie mode is off and artwork is on.
                if (!LoadZombieSetting() && LoadArtWorkSetting()) {

                    Log.i("DownloadCoverFromItunes", "DownloadCoverFromItunes2");
                    DownloadCoverFromItunes(FTrack);
                } else {
                    ArtCover = null;
                }

                if (LoadFloatIcon()) {
                    Intent intent = new Intent(getApplicationContext(), FloatingViewService.class);
                    intent.putExtra("trackname", FTrack);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }

                // The notification is posted again after the lookup call, so a cover set by then
                // is shown.
                if (!ReleaseMe) {
                    notificationManager.startNotify(status, StationListenInfo.name,
                            FTrack, ArtCover == null ? BitmapLogo : ArtCover, radioPlayer.isRecording());
                }
                // Cleared so bytes of the previous cover are not paired with the new title;
                // DownLoadAlbumCover fills it again.
                ImagebyteArray = null;
            }

            // Marks this title as handled; the same title arriving again through
            // foundLiveStreamInfo is ignored.
            CurrentTrack = FTrack;

        }
    }

    /**
     * Adds the title to the recent-songs list with the station and the current time; the cover URL
     * starts empty and DownLoadAlbumCover stores it later through Database.updateLastSongArtCover.
     */
    private void InsertRecentSongs(String fTrack, String coverUrl) {
        Date dateNow = new Date ();
        // The stored time is Timestamp's string form, "yyyy-mm-dd hh:mm:ss.fffffffff".
        Timestamp timestamp = new java.sql.Timestamp(dateNow.getTime());



        LastSong song = new LastSong(fTrack, StationListenInfo.name, StationListenInfo.station_code,
                coverUrl, timestamp + "");

        Database.addToLastSongList(itsContext, song);
    }

    /**
     * Shoutcast stream info is ignored.
     */
    @Override
    public void foundShoutcastStream(ShoutcastInfo shoutcastINFO, boolean isLiveStreamingSupported) {
    }

    /**
     * Checks the storage write permission at run time on Android M and later.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("StationListenActivity", "Permission is granted");
                return true;
            } else {

                Log.v("StationListenActivity", "Permission is revoked");
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v("StationListenActivity", "Permission is granted");
            return true;
        }
    }

    /**
     * Resets the byte counter, shows the notification with the recording flag, starts the file
     * through RecordingsManager, posts "record"/"1" on EventBus and refreshes the widget. The
     * counter callback then reports countingLiveRecording under the condition in the comment
     * below.
     */
    public void startRecording() {
        if (radioPlayer != null) {
            radioPlayer.InitPlaybackBytes();
            Log.i("PLAY", FTrack + " " + CurrentTrack);

            notificationManager.startNotify(status, StationListenInfo.name,
                        FTrack, ArtCover == null ? BitmapLogo : ArtCover, true);


            recordingsManager.record(this, radioPlayer, StationListenInfo.name);
            EventBus.getDefault().post(new MessageEvent("record", "1"));

            //for Widget
            Intent intent = new Intent();
            intent.setAction(MyAppWidget.APPWIDGET_UPDATE);
            intent.setComponent(new ComponentName(getApplicationContext(), MyAppWidget.class));
            sendBroadcast(intent);

                    Log.i("baseActiity1", "recordingCounterHasChanged");
                    // The counter callback runs only in split mode "1" with a non-zero split
                    // count.
                    if (loadSongNumberToRecord(getContext()) == 0 || !Database.GetRecMode(getApplicationContext()).equals("1") )
                        return;
                    if (recordCounter != null) recordCounter.recordingCounterHasChanged(countingLiveRecording);




        }

    }

    /**
     * Mirror of startRecording: a notification without the recording flag, a RecordingsManager
     * stop, "record"/"0" on EventBus and a widget refresh; exceptions are swallowed.
     */
    public void stopRecording() {
        try {

            if (radioPlayer != null) {

                notificationManager.startNotify(status, StationListenInfo.name,
                       FTrack, ArtCover == null ? BitmapLogo : ArtCover, false);
                recordingsManager.stopRecording(radioPlayer);
                EventBus.getDefault().post(new MessageEvent("record", "0"));

                //for Widget
                Intent intent = new Intent();
                intent.setAction(MyAppWidget.APPWIDGET_UPDATE);
                intent.setComponent(new ComponentName(getApplicationContext(), MyAppWidget.class));
                sendBroadcast(intent);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Builds the station fields that SendReport reads in the background.
     */
    private void CreateRadarInformation()  {


        jsonObject = new JSONObject();
        try {
            jsonObject.put("name", StationListenInfo.name);
            jsonObject.put("code", StationListenInfo.station_code);
            jsonObject.put("link_id", StationListenInfo.link_id);
            jsonObject.put("listen_url", StationListenInfo.listen_url);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the trending payload: station, package, OS release and location. Saved country info
     * with a non-empty code provides code, country, city and timezone; otherwise only an
     * uppercased code from CountryChecker.GetCountryCode and its country name are sent.
     */
    private void CreateTrendingInformation() {
        jsonObjectTrending = new JSONObject();
        String packageName = getPackageName();
        String versionRelease = "";
        try {
            versionRelease = android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {

        }
        try {
            jsonObjectTrending.put("name", StationListenInfo.name);
            jsonObjectTrending.put("code", StationListenInfo.station_code);
            jsonObjectTrending.put("link_id", StationListenInfo.link_id);
            jsonObjectTrending.put("package", packageName);
            jsonObjectTrending.put("os", "Android");
            jsonObjectTrending.put("version", versionRelease);

            if (CountryChecker.LoadCountryInfo(getApplicationContext()) != null
                    && !CountryChecker.LoadCountryInfo(getApplicationContext()).getCountryCode().equals("")) {
                jsonObjectTrending.put("countryCode", CountryChecker.LoadCountryInfo(getApplicationContext()).getCountryCode());
                jsonObjectTrending.put("country", CountryChecker.LoadCountryInfo(getApplicationContext()).getCountry());
                jsonObjectTrending.put("city", CountryChecker.LoadCountryInfo(getApplicationContext()).getCity());
                jsonObjectTrending.put("timezone", CountryChecker.LoadCountryInfo(getApplicationContext()).getTimezone());
            } else {
                jsonObjectTrending.put("countryCode", CountryChecker.GetCountryCode(getApplicationContext()).toUpperCase());
                jsonObjectTrending.put("country", Database.getCountryName(getApplicationContext(), CountryChecker.GetCountryCode(getApplicationContext())));
            }
            Log.i("jsonObjectTrending", "" + jsonObjectTrending);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }


    }

    /**
     * Second cover source: fetches track JSON off the main thread, then on the main thread reads
     * the album title and image list and downloads the cover, or falls back to the image-search
     * scrape when deep search is enabled.
     */
    private class DownloadImageFromLastFM2 extends AsyncTask<String, Void, JSONObject> {
        String Track = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Log.e("preexecute", "WAIT.......");
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            try {
                Log.e("doInBackground", "Working:" + strings[0]);
                // jObj is shared with DownloadCoverFromItunes; Track is kept for the scrape
                // fallback and stays "" when the fetch throws.
                JSONObject result = Database.getJsonFromLastFM(strings[0]);
                jObj = result;
                Track = strings[0];
                return result;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            Log.e("onPostExecute", "Working");

            String CoverImage = "";
            try {
                // This reads the jsonObject parameter returned by doInBackground.
                JSONObject obj = jsonObject.getJSONObject("track");
                JSONObject album = obj.getJSONObject("album");
                AlbumName = album.getString("title");
                JSONArray images = null;

                images = album.getJSONArray("image");

                // Each entry overwrites CoverImage, so the last image in the list is used.
                for (int i = 0; i < images.length(); i++) {
                    JSONObject info = images.getJSONObject(i);
                    CoverImage = info.getString("#text");
                    Log.e("CoverImage", "GetCoverImageUrl(LFM):" + CoverImage);
                }
            } catch (Exception z) {
                Log.e("Excemption", "eRRRRRRRRRRRRROR");
            }
            Log.e("USED CoverImage", CoverImage);

            try {
                UrlForMobile = CoverImage.replace("100x100", "500x500");
            } catch (Exception e) {

            }
            if (GetHdArtcoverSetting(getApplicationContext())) {
                try {
                    // The HD branch replaces "100x100" directly with "1500x1500"; without the
                    // token the URL passes unchanged.
                    UrlForMobile = CoverImage.replace("100x100", "1500x1500");
                } catch (Exception e) {

                }
            }
            // An empty result, or one containing "noimage" in any letter case, counts as no cover.
            if (CoverImage != null && !CoverImage.isEmpty() && !CoverImage.toLowerCase().contains("noimage"))
                DownLoadAlbumCover(UrlForMobile);
            else {
                // The scrape is skipped for titles that Database.CheckTrackContainOnlyNumbers
                // reports as numbers only.
                if (GetDeepSearchAlbumSetting(itsContext)) {
                    Log.i("GetDeepSearchAlbum", "" + Database.CheckTrackContainOnlyNumbers(Track));
                    if (!Database.CheckTrackContainOnlyNumbers(Track))
                        ExecuteGoogleImageHandler(Track);
                }

            }
        }
    }

    /**
     * Sends the trending payload for each new station. The background step stops early when
     * offline, when the report server is unreachable, or when CheckMaintenance returns a message.
     * jObj_radar is shared with SendReport.
     */
    private class SendTrending extends AsyncTask<Void, Void, Void> {
        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message = "";

        @Override
        protected void onPreExecute() {
            // The payload is built on the main thread before the background step reads it.
            CreateTrendingInformation();
            Log.i("preexecute", "WAIT.......");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {


                if (!Database.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
                    return null;
                TestConnection = Database.IsServerAlive(Database.GetReportUrl, Database.PORT);
                if (!TestConnection)
                    return null;
                Message = Database.CheckMaintenance(Database.GetReportUrl);
                if (Message.length() > 0)
                    return null;
                jObj_radar = Database.SendJsonObject(Database.getTrendingUrl, "trending", jsonObjectTrending);

                if (jObj_radar == null) {
                    ErrorParsing = true;
                    return null;
                }
            } catch (Exception e) {
                Log.i("errorrr", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (jObj_radar != null) {
                    // Reads "done" from the response and only logs it; a missing key is caught.
                    String done = jObj_radar.getString("done").toString();
                    Log.i("done", "" + done);
                     if (done.equals("1")) {
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }


    /**
     * Error report for the playing station, with the same connection and maintenance checks as
     * SendTrending, but posting the radar payload to Database.GetRadarUrl.
     */
    private class SendReport extends AsyncTask<Void, Void, Void> {
        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message = "";

        @Override
        protected void onPreExecute() {
            CreateRadarInformation();
            Log.i("preexecute", "WAIT.......");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {


                if (!Database.isNetworkAvailable((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
                    return null;
                TestConnection = Database.IsServerAlive(Database.GetReportUrl, Database.PORT);
                if (!TestConnection)
                    return null;
                Message = Database.CheckMaintenance(Database.GetReportUrl);
                if (Message.length() > 0)
                    return null;
                jObj_radar = Database.SendJsonObject(Database.GetRadarUrl, "radar", jsonObject);
            Log.i("doInBackground--->", "" + jObj_radar);

                if (jObj_radar == null) {
                    Log.i("doInBackground", "" + jObj_radar);
                    ErrorParsing = true;
                    return null;
                }
            } catch (Exception e) {
                Log.i("errorrr", e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (jObj_radar != null) {
                    String done = jObj_radar.getString("done").toString();
                    Log.i("done", "" + done);
                    if (done.equals("1")) {
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }
}
