package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import androidx.core.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.Broadcast.MyRemoteControlEventReceiver2;
import com.JaltaVik.cloudradio.data.Song;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StationSqlHelper;

public class MyMediaPlayerService extends Service {

	public static final String ACTION_TOGGLE_PLAYBACK = "com.example.android.musicplayer.action.TOGGLE_PLAYBACK";
	public static final String ACTION_URL = "com.example.android.musicplayer.action.URL";
	public static final String ACTION_PAUSE = "com.example.android.musicplayer.action.PAUSE";
	public static final String ACTION_STOP = "com.example.android.musicplayer.action.STOP";
	public static final String ACTION_PLAY = "com.example.android.musicplayer.action.PLAY";
	public static final String ACTION_REWIND = "com.example.android.musicplayer.action.REWIND";
	public static final String ACTION_SKIP = "com.example.android.musicplayer.action.SKIP";
	/**
	 * Default values for string flags kept in shared preferences. Each Load...Setting method
	 * treats "0" as off and any other string as on. With nothing stored, zombie mode and SD-card
	 * saving start off, while MP3 tagging and artwork lookup start on.
	 */
	public static final String DefaultZombie = "0";
	public static final String DefaultSaveSDCard = "0";
	public static final String DefaultMP3Tag = "1";
	public static final String DefaultArtWork = "1";
	/**
	 * Set to the station's listen_url right after play() in onStartCommand. The address actually
	 * played comes from url, not from this field.
	 */
	static String CurrentUrl;
	MetadataTask metaTask = null;
	IcyStreamMeta streamMeta;
	/**
	 * Shared by the watchdog, the recording thread and stop(). stop() stops it and sets it to
	 * null, and both loops end on their next check when they find it null. onStartCommand makes a
	 * new instance on every start.
	 */
	static MultiPlayer aacMp3Player;
	static String current_station_name;
	private MediaPlayer mediaPlayer = null;

	boolean isPlaying2 = false;
	/**
	 * Set from the base context on the first start only. Later starts, notifications, database
	 * calls and cancelNotification callers all reuse that same context.
	 */
	public static Context context = null;
	/**
	 * Latest title from the player's StreamTitle metadata, reset to "" on each start. An empty
	 * value means no title yet; most notification and broadcast code then shows the Playing string
	 * instead.
	 */
	static String GetSongInfo = "";
	private Handler handler;
	PhoneStateListener phoneStateListener;
	Timer timer;
	/**
	 * Toggle for play(): while false, play() starts the stream; while true, play() calls stop().
	 * stop() clears it. The cover callbacks and lookups check it so they do nothing once playback
	 * has ended.
	 */
	static boolean isPlaying = false;
	public static String START_PLAY = "START_PLAY";
	/**
	 * Two broadcast actions; most updates go out on both so either receiver gets them. CODEPLAYER
	 * carries "0" with the Connecting text, "1" with Playing, and "2" or "3" with Stopped. Other
	 * extras carry the title, cover, album, wiki text and the recorded byte count.
	 */
	final static String MY_ACTION = "IcyData";
	final static String MY_ACTION2 = "FooterIcyData";
	/**
	 * Cover of the current track, or null. Every notification uses ArtCover first, then the
	 * station logo, then DefaultLogo, so clearing this makes the next notification fall back to a
	 * logo.
	 */
	static Bitmap ArtCover = null;
	public static Boolean ServiceHasStarted = false;
	/**
	 * Station being played, loaded in onStartCommand. Its description field holds the stream URL:
	 * onStartCommand writes url into it before saving the station, and reads url back from it when
	 * a saved station exists.
	 */
	static Station StationListenInfo;
	static Bitmap DefaultLogo;
	public static String current_song = "";
	Notification notification;
	NotificationCompat.Builder mBuilder;
	RemoteViews remoteViews;
	NotificationManager mNotificationManager;
	StationSqlHelper stationSqlHelper;
	/**
	 * Last title that playerMetadata handled in full; a StreamTitle value that differs from it
	 * counts as a new track. The recording thread also names files after it, and may overwrite it
	 * with a station-and-time name.
	 */
	String CurrentSongTitle = "";
	SharedPreferences sharedPreferences;
	FileOutputStream fileOutputStream;
	File file;
	JSONObject jObj = null;
	DisplayImageOptions options;
	/**
	 * Picture bytes written into the ID3 tag of a recording. They are set from the downloaded
	 * cover and reset to null by InitIdTagInfo, in which case the tagger uses
	 * DefaultImagebyteArray instead.
	 */
	byte[] ImagebyteArray;
	byte[] DefaultImagebyteArray;
	String AlbumName = "";
	DownloadImageFromLastFM2 downloadImageFromLastFM2;
	DownloadImageFromGoogle downloadImageFromGoogle;
	/**
	 * Candidate cover URLs gathered by DownloadCoverFromItunes and DownloadCoverFromGoogleImage;
	 * only index 0 is ever fetched. Both methods share this array, so a later lookup overwrites
	 * what an earlier one stored.
	 */
	String[] GetCoverImageUrl = new String[5];
	private ImageLoader imageLoader;
	int TimeElapsed = 0;
	private Thread Thread_PlayerStatusChecker;
	/**
	 * Watchdog passes since the last audio buffer callback. playerPCMFeedBuffer sets it to 0 and
	 * PlayerStatusChecker adds 1 per pass. Above 3 the service shows Connecting; above 30 it gives
	 * up and stops.
	 */
	private int CounterChecker = 0;
	RemoteControlClient myRemoteControlClient;
	ComponentName myEventReceiver;
	AudioManager myAudioManager;
	AudioManager.OnAudioFocusChangeListener afChangeListener;
	String WikiContent = "";
	/**
	 * Set false at each start and true only once StartTimer has started the recording thread. The
	 * watchdog runs ThreadInfo only while this is true.
	 */
	boolean YouCanStartTheInfoFunctionNow;
	AudioTrack audioTrack;
	static PlayerCallback clb;
	String WikiBuyTrack = "";
	/**
	 * Set outside this class to begin a recording. It is cleared here on stop, on errors and by
	 * the Record_setting rules. The recording thread polls it every second and checks it after
	 * each 1024-byte read.
	 */
	static boolean Recording = false;
	String ArtCoverUrl = "";
	/**
	 * Set by the watchdog while the stream is stalled. The next audio buffer callback sees it,
	 * rebuilds the Playing notification and clears it.
	 */
	private boolean IwasInThisLoop = false;
	/**
	 * Value of the "Record_setting" preference, re-read on each metadata event and each recording.
	 * "0" names files after the station and the time and skips tagging. "1" with IwasRecording set
	 * starts a new file on each title change. "2" ends recording at the next title event or when
	 * the current file ends.
	 */
	String GetRecMode;
	static boolean IwasRecording = false;
	Thread thread_info;
	TextView songName;
	String url;
	/**
	 * Timeouts in milliseconds, 20 s each, used by OpenHttpPOSTConnection. OpenHttpGETConnection
	 * also builds a connection timeout from CONNECTION_TIMEOUT.
	 */
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SOCKET_TIMEOUT = 20000;
	private static final long MCC_TIMEOUT = 20000;
	private Handler uiHandler;
	static Bitmap DefaultLogo2 = null;

	/**
	 * Returning null means clients cannot bind, so the service is driven through start intents
	 * alone.
	 */
	@Override
	public IBinder onBind(Intent intent)
	// Interface Method to bind service (must be implemented)
	{
		return null;
	}

