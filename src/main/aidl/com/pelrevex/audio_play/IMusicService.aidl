package com.pelrevex.audio_play;

interface IMusicService {
    long position();
    long duration();
    long seek(long pos);
    void play();
    void pause();
    void stop();
    void prev();
    void next();
    boolean isPlaying();
    long getAudioId();
    long getAlbumId();
    String getTrackName();
    String getArtistName();
    String getAlbumName();
    long[] getQueue();
    void open(in long[] list, int position);
    int getRepeatMode();
    void setRepeatMode(int mode);
}
