/*
 * Reports the outcome of an authentication attempt: success, failure, or an error with a message.
 */
package app.auth.ual;

public interface AuthCallback {
    void onSuccess();

    void onFailure();

    void onError(String message);
}
