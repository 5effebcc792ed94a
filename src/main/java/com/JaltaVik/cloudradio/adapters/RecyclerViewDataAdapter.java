/*
 * Shows one vertical row per SectionDataModelGenre: a title, a horizontal list of that section's
 * stations through SectionListDataAdapter, and a "more" button that opens StationActivity for a
 * genre. The genre id travels inside the header title as a "{{id}}" suffix. At bind time it is
 * split out into the genre_id field, which all rows share. Every nested list uses one
 * RecycledViewPool, so station views can be reused across rows. A section titled "random" gets a
 * localized title, an empty genre id and no button.
 */
package com.JaltaVik.cloudradio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.Activities.StationActivity;
import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.data.SectionDataModelGenre;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;

import java.util.ArrayList;

public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {

    /**
     * Held by reference. A null list gives a count of zero.
     */
    private ArrayList<SectionDataModelGenre> dataList;
    private Activity mContext;
    /**
     * Shared by all rows and overwritten on every bind. Each row's button captures its own copy.
     */
    String genre_id = "";
    WebpageTask webpageTask;
    boolean TestConnection = false;

    public RecyclerViewDataAdapter(ArrayList<SectionDataModelGenre> dataList, Activity context) {
        this.dataList = dataList;
        this.mContext = context;
        // One pool for all the nested lists, created once here and handed to each row on bind.
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    private RecyclerView.RecycledViewPool recycledViewPool;

    @Override
    public RecyclerViewDataAdapter.ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_genre_hz, null);
        ItemRowHolder mh = new ItemRowHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(RecyclerViewDataAdapter.ItemRowHolder itemRowHolder, int i) {
        String sectionName = dataList.get(i).getHeaderTitle();
        ArrayList<Station> singleSectionItems = dataList.get(i).getAllItemInSection();

        // the header title carries the genre id as a "{{id}}" suffix
        try {
            // Example: "Rock {{12}}" gives tmpSearch "{{12}}", sectionName "Rock " and genre_id
            // "12". Without a "{{" in the title, lastIndexOf returns -1 and substring throws. The
            // catch then leaves sectionName whole and genre_id holding its earlier value.
            String tmpSearch = sectionName.substring(sectionName.lastIndexOf("{{"), sectionName.lastIndexOf("}}") + 2);
            sectionName = sectionName.replace(tmpSearch, "");

            genre_id = tmpSearch.replace("{", "");
            genre_id = genre_id.replace("}", "");
            genre_id = genre_id.trim();
        } catch (Exception ex) {
        }

        // Trimming and lowercasing make " Random " match as well. The test runs on the title after
        // the suffix has been removed.
        if (sectionName.trim().toLowerCase().equals("random")) {
            sectionName = mContext.getString(R.string.random_stations);
            genre_id = "";
            // Visibility is set in both branches, because a holder can be recycled between random
            // and genre rows.
            itemRowHolder.btnMore.setVisibility(View.GONE);
        } else {
            itemRowHolder.btnMore.setVisibility(View.VISIBLE);
        }

        itemRowHolder.itemTitle.setText(sectionName);
        // A new child adapter and layout manager are created on every bind.
        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(singleSectionItems, mContext);
        itemRowHolder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext,
                RecyclerView.HORIZONTAL, false));
        itemRowHolder.recyclerView.setAdapter(itemListDataAdapter);
        itemRowHolder.recyclerView.setRecycledViewPool(recycledViewPool);
        // Copies the field into an effectively final local, so the listener keeps this row's id
        // even after later binds change genre_id.
        String finalGenre_id = genre_id;
        itemRowHolder.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadStationByGenre(finalGenre_id);
            }
        });
    }

    /**
     * Opens StationActivity with the id in the "genre" extra and sets FLAG_ACTIVITY_NEW_TASK. An
     * empty id is passed as it is. Any exception is shown as a long toast with Database_Error17,
     * and its stack trace is printed.
     */
    private void LoadStationByGenre(String search_genre) {

        try {
            Intent StationIntent = new Intent(mContext, StationActivity.class);
            StationIntent.putExtra("genre", search_genre);
            StationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(StationIntent);
        } catch (Exception ex) {
            Toast.makeText(mContext, mContext.getString(R.string.Database_Error17), Toast.LENGTH_LONG).show();
            ex.printStackTrace();

        }


    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }


    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;
        protected RecyclerView recyclerView;
        protected Button btnMore;

        public ItemRowHolder(View view) {
            super(view);

            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            this.btnMore = (Button) view.findViewById(R.id.btnMore);
        }

    }

    private class WebpageTask extends AsyncTask<String, Void, Boolean> {
        String Message = "";

        @Override
        protected Boolean doInBackground(String... url) {

            try {
                Message = Database.CheckMaintenance(Database.StationsSearch2);
                Log.i("Message ", Message);
                if (Message.length() > 0) {
                    return true;
                }
                Log.i("doInBackground", url[0]);
                return TestConnection = Database.OnLineStatus(url[0]);
            } catch (Exception e) {
                Log.i("", "Unable to retrieve web page. URL may be invalid.");
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected void onPostExecute(Boolean result) {
            TestConnection = result;
            Log.i("onPostExecute", TestConnection + "");
            try {

                ConnectivityManager cm =
                        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (!Database.isNetworkAvailable(cm)) {
                    throw new Exception(Database.Error01);
                } else if (!TestConnection) {
                    throw new Exception(Database.Error14);
                } else if (Message.length() > 0) {
                    throw new Exception(Message);
                }

                Intent StationIntent = new Intent(mContext, StationActivity.class);
                StationIntent.putExtra("genre", genre_id);
                mContext.startActivity(StationIntent);

            } catch (Exception ex) {

                Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
            }


        }
    }
}
