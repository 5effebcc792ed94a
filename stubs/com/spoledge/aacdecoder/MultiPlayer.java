// Stand-in for com.spoledge.aacdecoder.MultiPlayer (the stream decoder library, not served): hands the
// stream to ExoPlayer on the main thread and reports to the PlayerCallback: started once ready, a
// buffer report every half second while playing, ICY titles as "StreamTitle", errors, stopped.
package com.spoledge.aacdecoder;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

public class MultiPlayer {

    private static final int FEED_MS = 500;

    private final PlayerCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private boolean started;

    private final Runnable feed = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                // Buffer size here is ExoPlayer's buffered lead over playback (3200 − 1000 gives
                // 2200 ms) and capacity a fixed 500, where the library reports its own PCM buffer;
                // playerAudioTrackCreated is never called, since no AudioTrack is made.
                callback.playerPCMFeedBuffer(true,
                        (int) (player.getBufferedPosition() - player.getCurrentPosition()), FEED_MS);
            }
            handler.postDelayed(this, FEED_MS);
        }
    };

    public MultiPlayer(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                player = new SimpleExoPlayer.Builder(ActivityThread.currentApplication()).build();
                player.addListener(new Player.Listener() {
                    @Override
                    public void onPlaybackStateChanged(int state) {
                        if (state == Player.STATE_READY && !started) {
                            started = true;
                            callback.playerStarted();
                        }
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        callback.playerException(error);
                    }

                    @Override
                    public void onMetadata(Metadata metadata) {
                        for (int i = 0; i < metadata.length(); i++) {
                            if (metadata.get(i) instanceof IcyInfo) {
                                String title = ((IcyInfo) metadata.get(i)).title;
                                callback.playerMetadata("StreamTitle", title == null ? "" : title);
                            }
                        }
                    }
                });
                player.setMediaItem(MediaItem.fromUri(url));
                player.prepare();
                player.play();
                handler.postDelayed(feed, FEED_MS);
            }
        });
    }

    /** Releases the player at once on the main thread (else as soon as it runs); playerStopped follows. */
    public void stop() {
        Runnable release = new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                    player = null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // perf is always 0 in this stub, while the library passes a measured
                            // decoding performance figure.
                            callback.playerStopped(0);
                        }
                    });
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            release.run();
        } else {
            handler.post(release);
        }
    }
}
