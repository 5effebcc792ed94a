/*
 * Holds one lyrics search result as seven strings: checksum, track and lyric ids, song and artist
 * URLs, and artist and song names.
 */
package com.JaltaVik.cloudradio.data;

public class Lyrics {

    public String LyricChecksum;
    public String TrackId;
    public String LyricId;
    public String SongUrl;
    public String ArtistUrl;
    public String Artist;
    public String Song;

    /**
     * Arguments map one to one onto the fields in declaration order.
     */
    public Lyrics(String lyricChecksum, String trackId, String lyricId, String songUrl, String artistUrl, String artist, String song) {
        LyricChecksum = lyricChecksum;
        TrackId = trackId;
        LyricId = lyricId;
        SongUrl = songUrl;
        ArtistUrl = artistUrl;
        Artist = artist;
        Song = song;
    }
}
