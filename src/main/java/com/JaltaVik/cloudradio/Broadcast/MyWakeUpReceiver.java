/*
 * Schedules wake-up broadcasts through AlarmManager and, when one arrives, holds a wake lock and
 * starts DownloadSchedulerService with the schedule_id from the intent. Each scheduling method
 * builds the same explicit intent to this receiver and tells alarms apart only by the
 * PendingIntent request code: fixed codes for the two wake-up methods and the midnight alarm, the
 * caller's id for SetAlarm. CancelAlarm rebuilds that intent with a given code, so it cancels
 * whatever was scheduled under that code.
 */
package com.JaltaVik.cloudradio.Broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.JaltaVik.cloudradio.ScheduledDownloader.DownloadSchedulerService;
import com.JaltaVik.cloudradio.util.StaticWakeLock;

import java.util.Calendar;

public class MyWakeUpReceiver extends BroadcastReceiver {
    private String TAG="MyWakeUpReceiver";
    PowerManager.WakeLock wakeLock;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "MyWakeUpReceiver started");
        StaticWakeLock.lockOn(context);
        try{
            // getInt yields 0 when the key is absent; if the intent has no extras at all the call
            // throws and the catch below logs it, so no service starts.
            int schedule_id = intent.getExtras().getInt("schedule_id");
            Intent serviceIntent = new Intent(context, DownloadSchedulerService.class);
            serviceIntent.putExtra("schedule_id",schedule_id);
            Log.i(TAG, "MyWakeUpReceiver started"+"->"+schedule_id);
            if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Targets today at hour:min:00 and, if that is already past, moves it forward once by one day;
     * for example, at 09:00 a request for 08:30 becomes 08:30 tomorrow. Request code 195830 is
     * fixed, so each call replaces the alarm of the previous call.
     */
    public void SetWakeUpAlarmForAlarm(Context context,int hour,int min,int repeatOrNot) {
        Calendar cal = Calendar.getInstance();
        Calendar Setcal = Calendar.getInstance();

        Setcal.setTimeInMillis(System.currentTimeMillis());
        Setcal.set(Calendar.HOUR_OF_DAY, hour);
        Setcal.set(Calendar.MINUTE,min);
        Setcal.set(Calendar.SECOND, 0);
        if (Setcal.before(cal)) {
            Setcal.add(Calendar.DATE, 1);
        }
        Log.i("MyWakeUpReceiver",""+Setcal);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, MyWakeUpReceiver.class);
        int requestCode = 195830;
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // From KitKat on, set() may be delayed by the system, so setExact is used to fire at the
        // chosen time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                    alarmIntent);
        }else{
            alarmMgr.set(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                    alarmIntent);
        }
        // The repeating alarm reuses the same PendingIntent, and AlarmManager replaces an alarm
        // with a matching PendingIntent, so with repeatOrNot 1 only the inexact daily schedule
        // remains.
        if(repeatOrNot==1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                long interval = AlarmManager.INTERVAL_DAY;
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                        interval, alarmIntent);
            }else{
                long interval = AlarmManager.INTERVAL_DAY;
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                        interval, alarmIntent);
            }
        }
        Log.i(TAG, "MyWakeUpReceiver  :"+"SetAlarm" +" "+hour+":"+min);
    }


    /**
     * Fires three minutes early, e.g. 08:10 becomes 08:07 and 08:01 becomes 07:58. At 00:01 the
     * hour is -1, which Calendar rolls back to 23:58 of the day before. A time already past is
     * moved forward by whole days until it lies ahead.
     */
    public void SetWakeUpAlarm(Context context,int hour,int min,int repeatOrNot) {
        // Wake up three minutes before the given time
        if(min<3){
            hour=hour-1;
            min=min+57;
        }else{
            min=min-3;
        }
        Calendar Setcal = Calendar.getInstance();

        Setcal.setTimeInMillis(System.currentTimeMillis());
        Setcal.set(Calendar.HOUR_OF_DAY, hour);
        Setcal.set(Calendar.MINUTE,min);
        Setcal.set(Calendar.SECOND, 0);
        Calendar cal = Calendar.getInstance();
        // For example, with hour -1 at 00:00:30 the target is 23:58 of the previous day, and one
        // step gives 23:58 today.
        while (Setcal.before(cal)) {
            Setcal.add(Calendar.DATE, 1);
        }

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, MyWakeUpReceiver.class);
        // This code differs from 195830, so this alarm and the one from SetWakeUpAlarmForAlarm can
        // be pending together.
        int requestCode = 192830;
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                    alarmIntent);
        }else{
            alarmMgr.set(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                    alarmIntent);
        }
        if(repeatOrNot==1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                long interval = AlarmManager.INTERVAL_DAY;
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                        interval, alarmIntent);
            }else{
                long interval = AlarmManager.INTERVAL_DAY;
                alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                        interval, alarmIntent);
            }
        }
        // The logged time is the adjusted one, three minutes early.
        Log.i(TAG, "MyWakeUpReceiver  :"+"SetAlarm" +" "+hour+":"+min);
    }

    /**
     * Schedules a single exact alarm under request code id, which CancelAlarm with the same id
     * removes. The time is not moved forward, so one already past today is delivered right away by
     * AlarmManager.
     */
    public void SetAlarm(Context context,int hour,int min,int id) {

        Calendar Setcal = Calendar.getInstance();

        Setcal.setTimeInMillis(System.currentTimeMillis());
        Setcal.set(Calendar.HOUR_OF_DAY, hour);
        Setcal.set(Calendar.MINUTE,min);
        Setcal.set(Calendar.SECOND, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, MyWakeUpReceiver.class);
        int requestCode = id;
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                    alarmIntent);
        }else{
            alarmMgr.set(AlarmManager.RTC_WAKEUP, Setcal.getTimeInMillis(),
                    alarmIntent);
        }

        Log.i(TAG, "MyWakeUpReceiver  :"+"SetAlarm" +" "+hour+":"+min + " | "+id);
    }

    public void SetMidNightAlarm(Context context) {

        // Repeats daily starting at midnight
        Calendar calendar = Calendar.getInstance();
        // Midnight today is already at or before now, so the first delivery comes soon after this
        // call and then roughly every day; code 12365 keeps a single midnight alarm.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, MyWakeUpReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 12365, i,PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = AlarmManager.INTERVAL_DAY;
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                interval, alarmIntent);
        Log.i(TAG, "MyWakeUpReceiver  :"+"SetAlarm 0:0");
    }
    public void CancelAlarm(Context context,int id) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(context, MyWakeUpReceiver.class);
        // PendingIntent matching ignores extras and compares the intent and request code, so this
        // matches any alarm set here with the same id, including the fixed codes.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, i,PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(alarmIntent);

        Log.i(TAG, "MyWakeUpReceiver  :"+"CancelAlarm ");
    }

}
