/*
 * Contract for a stream source that can be recorded: file extension, naming arguments and
 * start/stop control.
 */
package com.JaltaVik.cloudradio.players.recording;

import java.util.Map;

public interface Recordable {
	public String getExtension();
	public void startRecording(RecordableListener listener);
	public void stopRecording();
	public boolean isRecording();
	public boolean canRecord();
	public Map<String, String> getNameFormattingArgs();
}
