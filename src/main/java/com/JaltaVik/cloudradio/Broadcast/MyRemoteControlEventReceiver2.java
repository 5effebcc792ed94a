/*
 * Turns a media play/pause button press into starting or stopping PlayerService, depending on the
 * service's static isPlaying flag.
 */
package com.JaltaVik.cloudradio.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.JaltaVik.cloudradio.services.PlayerService;

public class MyRemoteControlEventReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, PlayerService.class);
        String intentAction = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int action = event.getAction();
            // Only the key-down event is handled, so one press, which also sends a key-up, acts
            // once.
            if (action != KeyEvent.ACTION_DOWN) {
                return;
            }
            event.getKeyCode();
            event.getKeyCode();

            int keyCode = event.getKeyCode();

            if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == keyCode) {

                // When not playing the service is started, when playing it is stopped, with the
                // flag read again before the second test.
                if (!PlayerService.isPlaying) {
                    context.startService(serviceIntent);
                }
                if (PlayerService.isPlaying) {
                    context.stopService(serviceIntent);
                }
            }
        }

    }
}
