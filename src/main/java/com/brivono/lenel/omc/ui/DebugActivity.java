/*
 * A developer screen that reads scan tuning values from shared defaults, shows each one as a label
 * and a seek bar, and writes every slider move straight back to those defaults. Each continuous
 * setting maps its stored value linearly onto 0–100 progress using a min/max pair held in static
 * fields. Each slider listener applies the inverse mapping, stores the result and refreshes its
 * label. A six-button segmented control picks one of six fixed update frequencies in ScanConfig:
 * it styles the chosen button and maps its array index to a value. onCreate also fills the reader
 * list, the last credential sync time and two counters, each read once when the screen is built.
 */
package com.brivono.lenel.omc.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.framework.AppLogger;
import app.framework.ScanDefaultsKt;
import app.notification.CounterStore;
import app.reader2.ScanListAdapter;
import com.brivono.fs.trframework.ScanConfig;
import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;
import device.DeviceSecurity;
import util.ViewUtil;
import logging2.OmcLog;
import utils.AppUtils;
import app.cleanup.CleanupHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Overrides onBackClicked from BaseLocationActivity. The back handler and onSegmentButtonClicked
 * are public methods that take the clicked View.
 */
public class DebugActivity extends BaseLocationActivity {

    /**
     * Owned by this activity and released in onDestroy after super.onDestroy has run.
     */
    private CleanupHandler cleanupHandler = new CleanupHandler();
    private final String dateFormatPattern = "MM/dd/yyyy HH:mm:ss";
    /**
     * Both the RSSI filter slider and the out-of-range slider map 0–100 onto this same −150 to −30
     * span, which is 120 units wide. These fields are static and non-final, and other classes in
     * the package read them through the getters below.
     */
    private static double rssiFilterMin = -150.0, rssiFilterMax = -30.0;
    /**
     * Span for the average-parameter slider; with a width of 1.0, a stored 0.25 maps to progress
     * 25 and progress 25 maps back to 0.25.
     */
    private static double rssiAvgParamMin = 0, rssiAvgParamMax = 1.0;
    /**
     * Span for the out-of-range timeout slider, 29 units wide: progress 0 gives 1.0, 50 gives 15.5
     * and 100 gives 30.0.
     */
    private static double outOfRangeTimeoutMin = 1.0, outOfRangeTimeoutMax = 30.0;

    /**
     * Holds the six segment buttons at indexes 0–5. onSegmentButtonClicked maps the index to a
     * frequency, so reordering this array changes which frequency each button sets.
     */
    private Button[] segmentButtons;
    /**
     * Same view as segmentButtons[0], and rightButton is the same view as segmentButtons[5].
     * Identity checks against these two decide which buttons get end-cap drawables instead of
     * center ones.
     */
    private Button leftButton;
    private Button rightButton;

    /**
     * Shows the readers held by PhaabReaderManager, sizing the list at 36 dp per row so every row
     * fits; for example, 3 readers give 108 dp, converted to pixels. With a null or empty list,
     * the empty-state view is made visible instead.
     */
    private void refreshScanList() {
        ArrayList readerList = PhaabReaderManager.getInstance().getReaders();
        LinearLayout noReadersView = findViewById(R.id.scan_none_view);
        ListView readersListView = findViewById(R.id.readers_list_view);
        if (readerList != null && readerList.size() > 0) {
            ScanListAdapter scanListAdapter = new ScanListAdapter(this, readerList);
            readersListView.setAdapter(scanListAdapter);
            ViewGroup.LayoutParams layoutParams = readersListView.getLayoutParams();
            // dpToPx converts density-independent units to pixels for this context, and the int
            // cast drops any fraction.
            layoutParams.height = (int) DeviceSecurity.dpToPx((readerList.size() * 36), this);
            readersListView.setLayoutParams(layoutParams);
            // Forces a new layout pass so that the changed height is applied.
            readersListView.requestLayout();
        } else {
            noReadersView.setVisibility(View.VISIBLE);
        }
    }

