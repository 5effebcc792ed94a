/*
 * Decides when to ask the user to rate the app and shows that request as a three-button dialog.
 * State lives in the private "apprater" preferences: a launch count, a first-launch time in
 * milliseconds and a dontshowagain flag. app_launched, called on each launch, bumps the count and
 * opens showRateDialog once there have been three launches and a day has passed since the stored
 * time. Rating or declining sets the flag; reminding later zeroes the stored time so the day's
 * wait restarts.
 */
package com.JaltaVik.cloudradio.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.Activities.BaseActivity;
import com.JaltaVik.cloudradio.R;

public class AppRater {
    private final static String APP_TITLE = "Cloud Radio";
    private final static String APP_PNAME = "com.JaltaVik.cloudradio";

    private final static int DAYS_UNTIL_PROMPT = 1;// Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;// Min number of launches

    ///region  Message
    static String Message00 = BaseActivity.getContext().getResources().getString(R.string.App_rater_rate) + " ";
    /**
     * These strings, with Message00 above, are resolved once at class load, so
     * BaseActivity.getContext() must already give a context before AppRater is first used.
     */
    static String Message01 = BaseActivity.getContext().getResources().getString(R.string.App_rater_enjoy_using) + " ";
    static String Message02 = " " + BaseActivity.getContext().getResources().getString(R.string.App_rater_plese_moment);
    static String Message03 = BaseActivity.getContext().getResources().getString(R.string.App_rater_remind_later);
    static String Message04 = BaseActivity.getContext().getResources().getString(R.string.App_rater_no);
    static String Message05 = BaseActivity.getContext().getResources().getString(R.string.App_rater_rate);
    ///endregion

    private static void RemindMeLater(Context mContext) {
        // The launch count is kept, so the next launch stores a new first-launch time and, with
        // three or more launches, the dialog comes back a day later.
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("date_firstlaunch", 0L);
        editor.apply();
        Log.i("appRater", "first_launch init:" + prefs.getLong("date_firstlaunch", 0L));
    }

    public static void app_launched(Context mContext) {
        Log.e("app_launched", "DONE");
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        Log.i("appRater", "first_launch " + date_firstLaunch);
        // Zero is both the default and what RemindMeLater writes.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
            editor.apply();
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            Log.i("appRater", System.currentTimeMillis() + " " + date_firstLaunch);
            // One day is 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms; with a first launch at T, the
            // third or later launch at T + 86,400,000 or after shows the dialog.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }
        // Saves the new count; show() does not block, so this runs before any button is pressed.
        editor.apply();
    }

    /**
     * Rate and no reuse the caller's editor to commit dontshowagain; a null editor skips that
     * write, and rate still opens the store.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(mContext, R.style.DialogBoxStyle)
                .setTitle(Message00 + APP_TITLE)
                .setMessage(Message01 + APP_TITLE + Message02)
                .setPositiveButton(Message05, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        try {
                            // With no app for the market: link the error is logged and the dialog
                            // still closes.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                        } catch (ActivityNotFoundException e) {
                            Log.w("AppRater", "No activity to open store page", e);
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.e("message", "Rate now !");
                    }
                }).setNegativeButton(Message03, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.e("message", "Remind me later");
                RemindMeLater(mContext);
            }
        }).setNeutralButton(Message04, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                Log.e("message", "No, thanks");
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
