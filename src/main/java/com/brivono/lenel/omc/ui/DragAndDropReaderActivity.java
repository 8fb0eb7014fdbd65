/*
 * Lets the user build an ordered pathway of readers by dragging them from the favourite readers
 * into a horizontal strip. Favourites are loaded from FavouriteReaderManager into
 * availableReaders. selectedReaders starts with a single null placeholder, readers are inserted
 * before it, and finishPathway strips it. When the intent carries BUNDLE_FAVORITE_READERS_LIST,
 * the screen edits that list and returns it with setResult. Otherwise it passes the list on to
 * CreatePathwayActivity and closes once that screen reports RESULT_OK. onDropped and onDragExited
 * are callbacks from DragReaderAdapter that enable the finish button and scroll the strip.
 */
package com.brivono.lenel.omc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.brivono.lenel.omc.R;

import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import app.reader2.AvailableReaderAdapter;
import app.reader2.DragReaderAdapter;
import app.reader2.ReaderListAdapter;
import logging2.OmcLog;

import java.util.ArrayList;
import java.util.Iterator;

public class DragAndDropReaderActivity extends BaseLocationActivity implements ReaderListAdapter.ReaderSelectionListener,
        DragReaderAdapter.DragCallback, AvailableReaderAdapter.AvailableReaderListener {

    /**
     * Request code for CreatePathwayActivity, matched in onActivityResult.
     */
    private static int REQUEST_CODE_PATHWAY = 631;

    RecyclerView availableReadersView;
    RecyclerView pathwayReadersView;
    RecyclerView selectedReadersView;
    DragReaderAdapter selectedReadersAdapter;
    AvailableReaderAdapter availableReadersAdapter;
    RecyclerView.SmoothScroller scroller;
    /**
     * Readers not yet placed in the pathway. ReaderListAdapter and AvailableReaderAdapter both
     * receive this same list object.
     */
    public ArrayList availableReaders = new ArrayList();
    /**
     * Readers in pathway order, followed by a trailing null entry. The strip adapter holds this
     * list itself, so finishPathway copies it before dropping that last entry.
     */
    public ArrayList selectedReaders = new ArrayList();
    private View finishButton;
    private FavouriteReaderManager readerManager;

    /**
     * Set when the caller passed an existing reader list. It selects the return-to-caller path in
     * finishPathway and an initial onDropped call in setupAdapters.
     */
    private boolean hasExistingReaders = false;

    /**
     * Attached only by onDropped once the strip holds enough items; while it is detached, taps on
     * the finish button do nothing.
     */
    private View.OnClickListener finishClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            OmcLog.debug(getClass(), "onFinishButtonClicked", "onFinishButtonClicked");
            finishPathway(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.reader_pathway_drag_and_drop);

        availableReaders = new ArrayList(FavouriteReaderManager.getInstance().getFavouriteReaders());
        selectedReaders = new ArrayList();
        // Each add at size() - 1 below lands just before this placeholder, which keeps the passed
        // order. For readers A and B the list goes [null], then [A, null], then [A, B, null].
        selectedReaders.add(null);

        if(getIntent().hasExtra("BUNDLE_FAVORITE_READERS_LIST"))
        {
            hasExistingReaders = true;
            ArrayList<FavouriteReader> favouriteReaders = (ArrayList<FavouriteReader> ) getIntent().getSerializableExtra("BUNDLE_FAVORITE_READERS_LIST");
            for (FavouriteReader favouriteReader : favouriteReaders) {
                selectedReaders.add(selectedReaders.size() - 1, favouriteReader);
                // Removes the first favourite with the same serial number, so a pre-selected
                // reader is not also offered as available. The break stops after one match. A
                // passed reader that is missing from the favourites leaves availableReaders
                // unchanged.
                for (Iterator<FavouriteReader> iterator = availableReaders.listIterator(); iterator.hasNext(); ) {
                    FavouriteReader reader = iterator.next();
                    if (reader.getSerialNumber() == favouriteReader.getSerialNumber()) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        availableReadersView = (RecyclerView) findViewById(R.id.reader_recyclerview);
        pathwayReadersView = (RecyclerView) findViewById(R.id.drag_pathway_recyclerview);
        selectedReadersView = (RecyclerView) findViewById(R.id.selected_readers_recyclerview);

        // Three columns for the grid of available readers.
        availableReadersView.setLayoutManager(new GridLayoutManager(this, 3));

        MainActivity.SpacingItemDecoration spacingItemDecoration = new MainActivity.SpacingItemDecoration(  this,
                R.dimen.space_medium );

        availableReadersView.addItemDecoration(spacingItemDecoration);

        pathwayReadersView.setLayoutManager(new LinearLayoutManager(this , RecyclerView.HORIZONTAL, false));
        selectedReadersView.setLayoutManager(new LinearLayoutManager(this , RecyclerView.HORIZONTAL, false));

        readerManager = FavouriteReaderManager.getInstance();

        finishButton = findViewById(R.id.finish_root);

        // Adapters are created last because they need the lists built above, and onDropped needs
        // the finish button found just before.
        setupAdapters();
    }

    /**
     * Binds new adapters to the current list objects. onActivityResult calls this again after
     * replacing those lists, because the old adapters still hold the old ones.
     */
    private void setupAdapters()
    {
        try
        {
            // The strip view gets DragReaderAdapter over selectedReaders, while the grid and
            // selectedReadersView are both bound to adapters over availableReaders.
            ReaderListAdapter mainAdapter = new ReaderListAdapter(this, availableReaders, this);
            availableReadersView.setAdapter(mainAdapter);
            selectedReadersAdapter = new DragReaderAdapter(this, selectedReaders, this);
            pathwayReadersView.setAdapter(selectedReadersAdapter);
            availableReadersAdapter = new AvailableReaderAdapter(this, availableReaders, this);
            selectedReadersView.setAdapter(availableReadersAdapter);

            // One scroller instance is reused for every programmatic scroll. SNAP_TO_START aligns
            // the target item with the leading edge of the strip.
            scroller = new LinearSmoothScroller(DragAndDropReaderActivity.this)
            {

                @Override
                protected int getHorizontalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }

            };

            // Pre-filled lists would otherwise leave the finish button dimmed and inactive until
            // the first drop.
            if (hasExistingReaders) {
                this.onDropped(true);
            }
        }
        catch (Exception e)
        {
            // Any failure is only printed, and whichever adapters were already set stay in place.
            e.printStackTrace();
        }

    }

    @Override
    public void onDropped(boolean success)
    {
        // Two or more items enable the finish button at full opacity. Fewer items remove its
        // listener and dim it to half opacity.
        if(selectedReadersAdapter.getItemCount() >= 2)
        {
            finishButton.setOnClickListener(finishClickListener);
            finishButton.setAlpha(1.0f);

            if(selectedReadersAdapter.getItemCount() > 3)
            {
                // Brings the end of the strip into view. With 5 items the target is 2, and the
                // start snap puts item 2 at the leading edge, so items 2 to 4 follow it.
                scroller.setTargetPosition(selectedReadersAdapter.getItemCount() - 3);
                pathwayReadersView.getLayoutManager().startSmoothScroll(scroller);
            }
        }
        else
        {
            finishButton.setOnClickListener(null);
            finishButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onDragExited(int itemPosition)
    {
        // The visible range of the strip, used to scroll it by one item when a drag leaves at or
        // beyond an edge.
        int firstPosition = ((LinearLayoutManager)pathwayReadersView.getLayoutManager()).findFirstVisibleItemPosition();
        int lastPosition = ((LinearLayoutManager)pathwayReadersView.getLayoutManager()).findLastVisibleItemPosition();

        // At or before the first visible item, the strip scrolls back by one item, or targets 0
        // when it is already at the start. For example, a first visible position of 3 targets 2.
        if(itemPosition <= firstPosition)
        {
            if (firstPosition != 0) {
                scroller.setTargetPosition(firstPosition - 1);
                pathwayReadersView.getLayoutManager().startSmoothScroll(scroller);
            }

            if (firstPosition == 0) {
                scroller.setTargetPosition(firstPosition);
                pathwayReadersView.getLayoutManager().startSmoothScroll(scroller);
            }
        }

        // At or past the last visible item, any lastPosition other than 0 makes one of the
        // branches below target lastPosition - 1. When lastPosition is 0, nothing scrolls.
        if(itemPosition >= lastPosition) {
            if (lastPosition != 10 && lastPosition != 0) {
                scroller.setTargetPosition(lastPosition - 1);
                pathwayReadersView.getLayoutManager().startSmoothScroll(scroller);
            }

            if(lastPosition == 10) {
                scroller.setTargetPosition(lastPosition-1);
                pathwayReadersView.getLayoutManager().startSmoothScroll(scroller);
            }
        }

        // Rebinds every strip item so the views are redrawn after the dragged item leaves.
        selectedReadersAdapter.notifyItemRangeChanged(0, selectedReadersAdapter.getItemCount());
        pathwayReadersView.refreshDrawableState();
    }

    public void finishPathway(View v) {
        // Return the selection to the caller, or continue to pathway creation.
        if(hasExistingReaders) {
            // The copy lets the trailing null be removed without altering the list the strip
            // adapter holds.
            ArrayList newPathway = new ArrayList(selectedReaders);
            newPathway.remove(newPathway.size() - 1);

            Intent intent = new Intent();
            // Returned under the same key the caller passed in, where EditPathwayActivity reads it
            // back.
            intent.putExtra("BUNDLE_FAVORITE_READERS_LIST", newPathway);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        else
        {
            ArrayList newPathway = new ArrayList(selectedReaders);
            Intent intent = new Intent(this, CreatePathwayActivity.class);
            // Remove extra empty item.
            newPathway.remove(newPathway.size() - 1);
            intent.putExtra("BUNDLE_FAVORITE_READERS_LIST", newPathway);
            // Started for a result, so a RESULT_OK from pathway creation closes this screen as
            // well.
            startActivityForResult(intent, REQUEST_CODE_PATHWAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == REQUEST_CODE_PATHWAY) {
            // Creation finished, so this screen closes without rebuilding its adapters.
            if(resultCode == RESULT_OK) {
                finish();
                return;
            }
            else if(data != null && data.getExtras() != null && !data.getExtras().isEmpty()) {
                availableReaders = new ArrayList(FavouriteReaderManager.getInstance().getFavouriteReaders());
                selectedReaders = new ArrayList();
                selectedReaders.add(null);

                ArrayList<FavouriteReader> favouriteReaders = (ArrayList<FavouriteReader>) data.getSerializableExtra("BUNDLE_FAVORITE_READERS_LIST");
                for (FavouriteReader favouriteReader : favouriteReaders) {
                    selectedReaders.add(selectedReaders.size() - 1, favouriteReader);
                    for (Iterator<FavouriteReader> iterator = availableReaders.listIterator(); iterator.hasNext(); ) {
                        FavouriteReader reader = iterator.next();
                        if (reader.getSerialNumber() == favouriteReader.getSerialNumber()) {
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        // Rebuild the adapters.
        setupAdapters();
    }

    public void onCloseClicked(View v) {
        finish();
    }
}
