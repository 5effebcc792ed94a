/*
 * Sleep-timer screen: the user picks a duration, and the screen starts or stops MySleepService and
 * shows the countdown it broadcasts. Whether a timer is running is read only from the static flag
 * MySleepService.isSleepServiceActive. Starting saves the duration in seconds to the
 * "Sleep_Setting" preferences and passes it to the service as an extra. Stopping resets the
 * preferences and sends ACTION_STOP. A receiver registered in onCreate and unregistered in
 * onDestroy turns "Sleep_Timer" broadcasts with a SLEEPTIME extra into an HH:MM:SS label, or hides
 * the label on zero or a missing value.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.TransitionManager;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.MySleepService;

public class SleepActivity extends BaseActivity {

    private Button btnAlarm;
    private TextView alarm_check, alarmStatus;
    private ViewGroup sleepInfo;
    /**
     * Values written to the preferences whenever the timer is off: no delay and the disabled flag.
     */
    public static final int DEFAULT_TIME = 0;
    public static final String DEFAULT_SETTING = "0";
    /**
     * The only action the receiver below is registered for.
     */
    static final String MY_SlEEP_ACTION = "Sleep_Timer";
    TimePicker picker;
    CheckBox checkBox_elapsed;
    Activity mActivity;
    private Context context;
    MySleepReceiver mySleepReceiver;
    Dialog dialog;
    /**
     * Duration chosen in the dialog, in minutes. It is set only when OK is pressed.
     */
    int Minutes = 0;

    /**
     * Clearing the static flag makes isSleepServiceRunning return false from now on, so the next
     * button press opens the picker again.
     */
    private void AlarmOff() {
        MySleepService.isSleepServiceActive = false;
        alarmStatus.setText(getResources().getString(R.string.sleep_timer_is_off));
        // Starting the transition before the visibility change makes the countdown label animate
        // out.
        TransitionManager.beginDelayedTransition(sleepInfo);
        alarm_check.setVisibility(View.GONE);
        btnAlarm.setText(getResources().getString(R.string.activate_alarm));
    }

    /**
     * Trusts only the static flag. When the flag is off it also rewrites the preferences to the
     * defaults, so stale saved settings are cleared on every check.
     */
    private boolean isSleepServiceRunning() {

        if(!MySleepService.isSleepServiceActive){
            SharedPreferences.Editor myEditor = getSharedPreferences("Sleep_Setting", Activity.MODE_PRIVATE).edit();
            myEditor.putString("IsSleepEnabled", DEFAULT_SETTING);
            myEditor.putInt("Sleep_when", DEFAULT_TIME);
            myEditor.apply();
            return false;
        }

        return true;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context=this;
        LinearLayout Container = findViewById(R.id.Container);
        LinearLayout footerLinearLayout = findViewById(R.id.footerLinearLayout);
        if(footerLinearLayout!=null)
            footerLinearLayout.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_sleep, Container);

        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });

        btnAlarm = activityView.findViewById(R.id.btnAlarm);
        alarm_check = activityView.findViewById(R.id.alarm_check);
        alarmStatus = activityView.findViewById(R.id.alarmStatus);
        sleepInfo = activityView.findViewById(R.id.sleepInfo);

        mySleepReceiver = new MySleepReceiver();
        //create intentfilter to receive broadcasts
        IntentFilter intentFilter = new IntentFilter();
        //actions it will listen to
        intentFilter.addAction(MY_SlEEP_ACTION);
        // Registered here and unregistered in onDestroy, so countdown updates arrive for as long
        // as the activity exists, including while it is paused.
        registerReceiver(mySleepReceiver, intentFilter);

        btnAlarm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The button toggles: with a timer running it stops the service, and otherwise it
                // opens the duration picker.
                if (isSleepServiceRunning()) {
                    SharedPreferences.Editor myEditor = getSharedPreferences("Sleep_Setting", Activity.MODE_PRIVATE).edit();
                    myEditor.putString("IsSleepEnabled", DEFAULT_SETTING);
                    myEditor.putInt("Sleep_when", DEFAULT_TIME);
                    myEditor.apply();
                    Toast.makeText(context, getResources().getString(R.string.Sleep_Setting_disabled), Toast.LENGTH_SHORT).show();
                    Intent svc = new Intent(context, MySleepService.class);
                    svc.setAction("ACTION_STOP");
                    // From Android O on, a service must be started with startForegroundService,
                    // and the service then has to call startForeground.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(svc);
                    }else
                        startService(svc);
                    // Updates the UI at once instead of waiting for a broadcast from the service.
                    AlarmOff();
                } else
                    activateAlarm();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the labels when returning to the screen, because the timer may have ended
        // meanwhile. The countdown label's visibility is left unchanged.
        if (isSleepServiceRunning()) {
            btnAlarm.setText(getResources().getString(R.string.alarm_deactivate));
            alarmStatus.setText(getResources().getString(R.string.sleep_timer_is_on));
        } else {
            alarmStatus.setText(getResources().getString(R.string.sleep_timer_is_off));
            btnAlarm.setText(getResources().getString(R.string.activate_alarm));
        }
    }

    private void activateAlarm() {

        // The 24-hour picker starts at 00:00, so its hour and minute are read as a duration, not a
        // clock time.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogBoxStyle);


        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_sleep_setting, null);
        picker = dialogView.findViewById(R.id.timePicker1);
        picker.setIs24HourView(true);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(0);


        builder.setView(dialogView);
        builder.setTitle(getResources().getString(R.string.BaseMenu_Sleep));
        builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.ArtistInfo_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor myEditor = getSharedPreferences("Sleep_Setting", Activity.MODE_PRIVATE).edit();

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // getHour and getMinute exist from API 23, and older versions use the
                    // deprecated getters. Example: 01:30 gives 90 minutes, then 5400 seconds.
                    Minutes = picker.getHour() * 60 + picker.getMinute();
                } else {
                    Minutes = picker.getCurrentHour() * 60 + picker.getCurrentMinute();
                }
                Log.i("SLEEPTIMER", picker.getCurrentHour() + " " + picker.getCurrentMinute());
                int Seconds = Minutes * 60;

                // A 00:00 choice gives 0 seconds. Nothing is started, and the editor below is
                // applied with no changes.
                if (Seconds > 0) {
                    myEditor.putString("IsSleepEnabled", "1");
                    myEditor.putInt("Sleep_when", Seconds);

                    Intent svc = new Intent(context, MySleepService.class);
                    svc.putExtra("IsSleepEnabled", "1");
                    svc.putExtra("Sleep_when", Seconds);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(svc);
                    }else
                        startService(svc);
                    Log.i("onClick", "Starting SERVICE");
                    btnAlarm.setText(getResources().getString(R.string.alarm_deactivate));
                    alarmStatus.setText(getResources().getString(R.string.sleep_timer_is_on));
                }
                myEditor.apply();
            }

        });

        // Kept in a field so the dialog built here can be reached later.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mySleepReceiver);
    }

    //broadcast receiver to receive broadcasts
    private class MySleepReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without the extra yields -1. Both -1 and 0 turn the display off, and the
            // early return only skips the empty remainder of the method.
            int Seconds = intent.getIntExtra("SLEEPTIME", -1);
            Log.i("onReceive", Seconds + "");
            if (Seconds == -1) {
                AlarmOff();
                return;
            }else if(Seconds==0) {
                AlarmOff();
            } else {
                // Example: 3725 seconds gives 1 hour, remainder 125, then 2 minutes and 5 seconds,
                // shown as "01:02:05". Values under 10 get a leading zero, and 100 hours or more
                // print three digits.
                int hours = Seconds / 3600;
                int remainder = Seconds % 3600;
                int minutes = remainder / 60;
                int seconds = remainder % 60;

                String hours_ = (hours < 10 ? "0" : "") + hours;
                String minutes_ = (minutes < 10 ? "0" : "") + minutes;
                String seconds_ = (seconds < 10 ? "0" : "") + seconds;
                String text = "" + hours_ + ":" + minutes_ + ":" + seconds_;
                alarm_check.setText("" + text);
                TransitionManager.beginDelayedTransition(sleepInfo);
                alarm_check.setVisibility(View.VISIBLE);
            }

        }

    }


}
