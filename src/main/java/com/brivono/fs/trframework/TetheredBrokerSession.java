package com.brivono.fs.trframework;

/**
 * Finishes a mode 7 session that the device handed over to tethering: it is given the saved
 * session state and the pending command, and receives the device's reply frame through the phone's
 * own GATT service instead of a connection it opened.
 */
class TetheredBrokerSession extends StartConnectionCommand {

    TetheredBrokerSession(AdvertisementFrame beacon) {
        super(beacon);
    }
}
