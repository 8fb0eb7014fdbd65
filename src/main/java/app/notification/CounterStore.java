package app.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivono.lenel.omc.OMCApplication;

/**
 * Names of the shake-to-open scenarios, whose calibrated RSSI OmcSettings keeps per scenario, and
 * the app's use counters, kept in their own preferences file.
 *
 * There are two scenarios: ordinary readers, and turnstiles (readers whose name is a wrapped key,
 * see AppUtils.isWrappedKey). The callers name each of them several ways; each name below is one
 * of the two, so a value saved under one name is read under the others.
 */
public final class CounterStore {

    public static final String DEFAULT_SCENARIO = "NormalReaders";
    public static final String TURNSTILE_SCENARIO = "TurnstileReaders";

    public static final String NORMAL = DEFAULT_SCENARIO;
    public static final String SHAKE_TO_OPEN = DEFAULT_SCENARIO;
    public static final String LONG_FAR = DEFAULT_SCENARIO;
    /** DoorScanManager saves the first shake reading of a non-wrapped reader under this name. */
    public static final String TURNSTILE_SHAKE = DEFAULT_SCENARIO;

    public static final String TURNSTILE = TURNSTILE_SCENARIO;
    public static final String WRAPPED_KEY = TURNSTILE_SCENARIO;
    public static final String SHORT_CLOSE = TURNSTILE_SCENARIO;
    /** DoorScanManager saves the first shake reading of a wrapped-key reader under this name. */
    public static final String DOOR_SHAKE = TURNSTILE_SCENARIO;

    public static final String PHONE_COUNTER = "PhoneCounter";
    public static final String NFC_COUNTER = "NfcCounter";

    private static final String PREFS_NAME = "CounterStore";

    private static CounterStore instance;

    private final SharedPreferences prefs;

    private CounterStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CounterStore getInstance() {
        if (instance == null) {
            instance = new CounterStore(OMCApplication.getAppContext());
        }
        return instance;
    }

    /** The stored count under this name, 0 when none is stored. */
    public int getCount(String name) {
        return prefs.getInt(name, 0);
    }
}
