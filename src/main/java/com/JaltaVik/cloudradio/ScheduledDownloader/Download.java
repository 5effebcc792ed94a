/*
 * Records one scheduled radio stream into an MP3 file on a background thread and reports each
 * status change to its Observers. The constructor starts run(). run() waits for a usable network
 * and builds the scheduled interval, using today's date for repeating records. It then resolves
 * the stream URL, opens a uniquely named file and writes chunks, reconnecting after failed passes
 * until Retry runs out or the interval ends. ShowNotification starts a second thread that
 * publishes progress. Both threads finish in finalNotification, which only the first caller
 * completes and which updates the stored record. The two threads share status, Retry,
 * startNotification and SomeErrorsWithRecording.
 */
package com.JaltaVik.cloudradio.ScheduledDownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.ScheduleRecords;
import com.JaltaVik.cloudradio.fragments.ScheduleListV2;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.ConnectivityChecker;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ScheduleEvent;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Each instance handles exactly one ScheduleRecords entry. Because the constructor calls
 * download(), creating a Download starts recording at once, so the record must be fully filled in
 * first.
 */
public class Download extends Observable implements  Runnable{

    private static final String TAG = "DOWNLOAD";

    /**
     * SharedPreferences keep these settings as strings, so the defaults are "0" for no SD card and
     * "1" for notifications on.
     */
    public static final String DefaultSaveSDCard="0";
    public static final String DefaultNotificationScheduledEnabled="1";

    /**
     * Thrown in the download loop when the network is metered and the record allows only unmetered
     * networks. It is caught apart from other failures so that the notice uses message kind 2
     * instead of 1.
     */
    class LimitedDataException extends Exception {

        public LimitedDataException(String message)
        {
            super(message);
        }
    }
    // These are the status names.
    public static final String STATUSES[] = {"Downloading",
            "Paused", "Complete", "Cancelled", "Error"};

    // These are the status codes.
    public static final int CONNECTING = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSED = 2;
    public static final int COMPLETE = 3;
    public static final int CANCELLED = 4;
    public static final int ERROR = 5;
    private final String ACTION_STOP="ACTION_STOP";

    private ScheduleRecords scheduleRecords;
    private NotificationManager mNotificationManager;
    private Notification notification;
    private NotificationCompat.Builder mBuilder;

    /**
     * One channel id serves the progress, error and final notifications. Each of them re-creates
     * the channel on API 26+, and registering an existing id again is allowed.
     */
    private  final String PRIMARY_CHANNEL="CHANNEL_SCHEDUELE";
    private  final String PRIMARY_CHANNEL_NAME="SCHEDUELE";

    private URL url; // download URL
    private int size; // size of download in bytes
    private int downloaded; // number of bytes downloaded
    private int status; // current status of download
    /**
     * Counts the one-second waits made by checkingInternetConnection. It only ever grows, so a
     * resumed download continues from the count it had already reached.
     */
    private int Attemps=0;
    /**
     * Failed passes still allowed in the download loop. It starts at 60, goes down by one on each
     * failed pass and is set back to SavedRetryScheduledRecording after every written chunk, so
     * the limit counts consecutive failures. The progress thread reads a value different from the
     * saved one as "currently retrying".
     */
    private int Retry=60;
    /**
     * Set just before the download loop. finalNotification uses it to tell a recording that ran,
     * with or without errors, from one that never began.
     */
    private boolean HasRecordingStarted;

    private int SavedRetryScheduledRecording;
    /**
     * Written by the download thread and by cancel(), and read by the progress thread and by
     * finalNotification, which turns it into final_state 2 or 3.
     */
    private volatile boolean SomeErrorsWithRecording=false;
    /**
     * Percentage of the scheduled time that has passed, set by setProgress. finalNotification sets
     * it to 100 whatever the outcome.
     */
    private int Progress=0;
    private Context context;
    /**
     * Becomes true once the first chunk is written. The progress thread waits for it before
     * showing any percentage.
     */
    private boolean startNotification = false;
    /**
     * Lets only the first of the two threads that call finalNotification post it. resume() clears
     * it so that a new run can post again.
     */
    private boolean finalNotificationPosted = false;
    private DownloadSchedulerService service;

