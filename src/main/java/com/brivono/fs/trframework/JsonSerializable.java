/*
 * Gives JSON round-tripping through toJson and fromJson, with Parcel support built on it:
 * writeToParcel2 writes the JSON as one string and readFromParcel parses it back, swallowing any
 * parse or fromJson failure.
 */
package com.brivono.fs.trframework;

import android.os.Parcel;

import org.json.JSONObject;

interface JsonSerializable
{
    default JSONObject toJson()
    {
        return new JSONObject();
    }

    default void fromJson(JSONObject jo)
    {

    }

    default void writeToParcel2(Parcel dest,
                          int flags)
    {
        dest.writeString(toJson().toString());
    }

    default void readFromParcel(Parcel in)
    {
        try
        {
            String x = in.readString();
            JSONObject jo = new JSONObject(x);
            fromJson(jo);
        }
        catch(Exception ex)
        {

        }
    }
}
