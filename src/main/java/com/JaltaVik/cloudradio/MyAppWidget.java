/*
 * Drives the home-screen widget from PlayerService's static state. Update broadcasts that carry no
 * widget ids become a refresh of every widget of this provider. Other intents go to the standard
 * AppWidgetProvider handling, which calls onUpdate with the ids the intent carries. onUpdate
 * rebuilds the whole RemoteViews each time, including the button's service intent.
 */
package com.JaltaVik.cloudradio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.JaltaVik.cloudradio.data.Station;
import com.JaltaVik.cloudradio.services.PlayerService;

/**
 * Implementation of App Widget functionality.
 */
public class MyAppWidget extends AppWidgetProvider
{
    /** The action PlayerService and ChromeCastService broadcast when the playing data changes. */
    public static final String APPWIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;

    /**
     * The player's broadcasts carry no widget ids: every widget of this provider is updated.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // When EXTRA_APPWIDGET_IDS is present, the superclass dispatches the broadcast with its
        // own ids; returning here keeps the update from running twice.
        if (APPWIDGET_UPDATE.equals(intent.getAction()) && !intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, MyAppWidget.class)));
            return;
        }
        super.onReceive(context, intent);
    }

    /**
     * Shows the station and song PlayerService holds; the button stops it while playing, else
     * plays the last station again.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Station station = PlayerService.StationListenInfo;
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.my_app_widget);
        // With no last station the app name is shown and the button gets no intent, since a fresh
        // RemoteViews is built on each update.
        views.setTextViewText(R.id.widget_station_name, station == null ? context.getString(R.string.app_name) : station.name);
        views.setTextViewText(R.id.widget_song_title, PlayerService.isPlaying
                ? PlayerService.FTrack : context.getString(R.string.MyMediaPlayerService_Stopped));
        views.setImageViewResource(R.id.widget_play_stop, PlayerService.isPlaying
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        if (station != null) {
            Intent intent = new Intent(context, PlayerService.class);
            // The action is fixed when the widget is drawn: the pause icon goes with ACTION_STOP,
            // and the play icon with ACTION_PLAY carrying the station and stream URL.
            if (PlayerService.isPlaying) {
                intent.setAction(PlayerService.ACTION_STOP);
            } else {
                intent.setAction(PlayerService.ACTION_PLAY);
                intent.putExtra("StationListenInfo", station);
                intent.putExtra("url", PlayerService.streamUrl);
            }
            // With request code 0 and FLAG_UPDATE_CURRENT, a later update for the same action
            // replaces the stored extras instead of keeping the old ones; FLAG_IMMUTABLE is
            // required from Android 12.
            views.setOnClickPendingIntent(R.id.widget_play_stop, PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Every widget id receives the same views.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
