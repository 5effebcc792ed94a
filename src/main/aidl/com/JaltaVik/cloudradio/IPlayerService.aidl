package com.JaltaVik.cloudradio;

interface IPlayerService {
    boolean isPlaying();
    void addTimer(int milliseconds);
    void clearTimer();
    long getTimerSeconds();
    String getStationName();
    String getStationIconUrl();
    String getMetadataStreamName();
    String getMetadataServerName();
    String getMetadataGenre();
    String getMetadataHomepage();
    int getMetadataBitrate();
    int getMetadataSampleRate();
    int getMetadataChannels();
    boolean getIsHls();
    String getCurrentStationID();
    void startRecording();
    void stopRecording();
    boolean isRecording();
    long getTransferredBytes();
    String getCurrentRecordFileName();
}
