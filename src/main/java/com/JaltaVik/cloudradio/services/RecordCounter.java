/*
 * Callback for recording-count changes and resets.
 */
package com.JaltaVik.cloudradio.services;

public interface RecordCounter {
    void recordingCounterHasChanged(int c);
    void recordingCounterReset();
}
