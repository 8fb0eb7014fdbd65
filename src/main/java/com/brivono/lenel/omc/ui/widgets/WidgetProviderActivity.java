/*
 * Renders every placed instance of this widget in one of three layouts: a login prompt when a
 * credential is missing, a Bluetooth prompt when an adapter exists but is off, or reader lists
 * otherwise. The reader layout binds two remote lists, pathway and favourite readers, each backed
 * by its own widget service. Every button click is sent as a broadcast back to this class with one
 * of the action strings. onReceive then routes it to MainActivity with extras, opens Bluetooth
 * settings, or flips the stored show-more preference and redraws all instances. updateWidget
 * stores the context, widget id and manager in fields, and the build methods read them from there,
 * so it must run first.
 */
package com.brivono.lenel.omc.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.service.FavouriteReadersWidgetService;
import com.brivono.lenel.omc.service.PathwayReadersWidgetService;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.manager.PathwayManager;

import utils.AppUtils;
import utils.EventTracker;

public class WidgetProviderActivity extends AppWidgetProvider {

    /**
     * Click actions: onReceive matches the reader and toggle actions ignoring case, but LOGIN and
     * BLUETOOTH_SETTINGS exactly.
     */
    static final String NEARBY_READERS_CLICKED = "NEARBY_READERS_CLICKED";
    static final String PATHWAY_READERS_CLICKED = "PATHWAY_READERS_CLICKED";
    static final String FAVOURITE_READER_ACTION = "FAVOURITE_READER_ACTION";
    static final String PATHWAY_READER_ACTION = "PATHWAY_READER_ACTION";
    /**
     * Used as an extra key, not as an action: it carries the clicked row's string to MainActivity.
     */
    static final String PATHWAY_READER_CELL_CLICKED = "PATHWAY_READER_CELL_CLICKED";
    static final String BLUETOOTH_SETTINGS = "BLUETOOTH_SETTINGS";
    static final String LOGIN = "LOGIN";

    /**
     * The layout being built. Each build method replaces it, and setEmptyState and
     * bindListAdapters write into this field.
     */
    private RemoteViews views;
    /**
     * Set by updateWidget for each widget id before the builders run; the builders read these
     * fields instead of taking parameters.
     */
    private Context context;
    private int widgetId;
    private AppWidgetManager widgetManager;
    /**
     * Holds the show-more preference read by the builders. buildReaderView reloads it on every
     * render. onUpdate reloads it only after a toggle was received on this instance.
     */
    private boolean isEmpty = true;
    /**
     * Set when a show-more toggle arrives. It is read only by onUpdate calls made on this same
     * object, such as through refreshWidgets.
     */
    private boolean contentReaderClicked = false;

    private static final String SHOW_CONTENT_READER = "SHOW_CONTENT_READER";

    /**
     * Bluetooth-off layout with the toggle and the settings button. When isEmpty is true, the
     * login and Bluetooth details are hidden and the message reads done. Otherwise those details
     * show with the Bluetooth message.
     */
    private RemoteViews buildBluetoothDisabledViews() {
        views = new RemoteViews(
                context.getPackageName(), R.layout.widget_layout_bluetooth_disabled);
        views.setOnClickPendingIntent(R.id.showMoreLessTextView,
                createBroadcastIntent(context, SHOW_CONTENT_READER));
        views.setOnClickPendingIntent(R.id.settingsImageView,
                createBroadcastIntent(context, BLUETOOTH_SETTINGS));
        if(isEmpty){
            views.setTextViewText(R.id.showMoreLessTextView, context.getString(R.string.show_more));
            views.setViewVisibility(R.id.bluetoothLinearLayout,View.GONE);
            views.setViewVisibility(R.id.loginLogoImageView,View.GONE);
            views.setViewVisibility(R.id.loginMessageTextView, View.GONE);
            views.setTextViewText(R.id.bluetoothMessageTextViewId, context.getString(R.string.done));
        }else{
            views.setTextViewText(R.id.showMoreLessTextView, context.getString(R.string.show_less));
            views.setViewVisibility(R.id.bluetoothLinearLayout,View.VISIBLE);
            views.setViewVisibility(R.id.loginLogoImageView,View.VISIBLE);
            views.setViewVisibility(R.id.loginMessageTextView, View.VISIBLE);
            views.setTextViewText(R.id.bluetoothMessageTextViewId, context.getString(R.string.widget_bt_message));
        }
        return views;
    }

    /**
     * Redraws every placed instance of this provider class by calling onUpdate directly with all
     * of its ids.
     */
    private void refreshWidgets(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = widgetManager.getAppWidgetIds(thisAppWidget);
        onUpdate(context, widgetManager, appWidgetIds);
    }

    /**
     * When the list has no items, the system shows emptyViewId in its place, styled as a row cell
     * and carrying the given message. Writes into the views field.
     */
    public RemoteViews setEmptyState(int readerId, int emptyViewId, String emptyMessage){
        views.setEmptyView(readerId, emptyViewId);
        views.setInt(emptyViewId, "setBackgroundResource", R.drawable.row_cell_color);
        views.setTextViewText(emptyViewId, emptyMessage);
        return views;
    }

