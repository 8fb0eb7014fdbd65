/*
 * Lets the user rename a reader: onCreate reads the serial number and reader name from the
 * launching intent's extras, prefills the input from DeviceNameCache, and shows the reader name as
 * a label. Saving stores a non-empty entry in the cache under the serial number. Both saving and
 * closing leave through finishWithAnimation, so the exit slide is the same either way.
 */
package com.brivono.lenel.omc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivono.lenel.omc.R;

import app.notification.DeviceNameCache;

import logging2.OmcLog;

import uu.framework.ui.widgets.UUClearableEditText;

public class RenameReaderActivity extends BaseLocationActivity {

    private Long serialNumber;

    private String readerName;

    /**
     * Static accessor for the boxed serial number; it stays null when the intent carried no
     * extras.
     */
    static Long getSerialNumber(final RenameReaderActivity activity)
    {
        return activity.serialNumber;
    }

    public void finishWithAnimation()
    {
        finish();
        // Called right after finish so this transition replaces the default exit animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        OmcLog.debug( getClass(), "onCreate","onCreate");
        setContentView(R.layout.activity_reader_rename);

        final Button saveButton = findViewById(R.id.save_button);
        final UUClearableEditText nameInput = findViewById(R.id.reader_input);
        final ImageButton closeButton = findViewById(R.id.back_button);
        final DeviceNameCache deviceNameCache = DeviceNameCache.getInstance();

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong yields 0 when the key is absent; the result is autoboxed into the
            // Long field.
            serialNumber = extras.getLong("deviceSerialnumber");
            // The extra is read untyped, and any stored object is converted through toString.
            readerName = extras.get("deviceReaderName").toString();
            // The cache lookup receives the reader name along with the serial, and its result
            // fills the editable field.
            nameInput.setText(deviceNameCache.getName(serialNumber, readerName));
            ((TextView) findViewById(R.id.device_name)).setText(readerName);
        }

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // An empty name is ignored and the screen stays open, so nothing is written to the
                // cache; a whitespace-only name still passes this check.
                if (!nameInput.getText().toString().isEmpty() ) {
                    OmcLog.debug( getClass(), "onSaveReaderName","serialNumber " + serialNumber + " newName " + nameInput.getText().toString());
                    deviceNameCache.putName(serialNumber, nameInput.getText().toString());
                    finishWithAnimation();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                finishWithAnimation();
            }
        });

    }

}
