/*
 * Runs a sleep timer. onStartCommand reads a number of seconds from the "Sleep_when" extra and
 * starts a thread that counts down once a second, broadcasting the seconds left under the
 * "Sleep_Timer" action. Before each step the countdown checks the "IsSleepEnabled" preference, so
 * any value other than "1" ends it early without exiting. When the count reaches zero, the service
 * resets the preferences, broadcasts an exit action, stops the media player service, goes to the
 * home screen and cancels notification 1. onDestroy and stopService reset the same preferences to
 * "0" and 0.
 */
package com.JaltaVik.cloudradio;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

public class MySleepService extends Service
{
	/**
	 * Action of the countdown broadcast sent each second; its SLEEPTIME extra holds the seconds
	 * left.
	 */
	static final String MY_SlEEP_ACTION="Sleep_Timer";
	/**
	 * Default for the preference read, so the countdown stops unless IsSleepEnabled is stored as
	 * "1".
	 */
	public static final String DEFAULT_SETTING="0";
	Context context;
	Handler handler;


	@Override
	public IBinder onBind(Intent intent) 
	{		
	  return null;
    }
	

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
          
        	// Created on the service's main thread, so the warning toasts posted from the
        	// countdown thread are shown on that thread.
        	handler=new Handler(); 
        	Log.i("onStartCommand","STARTED");

        // Throws if the start intent has no extras. A value of 0 skips the loop and exits at once,
        // while a negative value skips the loop and does nothing.
        final int GetSeconds=intent.getExtras().getInt("Sleep_when");
        	  	    
        	    Toast.makeText(this,getResources().getString(R.string.MySleepService_Sleep_Started), Toast.LENGTH_SHORT).show();
        	  	    
        	  	   final Intent intent_timer=new Intent();
        	       intent_timer.setAction(MY_SlEEP_ACTION);
        	          
        	       context=getApplicationContext();
        	          
        	  	         new Thread (new Runnable()
        	  	         {	                  
        	  	                 // Copied into a field of the runnable because the final local
        	  	                 // cannot be decremented.
        	  	                 int Seconds=GetSeconds;	                  
        	  	                 @Override
        	  	                 public void run()
        	  	                { 	                	          
         	                      // Count down once per second while the sleep setting stays enabled
         	                      while(Seconds > 0 && IsSleepSettingEnabled().equals("1"))
         	                      {
        	  	                    	  
        	  	                       Seconds--;
        	  	                       Log.i("EXIT IN",""+Seconds);
        	  	                       try 
        	  	                       {
        	  					         Thread.sleep(1000);
        	  	                            
        	  	                         intent_timer.putExtra("SLEEPTIME",Seconds);
        	  	                         sendBroadcast(intent_timer);
        	  	                       
        	  	                         // Shows a warning only when 30, 20 or 10 seconds are
        	  	                         // left, the multiples of ten from 30 down that are above
        	  	                         // 1.
        	  	                         handler.post(new Runnable()
         	                              {
          	               		             @Override
          	               			        public void run()
          	               			        {  if(Seconds<=30 && Seconds>1 && Seconds%10==0)
          	               				         Toast.makeText(context,  getResources().getString(R.string.MySleepService_Cloud_Will_Exit)+" "+Seconds+" "+ getResources().getString(R.string.MySleepService_In_Second) , Toast.LENGTH_SHORT).show(); 	          	               				
         	                                   }
         	                              });
        	  	                       } 
        	  	                       catch (InterruptedException e) {
        	  						   e.printStackTrace();
        	  	                       }
        	  	  	     		 }
           	  	     
	  	     		 // Seconds is 0 only when the countdown ran out; leaving because the setting
	  	     		 // was switched off keeps it above 0 and skips the exit.
	  	     		 if(Seconds==0)
	  	     		   StopApplication();
	  	     		 
    	  	      }
        	    }).start();
        	          
        	          
        	  	   Log.i("onStartCommand","Timer Stopped");
                   // Returns at once while the thread keeps counting; START_NOT_STICKY means the
                   // system does not recreate the service after killing it, so the timer is not
                   // resumed.
                   return START_NOT_STICKY;
              
     }
     
    private void StopApplication()
    {
    	       // Resets the stored setting before exiting, so a later IsSleepSettingEnabled read
    	       // returns "0".
    	       SharedPreferences sharedPreferences=getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
 	           SharedPreferences.Editor editor=sharedPreferences.edit();
 	           String IsSleepEnabled="0";
 	           editor.putString("IsSleepEnabled",IsSleepEnabled);
 	           editor.putInt("Sleep_when", 0);
 	           editor.commit(); 
 	           	      
 	            super.onDestroy();
 	                 
 	            // Broadcasts the exit action first, then stops the player service and brings the
 	            // home screen to the front.
 	            Intent i=new Intent("com.cloudPro.test.ACTION_EXIT");
		  		sendBroadcast(i);
		  		
		  		Intent intent_service=new Intent(getBaseContext(),MyMediaPlayerService.class);
		  		stopService(intent_service);
		  			      
		  		Intent startMain = new Intent(Intent.ACTION_MAIN);
        	    startMain.addCategory(Intent.CATEGORY_HOME);
        	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	    startActivity(startMain);
          
		  	    // Wait until the media player service has stopped
		  	    while(isMyServiceRunning(MyMediaPlayerService.class) )
		  	    {
		  	    	
		  	    }

		  		try 
        	    {
 					// Waits two more seconds after the player service is no longer listed as
 					// running, then cancels notification 1.
 					Thread.sleep(2000);
 				}
        	  	catch (InterruptedException e) 
        	  	{
        	  		e.printStackTrace();
 				}
        	  
        	  	cancelNotification(getApplicationContext(),1);
    }
	
    public boolean isMyServiceRunning(Class<?> serviceClass)
	{
    	
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Matches on the full class name against every running service the system reports, with no
		// limit on the count.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
    
    public static void cancelNotification(Context ctx, int notifyId)
    {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        nMgr.cancel(notifyId);
    }
    
    
    @Override
    public boolean stopService(Intent name) 
    {
    		   // Resets the timer preferences whenever this service stops another service, then
    		   // calls the normal stop.
    		   SharedPreferences sharedPreferences=getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
    	       SharedPreferences.Editor editor=sharedPreferences.edit();
    	       String IsSleepEnabled="0";
    	       editor.putString("IsSleepEnabled",IsSleepEnabled);
    	       editor.putInt("Sleep_when", 0);
    	       editor.commit();       	       
    	
	    	return super.stopService(name);
    }

    
    @Override
    public void onDestroy() 
    {        
    	super.onDestroy();
        Log.i("onDestory","MySleepService");	    
	    
	    	// Resets the same preferences, so a countdown thread still running reads "0" at its
	    	// next check and ends without exiting.
	    	SharedPreferences sharedPreferences=getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor=sharedPreferences.edit();
	        String IsSleepEnabled="0";
	        editor.putString("IsSleepEnabled",IsSleepEnabled);
	        editor.putInt("Sleep_when", 0);
	        editor.commit();
	      
    }
    
    
    private String IsSleepSettingEnabled()
	{
	 	    // Read on every step of the countdown, so a change made elsewhere takes effect within
	 	    // about a second.
	 	    SharedPreferences sharedPreferences=getSharedPreferences("Sleep_Setting", Context.MODE_PRIVATE);
	 	    String IsSleepEnabled=sharedPreferences.getString("IsSleepEnabled", DEFAULT_SETTING);
	 	    
	 	    Log.i("IsSleepSettingEnabled",IsSleepEnabled);
	 	    
	 	    return IsSleepEnabled;
	}
    
}
