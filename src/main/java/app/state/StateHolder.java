/*
 * Holds one value in a volatile field, updated under the instance lock, with a version counter
 * that is odd while an update is notifying the flow's slots. setValue replaces null with
 * NullSurrogateKt.NULL and calls compareAndSetState with no expected value.
 */
package app.state;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlinx.coroutines.flow.internal.AbstractSharedFlow;
import kotlinx.coroutines.flow.internal.AbstractSharedFlowSlot;
import kotlinx.coroutines.flow.internal.NullSurrogateKt;

final class StateHolder extends AbstractSharedFlow implements ValueSink {

    private static final AtomicReferenceFieldUpdater stateUpdater = AtomicReferenceFieldUpdater.newUpdater(StateHolder.class, Object.class, "_state");

    private volatile Object _state;
    private int version;

    public StateHolder(Object initialState) {
        _state = initialState;
    }

    @Override
    public void setValue(Object value) {
        compareAndSetState(null, value == null ? NullSurrogateKt.NULL : value);
    }

    private final boolean compareAndSetState(Object expected, Object newState) {
        int version;
        AbstractSharedFlowSlot[] slots;
        synchronized (this) {
            AtomicReferenceFieldUpdater updater = stateUpdater;
            Object oldState = updater.get(this);

            // A null expected value means an unconditional write; writing a value equal to the
            // current one returns true without touching the version.
            if (expected != null && !Objects.equals(oldState, expected)) {
                return false;
            }

            if (Objects.equals(oldState, newState)) {
                return true;
            }

            updater.set(this, newState);

            int v = this.version;

            // An odd version means another update is already notifying the slots.
            if ((v & 1) != 0) {
                this.version = v + 2;
                return true;
            }

            // Going from even to odd marks the start of notification: version 0 becomes 1, and a
            // loop pass that still reads 1 sets it to 2. A write arriving meanwhile turns 1 into
            // 3, so the loop sees a mismatch, rereads the slots and runs again until the version
            // is unchanged.
            v++;
            this.version = v;
            version = v;
            slots = getSlots();
        }

        while (true) {
            StateSlot[] stateSlots = (StateSlot[]) slots;

            if (stateSlots != null) {
                for (StateSlot slot : stateSlots) {}
            }

            synchronized (this) {
                int v = this.version;
                if (v == version) {
                    this.version = v + 1;
                    return true;
                }

                slots = getSlots();
                version = v;
            }
        }
    }
}
