/*
 * Handles the launcher's widget-configuration step without showing any UI. It reads the widget id
 * from the intent extras and counts the placed instances of the widget provider. With exactly one
 * instance, it refreshes the pathway widgets and returns the id with RESULT_OK; otherwise it
 * deletes the pending id. The activity finishes in the same onCreate call in both cases.
 */
package com.brivono.lenel.omc.ui.widgets;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivono.lenel.omc.manager.PathwayManager;

public class WidgetConfigurationActivity extends AppCompatActivity {

    /**
     * Stays INVALID_APPWIDGET_ID when the intent has no extras or no widget id extra.
     */
    int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName widget = new ComponentName(getApplicationContext(),WidgetProviderActivity.class);
        int widgetIds[] = appWidgetManager.getAppWidgetIds(widget);
        // Only a single placed instance is configured and accepted. Any other count releases the
        // id being configured and sets no result, so the launcher receives RESULT_CANCELED.
        if (widgetIds.length == 1) {
            PathwayManager.getInstance().updateWidgets(getApplicationContext());
            Intent resultValue = new Intent();
            // Echoing the same id back tells the launcher which widget this result accepts.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
        }else{
            AppWidgetHost host = new AppWidgetHost(getApplicationContext(),22);
            host.deleteAppWidgetId(appWidgetId);
        }
        finish();
    }
}
