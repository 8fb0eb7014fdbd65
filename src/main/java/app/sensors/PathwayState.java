/*
 * Pathway lifecycle events passed to a PathwayTrigger listener, each with a fixed integer code.
 */
package app.sensors;

public enum PathwayState {
    STARTED(0),
    ABORTED(1),


    TRIGGERED(2),
    COMPLETED(3),
    FAILED(4);
    public final int value;

    public final int getValue() {
        return this.value;
    }

    PathwayState(int value) {
        this.value = value;
    }
}
