/*
 * Holds a name, a long Datum and a bitmap, ordered by Datum.
 */
package com.JaltaVik.cloudradio.util;

import android.graphics.Bitmap;

public class RecordFile implements Comparable<RecordFile>{
    public Long Datum;
    public String Name;
    public Bitmap Artwork;

    public RecordFile(String a_Name,long a_Datum,Bitmap a_Artwork){
        Name = a_Name;
        Datum = a_Datum;
        Artwork = a_Artwork;
    }

    /**
     * Compares the other Datum to this one, reversing the order: Datum 9 sorts before 5.
     */
    public int compareTo(RecordFile p) {
        return p.Datum.compareTo(Datum);
    }
}
