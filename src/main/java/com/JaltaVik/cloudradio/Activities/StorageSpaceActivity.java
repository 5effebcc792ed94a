/*
 * Fills the storage screen from one background thread. The thread resolves the recordings folder,
 * sums the size of every file beneath it while counting them, and reads the usable and total space
 * of that volume. It then posts all text and bar values to the UI thread at once. fileCount is a
 * field that folderSize increments, so it is reset before each walk and read only after the walk
 * ends.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.File;

/**
 * Shows where the recordings are kept (the folder the recording settings give), how much they
 * take, and the free and total space of that storage. The bar shows the recordings' share of the
 * storage, and as secondary progress the whole used share.
 */
public class StorageSpaceActivity extends BaseActivity {

    private Context context;
    private int fileCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        LinearLayout Container = findViewById(R.id.Container);
        LinearLayout footerLinearLayout = findViewById(R.id.footerLinearLayout);
        // The player footer is hidden on this screen, and the toolbar arrow below finishes it.
        footerLinearLayout.setVisibility(View.GONE);
        View view = LayoutInflater.from(context).inflate(R.layout.activity_storage_space, Container);

        getSupportActionBar().setTitle(R.string.storage_space);
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final TextView folderText = view.findViewById(R.id.storage_folder);
        final TextView recordingsText = view.findViewById(R.id.storage_recordings);
        final TextView freeText = view.findViewById(R.id.storage_free);
        final TextView totalText = view.findViewById(R.id.storage_total);
        final ProgressBar usedBar = view.findViewById(R.id.storage_used);

        // Walking the recordings folder can take a while, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String recordDir = RecordingsManager.getRecordDir(context);
                File folder = new File(recordDir);
                fileCount = 0;
                final long recordings = folderSize(folder);
                // Usable space is what this app may still write, which can be less than the
                // volume's free space.
                final long free = folder.getUsableSpace();
                final long total = folder.getTotalSpace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        folderText.setText(recordDir);
                        recordingsText.setText(getString(R.string.storage_recordings_size,
                                Utils.getReadableBytes(recordings), fileCount));
                        freeText.setText(getString(R.string.storage_free_size, Utils.getReadableBytes(free)));
                        totalText.setText(getString(R.string.storage_total_size, Utils.getReadableBytes(total)));
                        // A path that names no partition reports a total of 0; the guard avoids
                        // dividing by zero and leaves the bar untouched.
                        if (total > 0) {
                            // Both values are thousandths of the total and are computed in long
                            // before the cast. Example: 50 MB of recordings, 2000 MB total and 500
                            // MB usable give 25 and 750.
                            usedBar.setProgress((int) (recordings * 1000 / total));
                            usedBar.setSecondaryProgress((int) ((total - free) * 1000 / total));
                        }
                    }
                });
            }
        }).start();
    }

    private long folderSize(File folder) {
        long size = 0;
        // listFiles returns null for a missing or unreadable folder, which then counts as 0 bytes;
        // subfolders are walked recursively, and only plain files are counted.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += folderSize(file);
                } else {
                    size += file.length();
                    fileCount++;
                }
            }
        }
        return size;
    }
}
