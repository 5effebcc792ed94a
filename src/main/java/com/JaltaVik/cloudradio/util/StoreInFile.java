/*
 * Saves a list of stations to a fixed backup file using Java serialization, and reads such a file
 * back. exportToFile builds the folder path under the recordings directory, writes the whole list
 * as one object, and reports progress and the result with Toasts. importFromFile reads a file from
 * any given path and casts the single object back to a list. During deserialization it accepts
 * only the ArrayList and StationsSerializable classes.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;
import android.widget.Toast;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.StationsSerializable;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.List;

public class StoreInFile {
    static String Folder = "/Backup";
    /**
     * Static and overwritten by every export call; importFromFile takes its own path and never
     * reads this field.
     */
    static String pathRecordings;

    public static void exportToFile(Context context, List<StationsSerializable> station) {
        pathRecordings = RecordingsManager.getRecordDir(context) + Folder;
        try {
            Toast.makeText(context, R.string.saving_backup, Toast.LENGTH_LONG).show();
            File dir = new File(pathRecordings);
            if (!dir.exists()) {
                // The result of mkdirs is not checked. If the folder cannot be created, the
                // failure surfaces as an exception from the FileOutputStream below and ends in the
                // error Toast.
                dir.mkdirs();
            }
            // The file name is fixed, so each export overwrites the previous backup in the same
            // folder.
            FileOutputStream fos = new FileOutputStream(pathRecordings + "/BackUpCloudRadioPro.cr");
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // The runtime class of the list is written. Import accepts only ArrayList and
                // StationsSerializable, so passing another List implementation produces a backup
                // that cannot be read back.
                os.writeObject(station);
                os.close();
            } finally {
                fos.close();
            }
            Toast.makeText(context, context.getString(R.string.saved_success) + dir, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.error_backup, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Errors, including InvalidClassException for a refused class, propagate to the caller. The
     * empty list is never returned: readObject either replaces it or throws. A file holding a
     * serialized null returns null.
     */
    public static ArrayList<StationsSerializable> importFromFile(String pathAbsolute) throws IOException, ClassNotFoundException {
        ArrayList<StationsSerializable> backup = new ArrayList<StationsSerializable>();
        FileInputStream fis = new FileInputStream(pathAbsolute);
        try {
            // A backup holds only the list and its stations; any other class in the file is refused.
            ObjectInputStream ois = new ObjectInputStream(fis) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().equals(StationsSerializable.class.getName()))
                        throw new InvalidClassException(desc.getName(), "not part of a backup");
                    return super.resolveClass(desc);
                }
            };
            // An unchecked cast; beyond the class filter, the element type of the list is not
            // checked at runtime.
            backup = (ArrayList<StationsSerializable>) ois.readObject();
            ois.close();
        } finally {
            fis.close();
        }
        return backup;
    }


}