    private void updateRssiFilterLabel(TextView label) {
        ViewUtil.setText(label, String.format(Locale.US, "RSSI Filter (%d)", ScanDefaultsKt.getDefaultRssiFilterLevel(AppLogger.Companion)));
    }

    /**
     * Converts the stored level to progress. With −90 stored, (−90 − (−150)) / 120 = 0.5, which
     * gives progress 50. The int cast truncates, so a level of −149 gives 0.83 and shows as
     * progress 0.
     */
    private void updateRssiFilterSeekbar(SeekBar seekbar) {
        int currentRssiFilter = ScanDefaultsKt.getDefaultRssiFilterLevel(AppLogger.Companion);
        double range = rssiFilterMax - rssiFilterMin;
        double progressPercent = (currentRssiFilter - rssiFilterMin) / range;
        OmcLog.debug(getClass(), "updateRssiFilterSeekbar", "RSSI Filter: " + currentRssiFilter + ", percent: " + progressPercent);
        seekbar.setProgress((int) (progressPercent * 100));
    }

    private void updateRssiOutOfRangeLabel(TextView label) {
        ViewUtil.setText(label, String.format(Locale.US, "RSSI Out of Range (%d)", ScanDefaultsKt.getDefaultRssiOutOfRangeFilterLevel(AppLogger.Companion)));
    }

    /**
     * Uses the RSSI filter bounds, so the same stored number puts both RSSI sliders at the same
     * position. For example, −60 gives 90 / 120 = 0.75, which is progress 75.
     */
    private void updateRssiOutOfRangeSeekbar(SeekBar seekbar) {
        int currentRssiOutOfRange = ScanDefaultsKt.getDefaultRssiOutOfRangeFilterLevel(AppLogger.Companion);
        double range = rssiFilterMax - rssiFilterMin;
        double progressPercent = (currentRssiOutOfRange - rssiFilterMin) / range;
        OmcLog.debug(getClass(), "updateRssiOutOfRangeFilterSeekbar", "RSSI Out of Range: " + currentRssiOutOfRange + ", percent: " + progressPercent);
        seekbar.setProgress((int) (progressPercent * 100));
    }

    private void updateRssiAvgParamLabel(TextView label) {
        ViewUtil.setText(label, String.format(Locale.US, "RSSI Avg Param (%.2f)", ScanDefaultsKt.getDefaultRssiAverageParam(AppLogger.Companion)));
    }

    /**
     * A stored 0.25 gives (0.25 − 0) / 1.0 = 0.25, which is progress 25.
     */
    private void updateRssiAvgParamSeekbar(SeekBar seekbar) {
        float value = ScanDefaultsKt.getDefaultRssiAverageParam(AppLogger.Companion);
        double range = rssiAvgParamMax - rssiAvgParamMin;
        double progressPercent = (value - rssiAvgParamMin) / range;
        OmcLog.debug(getClass(), "updateRssiAvgParamSeekbar", "RSSI Avg Param: " + value + ", percent: " + progressPercent);
        seekbar.setProgress((int) (progressPercent * 100));
    }

    /**
     * The timeout is stored as a float but shown with its fraction cut off, so 15.5 displays as
     * "OOR Timeout (15)".
     */
    private void updateOutOfRangeTimeoutLabel(TextView label) {
        ViewUtil.setText(label, String.format(Locale.US, "OOR Timeout (%d)", (int) ScanDefaultsKt.getDefaultOutOfRangeTimeout(AppLogger.Companion)));
    }

    /**
     * A stored 15.5 gives (15.5 − 1.0) / 29 = 0.5, which is progress 50.
     */
    private void updateOutOfRangeTimeoutSeekbar(SeekBar seekbar) {
        float value = ScanDefaultsKt.getDefaultOutOfRangeTimeout(AppLogger.Companion);
        double range = outOfRangeTimeoutMax - outOfRangeTimeoutMin;
        double progressPercent = (value - outOfRangeTimeoutMin) / range;
        OmcLog.debug(getClass(), "updateOutOfRangeTimeoutSeekbar", "Out of Range Timeout: " + value + ", percent: " + progressPercent);
        seekbar.setProgress((int) (progressPercent * 100));
    }


