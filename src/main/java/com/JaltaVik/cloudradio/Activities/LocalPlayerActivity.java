/*
 * Full-screen player for a local audio file. When launched with a "file" extra it starts playback
 * through Database.StartLocalPlayerService. It keeps its widgets in step with the player by
 * handling MessageEvent objects on the main thread: status, titles, duration, position and cover
 * art. User actions go the other way, through static ILocalPlayerServiceUtil calls (pause, resume,
 * seek) or by restarting the service with a new path taken from the shared playlist. State is
 * shared through static fields: onResume reads LocalPlayerService's track details and cover, and
 * MyAudioFilePath holds the file to restart. Seeking and seek-bar progress only work once a
 * "duration" event has set TotalTime.
 */
package com.JaltaVik.cloudradio.Activities;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.ILocalPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.MessageEvent;
import com.JaltaVik.cloudradio.util.OnSwipeListener;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalPlayerActivity extends BaseActivity {
    /**
     * Set to true each time onResume refreshes the views. It is public and static, so it is
     * visible beyond this instance.
     */
    public static boolean Restored = false;
    /**
     * Path of the file last started from this screen. Being static, it outlives the activity
     * instance, and the play button reuses it to restart playback once the service reports it has
     * stopped.
     */
    public static String MyAudioFilePath;
    /**
     * Repeat mode used when none has been saved yet; LoadRepeatPic shows the repeat-off icon for
     * 0.
     */
    public static final String DEFAULT_REPEAT = "0";
    /**
     * Jump size for fast replay and fast forward, in the same units as
     * ILocalPlayerServiceUtil.getCurrentPosition().
     */
    final int SECOND_SKIP = 30000;
    /**
     * Track length taken from the "duration" event. It stays 0 until that event arrives, and while
     * it is 0 the seek controls do nothing and the seek bar is held at 0.
     */
    int TotalTime;
    ProgressDialog dialog;
    MaterialIconView btnPlay;
    Drawable materialIconPlay, materialIconPause;
    MaterialIconView btnForward, btnBackward, btn_close;
    SeekBar SeekBar_playing;
    TextView TextView_TitleSong, TextView_album, TextView_artist, TextViewDuration, TextView_currentPosition;
    ImageView imgView_youtube, imgView_spotify, imgView_deezer, imgView_google_music;
    ImageView ImageView_repeat;
    ImageView imgView_CoverAlbum;
    MaterialIconView imageView_smart_lyrics;
    Context context;
    ImageView mBlurredArt;
    Thread threadBlur = null;
    ImageView fast_replay, fast_forward;
    Bitmap default_icon;
    MaterialIconView imgView_Playlist;
    Animation animation;
    ObjectAnimator anim_flipping;
    Bitmap ArtCover = null;
    GestureDetector gestureDetector;
    MaterialIconView imgView_share, seekbarVolume;
    /**
     * Weak reference to this activity, checked before showing the recording alert so that a
     * finishing activity is not used for it.
     */
    private WeakReference<BaseActivity> openActivityWeakRef;
    private AudioManager am;

    private Bitmap Blurr(Bitmap bitmap) {

        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur
                .create(rs, Element.U8_4(rs));
        theIntrinsic.setRadius(25.f);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outBitmap);
        return outBitmap;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.i("MessageEvent", event.id + " " + event.message);
        switch (event.id) {
            case "status":
                // "ended", "idle" and "pause" all show the play icon. Any status other than these
                // and "playing" leaves the button as it is.
                if (event.message.equals("ended") || event.message.equals("idle") || event.message.equals("pause")) {
                    btnPlay.setImageDrawable(materialIconPlay);
                } else if (event.message.equals("playing")) {
                    btnPlay.setImageDrawable(materialIconPause);
                }
                break;

            case "SongTitle":
                String songName = event.message;
                TextView_TitleSong.setText(songName);
                break;

            case "Album":
                String albumName = event.message;
                TextView_album.setText(albumName);
                break;
            case "Artist":
                String artistName = event.message;
                TextView_artist.setText(artistName);
                break;

            case "max":
                // Only the duration label is set here; TotalTime, which the seek logic uses, comes
                // from the separate "duration" event.
                int duration_s = Integer.valueOf(event.message);
                TextViewDuration.setText(Utils.stringForTime(duration_s));
                break;

            case "duration":
                int duration = Integer.valueOf(event.message);
                TotalTime = duration;
                break;

            case "ArtCover":

                // A message of "1" signals that the service's static ArtCover is ready. The bitmap
                // is read from LocalPlayerService, not from the event. A null cover leaves both
                // image views unchanged.
                if (event.message.equals("1")) {
                    Bitmap cover = LocalPlayerService.ArtCover;

                    ArtCover = cover;
                    if (cover != null) {
                        imgView_CoverAlbum.setImageBitmap(cover);
                        // The blurred background is produced only on SDK versions above
                        // JELLY_BEAN_MR1.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && ArtCover != null) {
                            new setBlurredAlbumArt().execute(ArtCover);
                        }

                    }

                } else {
                    // Any message other than "1" falls back to the bundled default picture and its
                    // blurred version.
                    imgView_CoverAlbum.setImageResource(R.drawable.adele);
                    new setBlurredAlbumArt().execute(default_icon);
                }

                break;

            case "CurrentPosition":
                // The float cast avoids integer division, which would round every position below
                // the end down to 0. Example: position 45000 with TotalTime 180000 gives 0.25 ×
                // 100 = 25, the same percent scale that onStopTrackingTouch divides by 100.
                if (TotalTime > 0) {
                    int currentPosition = Integer.valueOf(event.message);
                    Log.i("POS", currentPosition + " " + TotalTime);
                    TextView_currentPosition.setText(Utils.stringForTime(currentPosition));
                    int progress = (int) ((currentPosition / (float) TotalTime) * 100);
                    SeekBar_playing.setProgress(progress);
                } else {
                    // Without a known duration, only the elapsed-time label moves.
                    int currentPosition = Integer.valueOf(event.message);
                    Log.i("POS", currentPosition + " " + TotalTime);
                    TextView_currentPosition.setText(Utils.stringForTime(currentPosition));
                    SeekBar_playing.setProgress(0);
                }

                break;
        }


    }

    @Override
    protected void onResume() {
        // Refreshes the controls from the service's current state instead of waiting for new
        // events.
        super.onResume();
        try {
            if (ILocalPlayerServiceUtil.isPlaying()) {
                btnPlay.setImageDrawable(materialIconPause);
            } else {
                btnPlay.setImageDrawable(materialIconPlay);
            }
            // After a stop, the bar and the elapsed time both go back to zero.
            if (ILocalPlayerServiceUtil.hasStopped()) {
                SeekBar_playing.setProgress(0);
                TextView_currentPosition.setText(Utils.stringForTime(0));
            }


            Restored = true;
            // Empty artist or title strings leave the labels as they are. If anything in this
            // block throws, the empty catch ends the refresh silently, and the later steps are
            // skipped.
            if (!LocalPlayerService.Artist.isEmpty())
                TextView_artist.setText(LocalPlayerService.Artist);
            if (!LocalPlayerService.SongTitle.isEmpty())
                TextView_TitleSong.setText(LocalPlayerService.SongTitle);
            if (LocalPlayerService.ArtCover != null) {
                // The service's cover is copied into this activity's ArtCover field and shown.
                ArtCover = LocalPlayerService.ArtCover;
                imgView_CoverAlbum.setImageBitmap(ArtCover);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && ArtCover != null) {
                    new setBlurredAlbumArt().execute(ArtCover);
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature and the fullscreen flags are set before setContentView, because
        // Android requires window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_player_v2);
        context = this;
        openActivityWeakRef = new WeakReference<BaseActivity>(LocalPlayerActivity.this);

        materialIconPlay = MaterialDrawableBuilder.with(mContext) // provide a context
                .setIcon(MaterialDrawableBuilder.IconValue.PLAY) // provide an icon
                .setColor(ContextCompat.getColor(mContext, R.color.white)) // set the icon color
                .setToActionbarSize() // set the icon size
                .build(); // Finally call build

        materialIconPause = MaterialDrawableBuilder.with(mContext) // provide a context
                .setIcon(MaterialDrawableBuilder.IconValue.PAUSE) // provide an icon
                .setColor(ContextCompat.getColor(mContext, R.color.white)) // set the icon color
                .setToActionbarSize() // set the icon size
                .build(); // Finally call build
        // Decoded once here so the blur task has a bitmap to use when no cover art is available.
        default_icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.adele);

        TextView_currentPosition = (TextView) findViewById(R.id.TextView_currentPosition);
        TextView_TitleSong = (TextView) findViewById(R.id.TextView_TitleSong);
        TextView_artist = (TextView) findViewById(R.id.TextView_artist);
        TextView_album = (TextView) findViewById(R.id.TextView_album);
        TextViewDuration = (TextView) findViewById(R.id.TextViewDuration);
        SeekBar_playing = (SeekBar) findViewById(R.id.SeekBar_playing);
        btnPlay = (MaterialIconView) findViewById(R.id.btnPlay);
        btnForward = (MaterialIconView) findViewById(R.id.btnForward);
        btnBackward = (MaterialIconView) findViewById(R.id.btnBackward);
        imgView_Playlist = (MaterialIconView) findViewById(R.id.imgView_Playlist);
        imgView_CoverAlbum = (ImageView) findViewById(R.id.imgView_CoverAlbum);
        ImageView_repeat = (ImageView) findViewById(R.id.ImageView_repeat);
        btn_close = (MaterialIconView) findViewById(R.id.btn_close);
        mBlurredArt = (ImageView) findViewById(R.id.blurredAlbumart);
        fast_replay = (ImageView) findViewById(R.id.fast_replay);
        fast_forward = (ImageView) findViewById(R.id.fast_forward);
        imgView_youtube = (ImageView) findViewById(R.id.imgView_youtube);
        imgView_spotify = (ImageView) findViewById(R.id.imgView_spotify);
        imgView_deezer = (ImageView) findViewById(R.id.imgView_deezer);
        imgView_google_music = (ImageView) findViewById(R.id.imgView_google_music);
        imageView_smart_lyrics = (MaterialIconView) findViewById(R.id.imageView_smart_lyrics);
        imgView_share = (MaterialIconView) findViewById(R.id.imgView_share);
        seekbarVolume = (MaterialIconView) findViewById(R.id.seekbarVolume);
        imgView_google_music.setVisibility(View.GONE);
        // The button starts on the pause icon. Status events or onResume correct it if nothing is
        // playing.
        btnPlay.setImageDrawable(materialIconPause);

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            imgView_CoverAlbum.setClipToOutline(true);
        //change repeat ico

        LoadRepeatPic(Integer.valueOf(LoadRepeatSetting()));

        getCurrentVolume();
        seekbarVolume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The level stays unchanged. FLAG_SHOW_UI only brings up the system volume panel.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            }
        });
        imgView_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is three string resources joined by spaces; it does not include
                // the current track name.
                String shareBody = getResources().getString(R.string.sharing_app) + " "
                        + getResources().getText(R.string.StationListenActivity_Listening_shareOn) + " "
                        + getResources().getText(R.string.StationListenActivity_Listening_shareUsing);
                String Title = "Cloud Radio";
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Title);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getText(R.string.StationListenActivity_Listening_shareVia)));


            }
        });
        imageView_smart_lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lyrics lookup, like the other search buttons, needs a non-empty track name from
                // the service.
                if (!trackInfoChecker()) {
                    return;
                }
                String song = getSongPlayedNow();
                SearchForLyricsV2(song);

            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ImageView_repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cycles the mode 0 → 1 → 2 → 0. For example, a stored "2" becomes 3 % 3 = 0,
                // which shows the off icon and is saved back as "0".
                int repeat = Integer.valueOf(LoadRepeatSetting());

                repeat++;
                repeat = repeat % 3;

                LoadRepeatPic(repeat);

                SaveRepeatMode("" + repeat);
                Log.i("RepeatValue", "" + repeat);
            }
        });
        imgView_Playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, MyPlayListV2.class);
                startActivity(i);
            }
        });
        // Playback starts only when the activity was opened with a "file" extra. Otherwise the
        // screen follows whatever the service is already playing.
        if (getIntent().hasExtra("file")) {
            MyAudioFilePath = getIntent().getExtras().getString("file");
            Database.StartLocalPlayerService(context, MyAudioFilePath);
        }

        fast_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TotalTime > 0) {
                    // The target is passed to SeekTo as computed, without clamping. At position
                    // 10000 it is −20000; near the end it can pass TotalTime.
                    int moveTo = ILocalPlayerServiceUtil.getCurrentPosition() - SECOND_SKIP;
                    Log.i("SeekTo", "MoveTo " + ILocalPlayerServiceUtil.getCurrentPosition() + " " + moveTo + " " + TotalTime);
                    ILocalPlayerServiceUtil.SeekTo(moveTo);

                }
            }
        });
        fast_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TotalTime > 0) {
                    // Same calculation as fast replay, but moving forward by SECOND_SKIP.
                    int moveTo = ILocalPlayerServiceUtil.getCurrentPosition() + SECOND_SKIP;
                    Log.i("SeekTo", "MoveTo " + ILocalPlayerServiceUtil.getCurrentPosition() + " " + moveTo + " " + TotalTime);
                    ILocalPlayerServiceUtil.SeekTo(moveTo);

                }
            }
        });


        SeekBar_playing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (TotalTime > 0) {
                    // The bar works in percent. Example: progress 25 with TotalTime 180000 gives
                    // 0.25 × 180000 = 45000. Seeking happens only when the drag is released, not
                    // on every progress change.
                    float moveTo = (seekBar.getProgress() / 100f) * TotalTime;

                    Log.i("SeekTo", "MoveTo" + moveTo + " " + (int) moveTo + " " + TotalTime);
                    ILocalPlayerServiceUtil.SeekTo((int) moveTo);
                }
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is switched before the service call, so the button reacts immediately.
                if (ILocalPlayerServiceUtil.isPlaying()) {
                    btnPlay.setImageDrawable(materialIconPlay);
                    ILocalPlayerServiceUtil.Pause();
                } else {
                    btnPlay.setImageDrawable(materialIconPause);
                    // A stopped service cannot be resumed, so it is started again with the stored
                    // path.
                    if (ILocalPlayerServiceUtil.hasStopped()) {
                        Database.StartLocalPlayerService(context, MyAudioFilePath);
                    } else
                        ILocalPlayerServiceUtil.Resume();
                }
            }
        });
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // true steps to the next playlist entry; failures are only printed.
                    previousForwardLocalSongs(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        btnBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // false steps to the previous playlist entry.
                    previousForwardLocalSongs(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        imgView_deezer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!trackInfoChecker()) {
                    return;
                }
                String song = getSongPlayedNow();
                viewOnDeezer(song);
            }
        });

        imgView_spotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!trackInfoChecker()) {
                    return;
                }
                String song = getSongPlayedNow();
                viewOnSpotify(song);
            }
        });

        imgView_youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!trackInfoChecker()) {
                    return;
                }
                String song = getSongPlayedNow();
                Utils.openYoutube(context, song);
            }
        });
        imgView_google_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!trackInfoChecker()) {
                    return;
                }
                String song = getSongPlayedNow();
                // Opens a web search with the encoded track name as the query and c=music added to
                // the link.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(song) + "&c=music")));

            }
        });
        // A right swipe on the cover moves to the next song, and a left swipe moves to the
        // previous one.
        gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                //If right swiping
                if (direction == Direction.right) {
                    if (!LocalPlayerService.hasStopped) {
                        previousForwardLocalSongs(true);

                    } else {
                        previousForwardLocalSongs(true);
                    }
                }
                //If left swiping
                if (direction == Direction.left) {

                    if (!LocalPlayerService.hasStopped) {
                        previousForwardLocalSongs(false);

                    } else {
                        previousForwardLocalSongs(false);

                    }
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap opens this local player while local playback has not stopped. Otherwise it
                // opens the radio screen and passes it PlayerService.StationListenInfo.
                if (!LocalPlayerService.hasStopped) {
                    Intent i = new Intent(getBaseContext(), LocalPlayerActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getBaseContext(), StationListenActivity.class);
                    i.putExtra("StationListenInfo", PlayerService.StationListenInfo);
                    startActivity(i);
                }
                return true;
            }

        });
        imgView_CoverAlbum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // Every touch on the cover goes to the gesture detector. Returning true consumes
                // the events, so the view keeps receiving the rest of the gesture after the down
                // event.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

    }

    private void viewOnSpotify(String song) {
        // Targets Spotify's main activity by explicit component with a play-from-search query. If
        // no matching activity exists, startActivity throws, and the user sees the spotify_missed
        // toast instead.
        try {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
            i.setComponent(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"));
            i.putExtra(SearchManager.QUERY, song);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.spotify_missed, Toast.LENGTH_LONG).show();
        }
    }

    private void viewOnDeezer(String song) {
        try {
            // The song name is encoded and appended to the search link.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("deezer://www.deezer.com/search/" + Uri.encode(song))));
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.deezer_missed, Toast.LENGTH_LONG).show();
        }
    }

    private String getSongPlayedNow() {
        // Returns the service's static track name, which can be null or empty; callers check it
        // with trackInfoChecker first.
        return LocalPlayerService.Trackname;
    }

    private boolean trackInfoChecker() {
        // Null and empty names both show the same toast and return false, so no search starts.
        if (LocalPlayerService.Trackname == null) {
            Toast.makeText(mContext, R.string.song_name_not_found, Toast.LENGTH_LONG).show();
            return false;
        } else if (LocalPlayerService.Trackname != null && LocalPlayerService.Trackname.isEmpty()) {
            Toast.makeText(mContext, R.string.song_name_not_found, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }


    private void previousForwardLocalSongs(boolean b) {
        // Finds where the service's current file sits in the shared playlist, then moves one step:
        // +1 when b is true, −1 otherwise. For example, index 4 becomes 5 for forward and 3 for
        // back.
        int i = Database.GetIndexFilePlayListMemory(context, TabStationsActivityV2.myPlayListClassList, LocalPlayerService.CurrentSongPath);
        int diff = 1;
        if (!b)
            diff = -1;
        i = i + diff;
        MyPlayListClass playListClass = Database.GetFileByIndex(context, TabStationsActivityV2.myPlayListClassList, i);
        // When GetFileByIndex returns null, no file check, alert or playback happens. If the
        // chosen file is missing on disk, a toast is shown and MyAudioFilePath stays unchanged.
        if (playListClass != null) {
            if (!new File(playListClass.path).exists()) {
                Toast.makeText(context, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // While the radio player is recording, the new file is not started here. The path is
        // stored and handed to Database.AlertifRecord, and only while this activity is still alive
        // and not finishing.
        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
            if (openActivityWeakRef.get() != null && !openActivityWeakRef.get().isFinishing()) {
                if (playListClass != null) {
                    MyAudioFilePath = playListClass.path;
                    Database.AlertifRecord(mContext, new File(MyAudioFilePath));
                }
            }
        } else {
            // With no recording in progress, the selected file becomes the current path and the
            // service is started with it.
            if (playListClass != null) {
                MyAudioFilePath = playListClass.path;
                InitValue();
                Database.StartLocalPlayerService(context, MyAudioFilePath);
            }
        }
    }

    private void InitValue() {
    }

    private void LoadRepeatPic(int myrepeat) {
        // Maps the mode to an icon: 0 shows repeat off, 1 shows repeat on and 2 shows repeat one.
        // Any other value leaves the current icon.
        switch (myrepeat) {
            case 0:
                ImageView_repeat.setImageResource(R.drawable.ic_repeat_white__off_24dp);
                break;
            case 1:
                ImageView_repeat.setImageResource(R.drawable.ic_repeat_white__on_24dp);
                break;
            case 2:
                ImageView_repeat.setImageResource(R.drawable.ic_repeat_one_white_24dp);
                break;
        }
    }

    private void SaveRepeatMode(String repeatMode) {
        // Stored as a string under "repeat" in the private "repeat_Setting" file. apply() writes
        // to disk asynchronously.
        SharedPreferences sp1 = getSharedPreferences("repeat_Setting", MODE_PRIVATE);
        SharedPreferences.Editor ed1 = sp1.edit();
        ed1.putString("repeat", repeatMode);
        ed1.apply();
    }

    private String LoadRepeatSetting() {

        // Returns DEFAULT_REPEAT when the key has never been saved.
        SharedPreferences sp1 = getSharedPreferences("repeat_Setting", MODE_PRIVATE);
        return sp1.getString("repeat", DEFAULT_REPEAT);

    }


    private void getCurrentVolume() {

        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float CurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);


        int Progress = (int) ((CurrentVolume / maxVolume) * 100);
        Log.i("volume", Progress + " " + CurrentVolume + " " + maxVolume);
    }

    /**
     * Blurs a bitmap on a background thread and crossfades the result into the background view on
     * the main thread.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedBitmap) {
            Drawable drawable = null;
            try {
                // The first bitmap passed to execute is blurred with parameter 6 through Utils.
                // Any exception leaves the drawable null, so onPostExecute changes nothing.
                drawable = Utils.createBlurredImageFromBitmap(loadedBitmap[0], mContext, 6);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // When the previous run left a TransitionDrawable, only its final layer is kept.
                // Each call crossfades from that image to the new blur over 1000 ms.
                if (mBlurredArt.getDrawable() != null) {
                    Drawable current = mBlurredArt.getDrawable();
                    if (current instanceof TransitionDrawable) {
                        TransitionDrawable prev = (TransitionDrawable) current;
                        current = prev.getDrawable(prev.getNumberOfLayers() - 1);
                    }

                    TransitionDrawable td = new TransitionDrawable(
                            new Drawable[]{current, result});
                    mBlurredArt.setImageDrawable(td);

                    td.startTransition(1000);
                } else {
                    // On the first image there is nothing to fade from, so the blur is set
                    // directly.
                    mBlurredArt.setImageDrawable(result);
                }

            }

        }
    }
}
