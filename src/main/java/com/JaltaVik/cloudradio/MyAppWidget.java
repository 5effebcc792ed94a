package com.JaltaVik.cloudradio;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Implementation of App Widget functionality.
 */
public class MyAppWidget extends AppWidgetProvider
{
    /** The action PlayerService and ChromeCastService broadcast when the playing data changes. */
    public static final String APPWIDGET_UPDATE = AppWidgetManager.ACTION_APPWIDGET_UPDATE;

    /**
     * No update work is done; widget views keep whatever they last showed.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }
}
