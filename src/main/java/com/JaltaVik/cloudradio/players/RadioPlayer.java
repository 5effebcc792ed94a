/*
 * Wraps one ExoPlayer instance behind play, pause, stop and destroy, and turns its callbacks into
 * a four-value PlayState that reaches the listener once per change. play builds a progressive or
 * HLS source whose data sources are StreamDataSource wrappers; their reads feed the byte counter
 * and pass audio through deliver to whichever RecordableListener startRecording installed.
 * recordLock lets recording start and stop on another thread than the loader's. destroy has to
 * come last: it nulls the player, and play does nothing afterwards.
 */
package com.JaltaVik.cloudradio.players;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.JaltaVik.cloudradio.MyApplication;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.ShoutcastInfo;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.data.StreamLiveInfo;
import com.JaltaVik.cloudradio.players.recording.Recordable;
import com.JaltaVik.cloudradio.players.recording.RecordableListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Plays one radio stream with ExoPlayer and reports its state, errors and ICY titles to the
 * PlayerListener. Every byte of the stream passes through StreamDataSource, which counts it and,
 * with the ICY metadata blocks taken out, hands it to the recording listener.
 */
public class RadioPlayer implements Recordable {

    /**
     * PrePlaying covers preparing and buffering while playback is requested. Paused is set only by
     * pause, which calls stop on the player rather than pausing it.
     */
    public enum PlayState {
        Idle,
        PrePlaying,
        Playing,
        Paused
    }

    /**
     * foundShoutcastStream is posted to the main looper and foundLiveStreamInfo runs on the
     * metadata thread, so an implementation receives calls on more than one thread.
     */
    public interface PlayerListener {
        void onStateChanged(PlayState state, int audioSessionId);

        void onPlayerError(int errorStringId);

        void onBufferedTimeUpdate(long bufferedMs);

        void foundShoutcastStream(ShoutcastInfo shoutcastInfo, boolean isLiveStreamingSupported);

        void foundLiveStreamInfo(StreamLiveInfo liveInfo);
    }

    private static final String TAG = "RadioPlayer";
    /**
     * Static, so every RadioPlayer hands the same meter to the application's data source factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private PlayerListener playerListener;
    /**
     * Volatile because the queued metadata task reads it through isPlaying on another thread than
     * the one setState writes from.
     */
    private volatile PlayState state = PlayState.Idle;
    private String stationName = "";
    private String currentTitle = "";
    private boolean isHls;

    /**
     * A single thread, so live titles reach the listener in the order they arrived. destroy shuts
     * it down.
     */
    private final ExecutorService metadataThread = Executors.newSingleThreadExecutor();
    /**
     * Atomic because StreamDataSource.read adds to it on ExoPlayer's loading thread while
     * getCurrentPlaybackTransferredBytes may be read from any thread.
     */
    private final AtomicLong transferredBytes = new AtomicLong();
    /**
     * Serialises deliver with startRecording and stopRecording, so once onRecordingEnded has run
     * no more bytes reach that listener.
     */
    private final Object recordLock = new Object();
    private RecordableListener recordableListener;

