/*
 * putNested stores another SignedRequest through the map's own put, so a repeated key replaces the
 * value yet keeps its first position.
 */
package app.core;

import java.util.LinkedHashMap;

/**
 * Body of a server request: its fields in the order they were put (a nested request becomes a
 * nested object), written as a JSON object by the request's Gson converter. A field put as null
 * is left out of the JSON.
 */
public class SignedRequest extends LinkedHashMap<String, Object> {

    public void putNested(String key, SignedRequest value) {
        put(key, value);
    }
}
