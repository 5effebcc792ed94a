/*
 * Callbacks for the start and the end of playlist loading.
 */
package com.JaltaVik.cloudradio.util;

public interface PlayListListener {
    void onStartLoadingPlayList();
    void onfinishingLoadingPlayList();
}
