/*
 * Forwards log lines to a LogSink, skipping null or empty ones, and passes the level value
 * straight to the sink.
 */
package logging3;

import android.text.TextUtils;

class LogDispatcher {

    private LogSink sink;

    LogDispatcher(LogSink sink) {
        this.sink = sink;
    }

    void write(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        sink.write(message);
    }

    void setLevel(int level) {
        sink.setLevel(level);
    }
}
