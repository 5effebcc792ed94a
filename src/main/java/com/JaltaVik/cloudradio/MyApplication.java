package com.JaltaVik.cloudradio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.JaltaVik.cloudradio.Activities.SplashScreen;
import com.JaltaVik.cloudradio.Broadcast.AlarmReceiver;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.JaltaVik.cloudradio.util.lastStationJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.MobileAds;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.danlew.android.joda.JodaTimeAndroid;

import okhttp3.OkHttpClient;

/**
 * Clase principal de la aplicacion
 */

public class MyApplication extends MultiDexApplication {

    static {
        // Runs once when the class loads, before any activity inflates a layout, so vector
        // drawables referenced from resources also work in compat views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds the id returned by schedule(). It is persisted with Database.saveJobId, and a stored
     * value of 0 means no job has been scheduled yet.
     */
    public static int JobId = 0;
    public static boolean isAppAlive = false;
    boolean isFirstRun = false;
    SharedPreferences appPreferences;
    protected String userAgent;

    //referencias estaticas de la aplicacion
    private static MyApplication mInstance;
    /**
     * Set in onCreate from getApplicationContext(), which lives as long as the process. It is null
     * until onCreate has run.
     */
    private static Context mAppContext;

    public static MyApplication getInstance()
    {
        return mInstance;
    }

    public static Context getAppContext()
    {
        return mAppContext;
    }

    public void setAppContext(Context mAppContext)
    {
        MyApplication.mAppContext = mAppContext;
    }

    /**
     * Comprobar si la version ha sido previamente checkeada
     * @param c Contexto de la app
     * @return Devuelve "True" si ya se ha checkeado
     */
    private boolean getlastVersionChecked(Context c){
        TinyDB tinydb=new TinyDB(c);

        Log.i("AndroidLastVersion",""+tinydb.getBoolean("AndroidLastVersion"));
        return tinydb.getBoolean("AndroidLastVersion");
    }

    /**
     * Si es la primera vez que se checkea, la version se marca como checkeada en la BBDD, no se realizara mas en adelante
     * @param c Contexto de la app
     */
    private void setlastVersionChecked(Context c)
    {
        TinyDB tinydb=new TinyDB(c);
        tinydb.putBoolean("AndroidLastVersion",true);
    }

    /**
     * Debido a la actualizacion de la version previamente existente en la nueva versión se ha cambiado la configuracion relativa
     * a la ruta de alamcenamiento de grabaciones, a continuacion se ha de actualizar ese parametro en la configuracion de la app.
     * @param c Contexto de la app
     */
    private void changeRecordingPathSetting(Context c) {
        SharedPreferences mSaveToSdCardPref = c.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_sd_card = mSaveToSdCardPref.edit();
        editor_sd_card.putString("isSaveSDCardEnabled", "1");
        editor_sd_card.apply();

        mSaveToSdCardPref.getString("isSaveSDCardEnabled","1");
        editor_sd_card.putString("SdCardPath", RecordingsManager.defaultFolder(c));
        editor_sd_card.putString("SDCardTagPath","1");
        editor_sd_card.apply();
    }

    /**
     * Guarda la carpeta de grabaciones como ultima carpeta usada
     * @param c Contexto de la app
     */
    private void updateNewContent(Context c)
    {
        String categoryLastFolder = RecordingsManager.getRecordDir(c);
        Utils.getInstance(c).storeLastFolder(categoryLastFolder);
    }

    /**
     * @param c Contexto de la app
     */
    private void deleteOldPlayList(Context c){
        Database.ClearDatabaseTablePlayList(c);
    }

    /**
     * Se verifica si se debe seguir ejectuando el flujo completo de checkeo de la nueva version.
     * @param c Contexto de la app
     */
    private void setTheNewDefaultData(Context c){
        // The flag is written before the migration steps. The migration therefore runs at most
        // once per install, and a step that throws is not retried on the next start.
        if(!getlastVersionChecked(c)){
            setlastVersionChecked(c);
            updateNewContent(c);
            changeRecordingPathSetting(c);
            deleteOldPlayList(c);
        }
    }

    /**
     * Se verifica si alguna de las alarmas activas tiene su PendingIntent registrado
     * @param context Contexto de la app
     * @return Devuelve "True" si alguna alarma activa esta programada
     */
    private boolean checkIfAlarmIsSet(Context context) {
        ArrayList<AlarmClockConfig> alarms = Database.getAllAlarm(context);
        for (AlarmClockConfig alarm : alarms) {
            if (alarm.enabled == 1) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                // The request code must match the one used when the alarm was registered, for
                // example id 5 gives 2147483642. FLAG_NO_CREATE returns null instead of creating a
                // new PendingIntent, so a non-null result means a matching one is still
                // registered.
                PendingIntent sender = PendingIntent.getBroadcast(context, Integer.MAX_VALUE - alarm.id, intent, PendingIntent.FLAG_NO_CREATE);
                boolean alarmIsWorking = sender != null;
                Log.d("MyApplication", "alarm is " + (alarmIsWorking ? "" : "not") + " working... " + alarm.id + " " + (Integer.MAX_VALUE - alarm.id));
                if (alarmIsWorking) {
                    return true;
                }
            }
        }
        // Also returned when the alarm list is empty or no alarm is enabled.
        return false;
    }

