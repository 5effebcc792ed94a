/*
 * Hosts a single dialog about the floating icon; either button dismisses it, sends
 * FloatingViewService an intent carrying the extra "stop"="1", and records a choice in the
 * "Setting_floating_icon" preferences, after which the dismissal finishes the activity.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.FloatingViewService;

public class MyAlertDialog extends Activity {
    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Cloud Radio");
        alertDialog.setMessage(getString(R.string.floating_icon_message));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.floating_icon_this), (dialog, which) -> {
            dialog.dismiss();
            Intent in = new Intent(getApplicationContext(), FloatingViewService.class);
            in.putExtra("stop", "1");
            startService(in);
            // The positive button stores "1" and the negative button stores "0" under the same
            // key; this value is the only difference between the two handlers.
            SharedPrefUpdate("1");
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.floating_icon_always), (dialog, which) -> {
            dialog.dismiss();
            Intent in = new Intent(getApplicationContext(), FloatingViewService.class);
            in.putExtra("stop", "1");
            startService(in);
            SharedPrefUpdate("0");
        });
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // The activity only hosts the dialog, so it closes with it (either button, back or an outside tap).
        alertDialog.setOnDismissListener(dialog -> finish());
        alertDialog.show();
    }


    /**
     * Saves the value as a string, not a boolean, so readers of "isFloatingEnabled" must compare
     * strings; apply() queues the write to disk without blocking the click handler.
     */
    private void SharedPrefUpdate(String SharedPref) {
        SharedPreferences mySharedPreferences = this.getSharedPreferences(
                "Setting_floating_icon", MODE_PRIVATE);
        SharedPreferences.Editor myEditor = mySharedPreferences.edit();
        myEditor.putString( "isFloatingEnabled", SharedPref );
        myEditor.apply();
    }

}
