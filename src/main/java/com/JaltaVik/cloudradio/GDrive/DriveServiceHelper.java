/*
 * Uploads the app's recordings to Google Drive and reads back Drive listings and the storage
 * quota. signInSilently builds the static Drive service that every request uses, and it only does
 * so in its success callback, so Drive calls made before that callback has run have no service to
 * use. uploadingToDriveProcess refreshes the local Drive table from the recordings directory, then
 * a worker thread takes each pending entry in turn. For each entry it creates a folder or uploads
 * a file, and waits on a volatile flag that the Task callbacks set. All Drive requests go through
 * one single-thread executor, so they run strictly in the order they were submitted.
 */
package com.JaltaVik.cloudradio.GDrive;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.DriveModel;
import com.JaltaVik.cloudradio.data.DriveStorageModel;
import com.JaltaVik.cloudradio.players.recording.RecordingsManager;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.DidSignInListener;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.FileList;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {
    /**
     * Shared by every instance and static method, so uploads, folder creation, listings and the
     * quota request queue behind one another and never overlap.
     */
    private static final Executor mExectuor = Executors.newSingleThreadExecutor();
    /**
     * Static, so the constructor and signInSilently both overwrite the one service that all
     * instances use.
     */
    private static Drive mDriveService;
    public static final String GMIME_TYPE_FOLDER = "application/vnd.google-apps.folder";
    public static final String GMIME_TYPE_AUDIO = "application/vnd.google-apps.audio";
    public static final String MIME_TYPE_AUDIO_MP3 = "audio/mpeg";
    public static final String MIME_TYPE_AUDIO_TS = "video/mp2t";

    /**
     * Only search() fills these lists. It clears them first, so each call holds one full listing.
     */
    private static ArrayList<DriveFiles> allDriveFiles = new ArrayList<>();
    /**
     * Holds the ids in the same order as allDriveFiles, so index i of both lists refers to the
     * same Drive file.
     */
    private static ArrayList<String> driveFileIds = new ArrayList<>();
    /**
     * Stays null until signInSilently runs, and each call to signInSilently replaces it.
     */
    static GoogleSignInClient client;
    DidSignInListener didSignIn;
    /**
     * Volatile because the Task callbacks write it on another thread while the upload thread polls
     * it; it is reset before each entry and set to true on both success and failure.
     */
    private volatile boolean uploadDone = false;
    private static DidSignInListener didSignInListener;
    /**
     * Taken once per upload run; entries added to the database after the query are not seen until
     * the next run.
     */
    private ArrayList<DriveModel> driveModelArrayList;
    /**
     * Counts only media files uploaded successfully, not folders; the final notification shows
     * this number.
     */
    private int successUpload = 0;
    private final String PRIMARY_CHANNEL = "CHANNEL_GDRIVE";
    private final String PRIMARY_CHANNEL_NAME= "GOOGLE_DRIVE";

    private DidSignInListener changeFolderListener;



    /**
     * Assigns the static field, so constructing any instance changes the service seen by all
     * existing instances and by the static methods.
     */
    public DriveServiceHelper(Drive mDriveService) {
        this.mDriveService = mDriveService;
    }

    public static Drive getmDriveService() {
        return mDriveService;
    }

    /**
     * Both sign-in callbacks call this listener without a null check, so it must be set before
     * signInSilently's Task completes.
     */
    public static void setSignInListener(DidSignInListener listener) {
        didSignInListener = listener;
    }


    /**
     * Uses the fixed job id 0, so scheduling again replaces the earlier job; 1200000 ms makes the
     * period 20 minutes.
     */
    public static void scheduleJob(Context context) {


        ComponentName componentName = new ComponentName(context , DriveJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(0 , componentName );
        builder.setPeriodic(1200000);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());

    }

    /**
     * Signs out of the Google account.
     */
    public static void signOut(Context context) {
        // Does nothing unless signInSilently has run in this process, because only that method
        // assigns client.
        if (client != null) {
            client.signOut();
            Toast.makeText(context, "signed out ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only checks whether a cached account exists; it does not check which scopes that account
     * granted.
     */
    public static boolean isSignedIn(Context context) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return (account != null);
    }

    /**
     * Runs instantly without having to show any UI pop ups
     */
    public static void signInSilently(Context context) {

        //initialize authentication
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                requestScopes(new Scope(DriveScopes.DRIVE_FILE)).requestEmail().build();
        // The options ask for the DRIVE_FILE scope, so this client and the credential built below
        // can reach only the files this app created or opened.
        client = GoogleSignIn.getClient(context, gso);

        // Silent sign-in never shows UI: it succeeds only with an account that already granted
        // access, and otherwise runs the failure listener.
        Task<GoogleSignInAccount> task = client.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount ga) {

                Toast.makeText(context, "already signed in ", Toast.LENGTH_LONG).show();
                GoogleAccountCredential gCredential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton(DriveScopes.DRIVE_FILE));
                gCredential.setSelectedAccount(ga.getAccount());
                // Every later Drive request reads this field, so a new sign-in changes the account
                // used by uploads that are still queued.
                mDriveService = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), gCredential)
                        .setApplicationName(context.getString(R.string.app_name)).build();

                // The listener is told of success before the quota request is queued.
                didSignInListener.onSignInEnded();


                //Fetch the storage quota
                getStorageData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                //authentication failed, notify the listener
                didSignInListener.onSignInFailed();
            }
        });

    }

    /**
     * Runs in three steps: silent sign-in, a database refresh, then a background thread that
     * processes the pending entries one at a time. The method returns as soon as the thread has
     * started.
     */
    public void uploadingToDriveProcess(final Context context) {

        //Checking for Any Deleted Files

        signInSilently(context);
        // The cleanup runs before the directory scan, and both run before the query, so the
        // pending list reflects the files on disk at this moment.
        Utils.cleanUpGDriveTable(context);
        Utils.loadAllFilesAndFolders(context, new File(RecordingsManager.getRecordDir(context)));
        driveModelArrayList = Database.loadAllDriveTableByStatus(context, DriveModel.GDriveStatus.NOT_YET_UPLODED.toString());

        // Each entry is finished before the next one starts. This lets a folder's Drive id reach
        // the database before a later file or subfolder looks up its parent by path.
        Thread thread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                // Reset on each run, so the final count covers only this run.
                successUpload =0;
                for(DriveModel drive: driveModelArrayList){
                    uploadDone = false;
                    // Shows 0% under the shared notification id, replacing whatever upload
                    // notification was showing before.
                    showNotification(context,drive.getName(),0);
                    if (drive.getType() == DriveModel.FileType.FOLDER) {
                        Log.i("uploading1", drive.getPath() + " | " + RecordingsManager.getRecordDir(context));

                        // The recordings root itself is created with hasParent false, so it gets
                        // no parent id and takes the directory's own name.
                        if (drive.getPath().equals(RecordingsManager.getRecordDir(context))) {
                            File root = new File(drive.getPath());
                            createFolder(context,drive.getPath(), root.getName(), false);
                            Log.i("uploading0", root + " | WAIT");
                        } else {
                            // A subfolder is placed under the Drive id stored for its parent
                            // directory's path.
                            createFolder(context,drive.getPath(), drive.getName(), true);
                        }
                        // Checks once a second with no timeout; if a callback never fires, this
                        // thread waits forever. An interrupt is only logged and the loop keeps
                        // going.
                        while (!uploadDone) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {

                        // Every entry that is not a folder is sent with the MP3 mime type,
                        // whatever its extension.
                        createMediaFile(context,drive.getPath(), drive.getName(), MIME_TYPE_AUDIO_MP3);
                        while (!uploadDone) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                }
                // Uses the same notification id, so the summary replaces the last progress
                // notification.
                showNotificationUploadDone(context);
            }
        });
        thread.start();
    }

    /**
     * Looks up the file's parent directory in the database by path; when no row matches, the empty
     * string is passed on as the parent id.
     */
    private void createMediaFile(final Context context, final String path, final String name, final String mimeType) {
        // A one-element array gives the anonymous callbacks a final holder they can read.
        final String[] finalParent_id = new String[1];
        File file = new File(path);
        Log.i("uploading-MP3", "PARENT = " + file.getParent() + " | START");
        Log.i("uploading-MP3", "NAME = " + file.getName() + " | START");
        DriveModel driveModel = Database.getDriveModelByPath(context, file.getParent());
        if (driveModel == null) {
            finalParent_id[0] = "";
        } else {
            finalParent_id[0] = driveModel.getDrive_id();
        }
        createAudioFile(context, path, name, finalParent_id[0], mimeType).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String fileId) {
                Toast.makeText(context, "uplaoded file SUCCESS " + name, Toast.LENGTH_LONG).show();
                // Stores the new Drive id and parent id against the local path; this is the record
                // that later lookups by path rely on.
                Database.updateDriveId(context, path, fileId);
                Database.updateParentId(context, path, finalParent_id[0]);
                Log.i("uploading-MP3", "NAME = " + file.getName() + " | SUCEESS");
                Log.e("uploading-MP3", fileId);
                // Increments before uploadDone is set, so the worker thread sees the new count
                // once it leaves its wait loop.
                successUpload++;
                uploadDone = true;
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Failure also releases the worker thread so it can move on; nothing is written to
                // the database for this entry.
                uploadDone = true;
                Log.e("uploading-MP3", "NAME = " + file.getName() + " | FAILED");
            }
        });
    }


    /**
     * When hasParent is false, no database lookup happens and the parent id stays empty.
     */
    private synchronized void createFolder(final Context context, final String path, final String rootFolder, boolean hasParent) {
        String parent_id = "";

        if (hasParent) {
            File file = new File(path);
            Log.i("uploading", "PARENT = " + file.getParent() + " | DONE");

            DriveModel driveModel = Database.getDriveModelByPath(context, file.getParent());


            if (driveModel == null) {
                parent_id = "";
            } else {

                parent_id = driveModel.getDrive_id();
            }
        }

        final String finalParent_id = parent_id;
        // The callbacks write the result against path, which is the local folder path, not the
        // Drive folder name passed in rootFolder.
        createRootFolder(rootFolder, hasParent, finalParent_id).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String fileId) {
                Log.i("uploading", rootFolder + " | DONE");
                Toast.makeText(context, "uplaoded file SUCCESS " + rootFolder, Toast.LENGTH_LONG).show();
                Database.updateDriveId(context, path, fileId);
                Database.updateParentId(context, path, finalParent_id);
                uploadDone = true;


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                uploadDone = true;
                Log.e("uploadFile", "Failed to uplaod file check API GOOGLE");
            }
        });
    }

    /**
     * Uploads an audio file into the given parent folder and returns its file ID
     */
    public Task<String> createAudioFile(final Context context, final String path, final String name, final String parentDrive_id, final String mimeType) {
        // Runs on the shared executor; the Task resolves with the new file id, or fails with
        // whatever the body throws.
        return Tasks.call(mExectuor, () -> {
            com.google.api.services.drive.model.File metaData = new com.google.api.services.drive.model.File();
            metaData.setName(name);
            metaData.setMimeType(mimeType);

            File file = new File(path);
            // The single parent is set exactly as given, even when it is the empty string.
            metaData.setParents(Collections.singletonList(parentDrive_id));

            // The content is tagged GMIME_TYPE_AUDIO, while the metadata carries the mimeType
            // argument.
            FileContent audioContent = new FileContent(GMIME_TYPE_AUDIO, file);

            Drive.Files.Create createRequest = null;
            try {
                createRequest = mDriveService.files().create(metaData, audioContent);
                MediaHttpUploader uploader = createRequest.getMediaHttpUploader();

                // The smallest chunk size, together with resumable (non-direct) upload, makes the
                // file go up in many chunks, and the progress listener is called after each one.
                uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
                uploader.setDirectUploadEnabled(false);
                uploader.setProgressListener(new FileUploadProgressListener(context,name));


            } catch (Exception e) {
                e.printStackTrace();
            }


            // This turns a failed request setup into an IOException, which reaches
            // createMediaFile's failure listener.
            if (createRequest == null) {
                throw new IOException("null when requesting file");
            }
            // Blocks the executor thread until every chunk is sent, so no queued Drive call runs
            // during a large upload.
            com.google.api.services.drive.model.File rootFile = createRequest.execute();
            return rootFile.getId();
        });
    }

    /**
     * A parent is set only when hasParent is true and the id is non-empty; otherwise the metadata
     * has no parents. setFields("id") trims the response down to the id.
     */
    public synchronized Task<String> createRootFolder(final String rootFolder, boolean hasParent, final String parent_id) {
        return Tasks.call(mExectuor, () -> {

            com.google.api.services.drive.model.File metaData = new com.google.api.services.drive.model.File();

            metaData.setName(rootFolder);
            metaData.setMimeType(GMIME_TYPE_FOLDER);
            if (hasParent && !parent_id.equals("")) {
                metaData.setParents(Collections.singletonList(parent_id));
            }
            com.google.api.services.drive.model.File rootFile = mDriveService.files().create(metaData)
                    .setFields("id")
                    .execute();
            return rootFile.getId();
        });
    }


    /**
     * Unlike createRootFolder, this always sets the given parent, even an empty one.
     */
    public Task<String> createFolder(final String name, final String parentDrive_id) {
        return Tasks.call(mExectuor, () -> {
            com.google.api.services.drive.model.File metaData =
                    new com.google.api.services.drive.model.File();
            metaData.setName(name);
            metaData.setMimeType(GMIME_TYPE_FOLDER);
            metaData.setParents(Collections.singletonList(parentDrive_id));

            com.google.api.services.drive.model.File rootFile = mDriveService.files().create(metaData)
                    .setFields("id")
                    .execute();
            return rootFile.getId();
        });
    }


    /**
     * Pages through every non-trashed file the app can see, stopping when no next-page token is
     * returned. If a request throws, the loop ends.
     */
    public static void search() throws IOException {
        // Returns before any listing happens. Because the executor has a single thread, a task
        // submitted after this one sees the fully filled lists, whereas a direct read right after
        // the call may see them empty or partly filled.
        mExectuor.execute(new Runnable() {
            @Override
            public void run() {
                String pageToken = null;
                // Clearing both lists together keeps them the same length and in step.
                driveFileIds.clear();
                allDriveFiles.clear();
                do {
                    try {
                        FileList result = mDriveService.files().list()
                                .setQ("trashed = false")
                                .setPageToken(pageToken)
                                .execute();
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            System.out.printf("Found file: %s (%s) | (%s)\n",
                                    file.getName(), file.getId(), file.getMimeType());
                            DriveFiles driveFiles = new DriveFiles(file.getId(), file.getName(), file.getMimeType());
                            driveFileIds.add(file.getId());
                            allDriveFiles.add(driveFiles);
                        }

                        // A null token means the last page was read, which ends the loop.
                        pageToken = result.getNextPageToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                } while (pageToken != null);
            }
        });
    }

    /**
     * Walks every page of non-trashed files and prints the ones whose id matches; nothing is
     * returned, and the method stops early on the first failed request.
     */
    public void findbyId(final String id) throws IOException {
        mExectuor.execute(new Runnable() {
            @Override
            public void run() {
                String pageToken = null;
                do {
                    try {
                        FileList result = mDriveService.files().list()
                                .setQ("trashed = false"
                                )
                                .setPageToken(pageToken)
                                .execute();
                        for (com.google.api.services.drive.model.File file : result.getFiles()) {
                            if (file.getId().equals(id)) {
                                System.out.printf("Found file: %s (%s)\n",
                                        file.getName(), file.getId());
                            }
                        }

                        pageToken = result.getNextPageToken();
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                } while (pageToken != null);


            }
        });
    }


    /**
     * Only user and storageQuota are requested. The quota is turned into JSON and read back with
     * Gson, so DriveStorageModel's field names must match the quota's JSON keys.
     */
    public static Task<DriveStorageModel> getStorageData() {
        return Tasks.call(mExectuor, () -> {

            Log.i("getStorageData", "runing");

            // Retrieve the account's storage quota.
            About about = mDriveService.about().get().setFields("user, storageQuota").execute();
            Log.i("getStorageData", about.getStorageQuota().toPrettyString());

            final String quotaJson = about.getStorageQuota().toPrettyString();
            DriveStorageModel driveStorageModel = new Gson().fromJson(quotaJson, DriveStorageModel.class);
            return driveStorageModel;

        });
    }

    /**
     * Creates the channel on every call, which does not reset a channel that already exists. The
     * fixed notification id makes each call replace the previous upload notification.
     */
    private void showNotification(Context context, String fileName, int percent) {

        Intent intent = new Intent(context, TabStationsActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,PRIMARY_CHANNEL)
                .setAutoCancel(true)
                .setContentText("Google Drive")
                .setContentTitle("Uploading:"+fileName)
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setProgress(100, percent, false)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =(NotificationManager) context.getSystemService((Context.NOTIFICATION_SERVICE));
        notificationManager.notify(NotificationIds.NOTIFICATION_DRIVE_UPLOAD,builder.build());
    }

    /**
     * Reads successUpload after the loop has finished, so the count covers every entry of this
     * run.
     */
    private void showNotificationUploadDone(Context context) {

        Intent intent = new Intent(context, TabStationsActivityV2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,PRIMARY_CHANNEL)
                .setAutoCancel(true)
                .setContentTitle("Uploading finished")
                .setContentText(successUpload+" files has been uploaded")
                .setSmallIcon(android.R.drawable.stat_sys_upload_done)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =(NotificationManager) context.getSystemService((Context.NOTIFICATION_SERVICE));
        notificationManager.notify(NotificationIds.NOTIFICATION_DRIVE_UPLOAD,builder.build());
    }

    /**
     * An inner class so that it can call the outer showNotification. The uploader calls it on the
     * executor thread while execute() is sending chunks.
     */
    class FileUploadProgressListener implements MediaHttpUploaderProgressListener {
        String file_name;
        Context context;
        FileUploadProgressListener( Context context, String file_name){
          this.context = context;
          this.file_name =file_name;
        }
        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {

            Log.i("progressChanged", uploader.getUploadState() + "");


            // Only MEDIA_IN_PROGRESS updates the notification; the other states are just logged.
            switch (uploader.getUploadState()) {
                case INITIATION_STARTED:
                    Log.i("FileUploadProgress", "Upload Initiation has started.");

                    break;
                case INITIATION_COMPLETE:
                    Log.i("FileUploadProgress", "Upload Initiation is Complete.");
                    break;
                case MEDIA_IN_PROGRESS:
                   // getProgress is a fraction from 0 to 1; for example, 0.375 becomes (int)37.5 =
                   // 37 percent.
                   int percent = (int)(uploader.getProgress()*100);
                    showNotification(context,file_name, percent);
                    // Logs the raw fraction, its truncated int (0 until the upload completes) and
                    // a formatted percent string.
                    Log.i("FileUploadProgress", "Upload is In Progress: |" +
                            " "+uploader.getProgress() + "" +
                            " | " +(int) uploader.getProgress() +
                            " | "+ NumberFormat.getPercentInstance().format(uploader.getProgress()));

                    break;
                case MEDIA_COMPLETE:
                    Log.i("FileUploadProgress", "Upload is Complete!");
                    break;
            }
        }
    }
}
