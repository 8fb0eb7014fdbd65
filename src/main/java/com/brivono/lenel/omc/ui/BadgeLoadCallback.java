/*
 * Carries a sync started by BadgeListActivity.onUpdateCredentialsClicked to its end, holding the
 * activity and the ErrorFragment that sync opened. onError is the only method with a body. It
 * turns the error state into a FrameworkError where it can, then either reports the failure on the
 * activity or, with no error, starts the gate setup, clears the synced flag and reloads the list.
 * When a client id is stored, the reload goes through a Cumulus token refresh first.
 */
package com.brivono.lenel.omc.ui;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.fs.trframework.TrErrorCode;
import com.brivono.lenel.omc.OMCApplication;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.manager.FrontGatePhaabSetup;

import app.cumulus.CumulusService;
import app.ui.ErrorFragment;
import app.framework.AuthCallback;
import app.framework.DeviceInfo;
import app.framework.ErrorState;
import app.framework.ErrorType;
import app.sensors.Trigger;

import java.util.ArrayList;

class BadgeLoadCallback implements AuthCallback {
    final BadgeListActivity activity;
    final ErrorFragment fragment;

    BadgeLoadCallback(BadgeListActivity activity, ErrorFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onAuthResult(DeviceInfo a, Trigger t) {
    }

    @Override
    public void onError(ErrorState state) {
        // A null state, or a state of another type with no framework error, leaves error null and
        // takes the no-error branch below.
        FrameworkError error = state == null ? null : state.getTrError();

        /*
         * Map states that carry no framework error to a framework error.
         */
        if (error == null && state != null) {
            if (state.getType() == ErrorType.InvalidHostURLError) {
                // An invalid host URL is reported as a server timeout.
                error = new FrameworkError(TrErrorCode.TRFrameworkErrorServerTimeout);
            }

            if (state.getType() == ErrorType.InvalidAuthCodeError) {
                // showErrorDialog skips the undefined code, and applyLoadingState blanks the
                // status text for it.
                error = new FrameworkError(TrErrorCode.TRFrameworkErrorUndefined);
            }
        }

        if (error != null) {
            // A revoked credential leaves everything to the alert that restarts at login.
            if (activity.handleRevoked(error)) {
                return;
            }

            // applyLoadingState sets the status text again below, ending with this same text or,
            // for the undefined code, an empty one.
            activity.statusText.setText(2131820677);
            activity.showErrorDialog(error);
            activity.applyLoadingState(true, error);
        }
        else {
            FrontGatePhaabSetup.Companion.getInstance(OMCApplication.getAppContext()).start();

            // Resets the devices synced flag
            OmcSettings.setDevicesSynced(false);

            // Check if using Cumulus contacts.
            if (OmcSettings.hasClientId()) {
                // get the most recent access token from Cumulus
                CumulusService.Companion.getInstance().refreshAccessToken(new BadgeSyncCallback(this, error));
            } else {
                // load the UI with options
                activity.loadThenRun(fragment, error);
            }
        }
    }

    @Override
    public void onFailure(ErrorState state) {
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onResult(DeviceInfo d, boolean wasNotifyDelayed, ErrorState errorState) {

    }

    @Override
    public void onDevicesFound(ArrayList devices) {

    }
}
