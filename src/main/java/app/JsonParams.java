/*
 * An insertion-ordered map of string fields used as a request body.
 */
package app;

import java.util.LinkedHashMap;

/**
 * Request body fields in the order they are added; Gson sends it as a JSON object, and the order
 * is the one the request key is computed over.
 */
public class JsonParams extends LinkedHashMap<String, String> {

    /**
     * Same as put, for bodies built with addProperty.
     */
    public void addProperty(String name, String value) {
        // Putting a name again replaces its value but keeps its first position in the order.
        put(name, value);
    }
}
