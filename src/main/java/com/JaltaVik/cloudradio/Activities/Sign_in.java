/*
 * Registration screen that checks the sign-up fields, posts them to the sign-up URL on a worker
 * thread and acts on the JSON reply. A click on the sign-in button validates the input and saves
 * Username and Email into fields. It then shows a progress dialog and starts a thread that runs
 * Sigin. Sigin locks the screen orientation, sends the form and parses the Result_code on the UI
 * thread. On success it stores Confirm_code and runs EmailSEND, which reads Username, Email and
 * ConfirmationCode, so those three fields must be set before it starts. The dialog and the
 * orientation lock are released on every path out of Sigin.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.fragments.ForgotFragmentValidation;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.EmailValidator;
import com.JaltaVik.cloudradio.util.SendMailTLS;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Sign_in extends BaseActivity {
    ProgressDialog dialog = null;
    Button  button_Sign_in;
    TextView button_cancel,textView_pass_forgot_validation,textView_result;
    Context context;
    JSONObject jObj;
    EditText editText_Username_sign_in, editText_email_sign_in, editText_Password_sign_in, editText_confirm_Password_sign_in;
    String Username, ConfirmationCode = null , Email = null;

    /**
     * Hashes the string's bytes in the platform default charset and returns the digest as hex
     * text, or null if the runtime has no MD5 provider.
     */
    public String MD5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            // two lowercase hex digits per byte
            for (int i = 0; i < array.length; ++i) {
                // OR-ing in 0x100 forces a three-digit hex string, and the leading "1" is then
                // dropped, so leading zeros survive. Example: byte 0x0A gives 0x10A, then "10a",
                // then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }

    // Releases the orientation lock taken while signing in
    private void SenSorDetection() {
        try {
            // Switching to the sensor setting and then to unspecified hands orientation control
            // back to the device and the system.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception ie) {
        }
    }

    /**
     * Runs on the background thread started by the sign-in button, so every view and toast change
     * is posted with runOnUiThread.
     */
    private void Sigin() {
        // Clears the shared static buffer so a reply left by an earlier attempt is never parsed.
        // If the request below fails, json stays empty, parsing throws JSONException, and that
        // handler also sets Error14.
        json = "";
        try {
            // Keeps the activity from being recreated by a rotation while the request and the
            // dialog are in progress.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // A non-empty message ends the attempt before any request is made. Because this path
            // returns early, it must dismiss the dialog and release the orientation lock itself.
            String Message = Database.CheckMaintenance(Database.StationsSearch);
            if (Message.length() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {

                        }
                    }
                });

                if (dialog != null) dialog.dismiss();

               SenSorDetection();
                return;
            }
            Log.i("Sigin", "Starting...");


            // Connecting and reading each time out after 15 seconds.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
            // The password is trimmed before hashing, which matches the trimmed comparison in the
            // click handler. Only the hex digest goes to the server.
            String password_enc = MD5(editText_Password_sign_in.getText().toString().trim());

            RequestBody formBody;
            Request request;
            Response responses;

            formBody = new FormBody.Builder()
                    .add("username", editText_Username_sign_in.getText().toString().trim())
                    .add("email", editText_email_sign_in.getText().toString().trim())
                    .add("password", password_enc)
                    .build();
            request = new Request.Builder()
                    .url(Database.SigninUrl)
                    .post(formBody)
                    .build();
            responses = client.newCall(request).execute();
            // Reads the whole reply body into the static json field for the parse step below.
            json = responses.body().string();



        } catch (final org.apache.http.conn.ConnectTimeoutException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView_result.setText(Database.Error13);
                    Toast.makeText(context, Database.Error13, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView_result.setText(Database.Error14);
                    Toast.makeText(context, Database.Error14, Toast.LENGTH_LONG).show();
                }
            });
        }
        try {
            // The parsed object is kept in a field so the UI-thread runnable below can read it.
            jObj = new JSONObject(json);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Codes "-1" to "-4" and "0" each map to a resource message. Any other
                        // non-"1" code shows a toast with an empty message. A missing key throws
                        // and is swallowed by the catch below, so nothing is shown.
                        String Result_code = jObj.getString("Result_code");
                        if(Result_code.equals("1")){
                            String Message = Sign_in_Success_Server;
                            // Must be stored before EmailSEND starts, because its background
                            // method reads this field.
                            ConfirmationCode = jObj.getString("Confirm_code");
                            new EmailSEND().execute();
                            // Opens the login screen but does not finish this one, so it stays on
                            // the back stack.
                            Intent intent = new Intent(context, Login.class);
                            startActivity(intent);
                            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        }else {
                            String Message = "";
                            if(Result_code.equals("-1")) Message = Sign_in_Error_Server_1;
                            else if (Result_code.equals("-2")) Message = Sign_in_Error_Server_2;
                            else if (Result_code.equals("-3")) Message = Sign_in_Error_Server_3;
                            else if (Result_code.equals("-4")) Message = Sign_in_Error_Server_4;
                            else if (Result_code.equals("0")) Message = Sign_in_Error_Server_5;

                            Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();

                        }


                    } catch (Exception ex) {
                    }
                }
            });
            Log.e("JSON", jObj.toString());
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView_result.setText(Database.Error14);
                    Toast.makeText(context, Database.Error14, Toast.LENGTH_LONG).show();
                }
            });
        }



        // Runs after both the success and the failure paths, closing the dialog that the click
        // handler opened.
        if (dialog != null) dialog.dismiss();

        SenSorDetection();
    }
    /**
     * Filled in onCreate, because resources are available only once the activity exists. Sigin
     * reads them when mapping result codes.
     */
    String Sign_in_Error_Server_1 = "";
    String Sign_in_Error_Server_2 = "";
    String Sign_in_Error_Server_3 = "";
    String Sign_in_Error_Server_4 = "";
    String Sign_in_Error_Server_5 = "";
    String Sign_in_Success_Server = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Sign_in_Error_Server_1 = getResources().getString(R.string.Sign_in_Error_Server_1);
        Sign_in_Error_Server_2 = getResources().getString(R.string.Sign_in_Error_Server_2);
        Sign_in_Error_Server_3 = getResources().getString(R.string.Sign_in_Error_Server_3);
        Sign_in_Error_Server_4 = getResources().getString(R.string.Sign_in_Error_Server_4);
        Sign_in_Error_Server_5 = getResources().getString(R.string.Sign_in_Error_Server_5);

        Sign_in_Success_Server = getResources().getString(R.string.Sign_in_Success_Server);
        context = this;
        LinearLayout Container = findViewById(R.id.Container);
        LinearLayout footerLinearLayout = findViewById(R.id.footerLinearLayout);
        if(footerLinearLayout!=null)
            footerLinearLayout.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View activityView = inflater.inflate(R.layout.activity_sign_in, Container);

        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });



        textView_pass_forgot_validation = activityView.findViewById(R.id.textView_pass_forgot_validation);
        editText_Username_sign_in = activityView.findViewById(R.id.editText_Username_sign_in);
        editText_email_sign_in = activityView.findViewById(R.id.editText_email_sign_in);
        editText_Password_sign_in = activityView.findViewById(R.id.editText_Password_sign_in);
        editText_confirm_Password_sign_in = activityView.findViewById(R.id.editText_confirm_Password_sign_in);
        button_Sign_in = activityView.findViewById(R.id.button_Sign_in);
        button_cancel = activityView.findViewById(R.id.button_cancel);
        textView_result = activityView.findViewById(R.id.textView_result);


        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel goes to the stations screen and finishes this one, so Back does not
                // return here.
                Intent intent = new Intent(context, TabStationsActivityV2.class);
                startActivity(intent);
                finish();
            }
        });

        textView_pass_forgot_validation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new ForgotFragmentValidation().show(getFragmentManager(), "Forgot credentials");
            }});


        button_Sign_in.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View view) {
                                                  EmailValidator emailValidator = new EmailValidator();

                                                  Username = editText_Username_sign_in.getText().toString();
                                                  String input_email = editText_email_sign_in.getText().toString();
                                                  String input_password = editText_Password_sign_in.getText().toString();
                                                  String input_password_confirm = editText_confirm_Password_sign_in.getText().toString();

                                                  // Checks run in order and only the first failure is
                                                  // reported. Example: " abc " trims to 3 characters
                                                  // and gets Sign_in_Error1, whatever the other fields
                                                  // hold.
                                                  if (Username.trim().isEmpty() || Username.trim().length() < 4) {
                                                      Toast.makeText(context, getResources().getString(R.string.Sign_in_Error1), Toast.LENGTH_SHORT).show();
                                                  } else if (input_email.trim().isEmpty()) {
                                                      Toast.makeText(context, getResources().getString(R.string.Sign_in_Error2), Toast.LENGTH_SHORT).show();
                                                  } else if (input_password.trim().isEmpty()) {
                                                      Toast.makeText(context, getResources().getString(R.string.Sign_in_Error3), Toast.LENGTH_SHORT).show();
                                                  } else if (input_password_confirm.trim().isEmpty()) {
                                                      Toast.makeText(context, getResources().getString(R.string.Sign_in_Error4), Toast.LENGTH_SHORT).show();
                                                  } else if (input_password.trim().length() < 6) {
                                                      Toast.makeText(context, getResources().getString(R.string.Sign_in_Error5), Toast.LENGTH_SHORT).show();
                                                  } else if (!emailValidator.validate(editText_email_sign_in.getText().toString().trim())) {
                                                      Toast.makeText(context, getResources().getString(R.string.Sign_in_Error6), Toast.LENGTH_SHORT).show();
                                                  } else if (!editText_Password_sign_in.getText().toString().trim().equals(editText_confirm_Password_sign_in.getText().toString().trim())) {
                                                      Toast.makeText(context, getResources().getString(R.string.Sign_in_Error7), Toast.LENGTH_SHORT).show();
                                                  }  else {
                                                      // Stored trimmed for EmailSEND. Username keeps the
                                                      // raw field text, untrimmed.
                                                      Email = editText_email_sign_in.getText().toString().trim();
                                                      // Indeterminate spinner. Sigin dismisses it when the
                                                      // request finishes or fails.
                                                      dialog = ProgressDialog.show(Sign_in.this.context, null, getResources().getString(R.string.Sign_in_Sign_in_Wait), true);
                                                      // The blocking OkHttp call must stay off the main
                                                      // thread, where Android forbids network access.
                                                      new Thread(new Runnable() {
                                                          public void run() {
                                                              Sigin();
                                                          }
                                                      }).start();
                                                  }
                                              }
                                          }

        );



    }
    static InputStream is = null;
    /**
     * Static, so every instance of this activity shares the last reply body.
     */
    static String json = "";

    /**
     * Sends the sign-up mail carrying the confirmation code in the background. Any failure is
     * printed and reported with a toast posted to the UI thread.
     */
    private class EmailSEND extends AsyncTask<Void, Void ,Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                SendMailTLS sm = new SendMailTLS();
                // Username here is the untrimmed field text, while the server form got the trimmed
                // value.
                sm.SendMailSignUp(ConfirmationCode, Username, Email);
            }catch (Exception ie){
                ie.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error sending email !! resend the activation email", Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }
    }

}
