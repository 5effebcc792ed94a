/*
 * Holds one song title with its server, station and date string.
 */
package com.JaltaVik.cloudradio.data;

public class Song {
    public String Song_name;
    public String Station_code;
    public String Server_name;
    public String Date;

    /**
     * server_name comes before station_code here, unlike the field order.
     */
    public Song(String song_name, String server_name, String station_code, String date) {
        Song_name = song_name;
        Station_code = station_code;
        Server_name = server_name;
        Date = date;
    }

}
