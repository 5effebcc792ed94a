/*
 * Defines playback state names as string constants, so states are compared with equals rather than
 * ==.
 */
package com.JaltaVik.cloudradio.data;

public class LocalPlaybackStatus {
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String ERROR = "PlaybackStatus_ERROR";
    public static final String IDLE = "PlaybackStatus_IDLE";
    /**
     * ENDED holds the same string as PlaybackStatus.STOPPED.
     */
    public static final String ENDED = "PlaybackStatus_STOPPED";
}
