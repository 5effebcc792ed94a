/*
 * Shows a full-screen dialog with an artist, a track title and HTML lyrics passed in the fragment
 * arguments, and draws their links without underlines. While the dialog is open the host window is
 * kept awake; on closing, that flag is cleared only when the Screen_Setting preference
 * isScreenEnabled is stored as "0". Each dismissal also raises the stored interstitial counter
 * through AdsHelper.
 */
package com.JaltaVik.cloudradio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.JaltaVik.cloudradio.Ads.AdsHelper;
import com.JaltaVik.cloudradio.util.URLSpanNoUnderline;

/**
 * Expects arguments with the keys Artist, Track and LyricsText; onCreateDialog reads all three.
 */
public class LyricsViewer extends DialogFragment {
    TextView Lyrics_artist, Lyrics_song, Lyrics_data;
    ImageView closeLyrics;

    AdsHelper adsHelper;

    /**
     * Used for isScreenEnabled when the preference is missing, so by default the screen stays
     * awake after closing.
     */
    public static final String DefaultScreen = "1";

    /**
     * Changes the given text in place and returns that same object: each URLSpan is removed and
     * replaced by a URLSpanNoUnderline for the same URL over the same start and end. Text without
     * URLSpans is returned unchanged.
     */
    public static Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }

        return p_Text;
    }

    private boolean LoadScreenSetting() {
        SharedPreferences prefs = getActivity().getSharedPreferences("Screen_Setting", Context.MODE_PRIVATE);
        String GetScreenTag = prefs.getString("isScreenEnabled", DefaultScreen);
        Log.i("GetScreenTag", GetScreenTag);
        // Any stored value except "0" counts as enabled: both "1" and a missing key return true,
        // and the window then stays awake.
        boolean bIsScreenLocked = !GetScreenTag.equals("0");
        return bIsScreenLocked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Set on the host activity's window, not the dialog's, so it stays in effect until one of
        // the close paths below clears it.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adsHelper = new AdsHelper(getActivity());

        String Artist = getArguments().getString("Artist");
        String Track = getArguments().getString("Track");
        String LyricsText = getArguments().getString("LyricsText");

        View view = inflater.inflate(R.layout.fragment_lyrics_viewer, null);
        Lyrics_artist = (TextView) view.findViewById(R.id.Lyrics_artist);
        Lyrics_song = (TextView) view.findViewById(R.id.Lyrics_song);
        Lyrics_data = (TextView) view.findViewById(R.id.Lyrics_data);
        closeLyrics = (ImageView) view.findViewById(R.id.closeLyrics);

        builder.setView(view);

        Lyrics_artist.setText(Artist);
        Lyrics_song.setText(Track);

        // Html.fromHtml returns a Spanned; copying it into a new Spannable gives removeUnderlines
        // a text whose spans it can replace.
        Spannable spannedText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(LyricsText));
        Spannable processedText = removeUnderlines(spannedText);
        Lyrics_data.setText(processedText);

        final Dialog dialog = builder.create();

        closeLyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoadScreenSetting()) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // Dismissing also runs onDismiss below, which repeats the flag check and counts the
                // ad.
                dialog.dismiss();

            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!LoadScreenSetting()) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Every dismissal counts towards the next interstitial.
        adsHelper.incAdsValueForInterstitial(getActivity(), AdsHelper.GetAdsValue(getActivity()) + 1);
        Log.i("onDismiss", "onDismiss");
        // Lets DialogFragment finish its own dismissal after the flag and counter updates.
        super.onDismiss(dialog);
    }
}
