/*
 * Shows the files of the last-used folder in a RecyclerView as either a list or a grid, with a
 * floating arc menu of five actions and a dismissible helper banner. The list/grid choice persists
 * in the "Setting" preferences under "grid_list_rec". The banner's progress uses a counter and a
 * closed flag stored through TinyDB. Every reload goes through the loadFolders AsyncTask: its
 * background step builds a fresh FolderAdapter for the folder that Utils reports as last used, and
 * its post step attaches that adapter on the main thread. onCreateView computes the column count
 * once, and both grid layouts and grid thumbnails reuse it.
 */
package com.JaltaVik.cloudradio.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.MyPlayListV2;
import com.JaltaVik.cloudradio.Activities.StorageSpaceActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.adapters.FolderAdapter;
import com.JaltaVik.cloudradio.util.ChangeFolderListener;
import com.JaltaVik.cloudradio.util.PlayListListener;
import com.JaltaVik.cloudradio.util.TinyDB;
import com.JaltaVik.cloudradio.util.Utils;
import com.bvapp.arcmenulibrary.ArcMenu;
import com.bvapp.arcmenulibrary.util.Util;
import com.bvapp.arcmenulibrary.widget.FloatingActionButton;

import java.io.File;

import net.steamcrafted.materialiconlib.MaterialIconView;

public class Recording_FragmentV3 extends Fragment {

    /**
     * Stored value that means list layout; any other stored value (the toggle only writes 1) means
     * grid.
     */
    public static final int DEFAULT = 0;
    /**
     * Pixel width of one grid column, computed in onCreateView and passed to FolderAdapter only
     * when grid mode is active.
     */
    int iImageWidth;
    /**
     * Grid column count, recomputed in onCreateView; it is always at least 2 because the do-while
     * loop increments before testing.
     */
    int iNumberOfColumns = 1;

    private RelativeLayout RelativeLayout_messages;
    private MaterialIconView ImageView_close_info;
    private TextView message_info_rec;
    private RecyclerView recyclerView;
    private FolderAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout no_storage_permission;
    private ProgressBar mProgressBar, progressbar_playlist;
    private TextView current_folder;

    /**
     * Index i here, menuLabels[i] and case i in the menu click switch must all describe the same
     * action, so reordering one array means reordering the other and the switch.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable.ic_playlist_add_check_white_24dp, R.drawable.ic_storage_white_24dp, R.drawable.ic_folder_special_white_24dp, R.drawable.ic_display_black_24dp, R.drawable.ic_baseline_open_in_browser_24};
    /**
     * Static and filled in onCreateView, so the labels follow the current locale each time the
     * view is built.
     */
    private static final String[] menuLabels = new String[5];
    /**
     * Set in onCreateView; GetListGrid and the menu handlers dereference it, so they must not run
     * before the view has been created.
     */
    private Context mContext;

    public Recording_FragmentV3() {
        // Required empty public constructor
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Reloading is skipped until a first load has produced an adapter, so becoming visible
        // before onCreateView finishes does nothing beyond logging.
        if (menuVisible) {
            if (mAdapter != null){
                incrementMessageHelperCounter();
                if (getActivity() != null)
                    new loadFolders().execute("");
            }
            Log.i("Step1", "VISBLE");
        } else
            Log.i("Step1", "NOOOOOOOOT VISBLE");
    }

    private int getHelperMessage() {
        TinyDB db = new TinyDB(getContext());
        Log.i("getHelperMessage", db.getInt("helperMessageCounter") + "");
        return db.getInt("helperMessageCounter");
    }

    private void setHelperMessage(int number) {
        new TinyDB(getContext()).putInt("helperMessageCounter", number);
    }

    /**
     * Step 1 shows the banner with the text already set in the layout, step 2 first swaps in the
     * scheduled-recording text, and any other value, such as the -1 used for "no message", leaves
     * the banner's visibility untouched.
     */
    private void showMessageHelper(int step){
        switch (step){
            case 1:
                RelativeLayout_messages.setVisibility(View.VISIBLE);
                break;
            case 2:
                message_info_rec.setText(getString(R.string.scheduled_recording_message));
                RelativeLayout_messages.setVisibility(View.VISIBLE);
                break;
            default:

                break;
        }
    }

    private boolean getLastMessageClosed() {
        TinyDB db = new TinyDB(getContext());
        return db.getBoolean("lastMessageClosed");
    }

    private void setLastMessageClosed(boolean state) {
        new TinyDB(getContext()).putBoolean("lastMessageClosed", state);
    }

