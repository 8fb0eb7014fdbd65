package com.brivono.fs.trframework;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Null- and exception-safe reading and writing of org.json values. A missing key, a JSON null or
 * a value of the wrong kind reads as the default (null where the result is an object). Byte
 * arrays travel as Base64 text (no line breaks), enum keys and values by their names.
 */
final class JsonUtil {


    private JsonUtil() {
    }

    // region raw access

    /** The value under key, or null when json is null, the key is missing or holds JSON null. */
    static Object getRawValue(JSONObject json, String key) {
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.opt(key);
    }

    /** The value under key when it is of the given type, else null. */
    static <T> T getValue(Class<T> type, JSONObject json, String key) {
        Object value = getRawValue(json, key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    static <T> T getOfType(Class<T> type, JSONObject json, String key) {
        return getValue(type, json, key);
    }

    // endregion

    // region text

    static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    static String getString(JSONObject json, String key, String defaultValue) {
        Object value = getRawValue(json, key);
        return value == null ? defaultValue : value.toString();
    }

    static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    static String getStringValue(JSONObject json, String key) {
        return getString(json, key, null);
    }

    static String optString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    static String optString(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    static String optStringOrDefault(JSONObject json, String key, String defaultValue) {
        return getString(json, key, defaultValue);
    }

    static String readString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    static String safeGetString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    /** The text under key; throws IllegalArgumentException when it is missing or null. */
    static String getRequiredString(JSONObject json, String key) {
        String value = getString(json, key, null);
        if (value == null) {
            throw new IllegalArgumentException("Missing value for " + key);
        }
        return value;
    }

    // endregion

    // region numbers

    private static Number getNumber(JSONObject json, String key) {
        Object value = getRawValue(json, key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            try {
                if (text.indexOf('.') >= 0 || text.indexOf('e') >= 0 || text.indexOf('E') >= 0) {
                    return Double.parseDouble(text);
                }
                return Long.parseLong(text);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    static Long getLong(JSONObject json, String key) {
        Number value = getNumber(json, key);
        return value == null ? null : value.longValue();
    }

    static long getLong(JSONObject json, String key, long defaultValue) {
        Long value = getLong(json, key);
        return value == null ? defaultValue : value;
    }

    static Long getLongOrNull(JSONObject json, String key) {
        return getLong(json, key);
    }

    static Long readLong(JSONObject json, String key) {
        return getLong(json, key);
    }

    static long optLong(JSONObject json, String key, long defaultValue) {
        return getLong(json, key, defaultValue);
    }

    static Integer getInteger(JSONObject json, String key) {
        Number value = getNumber(json, key);
        return value == null ? null : value.intValue();
    }

    static Integer readInteger(JSONObject json, String key) {
        return getInteger(json, key);
    }

    static Integer optInteger(JSONObject json, String key) {
        return getInteger(json, key);
    }

    static Integer optInteger(JSONObject json, String key, Integer defaultValue) {
        Integer value = getInteger(json, key);
        return value == null ? defaultValue : value;
    }

    static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    static int getInt(JSONObject json, String key, int defaultValue) {
        Integer value = getInteger(json, key);
        return value == null ? defaultValue : value;
    }

    static int getIntOrDefault(JSONObject json, String key, int defaultValue) {
        return getInt(json, key, defaultValue);
    }

    static int getIntValue(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    static int optInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    static Double getDouble(JSONObject json, String key) {
        return getDouble(json, key, null);
    }

    static Double getDouble(JSONObject json, String key, Double defaultValue) {
        Number value = getNumber(json, key);
        return value == null ? defaultValue : Double.valueOf(value.doubleValue());
    }

    static Double optDouble(JSONObject json, String key) {
        return getDouble(json, key, null);
    }

    static Double optDouble(JSONObject json, String key, Double defaultValue) {
        return getDouble(json, key, defaultValue);
    }

    static Double readDouble(JSONObject json, String key, Double defaultValue) {
        return getDouble(json, key, defaultValue);
    }

    /**
     * A date as epoch milliseconds: a number, "/Date(ms)/" or ISO-8601 text
     * ("yyyy-MM-dd'T'HH:mm:ss[.SSS][Z]", UTC when no zone is given). 0 when missing or unreadable.
     */
    static long readDate(JSONObject json, String key) {
        Object value = getRawValue(json, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            Long millis = DateUtils.parseJsonDate((String) value);
            if (millis != null) {
                return millis;
            }
        }
        return 0L;
    }

    // endregion

    // region booleans

    /** Reads true, false, 1, 0 and their text forms; null when absent or unreadable. */
    static Boolean readNullableBoolean(JSONObject json, String key) {
        Object value = getRawValue(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true") || text.equals("1")) {
                return true;
            }
            if (text.equalsIgnoreCase("false") || text.equals("0")) {
                return false;
            }
        }
        return null;
    }

    static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Boolean value = readNullableBoolean(json, key);
        return value == null ? defaultValue : value;
    }

    static boolean optBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    static boolean optBoolean(JSONObject json, String key, boolean defaultValue) {
        return getBoolean(json, key, defaultValue);
    }

    static boolean readBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    static boolean readBoolean(JSONObject json, String key, boolean defaultValue) {
        return getBoolean(json, key, defaultValue);
    }

    // endregion

    // region bytes

    static byte[] getBytes(JSONObject json, String key) {
        return getBytes(json, key, null);
    }

    /** Base64 text under key decoded; defaultValue when missing or not Base64. */
    static byte[] getBytes(JSONObject json, String key, byte[] defaultValue) {
        String text = getString(json, key, null);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException ex) {
            return defaultValue;
        }
    }

    static byte[] getByteArray(JSONObject json, String key) {
        return getBytes(json, key, null);
    }

    static byte[] readBytes(JSONObject json, String key) {
        return getBytes(json, key, null);
    }

    // endregion

    // region objects and arrays

    static JSONObject getJsonObject(JSONObject json, String key) {
        return getValue(JSONObject.class, json, key);
    }

    static JSONObject optJsonObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    static JSONObject readObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    static JSONArray getJsonArray(JSONObject json, String key) {
        return getValue(JSONArray.class, json, key);
    }

    static JSONArray optJsonArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    static JSONArray readArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    /** Parses JSON object text; null for null or invalid text. */
    static JSONObject parseObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException ex) {
            return null;
        }
    }

    static JSONObject parseJsonObject(String text) {
        return parseObject(text);
    }

    static JSONObject stringToJsonObject(String text) {
        return parseObject(text);
    }

    /** Parses JSON array text; null for null or invalid text. */
    static JSONArray parseJsonArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException ex) {
            return null;
        }
    }

