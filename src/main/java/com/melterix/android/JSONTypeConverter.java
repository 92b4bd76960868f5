/*
 * Room converters that store a JSONObject as its JSON text and parse it back. A null value gives
 * null either way.
 */
package com.melterix.android;

import android.arch.persistence.room.TypeConverter;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONTypeConverter {
    @TypeConverter
    public static JSONObject toJSONObject(String value) {
        JSONObject obj = null;
        try {
            // Text that fails to parse throws JSONException. The exception is swallowed, so the
            // method returns null.
            obj = (JSONObject)(value == null ? null : new JSONTokener(value).nextValue());
        } catch (JSONException ignore) { }

        return obj;
    }

    @TypeConverter
    public static String toString(JSONObject object) {
        return object == null ? null : object.toString();
    }
}
