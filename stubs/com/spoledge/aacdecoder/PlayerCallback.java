// Stand-in for com.spoledge.aacdecoder.PlayerCallback (the AAC/MP3 stream decoder library, not served):
// what a MultiPlayer tells its owner.
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs);

    void playerStopped(int perf);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
