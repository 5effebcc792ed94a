package com.JaltaVik.cloudradio.Activities;

import android.widget.Toast;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Shows Database.Error14 using the activity's context, swallowing any exception the Toast raises.
 */
class Error14ToastRunnable implements Runnable {
    final MyRadioActivity_update activity;

    Error14ToastRunnable(MyRadioActivity_update activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity.context, Database.Error14, Toast.LENGTH_SHORT).show();
        } catch (Exception ignore) {
        }
    }
}
