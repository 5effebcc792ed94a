/*
 * Shows a login form inside the Container view and, on a background thread, posts the trimmed and
 * encrypted username and password to the login URL, then decrypts and parses the JSON reply. The
 * login button checks the input, shows a non-cancelable progress dialog and starts a thread that
 * runs login() under a lock on the class. login() has two phases: a request phase that fills the
 * fields json and jObj, and a result phase that reads Result and User_id into the ResultLogin
 * preferences. Toasts from the worker thread are posted through runOnUiThread.
 */
package com.JaltaVik.cloudradio;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views, HTTP objects and parsed reply are fields so the worker thread in login() can read the
 * form and pass the parsed reply from its request phase to its result phase.
 */
@SuppressLint("CutPasteId")
public class Login extends BaseActivity {

    Context context;
    EditText txtUserName, txtPassword;
    Button btnLogin, btnCancel;
    HttpClient httpclient;
    HttpPost httppost;
    HttpResponse response;
    List<NameValuePair> nameValuePairs;
    JSONObject jObj;
    /**
     * Static, so the reply stream and body text are shared by every Login instance; json holds the
     * reply text before it is decrypted.
     */
    static InputStream is = null;
    static String json = "";
    /**
     * Created once in onCreate and reused for every attempt; login() dismisses it before its
     * request phase ends, whether the request succeeds or fails.
     */
    ProgressDialog dialog = null;


    FragmentManager fragmentManager;

    TextView textView_help, textView_pass_forgot, textView_sign_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // This class sets no content view of its own, so these lookups depend on the layout in
        // place after super.onCreate.
        LinearLayout item = (LinearLayout) findViewById(R.id.Container);
        LinearLayout itemfooter = (LinearLayout) findViewById(R.id.footerLinearLayout);