    public RadioPlayer(Context context) {
        this.context = context;
        player = new SimpleExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                updateState();
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                updateState();
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                // player is null once destroy has run, and a late callback must not touch it.
                if (playerListener != null && player != null)
                    playerListener.onBufferedTimeUpdate(player.getTotalBufferedDuration());
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.e(TAG, "player error", error);
                // The listener gets the error before the Idle state. A TYPE_SOURCE failure,
                // meaning the stream could not be loaded, gives the listening-failed text; any
                // other type gives the generic error text.
                player.stop();
                if (playerListener != null)
                    playerListener.onPlayerError(error.type == ExoPlaybackException.TYPE_SOURCE
                            ? R.string.StationListenActivity_Listening_Failed
                            : R.string.MyMediaPlayerService_message_Error);
                setState(PlayState.Idle);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                // Only IcyInfo entries with a title count. Each one replaces currentTitle, which
                // names recording files, and queues its own task.
                for (int i = 0; i < metadata.length(); i++) {
                    if (metadata.get(i) instanceof IcyInfo && ((IcyInfo) metadata.get(i)).title != null) {
                        IcyInfo icyInfo = (IcyInfo) metadata.get(i);
                        currentTitle = icyInfo.title;
                        Map<String, String> rawMetadata = new HashMap<>();
                        rawMetadata.put("StreamTitle", icyInfo.title);
                        if (icyInfo.url != null)
                            rawMetadata.put("StreamUrl", icyInfo.url);
                        // the listener looks the cover up over the network: not on the main thread,
                        // and not once the stream has stopped or the player is destroyed
                        final StreamLiveInfo liveInfo = new StreamLiveInfo(rawMetadata);
                        // Once destroy has shut the executor, this leaves the whole callback,
                        // because execute on a shut-down executor throws
                        // RejectedExecutionException.
                        if (metadataThread.isShutdown())
                            return;
                        metadataThread.execute(() -> {
                            // isPlaying is checked when the task runs, not when it is queued, so
                            // titles still queued at a stop or pause are dropped.
                            if (playerListener != null && isPlaying())
                                playerListener.foundLiveStreamInfo(liveInfo);
                        });
                    }
                }
            }
        });
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    /**
     * HLS is chosen by the station's media type or the URL; every other stream is progressive.
     */
    public void play(String streamUrl, String stationName, Station info) {
        // After destroy the player is null and play has no effect.
        if (player == null)
            return;
        // The old source is stopped and cleared before the new one is set. The title is reset so a
        // recording of the new stream is not named after the previous track. The byte counter is
        // restarted at 0.
        player.stop();
        player.clearMediaItems();
        this.stationName = stationName == null ? "" : stationName;
        currentTitle = "";
        InitPlaybackBytes();

        // The cast requires the application object to be MyApplication; that factory supplies the
        // real network sources.
        final DataSource.Factory upstream = ((MyApplication) context.getApplicationContext())
                .buildDataSourceFactory(BANDWIDTH_METER);
        Uri uri = Uri.parse(streamUrl);
        // For example, a station whose media_type is "HLS", or a URL ending in .m3u8, is played as
        // HLS and recorded with the ts extension.
        isHls = (info != null && "hls".equalsIgnoreCase(info.media_type))
                || Util.inferContentType(uri) == C.TYPE_HLS;
        MediaSource mediaSource;
        if (isHls) {
            // Only the media segments are recorded; playlists are fetched without the wrapper.
            mediaSource = new HlsMediaSource.Factory(dataType -> dataType == C.DATA_TYPE_MEDIA
                    ? new StreamDataSource(upstream.createDataSource()) : upstream.createDataSource())
                    .createMediaSource(MediaItem.fromUri(uri));
        } else {
            // The factory makes a fresh StreamDataSource each time, each with its own ICY
            // position, while the byte counter and recording listener are shared.
            mediaSource = new ProgressiveMediaSource.Factory(() -> new StreamDataSource(upstream.createDataSource()))
                    .createMediaSource(MediaItem.fromUri(uri));
        }
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(true);
        // PrePlaying is reported at once; updateState later moves to Playing when ExoPlayer
        // reports ready.
        setState(PlayState.PrePlaying);
    }

    public void pause() {
        if (player != null)
            player.stop();
        // Paused is set even if the player was already destroyed.
        setState(PlayState.Paused);
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
        setState(PlayState.Idle);
    }

    /**
     * Ends any recording and frees the player; afterwards the object only answers as stopped.
     */
    public void destroy() {
        // The recording ends first, so its listener gets onRecordingEnded. playerListener is
        // cleared before release so late callbacks reach no one. state is written directly rather
        // than through setState, so no Idle callback is sent.
        stopRecording();
        playerListener = null;
        metadataThread.shutdown();
        if (player != null) {
            player.release();
            player = null;
        }
        state = PlayState.Idle;
    }

    public boolean isPlaying() {
        return state == PlayState.Playing;
    }

    public int getAudioSessionId() {
        // C.AUDIO_SESSION_ID_UNSET is returned once the player is destroyed.
        return player != null ? player.getAudioSessionId() : C.AUDIO_SESSION_ID_UNSET;
    }

    /**
     * Volume in percent, as PlayerService passes it (100 full, 40 ducked).
     */
    public void setVolume(float volume) {
        // For example, 40 becomes an ExoPlayer volume of 0.4.
        if (player != null)
            player.setVolume(volume / 100f);
    }

    public long getCurrentPlaybackTransferredBytes() {
        return transferredBytes.get();
    }

    public void InitPlaybackBytes() {
        transferredBytes.set(0);
    }

    private void updateState() {
        if (player == null)
            return;
        int playbackState = player.getPlaybackState();
        // Ready with playback requested means Playing, and buffering means PrePlaying. STATE_IDLE
        // changes nothing here, because pause, stop and the error path set their own state.
        if (playbackState == Player.STATE_READY && player.getPlayWhenReady()) {
            setState(PlayState.Playing);
        } else if (playbackState == Player.STATE_BUFFERING && player.getPlayWhenReady()) {
            setState(PlayState.PrePlaying);
        } else if (playbackState == Player.STATE_ENDED) {
            // A live stream that ends was closed by the server.
            stop();
        }
        // Every playback-state change also reports the buffered duration.
        if (playerListener != null)
            playerListener.onBufferedTimeUpdate(player.getTotalBufferedDuration());
    }

    private void setState(PlayState newState) {
        // Returning on an equal state means repeated buffering callbacks send PrePlaying only
        // once.
        if (state == newState)
            return;
        state = newState;
        Log.d(TAG, "state " + newState);
        if (playerListener != null)
            playerListener.onStateChanged(newState, getAudioSessionId());
    }

    @Override
    public String getExtension() {
        // HLS media segments are recorded as ts; every progressive stream is named mp3 whatever
        // its codec.
        return isHls ? "ts" : "mp3";
    }

    @Override
    public void startRecording(RecordableListener listener) {
        synchronized (recordLock) {
            // An earlier listener is replaced without a call to its onRecordingEnded.
            recordableListener = listener;
        }
    }

    @Override
    public void stopRecording() {
        synchronized (recordLock) {
            if (recordableListener != null) {
                // The field is cleared before onRecordingEnded and the call stays under the lock,
                // so no deliver can reach the listener afterwards.
                RecordableListener listener = recordableListener;
                recordableListener = null;
                listener.onRecordingEnded();
            }
        }
    }

    @Override
    public boolean isRecording() {
        synchronized (recordLock) {
            return recordableListener != null;
        }
    }

    @Override
    public boolean canRecord() {
        // Recording is offered only while the state is Playing.
        return isPlaying();
    }

    /**
     * Names for the recording file pattern: ${station}, ${artist} and ${track} ("Artist - Track").
     */
    @Override
    public Map<String, String> getNameFormattingArgs() {
        // For example, the title "Artist - Song" gives artist "Artist" and track "Song". The title
        // "News" gives the station name as artist and "News" as track. A separator at index 0, as
        // in " - X", does not count, so the whole trimmed title becomes the track.
        Map<String, String> args = new HashMap<>();
        String title = currentTitle;
        int separator = title.indexOf(" - ");
        args.put("station", fileNamePart(stationName));
        args.put("artist", fileNamePart(separator > 0 ? title.substring(0, separator).trim() : stationName));
        args.put("track", fileNamePart(separator > 0 ? title.substring(separator + 3).trim() : title.trim()));
        return args;
    }

    private static String fileNamePart(String text) {
        // Each of \ / : * ? " < > | becomes an underscore; for example, "AC/DC" becomes "AC_DC".
        return text.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    private void deliver(byte[] buffer, int offset, int length) {
        // Runs on the loading thread for each audio chunk. Holding the lock while the listener
        // writes makes stopRecording wait until that write is done.
        synchronized (recordLock) {
            if (recordableListener != null)
                recordableListener.onBytesAvailable(buffer, offset, length);
        }
    }

    /**
     * Sits under ExoPlayer's own ICY parsing, so it reads the stream as sent: audio with a
     * metadata block after every icy-metaint bytes (a length byte n, then 16*n bytes).
     */
    private class StreamDataSource implements DataSource {
        private final DataSource upstream;
        /**
         * metaInt 0 means the stream has no inline metadata. audioLeft counts the audio bytes
         * before the next length byte, and metaLeft counts the metadata bytes still to skip.
         */
        private int metaInt;
        private int audioLeft;
        private int metaLeft;

        StreamDataSource(DataSource upstream) {
            this.upstream = upstream;
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            upstream.addTransferListener(transferListener);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            // Both counters restart on every open, so a reopened connection begins with a full
            // audio block.
            long length = upstream.open(dataSpec);
            Map<String, List<String>> headers = upstream.getResponseHeaders();
            metaInt = 0;
            boolean icy = false;
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey() == null || !header.getKey().toLowerCase().startsWith("icy-"))
                    continue;
                icy = true;
                // A missing or unreadable value leaves metaInt at 0, and every byte is then passed
                // to the recording.
                if (header.getKey().equalsIgnoreCase("icy-metaint") && !header.getValue().isEmpty()) {
                    try {
                        metaInt = Integer.parseInt(header.getValue().get(0).trim());
                    } catch (NumberFormatException e) {
                        metaInt = 0;
                    }
                }
            }
            audioLeft = metaInt;
            metaLeft = 0;
            // The report is sent only when some icy- header exists. live is true only when a
            // metadata interval was given, and the listener call is posted to the main thread.
            if (icy) {
                final ShoutcastInfo shoutcastInfo = new ShoutcastInfo(headers);
                final boolean live = metaInt > 0;
                mainHandler.post(() -> {
                    if (playerListener != null)
                        playerListener.foundShoutcastStream(shoutcastInfo, live);
                });
            }
            return length;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // A result of 0 or less, such as end of input, is returned without counting.
            int read = upstream.read(buffer, offset, readLength);
            if (read <= 0)
                return read;
            // Bytes are counted before the ICY blocks are stripped, so the total includes
            // metadata.
            transferredBytes.addAndGet(read);
            int position = offset;
            int end = offset + read;
            // The position survives between reads, so a block split across reads is handled.
            // Example: with metaInt 4 and audioLeft 2, the bytes a b 1 then 16 metadata bytes then
            // c d are handled as follows. a and b are delivered, the length byte 1 sets metaLeft
            // to 16, those 16 bytes are skipped with audioLeft back at 4, and c and d are
            // delivered.
            while (position < end) {
                if (metaInt <= 0) {
                    deliver(buffer, position, end - position);
                    break;
                }
                if (metaLeft > 0) {
                    int skip = Math.min(metaLeft, end - position);
                    metaLeft -= skip;
                    position += skip;
                    if (metaLeft == 0)
                        audioLeft = metaInt;
                } else if (audioLeft == 0) {
                    // The length byte is masked to 0..255, giving at most 4080 metadata bytes. A
                    // length of 0 means no metadata this time, so the audio count restarts at
                    // once.
                    metaLeft = (buffer[position++] & 0xFF) * 16;
                    if (metaLeft == 0)
                        audioLeft = metaInt;
                } else {
                    int audio = Math.min(audioLeft, end - position);
                    deliver(buffer, position, audio);
                    audioLeft -= audio;
                    position += audio;
                }
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return upstream.getUri();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return upstream.getResponseHeaders();
        }

        @Override
        public void close() throws IOException {
            upstream.close();
        }
    }
}
