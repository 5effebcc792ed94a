/*
 * Shows a dialog for sending a problem report about one station, whose id comes from the fragment
 * arguments under "station_id". Creating the dialog builds the JSON payload and keeps the screen
 * on until the fragment is destroyed. The send button starts SendReport. It checks the network,
 * server reachability and a maintenance message in the background, then posts the payload under
 * "report". onPostExecute turns the reply's "done" field into a success or failure toast, and a
 * delayed handler cancels the task if it is still running after 30 seconds.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.util.Database;

import org.json.JSONException;
import org.json.JSONObject;

public class report_problem extends DialogFragment {

    EditText EditText_new_link;
    EditText EditText_email;
    EditText EditText_information;

    /**
     * Holds the server reply: doInBackground writes it and onPostExecute reads it. As a fragment
     * field it keeps its value from one send to the next.
     */
    JSONObject jObj = null;
    private Context context;
    private JSONObject jsonObject;
    private SendReport sendReport=null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        context=getActivity();
        // The fragment must have an arguments bundle, since getArguments() returns null without
        // one and this line then throws before the dialog is built.
        String station_id = getArguments().getString("station_id");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_report_problem, null);

        // Kept on for the life of the dialog; onDestroy clears this same flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EditText_new_link = rootView.findViewById(R.id.EditText_new_link);
        EditText_email = rootView.findViewById(R.id.EditText_email);
        EditText_information = rootView.findViewById(R.id.EditText_information);

        builder.setView(rootView);
        builder.setTitle(R.string.report_an_error);
        builder.setNegativeButton(R.string.report_canceled, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton(R.string.send_report, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A new task is made on each press because an AsyncTask instance can be executed
                // only once.
                sendReport=new SendReport();
                sendReport.execute();
                // Cancel the report if it is still running after 30 seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public synchronized void run() {
                        // cancel(true) interrupts the worker, and a cancelled task gets
                        // onCancelled instead of onPostExecute, so no result toast is shown in
                        // that case.
                        if (sendReport.getStatus() == AsyncTask.Status.RUNNING) {
                            sendReport.cancel(true);
                        }
                    }
                }, 30000L);
            }
        });

        // The payload is built once, when the dialog is created, and each send uses this same
        // object; a null text falls back to an empty string.
        jsonObject = new JSONObject();
        try {
            jsonObject.put("station_id", station_id);
            jsonObject.put("stream", EditText_new_link.getText() == null ? "" : EditText_new_link.getText());
            jsonObject.put("information", EditText_information.getText() == null ? "" : EditText_information.getText());
            jsonObject.put("email", EditText_email.getText() == null ? "" : EditText_email.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runs the checks and the send off the UI thread. Each failed check posts an Error01 toast
     * through runOnUiThread and returns early without setting jObj, and onPostExecute still runs
     * afterwards with jObj as it was.
     */
    private class SendReport extends AsyncTask<Void, Void, Void> {
        boolean ErrorParsing = false;
        boolean TestConnection = true;
        String Message = "";

        @Override
        protected void onPreExecute() {
            Log.i("preexecute", "WAIT.......");
        }

        @Override
        protected Void doInBackground(Void... unused) {
            try {
                // context is the hosting Activity, so both the system service lookup and the cast
                // to Activity for runOnUiThread need the dialog to be attached.
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(context, Database.Error01, Toast.LENGTH_LONG).show();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    return null;
                } else {
                    // Reachability of the report URL on Database.PORT is tested only after the
                    // device reports an available network.
                    TestConnection = Database.IsServerAlive(Database.GetReportUrl, Database.PORT);
                    if (!TestConnection) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(context, Database.Error01, Toast.LENGTH_LONG).show();
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        return null;
                    } else {
                        Message = Database.CheckMaintenance(Database.GetReportUrl);
                        // Any non-empty reply from CheckMaintenance stops the send, while an empty
                        // string lets it continue.
                        if (Message.length() > 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(context,  Database.Error01, Toast.LENGTH_LONG).show();
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                            return null;
                        } else {
                            // A null reply sets ErrorParsing. Any exception thrown in the checks
                            // or the send is only logged, and the task still finishes normally.
                            jObj = Database.SendJsonObject(Database.GetReportUrl, "report", jsonObject);
                            Log.i("doInBackground--->", "" + jObj);
                            if (jObj == null) {
                                Log.i("doInBackground", "" + jObj);
                                ErrorParsing = true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.i("errorrr", "" + ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            String done;
            try {
                // Only a "done" value equal to "1" counts as success; any other value, a null
                // reply or a missing key shows report_sent_failed. For example, {"done":"0"} shows
                // the failure toast.
                if (jObj != null) {
                    // getString throws JSONException if "done" is absent, which the outer catch
                    // handles by showing the failure toast.
                    done = jObj.getString("done");
                    Log.i("done", "" + done);
                    try {
                        if (done.equals("1")) {
                            Toast.makeText(context, R.string.report_sent_sucess, Toast.LENGTH_LONG).show();
                        } else {
                            // Check Logcat
                            Toast.makeText(context, R.string.report_sent_failed, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    try {
                        // Check Logcat
                        Toast.makeText(context, R.string.report_sent_failed, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.report_sent_failed, Toast.LENGTH_LONG).show();
            }
        }
    }
}
