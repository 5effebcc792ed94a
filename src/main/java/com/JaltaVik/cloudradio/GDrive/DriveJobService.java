package com.JaltaVik.cloudradio.GDrive;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class DriveJobService extends JobService {

    private static final String TAG = "DriveJobService";
    private DriveServiceHelper driveServiceHelper = null;



    @Override
    public boolean onStartJob(JobParameters params) {
        DriveServiceHelper.signInSilently(getApplicationContext());

        driveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getmDriveService());


        driveServiceHelper.uploadingToDriveProcess(getApplicationContext());



        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
