/*
 * Callback that receives a single ResponseData result through onResult.
 */
package com.brivono.fs.trframework;

interface ResultCallback5 {

    void onResult(ResponseData item);
}
