/*
 * Holds a date-time as separate year, day, hour, minute and second fields. The fields are filled
 * from BCD bytes and turned into a packed value or display text through DateUtils.
 */
package com.brivono.fs.trframework;

final class PackedDateTime {
    public int year;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public PackedDateTime() {
        this(0, 0, 0, 0, 0);
    }

    public PackedDateTime(int year, int day, int hour, int minute, int second) {
        this.year = year;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    /**
     * Reads second, minute, hour and day from one BCD byte each, then the year from the two bytes
     * after them. Returns 6, the number of bytes consumed.
     */
    public int readFrom(byte[] data, int start) {
        second = ByteUtils.readBcd2(data, start);
        minute = ByteUtils.readBcd2(data, start + 1);
        hour = ByteUtils.readBcd2(data, start + 2);
        day = ByteUtils.readBcd2(data, start + 3);
        year = ByteUtils.readBcd4(data, start + 4);
        return 6;
    }

    public long toPacked() {
        // The last argument is 0 here, as it is in toString.
        return DateUtils.toPackedTime(year, day, hour, minute, second, 0);
    }

    @Override
    public String toString() {
        return DateUtils.formatDateTime(year, day, hour, minute, second, 0);
    }

}
