/*
 * Login options screen that either forwards straight to auth code verification or lets the user
 * pick email-code or mobile-number login. A EULA that has not been accepted sends the user to the
 * legal screen. An incoming AuthLink extra is unpacked into the auth code and server URL, which
 * the verification screen reads under CumulusConfig keys.
 */
package com.brivono.lenel.omc.cumulus.activities;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cumulus2.CumulusConfig;
import app.database.AuthLink;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import logging2.OmcLog;

public final class LoginOptionsActivity extends BaseLocationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_options);

        if (!OmcSettings.isCumulusEulaAccepted()) {
            OmcLog.debug(LoginOptionsActivity.class, "OnCreate", "Credential Revoked, Redirected to Legal Activity");
            Intent intent = new Intent(this, LegalActivity.class);
            startActivity(intent);
            // finish() does not end onCreate, so the extras check below still runs after the legal
            // screen has been started.
            finish();
        }
        // With no extras the user stays here to choose a method. With extras but no AuthLink, the
        // verification screen opens with no prefilled code or server.
        if (getIntent() != null && getIntent().getExtras() != null) {
            AuthLink authLink = getIntent().getParcelableExtra(AuthLink.launchArgs);
            if (authLink != null) {
                // Start Verify authCode Activity
                Intent intent = new Intent(this,VerifyAuthcodeActivity.class);
                intent.putExtra(CumulusConfig.accessor.getAuthCodeKey(), authLink.getAuthCode());
                intent.putExtra(CumulusConfig.accessor.getServerUrlKey(), authLink.getServerUrl());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Intent goToAuthcodeVerifyActivity = new Intent(this,VerifyAuthcodeActivity.class);
                startActivity(goToAuthcodeVerifyActivity);
                finish();
            }
        }
        // Turns off these three inherited switches for this screen.
        batteryCheckEnabled = false;
        autoRequestEnabled = false;
        receiverEnabled = false;
    }

    public final void onEmailCodeButtonClick(final View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        OmcLog.debug(LoginOptionsActivity.class, "onEmailCodeButtonClick()", "Use code from email button clicked");
        Intent intent = new Intent(this, VerifyAuthcodeActivity.class);
        // This screen is not finished here, so going back from verification returns to the
        // options.
        startActivity(intent);
    }

    public final void onUseMobileNumberButtonClick(final View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        OmcLog.debug(LoginOptionsActivity.class, "onUseMobileNumberButtonClicked()", "Use mobile phone number clicked");
        Intent intent = new Intent(this, VerifyMobileNumberActivity.class);
        startActivity(intent);
    }
}
