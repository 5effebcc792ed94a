/*
 * Prepares and launches playback of one radio station. The constructor runs on the caller's
 * thread: it takes a wake lock, stops any running players, stores the station in a static field
 * shared with PlayerService, saves it as the last station and starts an asynchronous logo
 * download. run() then resolves the playable URL, which can block on a network request, and
 * records the station in the recent list. It then posts to the main looper a choice between the
 * Chromecast service, the player service or an error toast. The wake lock taken in the constructor
 * is released at the end of run().
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.JaltaVik.cloudradio.Ads.AdsHelper;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.services.ChromeCastService;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.cast.framework.CastContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Thread class (Runnable interface) to start playing a track
 */
public class StartPlayerThread implements Runnable
{
    /**
     * Kept for the object's lifetime and used for broadcasts, preferences, toasts and service
     * starts, including from the posted main-thread runnable.
     */
    Context context;
    /**
     * Broadcast action names; EventConnecting sends one intent for each, with the same extras.
     */
    public  static final String       MY_ACTION = "IcyData";
    public  static final String       MY_ACTION2 = "FooterIcyData";
    /**
     * Static, so every instance shares it and the latest constructor call overwrites it; the logo
     * callback relies on this to detect a newer station.
     */
    static Station StationListenInfo;

    /**
     * Value assumed for the wifi-only preference when nothing is stored, meaning the restriction
     * is off.
     */
    public static final String DefaultWifiEnabled="0";

    StationSqlHelper stationSqlHelper;
    SQLiteDatabase sqLiteDatabase;
    AdsHelper adsHelper;

