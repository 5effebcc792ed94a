/*
 * Holds one song entry's name, server name, station code and date text; the constructor takes the
 * server name before the station code.
 */
package com.JaltaVik.cloudradio;

public class Song {
    String Song_name;
    String Station_code;
    String Server_name;
    String Date;

    public Song(String _Song_name, String _Server_name, String _Station_code,String _Date)
    {
        Song_name = _Song_name;
        Station_code = _Station_code;
        Server_name = _Server_name;
        Date = _Date;

    }

}
