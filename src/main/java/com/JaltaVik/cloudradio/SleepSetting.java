/*
 * Shows a dialog for setting or cancelling a sleep timer, backed by the "Sleep_Setting" shared
 * preferences and MySleepService. On creation it resets the stored flag and delay when that
 * service is not running, registers a receiver for "Sleep_Timer" broadcasts, and builds one of two
 * dialog variants depending on whether the stored flag is "1". The enabled variant hides the
 * picker, shows a countdown text that the receiver refreshes from each broadcast's remaining
 * seconds, and lets the user clear the stored timer. The other variant reads hours and minutes
 * from a 24-hour picker, stores the delay in seconds and starts the service with the same values
 * as extras. The receiver registered in onCreateDialog is unregistered in onDestroy, so the two
 * must stay paired.
 */
package com.JaltaVik.cloudradio;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;


public class SleepSetting extends DialogFragment {

    //variablen
    public static final int DEFAULT_TIME = 0;
    /**
     * Fallback for the stored enabled flag when nothing has been saved yet; "1" is the only value
     * treated as an active timer.
     */
    public static final String DEFAULT_SETTING = "0";
    TimePicker picker;
    TextView textView_timer;
    CheckBox checkBox_elapsed;
    Activity mActivity;
    /**
     * Kept so the receiver can dismiss the dialog when the countdown reaches zero; it is assigned
     * only at the end of onCreateDialog.
     */
    Dialog dialog;

