/*
 * Shows the signed-in user's Google Drive storage figures and lets them sign in, sign out and
 * start an upload. onCreate inflates activity_drive into the base container, wires the buttons
 * and, if DriveServiceHelper already reports a signed-in state, calls signIn at once. A fresh
 * sign-in goes requestSignIn → onActivityResult → handleSignInIntent, which ends in signIn. signIn
 * builds the driveServiceHelper field used by the upload button and search, and getStorageInfo
 * fills the space labels and progress bar, then fades the DriveView in. The activity registers
 * itself as the helper's sign-in listener, so onSignInEnded reloads the storage figures as well.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.JaltaVik.cloudradio.GDrive.DriveServiceHelper;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.DriveStorageModel;
import com.JaltaVik.cloudradio.util.DidSignInListener;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;
import java.util.Collections;

public class DriveActivity extends BaseActivity implements DidSignInListener {

    /**
     * Matched in onActivityResult to pick out the sign-in intent's result; other request codes
     * pass through untouched.
     */
    private static final int REQUEST_CODE_SIGN_IN = 400;

    //Context
    private Context context;

    /**
     * Built in signIn and null until then, which is why the upload click checks it first.
     */
    private DriveServiceHelper driveServiceHelper;

    //Layouts
    private LinearLayout DriveView;

    //Buttons
    private Button sign_up_out_gdrive,uploadbtn;

    private GoogleSignInClient client;
    private TextView drive_total_space,drive_free_space,drive_used_space,textSignIn;

    private ProgressBar progressbar,ctrlActivityIndicator;
    private LinearLayout progressLoadingLinearView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /***********************************************************************************************************************************************************************/
        /********************************************************************************************************************************************************************
         * Application is started here...
         */
        context = this;

        // Registered before any sign-in work starts, so the helper's static callbacks reach this
        // activity; onSignInEnded reloads storage info.
        DriveServiceHelper.setSignInListener(this);

        /**********************************************************************************************************************************************************************/
        // Main base layout
        LinearLayout screen = (LinearLayout) findViewById(R.id.Container);
        // Player Footer
        LinearLayout drawerFooter = (LinearLayout) findViewById(R.id.footerLinearLayout);
        // The shared base layout may carry a player footer; it is hidden here when present.
        if (drawerFooter != null)
            drawerFooter.setVisibility(View.GONE);

        LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing screen as root attaches the inflated layout to the container, so every view
        // below is looked up from layoutView.
        View layoutView = myInflater.inflate(R.layout.activity_drive, screen); // layout

        // Turns the drawer icon off and makes the toolbar's navigation click finish this activity.
        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);

        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        sign_up_out_gdrive = layoutView.findViewById(R.id.sign_up_out_gdrive);
        drive_total_space = layoutView.findViewById(R.id.drive_total_space);
        drive_free_space = layoutView.findViewById(R.id.drive_free_space);
        drive_used_space = layoutView.findViewById(R.id.drive_used_space);

        this.DriveView = layoutView.findViewById(R.id.DriveView);

        uploadbtn = layoutView.findViewById(R.id.uploadbtn);
        progressbar = layoutView.findViewById(R.id.progressbar);
        ctrlActivityIndicator = layoutView.findViewById(R.id.ctrlActivityIndicator);
        progressLoadingLinearView = layoutView.findViewById(R.id.progressLoadingLinearView);
        textSignIn  = layoutView.findViewById(R.id.textSignIn);



        sign_up_out_gdrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is made from the helper's sign-in state at click time, so the same
                // button signs in or out.
                if(DriveServiceHelper.isSignedIn(context))
                    signOut();
                else
                    requestSignIn();
            }
        });
        uploadbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Before signIn has run the helper is null and the click does nothing.
                if(driveServiceHelper != null)
                    driveServiceHelper.uploadingToDriveProcess(context);

            }
        });

        // Restores an existing session without showing the account picker.
        if(DriveServiceHelper.isSignedIn(context))
        {
            signIn();
        }


    }




    /**
     * Only the label and DriveView change here; the account itself is signed out by the helper's
     * static signOut.
     */
    private void signOut()
    {
        sign_up_out_gdrive.setText("Sign in");
        DriveServiceHelper.signOut(context);
        this.DriveView.setVisibility(View.GONE);
        Log.e("signOut","here:");
    }

    private void signIn()
    {

        DriveServiceHelper.signInSilently(context);

        // The helper is built from whatever service getmDriveService returns right after the
        // silent sign-in call.
        driveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getmDriveService());

        // Storage is requested on every signIn; handleSignInIntent and onSignInEnded also call
        // getStorageInfo, so it can run several times per sign-in.
        getStorageInfo();
        sign_up_out_gdrive.setText("Sign out");

    }

    // Launches an intent to sign in and request the Drive file scope.
    private void requestSignIn() {

        // Only the drive.file scope and the email address are requested from the account.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"))
                        .requestEmail()
                        .build();
        client = GoogleSignIn.getClient(this, signInOptions);

        Log.e("requestSignIn","here:");
        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","here:"+requestCode+" -1 "+resultCode);

        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // A cancelled or failed sign-in (any result other than RESULT_OK) is dropped with
                // no message.
                if (resultCode == RESULT_OK) {
                    handleSignInIntent(data);
                }
                break;

        }
    }

    //signs the user into the application using the sign in intent and then initializes the Drive client with a reference to the signed in account.
    private void handleSignInIntent(Intent data) {
        Log.e("handleSignInIntent","here");

        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleAccount) {
                        Toast.makeText(getApplicationContext(),"SUCCESS",Toast.LENGTH_LONG).show();
                         GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                                DriveActivity.this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                        credential.setSelectedAccount(googleAccount.getAccount());
                        // The storage request is sent here and again inside signIn.
                        getStorageInfo();
                        signIn();

                        try {

                            // search runs on the driveServiceHelper that signIn has just assigned;
                            // an IOException is only printed.
                            driveServiceHelper.search();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(),"FAILED",Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                });

    }

    //Gets SPace info in Drive
    private void getStorageInfo()
    {
        DriveServiceHelper.getStorageData().addOnSuccessListener(new OnSuccessListener<DriveStorageModel>() {
            @Override
            public void onSuccess(DriveStorageModel driveData) {

                Log.i("getStorageData",driveData.toString());

                // limit and usage are turned into doubles so the division below keeps its
                // fraction.
                double limit = Double.valueOf(driveData.limit);
                double usage = Double.valueOf(driveData.usage);

                String total = String.format(context.getString(R.string.total_space_s), Utils.getReadableBytes(limit));
                String usedText = String.format(context.getString(R.string.used_space_s),Utils.getReadableBytes(usage));
                // Free space is derived as limit minus usage rather than read from the model.
                String freeText = String.format(context.getString(R.string.free_space_s), Utils.getReadableBytes(limit - usage));

                drive_total_space.setText(total);
                drive_free_space.setText(usedText);
                drive_used_space.setText(freeText);

                 // Rounded share of used space, e.g. usage 5 GB of a 15 GB limit gives 5/15·100 =
                 // 33.3, shown as 33; a limit and usage of 0 give NaN, which rounds to 0.
                 int percent = (int) Math.round( (usage / limit) * 100 );
                progressbar.setProgress(percent);

                Log.i("getStorageData - limit",""+Utils.getReadableBytes(limit));
                Log.i("getStorageData - usage",""+Utils.getReadableBytes(usage));
                Log.i("getStorageData -percent",""+percent);

                // The loading view is hidden and DriveView fades in over 2000 ms from alpha 0;
                // setListener(null) clears any listener left on the view's animator.
                progressLoadingLinearView.setVisibility(View.GONE);

                DriveView.setAlpha( 0.0F);
                DriveView.setVisibility(View.VISIBLE);
                DriveView.animate()
                        .alpha(1.0F)
                        .setDuration(2000)
                        .setListener(null);


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure the spinner is hidden and textSignIn shows a red message; DriveView
                // keeps its current visibility.
                ctrlActivityIndicator.setVisibility(View.INVISIBLE);

                textSignIn.setText("Failed to connect to your Google Drive");
                textSignIn.setTextColor( ContextCompat.getColor( context, R.color.red_300 ));
                exception.printStackTrace();
            }
        });

    }

    @Override
    public void onSignInStarted() {

    }

    @Override
    public void onSignInEnded() {
        Log.i("onSignIn","Done");
        // Refreshes the storage figures once the helper reports that sign-in has finished.
        getStorageInfo();
    }

    @Override
    public void onSignInFailed() {

    }
}
