/*
 * Handles the notification's play, exit and record broadcasts for the radio player. A play
 * broadcast toggles MyMediaPlayerService based on its static isPlaying flag. It stops or starts
 * the service and reposts notification 1 with a play/pause action that sends the same station
 * back, plus a close action. Exit stops the service if it is playing and removes notification 1,
 * while record flips the service's static Recording flag. Actions are matched case-insensitively.
 */
package com.JaltaVik.cloudradio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import com.JaltaVik.cloudradio.data.Station;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_view);
		Intent intent_player = new Intent(context,MyMediaPlayerService.class);
		String action = intent.getAction();
		
		if (action.equalsIgnoreCase("com.example.test.ACTION_PLAY")) 
		{						
				// The extras must carry a Station parcel under "StationListenInfo"; the whole
				// bundle is copied onto the service intent.
				Bundle b = intent.getExtras();
				Station StationListenInfo = b.getParcelable("StationListenInfo");
				String listen_url = StationListenInfo.listen_url;					
				intent_player.putExtras(b);
							
		        // The branch follows the service's static flag, not anything in the incoming
		        // intent, so each play broadcast alternates between stopping and starting.
		        if (MyMediaPlayerService.isPlaying)
		        {
		        	Log.i("Broadcast","STOPPING");
		        	context.stopService(intent_player);    	        	
		        	remoteViews.setImageViewResource(R.id.play_pause, R.drawable.pause);
		        	
		        	Intent switchIntent_exit = new Intent("com.example.test.ACTION_EXIT");					 
				  	// Both pending broadcasts use request code 100 but differ in action, so they
				  	// stay separate; FLAG_UPDATE_CURRENT replaces the extras of an earlier one
				  	// with the same action.
				  	PendingIntent pendingSwitchIntent_exit = PendingIntent.getBroadcast(context, 100, switchIntent_exit, PendingIntent.FLAG_UPDATE_CURRENT);							  	
					
					Intent switchIntent = new Intent("com.example.test.ACTION_PLAY");
					switchIntent.putExtra("url", StationListenInfo.listen_url);
					switchIntent.putExtra("StationListenInfo", StationListenInfo);
					PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 100, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        	
				  							        	
		        	NotificationCompat.Builder mBuilder =
		        	        new NotificationCompat.Builder(context)
		        	        .setSmallIcon(R.drawable.cloud_radio)
		        	        .addAction(R.drawable.pause, "", pendingSwitchIntent)
		        	        .addAction(R.drawable.close, "", pendingSwitchIntent_exit);
		        	        
		        	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        					
					// Id 1 replaces the notification posted by the other branch instead of adding
					// a second one.
					mNotificationManager.notify(1, mBuilder.build());
		        }
		        else
		        {
		        	
		        	// If starting the service throws, the error is only logged and no notification
		        	// is posted.
		        	try
		        	{
		        		context.startService(intent_player);		        		
		        		remoteViews.setImageViewResource(R.id.play_pause, R.drawable.play);
		        		
		        		Intent switchIntent_exit = new Intent("com.example.test.ACTION_EXIT");					 
					  	PendingIntent pendingSwitchIntent_exit = PendingIntent.getBroadcast(context, 100, switchIntent_exit, PendingIntent.FLAG_UPDATE_CURRENT);							  	
						
						Intent switchIntent = new Intent("com.example.test.ACTION_PLAY");
						// Only this variant carries START_PLAY = true; the one built after
						// stopping leaves it out.
						switchIntent.putExtra(MyMediaPlayerService.START_PLAY, true);
						switchIntent.putExtra("url", StationListenInfo.listen_url);
						switchIntent.putExtra("StationListenInfo", StationListenInfo);
						PendingIntent pendingSwitchIntent = PendingIntent.getBroadcast(context, 100, switchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						
		        		NotificationCompat.Builder mBuilder =
			        	        new NotificationCompat.Builder(context)
			        	        .setSmallIcon(R.drawable.cloud_radio)
			        	        .addAction(R.drawable.play, "play", pendingSwitchIntent)
			        	        .addAction(R.drawable.close, "", pendingSwitchIntent_exit);
		        
		        		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        					
		        		mNotificationManager.notify(1, mBuilder.build());
		        		
		        	}
		        	catch (Exception e) 
		        	{
		        		e.printStackTrace();
		        		Log.e("Exception", "AudioPlayer....");
					}
		        	
		        }			              			       			        
		}
		if(action.equalsIgnoreCase("com.example.test.ACTION_EXIT"))
		{	
			Log.i("com.example.test.ACTION_EXIT","Got it");
			// Both branches cancel notification 1; only a playing service is stopped first.
			if(MyMediaPlayerService.isPlaying)
			{					
				context.stopService(intent_player);
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(1);
			}
			else 
			{
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(1);
			}
		}
		
		if(action.equalsIgnoreCase("com.example.test.ACTION_RECORD"))
		{				
			// Stopping also clears IwasRecording, while starting sets only Recording.
			if(MyMediaPlayerService.Recording)
			{				
				Log.i("BROADCAST RECORD","STOP REC");				
				MyMediaPlayerService.Recording = false;
				MyMediaPlayerService.IwasRecording = false;
			}
			else
			{
				Log.i("BROADCAST RECORD","START REC");
				MyMediaPlayerService.Recording = true;
			}
		}
		
	}
}
