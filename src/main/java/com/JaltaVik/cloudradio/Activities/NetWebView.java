/*
 * Opens a WebView on a search page built from the launching intent: a YouTube search for a "song"
 * extra, otherwise a Google lyrics search for a "lyrics" extra. It adds page navigation, a load
 * progress bar and a timed auto-scroll. While it runs, it listens for both "FooterIcyData"
 * broadcasts and EventBus "SongTitle" events; either one reads the title now playing from
 * PlayerService or LocalPlayerService and offers it in a snackbar whose action reruns the same
 * kind of search. Auto-scroll state lives in repeatTask, CurrentY, inc and IsAutoScrollOn, which
 * are shared by the buttons, the timer and the page callbacks.
 */
package com.JaltaVik.cloudradio.Activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.MessageEvent;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetWebView extends AppCompatActivity {
    WebView webView;
    ProgressBar progress;
    String HomePageUrl;
    Context context;
    ImageView logo_waiter,home,back,scrollup,scrolldown,scroll;
    /**
     * Gates the speed buttons, which change inc only while auto-scroll is running.
     */
    private boolean IsAutoScrollOn = false;
    Timer repeatTask;
    /**
     * CurrentY is the scroll offset the next animation starts from, tracked here rather than read
     * back from the WebView; inc is the number of pixels added per timer tick and stays between 50
     * and 400.
     */
    int CurrentY,inc=50;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView webnews_name;
    private CoordinatorLayout coordinatorLayout;
    MyReceiver2 myReceiver2;
    /**
     * Search kind: 0 before onCreate, 1 for YouTube, 2 for Google lyrics; the snackbar action
     * reuses it to build its search.
     */
    private int LyricsYoutube = 0;

    /**
     * Prefers the radio title while the radio player is playing, falls back to the local track
     * name unless that player has stopped, and otherwise returns an empty string.
     */
    private String getSongPlayedNow(){
        String current_song;
        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isPlaying()){
            current_song = PlayerService.FTrack; //Radio stream
        }else {
            if(!LocalPlayerService.hasStopped){
                current_song = LocalPlayerService.Trackname;// Mp3 songs
            }else {
                current_song = ""; //Neither a Radio nor mp3 stream
            }
        }
        return current_song;
    }

    static final String Google = "https://www.google.tn/search?q=lyrics+";
    static final String Youtube ="https://www.youtube.com/results?search_query=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_web_view);
        context=this;

        // A "song" extra wins over "lyrics"; the query is URL-encoded so spaces and symbols
        // survive in the search parameter, e.g. "a b" becomes "a+b".
        if (getIntent().hasExtra("song")) {
            String songName = getIntent().getExtras().getString("song");
            LyricsYoutube = 1;
            try {
                HomePageUrl=Youtube+ URLEncoder.encode(songName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            String lyrics= getIntent().getExtras().getString("lyrics");
            LyricsYoutube = 2;
            try {
                HomePageUrl=Google+ URLEncoder.encode(lyrics,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

        // swipe to refresh
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        this.coordinatorLayout = findViewById(R.id.coordinatorLayout);

        this.swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The refresh indicator is cleared at once; the progress bar shows the
                        // reload instead.
                        webView.reload();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        progress=findViewById(R.id.progressBar);
        webnews_name=findViewById(R.id.webnews_name);
        logo_waiter=findViewById(R.id.logo_waiter);
        home=findViewById(R.id.home);
        back=findViewById(R.id.back);scrollup=findViewById(R.id.scrollup);scrolldown=findViewById(R.id.scrolldown);
        scrollup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsAutoScrollOn){
                    // Doubles the speed and wraps at 800: 50, 100, 200, 400, then back to 50,
                    // shown as 1X, 2X, 4X, 8X, 1X because the toast divides by 50.
                    inc=inc*2;inc=inc>=800?50:inc;
                    Toast toast = Toast.makeText(context, getString(R.string.speed_message)+inc/50 +"X", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        scrolldown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsAutoScrollOn){
                    // Halves the speed with a floor of 50, so at 50 it stays at 1X rather than
                    // wrapping.
                    inc=inc/2;inc=inc<=50?50:inc;
                    Toast toast = Toast.makeText(context, getString(R.string.speed_message)+inc/50+"X", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
        scroll=findViewById(R.id.scroll);scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!IsAutoScrollOn){
                    AutoScrollOn();
                }else{
                    AutoScrollOff();
                }
            }
        });

        home.setAlpha((float) 0.4);back.setAlpha((float) 0.4);home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the page history first and leaves the activity only when there is
                // nothing to go back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        browserNavigation(HomePageUrl);
    }



    /**
     * Despite its name, this reports load progress: it drives the progress bar and fades the logo
     * out as the page loads.
     */
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i("newProgress", newProgress+"");
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);

            // Logo opacity falls as progress rises, e.g. 30 gives 0.7 and 100 gives 0, so the logo
            // is gone once loading completes.
            float alphaValue = 1-((float) newProgress/100);
            Log.i("alphaValue", alphaValue+"");
            logo_waiter.setAlpha(alphaValue);
            if (newProgress==100) {
                progress.setVisibility(View.GONE);
            } else {
                progress.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void browserNavigation(String HomebrowserNavigate) {
        webnews_name.setTypeface(Database.GetFont(this));
        progress.setMax(100);
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        progress.setProgress(0);
        webView.loadUrl(HomebrowserNavigate);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Any new page load stops auto-scroll, so the timer does not keep animating from
                // an offset taken on the previous page.
                AutoScrollOff();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                scroll.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps followed links inside this WebView instead of handing them to another app.
                view.loadUrl(url);
                return false;
            }
        });
    }

    /**
     * Handles "FooterIcyData" broadcasts; only those carrying a song-title extra trigger a
     * snackbar, and only for names longer than two characters.
     */
    private class MyReceiver2 extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("DATAPASSED_songTitle")) {
                String current_song = getSongPlayedNow();
                if(current_song!=null && current_song!="" && current_song.length()>2) {
                    showSnackbar(current_song);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // The null check registers the receiver once per activity instance; it stays
            // registered across pause and resume until onDestroy, whose unregister swallows any
            // exception.
            if (myReceiver2 == null) {
                myReceiver2 = new MyReceiver2();
                IntentFilter intentFilter2 = new IntentFilter();
                intentFilter2.addAction("FooterIcyData");
                registerReceiver(myReceiver2, intentFilter2);
            }
        }catch(Exception ignored){ }

    }
    @Override
    protected void onDestroy() {
        Log.e("onDestroy","App is closed !!");
        try{ unregisterReceiver(myReceiver2); }catch(Exception ignored){ }
        // Cancels the timer so its ticks stop posting work to a destroyed activity.
        if (repeatTask != null) repeatTask.cancel();
        super.onDestroy();
    }
    @Override
    protected void onStart() {
        // EventBus delivery is limited to the started state, so song-title events are dropped
        // while the activity is stopped, whereas the broadcast receiver still fires.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
       
        // Only "SongTitle" events are acted on; unlike the broadcast path, no length check runs
        // before the snackbar.
        switch (event.id) {
            case "SongTitle":
                String current_song = getSongPlayedNow();
                showSnackbar(current_song);
                break;
        }

    }

    /**
     * Holds the last name shown; because it starts empty, an empty title is ignored until another
     * title has been shown.
     */
    private String currentSongName = "";
    public void showSnackbar(final String songName) {
        // Repeated notifications of the same title show the snackbar only once.
        if(currentSongName.equals(songName)){
            return;
        }

        currentSongName = songName;

        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, getString(R.string.tap_search_web)+" "+songName, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Rebuilds the search with the current title in the same mode the activity
                        // opened with; any mode other than 1 uses Google lyrics.
                        if (LyricsYoutube==1){
                            try {
                                HomePageUrl=Youtube+ URLEncoder.encode(songName,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else{
                            try {
                                HomePageUrl=Google+ URLEncoder.encode(songName,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        browserNavigation(HomePageUrl);
                    }
                }).setDuration(10000);
        snackbar.setActionTextColor(ContextCompat.getColor(context, R.color.ColorPrimary));

        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Does nothing before the first timer exists; later calls cancel an already cancelled timer,
     * which Timer allows.
     */
    private void AutoScrollOff(){
        if(repeatTask!=null){
            repeatTask.cancel();
            scrolldown.setVisibility(View.GONE);
            scrollup.setVisibility(View.GONE);
            scroll.setImageResource(R.drawable.scroll_off);
            IsAutoScrollOn=false;
        }
    }
    // auto scroll
    private void AutoScrollOn(){
        scroll.setImageResource(R.drawable.scroll);
        scrolldown.setVisibility(View.VISIBLE);
        scrollup.setVisibility(View.VISIBLE);
        IsAutoScrollOn=true;

        // The start offset works out to the current scroll position, e.g. Y 500 over height 2000
        // gives 0.25, and 0.25 times 2000 gives 500; with height 0 the float division yields NaN
        // or infinity, and the int cast gives 0.
        final int count = webView.getContentHeight();
        int Y = webView.getScrollY();
        float RelativeProgress=((float)Y/count);
        scroll.setVisibility(View.VISIBLE);
        CurrentY=(int)(count*RelativeProgress);
        repeatTask = new Timer();
        // Ticks at once and then every 2000 ms on the timer thread, so each step is posted to the
        // UI thread before it touches the WebView.
        repeatTask.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int newcount = (int) Math.floor(webView.getContentHeight()*webView.getScale());
                        int eHeight = webView.getMeasuredHeight();
                        // Stops once the visible bottom reaches the scaled content height;
                        // otherwise it animates over 500 ms from CurrentY to CurrentY+inc, so a
                        // manual scroll is overridden by the next step, which starts from
                        // CurrentY.
                        if ((webView.getScrollY() + eHeight) >= newcount) {
                            AutoScrollOff();
                        }
                        else {
                            ObjectAnimator anim = ObjectAnimator.ofInt(webView, "scrollY", CurrentY,CurrentY+inc);
                            anim.setDuration(500);
                            anim.start();
                            CurrentY=CurrentY+inc;
                        }
                    }
                });
            }
        }, 0, 2000);
    }


    /**
     * Mirrors WebView load progress onto the bar, whose maximum browserNavigation sets to 100.
     */
    public void setValue(int progress){
        this.progress.setProgress(progress);
    }


}
