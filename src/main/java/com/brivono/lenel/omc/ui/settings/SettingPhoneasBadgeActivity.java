/*
 * Lets the user pick one of two door-opening modes, PhAAB or shake, stored as two flags in
 * OmcSettings and shown as two radio buttons, each with its own list. onCreate sets the flags so
 * that exactly one mode is on. onResume builds both adapters and applies a URL-parameter conflict
 * that can force shake. checkListener then keeps the flags, radios and list visibility in step.
 * Programmatic setChecked calls detach the listener first so they do not re-enter it. A shared
 * DataSetObserver hides the active list when its adapter empties, and leaving the screen restarts
 * door discovery.
 */
package com.brivono.lenel.omc.ui.settings;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.reader2.GestureOptionAdapter;
import app.reader2.PhoneBadgeReaderAdapter;
import app.notification.CounterStore;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import com.brivono.lenel.omc.ui.BaseLocationActivity;
import com.brivono.lenel.omc.ui.GestureAnimationActivity;

import device.DeviceSecurity;

import java.util.ArrayList;

import logging2.OmcLog;

/**
 * Menu for selecting Phone as Badge (PhAAB)
 */
public class SettingPhoneasBadgeActivity extends BaseLocationActivity {

    ListView phaabList = null;
    ListView shakeList;
    PhoneBadgeReaderAdapter phaabAdapter = null;
    GestureOptionAdapter optionAdapter = null;
    RadioButton phaabRadio;
    RadioButton shakeRadio;
    /**
     * Registered on both adapters in onResume and removed in onPause. On any data change it
     * re-checks only the list of the mode whose radio is checked. For example, a PhAAB list whose
     * adapter drops to 0 readers goes GONE, while the shake list is left untouched.
     */
    DataSetObserver adapterObserver = new DataSetObserver(){
        @Override
        public void onChanged() {
            super.onChanged();
            if(phaabRadio.isChecked()) {
                phaabList.setVisibility(
                        phaabList.getAdapter().getCount() > 0 ? LinearLayout.VISIBLE : LinearLayout.GONE);
            }else {
                shakeList.setVisibility(
                        shakeList.getAdapter().getCount() > 0 ? LinearLayout.VISIBLE : LinearLayout.GONE);
            }
        }
    };

    private boolean wasShakeEnabled = false;

    /**
     * Click handler for the PhAAB row. It checks the radio only while shake is the active mode.
     * The resulting check event lets checkListener do the switch, including the conflict check.
     */
    public void enablePhaab(final View view) {
        if (OmcSettings.isShakeToOpenDoorFunctionality()) {
            phaabRadio.setChecked(true);
        }
    }

    /**
     * Click handler for the shake row. It checks its radio only when shake is not yet on, and the
     * switch itself again happens in checkListener.
     */
    public void enableShake(final View view) {
        if (!OmcSettings.isShakeToOpenDoorFunctionality()) {
            shakeRadio.setChecked(true);
        }
    }

