/*
 * Holds one record's name, timestamp, size, artwork and optional path, and sorts records newest
 * first by timestamp.
 */
package com.JaltaVik.cloudradio.util;

import android.graphics.Bitmap;

public class RecordInfo implements Comparable<RecordInfo> {
    public String Name;
    public Long Datum;
    public Long Size;
    public Bitmap Artwork;
    public String fullPath;

    /**
     * fullPath stays null when this constructor is used, and the long arguments are autoboxed into
     * the Long fields.
     */
    public RecordInfo(String _Name, long _Date, long _size, Bitmap _Artwork) {
        Name = _Name;
        Datum = _Date;
        Size = _size;
        Artwork = _Artwork;
    }

    public RecordInfo(String _Name, long _Date, long _size, Bitmap _Artwork, String _fullPath) {
        this(_Name, _Date, _size, _Artwork);
        fullPath = _fullPath;
    }

    /**
     * Reversed comparison: larger Datum sorts first, so 200 comes before 100 (newest first).
     */
    @Override
    public int compareTo(RecordInfo other) {
        return other.Datum.compareTo(Datum);
    }
}