    private void updateScanHistoryLabel(TextView label) {
        ViewUtil.setText(label, String.format(Locale.US, "Scan History (%d)", OmcSettings.getScanHistory()));
    }

    /**
     * Unlike the other sliders, the stored count is used as the progress directly, bounded by the
     * max of 10 set in onCreate.
     */
    private void updateScanHistorySeekbar(SeekBar seekbar) {
        int value = OmcSettings.getScanHistory();
        OmcLog.debug(getClass(), "updateScanHistorySeekbar", "Scan History: " + value);
        seekbar.setProgress(value);
    }

    /**
     * Shows the phone and NFC counters from CounterStore and hides any that are zero. If both are
     * zero, the whole counters block is hidden; otherwise only the zero counter's title and value
     * are hidden. This method only ever hides views.
     */
    private void updateCounters() {
        int phoneCount = CounterStore.getInstance().getCount(CounterStore.PHONE_COUNTER);
        int creCount = CounterStore.getInstance().getCount(CounterStore.NFC_COUNTER);


        TextView creCountTitle = findViewById(R.id.nfc_counter);
        TextView creCountValue = findViewById(R.id.nfc_counter_value);

        // The int is widened to double before formatting, so a count of 3 displays as "3.0".
        creCountValue.setText(String.valueOf((double)creCount));

        TextView phoneCountTitle = findViewById(R.id.mobile_phone_counter);
        TextView phoneCountValue = findViewById(R.id.mobile_phone_counter_value);

        phoneCountValue.setText(String.valueOf((double)phoneCount));

        LinearLayout counters = findViewById(R.id.counters);
        if (phoneCount == 0 && creCount == 0) {
            counters.setVisibility(View.GONE);
        } else if (phoneCount == 0) {
            phoneCountTitle.setVisibility(View.GONE);
            phoneCountValue.setVisibility(View.GONE);
        } else if (creCount == 0) {
            creCountTitle.setVisibility(View.GONE);
            creCountValue.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts door discovery through the DoorScanManager singleton before this screen is popped.
     */
    @Override
    public void onBackClicked (View view) {
        DoorScanManager.getInstance().restartDiscovery();
        onBackPressed();
    }

    /**
     * Builds the screen in a set order. The debug switch gets its listener before its stored state
     * is applied. The seek bars get their tints and initial progress before their listeners are
     * attached. After that, the segment buttons, sync time, reader list and counters are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        OmcLog.debug(getClass(), "onCreate", "onCreate");

        setContentView(R.layout.activity_debug);

        SwitchCompat debugModeSwitch = findViewById(R.id.EnableDebugMode);
        TextView debugModeLabel = findViewById(R.id.DebugModeLabel);

        SwitchCompat beaconSwitch = findViewById(R.id.EnableBeaconScanning);
        TextView duplicateBeaconLabel = findViewById(R.id.DuplicateBeaconsLabel);

        // Persists debug mode on every change and shows the label in bold while debug mode is on.
        debugModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OmcLog.debug(this.getClass(), "EnableDebugMode", "status" + b);
                OmcSettings.setDebugModeEnabled(b);

                if (b) {
                    debugModeLabel.setTypeface(null, Typeface.BOLD);
                } else {
                    debugModeLabel.setTypeface(null, Typeface.NORMAL);
                }
            }
        });

        // Only logs and restyles its label; this listener stores no setting.
        beaconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                OmcLog.debug(this.getClass(), "EnableDuplicateBeacons", "status" + b);
                if (b) {
                    duplicateBeaconLabel.setTypeface(null, Typeface.BOLD);
                } else {
                    duplicateBeaconLabel.setTypeface(null, Typeface.NORMAL);
                }
            }
        });

        // Runs after the listener is attached. If this changes the checked state, the listener
        // fires, writes the same value back and restyles the label.
        debugModeSwitch.setChecked(OmcSettings.isDebugModeEnabled());

        TextView rssiFilterLabel = findViewById(R.id.rssi_filter_label);
        TextView rssiOutOfRangeFilterLabel = findViewById(R.id.rssi_out_of_range_filter_label);
        TextView rssiAvgParamLabel = findViewById(R.id.rssi_avg_param_label);
        TextView outOfRangeTimeoutLabel = findViewById(R.id.out_of_range_timeout_label);
        TextView scanHistoryLabel = findViewById(R.id.scan_history_label);

        SeekBar rssiFilterSeeker = findViewById(R.id.rssi_filter_seekbar);
        SeekBar rssiOutOfRangeFilterSeeker = findViewById(R.id.rssi_out_of_range_filter_seekbar);
        SeekBar rssiAvgParamSeeker = findViewById(R.id.rssi_avg_param_seekbar);
        SeekBar outOfRangeTimeoutSeeker = findViewById(R.id.out_of_range_timeout_seekbar);
        SeekBar scanHistorySeeker = findViewById(R.id.scan_history_seekbar);


        TextView title = this.findViewById(R.id.screen_title);
        title.setText(R.string.title_debug);

        // segmented control
        leftButton = findViewById(R.id.left);
        // Both end buttons are captured here for the identity checks in the styling code, and they
        // must be set before syncSegmentButtons runs.
        rightButton = findViewById(R.id.right);

        Resources resources = this.getResources();
        // One set of tint lists is shared by all five seek bars.
        ColorStateList progressTintList = resources.getColorStateList(R.color.seekbar_progress_tint);
        ColorStateList progressBackgroundTintList = resources.getColorStateList(R.color.seekbar_progress_background_tint);
        ColorStateList thumbTintList = resources.getColorStateList(R.color.seekbar_thumb_tint);

        rssiFilterSeeker.setProgressTintList(progressTintList);
        rssiFilterSeeker.setProgressBackgroundTintList(progressBackgroundTintList);
        rssiFilterSeeker.setThumbTintList(thumbTintList);

        rssiOutOfRangeFilterSeeker.setProgressTintList(progressTintList);
        rssiOutOfRangeFilterSeeker.setProgressBackgroundTintList(progressBackgroundTintList);
        rssiOutOfRangeFilterSeeker.setThumbTintList(thumbTintList);

        rssiAvgParamSeeker.setProgressTintList(progressTintList);
        rssiAvgParamSeeker.setProgressBackgroundTintList(progressBackgroundTintList);
        rssiAvgParamSeeker.setThumbTintList(thumbTintList);

        outOfRangeTimeoutSeeker.setProgressTintList(progressTintList);
        outOfRangeTimeoutSeeker.setProgressBackgroundTintList(progressBackgroundTintList);
        outOfRangeTimeoutSeeker.setThumbTintList(thumbTintList);

        scanHistorySeeker.setProgressTintList(progressTintList);
        scanHistorySeeker.setProgressBackgroundTintList(progressBackgroundTintList);
        scanHistorySeeker.setThumbTintList(thumbTintList);

        // Scan history is a whole count, so its slider runs 0–10 instead of the 0–100 that the
        // percent-based sliders rely on.
        scanHistorySeeker.setMax(10);

        /* Update the labels and seekbars with the current values. */
        updateRssiFilterLabel(rssiFilterLabel);
        // Labels and progress are set before any change listener is attached, so these initial
        // setProgress calls do not write the converted, truncated values back to the defaults.
        updateRssiAvgParamLabel(rssiAvgParamLabel);
        updateOutOfRangeTimeoutLabel(outOfRangeTimeoutLabel);
        updateRssiOutOfRangeLabel(rssiOutOfRangeFilterLabel);
        updateScanHistoryLabel(scanHistoryLabel);

        updateRssiFilterSeekbar(rssiFilterSeeker);
        updateRssiOutOfRangeSeekbar(rssiOutOfRangeFilterSeeker);
        updateRssiAvgParamSeekbar(rssiAvgParamSeeker);
        updateOutOfRangeTimeoutSeekbar(outOfRangeTimeoutSeeker);
        updateScanHistorySeekbar(scanHistorySeeker);

        // Reverses updateRssiFilterSeekbar: progress 50 gives 120 × 0.5 − 150 = −90. The int cast
        // truncates toward zero, so progress 1 gives −148.8 and stores −148. Every progress
        // change, whether from the user or not, is stored immediately.
        rssiFilterSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double range = rssiFilterMax - rssiFilterMin;
                double percent = progress / 100.0;
                int newRssiFilterLevel = (int) (range * percent + rssiFilterMin);
                OmcLog.debug(this.getClass(), "onProgressChanged", "RSSI Filter progress: " + progress + ", updated: " + newRssiFilterLevel);
                ScanDefaultsKt.setDefaultRssiFilterLevel(AppLogger.Companion, newRssiFilterLevel);
                // The label is refreshed from the stored default, so it shows what was actually
                // saved.
                refreshRssiFilterLabel(DebugActivity.this, rssiFilterLabel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No action
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No action
            }
        });

