/*
 * Turns a JSON answer string into MyFineInfo items. parse returns a new list on each call, filled
 * only when the answer's "status" is "ok" and it has a "fines" array.
 */
package core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.core.JsonArrayWrapper;
import app.core.JsonMap;
import app.core.StringUtils;
import org.fenromex.data.items.fine.MyFineInfo;
import org.json.JSONException;

/**
 * The fines of a GIBDD base answer, for the fines list when the fines server failed but the GIBDD
 * base answered. The answer is read in the one fines format the app knows (the fines server's:
 * "status", "count", "fines"); an empty or unreadable answer gives no fines.
 */
public final class GibddFines {

    private GibddFines() {
    }

    public static List<MyFineInfo> parse(Context context, String json) {
        List<MyFineInfo> fines = new ArrayList<>();
        // An empty string returns the new empty list without parsing.
        if (StringUtils.isEmpty(json)) {
            return fines;
        }
        try {
            JsonMap root = new JsonMap(json);
            JsonArrayWrapper list = root.optJSONArray("fines");
            if ("ok".equals(root.optString("status")) && list != null) {
                // The loop stops at the smaller of "count" and the array length. For example, a
                // count of 5 with 3 entries reads 3, and a count of 0 reads none.
                for (int i = 0; i < root.optInt("count") && i < list.length(); i++) {
                    // Every fine gets the same top-level "statuses" object and "payer" string; the
                    // payer defaults to an empty string.
                    fines.add(new MyFineInfo(list.getJsonMap(i), root.optJSONObject("statuses"), root.optString("payer", "")));
                }
            }
        } catch (JSONException e) {
            // A JSON error keeps the fines added before it, so a bad entry midway leaves a partial
            // list rather than an empty one.
            e.printStackTrace();
        }
        return fines;
    }
}
