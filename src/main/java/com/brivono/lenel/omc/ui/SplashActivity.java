package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;

import app.database.AuthLink;

import logging2.OmcLog;

/**
 * A splash panel displayed when the application starts that forwards to the
 * <code>MainActivity</code>
 */
public class SplashActivity extends BaseLocationActivity
{

	/** Link data extracted from the launch intent */
	private static AuthLink launchData;

	public static AuthLink getLaunchData()
	{
		return launchData;
	}

	public static void clearLaunchData()
	{
		launchData = null;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This screen finishes right away, so these base-class flags are switched off before
		// anything else runs.
		receiverEnabled = false;

		batteryCheckEnabled = false;

		autoRequestEnabled = false;

		// the intent we will start the next activity with
		final Intent mainIntent = new Intent(this, MainActivity.class);

		// extract link data from the launch intent
		final Intent intent = getIntent();
		OmcLog.debugContext( getClass(), "onCreate",this);
		// This is static so other screens can read it after this activity is gone. It stays set
		// until clearLaunchData runs. It is null when the intent carries no link, and then no
		// extra is added.
		launchData = AuthLink.fromIntent(intent);
		if(launchData != null) {
			mainIntent.putExtra(AuthLink.launchArgs, launchData);
		}

		// start the main activity and finish this activity
		startActivity(mainIntent);
		finish();
	}
}
