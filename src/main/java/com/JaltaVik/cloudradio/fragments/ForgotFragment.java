/*
 * Shows a dialog where the user enters an email address to request a password reset from the
 * server. The send button validates the address locally, then starts a thread that runs
 * loginforgot. That method checks connectivity, server reachability and a maintenance message,
 * then posts the email as a form and reads a JSON reply whose Result_code decides which message
 * appears. The worker thread changes views only through ProgressHandler or runOnUiThread. Disable
 * locks the form while the request runs, and Enable unlocks it when the server reports a failure
 * or the request throws. Success, an offline device, an unreachable server or a maintenance notice
 * close the dialog instead.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.EmailValidator;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotFragment extends DialogFragment {
    static InputStream is = null;
    /**
     * Static, so the last response body is shared by every instance of this fragment.
     */
    static String json = "";
    /**
     * Set on the worker thread and read later inside the Runnable posted to the UI thread.
     */
    org.json.JSONObject jObj = null;
    EditText editText_forgot_password;
    Button button_forgot_send;
    Context context;
    /**
     * Kept so that the worker thread can close the form dialog on success or on an early exit.
     */
    Dialog dialog_alert;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the fragment, so Enable
     * and Disable posted from the worker thread run there.
     */
    private Handler ProgressHandler = new Handler();
    /**
     * These texts are resolved in onCreateDialog, so the worker thread only reads ready strings.
     */
    String fragment_forgot_ServerError1 = "",
            fragment_forgot_ServerError2 = "",
            fragment_forgot_ServerError0 = "",
            fragment_forgot_ServerSuccess = "",information;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fragment_forgot_ServerError1 = getResources().getString(R.string.fragment_forgot_ServerError1);
        fragment_forgot_ServerError2 = getResources().getString(R.string.fragment_forgot_ServerError2);
        fragment_forgot_ServerError0 = getResources().getString(R.string.fragment_forgot_ServerError0);
        fragment_forgot_ServerSuccess = getResources().getString(R.string.fragment_forgot_ServerSuccess);
        information = getResources().getString(R.string.ArtistInfo_information);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_forgot, null);
        builder.setView(view);
        button_forgot_send = (Button) view.findViewById(R.id.button_forgot_send);
        editText_forgot_password = (EditText) view.findViewById(R.id.editText_forgot_password);

        button_forgot_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailValidator emailValidator = new EmailValidator();
                // The address is trimmed before validation, and the same trimmed text is later
                // sent to the server.
                if(emailValidator.validate(editText_forgot_password.getText().toString().trim())) {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.fragment_forgot_Server), Toast.LENGTH_LONG).show();
                    // The HTTP call is blocking, so it runs on a new thread rather than the main
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loginforgot();
                        }
                    }).start();
                }else {
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.fragment_forgot_Email_no_validr), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog_alert = builder.create();
        return dialog_alert;
    }

    private void Enable() {
        button_forgot_send.setText(getResources().getString(R.string.fragment_forgot_Send));
        button_forgot_send.setEnabled(true);
        editText_forgot_password.setEnabled(true);
    }
    private void Disable() {
        button_forgot_send.setText(getResources().getString(R.string.fragment_forgot_Wait));
        button_forgot_send.setEnabled(false);
        editText_forgot_password.setEnabled(false);
    }
    /**
     * Runs off the UI thread. Any exception that the inner handlers do not catch reaches the outer
     * catch, which shows the generic Error14 message.
     */
    private void loginforgot() {

        try {
            // Views may only be changed on the UI thread, so Disable is posted instead of called
            // here.
            ProgressHandler.post(new Runnable() {
                public void run() {
                    Disable();
                }
            });
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = Database.isNetworkAvailable(cm);

            // When there is no network, the method shows a toast and closes the dialog without
            // re-enabling the form, since the form is gone.
            if (!isConnected) {

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Toast.makeText(getActivity(), Database.Error01, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
                dialog_alert.dismiss();
                return;
            }


            // When the forgot-password endpoint is not reachable on Database.PORT, an alert and a
            // toast show Error14 and the dialog closes.
            if (!Database.IsServerAlive(Database.LoginForgot, Database.PORT)) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            new AlertDialog.Builder(getActivity()).setTitle(information).setMessage(Database.Error14).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (dialog != null) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
                            Toast.makeText(getActivity(), Database.Error14, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
                dialog_alert.dismiss();
                return;

            }

            try {
                // Check maintenance....
                final String Message = Database.CheckMaintenance(Database.StationsSearch);
                // A non-empty maintenance message is shown and ends the attempt. Exceptions from
                // this check are swallowed, so the request then goes ahead.
                if (Message.length() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    dialog_alert.dismiss();
                    return;
                }
            } catch (Exception e) {
            }
            OkHttpClient client = new OkHttpClient();
            // Connect and read each time out after 15 seconds. A timeout throws and is handled by
            // the outer catch.
            client = client.newBuilder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS).build();
            // add form data in your request
            FormBody formBody = new FormBody.Builder().add("email", editText_forgot_password.getText().toString().trim()).build();
            okhttp3.Response response = client.newCall(new Request.Builder().url(Database.LoginForgot).post(formBody).build()).execute();
            // The whole body is read as a string whatever the HTTP status, so an error page fails
            // at JSON parsing instead.
            json = response.body().string();

            Log.i("login", "Starting..." + json);
            try {
                // Parsing happens on the worker thread, and a JSONException is handled below by
                // only re-enabling the form.
                jObj = new JSONObject(json);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {
                            // "1" means success, while "-1", "-2" and "0" each map to their own
                            // error text. Any other code leaves Error as "", so the alert and
                            // toast show no text.
                            final String Result_code = jObj.getString("Result_code");
                            if(Result_code.equals("1")) {
                                String message = fragment_forgot_ServerSuccess;
                                new AlertDialog.Builder(getActivity()).setTitle(information).setMessage(message).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();

                                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                // On success the form dialog closes and the success alert stays on
                                // top. The form is gone, so it is not re-enabled.
                                dialog_alert.dismiss();
                          }else {
                                // This branch already runs on the UI thread; posting Enable makes
                                // it run after this Runnable finishes.
                                ProgressHandler.post(new Runnable() {
                                    public void run() {
                                        Enable();
                                    }
                                });
                                String Error = "";
                                if (Result_code.equals("-1")) {
                                    Error = fragment_forgot_ServerError1;
                                } else if (Result_code.equals("-2")) {
                                    Error = fragment_forgot_ServerError2;
                                } else if (Result_code.equals("0")) {
                                    Error = fragment_forgot_ServerError0;
                                }

                                new AlertDialog.Builder(getActivity()).setTitle(information).setMessage(Error).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();

                                Toast.makeText(getActivity().getApplicationContext(), Error, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A missing Result_code key or a failure while showing dialogs ends up
                            // here: the form unlocks and a generic Error14 toast appears.
                            try {
                                Enable();
                                Toast.makeText(getActivity(), Database.Error14, Toast.LENGTH_SHORT).show();
                            } catch (Exception ignored) {
                            }
                        }
                    }

                });


            } catch (JSONException e) {

                // On a reply that is not valid JSON, the form unlocks and the error is only
                // logged, so the user sees no message.
                ProgressHandler.post(new Runnable() {
                    public void run() {
                        Enable();
                    }
                });

                Log.e("JSON Parser", "Error parsing data " + e.toString());

            }

        } catch (Exception e) {


            e.printStackTrace();

            // getActivity returns null once the fragment is detached. Returning early avoids a
            // NullPointerException on the calls below.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            ProgressHandler.post(new Runnable() {
                public void run() {
                    Enable();
                }
            });

            // Any network or I/O failure ends with the generic Error14 message, shown both as an
            // alert and as a toast.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {

                        new AlertDialog.Builder(getActivity()).setTitle(information).setMessage(Database.Error14).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();

                        Toast.makeText(getActivity(), Database.Error14, Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                    }
                }
            });
        }

    }
}