    // Constructor for Download.
    public Download(Context context, ScheduleRecords scheduleRecords,DownloadSchedulerService s) {

        this.context=context;
        this.service=s;

        this.scheduleRecords=scheduleRecords;

        // -1 stands for an unknown size.
        size = -1;
        downloaded = 0;
        status = CONNECTING;

        // Read once; run() uses it as the value Retry returns to after each written chunk.
        SavedRetryScheduledRecording=Utils.LoadRetryScheduledTime(context);
        SomeErrorsWithRecording=false;
        HasRecordingStarted=false;

        // Begin the download.
        download();
    }

    // Get this download's schedule id.
    public int getDownloadId() {
        // Returns -1 when no record was given.
        if (scheduleRecords != null)
            return scheduleRecords.id ;
        return -1;
    }

    public ScheduleRecords getScheduleRecording() {
        return scheduleRecords;
    }

    // Get this download's URL.
    public String getUrl() {
        return url.toString();
    }

    // Get this download's size.
    public int getSize() {
        return size;
    }

    // Get this download's progress.
    public int getProgress() {
        return Progress;
    }

    // Get this download's status.
    public int getStatus() {
        return status;
    }

    // Pause this download.
    public void pause() {
        // Only the status changes here. run() checks status before writing each chunk and stops
        // writing while it is not DOWNLOADING.
        status = PAUSED;
        stateChanged();
    }

    // Resume this download.
    public void resume() {
        // Starts a fresh thread that runs run() from the start. That run waits for the network
        // again, checks the interval again and opens a new file with a new timestamp in its name.
        status = DOWNLOADING;
        stateChanged();
        finalNotificationPosted = false;
        download();
    }

    // Cancel this download.
    public void cancel () {
        // run() sees CANCELLED and leaves its loops; the recording is marked as having errors
        // first, so whichever thread posts the final notification reports the cancel.
        SomeErrorsWithRecording = true;
        status = CANCELLED;
        stateChanged();
    }

    // Mark this download as having an error.
    private void error() {
        status = ERROR;
        stateChanged();
    }

    // Start or resume downloading.
    private void download() {
        // Each call creates an unnamed thread and keeps no handle to it, so nothing here can join
        // or interrupt it.
        Thread thread = new Thread(this);
        thread.start();
    }

    // Get file name portion of URL.
    private String getFileName(URL url) {
        // URL.getFile keeps the query, so "/live/a.mp3?x=1" gives "a.mp3?x=1".
        String fileName="";
        fileName = url.getFile();

        return fileName.substring(fileName.lastIndexOf('/') + 1);
    }

    /**
     * Blocks until the network is usable, sleeping one second per failed check, with at most 60
     * waits counted in Attemps. A check fails when there is no connection, or when the record
     * wants unmetered networks only and the service reports METERED. The first good check leaves
     * at once without sleeping.
     */
    private void checkingInternetConnection(){
        int errorKind=1;


        while ((Attemps<60))
        {
                // Utils.CheckConnectivity runs once for this log line and again for the test, so
                // the two values can differ.
                Log.i("MYDOWNLAOD","Error found Sleeping for a second a retrying...."+errorKind+" "+Attemps+"|"+Utils.CheckConnectivity(context));
                if(Utils.CheckConnectivity(context)==-1) {
                    errorKind=1;
                    Attemps++;
                }else if(DownloadSchedulerService.getConnectionType== ConnectivityChecker.ConnectionType.METERED&&(scheduleRecords.connectivity==1)){
                    Attemps++;
                    errorKind=2;
                }else
                    break;

                // Every tenth failed check posts a notice; errorKind 1 means no connection, 2 means
                // metered network.
                if(Attemps%10==0) ErrorRecordingNotif(context,scheduleRecords,errorKind);

                try {
                    Log.i("DOWNLOAD","Error found Sleeping for a second a retrying...."+Attemps);
                    Thread.sleep(1000);

                } catch (InterruptedException ex) {

                }
        }
    }
    /**
     * Shows a recoverable-error notice. id 1 means an internet problem and id 2 means unlimited
     * networks only. It is called from the download thread, so vibration and toast are posted to
     * the main looper through a Handler. It also replaces the shared mBuilder, so progress updates
     * after the network returns are built on this builder.
     */
    private void ErrorRecordingNotif(Context context,ScheduleRecords scheduleRecords,int id)
    {
        Handler handler = new Handler(context.getMainLooper());
        // The toast sits inside the vibrate branch, so it appears only for records with
        // vibrate==1.
        if(scheduleRecords.vibrate==1) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrate for 500 milliseconds
                    v.vibrate(500);
                    switch(id){
                        case 1:
                            Toast.makeText(context, R.string.schedule_please_check_notif, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(context, R.string.use_only_unlimited, Toast.LENGTH_SHORT).show();
                            break;
                    }

                }

            });
        }
        if(scheduleRecords.notify==1){

            Intent intent = new Intent(context, FragmentLoader.class);
            intent.putExtra("position",8);

            // Request code 0 with FLAG_UPDATE_CURRENT matches the PendingIntent made in
            // finalNotification, so both share one PendingIntent whose extras are refreshed.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

//Create a channel if the android version is Android O or greater
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);

            }
            String Msg = "";

            if(id==1)
                Msg = context.getString(R.string.schedule_internet_problem);
            else
                Msg = context.getString(R.string.use_only_unlimited);

