package device;

import app.notification.FavouriteReader;

/**
 * Told which reader of a numbered reader list was tapped, with its position in the list
 * (app.reader2.NumberedReaderAdapter).
 */
public interface IndexedCallback {
    void onIndexedResult(int index, FavouriteReader reader);
}
