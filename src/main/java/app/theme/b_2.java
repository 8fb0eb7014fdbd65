/*
 * Lazily skips the first b elements of the wrapped sequence a. The constructor rejects negative
 * counts. drop folds further skips into a single wrapper, and take becomes a subsequence of a.
 * Each iterator keeps its own copy of the count and skips on its first hasNext or next, so
 * iterating twice skips twice.
 */
package app.theme;

import java.util.Iterator;

import kotlin.sequences.DropTakeSequence;
import kotlin.sequences.Sequence;

import kotlin.jvm.internal.Intrinsics;

public final class b_2 implements Sequence, DropTakeSequence {
    private final Sequence a;
    private final int b;

    public b_2(Sequence sequence, int count) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        a = sequence;
        this.b = count;
        // The check runs after the fields are set, but a negative count still throws
        // IllegalArgumentException, so no instance escapes.
        if (count < 0) {
            String s = "count must be non-negative, but was " + count + ".";
            throw new IllegalArgumentException(s.toString());
        }
    }

    /**
     * Static accessors let the anonymous iterator read the enclosing instance's fields.
     */
    public static final int b(b_2 instance) {
        return instance.b;
    }

    public static final Sequence c(b_2 instance) {
        return instance.a;
    }

    @Override
    public Sequence drop(int i) {
        // With b = 3 and i = 2, this gives one wrapper that skips 5. If b = Integer.MAX_VALUE, the
        // sum overflows to a negative number, so this wrapper is nested instead.
        int total = b + i;
        return total < 0 ? new b_2(this, i) : new b_2(a, total);
    }

    /**
     * Takes n elements after the dropped ones, as the library's sequence interface requires.
     */
    @Override
    public Sequence take(int n) {
        int total = b + n;
        // With b = 2 and n = 3, this yields elements 2 to 4 of a. On overflow, the take is applied
        // on top of this wrapper instead.
        return total < 0 ? new kotlin.sequences.TakeSequence(this, n) : new kotlin.sequences.SubSequence(a, b, total);
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            private final Iterator a;
            private int b;

            {
                a = b_2.c(b_2.this).iterator();
                b = b_2.b(b_2.this);
            }

            // Skips the leading elements that are still pending.
            private final void a() {
                // Stops early if a ends first, so a source shorter than b leaves hasNext false,
                // with no error.
                while (b > 0 && a.hasNext()) {
                    a.next();
                    b--;
                }
            }

            @Override
            public boolean hasNext() {
                a();
                return a.hasNext();
            }

            @Override
            public Object next() {
                a();
                return a.next();
            }

            @Override
            public void remove() {
                // The iterator is read-only, so remove always throws.
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