//Build the notification
            mBuilder =
                    new NotificationCompat.Builder(context, PRIMARY_CHANNEL)

                            .setSmallIcon((R.drawable.ic_notification))
                            .setTicker(scheduleRecords.Station_name+" "+context.getString(R.string.schedule_record_should_start))
                            .setContentTitle(Msg)
                            .setContentText(scheduleRecords.Station_name+" "+context.getString(R.string.schedule_record_should_start))
                            .setOnlyAlertOnce(true)
                            .setContentIntent(pendingIntent);


            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


            notification = mBuilder.build();


            // Using the record id as the notification id makes this notice replace the progress
            // notification, and the final notification later replaces it in turn.
            mNotificationManager.notify(scheduleRecords.id, notification);


        }

    }

    // Download file.

    public void run() {
        // Declared outside the try so that the finally block can close it on every path.
        FileOutputStream fileStream = null;

        try {
            // May block for up to about 60 seconds before the interval is checked.
            checkingInternetConnection();

            // Attemps holds the pre-start wait count; when it reaches the 60-wait limit the
            // run ends as ERROR, and the finally block still posts the final notification.
            if (Attemps >= 60) {
                status = ERROR;
                stateChanged();
                Log.i("Download","Scheduled recording ERROR NETWORK !!!!");
                throw new Exception("Scheduled recording has ended / has passed");
            }


            int startyear = Utils.GetYear(scheduleRecords.Start_time);
            int startmonth = Utils.GetMonth(scheduleRecords.Start_time);
            int startday = Utils.GetDay(scheduleRecords.Start_time);
            int starthour = Utils.GetHours(scheduleRecords.Start_time);
            int startminute = Utils.GetMinutes(scheduleRecords.Start_time);
            int endyear = Utils.GetYear(scheduleRecords.End_time);
            int endmonth = Utils.GetMonth(scheduleRecords.End_time);
            int endday = Utils.GetDay(scheduleRecords.End_time);
            int endhour = Utils.GetHours(scheduleRecords.End_time);
            int endminute = Utils.GetMinutes(scheduleRecords.End_time);

            //Repeating records run today, ending after their duration
            if (!scheduleRecords.Repeat_record.equals(".")) {
                DateTime currenttime = new DateTime();
                startyear = currenttime.getYear();
                startmonth = currenttime.getMonthOfYear();
                startday = currenttime.getDayOfMonth();
                starthour = Utils.GetHours(scheduleRecords.Start_time);
                startminute = Utils.GetMinutes(scheduleRecords.Start_time);

                // A duration that is not a number throws NumberFormatException here. The outer
                // catch turns it into ERROR.
                DateTime Datetime2 = new DateTime(startyear, startmonth, startday, starthour, startminute).plusMinutes(Integer.valueOf(scheduleRecords.duration));

                endyear = Datetime2.getYear();
                endmonth = Datetime2.getMonthOfYear();
                endday = Datetime2.getDayOfMonth();
                endhour = Datetime2.getHourOfDay();
                endminute = Datetime2.getMinuteOfHour();
            }

            DateTime Currentdatetime = new DateTime();
            // A Joda Interval includes its start and excludes its end. An end earlier than the
            // start makes the constructor throw, which also ends as ERROR.
            Interval scheduledinterval = new Interval(new DateTime(startyear, startmonth, startday, starthour, startminute), new DateTime(endyear, endmonth, endday, endhour, endminute));


            // If the current time is before the start or at or after the end, the run aborts.
            // HasRecordingStarted is still false, so the final notification reports a cancel with
            // final_state 3.
            if (!scheduledinterval.contains(Currentdatetime)) {
                Log.i("Download","Scheduled recording ENDED !!!!");
                throw new Exception("Scheduled recording has ended / has passed");


            }


            String genruUrl="";
            // With is_direct "0" the stored listen_url is passed to Utils.ParseStreamUrl together
            // with the retry values. Any other value uses listen_url as it is.
            if(scheduleRecords.is_direct.equals("0")){
                genruUrl = Utils.ParseStreamUrl(scheduleRecords.listen_url, Retry,SavedRetryScheduledRecording);
            }else{//schedule recordings that have url link
                genruUrl = scheduleRecords.listen_url;
            }

            // A 5-second read timeout means a stream that stalls that long throws during is.read.
            // That counts as a failed pass, and the next pass sends a new request.
            int timeout=5;
            // This pattern contains slashes, colons and a space, and the result goes through
            // Utils.sanitizeDateTime before it becomes part of the file name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy' 'HH:mm:ss");
            Date d = new Date();
            String CurrentTime = sdf.format(new Timestamp(d.getTime()));
            CurrentTime= Utils.sanitizeDateTime(CurrentTime);
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .build();

            Log.e("RECORDING", genruUrl+"");
            // The request is built once and sent again on every pass, so each reconnect goes to
            // the same resolved URL.
            Request request = new Request.Builder()
                    .url(genruUrl)
                    .build();

            File file2 = Environment.getExternalStorageDirectory();


            // getRecordDir creates only the last directory level. mkdirs here also creates any
            // missing parents.
            File mydir = new File(getRecordDir(context,scheduleRecords.Station_name));
            mydir.mkdirs();


            // The base name is "Record[Station]", or just the record name when it equals the
            // station name. Renamer checks for clashes against base name plus ".mp3", and the
            // timestamp suffix is added only after that check.
            String MP3FileName=Renamer(scheduleRecords.Record_name+"["+scheduleRecords.Station_name+"]",scheduleRecords.Station_name);
            if(scheduleRecords.Station_name.equals(scheduleRecords.Record_name))
                MP3FileName=Renamer(scheduleRecords.Record_name,scheduleRecords.Station_name);

            String dayRecord=new LocalDate().toString();


            MP3FileName= MP3FileName+"_"+CurrentTime+".mp3";


            File file = new File(getRecordDir(context,scheduleRecords.Station_name), MP3FileName);

            // FileOutputStream throws FileNotFoundException when the file cannot be created, and
            // that path ends in error().
            fileStream = new FileOutputStream(file);

            Log.e(TAG, "SaveMP3->FileOutputStream: " + file.getAbsolutePath());
            byte buffer[];
            buffer = new byte[MAX_BUFFER_SIZE];

            // Fails early on a malformed duration
            Integer.valueOf(scheduleRecords.duration);
            // Must be set before ShowNotification, because the progress thread leaves its loops as
            // soon as status is not DOWNLOADING.
            status = DOWNLOADING;
            boolean ContinueDownload = true;
            //Start notification bar
            ShowNotification(scheduleRecords);
            HasRecordingStarted = true;
            //Download loop
            while (ContinueDownload && (Retry > 0) && scheduledinterval.contains(Currentdatetime)) {

                Log.i("contain", scheduledinterval.contains(Currentdatetime) + "");

                //Handling Errors and Limited data checks
                try {

                    // -1 means no connection.
                    int connectivity=Utils.CheckConnectivity(context);
                    //NO INTERNET
                    if(connectivity==-1)
                    {
                        Log.i("ConnectionType","No connection");
                        throw new Exception("No internet connection");
                    }
                    //IF WIFI METERED AND SPECIFIED FROM SETTING THAT TO RECORD ONLY IF IT IS UNLIMTIED
                    if(DownloadSchedulerService.getConnectionType== ConnectivityChecker.ConnectionType.METERED&&(scheduleRecords.connectivity==1)){
                        Log.i("ConnectionType","Connection is set to only WIFI");
                        throw new LimitedDataException("Limited data has been detected");

                    }
                    if(DownloadSchedulerService.getConnectionType== ConnectivityChecker.ConnectionType.METERED){
                        Log.i("ConnectionType","METERED");
                    }
                    if(DownloadSchedulerService.getConnectionType== ConnectivityChecker.ConnectionType.NOT_METERED){
                        Log.i("ConnectionType","NOT_METERED");

                    }

                    //Download file
                    Currentdatetime = new DateTime();
                    // Blocks until the response headers arrive or the connect timeout fires, and
                    // the latter lands in the generic catch below.
                    Response response = client.newCall(request).execute();
                    try {
                    InputStream is = response.body().byteStream();

                    while (true) {
                        int read = is.read(buffer);
                        // A read returns -1 at end of stream, which ends this pass and leads to a
                        // reconnect. A pause or cancel stops the loop before the chunk just read
                        // is written.
                        if (read <= 0 || status != DOWNLOADING || !scheduledinterval.contains(Currentdatetime)) {
                            break;
                        }
                        fileStream.write(buffer, 0, read);
                        Currentdatetime = new DateTime();

                        // Catches a cancel that arrived while the chunk was being written.
                        if (status == CANCELLED) {
                            SomeErrorsWithRecording = true;
                            ContinueDownload=false;
                            break;

                        }

                        startNotification = true;
                        // A successful write sets the retry budget back to full, and
                        // startNotification lets the progress thread begin.
                        Retry = SavedRetryScheduledRecording;
                    }
                    } finally {
                        // Closing the response frees the connection even when the read loop breaks
                        // early or throws.
                        response.close();
                    }

                } catch (LimitedDataException ex) {

                    try {
                        Thread.sleep(1000);
                    } catch(IllegalThreadStateException ex2) {

                    }

                    //Decrease the retry and show errors
                    Retry--;
                    if(Retry%10==0)
                    ErrorRecordingNotif(context, scheduleRecords, 2);
                    SomeErrorsWithRecording = true;
                } catch (Exception ex) {

                    try {
                        Thread.sleep(1000);
                    } catch(IllegalThreadStateException ex2) {

                    }
                    //Decrease the retry and show errors
                    Retry--;

                    if(Retry%10==0)
                    ErrorRecordingNotif(context, scheduleRecords, 1);
                    SomeErrorsWithRecording = true;
                    Log.i("DOWNLOAD", "IOException:" + ex + " " + Retry);

                }

                // Checked after every pass so that a cancel arriving between passes ends the loop.
                if (status == CANCELLED) {
                    SomeErrorsWithRecording = true;
                    break;
                }

            }


            //Finish download if no errors
            if (SomeErrorsWithRecording){
                        status = CANCELLED;
                        stateChanged();
                        }
            // Reaching here still DOWNLOADING means the interval ended with no error, cancel or
            // pause, so only that case becomes COMPLETE.
            if (status == DOWNLOADING) {
                status = COMPLETE;
                stateChanged();
            }

        }
        catch (FileNotFoundException fe) {
            // Reached when the output file could not be opened.
            error();
        } catch (Exception exe) {
            // Covers every other failure, including the network wait limit and a missed interval,
            // all of which end as ERROR.
            status = ERROR;
            stateChanged();
        } finally {

            //put final notification (successfully(white))(finished with errors(orange))(Cancel(red))
            finalNotification(context, scheduleRecords);
            // The progress thread may also call finalNotification. Whichever thread arrives first
            // posts it, and the guard there makes the other return.
            Log.i("DOWNLOAD", "status=" + getStatus());


            try{
                if (fileStream != null) {
                    fileStream.close();
                }
            }catch(Exception ex){

            }
        }



    }

    /**
     * The progress thread reads this every second, so changing the setting affects a recording
     * already running. Only "1" enables it, and "1" is also the value used when nothing is stored.
     */
    private boolean getNotificationEnabled(Context context) {
        // Whether progress notifications are enabled for scheduled recordings.
        SharedPreferences settingRecordings = context.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE);
        String isNotificationSchedule =  settingRecordings.getString("IsNotificationSchedule", DefaultNotificationScheduledEnabled);


        if(isNotificationSchedule.equals("1"))
        {
            return true;
        }else return false;
    }

    /**
     * Returns the elapsed share of the schedule as a truncated percentage, where Time is the
     * duration in seconds. Example: start 10:00 with Time 1800 sampled at 10:12 gives 720/1800*100
     * = 40. The value is not clamped. A Time of 0 gives Infinity, which the int cast turns into
     * Integer.MAX_VALUE.
     */
    private int setProgress(DateTime CreateFileScheduleTime,DateTime CurrentdateTime,int Time){
        //The difference in different unit is saved in this class
        Duration diff = new Duration(CreateFileScheduleTime, CurrentdateTime);
        float seconds = diff.getStandardSeconds();
        float MinuteInSecond=  Time;

        float temp=(seconds/MinuteInSecond)*100;
        int percent = (int) temp;

        Log.i("setProgress",percent+" "+seconds+" "+MinuteInSecond);
        Progress=percent;

        return Progress;

    }

    // Returns a sanitized file name (without extension) that does not exist yet.
    private String Renamer(String FileName,String Station_name){
        int i=0;
        String  newfilename = FileName;
        try {


            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date d = new Date();
            String CurrentTime = sdf.format(new Timestamp(d.getTime()));

            CurrentTime = Utils.sanitizeDate(CurrentTime);

            CurrentTime = CurrentTime.replaceAll("[\\\\/:*?\"<>|]", "_");
            FileName = FileName.replaceAll("[\\\\/:*?\"<>|]", "_");
            newfilename = FileName;

                File file2 = Environment.getExternalStorageDirectory();
                File file = new File(getRecordDir(context,Station_name), FileName + ".mp3");


                while (file.exists()) {
                    i++;

                    newfilename = FileName + "(" + i + ")";

                    file = new File(getRecordDir(context,Station_name), newfilename + ".mp3");
                }



        }catch(Exception ex)
        {

        }
        return newfilename;




    }
    /**
     * Builds RecordingsManager's directory plus "/Scheduled Recording", adding a sanitized station
     * subfolder when per-station folders are enabled. It creates only the last directory level
     * with mkdir and returns the path with a trailing "/".
     */
    public static String getRecordDir(Context context, String station_Name) {
        String val="/Scheduled Recording";
        String Mysubfolder = Utils.sanitizeName(station_Name);
        if(Utils.isFolderRecEnabled(context)){

        val += "/" + Mysubfolder + "/";
        }
        String path =  RecordingsManager.getRecordDir(context)+val;
        File mydir = new File(path);




        boolean isDirectoryCreated = mydir.exists();

        if(!isDirectoryCreated){
            isDirectoryCreated = mydir.mkdir();

            if(!isDirectoryCreated) {
                Log.e(TAG,"could not create dir:" + path);
            } else {
                boolean isSaveSDcard = LoadSaveSDcard(context);
                if (isSaveSDcard) {

                    String sdcardPath = LoadExternalSdCardPath(context);


                    if (sdcardPath != null) {
                        File mydirSDcard = new File(path);

                        isDirectoryCreated = mydirSDcard.mkdir();
                        if(!isDirectoryCreated) {
                            Log.e(TAG,"could not create dir:" + path);
                        }
                    }
                }
            }
        }



        Log.e(TAG,"PATH:" + path);

        return  path+"/";

    }
    /**
     * Any stored value other than "0" counts as enabled, and "0" is the default.
     */
    private static boolean LoadSaveSDcard(Context context) {
        // Whether recordings should be saved to the SD card.
        SharedPreferences SDCardSetting = context.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE);
        String isSaveSDCardEnabled =  SDCardSetting.getString("isSaveSDCardEnabled", DefaultSaveSDCard);
        Log.i("Load",isSaveSDCardEnabled);

        if(isSaveSDCardEnabled.equals("0"))
        {
            return false;
        }else return true;
    }
    /**
     * Returns null when no path has been stored.
     */
    private static String LoadExternalSdCardPath(Context context) {
        // Get saved SD card path.
        SharedPreferences SDCardSetting = context.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE);
        String ExternalSdCardPath =  SDCardSetting.getString("SdCardPath", null);

        if(ExternalSdCardPath==null)
        {
            return null;
        }else return ExternalSdCardPath;
    }
    /**
     * Size of each chunk read from the stream and written to the file.
     */
    private static final int MAX_BUFFER_SIZE = 1024;
    // Notify observers that download status has changed.
    private void stateChanged() {
        setChanged();
        notifyObservers();
    }

    // Builds the recording notification and starts the thread that updates its progress.
    private void ShowNotification(ScheduleRecords scheduleRecords)
    {
        Intent cancelIntent = new Intent(context, DownloadSchedulerService.class);
        cancelIntent.putExtra("schedule_id", scheduleRecords.id);
        cancelIntent.setAction("ACTION_CANCEL");
        PendingIntent cancelPendingIntent = PendingIntent.getService(context, 3, cancelIntent, 0);

        Intent intent = new Intent(context, ScheduleListV2.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
//Creating channel for android 26 and above
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);

        }
