package com.JaltaVik.cloudradio;

interface ILocalPlayerService {
    void Pause();
    void Stop();
    void Release();
    void SeekTo(int position);
    int GetCurrentPosition();
    int GetDuration();
    boolean isPlaying();
    boolean hasStopped();
    void Play(String MyAudioFilePath);
    void PlayAll();
    void PlaySameFile();
    void PlayNext();
    void Resume();
}
