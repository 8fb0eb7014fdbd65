/*
 * Single-method callback interface that receives one byte array per call.
 */
package com.brivono.fs.trframework;

interface ByteArrayCallback {
    void accept(byte[] arg);
}
