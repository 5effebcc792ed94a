/*
 * Runs as a started service that queues scheduled downloads and stays in the foreground while any
 * are pending. onStartCommand does one of two things: for ACTION_CANCEL it cancels downloads whose
 * id matches the "schedule_id" extra, and otherwise it loads that schedule from Database, wraps it
 * in a Download, adds it to the DownloadManager and starts one worker thread if none is alive. The
 * worker polls once a second and refreshes the foreground notification with the pending count.
 * When the manager is empty, the worker leaves the foreground, calls StaticWakeLock.lockOff, stops
 * the connectivity listener and clears threadService. onDestroy and the worker both read and
 * change threadService under the service's monitor.
 */
package com.JaltaVik.cloudradio.ScheduledDownloader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.ScheduleRecords;
import com.JaltaVik.cloudradio.util.ConnectivityChecker;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.StaticWakeLock;

public class DownloadSchedulerService extends Service {

    private final String PRIMARY_CHANNEL = "CHANNEL_SCHEDUELE_SERVICE";
    private final String PRIMARY_CHANNEL_NAME = "SCHEDUELE_SERVICE";
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Thread threadService;
    private Notification notification;
    Context context;

    DownloadManager downloadManager;

    public static final String  ACTION_CANCEL = "ACTION_CANCEL";

    /**
     * Static so other classes can read the latest connection type; it is seeded in onCreate and
     * then overwritten by the callback while the listener runs.
     */
    public static ConnectivityChecker.ConnectionType getConnectionType;
    private ConnectivityChecker connectivityChecker = new ConnectivityChecker();

    // Notify on current connection changes
    private ConnectivityChecker.ConnectivityCallback connectivityCallback = new ConnectivityChecker.ConnectivityCallback() {
        @Override
        public void onConnectivityChanged(boolean isConnected, ConnectivityChecker.ConnectionType connectionType) {
            getConnectionType=connectionType;
        }

    };

    public DownloadSchedulerService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Gives getConnectionType a value before the first connectivity callback arrives.
        getConnectionType = ConnectivityChecker.getCurrentConnectionType(getBaseContext());
        downloadManager = new DownloadManager(getApplicationContext());
        context = this.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // The worker nulls threadService under this same lock when it finishes, so this teardown
        // runs only while a worker is still registered and the listener is not stopped twice.
        synchronized (this) {
            if (threadService != null) {
                threadService.interrupt();
                threadService = null;
                stopMeteredConnectionListener();
                StaticWakeLock.lockOff(context);
            }
        }
        super.onDestroy();
    }

    /**
     * Cancels every queued Download whose download id equals the given id; the loop does not stop
     * at the first match.
     */
    private void cancelDownload(int scheduleId)
    {
        if (downloadManager != null)
        {
            for (int index =0; index<downloadManager.getCount();index++)
            {
                Download download = downloadManager.getDownload(index);
                int DownloadId =download.getDownloadId();
                if (DownloadId == scheduleId)
                    download.cancel();

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent makes getAction throw; that exception is caught here, the second block
        // then fails the same way, and the method returns START_STICKY.
        try {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                try {
                    // Bundle.getInt returns 0 when the key is absent.
                    int scheduleId = intent.getExtras().getInt("schedule_id");
                    Log.i("downloadService",action+" "+scheduleId);
                    cancelDownload(scheduleId);
                } catch (Exception e) {e.printStackTrace();}
                // Cancel requests return START_NOT_STICKY and never reach the download path below.
                return Service.START_NOT_STICKY;

            }

        }catch (Exception e){e.printStackTrace();}

        try {
            int scheduleId = intent.getExtras().getInt("schedule_id");
            ScheduleRecords sh = Database.getDataScheduleById(context, scheduleId);
            Download download = new Download(context, sh, this);
            // The worker checks the count under the same lock. A download added here is either
            // seen by the running worker's next check, or added after that worker has nulled
            // threadService, in which case a new worker is started.
            synchronized (this) {
                downloadManager.addDownload(download);

                // The isAlive test covers a worker that returned after an InterruptedException
                // without clearing threadService.
                if((threadService == null) || (threadService!=null && !threadService.isAlive())){
                    threadService = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ScheduledInProgress();
                        }
                    });
                    threadService.start();
                }
            }

        } catch (Exception e) {e.printStackTrace();}
        return Service.START_STICKY;
    }

    /**
     * Logs the status, progress and schedule id of each queued download.
     */
    private void broadCastStatus()
    {
        for (int index =0; index<downloadManager.getCount();index++) {
            Download download = downloadManager.getDownload(index);
            Log.i("broadCastStatus",
                            download.getStatus()+" " +download.getProgress()+" " +
                            download.getScheduleRecording().id+" " +download.getProgress());

        }
    }

        /**
         * Worker loop: it starts the connectivity listener once, then repeats check, sleep and
         * notify until the queue is empty or the thread is interrupted.
         */
        private void ScheduledInProgress(){
        startMeteredConnectionListener();
        while (true)
        {
            synchronized (this) {
                // onDestroy interrupts the thread; an interrupt during sleep ends the loop through
                // the catch below.
                if (Thread.currentThread().isInterrupted())
                    return;
                // Teardown for an empty queue, done under the lock so onStartCommand sees
                // threadService as null and starts a fresh worker next time.
                if (!(downloadManager != null&& downloadManager.getCount()>0)) {
                    stopForeground(true);
                    StaticWakeLock.lockOff(context);
                    stopMeteredConnectionListener();
                    threadService = null;
                    return;
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            // Read outside the lock; a change in between only affects the number shown.
            int count = downloadManager.getCount();
            if (count>0)
                ShowNotification(count);
        }
        }

    private void startMeteredConnectionListener() {
        connectivityChecker.startListening(this, connectivityCallback);
    }

    private void stopMeteredConnectionListener() {
        connectivityChecker.stopListening(this);
    }

    /**
     * Called every second by the worker; rebuilding the notification and calling startForeground
     * with the same id replaces the notification already shown.
     */
    private void ShowNotification(int count){

        Intent fragment = new Intent(context, FragmentLoader.class);
        fragment.putExtra("position",8);
        PendingIntent pendingIntentFragment = PendingIntent.getActivity(context,0, fragment,PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist from API 26 on; creating a channel with an existing id and
        // the same settings does nothing, so repeating it each tick is harmless.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }

        mBuilder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setTicker(count +" "+getString(R.string.schedule_number))
                .setContentTitle(count +" "+getString(R.string.schedule_number))
                .setContentText(getString(R.string.detail_schedule))
                .setWhen(0)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntentFragment);

        mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notification = mBuilder.build();
        // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        startForeground(NotificationIds.NOTIFICATION_SCHEDULE_SERVICE, notification);

    }
}
