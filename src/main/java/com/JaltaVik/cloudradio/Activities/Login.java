/*
 * Login screen: a username and password form whose login button runs login() on a worker thread
 * behind a progress dialog. login checks the network and server maintenance state, encrypts both
 * fields, posts them to Database.LoginUrl with OkHttp and decrypts the reply into jObj. It then
 * stores Result and User_id in the "ResultLogin" preferences and, depending on Result, stays here
 * or opens TabStationsActivityV2. Every UI change from the worker thread goes through
 * runOnUiThread. The other links open About, Sign_in or the ForgotFragment dialog, or return to
 * the station tabs.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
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
import com.JaltaVik.cloudradio.fragments.ForgotFragment;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

    //Context;
    Context context;

    //Fragment Manager
    FragmentManager fragmentManager;


    static InputStream is = null;
    static String json = "";
    /**
     * Created in onCreate, shown on each login click and dismissed by login on every exit path of
     * its first try block.
     */
    ProgressDialog dialog = null;
    /**
     * Written by the worker thread in login; null means no usable reply, which skips the second
     * stage of login.
     */
    JSONObject jObj;

    EditText txtUserName, txtPassword;

    Button btnLogin, btnCancel;

    TextView textView_sign_in, textView_pass_forgot, textView_help;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /***********************************************************************************************************************************************************************/
        /********************************************************************************************************************************************************************
         * Application is started here...
         */

        context = this;
        /**********************************************************************************************************************************************************************/
        // Main base layout
        LinearLayout screen = (LinearLayout) findViewById(R.id.Container);

        // Player Footer
        LinearLayout drawerFooter = (LinearLayout) findViewById(R.id.footerLinearLayout);
        if (drawerFooter != null)
            drawerFooter.setVisibility(View.GONE);

        LayoutInflater myInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loginView = myInflater.inflate(R.layout.login_layout, screen); // layout

        navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);

        navigationDrawerFragment.mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // One dialog instance is reused for every login attempt.
        dialog = new ProgressDialog(context, R.style.DialogBoxStyle);
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        txtUserName = (EditText) loginView.findViewById(R.id.editText_Username);
        txtPassword = (EditText) loginView.findViewById(R.id.editText_Password);
        btnLogin = (Button) loginView.findViewById(R.id.button_login);
        btnCancel = (Button) loginView.findViewById(R.id.button_cancel);
        textView_sign_in = (TextView) loginView.findViewById(R.id.textView_sign_in);
        textView_help = (TextView) loginView.findViewById(R.id.textView_help);
        textView_pass_forgot = (TextView) loginView.findViewById(R.id.textView_pass_forgot);


        textView_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerScreen = new Intent(context, AboutActivity.class);
                startActivity(registerScreen);
            }
        });

        // Cancel opens the station tabs and finishes, so back does not return to this form.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerScreen = new Intent(context, TabStationsActivityV2.class);
                startActivity(registerScreen);
                finish();
            }
        });

        // Opens the forgot-credentials dialog under the tag "Forgot credentials".
        textView_pass_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgotFragment newFragment = new ForgotFragment();
                newFragment.show(getFragmentManager(), "Forgot credentials");
            }
        });

        // The sign-up link replaces this screen with Sign_in.
        textView_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerScreen = new Intent(context, Sign_in.class);
                startActivity(registerScreen);
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are trimmed first, so input of only spaces counts as empty and no request
                // is sent.
                if (txtUserName.getText().toString().trim().equals("") ||
                        txtPassword.getText().toString().trim().equals("")) {
                    Log.i("btnLogin", "EMPTY");
                    Toast.makeText(context, getResources().getString(R.string.sign_in_please_fill_in),
                            Toast.LENGTH_SHORT).show();
                } else {

                    dialog.setTitle(getResources().getString(R.string.Login_login));
                    dialog.setMessage(getResources().getString(R.string.Login_wait));
                    dialog.setCancelable(false);

                    // This button only dismisses the dialog; the login thread already started
                    // keeps running and still acts on the reply.
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });

                    dialog.show();
                    // The network call blocks, so it runs on a plain thread instead of the main
                    // thread.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            login();
                        }
                    });
                    thread.start();
                }

            }
        });

    }

    /**
     * Setting sensor and then unspecified releases the orientation lock taken at the start of
     * login; any exception is swallowed.
     */
    private void SenSorDetection() {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception ex) {
        }
    }


    private void login() {
        // Cleared first so a reply from an earlier attempt cannot drive this one.
        jObj = null;
        try {
            // Keep the current orientation while logging in
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            // check network connections
            Log.e("login-->Message ", "CHECK CONNECTION");
            ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without a network a toast is shown, the dialog closed and the orientation released
            // before returning, so no request is made.
            if (!Database.isNetworkAvailable(connec)) {
                Log.e("login-->Message ", "NO  CONNECTION");
                runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Exception e) {
                        }
                    }
                });

                if (dialog != null) {
                    dialog.dismiss();
                }

                SenSorDetection();
                return;
            }


            // Check the connection to the server
            final String Message = Database.CheckMaintenance(Database.StationsSearch);
            // A non-empty message from CheckMaintenance is shown as a long toast and ends the
            // attempt; an empty string lets login go on.
            if (Message.length() > 0) {

                runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            Toast.makeText(context, Message,
                                    Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
                if (dialog != null) {
                    dialog.dismiss();
                }
                SenSorDetection();

                return;

            }


            Log.i("login", "Starting...");

            /**********************************************************************************************************************************************************************
             * - First of all we make connection with server (Online DB)
             *
             */
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            /**********************************************************************************************************************************************************************
             * - Encrypt the credentials
             *
             */
            RequestBody formBody = new FormBody.Builder()
                    .add("username", Security.encrypt(txtUserName.getText().toString().trim(), "YOUR_16_CHAR_KEY"))
                    .add("password", Security.encrypt(txtPassword.getText().toString().trim(), "YOUR_16_CHAR_KEY"))
                    .build();
            // Both credentials are sent as form fields in one POST.
            Request request = new Request.Builder()
                    .url(Database.LoginUrl)
                    .post(formBody)
                    .build();
            // execute blocks this worker thread; a timeout (15 s to connect or read) or other I/O
            // error lands in the outer catch, which shows Database.Error14.
            Response responses = client.newCall(request).execute();
            final String res = responses.body().string();
            try {
                // The reply is decrypted with the same key used for the credentials; a reply that
                // is not valid JSON shows Database_Error8 and leaves jObj null.
                String DecodeResult = Security.decrypt(res, "YOUR_16_CHAR_KEY");
                jObj = new JSONObject(DecodeResult);
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });

                Log.e("JSON AFTER", "" + jObj.toString());
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, getResources().getString(R.string.Database_Error8),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Reached after both a parsed reply and a JSON error, so the dialog closes either way.
            if (dialog != null) {
                dialog.dismiss();
            }

            SenSorDetection();
        } catch (Exception e) {
            // Failures before parsing close the dialog here; the orientation is released by the
            // call at the end of login.
            if (dialog != null) {
                dialog.dismiss();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(context, Database.Error14, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });
        }

        try {
            Log.i("JSON1", String.valueOf(jObj));
            // The second stage runs only when the first produced a parsed reply.
            if (jObj != null) {

                Log.i("JSON2", jObj.toString());
                // Result 0 stores the values and shows Database.Error24 while staying on this
                // screen; any other Result shows Login_Success, stores them and moves on to the
                // station tabs.
                if (jObj.getInt("Result") == 0) {
                    Log.i("JSON3", jObj.toString());
                    SharedPreferences SavePreferences = this.getSharedPreferences("ResultLogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = SavePreferences.edit();
                    // Both branches write the same two keys; a reply without User_id throws before
                    // apply, so nothing is saved and Database_Error8 is shown.
                    editor.putInt("Result", jObj.getInt("Result"));
                    editor.putLong("user_id", jObj.getLong("User_id"));
                    editor.apply();

                    runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(context, Database.Error24,
                                    Toast.LENGTH_SHORT).show();

                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context,
                                    getResources().getString(R.string.Login_Success),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                    Log.i("JSON4", jObj.toString());
                    SharedPreferences SavePreferences = this.getSharedPreferences("ResultLogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = SavePreferences.edit();
                    editor.putInt("Result", jObj.getInt("Result"));
                    editor.putLong("user_id", jObj.getLong("User_id"));
                    editor.apply();
                    Intent registerScreen = new Intent(context, TabStationsActivityV2.class);
                    // Marks the station tabs as opened after a login, with status "1".
                    registerScreen.putExtra("status", "1");
                    startActivity(registerScreen);
                    SenSorDetection();
                    finish();
                }

            }

        } catch (JSONException e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.Database_Error8),
                            Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.Database_Error8),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs on every path that reaches the end, including after the catches above, so the
        // orientation is always released.
        SenSorDetection();

    }


}
