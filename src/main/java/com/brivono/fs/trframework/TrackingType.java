/*
 * Tags records as Tracking (code 0) or Extra (code 1); fromCode scans the constants and returns
 * null for unknown codes.
 */
package com.brivono.fs.trframework;

public enum TrackingType {
    Tracking(0),
    Extra(1);

    private int code;
    int getCode() { return this.code; }

    static TrackingType fromCode(int code) {
        for(TrackingType value : TrackingType.values()) {
            if (value.getCode() == code) return value;
        }
        return null;
    }

    TrackingType(int code) { this.code = code; }
}
