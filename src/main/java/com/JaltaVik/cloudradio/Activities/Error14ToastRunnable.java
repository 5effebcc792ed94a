package com.JaltaVik.cloudradio.Activities;

import android.widget.Toast;

import com.JaltaVik.cloudradio.util.Database;

/**
 * Shows the Error14 toast for the activity. Must run on the UI thread, and its exceptions are
 * swallowed.
 */
class Error14ToastRunnable implements Runnable {
    final MyRadioActivity activity;

    Error14ToastRunnable(MyRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(activity.context, Database.Error14,Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
    }
}
