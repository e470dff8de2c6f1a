/*
 * Static helpers that turn a list position into a stored slot with MyFinesUserData.getCarIndex,
 * then read or write by that slot. The car itself goes through DocumentsDb, its details through
 * MyFinesUserData, and its cached fines answer through the cache preferences.
 */
package o;

import android.content.Context;

import common.DocumentsDb;
import main.java.org.fenromex.data.items.MyFinesCar;
import org.fenromex.data.CacheUserData;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfoAdv;

/**
 * The stored cars as the older GIS fines list uses them, on MyFinesUserData: a car is known by
 * its position in the list of stored cars. The server's last fines answer for a car is kept
 * beside the current fines cache.
 */
public final class FinesStorage {

    private FinesStorage() {
    }

    public static int getCarCount(Context context) {
        return MyFinesUserData.getCarsCounter(context);
    }

    public static MyFinesCar getCar(Context context, int position) {
        return DocumentsDb.getCar(context, MyFinesUserData.getCarIndex(context, position));
    }

    public static void addCar(Context context, MyFinesCar car) {
        // The car is saved as a new DocInfoAdv of type "2", built from its certificate, name, id
        // and region with the default OSAGO add date; no position is passed, so saveCar decides
        // where it goes.
        MyFinesUserData.saveCar(context, new DocInfoAdv("2", car.getSts(), car.getName(), car.getCarId(),
                car.getRegion(), "", false, DocInfoAdv.DEF_OSAGO_ADD_DATE, ""), false);
    }

    public static void updateCar(Context context, int position, String carNumber, String region, String sts) {
        MyFinesUserData.updateCarDetails(context, MyFinesUserData.getCarIndex(context, position), carNumber, region, sts);
    }

    public static String getCarFinesJson(Context context, int position) {
        return CacheUserData.getCachedString(context, MyFinesUserData.ik("CacheCarGis", MyFinesUserData.getCarIndex(context, position)));
    }

    /** The answer is kept with its GIS-error flag; the last flag is not read by anything. */
    public static void saveCarFinesJson(Context context, String json, boolean gisError, boolean unused, int position) {
        int index = MyFinesUserData.getCarIndex(context, position);
        // apply writes the two keys together in the background and returns no result, unlike
        // PrefsHelper.commit; getCarFinesJson reads back only the json key.
        CacheUserData.getCachePreferences(context).edit()
                .putString(MyFinesUserData.ik("CacheCarGis", index), json)
                .putBoolean(MyFinesUserData.ik("CacheCarGisError", index), gisError)
                .apply();
    }
}
