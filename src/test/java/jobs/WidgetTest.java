package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.service.FavouriteReadersWidgetService;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.widgets.WidgetConfigurationActivity;
import com.brivono.lenel.omc.ui.widgets.WidgetProviderActivity;

import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.credentialserver.CredentialServerStandIn;
import standin.doorreader.DoorReaderStandIn;

/**
 * The home-screen widget as the launcher shows it (Robolectric's app-widget host): the login
 * layout signed out, the reader lists signed in, a row tap opening the main screen for that reader,
 * and, with the app in the background, an update when a favourite comes into range.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private ShadowAppWidgetManager widgets;
    private CredentialServerStandIn server;

    @Before
    public void setUp() throws Exception {
        BackgroundJobsHost.endFramework();
        app = BackgroundJobsHost.bluetoothOn();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() throws Exception {
        BackgroundJobsHost.endFramework();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void signedOutLoginThenSignedInRowTapOpensMainScreenForThatReader() throws Exception {
        int id = widgets.createWidget(WidgetProviderActivity.class, R.layout.widget_layout_login);
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.loginLinearLayout));

        server = BackgroundJobsHost.startServer(null);
        BackgroundJobsHost.signIn(server);
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001));
        OmcSettings.setWidgetShowMoreContent(true);
        PathwayManager.getInstance().updateWidgets(app);
        BackgroundJobsHost.waitUntil(() -> widgets.getViewFor(id).findViewById(R.id.favouriteReadersListView) != null);

        ListView list = widgets.getViewFor(id).findViewById(R.id.favouriteReadersListView);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.listView_layout).getVisibility());
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.buildService(FavouriteReadersWidgetService.class).create().get()
                .onGetViewFactory(new Intent(app, FavouriteReadersWidgetService.class));
        rows.onDataSetChanged();
        assertEquals(1, rows.getCount());
        RemoteViews rowViews = rows.getViewAt(0);
        // As the launcher's list adapter does with each row it loads from the factory.
        RemoteViews.class.getMethod("addFlags", int.class).invoke(rowViews,
                RemoteViews.class.getField("FLAG_WIDGET_IS_COLLECTION_CHILD").getInt(null));
        View rowView = rowViews.apply(app, list);
        list.setAdapter(new android.widget.ArrayAdapter<Object>(app, 0, new Object[] {rows.getItemId(0)}) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                return rowView;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Front Door", ((TextView) row.findViewById(R.id.widgetReaderName)).getText().toString());

        shadowOf(app).clearNextStartedActivities();

        list.performItemClick(row, 0, 0);
        BackgroundJobsHost.waitUntil(() -> true);
        // The launcher's host fills the row's extras into the list's template (a mutable one).
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10001L, started.getLongExtra("DeviceSerialno", 0));
    }

    @Test
    public void inTheBackgroundWithAReaderSelectedAFavouriteComingIntoRangeUpdatesTheWidget() throws Exception {
        server = BackgroundJobsHost.startServer(null);
        BackgroundJobsHost.signIn(server);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_ADVERTISE);
        OmcSettings.setCumulusEulaAccepted(true);
        OmcSettings.setOnboardWelcomeServiceEnabled(true);
        OmcSettings.setOptInBlServicesShown(true);
        OmcSettings.setOptInLocationServicesShown(true);
        OmcSettings.setBackgroundServices(true);
        FavouriteReaderManager.getInstance().add(new FavouriteReader("Front Door", 10001));
        DoorReaderStandIn lab = DoorReaderStandIn.fromDataFile(BackgroundJobsHost.DATA_FILE, 10002);
        DoorReaderStandIn frontDoor = DoorReaderStandIn.fromDataFile(BackgroundJobsHost.DATA_FILE, 10001);
        try {
            lab.placeNearPhone(app);
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            ListView list = SignedInAppBase.nearbyList(main.get());
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            main.pause().stop(); // Home
            shadowOf(app).clearBroadcastIntents();

            frontDoor.placeNearPhone(app);
            BackgroundJobsHost.waitUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(sent -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.getAction())));
        } finally {
            frontDoor.moveAway();
            lab.moveAway();
            DoorScanManager.getInstance().reset();
            DoorScanManager.selectedDevice = null;
        }
    }

    @Test
    public void bluetoothOffShowsSettingsPromptAndOnlyOneWidgetIsAccepted() throws Exception {
        server = BackgroundJobsHost.startServer(null);
        BackgroundJobsHost.signIn(server);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        int first = widgets.createWidget(WidgetProviderActivity.class, R.layout.widget_layout_login);
        assertNotNull(widgets.getViewFor(first).findViewById(R.id.settingsImageView));
        assertNull(widgets.getViewFor(first).findViewById(R.id.loginLinearLayout));

        Intent configure = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first);
        Activity accepted = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());

        int second = widgets.createWidget(WidgetProviderActivity.class, R.layout.widget_layout_login);
        Activity refused = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, second)).create().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(refused).getResultCode());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void launcherFindsTheWidgetsConfigureActivity() {
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName()), 0);
        assertEquals(1, found.size());
        assertEquals(WidgetConfigurationActivity.class.getName(), found.get(0).activityInfo.name);
        assertTrue(found.get(0).activityInfo.exported);
    }
}