    /**
     * Decides which banner step to show each time the page becomes visible. Counter 0 gives step
     * 1, and the counter only advances once the user has closed a banner. At counter 10 the stored
     * flag is reset and step 2 is shown, but isClosed was read earlier, so the counter still moves
     * to 11. It then waits at 11 until the close button raises it to 12. At 12 and above the
     * counter no longer changes.
     */
    private void incrementMessageHelperCounter() {
        int message = -1;

        boolean isClosed = getLastMessageClosed();
        int counter = getHelperMessage();

        if (counter == 0)
            message = 1;

        if (counter==10){
            setLastMessageClosed(false);
            message = 2;
        }
        // Increments stop below 12, so the counter cannot run past the range this logic uses
        // except through the close button.
        if (counter < 12) {
            if (isClosed)
                setHelperMessage(counter + 1);
        }

        showMessageHelper(message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mRoot = inflater.inflate(R.layout.fragment_recording__fragment_v3, container, false);
        //Init context:
        mContext = getActivity();
        recyclerView = mRoot.findViewById(R.id.recyclerview);
        RelativeLayout_messages = mRoot.findViewById(R.id.RelativeLayout_messages);
        message_info_rec = mRoot.findViewById(R.id.message_info_rec);
        ImageView_close_info = mRoot.findViewById(R.id.ImageView_close_info);
        no_storage_permission = mRoot.findViewById(R.id.no_storage_permission);
        mProgressBar = mRoot.findViewById(R.id.progressBar);
        progressbar_playlist = mRoot.findViewById(R.id.progressbar_playlist);
        current_folder = mRoot.findViewById(R.id.current_folder);

        // Example: 1080 px wide at density 3 gives a 420 px limit. Two columns are 540 px wide,
        // which is still too wide, and three columns are 360 px, so iNumberOfColumns becomes 3 and
        // iImageWidth 360.
        int screenWidthInPixels = getResources().getDisplayMetrics().widthPixels;

        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Calculate the max width in pixel for imageViews
        iNumberOfColumns = 1;
        do {
            iNumberOfColumns++;
            iImageWidth = screenWidthInPixels / iNumberOfColumns;
        }
        while (iImageWidth > 140 * scale);
        // Closing the banner both advances the counter and sets the closed flag, which lets
        // incrementMessageHelperCounter move on at the next visit.
        ImageView_close_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int counter = getHelperMessage();
                setHelperMessage(++counter);
                RelativeLayout_messages.setVisibility(View.GONE);
                setLastMessageClosed(true);
            }
        });

        // Must come after recyclerView is found and the column count computed, since the grid
        // branch uses both.
        ShowListGrid(iNumberOfColumns);

        ArcMenu arcMenu = mRoot.findViewById(R.id.arcMenu);
        arcMenu.attachToRecyclerView(recyclerView);
        menuLabels[0] = getString(R.string.my_playlist);
        menuLabels[1] = getString(R.string.storage_space);
        menuLabels[2] = getString(R.string.default_folder);
        menuLabels[3] = getString(R.string.GridListDisplay);
        menuLabels[4] = getString(R.string.current_folder);

        arcMenu.showTooltip(true);
        arcMenu.setToolTipBackColor(Color.WHITE);
        arcMenu.setToolTipCorner(2f);
        arcMenu.setToolTipPadding(1f);
        arcMenu.setToolTipTextColor(Color.BLUE);

        arcMenu.setAnim(300, 300, 0xF0F, 0xF0F, 0xF18, 0xF18);

        // One mini button per drawable; the child size is set from each new button's intrinsic
        // height before it is added.
        for (int i = 0, length = ITEM_DRAWABLES.length; i < length; i++) {
            FloatingActionButton fab = new FloatingActionButton(getContext());
            fab.setSize(FloatingActionButton.SIZE_MINI);
            fab.setIcon(ITEM_DRAWABLES[i]);
            fab.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
            arcMenu.setChildSize(fab.getIntrinsicHeight());

            // Copied into a final local so each anonymous listener keeps its own index.
            final int position = i;
            arcMenu.addItem(fab, menuLabels[i], new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (position) {
                        case 0:
                            Intent myplaylist = new Intent(mContext, MyPlayListV2.class);
                            mContext.startActivity(myplaylist);
                            break;
                        case 1:
                            Intent storage = new Intent(mContext, StorageSpaceActivity.class);
                            mContext.startActivity(storage);
                            break;
                        case 2:
                            // Makes the default folder the last-used folder and reloads, because
                            // loadFolders always opens the last-used folder.
                            String dir = Utils.getInstance(mContext).getDefaultFolder();
                            Utils.getInstance(mContext).storeLastFolder(dir);
                            new loadFolders().execute("");
                            break;
                        case 3:
                            // Flips the stored mode: 0 (list) becomes 1 (grid) and 1 becomes 0;
                            // the new value is saved by GridListLoader below.
                            int number = (GetListGrid() + 1) % 2;
                            if (number == DEFAULT) {
                                mLayoutManager = new LinearLayoutManager(getActivity());
                                recyclerView.setLayoutManager(mLayoutManager);
                                // Adds a divider on top of any decorations already attached; only
                                // the grid branch below clears them.
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                processAfterPermission();
                            } else {
                                mLayoutManager = new GridLayoutManager(getActivity(), iNumberOfColumns);
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, Util.dpToPx(DEFAULT), false));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                // Removes every decoration, including the one just added, so the
                                // grid is left with no dividers or spacing.
                                while (recyclerView.getItemDecorationCount() > 0) {
                                    recyclerView.removeItemDecorationAt(0);
                                }
                              processAfterPermission();
                            }
                            GridListLoader(number);
                            break;
                        case 4:
                            getCurrentFolderPath(getActivity(), getContext());
                            break;
                        default:
                    }
                }
            });
        }

        processAfterPermission();
        return mRoot;
    }

    /**
     * Shows the stored last-used folder path in a dialog; both buttons only dismiss it and nothing
     * is changed.
     */
    private void getCurrentFolderPath(Activity activity, Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Current Folder")
                .setMessage(Utils.getInstance(activity).getLastFolder())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Persists the layout mode with apply(), which updates the in-memory preferences at once and
     * writes to disk asynchronously.
     */
    private void GridListLoader(int which) {
        SharedPreferences sharedPrefs = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        prefsEditor.putInt("grid_list_rec", which);
        prefsEditor.apply();
        Log.i("grid_list_rec", which + "");
    }

    /**
     * Builds the initial layout from the stored mode; numberOfColumns only matters in grid mode.
     */
    private void ShowListGrid(int numberOfColumns) {
        Log.i("GetListGrid", "LOADED " + GetListGrid());
        if (GetListGrid() == DEFAULT) {
            mLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            mLayoutManager = new GridLayoutManager(getActivity(), numberOfColumns);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, Util.dpToPx(DEFAULT), false));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * A missing key reads as 0, so a fresh install starts in list mode.
     */
    private int GetListGrid() {
        SharedPreferences sp = mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int result = sp.getInt("grid_list_rec", 0);
        Log.i("grid_list_rec", result + "");
        return result;
    }

    /**
     * Starts a reload without checking any permission itself; callers run it once access is
     * assumed or granted.
     */
    private void processAfterPermission() {
        new loadFolders().execute("");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; an empty result array, as from a cancelled request,
        // throws on index 0 and the catch absorbs it.
        if (requestCode == 1) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v("SettingDialog", "Permission: " + permissions[0] + "was " + grantResults[0]);
                    processAfterPermission();
                }
            } catch (Exception E) {
            }
        }
    }

    /**
     * Below API 23 storage permission is granted at install, so true is returned without a check.
     */
    public boolean isStoragePermissionGranted() {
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-applies the theme to an adapter kept from earlier; on a first creation mAdapter is
        // still null and loadFolders applies the theme itself.
        boolean isDarkTheme = Utils.isDark(getContext());
        Log.i("is_DARK", isDarkTheme + "");
        if (mAdapter != null) {
            mAdapter.applyTheme(isDarkTheme);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setItemDecoration() {
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Each run replaces mAdapter with a new adapter and registers itself as that adapter's
     * folder-change and playlist listener.
     */
    private class loadFolders extends AsyncTask<String, Void, String> implements ChangeFolderListener, PlayListListener {
        @Override
        protected String doInBackground(String... params) {
            // If the fragment is detached, no adapter is built and onPostExecute re-attaches
            // whatever mAdapter already holds.
            FragmentActivity mActivity = getActivity();
            if (mActivity != null) {
                // Grid mode (stored value 1) passes the column width so the adapter can size
                // thumbnails; list mode uses the other constructor.
                if (GetListGrid() == 1)
                    mAdapter = new FolderAdapter(mActivity, new File(Utils.getInstance(mActivity).getLastFolder()), iImageWidth);
                else
                    mAdapter = new FolderAdapter(mActivity, new File(Utils.getInstance(mActivity).getLastFolder()));
                mAdapter.setChangeFolderListener(this);
                mAdapter.addPlayListListener(this);
                // Runs on the background thread right after the adapter is built, so the adapter
                // already has its theme when it is attached.
                updateTheme();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, the only place the new adapter is attached; any exception
            // here leaves the progress bar visible.
            try {
                recyclerView.setAdapter(mAdapter);
                FragmentActivity mActivity = getActivity();
                mAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.GONE);
            } catch (Exception E) {
            }
        }

        @Override
        protected void onPreExecute() {
            // Shown before every load and hidden only on a successful post step.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onChangeFolder() {
        }

        /**
         * Blocks all touches on the host window while a playlist is being built;
         * onfinishingLoadingPlayList must follow to make the window usable again.
         */
        @Override
        public void onStartLoadingPlayList() {
            Toast.makeText(getContext(), R.string.adding_files_playlist, Toast.LENGTH_LONG).show();
            progressbar_playlist.setVisibility(View.VISIBLE);
            Window window = getActivity().getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        public void onfinishingLoadingPlayList() {
            progressbar_playlist.setVisibility(View.GONE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Sets per-item offsets so the given spacing is shared between the columns. Example with
     * spanCount 3, spacing 12 and no edge: column 1 gets left 4 and right 12 - 8 = 4, and every
     * row after the first gets top 12. This fragment only builds it with spanCount 1, where column
     * is always 0, giving left 0, right spacing and top spacing from position 1 on.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, the outer left and right margins also receive spacing, and the first
                // row gets a top margin.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Requires mAdapter to be non-null; loadFolders calls it only after assigning a new adapter.
     */
    public void updateTheme() {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            boolean isDarkTheme = Utils.isDark(mActivity);
            mAdapter.applyTheme(isDarkTheme);
        }
    }
}
