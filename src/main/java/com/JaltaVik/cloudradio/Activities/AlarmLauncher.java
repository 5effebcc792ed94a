/*
 * Full-screen alarm screen. It wakes the device, shows itself over the lock screen and displays
 * the alarm's name, its logo, a blurred copy of the logo as background and a ticking clock. Snooze
 * and stop taps are sent to AlarmClockService as start-service extras. Updates come back from the
 * service as "AlarmInfo" broadcasts to the inner receiver: replay the bundled sound, show play
 * time or snooze text, or shut the screen down. The static flags stopped, Snoozing and
 * ActivityAlive are shared between the UI thread and the worker threads that update the clock and
 * raise the volume, and they are what stop those loops.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.AlarmClockConfig;
import com.JaltaVik.cloudradio.services.AlarmClockService;
import com.JaltaVik.cloudradio.util.Database;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * Lock-screen alarm activity; its static fields are read across instances and threads, so their
 * values outlive a single screen.
 */
public class AlarmLauncher extends Activity {
    private static final String TAG = "AlarmLauncher:";
    private final String PRIMARY_CHANNEL = "CHANNEL_ALARM";
    private final String PRIMARY_CHANNEL_NAME = "ALARM";
    private Context context;
    /**
     * Alarm row to show; -1 means none has been received yet, and the value persists between
     * launches because it is static.
     */
    public static int alarm_id = -1;
    /**
     * True while the screen is in the foreground; TimeUpdateThread loops only while it is set, and
     * onPause clears it.
     */
    public static boolean ActivityAlive = false;
    private ImageView ImageView_logo;
    private LinearLayout LinearLayoutLauncher;
    private TextView Textview_currtime, TextView_station_name, TextView_snooze, TextView_stop, TextView_totaltime;
    /**
     * Timer runs TimeUpdateThread; threadBlur runs the three-pass logo blur off the main thread.
     */
    Thread Timer, threadBlur = null;
    private AudioManager am;
    /**
     * Set by SnoozingStart; the volume ramp in AutoAudioInc exits on its next check once this is
     * true.
     */
    public static boolean Snoozing = false;
    private MyAlarmReceiver myalarmReceiver;
    /**
     * Player for the bundled alarm sound; StopDefaultRingTone releases it and sets it to null, so
     * null means nothing is playing.
     */
    public MediaPlayer alarm_mp3;
    private AlarmClockConfig alarmClockConfig;
    private KeyguardManager keyguardManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;
    static final String MY_ALARM_ACTION = "AlarmInfo";
    private ImageView imageView_close;
    /**
     * Once set by StopAlarm or ShutDownAlarm, PlayDefaultRingTone refuses to start a player and
     * the volume ramp loop ends.
     */
    public static boolean stopped;