	/**
	 * Resets the per-track tag state (album name, cover bytes, ArtCover) and rebuilds DefaultLogo
	 * and the byte form the tagger falls back to. It runs at start, after each StreamTitle event
	 * outside zombie mode, and before each DownloadImageFromLastFM2 lookup. Decoding the logo can
	 * run out of memory, hence the OutOfMemoryError catch; if a step fails, DefaultImagebyteArray
	 * keeps its earlier bytes.
	 */
	private void InitIdTagInfo() {
		try {
			AlbumName = "";
			ImagebyteArray = null;
			DefaultLogo = BitmapFactory.decodeResource(
					MyMediaPlayerService.context.getResources(),
					R.drawable.logo);
			DefaultLogo = ScaleBitmap(DefaultLogo);
			DefaultImagebyteArray = Database.Bitmap2Array(DefaultLogo);
			ArtCover = null;

		} catch (ExceptionInInitializerError ex) {
			ex.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes audio focus, registers MyRemoteControlEventReceiver2 for media buttons and creates a
	 * new RemoteControlClient that replaces myRemoteControlClient. It is called from play() and,
	 * while BaseActivity.PauseActivated is set, from ThreadInfo on each healthy watchdog pass.
	 * Each of those calls registers a fresh client.
	 */
	private void LockScreenControls() {

		myEventReceiver = new ComponentName(getPackageName(),
				MyRemoteControlEventReceiver2.class.getName());

		myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The listener ignores focus changes, so another app taking focus neither pauses nor stops
		// this stream; only calls and the stop paths end it.
		afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {

			}
		};
		// Request media playback focus
		myAudioManager.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		myAudioManager
				.registerMediaButtonEventReceiver(myEventReceiver);

		// build the PendingIntent for the remote control client
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.putExtra("TEST", "test");
		mediaButtonIntent.setComponent(myEventReceiver);
		// The media-button intent names the receiver component, so these broadcasts go to
		// MyRemoteControlEventReceiver2 alone.
		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
				MyMediaPlayerService.context, 0, mediaButtonIntent, 0);
		// create and register the remote control client
		myRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
		myAudioManager.registerRemoteControlClient(myRemoteControlClient);
		// Reports the playing state and offers only a stop key, so the lock screen shows a single
		// control.
		myRemoteControlClient
				.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
		myRemoteControlClient
				.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_STOP);

	}

	/**
	 * Watchdog loop, run on the thread created in onStartCommand and started by play(). Each pass
	 * ends the loop if aacMp3Player is null, sleeps 1 s, then reads CounterChecker. A value above
	 * 3 means no audio for several passes: it broadcasts Connecting, re-posts the notification and
	 * sets IwasInThisLoop. Otherwise it runs ThreadInfo when allowed. Example with the audio
	 * stopped: passes reading 0 to 3 go by, the fifth pass reads 4 and shows Connecting, and the
	 * pass that raises the counter to 31 toasts Error18 and stops.
	 */
	private void PlayerStatusChecker() {
		try {
			while (true) {

				// The null check comes before the sleep, so a stop() elsewhere ends this thread
				// within one pass.
				if (MyMediaPlayerService.aacMp3Player != null) {
					Log.w("PlayerStatusChecker", "Working "
							+ MyMediaPlayerService.isPlaying + "  "
							+ CounterChecker);
				} else {
					break;
				}
				Thread.sleep(1000);
				if (CounterChecker > 3) {
					// The Connecting notification is posted only while isPlaying is true, so a
					// stall seen after stop() has begun does not bring the foreground notification
					// back.
					if (isPlaying) {
						Intent intent_braodcast2 = new Intent();
						intent_braodcast2.setAction(MY_ACTION2);
						intent_braodcast2.putExtra("CODEPLAYER", "0");
						intent_braodcast2.putExtra("DATAPASSED",
								MyMediaPlayerService.this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Connecting));
						MyMediaPlayerService.this.sendBroadcast(intent_braodcast2);
						Intent intent_braodcast = new Intent();
						intent_braodcast.setAction(MY_ACTION);
						intent_braodcast.putExtra("CODEPLAYER", "0");
						intent_braodcast.putExtra("DATAPASSED",
								MyMediaPlayerService.this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Connecting));
						MyMediaPlayerService.this.sendBroadcast(intent_braodcast);
						Intent intent = new Intent(
								MyMediaPlayerService.this.getBaseContext(),
								StationListenActivity.class);
						intent.putExtra("url", MyMediaPlayerService.this.url);
						intent.putExtra("StationListenInfo",
								MyMediaPlayerService.StationListenInfo);
						PendingIntent pi = PendingIntent.getActivity(
								MyMediaPlayerService.this.getBaseContext(), 0,
								intent, Intent.FLAG_ACTIVITY_NEW_TASK);
						// The notification's Stop button sends this broadcast. With request code
						// 100 and FLAG_UPDATE_CURRENT, each rebuild replaces the extras of the
						// earlier PendingIntent for this action. The Record PendingIntent also
						// uses code 100 but has a different action, so the two stay separate.
						Intent switchIntent = new Intent(
								"com.example.test.ACTION_PLAY");
						switchIntent.putExtra(START_PLAY, true);
						switchIntent.putExtra("url",
								MyMediaPlayerService.this.url);
						switchIntent.putExtra("StationListenInfo",
								MyMediaPlayerService.StationListenInfo);

						PendingIntent pendingSwitchIntent = PendingIntent
								.getBroadcast(
										MyMediaPlayerService.context,
										100,
										switchIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						MyMediaPlayerService.this.mBuilder = new NotificationCompat.Builder(
								MyMediaPlayerService.context)
								.setSmallIcon(R.drawable.cloud_radio)
								.setLargeIcon(
										ArtCover != null ? ArtCover
												: StationListenInfo.StationLogo == null ? DefaultLogo
														: StationListenInfo.StationLogo)
								.setContentTitle(StationListenInfo.name)
								.setContentText(
										MyMediaPlayerService.this
												.getResources()
												.getString(
														R.string.MyMediaPlayerService_Connecting))
								.setContentIntent(pi)
								.addAction(R.drawable.pause_black, "Stop",
										pendingSwitchIntent).setWhen(0)
								.setOnlyAlertOnce(true);

						MyMediaPlayerService.this.mNotificationManager = (NotificationManager) MyMediaPlayerService.this
								.getSystemService(NOTIFICATION_SERVICE);
						MyMediaPlayerService.this.notification = MyMediaPlayerService.this.mBuilder
								.build();
						MyMediaPlayerService.this.notification.flags = Notification.FLAG_NO_CLEAR;
						// Uses id 1 like every other notification here, so it replaces the current
						// notification rather than adding a second one.
						startForeground(1, MyMediaPlayerService.this.notification);
					}

					// Set even when isPlaying is false. playerPCMFeedBuffer restores the Playing
					// notification on the next buffer and clears the flag.
					IwasInThisLoop = true;
				}

				else {
					// The preference is read on every healthy pass, so switching zombie mode
					// applies without a restart. In zombie mode ThreadInfo does not run, so this
					// loop stops refreshing the notification.
					boolean ZombieSetting = LoadZombieSetting();
					if (!ZombieSetting && YouCanStartTheInfoFunctionNow) {
						Log.e("ThreadInfo", "started");
						ThreadInfo();
					}

				}
				// Incremented on both branches; only playerPCMFeedBuffer brings it back to 0.
				CounterChecker++;
				// Reached after 31 passes without an audio buffer. Healthy passes also include
				// ThreadInfo's 1 s sleep, so the elapsed time varies. The toast has to be shown on
				// the main looper, hence the Handler.
				if (CounterChecker > 30) {
					Handler h = new Handler(
							MyMediaPlayerService.this.getBaseContext()
									.getMainLooper());
					h.post(new Runnable() {
						public void run() {
							Toast.makeText(
									MyMediaPlayerService.this.getBaseContext(),
									Database.Error18, Toast.LENGTH_SHORT)
									.show();

						}
					});
					stop();
					break;
				}
			}

		} catch (InterruptedException e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Sends one extra under Key on both broadcast actions. Used for the album name, wiki text and
	 * the RecordingOn/RecordingOff messages.
	 */
	private void SendBroadCastData(String Data, String Key) {

		Intent intent_braodcast = new Intent();
		intent_braodcast.setAction(MY_ACTION);
		intent_braodcast.putExtra(Key, Data);
		sendBroadcast(intent_braodcast);

		Intent intent_braodcast2 = new Intent();
		intent_braodcast2.setAction(MY_ACTION2);
		intent_braodcast2.putExtra(Key, Data);
		sendBroadcast(intent_braodcast2);

	}

	/**
	 * Zombie mode, true for any stored value other than "0". While it is on, the service skips
	 * recording, cover lookup, lock-screen setup and the per-pass notification refresh.
	 */
	private boolean LoadZombieSetting() {

		SharedPreferences ZombieSetting = getSharedPreferences(
				"Zombie_Setting", 0);
		String GetZombieTag = ZombieSetting.getString("isZombieEnabled",
				DefaultZombie);
		Log.i("Load", GetZombieTag);
		return GetZombieTag.equals("0") ? false : true;
	}

	/**
	 * MP3 tagging flag, on by default. The recording thread checks it after each finished file.
	 */
	private boolean LoadMp3Setting() {

		SharedPreferences Mp3TagSetting = getSharedPreferences(
				"Mp3Tag_Setting", 0);
		String GetMp3Tag = Mp3TagSetting.getString("isMp3TagEnabled",
				DefaultMP3Tag);
		Log.i("Load", GetMp3Tag);
		return GetMp3Tag.equals("0") ? false : true;
	}

	/**
	 * Artwork lookup flag, on by default. playerMetadata checks it when a new title arrives.
	 */
	private boolean LoadArtWorkSetting() {

		SharedPreferences ArtWorkSetting = getSharedPreferences(
				"ArtWork_Setting", 0);
		String GetArtWorkMode = ArtWorkSetting.getString("IsArtWorkEnabled",
				DefaultArtWork);
		Log.i("Load", GetArtWorkMode);
		return GetArtWorkMode.equals("0") ? false : true;
	}

	/**
	 * Handles every start request, including restarts of the sticky service. The steps run in this
	 * order: a Connecting broadcast, the ICY handler and tag defaults, the watchdog thread and
	 * player callback, MultiPlayer built on that callback, the call listener, and resolving the
	 * station and URL. Only after all of that does play() run and the foreground notification go
	 * up. The method returns START_STICKY.
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Clearing the title and the ThreadInfo gate means a restart begins with no title, and
		// ThreadInfo waits until the new recording thread is up.
		GetSongInfo = "";
		YouCanStartTheInfoFunctionNow = false;

		Intent intent_braodcast = new Intent();
		intent_braodcast.setAction(MY_ACTION);
		intent_braodcast.putExtra("DATAPASSED", this.getResources().getString(
				R.string.MyMediaPlayerService_Connecting));
		intent_braodcast.putExtra("CODEPLAYER", "0");
		sendBroadcast(intent_braodcast);

		// Keeps the context captured on the first start.
		if (context == null)
			context = getBaseContext();
		// The returned path is discarded; the call makes Android create the app's external files
		// directory if it does not exist yet.
		MyMediaPlayerService.context.getExternalFilesDir("");
		// Static flags on StationListenActivity. FirstStart is set true here and set false again
		// on the error paths below.
		StationListenActivity.Restoring = false;
		current_song = "";
		try {
			StationListenActivity.FirstStart = true;
			Log.e("onStartCommand", "PLAY_PAUS");
			DefaultLogo = BitmapFactory.decodeResource(
					MyMediaPlayerService.context.getResources(),
					R.drawable.logo);
			Log.e("onStartCommand", intent.getAction());

		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception e) {

		}
		ServiceHasStarted = false;

		try {
			// The factory can be set only once per process, so a second start in the same process
			// makes this call throw an Error. The Throwable catch logs it and the first factory
			// stays. The factory returns an IcyURLStreamHandler for "icy" URLs and null for
			// anything else, which leaves the default handlers in place for other protocols.
			URL
					.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

						@Override
						public URLStreamHandler createURLStreamHandler(
								String protocol) {
							Log.d("Register",
									"Asking for stream handler for protocol: '"
											+ protocol + "'");
							if ("icy".equals(protocol))
								return new IcyURLStreamHandler();
							return null;
						}
					});
		} catch (Throwable t) {
			Log.w("Register",
					"Cannot set the ICY URLStreamHandler - maybe already set ? - "
							+ t);
		}

		// Builds DefaultLogo and the default tag bytes before any callback or notification needs
		// them.
		InitIdTagInfo();

		// Thread PlayerStatusChecker
		Thread_PlayerStatusChecker = new Thread(new Runnable() {

			@Override
			public void run() {
				PlayerStatusChecker();

			}
		});

		StationListenActivity.ImagebyteArray = null;
		// Callbacks from MultiPlayer. Together they move the UI from Connecting to Playing and
		// keep the watchdog fed. They also turn title metadata into notifications, history rows
		// and cover lookups, and route player errors and stops to stop().
		clb = new PlayerCallback() {

			// First audio. Unless zombie mode is on, this starts the recording thread through
			// StartTimer. It then tells both receivers Playing (CODEPLAYER "1") and shows the
			// Playing notification with a Stop action.
			public void playerStarted() {
				Log.w("playerStarted", "STARTING");
				if (!LoadZombieSetting()) {
					StartTimer();
				}

				Intent intent_braodcast = new Intent();
				intent_braodcast.setAction(MY_ACTION);
				intent_braodcast.putExtra("DATAPASSED_songTitle",
						MyMediaPlayerService.this.getResources().getString(
								R.string.MyMediaPlayerService_Playing));
				intent_braodcast.putExtra("CODEPLAYER", "1");
				// An Intent holds one value per key, so this put replaces the one just above. The
				// title goes out when one is known, the Playing string otherwise.
				intent_braodcast.putExtra("DATAPASSED_songTitle",
						GetSongInfo.isEmpty() ? MyMediaPlayerService.this
								.getResources().getString(
										R.string.MyMediaPlayerService_Playing)
								: GetSongInfo);
				// ArtCover may still be null here, before any cover has arrived; receivers then
				// get a null extra.
				intent_braodcast.putExtra("ArtCover", ArtCover);
				sendBroadcast(intent_braodcast);

				Intent intent_braodcast2 = new Intent();
				intent_braodcast2.setAction(MY_ACTION2);
				intent_braodcast2.putExtra("CODEPLAYER", "1");
				intent_braodcast2.putExtra("DATAPASSED_songTitle", GetSongInfo
						.isEmpty() ? MyMediaPlayerService.this.getResources()
						.getString(R.string.MyMediaPlayerService_Playing)
						: GetSongInfo);
				sendBroadcast(intent_braodcast2);

				Intent intent = new Intent(
						MyMediaPlayerService.this.getBaseContext(),
						StationListenActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("StationListenInfo", StationListenInfo);
				PendingIntent pi = PendingIntent.getActivity(
						MyMediaPlayerService.this.getBaseContext(), 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);
				Intent switchIntent = new Intent(
						"com.example.test.ACTION_PLAY");
				switchIntent.putExtra(START_PLAY, true);
				switchIntent.putExtra("url", url);
				switchIntent.putExtra("StationListenInfo", StationListenInfo);

				PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(
						context, 100, switchIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.cloud_radio)
						.setLargeIcon(
								ArtCover != null ? ArtCover
										: StationListenInfo.StationLogo == null ? DefaultLogo
												: StationListenInfo.StationLogo)
						.setContentTitle(StationListenInfo.name)
						.setContentText(
								MyMediaPlayerService.this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Playing))
						.setContentIntent(pi)
						.addAction(R.drawable.pause_black,
								MyMediaPlayerService.this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Stop),
								pendingSwitchIntent).setWhen(0)
						.setOnlyAlertOnce(true);

				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notification = mBuilder.build();
				notification.flags = Notification.FLAG_NO_CLEAR;
				mNotificationManager.notify(1, notification);

			}

			// Called by the player as it feeds audio; this is the heartbeat the watchdog depends
			// on. After a stall flagged by the watchdog, it broadcasts Playing with the current
			// title and cover and rebuilds the notification. The rebuilt notification has a Record
			// action unless zombie mode is on.
			public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs,
					int bufCapacityMs) {

				if (IwasInThisLoop) {
					IwasInThisLoop = false;
					Intent intent_braodcast = new Intent();
					intent_braodcast.setAction(MY_ACTION);
					intent_braodcast.putExtra(
							"DATAPASSED_songTitle",
							MyMediaPlayerService.this.getResources().getString(
									R.string.MyMediaPlayerService_Playing));
					intent_braodcast.putExtra("CODEPLAYER", "1");
					// Replaces the Playing text put just above, so receivers get GetSongInfo even
					// when it is "".
					intent_braodcast.putExtra("DATAPASSED_songTitle",
							GetSongInfo);
					intent_braodcast.putExtra("ArtCover", ArtCover);
					MyMediaPlayerService.this.sendBroadcast(intent_braodcast);

					Intent intent_braodcast2 = new Intent();
					intent_braodcast2.setAction(MY_ACTION2);
					intent_braodcast2.putExtra("CODEPLAYER", "1");
					intent_braodcast2.putExtra(
							"DATAPASSED_songTitle",
							MyMediaPlayerService.this.getResources().getString(
									R.string.MyMediaPlayerService_Playing));
					intent_braodcast2.putExtra("DATAPASSED_songTitle",
							GetSongInfo);
					intent_braodcast2.putExtra("ArtCover", ArtCover);
					MyMediaPlayerService.this.sendBroadcast(intent_braodcast2);

					Intent intent = new Intent(
							MyMediaPlayerService.this.getBaseContext(),
							StationListenActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("StationListenInfo", StationListenInfo);
					PendingIntent pi = PendingIntent.getActivity(
							MyMediaPlayerService.this.getBaseContext(), 0,
							intent, Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent switchIntent = new Intent(
							"com.example.test.ACTION_PLAY");
					switchIntent.putExtra(START_PLAY, true);
					switchIntent.putExtra("url", url);
					switchIntent.putExtra("StationListenInfo", StationListenInfo);

					// The Record action appears only outside zombie mode, because playerStarted
					// does not start the recording thread in zombie mode.
					if (!LoadZombieSetting()) {
						Intent switchIntent_Record = new Intent(
								"com.example.test.ACTION_RECORD");

						PendingIntent pendingSwitchIntent = PendingIntent
								.getBroadcast(context, 100, switchIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						PendingIntent pendingSwitchIntent_Record = PendingIntent
								.getBroadcast(context, 100,
										switchIntent_Record,
										PendingIntent.FLAG_UPDATE_CURRENT);

						mBuilder = new NotificationCompat.Builder(context)
								.setSmallIcon(R.drawable.cloud_radio)
								.setLargeIcon(
										ArtCover != null ? ArtCover
												: StationListenInfo.StationLogo == null ? DefaultLogo
														: StationListenInfo.StationLogo)
								.setContentTitle(StationListenInfo.name)
								.setContentText(
										GetSongInfo.isEmpty() ? MyMediaPlayerService.this
												.getResources()
												.getString(
														R.string.MyMediaPlayerService_Playing)
												: GetSongInfo)
								.setContentIntent(pi)
								.addAction(
										R.drawable.pause_black,
										MyMediaPlayerService.this.getResources()
												.getString(
														R.string.MyMediaPlayerService_Stop),
										pendingSwitchIntent)
								.addAction(
										R.drawable.record_off,
										MyMediaPlayerService.this.getResources()
												.getString(
														R.string.MyMediaPlayerService_Record),
										pendingSwitchIntent_Record).setWhen(0)
								.setOnlyAlertOnce(true);
					} else {
						PendingIntent pendingSwitchIntent = PendingIntent
								.getBroadcast(
										MyMediaPlayerService.context,
										100,
										switchIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						mBuilder = new NotificationCompat.Builder(context)
								.setSmallIcon(R.drawable.cloud_radio)
								.setLargeIcon(
										ArtCover != null ? ArtCover
												: StationListenInfo.StationLogo == null ? DefaultLogo
														: StationListenInfo.StationLogo)
								.setContentTitle(StationListenInfo.name)
								.setContentText(
										GetSongInfo.isEmpty() ? MyMediaPlayerService.this
												.getResources()
												.getString(
														R.string.MyMediaPlayerService_Playing)
												: GetSongInfo)
								.setContentIntent(pi)
								.addAction(
										R.drawable.pause_black,
										MyMediaPlayerService.this.getResources()
												.getString(
														R.string.MyMediaPlayerService_Stop),
										pendingSwitchIntent).setWhen(0)
								.setOnlyAlertOnce(true);

					}
					mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notification = mBuilder.build();
					notification.flags = Notification.FLAG_NO_CLEAR;
					mNotificationManager.notify(1, notification);
				}
				// Resets the watchdog; while buffers keep arriving the counter stays at 3 or
				// below.
				CounterChecker = 0;
				// The isPlaying parameter hides the static field here, so isPlaying2 holds the
				// player's own value. onStartCommand reads it to choose between the Playing and
				// Connecting text.
				isPlaying2 = isPlaying;
			}

			// Receives every metadata pair but acts only on "StreamTitle". It first clears the
			// wiki text, cover URL and album name and tells receivers the album is empty, then
			// applies the recording rules. An empty title produces a plain Playing state. A new
			// non-empty title refreshes the notification and lock screen, starts the cover lookup,
			// broadcasts the title and logs a history row.
			public void playerMetadata(String key, String value) {

				GetRecMode = sharedPreferences.getString("Record_setting", "0");
				WikiContent = "";
				ArtCoverUrl = "";
				AlbumName = "";

				// Sent for every metadata pair, so receivers blank the album before a new lookup
				// fills it in.
				SendBroadCastData(AlbumName, "AlbumName");

				Log.e("playerMetadata", key + " " + value);
				if (key != null && key.equals("StreamTitle")) {
					GetSongInfo = value;

					MyMediaPlayerService.current_song = GetSongInfo;

					// An empty title ends recording in modes "1" and "2", so no file is made for a
					// gap between tracks.
					if (GetSongInfo.isEmpty()) {

						if (Recording) {
							if (GetRecMode.equals("2")
									|| GetRecMode.equals("1")) {
								Recording = false;
							}
						}
					}
					// In mode "2", any StreamTitle event ends recording, even one that repeats the
					// current title. The callback then pauses for 2 s before sending the
					// RecordingOff broadcast.
					if (Recording) {
						if (GetRecMode.equals("2")) {
							Recording = false;
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							SendBroadCastData("RecordingOff", "RecordInfo");
						}
					}
					if (GetSongInfo.isEmpty()) {
						Intent intent_braodcast = new Intent();
						intent_braodcast.setAction(MY_ACTION);
						intent_braodcast.putExtra(
								"DATAPASSED",
								MyMediaPlayerService.this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Playing));
						sendBroadcast(intent_braodcast);

						Intent intent_braodcast2 = new Intent();
						intent_braodcast2.setAction(MY_ACTION2);
						intent_braodcast2.putExtra(
								"DATAPASSED",
								MyMediaPlayerService.this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Playing));
						sendBroadcast(intent_braodcast2);
						// In zombie mode nothing else redraws the notification, so the empty-title
						// state is drawn here.
						if (LoadZombieSetting()) {
							Intent intent = new Intent(
									MyMediaPlayerService.this.getBaseContext(),
									StationListenActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("StationListenInfo",
									StationListenInfo);
							PendingIntent pi = PendingIntent
									.getActivity(
											MyMediaPlayerService.this
													.getBaseContext(),
											0,
											intent,
											Intent.FLAG_ACTIVITY_NEW_TASK);
							Intent switchIntent = new Intent(
									"com.example.test.ACTION_PLAY");
							switchIntent.putExtra(START_PLAY, true);
							switchIntent.putExtra("url", url);
							switchIntent.putExtra("StationListenInfo",
									StationListenInfo);

							PendingIntent pendingSwitchIntent = PendingIntent
									.getBroadcast(
											MyMediaPlayerService.context,
											100,
											switchIntent,
											PendingIntent.FLAG_UPDATE_CURRENT);

							mBuilder = new NotificationCompat.Builder(
									MyMediaPlayerService.context)
									.setSmallIcon(R.drawable.cloud_radio)
									.setLargeIcon(
											ArtCover != null ? ArtCover
													: StationListenInfo.StationLogo == null ? DefaultLogo
															: StationListenInfo.StationLogo)
									.setContentTitle(StationListenInfo.name)
									.setContentText(
											GetSongInfo.isEmpty() ? MyMediaPlayerService.this
													.getResources()
													.getString(
															R.string.MyMediaPlayerService_Playing)
													: GetSongInfo)
									.setContentIntent(pi)
									.addAction(
											R.drawable.pause_black,
											MyMediaPlayerService.this
													.getResources()
													.getString(
															R.string.MyMediaPlayerService_Stop),
											pendingSwitchIntent).setWhen(0)
									.setOnlyAlertOnce(true);

							mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notification = mBuilder.build();
							notification.flags = Notification.FLAG_NO_CLEAR;
							mNotificationManager.notify(1, notification);
						}
						// Zombie Mode implementation :
						if (!LoadZombieSetting()) {
							// Runs only outside zombie mode, because play() skips
							// LockScreenControls in zombie mode and so may never set up
							// myRemoteControlClient.
							myRemoteControlClient
									.editMetadata(true)
									.putString(
											MediaMetadataRetriever.METADATA_KEY_ALBUM,
											StationListenInfo.name)
									.putString(
											MediaMetadataRetriever.METADATA_KEY_TITLE,
											GetSongInfo).apply();
						}
					}

					// Only a title that differs from CurrentSongTitle counts as a new track; the
					// same title sent twice in a row changes nothing here.
					if (!GetSongInfo.isEmpty()) {
						if (!GetSongInfo.equals(CurrentSongTitle)) {
							Log.e("GetSongInfo++IwasRecording", ""
									+ IwasRecording);
							Log.w("GetSongInfo", "Changed");
							// Mode "1" with IwasRecording set. Clearing Recording makes the
							// recording thread's read loop stop, close the current file and start
							// tagging it. Setting Recording again after 1.5 s lets its outer loop
							// open a new file, so each track gets its own file.
							if (GetRecMode.equals("1") && IwasRecording) {
								Log.e("Mala abda fech testanna !!", ""
										+ IwasRecording);
								Recording = false;
								try {
									Thread.sleep(1500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Recording = true;
							}

							if (!LoadZombieSetting()) {
								try {
									myRemoteControlClient
											.editMetadata(true)
											.putString(
													MediaMetadataRetriever.METADATA_KEY_ALBUM,
													StationListenInfo.name)
											.putString(
													MediaMetadataRetriever.METADATA_KEY_TITLE,
													GetSongInfo)
											.putBitmap(
													RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
													null).apply();
								} catch (Exception ex) {

								}
							}
							// A short-lived notification carrying only the new title as ticker
							// text, posted through startForeground. The full notification built
							// below replaces it under the same id.
							mBuilder = new NotificationCompat.Builder(context)
									.setSmallIcon(R.drawable.cloud_radio)
									.setLargeIcon(
											ArtCover != null ? ArtCover
													: StationListenInfo.StationLogo == null ? DefaultLogo
															: StationListenInfo.StationLogo)
									.setTicker(GetSongInfo)
									.setWhen(0)
									.setOnlyAlertOnce(true);

							mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notification = mBuilder.build();
							notification.flags = Notification.FLAG_NO_CLEAR;
							startForeground(1, notification);
							TimeElapsed = 0;
							// From here on GetSongInfo holds Database.CleanUpTrack's result; the
							// cover lookups, broadcasts and history row all use that form.
							GetSongInfo = Database.CleanUpTrack(GetSongInfo);

							// Covers are looked up only outside zombie mode, with the artwork
							// setting on, and when Database.CompleteTrackInfo accepts the title.
							// The chain is: ExecuteItunesImageHandler first, then
							// DownloadImageFromLastFM2 if that finds nothing or its image fails,
							// then ExecuteGoogleImageHandler if that fails or runs longer than 30
							// s. When the conditions fail, ArtCover is cleared so the notification
							// shows a logo.
							if (!LoadZombieSetting() && LoadArtWorkSetting()) {
								if (Database.CompleteTrackInfo(GetSongInfo)) {
									ExecuteItunesImageHandler();
								} else {
									ArtCover = null;
								}
							} else {
								ArtCover = null;
							}

							Intent intent_braodcast2 = new Intent();
							intent_braodcast2.setAction(MY_ACTION2);
							intent_braodcast2.putExtra("CODEPLAYER", "1");
							intent_braodcast2
									.putExtra(
											"DATAPASSED",
											MyMediaPlayerService.this
													.getResources()
													.getString(
															R.string.MyMediaPlayerService_Playing));
							intent_braodcast2.putExtra("DATAPASSED_songTitle",
									GetSongInfo);

							sendBroadcast(intent_braodcast2);

							Intent intent_braodcast = new Intent();
							intent_braodcast.setAction(MY_ACTION);
							intent_braodcast.putExtra("CODEPLAYER", "1");
							intent_braodcast
									.putExtra(
											"DATAPASSED",
											MyMediaPlayerService.this
													.getResources()
													.getString(
															R.string.MyMediaPlayerService_Playing));
							intent_braodcast.putExtra("DATAPASSED_songTitle",
									GetSongInfo);
							sendBroadcast(intent_braodcast);

							Intent intent2 = new Intent(
									MyMediaPlayerService.this.getBaseContext(),
									StationListenActivity.class);
							intent2.putExtra("url", url);
							intent2.putExtra("StationListenInfo",
									StationListenInfo);
							PendingIntent pi = PendingIntent
									.getActivity(
											MyMediaPlayerService.this
													.getBaseContext(),
											0,
											intent2,
											Intent.FLAG_ACTIVITY_NEW_TASK);

							Intent switchIntent = new Intent(
									"com.example.test.ACTION_PLAY");
							switchIntent.putExtra(START_PLAY, true);
							switchIntent.putExtra("url", url);
							switchIntent.putExtra("StationListenInfo",
									StationListenInfo);

							// Record intent

							if (!LoadZombieSetting()) {
								Intent switchIntent_Record = new Intent(
										"com.example.test.ACTION_RECORD");

								PendingIntent pendingSwitchIntent = PendingIntent
										.getBroadcast(
												MyMediaPlayerService.context,
												100,
												switchIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);

								PendingIntent pendingSwitchIntent_Record = PendingIntent
										.getBroadcast(
												MyMediaPlayerService.context,
												100,
												switchIntent_Record,
												PendingIntent.FLAG_UPDATE_CURRENT);

								mBuilder = new NotificationCompat.Builder(
										context)
										.setSmallIcon(R.drawable.cloud_radio)
										.setLargeIcon(
												ArtCover != null ? ArtCover
														: StationListenInfo.StationLogo == null ? DefaultLogo
																: StationListenInfo.StationLogo)
										.setContentTitle(StationListenInfo.name)
										.setContentText(
												GetSongInfo.isEmpty() ? MyMediaPlayerService.this
														.getResources()
														.getString(
																R.string.MyMediaPlayerService_Playing)
														: GetSongInfo)
										.setContentIntent(pi)
										.addAction(
												R.drawable.pause_black,
												MyMediaPlayerService.this
														.getResources()
														.getString(
																R.string.MyMediaPlayerService_Stop),
												pendingSwitchIntent)
										.addAction(
												R.drawable.record_off,
												MyMediaPlayerService.this
														.getResources()
														.getString(
																R.string.MyMediaPlayerService_Record),
												pendingSwitchIntent_Record)
										.setWhen(0).setOnlyAlertOnce(true);

							} else {
								PendingIntent pendingSwitchIntent = PendingIntent
										.getBroadcast(
												MyMediaPlayerService.context,
												100,
												switchIntent,
												PendingIntent.FLAG_UPDATE_CURRENT);

								mBuilder = new NotificationCompat.Builder(
										context)
										.setSmallIcon(R.drawable.cloud_radio)
										.setLargeIcon(
												ArtCover != null ? ArtCover
														: StationListenInfo.StationLogo == null ? DefaultLogo
																: StationListenInfo.StationLogo)
										.setContentTitle(StationListenInfo.name)
										.setContentText(
												GetSongInfo.isEmpty() ? MyMediaPlayerService.this
														.getResources()
														.getString(
																R.string.MyMediaPlayerService_Playing)
														: GetSongInfo)
										.setContentIntent(pi)
										.addAction(
												R.drawable.pause_black,
												MyMediaPlayerService.this
														.getResources()
														.getString(
																R.string.MyMediaPlayerService_Stop),
												pendingSwitchIntent).setWhen(0)
										.setOnlyAlertOnce(true);

							}
							mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notification = mBuilder.build();
							notification.flags = Notification.FLAG_NO_CLEAR;
							mNotificationManager.notify(1, notification);
							// Remembered as the handled title; the next StreamTitle event is
							// compared against this value.
							CurrentSongTitle = GetSongInfo;

							// Titles of three characters or fewer are not logged: "ABC" is
							// skipped, while "A - B" (five characters) gets a row. Every new title
							// adds a row, so a track heard twice is logged twice.
							if (!CurrentSongTitle.trim().isEmpty()
									&& CurrentSongTitle.length() > 3) {
								stationSqlHelper = new StationSqlHelper(
										getBaseContext());
								SQLiteDatabase sqLiteDatabase = stationSqlHelper
										.getWritableDatabase();

								Date date = new Date();
								// Stored as Timestamp.toString(), which gives the JDBC escape form
								// yyyy-mm-dd hh:mm:ss.fffffffff.
								java.sql.Timestamp timestamp = new java.sql.Timestamp(
										date.getTime());
								final Song song = new Song(CurrentSongTitle,
										StationListenInfo.name,
										StationListenInfo.station_code,
										timestamp + "");

								InsertDataIntoLocalDatabaseSongs(
										sqLiteDatabase, song);
							}
						}
					}
					// Runs after the lookup thread has been launched. Because
					// ExecuteItunesImageHandler waits 2 s before its request, the cover it stores
					// normally arrives after this reset.
					if (!LoadZombieSetting()) {
						InitIdTagInfo();
					}

				}

			}

			// Reports a player failure. It first replaces the process-wide default uncaught
			// exception handler, so from then on an uncaught exception on any thread stops the
			// service and toasts this first exception's text. It then toasts Error18 on the main
			// looper and stops.
			public void playerException(final Throwable exception) {

				Log.e("playerException", "HERE");

				Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
					@Override
					public void uncaughtException(Thread thread, Throwable ex) {

						stop();
						Log.i(" UNCAUGHT EERRROR", exception.toString());
						Handler h = new Handler(MyMediaPlayerService.this
								.getBaseContext().getMainLooper());
						h.post(new Runnable() {
							public void run() {
								Toast.makeText(
										MyMediaPlayerService.this
												.getBaseContext(),
										Database.Error19 + ":"
												+ exception.toString(),
										Toast.LENGTH_SHORT).show();

							}
						});

					}
				});

				Handler h = new Handler(MyMediaPlayerService.this
						.getBaseContext().getMainLooper());
				h.post(new Runnable() {
					public void run() {
						Toast.makeText(
								MyMediaPlayerService.this.getBaseContext(),
								Database.Error18, Toast.LENGTH_SHORT).show();

					}
				});

				Log.i("EERRROR", exception.toString());
				stop();

			}

			// Keeps the AudioTrack the player created.
			public void playerAudioTrackCreated(AudioTrack track) {
				audioTrack = track;
				Log.e("playerAudioTrackCreated", "" + track.getPlayState());

			}

			// Whether the player stopped by itself or because of stop(), the service goes through
			// stop().
			@Override
			public void playerStopped(int perf) {
				MyMediaPlayerService.this.stop();
				Log.e("playerStopped", "Stopped");
			}

		};

		aacMp3Player = new MultiPlayer(clb);

		Log.w("SERVICE", "STARTED 2");
		handler = new Handler();

		sharedPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);

		// Ringing or an active call stops playback, and going idle does
		// not restart it. The listener is removed in stop().
		phoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {

				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// a phone call is incoming.
					Log.i("PHONE STATE", "Incoming call: Pause music");
					MyMediaPlayerService.this.stop();
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					// not in the call.
					Log.i("PHONE STATE", "Not in call: Play music");
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					// A call is dialing, active or on hold
					MyMediaPlayerService.this.stop();
					Log.i("PHONE STATE", "A call is dialing, active or on hold");
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getSystemService can return null on devices without telephony; in that case no call
		// listener is registered.
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		Log.w("SERVICE", "STARTED 3");

		// The station saved in the database is preferred. Only when none is saved are the intent
		// extras used; the station is then saved with the URL in its description. That way a
		// sticky restart with a null intent can still find the URL. If neither source yields a
		// URL, the error branch below reports Stopped.
		try {
			StationListenInfo = Database.LoadCurrentStation(context);
			if (StationListenInfo == null) {

				try {
					// Throws when the intent or its extras are null; the inner catch logs it, url
					// keeps its old value, and the check below decides what happens.
					Bundle b = intent.getExtras();
					StationListenInfo = b.getParcelable("StationListenInfo");
					Database.ClearDatabaseCrrentStation(context);
					url = b.getString("url");
					StationListenInfo.description = url;
					Database.SaveCurrentStaion(context, StationListenInfo);
				} catch (Exception e2) {
					e2.printStackTrace();

				}
			} else {
				try {
					url = StationListenInfo.description;
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}

			// A null or empty url skips playback and falls into the error report.
			if (url != null && !url.isEmpty()) {

				current_station_name = StationListenInfo.name;

				play();
				CurrentUrl = StationListenInfo.listen_url;

				Intent intent2 = new Intent(
						MyMediaPlayerService.this.getBaseContext(),
						StationListenActivity.class);
				intent2.putExtra("url", url);
				intent2.putExtra("StationListenInfo", StationListenInfo);
				PendingIntent pi = PendingIntent.getActivity(
						MyMediaPlayerService.this.getBaseContext(), 0, intent2,
						Intent.FLAG_ACTIVITY_NEW_TASK);

				remoteViews = new RemoteViews(getPackageName(),
						R.layout.notification_view);

				remoteViews.setImageViewResource(R.id.play_pause,
						R.drawable.pause_black);
				remoteViews.setTextViewText(R.id.textView_notif_station_name,
						StationListenInfo.name);

				// isPlaying2 comes from the last buffer callback and is still false on a first
				// start, so receivers are told Connecting. When a title is missing, GetSongInfo
				// becomes the Playing text so the notification body is not blank.
				if (aacMp3Player != null && isPlaying2) {
					if (GetSongInfo.isEmpty()) {
						GetSongInfo = MyMediaPlayerService.this
								.getResources()
								.getString(R.string.MyMediaPlayerService_Playing);
					} else {
						remoteViews
								.setTextViewText(
										R.id.textView_notif_song,
										MyMediaPlayerService.this.getResources()
												.getString(
														R.string.MyMediaPlayerService_Playing));
					}
				} else {
					SendBroadCastData(
							MyMediaPlayerService.this
									.getResources()
									.getString(
											R.string.MyMediaPlayerService_Connecting),
							"DATAPASSED");
				}
				Intent switchIntent = new Intent("com.example.test.ACTION_PLAY");
				switchIntent.putExtra(START_PLAY, true);
				switchIntent.putExtra("url", url);
				switchIntent.putExtra("StationListenInfo", StationListenInfo);

				PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(
						context, 100, switchIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				remoteViews.setOnClickPendingIntent(R.id.play_pause,
						pendingSwitchIntent);

				mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.cloud_radio)
						.setLargeIcon(
								ArtCover != null ? ArtCover
										: StationListenInfo.StationLogo == null ? DefaultLogo
												: StationListenInfo.StationLogo)
						.setContentTitle(StationListenInfo.name)
						.setContentText(GetSongInfo)
						.setContentIntent(pi)
						.addAction(R.drawable.pause_black, getResources().getString(R.string.MyMediaPlayerService_Stop),
								pendingSwitchIntent).setWhen(0)
						.setOnlyAlertOnce(true);

				mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notification = mBuilder.build();
				notification.flags = Notification.FLAG_NO_CLEAR;
				// Posted once through notify and then handed to startForeground under the same id,
				// which makes this a foreground service showing that one notification.
				mNotificationManager.notify(1, mBuilder.build());
				startForeground(1, notification);

			} else {
				// Error path: resets FirstStart, shows a toast, and sends Stopped with CODEPLAYER
				// "2" on MY_ACTION2 and "3" on MY_ACTION.
				StationListenActivity.FirstStart = false;
				Toast.makeText(
						context,
						this.getResources().getString(
								R.string.MyMediaPlayerService_message_Error),
						Toast.LENGTH_SHORT).show();
				Intent intent_braodcast2 = new Intent();
				intent_braodcast2.setAction(MY_ACTION2);
				intent_braodcast2
						.putExtra(
								"DATAPASSED",
								this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Stopped));
				intent_braodcast2.putExtra("CODEPLAYER", "2");
				sendBroadcast(intent_braodcast2);

				Intent intent_braodcast3 = new Intent();
				intent_braodcast3.setAction(MY_ACTION);
				intent_braodcast3
						.putExtra(
								"DATAPASSED",
								this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Stopped));
				intent_braodcast3.putExtra("CODEPLAYER", "3");
				sendBroadcast(intent_braodcast3);
			}

		}

		catch (Exception e2) {
			// Any exception during the setup above ends in the same toast and Stopped broadcasts
			// as an empty url.
			StationListenActivity.FirstStart = false;
			Toast.makeText(context,
					this.getResources().getString(R.string.MyMediaPlayerService_message_Error),
					Toast.LENGTH_SHORT).show();
			Intent intent_braodcast2 = new Intent();
			intent_braodcast2.setAction(MY_ACTION2);
			intent_braodcast2.putExtra("CODEPLAYER", "2");
			intent_braodcast2.putExtra("DATAPASSED", this.getResources()
					.getString(R.string.MyMediaPlayerService_Stopped));
			sendBroadcast(intent_braodcast2);

			Intent intent_braodcast3 = new Intent();
			intent_braodcast3.setAction(MY_ACTION);
			intent_braodcast3.putExtra("DATAPASSED", this.getResources()
					.getString(R.string.MyMediaPlayerService_Stopped));
			intent_braodcast3.putExtra("CODEPLAYER", "3");
			sendBroadcast(intent_braodcast3);
		} catch (NoClassDefFoundError e2) {
			// A class missing at runtime also stops the service and clears notification id 1, on
			// top of the error broadcasts.
			StationListenActivity.FirstStart = false;
			Toast.makeText(context, this.getResources().getString(R.string.MyMediaPlayerService_message_Error), Toast.LENGTH_SHORT)
					.show();
			Intent intent_braodcast2 = new Intent();
			intent_braodcast2.setAction(MY_ACTION2);
			intent_braodcast2.putExtra("CODEPLAYER", "2");
			intent_braodcast2.putExtra("DATAPASSED", this.getResources()
					.getString(R.string.MyMediaPlayerService_Stopped));
			sendBroadcast(intent_braodcast2);

			Intent intent_braodcast3 = new Intent();
			intent_braodcast3.setAction(MY_ACTION);
			intent_braodcast3.putExtra("DATAPASSED", this.getResources()
					.getString(R.string.MyMediaPlayerService_Stopped));
			intent_braodcast3.putExtra("CODEPLAYER", "3");
			sendBroadcast(intent_braodcast3);
			stop();
			cancelNotification(context, 1);
			super.onDestroy();

		}

		// START_STICKY asks Android to recreate the service after it has been killed. Such a
		// restart may bring a null intent, which the saved-station path above covers.
		return START_STICKY;
	}

	/**
	 * Removing the app from recents only clears notification id 1; the service and playback keep
	 * running.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.e("onTaskRemoved", "onTaskRemoved");
		cancelNotification(context, 1);
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Starts playback when idle and stops it when already playing. Starting launches the watchdog,
	 * sets isPlaying, sets up the lock screen unless zombie mode is on, and hands the URL to
	 * playAsync. If playAsync throws, the service stops.
	 */
	private void play() {

		Log.i("play", "STARTING PLAY..." + isPlaying);
		if (!isPlaying) {

			Thread_PlayerStatusChecker.start();

			isPlaying = true;
			if (!LoadZombieSetting()) {
				Log.i("play", "Will start  PLAY soooooooon...");
				LockScreenControls();
				if (myRemoteControlClient != null) {

					myRemoteControlClient
							.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

					myRemoteControlClient
							.editMetadata(true)
							.putString(
									MediaMetadataRetriever.METADATA_KEY_ALBUM,
									StationListenInfo.name)
							.putString(
									MediaMetadataRetriever.METADATA_KEY_TITLE,
									this.getResources()
											.getString(
													R.string.MyMediaPlayerService_Connecting))
							.apply();
				}
			}

			Log.i("play", "playing:" + url);

			try {
				Log.i("play", "MEDIA PLAYER STARTED..." + url);
				// Returns at once; progress comes back through the callbacks in clb, beginning
				// with playerStarted.
				aacMp3Player.playAsync(url);

			} catch (Exception e) {

				stop();
			}
		} else {
			stop();
		}
	}

	/**
	 * Clears notification id 1 and then calls stop(), which posts the Stopped notification with
	 * Play and Exit actions under the same id. That Stopped notification is what stays visible.
	 */
	@Override
	public void onDestroy()
	// Called by the system to notify a Service it is no longer used and is
	// being removed.
	{
		Log.i("on Destory", "Stopping");
		cancelNotification(context, 1);
		stop();

	}

	/**
	 * Any trim level clears the notification; playback itself goes on.
	 */
	@Override
	public void onTrimMemory(int level) {
		cancelNotification(context, 1);
		Log.i("on onTrimMemory", "onTrimMemory");

		super.onTrimMemory(level);
	}

	/**
	 * Cancels one notification by id. Exceptions are swallowed, so a null ctx, as happens before
	 * the first start sets context, does nothing.
	 */
	public static void cancelNotification(Context ctx, int notifyId) {

		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) ctx
					.getSystemService(ns);
			nMgr.cancel(notifyId);
		} catch (Exception e) {

		}
	}

	/**
	 * Tears playback down in this order: flags, call listener, player, foreground state, a Stopped
	 * notification with Play and Exit, lock-screen state, stopSelf, and the Stopped broadcasts
	 * with CODEPLAYER "2". Setting the player to null ends the watchdog and recording loops on
	 * their next check. stop() can run several times, since onDestroy calls it again after
	 * stopSelf. Any exception ends it silently; with StationListenInfo null, for example, the
	 * builder throws and every step from the notification onward is skipped.
	 */
	private void stop() {

		try {

			TimeElapsed = 0;

			ServiceHasStarted = false;
			// Drops only this reference; the player built with clb keeps its own.
			clb = null;

			isPlaying = false;

			Recording = false;
			TelephonyManager mgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null) {
				// LISTEN_NONE removes the call listener, so incoming calls no longer reach a
				// stopped service.
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}

			Log.i("on Destory", "Stopping");

			if (aacMp3Player != null) {
				aacMp3Player.stop();
				isPlaying = false;
				Recording = false;
				aacMp3Player = null;
			}

			// Passing true removes the ongoing notification. The notification posted below has no
			// FLAG_NO_CLEAR, so the user can swipe it away.
			stopForeground(true);
			Intent intent2 = new Intent(MyMediaPlayerService.this.getBaseContext(),
					StationListenActivity.class);
			intent2.putExtra("url", url);
			intent2.putExtra("StationListenInfo", StationListenInfo);
			PendingIntent pi = PendingIntent.getActivity(
					MyMediaPlayerService.this.getBaseContext(), 0, intent2,
					Intent.FLAG_ACTIVITY_NEW_TASK);

			// The Exit action sends ACTION_EXIT. The Play action added below opens
			// StationListenActivity through pi rather than sending a broadcast.
			Intent switchIntent_exit = new Intent("com.example.test.ACTION_EXIT");

			PendingIntent pendingSwitchIntent_exit = PendingIntent.getBroadcast(
					context, 100, switchIntent_exit,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Intent switchIntent = new Intent("com.example.test.ACTION_PLAY");
			switchIntent.putExtra(START_PLAY, true);
			switchIntent.putExtra("url", url);
			switchIntent.putExtra("StationListenInfo", StationListenInfo);

			PendingIntent.getBroadcast(
					context, 100, switchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.cloud_radio)
					.setLargeIcon(
							StationListenInfo.StationLogo == null ? DefaultLogo
									: StationListenInfo.StationLogo)
					.setContentTitle(StationListenInfo.name)
					.setContentText(MyMediaPlayerService.this.getResources().getString(R.string.MyMediaPlayerService_Stopped))
					.setContentIntent(pi)
					.addAction(
							R.drawable.play_black,
							MyMediaPlayerService.this.getResources()
									.getString(
											R.string.MyMediaPlayerService_Play),
							pi)
					.addAction(
							R.drawable.close,
							MyMediaPlayerService.this.getResources()
									.getString(
											R.string.MyMediaPlayerService_Exit),
							pendingSwitchIntent_exit);
			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notification = mBuilder.build();

			mNotificationManager.notify(1, mBuilder.build());

			if (myRemoteControlClient != null) {

				myRemoteControlClient
						.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);

				myRemoteControlClient
						.editMetadata(true)
						.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
								StationListenInfo.name)
						.putString(
								MediaMetadataRetriever.METADATA_KEY_TITLE,
								this.getResources()
										.getString(
												R.string.MyMediaPlayerService_Stopped))
						.putBitmap(
								RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
								null).apply();
			}
			// Leads to onDestroy, which calls stop() again. That second pass finds aacMp3Player
			// null and repeats only the notification, lock-screen and broadcast steps.
			stopSelf();

			Log.e("SERVICE STOPPED", "DONE");
			Intent intent_braodcast = new Intent();
			intent_braodcast.setAction(MY_ACTION);
			intent_braodcast
					.putExtra("DATAPASSED", this.getResources().getString(R.string.MyMediaPlayerService_Stopped));
			intent_braodcast.putExtra("CODEPLAYER", "2");
			sendBroadcast(intent_braodcast);

			Intent intent_braodcast2 = new Intent();
			intent_braodcast2.setAction(MY_ACTION2);
			intent_braodcast2.putExtra("CODEPLAYER", "2");
			intent_braodcast2.putExtra("DATAPASSED", this.getResources().getString(R.string.MyMediaPlayerService_Stopped));
			sendBroadcast(intent_braodcast2);

			// Only a hint to the runtime.
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * POSTs to URL with 20 s connection, socket and connection-manager timeouts and returns the
	 * response body stream. Any failure, timeouts included, is logged and yields null, which
	 * MetadataTask treats as a network error. The caller owns the returned stream.
	 */
	public InputStream OpenHttpPOSTConnection(String URL) {
		InputStream inputStream = null;
		try {

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNECTION_TIMEOUT);
			httpParams.setIntParameter("http.connection.timeout",
					CONNECTION_TIMEOUT);

			// Set the socket timeout
			httpParams.setIntParameter("http.socket.timeout", SOCKET_TIMEOUT);

			httpParams.setLongParameter("http.conn-manager.timeout",
					MCC_TIMEOUT);
			HttpClient httpclient = new DefaultHttpClient(httpParams);
			HttpPost httpPost = new HttpPost(URL);
			httpPost.setParams(httpParams);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			inputStream = httpResponse.getEntity().getContent();

		} catch (ConnectTimeoutException e) {
			Log.d("OpenHttpPOSTConnection TIMEOUT", e.getLocalizedMessage());
		} catch (Exception e) {

			Log.d("OpenHttpPOSTConnection", e.getLocalizedMessage());
		}
		return inputStream;

	}

	/**
	 * Writes ID3 tags into a finished recording: it reads the file's existing tags, builds a new
	 * tag set and rewrites the file with it. The method is synchronized on the service, so it
	 * waits for, and blocks, the other synchronized methods here, including the cover and
	 * artist-text lookups. Failures are logged or ignored.
	 */
	private synchronized void ThreadId2Mp3Tag(final String CurrentSongTitle,
			final File FilePath) {
		try {

			MusicMetadataSet src_set = null;
			try {
				src_set = new MyID3().read(FilePath);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			MusicMetadata meta = null;

			meta = new MusicMetadata("CloudRadio");
			// The title is split only when a dash appears after the first character. "Artist -
			// Song" goes through Database.getArtist and Database.getTitle; "-Intro" or a title
			// with no dash gets no artist or title tag.
			if (CurrentSongTitle.indexOf("-") > 0) {
				try {
					meta.setArtist(Database.getArtist(CurrentSongTitle));
					meta.setSongTitle(Database.getTitle(CurrentSongTitle));

				} catch (Exception e) {
				}
			}

			// Uses the cover bytes present when this thread runs, or the default logo bytes when
			// none are set.
			ImagebyteArray = ImagebyteArray == null ? DefaultImagebyteArray
					: ImagebyteArray;
			ImageData image = new ImageData(ImagebyteArray, "CloudRadio",
					CurrentSongTitle, 0);
			meta.addPicture(image);

			// An empty album name means no lookup supplied one, so the app name is used as the
			// album.
			meta.setAlbum("".equals(AlbumName) ? "CloudRadio" : AlbumName);
			meta.setComment("Recorded and tagged by CloudRadio ("
					+ StationListenInfo.name + ") : http://player-site.example");

			try {
				// src_set is null when reading the tags failed, and is passed on as it is.
				new MyID3().update(FilePath, src_set, meta);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ID3WriteException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (Exception e1) {

		}
	}

	/**
	 * Replaces characters that file names cannot hold, plus quotes and commas, with "_". It then
	 * appends (1), (2), ... until no such .mp3 exists under Cloud Radio in the folder the recording
	 * goes to (the stored card path when SD saving is on and it exists, else primary external
	 * storage). For example, "AC/DC: Live" becomes "AC_DC_ Live", or "AC_DC_ Live(1)" if that file
	 * exists. It also sets the field file to the chosen path.
	 */
	private String Renamer(String LocalCurrentSongTitle) {
		try {

			LocalCurrentSongTitle = LocalCurrentSongTitle.replace(":", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("/", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("\\", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("<", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace(">", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("|", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("?", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("*", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("\"", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace("'", "_");
			LocalCurrentSongTitle = LocalCurrentSongTitle.replace(",", "_");

			String OriginalFileName = LocalCurrentSongTitle;
			String outputSource = LocalCurrentSongTitle + ".mp3";
			File SDCardRoot = LoadSaveSDcard() && LoadExternalSdCardPath() != null
					&& new File(LoadExternalSdCardPath()).exists() ? new File(LoadExternalSdCardPath())
					: Environment.getExternalStorageDirectory();
			file = new File(SDCardRoot + "/Cloud Radio/",
					outputSource);
			int Counter = 0;
			while (file.exists()) {

				Counter++;
				LocalCurrentSongTitle = OriginalFileName + "(" + Counter + ")";
				outputSource = LocalCurrentSongTitle + ".mp3";
				file = new File(SDCardRoot + "/Cloud Radio/",
						outputSource);

			}
		} catch (Exception ex) {

		}
		// If an exception occurs, the partly cleaned title is returned and file may still hold the
		// last path it was given.
		return LocalCurrentSongTitle;
	}

	/**
	 * SD-card saving flag, off by default.
	 */
	private boolean LoadSaveSDcard() {

		SharedPreferences DownloadPref = getSharedPreferences("SDCard_Setting",
				0);
		String GetSDCardTag = DownloadPref.getString("isSaveSDCardEnabled",
				DefaultSaveSDCard);
		Log.i("Load", GetSDCardTag);
		return GetSDCardTag.equals("0") ? false : true;
	}

	/**
	 * Stored external card path, or null when none has been saved.
	 */
	private String LoadExternalSdCardPath() {

		SharedPreferences SDCardPreferences = getSharedPreferences(
				"SDCard_Setting", 0);
		String GetSDCardTag = SDCardPreferences.getString("SdCardPath", null);
		Log.i("Load", "" + GetSDCardTag);
		return GetSDCardTag == null ? null : GetSDCardTag;
	}

	/**
	 * Starts the recording thread for this stream and returns at once. Building the request and
	 * the URL check throw on a malformed url; then no thread starts, YouCanStartTheInfoFunctionNow
	 * stays false, and the watchdog never runs ThreadInfo for this start.
	 */
	public void StartTimer() {

		// Run the connection in a new thread
		try {
			// This client opens its own connection to the stream, separate from the player's, so
			// recording downloads the stream a second time.
			final OkHttpClient client = new OkHttpClient();
			Log.i("StartTimer 1 ", url);
			final Request request = new Request.Builder().url(url).build();
			new URL(url);
			Log.i("StartTimer 2 ", url);
			Thread thread = new Thread(new Runnable() {

				public synchronized void run() {

					long TotalDownloaded = 0;
					// Outer loop: waits in 1 s steps while Recording is false, exits when
					// aacMp3Player is null, and otherwise records one file per pass. If a file
					// ends while Recording is still set, the next pass starts another file
					// straight away.
					while (true) {
						if (MyMediaPlayerService.aacMp3Player != null) {

							while (!Recording
									&& MyMediaPlayerService.aacMp3Player != null) {
								TotalDownloaded = 0;
								try {

									Thread.sleep(1000);

								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						} else {
							break;
						}

						if (!Recording) {
							TotalDownloaded = 0;
						}
						if (Recording) {
							SendBroadCastData("RecordingOn", "RecordInfo");
							try {

								// After the replacements the time reads dd_MM_yyyy HH_mm_ss and
								// contains none of the characters that paths cannot hold.
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"dd/MM/yyyy' 'HH:mm:ss");
								java.util.Date date = new java.util.Date();
								java.sql.Timestamp timestamp = new java.sql.Timestamp(
										date.getTime());
								String CurrentTime = simpleDateFormat
										.format(timestamp);

								CurrentTime = CurrentTime.replace(":", "_");
								CurrentTime = CurrentTime.replace("-", "_");
								CurrentTime = CurrentTime.replace("/", "_");

								Log.e("RECORDING", url + "");

								InputStream mediaInput = client.newCall(request)
										.execute().body().byteStream();

								GetRecMode = sharedPreferences.getString(
										"Record_setting", "0");
								String LocalCurrentSongTitle;
								// In mode "0", or when there is no title, the file is named after
								// the station with the time in brackets. CurrentSongTitle takes
								// that name too, so the next StreamTitle event counts as a change
								// and the tagger receives this name.
								if (CurrentSongTitle == ""
										|| GetRecMode.equals("0")
										|| CurrentSongTitle == null) {
									LocalCurrentSongTitle = StationListenInfo.name
											+ "(" + CurrentTime + ")";
									CurrentSongTitle = LocalCurrentSongTitle;

								} else {
									LocalCurrentSongTitle = CurrentSongTitle;

								}

								// Renamer picks a free name under Cloud Radio, e.g. "Song(1)" when
								// "Song.mp3" already exists, and sets file. file is set again
								// below from the folder chosen in this method.
								LocalCurrentSongTitle = Renamer(LocalCurrentSongTitle);

								String outputSource = LocalCurrentSongTitle
										+ ".mp3";
								File SDCardRoot = Environment
										.getExternalStorageDirectory();

								// Folder choice: primary external storage by default, or the
								// stored card path when SD saving is on and that path exists. With
								// SD saving on but no stored path, no folder is created here and
								// the file goes under primary storage, relying on that folder
								// already being there.
								if (!LoadSaveSDcard()) {
									new File(SDCardRoot + "/Cloud Radio/")
											.mkdirs();
								} else {
									if (LoadExternalSdCardPath() != null) {
										String ExternalSDPath = LoadExternalSdCardPath();
										if (new File(ExternalSDPath).exists()) {
											new File(ExternalSDPath
													+ "/Cloud Radio/").mkdirs();
											SDCardRoot = new File(
													ExternalSDPath);
										} else {
											new File(SDCardRoot
													+ "/Cloud Radio/").mkdirs();

										}
									}

								}
								file = new File(SDCardRoot + "/Cloud Radio/",
										outputSource);

								// Creates or truncates the file; Renamer has already chosen a name
								// that did not exist.
								fileOutputStream = new FileOutputStream(file);
								Log.e("SaveMP3", "FileOutputStream: "
										+ outputSource);

								int bufferLength = 0;
								byte[] buffer = new byte[1024];

								Log.e("STARTING RECORDing", url + "");

								// Copies 1024-byte chunks until the stream ends or Recording is
								// cleared, broadcasting the running total as SavedFileSize after
								// each chunk; three full chunks give "3072". Recording is checked
								// after each read, so when it is cleared, the chunk just read is
								// dropped rather than written.
								while ((bufferLength = mediaInput.read(buffer)) > 0
										&& Recording) {
									fileOutputStream.write(buffer, 0,
											bufferLength);
									TotalDownloaded += bufferLength;

									Intent intent_braodcast = new Intent();
									intent_braodcast.setAction(MY_ACTION);
									intent_braodcast.putExtra("SavedFileSize",
											TotalDownloaded + "");
									sendBroadcast(intent_braodcast);
								}

								// Closing the input ends the second connection; tags are added
								// afterwards on a separate thread.
								mediaInput.close();
								fileOutputStream.close();

								GetRecMode = sharedPreferences.getString(
										"Record_setting", "0");

								// Tags are written in a separate thread, only with Record_setting
								// other than "0" and the MP3 tag setting on. The thread gets this
								// file and its title, as the next track may already be recording.
								if (!GetRecMode.equals("0") && LoadMp3Setting()) {
									final File RecordedFile = file;
									final String RecordedTitle = CurrentSongTitle;
									new Thread(new Runnable() {

										public void run() {
											ThreadId2Mp3Tag(RecordedTitle,
													RecordedFile);
										}
									}).start();

								}
								// Mode "2" records a single file: recording stops when this file
								// ends and the UI gets RecordingOff.
								if (GetRecMode.equals("2")) {
									Recording = false;
									SendBroadCastData("RecordingOff",
											"RecordInfo");

									Log.i("Recording", Recording + "");

								}

								// handler was created on the main thread in onStartCommand, so the
								// toast appears there.
								MyMediaPlayerService.this.handler.post(new Runnable() {

									public void run() {
										Toast.makeText(
												MyMediaPlayerService.this,
												MyMediaPlayerService.this
														.getResources()
														.getString(
																R.string.MyMediaPlayerService_Saved_To)
														+ file, Toast.LENGTH_SHORT)
												.show();

									}
								});

							} catch (FileNotFoundException e) {
								// Any failure clears Recording, so the outer loop goes back to
								// waiting rather than retrying immediately.
								Log.e("FileNotFoundException", e.getMessage());
								Recording = false;
								e.printStackTrace();
							} catch (IOException e) {
								Recording = false;
								Log.e("IOException", e.getMessage());

								e.printStackTrace();
							} catch (Exception e) {
								Recording = false;
								e.printStackTrace();
							}
						}

					}

					// Reached only after aacMp3Player has become null; this calls stop() again,
					// from this thread.
					TimeElapsed = 0;
					Log.i("thread", " KILLED !!!!!");
					stop();
				}
			});
			thread.start();

			// Lets the watchdog begin calling ThreadInfo.
			YouCanStartTheInfoFunctionNow = true;
		} catch (Exception e2) {
			e2.printStackTrace();
			Log.i("StartTimer Exception", "");
		}
	}

	/**
	 * One refresh pass, called by the watchdog on healthy passes. While isPlaying is set, it
	 * redraws the notification with the Record action shown on or off. When
	 * StationListenActivity.Restoring is set, it sends one full state broadcast and clears that
	 * flag. When BaseActivity.PauseActivated is set, it re-registers lock-screen controls with the
	 * current title and cover. It then sleeps 1 s; an interrupt stops the service.
	 */
	private void ThreadInfo() {

		try {
			if (isPlaying) {
				Intent intent = new Intent(this.getBaseContext(),
						StationListenActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("StationListenInfo", StationListenInfo);
				PendingIntent pi = PendingIntent.getActivity(this
						.getBaseContext(), 0, intent,
						Intent.FLAG_ACTIVITY_NEW_TASK);

				Intent switchIntent = new Intent("com.example.test.ACTION_PLAY");
				switchIntent.putExtra(START_PLAY, true);
				switchIntent.putExtra("url", url);
				switchIntent.putExtra("StationListenInfo", StationListenInfo);

				Intent switchIntent_Record = new Intent(
						"com.example.test.ACTION_RECORD");

				PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(
						context, 100, switchIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				PendingIntent pendingSwitchIntent_Record = PendingIntent
						.getBroadcast(context, 100, switchIntent_Record,
								PendingIntent.FLAG_UPDATE_CURRENT);

				if (Recording) {
					Log.w("record", "on");
					mBuilder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.cloud_radio)
							.setLargeIcon(
									ArtCover != null ? ArtCover
											: StationListenInfo.StationLogo == null ? DefaultLogo
													: StationListenInfo.StationLogo)
							.setContentTitle(StationListenInfo.name)
							.setContentText(
									GetSongInfo.isEmpty() ? MyMediaPlayerService.this
											.getResources()
											.getString(
													R.string.MyMediaPlayerService_Playing)
											: GetSongInfo)
							.setContentIntent(pi)
							.addAction(R.drawable.pause_black, getResources().getString(R.string.MyMediaPlayerService_Stop),
									pendingSwitchIntent)
							.addAction(
									R.drawable.record_on,
									MyMediaPlayerService.this.getResources()
											.getString(
													R.string.MyMediaPlayerService_Recording),
									pendingSwitchIntent_Record).setWhen(0)
							.setOnlyAlertOnce(true);

					mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notification = mBuilder.build();
					notification.flags = Notification.FLAG_NO_CLEAR;
					mNotificationManager.notify(1, notification);
				} else {
					Log.w("record", "off");
					mBuilder = new NotificationCompat.Builder(context)
							.setSmallIcon(R.drawable.cloud_radio)
							.setLargeIcon(
									ArtCover != null ? ArtCover
											: StationListenInfo.StationLogo == null ? DefaultLogo
													: StationListenInfo.StationLogo)
							.setContentTitle(StationListenInfo.name)
							.setContentText(
									GetSongInfo.isEmpty() ? MyMediaPlayerService.this
											.getResources()
											.getString(
													R.string.MyMediaPlayerService_Playing)
											: GetSongInfo)
							.setContentIntent(pi)
							.addAction(R.drawable.pause_black, getResources().getString(R.string.MyMediaPlayerService_Stop),
									pendingSwitchIntent)
							.addAction(R.drawable.record_off, getResources().getString(R.string.MyMediaPlayerService_Record),
									pendingSwitchIntent_Record).setWhen(0)
							.setOnlyAlertOnce(true);

					mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notification = mBuilder.build();
					notification.flags = Notification.FLAG_NO_CLEAR;
					mNotificationManager.notify(1, notification);
				}

				if (StationListenActivity.Restoring) {
					Log.e("Restoring", "restoring");
					Intent intent_braodcast = new Intent();
					intent_braodcast.setAction(MY_ACTION);
					intent_braodcast.putExtra(
							"DATAPASSED",
							this.getResources().getString(
									R.string.MyMediaPlayerService_Playing));
					intent_braodcast.putExtra("CODEPLAYER", "1");
					intent_braodcast.putExtra("DATAPASSED_songTitle",
							GetSongInfo);
					intent_braodcast.putExtra("ArtCover", ArtCover);
					if (!WikiContent.isEmpty()) {
						intent_braodcast.putExtra("WikiContent", WikiContent);
					}
					intent_braodcast.putExtra("AlbumName", AlbumName);
					if (!ArtCoverUrl.isEmpty()) {
						intent_braodcast
								.putExtra("ArtCoverUrl", ArtCoverUrl);
					}
					sendBroadcast(intent_braodcast);

					Intent intent_braodcast2 = new Intent();
					intent_braodcast2.setAction(MY_ACTION2);
					intent_braodcast2.putExtra(
							"DATAPASSED",
							this.getResources().getString(
									R.string.MyMediaPlayerService_Playing));
					intent_braodcast2.putExtra("CODEPLAYER", "1");
					intent_braodcast2.putExtra("DATAPASSED_songTitle",
							GetSongInfo);
					intent_braodcast2.putExtra("ArtCover", ArtCover);
					sendBroadcast(intent_braodcast2);
					StationListenActivity.Restoring = false;
				}

				if (BaseActivity.PauseActivated && isPlaying) {
					LockScreenControls();
					try {

						if (ArtCover != null) {
							// The lock-screen client is given a copy, so ArtCover itself is not
							// handed to it.
							Bitmap bitmapCopy = ArtCover.copy(ArtCover.getConfig(), true);
							myRemoteControlClient
									.editMetadata(true)
									.putString(
											MediaMetadataRetriever.METADATA_KEY_ALBUM,
											StationListenInfo.name)
									.putString(
											MediaMetadataRetriever.METADATA_KEY_TITLE,
											GetSongInfo)
									.putBitmap(
											RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
											bitmapCopy).apply();
						} else {
							myRemoteControlClient
									.editMetadata(true)
									.putString(
											MediaMetadataRetriever.METADATA_KEY_ALBUM,
											StationListenInfo.name)
									.putString(
											MediaMetadataRetriever.METADATA_KEY_TITLE,
											GetSongInfo)
									.putBitmap(
											RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
											null).apply();
						}
					} catch (OutOfMemoryError ex) {

					} catch (Exception ex) {

					}
				}
				// Because of this sleep, each healthy watchdog pass lasts about two seconds.
				Thread.sleep(1000);
				Log.i("thread", "STILL WORKING !!!!!");
			}

		} catch (final InterruptedException e) {
			TimeElapsed = 0;
			e.printStackTrace();
			TimeElapsed = 0;
			Log.i("thread", " KILLED !!!!!");
			stop();

		}
	}

	/**
	 * Adds one history row with the song, station name, station code and time; there is no
	 * duplicate check. Failures are logged and dropped, and the database passed in is left open.
	 */
	private void InsertDataIntoLocalDatabaseSongs(SQLiteDatabase sqLiteDatabase, final Song song) {
		try {
			ContentValues contentValues = new ContentValues();

			contentValues.put("song_name", song.Song_name);
			contentValues.put("server_name", song.Server_name);
			contentValues.put("station_code", song.Station_code);
			contentValues.put("date", song.Date + "");
			sqLiteDatabase.insert("history", null, contentValues);
			Log.i("InsertDataIntoLocalDataBase:" + song.Song_name, "SUCCCESSSSS");

		} catch (Exception e) {
			Log.i("Exception:InsertData", e.getMessage());

		}

	}

	/**
	 * Turns a station address into a playable stream URL, and stops the service when it cannot. It
	 * shows a system dialog, waits 5 s and fetches the address without following redirects. It
	 * then reads up to about 3000 characters to decide between a direct stream, an ASX list and a
	 * PLS or M3U list. onPostExecute trims the result and treats "-1" as failure.
	 */
	class AsynFileParser extends AsyncTask<String, Void, String> {

		private BufferedReader reader = null;
		int ResponseStatus;
		String OriginalUrl;

		AlertDialog dialog;

		protected void onPreExecute() {
			// The dialog is created on the main looper, where UI has to be built. A service has no
			// activity window, so the dialog uses the system alert window type.
			Thread thread_info = new Thread(new Runnable() {

				public void run() {

					Thread thread_info2 = new Thread(new Runnable() {

						public void run() {

							Handler h = new Handler(MyMediaPlayerService.this
									.getBaseContext().getMainLooper());
							h.post(new Runnable() {
								public void run() {
									dialog = new AlertDialog.Builder(
											getBaseContext())
											.setTitle("Restarting the service")
											.setMessage("Please wait...")
											.create();
									dialog.getWindow().setType(
											WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

									dialog.show();

								}
							});

						}
					});
					thread_info2.start();

				}
			});
			thread_info.start();

			Log.i("preexecute Stations 2 ", "WAIT.......");
		}

		protected String doInBackground(String... params) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			String url = params[0];
			url = url.trim();
			Log.i("FROM PARSER==>", url);
			OriginalUrl = url;
			HttpURLConnection urlConnection;
			try {
				urlConnection = (HttpURLConnection) new URL(url)
						.openConnection();
				// With redirects turned off, a 3xx reply is not 200 and ends as "-1".
				urlConnection.setInstanceFollowRedirects(false);
				urlConnection.setReadTimeout(15000);
				urlConnection
						.setRequestProperty(
								"User-Agent",
								"Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
				urlConnection.connect();
				ResponseStatus = urlConnection.getResponseCode();
				Log.i("response http", urlConnection.getResponseCode() + "");
				if (ResponseStatus != HttpURLConnection.HTTP_OK)// Connection
					throw new IOException("-1");

			} catch (MalformedURLException e) {

				return "-1";
			} catch (IOException e) {
				return "-1";

			}
			String line;
			StringBuilder sb;
			try {
				reader = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream()));
				sb = new StringBuilder();

				while ((line = reader.readLine()) != null) {

					sb.append(line + "\n");
					Log.i("FROM PARSER", line + "\n");
					// A body line reading "ICY 200 OK" means the address is the stream itself, so
					// it is returned unchanged.
					if (line.toLowerCase().trim().equals("icy 200 ok")) {
						return url.toString();
					}
					if (sb.length() > 3000) {
						// No need to parse further
						break;
					}
				}
				String Result = sb.toString().trim();
				String PLS = ".pls";
				String M3U = ".m3u";
				// Throws for a body shorter than four characters; the catch below then returns the
				// original address if the status was 200. For example, an empty 200 reply gives
				// back OriginalUrl.
				String AsxFile = (String) Result.toLowerCase().subSequence(0, 4);
				if (AsxFile.equals("<asx")) {
					line = Database.GetAsxLinks(Result);

					url = line;
					return url;
				} else if (url.toLowerCase().contains(PLS.toLowerCase())
						|| url.toLowerCase().contains(M3U.toLowerCase())) {
					// The playlist type is judged from the address, not the body: ".../live.pls"
					// goes through Database.GetHttpLinks.
					line = Database.GetHttpLinks(Result);
					url = line;
					return url;
				} else {
					// Any other address is accepted only if a second request answers 200.
					if (Database.getResponseCode(url) == HttpURLConnection.HTTP_OK) {
						return url;
					}
				}

			} catch (Exception e) {

				return (ResponseStatus == HttpURLConnection.HTTP_OK ? OriginalUrl
						: "-1");

			}
			return "-1";
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			Log.i("FROM PARSER URL 222", result);
			try {
				result = (String) result.subSequence(0, result.indexOf("\""));
				result = (String) result.subSequence(0, result.indexOf("?"));
			} catch (StringIndexOutOfBoundsException e) {

			}
			Log.i("FROM PARSER URL 2222 ====>", result);
			if (result.equals("-1")) {
				Toast.makeText(context, "Error Connection to the station",
						Toast.LENGTH_LONG).show();
				MyMediaPlayerService.this.stop();
				return;
			}
		}

	}

	/**
	 * Fetches ICY metadata for a URL. A POST through OpenHttpPOSTConnection serves as a
	 * reachability check, then IcyStreamMeta reads the stream's metadata. onPostExecute stores the
	 * full text in GetSongInfo, or "" when it is blank; on any failure it logs and GetSongInfo
	 * keeps its old value.
	 */
	protected class MetadataTask extends AsyncTask<URL, Void, IcyStreamMeta> {
		protected IcyStreamMeta streamMeta;

		@Override
		protected IcyStreamMeta doInBackground(URL... urls) {

			try {
				if (MyMediaPlayerService.this.OpenHttpPOSTConnection(urls[0]
						.toString()) == null) {
					throw new Exception("Error network");
				}
				streamMeta = new IcyStreamMeta(urls[0]);
				if (streamMeta == null) {
					throw new Exception("Error in connection");
				}
				streamMeta.refreshMeta();

			} catch (IOException e) {
				Log.e(MetadataTask.class.toString(), e.getMessage());

			} catch (Exception ex) {
				Log.i("ExceptionDoinBackground", ex.getLocalizedMessage());
			}

			return streamMeta;
		}

		@Override
		protected void onPostExecute(IcyStreamMeta result) {
			try {
				if (streamMeta.GetFullData().trim() == "") {

					Log.e("SONG TITLE", "EMPTY");
					GetSongInfo = "";
				} else {
					GetSongInfo = streamMeta.GetFullData();
					Log.i("OnposteexecuteXXXX", streamMeta.GetFullData());
				}
			} catch (IOException e) {
				Log.e(MetadataTask.class.toString(), e.getMessage());

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * GETs URL and returns the body stream, or null on any failure. Each call sets the JVM-wide
	 * http.agent property, which also changes the default User-Agent for later HttpURLConnection
	 * requests in the process.
	 */
	public static InputStream OpenHttpGETConnection(String URL) {
		InputStream inputStream = null;
		try {
			Log.e("OpenHttpGETConnection", "Started");

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					CONNECTION_TIMEOUT);
			System.setProperty("http.agent",
					"Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(URL);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			httpResponse.setParams(httpParams);
			inputStream = httpResponse.getEntity().getContent();
			if (inputStream == null) {
				throw new Exception("OpenHttpGETConnection:Network is down");
			}
		} catch (ConnectTimeoutException e) {
			Log.e("InputStream", "Error connection timeout");
		} catch (Exception e) {
			Log.e("InputStream", "Exception");
		}

		return inputStream;

	}

	/**
	 * Downloads and decodes an image. inSampleSize 2 halves both sides, so a 600x600 image decodes
	 * to 300x300 using a quarter of the memory. Returns null when the network, the decoding or
	 * memory fails.
	 */
	private Bitmap DownloadImage(String URL) {
		Bitmap bitmap = null;
		try {
			Log.e("DownloadImage", "Started");
			InputStream in = OpenHttpGETConnection(URL);
			if (in == null) {
				throw new Exception("DownloadImage:Network is down");
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			Log.e("DownloadImage", "ERRRRRRROR");
		}
		return bitmap;
	}

	/**
	 * Fetches the first URL it is given. A null result passes to ExecuteGoogleImageHandler; a
	 * bitmap becomes ArtCover and the tag bytes and is broadcast to both receivers.
	 */
	private class CoverAlbum extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... url) {

			Log.e("doInBackground StationLogo", url[0]);
			return DownloadImage(url[0]);
		}

		protected void onPreExecute() {
			Log.i("preexecute DownloadStationLogo", "WAIT.......");
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.i("onProgressUpdate", values + "");
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);

			if (result == null) {

				ExecuteGoogleImageHandler();

			} else {
				Log.e("SENDING....", "ArtCover");
				// ScaleBitmap returns its argument, so ArtCover and the broadcast bitmap are the
				// same object.
				ArtCover = ScaleBitmap(result);
				ImagebyteArray = Database.Bitmap2Array(ArtCover);
				Intent intent_braodcast = new Intent();
				intent_braodcast.setAction(MY_ACTION);
				intent_braodcast.putExtra("ArtCover", result);
				sendBroadcast(intent_braodcast);

				Intent intent_braodcast2 = new Intent();
				intent_braodcast2.setAction(MY_ACTION2);
				intent_braodcast2.putExtra("ArtCover", result);
				sendBroadcast(intent_braodcast2);

			}
			Log.i("onPostExecute", "Downloadig Done");

		}

	}

	/**
	 * Second step of the cover chain. onPreExecute resets the tag state; doInBackground stores the
	 * JSON in the shared jObj field, and onPostExecute reads it from there. It takes the album
	 * title, the last image URL under track.album.image, and the wiki text when that is over 10
	 * characters. A missing URL, one containing "noimage", or any parse error passes the lookup on
	 * to ExecuteGoogleImageHandler.
	 */
	private class DownloadImageFromLastFM2 extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {

			InitIdTagInfo();

			Log.e("preexecute", "WAIT.......");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				Log.e("doInBackground", "Working");
				jObj = Database.getJsonFromLastFM(params[0]);
			} catch (Exception e) {

				return null;
			}
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {

				JSONObject Tracks = jObj.getJSONObject("track");
				JSONObject Albums = Tracks.getJSONObject("album");
				AlbumName = Albums.getString("title");

				JSONArray Images_array = Albums.getJSONArray("image");

				String CoverImage = null;
				// The loop overwrites CoverImage on every entry, so the last entry is used; with
				// four sizes listed, the fourth one wins.
				for (int i = 0; i < Images_array.length(); i++) {
					CoverImage = Images_array.getJSONObject(i).getString("#text");
					Log.e("CoverImage", "GetCoverImageUrl(LFM):" + CoverImage);
				}

				try {
					JSONObject Wiki = Tracks.getJSONObject("wiki");
					WikiContent = Wiki.getString("content");

					// Wiki text of 10 characters or fewer is not sent, though it stays in
					// WikiContent.
					if (WikiContent.length() > 10) {
						SendBroadCastData(WikiContent, "WikiContent");
					}
					SendBroadCastData(AlbumName, "AlbumName");
					Log.e("WikiContent", WikiContent);
				} catch (Exception ex) {

				}

				Log.e("USED CoverImage", CoverImage);
				final String ArtWorkUrl = CoverImage;

				if (ArtWorkUrl == null || ArtWorkUrl.isEmpty()
						|| ArtWorkUrl.toLowerCase().contains("noimage")) {

					ExecuteGoogleImageHandler();

				} else {
					// The image fetch runs on a new thread.
					new Thread(new Runnable() {

						public void run() {
							GetCoverAlbum_try2(ArtWorkUrl);

						}
					}).start();
				}
			}

			catch (Exception e) {
				Log.e("Excemption", "eRRRRRRRRRRRRROR");
				ExecuteGoogleImageHandler();
			}

		}

	}

	/**
	 * Starts DownloadImageFromLastFM2 on the main looper and arms a 30 s guard. The 2 s sleep also
	 * runs on the main looper, holding that thread before the task starts. The task runs only
	 * while isPlaying is set. After 30 s, a task still RUNNING is cancelled and
	 * ExecuteGoogleImageHandler takes over; a task never started stays PENDING, so the guard then
	 * does nothing.
	 */
	private void ExecuteLastFMHandler() {

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			public void run() {

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				downloadImageFromLastFM2 = new DownloadImageFromLastFM2();

				if (isPlaying) {
					// The title is passed through Database.RemoveSomeText, and &, ' and * become
					// spaces, before the lookup.
					String CleanSongInfo = Database
							.RemoveSomeText(GetSongInfo)
							.replace("&", " ")
							.replace("'", " ").replace("*", " ");

					downloadImageFromLastFM2.execute(CleanSongInfo);
				}

			}
		});

		Handler handler2 = new Handler(Looper.getMainLooper());
		handler2.postDelayed(new Runnable() {
			public synchronized void run() {

				if (downloadImageFromLastFM2.getStatus() == AsyncTask.Status.RUNNING) {

					downloadImageFromLastFM2.cancel(true);
					Log.e("Cancelled", "LastFM concelled");
					ExecuteGoogleImageHandler();

				}
			}
		}, 30000);

	}

	/**
	 * Runs DownloadCoverFromGoogleImage on a new thread with the current title, &, ' and *
	 * replaced by spaces. This is the last step of the chain; nothing follows it.
	 */
	private void ExecuteGoogleImageHandler() {

		new Thread(new Runnable() {

			public void run() {

				Database.RemoveSomeText(GetSongInfo);
				String CleanSongInfo = GetSongInfo
						.replace("&", " ")
						.replace("'", " ").replace("*", " ");
				DownloadCoverFromGoogleImage(CleanSongInfo);
			}
		}).start();

	}

	/**
	 * First step of the cover chain, run on a new thread. By the end of the 2 s wait, the
	 * InitIdTagInfo reset in playerMetadata has normally run; the cleaned title then goes to
	 * DownloadCoverFromItunes.
	 */
	private void ExecuteItunesImageHandler() {

		new Thread(new Runnable() {

			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				String CleanSongInfo = Database.RemoveSomeText(GetSongInfo)
						.replace("&", " ")
						.replace("'", " ").replace("*", " ");

				DownloadCoverFromItunes(CleanSongInfo);

			}
		}).start();

	}

	/**
	 * Fetches the artist page at Url and returns the HTML of its "p.extra" elements if that is
	 * over 10 characters, otherwise "". The region in the path follows the app language: a
	 * language string such as "fr_FR" gives "fr", so "/us/" becomes "/fr/". Any failure returns
	 * "", and a failed language step keeps the "/us/" path.
	 */
	private synchronized String GetArtistInfoFromItunes(String Url) {
		String LangSystem = "us";
		try {
			LangSystem = Database.GetCurrentAvailableLanguage();
			LangSystem = LangSystem.substring(3, 5).toLowerCase();
			Url = Url.replace("/us/", "/" + LangSystem + "/");
		} catch (Exception e) {

		}

		String ArtistInfo = "";
		Log.i("LyricsLinks", "getLyricsText:START " + Url + " " + LangSystem);

		try {

			Document doc = Jsoup
					.connect(Url)
					.userAgent(
							"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.referrer("http://www.google.com/search?q=itunes+"
							+ GetSongInfo).get();
			Log.i("LyricsLinks", "getLyricsText:" + doc.html());
			Elements textLyrics = doc.select("p.extra");

			ArtistInfo = textLyrics.html();

			Log.i("GetArtistInfoFromItunes", "GetCoverImageUrl(info):"
					+ ArtistInfo);
			ArtistInfo = !ArtistInfo.isEmpty() && ArtistInfo.length() > 10 ? ArtistInfo
					: "";
			return ArtistInfo;

		} catch (IOException e) {

		} catch (Exception ex) {

		}
		Log.i("GetArtistInfoFromItunes", "GetCoverImageUrl(info):"
				+ ArtistInfo);
		return ArtistInfo;
	}

	/**
	 * Asks Database.getJsonItunes about the title and uses only the first result: its artwork URL,
	 * album, artist page and track page. With a result and isPlaying set, it fetches the enlarged
	 * artwork through GetCoverAlbum and reads the artist text on a new thread. No result, a null
	 * reply or a parse error moves on to ExecuteLastFMHandler while playing.
	 */
	private synchronized void DownloadCoverFromItunes(String TrackName) {
		try {
			Log.e("DownloadCoverFromItunes++", "DownloadCoverFromItunes:"
					+ TrackName);
			jObj = Database.getJsonItunes(TrackName);
		} catch (Exception ex) {
			Log.e("DownloadCoverFromItunes", "ERROR 1");
			jObj = null;
		}

		if (jObj == null) {
		}
		try {
			JSONArray Images_array = jObj.getJSONArray("results");
			int ImageCount = 0;
			String ArtistUrl = "";

			// only the first result is used
			for (int i = 0; i < Images_array.length(); i++) {
				JSONObject jsonSingleImage = Images_array.getJSONObject(i);
				String CoverImage;

				CoverImage = jsonSingleImage.getString("artworkUrl100");
				AlbumName = jsonSingleImage.getString("collectionName");
				ArtistUrl = jsonSingleImage.getString("artistViewUrl");
				WikiBuyTrack = jsonSingleImage.getString("trackViewUrl");
				Log.e("GetCoverImageUrl", "GetCoverImageUrl:CoverImage:"
						+ CoverImage + "\n" + AlbumName + "\n" + ArtistUrl
						+ "\n" + WikiBuyTrack);
				GetCoverImageUrl[ImageCount++] = CoverImage;
				break;
			}

			if (!AlbumName.isEmpty()) {
				SendBroadCastData(AlbumName, "AlbumName");
			}
			Log.e("GetCoverImageUrl", "GetCoverImageUrl:ITINES:"
					+ GetCoverImageUrl[0]);

			if (ImageCount > 0 && isPlaying) {

				// Rewrites the size in the URL, so ".../100x100.jpg" becomes ".../300x300.jpg".
				GetCoverImageUrl[0] = GetCoverImageUrl[0].replace("100x100",
						"300x300");
				Log.e("GetCoverImageUrl", "GetCoverImageUrl:ITINES(up):"
						+ GetCoverImageUrl[0]);
				GetCoverAlbum(GetCoverImageUrl[0]);

				final String FinalArtistUrl = ArtistUrl;

				new Thread(new Runnable() {

					public void run() {
						WikiContent = GetArtistInfoFromItunes(FinalArtistUrl);
						if (!WikiContent.isEmpty()) {
							SendBroadCastData(WikiContent, "WikiContent");
						}
					}
				}).start();

			} else {

				if (isPlaying) {
					ExecuteLastFMHandler();
				}
			}
		} catch (Exception ex) {
			Log.e("DownloadCoverFromItunes", "ERROR 2" + ex.getMessage());

			if (isPlaying) {
				ExecuteLastFMHandler();
			}
		}

	}

	private synchronized void DownloadCoverFromGoogleImage(
			final String TrackName) {

		try {
			Log.e("DownloadCoverFromGoogleImage++", "Working");
			jObj = Database.getJsonGoogleImage(TrackName);
		} catch (Exception ex) {
			Log.e("DownloadCoverFromGoogleImage", "ERROR 1");
			jObj = null;
		}

		try {
			JSONArray Images_array = jObj.getJSONObject("responseData")
					.getJSONArray("results");
			int ImageCount = 0;
			for (int i = 0; i < Images_array.length(); i++) {

				String CoverImage;

				CoverImage = Images_array.getJSONObject(i).getString("url");

				int StartFrom = CoverImage.lastIndexOf(".");
				String FileExtension = CoverImage.substring(StartFrom,
						CoverImage.length());
				Log.i("Splitted:", FileExtension);
				if (!Database.CheckSpecialChar(FileExtension)) {
					GetCoverImageUrl[ImageCount++] = CoverImage;
					Log.e("onPostExecute adding", CoverImage);
				}

			}
			Log.e("GetCoverImageUrl", GetCoverImageUrl[0]);
			if (ImageCount > 0 && isPlaying) {
				GetCoverAlbum_try2(GetCoverImageUrl[0]);

			}
		} catch (Exception ex) {
			Log.e("DownloadCoverFromGoogleImage", "ERROR 2");
		}
	}

	/**
	 * Stores the cover for a title only when Database.ArtworkBookmarkExist finds none. The check
	 * uses the title as given, while the stored name has ' replaced by a space.
	 */
	private void UpdateArtWorkBookmark(final String song_name,
			final Bitmap Artwork) {

		if (!Database.ArtworkBookmarkExist(context, song_name)) {

			String Songname_Cleaned = song_name;
			try {
				Songname_Cleaned = song_name.replace("'", " ");
			} catch (Exception ex) {

			}
			Database.UpdateArtWorkStation(context, Songname_Cleaned, Artwork);
		}
	}

	/**
	 * Fetches the cover URL with AQuery after clearing its cache. A null bitmap starts
	 * ExecuteLastFMHandler and also clears the lock-screen art through the else branch. A bitmap
	 * while playing goes to the lock screen, ArtCover, the tag bytes, both receivers and the
	 * artwork bookmark, and the notification is rebuilt with the Record action shown on or off.
	 */
	private void GetCoverAlbum(String URL) {
		try {
			Log.i("GetCoverAlbum0", "GetCoverAlbum:" + URL);
			AQUtility.cleanCacheAsync(getApplicationContext());
			AQuery aq = new AQuery(MyMediaPlayerService.this);
			ArtCoverUrl = URL;
			aq.ajax(URL, Bitmap.class, 0, new AjaxCallback<Bitmap>() {
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status) {
					super.callback(url, bitmap, status);

					if (bitmap == null) {
						Log.i("GetCoverAlbum0", "GetCoverAlbum:(NULL)");
						ExecuteLastFMHandler();
					}
					if (bitmap != null && isPlaying) {

						Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), true);
						myRemoteControlClient
								.editMetadata(true)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_ALBUM,
										StationListenInfo.name)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_TITLE,
										GetSongInfo)
								.putBitmap(
										RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
										bitmapCopy)


								.apply();

						ArtCover = ScaleBitmap(bitmap);
						ImagebyteArray = Database.Bitmap2Array(bitmap);
						Intent intent_braodcast = new Intent();
						intent_braodcast.setAction(MY_ACTION);
						intent_braodcast.putExtra("ArtCover", bitmap);
						intent_braodcast.putExtra("ArtCoverUrl",
								ArtCoverUrl);
						sendBroadcast(intent_braodcast);

						Intent intent_braodcast2 = new Intent();
						intent_braodcast2.setAction(MY_ACTION2);

						intent_braodcast2.putExtra("ArtCover", bitmap);

						sendBroadcast(intent_braodcast2);
						// Android's default charset is UTF-8, so this decodes back to a string
						// equal to CurrentSongTitle.
						String SongBookMark = new String(CurrentSongTitle.getBytes(),Charset.forName("UTF-8"));

						UpdateArtWorkBookmark(SongBookMark, ArtCover);

						Intent intent5 = new Intent(MyMediaPlayerService.this.getBaseContext(),StationListenActivity.class);
						intent5.putExtra("url", url);
						intent5.putExtra("StationListenInfo",StationListenInfo);
						PendingIntent pi = PendingIntent.getActivity(MyMediaPlayerService.this.getBaseContext(), 0, intent5,Intent.FLAG_ACTIVITY_NEW_TASK);

						Intent switchIntent = new Intent("com.example.test.ACTION_PLAY");
						switchIntent.putExtra(START_PLAY, true);
						switchIntent.putExtra("url", url);
						switchIntent.putExtra("StationListenInfo",StationListenInfo);

						Intent switchIntent_Record = new Intent(
								"com.example.test.ACTION_RECORD");

						PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 100, switchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent pendingSwitchIntent_Record = PendingIntent.getBroadcast(context, 100,switchIntent_Record,PendingIntent.FLAG_UPDATE_CURRENT);
						if (Recording) {
							Log.w("record", "on");
							mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.cloud_radio).setLargeIcon(ArtCover != null ? ArtCover: StationListenInfo.StationLogo == null ? DefaultLogo: StationListenInfo.StationLogo).setContentTitle(StationListenInfo.name).setContentText(GetSongInfo.isEmpty() ? MyMediaPlayerService.this.getResources().getString(R.string.MyMediaPlayerService_Playing): GetSongInfo).setContentIntent(pi).addAction(R.drawable.pause_black,getResources().getString(R.string.MyMediaPlayerService_Stop),pendingSwitchIntent).addAction(R.drawable.record_on,getResources().getString(R.string.MyMediaPlayerService_Recording),pendingSwitchIntent_Record)
									.setWhen(0).setOnlyAlertOnce(true);

							mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notification = mBuilder.build();
							notification.flags = Notification.FLAG_NO_CLEAR;
							mNotificationManager.notify(1, notification);
						} else {
							Log.w("record", "off");
							mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.cloud_radio).setLargeIcon(ArtCover != null ? ArtCover: StationListenInfo.StationLogo == null ? DefaultLogo: StationListenInfo.StationLogo).setContentTitle(StationListenInfo.name).setContentText(GetSongInfo.isEmpty() ? MyMediaPlayerService.this.getResources().getString(R.string.MyMediaPlayerService_Playing): GetSongInfo).setContentIntent(pi).addAction(R.drawable.pause_black,getResources().getString(R.string.MyMediaPlayerService_Stop),pendingSwitchIntent).addAction(R.drawable.record_off,getResources().getString(R.string.MyMediaPlayerService_Record),pendingSwitchIntent_Record).setWhen(0).setOnlyAlertOnce(true);

							mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notification = mBuilder.build();
							notification.flags = Notification.FLAG_NO_CLEAR;
							mNotificationManager.notify(1, notification);
						}
					} else {

						myRemoteControlClient
								.editMetadata(true)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_ALBUM,
										StationListenInfo.name)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_TITLE,
										GetSongInfo)
								.putBitmap(
										RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
										null).apply();

					}
				}

			});
		} catch (Exception ex) {
			Log.i("getcover", "coverEx:" + ex.getMessage());
		}
	}

	/**
	 * Works like GetCoverAlbum, but a null bitmap has no fallback: the lock-screen art is cleared
	 * and the chain ends. Called by the DownloadImageFromLastFM2 and image-search steps.
	 */
	private void GetCoverAlbum_try2(String URL) {
		try {
			Log.i("GetCoverAlbum0", "GetCoverAlbum(try2):" + URL);
			AQUtility.cleanCacheAsync(getApplicationContext());
			AQuery aq = new AQuery(MyMediaPlayerService.this);
			ArtCoverUrl = URL;
			aq.ajax(URL, Bitmap.class, 0, new AjaxCallback<Bitmap>() {
				@Override
				public void callback(String url, Bitmap bitmap, AjaxStatus status) {
					super.callback(url, bitmap, status);
					if (bitmap != null && isPlaying) {

						Bitmap bitmapCopy = bitmap.copy(bitmap.getConfig(), true);

						myRemoteControlClient
								.editMetadata(true)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_ALBUM,
										StationListenInfo.name)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_TITLE,
										GetSongInfo)


								.putBitmap(
										RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
										bitmapCopy).apply();

						ArtCover = ScaleBitmap(bitmap);
						ImagebyteArray = Database.Bitmap2Array(bitmap);
						Intent intent_braodcast = new Intent();
						intent_braodcast.setAction(MY_ACTION);
						intent_braodcast.putExtra("ArtCover", bitmap);
						intent_braodcast.putExtra("ArtCoverUrl",
								ArtCoverUrl);
						sendBroadcast(intent_braodcast);


						Intent intent_braodcast2 = new Intent();
						intent_braodcast2.setAction(MY_ACTION2);

						intent_braodcast2.putExtra("ArtCover", bitmap);

						sendBroadcast(intent_braodcast2);
						String SongBookMark = new String(CurrentSongTitle.getBytes(),Charset.forName("UTF-8"));

						UpdateArtWorkBookmark(SongBookMark, ArtCover);

						Intent intent5 = new Intent(MyMediaPlayerService.this.getBaseContext(),StationListenActivity.class);
						intent5.putExtra("url", url);
						intent5.putExtra("StationListenInfo",StationListenInfo);
						PendingIntent pi = PendingIntent.getActivity(MyMediaPlayerService.this.getBaseContext(), 0, intent5,Intent.FLAG_ACTIVITY_NEW_TASK);

						Intent switchIntent = new Intent("com.example.test.ACTION_PLAY");
						switchIntent.putExtra(START_PLAY, true);
						switchIntent.putExtra("url", url);
						switchIntent.putExtra("StationListenInfo",StationListenInfo);

						Intent switchIntent_Record = new Intent(
								"com.example.test.ACTION_RECORD");

						PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 100, switchIntent,PendingIntent.FLAG_UPDATE_CURRENT);
						PendingIntent pendingSwitchIntent_Record = PendingIntent.getBroadcast(context, 100,switchIntent_Record,PendingIntent.FLAG_UPDATE_CURRENT);

						if (Recording) {
							Log.w("record", "on");
							mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.cloud_radio).setLargeIcon(ArtCover != null ? ArtCover: StationListenInfo.StationLogo == null ? DefaultLogo: StationListenInfo.StationLogo).setContentTitle(StationListenInfo.name).setContentText(GetSongInfo.isEmpty() ? MyMediaPlayerService.this.getResources().getString(R.string.MyMediaPlayerService_Playing): GetSongInfo).setContentIntent(pi).addAction(R.drawable.pause_black,getResources().getString(R.string.MyMediaPlayerService_Stop),pendingSwitchIntent).addAction(R.drawable.record_on,getResources().getString(R.string.MyMediaPlayerService_Recording),pendingSwitchIntent_Record)
									.setWhen(0).setOnlyAlertOnce(true);

							mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notification = mBuilder.build();
							notification.flags = Notification.FLAG_NO_CLEAR;
							mNotificationManager.notify(1, notification);
						} else {
							Log.w("record", "off");

							mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.cloud_radio).setLargeIcon(ArtCover != null ? ArtCover: StationListenInfo.StationLogo == null ? DefaultLogo: StationListenInfo.StationLogo).setContentTitle(StationListenInfo.name).setContentText(GetSongInfo.isEmpty() ? MyMediaPlayerService.this.getResources().getString(R.string.MyMediaPlayerService_Playing): GetSongInfo).setContentIntent(pi).addAction(R.drawable.pause_black,getResources().getString(R.string.MyMediaPlayerService_Stop),pendingSwitchIntent).addAction(R.drawable.record_off,getResources().getString(R.string.MyMediaPlayerService_Record),pendingSwitchIntent_Record).setWhen(0).setOnlyAlertOnce(true);

							mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							notification = mBuilder.build();
							notification.flags = Notification.FLAG_NO_CLEAR;
							mNotificationManager.notify(1, notification);
						}
					} else {

						myRemoteControlClient
								.editMetadata(true)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_ALBUM,
										StationListenInfo.name)
								.putString(
										MediaMetadataRetriever.METADATA_KEY_TITLE,
										GetSongInfo)
								.putBitmap(
										RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
										null).apply();
					}
				}

			});
		} catch (Exception ex) {
			Log.i("getcover", "coverEx:" + ex.getMessage());
		}
	}

	/**
	 * Returns bmp itself; the PNG compression writes only into a local stream. A null bmp comes
	 * back as null.
	 */
	private Bitmap ScaleBitmap(Bitmap bmp) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

		} catch (Exception ex) {
		}
		return bmp;
	}

	/**
	 * Image-search task. It waits 3 s in onPreExecute, which runs on the thread that calls
	 * execute, then fetches JSON into the shared jObj. Up to five URLs with an accepted extension
	 * are passed to CoverAlbum. Its own GetCoverImageUrl hides the service's array of the same
	 * name.
	 */
	class DownloadImageFromGoogle extends AsyncTask<String, Void, JSONObject> {

		String[] GetCoverImageUrl = new String[5];

		@Override
		protected void onPreExecute() {

			try {
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			Log.i("preexecute", "DownloadImageFromGoogle WAIT.......");
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				Log.i("doInBackground", "DownloadImageFromGoogle Working");
				jObj = Database.getJsonGoogleImage(params[0]);
			} catch (Exception e) {

				return null;
			}
			return jObj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				JSONArray Images_array = jObj.getJSONObject("responseData")
						.getJSONArray("results");
				int ImageCount = 0;
				for (int i = 0; i < Images_array.length(); i++) {
					String CoverImage;

					CoverImage = Images_array.getJSONObject(i).getString("url");

					int StartFrom = CoverImage.lastIndexOf(".");
					String FileExtension = CoverImage.substring(StartFrom,
							CoverImage.length());
					Log.i("Splitted:", FileExtension);
					if (!Database.CheckSpecialChar(FileExtension)) {
						GetCoverImageUrl[ImageCount++] = CoverImage;
						Log.i("onPostExecute adding", CoverImage);
					}
				}
				if (ImageCount > 0) {
					// The whole array is passed, but CoverAlbum reads only its first element.
					new CoverAlbum().execute(GetCoverImageUrl);
				}
			} catch (Exception ex) {

			}
		}

	}

}
