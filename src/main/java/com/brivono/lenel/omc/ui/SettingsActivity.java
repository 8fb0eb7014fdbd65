/*
 * Settings screen whose public handlers taking a View each open another screen or close this one.
 * The credentials handler picks between two badge list screens based on a stored client id.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.settings.SettingPreferenceActivity;

import logging2.OmcLog;

/**
 * A view/panel displaying user settings
 */
public class SettingsActivity extends BaseLocationActivity
{

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		OmcLog.debug( getClass(), "onCreate","onCreate");
		setContentView(R.layout.activity_settings);
	}

	public void onAboutClicked(final View view)
	{
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void onCloseClicked(final View view)
	{
		finish();
	}

	public void onCredentialsClicked(final View view)
	{
		// An empty Cumulus client id opens the plain badge list; any non-empty id opens the
		// Cumulus badge list.
		if(OmcSettings.getCumulusClientId().isEmpty()) {
			startActivity(new Intent(this, BadgeListActivity.class));
		} else {
			startActivity(new Intent(this, CumulusBadgeListActivity.class));
		}
	}

	public void onDiagnosticsClicked(final View view)
	{
		startActivity(new Intent(this, DiagnosticsActivity.class));
	}

	public void onHelpClicked(final View view)
	{
		startActivity(new Intent(this, HelpActivity.class));
	}

	public void onUiSettingsClicked(final View view)
	{
		startActivity(new Intent(this, SettingPreferenceActivity.class));
	}
}
