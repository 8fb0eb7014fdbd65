/*
 * Receives the two steps of a request and response exchange with a peripheral.
 */
package com.brivono.fs.trframework;

interface ExchangeCallback
{
    void onRequest(Peripheral p);
    void onResponse(Peripheral p,
                    OperationResult result);
}
