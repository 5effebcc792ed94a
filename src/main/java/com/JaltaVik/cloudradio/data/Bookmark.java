/*
 * Holds one bookmarked song with its station, server, artwork link, decoded artwork image and a
 * date string.
 */
package com.JaltaVik.cloudradio.data;

import android.graphics.Bitmap;

public class Bookmark {
    public int id;
    public String Song_name;
    public String Station_code;
    public String Server_name;
    public String artwork_link;
    public Bitmap artwork;
    public String Date;

    /**
     * The parameter order puts server_name before station_code, unlike the field order, so
     * positional arguments must follow this signature; id is not set and stays 0.
     */
    public Bookmark(String song_name, String server_name, String station_code, String artwork_link, Bitmap artwork, String date) {
        Song_name = song_name;
        Station_code = station_code;
        Server_name = server_name;
        this.artwork_link = artwork_link;
        this.artwork = artwork;
        this.Date = date;
    }
}