//Building the notification

        mBuilder =
                new NotificationCompat.Builder(context, PRIMARY_CHANNEL)

                        .setSmallIcon((R.drawable.ic_notification))
                        .setTicker(context.getString(R.string.MyMediaPlayerService_Recording)+":"+scheduleRecords.Station_name)
                        .setContentTitle(scheduleRecords.Station_name)
                        .setContentText(context.getString(R.string.MyMediaPlayerService_Recording))
                        .setWhen(0)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);


        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notification = mBuilder.build();

        notification.flags = Notification.FLAG_NO_CLEAR;// Cannot be cleared by the user

        // Progress is measured from the stored Start_time; repeating records use today's date.
        int startYear=Utils.GetYear(scheduleRecords.Start_time);
        int startMonth=Utils.GetMonth(scheduleRecords.Start_time);
        int startDay=Utils.GetDay(scheduleRecords.Start_time);
        if (!scheduleRecords.Repeat_record.equals(".")) {
            DateTime today = new DateTime();
            startYear = today.getYear();
            startMonth = today.getMonthOfYear();
            startDay = today.getDayOfMonth();
        }
        int startHour=Utils.GetHours(scheduleRecords.Start_time);
        int strartMinutes=Utils.GetMinutes(scheduleRecords.Start_time);

        DateTime startTime=new DateTime(startYear,startMonth,startDay,startHour,strartMinutes);

        Integer time =Integer.valueOf(scheduleRecords.duration);

        // Waits for the first written chunk, then every second posts a ScheduleEvent and, if
        // enabled, updates the progress bar, holding while a failed pass is being retried. It
        // stops once status leaves DOWNLOADING and then posts the final notification, unless
        // run() already posted it.
        Thread notificationProgress = new Thread(new Runnable() {
            public void run() {
                // Converts the duration from minutes to the seconds that setProgress expects, so
                // 45 becomes 2700.
                int Time=Integer.valueOf(scheduleRecords.duration);
                Time*=60;

                // Also ends when run() leaves DOWNLOADING before the first chunk. In that case the
                // update loop is skipped and the thread goes straight to finalNotification.
                while (!startNotification&&status==DOWNLOADING)
                {
                    Log.i("startNotification","wait until the recording start");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                boolean isWhile=true;
                while (isWhile&&status==DOWNLOADING) {

                    // wait until the internet is back again
                    while (Retry!=SavedRetryScheduledRecording&&status==DOWNLOADING)
                    {
                        try {
                            // Polls every half second until a chunk write restores Retry, so the
                            // percentage stays still while the network is down.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                    DateTime CurrentTime=new DateTime();
                    int percent=setProgress(startTime,CurrentTime,Time);

                    // Sends 0 in the final-state slot, while finalNotification sends 1, 2 or 3.
                    EventBus.getDefault().post(new ScheduleEvent(getScheduleRecording().id,getStatus(),getProgress(),0));

                    if (getNotificationEnabled(context)) {
                    // Max is 100, but percent is not clamped and can exceed it if writing
                    // continues past the computed end.
                    mBuilder.setProgress(100, percent, false);
                    mBuilder.setContentText(context.getString(R.string.MyMediaPlayerService_Recording)+":" + percent + "%");
                    mBuilder.setContentTitle(scheduleRecords.Station_name);
                    notification = mBuilder.build();
                    mNotificationManager.notify(scheduleRecords.id, notification);
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if(status!=DOWNLOADING)
                        isWhile=false;
                }
                Log.i("DOWNLOAD","status2="+status);
                finalNotification(context,scheduleRecords);
            }
        }
        );
        notificationProgress.start();

    }

    /**
     * Picks the outcome from two flags. No errors after starting gives final_state 1. Errors after
     * starting, including a cancel, give 2. A recording that never started gives 3. The
     * synchronized check and set on finalNotificationPosted let only the first caller of the two
     * threads go past it.
     */
    private void finalNotification(Context context,ScheduleRecords scheduleRecords)
    {
        Log.i("ScheduleRecording", "finalNotification");
        synchronized (this) {
            if (finalNotificationPosted) return;
            finalNotificationPosted = true;
        }
        String FinalThicker="";
        String title="";
        String text="";
        DateTime filenameDate=new DateTime();


            // Example: a cancel midway sets SomeErrorsWithRecording with HasRecordingStarted true,
            // so it gets the second branch and final_state 2.
            if(!SomeErrorsWithRecording&&HasRecordingStarted) {
                 scheduleRecords.final_state=1;
                 FinalThicker = scheduleRecords.Station_name+" "+context.getString(R.string.schedule_success);
                 title = scheduleRecords.Station_name;
                 text = context.getString(R.string.schedule_success2);
            }else if(SomeErrorsWithRecording&&HasRecordingStarted){
                scheduleRecords.final_state=2;
                 FinalThicker = scheduleRecords.Station_name+" "+context.getString(R.string.schedule_success_errors);
                 title = scheduleRecords.Station_name;
                 text = context.getString(R.string.schedule_success_errors2);
            }else{
                    scheduleRecords.final_state=3;
                   FinalThicker = scheduleRecords.Station_name+" "+context.getString(R.string.schedule_cancel);
                   title = scheduleRecords.Station_name;
                   text = context.getString(R.string.schedule_cancel2);

            }



        Intent intent = new Intent(context, FragmentLoader.class);
        intent.putExtra("position",8);

        // Same request code and target as in ErrorRecordingNotif, so FLAG_UPDATE_CURRENT reuses
        // that PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

//Create a channel if the android version is Android O or greater
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);

        }


//Build the notification
        mBuilder =
                new NotificationCompat.Builder(context, PRIMARY_CHANNEL)

                        .setSmallIcon((R.drawable.ic_notification))
                        .setTicker(FinalThicker)
                        .setContentTitle(title)

                        .setContentText(text)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(text))

                        .setOnlyAlertOnce(true)
                        .setContentIntent(pendingIntent);


        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        notification = mBuilder.build();
        // Adds a green LED that blinks one second on and one second off while keeping the other
        // flags.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS; //use the led
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 1000; //Set led blink


        notification.ledOffMS = 1000; //Set led blink
        // Uses the record id, so it replaces the progress or error notification for this record.
        mNotificationManager.notify(scheduleRecords.id, notification);


        //is toaster for sound and vibrations
        Handler handler = new Handler(context.getMainLooper());
        final String  FinalMessage = title+" "+text;

// As in ErrorRecordingNotif, the toast is shown only when vibrate is on.
if(scheduleRecords.vibrate==1) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 500 milliseconds
                v.vibrate(500);
                Toast.makeText(context, FinalMessage, Toast.LENGTH_SHORT).show();
            }

        });
}


        //One-time records get disabled, repeating ones get their next alarm
        if(scheduleRecords.Repeat_record.equals("."))  {
            scheduleRecords.active = 0;
            Database.UpdateScheduledRecording(context,scheduleRecords);
        }else
            Database.setSavedAlarmForSchedule(context,scheduleRecords);

        // Set to 100 for every outcome so that the last ScheduleEvent always shows full progress
        // together with final_state.
        Progress = 100;

        EventBus.getDefault().post(new ScheduleEvent(getScheduleRecording().id,getStatus(),getProgress(),scheduleRecords.final_state));




    }


}
