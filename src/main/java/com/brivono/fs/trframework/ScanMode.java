package com.brivono.fs.trframework;

/**
 * Mode setting: off, first only, or all.
 */
public enum ScanMode
{
    /**
     * Declaration order sets ordinal(). Reordering the constants changes those values.
     */
    Off,

    First,

    All
}
