/*
 * Lists three app states: Unknown, Foreground and Background.
 */
package com.brivono.fs.trframework;

@SuppressWarnings("WeakerAccess")
enum AppState {
    Unknown,
    Foreground,
    Background,
}
