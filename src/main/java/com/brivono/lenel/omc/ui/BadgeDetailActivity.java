/*
 * Shows one badge, passed in as the "BADGE_EXTRA" parcelable, and lists nearby devices whose card
 * category name equals that badge's name. Each resume starts a scan driven by a ComplexTrigger
 * that combines stationary and motion triggers. The scan callback filters the results into
 * discoveredBadges and redraws the list. Tapping a listed device detaches the scan callback, adds
 * an ErrorFragment, and calls CredentialSyncManager.openDoor. Dismissing or cancelling that
 * fragment removes it and scans again, while "try again" repeats openDoor on the same fragment.
 * The scan callback is also detached in onPause.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.R;

import app.framework.AppLogger;
import app.framework.AuthCallback;
import app.framework.DeviceInfo;
import app.framework.ErrorState;
import app.notification.DeviceNameCache;
import app.sensors.ComplexTrigger;
import app.sensors.MotionTrigger;
import app.sensors.StationaryTrigger;
import app.sensors.Trigger;
import app.ui.ErrorFragment;

import logging2.OmcLog;

import utils.AppUtils;

import java.util.ArrayList;

import uu.framework.ui.widgets.UUClearableEditText;

import kotlin.jvm.functions.Function0;

public class BadgeDetailActivity extends BaseLocationActivity implements
        ErrorFragment.ErrorListener {
    /**
     * Stays null when the intent has no "BADGE_EXTRA". The click handlers return early through
     * isBadgeMissing in that case.
     */
    private app.device.DeviceInfo badge;
    private LinearLayout badgeListContainer;
    /**
     * Holds only the devices from the most recent scan result or error, and is read by
     * renderBadgeList to build the rows.
     */
    private ArrayList<DeviceInfo> discoveredBadges = new ArrayList<DeviceInfo>();

    private void dialPhone(String phoneNumber) {
        OmcLog.debug(getClass(), "callPhoneNumber", "callPhoneNumber");
        AppUtils.dialPhone(this, phoneNumber);
    }

    private boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void registerProgressListener(final ErrorFragment fragment,
                                          final DeviceInfo device) {
        // Of all the callbacks, only onError acts. It passes the framework error, or null when the
        // state itself is null, to the fragment for display. Every other callback is empty.
        CredentialSyncManager.openDoor(device, new AuthCallback() {

            @Override
            public void onError(ErrorState state) {
                FrameworkError error = state == null ? null : state.getTrError();
                fragment.showStatus(device, error);
            }

            @Override
            public void onAuthResult(DeviceInfo deviceInfo, Trigger trigger) {

            }

            @Override
            public void onResult(DeviceInfo deviceInfo, boolean passed, ErrorState errorState) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure(ErrorState errorState) {

            }

            @Override
            public void onDevicesFound(ArrayList arrayList) {

            }
        });
    }

    private void openBadgeDetails(DeviceInfo discoveredBadge) {
        // Clears the scan callback so that later scan results cannot rebuild the list while the
        // door-opening fragment is on screen.
        CredentialSyncManager.getSharedFramework().setScanCallback(null);

        ErrorFragment progressFragment = ErrorFragment
                .newInstanceForDevice(discoveredBadge);
        getFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_holder, progressFragment)
                .commit();

        // The listener is attached to the same fragment instance that was just added, so errors
        // are shown in it.
        registerProgressListener(progressFragment, discoveredBadge);
    }

    private void showAddress(String address) {
        // TODO Figure out how to implement this
    }

    private void sendEmail(String email) {
        OmcLog.debug(getClass(), "sendEmail", "sendEmail");
        AppUtils.sendEmail(this, email);
    }


    private AuthCallback scanCallback = new AuthCallback() {

        @Override
        public void onDevicesFound(ArrayList arrayList) {
            // Clearing first means the list reflects only this result. An empty result leaves no
            // rows.
            discoveredBadges.clear();
            // This is an unchecked cast, so every element is assumed to be a DeviceInfo.
            ArrayList<DeviceInfo> foundBadges = (ArrayList<DeviceInfo>) arrayList;
            // The name starts empty and is replaced by the badge name only when a badge with a
            // non-empty name exists. Without one, only devices whose category name is exactly ""
            // match. With a badge named "Lobby", a device in category "Lobby" is kept, but one in
            // "lobby" is not.
            String name = "";
            for (DeviceInfo device : foundBadges) {
                if (badge != null && !TextUtils.isEmpty(badge.getName())) {
                    name = badge.getName();
                }
                // The match is an exact, case-sensitive equals of the card category name against the
                // badge name.
                if (device.getCardCategoryName().equals(name)) {
                    discoveredBadges.add(device);
                }
            }
            renderBadgeList();
        }

        @Override
        public void onAuthResult(DeviceInfo deviceInfo, Trigger trigger) {

        }

        @Override
        public void onResult(DeviceInfo deviceInfo, boolean passed, ErrorState errorState) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete() {

        }

        @Override
        public void onFailure(ErrorState errorState) {

        }

        @Override
        public void onError(ErrorState errorState) {
            FrameworkError error = errorState == null ? null : errorState.getTrError();
            String errorText = error == null ? "null" : error.toString();
            // A null error is logged as the text "null". The list is then emptied and redrawn, so
            // stale devices disappear after a failure.
            OmcLog.debug(BadgeDetailActivity.class,"discoveryError", " error: " + errorText);

            discoveredBadges.clear();
            renderBadgeList();
        }
    };

    private void startScan() {
        OmcLog.debug(getClass(), "startScan", "Starting a scan now");

        AppLogger framework = CredentialSyncManager.getSharedFramework();
        framework.setScanCallback(null);
        framework.setScanCallback(scanCallback);
        ArrayList<Trigger> triggers = new ArrayList<Trigger>();
        // Both triggers are wrapped in a single ComplexTrigger. The resulting one-element list is
        // given both to CredentialSyncManager.setTriggers and to startScan.
        triggers.add(StationaryTrigger.factory.create(this));
        triggers.add(MotionTrigger.factory.create(this));
        Trigger trigger = new ComplexTrigger(triggers);
        ArrayList<Trigger> scanTrigger = new ArrayList<Trigger>();
        scanTrigger.add(trigger);
        CredentialSyncManager.setTriggers(scanTrigger);
        // The completion function does nothing and returns null.
        framework.startScan(scanTrigger, new Function0() {
            @Override
            public Object invoke() {
                return null;
            }
        });
    }

    private void renderBadgeList() {
        // Every render rebuilds the rows from scratch, so the container always matches
        // discoveredBadges.
        badgeListContainer.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);

        for (final DeviceInfo device : discoveredBadges) {
            View clickableView = inflater.inflate(
                    R.layout.list_item_clickable_badge_detail,
                    badgeListContainer, false);

            TextView badgeName = (TextView) clickableView
                    .findViewById(R.id.badge_scan_list_item_name);
            DeviceNameCache cache = DeviceNameCache.getInstance();
            // The device id is parsed as a decimal long to key the cache, with the framework's
            // device name passed alongside. A non-numeric id throws NumberFormatException here.
            String deviceName = cache.getName(Long.parseLong(device.getDeviceId()), device.getDeviceName());
            badgeName.setText(deviceName);

            clickableView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openBadgeDetails(device);
                }
            });
            badgeListContainer.addView(clickableView);
        }
    }

    @Override
    public void onDismiss(ErrorFragment fragment) {
        // The scan callback was detached when the fragment opened, so after the fragment is
        // removed, scanning is started again to refill the list.
        getFragmentManager().beginTransaction().remove(fragment).commit();
        OmcLog.debug(getClass(), "ProgressFragment.onDismiss",
                "Starting a scan");
        startScan();
    }

    @Override
    public void onCancel(ErrorFragment fragment) {
        // This handles cancel the same way as dismiss: the fragment is removed and the scan
        // restarts.
        getFragmentManager().beginTransaction().remove(fragment).commit();
        OmcLog.debug(getClass(), "ProgressFragment.onCancel",
                "Starting a scan");
        startScan();
    }

    @Override
    public void onTryAgain(ErrorFragment fragment) {
        // Try again keeps the same fragment and device, resets its display to the opening state,
        // and calls openDoor again through a new callback.
        DeviceInfo device = fragment.getDevice();
        fragment.showOpeningDevice();
        registerProgressListener(fragment, device);
    }

    public void onAddressClicked(View view) {
        if (isBadgeMissing()) {
            return;
        }

        showAddress(this.badge.getLocation());
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_badge_detail);

        Intent intent = getIntent();
        if (intent != null) {
            // getParcelableExtra returns null when the extra is absent, which leaves badge null
            // and skips the detail binding below.
            badge = intent.getParcelableExtra("BADGE_EXTRA");
        }

        ScrollView scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        LinearLayout parent = (LinearLayout) scroll_view.findViewById(R.id.parent);

        LinearLayout current_badge_div = (LinearLayout) parent.findViewById(R.id.current_badge_div);
        ImageView card_image = (ImageView) current_badge_div.findViewById(R.id.card_image);

        UUClearableEditText card_name = (UUClearableEditText) current_badge_div.findViewById(R.id.card_name);
        TextView serial_value = (TextView) current_badge_div.findViewById(R.id.serial_value);
        TextView badge_model_value = (TextView) current_badge_div.findViewById(R.id.badge_model_value);
        TextView status_value = (TextView) current_badge_div.findViewById(R.id.status_value);
        TextView address_value = (TextView) current_badge_div.findViewById(R.id.address_value);
        TextView email_value = (TextView) current_badge_div.findViewById(R.id.email_value);

        badgeListContainer = (LinearLayout) parent.findViewById(R.id.badge_list);

        if (badge != null) {
            card_image.setImageBitmap(badge.getImage());
            serial_value.setText(badge.getSerial());
            badge_model_value.setText(badge.getName());
            status_value.setText(badge.getStatus());
            address_value.setText(badge.getLocation());
            email_value.setText(badge.getLabel());
            card_name.setText(badge.getAlias());

            // On RTL layouts, the status text is rewritten with a leading left-to-right mark so it
            // keeps left-to-right order.
            if (isRtl()) {
                String status = badge.getStatus();
                status = "\u200E" + status;
                status_value.setText(status);
            }

            card_name.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The watcher only logs each change. Edits to the alias are not stored by this
                    // activity.
                    OmcLog.debug(getClass(), "onTextChanged", "Friendly Name: " + s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    public void onEmailClicked(View view) {
        if (isBadgeMissing()) {
            return;
        }

        // This uses getLabel, the same value that onCreate shows in the email field.
        sendEmail(this.badge.getLabel());
    }

    @Override
    protected void onPause() {
        OmcLog.debug(getClass(), "onPause", "");
        super.onPause();
        // Detaching here stops scan results from redrawing the list while the activity is paused.
        // onResume attaches the callback again through startScan.
        CredentialSyncManager.getSharedFramework().setScanCallback(null);
    }

    public void onPhoneNumberClicked(View view) {
        if (isBadgeMissing()) {
            return;
        }

        dialPhone(this.badge.getStatus());
    }

    @Override
    protected void onResume() {
        OmcLog.debug(getClass(), "onResume", "");
        super.onResume();

        // A new scan starts on every resume, including the first one after onCreate.
        startScan();
    }

    public boolean isBadgeMissing() {
        return this.badge == null;
    }
}
