/*
 * Runnable that shows Database.Error02 as a short toast through the static Search.context,
 * ignoring any exception raised while showing it.
 */
package com.JaltaVik.cloudradio.Activities;

import android.widget.Toast;

import com.JaltaVik.cloudradio.util.Database;

class ShowError02Task implements Runnable {
    final Search activity;

    ShowError02Task(Search activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Toast.makeText(Search.context, Database.Error02, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
