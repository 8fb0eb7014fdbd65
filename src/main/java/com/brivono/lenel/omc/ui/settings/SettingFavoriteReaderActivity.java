/*
 * Shows the favourite readers held by FavouriteReaderManager in a list. onCreate fetches that list
 * once and falls back to an empty list when the store returns null. onStart then wraps the same
 * list in a new FavoriteReaderAdapter each time the screen becomes visible.
 */
package com.brivono.lenel.omc.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.reader2.FavoriteReaderAdapter;
import app.notification.FavouriteReaderManager;

import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.ui.BaseLocationActivity;

import java.util.ArrayList;

import logging2.OmcLog;

/**
 * Favorite reader list UI
 */
public class SettingFavoriteReaderActivity extends BaseLocationActivity {
    public ListView readerList;
    FavouriteReaderManager favoriteStore;
    public ArrayAdapter adapter;
    ArrayList favoriteReaders;

    @Override
    public void onBackClicked(View view) {
        // Back runs the normal back handling first and then replaces the transition with a slide
        // out to the right.
        onBackPressed();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");
        setContentView(R.layout.reader_list_layout);
        TextView headerText = findViewById(R.id.general_header_text);
        headerText.setText(R.string.favorite_reader);

        readerList       = findViewById(R.id.readers_lv);
        favoriteStore    = FavouriteReaderManager.getInstance();

        favoriteReaders = favoriteStore.getFavouriteReaders();
        // The fallback keeps onStart from handing the adapter a null list.
        if( favoriteReaders == null ){
            favoriteReaders = new ArrayList();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on every start but over the list object read in onCreate, not a fresh fetch from
        // the store.
        adapter  = new FavoriteReaderAdapter(this, favoriteReaders);
        readerList.setAdapter(adapter);

    }
}
