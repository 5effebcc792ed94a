/*
 * Handles the local player's notification broadcast by sending the release action to
 * LocalPlayerService when the localplayer extra is "2".
 */
package com.JaltaVik.cloudradio.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.JaltaVik.cloudradio.services.LocalPlayerService;

public class NotificationLocalPlayerBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent broadcastIntent) {
        try {
            String additionalData = broadcastIntent.getStringExtra("localplayer");
            // Any other value does nothing, and a missing extra throws inside the try and is
            // swallowed.
            if (additionalData.equals("2")) {
                Intent intent = new Intent(context, LocalPlayerService.class);
                intent.setAction("com.msoft.cloudradio.player.ACTION_RELESE");
                context.startService(intent);
            }
        } catch (Exception ignored) {
        }
    }
}