    // endregion

    // region conversions

    /** The array's elements (JSON null as null); empty for a null array. */
    static ArrayList<Object> toList(JSONArray array) {
        ArrayList<Object> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                Object value = array.opt(i);
                result.add(value == JSONObject.NULL ? null : value);
            }
        }
        return result;
    }

    static ArrayList<Object> toArrayList(JSONArray array) {
        return toList(array);
    }

    /** The array's object elements; others are left out. */
    static ArrayList<JSONObject> toObjectList(JSONArray array) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** Each object element of the array read into a new T through its fromJson. */
    static <T extends JsonSerializable> ArrayList<T> parseList(Class<T> type, JSONArray array) {
        ArrayList<T> result = new ArrayList<>();
        for (JSONObject item : toObjectList(array)) {
            try {
                T value = type.getDeclaredConstructor().newInstance();
                value.fromJson(item);
                result.add(value);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalArgumentException("Cannot create " + type.getName(), ex);
            }
        }
        return result;
    }

    static <T extends JsonSerializable> ArrayList<T> fromJsonArray(Class<T> type, JSONArray array) {
        return parseList(type, array);
    }

    /** The members of a JSON object as a map (JSON null as null); empty for anything else. */
    static HashMap<String, Object> toMap(Object value) {
        HashMap<String, Object> result = new HashMap<>();
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object item = json.opt(key);
                result.put(key, item == JSONObject.NULL ? null : item);
            }
        }
        return result;
    }

    static JSONObject toJsonObject(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                put(json, entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    static String toJsonString(Map<?, ?> map) {
        return toJsonObject(map).toString();
    }

    // endregion

    // region writing

    private static String keyName(Object key) {
        return key instanceof Enum ? ((Enum<?>) key).name() : String.valueOf(key);
    }

    /** The JSON form of a value: bytes as Base64, enums by name, lists and maps converted. */
    private static Object toJsonValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof JsonSerializable && !(value instanceof JSONObject)) {
            return ((JsonSerializable) value).toJson();
        }
        if (value instanceof Map) {
            return toJsonObject((Map<?, ?>) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                Object converted = toJsonValue(item);
                array.put(converted == null ? JSONObject.NULL : converted);
            }
            return array;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    /** Sets key (a name or an enum) to value; a null value removes the key. */
    static void put(JSONObject json, Object key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(keyName(key), toJsonValue(value));
        } catch (JSONException ex) {
            Logger.error(JsonUtil.class, "put", ex);
        }
    }

    static void putValue(JSONObject json, Object key, Object value) {
        put(json, key, value);
    }

    static void putList(JSONObject json, Object key, Collection<?> list) {
        put(json, key, list);
    }

    // endregion
}
