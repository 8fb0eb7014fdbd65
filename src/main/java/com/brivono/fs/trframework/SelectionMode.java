/*
 * A two-value choice between Manual and Automatic selection.
 */
package com.brivono.fs.trframework;

enum SelectionMode {

    Manual, Automatic
}
