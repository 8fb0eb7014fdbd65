package device;

import app.database.RequestEntry;

/**
 * Handed the pathway picked in the pathway picker (app.reader2.PathwayPickerAdapter).
 */
public interface CompletedCallback {
    void onCompleted(RequestEntry entry);
}
