package com.brivono.fs.trframework;

/**
 * Reports that a peripheral's link has been reset.
 */
interface ResetCallback {
    void onReset(Peripheral peripheral, boolean success);
}
