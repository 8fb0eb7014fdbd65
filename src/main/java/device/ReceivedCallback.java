package device;

import app.database.RequestEntry;

/**
 * Handed the pathway whose remove button was tapped in the pathway list
 * (app.reader2.PathwayAdapter).
 */
public interface ReceivedCallback {
    void onReceived(RequestEntry entry);
}
