package com.brivono.fs.trframework;

import org.json.JSONObject;

/**
 * Start and end time of one phase, in milliseconds since the epoch; 0 means not set.
 */
class StopwatchTimer implements JsonSerializable {

    long startMillis;
    long endMillis;

    StopwatchTimer() {
    }

    /**
     * Sets the start to now; with overwrite false an existing start is kept.
     */
    void markStart(boolean overwrite) {
        if (overwrite || startMillis == 0) {
            startMillis = System.currentTimeMillis();
        }
    }

    /**
     * Starts again now and clears the end.
     */
    void restartStart() {
        startMillis = System.currentTimeMillis();
        endMillis = 0;
    }

    /**
     * Sets the end to now; with overwrite false an existing end is kept. An unstarted timer is not
     * ended.
     */
    void markEnd(boolean overwrite) {
        if (startMillis != 0 && (overwrite || endMillis == 0)) {
            endMillis = System.currentTimeMillis();
        }
    }

    void markEndNow() {
        markEnd(true);
    }

    /**
     * Milliseconds from start to end (to now while running); 0 when never started.
     */
    long getDuration() {
        if (startMillis == 0) {
            return 0;
        }
        long end = endMillis != 0 ? endMillis : System.currentTimeMillis();
        return Math.max(0, end - startMillis);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "start", startMillis);
        JsonUtil.put(json, "end", endMillis);
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        startMillis = JsonUtil.getLong(json, "start", 0L);
        endMillis = JsonUtil.getLong(json, "end", 0L);
    }
}
