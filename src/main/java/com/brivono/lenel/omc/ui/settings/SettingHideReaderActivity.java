/*
 * Lists the readers the user has hidden, read once from HiddenReaderManager in onCreate. An
 * adapter is attached only when that list is non-null and has at least one entry; otherwise the
 * ListView stays empty. Leaving through back restarts door discovery in DoorScanManager.
 */
package com.brivono.lenel.omc.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.reader2.HideReaderAdapter;
import app.notification.HiddenReaderManager;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import java.util.ArrayList;

import logging2.OmcLog;

/**
 * Hidden reader list UI
 */
public class SettingHideReaderActivity extends BaseLocationActivity {

    public ListView readerList;
    ArrayList         hiddenReaders;
    HiddenReaderManager hideStore;
    public ArrayAdapter adapter;

    @Override
    public void onBackClicked(View view) {
        // Goes through the overridden onBackPressed below, so this path also restarts discovery.
        onBackPressed();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass has handled back, for both the system back key and the header
        // back button.
        DoorScanManager.getInstance().restartDiscovery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");
        setContentView(R.layout.reader_show_list_layout);
        TextView headerText = findViewById(R.id.general_header_text);
        headerText.setText(R.string.hidden_readers);

        hideStore        = HiddenReaderManager.getInstance();
        hiddenReaders    = hideStore.getHiddenReaders();
        readerList       = findViewById(R.id.readers_show_lv);
        // With zero hidden readers no adapter is set, so readerList stays empty and adapter stays
        // null.
        if (hiddenReaders != null && hiddenReaders.size() > 0 ) {
            adapter = new HideReaderAdapter(this, hiddenReaders, this);
            readerList.setAdapter(adapter);
        }
    }
}
