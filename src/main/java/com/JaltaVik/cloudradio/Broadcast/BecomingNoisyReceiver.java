/*
 * Pauses playback when the platform signals that audio is becoming noisy, as when headphones are
 * unplugged, but only if the IsHeadPhoneEnabled setting allows it. The radio player and the local
 * ExoPlayer are each checked through their static fields, so either or both may be paused.
 */
package com.JaltaVik.cloudradio.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.ILocalPlayerServiceUtil;

public class BecomingNoisyReceiver extends BroadcastReceiver {
    public static final String DefaultHeadPhone = "1";
    private boolean GetHeadPhoneSetting(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE);
        // A missing setting falls back to "1", so pausing stays on until the string is set to
        // something else.
        String headPhoneSetting = prefs.getString("IsHeadPhoneEnabled", DefaultHeadPhone);
        return headPhoneSetting.equals("1");
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            if (GetHeadPhoneSetting(context)) {
                // music outside via HeadPhone
                if (PlayerService.radioPlayer != null) {
                    if (PlayerService.isPlaying())
                        PlayerService.radioPlayer.pause();
                }
                if(LocalPlayerService.exoPlayer !=null){
                    if (ILocalPlayerServiceUtil.isPlaying())
                        ILocalPlayerServiceUtil.Pause();
                }
            }
        }
    }
}
