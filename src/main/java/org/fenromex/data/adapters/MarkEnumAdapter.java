/*
 * Converts MyFinesUserData.Mark values to and from JSON strings for Gson. The three text fields
 * are the only mapping used in both directions, so serialize writes exactly the text that
 * deserialize accepts back.
 */
package org.fenromex.data.adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import app.core.StringUtils;

import org.fenromex.data.MyFinesUserData;

public class MarkEnumAdapter implements JsonSerializer<MyFinesUserData.Mark>, JsonDeserializer<MyFinesUserData.Mark>{
    public final String noMarkText = "NoMark";
    public final String paidText = "Paid";
    public final String mistakeText = "Mistake";

    @Override
    public MyFinesUserData.Mark deserialize(JsonElement pe, Type type, JsonDeserializationContext context) throws JsonParseException {
        String enu = pe.getAsString();

        // Values that StringUtils.isEmpty flags are rejected before any matching, so a blank field
        // fails the parse instead of mapping to a mark.
        if(StringUtils.isEmpty(enu)) {
            throw new JsonParseException("Empty value");
        }

        // Matching uses String.equals, so it is exact and case-sensitive: "paid" is not "Paid" and
        // ends in the Unknown value error.
        if(noMarkText.equals(enu)) {
            return MyFinesUserData.Mark.NoMark;
        } else if(paidText.equals(enu)) {
            return MyFinesUserData.Mark.Paid;
        } else if(mistakeText.equals(enu)) {
            return MyFinesUserData.Mark.Mistake;
        }
        throw new JsonParseException("Unknown value");
    }

    /**
     * A null mark makes the switch throw NullPointerException; a constant outside these three
     * cases falls through to an empty string.
     */
    public final String markToString(MyFinesUserData.Mark m) {
        switch (m) {
            case NoMark:
                return noMarkText;
            case Paid:
                return paidText;
            case Mistake:
                return mistakeText;
        }
        return "";
    }

    @Override
    public JsonElement serialize(MyFinesUserData.Mark src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(markToString(src));
    }
}
