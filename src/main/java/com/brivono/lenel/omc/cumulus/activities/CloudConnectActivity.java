/*
 * Shows the cloud connect prompt and records the answer in OmcSettings. Connecting opens mobile
 * number verification and closes this screen. Declining or closing stores a reminder time
 * attempt-limit days ahead, and "don't ask again" stores -1 as the reminder.
 */
package com.brivono.lenel.omc.cumulus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cumulus2.CumulusConfig;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import logging2.OmcLog;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * This class is responsible to enabling/disabling Connect Now.
 */
public final class CloudConnectActivity extends BaseLocationActivity {

  public static final Companion companion = new Companion(null);

  public final void onCloseButtonClicked(final View view) {
    OmcLog.debug(CloudConnectActivity.class, "onCloseButtonClicked", "Close Button clicked");
    // Closing is handled as a decline, so both store the same reminder time.
    onNoThanksButtonClicked(null);
  }

  public final void onConnectNowButtonClicked(final View view) {
    final Intent intent;
    OmcLog.debug(CloudConnectActivity.class, "onConnectNowButtonClicked", "Connect Now Button clicked");
    intent = new Intent(this, VerifyMobileNumberActivity.class);
    startActivity(intent);
    // Finishing here takes the prompt off the back stack, so backing out of verification does not
    // return to it.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cloud_connect);
    OmcLog.debug(CloudConnectActivity.class, "OnCreate", "Cloud connect screen popped up");
  }

  public final void onDontAskAgainButtonClicked(final View view) {
    OmcLog.debug(CloudConnectActivity.class, "onDontAskAgainButtonClicked", "Dont Ask Again Button clicked");
    OmcSettings.setCloudConnectNextReminder(-1L);
    finish();
  }

  public final void onNoThanksButtonClicked(final View view) {
    OmcLog.debug(CloudConnectActivity.class, "onNoThanksButtonClicked", "No Thanks Button clicked");
    // Uses the same reminder formula as the backup prompt: the attempt limit in days times
    // 86,400,000 ms. For example, 7 days lands 604,800,000 ms from now.
    OmcSettings.setCloudConnectNextReminder(System.currentTimeMillis() + CumulusConfig.accessor.getAttemptLimit() * 86400 * 1000L);
    finish();
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
