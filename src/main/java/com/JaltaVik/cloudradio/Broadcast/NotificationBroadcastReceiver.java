/*
 * Handles the notification's release broadcast: when the player extra is "1" it sends the release
 * action to PlayerService and clears MediaNotificationManager.playerOn.
 */
package com.JaltaVik.cloudradio.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.MediaNotificationManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent broadcastIntent) {
        try {
            String additionalData = broadcastIntent.getStringExtra("player");
            // A missing extra makes additionalData null, and the resulting exception is caught and
            // ignored, so the broadcast does nothing.
            if (additionalData.equals("1")) {
                Intent intent = new Intent(context, PlayerService.class);
                intent.setAction("com.msoft.cloudradio.player.ACTION_RELESE");
                context.startService(intent);
                MediaNotificationManager.playerOn = false;
            }
        } catch (Exception ignored) {
        }
    }
}
