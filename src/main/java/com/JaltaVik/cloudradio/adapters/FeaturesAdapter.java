/*
 * Builds a fixed nine-row menu for a RecyclerView, where each row pairs a localized title with an
 * icon at the same index, and turns a row tap into navigation. Row holders pass clicks to
 * onItemClick with the adapter position, and that method switches on the index. Most entries build
 * an Intent and hand it to the interstitial ad helper, starting the activity directly if that call
 * throws. The scheduler and alarm entries first require at least one favourite station. The
 * equalizer entry opens the system audio-effect panel for the active player's session, and the
 * theme entry shows a dialog fragment the user cannot dismiss.
 */
package com.JaltaVik.cloudradio.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.AlarmList;
import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.SettingActivity;
import com.JaltaVik.cloudradio.Activities.SleepActivity;
import com.JaltaVik.cloudradio.Ads.InterstitialAds;
import com.JaltaVik.cloudradio.MyIntro;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.fragments.Theme;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.ItemRowHolder> {

    private LayoutInflater mInflater;
    /**
     * Kept as an Activity rather than a plain Context because startActivityForResult and
     * getFragmentManager are needed.
     */
    private Activity mContext;
    /**
     * Titles and icons are parallel arrays: index n of each describes row n, and the case numbers
     * in onItemClick rely on the same order, so reordering one means reordering all three.
     */
    private String[] mData;
    private Drawable[] mDrawable;
    /**
     * One instance serves every navigating row; it is built once, along with the adapter.
     */
    private InterstitialAds interstitialAds;

    public FeaturesAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
        // The order here fixes the row order: 0 settings, 1 schedule, 2 alarm, 3 sleep, 4 user
        // stations, 5 bookmarks, 6 equalizer, 7 theme, 8 quick guide.
        mData = new String[]{context.getString(R.string.action_settings),
                context.getString(R.string.title_activity_schedule),
                context.getString(R.string.title_activity_alarm_clock),
                context.getString(R.string.BaseMenu_Sleep),
                context.getString(R.string.user_stations),
                context.getString(R.string.Message_bookmark),
                context.getString(R.string.audio_equalizer),
                context.getString(R.string.theme_design),
                context.getString(R.string.intro_quick_guide)};

        mDrawable = new Drawable[]{ContextCompat.getDrawable(context, R.drawable.ic_settings_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_schedule_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_alarm_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_timer_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_radio_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_fav_songs_black_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_design_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_guide_black_24dp)
        };
        // Loading starts at construction so an ad may already be ready by the first tap.
        interstitialAds = new InterstitialAds(context);
        interstitialAds.loadInterstitial();


    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; the parent is
        // passed only so the row's layout params are resolved.
        View view = mInflater.inflate(R.layout.item_explore, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder viewHolder, int position) {
        String title = mData[position];
        viewHolder.item_title.setText(title);
        // The same position indexes mDrawable, so it must be at least as long as mData, which sets
        // the item count.
        viewHolder.item_icon.setImageDrawable(mDrawable[position]);
    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView item_title;
        public ImageView item_icon;
        public RelativeLayout backColor;

        public ItemRowHolder(View itemView) {
            super(itemView);
            item_title = (TextView) itemView.findViewById(R.id.item_title);
            item_icon = (ImageView) itemView.findViewById(R.id.item_icon);
            backColor = (RelativeLayout) itemView.findViewById(R.id.backColor);
            itemView.setOnClickListener(this);
            // Font size is applied once per holder when it is created, not on every bind.
            Database.FontSize(mContext, item_title);
        }

        @Override
        public void onClick(View v) {
            // Click handling is delegated to the outer adapter, so the holder only supplies the
            // current adapter position.
            onItemClick(v, this.getAdapterPosition());
        }

    }

    /**
     * Returns the title at that index; an index outside 0 to 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getItem(int id) {
        return mData[id];
    }

    /**
     * Only checks the permission and never requests it, so a false result leaves the caller to ask
     * for it.
     */
    public boolean isStoragePermissionGranted() {
        // Runtime permissions exist only from API 23 (M); below that the install-time grant is
        // enough, so true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("StationListenActivity", "Permission is granted");
                return true;
            } else {

                Log.v("StationListenActivity", "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("StationListenActivity", "Permission is granted");
            return true;
        }
    }

    public void onItemClick(View v, int position) {

        Log.i("TAG", "You clicked number " + getItem(position).toString() + ", which is at cell position " + position);
        // Case numbers match the order of mData and mDrawable set in the constructor.
        switch (position) {
            case 0: //Setting
                Intent intent = new Intent(mContext, SettingActivity.class);
                // If the ad helper throws for any reason, the catch starts the activity directly,
                // so the tap still navigates.
                try {
                    interstitialAds.displayInterstitial(intent, mContext);
                } catch (Exception e) {
                    mContext.startActivity(intent);
                }
                break;
            case 1: //Scheduler
                // The schedule screen needs a station to pick, so it opens only when at least one
                // favourite exists; with zero, a toast is shown instead.
                if (Database.CountFavStations(mContext) > 0) {
                    Intent in = new Intent(mContext, FragmentLoader.class);
                    // FragmentLoader reads the integer under "position"; this entry passes 8, and
                    // rows 4 and 5 pass 2 and 3.
                    in.putExtra("position", 8);
                    try {
                        interstitialAds.displayInterstitial(in, mContext);
                    } catch (Exception e) {
                        mContext.startActivity(in);
                    }
                } else {
                    Toast.makeText(mContext, R.string.add_more_stations, Toast.LENGTH_LONG).show();
                }
                break;

            case 2:  //Alarm Clock
                // Same gate as the scheduler: with no favourite stations the alarm list is not
                // opened.
                if (Database.CountFavStations(mContext) > 0) {
                    Intent alarmIntent = new Intent(mContext, AlarmList.class);
                    try {
                        interstitialAds.displayInterstitial(alarmIntent, mContext);
                    } catch (Exception e) {
                        mContext.startActivity(alarmIntent);
                    }
                } else {
                    Toast.makeText(mContext, R.string.add_more_stations, Toast.LENGTH_LONG).show();
                }
                break;

            case 3: //Sleep Mode
                Intent sleepIntent = new Intent(mContext, SleepActivity.class);
                try {
                    interstitialAds.displayInterstitial(sleepIntent, mContext);
                } catch (Exception e) {
                    mContext.startActivity(sleepIntent);
                }
                break;
            case 4:
                Intent station = new Intent(mContext, FragmentLoader.class);
                station.putExtra("position", 2);
                try {
                    interstitialAds.displayInterstitial(station, mContext);
                } catch (Exception e) {
                    mContext.startActivity(station);
                }
                break;

            case 5:
                Intent topIntent = new Intent(mContext, FragmentLoader.class);
                topIntent.putExtra("position", 3);
                try {
                    interstitialAds.displayInterstitial(topIntent, mContext);
                } catch (Exception e) {
                    mContext.startActivity(topIntent);
                }
                break;

            case 6: //Equalizer
                loadEqualizer();
                break;
            case 7:
                // Uses the framework FragmentManager from the Activity, and setCancelable(false)
                // stops back presses and outside taps from dismissing the dialog.
                FragmentManager fm = mContext.getFragmentManager();
                Theme groupFragment = new Theme();
                groupFragment.setCancelable(false);
                groupFragment.show(fm, "Theme");
                break;

            case 8:
                Intent newIntent = new Intent(mContext, MyIntro.class);
                try {
                    interstitialAds.displayInterstitial(newIntent, mContext);
                } catch (Exception e) {
                    mContext.startActivity(newIntent);
                }
                break;
        }
    }

    /**
     * Chooses the audio session of whichever player is in use, requests the music content type,
     * and opens the system effects panel; any failure ends in the same short toast.
     */
    private void loadEqualizer() {
        try {
            Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
            // While the local player has not stopped, its ExoPlayer session is used; otherwise the
            // streaming radio player's session is used.
            if (!LocalPlayerService.hasStopped) {
                effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, LocalPlayerService.exoPlayer.getAudioSessionId());
            } else {
                // If PlayerService.radioPlayer is null here, the exception falls to the generic
                // catch and the error toast is shown.
                effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlayerService.radioPlayer.getAudioSessionId());
            }
            effects.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);

            //start the equalizer panel
            mContext.startActivityForResult(effects, 0);
        } catch (ActivityNotFoundException ex) {
            // ActivityNotFoundException is raised when no installed app handles the effect-panel
            // action.
            Toast.makeText(mContext, R.string.starting_equilizer_error, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(mContext, R.string.starting_equilizer_error, Toast.LENGTH_SHORT).show();
        }
    }

}
