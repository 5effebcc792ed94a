/*
 * Holds the storage limit and usage figures as strings, and prints them in a readable form for
 * logging.
 */
package com.JaltaVik.cloudradio.data;

public class DriveStorageModel {

    public String limit;
    public String usage;
    public String usageInDrive;
    public String usageInDriveTrash;


    @Override
    public String toString() {
        return "DriveStorageModel{" +
                "limit='" + limit + '\'' +
                ", usage='" + usage + '\'' +
                ", usageInDrive='" + usageInDrive + '\'' +
                ", usageInDriveTrash='" + usageInDriveTrash + '\'' +
                '}';
    }
}
