/*
 * Lazily maps each element of the wrapped sequence through the transformer as it is pulled. Every
 * iterator() call opens a fresh iterator on the source, and nothing is transformed until next is
 * called.
 */
package app.theme;

import java.util.Iterator;

import kotlin.sequences.Sequence;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class k_2 implements Sequence {
    private final Sequence a;
    private final Function1 b;

    public k_2(Sequence sequence, Function1 transformer) {
        Intrinsics.checkNotNullParameter(sequence, "sequence");
        Intrinsics.checkNotNullParameter(transformer, "transformer");
        a = sequence;
        b = transformer;
    }

    public static final Sequence b(k_2 instance) {
        return instance.a;
    }

    public static final Function1 c(k_2 instance) {
        return instance.b;
    }

    @Override
    public Iterator iterator() {
        return new Iterator() {
            // A new source iterator is taken per call, so the mapping can be iterated as often as
            // the source allows.
            private final Iterator a = k_2.b(k_2.this).iterator();

            @Override
            public boolean hasNext() {
                return a.hasNext();
            }

            @Override
            public Object next() {
                // The transformer runs once per next and is never cached; hasNext never calls it.
                return k_2.c(k_2.this).invoke(a.next());
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            }
        };
    }
}
