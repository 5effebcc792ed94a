/*
 * Shows a dialog that lists the streams of one station and lets the user choose one; the station's
 * code, name and logo URL arrive as fragment arguments. On creation it loads the station's JSON on
 * a background executor, decrypts each listen URL and marks as active each stream that Database
 * reports for this station and link_id. On success it fills a radio group; on failure it shows a
 * message. Tapping a radio button sets chosenStream through the button's tag, which is an index
 * into streamList. Play and Update both save the choice with Database.updateStreamInformation,
 * notify the static StreamChangedListener and close the dialog, so setStreamChanged must be called
 * first.
 */
package com.JaltaVik.cloudradio.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Stream;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.Security;
import com.JaltaVik.cloudradio.util.StreamChangedListener;
import com.JaltaVik.cloudradio.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamQ extends DialogFragment implements View.OnClickListener {


    /**
     * Static and single-threaded, so loads from every instance run one after another off the UI
     * thread.
     */
    private static final Executor mExectuor = Executors.newSingleThreadExecutor();
    private JSONObject jObj = null;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM_code = "param1";
    private static final String ARG_PARAM_name = "param2";
    private static final String ARG_PARAM_logo = "param3";
    private String mParamCode;
    private String mParamName;
    private String mParamLogo;
    private RadioGroup radioGroupStreams;
    private Button play_button;
    private Button cancel_button;
    private Button update_button;
    private TextView radioName;
    private ImageView logo;
    private TextView loadingTextView;
    private LinearLayout LinearViewLoading;
    private ProgressBar progressBar;
    private Dialog dialog;
    private Context context;

    private Stream chosenStream;
    /**
     * Filled by the background load in JSON order; the radio buttons' tags index into it.
     */
    ArrayList<Stream> streamList = new ArrayList<>();
    /**
     * Shared by all instances and used without a null check by both buttons, so it must be set
     * through setStreamChanged before the dialog is used.
     */
    private static StreamChangedListener streamChangedListener;
    DrawableCrossFadeFactory factory = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    public static void setStreamChanged(StreamChangedListener streamChangedListener){
        StreamQ.streamChangedListener = streamChangedListener;
    }
    public StreamQ() {
        // Required empty public constructor
    }
    /**
     * Storing the values in the arguments Bundle lets the platform restore them when it recreates
     * the fragment.
     */
    public static StreamQ newInstance(String code,String name, String logo) {
        StreamQ fragment = new StreamQ();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_code, code);
        args.putString(ARG_PARAM_name, name);
        args.putString(ARG_PARAM_logo, logo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the three fields stay null, and the name and logo views get null.
        if (getArguments() != null) {
            mParamCode = getArguments().getString(ARG_PARAM_code);
            mParamName = getArguments().getString(ARG_PARAM_name);
            mParamLogo = getArguments().getString(ARG_PARAM_logo);
        }


    }

   @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogBoxStyle);
       LayoutInflater inflater = getActivity().getLayoutInflater();

       // Kept for the button listeners, the radio buttons and the background load, all of which
       // run after this method returns.
       context = getActivity();
        View view = inflater.inflate(R.layout.fragment_stream_q, null);

       loadingTextView = (TextView) view.findViewById(R.id.loadingTextView);
       radioGroupStreams = (RadioGroup) view.findViewById(R.id.radioGroupStreams);
       LinearViewLoading = (LinearLayout) view.findViewById(R.id.LinearViewLoading);
       progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
       radioName = (TextView) view.findViewById(R.id.radioName);
        logo = (ImageView) view.findViewById(R.id.logo);
        play_button =  view.findViewById(R.id.play_button);
        cancel_button = view.findViewById(R.id.cancel_button);
        update_button = view.findViewById(R.id.update_button);

        // The bundled logo is shown while the remote image loads.
        Glide.with(context).load(mParamLogo).placeholder(R.drawable.logo).into(logo);

        radioName.setText(mParamName);

        play_button.setOnClickListener(btnSave);
        cancel_button.setOnClickListener(btnCancel);
        update_button.setOnClickListener(btnUpdate);

        // Task listeners added without an executor run on the main thread, so these view updates
        // happen on the UI thread.
        loadStreamsByStationCode(mParamCode).addOnSuccessListener(new OnSuccessListener<ArrayList<Stream>>() {
            @Override
            public void onSuccess(ArrayList<Stream> streams) {
                Log.i("onSuccess", streams.toString());
                addStreamsDetails(streams);
                ViewGroup.LayoutParams params;
                params = LinearViewLoading.getLayoutParams();
                // A height of 1 pixel plus INVISIBLE collapses the loading area, so the stream
                // list takes its place.
                params.height = 1;
                LinearViewLoading.setLayoutParams(params);
                LinearViewLoading.setVisibility(View.INVISIBLE);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.i("onFailure", "FAILED");
                // On failure the loading row stays visible with this message, and only the spinner
                // is hidden.
                loadingTextView.setText("Failed to load streams");
                progressBar.setVisibility(View.GONE);
            }
        });

        builder.setView(view);
        return dialog = builder.create();

    }

    private View.OnClickListener btnCancel = new View.OnClickListener() {
        public void onClick(View v) {
            StreamQ.this.dismiss();
        }
    };

    /**
     * Same as btnSave except that it calls onStreamChangedNotify instead of onStreamChanged.
     */
    private View.OnClickListener btnUpdate = new View.OnClickListener() {
        public void onClick(View v) {
            if (chosenStream != null) {
                Database.updateStreamInformation(context, chosenStream, mParamCode);
                streamChangedListener.onStreamChangedNotify(mParamCode);
                StreamQ.this.dismiss();
            } else {
                Toast.makeText(context, R.string.choose_stream, Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener btnSave = new View.OnClickListener() {
        public void onClick(View v) {
            if (chosenStream != null) {
                Database.updateStreamInformation(context, chosenStream, mParamCode);
                streamChangedListener.onStreamChanged(mParamCode);
                StreamQ.this.dismiss();
            } else {
                Toast.makeText(context, R.string.choose_stream, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Each button is tagged with its position b, which onClick passes to streamList.get.
     * chosenStream becomes the last stream marked active; if no stream is active it stays null
     * until the user taps one, and both buttons then show a toast instead.
     */
    private void addStreamsDetails(ArrayList<Stream> streamList) {
        radioGroupStreams.removeAllViews();
        int b = 0;
        for (Stream stream : streamList) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setTag(b);
            // Example: media_type "mp3" and bitrate "128" give the label "MP3 - 128K".
            radioButton.setText(stream.media_type.toUpperCase() + " - " + stream.bitrate + "K");
            if (stream.active) {
                chosenStream = stream;
            }
            radioButton.setOnClickListener(this);
            b++;

            if (Utils.isDark(context)) {
                radioButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            radioGroupStreams.addView(radioButton);

            radioButton.setChecked(stream.active);
        }
    }

    /**
     * Any exception thrown inside the callable, from the JSON parsing, the decryption or the
     * Database calls, fails the Task and reaches the onFailure listener.
     */
    private Task<ArrayList<Stream>> loadStreamsByStationCode(String station_code) {
        return Tasks.call(mExectuor, () -> {
            jObj = Database.getJson(Database.StreamsByCode, "station_code", station_code, 0);
            // Each entry of the "listen" array must have link_id, listen_url, bitrate, media_type
            // and is_direct, or getInt and getString throw.
            JSONArray streams = jObj.getJSONArray("listen");
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                int link_id = stream.getInt("link_id");
                String listen_url = Security.decrypt(stream.getString("listen_url"), "DECRYPT_KEY_HERE");
                String bitrate = stream.getString("bitrate");
                String media_type = stream.getString("media_type");
                String is_direct = stream.getString("is_direct");
                // Whether the stream is preselected depends on Database's record for this station
                // code and link_id.
                boolean active = Database.isStationInFavList(context, station_code, link_id);

                Log.i("listen_url", active + " " + media_type + " " + bitrate);
                Stream streamURL = new Stream(link_id, listen_url, bitrate, media_type, is_direct, active);
                // The task returns this same field list, so the success listener and onClick read
                // one list.
                streamList.add(streamURL);
            }
            return streamList;
        });
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set in addStreamsDetails, unboxed here to index streamList.
        int i = (int) view.getTag();
        Stream stream = streamList.get(i);
        chosenStream = stream;
        Log.i("onclick", stream.listen_url + " " + stream.bitrate + " " + stream.media_type);
    }
}