    private void StartSnooz() {
        Calendar cl_now = Calendar.getInstance();
        cl_now.add(Calendar.MINUTE, 1);
        Integer inc_m = cl_now.get(Calendar.MINUTE);
        int inc_h = cl_now.get(Calendar.HOUR_OF_DAY);

        //Create Background Alarm
        Database.SetAlarmForAlarm(getApplicationContext(), cl_now.get(Calendar.YEAR), cl_now.get(Calendar.MONTH),
                cl_now.get(Calendar.DAY_OF_MONTH),
                cl_now.get(Calendar.HOUR_OF_DAY), cl_now.get(Calendar.MINUTE), 2147483646);
        String strMinutes = Database.AddZero(inc_m), strhours = Database.AddZero(inc_h);
        TextView_snooze.setText("Alarm @ " + strhours + ":" + strMinutes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature inside it throws once
        // content has been set.
        WakeMeAndUnlockME();

        // From API 27 the activity-level setShowWhenLocked and setTurnScreenOn calls are used in
        // addition to the same window flags that older releases rely on alone.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        setContentView(R.layout.activity_alarm_launcher);

        context = AlarmLauncher.this;
        // An id below 1 in the intent closes the screen at once. When the extra is absent, the
        // static alarm_id from an earlier launch is reused.
        if (getIntent().hasExtra("alarm_id")) {
            alarm_id = getIntent().getIntExtra("alarm_id", -1);
            Log.i("onCreate", alarm_id + "");
            if (alarm_id < 1) {
                AlarmLauncher.this.finish();
                return;
            }
        }
        // The null guard, repeated in onResume, keeps the receiver registered only once per
        // instance; onDestroy unregisters it.
        if (myalarmReceiver == null) {
            myalarmReceiver = new AlarmLauncher.MyAlarmReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MY_ALARM_ACTION);
            this.registerReceiver(myalarmReceiver, filter);
            ActivityAlive = true;
        }

        am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        ImageView_logo = (ImageView) findViewById(R.id.ImageView_logo);
        Textview_currtime = (TextView) findViewById(R.id.Textview_currtime);
        TextView_station_name = (TextView) findViewById(R.id.TextView_station_name);
        TextView_snooze = (TextView) findViewById(R.id.TextView_snooze);
        TextView_stop = (TextView) findViewById(R.id.TextView_stop);
        TextView_totaltime = (TextView) findViewById(R.id.TextView_totaltime);
        LinearLayoutLauncher = (LinearLayout) findViewById(R.id.LinearLayoutLauncher);

        // Name and logo URL below are read from this config, so it must be loaded before the views
        // are filled.
        alarmClockConfig = Database.getAlarmById(context, alarm_id);

        TextView_station_name.setText(alarmClockConfig.name);
        TextView_snooze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Stop Default RingTone
                StopDefaultRingTone();
                // Snooze path: stop the local sound first, tell the service to snooze, then
                // disable the button and reset the volume to half of the maximum.
                Intent alarmIntent = new Intent(getApplicationContext(), AlarmClockService.class);
                alarmIntent.putExtra("snooze", "1");
                startService(alarmIntent);
                SnoozingStart();
                DefaultAudioSetting();
            }
        });
        TextView_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StopAlarm();
            }
        });

        // Glide decodes the logo at 250x250 on its own threads and delivers the bitmap to
        // onResourceReady on the main thread, where it is shown and handed to the blur thread.
        Glide
                .with(context)
                .asBitmap()
                .load(alarmClockConfig.logo_url)
                .into(new SimpleTarget<Bitmap>(250, 250) {
                    @Override
                    public void onResourceReady(final Bitmap logoRadio, Transition<? super Bitmap> transition) {
                        // ScriptIntrinsicBlur needs API 17; this check is stricter, so on API 17
                        // and below only the plain logo is shown.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            LoadBlur(logoRadio);
                        }
                        ImageView_logo.setImageBitmap(logoRadio);
                    }
                });
        ActivityAlive = true;
        // A new clock thread is started only when none exists or the previous one has ended, so at
        // most one runs for this instance.
        if (Timer == null || (Timer != null && !Timer.isAlive())) {
            Timer = new Thread(new Runnable() {
                @Override
                public void run() {
                    AlarmLauncher.this.TimeUpdateThread();
                }
            });
            Timer.start();
        }
        Notify();
    }

    /**
     * Shutdown requested by the service: silence the local sound, restore half volume, mark
     * stopped so worker loops exit, then close.
     */
    private void ShutDownAlarm() {
        StopDefaultRingTone();
        DefaultAudioSetting();
        stopped = true;
        AlarmLauncher.this.finish();
    }

    private void Notify() {
    }

    /**
     * User stop: the service gets the "stop" extra, and the volume is reset before the player is
     * released. stopped is set before finish so the ramp thread and any later replay broadcast see
     * it.
     */
    private void StopAlarm() {
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmClockService.class);
        alarmIntent.putExtra("stop", "2");
        startService(alarmIntent);
        DefaultAudioSetting();
        stopped = true;
        StopDefaultRingTone();

        AlarmLauncher.this.finish();
    }

    private void StopAlarmIfOnce() {
        AlarmClockConfig alarmClockConfig = LoadAlarmSetting();
        Log.i(TAG, "StopAlarmIfOnce " +
                ((alarmClockConfig != null) + " " +
                        (alarmClockConfig.enabled == 1) + " " +
                        (alarmClockConfig.Repeat_alarm.equals(""))));
        if ((alarmClockConfig != null) && (alarmClockConfig.enabled == 1) &&
                (alarmClockConfig.Repeat_alarm.equals(""))) {
            Log.i(TAG, "StopAlarmIfOnce " +
                    ((alarmClockConfig != null) + " " +
                            (alarmClockConfig.enabled == 1) + " " +
                            (alarmClockConfig.Repeat_alarm.equals(""))));
            alarmClockConfig.enabled = 0;
            SaveAlarmSetting(alarmClockConfig);
        }
    }

    private void SaveAlarmSetting(AlarmClockConfig ac) {
        SharedPreferences settings = getSharedPreferences("Alarm_Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String mydata = gson.toJson(ac).toString();

        editor.putString("alarmClockConfig", mydata);
        editor.apply();
    }

    private void Vibration() {
        while (!stopped) {
            if (!Snoozing) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(1000);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
    }

    /**
     * Undoes the screen-on and keyguard window flags and drops the wake lock so the device can
     * sleep again after the screen closes.
     */
    private void ShutDown() {
        try {
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // The lock is reference counted, and releasing it when it is no longer held throws a
            // RuntimeException; the empty catch absorbs that case.
            if (wakeLock != null)
                wakeLock.release();
        } catch (Exception e) {

        }
        finish();
    }

    /**
     * Enters snooze state. Snoozing stops the volume ramp, the snooze view is disabled against
     * repeated taps, and the screen-on flags and wake lock are dropped so the display can turn off
     * while waiting.
     */
    private void SnoozingStart() {
        try {
            Snoozing = true;
            TextView_snooze.setEnabled(false);
            TextView_snooze.setClickable(false);
            this.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            if (wakeLock != null)
                wakeLock.release();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a new player for the raw alarm_sound resource unless the alarm was already stopped.
     * Callers stop any previous player first, as the receiver does, so only one player exists.
     */
    private void PlayDefaultRingTone() {
        Log.i("PlayDefaultRingTone", "" + stopped);
        if (!stopped) {
            alarm_mp3 = new MediaPlayer();
            alarm_mp3.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // With a wired headset plugged in, the sound goes to the ring stream instead of music,
            // matching the stream that SetAudioVolume adjusts.
            if (CheckHeadPhone())
                alarm_mp3.setAudioStreamType(AudioManager.STREAM_RING);
            try {
                AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.alarm_sound);
                // openRawResourceFd returns null for a compressed resource; the method then
                // returns without a data source or prepare.
                if (afd == null) return;
                alarm_mp3.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                alarm_mp3.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            alarm_mp3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);
                }
            });
            //Increase volume
            if (alarmClockConfig.inc_sound == 1) {
                // The ramp sleeps ten seconds per step, so it runs on its own thread and is
                // started only when the alarm's inc_sound setting is 1.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AutoAudioInc();
                    }
                }).start();
            }
        }
    }

    /**
     * One Gaussian pass: copy the bitmap into a RenderScript allocation, blur it into a second
     * allocation of the same type, and copy the result into a new ARGB_8888 bitmap of the same
     * size.
     */
    private Bitmap Blurr(Bitmap logoRadio) {
        Bitmap outputBitmap;
        //Initilize Render Script
        outputBitmap = Bitmap.createBitmap(logoRadio.getWidth(), logoRadio.getHeight(),
                Bitmap.Config.ARGB_8888);
        RenderScript renderScript = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, logoRadio);
        // Create another Allocation for the output
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
        // U8_4 matches the four 8-bit channels per pixel of an ARGB_8888 bitmap; 25 is the largest
        // radius this intrinsic accepts.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        theIntrinsic.setRadius(25f);
        theIntrinsic.setInput(tmpIn);
        // Perform the Renderscript
        theIntrinsic.forEach(tmpOut);
        // Copy the final bitmap created by the out Allocation to the outBitmap
        tmpOut.copyTo(outputBitmap);
        // Destroying the allocations, script and context frees their native memory after each
        // pass; without this, three passes per launch would keep native buffers alive.
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();
        return outputBitmap;
    }

    /**
     * Runs three blur passes off the main thread, since each pass is a full-image RenderScript
     * job, and posts the result as the layout background.
     */
    private synchronized void LoadBlur(final Bitmap image) {
        threadBlur = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap outputLogoRadio, outputLogoRadio1, outputLogoRadio2 = null;
                    try {
                        // Blur three times for a stronger effect
                        outputLogoRadio1 = Blurr(image);
                        outputLogoRadio2 = Blurr(outputLogoRadio1);
                        outputLogoRadio = Blurr(outputLogoRadio2);
                    } catch (Exception e) {
                        outputLogoRadio = null;
                    }
                    Log.i("BLURRED", "HEY:" + (outputLogoRadio != null));
                    // Any failure in the passes leaves the output null, so the background is
                    // changed only when all three passes finished.
                    if (outputLogoRadio != null && outputLogoRadio2 != null) {
                        final Bitmap finalOutputLogoRadio = outputLogoRadio;
                        // Views may only be changed on the main thread, hence the post;
                        // setBackground itself needs API 16.
                        AlarmLauncher.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    LinearLayoutLauncher.setBackground(new BitmapDrawable(
                                            AlarmLauncher.this.getResources(),
                                            finalOutputLogoRadio));
                                }
                            }
                        });
                        Log.i("BLURRED", "HEY:BACKGROUND UPDATED");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        });

        if (threadBlur != null && !threadBlur.isAlive()) {
            Log.i("BLURRED", "HEY:thread start");
            threadBlur.start();
        } else {
            Log.i("BLURRED", "HEY:thread working");
        }
    }

    private AlarmClockConfig LoadAlarmSetting() {
        try {
            SharedPreferences settings = getSharedPreferences("Alarm_Setting", Context.MODE_PRIVATE);
            String data = settings.getString("alarmClockConfig", null);
            return new Gson().fromJson(data, AlarmClockConfig.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns the screen on, keeps the CPU and display awake, and disables the keyguard. Any failure
     * is swallowed so the alarm screen still opens without the lock.
     */
    private void WakeMeAndUnlockME() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on. No timeout is
            // given, so the lock is held until SnoozingStart, ShutDown or onDestroy releases it.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                            PowerManager.FULL_WAKE_LOCK, "alarm:TAG");
            wakeLock.acquire();
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("TAG");
            keyguardLock.disableKeyguard();
            this.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            // The no-title and fullscreen settings only apply before content is set, which
            // onCreate ensures by calling this method first.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {

        }

    }

    /**
     * Handles the service's "AlarmInfo" broadcasts. Registered in code without a handler, so
     * onReceive runs on the main thread and may touch views directly. One intent may carry several
     * of the extras below, and each is handled in turn.
     */
    private class MyAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "MyAlarmReceiver=started");

            if (intent.hasExtra("AlarmInfoData")) {
                String recv_call_info = intent.getStringExtra("AlarmInfoData");
                Log.e(TAG, "AlarmInfoData=" + recv_call_info);
                // "-2" restarts the bundled sound: the old player is released before a new one is
                // built, so two never play at once.
                if (recv_call_info.equals("-2")) {
                    StopDefaultRingTone();
                    PlayDefaultRingTone();
                }
            }

            if (intent.hasExtra("totalplaytime")) {
                String recv_call_info = intent.getStringExtra("totalplaytime");
                Log.e(TAG, "AlarmInfoData=" + recv_call_info);
                TextView_totaltime.setText(recv_call_info);
            }

            // Snooze text from the service replaces the button label, and the local sound is
            // stopped when it arrives.
            if (intent.hasExtra("snoozTime")) {
                String recv_call_info = intent.getStringExtra("snoozTime");
                Log.e(TAG, "snoozTime=" + recv_call_info);
                StopDefaultRingTone();
                TextView_snooze.setText(recv_call_info);
            }

            if (intent.hasExtra("shutdown")) {
                String recv_call_info = intent.getStringExtra("shutdown");
                Log.e(TAG, "shutdown=" + recv_call_info);
                // ShutDown drops the screen flags and wake lock; ShutDownAlarm then stops the
                // sound, resets the volume and sets stopped.
                if (recv_call_info.equals("1")) {
                    ShutDown();
                    ShutDownAlarm();
                }
            }
        }
    }

    /**
     * Public so callers outside can silence the screen. It does nothing when no player exists, so
     * repeated calls are harmless.
     */
    public void StopDefaultRingTone() {
        if (alarm_mp3 != null) {
            alarm_mp3.stop();
            alarm_mp3.release();
            // Clearing the field marks that no player exists; later calls skip it, and the
            // receiver builds a new one for a replay.
            alarm_mp3 = null;
        }
    }

    /**
     * Resets volume to 50 percent of the stream maximum after snooze or stop. For example, a music
     * maximum of 15 gives 15 * 50 / 100 = 7 in integer math.
     */
    private void DefaultAudioSetting() {
        int max_volume;
        int my_max = 50;
        // SetAudioVolume picks the stream itself, so the value is applied to music or ring
        // depending on whether a headset is plugged in.
        max_volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * my_max / 100;
        SetAudioVolume(max_volume);
        max_volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * my_max / 100;
        SetAudioVolume(max_volume);
        if (CheckHeadPhone()) {
            max_volume = am.getStreamMaxVolume(AudioManager.STREAM_RING) * my_max / 100;
            SetAudioVolume(max_volume);
        }
    }

    /**
     * Reports only wired headsets; the result picks between the ring and music streams for both
     * playback and volume.
     */
    private boolean CheckHeadPhone() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Log.i(TAG, "CheckHeadPhone:" + audioManager.isWiredHeadsetOn());
        return audioManager.isWiredHeadsetOn();
    }

    /**
     * Raises the volume one step every ten seconds, starting from the alarm's alarm_volume percent
     * of the stream maximum, until it passes the maximum, the alarm is stopped or snooze begins.
     */
    private void AutoAudioInc() {
        int MAX_VALUE_TARGET = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (CheckHeadPhone()) {
            MAX_VALUE_TARGET = am.getStreamMaxVolume(AudioManager.STREAM_RING);
        }
        short MAX_VOLUME_FULL = alarmClockConfig.alarm_volume;
        // Integer arithmetic truncates before the float assignment. For example, with a maximum of
        // 15 and alarm_volume 60, 15 * 60 / 100 gives 9, so the loop sets 9 through 15 over about
        // 70 seconds.
        float curren_persentage = MAX_VALUE_TARGET * MAX_VOLUME_FULL / 100;
        Log.i(TAG, "ActivityAlive " + ActivityAlive + " Snoozing " + Snoozing + " " + MAX_VALUE_TARGET + " " + curren_persentage + " " + (int) MAX_VOLUME_FULL);
        // Reading the static flags each step lets StopAlarm and SnoozingStart end this thread
        // without interrupting it; a check can lag by up to one ten-second sleep.
        while (!stopped && curren_persentage <= MAX_VALUE_TARGET) {
            if (!Snoozing) {
                Log.i(TAG, "volume " + (int) MAX_VOLUME_FULL + " MAX " + MAX_VALUE_TARGET + " start " + curren_persentage);
                SetAudioVolume((int) curren_persentage);
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
            curren_persentage += 1;
        }
    }

    /**
     * Applies the level with no flags, so no volume panel or sound is shown, and uses the same
     * stream choice as PlayDefaultRingTone.
     */
    private void SetAudioVolume(int max_volume) {
        Log.i(TAG, "volume" + max_volume);
        if (CheckHeadPhone()) {
            am.setStreamVolume(AudioManager.STREAM_RING, max_volume, 0);
        } else
            am.setStreamVolume(AudioManager.STREAM_MUSIC, max_volume, 0);
    }

    /**
     * The super call finishes the screen. The alarm is then stopped through the service unless
     * AlarmClockService reports an active snooze, in which case the snooze stays scheduled.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i(TAG, stopped + " " + AlarmClockService.isSnoozActive);
        if (!AlarmClockService.isSnoozActive) {
            StopAlarm();
        }
    }

    /**
     * Clearing ActivityAlive lets the clock thread end after its current sleep instead of updating
     * a hidden screen.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");
        ActivityAlive = false;
        super.onPause();
    }

    /**
     * Re-arms the receiver if it is missing and restarts the clock loop after onPause stopped it.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        if (myalarmReceiver == null) {
            myalarmReceiver = new AlarmLauncher.MyAlarmReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(MY_ALARM_ACTION);
            this.registerReceiver(myalarmReceiver, filter);
        }
        ActivityAlive = true;
        // A clock thread still sleeping from before the pause is alive, so no second one starts;
        // when it wakes it sees ActivityAlive true again and keeps running.
        if (Timer == null || (Timer != null && !Timer.isAlive())) {
            Timer = new Thread(new Runnable() {
                @Override
                public void run() {
                    AlarmLauncher.this.TimeUpdateThread();
                }
            });
            Timer.start();
        }
        super.onResume();
    }

    private void ShowElapsedSnoozTime(String TotalTime) {
        int totalSeconds = Integer.valueOf(TotalTime);
        final String TimeConvert = Database.AddZero(totalSeconds / 60) + ":" +
                Database.AddZero(totalSeconds % 60);
        Log.e(TAG, "TimeConvert=" + TimeConvert);
        AlarmLauncher.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView_snooze.setText(TimeConvert);
            }
        });
    }

    private void EnableSnoozAgain() {
        Snoozing = false;
        TextView_snooze.setText(R.string.alarm_snooze);
        TextView_snooze.setEnabled(true);
        TextView_snooze.setClickable(true);
        WakeMeAndUnlockME();
    }

    private void TotalElapsedTime(String toltalTime) {
        int toltalTimeInt = Integer.valueOf(toltalTime);
        final String TimeConvert = Database.AddZero(toltalTimeInt / 60) + ":" +
                Database.AddZero(toltalTimeInt % 60);
        Log.e(TAG, "TimeConvert=" + TimeConvert);
        AlarmLauncher.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView_totaltime.setText(TimeConvert);
            }
        });
    }

    /**
     * Stops the clock loop, releases the wake lock if it is still held, restores the keyguard and
     * unregisters the receiver.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        ActivityAlive = false;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Restores the keyguard that WakeMeAndUnlockME disabled, so the lock screen returns once
        // the alarm screen is gone.
        keyguardLock.reenableKeyguard();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, as when onCreate finished early on a bad id; the catch ignores it.
        try {
            this.unregisterReceiver(myalarmReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
        Log.i(TAG, "onDestroy done");
    }

    /**
     * Clock loop: posts HH:mm to the UI, then sleeps until just past the next minute boundary,
     * repeating while the screen is in the foreground.
     */
    private void TimeUpdateThread() {
        while (ActivityAlive) {
            final String TimeNow;
            Calendar cl_curr = Calendar.getInstance();
            DateTime now = new DateTime();
            int seconds = now.getSecondOfMinute();
            // Sleep length is one second past the next minute. For example, at 12:30:45 the value
            // is 60 - 45 + 1 = 16 seconds, waking at 12:31:01.
            int Rest_to_sec = (60 - seconds) + 1;
            int CurrHour = cl_curr.get(Calendar.HOUR_OF_DAY);
            int CurrMin = cl_curr.get(Calendar.MINUTE);
            Log.i("TimeUpdateThread", CurrHour + " " + CurrMin + " " + now.getHourOfDay() + " " + now.getMinuteOfHour());
            TimeNow = Database.AddZero(CurrHour) + ":" + Database.AddZero(CurrMin);
            // The text is built on the worker thread and set through runOnUiThread, because only
            // the main thread may change views.
            AlarmLauncher.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Textview_currtime.setText(TimeNow);
                }
            });
            try {
                Log.i(TAG, "Will Sleep:" + Rest_to_sec);
                Thread.sleep(Rest_to_sec * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
