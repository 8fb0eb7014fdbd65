/*
 * Holds up to ten numbered int settings, where bit i of bits marks slot i as set. setValue writes
 * a slot and sets its bit. The getters fall back to a fixed default when a slot's bit is clear,
 * and mergeFrom copies only the set slots from another instance.
 */
package stream.http;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Settings2 {
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    private int bits;
    private final int[] values = new int[10];

    /**
     * Returns the raw slot, 0 for a slot never set; ids outside 0 to 9 throw
     * ArrayIndexOutOfBoundsException.
     */
    public final int valueAt(int id) {
        return this.values[id];
    }

    public final int getValue1OrMinusOne() {
        // Mask 2 is 1 << 1, so slot 1 is read only when it is set; the masks 128, 16 and 32 below
        // mark slots 7, 4 and 5.
        return (this.bits & 2) != 0 ? this.values[1] : -1;
    }

    public final int getValue7OrMax() {
        return (this.bits & 128) != 0 ? this.values[7] : 65535;
    }

    public final int getValue4OrIntMax() {
        return (this.bits & 16) != 0 ? this.values[4] : Integer.MAX_VALUE;
    }

    public final int getValue5OrDefault(int defaultValue) {
        return (this.bits & 32) != 0 ? this.values[5] : defaultValue;
    }

    public final boolean isSet(int id) {
        return (this.bits & (1 << id)) != 0;
    }

    public final void mergeFrom(Settings2 other) {
        Intrinsics.checkNotNullParameter(other, "other");
        for (int i = 0; i < 10; i++) {
            // Set slots in other overwrite this instance; unset ones leave existing values as they
            // are.
            if (other.isSet(i)) {
                setValue(i, other.valueAt(i));
            }
        }
    }

    public final Settings2 setValue(int id, int value) {
        // Ids outside 0 to 9 are ignored, but the instance is still returned for chaining.
        // setValue(4, 100) on a fresh instance makes bits 16 and count 1.
        if (id >= 0) {
            int[] iArr = this.values;
            if (id < iArr.length) {
                this.bits = (1 << id) | this.bits;
                this.values[id] = value;
            }
        }
        return this;
    }

    public final int count() {
        return Integer.bitCount(this.bits);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
