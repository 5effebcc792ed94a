/*
 * Records a Recordable's stream into a uniquely named file and, when the recording stops, either
 * deletes a result below a size limit or writes ID3 tags into it. record() formats a title from a
 * preference pattern plus station, date, time and index arguments, picks a directory under the
 * root from getRecordDir, and hands the source a listener that streams bytes into the opened file.
 * It stores the context, path and title in fields that stopRecording reads, so calls must come in
 * that order. Tagging runs on background threads: an mp3agic pass that rewrites the file via a
 * temporary copy, then an optional forced MyID3 pass; both methods lock the manager so the passes
 * run one after another. Settings come from several SharedPreferences files holding string or int
 * flags.
 */
package com.JaltaVik.cloudradio.players.recording;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Utils;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.ImageData;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class RecordingsManager {

    /**
     * Fallback cover art for the second tagging pass when no image is supplied.
     */
    byte[] DefaultImagebyteArray;

    private static final String TAG = "Recordings";

    /**
     * The loaders below compare these string flags with "0" (or with "1" for small-file removal),
     * so any other stored value counts as the opposite state.
     */
    public static final String DefaultMP3Tag = "1";// 0 is disable else enable
    public static final String DefaultForceTag = "0";// 0 is disable else enable

    public static final String DefaultSaveSDCard = "0";// 0 is disable else enable
    public static final String DefaultRemoveSmallFile = "0";// 1 is enable else disable
    /**
     * Minimum size kept when small-file removal is on, in kilobytes; stopRecording multiplies by
     * 1024, so 100 means files under 102400 bytes are deleted.
     */
    public static final int DEFAULT_FILE_SIZE_LIMIT = 100;// 100 KB


    private Context context;
    private DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private DateFormat timeFormatter = new SimpleDateFormat("HH-mm-ss", Locale.US);
    /**
     * Bookkeeping for the recording started last; each record() call replaces it.
     */
    RunningRecordingInfo info;

    /**
     * Path and formatted title of the last started recording, read later by stopRecording to
     * report, size-check and tag that file.
     */
    private String path;
    private String title;

    /**
     * Tagging is on unless the stored flag is exactly "0"; with nothing stored, the default "1"
     * turns it on. Needs the context that record() sets.
     */
    private boolean LoadMp3TagSetting() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Mp3Tag_Setting", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("isMp3TagEnabled", DefaultMP3Tag).equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Forced second tagging pass; off by default because the default flag is "0".
     */
    private boolean LoadMp3ForceTag() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Mp3Tag_Setting", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("IsForceTag", DefaultForceTag).equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * SD-card saving is off by default; the stored value is logged on each call.
     */
    private static boolean LoadSaveSDcard(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE);
        String val = sharedPreferences.getString("isSaveSDCardEnabled", DefaultSaveSDCard);
        Log.i("Load", val);
        if (val.equals("0")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the stored SD-card root, or null when none has been saved.
     */
    private static String LoadExternalSdCardPath(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SDCard_Setting", Context.MODE_PRIVATE);
        String val = sharedPreferences.getString("SdCardPath", null);
        if (val != null) {
            return val;
        }
        return null;
    }

    Thread t1 = null;

    /**
     * Nothing is created when the source cannot record, and the fields keep the previous
     * recording's values.
     */
    public void record(final Context context, Recordable recordable, String stationName) {
        if (!recordable.canRecord()) {
            return;
        }
        this.context = context;

        info = new RunningRecordingInfo();
        info.setRecordable(recordable);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String recFormat = "";

        // Mode "0" is standard naming; other modes name after the current track. Both branches
        // read the same preference key, so the track-based pattern is only the default when the
        // user has set none. If the track is null, neither branch runs and the pattern stays
        // empty.
        if (Database.GetRecMode(context).equals("0")) {
            // StandardMode
            recFormat = prefs.getString("record_name_formatting", "${station}_${date}_${time}");
        } else {
            // Mp3Tag Mode
            String TrackInfo = PlayerService.FTrack;

            if (TrackInfo != null && TrackInfo.equals("")) {
                recFormat = prefs.getString("record_name_formatting", "${station}_${date}_${time}");
            } else if (TrackInfo != null && !TrackInfo.equals("")) {
                recFormat = prefs.getString("record_name_formatting", "${artist} - ${track}");
            }

        }

        // Source arguments go in first, so the date, time and index added below override any
        // source arguments with the same keys.
        Map<String, String> extras = new HashMap<String, String>();
        extras.putAll(recordable.getNameFormattingArgs());

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        Date date = now.getTime();

        String strDate = dateFormatter.format(date);
        String strTime = timeFormatter.format(date);

        extras.put("date", strDate);
        extras.put("time", strTime);
        // The index comes from the stored record_num counter, 1 when unset; it is only read here.
        extras.put("index", Integer.toString(prefs.getInt("record_num", 1)));

        // The full title is kept for tagging and reporting; only the file name uses the shortened
        // form.
        String fileTitle = Utils.formatStringWithNamedArgs(recFormat, extras);
        String shortName = Utils.removeLongFileName(fileTitle);
        info.setTitle(fileTitle);
        info.setFileName(String.format("%s.%s", shortName, recordable.getExtension()));
        // Create directory
        stationName = Utils.sanitizeName(stationName);
        // Recordings go into a per-station subfolder unless folder recording is disabled, in which
        // case they land directly in the record directory.
        String directory = getRecordDir(context)+ "/" +stationName+"/";
        if(!Utils.isFolderRecEnabled(context)){
            directory = getRecordDir(context)+ "/";
        }
        try {
            // A failed directory creation is only logged; opening the file below then fails and
            // ends the call.
            new File(directory).mkdirs();
        } catch (SecurityException e) {
            Log.e(TAG, "unable to write on the sd card ");
        }

        int i = 0;
        String filePath = directory + info.getFileName();

        Log.e(TAG, "SaveMP3:" + filePath);
        File storage = new File(filePath);

        // On a name clash a bracketed counter is prefixed, trying [1], [2] and so on: if
        // "show.mp3" and "[1]show.mp3" exist, the file becomes "[2]show.mp3".
        if (storage.exists()) {
            while (storage.exists()) {
                String unique = "[" + (++i) + "]";
                filePath = directory + unique + info.getFileName();
                storage = new File(filePath);
            }
        }

        info.setFilePath(filePath);
        Log.e(TAG, "filePath:" + filePath);

        // If the file cannot be opened, the method returns before startRecording, so no bytes flow
        // and path and title keep their earlier values.
        try {
            info.setOutputStream(new FileOutputStream(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        this.path = filePath;
        this.title = fileTitle;

        // The listener writes into info's stream, so the source is started only after that stream
        // is open.
        recordable.startRecording(new RunningRecordableListener(info));

    }

    // MP3 Tag
    private synchronized void mp3Tag(String title, String mPath, String album, byte[] image) {

        // First tagging pass, using mp3agic: it reuses the file's ID3v2 tag or attaches a new v2.4
        // one, fills artist and title derived from the track string, the current year, fixed text
        // fields and the cover, then rewrites the file. Errors are printed or swallowed, never
        // thrown.
        try {
            Mp3File mp3file = new Mp3File(mPath);
            ID3v2 id3v2Tag;
            if (mp3file.hasId3v2Tag()) {
                id3v2Tag = mp3file.getId3v2Tag();
            } else {
                // mp3 does not have an ID3v2 tag, let's create one..
                id3v2Tag = new ID3v24Tag();
                mp3file.setId3v2Tag(id3v2Tag);
            }

            try {
                // A failing cover is caught here so the text fields are still written.
                id3v2Tag.setAlbumImage(image, "image/jpeg");

            } catch (Exception e) {
                e.printStackTrace();

            }
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);

            id3v2Tag.setArtist(Database.getArtistForTagging(title));
            id3v2Tag.setTitle(Database.getTitleForTagging(title));
            // Only an empty album gets the fixed default; a null album is passed through as is.
            id3v2Tag.setAlbum(("".equals(album) ? "Cloud Radio" : album));
            id3v2Tag.setYear(year + "");
            id3v2Tag.setComment("Recorded and tagged by Cloud Radio Encoder  : http://radio-app.example");
            id3v2Tag.setCopyright("Copyright - All rights reserved to  Cloud Radio ");
            id3v2Tag.setUrl("http://radio-app.example");
            id3v2Tag.setEncoder("Cloud Radio Encoder");
            updateTag(mp3file, mPath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (UnsupportedTagException e) {
            e.printStackTrace();
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {

            // Runs whenever force tagging is on, even if the first pass failed.
            if (LoadMp3ForceTag()) {
                // The forced pass runs in a new thread that blocks on this manager's lock until
                // mp3Tag returns, because both methods are synchronized on it, so the two passes
                // never write the file at the same time.
                Thread t = new Thread(new Runnable() {
                    public synchronized void run() {
                        ThreadId2Mp3Tag(title, mPath, album, image);
                    }
                });
                t.start();
            }

        }

    }

    /**
     * The tag is saved to a temporary file in the same folder, then the original is deleted and
     * the temporary file is renamed over it with the original modification time. If saving throws,
     * the original is left untouched.
     */
    private void updateTag(Mp3File mp3file, String mpath) {
        // Write tag to temporary file
        File file = new File(mpath);
        try {
            File tempFile = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
            mp3file.save(tempFile.getAbsolutePath());

            // Update original file
            tempFile.setLastModified(file.lastModified());
            file.delete();
            tempFile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NotSupportedException e) {
            e.printStackTrace();
        }
    }

    // MP3 Tag
    private synchronized void ThreadId2Mp3Tag(String trackName, String path, String album, byte[] image) {
        // Second tagging pass with MyID3: it reads the existing metadata and merges the new fields
        // into it; nothing is written when the file is missing or cannot be read.
        Log.d("CHECKME", trackName + " " + trackName.trim().equals(""));
        final File dstFile = new File(path);

        Log.i("info file", dstFile.exists() + "");

        if (dstFile.exists()) {

            try {

                MusicMetadataSet src_set2 = null;
                try {
                    MyID3 id3 = new MyID3();
                    src_set2 = id3.read(dstFile);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                MusicMetadata meta = new MusicMetadata("CloudRadio");
                // Artist and title are set only when " - " appears after the first character, as
                // in "Artist - Song"; a name that starts with " - " or lacks it leaves them unset.
                if (trackName.indexOf(" - ") > 0)
                    try {
                        meta.setArtist(Database.getArtist(trackName));
                        meta.setSongTitle(Database.getTitle(trackName));

                    } catch (Exception e) {

                    }
                // The cover falls back to the default array; with neither, no picture is added.
                image = (image == null) ? DefaultImagebyteArray : image;

                if (image != null)
                    meta.addPicture(new ImageData(image, "CloudRadio", trackName, 0));

                meta.setAlbum(("".equals(album) ? "CloudRadio" : album));
                meta.setComment("Recorded and tagged by CloudRadio  : http://radio-app.example");

                try {
                    Log.d("CHECKME", trackName);
                    // src_set2 stays null when reading threw, which skips the update.
                    if (src_set2 != null) {
                        MyID3 id3 = new MyID3();
                        id3.update(dstFile, src_set2, meta);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ID3WriteException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Size in bytes, or 0 when the file is missing or its size cannot be read, so a missing file
     * counts as small.
     */
    private Long CheckSize(String path) {
        try {
            File dstFile = new File(path);
            if (dstFile.exists()) {

                return dstFile.length();
            }
        } catch (Exception e) {

        }
        return 0L;
    }

    /**
     * Unlike the other flags, only an exact "1" enables removal, so it is off by default.
     */
    private boolean removeSmallFile() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE);
        String sset = sharedPreferences.getString("IsRemoveSmallFile", DefaultRemoveSmallFile);
        if (sset.equals("1")) {
            return true;
        }
        return false;
    }

    /**
     * Limit in kilobytes, read from a separate preferences file, 100 when unset.
     */
    private int loadFileSizeLimit() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Setting_auto_play_stops", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("fileSizeLimit", DEFAULT_FILE_SIZE_LIMIT);
    }

    /**
     * The notice is posted to the main looper so it is shown on the main thread whatever thread
     * deletes the file; it appears only when the delete succeeded.
     */
    private void removeFile(String path) {

        try {

            File file = new File(path);
            if (file.delete()) {
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(context, R.string.file_removed_auto_message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });

            }

        } catch (Exception e) {

        }

    }

    /**
     * Acts on the path, title and context left by the last record() call, so record() must have
     * run first. A file below the size limit is deleted and not tagged; otherwise tagging starts
     * on a background thread.
     */
    public void stopRecording(Recordable recordable) {
        try {
            recordable.stopRecording();
            // The path is copied for the posted toast so it reports this file even if a new
            // record() changes the field first.
            final String savedPath = path;
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.MyMediaPlayerService_Saved_To) + " " + savedPath, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }
            });

            // Example: with removal on and the default 100 KB limit, an 80000-byte file is under
            // 102400 and is deleted, and the return skips tagging. The "saved" toast was already
            // posted, so both notices show.
            long filesize = CheckSize(path);
            Log.i("CheckSize", filesize + "");
            if (removeSmallFile() && filesize < (loadFileSizeLimit() * 1024)) {
                removeFile(path);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failure in the size check falls through to here, so the file is still considered for
        // tagging.
        try {
            // Add MP3 Tag
            Log.i("RecManager", Database.GetRecMode(context));
            Log.i("RecManager", title);
            Log.i("RecManager", LoadMp3TagSetting() + "");
            Log.i("RecManager", PlayerService.CurrentTrack + "");

            // Tagging needs a non-standard mode, a non-empty title and the tag setting enabled.
            // The song, file, album and cover are taken now: a split recording starts the next file
            // at once and the service clears the album and cover for the next song.
            final String track = PlayerService.CurrentTrack, recordPath = path, album = PlayerService.AlbumName;
            final byte[] image = PlayerService.ImagebyteArray;
            if (!Database.GetRecMode(context).equals("0")) {
                if (!title.equals("")) {
                    // mp3Tag holds the manager lock, so several stops in a row tag their files one
                    // at a time.
                    if (LoadMp3TagSetting())
                        new Thread(new Runnable() {
                            public synchronized void run() {
                                mp3Tag(track, recordPath, album, image);
                            }
                        }).start();
                }

            }
        } catch (Exception e) {

        }

    }

    /**
     * Listener that writes source bytes into one recording's output stream and counts them.
     */
    private class RunningRecordableListener implements RecordableListener {

        private RunningRecordingInfo runningRecordingInfo;
        private boolean ended;

        private RunningRecordableListener(RunningRecordingInfo runningRecordingInfo) {
            this.runningRecordingInfo = runningRecordingInfo;
        }

        public void onBytesAvailable(byte[] buff, int offset, int length) {
            try {
                // A write failure asks the source to stop instead of throwing back into it.
                runningRecordingInfo.getOutputStream().write(buff, offset, length);
                runningRecordingInfo.setBytesWritten(runningRecordingInfo.getBytesWritten() + length);

            } catch (IOException e) {
                e.printStackTrace();
                runningRecordingInfo.getRecordable().stopRecording();
            }
        }

        public void onRecordingEnded() {
            // Repeated end signals are ignored, so the stream is closed only once.
            if (ended) {
                return;
            }
            ended = true;
            try {
                runningRecordingInfo.getOutputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * App-internal files directory, used when no external directory is available.
     */
    private static String getDefaultStorage(Context context) {
        final ContextWrapper con = new ContextWrapper(context);
        Log.i("getDefaultStorage", con.getFilesDir().getAbsolutePath());
        return con.getFilesDir().getAbsolutePath();

    }

    /**
     * Before API 19 the internal files directory is used; later, the app-specific external files
     * directory, falling back to internal when that is null. When SD saving is on, a stored
     * SD-card path replaces it.
     */
    public static String defaultFolder(Context context) {
        String pathRecordings;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            pathRecordings = getDefaultStorage(context);
        else {
            File dir = context.getExternalFilesDir(null);
            if (dir != null)
                pathRecordings = dir.getAbsolutePath();
            else
                pathRecordings = getDefaultStorage(context);

        }
        if (LoadSaveSDcard(context) && LoadExternalSdCardPath(context) != null) {
            String path = LoadExternalSdCardPath(context);
            File f = new File(path);
            // The mkdirs calls inside this log line create the folder, so the exists check below
            // succeeds whenever creation worked; otherwise the default root is kept.
            Log.i("PATH1", f + "|" + f.mkdirs() + " " + f.mkdirs());
            if (f.exists()) {
                new File(path).mkdirs();
                pathRecordings = new File(path).getAbsolutePath();
            } else {
                new File(pathRecordings).mkdirs();
            }

        }
        Log.i("pathRecordings1", pathRecordings);
        Log.i("pathRecordings2", pathRecordings);

        return pathRecordings;
    }

    /**
     * Appends a fixed subfolder to the storage root and tries to create it; a failed create is
     * only logged, and the path is returned anyway.
     */
    public static String getRecordDir(Context context) {
        String root = defaultFolder(context);
        Log.e(TAG, "PATH0:" + root);
        String recordsDir = root + "/Cloud Radio";

        File f = new File(recordsDir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                Log.e(TAG, "could not create dir:" + recordsDir);
            } else {
                if (LoadSaveSDcard(context) && LoadExternalSdCardPath(context) != null) {
                    if (!f.mkdir())
                        Log.e(TAG, "could not create dir:" + recordsDir);
                }

            }

        }
        Log.e(TAG, "PATH2:" + recordsDir);

        return recordsDir;
    }

}
