/*
 * Presents a fixed menu of fourteen entries and routes a tap on each entry to the matching screen
 * or action. Titles and icons come from two arrays built in the constructor, and the same position
 * indexes both arrays and the onItemClick dispatch. A click on a holder forwards its adapter
 * position to onItemClick. Positions 1 to 5, 8 and 10 open FragmentLoader with the position as an
 * extra, while the others start a dedicated activity, show the Theme dialog, or open the system
 * audio-effect panel for the active player's audio session. Positions 6 and 8 first require at
 * least one favourite station and otherwise show a toast.
 */
package com.JaltaVik.cloudradio.adapters;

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
import com.JaltaVik.cloudradio.Activities.CountryActivity;
import com.JaltaVik.cloudradio.Activities.FragmentLoader;
import com.JaltaVik.cloudradio.Activities.SettingActivity;
import com.JaltaVik.cloudradio.Activities.SleepActivity;
import com.JaltaVik.cloudradio.MyIntro;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.fragments.Theme;
import com.JaltaVik.cloudradio.services.LocalPlayerService;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.Database;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.ItemRowHolder> {

    private LayoutInflater mInflater;
    /**
     * mData and mDrawable are parallel: entry n of one belongs with entry n of the other, and
     * getItemCount reads only mData, so both arrays must keep the same length.
     */
    private String[] mData;
    private Activity mContext;
    private Drawable[] mDrawable;


    public ExploreAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;

        // The order of this array fixes the positions 0 to 13 that onItemClick checks, so
        // inserting or moving an entry means changing both arrays and the position checks
        // together.
        mData = new String[]{
                context.getString(R.string.Countries),
                context.getString(R.string.UserTabHostActivity_Genres),
                context.getString(R.string.user_stations),
                context.getString(R.string.Message_bookmark),
                context.getString(R.string.recent_stations),
                context.getString(R.string.last_played_songs),
                context.getString(R.string.title_activity_alarm_clock),
                context.getString(R.string.BaseMenu_Sleep),
                context.getString(R.string.title_activity_schedule),
                context.getString(R.string.audio_equalizer),
                context.getString(R.string.stations_by_language),
                context.getString(R.string.theme_design), // 11
                context.getString(R.string.intro_quick_guide), // 12
                context.getString(R.string.action_settings) // 13
        };

        // Each icon sits at the same index as its title above.
        mDrawable= new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.ic_my_location_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_genre_music_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_radio_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_fav_songs_black_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_history_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_av_last_songs_black_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_alarm_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_timer_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_schedule_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_language_white_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_design_white_24dp),// 11
                ContextCompat.getDrawable(context, R.drawable.ic_guide_black_24dp), // 12
                ContextCompat.getDrawable(context, R.drawable.ic_settings_white_24dp) // 13

                };


      }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = null;
        v = mInflater.inflate(R.layout.item_explore, viewGroup, false);
        ItemRowHolder mh = new ItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, final int i) {

        String title = mData[i];

        holder.item_title.setText(title);
        // The icon is taken from the same index as the title, which is why the two arrays must
        // stay aligned.
        holder.item_icon.setImageDrawable(mDrawable[i]);

    }

    @Override
    public int getItemCount() {
        return mData.length;
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView item_title;
        public ImageView item_icon;
        public RelativeLayout backColor;
        public ItemRowHolder(View view) {
            super(view);
            this.item_title = view.findViewById(R.id.item_title);
            this.item_icon = view.findViewById(R.id.item_icon);
            this.backColor = view.findViewById(R.id.backColor);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter position is passed on, so the dispatch follows the entry's place in
            // mData.
            onItemClick(view, getAdapterPosition());
        }
    }



    // convenience method for getting data at click position
    public String getItem(int id) {
        return mData[id];
    }

    /**
     * Reports whether WRITE_EXTERNAL_STORAGE is granted, checked at runtime only from API 23 (M);
     * below that the method returns true, since permissions are granted at install there.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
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


    public void onItemClick(View view, int position) {
        // getItem is called before dispatch, so a position outside 0 to 13 throws here before any
        // branch runs.
        Log.i("TAG", "You clicked number " + getItem(position).toString() + ", which is at cell position " + position);

        // These positions share one target, FragmentLoader, which receives the menu position as
        // the "position" extra; position 8 additionally needs Database.CountFavStations to be
        // above zero.
        if ((position >= 1 && position <= 5) || position == 8 || position == 10) {
            if (position == 8) {
                if (Database.CountFavStations(mContext) > 0) {
                    Intent intent = new Intent(mContext, FragmentLoader.class);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                } else
                    Toast.makeText(mContext, R.string.add_more_stations, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(mContext, FragmentLoader.class);
                intent.putExtra("position", position);
                mContext.startActivity(intent);
            }
        } else {

            // The fragment manager is needed only by the Theme dialog at position 11.
            FragmentManager fragmentManager = mContext.getFragmentManager();
            switch (position) {

                case 0 :
                    // Countries
                    Intent intent0 = new Intent(mContext, CountryActivity.class);
                    mContext.startActivity(intent0);
                    break;


                case 6: // Alarms ...
                    // Alarms, like position 8, need at least one favourite station; with none,
                    // only a toast is shown.
                    if (Database.CountFavStations(mContext) > 0) {
                        Intent intent = new Intent(mContext, AlarmList.class);
                        mContext.startActivity(intent);
                    } else
                        Toast.makeText(mContext, R.string.add_more_stations, Toast.LENGTH_LONG).show();

                    break;

                case 7: // Sleep mode
                    Intent intent7 = new Intent(mContext, SleepActivity.class);
                    mContext.startActivity(intent7);
                    break;


                case 9:
                    loadEqualizer();

                    break;
                case 11:
                    // Theme
                    Theme theme = new Theme();
                    // The Theme dialog is not cancelable, so back presses and outside taps do not
                    // close it.
                    theme.setCancelable(false);
                    theme.show(fragmentManager, "Theme");
                    break;

                case 12:
                    // How_to
                    Intent intent2 = new Intent(mContext, MyIntro.class);
                    mContext.startActivity(intent2);
                    break;

                case 13:
                    // Settings
                    Intent intent3 = new Intent(mContext, SettingActivity.class);
                    mContext.startActivity(intent3);
                    break;


            }
        }

    }

    private void loadEqualizer(){

        try {
            Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

            // The audio session comes from the local ExoPlayer while LocalPlayerService has not
            // stopped, and from PlayerService's radio player otherwise, so the effects panel
            // targets whichever player is in use.
            if (!LocalPlayerService.hasStopped)
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, LocalPlayerService.exoPlayer.getAudioSessionId());
            else
                intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlayerService.radioPlayer.getAudioSessionId());

            intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
            // Request code 0 is passed; the result is not handled in this class.
            mContext.startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.starting_equilizer_error, Toast.LENGTH_SHORT).show();
        }

        catch (Exception e){
            // Any other exception, such as one raised while reading a player's session id, shows
            // the same error toast instead of crashing the menu.
            Toast.makeText(mContext, R.string.starting_equilizer_error, Toast.LENGTH_SHORT).show();

        }

    }


}
