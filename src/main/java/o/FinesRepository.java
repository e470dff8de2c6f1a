/*
 * Static helpers over the index lists kept by MyFinesUserData.
 */
package o;

import android.content.Context;

import org.fenromex.data.MyFinesUserData;

/**
 * The stored car or driver an older fines request screen opens when it is given no list position:
 * the first one in the list (its prefs slot), or slot 0 while the list is empty.
 */
public final class FinesRepository {
    private FinesRepository() {
    }

    public static int getDefaultCarIndex(Context context) {
        String[] indexes = MyFinesUserData.getCarIndexes(context);
        // An empty first string gives 0; otherwise the string is parsed as a decimal int, so "3"
        // yields slot 3.
        return indexes[0].isEmpty() ? 0 : Integer.parseInt(indexes[0]);
    }

    public static int getDefaultDriverIndex(Context context) {
        String[] indexes = MyFinesUserData.getDriverIndexes(context);
        // The same rule as for cars, applied to the driver index strings.
        return indexes[0].isEmpty() ? 0 : Integer.parseInt(indexes[0]);
    }
}
