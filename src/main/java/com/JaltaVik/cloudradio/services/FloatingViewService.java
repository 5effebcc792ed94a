/*
 * Runs a foreground service that draws a draggable round "chat head" over other apps, with a fan
 * of option buttons (expand, lyrics, record, favourites, exit), a drop zone at the bottom and a
 * marker window at the top. onCreate posts the notification, adds all three overlay windows
 * through the WindowManager, wires the option buttons and the touch handler, then shows the menu
 * and hides it again after 3 seconds. Each later start command refreshes the head image and
 * caption from intent extras and from static fields of PlayerService and ChromeCastService. A
 * "stop" extra, or dropping the head on the bottom zone, leads to removeView, which detaches the
 * windows and stops the service. mContext is only assigned in onStartCommand, so the cast check
 * and the lyrics button rely on at least one start command having run.
 */
package com.JaltaVik.cloudradio.services;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.JaltaVik.cloudradio.Activities.NetWebView;
import com.JaltaVik.cloudradio.Activities.StationListenActivity;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.IPlayerServiceUtil;
import com.JaltaVik.cloudradio.util.NotificationIds;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.cast.framework.CastContext;

public class FloatingViewService extends Service {

    private final String PRIMARY_CHANNEL = "CHANNEL_FLOATING_ICON";         // The id of the channel
    private final String PRIMARY_CHANNEL_NAME = "FLOATING_ICON";         // The name of the channel
    private final int NOTIFICATION_ID = NotificationIds.NOTIFICATION_FLOATING_SERVICE;    // The id of the notification
    /**
     * Built once in showNotification and kept, so the same Notification object backs the
     * foreground state.
     */
    NotificationCompat.Builder mBuilder;
    Notification notification;
    /**
     * Assigned in showNotification and used by removeView to cancel the notification; it stays
     * null if showNotification has not run.
     */
    NotificationManager mNotificationManager;

    /**
     * chatheadImg is the round image inside the draggable window; removeImg is the target inside
     * the bottom drop-zone window and is only shown while the head is being dragged.
     */
    private ImageView chatheadImg, removeImg;
    private TextView txt1;
    String ArtCoverUrl, trackName;
    private WindowManager mWindowManager;
    /**
     * mImgFloatingView is the draggable window holding the head, caption and option rows;
     * lyrics_floating_icon is the separate top-centre window.
     */
    private LinearLayout mImgFloatingView, txt_linearlayout, txtView, lyrics_floating_icon;
    private RelativeLayout removeView;
    /**
     * Row containers for the option buttons; ShowIconFloating and HideIconFloating fade these in
     * and out one after another.
     */
    LinearLayout LinearLayout_Floating_option_lyrics, LinearLayout_Floating_option_expand, LinearLayout_Floating_option_record, LinearLayout_Floating_option_fav, LinearLayout_Floating_option_exit;
    ImageView Floating_option_lyrics, Floating_option_expand, Floating_option_record, Floating_option_fav, Floating_option_exit;
    private Context mContext;
    ImageView imageView_lyrics_icon;
    ObjectAnimator anim_flipping;
    private TextView textView_dragit_here;

    /**
     * Stored value that means the zombie setting is off; LoadZombieSetting also uses it as the
     * default when nothing is saved.
     */
    public static final String DefaultZombie = "0";
    /**
     * artCover is cleared at the start of each start command and refilled only from the cover
     * extras; bitmap_logo holds the station logo once Glide delivers it.
     */
    Bitmap artCover, bitmap_logo;
    Station StationListenInfo;
    /**
     * Static, so it survives re-creation of the service while the process lives; counts releases
     * of the head while the menu is closed and triggers the long-press hint on the fifth.
     */
    static int MessageForFullMenu = 0;

    /**
     * Set true in onCreate once the windows are added and false in removeView; onStartCommand
     * re-adds all three windows whenever it is false.
     */
    private boolean mIsFloatingViewAttached = false;
    /**
     * Set by the long-press runnable and cleared once the finger moves more than 10 px; the next
     * touch-down uses it to close a menu that a long press left open.
     */
    boolean isLongClick = false;
    /**
     * Tracks whether the option rows are shown; the long-press runnable toggles the menu based on
     * it.
     */
    boolean FltoatingMenuOpened = false;
    /**
     * Static flag other classes can read: set true on each start command and false in removeView.
     */
    public static boolean isServiceRunning=false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //true when the zombie setting is enabled
    private boolean LoadZombieSetting() {
        // Any saved value other than "0" counts as enabled; for example "1" returns true, and a
        // missing key falls back to "0" and returns false.
        SharedPreferences sharedPref = getSharedPreferences("Zombie_Setting", Context.MODE_PRIVATE);
        String txt = sharedPref.getString("isZombieEnabled", DefaultZombie);
        Log.i("Load", txt);
        return !txt.equals(DefaultZombie);
    }

