/*
 * Holds one playlist entry: id, song name, file path and, when known, artwork, a date value and a
 * size.
 */
package com.JaltaVik.cloudradio.data;

import android.graphics.Bitmap;

public class MyPlayListClass {

    public  int id;
    public  String song_name;
    public  String path;
    public  Bitmap Artwork;
    /**
     * Boxed Long values, so they are null when one of the shorter constructors is used.
     */
    public Long Datum;
    public Long Size;



    public MyPlayListClass(int id, String song_name, String path,Bitmap Artwork,Long Datum,Long Size ) {
        this.id = id;
        this.song_name = song_name;
        this.path=path;
        this.Artwork=Artwork;
        this.Datum=Datum;
        this.Size=Size;
    }
    /**
     * Artwork, Datum and Size stay null.
     */
    public MyPlayListClass(int id, String song_name, String path) {
        this.id = id;
        this.song_name = song_name;
        this.path=path;

    }
    /**
     * id stays 0, and Artwork, Datum and Size stay null.
     */
    public MyPlayListClass(String songName, String filePath) {
        this.song_name = songName;
        this.path=filePath;
    }
}
