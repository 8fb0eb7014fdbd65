package com.brivono.fs.trframework;

import android.os.Parcel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class ParcelableJsonAdapter {

    abstract Object fromJson(JSONObject node);

    abstract JSONObject toJson(Object object);

    /**
     * A null parcel, or a string that JsonUtil cannot parse into an object, yields null.
     */
    Object fromParcel(Parcel parcel) {
        Object object = null;

        if (parcel != null) {
            String json = parcel.readString();
            JSONObject node = JsonUtil.parseObject(json);

            if (node != null) {
                object = fromJson(node);
            }
        }

        return object;
    }

    /**
     * toJson must return a non-null node here, since its toString is called directly.
     */
    void writeToParcel(Object object, Parcel parcel, int flags) {
        JSONObject node = toJson(object);
        String json = node.toString();
        parcel.writeString(json);
    }

    /**
     * A null array throws inside the try block and yields an empty list. Otherwise the entries are
     * returned in array order.
     */
    ArrayList fromJsonArray(JSONArray nodes) {
        ArrayList objects = new ArrayList();

        try {
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);

                if (node != null) {
                    objects.add(fromJson(node));
                }
            }
        } catch (Exception ex) {
            // stop at the first unreadable entry and return what was read so far
        }

        return objects;
    }

    /**
     * Entries are converted in list order; objects itself must not be null.
     */
    JSONArray toJsonArray(ArrayList objects) {
        JSONArray nodes = new JSONArray();

        for (Object object : objects) {
            JSONObject node = toJson(object);
            nodes.put(node);
        }

        return nodes;
    }
}
