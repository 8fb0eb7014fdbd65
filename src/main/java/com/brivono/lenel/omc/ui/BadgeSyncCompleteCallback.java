/*
 * Last step of the Cumulus path: once the people URL has loaded, it reloads the badge list on the
 * activity and gives the carried error to the ErrorFragment.
 */
package com.brivono.lenel.omc.ui;

import app.cumulus.CumulusService;

class BadgeSyncCompleteCallback implements CumulusService.PeopleUrlCallback {
    final BadgeSyncCallback syncCallback;

    BadgeSyncCompleteCallback(BadgeSyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    @Override
    public void onComplete() {
        // load the UI with options
        syncCallback.loadCallback.activity.loadThenRun(syncCallback.loadCallback.fragment, syncCallback.error);
    }
}
