package com.brivono.fs.trframework;

/**
 * Callback to receive a peripheral.
 */
interface ResultCallback3 {

    /**
     * The argument is a Peripheral, whatever its parameter name suggests.
     */
    void onResult(Peripheral scannerHandler);

}
