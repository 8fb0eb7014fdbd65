package device;

/**
 * Told once when an asynchronous step has finished, whatever its outcome (for example
 * BaseLocationActivity.withLocationAccess after the location permission and settings flow).
 */
public interface AsyncCallback {
    void onComplete();
}