    /**
     * Action the receiver listens for; the receiver reads the remaining seconds from the
     * "SLEEPTIME" extra of each broadcast.
     */
    static final String MY_SlEEP_ACTION = "Sleep_Timer";
    MySleepReceiver mySleepReceiver;


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreateDialog; the receiver refers to this fragment's
        // views and dialog.
        getActivity().unregisterReceiver(mySleepReceiver);
    }

    /**
     * Scans the list of running services without a size limit and returns true as soon as one has
     * the given class's name.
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {



        // With no timer service running, any stored timer is stale, so the flag and delay are
        // reset before the dialog reads them; otherwise the enabled branch could show a timer that
        // no longer counts.
        if(!isMyServiceRunning(MySleepService.class))
        {
            // Mode 0 is Context.MODE_PRIVATE; every read and write in this class uses the same
            // file and keys.
            SharedPreferences mPrefs = getActivity().getSharedPreferences("Sleep_Setting", 0);
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("IsSleepEnabled", "0");
            editor.putInt("Sleep_when", 0);
            // commit writes synchronously, so IsSleepSettingEnabled, called a few lines later,
            // already sees the reset.
            editor.commit();

        }

        // The receiver runs on the main thread, so it only touches textView_timer and dialog after
        // this method has assigned them.
        mySleepReceiver = new MySleepReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MY_SlEEP_ACTION);
        getActivity().registerReceiver(mySleepReceiver, intentFilter);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());



        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View _sleepView = getActivity().getLayoutInflater().inflate(R.layout.fragment_sleep_setting, null);

        picker = (TimePicker)_sleepView.findViewById(R.id.timePicker1);

        textView_timer = (TextView)_sleepView.findViewById(R.id.textView_timer);
        checkBox_elapsed = (CheckBox)_sleepView.findViewById(R.id.checkBox_elapsedtime);

        // In 24-hour mode the hour ranges over 0 to 23 directly, so the delay needs no AM/PM
        // conversion.
        picker.setIs24HourView(true);
        picker.setCurrentHour(DEFAULT_TIME);
        picker.setCurrentMinute(DEFAULT_TIME);


        builder.setView(_sleepView);
        builder.setTitle(getResources().getString(R.string.BaseMenu_Sleep));




        // A stored "1" means a timer is active and only disabling is offered; any other value,
        // including the "0" default, shows the picker for a new timer.
        if(IsSleepSettingEnabled().equals("1"))
        {
            //set checkbox text and uncheck
            checkBox_elapsed.setText(getResources().getString(R.string.Disable_Timer));
            // Starts unchecked, so pressing OK without ticking the box leaves the stored timer as
            // it is.
            checkBox_elapsed.setChecked(false);

            //set timePicker visibility gone
            picker.setVisibility(View.GONE);

            //Set TexView visibility
            textView_timer.setVisibility(View.VISIBLE);



                // Cancel does nothing beyond closing the dialog.
                builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                    }
                });



            // Only when the box is ticked are the flag and delay reset, a toast shown and the
            // options menu rebuilt.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    //isChecked
                    if(checkBox_elapsed.isChecked())
                    {
                        SharedPreferences mPrefs = getActivity().getSharedPreferences("Sleep_Setting", 0);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("IsSleepEnabled", "0");
                        editor.putInt("Sleep_when", 0);
                        editor.commit();

                        Toast.makeText(getActivity(), getResources().getString(R.string.Sleep_Setting_disabled),Toast.LENGTH_SHORT).show();

                        // Makes the activity prepare its options menu again so the menu can
                        // reflect the new preference state.
                        getActivity().invalidateOptionsMenu();
                    }
                }
            });



        }
        else
        {


            //Disable CheckBox, enable TimePicker
            checkBox_elapsed.setEnabled(false);
            picker.setEnabled(true);

            //EventHandler CheckBox Changed
            checkBox_elapsed.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //isChecked
                    if(checkBox_elapsed.isChecked())
                    {
                        // Ties the picker's enabled state to the checkbox: ticked enables it,
                        // unticked disables it.
                        picker.setEnabled(true);
                    }
                    else
                    {
                        picker.setEnabled(false);
                    }
                }

            });


            builder.setNegativeButton(getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.setPositiveButton(getResources().getString(R.string.ArtistInfo_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    SharedPreferences mPrefs = getActivity().getSharedPreferences("Sleep_Setting",0);
                    SharedPreferences.Editor editor = mPrefs.edit();

                    int GetHours = picker.getCurrentHour();
                    int GetMinutes = picker.getCurrentMinute();
                    // Converts the picked duration to seconds, e.g. 1 h 30 min gives 3600 + 1800 =
                    // 5400; the largest value the picker allows is 23 h 59 min = 86340.
                    int GetSeconds = (GetHours*60*60) + (GetMinutes*60);

                    if(checkBox_elapsed.isChecked())
                    {
                        // A 00:00 pick stores nothing and starts no service.
                        if(GetSeconds > 0)
                        {
                            editor.putString("IsSleepEnabled", "1");
                            editor.putInt("Sleep_when", GetSeconds); //sleep delay in seconds

                            //Start the Service for the Timer
                            Intent sleepService = new Intent(getActivity(), MySleepService.class);
                            sleepService.putExtra("IsSleepEnabled", "1");
                            sleepService.putExtra("Sleep_when", GetSeconds);

                           getActivity().getApplicationContext().startService(sleepService);


                            getActivity().invalidateOptionsMenu();


                            Log.i("onClick", "Starting SERVICE");
                        }
                    }

                    // Runs on every OK press; when nothing was put, it commits an empty edit.
                    editor.commit();
                }
            });


        }




        dialog = builder.create();

        // Create the AlertDialog object and return it
        return dialog;
    }






    /**
     * Returns the stored flag as a string, or "0" when the key is absent.
     */
    private String IsSleepSettingEnabled()
    {
        SharedPreferences mPrefs = getActivity().getSharedPreferences("Sleep_Setting",0);
        String IsSleep =  mPrefs.getString("IsSleepEnabled", DEFAULT_SETTING);

        Log.i("IsSleepSettingEnabled", IsSleep);

        return IsSleep;
    }



    private class MySleepReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 stands for a broadcast that lacks the extra.
            int Time2Sleep = intent.getIntExtra("SLEEPTIME", -1);
            Log.i("onReceive", ""+Time2Sleep);

            // Reaching zero closes the dialog, but the text below is still formatted and set.
            if(Time2Sleep==0)
            {
               dialog.dismiss();
            }


            // Splits the seconds into parts, e.g. 3725 gives 3725/3600 = 1 hour, 3725%3600 = 125,
            // 125/60 = 2 minutes and 125%60 = 5 seconds, shown as "01:02:05".
            int GetHours = Time2Sleep / 3600;
            int GetMinute = (Time2Sleep % 3600)/60;
            int GetSeonds = (Time2Sleep % 3600) % 60;

            String Hours;
            String Minutes;
            String Seconds;


            // Values below 10 get a leading zero so each part shows two digits; larger values are
            // shown as they are.
            if(GetHours < 10)
                Hours = "0"+GetHours;
            else
                Hours = ""+GetHours;

            if(GetMinute < 10)
                Minutes = "0"+GetMinute;
            else
                Minutes = ""+GetMinute;

            if(GetSeonds < 10)
                Seconds = "0"+GetSeonds;
            else
                Seconds = ""+GetSeonds;


            String Timer = Hours+":"+Minutes+":"+Seconds;


            // The countdown text is visible only in the enabled-timer variant of the dialog.
            textView_timer.setText(""+Timer);
        }
    }
    

}
