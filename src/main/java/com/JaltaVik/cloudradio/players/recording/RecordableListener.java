/*
 * Callback that receives a recording's byte chunks and an end-of-recording signal.
 */
package com.JaltaVik.cloudradio.players.recording;

public interface RecordableListener {
	public void onBytesAvailable(byte[] buff, int offset, int length);
	public void onRecordingEnded();
}
