/*
 * Holds an optional latitude, longitude and radius and converts them to and from JSON under the
 * keys GpsLatitude, GpsLongitude and Radius.
 */
package com.brivono.fs.trframework;

import org.json.JSONObject;

class LocationData implements JsonSerializable {

    private Double latitude;
    private Double longitude;
    private Integer radius;

    void setLatitude(Double value) {

        this.latitude = value;
    }

    void setLongitude(Double value) {

        this.longitude = value;
    }

    void setRadius(Integer value) {

        this.radius = value;
    }

    @Override
    public final void fromJson(JSONObject json) {

        // Each field is overwritten on every call with whatever JsonUtil returns, including for a
        // missing key.
        setLatitude(JsonUtil.optDouble(json, "GpsLatitude"));
        setLongitude(JsonUtil.optDouble(json, "GpsLongitude"));
        setRadius(JsonUtil.optInteger(json, "Radius"));
    }

    @Override
    public final JSONObject toJson() {

        JSONObject json = new JSONObject();

        JsonUtil.put(json, "GpsLatitude", this.latitude);
        JsonUtil.put(json, "GpsLongitude", this.longitude);
        JsonUtil.put(json, "Radius", this.radius);

        return json;
    }
}
