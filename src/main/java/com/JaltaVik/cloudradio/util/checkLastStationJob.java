/*
 * Background job for the android-job library: when the scheduler runs it, onRunJob passes the
 * stored context to LastStationChecker.prepareChecking with true and reports SUCCESS.
 * sendNotification separately builds and posts a low-importance notification on a channel whose id
 * is JOB_TAG, the same string used as the job tag.
 */
package com.JaltaVik.cloudradio.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.JaltaVik.cloudradio.R;
import com.evernote.android.job.Job;

import java.util.Random;

public class checkLastStationJob extends Job {
    Context context;
    public static final String JOB_TAG = "Last_station";
    public checkLastStationJob(Context context){
        this.context = context;

    }

    /**
     * On Android O and later a notification appears only on an existing channel, so the channel is
     * created first; creating it again with the same id does not duplicate it.
     */
    public void sendNotification(){
        Log.i("onRunJob","onRunJob");

        CharSequence name = "Last stations";
        String description = "Last stations";
        int importance = NotificationManager.IMPORTANCE_LOW;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(JOB_TAG,name,importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(context, JOB_TAG)
                .setContentTitle("New radio stations")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("test"))
                .setContentText("tessssssssst")
                .setAutoCancel(true)
                .setChannelId(JOB_TAG)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setSound(null)
                .setSmallIcon(R.drawable.logo)
                .setShowWhen(true)
                .setLocalOnly(true)

                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Random random = new Random();
        // A random id means each call posts a separate notification instead of replacing the
        // previous one.
        int messageId = random.nextInt();
        notificationManager.notify(messageId, notification);
    }
    @Override
    protected Result onRunJob(Params params) {
        // The result does not depend on what prepareChecking does.
        LastStationChecker.prepareChecking(context, true);
        return Result.SUCCESS;
    }
}