    /**
     * Binds the list id to serviceClass through a remote adapter. The data URI built from the
     * intent itself keeps intents for different widget ids distinct, because extras alone do not
     * make intents differ when compared.
     */
    public RemoteViews bindReaderList(RemoteViews views, int id, String action,Class serviceClass){
        Intent svcIntent = new Intent(context, serviceClass);
        svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(id, svcIntent);
        svcIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Rows fill in this template to open MainActivity. It must be mutable so each row's
        // fill-in intent can add its own extras.
        Intent clickIntentTemplate = new Intent(context, MainActivity.class);
        clickIntentTemplate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent clickPendingIntentTemplate = PendingIntent.getActivities(context, 0,
                new Intent[]{clickIntentTemplate},
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(id, clickPendingIntentTemplate);
        // Any action other than FAVOURITE_READER_ACTION gets the pathway empty view and message.
        if(action.equalsIgnoreCase(FAVOURITE_READER_ACTION)){
            views = setEmptyState(id, R.id.favouriteTextView, context.getString(R.string.no_fav_message));
        }else {
            views = setEmptyState(id, R.id.pathwayTextView, context.getString(R.string.no_readers));
        }
        return views;
    }

    /**
     * Explicit broadcast back to this provider class. All of them share request code 0, but the
     * differing actions keep each PendingIntent separate.
     */
    protected PendingIntent createBroadcastIntent(Context context, String action) {
        Intent intent = new Intent(context,
                this.getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0,    intent, PendingIntent.FLAG_IMMUTABLE);
    }


    public void openMainActivity(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        // Clearing the task means login starts MainActivity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * When the preference is false, both lists and their headers are hidden and the toggle reads
     * show more. When it is true, the lists show, their data is marked changed so the services
     * reload, and both adapters are bound.
     */
    public RemoteViews buildReaderView(){

         views = new RemoteViews(
                context.getPackageName(), R.layout.widget_layout);
        views.setOnClickPendingIntent(R.id.viewNearbyTextView,
                createBroadcastIntent(context, NEARBY_READERS_CLICKED));
        views.setOnClickPendingIntent(R.id.viewPathwayTextView,
                createBroadcastIntent(context, PATHWAY_READERS_CLICKED));
        views.setOnClickPendingIntent(R.id.showMoreLessTextView,
                createBroadcastIntent(context, SHOW_CONTENT_READER));
        isEmpty = OmcSettings.isWidgetShowMoreContent();
        if(!isEmpty) {
            views.setTextViewText(R.id.showMoreLessTextView, context.getString(R.string.show_more));
            views.setViewVisibility(R.id.pathwayReadersListView, View.GONE);
            views.setViewVisibility(R.id.favouriteReadersListView, View.GONE);
            views.setViewVisibility(R.id.headerDividerView, View.GONE);
            views.setViewVisibility(R.id.listView_layout, View.GONE);
            views.setViewVisibility(R.id.favouriteTextView, View.GONE);
            views.setViewVisibility(R.id.pathwayTextView, View.GONE);
            views.setViewVisibility(R.id.firstViewDividerView,View.VISIBLE);
        }else {
            views.setTextViewText(R.id.showMoreLessTextView, context.getString(R.string.show_less));
            views.setViewVisibility(R.id.pathwayReadersListView, View.VISIBLE);
            views.setViewVisibility(R.id.favouriteReadersListView, View.VISIBLE);
            views.setViewVisibility(R.id.headerDividerView, View.VISIBLE);
            views.setViewVisibility(R.id.listView_layout, View.VISIBLE);
            // Needs widgetManager and widgetId, which updateWidget sets before calling this
            // method.
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.favouriteReadersListView);
            widgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.pathwayReadersListView);
            views.setViewVisibility(R.id.firstViewDividerView,View.INVISIBLE);
            views = bindListAdapters(views);
        }
        return views;
    }

    /**
     * Login layout: tapping the login area broadcasts LOGIN. When isEmpty is true, the image views
     * are hidden and the toggle reads show more; otherwise they show and it reads show less.
     */
    public RemoteViews buildLoginView(){
        views = new RemoteViews(
                context.getPackageName(), R.layout.widget_layout_login);
        views.setOnClickPendingIntent(R.id.showMoreLessTextView,
                createBroadcastIntent(context, SHOW_CONTENT_READER));
        views.setOnClickPendingIntent(R.id.loginLinearLayout,
                createBroadcastIntent(context, LOGIN));
        if(isEmpty) {
            views.setViewVisibility(R.id.loginSettingsImageView,View.GONE);
            views.setViewVisibility(R.id.loginImageView,View.GONE);
            views.setViewVisibility(R.id.loginSettingsImageView,View.GONE);
            views.setTextViewText(R.id.showMoreLessTextView, context.getString(R.string.show_more));
        }else{
            views.setViewVisibility(R.id.loginSettingsImageView,View.VISIBLE);
            views.setViewVisibility(R.id.loginImageView,View.VISIBLE);
            views.setViewVisibility(R.id.loginSettingsImageView,View.VISIBLE);
            views.setTextViewText(R.id.showMoreLessTextView, context.getString(R.string.show_less));
        }
        return views;
    }

