package com.JaltaVik.cloudradio.GDrive;

/**
 * A file listed from the user's Drive: its Drive id, name and MIME type.
 */
public class DriveFiles {
    public final String id;
    public final String name;
    public final String mimeType;

    public DriveFiles(String id, String name, String mimeType) {
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
    }
}
