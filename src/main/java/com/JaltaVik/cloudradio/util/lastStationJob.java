/*
 * JobCreator that returns a new checkLastStationJob for every tag it is asked for, passing the
 * context given at construction.
 */
package com.JaltaVik.cloudradio.util;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class lastStationJob implements JobCreator {
    Context context;
    public lastStationJob(Context context){
        this.context = context;
    }
    @Override
    public Job create(String tag) {
        return new checkLastStationJob(context);
    }
}
