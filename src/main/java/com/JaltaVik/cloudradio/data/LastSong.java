/*
 * Holds one recently played song with its server, station, artwork link and date string.
 */
package com.JaltaVik.cloudradio.data;

public class LastSong {
    public int id;
    public String Song_name;
    public String Station_code;
    public String Server_name;
    public String artwork_link;
    public String Date;


    /**
     * server_name comes before station_code here, unlike the field order, and id is left at 0.
     */
    public LastSong(String song_name, String server_name, String station_code, String artwork_link, String date) {
        Song_name = song_name;
        Station_code = station_code;
        Server_name = server_name;
        this.artwork_link = artwork_link;
        Date = date;
    }
}
