/*
 * Declares a callback interface that receives one true-or-false result.
 */
package com.brivono.fs.trframework;

public interface BooleanCallback {
    void onResult(boolean yes);
}
