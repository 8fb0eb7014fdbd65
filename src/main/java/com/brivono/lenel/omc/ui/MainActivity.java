/*
 * Runs the main screen: a reader list whose spinner switches between Nearby, Most Used and
 * Pathways, a card pager that shows the title, subtitle and pathway page for the selected reader,
 * a navigation drawer with a notification badge, and a countdown for a running pathway. onCreate
 * and onResume gate the screen on device checks, Bluetooth permissions, the legal terms,
 * credentials and onboarding, then bind views and route the launch intent. selectReader is the
 * hub: the static DoorScanManager.selectedDevice decides whether updatePathwayViews rebuilds the
 * pager or the empty state is shown. A Timer thread ticks the pathway countdown each second and
 * posts its view changes through runOnUiThread.
 */
package com.brivono.lenel.omc.ui;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.brivono.fs.trframework.FrameworkError;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.UALFrameworkManager;
import com.brivono.lenel.omc.cumulus.activities.LegalActivity;
import com.brivono.lenel.omc.cumulus.activities.LoginOptionsActivity;
import com.brivono.lenel.omc.manager.DoorManager;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.FrontGatePhaabSetup;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.service.ForegroundService;
import com.brivono.lenel.omc.ui.settings.SettingPreferenceActivity;

import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import app.notification.LoginAttemptTracker;
import app.notification.MostUsedReaderManager;
import app.notification.NotificationHelper;
import app.notification.RatingPrompt;
import app.device.DeviceTracker;
import app.device.ErrorMessages;
import app.device.PairingState;
import app.database.AuthLink;
import app.database.RequestEntry;
import app.reader.ReaderCellView;
import app.reader2.CardPagerAdapter;
import app.reader2.DropDownAdapter;
import app.reader2.ReaderAdapter;
import app.badge.BadgeDrawable;
import app.framework.AppLogger;
import app.framework.DeviceInfo;
import app.framework.ErrorType;
import utils.EventTracker;
import utils.PermissionHelper;
import app.cumulus.BackupScheduler;
import app.cumulus2.CumulusConfig;
import app.cleanup.CleanupHandler;
import app.delegate.DoorDelegateFactory;
import dialogs.DialogHelper;
import app.readers.InfoBottomSheetDialog;
import device.DeviceSecurity;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.microsoft.appcenter.AppCenter;
import logging2.OmcLog;
import ui.readermenu.ReaderOptionsPopup;

import kotlin.Unit;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Pull-to-refresh on the reader list lands in onRefresh, and in-app update progress lands in
 * onStateUpdate. The fields batteryCheckEnabled, autoRequestEnabled, receiverEnabled and
 * permissionRequestHandled are assigned here but declared in an ancestor class. onCreate clears
 * the first two, and onResume sets them back only when it runs to its end.
 */
public class MainActivity extends BaseLocationActivity implements SwipeRefreshLayout.OnRefreshListener, InstallStateUpdatedListener
{

    /**
     * While true, showMostUsedReaders keeps the current list and adapter. Every spinner selection
     * sets it back to false.
     */
    public static boolean skipReload = false;
    public static ImageButton mostUsedButton;
    public static ImageButton nearbyButton;
    public static TextView headerText;
    public static TextView headerSubtitle;
    public static TextView headerHint;
    /**
     * Static, so it is shared by every instance. setBackgroundFlag sets it (called from onResume
     * and the Nearby refresh path), clearBackgroundFlag clears it, and isPathwayLocked reports it.
     */
    private static boolean pathwayLocked = false;
    /**
     * Request code for ManagePathwayActivity. onActivityResult handles it the same way as
     * restartRequestCode: on RESULT_OK it starts the pathway whose id comes back in
     * BUNDLE_PATHWAY_ID.
     */
    private static int pathwayRequestCode = 4501;
    private static int restartRequestCode = 4502;
    /**
     * Static and replaced often. onResume installs a one-page adapter, and updatePathwayViews may
     * install a two-page one. Helpers such as setTitleText and setPagerSubtitle check it for null,
     * so they do nothing before the first onResume.
     */
    public static CardPagerAdapter cardPagerAdapter;
    /**
     * Request code for the cloud badge list shown when a client id is set. A RESULT_OK result
     * reloads doors and skips the rest of onActivityResult.
     */
    private static int cumulusRequestCode = 40999;

    public NavigationView navigationView;
    public DrawerLayout drawerLayout;

    public View pathwayBar;
    public Button pathwayButton;
    public ImageView pathwayIcon;

    public String titleNearby;
    public String titleMostUsed;
    public String titlePathways;
    public String titleBluetooth;
    public String titleSettings;
    public String titleHelp;
    public String titleDebug;
    public String titleAbout;
    public String titleBadges;
    public String titleWelcome;

    /**
     * Created in onCreate. Both locationCallback and locationStopListener remove updates from this
     * client, so it must exist before either of them runs.
     */
    public FusedLocationProviderClient fusedLocationClient;

    private ImageView doorImage;
    private View badgeButton;
    private PermissionHelper permissionHelper;

    NotificationHelper notificationHelper;
    DropDownAdapter dropDownAdapter;

    public ImageView logoImage;
    public TextView emptyTitle;
    public TextView emptyMessage;
    public TextView emptyHeading;

    public Toolbar toolbar;

    private FavouriteReaderManager favouriteReaderManager;

    private DoorScanManager doorScanManager;

    private String currentTitle;

    private ImageButton refreshButton;

    private LinearLayout bottomLayout;
    private Toolbar bottomToolbar;

    private ActionBarDrawerToggle drawerToggle;
    private ActionBarDrawerToggle secondaryDrawerToggle;
    private BadgeDrawable badgeDrawable;

    public FrameLayout frameContainer;
    public int badgeCount;
    public ListView readerListView;
    public LinearLayout emptyContainer;
    public ReaderAdapter readerAdapter;
    private Spinner readerSpinner;
    public FrameLayout contentFrame;
    public CoordinatorLayout coordinatorLayout;
    private ViewPager cardPager;
    public RelativeLayout listContainer;
    public LinearLayout pageIndicator;
    public RelativeLayout mainLayout;
    public RelativeLayout headerLayout;
    public LinearLayout readerListContainer;
    /**
     * Copied from OmcSettings on every onResume, after debug mode may have been switched on for a
     * user that LoginAttemptTracker allows.
     */
    public boolean debugModeEnabled;
    public RelativeLayout rootLayout;

    /**
     * Set when onResume sends the user to a login or legal screen. On a later onResume with the
     * flag set, missing credentials make onResume stop before any key-state receiver is
     * registered.
     */
    public boolean resumedFromAuth = false;
    /**
     * Door serial kept as decimal text. It is set from notification extras, from the two-factor
     * result or by setSavedPathwayId. openDoorFromTwoFactor parses it and clears it once the
     * device is found or found missing; a parse failure leaves it in place.
     */
    public String pendingSerial = null;

    /**
     * Used to prevent the key state (invalidated, disabled) dialog from being
     * presented more than once.
     */
    boolean keyStateDialogShown = false;

    /**
     * Boxed flag: TRUE after showMostUsedReaders rebuilt the list, FALSE after showNearbyReaders
     * did.
     */
    public Boolean mostUsedVisible = Boolean.FALSE;