    /**
     * Below API 23 overlay permission is granted at install time, so only newer devices are
     * actually checked.
     */
    private boolean isFoatingPermissionGranted(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (Settings.canDrawOverlays(context))
            {
                Log.v("SettingDialog", "Permission is granted");
                return true;
            }
            else
            {
                Log.v("SettingDialog", "Permission is revoked");
                return false;
            }
        }
        else
        {
            Log.v("SettingDialog", "Permission is granted");
            return true;
        }
    }

    /**
     * Only writes when permission is missing, forcing the stored floating-icon flag to "0"; when
     * permission is granted the stored value is left as it is.
     */
    private void CheckFloatingIconSetting(Context context)
    {
        if (!isFoatingPermissionGranted(context))
        {
            SharedPreferences settings = context.getSharedPreferences("Setting_floating_icon", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            String ISFLOATINGENABLED="0";
            editor.putString("isFloatingEnabled", ISFLOATINGENABLED);
            editor.apply();
        }
    }

    /**
     * Order matters: the old players are stopped and the static station is replaced before
     * PlayerService fields are set from it.
     */
    public StartPlayerThread(Context context,Station StationListenInfo)
    {
        // Held for at most two minutes, or until run() calls lockOff.
        StaticWakeLock.lockOn(context);
        if (PlayerService.radioPlayer!=null)
        {
            PlayerService.radioPlayer.stop();
            PlayerService.isPlaying=false;
        }
        Database.InitDatabaseErrors(context);
        if (LocalPlayerService.exoPlayer!=null)
        {
            ILocalPlayerServiceUtil.Stop();
            LocalPlayerService.hasStopped=true;
        }
        CheckFloatingIconSetting(context);
        StartPlayerThread.StationListenInfo=StationListenInfo;
        this.context = context;
        stationSqlHelper=new StationSqlHelper(this.context);
        // Kept open for InsertRecentStation in run().
        sqLiteDatabase=stationSqlHelper.getWritableDatabase();
        Database.SaveLastStation(this.context,StationListenInfo);
        Handler handler = new Handler(this.context.getMainLooper());
        try
        {
            PlayerService.StationListenInfo= StartPlayerThread.StationListenInfo;
            PlayerService.currentStationName = StartPlayerThread.StationListenInfo.name;

            // Captured so the asynchronous callback can tell whether it still belongs to the
            // current request.
            final Station requestedStation = StationListenInfo;
            //load the bitmap logoImage in a new thread
            Glide.with(this.context).asBitmap().load(StartPlayerThread.StationListenInfo.logo).into(new SimpleTarget<Bitmap>(250, 250)
            {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition)
                {
                    // Reference comparison: if another StartPlayerThread was built before this
                    // logo arrived, the result is dropped so it cannot overwrite the newer
                    // station's logo or saved record.
                    if (StartPlayerThread.StationListenInfo != requestedStation)
                    {
                        return;
                    }
                    //logoImage
                    PlayerService.BitmapLogo = resource;
                    // The bitmap is stored as Base64 in logo64, and the last station is saved
                    // again so the saved record now carries the logo.
                    byte[] logoBytes = Database.Bitmap2Array(resource);
                    Log.i("decodedString1", logoBytes+ " "+ (resource==null));
                    String logo64 = Base64.encodeToString(logoBytes, Base64.DEFAULT);
                    StartPlayerThread.StationListenInfo.logo64=logo64;
                    Database.SaveLastStation(StartPlayerThread.this.context,StartPlayerThread.StationListenInfo);
                }
            });
        }
        catch (Exception e) {
        }
        // Adds one to the interstitial counter for each started station.
        adsHelper=new AdsHelper(context);
        adsHelper.incAdsValueForInterstitial(context,AdsHelper.GetAdsValue(context)+1);
    }
    /**
     * Sends two broadcasts, MY_ACTION2 and MY_ACTION, each with CODEPLAYER "0" and the localized
     * "connecting" text as DATAPASSED.
     */
    private void EventConnecting()
    {
        PlayerService.currentStationName = StartPlayerThread.StationListenInfo.name;
        Intent footerIntent = new Intent();
        footerIntent.setAction(MY_ACTION2);
        footerIntent.putExtra("CODEPLAYER","0");
        String myTitle=context.getString(R.string.MyMediaPlayerService_Connecting);
        footerIntent.putExtra("DATAPASSED", myTitle);
        this.context.sendBroadcast(footerIntent);
        Intent intent = new Intent();
        intent.setAction(MY_ACTION);
        intent.putExtra("CODEPLAYER","0");
        String myTitle2=context.getString(R.string.MyMediaPlayerService_Connecting);
        intent.putExtra("DATAPASSED", myTitle2);
        this.context.sendBroadcast(intent);
    }

    /**
     * Both timeouts are in seconds, and each call builds a new client.
     */
    public OkHttpClient newHttpClient(int connectTimeout,int readTimeout)
    {
        return new OkHttpClient().newBuilder().connectTimeout(connectTimeout,TimeUnit.SECONDS).readTimeout(readTimeout,TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns the URL to play; newStationUrlParam starts as the input, so every failure path
     * returns the URL unchanged. It reads only the start of the response, uses ASX or playlist
     * parsing when they match, and otherwise leaves the URL as it is.
     */
    private synchronized String ParseStreamUrl(String StationMyUrlParam)
    {
        BufferedReader reader = null;
        Log.i("Starting ","File PArser");
        String MyPlayingIcyParam = StationMyUrlParam;
        String newStationUrlParam = StationMyUrlParam;
        Log.i("File PArser OLD ",newStationUrlParam);
        try
        {
            // Fetch the stream / playlist content
            OkHttpClient client = newHttpClient(15,15);

            Request request = new Request.Builder()
                    .url(MyPlayingIcyParam)
                    .build();
            Response response = client.newCall(request).execute();
            InputStream inputStream = response.body().byteStream();
            reader = new BufferedReader(new InputStreamReader(inputStream));
            Log.w("reader", reader.toString());
            StringBuilder buffer = new StringBuilder();
            String nextLine = "";
            // The limit is checked after each appended line, so the buffer can pass 500 characters
            // by up to one line before the loop stops.
            int max_nbtye = 500; // we shouldn't need to read more than 500 characters
            // Read the text returned by the HTTP server
            while ((nextLine = reader.readLine()) != null)
            {
                buffer.append(nextLine + "\n");
                Log.i("FROM PARSER LINE",nextLine + "\n");
                if (nextLine.toLowerCase().trim().equals("icy 200 ok")) {
                }
                // If we read beyond the max number of characters we stop here
                if (buffer.length() > max_nbtye) {
                    break;
                }
            }
            reader.close();
            String content = buffer.toString().trim();
            Log.i("RESULT",content);
            // Content shorter than four characters makes subSequence throw; the catch below then
            // leaves the original URL as the result.
            String contenttaglow = content.toLowerCase().subSequence(0, 4).toString();
            // Check Asx
            if (contenttaglow.equals("<asx"))
            {
                newStationUrlParam = Database.GetAsxLinks(content);
            }
            // Check Pls / m3u / wmx
            else if (MyPlayingIcyParam.toLowerCase().contains(".pls".toLowerCase()) || MyPlayingIcyParam.toLowerCase().contains(".m3u".toLowerCase()) || MyPlayingIcyParam.toLowerCase().contains(".wmx".toLowerCase()))
            {
                newStationUrlParam = Database.GetHttpLinks(content);
            }
            // Check online status (just for shoutcast / icy streams)
            else
            {
                // Whether the stream is online or not, the URL returned is the input, since
                // newStationUrlParam was never changed on this branch.
                Boolean OnlineStatus = Database.OnLineStatus(MyPlayingIcyParam);
                if (!OnlineStatus)
                    return MyPlayingIcyParam;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e("Exception", "Cancled ");
        }
        finally
        {
            // Also closes the reader when an exception occurred before the close inside the try
            // block.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception ignored)
                {
                }
            }
        }
        Log.e("Exception", "" + newStationUrlParam);
        return newStationUrlParam;
    }

    /**
     * True only when a current cast session exists and has a remote media client; any exception
     * yields false.
     */
    public boolean CheckChromeCastConnected()
    {
        try
        {
            if (CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession()!=null&&CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    //no network is -1, unmetered 0, metered 1
    private  int CheckConnectivity()
    {
        // Also stays -1 when the network is up but the connection type is neither NOT_METERED nor
        // METERED, or when a check throws.
        int result=-1;
        try
        {
            ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected =Database.isNetworkAvailable(cm);
            if(!isConnected)
            {
                return result;
            }
            if (ConnectivityChecker.getCurrentConnectionType(context) == ConnectivityChecker.ConnectionType.NOT_METERED)
            {
                result= 0;
            }
            else if (ConnectivityChecker.getCurrentConnectionType(context)== ConnectivityChecker.ConnectionType.METERED)
            {
                result= 1;
            }
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Only the stored string "1" enables wifi-only mode; a missing value falls back to
     * DefaultWifiEnabled.
     */
    private boolean WifiEnabled()
    {
        SharedPreferences settings = context.getSharedPreferences("Setting_wifi_only", Context.MODE_PRIVATE);
        String WifiEnabled=settings.getString("IsWiFiOnlyEnabled", DefaultWifiEnabled);
        Log.i("GetWifiMode",WifiEnabled);
        return WifiEnabled.equals("1");
    }

    @Override
    public synchronized void run() {
        try
        {
            Intent MediaServiceIntent = new Intent(context, PlayerService.class);
            MediaServiceIntent.setAction("com.msoft.cloudradio.player.ACTION_PLAY");
            MediaServiceIntent.putExtra("StationListenInfo", StartPlayerThread.StationListenInfo);
            PlayerService.status="PlaybackStatus_LOADING";
            PlayerService.currentStationURL = StartPlayerThread.StationListenInfo.listen_url;
            String newStationUrl=StartPlayerThread.StationListenInfo.listen_url;
            Log.i("File PArser is_direct ",StartPlayerThread.StationListenInfo.is_direct);
            // HLS URLs and stations flagged direct ("1") are used as given; other stations go
            // through ParseStreamUrl, which may block for up to the 15-second timeouts.
            if(!StartPlayerThread.StationListenInfo.media_type.toLowerCase().equals("hls"))
            {
                if(StartPlayerThread.StationListenInfo.is_direct.equals("1"))
                {
                    newStationUrl=StartPlayerThread.StationListenInfo.listen_url;
                }
                else
                {
                   newStationUrl = ParseStreamUrl(StartPlayerThread.StationListenInfo.listen_url);
                }
                MediaServiceIntent.putExtra("url", newStationUrl);
            }
            else
            {
                MediaServiceIntent.putExtra("url", newStationUrl);
            }
            Log.i("File PArser NEW ",newStationUrl);

            // The cast intent gets the same resolved URL as the local player intent.
            Intent intent_chromecast = new Intent(context,ChromeCastService.class);
            intent_chromecast.putExtra("url", newStationUrl);
            intent_chromecast.putExtra("StationListenInfo", StartPlayerThread.StationListenInfo);


            // An existing recent entry only has its stream fields updated; a new station is
            // inserted.
            boolean inStation= Database.inStationInRecent(context, StartPlayerThread.StationListenInfo.station_code);
            if(inStation)
            {
                Stream stream=new Stream(StartPlayerThread.StationListenInfo.link_id,StartPlayerThread.StationListenInfo.listen_url,StartPlayerThread.StationListenInfo.bitrate, StartPlayerThread.StationListenInfo.media_type, StartPlayerThread.StationListenInfo.is_direct);
                Database.UpdateRecentStationByStationCode(context, StartPlayerThread.StationListenInfo.station_code,stream);
            }
            else
            {
                Database.InsertRecentStation(context, sqLiteDatabase, StartPlayerThread.StationListenInfo);
            }
            // Toasts and service starts are done on the main looper, so the playback decision is
            // posted there.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable()
            {
                public void run()
                {
                    // An active cast session takes priority over the network checks. Each later
                    // CheckConnectivity call queries the network again, so the branches can see
                    // different results.
                    if (CheckChromeCastConnected())
                    {
                        // From API 26 the services are started with startForegroundService; older
                        // versions use startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            context.startForegroundService(intent_chromecast);
                        }
                        else
                        {
                            context.startService(intent_chromecast);
                        }
                        if (StartPlayerThread.StationListenInfo.media_type.equals("hls"))
                        {
                            Toast.makeText(context,context.getString(R.string.hls_chrome_cast),Toast.LENGTH_LONG).show();
                        }
                    }
                    else if(CheckConnectivity()==-1)
                    {
                        Toast.makeText(context,Database.Error01,Toast.LENGTH_SHORT).show();
                    }
                    else if(CheckConnectivity()==0)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        {
                            context.startForegroundService(MediaServiceIntent);
                        }
                        else
                        {
                            context.startService(MediaServiceIntent);
                        }
                    }
                    else if(CheckConnectivity()==1)
                    {
                        // On a metered network playback starts only when wifi-only mode is off;
                        // otherwise the user gets a toast instead.
                        if(!WifiEnabled())
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            {
                                context.startForegroundService(MediaServiceIntent);
                            }
                            else
                            {
                                context.startService(MediaServiceIntent);
                            }
                        }
                        else
                        {
                            Toast.makeText(context,R.string.use_only_unlimited_data,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            Log.i("startPlayer",e.getMessage());
        }
        // Runs right after posting, so the lock can be released before the posted runnable has
        // started a service.
        StaticWakeLock.lockOff(context);
    }
}
