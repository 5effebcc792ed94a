/*
 * Receives the alarm broadcast, holds a wake lock through StaticWakeLock, and starts
 * AlarmClockService for the alarm id in the intent. When AlarmLauncher reports it is still alive,
 * it first passes the service's static saved config, id, snooze and shut-down values to
 * Database.StopAlarmIfOnce.
 */
package com.JaltaVik.cloudradio.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.JaltaVik.cloudradio.Activities.AlarmLauncher;
import com.JaltaVik.cloudradio.services.AlarmClockService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StaticWakeLock;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent broadcastIntent) {
        StaticWakeLock.lockOn(context);
        if(AlarmLauncher.ActivityAlive){
             Log.i("ActivityAlive",AlarmLauncher.ActivityAlive+" "+ AlarmClockService.alarmClockConfigSaved.name);
             Database.StopAlarmIfOnce(context , AlarmClockService.alarmClockConfigSaved , AlarmClockService.alarmId ,
                     AlarmClockService.alarmSnooz , AlarmClockService.alarmShutDown);

        }
        // A missing extra yields -1, and only ids above zero start the service, so 0 and -1 do
        // nothing beyond taking the wake lock.
        int alarmId=broadcastIntent.getIntExtra("alarmId",-1);
        Log.i("AlarmReceiver",alarmId+"");
        if(alarmId>0){
            Log.i("AlarmReceiver",alarmId+"");
            Intent serviceIntent = new Intent(context, AlarmClockService.class);
            serviceIntent.putExtra("alarmId",alarmId);
            // Android O restricts background service starts, hence startForegroundService there.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);
        }


    }



}
