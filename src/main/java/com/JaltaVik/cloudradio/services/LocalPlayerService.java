/*
 * Plays local audio files through one static ExoPlayer inside an Android service, and reports
 * track state to the UI as EventBus messages and to the system through a media session and a
 * notification. Commands arrive in three ways: start intents that carry an action and sometimes a
 * file path, media-session callbacks, and the bound ILocalPlayerService stub. Loading a file
 * clears the static metadata fields, prepares the player, and then fills those fields from the
 * file's ID3 tags and embedded artwork. Player state changes set the status string, the session
 * state and the notification. When a track ends, WhatToPlayNext uses the repeat preference and the
 * playlist in TabStationsActivityV2 to choose a file, then sends this service a new start intent
 * for it. The wake lock, Wi-Fi lock, audio focus and media session are taken in onCreate or on
 * play, and stop() releases them together.
 */
package com.JaltaVik.cloudradio.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.media.session.MediaButtonReceiver;

import com.JaltaVik.cloudradio.Activities.LocalPlayerActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.Broadcast.BecomingNoisyReceiver;
import com.JaltaVik.cloudradio.ILocalPlayerService;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ILocalPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.LocalPlayerNotificationManager;
import com.JaltaVik.cloudradio.util.MessageEvent;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;
import org.greenrobot.eventbus.EventBus;

public class LocalPlayerService extends Service {
    private static final String TAG = "LocalPlayerService";
    /**
     * Notification buttons and the playlist helpers below build intents with these action strings.
     * onStartCommand compares them case-insensitively.
     */
    public static final String ACTION_PLAY = "com.msoft.cloudradio.player.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.msoft.cloudradio.player.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.msoft.cloudradio.player.ACTION_PREVIOUS";
    public static final String ACTION_NEXT = "com.msoft.cloudradio.player.ACTION_NEXT";
    public static final String ACTION_RELEASE = "com.msoft.cloudradio.player.ACTION_RELESE";


    /**
     * The player is static, so it outlives a single service instance and other classes can read
     * it. prepareExoPlayerFromFileUri creates it lazily, and the Release binder call sets it to
     * null, which is why the binder methods test it for null.
     */
    public static SimpleExoPlayer exoPlayer;
    /**
     * Holds one of the "PlaybackStatus_*" strings. ThreadId2Mp3Tag and SendArtCover compare it
     * only with "PlaybackStatus_PAUSED", so IDLE, STOPPED and ERROR all push a PLAYING state to
     * the session there.
     */
    public static String status;
    private AudioManager audioManager;

    public static final String DEFAULT_REPEAT = "0";
    /**
     * onStartCommand clears the track metadata fields before a new file is loaded, and
     * ThreadId2Mp3Tag refills them. They are static so other classes can read the current track.
     */
    public static String Trackname = "";
    public static String SongTitle = "";
    public static String Artist = "";
    public static String Album = "";
    public static String CurrentSongPath = "";
    public static Bitmap ArtCover;
    /**
     * Stays true until a file is started or play is pressed. onStartCommand stops the whole
     * service when a media-button intent arrives while it is true, and STATE_IDLE sets it back to
     * true.
     */
    public static boolean hasStopped = true;
    static boolean IsThereAPhoneCall;
    private Handler handler;
    private boolean isPlaying = false;
    private DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private Boolean isHls;
    /**
     * Number of progress ticks still allowed to re-read tags and refresh the notification.
     * onStartCommand sets it to 3 when a file starts, and each tick of the setProgress runnable
     * decrements it.
     */
    int counter = 0;
    ///
    /// AUDIO FOCUS
    ///
    // The volume we set the media player to when we lose audio focus, but are allowed to reduce the volume instead of stopping playback.
    private static final float DUCK_VOLUME = 0.4f;

    // The volume we set the media player when we have audio focus.
    private static final float FULL_VOLUME = 100.0f;
    // we were playing when we lost focus
    private boolean resumeOnFocusGain = false;

    /**
     * Default preference values. Artwork is off only when the stored value is "0", and auto-stop
     * is on only when the stored value equals "1".
     */
    public static final String DefaultArtWork = "1";
    public static final String DefaultAutoStopPlaying = "1";

    private LocalPlayerNotificationManager localPlayerNotificationManager;

    //
    // media session and becoming noisy broadcast receiver
    //
    private MediaSessionCompat mediaSession;
    boolean iWasPlaying = false;
    /**
     * createMediaSession registers this receiver for ACTION_AUDIO_BECOMING_NOISY, and
     * releaseMediaSession unregisters it, so its lifetime matches the session's.
     */
    private BecomingNoisyReceiver becomingNoisyReceiver = new BecomingNoisyReceiver();

    //
    // lock
    //
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;

    /* BEGIN EXOPLAYER THINGS */
    private PowerManager powerManager;
    /**
     * Set to this in onCreate. getContext hands it to the ExoPlayer builder.
     */
    private Context itsContext;
    private final AudioEventListener audioEventListener = new AudioEventListener();

    public Context getContext() {
        return itsContext;
    }

