package device;

/**
 * Told once whether the app's Google API client is connected after a connect attempt
 * (OMCApplication.connectGoogleApi).
 */
public interface ConnectionListener {
    void onConnectionChanged(boolean connected);
}