    @Override
    public void onBackClicked(View view) {
        onBackPressed();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_right);
    }

    @Override
    public void onBackPressed() {
        // The restart runs after the superclass back handling, and onBackClicked reaches it too.
        super.onBackPressed();
        DoorScanManager.getInstance().restartDiscovery();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OmcLog.debug(getClass(), "onCreate", "onCreate");
        setContentView(R.layout.setting_pbr_layout);
        final TextView headerText = (TextView)findViewById(R.id.general_header_text);
        headerText.setText(R.string.phone_as_badge_options_list_title);

        phaabList  = (ListView) findViewById(R.id.phaab_list);
        // Both lists start hidden; onResume decides which one becomes visible.
        phaabList.setVisibility(LinearLayout.GONE);

        shakeList  = (ListView) findViewById(R.id.open_method_list);
        shakeList.setVisibility(LinearLayout.GONE);
        phaabRadio = (RadioButton)findViewById(R.id.phaab_radio);
        // With listeners cleared, the setChecked calls below set the initial state without running
        // checkListener and its writes to OmcSettings.
        phaabRadio.setOnCheckedChangeListener(null);
        shakeRadio = (RadioButton)findViewById(R.id.shake_radio);
        shakeRadio.setOnCheckedChangeListener(null);

        //set default
        if( OmcSettings.isShakeToOpenDoorFunctionality() ){
            // Shake takes precedence: if it is on, PhAAB is switched off before the radio is set.
            OmcSettings.setPhaabEnabled(false);
        }
        phaabRadio.setChecked(OmcSettings.isPhaabEnabled());
        phaabRadio.setOnCheckedChangeListener(checkListener);

        // If neither mode is on, shake becomes the default. After this step exactly one of the two
        // modes is enabled.
        if( !OmcSettings.isPhaabEnabled() && !OmcSettings.isShakeToOpenDoorFunctionality() ) {
            OmcSettings.enableShakeToOpenDoorFunctionality(true);
        }
        wasShakeEnabled = OmcSettings.isShakeToOpenDoorFunctionality();
        shakeRadio.setChecked(OmcSettings.isShakeToOpenDoorFunctionality());
        shakeRadio.setOnCheckedChangeListener(checkListener);

    }

    @Override
    public void onPause() {
        super.onPause();
        // optionAdapter and phaabAdapter are both assigned in onResume, so a non-null
        // optionAdapter means both observers were registered.
        if( optionAdapter != null ) {
            optionAdapter.unregisterDataSetObserver(adapterObserver);
            phaabAdapter.unregisterDataSetObserver(adapterObserver);
        }
    }

    public void onPhaabGestureIconButtonClicked( View view ){
        // Each gesture button opens GestureAnimationActivity with its own HINT_EXTRA value: 1, 2
        // or 3.
        Intent intent = new Intent(this, GestureAnimationActivity.class);
        intent.putExtra(GestureAnimationActivity.HINT_EXTRA, 1);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        OmcLog.debug(getClass(), "onResume", "onResume");
        ArrayList readers = PhaabReaderManager.getInstance().getReaders();
        //set List view for PhAAB door
        phaabAdapter = new PhoneBadgeReaderAdapter(this, readers, this);
        phaabList.setAdapter(phaabAdapter);
        phaabAdapter.notifyDataSetChanged();
        // The observer is attached after the initial notify, so that first notification does not
        // reach it.
        phaabAdapter.registerDataSetObserver(adapterObserver);

        //set ListView for Shake
        ArrayList options = new ArrayList();
        // An option is offered only when its stored RSSI is non-zero, so the shake list holds 0, 1
        // or 2 entries. For example, only the short/close option appears when the long/far RSSI is
        // 0.
        final int farRssi = OmcSettings.getShakeOpenReaderRssi(CounterStore.LONG_FAR);
        if( farRssi != 0 ){
            options.add(getString(R.string.long_far_option_name));
        }
        final int closeRssi = OmcSettings.getShakeOpenReaderRssi(CounterStore.SHORT_CLOSE);
        if( closeRssi != 0 ) {
            options.add(getString(R.string.short_close_option_name));
        }
        optionAdapter = new GestureOptionAdapter(this, options);
        shakeList.setAdapter(optionAdapter);
        optionAdapter.notifyDataSetChanged();
        optionAdapter.registerDataSetObserver(adapterObserver);

        // Runs before the mode branch, so a shake mode forced by the URL parameter has already
        // turned PhAAB off and the shake branch below is taken.
        resolveConflictFor(this);

        if ( OmcSettings.isPhaabEnabled()) {
            phaabList.setVisibility(
                    phaabList.getAdapter().getCount() <= 0 ? LinearLayout.GONE : LinearLayout.VISIBLE);
            // The listener is detached so that re-checking the radio does not run checkListener
            // again.
            phaabRadio.setOnCheckedChangeListener(null);
            phaabRadio.setChecked(true);
            phaabRadio.setOnCheckedChangeListener(checkListener);

            // limit the list height to at most four rows
            if( readers != null && readers.size() > 0 ) {
                // Height is 55 dp per reader, capped at four rows. For example, 6 readers give 220
                // dp and 2 readers give 110 dp, which DeviceSecurity.dpToPx then converts to
                // pixels.
                ViewGroup.LayoutParams lp = phaabList.getLayoutParams();
                int singleReaderHeightInDp = 55;
                int maxVisibleNumberOfReaders = 4;
                int numberOfReaders = readers.size() > maxVisibleNumberOfReaders ? maxVisibleNumberOfReaders : readers.size();
                int heightInPx = (int) (DeviceSecurity.dpToPx(singleReaderHeightInDp * numberOfReaders, this));
                lp.height = heightInPx;
                phaabList.setLayoutParams(lp);
                phaabList.requestLayout();
            }

        }
        else if( OmcSettings.isShakeToOpenDoorFunctionality() ) {
            // Shown regardless of how many options exist; only a later data change, through the
            // observer, can hide it.
            shakeList.setVisibility(LinearLayout.VISIBLE);
            shakeRadio.setOnCheckedChangeListener(null);
            shakeRadio.setChecked(true);
            shakeRadio.setOnCheckedChangeListener(checkListener);

        }
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked) {
            if( v.getId() == R.id.phaab_radio ){
                // On conflict, disablePhaabOnConflict has already unchecked PhAAB and forced
                // shake, so the user's choice is dropped. Its setChecked(false) re-enters this
                // listener, which returns here again.
                if ( resolveConflictFor(SettingPhoneasBadgeActivity.this)){
                    return;
                }
                if(isChecked) {
                    OmcSettings.enableShakeToOpenDoorFunctionality(false);
                    // Detaching around setChecked keeps the other radio's change from re-entering
                    // this listener.
                    shakeRadio.setOnCheckedChangeListener(null);
                    shakeRadio.setChecked(false);
                    shakeRadio.setOnCheckedChangeListener(checkListener);
                    shakeList.setVisibility(LinearLayout.GONE);

                    OmcSettings.setPhaabEnabled(true);
                    // The list is shown and resized only when there is at least one reader, using
                    // the same four-row cap as onResume.
                    if (phaabList.getAdapter().getCount() > 0) {
                        phaabList.setVisibility(LinearLayout.VISIBLE);
                        if( phaabList.getAdapter() != null && phaabList.getAdapter().getCount() > 0 ) {
                            ViewGroup.LayoutParams lp = phaabList.getLayoutParams();
                            int singleReaderHeightInDp = 55;
                            int maxVisibleNumberOfReaders = 4;
                            int numberOfReaders = phaabList.getAdapter().getCount() > maxVisibleNumberOfReaders ? maxVisibleNumberOfReaders : phaabList.getAdapter().getCount();
                            int heightInPx = (int) (DeviceSecurity.dpToPx(singleReaderHeightInDp * numberOfReaders, SettingPhoneasBadgeActivity.this));
                            lp.height = heightInPx;
                            phaabList.setLayoutParams(lp);
                            phaabList.requestLayout();
                        }
                    }
                }
            }
            else if( v.getId() == R.id.shake_radio ){
                // Unchecking a radio does nothing by itself; the mode changes only when a radio
                // becomes checked.
                if(isChecked) {
                    OmcSettings.setPhaabEnabled(false);
                    phaabRadio.setOnCheckedChangeListener(null);
                    phaabRadio.setChecked(false);
                    phaabRadio.setOnCheckedChangeListener(checkListener);
                    phaabList.setVisibility(LinearLayout.GONE);
                    OmcSettings.enableShakeToOpenDoorFunctionality(true);
                    shakeList.setVisibility(LinearLayout.VISIBLE);
                }
            }
        }
    };

    public void onShakeGestureIconButtonClicked( View view ){
        Intent intent = new Intent(this, GestureAnimationActivity.class);
        intent.putExtra(GestureAnimationActivity.HINT_EXTRA, 2);
        startActivity(intent);
    }

    public void onTwoFactorGuestureClicked( View view ){
        Intent intent = new Intent(this, GestureAnimationActivity.class);
        intent.putExtra(GestureAnimationActivity.HINT_EXTRA, 3);
        startActivity(intent);
    }

    private boolean disablePhaabOnConflict(){
        // Acts only when the URL parameter asks for shake. It forces shake on and PhAAB off,
        // unchecks the PhAAB radio and dims its row to 60% opacity. Returning true tells the
        // caller to stop.
        if ( OmcSettings.isShakeToOpenDoorUrlParam() ) {
            OmcSettings.setPhaabEnabled(false);
            OmcSettings.enableShakeToOpenDoorFunctionality( true );
            phaabRadio.setChecked(false);
            View phaabLayout = findViewById( R.id.phaab_layout);
            phaabLayout.setAlpha(0.60f);
            return true;
        }
        return false;
    }

    /**
     * Static entry point used by onResume and checkListener; it simply delegates to the instance
     * method.
     */
    static boolean resolveConflictFor(SettingPhoneasBadgeActivity activity) {
        return activity.disablePhaabOnConflict();
    }
}
