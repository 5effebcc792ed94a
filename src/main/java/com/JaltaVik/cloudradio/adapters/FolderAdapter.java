/*
 * Shows the media files and subfolders of one directory in a RecyclerView, as a list or a grid,
 * and lets the user open folders, play, rename, share or look up a file, and select several
 * entries to delete them or add them to a playlist. The folder contents are loaded through
 * FolderLoader, either synchronously by updateDataSet or off the UI thread by NavigateTask. The
 * loaded list is then mirrored, index for index, into RecordInfo rows that cache name, size, path
 * and artwork. ItemHolder handles taps, the popup menu and long-press selection inside an
 * ActionMode, with selections kept as absolute paths. The mBusy flag keeps a second navigation
 * from starting while one is in progress.
 */
package com.JaltaVik.cloudradio.adapters;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.NetWebView;
import com.JaltaVik.cloudradio.Activities.TabStationsActivityV2;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.MyPlayListClass;
import com.JaltaVik.cloudradio.services.PlayerService;
import com.JaltaVik.cloudradio.util.ChangeFolderListener;
import com.JaltaVik.cloudradio.util.Database;
import com.JaltaVik.cloudradio.util.FolderLoader;
import com.JaltaVik.cloudradio.util.PlayListListener;
import com.JaltaVik.cloudradio.util.RecordInfo;
import com.JaltaVik.cloudradio.util.Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.shts.android.library.TriangleLabelView;

import org.apache.commons.io.FilenameUtils;

/**
 * Adapter whose two parallel lists, mFileSet and mSongs, must stay the same length and order,
 * because each bind and click reads both at the same position.
 */
public class FolderAdapter extends BaseSongAdapter<FolderAdapter.ItemHolder> {
    /**
     * Optional callback, checked for null, fired after every asynchronous folder change completes.
     */
    ChangeFolderListener changeFolderListener;
    /**
     * Called without a null check by AddToPlayList, so it must be registered through
     * addPlayListListener before the add-to-playlist action runs.
     */
    PlayListListener playListListener;
    /**
     * Content URI authority passed to FileProvider.getUriForFile; it has to match the authority of
     * the FileProvider declared for the app, or the URI cannot be built for sharing and external
     * playback.
     */
    public static final String AUTHORITY = "com.JaltaVik.cloudradio.adapters.provider";

    /**
     * Non-null only while the contextual selection bar is shown; onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode actionMode;
    /**
     * True from the first long press until the action mode is destroyed; while true, a plain tap
     * on a file toggles its selection instead of playing it.
     */
    private Boolean isMultiSelect = false;
    /**
     * Absolute paths of the selected entries, matched against RecordInfo.fullPath when binding and
     * against File.getAbsolutePath when deleting or adding to a playlist; both come from
     * getAbsolutePath, so they compare equal.
     */
    private List<String> selectedIds = new ArrayList<>();

    /**
     * Entries of the current folder as returned by FolderLoader, replaced on every navigation.
     */
    private List<File> mFileSet;
    /**
     * One RecordInfo per entry of mFileSet at the same index; rebuilt by getSongsForFiles and used
     * to cache decoded artwork between binds.
     */
    private List<RecordInfo> mSongs;
    private Activity mContext;
    /**
     * Index 0 is an open folder, 1 the parent entry "..", 2 an audio track and 3 a refresh icon
     * that is swapped in while an asynchronous folder load runs.
     */
    private final Drawable[] mIcons;