    /**
     * Produces a copy of the bitmap masked to the largest oval that fits its bounds; a square
     * input gives a circle, a non-square one gives an ellipse.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        try {
            // ARGB_8888 is needed so the corners outside the oval can be fully transparent.
            final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(output);

            final int color = Color.RED;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);


            paint.setAntiAlias(true);
            // Clears the new canvas to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The oval is only a mask: its red colour never shows, because the SRC_IN step below
            // keeps the source bitmap's colours wherever this oval has alpha.
            canvas.drawOval(rectF, paint);


            // SRC_IN keeps the bitmap's pixels only where the oval was painted, so everything
            // outside the oval stays transparent.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True only when a cast session exists and it has a remote media client; if the CastContext
     * cannot be obtained, the exception is logged and false is returned.
     */
    public boolean CheckChromeCastConnected() {
        try {
            // Calls getCurrentCastSession twice; the first check keeps the second call from
            // dereferencing a null session.
            return (CastContext.getSharedInstance(mContext).getSessionManager().getCurrentCastSession() != null && CastContext.getSharedInstance(mContext).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        try {
            // Shows the player's current station logo right away, before any extras are read,
            // whenever PlayerService already has both a station and a logo.
            if (PlayerService.StationListenInfo != null && PlayerService.BitmapLogo != null) {
                chatheadImg.setImageBitmap(getCircleBitmap(PlayerService.BitmapLogo));
            }

            // Clears any cover from an earlier command, so only this command's cover extras can
            // set one.
            artCover = null;
            mContext = getApplicationContext();
            isServiceRunning=true;



            // After removeView the windows are detached but the views keep their layout params, so
            // they can be added again with the same placement; this runs before the stop check, so
            // a stop command re-adds and then removes them.
            if (!mIsFloatingViewAttached) {
                mWindowManager.addView(mImgFloatingView, mImgFloatingView.getLayoutParams());
                mWindowManager.addView(removeView, removeView.getLayoutParams());
                mWindowManager.addView(lyrics_floating_icon, lyrics_floating_icon.getLayoutParams());

            }

            if (intent.hasExtra("stop")) {
                final String extra_state = intent.getStringExtra("stop");

                // Only the value "1" removes the overlay; any other value of "stop" does nothing
                // and also skips all the update logic in the else branch.
                if (extra_state.equals("1")) {
                    removeView();
                }

            } else {


                if (intent.hasExtra("StationListenInfo")) {
                    try {
                        Log.i("StationListenInfo", "StationListenInfo");
                        //station info vars
                        StationListenInfo = intent.getParcelableExtra("StationListenInfo");
                        // The station name becomes the caption straight away; a "trackname" extra
                        // in the same intent replaces it further down.
                        trackName = StationListenInfo.name;
                        txt1.setText(trackName);

                        // The logo is loaded at 250x250 in the background. The bundled drawable
                        // shows until it arrives, and after any failure in this block.
                        bitmap_logo = null;
                        Glide.with(this).asBitmap().load(StationListenInfo.logo).into(new SimpleTarget<Bitmap>(250, 250) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                bitmap_logo = resource;
                                // Applied only if neither a cover from this command nor a player
                                // logo is available, so a late station logo does not overwrite a
                                // higher-priority image.
                                if (artCover == null && PlayerService.BitmapLogo == null) {
                                    chatheadImg.setImageBitmap(getCircleBitmap(resource));
                                }
                            }
                        });


                        // The Glide request usually completes after this line, so bitmap_logo is
                        // normally still null here and the bundled drawable is shown; the else
                        // branch runs only if onResourceReady already fired during into().
                        if (bitmap_logo == null) {
                            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.adele);
                            chatheadImg.setImageBitmap(getCircleBitmap(icon));

                        } else {
                            // When both exist, the player's logo takes priority over the logo just
                            // loaded.
                            if (StationListenInfo != null && PlayerService.BitmapLogo != null) {

                                chatheadImg.setImageBitmap(getCircleBitmap(PlayerService.BitmapLogo));

                            } else {
                                chatheadImg.setImageBitmap(getCircleBitmap(bitmap_logo));

                            }

                        }

                    } catch (Exception ee) {
                        // Any failure while reading the station or starting the load falls back to
                        // the bundled drawable.
                        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.adele);
                        chatheadImg.setImageBitmap(getCircleBitmap(icon));

                    }
                }


                if (intent.hasExtra("trackname")) {
                    trackName = intent.getStringExtra("trackname");
                }


                // The extra acts only as a trigger: the cover itself comes from static fields, and
                // the player's cover is checked second, so it wins over the cast cover when both
                // are set.
                if (intent.hasExtra("artCover")) {
                    if (CheckChromeCastConnected()) {
                        artCover = ChromeCastService.AlbumCover;
                    }
                    if (PlayerService.ArtCover != null) {
                        artCover = PlayerService.ArtCover;
                    }

                }


                // Same cover choice as for "artCover"; the URL string is kept in ArtCoverUrl as
                // well.
                if (intent.hasExtra("ArtCoverUrl")) {
                    if (CheckChromeCastConnected()) {
                        artCover = ChromeCastService.AlbumCover;
                    }
                    if (PlayerService.ArtCover != null) {
                        artCover = PlayerService.ArtCover;
                    }
                    ArtCoverUrl = intent.getStringExtra("ArtCoverUrl");

                }


                // Image priority for the head: a cover from this command, otherwise the player's
                // station logo; if neither exists the image set earlier stays.
                if (artCover != null) {
                    chatheadImg.setImageBitmap(getCircleBitmap(artCover));


                } else {
                    if (PlayerService.StationListenInfo != null && PlayerService.BitmapLogo != null) {
                        chatheadImg.setImageBitmap(getCircleBitmap(PlayerService.BitmapLogo));

                    }

                }


                if (trackName != null) {
                    txt1.setText(trackName);
                }

                // The caption is shown for 5 seconds; every start command posts its own clear, so
                // an earlier clear can blank a caption set by a later command.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        txt1.setText("");
                    }
                }, 5000);

                Log.i("onStartCommand", "ACTION_START: " + trackName);

            }
        } catch (Exception ee) {

        }

        // The restart mode is whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Toggles recording on the player and sets the record icon to match; with no player it only
     * closes the menu. The menu is closed in every case.
     */
    private void Recording(){
        if (PlayerService.radioPlayer == null) {
            HideIconFloating();
            return;
        }
        if (! PlayerService.radioPlayer.isRecording()){
            IPlayerServiceUtil.startRecording();
            // f_record marks active recording and f_record_off marks it stopped; ShowIconFloating
            // uses the same pairing.
            Floating_option_record.setImageDrawable(getResources().getDrawable(R.drawable.f_record));
            Toast.makeText(getApplicationContext(),R.string.floating_icon_start_record, Toast.LENGTH_LONG).show();
        }else{
            IPlayerServiceUtil.stopRecording();
            Floating_option_record.setImageDrawable(getResources().getDrawable(R.drawable.f_record_off));

            Toast.makeText(getApplicationContext(),R.string.floating_icon_stop_record, Toast.LENGTH_LONG).show();
        }

        HideIconFloating();
    }

    /**
     * Opens the option menu: records the state, sets the record icon, and fades the rows in 250 ms
     * apart from expand to exit, so the last fade ends 2250 ms after the call.
     */
    private void ShowIconFloating() {
        FltoatingMenuOpened = true;

        if (PlayerService.radioPlayer != null) {
            if (PlayerService.radioPlayer.isRecording()) {
                Floating_option_record.setImageDrawable(getResources().getDrawable(R.drawable.f_record));
            } else {
                Floating_option_record.setImageDrawable(getResources().getDrawable(R.drawable.f_record_off));
            }

        } else {
            // With no player the icon shows the recording state, which matches neither a running
            // nor a stopped recorder.
            Floating_option_record.setImageDrawable(getResources().getDrawable(R.drawable.f_record));

        }
        VisibleViewAfterAnimation(LinearLayout_Floating_option_expand, 250);
        VisibleViewAfterAnimation(LinearLayout_Floating_option_lyrics, 500);
        VisibleViewAfterAnimation(LinearLayout_Floating_option_record, 750);
        VisibleViewAfterAnimation(LinearLayout_Floating_option_fav, 1000);
        VisibleViewAfterAnimation(LinearLayout_Floating_option_exit, 1250);


        // Shows the caption while the menu is open; HideIconFloating clears it again.
        if (trackName != null) {
            txt1.setText(trackName);
        }
    }

    /**
     * Fades a view to transparent over 1 second after the given delay, then sets it to GONE so the
     * hidden row no longer takes layout space or receives taps.
     */
    private void GoneViewAfterAnimation(final View view, long delay) {
        view.animate().alpha(0f).setDuration(1000).setStartDelay(delay).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        // Clears the listeners from the finished Animator.
                        animation.removeAllListeners();
                    }


                });

    }

    /**
     * Makes the view visible at alpha 0 first so the fade always starts from fully transparent,
     * even if the view was half faded.
     */
    private void VisibleViewAfterAnimation(final View view, long delay) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);

        view.animate().alpha(1f).setDuration(1000).setStartDelay(delay).
                setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.VISIBLE);
                        animation.removeAllListeners();
                    }


                });

    }

    /**
     * Closes the menu in the reverse order of ShowIconFloating, exit first and expand last, each
     * fade 250 ms after the previous one; the flag is cleared immediately, before any fade has
     * finished.
     */
    private void HideIconFloating() {


        FltoatingMenuOpened = false;
        GoneViewAfterAnimation(LinearLayout_Floating_option_exit, 250);
        GoneViewAfterAnimation(LinearLayout_Floating_option_fav, 500);
        GoneViewAfterAnimation(LinearLayout_Floating_option_record, 750);
        GoneViewAfterAnimation(LinearLayout_Floating_option_lyrics, 1000);
        GoneViewAfterAnimation(LinearLayout_Floating_option_expand, 1250);
        if (trackName != null) {
            txt1.setText("");
        }



    }


    /**
     * Opens the station screen for the station from the last start command; StationListenInfo is
     * null if no command carried one.
     */
    private void ExpandActivity() {

        // NEW_TASK is required to start an activity from a Service context; CLEAR_TOP reuses an
        // existing instance of the station screen on the task stack.
        Intent intent = new Intent(getBaseContext(), StationListenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("StationListenInfo", StationListenInfo);
        startActivity(intent);
    }

    /**
     * Puts the service in the foreground with a low-importance notification that opens the
     * stations list when tapped; onCreate calls it before any window is added.
     */
    private void showNotification() {
        PendingIntent notificationPendingIntent;
        Intent intent = new Intent(getBaseContext(), TabStationsActivityV2.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means any matching pending intent created
        // earlier is updated instead of duplicated.
        notificationPendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from Android 8 (O); creating a channel that already
        // exists with the same id is harmless.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL, PRIMARY_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        mBuilder = new NotificationCompat.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getResources().getString(R.string.app_name)) //set the title on the notification
                .setContentText(getString(R.string.show_floating_icon)) //set the sub title on the notification
                .setContentIntent(notificationPendingIntent)
                .setWhen(0)
                .setOnlyAlertOnce(true);

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = mBuilder.build();
        startForeground(NOTIFICATION_ID, notification);


    }



    /**
     * Saves the floating-icon preference; apply writes it to disk in the background without
     * blocking the caller.
     */
    private void SharedPrefUpdate(String content) {
        SharedPreferences.Editor editor = getSharedPreferences("Setting_floating_icon", MODE_PRIVATE).edit();
        editor.putString("isFloatingEnabled", content);
        editor.apply();
    }

    /**
     * Sends the service a start command with stop set to "1" and saves the floating icon as
     * disabled ("0").
     */
    private void ShowAlertDialog() {

        Intent intent = new Intent(getApplicationContext(), FloatingViewService.class);
        intent.putExtra("stop", "1");

        startService(intent);
        SharedPrefUpdate("0");

    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Goes first so the service is in the foreground before the overlay windows are created.
        showNotification();

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService

                (Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because the view becomes the root of its own window.
        removeView = (RelativeLayout) inflater.inflate(R.layout.remove, null);
        WindowManager.LayoutParams paramRemove;


        // Below Android 8 overlays use TYPE_PHONE; from Android 8 the platform accepts only
        // TYPE_APPLICATION_OVERLAY for app overlays. FLAG_NOT_FOCUSABLE lets key input keep going
        // to the app underneath.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            paramRemove = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        } else {
            paramRemove = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        }

        // The drop zone sits at the bottom centre of the screen; its image stays hidden until a
        // drag starts.
        paramRemove.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        removeImg = (ImageView) removeView.findViewById(R.id.remove_img);
        removeImg.setVisibility(View.GONE);
        mWindowManager.addView(removeView, paramRemove);


        lyrics_floating_icon = (LinearLayout) inflater.inflate(R.layout.lyrics_floating_icon, null);

        WindowManager.LayoutParams params_lyrics;


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params_lyrics = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        } else {

            //Tipo janela do sistema
            params_lyrics = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        }

        // The marker window sits at the top centre, and both of its children start hidden.
        params_lyrics.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        imageView_lyrics_icon = lyrics_floating_icon.findViewById(R.id.imageView_lyrics_icon);
        textView_dragit_here = lyrics_floating_icon.findViewById(R.id.textView_dragit_here);

        textView_dragit_here.setVisibility(View.GONE);
        imageView_lyrics_icon.setVisibility(View.GONE);

        mWindowManager.addView(lyrics_floating_icon, params_lyrics);

        // Set once the first two windows are added; the head window follows a few lines later
        // within the same call.
        mIsFloatingViewAttached = true;


        mImgFloatingView = (LinearLayout) inflater.inflate(R.layout.floatingicon, null);
        LinearLayout_Floating_option_lyrics = mImgFloatingView.findViewById(R.id.LinearLayout_Floating_option_lyrics);
        LinearLayout_Floating_option_expand = mImgFloatingView.findViewById(R.id.LinearLayout_Floating_option_expand);
        LinearLayout_Floating_option_record = mImgFloatingView.findViewById(R.id.LinearLayout_Floating_option_record);
        LinearLayout_Floating_option_fav = mImgFloatingView.findViewById(R.id.LinearLayout_Floating_option_fav);
        LinearLayout_Floating_option_exit = mImgFloatingView.findViewById(R.id.LinearLayout_Floating_option_exit);

        Floating_option_lyrics = mImgFloatingView.findViewById(R.id.Floating_option_lyrics);
        Floating_option_expand = mImgFloatingView.findViewById(R.id.Floating_option_expand);
        Floating_option_record = mImgFloatingView.findViewById(R.id.Floating_option_record);
        Floating_option_fav = mImgFloatingView.findViewById(R.id.Floating_option_fav);
        Floating_option_exit = mImgFloatingView.findViewById(R.id.Floating_option_exit);

        txt1 = mImgFloatingView.findViewById(R.id.txt1);

        chatheadImg = mImgFloatingView.findViewById(R.id.chatheadImg);
        // The bundled drawable is the default head image until a start command supplies a logo or
        // cover.
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.adele);
        chatheadImg.setImageBitmap(getCircleBitmap(icon));

        WindowManager.LayoutParams params;
        WindowManager.LayoutParams paramsCenter;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        } else {

            //Tipo janela do sistema
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            paramsCenter = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        } else {

            //Tipo janela do sistema
            paramsCenter = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

        }
        paramsCenter.gravity = Gravity.CENTER;


        // TOP|LEFT makes params.x and params.y offsets from the top-left corner, which the drag
        // code below changes directly.
        params.gravity = Gravity.TOP | Gravity.LEFT;


        mWindowManager.addView(mImgFloatingView, params);
        // Read once here, so the edge snapping in the touch handler keeps using these values even
        // if the display size changes later.
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        Log.i("ACTION_MOVE", "ACTION_MOVE: SCREEN -> " + screenHeight + " " + screenWidth);


        Floating_option_lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the web view with the track name only when Database.CompleteTrackInfo
                // accepts it; otherwise a toast shows the message followed by the track name,
                // which may print "null" if no name was set.
                if (Database.CompleteTrackInfo(trackName)) {
                    Intent googleIntent = new Intent(mContext, NetWebView.class);
                    googleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    googleIntent.putExtra("lyrics", trackName);
                    mContext.startActivity(googleIntent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.floating_icon_no_lyrics) + trackName, Toast.LENGTH_LONG).show();

                }

            }
        });

        Floating_option_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              Recording();
            }
        });

        Floating_option_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandActivity();
            }
        });

        Floating_option_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stations list and then closes the menu.
                Intent intent = new Intent(getBaseContext(), TabStationsActivityV2.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                HideIconFloating();
            }
        });




        Floating_option_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends PlayerService a start command with this action string; the overlay itself
                // is not removed here.
                Intent myService = new Intent(getApplicationContext(), PlayerService.class);
                myService.setAction("com.msoft.cloudradio.player.ACTION_RELESE");
                startService(myService);
            }
        });

        // Shows the menu at creation and closes it 3 seconds later, before the last show fade
        // (which ends at 2250 ms) has much lead time left.
        ShowIconFloating();

        Runnable myRunnable = new Runnable() {
            public void run() {
                HideIconFloating();
            }
        };

        Handler myHandler = new Handler();
        myHandler.postDelayed(myRunnable, 3000);





        mImgFloatingView.setOnTouchListener(new View.OnTouchListener() {
            // initialX/initialY hold the window position and initialTouchX/initialTouchY the raw
            // finger position at touch-down; moves are applied as offsets from these.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            // Set when the finger travels more than 10 px during a touch, cleared on release.
            private boolean IhaveMoved = false;

            final Handler handler = new Handler();
            float parentCenterX = paramsCenter.x;
            float parentCenterY = paramsCenter.y;

            // Runs 200 ms after touch-down unless a move or release cancels it, and toggles the
            // option menu.
            Runnable mLongPressed = new Runnable() {
                public void run() {

                    Log.i("LONGPRESS", "Long press! " + parentCenterX + " " + parentCenterY);
                    isLongClick = true;
                    if (!FltoatingMenuOpened) {
                        ShowIconFloating();
                    } else {
                        HideIconFloating();

                    }


                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // The head's screen position is clamped to x >= 0 and y >= 50 before the distance
                // checks; for example a head at (-20, 30) is measured as if at (0, 50).
                int[] imgFloati_location = new int[2];
                mImgFloatingView.getLocationOnScreen(imgFloati_location);

                if (imgFloati_location[0] < 0) {
                    imgFloati_location[0] = 0;
                }
                if (imgFloati_location[1] < 50) {
                    imgFloati_location[1] = 50;
                }

                int imgFloati_X = imgFloati_location[0], imgFloati_Y = imgFloati_location[1];
                Log.i("mImgFloati ACTION_MOVE", "ACTION_MOVE: " + imgFloati_X + " " + imgFloati_Y);


                int remove_location[] = new int[2];
                removeImg.getLocationOnScreen(remove_location);
                int remove_x = remove_location[0];
                int remove_y = remove_location[1];


                int lyrics_location[] = new int[2];
                imageView_lyrics_icon.getLocationOnScreen(lyrics_location);
                int lyrics_x = lyrics_location[0];
                int lyrics_y = lyrics_location[1];
                Log.i("mImgFloati ACTION_MOVE", "ACTION_MOVE:(lyrics_floating_icon) " + lyrics_x + " " + lyrics_y);


                double D_lyrics_icon = Math.pow(lyrics_x - imgFloati_X, 2);
                double D_lyrics_icon_y = Math.pow(lyrics_y - imgFloati_Y, 2);
                Log.i("mImgFloati ACTION_MOVE", "ACTION_MOVE:(D_lyrics_icon) " + D_lyrics_icon + " " + D_lyrics_icon_y);


                // Squared x and y distances between the head and the drop-zone image, both taken
                // from positions at the start of this event.
                double D_remove = Math.pow(imgFloati_X - remove_x, 2);
                double D_remove_y = Math.pow(imgFloati_Y - remove_y, 2);

                switch (event.getAction()) {


                    case MotionEvent.ACTION_DOWN:

                        // If an earlier long press set the flag and it was not cleared, the menu
                        // is closed and any pending long press is dropped before a new one is
                        // scheduled.
                        if (isLongClick) {
                            HideIconFloating();
                            mWindowManager.updateViewLayout(mImgFloatingView, params);
                            handler.removeCallbacks(mLongPressed);

                        }
                        Log.i("LONGPRESS", "Long press STARTED!");

                        handler.postDelayed(mLongPressed, 200);
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();

                        initialTouchY = event.getRawY();
                        Log.i("ACTION_DOWN", "ACTION_DOWN " + initialTouchX + " " + initialTouchY);

                        // Returning true on touch-down is what makes the window receive the
                        // following move and up events.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Every fifth release with the menu closed shows a hint about
                        // long-pressing, then the counter starts over.
                        if (!FltoatingMenuOpened) {
                            MessageForFullMenu++;
                        }
                        if (!FltoatingMenuOpened && MessageForFullMenu >= 5) {
                            Toast.makeText(getApplicationContext(), R.string.floating_icon_long_press_show_menu, Toast.LENGTH_LONG).show();
                            MessageForFullMenu = 0;

                        }


                        // A long press followed by a drag closes the menu the long press opened.
                        if (isLongClick && IhaveMoved) {
                            isLongClick = false;
                            HideIconFloating();
                        }
                        IhaveMoved = false;
                        Log.i("LONGPRESS", "LONGPRESS -> ENDED UP");


                        // Releasing before 200 ms cancels the long press, so a short tap never
                        // toggles the menu.
                        handler.removeCallbacks(mLongPressed);
                        if (trackName != null && !FltoatingMenuOpened) {
                            txt1.setText("");
                        }

                        Log.i("ACTION_UP", "ACTION_UP");

                        // Dropping within 100 px of the drop-zone image removes the overlay; for
                        // example a head at (500, 1700) and target at (540, 1750) gives sqrt(1600
                        // + 2500) ≈ 64, which is inside the zone.
                        if (Math.sqrt(D_remove + D_remove_y) < 100) {
                            //set in same position of remove_icon
                            params.x = remove_x;
                            params.y = remove_y;
                            Log.i("mImgFloati ACTION_MOVE", "ACTION_MOVE: REMOVE ZONE -> " + Math.sqrt(D_remove + D_remove_y));

                            mWindowManager.updateViewLayout(mImgFloatingView, params);

                            // Saves the floating icon as disabled and queues a stop command, then
                            // removes the windows and stops the service right away.
                            ShowAlertDialog();
                            removeView();
                        } else {
                            removeImg.setVisibility(View.GONE);

                        }

                        Log.i("Lyrics ACTION_MOVE", "ACTION_MOVE: Lyrics ZONE ++> " + Math.sqrt(D_lyrics_icon + D_lyrics_icon_y));
                        imageView_lyrics_icon.setVisibility(View.GONE);

                        //check screen collisions
                        if (params.x < 0 ||
                                params.y < 50 ||
                                params.x > (screenWidth - 150) ||
                                params.y > (screenHeight - 150)

                        ) {
                            params.x = 0;
                            params.y = params.y < 50 || params.y > (screenHeight - 150) ? 50 : params.y;
                            Log.i("Lyrics ACTION_MOVE", "ACTION_MOVE: Lyrics ZONE -> " + Math.sqrt(D_lyrics_icon + D_lyrics_icon_y));
                            mWindowManager.updateViewLayout(mImgFloatingView, params);
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:

                        removeImg.setVisibility(View.VISIBLE);
                        // The window follows the finger by the raw offset since touch-down; for
                        // example, down at (300, 400) with the window at (20, 100), then a move to
                        // (350, 460), places it at (70, 160).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);

                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        mWindowManager.updateViewLayout(mImgFloatingView, params);


                        // Distance from the touch-down point; above 10 px the gesture counts as a
                        // drag. A move to (307, 408) from (300, 400) gives sqrt(49 + 64) ≈ 10.6,
                        // which cancels the long press, while (306, 408) gives exactly 10 and does
                        // not.
                        double distance = Math.sqrt(Math.pow((event.getRawX() - initialTouchX), 2) +
                                Math.pow((event.getRawY() - initialTouchY), 2));

                        Log.i("ACTION_UP", "ACTION_UP " + initialTouchX + " " + initialTouchY);
                        if (distance > 10) {
                            isLongClick = false;
                            IhaveMoved = true;

                            handler.removeCallbacks(mLongPressed);
                            Log.i("LONGPRESS", "LONGPRESS -> ENDED");
                        }

                        return true;
                }
                return false;
            }
        });
    }



    /**
     * Detaches the three overlay windows, stops the service, resets the running and attached
     * flags, and cancels the notification; the window removal is skipped when the head view or
     * WindowManager is missing.
     */
    public void removeView() {
        if (mImgFloatingView != null && mWindowManager != null) {
            mWindowManager.removeView(mImgFloatingView);
            mWindowManager.removeView(removeView);
            mWindowManager.removeView(lyrics_floating_icon);


        }

        // stopSelf only asks the system to stop the service, so the lines after it still run in
        // this call.
        stopSelf();
        isServiceRunning = false;
        mIsFloatingViewAttached = false;

        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }

        // false keeps the notification when leaving the foreground state; the cancel above is what
        // removes it.
        stopForeground(false);
    }



}