    @Override
    public void onCreate() {
        // Exceptions from setup are swallowed, so a failure here leaves later fields (session,
        // notification manager) null. The methods that use them check for null before use.
        try {
            super.onCreate();
            ILocalPlayerServiceUtil.Bind(getApplicationContext());
            itsContext = this;
            status = "PlaybackStatus_IDLE";
            // Both system services must be resolved before the lock and focus helpers run, because
            // acquireWakeLockAndWifiLock reads powerManager directly.
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            audioManager = (AudioManager) itsContext.getSystemService(Context.AUDIO_SERVICE);

            createMediaSession();
            // The locks are taken as soon as the service is created, not just when playback
            // starts. They stay held until stop() releases them.
            acquireWakeLockAndWifiLock();

            localPlayerNotificationManager = new LocalPlayerNotificationManager(this);

        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        // Only the two listeners are detached here. The static player itself is left alive and is
        // released only through the binder's Release.
        if (exoPlayer != null) {
            exoPlayer.removeListener(eventListener);
            exoPlayer.removeAnalyticsListener(audioEventListener);
        }
        super.onDestroy();
    }

    /////////////////////////////////////////////////////////////////
    ///// RECEIVE INTENT COMMAND TO PLAY - APLAY etc ///////////////
    ///////////////////////////////////////////////////////////////
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // this intent is intent passed from activity to use mediaplayer -> broadcast intent -> oncreate -> this line
        try {
            // If the other player service is playing, it gets ACTION_RELEASE and is then stopped,
            // so local playback takes over from it.
            if (PlayerService.isPlaying) {
                hasStopped = false;
                Intent intent1 = new Intent(getApplicationContext(), PlayerService.class);
                intent1.setAction(ACTION_RELEASE);
                startService(intent1);
                PlayerService.isPlaying = false;
                stopService(intent1);
            }
            // stop() releases the session and sets it to null. Calling this again recreates the
            // session when a new command arrives, and the null check inside makes the call do
            // nothing if a session already exists.
            createMediaSession();

            // A path extra means a new file is loaded. The metadata fields are cleared first, so
            // the tags of the previous track are not shown if reading the new file's tags fails.
            if (intent != null && intent.hasExtra("MyAudioFilePath")) {
                String filePath = intent.getStringExtra("MyAudioFilePath");
                {
                    Trackname = "";
                    Artist = "";
                    SongTitle = "";
                    ArtCover = null;

                    CurrentSongPath = filePath;
                    File f = new File(CurrentSongPath);
                    // The flag is only logged later, in prepareExoPlayerFromFileUri. The file
                    // still goes through the progressive source either way.
                    isHls = CurrentSongPath.endsWith("ts");
                    isPlaying = true;
                    // The player is prepared before the tags are read. The path is then replaced
                    // by its absolute form, so later playlist lookups compare absolute paths.
                    prepareExoPlayerFromFileUri(Uri.fromFile(f));

                    CurrentSongPath = f.getAbsolutePath();
                    // This runs on the calling thread, not a separate one, so the intent handling
                    // waits for the 200 ms sleep and the tag reading inside it.
                    ThreadId2Mp3Tag(f);
                    hasStopped = false;
                    // The first three progress ticks after a start re-read the tags and refresh
                    // the notification. Together with the read above, this gives the metadata a
                    // few chances to appear.
                    counter = 3;
                    EventBus.getDefault().post(new MessageEvent("status", "started"));
                }
            }

            final String action = intent != null ? intent.getAction() : null;

            // An intent with no action, including a null intent on restart, leads to stop().
            if (action == null || TextUtils.isEmpty(action)) {
                stop();
            }

            if (action.equals(Intent.ACTION_MEDIA_BUTTON) && hasStopped) {
                stop();
            }
            // RELEASE, PLAY and PAUSE exclude each other, while NEXT and PREVIOUS are tested
            // separately. A PLAY intent that also carries a path first loads the file in the block
            // above, and then setPlayPause(true) starts it. This is how the playlist helpers start
            // a track.
            if (action.equalsIgnoreCase(ACTION_RELEASE)) {
                isPlaying = false;
                setPlayPause(false);
                // The notification is cancelled before stop() releases the session and stops the
                // service.
                if (localPlayerNotificationManager != null) localPlayerNotificationManager.cancelNotify();
                stop();
            } else if (action.equalsIgnoreCase(ACTION_PLAY)) {

                isPlaying = true;
                setPlayPause(true);
                hasStopped = false;

            } else if (action.equalsIgnoreCase(ACTION_PAUSE)) {
                isPlaying = false;
                setPlayPause(false);
            }
            if (action.equalsIgnoreCase(ACTION_NEXT)) {
                PlayNextPreviousFromNotification(true);
            }
            if (action.equalsIgnoreCase(ACTION_PREVIOUS)) {
                PlayNextPreviousFromNotification(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Finds the current path's index in the in-memory playlist and adds or subtracts one, so with
     * the current file at index 4 "next" asks for index 5. If that entry's file is missing, a
     * toast is shown and nothing else happens. On API 26 and above the service is restarted with
     * startForegroundService.
     */
    private void PlayNextPreviousFromNotification(boolean next) {

        try {
            int index = Database.GetIndexFilePlayListMemory(itsContext, TabStationsActivityV2.myPlayListClassList, CurrentSongPath) + (next ? 1 : -1);
            MyPlayListClass mplc = Database.GetFileByIndex(itsContext, TabStationsActivityV2.myPlayListClassList, index);
            if (mplc != null && !new File(mplc.path).exists()) {
                Toast.makeText(itsContext, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
            if (mplc != null) {

                CurrentSongPath = mplc.path;
                Intent intent = new Intent(itsContext, LocalPlayerService.class);
                intent.setAction(ACTION_PLAY);
                intent.putExtra("MyAudioFilePath", CurrentSongPath);
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        itsContext.startForegroundService(intent);
                    } else itsContext.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a FileDataSource once to resolve the uri, and wraps that same instance in a factory.
     * It builds a ProgressiveMediaSource for the resolved uri, closes the source, and then hands
     * the media to the player. Playback starts only when playWhenReady is set, which setPlayPause
     * does.
     */
    private void prepareExoPlayerFromFileUri(Uri uri) {

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        if (exoPlayer == null) {
            exoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        }

        // Both listeners are added on each call, including when the existing static player is
        // reused.
        exoPlayer.addListener(eventListener);

        exoPlayer.addAnalyticsListener(audioEventListener);

        DataSpec dataSpec = new DataSpec(uri);

        final FileDataSource fileDataSource = new FileDataSource();

        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // The factory returns the same FileDataSource instance each time, so the player reopens
        // the source that was opened and closed above.
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };


        DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

        DefaultLoadErrorHandlingPolicy loadErrorHandlingPolicy = new DefaultLoadErrorHandlingPolicy();

        // Lets seeks estimate a byte position from a constant bitrate in files that have no seek
        // table.
        defaultExtractorsFactory.setConstantBitrateSeekingEnabled(true);

        Log.i("isHls", "" + isHls);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(factory, defaultExtractorsFactory)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy)
                .createMediaSource(MediaItem.fromUri(fileDataSource.getUri()));

        try {
            // The source is closed before prepare(). The player opens it again through the factory
            // when loading starts.
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }

        // setMediaSource replaces whatever item was loaded before, and prepare() starts loading
        // it.
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
    }

    /**
     * handler for exoplayer
     */
    private Player.EventListener eventListener = new Player.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.i(TAG, "onLoadingChanged");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.i(TAG, "onPlayerStateChanged: playWhenReady = " + String.valueOf(playWhenReady)
                    + " playbackState = " + playbackState);
            switch (playbackState) {
                // At the end of a track the player seeks back to 0, and then WhatToPlayNext may
                // send a start intent for the next file. The STOPPED status and session state
                // below are set right after that call returns.
                case Player.STATE_ENDED:
                    //Return to start position and decide what to play next
                    exoPlayer.seekTo(0);
                    WhatToPlayNext();
                    status = "PlaybackStatus_STOPPED";
                    setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
                    MediaSessionUpdateData(PlaybackStateCompat.STATE_STOPPED);
                    break;
                // READY reports PAUSED or PLAYING according to playWhenReady. It publishes the
                // duration and starts the progress ticks, and it asks for audio focus only when
                // playing.
                case Player.STATE_READY:
                    {
                        status = "PlaybackStatus_PAUSED";
                        if (playWhenReady) {
                            status = "PlaybackStatus_PLAYING";
                        }
                        Log.i(TAG, "HlsPlaylistParser ready! pos: " + exoPlayer.getCurrentPosition() + " max: " + stringForTime((int) exoPlayer.getDuration()));
                        // The "duration" message is sent as a long string here, while setProgress
                        // sends it cast to int.
                        EventBus.getDefault().post(new MessageEvent("duration", "" + exoPlayer.getDuration()));
                        setProgress();

                        EventBus.getDefault().post(new MessageEvent("status", "ready"));
                        isPlaying = playWhenReady;
                        if (isPlaying) {
                            acquireAudioFocus();
                            MediaSessionUpdateData(PlaybackStateCompat.STATE_PLAYING);
                        } else {
                            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                            MediaSessionUpdateData(PlaybackStateCompat.STATE_PAUSED);
                        }

                    }
                    break;
                // Buffering is shown to the UI and to the session as paused.
                case Player.STATE_BUFFERING:
                    isPlaying = false;
                    status = "PlaybackStatus_PAUSED";
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    MediaSessionUpdateData(PlaybackStateCompat.STATE_PAUSED);
                    Log.i(TAG, "Playback buffering!");
                    break;
                // IDLE also sets hasStopped, so a media button that arrives afterwards stops the
                // service instead of resuming playback.
                case Player.STATE_IDLE:
                    status = "PlaybackStatus_PAUSED";
                    hasStopped = true;
                    isPlaying = false;
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    MediaSessionUpdateData(PlaybackStateCompat.STATE_PAUSED);

                    Log.i(TAG, "ExoPlayer idle!");
                    break;
            }

            // The notification is rebuilt after every state change, using the current status and
            // metadata fields.
            if (localPlayerNotificationManager != null && mediaSession != null)
                 localPlayerNotificationManager.startNotify(status, SongTitle, Artist, ArtCover);
        }

        @Override
        public void onPlayerError(ExoPlaybackException ex) {
            Log.i(TAG, "onPlaybackError: " + ex.getMessage());
            // The error status stays in place until the next state change overwrites it.
            status = "PlaybackStatus_ERROR";
            // An error is handled like the end of the track: the repeat setting decides whether to
            // move on or restart the list; a file that failed is not replayed.
            if (!"2".equals(LoadRepeatSetting()))
                WhatToPlayNext();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
                                    TrackSelectionArray trackSelections) {
            Log.i(TAG, "onTracksChanged");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onSeekProcessed() {
            Log.i(TAG, "onSeekProcessed: ");
        }
    };

    // END EXOPLAYER THINGS
    ////////////////////////


    /**
     * asks the audio manager for audio focus on the music stream;
     * focus changes are then reported to {@link LocalPlayerService#afChangeListener}
     */
    private int acquireAudioFocus() {
        // Uses the stream-based requestAudioFocus call, which returns AUDIOFOCUS_REQUEST_GRANTED
        // or AUDIOFOCUS_REQUEST_FAILED. Later focus changes go to afChangeListener.
        int audioFocus = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (audioFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            Log.e(TAG, "acquiring audio focus failed!");

        return audioFocus;
    }

    /**
     * listener = {@link AudioManager#requestAudioFocus(AudioManager.OnAudioFocusChangeListener, int, int)}
     */
    private AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {

                ////// Some other process will play something usually a vocal or high priority
                // so setting up the volume to very low to let the user listen this a few second
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: //Duck = canard
                    // For a duck, only the volume is lowered. Playback and the resume flag are
                    // left as they are.
                    exoPlayer.setVolume(DUCK_VOLUME);
                    break;

                ////// lose Audio focus for a short time
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    iWasPlaying = isPlaying;
                    // resumeOnFocusGain is set here only when playback was running, so a later
                    // gain resumes only what this loss interrupted.
                    resumeOnFocusGain = iWasPlaying || resumeOnFocusGain;
                    {

                        // The pause depends on the auto-stop preference. When it is off, playback
                        // continues through the loss.
                        if (GetAutpStopSetting(getApplicationContext()))
                            setPlayPause(false);

                    }

                    break;

                ////// lose Audio focus
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss does not set resumeOnFocusGain. Regaining focus afterwards
                    // resumes playback only if an earlier transient loss left the flag set.
                    iWasPlaying = isPlaying;
                    {

                        if (GetAutpStopSetting(getApplicationContext()))
                            setPlayPause(false);

                    }

                    break;

                ////// Regain Audio focus
                case AudioManager.AUDIOFOCUS_GAIN:

                    // Resuming clears the flag, so a second gain does not start playback again.
                    if (resumeOnFocusGain) {
                        // resume playback
                        setPlayPause(true);

                        resumeOnFocusGain = false;
                    }
                    // The volume is restored on every gain, which undoes a duck.
                    exoPlayer.setVolume(FULL_VOLUME);
                    break;
            }
        }
    };


    ///////////////////////////////////////////////////
    //////////// MEDIA SESSION ///////////////////////
    /////////////////////////////////////////////////

    /**
     * creates a media session to live control of player = user interface to let user control the system is much easier than providing iself
     * and registers the becoming noisy receiver
     * if no callbacks are set on media session no play control button will be shown on system media controller
     * <p>
     * activate mediasession
     * build media session
     * define callback handler
     */
    private void createMediaSession() {

        // The null check makes this method safe to call repeatedly. The receiver is registered
        // only when a new session is made, which keeps registration paired with the unregister in
        // releaseMediaSession.
        if (mediaSession == null) {
            becomingNoisyReceiver = new BecomingNoisyReceiver();

            IntentFilter intentFilter = new IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);

            registerReceiver(becomingNoisyReceiver, intentFilter);

            ComponentName eventReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);

            mediaSession = new MediaSessionCompat(getApplicationContext(), getApplicationContext().getPackageName());
            // The callback is attached before the session is activated, so button and transport
            // events reach mediaSessionCallback from the start.
            mediaSession.setCallback(mediaSessionCallback);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setActive(true);

            // From Lollipop on, the media-button receiver component is cleared, and buttons reach
            // the session through its callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mediaSession.setMediaButtonReceiver(null);

        }

    }


    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }

    // specify an action and a the player state, android will use this state for notifying
    // which action happen based on the state : disable or enable
    private void setMediaPlaybackState(int state) {

        // Does nothing once stop() has released the session.
        if (mediaSession == null)
            return;

        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();
        // Every action is advertised in every state. The state value alone tells controllers
        // whether the player is playing, paused or stopped.
        playbackstateBuilder.setActions(
                PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
        );
        // The position is -1 when no player exists, and the speed is fixed at 1.0.
        playbackstateBuilder.setState(state, position(), 1.0f);
        mediaSession.setPlaybackState(playbackstateBuilder.build());
    }


    public long position() {
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * Returns true when the stored string equals "1", which is also the default. Any other stored
     * value turns auto-pause off.
     */
    private boolean GetAutpStopSetting(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE);
        String str = sharedPref.getString("IsAutoStopPlaying", DefaultAutoStopPlaying);
        if (str.equals(DefaultAutoStopPlaying)) {
            return true;
        } else return false;
    }

    private void releaseMediaSession() {
        try {
            // The session is released and set to null before the receiver is unregistered.
            // Exceptions, such as a receiver that is not registered, are swallowed.
            if (mediaSession != null) {

                mediaSession.release();
                mediaSession = null;
                unregisterReceiver(becomingNoisyReceiver);

            }
        } catch (Exception e) {
        }

    }

    /**
     * Releases focus, session and locks, tells the UI the player is "idle", and stops the service.
     * The static player is not released here, so a later start intent can reuse it.
     */
    void stop() {
        try {
            hasStopped = true;

            releaseAudioFocus();
            releaseMediaSession();
            releaseWakeLockAndWifiLock();

            EventBus.getDefault().post(new MessageEvent("status", "idle"));
            stopSelf();
        } catch (Exception e) {
        }
    }


    //////////////////////////////////////
    ////// AUDIO FOCUS            //////
    /////////////////////////////////////
    private void releaseAudioFocus() {
        // Stops focus changes from reaching afChangeListener.
        audioManager.abandonAudioFocus(afChangeListener);
    }


    /////////////////////////////////////
    //// WIFI AND WAKE LOCK         ///
    ////////////////////////////////////

    /**
     * wake lock : allows the audio to continue to play
     * when the phone goes to sleep
     */
    void acquireWakeLockAndWifiLock() {

        // WakeLock
        if (wakeLock == null) {
            // A partial wake lock keeps the CPU running with the screen off. It is created once
            // and acquired without a timeout, so it is held until releaseWakeLockAndWifiLock.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "local:PlayerService");
        }
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // WifiLock
        WifiManager wm = (WifiManager) itsContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // getSystemService can return null for Wi-Fi on devices without it. In that case only the
        // wake lock is taken.
        if (wm != null) {
            if (wifiLock == null) {
                // High-performance Wi-Fi mode exists from API 12. Older systems fall back to
                // WIFI_MODE_FULL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "PlayerService");
                else wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "PlayerService");
            }

            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }

        } else Log.e(TAG, "could not acquire wifi lock, WifiManager does not exist!");
    }

    /**
     * Each lock is released only if held and is then set to null, so the next acquire creates a
     * new lock.
     */
    private void releaseWakeLockAndWifiLock() {

        // WakeLock
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }

        // WifiLock
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
            wifiLock = null;
        }
    }

    /**
     * is artwork setting enabled
     *
     * @return false only when the setting is "0"
     */

    private boolean LoadArtWorkSetting() {
        SharedPreferences sharedPref = getSharedPreferences("ArtWork_Setting", Context.MODE_PRIVATE);
        String str = sharedPref.getString("IsArtWorkEnabled", DefaultArtWork);
        Log.i("Load", str);
        // Any value except "0", including an empty string, counts as enabled.
        return !str.equals("0");
    }

    ////////////////////////////////////////
    // MEDIA SESSION UPDATE State
    ////////////////////////////////////////
    private void MediaSessionUpdateData(int state) {

        // With artwork turned off, this method sends neither a state nor metadata. The session
        // then gets its state only from setMediaPlaybackState.
        if (!LoadArtWorkSetting() || mediaSession == null) return;

        PlaybackStateCompat.Builder playbackstateBuilder = new PlaybackStateCompat.Builder();


        playbackstateBuilder.setActions(
                PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
        );
        playbackstateBuilder.setState(state, position(), 1.0f);

        mediaSession.setPlaybackState(playbackstateBuilder.build());

        // The metadata comes from the static fields filled by ThreadId2Mp3Tag and SendArtCover.
        // The duration is read from the player at the time of the call.
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, Artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, Album)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, SongTitle)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, ArtCover)
                .putLong((MediaMetadataCompat.METADATA_KEY_DURATION), exoPlayer.getDuration())
                .build()
        );

    }

    ////////////////////////////
    /////// MEDIA SESSION MEMORY
    ////////////////////////////////////////////////////
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

        // Two headset clicks closer together than this many milliseconds count as a double click.
        final long CLICK_DELAY = 800; // set the maximium delay between two click - (Default value = 800ms)
        long lastClick = 0;
        // currentClick starts at the time the callback is created, so the first click is measured
        // against that instant.
        long currentClick = System.currentTimeMillis();

        @Override
        public boolean onMediaButtonEvent(final Intent mediaButtonEvent) {
            final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            // Handles a double click on the headset hook. For example, a release at 1400 ms after
            // one at 1000 ms gives 400 < 800, which calls WhatToPlayNext. A release 1000 ms later
            // toggles play and pause instead. Long presses are ignored.
            if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {

                if (event.getAction() == KeyEvent.ACTION_UP)
                    if (!event.isLongPress()) {
                        lastClick = currentClick;
                        currentClick = System.currentTimeMillis();

                        if (currentClick - lastClick < CLICK_DELAY) {
                            WhatToPlayNext();
                        } else {

                            if (isPlaying) {
                                setPlayPause(false);
                            } else {
                                setPlayPause(true);
                            }

                        }
                    }
                // Every headset-hook event is consumed, including ACTION_DOWN and long presses.
                // Other keys go to the default handling, which maps them onto onPlay, onPause and
                // the other callbacks.
                return true;
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onSeekTo(long pos) {
            // The position is in milliseconds and is ignored when no player exists.
            if (exoPlayer != null)
                exoPlayer.seekTo(pos);
        }

        @Override
        public void onSkipToNext() {
            //play when notification Next is pressed
            PlayNext();
        }

        @Override
        public void onSkipToPrevious() {
            // play when notification Previous is pressed
            PlayPrevious();
        }

        @Override
        public void onPause() {

            setPlayPause(false);
        }

        @Override
        public void onPlay() {

            setPlayPause(true);
        }

        // A stop from a controller only pauses. The session, locks and service stay alive.
        @Override
        public void onStop() {
            setPlayPause(false);
        }

    };


    ///////////////////////////////
    //// WHAT TO DO WHEN CURRENT SONG ENDED
    ////////////////////////////////////////////
    private void WhatToPlayNext() {

        try {

            // The setting is "0" for no repeat, "1" to repeat the list and "2" to repeat the song.
            // A value that is not a number throws, is caught, and nothing is played.
            int MyRepeat = Integer.valueOf(LoadRepeatSetting());
            // no repeat
            if (MyRepeat == 0) {
                // if this is the last file of playlist
                if (Database.CheckEndList(getApplicationContext(), TabStationsActivityV2.myPlayListClassList, CurrentSongPath)) {
                    //After the playList has ended just update the end of Playlist Button
                    EventBus.getDefault().post(new MessageEvent("status", "pause"));

                    // At the end of the list with no repeat, the current file is reloaded, seeked
                    // to 0 and left paused. The UI receives "pause" and then "started".
                    prepareExoPlayerFromFileUri(Uri.fromFile(new File(CurrentSongPath)));
                    ILocalPlayerServiceUtil.SeekTo(0);


                    isPlaying = false;
                    setPlayPause(false);
                    EventBus.getDefault().post(new MessageEvent("status", "started"));

                } else {

                    // if not_end_list
                    PlayNext();
                }
            }

            //If Repeat List
            else if (MyRepeat == 1) {
                /////If this is the last file then repeat list and back to first
                if (Database.CheckEndList(getApplicationContext(), TabStationsActivityV2.myPlayListClassList, CurrentSongPath)) {
                    // With list repeat, the end of the list restarts from the first entry.
                    PlayAll();

                } else {
                    ///if not repeat and go to next
                    PlayNext();
                }
            }
            //if Repeat song
            else if (MyRepeat == 2) {
                // With song repeat, the same path is sent again, and onStartCommand reloads it and
                // plays it.
                PlaySameFile();
            }
        } catch (Exception ignored) {
        }
    }

    private String LoadRepeatSetting() {

        SharedPreferences sharedPref = getSharedPreferences("repeat_Setting", Context.MODE_PRIVATE);
        // Returns "0", no repeat, when nothing is stored.
        return sharedPref.getString("repeat", DEFAULT_REPEAT);

    }

    //Play Previous
    private void PlayPrevious() {
        try {
            /// Get current file position of CurrentSongPath in playlist
            /// CurrentFilePosInPlayList is the position of the previous file in PlayList
            int CurrentFilePosInPlayList = Database.GetIndexFilePlayListMemory(getApplicationContext(), TabStationsActivityV2.myPlayListClassList, CurrentSongPath) - 1;
            MyPlayListClass mplc = Database.GetFileByIndex(getApplicationContext(), TabStationsActivityV2.myPlayListClassList, CurrentFilePosInPlayList);
            Log.i("PlayPrevious", "CurrentFilePosInPlayList=" + CurrentFilePosInPlayList);
            if (CurrentFilePosInPlayList < 0) {
                return;
            }
            if (mplc != null) {
                // CurrentSongPath is updated before the file check, so a missing file changes the
                // current path but starts nothing.
                CurrentSongPath = mplc.path;
                if (new File(CurrentSongPath).exists()) {

                    Intent intent = new Intent(getApplicationContext(), LocalPlayerService.class);
                    intent.setAction(ACTION_PLAY);
                    intent.putExtra("MyAudioFilePath", CurrentSongPath);
                    // Start the service
                    getApplicationContext().startService(intent);
                }
            } else {
                // A null entry hands over to WhatToPlayNext, which decides what to do from the
                // repeat setting.
                WhatToPlayNext();
            }

        } catch (Exception ignored) {
        }
    }

    //Play Next
    private void PlayNext() {

        try {
            /// Get current file position of CurrentSongPath in playlist
            /// CurrentFilePosInPlayList is the position of the next file in PlayList

            int CurrentFilePosInPlayList = Database.GetIndexFilePlayListMemory(getApplicationContext(), TabStationsActivityV2.myPlayListClassList, CurrentSongPath) + 1;
            MyPlayListClass mplc = Database.GetFileByIndex(getApplicationContext(), TabStationsActivityV2.myPlayListClassList, CurrentFilePosInPlayList);
            if (mplc != null) {
                CurrentSongPath = mplc.path;
                // As in PlayPrevious, a missing file leaves the new path stored without starting
                // playback.
                if (new File(CurrentSongPath).exists()) {

                    Intent intent = new Intent(getApplicationContext(), LocalPlayerService.class);
                    intent.setAction(ACTION_PLAY);
                    intent.putExtra("MyAudioFilePath", CurrentSongPath);
                    // Start the service
                    getApplicationContext().startService(intent);

                }
            } else {
                WhatToPlayNext();
            }

        } catch (Exception ignored) {
        }

    }

    //Repeat Playlist
    private void PlayAll() {

        try {
            ///// Get first file path from the playlist
            MyPlayListClass mplc = Database.GetFileByIndex(getApplicationContext(), TabStationsActivityV2.myPlayListClassList, 0);
            if (mplc != null) {
                CurrentSongPath = mplc.path;
                if (new File(CurrentSongPath).exists()) {

                    /////////////////////
                    //////Start Playing
                    ////////////////////////////
                    Intent intent = new Intent(getApplicationContext(), LocalPlayerService.class);
                    intent.setAction(ACTION_PLAY);
                    intent.putExtra("MyAudioFilePath", CurrentSongPath);
                    // Start the service
                    getApplicationContext().startService(intent);

                } else {
                    // When the first file is missing, control returns to WhatToPlayNext with
                    // CurrentSongPath now set to that first file.
                    WhatToPlayNext();
                }
            }
        } catch (Exception ignored) {
        }
    }

    //Repeat Song
    private void PlaySameFile() {

        try {
            //////Start Playing
            Intent intent = new Intent(getApplicationContext(), LocalPlayerService.class);
            intent.setAction(ACTION_PLAY);
            // The path is the current one, so the file is reloaded from position 0 and played.
            intent.putExtra("MyAudioFilePath", CurrentSongPath);
            // Start the service
            getApplicationContext().startService(intent);

        } catch (Exception ignored) {
        }

    }

    private int getAudioSessionId() {

        // Throws if the player has been released and set to null.
        return exoPlayer.getAudioSessionId();
    }

    /**
     * requests audio focus when the audio session changes and, if granted,
     * opens an audio effect control session for it
     */
    private class AudioEventListener implements AnalyticsListener {

        @Override
        public void onAudioSessionIdChanged(EventTime eventTime, int audioSessionId) {
            // Request audio focus for playback
            int result = audioManager.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            Log.d(TAG, "Starting playback: audio focus request status = " + result + " " + audioSessionId);

            switch (result) {
                ////////////////////////////////
                //// failed gain audio focus
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    break;

                case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                    // On grant, the session is announced with
                    // ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION so audio-effect apps can attach to
                    // it. The id is read from the player, not taken from the callback argument.
                    Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
                    intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
                    intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, (getPackageName()));
                    sendBroadcast(intent);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        mediaSession.setActive(true);
                    break;
            }
        }
    }


    private void setPlayPause(boolean play) {
        try {

            // isPlaying is set before the player call, so it changes even if the player is null
            // and the call throws into the empty catch.
            isPlaying = play;
            exoPlayer.setPlayWhenReady(play);

            // Pausing changes only the status. The locks, audio focus and progress handler are
            // kept, and the progress runnable stops rescheduling on its next tick.
            if (!play) {

                status = "PlaybackStatus_PAUSED";

            } else {

                // Playing restarts the progress ticks, takes the locks again (stop() may have
                // released them), clears hasStopped and requests focus.
                setProgress();

                acquireWakeLockAndWifiLock();

                hasStopped = false;

                status = "PlaybackStatus_PLAYING";
                acquireAudioFocus();
            }

        } catch (Exception e) {
        }
    }

    private void setProgress() {
        // The first values are posted at once, before the first tick. Durations and positions are
        // in milliseconds, cast to int.
        EventBus.getDefault().post(new MessageEvent("Progress", "0"));
        EventBus.getDefault().post(new MessageEvent("max", "" + (int) exoPlayer.getDuration()));
        EventBus.getDefault().post(new MessageEvent("CurrentPosition", "" + (int) exoPlayer.getCurrentPosition()));
        EventBus.getDefault().post(new MessageEvent("duration", "" + (int) exoPlayer.getDuration()));
        if (handler == null)
            handler = new Handler();
        //Make sure one instance is running
        if (!handler.hasMessages(0)) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Each tick reads playWhenReady again and posts "playing" or "pause". While
                    // playing, it reschedules itself every 1000 ms, so a pause ends the loop until
                    // setProgress is called again.
                    isPlaying = exoPlayer.getPlayWhenReady();
                    String isPlayingString = isPlaying ? "playing" : "pause";
                    EventBus.getDefault().post(new MessageEvent("status", isPlayingString));
                    Log.i("isPlaying", "" + isPlaying + " " + ILocalPlayerServiceUtil.isPlaying());
                    if (exoPlayer != null && isPlaying) {
                        // The "max" and "duration" updates are skipped while the duration is not
                        // yet positive.
                        if (exoPlayer.getDuration() > 0)
                            EventBus.getDefault().post(new MessageEvent("max", "" + (int) exoPlayer.getDuration()));

                        int max = (int) (exoPlayer.getCurrentPosition()) / 1000;
                        EventBus.getDefault().post(new MessageEvent("CurrentPosition", "" + (int) exoPlayer.getCurrentPosition()));
                        if (exoPlayer.getDuration() > 0)
                            EventBus.getDefault().post(new MessageEvent("duration", "" + (int) exoPlayer.getDuration()));
                        handler.postDelayed(this, 1000);

                    }

                    // Runs on a tick when the activity reports a restore or the start counter is
                    // positive. With counter at 3, the ticks that see 3, 2 and 1 re-read the tags.
                    // Restored is cleared so a single restore triggers only one refresh.
                    if (LocalPlayerActivity.Restored || counter > 0) {
                        counter--;
                        LocalPlayerActivity.Restored = false;
                        if (!CurrentSongPath.isEmpty()) {
                            File f = new File(CurrentSongPath);
                            ThreadId2Mp3Tag(f);
                        }
                        if (localPlayerNotificationManager != null && mediaSession != null) {
                            localPlayerNotificationManager.startNotify(status, SongTitle, Artist, ArtCover);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds Trackname from the file name, waits 200 ms, reads ID3 tags with MyID3, and posts
     * artist, album and title to the UI. It pushes the session state and metadata, and then loads
     * the artwork through SendArtCover. synchronized keeps the handler tick and the start intent
     * from filling the shared fields at the same time.
     */
    private synchronized void ThreadId2Mp3Tag(final File f) {


        try {

            ////// Find id3 tag info from Mp3 file
            Trackname = f.getName();

            // Supprimer de SongName ".mp3" pour l'afficher dans le champ songname
            Trackname = Trackname.replace(".mp3", "");
            Trackname = Trackname.replace(".ts", "");

        } catch (Exception ignored) {
        }

        Log.i("ThreadId2Mp3Tag", Trackname);

        try {
            // The caller's thread is blocked for this pause before the file is read.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // Read MP3 tag info

            MusicMetadataSet src_set = null;
            try {
                src_set = new MyID3().read(f); // read metadata
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (src_set == null) {
                    // Getting no tag set sends control to the fallback branch below, just like
                    // missing fields do.
                    throw new Exception("Mp3tag = 0");
                }

                Artist = src_set.id3v2Clean.getArtist();
                Album = src_set.id3v2Clean.getAlbum();
                SongTitle = src_set.id3v2Clean.getSongTitle();

                // A missing artist or title, or one that reads as the text "null", also sends
                // control to the fallback.
                if (Artist == null || SongTitle == null || Artist.trim().equals("null") || SongTitle.trim().equals("null")) {
                    throw new Exception("No id found");
                }

                EventBus.getDefault().post(new MessageEvent("Artist", "" + Artist));
                EventBus.getDefault().post(new MessageEvent("Album", "" + Album));
                EventBus.getDefault().post(new MessageEvent("SongTitle", "" + SongTitle));
                // The session state follows status: "PlaybackStatus_PAUSED" gives STATE_PAUSED,
                // and any other value gives STATE_PLAYING.
                if (status.equals("PlaybackStatus_PAUSED")) {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    MediaSessionUpdateData(PlaybackStateCompat.STATE_PAUSED);
                } else {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    MediaSessionUpdateData(PlaybackStateCompat.STATE_PLAYING);
                }

            } catch (Exception ignored) {
                // The fallback shows the file name with ".mp3" removed as the title, and posts an
                // empty artist and album.
                SongTitle = f.getName().replace(".mp3", "");
                ////// Notification
                EventBus.getDefault().post(new MessageEvent("Artist", ""));
                EventBus.getDefault().post(new MessageEvent("Album", ""));
                EventBus.getDefault().post(new MessageEvent("SongTitle", "" + SongTitle));
                if (status.equals("PlaybackStatus_PAUSED")) {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
                    MediaSessionUpdateData(PlaybackStateCompat.STATE_PAUSED);
                } else {
                    setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
                    MediaSessionUpdateData(PlaybackStateCompat.STATE_PLAYING);
                }
            }


            // The artwork is loaded after either branch, so a file without tags can still show its
            // embedded cover.
            SendArtCover(f);

        } catch (Exception ignored) {
        }
    }

    ///// RECEIVE ART COVER AND SENT IT TO UI
    private synchronized void SendArtCover(File f) {

        // The bitmap stays in the static ArtCover. The UI receives only "1" or "0" to say whether
        // one exists, and then reads the field.
        ArtCover = GetArtWork(f);

        if (ArtCover != null) {
            EventBus.getDefault().post(new MessageEvent("ArtCover", "1"));
        } else {

            EventBus.getDefault().post(new MessageEvent("ArtCover", "0"));
        }

        // The session is refreshed again here so that its metadata carries the new bitmap.
        if (status.equals("PlaybackStatus_PAUSED")) {
            setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
            MediaSessionUpdateData(PlaybackStateCompat.STATE_PAUSED);
        } else {
            setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            MediaSessionUpdateData(PlaybackStateCompat.STATE_PLAYING);
        }
    }

    private Bitmap GetArtWork(File file) {
        //get the album art


        try {

            // MediaMetadataRetriever gives the raw bytes of the picture embedded in the file,
            // which BitmapFactory then decodes.
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            byte[] coverBytes = mediaMetadataRetriever.getEmbeddedPicture();
            mediaMetadataRetriever.release();
            Bitmap val;
            // Returns null when the file has no embedded picture, when an exception occurs, or
            // when decoding runs out of memory.
            if (coverBytes == null) {
                return null;
            } else {
                val = BitmapFactory.decodeByteArray(coverBytes, 0, coverBytes.length);
            }

            return val;

        } catch (OutOfMemoryError oume) {
            oume.printStackTrace();

        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Converts a time in milliseconds to a String
     * (e.g. 67190 -> "01:07")
     */
    private String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder;
        Formatter mFormatter;
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, so the
        // result is "1:02:05". Shorter times use the "mm:ss" form.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same stub, whose methods act on the static player and this
        // service's state.
        return itsBinder;
    }


    private final ILocalPlayerService.Stub itsBinder = new ILocalPlayerService.Stub() {


        @Override
        public void Pause() {
            // Pauses without releasing anything. The player and its loaded media stay ready for
            // Resume.
            if (
                    exoPlayer != null) {
                setPlayPause(false);
                isPlaying = false;
            }
        }

        @Override
        public void Stop() {

            if (exoPlayer != null) {

                    // Pauses, stops the player and cancels the notification, and then stop()
                    // releases the session, focus and locks and stops the service. When there is
                    // no player, only stop() runs.
                    setPlayPause(false);
                    exoPlayer.stop();
                    isPlaying = false;
                    if (localPlayerNotificationManager != null)
                        localPlayerNotificationManager.cancelNotify();
            }
            stop();
        }

        @Override
        public void Release() {
            if (
                    exoPlayer != null) {
                setPlayPause(false);
                // The player is released and the static field set to null, so the next
                // prepareExoPlayerFromFileUri builds a new one. The handler's pending ticks are
                // removed so they do not touch the released player.
                exoPlayer.release();
                exoPlayer = null;
                if (handler != null) handler.removeCallbacksAndMessages(null);
                releaseAudioFocus();
                isPlaying = false;
            }
        }

        @Override
        public void SeekTo(int position) {
            Log.i("SeekTo", position + "");
            if (exoPlayer != null) {
                // The position is in milliseconds.
                exoPlayer.seekTo(position);
            }
        }

        @Override
        public int GetCurrentPosition() {
            if (
                    exoPlayer != null) {
                // The millisecond position is narrowed to int. It returns 0 when there is no
                // player.
                int pos = (int) exoPlayer.getCurrentPosition();
                Log.i("SeekTo", exoPlayer.getCurrentPosition() + " " + pos);
                return pos;
            } else return 0;
        }

        @Override
        public int GetDuration() {

            if (
                    exoPlayer != null) {
                // The duration is narrowed to int. It returns 0 when there is no player.
                return (int) exoPlayer.getDuration();
            } else return 0;
        }

        @Override
        public boolean isPlaying() {

            // Returns the service's own flag, which setPlayPause, the player listener and the
            // progress ticks update.
            return isPlaying;
        }

        @Override
        public boolean hasStopped() {

            return hasStopped;
        }

        @Override
        public void Play(String MyAudioFilePath) {

        }

        @Override
        public void PlayAll() {

        }

        @Override
        public void PlaySameFile() {

        }

        @Override
        public void PlayNext() {

        }

        @Override
        public void Resume() {
            if (
                    exoPlayer != null) {


                // Resumes whatever media is loaded through the same path as a play button: locks,
                // focus and progress ticks.
                isPlaying = true;
                setPlayPause(isPlaying);

            }
        }
    };
}