        // Uses the same mapping and bounds as the RSSI filter slider, but stores the out-of-range
        // level.
        rssiOutOfRangeFilterSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double range = rssiFilterMax - rssiFilterMin;
                double percent = progress / 100.0;
                int newRssiFilterLevel = (int) (range * percent + rssiFilterMin);
                OmcLog.debug(this.getClass(), "onProgressChanged", "RSSI Out of Range progress: " + progress + ", updated: " + newRssiFilterLevel);
                ScanDefaultsKt.setDefaultRssiOutOfRangeFilterLevel(AppLogger.Companion, newRssiFilterLevel);
                refreshRssiOutOfRangeLabel(DebugActivity.this, rssiOutOfRangeFilterLabel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No action
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No action
            }
        });

        // Stores a float average parameter; progress 37 gives 0.37, and the label shows it to two
        // decimals.
        rssiAvgParamSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double range = rssiAvgParamMax - rssiAvgParamMin;
                double percent = progress / 100.0;
                double newRssiAvgParam = range * percent + rssiAvgParamMin;
                OmcLog.debug(this.getClass(), "onProgressChanged", "RSSI Avg Param progress: " + progress + ", updated: " + newRssiAvgParam);
                ScanDefaultsKt.setDefaultRssiAverageParam(AppLogger.Companion, (float) newRssiAvgParam);
                refreshRssiAvgParamLabel(DebugActivity.this, rssiAvgParamLabel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No action
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No action
            }
        });

        // Progress 0 gives 1.0, and progress 100 gives 29 × 1.0 + 1.0 = 30.0; the label then shows
        // only the integer part.
        outOfRangeTimeoutSeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                double range = outOfRangeTimeoutMax - outOfRangeTimeoutMin;
                double percent = progress / 100.0;
                double newOutOfRangeTimeout = range * percent + outOfRangeTimeoutMin;
                OmcLog.debug(this.getClass(), "onProgressChanged", "Out of Range Timeout progress: " + progress + ", updated: " + newOutOfRangeTimeout);
                ScanDefaultsKt.setDefaultOutOfRangeTimeout(AppLogger.Companion, (float) newOutOfRangeTimeout);
                refreshOutOfRangeTimeoutLabel(DebugActivity.this, outOfRangeTimeoutLabel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No action
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No action
            }
        });

        // The progress is stored directly as the history count, from 0 to 10.
        scanHistorySeeker.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OmcLog.debug(this.getClass(), "onProgressChanged", "Scan History Limit changed to: " + progress);
                OmcSettings.setScanHistory(progress);
                refreshScanHistoryLabel(DebugActivity.this, scanHistoryLabel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // No action
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // No action
            }
        });

        // segmented control continued
        segmentButtons = new Button[6];
        // The index order here sets the frequency each button stores, from 0.01 at index 0 to 3.0
        // at index 5. R.id.left and R.id.right resolve to the same views as leftButton and
        // rightButton.
        segmentButtons[0] = findViewById(R.id.left);
        segmentButtons[1] = findViewById(R.id.left_of_center_left);
        segmentButtons[2] = findViewById(R.id.center_left);
        segmentButtons[3] = findViewById(R.id.center_right);
        segmentButtons[4] = findViewById(R.id.right_of_center_right);
        segmentButtons[5] = findViewById(R.id.right);

        // Marks the button for the stored frequency; this must come after the array is filled,
        // since it indexes into it.
        syncSegmentButtons();

        ((TextView)findViewById(R.id.date_time_value)).setText( formatLastSyncTime() );

        // The reader list and counters are filled once here and are not refreshed while the screen
        // stays open.
        refreshScanList();

        updateCounters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cleanupHandler.release();
    }

    /**
     * Static bridges used by the anonymous slider listeners, which pass DebugActivity.this to
     * reach the private label updaters.
     */
    static void refreshRssiFilterLabel(final DebugActivity activity, final TextView rssiFilterLabel) {
        activity.updateRssiFilterLabel(rssiFilterLabel);
    }

    static void refreshRssiOutOfRangeLabel(final DebugActivity activity, final TextView rssiOutOfRangeFilterLabel) {
        activity.updateRssiOutOfRangeLabel(rssiOutOfRangeFilterLabel);
    }

    static void refreshRssiAvgParamLabel(final DebugActivity activity, final TextView rssiAvgParamLabel) {
        activity.updateRssiAvgParamLabel(rssiAvgParamLabel);
    }

    static void refreshOutOfRangeTimeoutLabel(final DebugActivity activity, final TextView outOfRangeTimeoutLabel) {
        activity.updateOutOfRangeTimeoutLabel(outOfRangeTimeoutLabel);
    }

    static void refreshScanHistoryLabel(final DebugActivity activity, final TextView scanHistoryLabel) {
        activity.updateScanHistoryLabel(scanHistoryLabel);
    }

    /**
     * Read access to the slider bounds for other classes in the package.
     */
    static double getRssiFilterMin() {
        return rssiFilterMin;
    }

    static double getRssiFilterMax() {
        return rssiFilterMax;
    }

    static double getRssiAvgParamMin() {
        return rssiAvgParamMin;
    }

    static double getRssiAvgParamMax() {
        return rssiAvgParamMax;
    }

    static double getOutOfRangeTimeoutMin() {
        return outOfRangeTimeoutMin;
    }

    static double getOutOfRangeTimeoutMax() {
        return outOfRangeTimeoutMax;
    }

    // true when the default locale lays out right to left
    private boolean isRtl() {
        int dir = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        return dir == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Returns the end-cap drawable for leftButton or rightButton, in its selected or plain form.
     * Under a right-to-left locale the roles swap: rightButton gets the left-shaped drawable and
     * leftButton the right-shaped one. For any other button it returns 0, so callers pass it only
     * the two end buttons.
     */
    private int segmentBackgroundFor(Button button, boolean isSelected) {
        int newBackground = 0;
        if (isSelected) {
            if (!isRtl()) {
                if (button == leftButton) {
                    newBackground = R.drawable.left_drawable_selected;
                } else if (button == rightButton) {
                    newBackground = R.drawable.right_drawable_selected;
                }
            } else {
                if (button == rightButton) {
                    newBackground = R.drawable.left_drawable_selected;
                } else if (button == leftButton) {
                    newBackground = R.drawable.right_drawable_selected;
                }
            }
        } else {
            if (!isRtl()) {
                if (button == leftButton) {
                    newBackground = R.drawable.left_drawable;
                } else if (button == rightButton) {
                    newBackground = R.drawable.right_drawable;
                }
            } else {
                if (button == rightButton) {
                    newBackground = R.drawable.left_drawable;
                } else if (button == leftButton) {
                    newBackground = R.drawable.right_drawable;
                }
            }
        }

        return newBackground;
    }

    /**
     * Selects the clicked segment and deselects the rest in one pass. The clicked button gets a
     * selected drawable and white text; the others get a plain drawable and primary text color.
     * End buttons are styled through segmentBackgroundFor and center buttons through the center
     * drawables. The clicked button's index is then mapped to a frequency and stored in
     * ScanConfig. A view that is not in the array selects nothing and stores the 0.5 starting
     * value.
     */
    public void onSegmentButtonClicked(View view) {
        Resources resources = this.getResources();
        float updateFrequency = 0.5f;

        for (Button button : segmentButtons) {
            if (button == view) {
                // a button to select
                if (button == leftButton) {
                    button.setBackground(resources.getDrawable(segmentBackgroundFor(button, true)));
                } else if (button == rightButton) {
                    button.setBackground(resources.getDrawable(segmentBackgroundFor(button, true)));
                } else {
                    button.setBackground(resources.getDrawable(R.drawable.center_drawable_selected));
                }
                button.setSelected(true);
                button.setTextColor(resources.getColor(R.color.bt_white));
            } else {
                if (button != leftButton && button != rightButton) {
                    // deselect the center buttons
                    button.setSelected(false);
                    button.setBackground(resources.getDrawable(R.drawable.center_drawable));
                    button.setTextColor(resources.getColor(R.color.text_primary));
                } else {
                    // deselect the left/right buttons
                    if (button == leftButton) {
                        button.setSelected(false);
                        button.setBackground(resources.getDrawable(segmentBackgroundFor(button, false)));
                        button.setTextColor(resources.getColor(R.color.text_primary));
                    } else if (button == rightButton) {
                        button.setSelected(false);
                        button.setBackground(resources.getDrawable(segmentBackgroundFor(button, false)));
                        button.setTextColor(resources.getColor(R.color.text_primary));
                    }
                }
            }
        }

        // Indexes 0 to 5 map to 0.01, 0.1, 0.5, 1.0, 2.0 and 3.0.
        if (view == segmentButtons[0]) {
            updateFrequency = 0.01f;
        } else if (view == segmentButtons[1]) {
            updateFrequency = 0.1f;
        } else if (view == segmentButtons[2]) {
            updateFrequency = 0.5f;
        } else if (view == segmentButtons[3]) {
            updateFrequency = 1.0f;
        } else if (view == segmentButtons[4]) {
            updateFrequency = 2.0f;
        } else if (view == segmentButtons[5]) {
            updateFrequency = 3.0f;
        }

        ScanConfig.setDefaultUpdateFrequency(updateFrequency);

    }

    /**
     * Selects the button that matches the stored frequency by calling the click handler, which
     * also stores that same frequency back. The three fractional values are matched with
     * AppUtils.floatsEqual and the whole numbers with ==. If the stored value matches none of the
     * six, every button keeps its layout style and the stored frequency is left unchanged.
     */
    private void syncSegmentButtons() {
        float updateFrequency = ScanConfig.getDefaultUpdateFrequency();

        if (AppUtils.floatsEqual(updateFrequency, 0.01f)) {
            onSegmentButtonClicked(segmentButtons[0]);
        } else if (AppUtils.floatsEqual(updateFrequency, 0.1f)) {
            onSegmentButtonClicked(segmentButtons[1]);
        } else if (AppUtils.floatsEqual(updateFrequency, 0.5f)) {
            onSegmentButtonClicked(segmentButtons[2]);
        } else if (updateFrequency == (float) 1.0) {
            onSegmentButtonClicked(segmentButtons[3]);
        } else if (updateFrequency == (float) 2.0) {
            onSegmentButtonClicked(segmentButtons[4]);
        } else if (updateFrequency == (float) 3.0) {
            onSegmentButtonClicked(segmentButtons[5]);
        }
    }

    /**
     * Formats the last credential sync time, which Date treats as epoch milliseconds, in the
     * default locale. The format is month/day/year without zero padding and a 12-hour clock with
     * an AM/PM marker. A null time shows the value_none string.
     */
    private String formatLastSyncTime() {
        Long lastSyncTime = (CredentialSyncManager.getSharedFramework().getSyncStatus().getLastSyncTime());

        if (lastSyncTime != null) {
           Locale currentLocale = Locale.getDefault();
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm a", currentLocale);
            Date date = new Date(lastSyncTime);
            return sdf.format(date);
        } else {
            return getResources().getString(R.string.value_none);
        }
    }
}
