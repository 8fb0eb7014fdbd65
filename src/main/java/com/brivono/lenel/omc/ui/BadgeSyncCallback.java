/*
 * Second step of the Cumulus path: once the token refresh succeeds, it loads the people URL and
 * passes the chain on to BadgeSyncCompleteCallback.
 */
package com.brivono.lenel.omc.ui;

import com.brivono.fs.trframework.FrameworkError;
import com.brivono.lenel.omc.OmcSettings;

import app.cumulus.CumulusService;

import java.util.List;

class BadgeSyncCallback implements CumulusService.TokenRefreshCallback {
    final BadgeLoadCallback loadCallback;
    final FrameworkError error;

    BadgeSyncCallback(BadgeLoadCallback loadCallback, FrameworkError error) {
        this.loadCallback = loadCallback;
        this.error = error;
    }

    @Override
    public void onTokenRefreshed(String accessToken, String scope, int expiresIn, List cookies) {
        // get the updated access token
        String peopleUrl = OmcSettings.getCumulusPeopleUrl();
        String cumulusAccessToken = OmcSettings.getCumulusAccessToken();

        CumulusService.Companion.getInstance().loadPeopleUrl(peopleUrl, cumulusAccessToken, new BadgeSyncCompleteCallback(this));
    }
}
