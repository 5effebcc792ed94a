package com.JaltaVik.cloudradio.data;

/**
 * One row of the gdrive table: a local recording file or folder and its Drive copy. Type and
 * status are stored by their names (toString).
 */
public class DriveModel {

    public enum FileType { FILE, FOLDER }

    public enum GDriveStatus { NOT_YET_UPLODED, UPLOADED }

    private String path;
    private String name;
    private FileType type;
    private String parent_id;
    private String drive_id;
    private GDriveStatus status;

    public DriveModel(String path, String name, FileType type, String parent_id, String drive_id, GDriveStatus status) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.parent_id = parent_id;
        this.drive_id = drive_id;
        this.status = status;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public FileType getType() {
        return type;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getDrive_id() {
        return drive_id;
    }

    public GDriveStatus getStatus() {
        return status;
    }
}
