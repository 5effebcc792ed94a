/*
 * Gives every screen that extends it a themed layout, a toolbar, a navigation drawer and a player
 * footer. onCreate picks the theme, inflates activity_base and fills the footer from
 * PlayerService's static state. After that the footer is refreshed from three sources: the
 * FooterReceiver broadcast, registered from onResume to onPause; EventBus MessageEvents, received
 * from onStart to onStop; and PlayerService's recordCounter callback, which this screen claims in
 * onResume and releases in onDestroy. The static mContext and PauseActivated are shared by all
 * screens and follow whichever screen was last resumed or paused.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.fragments.NavigationDrawerFragment;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.services.RecordCounter;
import com.JaltaVik.cloudradio.util.MessageEvent;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.Utils;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Base of the app's screens: the toolbar as action bar, the navigation drawer, the Container that
 * subclasses inflate their layout into, and the player footer fed by the "FooterIcyData"
 * broadcast. The theme saved by the Theme dialog is applied before the layout is set.
 */
public class BaseActivity extends AppCompatActivity implements RecordCounter {

    /**
     * Namespace of the custom Cast channel that sendMessage writes to.
     */
    private static final String CAST_NAMESPACE = "urn:x-cast:com.JaltaVik.cloudradio";
    /**
     * onCreate indexes this array with the result of Utils.LoadTheme, so reordering the entries
     * changes which style a saved choice selects.
     */
    private static final int[] THEMES = {R.style.AppBaseTheme, R.style.AppBaseThemeDark,
            R.style.AppBaseThemeDark_martini, R.style.AppBaseThemeDark_vine,
            R.style.AppBaseThemeDark_green_to_dark, R.style.AppBaseThemeDark_little_leaf,
            R.style.AppBaseThemeDark_forest, R.style.AppBaseThemeDark_shahabi,
            R.style.AppBaseThemeDark_lush, R.style.AppBaseThemeDark_sherbert,
            R.style.AppBaseThemeDark_easymed};

    /**
     * The screen created or resumed last.
     */
    public static Context mContext;
    /**
     * This screen, set in onCreate before the subclass inflates its layout.
     */
    protected Context context;
    /**
     * True from a screen's onPause to the next onResume: the app is in the background.
     */
    public static boolean PauseActivated;
    public NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Last JSON answer of the server, for screens that keep no field of their own (CityActivity, Station_of_day).
     */
    protected JSONObject jObj = null;

    private TextView footerStationName;
    private TextView footerSongTitle;
    private ImageView footerPlayStop;
    private FooterReceiver footerReceiver;
    /**
     * File number of the running split recording (PlayerService's counter), 0 when none.
     */
    private int recordCount;

    public static Context getContext() {
        return mContext;
    }