    /**
     * Crear un cliente HTTP que valida certificados y nombres de host con la configuracion de la plataforma
     */
    public OkHttpClient newHttpClient(OkHttpClient client, int connectTimeout, int readTimeout) {
        try {
            // Trust manager por defecto de la plataforma
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default CA certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            // Only the first X509TrustManager is used. If there is none, the code falls through to
            // the fallback below.
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }

            if (trustManager != null) {
                //Crea un ssl soket factory que tiene un trust manager
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                // No key managers are passed, so no client certificate is presented.
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // This builder starts fresh, so settings from the passed client are not carried
                // over on this path. Only the fallback keeps them.
                OkHttpClient.Builder builder = new OkHttpClient.Builder();

                return builder
                        .sslSocketFactory(sslSocketFactory, trustManager)
                        .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                        .readTimeout(readTimeout, TimeUnit.SECONDS)
                        .build();
            }

        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e1) {
            e1.printStackTrace();
       }
        // Reached when no X509 trust manager exists or setup throws, so client must not be null.
        // Both timeouts are in seconds.
        return client.newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .build();
    }

    // Inicializacion de la aplicacion
    @Override
    public void onCreate() {
        super.onCreate();

        //MultiDex
        MultiDex.install(this);

        // mInstance and mAppContext must be set first, because later steps and the job creator
        // read them.
        mInstance = this;
        setAppContext(getApplicationContext());
        JodaTimeAndroid.init(mInstance); //Tratamiento de fechas en Java
        // Crear/Actualizar las contantes con nueva informacion
        setTheNewDefaultData(mInstance);

        //ADMOB
        MobileAds.initialize(mInstance);

        //Multitud de notificaciones
        Log.i("MyApplication1",""+isAppAlive);
        // Any exception is logged and startup continues. The remaining steps are skipped,
        // including the userAgent assignment, which then stays null.
        try {

            if(Database.getNotifyAddRadio(getApplicationContext())) {
                // The job creator is registered only while last-station notifications are enabled.
                JobManager.create(this).addJobCreator(new lastStationJob(MyApplication.getAppContext()));

                Log.i("jobId",""+Database.getJobId(getApplicationContext()));

                // Scheduling happens only when no job id is stored. setUpdateCurrent(true)
                // replaces a pending job with the same tag. For example, a 6-hour period becomes
                // 21,600,000 ms.
                if (Database.getJobId(getApplicationContext()) == 0) {

                    int hours = Database.getNotifyPeriod(getApplicationContext());
                    JobId = new JobRequest.Builder("Last_station")
                            .setPeriodic(TimeUnit.HOURS.toMillis(hours))
                            .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                            .setUpdateCurrent(true)
                            .setRequirementsEnforced(true)
                            .build()
                            .schedule();

                    Database.saveJobId(getApplicationContext(), JobId);
                    Log.i("jobId",""+hours+" "+JobId);
                }
            }
            // Crear shortcut si no existe
            createOrUpdateShortcut();
            // Read by buildHttpDataSourceFactory, so it must be set before any player builds a
            // data source.
            userAgent = Util.getUserAgent(this, "Cloud Radio Player");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The default factory serves local, asset and content URIs itself and delegates network
        // URIs to the HTTP factory.
        return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    // Crea los accesos directos de la app
    public void createOrUpdateShortcut() {

        appPreferences = PreferenceManager. getDefaultSharedPreferences(this);
        // A missing key counts as not yet run. The flag is set after the broadcast, so the
        // shortcut request is sent only once per preferences store.
        isFirstRun = appPreferences.getBoolean("isFirstRun", false);

        if (isFirstRun == false) {
            Intent shortcutIntent = new Intent(getApplicationContext(), SplashScreen.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.logo));
            // Asks the launcher not to add a second icon if one already exists.
            intent.putExtra("duplicate", false);
            // Launchers that ignore this broadcast add nothing, and the flag is still set.
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            getApplicationContext().sendBroadcast(intent);

            //Update the status in shared preferences
            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putBoolean("isFirstRun", true);
            editor.apply();
        }
    }
}
