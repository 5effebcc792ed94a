/*
 * getMediaFiles splits the children of one folder into folders and audio files, sorts each list
 * and joins them behind an optional ".." entry. isAudio decides by the end of the name, ignoring
 * case.
 */
package com.JaltaVik.cloudradio.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a recordings folder for FolderAdapter: a ".." entry when the parent can be read, then the
 * sub-folders by name, then the recordings (mp3, aac, ts) newest first. Hidden entries are left out.
 */
public class FolderLoader {

    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".aac", ".ts"};

    public static List<File> getMediaFiles(File dir, boolean acceptDirs) {
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // listFiles gives null when dir is not a readable folder. The result then holds at most
        // the ".." entry.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden()) continue;
                if (child.isDirectory()) {
                    // With acceptDirs false, sub-folders and the ".." entry are both left out, and
                    // only recordings remain.
                    if (acceptDirs) folders.add(child);
                } else if (isAudio(child)) {
                    files.add(child);
                }
            }
        }
        Collections.sort(folders, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by descending modification time, so the newest file
                // comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        List<File> result = new ArrayList<>();
        File parent = dir.getParentFile();
        if (acceptDirs && parent != null && parent.canRead())
            result.add(new File(dir, ".."));
        result.addAll(folders);
        result.addAll(files);
        return result;
    }

    private static boolean isAudio(File file) {
        String name = file.getName().toLowerCase();
        for (String extension : AUDIO_EXTENSIONS) {
            // For example, "Show.MP3" lowercases to end in ".mp3" and is kept, while "clip.m4a" is
            // left out.
            if (name.endsWith(extension)) return true;
        }
        return false;
    }
}
