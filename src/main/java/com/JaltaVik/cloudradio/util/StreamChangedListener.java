/*
 * A callback interface with two hooks, each receiving the current track text.
 */
package com.JaltaVik.cloudradio.util;

public interface StreamChangedListener {

    void onStreamChanged(String track);

    void onStreamChangedNotify(String track);
}
