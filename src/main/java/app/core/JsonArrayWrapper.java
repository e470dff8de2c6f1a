package app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array whose object items come back as JsonMap, with list-style add, size and stringAt.
 * An item is turned into a JsonMap the first time it is read and stored back in its place.
 */
public class JsonArrayWrapper extends JSONArray {

    public JsonArrayWrapper() {
        super();
    }

    /**
     * A shallow copy of the given array's items.
     */
    JsonArrayWrapper(JSONArray source) {
        super();
        if (source != null) {
            for (int i = 0; i < source.length(); i++) {
                super.put(source.opt(i));
            }
        }
    }

    /**
     * Appends the value and returns this array, e.g. new JsonArrayWrapper().add("VISA").add("MIR").
     */
    public JsonArrayWrapper add(Object value) {
        super.put(value);
        return this;
    }

    public int size() {
        return length();
    }

    /**
     * The item as text: "" when it is missing or null.
     */
    public String stringAt(int index) {
        return isNull(index) ? "" : optString(index, "");
    }

    @Override
    public JsonMap optJSONObject(int index) {
        JSONObject value = super.optJSONObject(index);
        if (value == null || value instanceof JsonMap) {
            return (JsonMap) value;
        }
        JsonMap map = new JsonMap(value);
        try {
            super.put(index, map);
        } catch (JSONException ignored) {
            // the index was just read, so it is in range
        }
        return map;
    }

    @Override
    public JsonMap getJSONObject(int index) throws JSONException {
        super.getJSONObject(index);
        return optJSONObject(index);
    }

    /**
     * The object item at index; throws JSONException when it is missing or no object.
     */
    public JsonMap getMap(int index) throws JSONException {
        return getJSONObject(index);
    }

    public JsonMap getJsonMap(int index) throws JSONException {
        return getJSONObject(index);
    }
}
