package app.state;

import flow.NullMarker;
import marker.NamedMarker;

public abstract class StateFlows {

    private static final NamedMarker PENDING_SYMBOL = new NamedMarker("PENDING");
    private static final NamedMarker NONE_SYMBOL = new NamedMarker("NONE");

    public static final ValueSink createStateFlow(Object initialValue) {
        // Wraps null the same way setValue does, so the holder never holds a raw null.
        return new StateHolder(initialValue == null ? NullMarker.NULL : initialValue);
    }
}
