/*
 * Builds the settings menu as two parallel lists: titles feed a PreferenceAdapter, and intents
 * holds the screen to start for the same index. A tap at a given position starts
 * intents.get(position), so both lists must be filled in the same order. trimTrailingItems may
 * drop the last two titles after construction; intents keeps them, but because trimming removes
 * only from the end, the remaining positions still match.
 */
package com.brivono.lenel.omc.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.reader2.PreferenceAdapter;
import app.notification.LoginAttemptTracker;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;
import com.brivono.lenel.omc.ui.DiagnosticsActivity;
import com.brivono.lenel.omc.ui.MainActivity;
import com.brivono.lenel.omc.ui.view.LocationSettingsActivity;

import java.util.ArrayList;

import logging2.OmcLog;

/**
 * Setting Preference UI
 *
 */
public class SettingPreferenceActivity extends BaseLocationActivity {
    private ArrayList titles;
    private ArrayList intents;

    /**
     * Returns without change when titles is unset or LoginAttemptTracker allows access; otherwise
     * it removes the last two titles. It is called with the same list as this.titles, so size()
     * refers to the list being shrunk. Without a client id there are 10 titles, and a trim leaves
     * 8, hiding the logging and geofence entries; with a client id, 12 become 10.
     */
    public void trimTrailingItems(final ArrayList titles) {
        if( this.titles == null ){
            return;
        }

        if (LoginAttemptTracker.INST.isAccessAllowed()) {
            return;
        }

        // drop the last two entries
        this.titles.remove(titles.size()-1);
        this.titles.remove(titles.size()-1);
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_right);
        // After the back handling finishes, this screen explicitly starts MainActivity.
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");
        setContentView(R.layout.settings_layout);
        final TextView headerText = (TextView)findViewById(R.id.general_header_text);
        headerText.setText(R.string.settings_header);

        // Every titles.add below is followed by an intents.add; adding to one list without the
        // other would shift every tap after that point.
        titles  = new ArrayList();
        intents = new ArrayList();
        titles.add(getResources().getString( R.string.location_settings));
        intents.add(new Intent(this, LocationSettingsActivity.class));

        titles.add(getResources().getString(R.string.notifications));
        intents.add(new Intent(this, SettingsNotificationsActivity.class));

        titles.add(getResources().getString(R.string.scan_sensitivity));
        intents.add(new Intent(this, SettingSensitivityActivity.class));

        titles.add(getResources().getString(R.string.pathway_menu_title));
        intents.add(new Intent(this, SettingsPathwaysActivity.class));

        titles.add(getResources().getString(R.string.favorite_reader));
        intents.add(new Intent(this, SettingFavoriteReaderActivity.class));

        titles.add(getResources().getString(2131820813));
        intents.add(new Intent(this, SettingHideReaderActivity.class));

        titles.add(getResources().getString(R.string.phone_as_badge_options_list_title));
        intents.add(new Intent(this, SettingPhoneasBadgeActivity.class));

        // Both screens call the cloud, so they are listed only for a cloud account.
        if (OmcSettings.hasClientId()) {
            titles.add(getResources().getString(R.string.cumulus));
            intents.add(new Intent(this, SettingsCloudConnectActivity.class));

            titles.add(getResources().getString(R.string.settings_nfc));
            intents.add(new Intent(this, SettingsNFCActivity.class));
        }

        titles.add(getResources().getString(R.string.settings_diagnostics));
        intents.add(new Intent(this, DiagnosticsActivity.class));

        titles.add(getResources().getString(R.string.settings_logging));
        intents.add(new Intent(this, SettingsLoggingActivity.class));

        titles.add(getResources().getString(R.string.settings_geofence));
        intents.add(new Intent(this, SettingsGeofenceActivity.class));

        // Must run before the adapter is created so the list shows the trimmed titles.
        trimTrailingItems(titles);
        PreferenceAdapter adapter = new PreferenceAdapter(this, titles);
        ListView settingsList = (ListView) findViewById(R.id.settingsListView);
        settingsList.setAdapter(adapter);
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes intents directly, relying on the parallel order kept in
                // onCreate.
                startActivity((Intent)intents.get(position));
            }
        });
    }
}
