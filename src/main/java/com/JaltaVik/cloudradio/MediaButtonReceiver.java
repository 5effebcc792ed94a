/*
 * Reacts to media-button and audio-becoming-noisy broadcasts for the player service. A noisy
 * broadcast stops MyMediaPlayerService. A headset-hook key release toggles playback: it stops the
 * service and its notification, or it starts the service again with the saved current station.
 */
package com.JaltaVik.cloudradio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;

public class MediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intent_player = new Intent(context, MyMediaPlayerService.class);
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			context.stopService(intent_player);
		}

		Log.v("TestApp", "Button press received");
		// Keeps lower-priority receivers from getting this ordered broadcast; it runs before any
		// check, so it applies to every broadcast handled here.
		this.abortBroadcast();

		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

		// The noisy-audio broadcast carries no key event
		if (event == null)
			return;

		// Only the key release is acted on, so one press toggles playback once instead of on both
		// down and up.
		if (event.getAction() != KeyEvent.ACTION_UP)
			return;

		int keycode = event.getKeyCode();

		// Next and previous are only logged.
		if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			Log.d("TestApp", "Next Pressed");
		} else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			Log.d("TestApp", "Previous pressed");
		} else if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
			//HeadsetHook handling...
			if (MyMediaPlayerService.isPlaying) {
				context.stopService(intent_player);
				// Notification id 1 is cancelled together with stopping the service.
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(1);
			} else {
				// The restart uses the station that Database returns as current; with none saved,
				// the Error25 toast is shown and nothing starts.
				Station StationListenInfo = Database.LoadCurrentStation(context);
				if (StationListenInfo != null) {
					intent_player.putExtra("StationListenInfo", StationListenInfo);
					context.startService(intent_player);
				} else
                {
					Toast.makeText(context, Database.Error25, Toast.LENGTH_SHORT).show();
                }
			}
			Log.d("TestApp", "Head Set Hook pressed");
		}
	}
}
