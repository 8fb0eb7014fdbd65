package com.brivono.fs.trframework;

/**
 * Session chosen when a request asks for base mode: it runs the ECC handshake (connect with the
 * phone's public key and nonce, then authorize) of EccSessionProtocol.
 */
class HandshakeHandler extends EccSessionProtocol {

    HandshakeHandler(AdvertisementFrame frame) {
        super(frame);
    }
}
