/*
 * Decides on each launch whether to ask the user to rate the app, and shows that prompt.
 * app_launched keeps a launch counter, the first-launch time and an opt-out flag in the "apprater"
 * preferences. It calls showRateDialog once at least three launches and three days have passed,
 * and passes along its preferences editor so the dialog's "No" button can set and commit the
 * opt-out flag later.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AppRater 
{
	private final static int DAYS_UNTIL_PROMPT = 3 ;//Min number of days need to show rate dialog
	private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches need to show rate dialog
	private final static String APP_TITLE = "Cloud Radio" ;//App Name
	private final static String APP_PNAME = "com.JaltaVik.cloudradio" ;//App Package Name
	/**
	 * These texts are read once, when the class is first loaded, so BaseActivity.getContext() must
	 * already return a context by the first use of AppRater.
	 */
	static String Message00 = BaseActivity.getContext().getResources().getString(R.string.App_rater_rate);
	static String Message01 = BaseActivity.getContext().getResources().getString(R.string.App_rater_enjoy_using) + " ";
	static String Message02 = (" " + (BaseActivity.getContext().getResources().getString(R.string.App_rater_plese_moment)));
	static String Message03 = BaseActivity.getContext().getResources().getString(R.string.App_rater_remind_later);
	static String Message04 = BaseActivity.getContext().getResources().getString(R.string.App_rater_no);
	static String Message05 = BaseActivity.getContext().getResources().getString(R.string.App_rater_rate);
	public static void app_launched(Context mContext) 
	{
		Log.e("app_launched","DONE");
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		// Once the user has opted out, launches are no longer counted and the prompt never comes
		// back.
		if (prefs.getBoolean("dontshowagain", false))
		   {
				return ;
		    }
	    		
		SharedPreferences.Editor editor = prefs.edit();
	
		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
	
		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

		// Zero means no first launch was stored yet, so this call stores the current time and
		// later calls keep it.
		if (date_firstLaunch == 0) 
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
	
		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT)
		{
			// The wait is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms. Example: a third launch one
			// day after the first is skipped, a launch on day four shows the prompt, and so does
			// each later launch until the user opts out.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) 
			{
					showRateDialog(mContext, editor);
			}
		}		
		// The dialog does not block, so this commit saves the counter and date at once, before any
		// button is pressed.
		editor.commit();		
	}   
	
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) 
	{
		   new AlertDialog.Builder(mContext)
	        .setTitle(Message00 + APP_TITLE)
	        .setMessage(Message01 + APP_TITLE + Message02)
	        .setPositiveButton(Message05, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                // Rating only opens the store page and leaves the opt-out flag unset, so the
	                // prompt can appear again on later launches.
	                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME))); 
	                dialog.dismiss();
	                Log.e("message", "Rate now !");
	            }
	        })
	        	
	        .setNegativeButton(Message03, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                dialog.dismiss();
	                Log.e("message", "Remind me later");
	            }
	        })
	        .setNeutralButton(Message04, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                if (editor != null) 
	                {
	                    editor.putBoolean("dontshowagain", true);
	                    editor.commit();
	                }
	                dialog.dismiss();
	                Log.e("message", "No, thanks");
	            }
	        })
	        
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .show();
		return;
	}

}
