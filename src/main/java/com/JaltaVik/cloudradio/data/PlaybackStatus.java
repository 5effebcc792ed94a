/*
 * Defines the player's state names as string constants, including an OPENING state that
 * LocalPlaybackStatus does not have; compare them with equals.
 */
package com.JaltaVik.cloudradio.data;

public class PlaybackStatus {
    public static final String LOADING = "PlaybackStatus_LOADING";
    public static final String PLAYING = "PlaybackStatus_PLAYING";
    public static final String PAUSED = "PlaybackStatus_PAUSED";
    public static final String ERROR = "PlaybackStatus_ERROR";
    public static final String IDLE = "PlaybackStatus_IDLE";
    public static final String STOPPED = "PlaybackStatus_STOPPED";
    public static final String OPENING = "PlaybackStatus_OPENING";
}
