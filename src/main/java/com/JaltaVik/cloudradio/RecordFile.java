/*
 * Pairs a name and artwork with a Datum value, sorted by largest Datum first.
 */
package com.JaltaVik.cloudradio;

import android.graphics.Bitmap;

public class RecordFile implements Comparable<RecordFile> {
    public String Name;
    public Long Datum;
    public Bitmap Artwork;

    public RecordFile(String _Name, long _Date, Bitmap _Artwork) {
        Name = _Name;
        Datum = _Date;
        Artwork = _Artwork;
    }

    @Override
    public int compareTo(RecordFile other) {
        // The comparison is reversed, so Datum 5 sorts before 3.
        return other.Datum.compareTo(Datum);
    }
}
