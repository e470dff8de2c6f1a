/*
 * Static bridge over MyFinesUserData and CacheUserData for drivers and cars. A caller first maps a
 * list position to a slot id with getDriverIdByPosition or getCarDocId, then passes that id to the
 * get, update and clear calls. The find calls go by document number instead. Loaded records come
 * back as new MyFinesDriver and MyFinesCar objects built from the stored DocInfoAdv.
 */
package common;

import android.content.Context;

import main.java.org.fenromex.data.items.MyFinesCar;
import main.java.org.fenromex.data.items.MyFinesDriver;

import org.fenromex.data.CacheUserData;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfoAdv;

/**
 * The stored documents as the older edit screens use them: a list position maps to a stored slot
 * (the id), and the documents are read and written through MyFinesUserData.
 */
public final class DocumentsDb {

    private DocumentsDb() {
    }

    public static int getDriverIdByPosition(Context context, int position) {
        return MyFinesUserData.getDriverIndex(context, position);
    }

    /**
     * Expects id to be a slot from getDriverIdByPosition; only the name and number of the loaded
     * record are carried over.
     */
    public static MyFinesDriver getDriver(Context context, int id) {
        DocInfoAdv driver = MyFinesUserData.loadDriver(context, id);
        return new MyFinesDriver(driver.getName(), driver.getNumber());
    }

    public static void updateDriver(Context context, String name, String number, int id) {
        MyFinesUserData.updateDriver(context, name, number, id);
    }

    /** The name of the stored driver with this licence number, or null. */
    public static String findDriverByNumber(Context context, String number) {
        return MyFinesUserData.getDriverNameByLicense(context, number);
    }

    /** Drops the fines kept for the driver in this slot. */
    public static void resetDriverData(Context context, int id) {
        // The true flag is the only difference from clearGisInfo, which passes false for a car
        // slot.
        CacheUserData.clearCarAndDriverCache(context, id, true);
    }

    public static int getCarDocId(Context context, int position) {
        return MyFinesUserData.getCarIndex(context, position);
    }

    public static MyFinesCar getCar(Context context, int id) {
        DocInfoAdv car = MyFinesUserData.loadCar(context, id);
        return new MyFinesCar(car.getName(), car.getCarId(), car.getRegionId(), car.getNumber());
    }

    /** The name of the stored car with this STS number, or null. */
    public static String findCarBySts(Context context, String sts) {
        return MyFinesUserData.getCarNameByCertificate(context, sts);
    }

    /**
     * The name and the other details go through two separate writes, name first.
     */
    public static void updateCar(Context context, int id, String carId, String region, String sts, String name) {
        MyFinesUserData.setCarName(context, name, id);
        MyFinesUserData.updateCarDetails(context, id, carId, region, sts);
    }

    /** Drops the fines kept for the car in this slot. */
    public static void clearGisInfo(Context context, int id) {
        CacheUserData.clearCarAndDriverCache(context, id, false);
    }
}
