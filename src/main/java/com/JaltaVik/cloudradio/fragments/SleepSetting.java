/*
 * Shows a dialog that starts or cancels a countdown sleep timer run by MySleepService, keeping the
 * timer state in the "Sleep_Setting" preferences. On creation it clears the stored state if the
 * service is not running and registers a receiver for "Sleep_Timer" broadcasts. It then builds one
 * of two layouts, based on whether the stored flag is "1": a countdown text with a checkbox to
 * cancel, or a 24-hour time picker to choose a duration. The positive buttons write the
 * preferences and start the service with either an ACTION_STOP intent or the delay in seconds. The
 * receiver turns each reported remaining time into HH:MM:SS text and closes the dialog when the
 * countdown ends, and onDestroy unregisters it.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DialogFragment;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.MySleepService;


public class SleepSetting extends DialogFragment {


    TimePicker picker;
    Dialog dialog;
    Activity mActivity;
    /**
     * Values stored while no timer is set: the flag "0" and a delay of 0 seconds.
     */
    public static final int DEFAULT_TIME = 0;
    public final static String DEFAULT_SETTING = "0";
    CheckBox checkBox_elapsed;
    /**
     * Set when OK is pressed, as hours * 60 + minutes read from the picker.
     */
    int Minutes = 0;
    TextView textView_timer;
    MySleepReceiver mySleepReceiver;
    /**
     * Action the receiver listens for; its broadcasts carry the remaining seconds in the
     * "SLEEPTIME" extra.
     */
    static final String MY_SlEEP_ACTION = "Sleep_Timer";

    /**
     * Compares the class name of each running service the system reports with serviceClass's name;
     * Integer.MAX_VALUE asks for as many entries as the system will return.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateDialog.
        getActivity().unregisterReceiver(mySleepReceiver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A stored "enabled" flag with no running service is stale, so it is reset before
        // IsSleepSettingEnabled reads it below; otherwise the dialog would show a countdown for a
        // timer that no longer runs.
        if (!isMyServiceRunning(MySleepService.class)) {
            SharedPreferences prefs = getActivity().getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("IsSleepEnabled", DEFAULT_SETTING);
            editor.putInt("Sleep_when", DEFAULT_TIME);
            editor.apply();
        }

        // Registered before the dialog is built, so remaining-time broadcasts can update
        // textView_timer while the dialog is shown.
        mySleepReceiver = new MySleepReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MY_SlEEP_ACTION);
        getActivity().registerReceiver(mySleepReceiver, intentFilter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.fragment_sleep_setting, null);
        picker = view.findViewById(R.id.timePicker1);
        textView_timer = view.findViewById(R.id.textView_timer);
        checkBox_elapsed = view.findViewById(R.id.checkBox_elapsedtime);
        // A 24-hour view starting at 00:00 makes the picker read as a duration in hours and
        // minutes rather than as a clock time.
        picker.setIs24HourView(true);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(0);
        builder.setView(view);

        builder.setTitle(getResources().getString(R.string.BaseMenu_Sleep));
        // Only "1" means a timer was started; any other value, including the default "0", takes
        // the setup branch.
        String sleepEnabled = IsSleepSettingEnabled();
        if (sleepEnabled.equals("1")){
            checkBox_elapsed.setVisibility(View.VISIBLE);
            checkBox_elapsed.setText(getResources().getString(R.string.Disable_Timer));
            checkBox_elapsed.setChecked(false);
            picker.setVisibility(View.GONE);
            textView_timer.setVisibility(View.VISIBLE);
            builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The timer is cancelled only when the checkbox is ticked; pressing OK without
                    // ticking it leaves the timer running.
                    if (checkBox_elapsed.isChecked()) {
                        SharedPreferences prefs = getActivity().getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("IsSleepEnabled", DEFAULT_SETTING);
                        editor.putInt("Sleep_when", DEFAULT_TIME);
                        editor.apply();
                        Toast.makeText(getActivity(), getResources().getString(R.string.Sleep_Setting_disabled), Toast.LENGTH_SHORT).show();
                        // The stop request goes to the service as an intent with action
                        // ACTION_STOP; from Android O on, startForegroundService is the platform
                        // call for starting a service this way.
                        Intent sleepIntent = new Intent(getActivity(), MySleepService.class);
                        sleepIntent.setAction("ACTION_STOP");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            getActivity().startForegroundService(sleepIntent);
                        } else {
                        getActivity().startService(sleepIntent);
                        }

                        // Asks the activity to rebuild its options menu after the timer state
                        // changes.
                        getActivity().invalidateOptionsMenu();
                    }
                }
            });
        }else {
            checkBox_elapsed.setEnabled(false);
            picker.setEnabled(true);
            // Keeps the picker enabled only while the checkbox is checked.
            checkBox_elapsed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkBox_elapsed.isChecked()) {
                        picker.setEnabled(true);
                    } else {
                        picker.setEnabled(false);
                    }
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            builder.setPositiveButton(getResources().getString(R.string.ArtistInfo_OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // getHour and getMinute exist from API 23 (M); older releases use
                        // getCurrentHour and getCurrentMinute. For example, 01:30 gives 90 minutes
                        // and then 5400 seconds.
                        Minutes = (picker.getHour() * 60) + picker.getMinute();
                    } else {
                        Minutes = (picker.getCurrentHour() * 60) + picker.getCurrentMinute();
                    }

                    Log.i("SLEEPTIMER", picker.getCurrentHour()+" "+picker.getCurrentMinute());

                    int seconds = Minutes * 60;

                    // A 00:00 pick gives 0 seconds, so nothing is stored and no service is
                    // started; the apply below then commits an empty edit.
                    if (checkBox_elapsed.isChecked() && seconds > 0) {
                        editor.putString("IsSleepEnabled", "1");
                        editor.putInt("Sleep_when", seconds);
                        Intent sleepIntent = new Intent(getActivity(), MySleepService.class);
                        sleepIntent.putExtra("IsSleepEnabled", "1");
                        sleepIntent.putExtra("Sleep_when", seconds);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                            getActivity().startForegroundService(sleepIntent);
                        } else {
                        getActivity().startService(sleepIntent);
                        }

                        getActivity().invalidateOptionsMenu();
                        Log.i("onClick", "Starting SERVICE");
                    }
                    editor.apply();
                }
            });
        }

        return dialog = builder.create();
    }

    /**
     * Returns the stored flag, or "0" when it was never written.
     */
    private String IsSleepSettingEnabled() {
        SharedPreferences prefs;
        prefs = getActivity().getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
        String sleepPref = prefs.getString("IsSleepEnabled", DEFAULT_SETTING);
        Log.i("IsSleepSettingEnabled", sleepPref);
        return sleepPref;
    }

    private class MySleepReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the broadcast had no "SLEEPTIME" extra, so the dialog is closed and no text
            // is set.
            int intime = intent.getIntExtra("SLEEPTIME", -1);
            Log.i("onReceive", ""+intime);
            if (intime == -1) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            }
            // At 0 the dialog is closed, but the code still goes on to set the text to "00:00:00".
            if (intime == 0) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            // Example: 3725 seconds gives hours 1, remainder 125, mins 2, secs 5, and the text
            // "01:02:05".
            int hours = intime / 3600;
            int remainder = intime % 3600;
            int mins = remainder / 60;
            int secs = remainder % 60;

            // Each part gets a leading zero only when it is below 10, so 100 or more hours prints
            // three digits.
            String m_strTime = (hours < 10 ? "0" + hours : "" + hours) + ":" + (mins < 10 ? "0" + mins : "" + mins) + ":" + (secs < 10 ? "0" + secs : "" + secs);
            textView_timer.setText(m_strTime + "");
        }
    }
}