    /**
     * Set in NavigateTask.onPreExecute and cleared in onPostExecute; while set, taps and every
     * navigation method return without doing anything.
     */
    private boolean mBusy = false;
    private Drawable more_menu;
    /**
     * Running count of rows actually inserted by AddToPlayList; it is reset to zero after the
     * result toast is shown.
     */
    private int fileAddedToPlayList = 0;
    /**
     * Side length in pixels for grid album art, set only by the three-argument constructor; with
     * the two-argument constructor it keeps its default of 0.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Preference default for "grid_list_rec", which selects the list layout.
     */
    public static final int DEFAULT = 0;
    /**
     * Folder currently shown; it is set before the asynchronous load starts, so goUpAsync and the
     * stored last folder refer to the target folder.
     */
    private File mRoot;
    /**
     * Constructor for the FolderAdapter
     *
     * @param context
     * @param root
     */
    public FolderAdapter(Activity context, File root) {
        // Builds the icons and the empty song list before updateDataSet, because updateDataSet
        // fills mSongs through getSongsForFiles and needs the list to exist.
        this.mContext = context;
        // Get the icons
        mIcons = new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.ic_folder_open_black_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_folder_parent_dark),
                ContextCompat.getDrawable(context, R.drawable.ic_audiotrack_black_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_autorenew_white_24dp)
        };
        more_menu = ContextCompat.getDrawable(context, R.drawable.ic_menu_black_24dp);

        // Must be created before updateDataSet, since getSongsForFiles clears and appends to this
        // list rather than replacing it.
        mSongs = new ArrayList<>();
        // Replace the data set
        updateDataSet(root);
    }
    /**
     * Same setup as the two-argument constructor, but it also stores the width that grid rows use
     * for square album art.
     */
    public FolderAdapter(Activity context, File root,int mWidth) {
        this.mContext = context;
        this.mWidth=mWidth;
        // Get the icons
        mIcons = new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.ic_folder_open_black_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_folder_parent_dark),
                ContextCompat.getDrawable(context, R.drawable.ic_audiotrack_black_24dp),
                ContextCompat.getDrawable(context, R.drawable.ic_autorenew_white_24dp)
        };
        more_menu = ContextCompat.getDrawable(context, R.drawable.ic_menu_black_24dp);

        mSongs = new ArrayList<>();
        // Replace the data set
        updateDataSet(root);
        Log.i("mWidth",mWidth+"");
    }
    public void setChangeFolderListener(ChangeFolderListener changeFolderListener){
        this.changeFolderListener=changeFolderListener;
    }
    public void addPlayListListener(PlayListListener playListListener){
        this.playListListener=playListListener;
    }
    /**
     * Reads the layout mode on each call, so a changed preference takes effect for holders created
     * and rows bound afterwards; 1 means grid and any other value inflates the list layout.
     */
    private int GetListGrid(){
        SharedPreferences settings = mContext.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        int grid=settings.getInt("grid_list_rec", DEFAULT);
        Log.i("grid_list_rec",grid+"");
        return grid;
    }
    /**
     * Inflates the grid or list row layout according to the stored preference; both layouts must
     * provide every view id that ItemHolder looks up.
     */
    @Override
    public FolderAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Get a new or recycled view of the right type
        View v  =GetListGrid()==1?
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_folder_grid, parent, false):
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_folder_list, parent, false);
        return new FolderAdapter.ItemHolder(v);
    }

    /**
     * Any exception while binding is caught and printed, so a bad row is left partly filled
     * instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(FolderAdapter.ItemHolder holder, int position) {
        try {
            // Get the current file for this row
            File localItem = mFileSet.get(position);
            // Same position in the parallel RecordInfo list; its cached Artwork and size are used
            // below.
            RecordInfo tempR=mSongs.get(position);
            Log.i("localItem",localItem.getName());

            // Set the row's title
            holder.title.setText(localItem.getName());

            // Use the appropriate icon based on the file type
            if (localItem.isDirectory()) {
                holder.ImageView_more.setVisibility(View.INVISIBLE);
                holder.albumArt.setImageDrawable(
                        "..".equals(localItem.getName()) ? mIcons[1] : mIcons[0]);
            } else {
                holder.ImageView_more.setVisibility(View.VISIBLE);
                // Artwork is decoded only when the MP3 loader setting is on, and it is stored on
                // the RecordInfo, so each file is decoded at most once until the folder list is
                // rebuilt.
                if (Utils.LoadMp3LoaderSetting(mContext)){
                    tempR.Artwork = (tempR.Artwork != null) ? tempR.Artwork : getArtCover(localItem.getAbsoluteFile().toString());
                }
                if (tempR.Artwork != null) {
                    holder.albumArt.setImageBitmap(tempR.Artwork);
                } else {

                    // Shown when no embedded picture was found, or when artwork loading is turned
                    // off.
                    holder.albumArt.setImageDrawable( ContextCompat.getDrawable(mContext, R.drawable.adele));
                }
            }
            holder.folder_size.invalidate();
            // List mode shows the size in a text view and grid mode shows it on the triangle
            // label; directories hide both.
            if(GetListGrid()==0) {
                if (!new File(tempR.fullPath).isDirectory()) {
                    holder.folder_size.setVisibility(TextView.VISIBLE);
                    // For a 5,242,880-byte file this gives "5" and " Mo", so the text reads "5
                    // Mo"; files of 1024 bytes or less get two empty strings.
                    holder.folder_size.setText(FileSizeConverter(tempR.Size) + " " + FileSizeUnit(tempR.Size));
                } else {
                    holder.folder_size.setVisibility(TextView.GONE);
                }
            }else{
                if (!new File(tempR.fullPath).isDirectory()) {
                    holder.TriangleLabelViewList.setVisibility(TriangleLabelView.VISIBLE);
                    holder.TriangleLabelViewList.setPrimaryText(FileSizeConverter(tempR.Size));
                    holder.TriangleLabelViewList.setSecondaryText(FileSizeUnit(tempR.Size));
                }else{
                    holder.TriangleLabelViewList.setVisibility(TriangleLabelView.GONE);
                }
            }
            // Highlights rows whose path is in the current selection; every other row is reset to
            // transparent, because recycled views keep the previous row's color.
            if (selectedIds.contains(tempR.fullPath)) {
                holder.card_view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorControlActivated));
            } else {
                holder.card_view.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * Scales by the largest binary unit the size exceeds and formats with at most two decimals;
     * for example, 1,610,612,736 bytes is over 1,073,741,824 and gives "1.5". Sizes of 1024 or
     * less return an empty string.
     */
    private String FileSizeConverter(long bytes){
        String st_size="";
        if(bytes>1073741824){
            st_size=""+new DecimalFormat("#.##").format(bytes / 1073741824.0);
        }else if(bytes>1048576){
            st_size=""+new DecimalFormat("#.##").format(bytes / 1048576.0);
        }
        else if(bytes>1024){
            st_size=""+new DecimalFormat("#.##").format(bytes / 1024.0);
        }
        return st_size;
    }
    /**
     * Returns the unit label matching FileSizeConverter's thresholds, including the leading space,
     * so the two calls must keep the same boundaries to agree.
     */
    private String FileSizeUnit(long bytes){
        String unit="";
        if(bytes>1073741824){
            unit=" Go";
            new DecimalFormat("#.##").format(bytes / 1073741824.0);
        }else if(bytes>1048576){
            unit=" Mo";
            new DecimalFormat("#.##").format(bytes / 1048576.0);
        }
        else if(bytes>1024){
            unit=" Ko";
            long a=bytes/1024;
        }
        return unit;
    }
    /**
     * Row view holder that also serves as the ActionMode callback for multi-selection, so the
     * action mode belongs to whichever holder received the first long press.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ActionMode.Callback {
        protected TextView title;
        protected TextView folder_size;
        protected ImageView albumArt;
        protected ImageView ImageView_more;
        protected TriangleLabelView TriangleLabelViewList;
        protected LinearLayout card_view;
        public ItemHolder(View itemView) {
            super(itemView);

            // These ids must exist in both row layouts; ImageView_more is dereferenced right away,
            // so a layout without it would fail here.
            title = (TextView) itemView.findViewById(R.id.folder_title);
            folder_size = (TextView) itemView.findViewById(R.id.folder_size);
            albumArt = (ImageView) itemView.findViewById(R.id.album_art);
            card_view = (LinearLayout) itemView.findViewById(R.id.card_view);
            ImageView_more = (ImageView) itemView.findViewById(R.id.imageView_more);
            TriangleLabelViewList = (TriangleLabelView) itemView.findViewById(R.id.TriangleLabelViewList);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The menu button shares onClick with the row, and onClick tells them apart by
            // comparing the clicked view with ImageView_more.
            ImageView_more.setOnClickListener(this);
            // In dark theme a freshly loaded menu icon is tinted white, which replaces the
            // layout's own drawable for this holder.
            if(Utils.isDark(mContext)){
                Drawable mIcon= ContextCompat.getDrawable(mContext, R.drawable.ic_menu_black_24dp);
                PorterDuffColorFilter porterDuffColorFilter=new PorterDuffColorFilter(ContextCompat.getColor(mContext,R.color.white), PorterDuff.Mode.SRC_ATOP);
                mIcon.setColorFilter(porterDuffColorFilter);
                ImageView_more.setImageDrawable(mIcon);
            }
            // Grid rows get square artwork sized by mWidth.
            if(GetListGrid()==1){
                albumArt.getLayoutParams().height = mWidth;
                albumArt.getLayoutParams().width = mWidth;

            }
            Database.FontSize(mContext,title);
        }

        /**
         * A tap on the menu button opens the popup for files only. A tap on the row is ignored
         * while a load is running, opens a directory asynchronously, toggles selection in
         * multi-select mode, or records and plays a file.
         */
        @Override
        public void onClick(View v) {
            Log.i("isMultiSelect",isMultiSelect+"");
            // getAdapterPosition is read again for each lookup below; it indexes both parallel
            // lists.
            File temp = mFileSet.get(getAdapterPosition());
            if ( v == ImageView_more) {
                if (temp.isFile() )
                    showMenu(v,mSongs.get(getAdapterPosition()));
            } else {
                if (mBusy) return;    // Debounce

                // When the asynchronous load starts, the row shows the refresh icon until the new
                // list replaces it. For "..", updateDataSetAsync starts goUpAsync but returns
                // false, so the refresh icon is not set.
                if (temp.isDirectory() && updateDataSetAsync(temp)) {
                    albumArt.setImageDrawable(mIcons[3]);
                } else {
                    // Multi-select toggling applies only when no folder load was started; the
                    // return keeps the tapped file from being played.
                    if(isMultiSelect) {
                        multiSelect(getAdapterPosition());
                        return;
                    }
                }
                if(temp.isFile()){
                    final RecordInfo tempRecord = mSongs.get(getAdapterPosition());
                    // Attempt to play the file
                    if (temp.exists()) {
                       // Each played file is first inserted into the playlist database, and the
                       // shared playlist cache on TabStationsActivityV2 is reloaded so it includes
                       // the file.
                       Database.InsertIntoMyPlayList(mContext,new MyPlayListClass(tempRecord.Name, temp.getAbsolutePath()));
                       TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);
                        String filename = temp.getAbsolutePath();
                        // Warn instead of playing while a recording is running
                        if (PlayerService.radioPlayer != null && PlayerService.radioPlayer.isRecording()) {
                            Database.AlertifRecord(mContext, temp);
                        }else if(filename.endsWith(".ts")){
                            Database.ExternalPlayerTsFiles(temp,mContext);
                        }else
                            Database.StartLocalPlayerService(mContext,filename);

                    } else {
                        // Alert user
                        Toast.makeText(mContext, R.string.file_not_found, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        /**
         * Shares the file as audio through a FileProvider content URI and lets the user pick the
         * receiving app from a chooser.
         */
        private void shareFile(File temp){
            Uri uri = FileProvider.getUriForFile(mContext, AUTHORITY, temp);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("audio/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            mContext.startActivity(Intent.createChooser(sharingIntent, mContext.getString(R.string.share_file)));
        }
        /**
         * Builds the popup for one file row. Search and lyrics actions use the file name without
         * its extension as the query, for example "song" for "song.mp3".
         */
        public void showMenu(View v, final RecordInfo tempRecord) {
            PopupMenu menu = new PopupMenu(mContext,v);
            String lyricsQuery= FilenameUtils.removeExtension(tempRecord.Name);
            // Returns true for every handled item id and false otherwise, so unknown ids are
            // passed on.
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.play_extern:
                        {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            File file=new File(tempRecord.fullPath);
                            // Before Android N a plain file URI is used. From N on, exposing a
                            // file URI to another app throws FileUriExposedException, so a
                            // FileProvider content URI is used instead, with read permission
                            // granted to the receiving app.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                            {
                                intent.setDataAndType(Uri.fromFile(file), "audio/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            else
                            {

                                Uri uri=FileProvider.getUriForFile(mContext, AUTHORITY, file);
                                intent.setDataAndType(uri, "audio/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                           mContext.startActivity(intent);
                            return true;
                        }
                        case R.id.add_playlist:{
                            MyPlayListClass mplc=new MyPlayListClass(tempRecord.Name, tempRecord.fullPath);
                            // The insert returns false when the entry is already in the playlist;
                            // the cache is reloaded only after a successful insert.
                            if(Database.InsertIntoMyPlayList(mContext,mplc)) {
                                Toast.makeText(mContext, R.string.file_insert_playlist, Toast.LENGTH_SHORT).show();
                                TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);
                            }else
                                Toast.makeText(mContext, R.string.file_already_playlist, Toast.LENGTH_SHORT).show();

                            return true;
                        }
                        case R.id.play_youtube:
                            Utils.openYoutube(mContext,lyricsQuery);
                            return true;
                        case R.id.search_spotfiy:
                            viewOnSpotify(lyricsQuery);
                            return true;
                        case R.id.search_deezer:
                            viewOnDeezer(lyricsQuery);
                            return true;
                        case R.id.play_rename: {
                            File temp=new File(tempRecord.fullPath);
                            // The dialog returns at once, so this reload happens before the user
                            // confirms; the OK handler reloads the playlist again after a
                            // successful rename.
                            RenameFile(temp,tempRecord);
                            TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);
                            return true;
                        }
                        case R.id.share_file:{
                            File temp=new File(tempRecord.fullPath);
                            shareFile(temp);
                            return true;
                        }
                        case R.id.search_lyrics_internet:{
                            // Opens the in-app web view with the lyrics query; any failure to
                            // start it is swallowed and the item still counts as handled.
                            try {
                                Intent in= new Intent(mContext,NetWebView.class);
                                in.putExtra("lyrics",lyricsQuery);
                                mContext.startActivity(in);
                            }catch (Exception e){};

                            return true;
                        }
                    }
                    return false;
                }

            });

            menu.inflate(R.menu.playlist_menu);
            menu.show();
        }
        /**
         * Targets Spotify's main activity directly with a play-from-search intent; if the app is
         * missing, startActivity throws and a toast is shown instead.
         */
        private void viewOnSpotify(String query) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.setComponent(new ComponentName("com.spotify.music", "com.spotify.music.MainActivity"));
                intent.putExtra(SearchManager.QUERY, query);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.spotify_missed, Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Opens a Deezer search deep link with the query URI-encoded, so "a b" becomes "a%20b"; if
         * no app handles the link, a toast is shown.
         */
        private void viewOnDeezer(String query) {
            try {
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("deezer://www.deezer.com/search/"+Uri.encode(query)));
                mContext.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, R.string.deezer_missed, Toast.LENGTH_LONG).show();
            }
        }
        /**
         * Replaces characters that are not allowed or are awkward in file names with underscores;
         * for example, "a:b?c" becomes "a_b_c".
         */
        private String Renamer(String title) {
            try {
                title=title.replace(":","_");
                title=title.replace("/","_");
                title=title.replace("\\","_");
                title=title.replace("<","_");
                title=title.replace(">","_");
                title=title.replace("|","_");
                title=title.replace("?","_");
                title=title.replace("*","_");
                title=title.replace("\"","_");
                title=title.replace("'","_");
                title=title.replace(",","_");
            } catch (Exception e) {
            }
            return title;
        }
        /**
         * Shows a rename dialog prefilled with the name minus its extension. On OK the new name is
         * sanitized, the extension is appended and trimmed, empty names and existing targets are
         * rejected, and then the file is renamed in place.
         */
        private void RenameFile(final File f, final RecordInfo record){
            // Build the dialog box

            androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.DialogBoxStyle);
            final EditText et = new EditText(mContext);
            LinearLayout layout = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(params);
            layout.addView(et);
            builder.setView(layout);
            builder.setTitle(mContext.getString(R.string.rename));
            // The file's extension (".mp3", ".aac" or ".ts") is stripped for editing and appended
            // again on OK, so a renamed file keeps its type.
            final String Extension = f.getName().substring(f.getName().lastIndexOf('.'));
            et.setText(f.getName().replace(Extension,""));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String renom=Renamer(et.getText().toString())+Extension;;
                    renom=renom.trim();
                    Log.i("rename",f.getParent()+" "+f.getParent()+"/"+renom);
                    // Rejects names that are empty apart from the extension; for example, an empty
                    // field with ".mp3" gives ".mp3", which becomes "" here.
                    if (renom.replace(Extension,"").equals("")){
                        Toast.makeText(mContext, R.string.file_empty, Toast.LENGTH_SHORT).show();
                    }else {
                        // The target stays in the same parent directory, so a rename never moves
                        // the file.
                        final File dest = new File(f.getParent() + "/" + renom);
                        if (dest.exists()) {
                            Toast.makeText(mContext, R.string.file_exist, Toast.LENGTH_SHORT).show();
                        } else {
                            if(f.renameTo(dest)){
                                Toast.makeText(mContext, R.string.file_rename_success, Toast.LENGTH_SHORT).show();
                                // After a successful rename, the row's RecordInfo, the playlist
                                // cache and the folder listing are all refreshed, so the list
                                // shows the new name.
                                record.Name=renom;
                                TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);
                                updateDataSet(new File(f.getParent()));
                                notifyDataSetChanged();
                            }
                            else
                                Toast.makeText(mContext, R.string.rename_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            })
                    .setNegativeButton(R.string.rename_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int whichButton) {
                            if (d != null) {
                                d.dismiss();
                            }
                        }
                    });
            AlertDialog dialog = builder.create();
            // Showing the dialog can throw, for example when the activity is no longer valid; the
            // error is only printed.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The parent entry ".." cannot be selected. The first long press starts a new selection
         * and the action mode, and every long press then toggles the pressed row.
         */
        @Override
        public boolean onLongClick(View view) {
            File temp = mFileSet.get(getAdapterPosition());
            if ( temp.isDirectory() && temp.getName().equals("..")) {
                return false;

            }else if(!isMultiSelect){
                // A fresh list is assigned instead of clearing the old one, so selections from an
                // earlier action mode are discarded.
                selectedIds = new ArrayList<String>();
                isMultiSelect = true;
                if (actionMode == null) {
                    actionMode = mContext.startActionMode(ItemHolder.this); //show ActionMode.
                }

            }
            multiSelect(getAdapterPosition());
            return false;
        }
        /**
         * Inflates the contextual menu and makes the add-all-to-playlist item visible, which this
         * menu resource may otherwise hide.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.activity_main, menu);

            if (menu != null) {
                menu.findItem(R.id.add_all_playlist).setVisible(true); }

            return true;
        }

        /**
         * Hides the support action bar while the contextual bar is shown; returning false means
         * the menu is left unchanged. onDestroyActionMode shows the bar again.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            ((AppCompatActivity)mContext).getSupportActionBar().hide();
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            // The item with id delete selects every entry except "..", rather than deleting
            // anything, and shows the count as the title; deleteAll asks for confirmation and
            // removes the selected entries.
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    try {
                        selectedIds.clear();
                        for (RecordInfo temp : mSongs) {
                            File localItem = new File(temp.fullPath);
                            // The parent entry is never selected
                            if (localItem.isDirectory() && localItem.getName().equals("..")) {

                            }else {
                                selectedIds.add(temp.fullPath);
                            }
                        }
                        actionMode.setTitle(String.valueOf(selectedIds.size()));
                        setSelectedIds(selectedIds);
                    }catch (Exception e){}
                    return true;
                case R.id.deleteAll:{
                    new android.app.AlertDialog.Builder(mContext,R.style.DialogBoxStyle)
                            .setTitle(mContext.getResources().getString(R.string.delete_songs))
                            .setMessage(mContext.getResources().getString(R.string.confirm_delete_songs))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                // Walks the list from the end, so removing the element at the
                                // current index never shifts an element that has not been checked
                                // yet. The folder and file checks both read the same index, and
                                // removing from mFileSet does not shift mSongs.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    int selectedItemCount = mSongs.size();
                                    int numFiles = 0;
                                    int numFolders = 0;
                                    int currentPosition = mFileSet.size() - 1;
                                    while (currentPosition >= 0) {
                                        File localItem = mFileSet.get(currentPosition);

                                        boolean isDirectory = localItem.isDirectory();

                                        if (selectedIds.contains(localItem.getAbsolutePath()) && isDirectory) {
                                            // Selected folders are deleted with all their
                                            // contents, and only mFileSet loses the entry.
                                            deleteFolderRecursivly(localItem);
                                            mFileSet.remove(currentPosition);
                                            numFolders++;

                                        }
                                        RecordInfo  localItem_record=mSongs.get(currentPosition);

                                        // A selected file is counted and removed from the record
                                        // database and from mSongs only when File.delete succeeds;
                                        // files that fail to delete remain.
                                        if (selectedIds.contains(localItem_record.fullPath) && new File(localItem_record.fullPath).delete()) {

                                            numFiles++;
                                            Database.RemoveFromRecord(mContext,localItem_record.Name);
                                            mSongs.remove(currentPosition);
                                        }

                                        currentPosition--;
                                    }
                                    // Folders and files are reported in separate toasts, with
                                    // singular or plural wording.
                                    if(numFolders == 1)
                                        Toast.makeText(mContext,
                                                numFolders + " Folder " + mContext.getResources().getString(R.string.deleted_success),
                                                Toast.LENGTH_SHORT).show();
                                    else if(numFolders > 1)
                                        Toast.makeText(mContext,
                                                numFolders + " Folders " + mContext.getResources().getString(R.string.deleted_success),
                                                Toast.LENGTH_SHORT).show();

                                    if(numFiles == 1)
                                        Toast.makeText(mContext,
                                                numFiles  + " File " + mContext.getResources().getString(R.string.deleted_success),
                                                Toast.LENGTH_SHORT).show();
                                    if(numFiles > 1)
                                        Toast.makeText(mContext,
                                                numFiles  + " Files " + mContext.getResources().getString(R.string.deleted_success),
                                                Toast.LENGTH_SHORT).show();
                                    TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);

                                    // The listing is reloaded from the last folder saved by
                                    // NavigateTask, which replaces the hand-edited lists, and
                                    // finishing the action mode clears the selection.
                                    updateDataSet(new File(Utils.getInstance(mContext).getLastFolder()));
                                    notifyDataSetChanged();
                                    actionMode.finish();
                                    TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    actionMode.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    break;
                }
                case R.id.add_all_playlist:{
                    // After confirmation the selected entries are added by the AddToPlayList task.
                    // The action mode stays open until the task finishes it, so the selection is
                    // still available to the background thread.
                    new AlertDialog.Builder(mContext,R.style.DialogBoxStyle)
                            .setTitle(R.string.playlist_message1_adding)
                            .setMessage(R.string.playlist_message2_adding)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    int selectedItemCount = mSongs.size();
                                    dialog.dismiss();
                                    new AddToPlayList().execute();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    actionMode.finish();
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    return true;
                }
            }
            return false;
        }

        /**
         * Recursively inserts every media file under a folder, or a single file, into the
         * playlist. Nested folders are descended, but the ".." entry is skipped; the cache reload
         * happens only in the single-file branch.
         */
        private void AddAllToPlayList(File temp){
            if(temp.isDirectory()) {
                List<File> tempFiles = FolderLoader.getMediaFiles(temp, true);
                for (File file : tempFiles) {
                    if (file.isDirectory() && !file.getName().equals("..")) {
                        AddAllToPlayList(file);
                    } else {
                        MyPlayListClass mplc = new MyPlayListClass(file.getName(), file.getAbsolutePath());
                        Database.InsertIntoMyPlayList(mContext, mplc);
                    }
                }
            }else{
                MyPlayListClass mplc = new MyPlayListClass(temp.getName(), temp.getAbsolutePath());
                Database.InsertIntoMyPlayList(mContext, mplc);
                TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);
            }
        }
        /**
         * Deletes depth-first, because File.delete cannot remove a directory that still has
         * children. listFiles returns null on an I/O error, in which case only the delete of the
         * directory itself is attempted.
         */
        void deleteFolderRecursivly(File file) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null)
                    for (File child : children)
                        deleteFolderRecursivly(child);
            }

            file.delete();
        }
        /**
         * Restores the action bar and resets all selection state. setSelectedIds triggers a full
         * rebind, which clears every row highlight.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            ((AppCompatActivity)mContext).getSupportActionBar().show();
            actionMode = null;
            isMultiSelect = false;
            selectedIds = new ArrayList<String>();
            setSelectedIds(new ArrayList<String>());

        }
        /**
         * Toggles one entry's absolute path in the selection and updates the count in the title.
         * When the selection becomes empty, the action mode is finished, which in turn resets the
         * state through onDestroyActionMode.
         */
        private void multiSelect(int position) {
            File data = mFileSet.get(position);
            if (data != null) {
                if (actionMode != null) {
                    Log.i("multiselect","-> "+data.getName());
                    // SearchFile is called only after contains succeeded, so it returns a valid
                    // index, and remove(int) removes by position.
                    if (selectedIds.contains(data.getAbsolutePath()))
                        selectedIds.remove(SearchFile(data.getAbsolutePath()));
                    else
                        selectedIds.add(data.getAbsolutePath());

                    if (selectedIds.size() > 0)
                        actionMode.setTitle(String.valueOf(selectedIds.size())); //show selected item count on action mode.
                    else {
                        actionMode.setTitle(""); //remove item count from action mode.
                        actionMode.finish(); //hide action mode.
                    }
                    setSelectedIds(selectedIds);
                    Log.i("multiselect",selectedIds+" | "+position);
                }
            }
        }
        /**
         * Returns the index of the last matching path in the selection, or -1 when it is not
         * present.
         */
        private int SearchFile(String fullPath){
            int i=selectedIds.size()-1;
            while (i>=0){
                if(selectedIds.get(i).equals(fullPath))
                    return i;
                i--;
            }
            return -1;
        }
        /**
         * Replaces the selection list and rebinds all rows so their highlights match it.
         */
        private void setSelectedIds(List<String> ids) {
            selectedIds = ids;
            notifyDataSetChanged();
        }
    }



    /**
     * Tints all four shared icons white for dark theme or with the Explore_7 color otherwise. The
     * menu icon is tinted only in dark mode and otherwise keeps its current filter.
     */
    public void applyTheme(boolean is_dark) {
        Log.i("is_DARK",is_dark+"");
        PorterDuffColorFilter porterDuffColorFilter=new PorterDuffColorFilter(ContextCompat.getColor(mContext,R.color.Explore_7), PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter porterDuffColorFilter2=new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        for(Drawable mIcon: mIcons){
            if(is_dark) {
                mIcon.setColorFilter(porterDuffColorFilter2);
            }else{
                mIcon.setColorFilter(porterDuffColorFilter);
            }
        }
        if(is_dark)
            more_menu.setColorFilter(porterDuffColorFilter2);
    }



    /**
     * Returns the picture embedded in the file's metadata, decoded to a Bitmap, or null when there
     * is none or when opening, reading or decoding fails. The stream and the retriever are
     * released in every case.
     */
    public  Bitmap getArtCover(String pth) {
        Bitmap albumArt=null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        FileInputStream inputStream = null;

            try {
                File sourceFile = new File(pth);
                mediaMetadataRetriever = new MediaMetadataRetriever();
                // The retriever reads through a file descriptor from a stream opened on the path;
                // the stream can be closed once setDataSource has returned.
                inputStream           = new FileInputStream(sourceFile.getAbsolutePath());
                FileDescriptor fileDescriptor         = inputStream.getFD();

                mediaMetadataRetriever.setDataSource(fileDescriptor);
                inputStream.close();
                // getEmbeddedPicture is read twice, once to test for null and once for the bytes.
                if (mediaMetadataRetriever.getEmbeddedPicture() != null) {
                    byte[] rawArt;
                    rawArt = mediaMetadataRetriever.getEmbeddedPicture();
                    albumArt = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length);
                }

            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try { inputStream.close(); } catch (Exception e) {}
                }
                if (mediaMetadataRetriever != null) {
                    try { mediaMetadataRetriever.release(); } catch (Exception e) {}
                }
            }
            return albumArt;

    }
    /**
     * Row count follows mFileSet; mSongs is kept the same length by getSongsForFiles.
     */
    @Override
    public int getItemCount() {
        return mFileSet.size();
    }



    /**
     * Loads a folder on the calling thread and rebuilds mSongs, but does not notify the
     * RecyclerView, so callers other than the constructor call notifyDataSetChanged afterwards.
     * Passing ".." moves to the parent of the current root instead.
     */
    public void updateDataSet(File root) {
        if (mBusy) return;    // Debounce
        if ("..".equals(root.getName())) {
            goUp(); return;
        }
        mRoot = root;
        mFileSet = FolderLoader.getMediaFiles(mRoot, true);

        getSongsForFiles(mFileSet);
    }


    /**
     * Synchronous move to the parent folder. It returns false without changes when there is no
     * root, a load is running, or the parent is missing or unreadable.
     */
    @Deprecated
    public boolean goUp() {
        if (mRoot == null || mBusy) return false;

        final File parent = mRoot.getParentFile();

        if (parent == null || !parent.canRead()) return false;

        updateDataSet(parent);

        return true;
    }

    /**
     * Same checks as goUp, but the parent is loaded by NavigateTask; the return value says whether
     * the load was started.
     */
    public boolean goUpAsync() {
        if (mRoot == null || mBusy) return false;
        final File parent = mRoot.getParentFile();
        if (parent == null || !parent.canRead()) return false;
        return updateDataSetAsync(parent);
    }

    /**
     * Starts a background load of the folder and returns true, or returns false when busy. For
     * "..", the move to the parent is delegated to goUpAsync and false is returned whatever that
     * call does.
     */
    public boolean updateDataSetAsync(File root) {
        if (mBusy) return false;    // Debounce
        if ("..".equals(root.getName())) {
            goUpAsync();
            return false;
        }
        mRoot = root;
        // Runs on the shared thread pool instead of AsyncTask's serial executor, so this load does
        // not queue behind other AsyncTasks.
        new NavigateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mRoot);
        return true;
    }

    /**
     * Background folder load. It closes any open selection and sets mBusy before loading; after
     * loading, it swaps in the new lists, clears mBusy, saves the folder and notifies the
     * listener, all on the UI thread.
     */
    private class NavigateTask extends AsyncTask<File, Void, List<File>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The selection refers to paths in the old folder, so it is dropped before the listing
            // changes.
            if(actionMode!=null)
                actionMode.finish();
            mBusy = true;
        }

        @Override
        protected List<File> doInBackground(File... params) {
            return FolderLoader.getMediaFiles(params[0], true);
        }

        @Override
        protected void onPostExecute(List<File> files) {
            super.onPostExecute(files);
            // mSongs is rebuilt before mFileSet is replaced, so both lists have matching content
            // when the rebind below reads them.
            getSongsForFiles(files);
            mFileSet = files;
            notifyDataSetChanged();
            mBusy = false;
            // Saves the folder path so it can be restored later; the deleteAll handler reloads
            // from this value.
            Utils.getInstance(mContext).storeLastFolder(mRoot.getPath());
            if(changeFolderListener!=null)
                changeFolderListener.onChangeFolder();
        }
    }

    /**
     * Builds one RecordInfo per file in order, with name, modification time, byte length, no
     * artwork yet and the absolute path; the existing list is cleared first, so the previous
     * folder's cached artwork is dropped.
     */
    private void getSongsForFiles(List<File> files) {
        mSongs.clear();
        Log.i("getSongsForFiles","here : "+files.size());
        for (File f : files) {
            RecordInfo tempRecord=new RecordInfo(f.getName(),f.lastModified(),f.length(), null,f.getAbsolutePath());
            Log.i("getSongsForFiles",tempRecord.Name+" "+tempRecord.Size);
            mSongs.add(tempRecord);
        }
    }
    /**
     * Adds every selected entry, including whole folder trees, to the playlist on a background
     * thread. Listener callbacks, the cache reload, the result toast and the end of the action
     * mode all happen on the UI thread.
     */
    private class AddToPlayList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            playListListener.onStartLoadingPlayList();
        }
        /**
         * Recursive insert that counts only rows the database reports as newly inserted, so
         * entries already in the playlist do not raise the total.
         */
        private void AddAllToPlayList(File temp){
            if(temp.isDirectory()) {
                List<File> tempFiles = FolderLoader.getMediaFiles(temp, true);
                for (File file : tempFiles) {
                    if (file.isDirectory() && !file.getName().equals("..")) {
                        AddAllToPlayList(file);
                    } else {
                        // Skip the parent entry
                        if (file.getName().equals("..")) {

                        } else {
                            MyPlayListClass mplc = new MyPlayListClass(file.getName(), file.getAbsolutePath());
                            boolean isInserted=Database.InsertIntoMyPlayList(mContext, mplc);
                            if(isInserted)
                                fileAddedToPlayList++;
                        }
                    }
                }
            }else{
                // Skip the parent entry
                if (temp.getName().equals("..")) {

                } else {
                    MyPlayListClass mplc = new MyPlayListClass(temp.getName(), temp.getAbsolutePath());
                    boolean isInserted=Database.InsertIntoMyPlayList(mContext, mplc);
                    if(isInserted)
                        fileAddedToPlayList++;
                }
            }
        }
        @Override
        protected Void doInBackground(Void... voids) {
                // Reads mFileSet and selectedIds from the background thread; the action mode stays
                // open until onPostExecute, so the selection is not reset while this loop runs.
                int currentPosition = mFileSet.size() - 1;
                while (currentPosition >= 0) {
                    File localItem = mFileSet.get(currentPosition);
                    if (selectedIds.contains(localItem.getAbsolutePath()) ) {
                        // A File is rebuilt from the absolute path, so recursion starts from the
                        // full path of the selected entry.
                        AddAllToPlayList(new File(localItem.getAbsolutePath()));
                     }
                    currentPosition--;
                }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The playlist cache is reloaded once, after all inserts, instead of after each one.
            playListListener.onfinishingLoadingPlayList();
            // One reload for every file the task added, single ones and those found in folders.
            TabStationsActivityV2.myPlayListClassList = Database.LoadMyPlayList(mContext);
            Toast.makeText(mContext,fileAddedToPlayList+" "+mContext.getString(R.string.inserted_into_play_list),Toast.LENGTH_SHORT).show();
            // The counter is a field of the adapter and is reset here, so the next run starts from
            // zero.
            fileAddedToPlayList=0;
            // Finishing the action mode clears the selection and shows the action bar again
            // through onDestroyActionMode.
            if (actionMode != null)
                actionMode.finish();
        }
    }

}