    /**
     * Sends the text on the app's Cast channel; without a Cast session nothing is sent.
     */
    public static void sendMessage(String message) {
        // Any exception from the Cast framework is only logged, so callers never see a failure.
        try {
            CastSession castSession = CastContext.getSharedInstance(mContext).getSessionManager()
                    .getCurrentCastSession();
            if (castSession != null) {
                castSession.sendMessage(CAST_NAMESPACE, message);
            }
        } catch (Exception e) {
            Log.e("BaseActivity", "sendMessage: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the inflated
        // views take its attributes.
        setTheme(THEMES[Utils.LoadTheme(this)]);
        super.onCreate(savedInstanceState);
        // Both fields are set before the layout, so subclasses and static callers see this screen
        // at once; mContext is overwritten by each screen that is created or resumed later.
        mContext = this;
        context = this;
        Database.InitDatabaseErrors(this);
        setContentView(R.layout.activity_base);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        // setUp ties the drawer to the toolbar; screens such as the settings screen later turn its
        // indicator off through mDrawerToggle.
        navigationDrawerFragment.setUp(R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

        footerStationName = findViewById(R.id.footer_station_name);
        footerSongTitle = findViewById(R.id.footer_song_title);
        footerPlayStop = findViewById(R.id.footer_play_stop);
        findViewById(R.id.footerLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no last station there is nothing to open, so the tap is ignored.
                if (PlayerService.StationListenInfo != null) {
                    Intent intent = new Intent(BaseActivity.this, StationListenActivity.class);
                    intent.putExtra("StationListenInfo", PlayerService.StationListenInfo);
                    startActivity(intent);
                }
            }
        });
        footerPlayStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping goes through the service's ACTION_STOP; starting runs StartPlayerThread
                // on a new thread, and only when a last station exists.
                if (PlayerService.isPlaying) {
                    Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                    intent.setAction(PlayerService.ACTION_STOP);
                    startService(intent);
                } else if (PlayerService.StationListenInfo != null) {
                    new Thread(new StartPlayerThread(BaseActivity.this, PlayerService.StationListenInfo)).start();
                }
            }
        });
        // The initial text is the current track if PlayerService has one, else the generic Playing
        // or Stopped string; for example, an empty FTrack while stopped shows
        // MyMediaPlayerService_Stopped.
        showFooter(PlayerService.isPlaying, PlayerService.FTrack.isEmpty()
                ? getString(PlayerService.isPlaying ? R.string.MyMediaPlayerService_Playing
                : R.string.MyMediaPlayerService_Stopped) : PlayerService.FTrack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is paired with the unregister call in onStop, so MessageEvents reach only visible
        // screens; EventBus throws if the same object is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The local player announces its song as "SongTitle"; the radio's comes by broadcast.
     * Screens that follow more events override this.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.id.equals("SongTitle")) {
            footerSongTitle.setText(event.message);
        }
    }

    /**
     * Opens the web search for the lyrics of the song ("Artist - Title").
     */
    public void SearchForLyricsV2(String song) {
        Intent intent = new Intent(this, NetWebView.class);
        intent.putExtra("lyrics", song);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen now in front claims the shared context and PlayerService's recording
        // callback.
        mContext = this;
        PlayerService.recordCounter = this;
        PauseActivated = false;
        footerReceiver = new FooterReceiver();
        IntentFilter intentFilter = new IntentFilter(PlayerService.MY_ACTION2);
        // From Android 13 the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(footerReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(footerReceiver, intentFilter);
        }
    }

    @Override
    protected void onPause() {
        // This is paired with the registration in onResume; each resume creates a new receiver.
        unregisterReceiver(footerReceiver);
        PauseActivated = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared only while this screen still holds it, so a screen resumed
        // afterwards keeps receiving counter changes.
        if (PlayerService.recordCounter == this) {
            PlayerService.recordCounter = null;
        }
        super.onDestroy();
    }

    @Override
    public void recordingCounterHasChanged(final int c) {
        // The counter may change on another thread, so the field and views are updated on the UI
        // thread; the song line is rewritten with its current text, so only the station line
        // changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordCount = c;
                showFooter(PlayerService.isPlaying, footerSongTitle.getText().toString());
            }
        });
    }

    @Override
    public void recordingCounterReset() {
        // A reset shows the station name without the recording suffix, because 0 fails the
        // recordCount > 0 test.
        recordingCounterHasChanged(0);
    }

    private void showFooter(boolean playing, String songTitle) {
        // Example: station "Jazz" with recordCount 3 shows "Jazz · " followed by the Recording
        // string and 3; with a count of 0 it shows only "Jazz", and a null name gives an empty
        // start.
        footerStationName.setText((PlayerService.currentStationName == null ? "" : PlayerService.currentStationName)
                + (recordCount > 0 ? " · " + getString(R.string.StationListenActivity_Recording) + recordCount : ""));
        footerSongTitle.setText(songTitle);
        footerPlayStop.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }

    /**
     * CODEPLAYER "1" is playing, "0" connecting, "2" stopped; DATAPASSED is the status text and
     * DATAPASSED_songTitle the song.
     */
    private class FooterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("DATAPASSED");
            String codePlayer = intent.getStringExtra("CODEPLAYER");
            // A status update needs both extras; only CODEPLAYER "1" shows the pause icon.
            if (status != null && codePlayer != null) {
                showFooter(codePlayer.equals("1"), status);
            }
            String songTitle = intent.getStringExtra("DATAPASSED_songTitle");
            // Song titles of two characters or fewer are ignored, and the icon follows
            // PlayerService.isPlaying.
            if (songTitle != null && songTitle.length() > 2) {
                showFooter(PlayerService.isPlaying, songTitle);
            }
        }
    }
}
