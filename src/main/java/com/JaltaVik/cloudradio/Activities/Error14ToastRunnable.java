package com.JaltaVik.cloudradio.Activities;

import android.widget.Toast;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Shows the Error14 toast for MyRadioActivity or MyRadioActivity_update. Must run on the UI
 * thread, and its exceptions are swallowed.
 */
class Error14ToastRunnable implements Runnable {
    final MyRadioActivity activity;
    final MyRadioActivity_update updateActivity;

    Error14ToastRunnable(MyRadioActivity activity) {
        this.activity = activity;
        this.updateActivity = null;
    }

    Error14ToastRunnable(MyRadioActivity_update activity) {
        this.activity = null;
        this.updateActivity = activity;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(updateActivity != null ? updateActivity.context : activity.context, Database.Error14,Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }
}