    // BroadcastReceiver for key state and bluetooth state changes
    public BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        // One object serves two registrations. onResume adds it to the local broadcast manager for
        // the KeyStateChanged action and, when credentials exist, to the system for Bluetooth
        // state changes. onPause unregisters it from both, so the handler must check the action
        // itself.
        @Override
        public void onReceive(Context context, Intent intent) {
            OmcLog.debug(getClass(), "onReceive", "Key State Changed: " + OmcSettings.getKeyState().toString());
            // Every broadcast rechecks the key, whatever its action, so both a key-state change
            // and a Bluetooth change can bring up the invalidated-key dialog.
            checkKeyState();
            // Only a Bluetooth change to STATE_OFF opens the error screen. EXTRA_STATE falls back
            // to ERROR, which never equals STATE_OFF, so a broadcast without the extra does
            // nothing more. KeyStateChanged broadcasts fail the action test.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                openBluetoothError();
            }
        }
    };

    /**
     * Built anew on each long press by showReaderPopup. It is null until the first long press, and
     * isPopupShowing treats null as not showing.
     */
    ReaderOptionsPopup readerOptionsPopup = null;
    /** The long-pressed cell, whose background the reader options popup shades and resets. */
    public View readerCellBackground;
    /**
     * Set to the same pressed cell as readerCellBackground in showReaderPopup.
     */
    public View phaabCellBackground;

    // Pathway Timer
    Timer pathwayTimer = null;

    /**
     * While true, isPopupShowing reports true whatever the popup's own state is.
     */
    private boolean popupSuppressed = false;
    public String currentStatus = "";

    private long timeoutSeconds = 13L;

    /**
     * Raw list of the three drop-down labels, added in onCreate in the order order_dropdown_0,
     * order_dropdown_1, order_dropdown_2. That order must match the SpinnerOption ordinals
     * MostUsed, Nearby, Pathways, because the spinner listener maps a position to an option by
     * ordinal.
     */
    private ArrayList spinnerItems = new ArrayList();
    /**
     * Released in onDestroy, after the pathway timer is stopped.
     */
    private CleanupHandler cleanupHandler = new CleanupHandler();
    /**
     * Handler on the main looper. onDestroy removes all its callbacks and messages and then drops
     * the reference.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Records whether handleLaunchIntent found a door, pathway or Nearby request in the launch.
     * Each branch of that method sets it.
     */
    private boolean launchedFromNotification = false;

    /**
     * Header height in pixels, taken from the header_height dimension in onCreate.
     */
    private float headerHeight = 0.0F;
    /**
     * Set to true by the global-layout listener from installLayoutListener after the root layout's
     * first layout pass.
     */
    private boolean timerRunning = false;
    private boolean pendingRestart = false;

    /**
     * Device whose pathway updatePathwayViews offered last; a different device id triggers a new
     * prompt. selectReader's no-selection path and stopPathwayTimer reset it to null, so the next
     * selection prompts again.
     */
    private DeviceInfo lastDeviceInfo = null;

    /**
     * Last spinner position chosen. It starts at 2, the Pathways ordinal, until the listener
     * reports a selection.
     */
    public int selectedSpinnerIndex = 2;

    /**
     * Current list mode. updateDropDownMode recomputes it from the drop-down label stored in
     * OmcSettings, and restoreSpinnerSelection sets it to Nearby directly.
     */
    private DropDownMode dropDownMode = DropDownMode.NearByDropDown;
    private boolean pendingDrawerClose = false;

    public boolean locationUpdatesRequested = false;

    /**
     * Stops location updates from fusedLocationClient when the base activity asks for it.
     */
    public LocationStopListener locationStopListener = new LocationStopListener() {
        @Override
        public void onStopLocationUpdates() {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    };

    /**
     * One-shot location request: updates stay on only until a result arrives whose newest location
     * is non-null.
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            super.onLocationAvailability(availability);
        }

        @Override
        public void onLocationResult(LocationResult result) {
            super.onLocationResult(result);
            // Stop updates once a location has been received.
            if (!result.getLocations().isEmpty()
                    && result.getLocations().get(result.getLocations().size() - 1) != null) {
                // Removing the callback here ends the request after the first usable fix. An empty
                // result, or a null last entry, keeps updates running.
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        }
    };

    /**
     * Which list the reader view shows. Pathways mode has no list of its own and reuses the nearby
     * list in refreshReaderList.
     */
    public enum DropDownMode {
        NearByDropDown, MostUsedDropDown, PathwaysDropDown
    }

    public enum CellType {
        FavoriteCell, ReaderCell
    }

    /**
     * Ordinals 0, 1 and 2 line up with the positions in spinnerItems, which is how onItemSelected
     * turns a position into an option.
     */
    public enum SpinnerOption {
        MostUsed, Nearby, Pathways
    }


    /**
     * Rebuilds the pathway page and the pager for DoorScanManager.selectedDevice, which must be
     * non-null; selectReader calls this only in that case. The pager, title, subtitle and pathway
     * prompt change only while DoorManager reports the locked state.
     */
    private void updatePathwayViews() {

        // Looks the pathway up by the selected device id. Null means the reader has no pathway,
        // and the pager keeps only the empty page.
        RequestEntry pathway = PathwayManager.getInstance().findPathwayByIdentifier(DoorScanManager.selectedDevice.getDeviceId());

        final ArrayList pageLayouts = new ArrayList();
        // Page 0 is always the empty card. A pathway adds page 1, so the list holds one or two
        // layouts.
        pageLayouts.add(R.layout.cumulus_empty);

        if (pathway != null) {

            pageLayouts.add(R.layout.cumulus_pathway);
            pageIndicator.setVisibility(View.VISIBLE);
            // Draws two dots with the first highlighted, since a freshly built pager starts at
            // page 0.
            setPagerDots(0, pageLayouts.size());

            // With no timer running, the button shows the pathway name. Once the timer runs,
            // PathwayTimerTask owns the button text and the dots are hidden.
            if (pathwayTimer == null) {
                pathwayButton.setText(pathway.name);
            }
            else {
                // Pathway timer is already running.
                pageIndicator.setVisibility(View.GONE);
                // The pathway bar stays visible only while PathwayManager reports a running
                // pathway.
                if (!PathwayManager.getInstance().hasRunningPathway()) {
                    pathwayBar.setVisibility(View.GONE);
                }
            }

        } else {

            pageIndicator.setVisibility(View.GONE);
            if (!PathwayManager.getInstance().hasRunningPathway()) {
                pathwayBar.setVisibility(View.GONE);
            }
        }

        if (DoorManager.getInstance().getDoorState() == DoorManager.DoorState.lockedState) {

            // Keeps the existing adapter when the user is already on the pathway page of a
            // two-page pager, so a refresh does not jump back to page 0; only the dots are
            // redrawn, with page 1 selected. In every other case a new adapter is built, and it
            // starts at page 0.
            if (cardPagerAdapter != null && cardPager.getCurrentItem() == 1 && pageLayouts.size() == 2) {
                pageIndicator.setVisibility(View.VISIBLE);
                setPagerDots(1, pageLayouts.size());
            } else {

                cardPagerAdapter = new CardPagerAdapter(getApplicationContext(), pageLayouts, pathway, this);
                cardPager.setAdapter(cardPagerAdapter);

                // The listener captures pageLayouts, so the dot count follows the pager it was
                // built with. For example, swiping to page 1 of two redraws the dots with the
                // second one highlighted.
                cardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        pageIndicator.setVisibility(View.VISIBLE);
                        setPagerDots(position, pageLayouts.size());
                    }

                    @Override
                    public void onPageScrolled(int mainPos, float posOffset, int posOffsetPx) { }

                    @Override
                    public void onPageScrollStateChanged(int arg0) { }
                });
            }

            // To set the title
            setTitleText(getResources().getString(R.string.lenel_as_20_cumulus_title));

            // To set the paragraph
            DeviceTracker dt = DoorScanManager.selectedDevice;
            // Takes the name from DeviceNameCache for the device id, passing the scanned name as
            // the second argument.
            String door = DeviceNameCache.getInstance().getName(dt.getDeviceId(), DoorScanManager.selectedDevice.getName());
            setPagerSubtitle(door);

            // Refreshes the pager once the title and subtitle are set, so the cards show the new
            // text.
            refreshPagerState();

            DeviceInfo deviceInfo = DoorScanManager.selectedDevice.getRepresentativeRecord();
            if (deviceInfo != null) {
                // Prompts only when the device id differs, ignoring case, from the last prompted
                // one, so repeated refreshes for the same reader do not offer its pathway again.
                if (lastDeviceInfo == null || !lastDeviceInfo.getDeviceId().equalsIgnoreCase(deviceInfo.getDeviceId())) {

                    RequestEntry mappedPathway = PathwayManager.getInstance().getPathwayForDevice(deviceInfo);
                    // Passing false stores the mapped pathway as pending instead of starting it. A
                    // null mapping, or a pathway already running, makes showPathwayPrompt do
                    // nothing.
                    showPathwayPrompt(mappedPathway, false);

                    lastDeviceInfo = deviceInfo;
                }
            }

            // Restarts the foreground service unless it is already running or the user stopped it.
            // onResume clears stoppedByUser each time the user returns to the screen.
            if ((!ForegroundService.running) && (!ForegroundService.stoppedByUser)) ForegroundService.restartIfNeeded(this);

            updateEmptyState(false);
        }
    }

    /**
     * Binds the drop-down to spinnerItems and installs the listener that switches list modes. An
     * empty selectedItem keeps the spinner's current selection. onCreate passes an empty string,
     * and the Most Used hint passes the Nearby label.
     */
    private void setupReaderSpinner(String selectedItem) {


        toolbar.setBackgroundColor(getColor(R.color.toolbarbackgroundwithoutshadow));

        emptyContainer = findViewById(R.id.emptyContainer);
        readerSpinner = findViewById(R.id.spinner1);

        dropDownAdapter = new DropDownAdapter(this, R.layout.spinner_selected_item, spinnerItems);
        dropDownAdapter.setDropDownViewResource(R.layout.spinner_drop_down_custom);
        readerSpinner.setAdapter((dropDownAdapter));

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The drop-down spans the full display width in pixels.
        readerSpinner.setDropDownWidth(width);

        // The spinner's height is known only after layout, so the vertical offset is set in a
        // one-time global-layout callback: the height plus 15 dp converted to pixels. The listener
        // removes itself, so later layouts do not move the drop-down again.
        readerSpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                readerSpinner.setDropDownVerticalOffset(readerSpinner.getHeight() + DeviceSecurity.dipToPxApp(15));
                readerSpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // getSelectedItem can return null when nothing is selected. That null is turned into an
        // empty string before it reaches the adapter.
        if (selectedItem.isEmpty())
            selectedItem = (String) readerSpinner.getSelectedItem();

        dropDownAdapter.setSelectedItem(selectedItem == null ? "" : selectedItem);
        // The position is the label's index in spinnerItems.
        readerSpinner.setSelection(spinnerItems.indexOf(selectedItem));
        readerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Any selection re-enables list reloads in showMostUsedReaders.
                skipReload = false;
                dropDownAdapter.notifyDataSetChanged();
                String selectedItem = (String) readerSpinner.getSelectedItem();
                if (selectedItem == null)
                    selectedItem = "";

                dropDownAdapter.setSelectedItem(selectedItem);

                selectedSpinnerIndex = position;
                // Nearby is the fallback when no ordinal matches. For example, position 0 gives
                // MostUsed, 1 gives Nearby and 2 gives Pathways.
                SpinnerOption spinnerOption = SpinnerOption.Nearby;
                for (SpinnerOption value : SpinnerOption.values())
                    if (value.ordinal() == position)
                        spinnerOption = value;

                switch (spinnerOption) {

                    case Nearby:
                        onReadersClicked(null);
                        refreshButton.setVisibility(View.VISIBLE);
                        //noinspection deprecation
                        refreshButton.setBackgroundResource(R.mipmap.ic_sync);
                        refreshButton.setContentDescription("Refresh");
                        // The label is stored before updateDropDownMode, because that method
                        // derives the mode from the stored label; storing it afterwards would
                        // leave the previous mode in place.
                        OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
                        updateDropDownMode();
                        refreshReaderList();
                        readerAdapter.notifyDataSetChanged();
                        // onRefresh prunes out-of-range readers from the nearby list and updates
                        // the selection.
                        onRefresh();
                        break;

                    case Pathways:

                        // Unlike the other two cases, this one stores no label, so
                        // updateDropDownMode keeps the mode of whatever label is stored. It opens
                        // the welcome screen when no pathways exist, and otherwise the manage
                        // screen for a result.
                        onReadersClicked(null);
                        refreshButton.setContentDescription("Add");
                        openPathwayOrManage();
                        updateDropDownMode();
                        break;

                    case MostUsed:
                        onReadersClicked(null);
                        refreshButton.setVisibility(View.VISIBLE);
                        //noinspection deprecation
                        refreshButton.setBackgroundResource(R.mipmap.ic_delete);
                        refreshButton.setContentDescription("Delete");
                        // Stored before updateDropDownMode, which then turns off pull-to-refresh
                        // and clears the selection for this mode.
                        OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_0));
                        updateDropDownMode();
                        refreshReaderList();
                        readerAdapter.notifyDataSetChanged();
                        // Passing false hides the badge help text in the empty view.
                        updateEmptyState(false);
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
                // Redraws the drop-down so the selected-item styling matches.
                dropDownAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupSpinnerDefault() {
        // An empty string means: keep whatever the spinner already selects.
        setupReaderSpinner("");
    }

    /**
     * Checks three things in order: no adapter, no permission, adapter off. Without an adapter the
     * error screen opens. Missing permissions start a request whose grant callbacks open the error
     * screen if Bluetooth is off. Otherwise the error screen opens only when Bluetooth is
     * disabled.
     */
    private void checkBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            openBluetoothError();
        } else if(!isBluetoothPermissionGranted()) {
            requestBluetoothPermissions();
        }else if (!bluetoothAdapter.isEnabled()) {
            openBluetoothError();
        }
    }
    /**
     * Wires up the singletons, list listeners, toolbars, drawer and badge. It runs in onCreate
     * after bindViews and setupSpinnerDefault, because it uses the bound views and refreshButton.
     * It runs before handleLaunchIntent, which needs the readerAdapter built here.
     */
    private void initMainScreen() {

        favouriteReaderManager = FavouriteReaderManager.getInstance();

        doorScanManager = DoorScanManager.getInstance();
        // Registers this activity with the scan manager; onResume repeats the call.
        doorScanManager.setActivity(this);

        notificationHelper = NotificationHelper.getInstance(getApplicationContext());

        // The menu item at index 5 is shown only while LoginAttemptTracker allows access. Both
        // drawer toggles and onResume apply the same rule, so all of them depend on the menu's
        // order.
        navigationView.getMenu().getItem(5).setVisible(LoginAttemptTracker.INST.isAccessAllowed());

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Builds readerAdapter for the current mode before the click listeners that read it are
        // set.
        refreshReaderList();
        // A long press dims the other rows and opens the reader options popup.
        readerListView.setOnItemLongClickListener((adapterView, view, i, l) -> onReaderLongPressed(adapterView, view, i, l));
        readerListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView listView, View v, int position, long id)
            {
                // The list is disabled while a door is opening (see onDoorTriggered), so taps are
                // ignored then. A tap makes the tapped reader the selected device and lets
                // selectReader rebuild the pager for it.
                if (readerListView.isEnabled()) {
                    DoorScanManager.selectedDevice = (DeviceTracker) readerAdapter.getItem(position);
                    selectReader(-1, null);
                    readerAdapter.notifyDataSetChanged();
                }
            }
        });

        // The second setSupportActionBar replaces the top toolbar, so from here on
        // getSupportActionBar refers to the bottom toolbar. That is why the next call has no null
        // check, and why setupDrawerToggles takes its themed context from this toolbar.
        setSupportActionBar(bottomToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        updateStatusBarColor();

        installLayoutListener();
        loadStrings();
        // Must run before updateNotificationBadge, which writes to the badgeDrawable created in
        // setupDrawerToggles.
        setupDrawerToggles();
        updateNotificationBadge(badgeCount);
    }

    /**
     * Sends the user to the legal screen carrying any link arguments, then finishes. onCreate
     * calls it when the legal terms are not yet accepted.
     */
    private void launchAuthorization()
    {
        // Pull out any link data from the splash intent
        AuthLink launchData = SplashActivity.getLaunchData();

        // The splash launch data is cleared right after it is read, so it is used only once. Later
        // calls fall back to AuthLink.fromCurrentSettings().
        SplashActivity.clearLaunchData();

        // Launch auth activity
        Intent authIntent = new Intent(this, LegalActivity.class);

        // With no splash data, the link is rebuilt from stored settings. If that is null too, the
        // legal screen opens without launch arguments.
        if (launchData == null) launchData = AuthLink.fromCurrentSettings();
        if (launchData != null)
        {
            OmcLog.debug(getClass(), "onCreate", "Adding launch args to Authorize intent, " + launchData.toString());
            authIntent.putExtra(AuthLink.launchArgs, launchData);
            authIntent.putExtra(AuthLink.disableUnlockButtonParam, launchData.getDisableUnlockButton());
            authIntent.putExtra(AuthLink.enableShakeToOpenDoorParam, launchData.getEnableShakeToOpenDoor());
        }

        OmcLog.debug(getClass(), "onCreate", "Launching authorize intent");
        authIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(authIntent);
        // finish() removes this screen, so Back from the legal screen does not land here.
        finish();
    }

    private void openManagePathways(){
        // The result comes back to onActivityResult under pathwayRequestCode.
        startActivityForResult(new Intent(this, ManagePathwayActivity.class), pathwayRequestCode);
    }

    /**
     * Empty state for Nearby when the badge list is empty but a client id is set. The empty
     * container and refresh button are hidden, and the heading and Bluetooth-on button are shown.
     */
    private  void showNearbyEmptyState(){
        emptyContainer.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        emptyMessage.setText(getString(R.string.nearby_reader_empty_message_string));
        emptyHeading.setVisibility(View.VISIBLE);
        findViewById(R.id.turnBTOnButton).setVisibility(View.VISIBLE);
        if (dropDownMode == DropDownMode.NearByDropDown) {
            updateHeaderTexts();
            findViewById(R.id.AddFavouriteReader).setVisibility(View.GONE);
            findViewById(R.id.emptyAddBadgeHelpText).setVisibility(View.GONE);
        }
    }
    /**
     * Cancels every active notification whose extras carry deviceSerialNumber. It returns the
     * serial of the last such notification in the array, or null when none has one. For example,
     * with two such notifications both are cancelled and the later one's serial is returned.
     * Cancelling uses the id alone, without a tag.
     */
    private  String consumeNotificationSerial() {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // getActiveNotifications lists only this app's notifications that are still showing.
        StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
        int count = notifications.length;

        String foundSerial = null;

        for (int i = 0; i < count; i++) {

            StatusBarNotification statusBarNotification = notifications[i];
            Bundle bundle = statusBarNotification.getNotification().extras;
            if (bundle.containsKey("deviceSerialNumber")) {
                String serial = bundle.getString("deviceSerialNumber");
                foundSerial = serial;
                notificationManager.cancel(statusBarNotification.getId());
            }
        }
        return  foundSerial;

    }

    /**
     * Shows the empty container with the pathways message and hides the Bluetooth-on button. In
     * Nearby mode, the badge help text appears only when the flag is true and the nearby list is
     * empty. selectReader passes true when its title is the Most Used one.
     */
    private void updateEmptyState(boolean isNearby){

        refreshButton.setVisibility(View.VISIBLE);
        emptyMessage.setText(getString(R.string.pathways_empty_message_string));
        emptyHeading.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.turnBTOnButton).setVisibility(View.GONE);
        if (dropDownMode == DropDownMode.NearByDropDown) {

            updateHeaderTexts();

            // For example, a true flag with no nearby devices shows the help text, while a true
            // flag with one device hides it.
            boolean badgeEmptyText = isNearby && DoorScanManager.getNearbyDevices(doorScanManager).size() == 0;
            findViewById(R.id.AddFavouriteReader).setVisibility(View.GONE);
            findViewById(R.id.emptyAddBadgeHelpText).setVisibility(badgeEmptyText?View.VISIBLE:View.GONE);

        } else {

            findViewById(R.id.emptyAddBadgeHelpText).setVisibility(View.GONE);
        }

    }

    /**
     * Empty state for Most Used. The add-favourite hint shows only when the caller reports an
     * empty most-used list.
     */
    private  void showMostUsedEmptyState(boolean showBadgeText){
        findViewById(R.id.turnBTOnButton).setVisibility(View.GONE);
        emptyMessage.setText(getString(R.string.pathways_empty_message_string));
        emptyHeading.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        findViewById(R.id.AddFavouriteReader).setVisibility(showBadgeText ? View.VISIBLE : View.GONE);
        updateHeaderTexts();
    }

    private void openWelcomePathways(){
        Intent welcomePathwaysActivity = new Intent(this,WelcomePathwayActivity.class);
        startActivity(welcomePathwaysActivity);
    }

    /**
     * Formats the time left as two-digit minutes and seconds, or returns the pathway-ended text
     * once elapsed time passes the duration. For example, duration 300 and elapsed 75 leave 225
     * seconds, shown as 03 : 45. Elapsed 300 shows 00 : 00, and elapsed 301 shows the ended text.
     */
    private String formatRemainingTime(long timerDuration, long elapsedSecs) {

        String timeString;
        if (timerDuration >= elapsedSecs) {

            // Remaining minutes and seconds shown on the button.
            long diffMinutes = (timerDuration - elapsedSecs) / 60;
            long diffSeconds = (timerDuration - elapsedSecs) % 60;
            timeString = String.format("%02d : %02d",diffMinutes, diffSeconds);
        }
        else {
            timeString = getResources().getString(R.string.pathway_ended);
        }

        return timeString;
    }

    /**
     * Decides what the launch or new intent asks for, in priority order: an active door
     * notification; then intent extras, either a data path from a voice command or known bundle
     * keys; then a running pathway; else nothing. Each branch records launchedFromNotification.
     * Several also store the Nearby label, so the next restoreSpinnerSelection shows the nearby
     * list.
     */
    private void handleLaunchIntent(Intent intent) {
        // Checked first and regardless of the intent, so a door notification that is still showing
        // wins over any extras.
        String serialNumber = consumeNotificationSerial();

        if (serialNumber != null) {

            OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
            launchedFromNotification = true;
            // The serial is kept as text for openDoorFromTwoFactor and the notification helper.
            pendingSerial = "" + serialNumber;
            NotificationHelper.getInstance(this).openDoorFromNotification(pendingSerial, this, readerAdapter);

        } else if (intent != null && intent.getExtras() != null && !intent.getExtras().isEmpty()) {

            // The data-path branch is reached only when the intent also carries non-empty extras.
            // An intent with data but no extras falls through to the running-pathway check.
            if (intent.getData() != null && intent.getData().getPath() != null) {

                OmcLog.debug("Voice Command triggered Uri->" + intent.getData().getPath());

                // Path matching uses contains, so any path holding open-door qualifies. The door
                // opens only when a reader is already selected, and onOpenDoorButtonClicked then
                // runs its own range and auth checks.
                if (intent.getData().getPath().contains("open-door")) {
                    OmcLog.debug("Voice Command near by door open enter");
                    if (DoorScanManager.selectedDevice != null) {
                        OmcLog.debug("Voice Command near by door open called");
                         onOpenDoorButtonClicked(null);
                    }
                } else if (intent.getData().getPath().contains("launch-pathway")) {
                    OmcLog.debug("Voice Command start pathway enter");
                    // If there are no pathways at all, the user goes to the welcome screen
                    // instead.
                    if (PathwayManager.getInstance().getPathways().size() == 0) {
                        OmcLog.debug("Voice Command No Pathways");
                        openWelcomePathways();
                    } else {
                        OmcLog.debug("Voice Command PathwayStarted");
                        // Launch the current / previous pathway.
                        RequestEntry pathway = PathwayManager.getInstance().getCurrentPathway() != null ? PathwayManager.getInstance().getCurrentPathway() : (RequestEntry) PathwayManager.getInstance().getPathways().get(0);
                        // The list is known to be non-empty here, so index 0 exists. Passing true
                        // asks PathwayManager to start the pathway silently.
                        startPathway(pathway, true);
                    }
                }
            } else {
                Bundle b = intent.getExtras();

                if (b != null) {

                    // First chain: a Nearby click returns at once. The manage, welcome and
                    // NotificationID keys only set state, after which the second chain below still
                    // runs on the same bundle.
                    if (b.containsKey("BUNDLE_NEARBY_CLICK")) {

                        OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
                        launchedFromNotification = true;
                        return;

                    } else if (b.containsKey("BUNDLE_NAVIGATE_TO_MANAGE_PATHWAY_SCREEN")) {

                        launchedFromNotification = false;
                        openManagePathways();

                    }
                    else if (b.containsKey("BUNDLE_NAVIGATE_TO_WELCOME_PATHWAYS_SCREEN")){

                        launchedFromNotification = false;
                        openWelcomePathways();
                    }
                    else if (b.containsKey("NotificationID")) {

                        int notificationId = b.getInt("NotificationID");

                        // A tagged notification is removed under its tag and then again without
                        // one.
                        if (b.containsKey("NotificationTAG")) {
                            String tag = b.getString("NotificationTAG");
                            NotificationHelper.getInstance(this).removeNotification(notificationId, tag);
                        }

                        NotificationHelper.getInstance(this).removeNotification(notificationId, null);
                        launchedFromNotification = false;

                    }

                    // Second chain, independent of the first. A bundle with both NotificationID
                    // and a pathway key removes the notification and then starts the pathway.
                    if (b.containsKey("PATHWAY_READER_CELL_CLICKED")) {

                        // Locate the pathway
                        String id = b.getString("PATHWAY_READER_CELL_CLICKED");
                        RequestEntry pathway = PathwayManager.getInstance().getPathwayById(id);

                        if (pathway != null) {

                            EventTracker.logEvent("Notification Pathway Started");
                            launchedFromNotification = true;
                            startPathway(pathway, false);

                        } else {

                            // An unknown pathway id shows a short toast instead of starting
                            // anything.
                            Context context = getApplicationContext();
                            CharSequence text = getResources().getString(R.string.pathway_not_found);
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();

                            launchedFromNotification = false;
                        }

                    }
                    else
                    if (b.containsKey("BUNDLE_START_PATHWAY")) {

                        // Locate the pathway
                        String id = b.getString("BUNDLE_START_PATHWAY");
                        RequestEntry pathway = PathwayManager.getInstance().getPathwayById(id);

                        if (pathway != null) {

                            EventTracker.logEvent("Notification Pathway Started");
                            launchedFromNotification = true;
                            startPathway(pathway, false);

                        } else {
                            Context context = getApplicationContext();
                            CharSequence text = getResources().getString(R.string.pathway_not_found);
                            int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();

                            launchedFromNotification = false;
                        }

                    } else if (b.containsKey("StartPathwayID") || b.containsKey("DeviceSerialno") || (b.containsKey("NotificationTitle") && !b.containsKey("twofactor"))) {

                        // A simple notification (an update, a failed sync) carries only its title
                        // and comes here; a two-factor one has a title too but its own branch below.
                        String id = b.getString("StartPathwayID");
                        // Bundle.getLong yields 0 when the key is missing or holds something other
                        // than a long, so deviceserialno is never null here.
                        Long deviceserialno = b.getLong("DeviceSerialno");
                        // A StartPathwayID starts that pathway. Otherwise a title produces a
                        // toast, and with neither the serial is stored for a door open on Nearby.
                        if (id != null) {

                            // Locate the pathway
                            RequestEntry pathway = PathwayManager.getInstance().getPathwayById(id);

                            if (pathway != null) {
                                EventTracker.logEvent("Notification Pathway Started");
                                launchedFromNotification = true;
                                startPathway(pathway, false);
                            } else {
                                Context context = getApplicationContext();
                                CharSequence text = getResources().getString(R.string.pathway_not_found);
                                int duration = Toast.LENGTH_SHORT;
                                Toast toast = Toast.makeText(context, text, duration);
                                toast.show();
                                launchedFromNotification = false;
                            }
                        } else {
                            if (b.containsKey("NotificationTitle")) {
                                String notiTitle = b.getString("NotificationTitle");
                                Toast toast=Toast.makeText(this,notiTitle,Toast.LENGTH_LONG);
                                toast.show();

                                // A title equal to the check_update text, ignoring case, also
                                // starts an in-app update check.
                                if(notiTitle.equalsIgnoreCase(getString(R.string.check_update))){
                                    checkForAppUpdate();
                                }

                                launchedFromNotification = false;
                            } else {
                                OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
                                launchedFromNotification = true;
                                // For example, DeviceSerialno 123 stores the text 123 and keeps
                                // the list on Nearby.
                                pendingSerial = "" + deviceserialno;
                            }
                        }

                    } else if (b.containsKey("twofactor")) {
                        OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
                        launchedFromNotification = true;
                        // The two-factor serial sits in a nested bundle under the twofactor key,
                        // and the door is opened through the notification helper right away.
                        pendingSerial = "" + b.getBundle("twofactor").getString("deviceSerialNumber");
                        NotificationHelper.getInstance(this).openDoorFromNotification(pendingSerial, this, readerAdapter);
                    }
                }
                else {
                    launchedFromNotification = false;
                }
            }
        }
        else if (PathwayManager.getInstance().getRunningPathway() != null) {
            // With no door notification and no extras, a running pathway resumes its countdown on
            // the Nearby list.
            OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
            launchedFromNotification = true;
            resumePathwayTimer();
        }
        else {
            launchedFromNotification = false;
        }
    }

    private void checkForAppUpdate() {
        AppUpdateManager updateManager = RatingPrompt.getInstance().getUpdateManager();
        // Asynchronous: the update manager reports the update info later, and only a successful
        // lookup reaches startUpdateFlow.
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdateFlow(updateManager, appUpdateInfo));
    }

    private void openPathwayOrManage(){

        // Shows the welcome screen when no pathway exists yet, and otherwise the manage screen for
        // a result.
        if (PathwayManager.getInstance().getPathways().size() == 0) {
            openWelcomePathways();
            return;
        }

        openManagePathways();

    }
    /**
     * Loads the title strings.
     */
    private void loadStrings()
    {
        Resources resources = getResources();
        titleNearby = resources.getString(R.string.label_title_nearby);
        titleMostUsed = resources.getString(R.string.label_title_most_used);
        titlePathways = resources.getString(R.string.label_cumulus_subtitle_nearby);
        titleBluetooth = resources.getString(R.string.label_title_bluetooth);
        titleSettings = resources.getString(R.string.label_title_settings);
        titleHelp = resources.getString(R.string.label_title_help);
        titleDebug = resources.getString(R.string.lenel_as_20_cumulus_title);
        titleAbout = resources.getString(R.string.label_title_about);
        titleBadges = resources.getString(R.string.label_title_badges);
        titleWelcome = resources.getString(R.string.label_title_welcom);
    }


    /**
     * Stops the pager adapter's own timer. selectReader calls this before showing a Nearby or Most
     * Used title.
     */
    private void stopPagerTimer() {
        if (cardPagerAdapter != null ) {
            cardPagerAdapter.stopTimer();
        }
    }
    
    /**
     * Looks up the views of activity_main, so it must follow setContentView. Most later code
     * assumes these fields are set.
     */
    private void bindViews() {

        emptyHeading = findViewById(R.id.emptyMessageShow);
        emptyMessage = findViewById(R.id.emptytext);
        doorImage = findViewById(R.id.iv_door_image);
        badgeButton = findViewById(R.id.badge_btn);

        // The badge button opens the same badge list as the drawer item.
        badgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBadgeList();
            }
        });

        toolbar = findViewById(R.id.toolbar);
        pathwayButton = findViewById(R.id.btn_pathway_state);
        pathwayBar = findViewById(R.id.pathwayBar);
        pathwayIcon = findViewById(R.id.iv_pathway_state);
        navigationView = findViewById(R.id.nav_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        rootLayout = findViewById(R.id.rootlayout);
        refreshButton  = findViewById(R.id.refresh_btn);
        readerListView = findViewById(R.id.ReaderList);
        swipeRefreshLayout = findViewById(R.id.readerListSwipeRefreshLayout);
        // This activity's onRefresh receives pull-to-refresh events.
        swipeRefreshLayout.setOnRefreshListener(this);
        frameContainer = findViewById(R.id.fl_door_list);
        listContainer = findViewById(R.id.reader_list_block);
        contentFrame = findViewById(R.id.fl_content);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        headerLayout = findViewById(R.id.headerlayout);
        mainLayout = findViewById(R.id.mainlayout1);
        readerListContainer = findViewById(R.id.linearLayoutreaderListview);
        bottomLayout = findViewById(R.id.bottomLayout);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        cardPager = findViewById(R.id.cardPagerView);
        pageIndicator = findViewById(R.id.page_indicator);

    }

    /**
     * Starts a timer that ticks every second for the selected pathway.
     */
    private void startPathwayTimer() {

        // Only one timer exists at a time, so a second call while one runs does nothing. Both
        // onStart and handleLaunchIntent can reach this method.
        if (pathwayTimer == null) {

            OmcLog.debug("startTimer: Pathway Timer started.");

            RequestEntry selectedCell = PathwayManager.getInstance().getPendingPathway();
            // Without a pending pathway, no timer starts.
            if (selectedCell == null) return;

            // Duration in seconds: the entry's userId when it is positive, otherwise its
            // timestamp, multiplied by 60. For example, userId 5 gives 300 seconds; userId null or
            // 0 with timestamp 10 gives 600.
            long pathwayDuration = 60*(selectedCell.userId != null && selectedCell.userId > 0 ? selectedCell.userId : selectedCell.timestamp);
            PathwayTimerTask pathwayTimerTask = new PathwayTimerTask(selectedCell, pathwayDuration);
            pathwayTimer = new Timer();
            // The first run happens right away, then every 1000 ms at a fixed rate on the Timer's
            // own thread. That is why the task posts its view changes to the UI thread.
            pathwayTimer.scheduleAtFixedRate(pathwayTimerTask, 0, 1000);

        }
    }

    private void refreshPagerState() {
        if (cardPagerAdapter != null) cardPagerAdapter.refresh();
    }

    /**
     * Snackbar action: asks the update manager to finish installing the downloaded update, then
     * stops listening for install states.
     */
    private  void  onUpdateRetry(View view){
        RatingPrompt.getInstance().getUpdateManager().completeUpdate();
        RatingPrompt.getInstance().getUpdateManager().unregisterListener(this);
    }

    /**
     * Applies the drop-down label stored in OmcSettings on resume. For Nearby it repeats the
     * Nearby steps of the spinner listener directly, including the refresh. Any other label just
     * selects its position and recomputes the mode.
     */
    private void restoreSpinnerSelection()
    {
        if (OmcSettings.getSelectedDropDownItem().equalsIgnoreCase(getResources().getString(R.string.order_dropdown_1))) {
            readerSpinner.setSelection(spinnerItems.indexOf(getResources().getString(R.string.order_dropdown_1)));
            dropDownMode = DropDownMode.NearByDropDown;
            dropDownAdapter.setSelectedItem(getResources().getString(R.string.order_dropdown_1));
            onReadersClicked(null);
            refreshButton.setVisibility(View.VISIBLE);
            //noinspection deprecation
            refreshButton.setBackgroundResource(R.mipmap.ic_sync);
            refreshButton.setContentDescription("Refresh");
            OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
            updateDropDownMode();
            refreshReaderList();
            readerAdapter.notifyDataSetChanged();
            onRefresh();
        }
        else {
            readerSpinner.setSelection(spinnerItems.indexOf(OmcSettings.getSelectedDropDownItem()));
            updateDropDownMode();
        }

        dropDownAdapter.notifyDataSetChanged();
    }

    /**
     * Callback from BackupScheduler.fetchBackup; an empty string means no backup exists. With a
     * backup, the next backup reminder is set to -1 and the user is asked to restore it. Without
     * one, the backup prompt is shown. The Unit return type fits the Kotlin function type, and the
     * value returned is null.
     */
    private Unit onBackupDataReceived(String data) {
        OmcLog.debug("Backup Data  : "+data);
        OmcLog.debug("Backup Data Callback recieved. Backup exists : "+ !data.isEmpty());
        if (!data.isEmpty()) {
            OmcSettings.setCloudBackupNextReminder(-1L);

            CumulusConfig.CumulusConfigAccessor cc = CumulusConfig.accessor;
            cc.askRestoreBackup(this,data, result -> ignoreRestoreResult((Boolean) result));


        } else {
            CumulusConfig.CumulusConfigAccessor cc = CumulusConfig.accessor;
            cc.showCloudBackupPrompt(this);

        }
        return null;

    }

    /**
     * Dims every visible row except the one whose child index equals the pressed position. It then
     * records the pressed reader's id for ReaderCellView and opens the options popup at the
     * adapter's offset. Returning true consumes the long press, so the click listener does not
     * also fire.
     */
    private boolean onReaderLongPressed(AdapterView adapterView, View view, int i, long l) {
        for (int j = 0; j < readerListView.getChildCount(); j++) {
            if (i != j) {
                readerListView.getChildAt(j).setAlpha(0.5f);
            } else {
                ReaderCellView.setDoorLongPressedSerialNumber(((DeviceTracker) readerAdapter.getItem(j)).getDeviceId());
            }
        }
        Point point = readerAdapter.getOffset();
        showReaderPopup(view, point.x, point.y, i);
        return true;
    }


    /**
     * Result handler for the restore prompt. It reads the flag and returns null as Unit.
     */
    private static Unit ignoreRestoreResult(Boolean success)
    {
        success.booleanValue();
        return null;
    }

    private void setPagerSubtitle(final String paragraph) {
        if (cardPagerAdapter != null) cardPagerAdapter.setSubtitle(paragraph);
    }


    /**
     * Starts a flexible update only when one is available and that update type is allowed. The
     * listener is registered before the flow starts, so download progress reaches onStateUpdate.
     * If starting throws, the listener is unregistered again.
     */
    private void startUpdateFlow(AppUpdateManager updateManager, AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                updateManager.registerListener(this);
                updateManager.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, RatingPrompt.REQUEST_CODE);
            } catch (Exception e) {
                updateManager.unregisterListener(this);
            }

        }
    }

    /**
     * Reacts to an update's install status. A finished download shows the snackbar, and a download
     * or install in progress is left alone. Any other status starts a fresh check, but only while
     * the app is in the foreground.
     */
    private void handleUpdateState(AppUpdateInfo info) {

        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        } else if ((info.installStatus() != InstallStatus.DOWNLOADING) &&
                (info.installStatus() != InstallStatus.INSTALLING)) {

            // For any other status, a fresh update check starts. It is skipped when
            // the application has update checks switched off, or when no application instance is
            // available.
            OMCApplication app = OMCApplication.getInstance();
            if (app == null) return;

            if (!app.isInBackground()) {
                checkForAppUpdate();
            }

        }
    }

    private void showUpdateSnackbar() {
        // Indefinite, so the message stays until the user acts on it.
        Snackbar mSnackbar = Snackbar.make(findViewById(R.id.mainlayout1), getResources().getString(R.string.update_finished_message), Snackbar.LENGTH_INDEFINITE);
        mSnackbar.setAction(getResources().getString(R.string.update_finished_action), (view) -> onUpdateRetry(view));
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white.
        mSnackbar.setActionTextColor(-1);
        mSnackbar.show();
    }

    /**
     * Chooses one cloud prompt. With no client id, it shows the connect prompt. With a client id
     * but no restore check yet, it does a one-time backup fetch. Otherwise it shows the backup
     * prompt.
     */
    private void checkAuthorization() {

        if (!OmcSettings.hasClientId()) {

            CumulusConfig.CumulusConfigAccessor cc = CumulusConfig.accessor;
            cc.showCloudConnectPrompt(this);

        } else if (!OmcSettings.isRestoreBackupChecked()) {

            // Marked before the fetch, so the restore check runs only once even if the fetch never
            // answers.
            OmcSettings.markRestoreBackupChecked();

            BackupScheduler bs = BackupScheduler.Companion.getInstance();
            bs.fetchBackup(this::onBackupDataReceived);

        } else {

            CumulusConfig.CumulusConfigAccessor cc = CumulusConfig.accessor;
            cc.showCloudBackupPrompt(this);

        }
    }

    /**
     * Derives dropDownMode from the stored label, ignoring case: order_dropdown_1 gives Nearby,
     * order_dropdown_0 gives Most Used, and anything else gives Pathways. Pull-to-refresh is
     * re-enabled and its spinner stopped first. For Most Used it is turned off again, and
     * selectReader(-1) updates the pager.
     */
    private void updateDropDownMode(){

        swipeRefreshLayout.setEnabled(true);
        swipeRefreshLayout.setRefreshing(false);

        if (OmcSettings.getSelectedDropDownItem().equalsIgnoreCase(getResources().getString(R.string.order_dropdown_1))) {
            dropDownMode = DropDownMode.NearByDropDown;
        } else if (OmcSettings.getSelectedDropDownItem().equalsIgnoreCase(getResources().getString(R.string.order_dropdown_0))) {
            dropDownMode = DropDownMode.MostUsedDropDown;
            swipeRefreshLayout.setEnabled(false);
            selectReader(-1, null);
        } else {
            dropDownMode = DropDownMode.PathwaysDropDown;
        }

    }

    /* -----------------------------------------------------------------------
    Sets the flag once the root layout has been laid out
    -----------------------------------------------------------------------*/
    private void installLayoutListener() {

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once the flag is true, later layouts return here at once.
                if (timerRunning) return;
                timerRunning = true;
            }
        });
    }

    /**
     * Sets the empty-state header, subtitle and hint for Most Used or Nearby. In Pathways mode the
     * texts are left as they were.
     */
    private void updateHeaderTexts() {

        TextView header = findViewById(R.id.emptyHeaderText);
        TextView subtitle = findViewById(R.id.emptyHeaderSubtitle1);
        TextView hint = findViewById(R.id.emptyHeaderSubtitle2);

        if (dropDownMode == DropDownMode.MostUsedDropDown) {

            header.setText(R.string.empty_header_mostused);
            subtitle.setText(R.string.empty_subtitle_mostused);
            hint.setText(R.string.empty_hint_mostused);

            // The refresh button acts as the delete button here, so it is hidden when no reader
            // has usage to clear.
            ArrayList readersFiltered = MostUsedReaderManager.getInstance().sortByUsage(doorScanManager.getDisplayedDevices());

            if (readersFiltered.size() == 0) {
                refreshButton.setVisibility(View.GONE);
            } else {
                refreshButton.setVisibility(View.VISIBLE);
            }

        } else if (dropDownMode == DropDownMode.NearByDropDown) {

            header.setText(R.string.empty_header_nearby);
            subtitle.setText(R.string.empty_subtitle_nearby);
            hint.setText(R.string.empty_hint_nearby);
        }

    }

    private void setupDrawerToggles(){
        // Routes drawer menu items to their screens. Then it builds two drawer toggles, one per
        // toolbar, sharing one badge drawable so the badge shows on both.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_item_close) {
                    closeDrawerOnly();
                } else if (menuItem.getItemId() == R.id.menu_item_about) {
                    openAbout();
                } else if (menuItem.getItemId() == R.id.menu_item_badges) {
                    openBadgeList();
                } else if (menuItem.getItemId() == R.id.menu_item_help) {
                    openHelp();
                } else if (menuItem.getItemId() == R.id.menu_item_settings) {
                    openSettings();
                } else if (menuItem.getItemId() == R.id.menu_item_debug) {
                    openDebug();
                }
                // Returning false leaves the tapped item unchecked in the drawer.
                return false;
            }
        });

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.label_description_drawernavigation, R.string.label_description_drawerclose) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rechecks the visibility of item 5 each time the drawer opens, since access can
                // change while the screen is up.
                navigationView.getMenu().getItem(5).setVisible(LoginAttemptTracker.INST.isAccessAllowed());
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Passing 0 instead of the real offset keeps the drawer icon from animating while
                // the drawer slides.
                super.onDrawerSlide(drawerView, 0.0F);
            }
        };

        secondaryDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, bottomToolbar, R.string.label_description_drawernavigation, R.string.label_description_drawerclose) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                navigationView.getMenu().getItem(5).setVisible(LoginAttemptTracker.INST.isAccessAllowed());
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, 0.0F);
            }
        };

        // Set the badge drawable for both toggles
        if (getSupportActionBar() != null) {
            // At this point the themed context comes from the bottom toolbar's action bar. Without
            // an action bar, the application context is used.
            badgeDrawable = new BadgeDrawable(getSupportActionBar().getThemedContext());
        } else {
            badgeDrawable = new BadgeDrawable(this.getApplicationContext());
        }

        // Both toggles listen to the same drawer, so their icons track its state together.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(secondaryDrawerToggle);
        drawerLayout.setWillNotDraw(false);
        drawerToggle.setDrawerArrowDrawable(badgeDrawable);
        secondaryDrawerToggle.setDrawerArrowDrawable(badgeDrawable);

        // Syncs each icon with the drawer's current open or closed state.
        drawerToggle.syncState();
        secondaryDrawerToggle.syncState();
    }

    public void setBackgroundFlag() {
        pathwayLocked = true;
    }

    public void clearBackgroundFlag() {
        pathwayLocked = false;
    }

    /**
     * Uses a darker status bar colour when any favourite reader exists. On releases before
     * Lollipop the colour is left alone.
     */
    public void updateStatusBarColor() {
        if(FavouriteReaderManager.getInstance().getFavouriteReaders().size() > 0 ) {
            if (DeviceSecurity.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.windowBackgroundDark));
            }
        }else{
            if (DeviceSecurity.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.background_material_dark));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Order matters. The cumulus badge result returns early. Every other result first
        // revalidates the pending pathway, and then the pathway, update and two-factor request
        // codes are each checked.
        super.onActivityResult(requestCode,resultCode,data);

        if (requestCode == cumulusRequestCode && resultCode == RESULT_OK) {

            DoorScanManager dsm = DoorScanManager.getInstance();
            // Reloads doors after the badge list reports RESULT_OK, then skips the pathway checks
            // below.
            dsm.loadDoors();

            return;
        }

        // For any activity result that we return from, reselect the current pathway selection
        {
            RequestEntry selected = PathwayManager.getInstance().getPendingPathway();
            if (selected != null) {

                // The pending pathway's sessionToken is the id checked against the current
                // pathways. A pathway that no longer exists is cleared from pending.
                boolean found = PathwayManager.getInstance().hasPathwayWithId(selected.sessionToken);

                if (found) {
                    pathwayButton.setText(selected.name);
                } else {
                    // Nullify the pathway.
                    PathwayManager.getInstance().setPendingPathway(null);
                }
            }
        }

        if (requestCode == pathwayRequestCode || requestCode == restartRequestCode) {

            if (resultCode == RESULT_OK) {

                // A RESULT_OK result must carry data. An unknown id gives null, which startPathway
                // ignores.
                String id = data.getStringExtra("BUNDLE_PATHWAY_ID");
                RequestEntry selectedPathway = PathwayManager.getInstance().getPathwayById(id);
                startPathway(selectedPathway, false);
            }

        }

        if (requestCode == RatingPrompt.REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                OmcLog.debug("The user has accepted the update.");
            } else {
                OmcLog.debug("Update flow failed! Result code: " + resultCode);
                // A declined or failed flow stops listening for install states.
                RatingPrompt.getInstance().getUpdateManager().unregisterListener(this);
            }

        }
        if(requestCode == CredentialSyncManager.getSharedFramework().getTwoFactorRequestCode()){
            OmcLog.debug("getTwoFactorAuthenticationCode");
            if (resultCode == RESULT_OK) {
                // The serial passes through text because openDoorFromTwoFactor reads
                // pendingSerial; it is parsed back here to find the device.
                pendingSerial = ""+CredentialSyncManager.getSharedFramework().getTwoFactorSerialNumber();
                DeviceTracker device = DoorScanManager.getInstance().getDeviceBySerial(Long.parseLong(pendingSerial));

                DoorScanManager.selectedDevice = device;
                DeviceInfo deviceInfo = DoorScanManager.selectedDevice.getRepresentativeRecord();
                // Opens the door for the stored serial, then clears the pending two-factor state
                // for the device's record when it has one.
                openDoorFromTwoFactor();
                if (deviceInfo != null)
                    DoorScanManager.getInstance().clearPendingTwoFactor(deviceInfo);
            }
            else
            {
                // On failure, an Error named after TwoFactorAuthFailed is shown together with an
                // empty pending open.
                Error error = new Error(ErrorType.TwoFactorAuthFailed.toString());
                DoorScanManager.PendingDoorOpen openDoor = new DoorScanManager.PendingDoorOpen();
                DoorScanManager.getInstance().showTwoFactorError(error, openDoor);
            }
        }

    }

    /**
     * Back never finishes this activity through the default handler; it only closes an open
     * drawer.
     */
    @Override
    public void onBackPressed() {
        closeDrawer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Gates the screen before building it. A compromised device dismisses the snackbar and
        // stops. Missing legal acceptance goes to the legal screen. Missing Bluetooth permissions
        // hand off to BLEPermissionActivity without finishing. Only after these checks are the
        // layout, spinner, main screen and launch intent set up, in that order.
        super.onCreate(savedInstanceState);

        // Both flags stay off until onResume reaches its end.
        batteryCheckEnabled = false;

        autoRequestEnabled = false;

        if (DeviceSecurity.isCompromised() ) {
            dismissSnackbar();
            return;
        }

        if (!OmcSettings.isCumulusEulaAccepted()) {

            launchAuthorization();

        }
        else {
            if (!checkBluetoothPermissions()) {
                Intent i=new Intent(this, BLEPermissionActivity.class);
                Bundle bundle=new Bundle();
                // The original extras travel along, so a notification or pathway launch is not
                // lost. An empty bundle is used when there are none.
                i.putExtras((getIntent()!=null && getIntent().getExtras()!=null)?getIntent().getExtras():bundle);

                startActivity(i);

                return ;
            }

            OmcLog.debug(this.getClass(), "onCreate", "onCreate");

            setContentView(R.layout.activity_main);

            // receiverEnabled follows whether geofence wake-up is needed. onReadersClicked
            // recomputes it, and checkOnboardingState forces it on.
            receiverEnabled = OmcSettings.isGeofenceWakeupNeeded();
            bindViews();

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            PathwayManager.getInstance().setActivity(this);

            headerHeight = getResources().getDimension(R.dimen.header_height);

            // Order matters: positions 0, 1 and 2 must match the SpinnerOption ordinals.
            spinnerItems.add(getResources().getString(R.string.order_dropdown_0));
            spinnerItems.add(getResources().getString(R.string.order_dropdown_1));
            spinnerItems.add(getResources().getString(R.string.order_dropdown_2));

            // Needs toolbar and refreshButton from bindViews, and spinnerItems filled above.
            setupSpinnerDefault();

            initMainScreen();

            AppLogger.Companion.attach(this);
            CredentialSyncManager.setActivity(this);

            // Adds a door delegate for this activity. onResume adds one again, and onPause removes
            // one unless a door is opening.
            DoorManager.getInstance().addDelegate(DoorDelegateFactory.create(this));

            Intent serviceIntent = getIntent();
            // Runs after initMainScreen, so readerAdapter and the views exist when a notification
            // opens a door.
            handleLaunchIntent(serviceIntent);

            // Starts analytics and crash reporting for the application.
            AppCenter.start(getApplication(), "<APP_CENTER_SECRET>", Analytics.class, Crashes.class);

            RatingPrompt ratingPrompt = RatingPrompt.getInstance();
            ratingPrompt.checkForUpdate(this);

            FrontGatePhaabSetup fGPhaabSetup = FrontGatePhaabSetup.Companion.getInstance(OMCApplication.getAppContext());
            fGPhaabSetup.start();

            DoorScanManager.getInstance().syncIfNeeded();

            EventTracker.logEvent("App Launched");
        }
    }




    @Override
    protected void onDestroy() {
        // Skips cleanup when Bluetooth permissions are missing, the same test under which onCreate
        // may have left the screen unbuilt. Otherwise the pathway timer stops before the handler
        // and the cleanup helper are released.
        super.onDestroy();

        if (!checkBluetoothPermissions()) {
            return;
        }

        stopPathwayTimer();

        // Eliminate dangling handlers on this activity

        mainHandler.removeCallbacksAndMessages(null);
        // Dropped after its callbacks are removed, so nothing posted later runs.
        mainHandler = null;

        cleanupHandler.release();
    }

    public void onFloorsButtonClicked(View v) {
    }

    public void onGetDirectionsClicked(View v) {
    }

    public void onMapsClicked(View v) {
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // A new intent for the running activity goes through the same routing as the first launch.
        handleLaunchIntent(intent);

    }

    public void onOpenDoorButtonClicked(View v) {

        // Opens the selected reader's door by hand. It stops early while the UAL framework owns
        // access but is not authenticated, and when no in-range reader is selected.
        UALFrameworkManager    ufm                     = UALFrameworkManager.INSTANCE;
        if (    ufm.isUalOwner() && (!ufm.isAuthenticated())) return;
        try {
            // Any info sheet is closed first. If dismissing fails, the exception is only printed.
            if (InfoBottomSheetDialog.currentInstance != null) {
                InfoBottomSheetDialog.currentInstance.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DeviceTracker selectedDevice = DoorScanManager.selectedDevice;
        if ((selectedDevice==null)||(!selectedDevice.isInRange())) return;

        selectReader(-1, null);
        String selectedDoor = DoorScanManager.selectedDevice.getName();

        OmcLog.debug(MainActivity.class, "onOpenDoorButtonClicked", "Discovery stopped " + selectedDoor);

        if (selectedDevice.isInRange()) {

            DeviceInfo deviceInfo = selectedDevice.getRepresentativeRecord();
            if (deviceInfo != null) {
                // The event name contains a non-breaking space between its two words.
                EventTracker.logEvent("Manual\u00a0Door Open");
                OmcLog.debug(MainActivity.class, "opendoor()", "manually opening door.");

                // The second argument is true on this manual path and false on the two-factor
                // path.
                DoorScanManager.getInstance().openDoor(deviceInfo, true);

            }

        } else {
            OmcLog.debug(this.getClass(), "onOpenDoorButtonClicked", "Device selectedDevice.name not in range");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the bottom toolbar's toggle sees menu items, which matches the bottom toolbar being
        // the action bar.
        secondaryDrawerToggle.onOptionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Undoes the registrations onResume made. Missing permissions mean onResume registered
        // nothing, so only super runs.
        if (!checkBluetoothPermissions()) {
            super.onPause();
            return;
        }
        // While a door is opening, the delegate stays registered so the open can still report
        // back.
        if(!DoorManager.getInstance().isDoorOpening()){
            DoorManager.getInstance().removeDelegate(DoorDelegateFactory.create(this));
        }

        // Removes the local key-state registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        // The system registration exists only when credentials were present in onResume. Failures
        // while unregistering are printed and ignored.
        if (CredentialSyncManager.hasCredentials()){
            try {
                unregisterReceiver(stateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With background services on, CredentialSyncManager keeps its activity reference after
        // pause.
        if(!OmcSettings.isBackgroundServices()) {
            CredentialSyncManager.setActivity(null);
        }
        super.onPause();

    }

    public void onReadersClicked(View v) {

        // Resets the reader screen: refreshes location state, lets the pathway icon end a running
        // pathway, shows the list and revalidates the pending pathway. The spinner listener calls
        // this with a null view for every mode.
        receiverEnabled = OmcSettings.isGeofenceWakeupNeeded();

        refreshLocationState();

        pathwayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon ends the pathway only while the countdown timer exists.
                if (pathwayTimer != null) {
                    PathwayManager.getInstance().endPathway();
                }
            }
        });

        showReaderList();

        RequestEntry selected = PathwayManager.getInstance().getPendingPathway();
        if (selected != null) {
            // Same revalidation as in onActivityResult: a pending pathway whose sessionToken no
            // longer matches any pathway is cleared.
            boolean found = PathwayManager.getInstance().hasPathwayWithId(selected.sessionToken);
            if (found) {
                pathwayButton.setText(selected.name);
            } else {
                // Nullify the pathway.
                PathwayManager.getInstance().setPendingPathway(null);
            }
        }
    }

    public void onReadersRefreshButtonClicked(View v) {
        // In Most Used mode the refresh button means delete, and the empty-state hint switches to
        // Nearby. In the other modes it prunes out-of-range readers from the nearby list and
        // updates the selection. onRefresh calls this with a null view.
        if (dropDownMode == DropDownMode.MostUsedDropDown) {

            if (v != null && v.getId() == R.id.emptyHeaderSubtitle2) {
                TextView tv = (TextView) v;
                String btnText = tv.getText().toString();
                // Only the hint whose text equals the Most Used hint string switches the list. It
                // stores the Nearby label and rebuilds the spinner on it.
                if (btnText.equalsIgnoreCase(getResources().getString(R.string.empty_hint_mostused))){
                    readerSpinner.setSelection(spinnerItems.indexOf(getResources().getString(R.string.order_dropdown_1)));
                    OmcSettings.setDropDownSelectedItem(getResources().getString(R.string.order_dropdown_1));
                    setupReaderSpinner(getResources().getString(R.string.order_dropdown_1));
                    return;
                }

            }

            // The confirm dialog appears only when some nearby reader has usage recorded.
            // Confirming clears all usage and reloads the list.
            if (!MostUsedReaderManager.getInstance().sortByUsage(DoorScanManager.getNearbyDevices(doorScanManager)).isEmpty())
                DialogHelper.showChoiceDialog(MainActivity.this, R.string.remove_mostused_dialog_title, R.string.remove_mostused_dialog_caption, R.string.remove, R.string.cancel_text,
                        new DialogHelper.ButtonCallback()
                        {
                            @Override
                            public void onButtonClicked(DialogHelper.ButtonType pressedButtonType) {
                                if (pressedButtonType == DialogHelper.ButtonType.Positive) {
                                    MostUsedReaderManager.getInstance().clear();
                                    refreshReaderList();
                                    OmcLog.debug("Most used readers are all removed by the user.");
                                }
                            }

                        });

        } else {
            setBackgroundFlag();
            DeviceTracker sd = null;
            // The loop walks a copy and removes from the live list, so removals do not disturb the
            // iteration.
            ArrayList<DeviceTracker> trackerList = (ArrayList<DeviceTracker>) DoorScanManager.getNearbyDevices(doorScanManager).clone();
            for (int i = 0; i < trackerList.size(); i++) {
                sd = trackerList.get(i);
                if (!sd.isInRange())
                    DoorScanManager.getNearbyDevices(doorScanManager).remove(sd);
            }
            int title = -1;
            // With no selection, or no reader left, the selection is cleared and the Most Used
            // title is passed; selectReader turns it into the Nearby title in Nearby mode.
            // Otherwise -1 keeps the current selection and gives an empty title.
            if (DoorScanManager.selectedDevice == null || DoorScanManager.getNearbyDevices(doorScanManager).size() == 0) {
                DoorScanManager.selectedDevice = null;
                title = R.string.label_title_most_used;
            }
            selectReader(title, null);
            readerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionHelper!=null) {
            // Cleared before forwarding; requestBluetoothPermissions sets it when it starts a
            // request. Results reach the helper only once a request has created it.
            permissionRequestHandled = false;

            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }



    @Override
    protected void onResume() {
        // Rebuilds the screen on every return and routes the user when something is missing. Early
        // returns cover missing permissions, a compromised device, failed authorization after the
        // auth screen, and an invalidated or disabled key. The last branches send the user to the
        // login, legal or onboarding screens, or restore the list.
        super.onResume();

        if (!checkBluetoothPermissions()) {
            return;
        }

        if (DeviceSecurity.isCompromised() ) {
            dismissSnackbar();
            return;
        }

        // Default pager adapter with only the empty page.
        final ArrayList pageLayouts = new ArrayList();
        pageLayouts.add(R.layout.cumulus_empty);
        // A one-page adapter with no pathway, so the pager starts empty. updatePathwayViews builds
        // a pathway page later if the selected reader has one.
        cardPagerAdapter = new CardPagerAdapter(getApplicationContext(), pageLayouts, null, this);
        cardPager.setAdapter(cardPagerAdapter);

        DeviceSecurity.logDeviceInfo();


        DoorScanManager.getInstance().setActivity(this);

        // Check battery whitelist status
        if (!OMCApplication.isBatteryOptimizationIgnored())
            Log.e("MCFWReferenceJava", "Warning! App is not on the battery whitelist. If you are experiencing issues running the scan in the background, try adding the app to the device's battery whitelist.");

        LoginAttemptTracker c1Tracker = LoginAttemptTracker.INST;

        // Debug mode is switched on when LoginAttemptTracker allows access.
        if (c1Tracker.isAccessAllowed()) {
            OmcSettings.setDebugModeEnabled(true);
        }

        DoorManager.getInstance().addDelegate(DoorDelegateFactory.create(this));
        // Returning to the screen clears the user's stop, so updatePathwayViews may restart the
        // foreground service.
        ForegroundService.stoppedByUser = false;
        DoorScanManager.getInstance().appWillEnterForeground();
        setBackgroundFlag();

        if (CredentialSyncManager.hasCredentials()) {
            checkBluetoothEnabled();

            IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Bluetooth state broadcasts reach the receiver only from senders that hold the named
            // permission. onPause removes this registration under the same credentials test.
            registerReceiver(stateReceiver, stateFilter, "com.brivono.lenel.bluediamond.AUTHORIZE_BROADCAST_RECEIVERS", null);
        }

        LoginAttemptTracker loginAttemptTracker = LoginAttemptTracker.INST;
        // The timeout check runs before the visibility of item 5 is read, so expired access hides
        // the item.
        loginAttemptTracker.checkTimeout();

        debugModeEnabled = OmcSettings.isDebugModeEnabled();

        navigationView.getMenu().getItem(5).setVisible(loginAttemptTracker.isAccessAllowed());

        if (resumedFromAuth) {

            OmcLog.debug(getClass(), "onResume", "Resuming from auth screen");
            // Back from the auth screen without credentials: the resume stops here.
            if (!CredentialSyncManager.hasCredentials()) {
                OmcLog.debug(getClass(), "onResume", "No remote authorization after resuming from auth activity, exiting app");
                return;
            }
        }

        // Stop here if the key is invalidated or disabled.
        if (checkKeyState()) {
            // With an invalidated or disabled key, nothing below runs, including the key-state
            // receiver registration.
            return;
        }

        // register key state receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("KeyStateChanged" );
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter );


        // Splash link data is read once and cleared, so a later resume does not reuse it.
        AuthLink launchData = SplashActivity.getLaunchData();
        SplashActivity.clearLaunchData();
        // Missing credentials open the login screen when the legal terms are accepted, and
        // otherwise the legal screen. Either way the intent carries link data from the splash or
        // from stored settings.
        if (CredentialSyncManager.isCredentialMissing())
        {
            OmcLog.debug(getClass(), "onCreate", "Need to authorize");

            Intent authIntent = null;

            // Launch the login screen when the legal terms are accepted, otherwise the legal screen
            if(OmcSettings.isCumulusEulaAccepted()) {
                authIntent = new Intent(this,  LoginOptionsActivity.class);
            } else {
                authIntent = new Intent(this,  LegalActivity.class);
            }
            if (launchData == null) {
                OmcLog.debug(getClass(), "onCreate", "Launch args are null, checking for existing local auth");
                launchData = AuthLink.fromCurrentSettings();
            }

            if (launchData != null) {
                OmcLog.debug(getClass(), "onCreate", "Adding launch args to Authorize intent, " + launchData.toString());
                authIntent.putExtra(AuthLink.launchArgs, launchData);
                authIntent.putExtra(AuthLink.disableUnlockButtonParam, launchData.getDisableUnlockButton());
                authIntent.putExtra(AuthLink.enableShakeToOpenDoorParam, launchData.getEnableShakeToOpenDoor());
            }

            OmcLog.debug(getClass(), "onCreate", "Launching authorize intent");

            // Set before leaving, so the next onResume knows it is returning from authorization.
            resumedFromAuth = true;

            authIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(authIntent);

            finish();
        }
        else if (launchData != null) {

            OmcLog.debug(getClass(), "onCreate", "Prompting to reset auth");

            if (launchData.getDisableUnlockButton() != null) {
                // Only the text true, in any case, disables unlock; any other non-null value
                // enables it.
                OmcSettings.setUnlockDoorDisabled(launchData.getDisableUnlockButton().equalsIgnoreCase("true"));
            }
            if (launchData.getEnableShakeToOpenDoor() != null) {
                // The same flag drives both the shake feature and the stored URL parameter.
                boolean shakeEnabled = launchData.getEnableShakeToOpenDoor().equalsIgnoreCase("true");
                OmcSettings.enableShakeToOpenDoorFunctionality(shakeEnabled);
                OmcSettings.setEnableShakeToOpenDoorUrlParam(shakeEnabled);
            }


            // With credentials already present, a new link asks whether to reset authorization.
            promptToResetAuthorization(launchData);

        } else {

            // Legal acceptance is checked again on each resume, not only in onCreate.
            if(!OmcSettings.isCumulusEulaAccepted()) {
                Intent legalIntent = new Intent(this,  LegalActivity.class);
                OmcLog.debug("EULA Privacy not accepted. Launching Legal Activtiy.");
                startActivity(legalIntent);

                finish();
                return;

            }

            OMCApplication mainApplication = (OMCApplication)getApplication();

            // Puts the spinner and list back on the label stored in settings.
            restoreSpinnerSelection();

            DoorScanManager.getInstance().loadDoorsIfNeeded();

            FrameworkError authError = InfoBottomSheetDialog.pendingError;
            // An auth error kept by an earlier showAuthError is shown again.
            if (authError != null) showAuthError(authError);

            // A sync time of 0 means no credential sync has been recorded, so onboarding and the
            // cloud prompts wait for the first one.
            if(OmcSettings.getLastCredentialSyncTime()!=0L){
                checkOnboardingState();
            }
        }

        // Reached only when no early return fired.
        batteryCheckEnabled = true;
        autoRequestEnabled = true;
    }



    @Override
    protected void onStart()
    {
        // Resumes the countdown when a pathway is running. startPathwayTimer ignores the call if a
        // timer already exists.
        super.onStart();

        if (!checkBluetoothPermissions()) {
            return;
        }

        if (PathwayManager.getInstance().getRunningPathway()!=null) {
            resumePathwayTimer();
            OmcLog.debug("onStart: startPathwayTimer");
        }

    }

    public void onStartPathwayClicked(View v) {

        // Snaps the pager back to page 0, then starts the pending pathway, or else the last one in
        // the list. With no pathways, nothing starts.
        if (cardPager.getCurrentItem() != 0)
            cardPager.setCurrentItem(0, true);

        if (PathwayManager.getInstance().getPendingPathway() != null) {
            startPathway(PathwayManager.getInstance().getPendingPathway(), true);
        } else {
            // If no selected pathway, launch the last pathway in the list.
            if (PathwayManager.getInstance().getPathways().size() > 0) {
                startPathway((RequestEntry) PathwayManager.getInstance().getPathways().get(PathwayManager.getInstance().getPathways().size() - 1), true);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the refresh-button logic and stops the spinner at once, since that
        // work runs synchronously.
        onReadersRefreshButtonClicked(null);
        swipeRefreshLayout.setRefreshing(false);
    }

    public void onInstallStateUpdated(InstallState state) {
        // Only a completed download reacts, by offering to install it.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateSnackbar();
        }
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // InstallStateUpdatedListener callback; it forwards to onInstallStateUpdated.
        onInstallStateUpdated(state);
    }

    public void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }


    public void setSavedPathwayId(String id) {
        // Stores the id in pendingSerial, the field that openDoorFromTwoFactor parses as a number.
        pendingSerial = id;
    }

    public void setDrawerLocked(boolean unlocked) {

        // true unlocks the drawer and reports state 0 (idle) to both toggles. false locks it
        // closed and reports state 1 (dragging). syncState then redraws each icon.
        // setReaderListEnabled passes the list's enabled state here.
        if (unlocked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerToggle.onDrawerStateChanged(0);
            drawerToggle.syncState();
            secondaryDrawerToggle.onDrawerStateChanged(0);
            secondaryDrawerToggle.syncState();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.onDrawerStateChanged(1);
            drawerToggle.syncState();
            secondaryDrawerToggle.onDrawerStateChanged(1);
            secondaryDrawerToggle.syncState();
        }
    }

    public void refreshReaderList() {

        // Pathways mode has no list of its own, so it shows the nearby readers.
        if (dropDownMode == DropDownMode.NearByDropDown)
            showNearbyReaders();
        else if (dropDownMode == DropDownMode.MostUsedDropDown)
            showMostUsedReaders();
        else
            showNearbyReaders();
    }

    public void showMostUsedReaders(){
        // Rebuilds the list from the displayed devices sorted by usage, and hands the sorted list
        // to DoorScanManager. It is skipped while skipReload is true.
        if(!skipReload) {
            ArrayList readersFiltered = MostUsedReaderManager.getInstance().sortByUsage(doorScanManager.getDisplayedDevices());
            readerAdapter = new ReaderAdapter(this, readersFiltered, this);
            readerListView.setAdapter(readerAdapter);
            readerAdapter.notifyDataSetChanged();

            // An empty list shows the add-favourite hint and hides the delete button.
            showMostUsedEmptyState(readersFiltered.size() == 0);
            DoorScanManager.getInstance().setMostUsedDevices(readersFiltered);
            mostUsedVisible = Boolean.TRUE;

            if (readersFiltered.isEmpty())
                refreshButton.setVisibility(View.GONE);
            else
                refreshButton.setVisibility(View.VISIBLE);
        }
    }

    public void showNearbyReaders() {
        mostUsedVisible = Boolean.FALSE;
        // doorScanManager is null before initMainScreen, and in that case no adapter is built.
        if (doorScanManager != null) {
            readerAdapter = new ReaderAdapter(this, DoorScanManager.getNearbyDevices(doorScanManager), this);
            readerListView.setAdapter(readerAdapter);
            readerAdapter.notifyDataSetChanged();
        }
    }

    public void updateNotificationBadge(int count) {

        // Stores the count and writes it to the drawer item and the toggle badge. A count of 0 or
        // less gives empty text and an invisible count view, which still takes up its space. For
        // example, 3 shows the text 3 in both places.
        badgeCount = count;

        String countString = "";

        if (count > 0) {

            countString = String.valueOf(count);
        }

        MenuItem    badgeMenuItem = navigationView.getMenu().findItem(R.id.menu_item_close);
        View        actionView = badgeMenuItem.getActionView();

        // Without an action view on the close item nothing is drawn, though badgeCount is still
        // stored.
        if (actionView != null) {

            TextView c1TextView = actionView.findViewById(R.id.count_1);

            if (count > 0) {
                c1TextView.setVisibility(View.VISIBLE);
                c1TextView.setText(countString);

                badgeDrawable.setBadgeText(countString);
            } else {
                c1TextView.setVisibility(View.INVISIBLE);
                badgeDrawable.setBadgeText(countString);
            }

            // Redraws the drawer so the badge drawable picks up the new text.
            drawerLayout.invalidate();
        }
    }
    public void setPagerDots(int page, int count) {

        // Rebuilds the dot row with count dots and highlights the one at page, so page must be
        // below count. For example, page 1 with count 2 gives a plain first dot and a highlighted
        // second one.
        TextView dots[] = new TextView[count];
        pageIndicator.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // The dot strings are resources parsed as HTML.
            dots[i].setText(Html.fromHtml(getString(R.string.slider_not_selected)));
            dots[i].setTextSize(16);
            dots[i].setTextColor(getResources().getColor(R.color.text_secondary));

            pageIndicator.addView(dots[i]);
        }

        dots[page].setText(Html.fromHtml(getString(R.string.slider_selected)));
        dots[page].setTextColor(getResources().getColor(R.color.cumulus_icon_cyan));

    }

    public void openAbout() {
        closeDrawer();
        startActivity(new Intent(this, AboutActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openBadgeList() {

        closeDrawer();

        // An empty client id opens the local badge list. With a client id, the cloud list opens
        // for a result under cumulusRequestCode.
        if (OmcSettings.getCumulusClientId().isEmpty()) {
            startActivity(new Intent(this, BadgeListActivity.class));
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        } else {
            startActivityForResult(new Intent(this, CumulusBadgeListActivity.class), cumulusRequestCode);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    public void openBluetoothError() {

        startActivity(new Intent(this, BluetoothErrorActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openDebug() {
        closeDrawer();
        startActivity(new Intent(this, DebugActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openHelp() {
        closeDrawer();
        startActivity(new Intent(this, HelpActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void closeDrawerOnly() {
        // Closes the drawer and applies the slide transition without opening anything.
        closeDrawer();
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void showPathwayPrompt(RequestEntry pathway, Boolean showNotification) {
        // Nothing to do while a pathway timer is running.

        if (PathwayManager.getInstance().hasRunningPathway()) return;

        // Offers a pathway for a reader. Nothing happens while a pathway runs or when the pathway
        // is null. Otherwise any info sheet is dismissed; then true starts the pathway, and false
        // only marks it pending for the start button.
        if (pathway == null) return;

        // Dismiss existing prompt
        try {

            if (InfoBottomSheetDialog.currentInstance != null) {
                InfoBottomSheetDialog.currentInstance.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (showNotification) {
            startPathway(pathway, false);

        } else {
            PathwayManager.getInstance().setPendingPathway(pathway);
        }
    }


    /**
     * Timer tick for the running pathway, run on the Timer thread each second. The constructor
     * keeps only the duration. Each tick reads the pending pathway again and returns quietly when
     * there is none, so the timer keeps ticking.
     */
    class PathwayTimerTask extends TimerTask {

        private long timerDuration;

        PathwayTimerTask(RequestEntry selectedCell, long timerDuration) {

            this.timerDuration = timerDuration;
        }

        @Override
        public void run() {

            //runs on a background thread
            RequestEntry pathway= PathwayManager.getInstance().getPendingPathway();
            if (pathway == null) return;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // View changes go through runOnUiThread because this code runs off the main
                    // thread.
                    pathwayIcon.setImageResource(R.mipmap.ic_baseline_stop_circle_24);
                }
            });


            long startTime = OmcSettings.getPreferences().getLong(PathwayManager.SELECTED_PATHWAY_TIMESTAMP_KEY, 0L);
            // Save the current time if no start time is stored.
            if (startTime == 0) savePathwayStartTime();

            // Elapsed seconds, measured from a start time stored in seconds. For example, start
            // 1000 and now 1090 give 90.
            long elapsedSecs = System.currentTimeMillis()/1000 - startTime;

            final String timerText1 = formatRemainingTime(timerDuration, elapsedSecs);

            OmcLog.debug("PathwayTimerTask: Pathway Timer in progress. elapsed time: " + timerText1);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pathwayBar.setVisibility(View.VISIBLE);
                    // For example, 225 seconds left on a pathway named Lobby shows 03 : 45 |
                    // Lobby.
                    pathwayButton.setText( timerText1 + " | " + pathway.name);
                }
            });

            // At equality the text already reads 00 : 00; from this point on, PathwayManager is
            // asked to end the pathway.
            if(elapsedSecs >= timerDuration){
                PathwayManager.getInstance().endPathway();
                OmcLog.debug("PathwayTimerTask: End Pathway");
            }
        }
    }

    public void startPathway(RequestEntry pathway, boolean silent) {

        // Null pathways are ignored. silent is passed through unchanged to PathwayManager.
        if (pathway == null) return;

        PathwayManager.getInstance().startPathway(pathway, this, silent);
    }

    /**
     * Stores the pathway start time in seconds, under the key the timer reads.
     */
    private static void savePathwayStartTime() {
        // Stored in seconds, not milliseconds, to match the tick's elapsed computation. apply
        // writes in the background.
        OmcSettings.getPreferences().edit().putLong(PathwayManager.SELECTED_PATHWAY_TIMESTAMP_KEY, System.currentTimeMillis() / 1000).apply();
    }

    public void resumePathwayTimer() {

        // Resumes the countdown for the pending pathway. An existing start time is kept, so
        // elapsed time continues from where it was. A missing entry is detected through the
        // default -1 and gets the current time.
        if (PathwayManager.getInstance().getPendingPathway()==null)
        {
            OmcLog.debug("startPathwayTimer: getSelectedPathway is NULL");
            return;
        }

        // Save a start time if none is stored, then start the pathway timer.
        if (OmcSettings.getPreferences().getLong(PathwayManager.SELECTED_PATHWAY_TIMESTAMP_KEY, -1L) == -1L) {
            savePathwayStartTime();
        }
        startPathwayTimer();
    }

    public void stopPathwayTimer() {
        // Cancels future ticks, purges the queue and clears the field, so startPathwayTimer can
        // build a new timer. lastDeviceInfo is reset, so the next selected reader prompts again.
        // The views are reset through runOnUiThread, which runs at once on the main thread and
        // posts otherwise.
        Timer timer = this.pathwayTimer;
        if (timer != null) {
            timer.cancel();
            // The local copy was cancelled; purge drops its cancelled tasks.
            this.pathwayTimer.purge();
            this.pathwayTimer = null;
            lastDeviceInfo = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pathwayBar.setVisibility(View.GONE);
                    pathwayIcon.setImageResource(R.mipmap.ic_pathway_start);
                }
            });
        }
    }

    public void startForegroundAndCheckUpdate() {
        // Restarts the foreground service and checks the update state. It then calls selectReader
        // with the Most Used title, which takes effect only when no reader is selected.
        ForegroundService.restartIfNeeded(this);
        RatingPrompt.getInstance().getUpdateManager().getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleUpdateState(appUpdateInfo));
        selectReader(R.string.label_title_most_used, null);
    }

    /** A trigger (shake, phone held at a reader, pathway) started opening a door: the list waits for it. */
    public void onDoorTriggered() {
        // Disabling the list also locks the drawer closed, through setReaderListEnabled.
        // runOnUiThread lets triggers call this from any thread.
        runOnUiThread(() -> setReaderListEnabled(false));
    }

    public void showReaderPopup(View view, float x, float y, int position) {
        // Both background fields point at the pressed cell, so the popup can shade and reset it.
        // The adapter redraw comes before show, so the cells pick up the new state.
        readerCellBackground = view;
        phaabCellBackground = view;
        readerOptionsPopup = new ReaderOptionsPopup(this, CellType.ReaderCell);
        readerAdapter.notifyDataSetChanged();
        readerOptionsPopup.show(view, x, y, position);
    }

    public boolean isPopupShowing() {
        // True when suppression is on, or when the popup exists and reports itself showing.
        if (!popupSuppressed) {
            ReaderOptionsPopup popup = readerOptionsPopup;
            if (popup == null || !popup.isPopupShowing()) {
                return false;
            }
        }
        return true;
    }

    public DropDownMode getDropDownMode() {
        return dropDownMode;
    }

    public void showReaderList() {

        readerListView.setVisibility(View.VISIBLE);
        readerListContainer.setVisibility(View.VISIBLE);
    }

    public void setReaderListEnabled(boolean enabled) {
        // The drawer lock follows the list: a disabled list means the drawer is locked closed.
        // Before setupDrawerToggles has run, the drawer is left alone.
        readerListView.setEnabled(enabled);

        if (drawerToggle != null) {
            setDrawerLocked(enabled);
        }
    }

    public void selectReader(int title, FrameworkError authError) {

        // Central refresh for the pager and the empty state. A selected reader that has left range
        // is dropped first. With a reader still selected, updatePathwayViews takes over and title
        // and authError are ignored. Otherwise the title, subtitle and empty state are set from
        // title, where -1 means no title.
        if ((DoorScanManager.selectedDevice != null) && (!DoorScanManager.selectedDevice.isInRange())) DoorScanManager.selectedDevice = null;

        // With a client id, the badge button and the cloud door photo are shown; without one, the
        // button is hidden.
        if (OmcSettings.hasClientId()) {

            badgeButton.setVisibility(View.VISIBLE);

            // Load Door Image from cumulus
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // decodeFile returns null for a missing or undecodable file, and then the
                        // default door drawable is shown.
                        Bitmap textureBMP = BitmapFactory.decodeFile(OmcSettings.getCumulusPhoto());

                        if (textureBMP == null) {
                            doorImage.setImageBitmap(null);
                            doorImage.setImageResource(R.drawable.bt_door);
                        } else {
                            doorImage.setImageBitmap(textureBMP);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (DoorScanManager.selectedDevice != null) {

                updatePathwayViews();

                return;

            }
        } else {

            badgeButton.setVisibility(View.GONE);

            if (DoorScanManager.selectedDevice != null) {

                updatePathwayViews();

                return;

            }
        }

        // No reader is selected, so the pager dots are hidden.
        pageIndicator.setVisibility(View.GONE);

        // For example, the Most Used title in Nearby mode becomes the Nearby title, which gives
        // the Nearby subtitle and updateEmptyState(false). In Most Used mode the title stays as it
        // is and true is passed.
        if ((title == R.string.label_title_nearby) || (title == R.string.label_title_most_used)) {
            if (dropDownMode == DropDownMode.NearByDropDown) {
                title = R.string.label_title_nearby;
            }

            // Stops the pager timer and forgets the last prompted device, so a later selection
            // prompts again.
            stopPagerTimer();
            lastDeviceInfo = null;

            // Paragraph
            setPagerSubtitle( getString((title == R.string.label_title_nearby) ? R.string.label_cumulus_subtitle_nearby : R.string.label_cumulus_subtitle_mostused));

            // An empty badge list together with a client id shows the Nearby empty state with the
            // Bluetooth-on button instead.
            if (   (OmcSettings.getCumulusBadgeDetails().items.isEmpty())
                && (OmcSettings.hasClientId()        )) {
                showNearbyEmptyState();
            }
            else {
                updateEmptyState(title == R.string.label_title_most_used);
            }

        } else {
            refreshPagerState();
            updateEmptyState(false);
        }

        // A title of -1 gives an empty title.
        currentTitle = title == -1 ? "" : getResources().getString(title);

        // To set the title
        setTitleText(currentTitle);
        showPathwayPrompt(null, false);

        // An auth error overrides the title with empty text and the subtitle with the
        // authorization error message.
        if ((authError != null )) {
            // Show authentication error to user
            showAuthError(authError);
            refreshPagerState();
            currentTitle = "";
            setTitleText(currentTitle);
            setPagerSubtitle(ErrorMessages.getAuthorizeErrorMessage(this, null, authError));
        }
    }


    public boolean isPathwayLocked() {
        return pathwayLocked;
    }


    public void setTitleText(final String paragraph) {
        if (cardPagerAdapter != null) cardPagerAdapter.setTitle(paragraph);
    }

    public void closeDrawer() {
        // The null check is there because onCreate can return before bindViews, and Back still
        // reaches this method.
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        }
    }

    public void requestBluetoothPermissions(){
        // Marks the request as handled; onRequestPermissionsResult clears the flag. The three
        // Bluetooth permissions are requested under code 60008, and the results come back to the
        // helper. A partial or full grant opens the error screen when Bluetooth is off. Denial
        // does nothing.
        permissionRequestHandled=true;

        permissionHelper=new PermissionHelper(this, new String[]{"android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_SCAN"}, 60008);

        permissionHelper.requestPermissions(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(String[] permissions) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    return;
                }
                else if (!bluetoothAdapter.isEnabled()) {
                    openBluetoothError();
                }
            }

            @Override
            public void onAllPermissionsGranted() {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    return;
                }
                else if (!bluetoothAdapter.isEnabled()) {
                    openBluetoothError();
                }
            }

            @Override
            public void onPermissionsDenied() {
            }

            @Override
            public void onPermissionsPermanentlyDenied() {
            }
        });
    }

    // get door name from serial number

    public String getDoorNameForSerial(String serialno) {

        // Door name for a serial given as decimal text. A favourite reader's name wins, then a
        // scanned device's name, each passed through DeviceNameCache. An empty or null serial, or
        // no match, gives an empty string. Text that is not a number throws NumberFormatException.
        String doorname = "";

        if (!TextUtils.isEmpty(serialno)) {

            long serialNumber = Long.parseLong(serialno);

            FavouriteReader favReader = FavouriteReaderManager.getInstance().getReaderBySerial(serialNumber);
            if (favReader != null)
                doorname = DeviceNameCache.getInstance().getName(serialNumber, favReader.getDeviceName());
            else if (DoorScanManager.getInstance().getDeviceBySerial(serialNumber) != null)
                doorname = DeviceNameCache.getInstance().getName(serialNumber, DoorScanManager.getInstance().getDeviceBySerial(serialNumber).getName());
        }

        return doorname;
    }

    /* get the last state selected from spinner */

    public int getSelectedSpinnerIndex() {
        return selectedSpinnerIndex;
    }

    /**
     * Checks the state of the key and shows a dialog when the key is invalidated or disabled.
     *
     * @return true if the key is invalidated or disabled
     */

    public boolean checkKeyState() {

        // Only logged; the dialog is attempted whatever the activity's state.
        boolean finishing = isFinishing();
        boolean destroyed = isDestroyed();
        PairingState keyState = OmcSettings.getKeyState();

        OmcLog.debug(getClass(), "checkKeyState", "Key state is: " + keyState + ", isFinishing: " + finishing + ", isDestroyed: " + destroyed);

        // Both Invalidated and Disabled report true, even when the dialog is already up, so
        // callers stop their work either way.
        if (keyState == PairingState.Invalidated || keyState == PairingState.Disabled){

            // Protect against duplicate dialogs.
            if (!keyStateDialogShown) {
                // Set before showing, so a second broadcast during the dialog does not open
                // another one. The button resets the flag and restarts the app at login.
                keyStateDialogShown = true;
                try {
                    if (InfoBottomSheetDialog.currentInstance != null) {
                        InfoBottomSheetDialog.currentInstance.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DeviceSecurity.showMessageDialog(getResources().getString(R.string.The_credential), this, new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClicked(DialogHelper.ButtonType pressedButtonType) {
                        keyStateDialogShown = false;
                        OmcLog.debug("checkKeyState: Credential Revoked. OMCKeyState.Invalidated. ");
                        OMCApplication.restartToLogin(getApplicationContext());
                    }
                });
            }

            return true;

        }

        return false;
    }

    public void showAuthError(FrameworkError error) {
        // Shows an auth error sheet unless the key dialog is up. The error is kept in
        // pendingError, so onResume shows it again, and any open sheet is replaced.
        if (keyStateDialogShown) {
            return;
        }

        InfoBottomSheetDialog.pendingError = error;

        // Dismiss existing prompt
        try {
            if (InfoBottomSheetDialog.currentInstance != null) {
                InfoBottomSheetDialog.currentInstance.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String title = ErrorMessages.getAuthorizeErrorMessage(this, null, error);
        // The body joins the sync and scan messages with blank lines between them.
        String paragraph = ErrorMessages.getSyncErrorMessage(this, null, error) + " \n \n " + ErrorMessages.getScanErrorMessage(this, null, error);

        InfoBottomSheetDialog sheet = new InfoBottomSheetDialog();
        sheet.show(getSupportFragmentManager(), sheet.getTag());
        sheet.setTitleAndMessage(title, paragraph);
    }

    public void checkOnboardingState(){

        // Walks the onboarding screens in order: welcome, then Bluetooth and storage opt-in, then
        // location opt-in. The first one not yet done opens, and this activity finishes. Once all
        // are done, it runs the cloud prompts, hides the close item, opens a door from a showing
        // notification, and starts the UAL framework.
        receiverEnabled =true;
        if (!OmcSettings.isOnboardWelcomeServiceEnabled()){
            Intent intentProperties = new Intent(this, OnBoardingActivity.class);
            startActivity(intentProperties);
            finish();
            return;

        } else if (!OmcSettings.isOptInBlServicesShown() && OmcSettings.isOnboardWelcomeServiceEnabled()) {
            startActivity(new Intent(this, OptInBLandStorageActivity.class));
            finish();
            return;
        }
        else if (!OmcSettings.isOptInLocationServicesShown() && OmcSettings.isOnboardWelcomeServiceEnabled()) {
            startActivity(new Intent(this, OptInLocationServicesActivity.class));
            finish();
            return;
        }
        checkAuthorization();
        navigationView.getMenu().findItem(R.id.menu_item_close).setVisible(false);

        String serialNumber = null;
        try {
            // Door notifications still showing are consumed here too, so a notification that
            // arrived before onboarding ended still opens its door.
            serialNumber = consumeNotificationSerial();
        }catch (ArrayIndexOutOfBoundsException e){

        }


        if (serialNumber != null) {

            pendingSerial = "" + serialNumber;
            NotificationHelper.getInstance(this).openDoorFromNotification(pendingSerial, this, readerAdapter);
        } else {
            // Without a door notification, the helper removes notification 1035.
            NotificationHelper.getInstance(this).removeNotification(1035, null);

        }

        UALFrameworkManager.INSTANCE.initUal();
    }

    public void showMessageSheet(String message) {

        // Uses the same text as both title and body. It is suppressed while the key dialog is up.
        if (keyStateDialogShown) {
            return;
        }

        InfoBottomSheetDialog bfSheet = new InfoBottomSheetDialog();
        bfSheet.show(getSupportFragmentManager(), bfSheet.getTag());
        bfSheet.setTitleAndMessage(message, message);
    }

    public void openSettings() {
        closeDrawer();
        startActivity(new Intent(this, SettingPreferenceActivity.class));
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openDoorFromTwoFactor(){

        // Opens the door for pendingSerial after two-factor approval, or for the current selection
        // when pendingSerial is null. A serial that does not parse keeps pendingSerial and
        // returns. A serial with no device clears it and returns. A found device becomes the
        // selection, and pendingSerial is cleared.
        if(pendingSerial != null) {

            long serialNumber;

            try {
                serialNumber = Long.parseLong(pendingSerial);
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.device_not_found1), Toast.LENGTH_SHORT).show();
                return;
            }

            DeviceTracker dTracker = DoorScanManager.getInstance().getDeviceBySerial(serialNumber);
            if (dTracker == null) {
                Toast.makeText(this, getResources().getString(R.string.device_not_found), Toast.LENGTH_SHORT).show();
                pendingSerial = null;
                return;
            }
            DoorScanManager.selectedDevice = dTracker;
            readerAdapter.notifyDataSetChanged();
            pendingSerial = null;

            selectReader(-1, null);

        }

        try {
            if (InfoBottomSheetDialog.currentInstance != null) {
                InfoBottomSheetDialog.currentInstance.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DeviceTracker selectedDevice = DoorScanManager.selectedDevice;
        if (selectedDevice != null) {

            // selectReader may drop an out-of-range selection from DoorScanManager, but the local
            // reference still decides. An in-range reader with a record gets its door opened, with
            // false as the second argument.
            selectReader(-1, null);
            String selectedDoor = DoorScanManager.selectedDevice.getName();
            OmcLog.debug(MainActivity.class, "onOpenDoorButtonClicked", "Discovery stopped " + selectedDoor);

            if (selectedDevice.isInRange()) {

                DeviceInfo deviceInfo = selectedDevice.getRepresentativeRecord();
                if (deviceInfo != null) {
                    OmcLog.debug(MainActivity.class, "opendoor()", "manually opening door from 2 factor.");
                    DoorScanManager.getInstance().openDoor(deviceInfo, false);
                }

            } else {
                OmcLog.debug(this.getClass(), "onOpenDoorButtonClicked", "Device selectedDevice.name not in range");
            }
        }
    }

    public void openDoorFromNotification(){
        NotificationHelper.getInstance(this).openDoorFromNotification(pendingSerial, this, readerAdapter);

    }
    public void promptToResetAuthorization(AuthLink linkData) {

        // Handles a launch link while credentials exist. The same auth code, ignoring case, just
        // informs the user and loads doors; a different one asks whether to switch. Yes restarts
        // into the login options screen in a fresh task with the link attached. No keeps the
        // current credential and loads doors.
        if (linkData.getAuthCode().equalsIgnoreCase(OmcSettings.getAuthorizationCode()))
        {
            DialogHelper.showDialog(MainActivity.this, R.string.promote_update_cred_failed,R.string.authwithclientadmin, new DialogHelper.ButtonCallback() {

                @Override
                public void onButtonClicked(DialogHelper.ButtonType pressedButtonType) {

                    DoorScanManager.getInstance().loadDoorsIfNeeded();
                }
            } );
        }
        else
        {
            DialogHelper.showChoiceDialog(this, R.string.ble_credential_conflict_title, R.string.ble_credential_conflict_message, R.string.yes, R.string.no,
                    new DialogHelper.ButtonCallback() {
                        @Override
                        public void onButtonClicked(DialogHelper.ButtonType pressedButtonType) {

                            if (pressedButtonType == DialogHelper.ButtonType.Positive) {

                                Intent intent = new Intent(getApplicationContext(), LoginOptionsActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                AuthLink launchData = linkData;
                                if (launchData == null) {
                                    OmcLog.debug(getClass(), "onCreate", "Launch args are null, checking for existing local auth");
                                    launchData = AuthLink.fromCurrentSettings();
                                }
                                if (launchData != null) {
                                    OmcLog.debug(getClass(), "onCreate", "Adding launch args to Authorize intent, " + launchData.toString());
                                    intent.putExtra(AuthLink.launchArgs, launchData);
                                }

                                OmcLog.debug("promptToResetAuthorization: Credential Revoked.");
                                OMCApplication.restartWithIntent(getApplicationContext(), intent);
                                finish();

                            } else if (pressedButtonType == DialogHelper.ButtonType.Negative) {
                                DoorScanManager.getInstance().loadDoorsIfNeeded();
                            }
                        }
                    });
        }
    }

    /**
     * Adds the same spacing on all four sides of every item, so neighbours end up twice the
     * spacing apart. For example, 8 px gives 16 px between items and 8 px at the edges.
     */
    static class SpacingItemDecoration extends  RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {

            this.spacing = spacing;
        }

        public SpacingItemDecoration(Context context, int cumulus_cell_padding) {

            // Resolves a dimension resource to whole pixels; the context is used only for its
            // resources.
            this(context.getResources().getDimensionPixelSize(cumulus_cell_padding));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            super.getItemOffsets(outRect, view, parent, state);

            int spacing = this.spacing;
            outRect.set(spacing, spacing, spacing, spacing);
        }
    }


}
