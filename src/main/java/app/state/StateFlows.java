/*
 * Builds a ValueSink backed by StateHolder, storing NullSurrogateKt.NULL in place of a null
 * initial value so the held state is never null.
 */
package app.state;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlinx.coroutines.internal.Symbol;

public abstract class StateFlows {

    private static final Symbol PENDING_SYMBOL = new Symbol("PENDING");
    private static final Symbol NONE_SYMBOL = new Symbol("NONE");

    public static final ValueSink createStateFlow(Object initialValue) {
        return new StateHolder(initialValue == null ? NullSurrogateKt.NULL : initialValue);
    }
}
