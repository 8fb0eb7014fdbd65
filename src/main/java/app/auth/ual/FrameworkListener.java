/*
 * Receives the framework's reports: success, errors, and log lines with a prefix.
 */
package app.auth.ual;

public interface FrameworkListener {
    void onSuccess();

    void onLog(String log);

    void onError(String log);
}
