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


        // The upload goes on in its own thread and nothing calls jobFinished, so the job ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

}
