package com.brivono.lenel.omc.service;

import app.reader.ReaderInfo;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import logging2.OmcLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//This service accepts a location passed as an intent extra and attempts to geocode it, returning the address if the
//operation was successful.

public class FetchAddressIntentService extends IntentService {

    /**
     * Set for each intent. deliverResult sends through it, so it is checked before any result is
     * produced.
     */
    private ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("FetchAddressIS");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Without a receiver there is nowhere to report to, so the intent is dropped before any
        // other work.
        resultReceiver = intent.getParcelableExtra("com.locationaddress.RECEIVER");

        if(resultReceiver == null)
        {
            OmcLog.debug(FetchAddressIntentService.class, "No receiver received. There is nowhere to send the results." , "");
            return;
        }

        ReaderInfo readerInfo = (ReaderInfo) intent.getSerializableExtra("com.locationaddress.LOCATION_DATA_EXTRA");

        if(readerInfo == null) {
            String errorMessage = "no_location_data_provided";
            OmcLog.error(FetchAddressIntentService.class, errorMessage, "");
            // Result code 1 marks failure and 0 success.
            deliverResult(1, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;

        // This text survives only when IllegalArgumentException is caught, because success clears
        // it and IOException replaces it. NumberFormatException from parseDouble is an
        // IllegalArgumentException, so unparsable text lands here too.
        String errorMessage = "invalid lat long used";

        try {
            // Asks for at most one result, so only the first address is used.
            addresses = geocoder.getFromLocation(Double.parseDouble(readerInfo.subtitle), Double.parseDouble(readerInfo.detail),1);

            // we have here a successful call of the geocoder method
            errorMessage = "";
        } catch (IOException ioException) {
            // Catch network or other I/O problems
            errorMessage = "No network available";
            OmcLog.error(FetchAddressIntentService.class, errorMessage,"");

        } catch (IllegalArgumentException illegalArgumentException) {
            // Catch invalid lat long values passed to the geocoder
        }

        if(addresses == null || addresses.size() == 0) {
            //an IOException or IllegalArgumentException caught or an incorrect lat/long combination passed, no address found
            if (errorMessage.isEmpty()) {
                errorMessage = "no address found";
                OmcLog.error(FetchAddressIntentService.class, errorMessage, "");
            }
            deliverResult(1, errorMessage);
        } else {
            //a successful call of the geocoder method
            Address address = addresses.get(0);

            ArrayList addressFragments = new ArrayList();

            // The max index is inclusive and is -1 when there are no lines, so the loop then adds
            // nothing.
            for(int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            OmcLog.debug(FetchAddressIntentService.class,"address_found", "");
            // Address lines are joined with the platform line separator.
            deliverResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }

    private void deliverResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.locationaddress.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }
}
