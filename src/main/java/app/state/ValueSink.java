/*
 * Write-only value target; StateHolder implements it with versioned, lock-guarded updates.
 */
package app.state;

public interface ValueSink {

    void setValue(Object value);

}
