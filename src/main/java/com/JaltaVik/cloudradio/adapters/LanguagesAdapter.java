/*
 * Lists languages with a first-letter section index for a fast scroller, and checks the server
 * when a row is tapped. The tap shows a non-cancelable progress dialog and runs WebpageTask, which
 * asks CheckMaintenance for a message and then tests OnLineStatus. onPostExecute opens
 * StationActivity only when the network is up, the test passed and no maintenance message came
 * back; otherwise it toasts the reason. A 20-second timer cancels a task that is still running and
 * calls ServerSwitcher. Orientation stays locked while the task runs.
 */
package com.JaltaVik.cloudradio.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.Langs;
import com.JaltaVik.cloudradio.util.Database;

import java.util.ArrayList;
import java.util.List;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ItemRowHolder> implements SectionIndexer{
    private Context context;
    private LayoutInflater mInflater;
    private List<Langs> Languages;
    /**
     * Holds the first list index of each section letter. It is rebuilt by each getSections call,
     * so getPositionForSection depends on getSections having run first.
     */
    private ArrayList<Integer> mSectionPositions;
    Activity activity;
    /**
     * One dialog per adapter, reused for every tap; its message and cancel button are set again
     * each time.
     */
    ProgressDialog dialog_process ;
    /**
     * Language id of the last tapped row, read by onPostExecute when it builds the intent.
     */
    String lang_id;

    public LanguagesAdapter(Activity activity,Context context, List<Langs> Languages) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.Languages = Languages;
        this.activity=activity;
        this.dialog_process = new ProgressDialog(this.context, R.style.DialogBoxStyle);

    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_language, parent, false);
        return new ItemRowHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, final int pos) {
        final Langs s = Languages.get(pos);
        holder.item_title.setText(s.lang_name);
    }

    @Override
    public int getItemCount() {return Languages.size();}
    public Langs getItem(int id) {
        return Languages.get(id);
    }

    /**
     * Keeps only the first index of each uppercase first letter, in list order. For example,
     * Arabic, Armenian and Bengali give sections A and B at positions 0 and 2.
     */
    public Object[] getSections() {
        List<String> sections = new ArrayList<String>(26);
        mSectionPositions = new ArrayList<Integer>(26);
        for (int i = 0, size = Languages.size(); i < size; i++) {
            String section = String.valueOf(Languages.get(i).lang_name.charAt(0)).toUpperCase();
            if (!sections.contains(section)) {
                sections.add(section);
                mSectionPositions.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    /**
     * Maps a section index from getSections to the list position of that section's first language.
     */
    public int getPositionForSection(int section) {
        return mSectionPositions.get(section);
    }

    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Holds the most recent task; the dialog's cancel button cancels whatever this field holds
     * when it is pressed.
     */
    WebpageTask webpageTask;
    public void onItemClick(View view, int position) {
        Log.i("TAG", "You clicked number " + getItem(position).toString() + ", which is at cell position " + position);

        try {
            // Set before the task starts so that onPostExecute reads this tap's language.
            lang_id=Languages.get(position).lang_id;
        webpageTask = new WebpageTask();
        this.dialog_process.setCancelable(false);
        this.dialog_process.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.dialog_process.setMessage(this.context.getString(R.string.ContinentFragment_Processing));
        // It cancels the check and closes the dialog.
        this.dialog_process.setButton(DialogInterface.BUTTON_NEGATIVE,this.context.getResources().getString(R.string.btnCancel) , new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // cancel(true) interrupts the background thread, and onCancelled then runs instead
                // of onPostExecute, which releases the orientation lock.
                webpageTask.cancel(true);
                if (dialog != null && dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog_process.show();
        final Handler pHandel = new Handler();

        // StationsURL becomes url[0] in doInBackground.
        webpageTask.execute(new String[]{Database.StationsURL});

        // give up and switch server if the check is still running after 20 seconds
        final WebpageTask task = webpageTask;
        // The timer checks the task from this tap, held in task, rather than the field, which a
        // later tap may overwrite.
        pHandel.postDelayed(new Runnable() {
            public synchronized void run() {
                if (task.getStatus() == AsyncTask.Status.RUNNING) {
                    Database.ServerSwitcher(context);
                    Toast.makeText(context,Database.Error04, Toast.LENGTH_LONG).show();
                    task.cancel(true);
                    dialog_process.dismiss();
                }
            }
        }, 20000);

        } catch (Exception e) {
            // Any failure while preparing the dialog or starting the task shows the
            // Database_Error17 toast.
            Toast.makeText(context, context.getResources().getString(R.string.Database_Error17),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A result of true means either that a maintenance message was found or that the server
     * answered; onPostExecute tells the two apart through Message.
     */
    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        String Message="";
        public boolean TestConnection = false;
        protected Boolean doInBackground(String... url) {
            try {
                // A non-empty maintenance message returns true at once and skips the connectivity
                // test; onPostExecute later shows that message as the error.
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                Log.i("Message ",Message);
                if (Message.length()>0)
                    return true;

                Log.i("doInBackground", url[0] );
                TestConnection = Database.OnLineStatus(url[0]);
                return TestConnection;
            } catch(Exception e) { Log.i("","Unable to retrieve web page. URL may be invalid.");}
            // An exception yields false, which onPostExecute reports as Error14 when the network
            // is available.
            return false;
        }

        @Override
        protected void onPreExecute() {
            // It holds the current orientation while the dialog is up, until SenSorDetection
            // releases it.
            LanguagesAdapter.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            SenSorDetection();
        }

        /**
         * Checks run in order: no network gives Error01, a failed test gives Error14, and a
         * maintenance message is shown as itself. The first failing check wins, so a maintenance
         * message with no network shows Error01.
         */
        protected  void onPostExecute(Boolean result) {
            TestConnection=result;
            Log.i("onPostExecute", TestConnection+"");

            try {
                if (!Database.isNetworkAvailable((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    throw new Exception(Database.Error01);
                } else if (!TestConnection)
                {
                    throw new Exception(Database.Error14);
                } else if (Message.length()>0)
                {                throw new Exception(Message);

                }

                Intent i= new Intent(context,StationActivity.class);
                i.putExtra("lang_id",lang_id);
                 context.startActivity(i);

            } catch (Exception e) {
                // Every failure becomes a long toast of the exception message, shown through the
                // application context.
                Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // The dialog is dismissed and the orientation released whether or not the activity was
            // opened.
            if (dialog_process != null) {
                dialog_process.dismiss();
            }
            SenSorDetection();
        }
        private void SenSorDetection() {
            try {
                // This releases the lock set in onPreExecute.
                LanguagesAdapter.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                // Ends at UNSPECIFIED, which leaves the orientation to the system default.
                LanguagesAdapter.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } catch (Exception e) {
            }
        }
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView item_icon;
        public TextView item_title;
        public RelativeLayout backColor;

        public ItemRowHolder(View view) {
            super(view);
            item_title = (TextView) view.findViewById(R.id.item_title);
            item_icon = (ImageView) view.findViewById(R.id.item_icon);
            backColor = (RelativeLayout) view.findViewById(R.id.backColor);

            // The whole row is clickable and passes its adapter position to onItemClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onItemClick(v, getAdapterPosition());
        }
    }

}
