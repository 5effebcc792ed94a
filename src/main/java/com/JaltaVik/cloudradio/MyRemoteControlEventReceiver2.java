/*
 * Handles media-button broadcasts, acting on key-down only. It logs next and previous presses, and
 * on play/pause it starts MyMediaPlayerService when the static isPlaying flag is false or stops it
 * when the flag is true.
 */
package com.JaltaVik.cloudradio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MyRemoteControlEventReceiver2 extends BroadcastReceiver {
	
	
	public MyRemoteControlEventReceiver2() 
	{
		Log.e("MyRemoteControlEventReceiver", "MyRemoteControlEventReceiver++++++");
	}

    @Override
    public void onReceive(Context context, Intent intent)
    {
	     Log.e("MyRemoteControlEventReceiver","onReceive");
    	
    	 // The same intent is used both to start and to stop the player service.
    	 Intent intent_player=new Intent(context,MyMediaPlayerService.class);
    	 
    	 if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
    	 {
    		KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    		
    		// Only ACTION_DOWN is handled, so the key-up that follows the same press does not act
    		// a second time.
    		if (event.getAction() == KeyEvent.ACTION_DOWN)
    	    {
    			if(KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode())
            	{
     	              Log.e("MyRemoteControlEventReceiver","KEYCODE_MEDIA_NEXT");
            	}
    			
    			
    			if(KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode())
            	{
     	              Log.e("MyRemoteControlEventReceiver","KEYCODE_MEDIA_PREVIOUS");
            	}
    			
    			if(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode())
    			{
    				Log.e("MyRemoteControlEventReceiver","PLAY_PAUS");
    				
    	    		if(!MyMediaPlayerService.isPlaying)
    	    			context.startService(intent_player);
    	    			
    	    		if(MyMediaPlayerService.isPlaying)
    	    			context.stopService(intent_player);
    			}
    		}
    		
    	 }
    }
}
