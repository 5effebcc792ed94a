/*
 * Holds an artist, a song title and the lyrics URL for them.
 */
package com.JaltaVik.cloudradio.data;

public class LyricsV2 {
    public String LyricUrl;
    public String Artist;
    public String Song;

    /**
     * The order is artist, song, URL, not the field order.
     */
    public LyricsV2(String artist, String song, String lyricUrl) {
        Artist = artist;
        Song = song;
        LyricUrl = lyricUrl;
    }
}
