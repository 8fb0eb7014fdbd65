/*
 * Lists the stored pathways and lets the user reorder them by dragging, delete one after a
 * confirmation, or open the reader screen to add another up to a limit. PathwayManager holds the
 * list: each drag swaps entries in it and writes it back, and each deletion rebuilds the adapter
 * from it. The adapter is created in onStart rather than onCreate, so the list is reread from
 * PathwayManager every time the screen becomes visible again, such as on return from
 * DragAndDropReaderActivity.
 */
package com.brivono.lenel.omc.ui.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.RequestEntry;
import app.notification.NotificationHelper;
import app.reader2.PathwayAdapter;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.ui.BaseLocationActivity;
import com.brivono.lenel.omc.ui.DragAndDropReaderActivity;
import device.ReceivedCallback;
import dialogs.DialogHelper;
import logging2.OmcLog;

import java.util.ArrayList;
import java.util.Collections;

public class SettingsPathwaysActivity extends BaseLocationActivity implements ReceivedCallback {


    private RecyclerView pathwayList;
    private PathwayAdapter adapter;
    private ArrayList pathways;

    /**
     * Refuses to open the reader screen once PathwayManager already holds three or more pathways.
     * With three stored, size 3 >= 3 shows the error dialog and returns without starting the
     * activity.
     */
    public void addAnotherPathway(View view) {

        if (PathwayManager.getInstance().getPathways().size() >= 3) {
            Resources res = getResources();
            DialogHelper.showMessageDialog(this, res.getString(R.string.error),
                    res.getString(R.string.pathway_max_exceed),null);
            return;
        }
        Intent intent = new Intent(view.getContext(), DragAndDropReaderActivity.class);
        startActivity(intent);
    }

    /**
     * This is the ReceivedCallback entry point and is handed a pathway entry. It asks for
     * confirmation, and only the positive button deletes anything.
     */
    @Override
    public void onReceived(RequestEntry requestEntry) {
        Resources res = getResources();
        DialogHelper.showConfirmDialog( this,
                "",res.getString(R.string.delete_pathway),
                res.getString(R.string.yes),
                res.getString(R.string.no),
                new DialogHelper.ButtonCallback() {
                    @Override
                    public void onButtonClicked(DialogHelper.ButtonType button) {
                        if(button == DialogHelper.ButtonType.Positive){
                            OmcLog.debug(getClass(),"onPathwayDeleted", "pathway is deleted" + requestEntry.name );
                            // The entry's notification is dismissed before the entry is removed
                            // from PathwayManager. The adapter is then rebuilt from the updated
                            // list so the row disappears.
                            NotificationHelper.getInstance(SettingsPathwaysActivity.this).dismissPathway(requestEntry);
                            PathwayManager.getInstance().removePathway(requestEntry);
                            setupAdapter();
                        }
                    }});
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_settings_pathways);

        // Text label
        TextView label = findViewById(R.id.text_label);
        label.setText(R.string.feature_add_pathway);

        // Pathway list
        pathwayList = (RecyclerView) findViewById(R.id.list_pathways);
        pathwayList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        swipeCallback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only drag is enabled, in all four directions. No swipe flags are returned, so
                // swiping is not turned on by this callback and onSwiped only logs.
                return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                // Swaps the two positions in the list obtained from PathwayManager and stores it
                // back. It then notifies the adapter so the row animates, and returning true
                // accepts the move.
                ArrayList<RequestEntry> pathways = PathwayManager.getInstance().getPathways();
                Collections.swap(pathways, from.getAdapterPosition(), to.getAdapterPosition());
                SettingsPathwaysActivity.this.pathways = pathways;
                PathwayManager.getInstance().setPathways(SettingsPathwaysActivity.this.pathways);

                adapter .notifyItemMoved(from.getAdapterPosition(),to.getAdapterPosition());
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                OmcLog.debug(SettingsPathwaysActivity.class,  "SettingPathway", "onswiped called" );
            }
        };


        // Attaches the drag handling once in onCreate. It stays bound to the RecyclerView while
        // setupAdapter replaces the adapter.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(pathwayList);
    }

    private void setupAdapter() {
        // Builds a fresh adapter from the current pathway list on each call, replacing any
        // previous one along with its positions.
        this.adapter = new PathwayAdapter(this, PathwayManager.getInstance().getPathways());
        pathwayList.setAdapter(adapter);
        onAdapterSet();
    }


    private ItemTouchHelper.Callback swipeCallback;


    @Override
    protected void onStart() {
        super.onStart();
        setupAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void onAdapterSet(){

    }
}
