/*
 * Reuses the reader-selection screen to create a pathway from a name typed in the search field,
 * the chosen readers, a timeout, an optional location and a checkbox. loadReaders can seed the
 * readers from an intent extra. onNextClicked validates the input in a fixed order before saving
 * through PathwayManager and, when the saved request carries a ReaderInfo, adding a geofence. Back
 * returns the current readers without saving.
 */
package com.brivono.lenel.omc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;

import device.IndexedCallback;
import app.database.RequestEntry;
import dialogs.DialogHelper;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.geofence.GeofenceManager;
import app.reader.ReaderInfo;
import logging2.OmcLog;
import app.readers.SelectReadersActivity;

import java.util.ArrayList;

public class CreatePathwayActivity extends SelectReadersActivity implements IndexedCallback {

    @Override
    public void addMoreReaders(View view) {
        super.addMoreReaders(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Result code 0 equals RESULT_CANCELED, yet the caller still gets the current reader list
        // back under the same key it passed in.
        intent.putExtra("BUNDLE_FAVORITE_READERS_LIST", readers);
        setResult(0, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        OmcLog.debug(getClass(), "onStart", "onStart");

        View readerInformation = findViewById(R.id.reader_info_panel);
        // Runs on every start, so the panel is hidden again after returning from another screen.
        readerInformation.setVisibility(View.GONE);
    }

    @Override
    public void loadReaders() {
        super.loadReaders();

        if (getIntent().hasExtra("BUNDLE_FAVORITE_READERS_LIST")) {
            // Replaces whatever super.loadReaders put in readers with a new list, which this
            // screen can then change freely.
            ArrayList<FavouriteReader> permanentList = (ArrayList<FavouriteReader>) getIntent().getSerializableExtra("BUNDLE_FAVORITE_READERS_LIST");
            this.readers = new ArrayList<>(permanentList);
        }
    }

    @Override
    public void onNextClicked() {
        // super.onNextClicked runs before the checks below, whatever their outcome.
        super.onNextClicked();

        // Trimmed, so a name made only of spaces counts as empty.
        String pathwayName = searchField.getText().toString().trim();
        // Checks run in this order: empty name, name already taken, no readers, first reader
        // already in a pathway. The first failure shows its message and stops.
        if (TextUtils.isEmpty(pathwayName)) {
            DialogHelper.showMessage(CreatePathwayActivity.this, getResources().getString(2131820749), getResources().getString(2131820986), null);
            return;
        } else if (PathwayManager.getInstance().hasPathwayNamed(pathwayName)) {
            DialogHelper.showMessage(CreatePathwayActivity.this, String.format(getResources().getString(2131821034), pathwayName), getResources().getString(2131820986), null);
            return;
        } else if (this.readers.isEmpty()) {
            DialogHelper.showMessage(CreatePathwayActivity.this, getResources().getString(2131820967), getResources().getString(2131820986), null);
            return;
        } else {
            // the first selected reader must not already belong to a pathway
            if (PathwayManager.getInstance().findPathwayByIdentifier(((FavouriteReader) this.readers.get(0)).getSerialNumber()) != null) {
                DialogHelper.showMessage(CreatePathwayActivity.this, String.format(getResources().getString(2131820742), DeviceNameCache.getInstance().getName(((FavouriteReader) this.readers.get(0)).getSerialNumber(), ((FavouriteReader) this.readers.get(0)).getDeviceName())), getResources().getString(2131820986), null);
                return;
            } else {
                // The timeout comes from timeoutValues at the chosen index; without a location,
                // the title passed is empty.
                RequestEntry request = new RequestEntry(pathwayName, this.readers, Long.valueOf(timeoutValues[this.selectedTimeoutIndex]), this.selectedLocation, (this.selectedLocation != null) ? this.selectedLocation.title : "");
                request.sent = this.checkBox.isChecked();
                PathwayManager.getInstance().addPathway(request);
                ReaderInfo reader = request.callback;
                // A geofence is only added when the saved request holds a ReaderInfo in callback,
                // using the request's sessionToken and the reader's subtitle and detail.
                if (reader != null) {
                    GeofenceManager.addGeofence(CreatePathwayActivity.this, request.sessionToken, reader.subtitle, reader.detail);
                    OmcLog.debug(getClass(), "onSavePathway", "Geofence has been created for pathway" + request.name);
                }
                // RESULT_OK tells the caller a pathway was saved, unlike the 0 sent by the back
                // path.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
