/*
 * Lists the stored pathways for picking, with routes to pathway creation and pathway settings. The
 * adapter is rebuilt in onStart from PathwayManager, so the list is current whenever the user
 * returns from another screen. A picked pathway arrives through onCompleted, which hands its
 * sessionToken back to the caller and closes.
 */
package com.brivono.lenel.omc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;

import app.database.RequestEntry;
import app.reader2.PathwayPickerAdapter;
import dialogs.DialogHelper;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.settings.SettingsPathwaysActivity;
import device.CompletedCallback;
import logging2.OmcLog;

import java.util.ArrayList;

public class ManagePathwayActivity extends BaseLocationActivity implements CompletedCallback {

    private RecyclerView pathwayList;
    private PathwayPickerAdapter pathwayAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");
        setContentView(R.layout.reader_pathway_manage);

        setupList();
    }

    /**
     * Only the layout manager is set here; the adapter is attached in onStart.
     */
    private void setupList() {
        pathwayList = (RecyclerView) findViewById(R.id.pathway_recyclerview);
        pathwayList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onCompleted(RequestEntry entry) {
        Intent resultIntent = new Intent();
        // BUNDLE_PATHWAY_ID is the same key EditPathwayActivity reads to look up a pathway by id.
        resultIntent.putExtra("BUNDLE_PATHWAY_ID", entry.sessionToken);
        setResult(Activity.RESULT_OK, resultIntent);
        ManagePathwayActivity.this.finish();
    }

    @Override
    public void onBackClicked(final View v) {
        onBackPressed();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void onCloseClicked(View view) {
        this.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        OmcLog.debug(getClass(), "onStart", "onStart");

        ArrayList<RequestEntry> pathways = PathwayManager.getInstance().getPathways();

        pathwayAdapter = new PathwayPickerAdapter(this, pathways);
        pathwayList.setAdapter(pathwayAdapter);
    }

    public void navigateToPathwaySettings(View view) {
        Intent settingsIntent = new Intent(this, SettingsPathwaysActivity.class);
        startActivityForResult(settingsIntent, 45);
    }

    public void navigateToCreatePathway(View view) {

        // Limits the count to three pathways. At three or more, a message is shown and no screen
        // opens.
        if(PathwayManager.getInstance().getPathways().size() >= 3) {
            DialogHelper.showMessage(ManagePathwayActivity.this,
                    getResources().getString(R.string.pathways_at_max),
                    getResources().getString(R.string.ok), null);
            return;
        }
        // Started without extras, so the drag screen runs in create mode and goes on to
        // CreatePathwayActivity.
        Intent dragAndDropActivity = new Intent(this, DragAndDropReaderActivity.class);
        startActivity(dragAndDropActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After settings, an empty pathway list sends the user to the welcome screen and closes
        // this one.
        if(requestCode == 45) {
            if(PathwayManager.getInstance().getPathways().isEmpty()) {
                Intent intent = new Intent( this, WelcomePathwayActivity.class );
                startActivity(intent);
                this.finish();
            }
        }

    }

}
