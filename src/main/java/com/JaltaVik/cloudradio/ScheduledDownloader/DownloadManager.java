package com.JaltaVik.cloudradio.ScheduledDownloader;

import android.content.Context;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * The scheduled recordings DownloadSchedulerService is running. A Download leaves the list when it
 * reaches COMPLETE, CANCELLED or ERROR, so getCount is the number still running or paused.
 */
public class DownloadManager implements Observer {
    private final Context context;
    private final ArrayList<Download> downloadList = new ArrayList<>();

    public DownloadManager(Context context) {
        this.context = context;
    }

    public synchronized void addDownload(Download download) {
        download.addObserver(this);
        // The Download starts its thread in its constructor, so it may have ended already.
        if (!hasEnded(download))
            downloadList.add(download);
    }

    public synchronized int getCount() {
        return downloadList.size();
    }

    public synchronized Download getDownload(int index) {
        return downloadList.get(index);
    }

    @Override
    public synchronized void update(Observable observable, Object arg) {
        Download download = (Download) observable;
        if (hasEnded(download))
            downloadList.remove(download);
    }

    private static boolean hasEnded(Download download) {
        int status = download.getStatus();
        return status == Download.COMPLETE || status == Download.CANCELLED || status == Download.ERROR;
    }
}
