/*
 * Lists the stations of one database table for car mode, with the table name coming from the
 * "station_table" extra sent by CarModeBaseActivity. When the load gives null or no rows, a toast
 * is shown and the screen closes instead of showing an empty list.
 */
package com.JaltaVik.cloudradio.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.JaltaVik.cloudradio.R;
import com.JaltaVik.cloudradio.adapters.CarModeItemStationAdapter;
import com.JaltaVik.cloudradio.adapters.DividerItemDecoration;
import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.util.Database;

import java.util.ArrayList;

public class CarModeStations extends AppCompatActivity {

    private Activity context;
    private RecyclerView recycler_view;
    private CarModeItemStationAdapter carModeItemStationAdapter;
    ArrayList<Station> itemsList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_mode_stations);

        context = this;
        itemsList = new ArrayList<>();

        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST));
        recycler_view.setLayoutManager(new LinearLayoutManager(context));

        // The launching intent must carry extras, and "station_table" is passed straight to
        // Database.loadStations.
        Bundle bundle = getIntent().getExtras();
        String stationTable = bundle.getString("station_table");
        itemsList = Database.loadStations(context,stationTable);
        // The adapter is set only when there are stations: 3 rows give a 3-item list, and 0 rows
        // finish the activity.
        if (itemsList !=null && itemsList.size() > 0){
            Log.i("itemsList","stationTable->"+itemsList.size());

            carModeItemStationAdapter = new CarModeItemStationAdapter(context,itemsList);
            recycler_view.setAdapter(carModeItemStationAdapter);
        }else {
            Toast.makeText(context, R.string.car_mode_no_station, Toast.LENGTH_LONG).show();
            finish();
        }

    }
}
