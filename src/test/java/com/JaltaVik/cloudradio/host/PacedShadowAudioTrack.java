package com.JaltaVik.cloudradio.host;

import android.media.AudioTrack;
import android.os.SystemClock;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's ShadowAudioTrack reports every written frame as already played, so ExoPlayer
 * never finds its AudioTrack buffer full and plays as fast as it can decode. This shadow lets the
 * playback head move with Robolectric's (fake) SystemClock instead, never past what was written.
 * Use with @Config(shadows = PacedShadowAudioTrack.class).
 */
@Implements(AudioTrack.class)
public class PacedShadowAudioTrack extends ShadowAudioTrack {
  @RealObject private AudioTrack track;
  private long lastPollUs = -1;
  private long playedFrames;
  private long remainderUs;

  @Implementation
  @Override
  protected int getPlaybackHeadPosition() {
    long written = super.getPlaybackHeadPosition();
    long nowUs = SystemClock.uptimeMillis() * 1000;
    boolean playing = track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    if (playing && lastPollUs >= 0) {
      long us = nowUs - lastPollUs + remainderUs;
      long frames = us * track.getSampleRate() / 1_000_000;
      remainderUs = us - frames * 1_000_000 / track.getSampleRate();
      playedFrames += frames;
    }
    lastPollUs = playing ? nowUs : -1;
    playedFrames = Math.min(playedFrames, written); // cannot play what was not written (underrun)
    return (int) playedFrames;
  }
}
