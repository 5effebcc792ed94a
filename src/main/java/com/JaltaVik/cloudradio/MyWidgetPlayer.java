package com.JaltaVik.cloudradio;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * Implementation of App Widget functionality.
 */
public class MyWidgetPlayer extends AppWidgetProvider
{
    /**
     * No update work is done; widget views keep whatever they last showed.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    }
}
