package app.theme;

import java.util.Iterator;

import kotlin.sequences.ConstrainedOnceSequence;
import kotlin.sequences.Sequence;

import kotlin.jvm.internal.Intrinsics;

abstract class h_2 {
    /**
     * Every iteration returns the same iterator, so the resulting sequence can be traversed only
     * once.
     */
    public static Sequence a(Iterator iterator) {
        Intrinsics.checkNotNullParameter(iterator, "<this>");
        return b(new Sequence() {
            @Override
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    /**
     * A sequence that is already an ConstrainedOnceSequence is returned as is and never wrapped twice.
     */
    public static final Sequence b(Sequence sequence) {
        Intrinsics.checkNotNullParameter(sequence, "<this>");
        return !(sequence instanceof ConstrainedOnceSequence) ? new ConstrainedOnceSequence(sequence) : sequence;
    }
}
