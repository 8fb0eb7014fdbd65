package app.theme;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

abstract class h_2 extends g_2 {
    /**
     * Every iteration returns the same iterator, so the resulting sequence can be traversed only
     * once.
     */
    public static d_2 a(Iterator iterator) {
        Intrinsics.f(iterator, "<this>");
        return b(new d_2() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    /**
     * A sequence that is already an a_2 is returned as is and never wrapped twice.
     */
    public static final d_2 b(d_2 sequence) {
        Intrinsics.f(sequence, "<this>");
        return !(sequence instanceof a_2) ? new a_2(sequence) : sequence;
    }
}
