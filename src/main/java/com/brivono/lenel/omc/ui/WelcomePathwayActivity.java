/*
 * Welcome screen with a notifications pair and a location pair of buttons; visibility shows either
 * the enable button or its enabled counterpart. onStart sets both pairs from the current system
 * state, so returning from a settings screen refreshes them. Each enable button asks for
 * confirmation first. Notifications then open the app's system notification settings, while
 * location runs the inherited withLocationAccess flow and redraws the location pair when it ends.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.core.app.NotificationManagerCompat;

import com.brivono.lenel.omc.R;

import device.AsyncCallback;
import dialogs.DialogHelper;
import logging2.OmcLog;

public class WelcomePathwayActivity extends BaseLocationActivity {
    private Button enableNotificationsButton;
    private Button enableLocationButton;
    private Button notificationsEnabledButton;
    private Button locationEnabledButton;
    /**
     * Request code for the notification settings screen.
     */
    private int notificationRequestCode = 310;
    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Closes this screen without going on to the reader screen.
     */
    public void onCloseClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        OmcLog.debug(this.getClass(), "onCreate", "onCreate");
        setContentView(R.layout.activity_welcome_pathway);
        enableNotificationsButton = findViewById(R.id.enable_notifications_button);
        enableLocationButton = findViewById(R.id.enable_location_button);
        notificationsEnabledButton = findViewById(R.id.notifications_enabled_button);
        locationEnabledButton = findViewById(R.id.location_enabled_button);
    }

    public void onEnableNotificationsClick(View view) {
        Resources res = getResources();

        // The message resource may hold literal backslash-n sequences, which become real line
        // breaks before display. Only the positive button acts.
        DialogHelper.showConfirmDialog(this,
                "",
                res.getString(R.string.enable_notifications_message).replace("\\n", "\n"),
                res.getString(R.string.enable_button_enabled),
                res.getString(R.string.cancel_button),
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClicked(DialogHelper.ButtonType type) {
                        if (type == DialogHelper.ButtonType.Positive) {
                            OmcLog.debug(this.getClass(), "EnableNotifications", "status: true" );
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            // The result comes back under notificationRequestCode but is not
                            // inspected; onStart updates the buttons when the user returns.
                            startActivityForResult(intent, notificationRequestCode);
                        }
                    }
                });
    }

    public void onEnableLocationServicesClick(View view) {
        Resources res = getResources();

        DialogHelper.showConfirmDialog(this,
                "",
                res.getString(R.string.enable_location_message),
                res.getString(R.string.enable_button_enabled),
                res.getString(R.string.cancel_button),
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClicked(DialogHelper.ButtonType type) {
                        if (type == DialogHelper.ButtonType.Positive) {
                            OmcLog.debug(this.getClass(), "EnableLocationServices", "status: true" );
                            // The buttons switch to the enabled state before the flow starts;
                            // updateLocationViews corrects them from the real permission state
                            // once withLocationAccess ends.
                            enableLocationButton.setVisibility(View.GONE);
                            locationEnabledButton.setVisibility(View.VISIBLE);
                            withLocationAccess(new AsyncCallback() {
                                @Override
                                public void onComplete() {
                                    updateLocationViews();
                                }
                            });

                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            enableNotificationsButton.setVisibility(View.GONE);
            notificationsEnabledButton.setVisibility(View.VISIBLE);
        } else {
            enableNotificationsButton.setVisibility(View.VISIBLE);
            notificationsEnabledButton.setVisibility(View.GONE);
        }

        updateLocationViews();
    }

    /**
     * Looks only at location permissions, not at the device location setting, so granted
     * permissions with location off still show the enabled button.
     */
    private void updateLocationViews() {
        if (hasLocationPermissions()) {
            enableLocationButton.setVisibility(View.GONE);
            locationEnabledButton.setVisibility(View.VISIBLE);
        } else {
            enableLocationButton.setVisibility(View.VISIBLE);
            locationEnabledButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Finishes this screen after opening the reader screen, so going back from the reader does not
     * return here.
     */
    public void getStarted(View view) {
        Intent intent = new Intent(this, DragAndDropReaderActivity.class);
        startActivity(intent);
        finish();
    }
}
