/*
 * Holds one fetched lyric: track checksum and id, lyric id, song, artist, page URL, cover art URL
 * and the lyric text.
 */
package com.JaltaVik.cloudradio.data;

public class OneLyric {


    public String TrackChecksum;
    public String TrackId;
    public String LyricId;
    public String LyricSong;
    public String LyricArtist;
    public String LyricUrl;
    public String LyricCovertArtUrl;
    public String Lyric;

    /**
     * Arguments follow the field declaration order one to one.
     */
    public OneLyric(String trackChecksum, String trackId, String lyricId, String lyricSong, String lyricArtist, String lyricUrl, String lyricCovertArtUrl, String lyric) {
        TrackChecksum = trackChecksum;
        TrackId = trackId;
        LyricId = lyricId;
        LyricSong = lyricSong;
        LyricArtist = lyricArtist;
        LyricUrl = lyricUrl;
        LyricCovertArtUrl = lyricCovertArtUrl;
        Lyric = lyric;
    }
}
