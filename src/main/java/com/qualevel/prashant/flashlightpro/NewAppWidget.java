/*
 * Builds the widget's views from the new_app_widget layout, makes a tap on the image start
 * PendingActivity, and pushes those views to every widget id that onUpdate receives.
 */
package com.qualevel.prashant.flashlightpro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen widget: its image opens PendingActivity, which toggles the torch.
 */
public class NewAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
        // Request code 0 with a plain intent gives every widget the same PendingIntent, and
        // FLAG_IMMUTABLE stops the launcher from filling in its fields.
        PendingIntent tap = PendingIntent.getActivity(context, 0,
                new Intent(context, PendingActivity.class), PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.imageView, tap);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
