/*
 * Full-screen, screen-on car-mode player that shows the current station and song, a play/stop
 * button, and three tiles that open CarModeStations for the "station", "recent" or "myradios"
 * table. Playback is driven through PlayerService: stopping sends an ACTION_STOP intent, and
 * starting runs a StartPlayerThread on a new thread. Status and song titles come back as "IcyData"
 * broadcasts handled by MyReceiverPro. That receiver is registered in onResume, unregistered in
 * onPause, and re-registered when play is pressed. Horizontal swipes on the main container ask the
 * database for a neighbouring station and update the shown title without starting playback.
 */
package com.JaltaVik.cloudradio.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.transition.TransitionManager;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.BothId;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.OnSwipeListener;
import com.JaltaVik.cloudradio.util.StartPlayerThread;
import com.JaltaVik.cloudradio.util.Utils;

import java.util.List;

public class CarModeBaseActivity extends AppCompatActivity {

    TextView RadioTitle;
    Context mContext;
    TextView TitleSong;
    ImageView btnPlay;
    /**
     * Holds the current broadcast receiver, which is replaced on each registration, so unregister
     * calls are wrapped in try blocks in case it is not registered.
     */
    MyReceiverPro myReceiver;
    String datapassed;
    String IcyDataSongTitle;
    String Clean_IcyDataSongTitle;
    String SongBookMark;
    String TrackInfo;
    ViewGroup transitionsContainer;
    /**
     * Favourite id pairs as last loaded by previousForwoard.
     */
    List<BothId> StationsIds;
    /**
     * The station this screen targets. It is set from the last station in onResume, then by swipes
     * or previousForwoard, and play starts this station.
     */
    Station StationListenInfo;
    GestureDetector gestureDetector;
    private LinearLayout recent;
    private LinearLayout favourite;
    private LinearLayout user_station;
    private LinearLayout exit_car_mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which follows, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_car_mode_base);
        mContext=this;
        RadioTitle= (TextView) findViewById(R.id.RadioTitle);
        TitleSong= (TextView) findViewById(R.id.TitleSong);
        btnPlay= (ImageView) findViewById(R.id.btnPlay);

        transitionsContainer = findViewById(R.id.transitions_container);
        favourite = findViewById(R.id.favourite);
        recent = findViewById(R.id.recent);
        user_station = findViewById(R.id.user_station);
        exit_car_mode = findViewById(R.id.exit_car_mode);

        exit_car_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each of the three tiles opens CarModeStations with a "station_table" extra naming which
        // table to list.
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext,CarModeStations.class);
                intent.putExtra("station_table","station");
                mContext.startActivity(intent);

            }
        });
        recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext,CarModeStations.class);
                intent.putExtra("station_table","recent");
                mContext.startActivity(intent);

            }
        });
        user_station.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext,CarModeStations.class);
                intent.putExtra("station_table","myradios");
                mContext.startActivity(intent);

            }
        });

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toggle is keyed on PlayerService.isPlaying. When playing, the song line
                // shows the stopped text and then hides, the flag is cleared here rather than
                // waiting for the service, the receiver is dropped, and ACTION_STOP is sent.
                if (PlayerService.isPlaying) {
                    TransitionManager.beginDelayedTransition(transitionsContainer);
                    TitleSong.setText(getResources().getString(R.string.StationListenActivity_Stopped));
                    TransitionManager.beginDelayedTransition(transitionsContainer);
                    TitleSong.setVisibility(View.INVISIBLE);
                    PlayerService.isPlaying = false;
                    try {
                        // unregisterReceiver throws IllegalArgumentException if the receiver is
                        // not registered, so the exception is swallowed.
                        unregisterReceiver(myReceiver);
                    }catch (Exception e){}

                    Intent intent = new Intent(mContext, PlayerService.class);
                    intent.setAction("com.msoft.cloudradio.player.ACTION_STOP");
                    startService(intent);

                    btnPlay.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_play_circle_outline_white_24dp));
                } else {


                    // Starting playback runs StartPlayerThread off the main thread with the
                    // current station, and the icon switches to pause right away instead of
                    // waiting for a broadcast.
                    StartPlayerThread startPlayerThread = new StartPlayerThread(mContext, StationListenInfo);
                    Thread playerThread = new Thread(startPlayerThread);
                    playerThread.start();
                    btnPlay.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_pause_circle_outline_white_24dp));
                    // Unregistering before creating a new receiver keeps only one IcyData receiver
                    // registered, since onResume already registered one.
                    try {
                        unregisterReceiver(myReceiver);
                    }catch (Exception e){}
                    try {

                        myReceiver = new MyReceiverPro();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("IcyData");
                        registerReceiver(myReceiver, intentFilter);
                    }catch (Exception e){}

                }
            }
        });


        // A right swipe asks the database for the station in the direction given by true, and a
        // left swipe by false. A null result leaves the current station unchanged, and only the
        // title is updated; playback is not restarted.
        gestureDetector = new GestureDetector(CarModeBaseActivity.this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                if (direction == Direction.right){
                    Station station = Database.previousNextStationFromActivity(CarModeBaseActivity.this,mContext,true);
                    if (station !=null){
                        StationListenInfo = station;
                        initStationInfo();
                    }
                }
                if (direction == Direction.left){
                    Station station = Database.previousNextStationFromActivity(CarModeBaseActivity.this,mContext,false);
                    if (station !=null){
                        StationListenInfo = station;
                        initStationInfo();
                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });

        // Returning true consumes every touch on the container, so the gesture detector receives
        // the full event stream it needs to detect a swipe.
        transitionsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("transitionsContainer", "onTouch: ");

                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

    }

    /**
     * Linear search for the first favourite whose station id and link id both match. Returns its
     * index, or -1 when no pair matches, including for an empty list.
     */
    int GetCurrentFavIndex(List<BothId> StationsIds, int StationId, int StationLinkId) {
        for (int i = 0; i < StationsIds.size(); i++) {
            BothId currentID = StationsIds.get(i);
            if (currentID.Station_id == StationId && currentID.Link_id == StationLinkId) {
                return i;
            }
        }
        return -1; // station doesn't exist in the list.
    }
    /**
     * Moves through the favourites: loads the id list, finds the current station's index (0 if
     * absent), picks the neighbour with wrap-around, stops any existing player and starts the
     * chosen station. An empty favourites list shows Database.Error05 instead, and any exception
     * inside the try block is caught with nothing further done.
     */
    private void previousForwoard(boolean isNext){
        StationsIds = Database.LoadIDFavouriteStation(mContext);
        int TotalFav = StationsIds.size();

        Log.i("TotalFav","TotalFav"+TotalFav);

        if (TotalFav > 0) {
            try {

                int StationId=StationListenInfo.StationId;
                int StationLinkId=StationListenInfo.link_id;
                int IndexInArray;

                if (GetCurrentFavIndex(StationsIds, StationId, StationLinkId) != -1) {
                    IndexInArray = GetCurrentFavIndex(StationsIds, StationId, StationLinkId);
                } else {
                    IndexInArray = 0;
                }

                Log.i("IndexInArray",""+IndexInArray);
                // With isNext the index moves down by one, otherwise up by one. Adding TotalFav
                // before the second modulo keeps the index non-negative. With 5 favourites, index
                // 0 and step 1 give ((-1)%5+5)%5 = 4, and index 4 with step -1 gives (5%5+5)%5 =
                // 0.
                int step = -1;
                if (isNext) {
                    step = 1;
                }
                // wrap around in both directions
                BothId FavID =StationsIds.get(((IndexInArray -  step)% TotalFav + TotalFav) % TotalFav);

                Station station = Database.LoadStationById(mContext,FavID.Station_id);

                // Any existing player is stopped and the flag cleared before the new station's
                // thread starts.
                if (PlayerService.radioPlayer!=null){
                    Intent intent = new Intent(mContext,PlayerService.class);
                    intent.setAction("com.msoft.cloudradio.player.ACTION_STOP");
                    startService(intent);
                    PlayerService.isPlaying=false;
                }
                StationListenInfo = station;
                initStationInfo();
                StartPlayerThread startPlayerThread = new StartPlayerThread(mContext, station);
                Thread playerThread=new Thread(startPlayerThread);
                playerThread.start();

                }catch (Exception e){

                }


        } else {
            Toast.makeText(mContext, Database.Error05, Toast.LENGTH_SHORT).show();
        }
    }

    private void initStationInfo() {
        String stationName = StationListenInfo.name;
        RadioTitle.setText(stationName);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the last station from the database on every resume, replacing one chosen by
        // swipe.
        StationListenInfo= Database.LoadLastStation(mContext);
        // The icon and song line follow the live player. While it is playing, the stored track
        // FTrack is shown, or the generic playing text when FTrack is empty.
        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isPlaying()) {
            btnPlay.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_pause_circle_outline_white_24dp));
            TitleSong.setText(PlayerService.FTrack.equals("") ? getResources().getString(R.string.MyMediaPlayerService_Playing) : PlayerService.FTrack);
            TransitionManager.beginDelayedTransition(transitionsContainer);
            TitleSong.setVisibility(View.VISIBLE);

        }
        else {
            btnPlay.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_play_circle_outline_white_24dp));

        }
        String title;
        title= StationListenInfo.name;
        RadioTitle.setText(title);
        // Registered here and unregistered in onPause, so broadcasts only update the views while
        // the screen is in the foreground.
        myReceiver = new MyReceiverPro();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("IcyData");
        registerReceiver(myReceiver, intentFilter);


    }


    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(myReceiver);
        }catch (Exception e){}
    }

    /**
     * Handles "IcyData" broadcasts. DATAPASSED carries a status text shown in the song line, which
     * is ignored when null, empty or PlaybackStatus_OPENING, and CODEPLAYER sets the button.
     * DATAPASSED_songTitle, when present, overrides the song line.
     */
    private class MyReceiverPro extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            datapassed = intent.getStringExtra("DATAPASSED");

            if (datapassed!=null&&datapassed!=""&&!datapassed.equals("PlaybackStatus_OPENING")){

                Log.e("datapassed",datapassed);

                String CODEPLAYER=intent.getStringExtra("CODEPLAYER");

                // These codes are read only when DATAPASSED passed the check above. CODEPLAYER "0"
                // and "2" show the play icon, "1" shows the pause icon and "3" closes the screen;
                // other values or null change nothing.
                if (CODEPLAYER!=null&&CODEPLAYER.equals("0")){
                    btnPlay.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_play_circle_outline_white_24dp));

                }
                if (CODEPLAYER!=null&&CODEPLAYER.equals("1")){
                    btnPlay.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_pause_circle_outline_white_24dp));

                }

                if (CODEPLAYER!=null&&CODEPLAYER.equals("2")){
                    btnPlay.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_play_circle_outline_white_24dp));
                }
                if (CODEPLAYER!=null&&CODEPLAYER.equals("3")){
                    Log.e("ERROR :","CODE 3 RECEIVED !");
                    finish();
                }
            }
            IcyDataSongTitle = intent.getStringExtra("DATAPASSED_songTitle");

            if (datapassed!=null&&!datapassed.isEmpty()&&!datapassed.equals("PlaybackStatus_OPENING")) {
                TitleSong.setText(datapassed);
                TransitionManager.beginDelayedTransition(transitionsContainer);
                TitleSong.setVisibility(View.VISIBLE);
            }

            // Titles of two characters or fewer are ignored: "ab" leaves the status text in place,
            // while "abc" replaces it. The cleaned title and the FTrack bookmark are stored in
            // fields, and TitleSong shows the raw title.
            if (IcyDataSongTitle != null && IcyDataSongTitle != "" && IcyDataSongTitle.length() > 2) {
                TrackInfo = IcyDataSongTitle;
                Clean_IcyDataSongTitle = Utils.Cleanup(IcyDataSongTitle);
                SongBookMark = PlayerService.FTrack;

                TitleSong.setText(TrackInfo);

            }

        }

    }
}
