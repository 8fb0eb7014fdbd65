/*
 * Static entry points for logging events, events with parameters, and screen views. As written,
 * each method returns at once and records nothing.
 */
package utils;

import java.util.HashMap;

public abstract class EventTracker {

    public static final void logEvent(String eventKey) {
    }

    public static final void logEventWithParams(String eventKey, HashMap params, boolean embedExtraParams) {
    }

    public static final void logScreen(String screenName) {
    }

}
