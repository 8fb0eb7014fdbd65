package com.brivono.fs.trframework;

/**
 * A session with a device on protocol version 4, whose activity records follow the device id
 * instead of sitting at a fixed offset.
 */
class BrokerSessionV4 extends BrokerSession {

    BrokerSessionV4(AdvertisementFrame peripheral) {
        super(peripheral);
    }
}
