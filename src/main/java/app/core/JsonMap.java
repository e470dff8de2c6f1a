/*
 * Extends JSONObject so that nested objects and arrays read through it come back as JsonMap and
 * JsonArrayWrapper, and every put returns JsonMap so chained calls stay typed. Each opt reader
 * wraps a plain value and stores the wrapper under its name. The matching get reader calls the
 * base getter only to keep its exceptions, then returns the opt reader's result.
 */
package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSON object whose nested objects and arrays come back as JsonMap and JsonArrayWrapper, and
 * whose put calls chain as JsonMap. A nested value is turned into the wrapper type the first time
 * it is read and stored back, so later changes through it show in this object.
 */
public class JsonMap extends JSONObject {

    public JsonMap() {
        super();
    }

    public JsonMap(String json) throws JSONException {
        // Null is read as empty text, which the parser rejects with a JSONException just as it
        // rejects "".
        super(json == null ? "" : json);
    }

    /**
     * A shallow copy of the given object's values.
     */
    JsonMap(JSONObject source) {
        super();
        if (source != null) {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    super.put(key, source.opt(key));
                } catch (JSONException ignored) {
                    // keys of an existing object are valid names
                }
            }
        }
    }

    @Override
    public JsonMap optJSONObject(String name) {
        JSONObject value = super.optJSONObject(name);
        if (value == null || value instanceof JsonMap) {
            return (JsonMap) value;
        }
        JsonMap map = new JsonMap(value);
        try {
            // For example, json.optJSONObject("car").put("vin", v) followed by json.toString()
            // includes vin, because this same map is now stored under "car".
            super.put(name, map);
        } catch (JSONException ignored) {
            // the name was just read, so it is valid
        }
        return map;
    }

    @Override
    public JsonMap getJSONObject(String name) throws JSONException {
        // Called only for its JSONException when the value is missing or is not an object; its
        // result is dropped.
        super.getJSONObject(name);
        return optJSONObject(name);
    }

    @Override
    public JsonArrayWrapper optJSONArray(String name) {
        JSONArray value = super.optJSONArray(name);
        if (value == null || value instanceof JsonArrayWrapper) {
            return (JsonArrayWrapper) value;
        }
        JsonArrayWrapper array = new JsonArrayWrapper(value);
        try {
            super.put(name, array);
        } catch (JSONException ignored) {
            // the name was just read, so it is valid
        }
        return array;
    }

    @Override
    public JsonArrayWrapper getJSONArray(String name) throws JSONException {
        super.getJSONArray(name);
        return optJSONArray(name);
    }

    @Override
    public JsonMap put(String name, boolean value) throws JSONException {
        super.put(name, value);
        return this;
    }

    @Override
    public JsonMap put(String name, double value) throws JSONException {
        // The base put rejects NaN and infinite values with a JSONException.
        super.put(name, value);
        return this;
    }

    @Override
    public JsonMap put(String name, int value) throws JSONException {
        super.put(name, value);
        return this;
    }

    @Override
    public JsonMap put(String name, long value) throws JSONException {
        super.put(name, value);
        return this;
    }

    @Override
    public JsonMap put(String name, Object value) throws JSONException {
        // With org.json's put, a null value removes name from this object.
        super.put(name, value);
        return this;
    }

    /**
     * The same as put; lets Kotlin write json["key"] = value.
     */
    public void set(String name, Object value) throws JSONException {
        put(name, value);
    }

    @Override
    public JsonMap putOpt(String name, Object value) throws JSONException {
        // Leaves the object unchanged when name or value is null.
        super.putOpt(name, value);
        return this;
    }
}