        if (itemfooter != null) {
            itemfooter.setVisibility(View.GONE);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the form to item and returns item, so the later
        // useItem.findViewById calls search the whole container.
        View useItem = inflater.inflate(R.layout.login_layout, item);

        dialog = new ProgressDialog(context);
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        txtUserName = (EditText) useItem.findViewById(R.id.editText_Username);
        txtPassword = (EditText) useItem.findViewById(R.id.editText_Password);
        btnLogin = (Button) useItem.findViewById(R.id.button_login);
        btnCancel = (Button) useItem.findViewById(R.id.button_cancel);

        textView_sign_in = (TextView) useItem.findViewById(R.id.textView_sign_in);

        textView_help = (TextView) useItem.findViewById(R.id.textView_help);
        textView_pass_forgot = (TextView) useItem.findViewById(R.id.textView_pass_forgot);

        textView_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent_about = new Intent(context,
                        AboutActivity.class);
                startActivity(intent_about);
            }

        });

        // Finishing after starting StartupMenu keeps the login form off the back stack.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(context,
                        StartupMenu.class);
                startActivity(intent);
                finish();

            }
        });

        textView_pass_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                ForgotFragment forgotFragment = new ForgotFragment();
                forgotFragment.show(getFragmentManager(), "Forgot credentials");

            }
        });
        textView_sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(context,
                        Sign_in.class);
                startActivity(intent);
                finish();

            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Whitespace-only input counts as empty, which matches the trimmed values login()
                // sends.
                if (txtUserName.getText().toString().trim().equals("") || txtPassword.getText().toString().trim().equals("")) {
                    Log.i("btnLogin", "EMPTY");
                    Toast.makeText(context, getResources().getString(R.string.sign_in_please_fill_in), Toast.LENGTH_SHORT).show();

                } else {
                    dialog.setTitle(getResources().getString(R.string.Login_login));
                    dialog.setMessage(getResources().getString(R.string.Login_wait));
                    // Back and outside touches cannot close it; the Cancel button only dismisses
                    // the dialog and does not stop the worker thread, which still finishes and may
                    // still open StartupMenu.
                    dialog.setCancelable(false);
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Locking Login.class makes repeated taps run their attempts one after
                            // another, since jObj, json and is are shared.
                            synchronized (Login.class) {
                                login();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });
    }

    private void login() {

        // Reset so that a reply from an earlier attempt is not acted on when this attempt fails
        // before parsing.
        jObj = null;
        try {
            Log.e("login-->Message ","CHECK CONNECTION");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (!Database.isNetworkAvailable(connectivityManager))
            {
                Log.e("login-->Message ","NO  CONNECTION");
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, Database.Error01, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
                dialog.dismiss();
                return;
            }
            // A non-empty message from the maintenance check ends the attempt and is shown as a
            // long toast; only an empty message lets the login go ahead.
            String Message = Database.CheckMaintenance(Database.StationsSearch);
            Log.e("DownloadStations_Thread-->Message ", Message + " " + Message.length());
            if (Message.length() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                        }
                    }
                });
                dialog.dismiss();
                return;
            }


            Log.i("login", "Starting...");
            httpclient = new DefaultHttpClient();
            /* Create a new HttpClient and Post Header */
            HttpParams httpParameters = new BasicHttpParams();
            // Connecting may take 3 s, and reading may go 5 s without data; going over either
            // limit throws, and the outer catch shows the Error14 toast.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            httpclient = new DefaultHttpClient(httpParameters);

            httppost = new HttpPost(Database.LoginUrl);

            nameValuePairs = new ArrayList<NameValuePair>(2);
            // Each value is trimmed, then encrypted with Security.encrypt before it is
            // form-encoded.
            nameValuePairs.add(new BasicNameValuePair("username", Security.encrypt(txtUserName.getText().toString().trim(), "YOUR_16_CHAR_KEY")));
            nameValuePairs.add(new BasicNameValuePair("password", Security.encrypt(txtPassword.getText().toString().trim(), "YOUR_16_CHAR_KEY")));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            response = httpclient.execute(httppost);
            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();

            try {
                // The body is decoded as ISO-8859-1 with an 8-char buffer, and a newline is added
                // after every line, so a body with lines "ab" and "cd" becomes "ab\ncd\n" before
                // it is decrypted.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
                Log.e("JSON before", json);

            } catch (Exception e) {
                dialog.dismiss();
                // Rethrown so the outer catch shows Error14; the finally block still closes the
                // stream.
                throw e;
            } finally {
                is.close();
            }

            try
            {
                // jObj is a field. If parsing fails, it stays null.
                String De=Security.decrypt(json, "YOUR_16_CHAR_KEY");
                // A JSONException here is only logged and shows no toast, so a reply that does not
                // decrypt to a JSON object ends the attempt without any message to the user.
                jObj = new JSONObject(De);
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    }
                });
                Log.e("JSON AFTER", jObj.toString());
            } catch (JSONException e) {
                Log.e("JSON Parser", "Error parsing data " + e.toString());
            }
            dialog.dismiss();

        } catch (Exception e)
        {
            // Network, read, decryption and any other non-JSON failures land here; when they
            // happen before parsing, jObj is still null, so the result phase does nothing.
            dialog.dismiss();
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Toast.makeText(context, Database.Error14, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            });
        }

        // The result phase runs after every outcome of the request phase, but it acts only when a
        // reply was parsed.
        try
        {
            Log.i("JSON1", String.valueOf(jObj));
            if (jObj == null)
            {

            } else {
                Log.i("JSON2", jObj.toString());


                // With Result 0 the user stays on this screen and sees the Error24 toast; any
                // other value, for example 1, shows the success toast, opens StartupMenu and
                // finishes. Both branches save Result and User_id to ResultLogin.
                if (jObj.getInt("Result") == 0) {

                    Log.i("JSON3", jObj.toString());

                    SharedPreferences preferences = getSharedPreferences("ResultLogin", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("Result", jObj.getInt("Result"));
                    // A reply without User_id throws a JSONException here, before commit, so
                    // nothing is stored and the Database_Error8 toast is shown. The same holds in
                    // the other branch.
                    editor.putLong("user_id", jObj.getLong("User_id"));
                    // commit writes synchronously on this worker thread, so the values are stored
                    // before the toast is posted.
                    editor.commit();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, Database.Error24, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, getResources().getString(R.string.Login_Success), Toast.LENGTH_LONG).show();
                        }
                    });
                    Log.i("JSON4", jObj.toString());
                    SharedPreferences preferences = getSharedPreferences("ResultLogin", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("Result", jObj.getInt("Result"));
                    editor.putLong("user_id", jObj.getLong("User_id"));
                    editor.commit();
                    Intent intent = new Intent(context,
                            StartupMenu.class);
                    startActivity(intent);
                    finish();
                }
            }

        } catch (JSONException e) {
            // A malformed reply and any other failure in the result phase show the same
            // Database_Error8 toast.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.Database_Error8), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, getResources().getString(R.string.Database_Error8), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