    /**
     * Binds both lists on the views field, pathway first. The argument is replaced by the returned
     * field.
     */
    public RemoteViews bindListAdapters(RemoteViews views){
        views = bindReaderList(this.views, R.id.pathwayReadersListView,
                PATHWAY_READER_ACTION,PathwayReadersWidgetService.class);
        views = bindReaderList(this.views, R.id.favouriteReadersListView,
                FAVOURITE_READER_ACTION,FavouriteReadersWidgetService.class);
        return views;
    }

    /**
     * Chooses the layout in order: a missing credential gives login, a present but disabled
     * Bluetooth adapter gives the Bluetooth prompt, and anything else gives readers. A device with
     * no adapter gets the reader layout. Each path pushes its views once.
     */
    void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
        this.context = context;
        widgetId = appWidgetId;
        widgetManager= appWidgetManager;
        boolean isCredentialMissing = CredentialSyncManager.isCredentialMissing();
        if (isCredentialMissing) {
            views = buildLoginView();
        } else if(BluetoothAdapter.getDefaultAdapter()!=null && !BluetoothAdapter.getDefaultAdapter().isEnabled()){
            views = buildBluetoothDisabledViews();
            appWidgetManager.updateAppWidget(widgetId, views);
            return;
        }else {
          views = buildReaderView();
        }
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action skip routing. Every broadcast still reaches super at the end,
        // which dispatches the standard widget broadcasts such as updates to onUpdate.
        if (!TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equalsIgnoreCase(NEARBY_READERS_CLICKED)) {
                Intent nearbyIntent = new Intent(context, MainActivity.class);
                nearbyIntent.putExtra("BUNDLE_NEARBY_CLICK", true);
                nearbyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(nearbyIntent);
            }else if(intent.getAction().equalsIgnoreCase(PATHWAY_READERS_CLICKED)){
                EventTracker.logScreen("Widget Pathway");
                Intent pathwayIntent = new Intent(context, MainActivity.class);
                pathwayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Users who have saved pathways go to pathway management; users with none go to
                // the pathway welcome screen.
                if (PathwayManager.getInstance().getPathways().size() > 0) {
                    pathwayIntent.putExtra("BUNDLE_NAVIGATE_TO_MANAGE_PATHWAY_SCREEN", true);
                } else {
                    pathwayIntent.putExtra("BUNDLE_NAVIGATE_TO_WELCOME_PATHWAYS_SCREEN", true);
                }
                context.startActivity(pathwayIntent);
            }else if(intent.getAction().equalsIgnoreCase(SHOW_CONTENT_READER)){
                // Flips the stored preference, then redraws every instance so the builders read
                // the new value.
                contentReaderClicked = true;
               if(OmcSettings.isWidgetShowMoreContent()){
                   OmcSettings.setWidgetShowMoreContent(false);
               }else{
                   OmcSettings.setWidgetShowMoreContent(true);
               }
               refreshWidgets(context);
            }else if(intent.getAction().equalsIgnoreCase(FAVOURITE_READER_ACTION)){
                Intent favouriteIntent = new Intent(context, MainActivity.class);
                // A missing serial number is forwarded as 0.
                long readerSerialNumber = intent.getLongExtra("DeviceSerialno",0);
                favouriteIntent.putExtra("DeviceSerialno", readerSerialNumber);
                favouriteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(favouriteIntent);
            }else if(intent.getAction().equalsIgnoreCase(PATHWAY_READER_ACTION)){
                EventTracker.logScreen("Widget Door Open");
                Intent pathwayIntent = new Intent(context, MainActivity.class);
                String readerSerialNumberAndName = intent.getStringExtra(PATHWAY_READER_CELL_CLICKED);
                // Setting the action lets MainActivity tell a pathway row click apart from other
                // launches.
                pathwayIntent.setAction(PATHWAY_READER_ACTION);
                pathwayIntent.putExtra(PATHWAY_READER_CELL_CLICKED, readerSerialNumberAndName);
                pathwayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(pathwayIntent);
            }else if(intent.getAction().equals(LOGIN)){
               openMainActivity(context);
            }else if(intent.getAction().equals(BLUETOOTH_SETTINGS)){
                AppUtils.openBluetoothSettings(context);
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Before any toggle arrives, isEmpty keeps its starting value of true unless
        // buildReaderView reloads it.
        if(contentReaderClicked){
          isEmpty = OmcSettings.isWidgetShowMoreContent();
        }
        // Every id is rendered.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
