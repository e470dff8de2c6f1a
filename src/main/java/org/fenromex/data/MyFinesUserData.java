package org.fenromex.data;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import app.core.ArticleStorage;
import app.core.CrashReporter2;
import app.core.DateUtils;
import app.core.FinesHelper;
import com.google.gson.GsonBuilder;
import app.core.Logger;
import core.PrefsHelper;
import app.core.StringUtils;

import org.fenromex.data.adapters.MarkEnumAdapter;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFines;
import org.fenromex.data.items.doc_info.DocInfoShortFines;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.utils.FinesWidget;
import org.fenromex.utils.push.PushManager;

public abstract class MyFinesUserData {
    public static String getPrefString(Context context, String key) {
        // Missing keys read as "", never null; the index-list and lookup code relies on that.
        return getPreferences(context).getString(key, "");
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static long getPrefLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static String ik(String s, int i) {
        // Keys take the form "<prefix>_<slot>", e.g. ik("Name", 3) is "Name_3".
        return s + "_" + i;
    }

    public static String ik2(String s, String i) {
        return s + "_" + i;
    }

    public static SharedPreferences getPreferences(Context context) {
        // Cars, drivers, marks, drafts and cache keys all share this one private file.
        return context.getSharedPreferences("MyFinesUserData", Context.MODE_PRIVATE);
    }

    public static boolean isNotMarked(Context context, MyFineInfo fine) {
        Hashtable marks = getMarks(context);
        // Returns true when the fine has no entry or an explicit NoMark.
        Mark mark = (Mark) marks.get(fine.getDecreeID());
        boolean ret = true;
        try {
            if (null != mark && mark != Mark.NoMark) {
                ret = false;
            }
        } catch (Exception ex) {
        }
        return ret;
    }

    /**
     * Read values for  car from preferences
     *
     * @param context - context
     * @param i       - car index
     * @return object with car data
     */
    public static synchronized DocInfoAdv loadCar(Context context, int i) {
        String name = getPrefString(context, ik("Name", i));
        String carID = getPrefString(context, ik("CarID", i));
        String regionID = getPrefString(context, ik("RegionID", i));
        String number = getPrefString(context, ik("CertificateID", i));
        String carDriverName = getPrefString(context, ik("CarDriverName", i));
        String osagoDate = getPrefString(context, ik("CarOsagoDate", i));
        long osagoAddDate  = getPrefLong(context,  ik("CarOsagoAddDate", i), 0);
        boolean showOsago = getPrefBoolean(context, ik("OsagoShow", i), true);
        Logger.debug("MyFinesUserData", "Load " + i + " car: " + name + ", " + carID + ", " + regionID + ", " + number);
        return new DocInfoAdv("2", number, name, carID, regionID, carDriverName, showOsago, osagoAddDate, osagoDate, i);
    }

    public static synchronized ArrayList<DocInfo> loadCars(Context context) {
        return loadCarsFiltered(context, false);
    }

    /**
     * Walks slots 0 up to the next free slot in ascending order and keeps only listed ones, so the
     * result follows slot order. With filter set, duplicates by document number are dropped.
     */
    public static synchronized ArrayList<DocInfo> loadCarsFiltered(Context context, boolean filter) {
        int index = readCarsCounter(context);
        String indexes = getPrefString(context, "CarIndexes");
        Logger.debug("MyFinesUserData", "Cars: " + indexes);
        ArrayList<DocInfo> cars = new ArrayList<DocInfo>();
        for (int i = 0; i < index; i++) {
            if (contains(indexes, i)) {
                if (!filter) {
                    cars.add(loadCar(context, i));
                } else {
                    addIfAbsent(cars, loadCar(context, i));
                }
            }
        }
        return cars;
    }

    /**
     * Read values for driver from preferences
     *
     * @param context - context
     * @param i       - driver index
     * @return object with driver data
     */
    public static synchronized DocInfoAdv loadDriver(Context context, int i) {
        String name = getPrefString(context, ik("DriverName", i));
        String license = getPrefString(context, ik("DriverLicense", i));
        Logger.debug("MyFinesUserData", "Load " + i + " driver: " + name + ", " + license);
        return DocInfoAdv.createDriver(license, name, i);
    }

    public static synchronized ArrayList<DocInfo> loadDrivers(Context context) {
        return loadDriversFiltered(context, false);
    }

    public static synchronized ArrayList<DocInfo> loadDriversFiltered(Context context, boolean filter) {
        int index = readDriversCounter(context);
        String indexes = getPrefString(context, "DriverIndexes");
        Logger.debug("MyFinesUserData", "Drivers: " + indexes);
        ArrayList<DocInfo> drivers = new ArrayList<DocInfo>();
        for (int i = 0; i < index; i++) {
            if (contains(indexes, i)) {
                if (!filter) {
                    drivers.add(loadDriver(context, i));
                } else {
                    addIfAbsent(drivers, loadDriver(context, i));
                }
            }
        }
        return drivers;
    }

    /**
     * Remove individual car data from prefs
     * but save index for next
     *
     * @param context  - context
     * @param editor   - opened prefs editor
     * @param carIndex - index to remove from
     */
    public static void removeCarData(Context context, SharedPreferences.Editor editor, int carIndex) {
        Logger.debug("MyFinesUserData", "Remove " + carIndex + " car");

        // Read before removal; the removals below are only staged, and the caller must commit the
        // editor.
        String documentId = getPrefString(context, ik("CertificateID", carIndex));
        editor
                .remove(ik("Name", carIndex))
                .remove(ik("CarID", carIndex))
                .remove(ik("RegionID", carIndex))
                .remove(ik("CertificateID", carIndex))
                .remove(ik("CacheGibddTime", carIndex))
                .remove(ik("CarDriverName", carIndex))
                .remove(ik("CarOsagoDate", carIndex))
                .remove(ik("CarOsagoAddDate", carIndex))
                .remove(ik("OsagoShow", carIndex))
                .remove(ik("CarResName", carIndex))
                .remove(ik("CarLegalEntity", carIndex))
                .remove(ik("CarInsurance", carIndex));

        CacheUserData.clearDocumentCache(context, carIndex, documentId, false, true);

        FinesWidget.Companion.updateAllWidgets(context);
    }

    /**
     * Remove individual driver data from prefs
     * but save index for next
     *
     * @param context     - context
     * @param editor      - opened prefs editor
     * @param driverIndex - index to remove from
     */
    public static void removeDriverData(Context context, SharedPreferences.Editor editor, int driverIndex) {
        Logger.debug("MyFinesUserData", "Remove " + driverIndex + " driver");

        String documentId = getPrefString(context, ik("DriverLicense", driverIndex));
        editor
                .remove(ik("DriverName", driverIndex))
                .remove(ik("DriverLicense", driverIndex));

        CacheUserData.clearDocumentCache(context, driverIndex, documentId, true, true);

        FinesWidget.Companion.updateAllWidgets(context);
    }

    /**
     * Remove index from index list i.e. "3,4,5" -> "3,5"
     *
     * @param indexes - index list
     * @param remove  - what index you wish to remove
     * @return edited index line
     */
    public static String removeIndex(String indexes, int remove) {
        // The result ends with a comma after each kept entry. For example, "3,4,5," minus 4 gives
        // "3,5,", and removing the only entry gives "", which readCarsCounter reads as 0. Empty
        // tokens are dropped.
        String newIndex = "";
        String r = String.valueOf(remove);
        StringTokenizer st = new StringTokenizer(indexes, ",", false);
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            if (!StringUtils.isEmpty(str) && !str.equals(r)) {
                newIndex += str + ",";
            }
        }
        return newIndex;
    }

    /**
     * Remove old unneeded cache
     */
    public static void clearOldCache(final Context context, final SharedPreferences.Editor editor, final boolean driver) {
        final String[] indexes;
        if (driver) {
            indexes = getDriverIndexes(context);
        } else {
            indexes = getCarIndexes(context);
        }
        // Empty entries come from splitting an empty list and are skipped.
        for (final String index : indexes) {
            if (!StringUtils.isEmpty(index)) {
                try {
                    final int i = Integer.parseInt(index);
                    editor.remove(ik(driver ? "DriverCache" : "Cache", i)).apply();
                    editor.remove(ik(driver ? "CacheDriver" : "CacheCar", i));
                    editor.remove(ik(driver ? "DriverCacheGisTimeExpired" : "CarCacheGisTimeExpired", i));
                    editor.remove(ik(driver ? "DriverCacheGisTime" : "CacheGisTime", i));
                    if (!driver) editor.remove(ik("CacheGibddTime", i));
                    DocInfo docInfo;
                    if (driver) docInfo = loadDriver(context, i);
                    else docInfo = loadCar(context, i);
                    // Server count and time keys are keyed by document number rather than slot, so
                    // the record is loaded to get its number.
                    editor.remove(ik2(driver ? "DriverCacheServerCount" : "CarCacheServerCount", docInfo.getNumber()));
                    editor.remove(ik2(driver ? "DriverCacheServerTime" : "CarCacheServerTime", docInfo.getNumber()));
                    ArticleStorage.reportOldCacheDeleted();
                } catch (final Exception e) {
                    CrashReporter2.getInstance().reportException(new Exception("\u041f\u0440\u0438 \u0443\u0434\u0430\u043b\u0435\u043d\u0438\u0438 \u0441\u0442\u0430\u0440\u043e\u0433\u043e \u043a\u0435\u0448\u0430 \u0434\u043e\u043a\u0443\u043c\u0435\u043d\u0442\u0430 \u043f\u0440\u043e\u0438\u0437\u043e\u0448\u043b\u0430 \u043e\u0448\u0438\u0431\u043a\u0430"));
                }
            }
        }
        // This prefix sweep removes leftover cache keys, including those of slots no longer
        // listed. getAll returns committed values, not the removals staged above.
        final Map<String, ?> values = getPreferences(context).getAll();
        for (String key : values.keySet()) {
            if (!StringUtils.isEmpty(key) &&
                    (
                                    key.startsWith("CacheCar_")
                                    || key.startsWith("CacheDriver_")
                                    || key.startsWith("CacheGisTime_")
                                    || key.startsWith("DriverCacheGisTime_")
                                    || key.startsWith("CarCacheGisTimeExpired_")
                                    || key.startsWith("DriverCacheGisTimeExpired_")
                                    || key.startsWith("\u0421arCacheServerCount_")
                                    || key.startsWith("DriverCacheServerCount_")
                                    || key.startsWith("CarCacheServerTime_")
                                    || key.startsWith("DriverCacheServerTime_")
                    )) {
                editor.remove(key);
            }
        }

        // One commit applies every removal staged on the editor.
        PrefsHelper.commit(context, editor);
    }

    /**
     * Remove old unneeded cache once
     */
    public static void cleanOldCacheOnce(final Context context) {
        final SharedPreferences my = getPreferences(context);
        final String CACHE_WAS_CLEAN = "old_cache_was_cleaned";
        if (!my.getBoolean(CACHE_WAS_CLEAN, false)) {
            final SharedPreferences.Editor editor = my.edit();
            // The flag is applied before cleaning starts, so the cleanup is attempted at most once
            // even if it fails partway.
            editor.putBoolean(CACHE_WAS_CLEAN, true);
            editor.apply();
            clearOldCache(context, editor, false);
            clearOldCache(context, editor, true);
        }
    }

    /**
     * Delete car and free its index for next usage
     *
     * @param context  - context
     * @param fineType - car index (4 for example)
     */
    public static synchronized void deleteCar(Context context, int fineType) {
        // fineType is the car's position in CarIndexes, not its slot. For example, position 1 of
        // "3,5," is slot 5.
        int carIndex = getCarIndex(context, fineType);
        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        // removeCarData reads CertificateID from stored prefs. Its removals are only staged on
        // this editor, so the value is still readable until the commit below.
        removeCarData(context, editor, carIndex);

        final String carIndexes = getPrefString(context, "CarIndexes");
        editor.putString("CarIndexes", removeIndex(carIndexes, carIndex));

        int counter = getCarsCounter(context);
        // CarsCounter tracks live entries and is separate from readCarsCounter's next slot.
        // getCarsCounter was called first, so a negative value was already reset to 0. Dropping 0
        // to -1 here is reset again on the next read.
        counter--;
        editor.putInt("CarsCounter", counter);

        // One commit applies the slot key removals, the shortened list and the counter together.
        PrefsHelper.commit(context, editor);

        ArticleStorage.reportCasCount(context);
        FinesHelper.getInstance(context).removeItem(fineType);
    }

    /**
     * Delete driver and free its index for next usage
     *
     * @param context  - context
     * @param fineType - driver index
     */
    public static synchronized void deleteDriver(Context context, int fineType) {
        // fineType is the driver's position in DriverIndexes, converted here to its prefs slot.
        int driverIndex = getDriverIndex(context, fineType);
        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        // Clear all driver data
        removeDriverData(context, editor, driverIndex);

        final String carIndexes = getPrefString(context, "DriverIndexes");
        editor.putString("DriverIndexes", removeIndex(carIndexes, driverIndex));

        int counter = getDriversCounter(context);
        counter--;
        editor.putInt("DriversCounter", counter);

        PrefsHelper.commit(context, editor);
        ArticleStorage.reportDriverLicenseCount(context);

        final FinesHelper finesHelper = FinesHelper.getInstance(context);
        // Driver items in FinesHelper are offset by the number of type "2" items, the type loadCar
        // gives cars. The driver's item position is therefore fineType plus that count.
        finesHelper.removeItem(finesHelper.countType("2") + fineType);
    }

    /**
     * Write car to prefs and report analytics
     *
     * @param context - context
     * @param editor  - opened prefs editor
     * @param docInfo - car object
     * @param index   - car index at prefs
     */
    public static void putCarData(Context context, SharedPreferences.Editor editor, DocInfoAdv docInfo, int index) {
        // Write car details with index to preference
        editor
                .putString(ik("Name", index), docInfo.getName())
                .putString(ik("CarID", index), docInfo.getCarId())
                .putString(ik("RegionID", index), docInfo.getRegionId())
                .putString(ik("CertificateID", index), docInfo.getNumber());

        ArticleStorage.reportDocumentAdded("\u0421\u0422\u0421", ArticleStorage.joinThreeWords(docInfo.getNumber(), docInfo.getCarId(), docInfo.getRegionId()));
    }

    /**
     * Openes preferences, writes car to pref with nidex and save it to cars data in future,
     * report to analytics if result
     *
     * @param context - context
     * @param docInfo - car object
     */
    public static synchronized void saveCar(Context context, DocInfoAdv docInfo, boolean enablePush) {
        // index is the next free slot and counter is the live-entry count. The two differ once a
        // car other than the last one has been deleted.
        int index = readCarsCounter(context);
        int counter = getCarsCounter(context);
        Logger.debug("MyFinesUserData", "Save " + index + " (" + counter + ")" + "  car");

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        // Staged on the same editor as the list update, so data and index land in one commit.
        putCarData(context, editor, docInfo, index);

        // Write new index to prefs
        String carIndexes = getPrefString(context, "CarIndexes");
        // Keeps the list comma-terminated for readCarsCounter, contains and removeIndex. The new
        // slot is always above every listed slot.
        editor.putString("CarIndexes", carIndexes + (index) + ",");
        // Increase counter
        counter++;
        editor.putInt("CarsCounter", counter);
        PrefsHelper.commit(context, editor);
        if (enablePush) {
            PushManager.enablePush(context);
        }
        ArticleStorage.reportCasCount(context);
    }

    /**
     * Put driver data to prefs, report it
     *
     * @param context - context
     * @param editor  - opened prefs editor
     * @param docInfo - driver object
     * @param index   - driver index at prefs
     */
    public static void putDriverData(Context context, SharedPreferences.Editor editor, DocInfoAdv docInfo, int index) {
        // Write driver details with index to preference
        editor
                .putString(ik("DriverName", index), docInfo.getName())
                .putString(ik("DriverLicense", index), docInfo.getNumber());

        ArticleStorage.reportDocumentAdded("\u0412\u0423", docInfo.getNumber());
    }

    public static void addIfAbsent(ArrayList<DocInfo> cars, DocInfoAdv newCar) {
        String number = newCar.getNumber();
        // In filtered mode a document with an empty number is skipped entirely.
        if(StringUtils.isEmpty(number)) return;
        boolean res = false;
        // Compares exact numbers; the first record in slot order wins and later duplicates are
        // skipped.
        for(DocInfo docInfo: cars){
            if(number.equals(docInfo.getNumber())){
                res = true;
                break;
            }
            
        }
        if(!res)cars.add(newCar);
    }

    /**
     * Openes preferences, writes driver to pref with index and save it to drivers data in future,
     * report to analytics if result
     *
     * @param context - context
     * @param docInfo - driver object
     */
    public static synchronized void saveDriver(Context context, DocInfoAdv docInfo) {
        int index = readDriversCounter(context);
        int counter = getDriversCounter(context);
        Logger.debug("MyFinesUserData", "Save " + index + " (" + counter + ")" + "  driver");

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        putDriverData(context, editor, docInfo, index);

        String driverIndexes = getPrefString(context, "DriverIndexes");
        // Same trailing-comma rule as CarIndexes; the new driver takes the next free slot.
        editor.putString("DriverIndexes", driverIndexes + (index) + ",");

        counter++;
        editor.putInt("DriversCounter", counter);

        PrefsHelper.commit(context, editor);
        // save empty draft
        saveDraftDriver(context, "", "");
        PushManager.enablePush(context);
        ArticleStorage.reportDriverLicenseCount(context);
    }

    /**
     * Load car by name (STS number) return DocInfo car object
     *
     * @param context - context
     * @param number  - car name
     * @return car object
     */
    public static synchronized DocInfoAdv loadCarByCertificate(Context context, String number) {
        int result = findCarIndex(context, number);
        if (result != -1) {
            return loadCar(context, result);
        }
        return null;
    }

    /**
     * Save driver's draft (which wasn't verified by button)
     *
     * @param context - context
     * @param nameStr - saved name
     * @param numStr  - saved number
     */
    public static void saveDraftDriver(Context context, String nameStr, String numStr) {
        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();
        editor.putString("DriverName", nameStr);
        editor.putString("DriverLicense", numStr);
        PrefsHelper.commit(context, editor);
    }

    /**
     * Load car by certificate (STS number) and return it's name
     *
     * @param context - context
     * @param number  - STS number
     * @return car name or null if no success
     */
    public static synchronized String getCarNameByCertificate(Context context, String number) {
        int result = findCarIndex(context, number);
        if (result != -1) {
            DocInfo loaded = loadCar(context, result);
            if (loaded != null) {
                return loaded.getName();
            }
        }
        return null;
    }

    public static void saveMark(final Context context, final MyFineInfo fine, final Mark mark) {
        if (null == fine)
            return;

        final String decreeID = fine.getDecreeID();

        final Hashtable marks = getMarks(context);
        // Hashtable rejects null keys and values, so a fine with a null decree ID, or a null mark,
        // throws NullPointerException here.
        marks.remove(decreeID);
        marks.put(decreeID, mark);

        // The cache is updated before the write so getMarks sees the new mark immediately.
        marksCache = marks;

        // Uses the same Gson setup as getMarks, so marks written here read back through
        // MarkEnumAdapter.
        final Gson gson = buildGson();
        final String json = gson.toJson(marks, new TypeToken<Hashtable<String, Mark>>() {
        }.getType());

        PrefsHelper.commit(context, getPreferences(context).edit().putString("Marks2", json));
    }

    /**
     * Load driver by license and return it's name
     *
     * @param context - context
     * @param number  - license
     * @return driver name
     */
    public static synchronized String getDriverNameByLicense(Context context, String number) {
        int result = findDriverIndex(context, number);
        if (result != -1) {
            DocInfo loaded = loadDriver(context, result);
            if (loaded != null) {
                return loaded.getName();
            }
        }
        return null;
    }

    /**
     * Update car which is already exists
     *
     * @param context   - context
     * @param editIndex - existing distinct car index
     * @param carNumber - car number (A000AA)
     * @param regionId  - regionId number (77)
     * @param number    - STS number
     */
    public static void updateCarDetails(Context context, int editIndex, String carNumber, String regionId,
                                        String number) {
        String carDriverName = getPrefString(context, ik("CarDriverName", editIndex));
        boolean showOsago = getPrefBoolean(context, ik("OsagoShow", editIndex), true);
        String OsagoDate = getPrefString(context, ik("CarOsagoDate", editIndex));
        long OsagoAddDate =getPrefLong(context, ik("CarOsagoAddDate", editIndex), 0);

        // Carries the slot's driver name and OSAGO fields through unchanged, since updateCarFields
        // rewrites all of them. Name is left as stored.
        updateCarFields(context, editIndex, carNumber, regionId, number, carDriverName, showOsago, OsagoDate, OsagoAddDate);
    }

    /**
     * Get distinct filled LegalEntity objects of all cars
     *
     * @param context - context
     * @param employerRus - required employer flag
     * @return le
     */

    public static synchronized ArrayList<LegalEntity> loadLegalEntities(Context context, boolean employerRus) {
        ArrayList<LegalEntity> lst = new ArrayList<>();
        int index = readCarsCounter(context);
        final String indexes = getPrefString(context, "CarIndexes");
       
        for (int i = 0; i < index; i++) {
            if (contains(indexes, i)) {
                LegalEntity le = getCarLegalEntity(context, i);
                // Distinct by LegalEntity.equals; only entities that isFull accepts and whose
                // employer flag matches are kept.
                if (!lst.contains(le) && le.isFull() && le.getEmployer() == employerRus)
                    lst.add(le);
            }
        }
        return lst;
    }

    /**
     * There is no slot bounds check here, unlike the single-field setters, so callers must pass an
     * existing slot.
     */
    public static void updateCarFields(Context context, int editIndex, String carNumber, String regionId,
                                 String number, String carDriverName, boolean show,
                                 String OsagoDate, long OsagoAddDate) {
        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        editor
                .putString(ik("CarID", editIndex), carNumber)
                .putString(ik("RegionID", editIndex), regionId)
                .putString(ik("CertificateID", editIndex), number)
                .putString(ik("CarDriverName", editIndex), carDriverName)
                .putString(ik("CarOsagoDate", editIndex), OsagoDate)
                .putLong(ik("CarOsagoAddDate", editIndex), OsagoAddDate)
                .putBoolean(ik("OsagoShow", editIndex), show);

        PrefsHelper.commit(context, editor);
        Logger.debug("MyFinesUserData", "Update " + editIndex + " car: " + carNumber + ", " + regionId + ", " + number);
        ArticleStorage.reportDocumentAdded("\u0421\u0422\u0421", ArticleStorage.joinThreeWords(number, carNumber, regionId));

        // Name is not a parameter, so it is read from prefs after the commit. FinesHelper
        // therefore gets the name currently stored for this slot.
        FinesHelper.getInstance(context).updateFromAdv(new DocInfoAdv("2", number,
                getPrefString(context, ik("Name", editIndex)), carNumber, regionId,
                carDriverName, show, OsagoAddDate, OsagoDate, editIndex));

        FinesWidget.Companion.updateAllWidgets(context);
    }

    /**
     * Count unpaid fines
     *
     * @param context - context
     * @param position - position
     * @param number - document number
     * @param authorized - read the driver cache instead of the car cache
     * @return count, or -1 if there is no matching cached fines list
     */
    public static int countGisUnpaidFines(Context context, int position, String number, boolean authorized) {
        // -1 means the cache is unusable: it is empty, its JSON fails to parse, its number does
        // not match, or its list is null. 0 means a list exists but has no unpaid GIS fines.
        int count = -1;
        String response;
        if (authorized) response = CacheUserData.getDriverCacheData(context, position);
        else response = CacheUserData.getCarCacheData(context, position);
        if (!StringUtils.isEmpty(response)) {
            try {
                Gson gson = new Gson();
                final DocInfoShortFines fines = gson.fromJson(response, new TypeToken<DocInfoShortFines>() {
                }.getType());
                // This is an exact, case-sensitive match, unlike findCarIndex's equalsIgnoreCase.
                // A cache at this position stored for another document number is ignored.
                if (!StringUtils.isEmpty(number) && fines != null && number.equals(fines.getNumber())) {
                    final List<MyFineInfo> lst = fines.getFinesList();
                    if (lst != null) {
                        count = 0;
                        for (final MyFineInfo mfi : lst) {
                            if (mfi.isGis() && mfi.isNotPaid()) {
                                count++;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return count;
    }

    /**
     * Method for updating car osago date
     *
     * @param context       - context
     * @param editedOSAGO   - new osago date
     * @param currentIndex -  distinct car index
     */
    public synchronized static void updateCarOsagoDate(Context context, String editedOSAGO, int currentIndex) {

        // Seconds, stored under CarOsagoAddDate; loadCar reads 0 when it is absent.
        long addTime = DateUtils.currentTimeSeconds();

        updateOsagoDate(context, editedOSAGO, currentIndex, addTime, false);
    }

    /**
     * @param currentIndex -  distinct car or driver index
     * @return list
     */

    public static ArrayList<MyFineInfo> loadUnpaidFines(Context context, int currentIndex, boolean authorized) {
        Gson gson = new Gson();
        ArrayList<MyFineInfo> list = new ArrayList<>();
        String response = null;
        DocInfoAdv docInfo = null;
        if (authorized) {
            response = CacheUserData.getDriverCacheData(context, currentIndex);
            docInfo = MyFinesUserData.loadDriver(context, currentIndex);
        } else {
            response = CacheUserData.getCarCacheData(context, currentIndex);
            docInfo = MyFinesUserData.loadCar(context, currentIndex);
        }
        if (!StringUtils.isEmpty(response)) {
            try {
                final DocInfoShortFines fines = gson.fromJson(response, new TypeToken<DocInfoShortFines>() {
                }.getType());
                if (!StringUtils.isEmpty(docInfo.getNumber()) && fines != null &&
                        docInfo.getNumber().equals(fines.getNumber())) {
                    final List<MyFineInfo> lstNew = fines.getFinesList();
                    if (lstNew != null) {
                        for (final MyFineInfo mfi : lstNew) {
                            if (mfi.isGis() && mfi.isNotPaid()) {
                                // Each returned fine is linked to its car or driver through a
                                // DocInfoFines wrapper.
                                mfi.setDocInfo(new DocInfoFines(docInfo));
                                list.add(mfi);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure yields an empty list instead of an exception.
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Method for updating car osago date
     *
     * @param context       - context
     * @param editedOSAGO   - new osago date
     * @param currentIndex -  distinct car index
     */
    public synchronized static void updateOsagoDate(Context context, String editedOSAGO, int currentIndex, long additionDate, boolean disableAutoShow) {
        if (StringUtils.isEmpty(editedOSAGO)) return;

        // getCarsCount is the next free slot, not the car count. Only slots above the highest
        // listed one are rejected; a deleted slot below it still passes and gets written.
        int index = getCarsCount(context);
        if (currentIndex >= index) {
            return;
        }

        Logger.debug("MyFinesUserData", "Update " + currentIndex + " date osago to " + editedOSAGO);

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        editor.putString(ik("CarOsagoDate", currentIndex), editedOSAGO);
        // Stored as given; updateCarOsagoDate passes the current time in seconds.
        editor.putLong(ik("CarOsagoAddDate", currentIndex), additionDate);
        // OsagoShow is only ever cleared here, never set back to true.
        if (disableAutoShow) {
            editor.putBoolean(ik("OsagoShow", currentIndex), false);
        }
        PrefsHelper.commit(context, editor);
        FinesHelper.getInstance(context).updateOsagoDate(loadCar(context, currentIndex), disableAutoShow);
    }

    /**
     * Method to get car icon id saved in app prefs
     *
     * @param context - context
     * @param index   - distinct car index
     * @return icon
     */
    public static String getCarResName(Context context, int index) {
        return getPrefString(context, ik("CarResName", index));
    }

    /**
     * Method for updating car osago show
     *
     * @param context - context
     * @param index   - distinct car index
     */
    public static synchronized void setOsagoShow(Context context, int index, boolean show) {
        int count = getCarsCount(context);
        if (index >= count) {
            return;
        }

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        // Writes the flag only; FinesHelper is not told, unlike setCarOsagoShow.
        editor.putBoolean(ik("OsagoShow", index), show);
        PrefsHelper.commit(context, editor);
    }

    /**
     * Method to get car icon resource id from app prefs
     *
     * @param context - context
     * @param index   - distinct car index
     * @return icon
     */
    public static int getCarIconResId(final Context context, final int index) {
        int ret = 0;
        final String carIcon = getCarResName(context, index);
        if (!StringUtils.isEmpty(carIcon)) {
            // Returns 0 when no name is stored or no drawable with that name exists, since
            // getIdentifier returns 0 then.
            ret = context.getResources().getIdentifier(carIcon, "drawable", context.getPackageName());
        }
        return ret;
    }

    /**
     * Method to save car owner name
     *
     * @param context - context
     * @param name    - car driver name (surname Name)
     * @param index   - car index at prefs
     */
    public static synchronized void setCarDriverName(Context context, String name, int index) {
        if (StringUtils.isEmpty(name)) return;
        int counter = getCarsCount(context);
        if (index >= counter) {
            return;
        }
        Logger.debug("MyFinesUserData", "Update " + index + " driver name to " + name);

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();
        // FinesHelper is not notified here, unlike setCarName.
        editor.putString(ik("CarDriverName", index), name);
        PrefsHelper.commit(context, editor);
    }

    /**
     * Find car by STS number
     *
     * @param context - context
     * @param name    - STS number
     * @return -1 if not found, index at prefs else
     */
    public static synchronized int findCarIndex(Context context, String name) {
        final int counter = readCarsCounter(context);
        final String indexes = getPrefString(context, "CarIndexes");
        Logger.debug("MyFinesUserData", "Cars: " + indexes);
        for (int i = 0; i < counter; i++) {
            // Case-insensitive match on CertificateID. Returns the slot, not the list position, or
            // -1 if none matches; a null name never matches.
            if (contains(indexes, i) && getPrefString(context, ik("CertificateID", i)).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Update car details with name
     *
     * @param context    - context
     * @param editedName - new car name
     * @param editIndex  -  distinct car index
     * @param carNumber  - car number (A000AA)
     * @param regionId   - regionId number (77)
     * @param number     - STS number
     */
    public static void updateCarWithName(Context context, int editIndex, String carNumber, String regionId,
                                         String number, String editedName, String carDriverName, boolean showOsago,
                                         String OsagoDate, long OsagoAddDate) {
        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();
        editor.putString(ik("Name", editIndex), editedName);
        // Name is committed first because updateCarFields rebuilds the DocInfoAdv for FinesHelper
        // by reading Name back from prefs.
        PrefsHelper.commit(context, editor);
        updateCarFields(context, editIndex, carNumber, regionId, number, carDriverName, showOsago, OsagoDate, OsagoAddDate);
    }

    /**
     * Get car active index (1,2,3 for ex.) from app prefs
     *
     * @param context - context
     * @param index   - distinct car index
     * @return car index
     */
    public static int getCarIndex(Context context, int index) {
        String[] carIndexes = getCarIndexes(context);
        // Maps a list position to a prefs slot. split drops the trailing empty string, so "3,5,"
        // becomes ["3","5"] and position 1 is slot 5. A position past the end throws
        // ArrayIndexOutOfBoundsException. An empty list splits to [""], and parsing that throws
        // NumberFormatException.
        return Integer.parseInt(carIndexes[index]);
    }

    /**
     * Method to save car icon id in prefs
     *
     * @param context - context
     * @param resId   - icon string name
     * @param index   - car index at prefs
     */
    public static synchronized void setCarResName(Context context, String resId, int index) {
        int counter = getCarsCount(context);
        if (index >= counter) {
            return;
        }
        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();
        editor.putString(ik("CarResName", index), resId);
        PrefsHelper.commit(context, editor);
    }

    /**
     * Gets car indexes from app prefs
     *
     * @param context - context
     * @return car indexes
     */
    public static String[] getCarIndexes(Context context) {
        String carIndexes = getPrefString(context, "CarIndexes");
        return carIndexes.split(",");
    }

    /**
     * Save carinsurance object to prefs
     *
     * @param context      - context
     * @param carInsurance - CarInsurance instance
     * @param index        - car index from prefs
     */
    public static synchronized void setCarInsurance(Context context, CarInsurance carInsurance, int index) {
        int count = getCarsCount(context);
        if (index >= count) {
            return;
        }
        final SharedPreferences my = getPreferences(context);
        final SharedPreferences.Editor editor = my.edit();
        final Gson gson = new Gson();
        editor.putString(ik("CarInsurance", index), gson.toJson(carInsurance));
        PrefsHelper.commit(context, editor);
    }

    public static synchronized CarInsurance getCarInsurance(Context context, int index) {
        String json = getPrefString(context, ik("CarInsurance", index));
        CarInsurance carInsurance = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                carInsurance = gson.fromJson(json, CarInsurance.class);
            } catch (Exception ignored) {
            }
        }
        // Never returns null; missing or malformed JSON gives a fresh CarInsurance.
        if (null == carInsurance) carInsurance = new CarInsurance();
        return carInsurance;
    }

    /**
     * Save car name
     *
     * @param context - context
     * @param name    - new car name
     * @param index   - car index at prefs
     */
    public static synchronized void setCarName(Context context, String name, int index) {
        if (StringUtils.isEmpty(name)) return;
        int counter = getCarsCount(context);
        if (index >= counter) {
            StringBuilder builder = new StringBuilder();
            builder.append("Don't update ").append(index).append(" car name to ").append(name)
                    .append(" because index >= new car index (").append(counter).append(")");
            return;
        }
        Logger.debug("MyFinesUserData", "Update " + index + " car name to " + name);

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();
        editor.putString(ik("Name", index), name);
        PrefsHelper.commit(context, editor);

        FinesHelper.getInstance(context).onAdvChanged(loadCar(context, index));
    }

    /**
     * Get car counter (saved + removed) (if it is negative then it sets counter to 0)
     *
     * @param context - context
     * @return cars count
     */
    public static int getCarsCounter(Context context) {
        SharedPreferences prefs = getPreferences(context);
        int ret = prefs.getInt("CarsCounter", 0);
        // A negative counter is reset to 0 with a synchronous commit and a backup notification.
        if (ret < 0) {
            prefs.edit().putInt("CarsCounter", 0).commit();
            new BackupManager(context).dataChanged();
        }

        // Read again so the returned value reflects any reset.
        return prefs.getInt("CarsCounter", 0);
    }

    /**
     * Driver update
     *
     * @param context - context
     * @param name    - driver name
     * @param number  - driver license
     * @param index   - driver index from prefs
     */
    public static synchronized void updateDriver(Context context, String name, String number, int index) {
        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();

        editor
                .putString(ik("DriverName", index), name)
                .putString(ik("DriverLicense", index), number);

        PrefsHelper.commit(context, editor);
        ArticleStorage.reportDocumentAdded("\u0412\u0423", number);
        // No slot bounds check; index is the prefs slot, not a list position.
        FinesHelper.getInstance(context).updateFromAdv(DocInfoAdv.createDriver(number, name, index));
        FinesWidget.Companion.updateAllWidgets(context);
    }

    /**
     * Find driver by license
     *
     * @param context - context
     * @param name    - license
     * @return -1 if not found, index at prefs else
     */
    public static synchronized int findDriverIndex(Context context, String name) {
        int counter = readDriversCounter(context);
        String indexes = getPrefString(context, "DriverIndexes");
        Logger.debug("MyFinesUserData", "Drivers: " + indexes);
        for (int i = 0; i < counter; i++) {
            // Case-insensitive match on DriverLicense; returns the slot or -1.
            if (contains(indexes, i) && getPrefString(context, ik("DriverLicense", i)).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Save driver name
     *
     * @param context - context
     * @param name    - driver name
     * @param index   - driver index at prefs
     */
    public static synchronized void setDriverName(Context context, String name, int index) {
        if (StringUtils.isEmpty(name)) return;
        int counter = getDriversCount(context);
        if (index >= counter) {
            StringBuilder builder = new StringBuilder();
            builder.append("Don't update ").append(index).append(" car name to ").append(name)
                    .append(" because index >= new car index (").append(counter).append(")");
            return;
        }
        Logger.debug("MyFinesUserData", "Update " + index + " car name to " + name);

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();
        editor.putString(ik("DriverName", index), name);
        PrefsHelper.commit(context, editor);
        FinesHelper.getInstance(context).onAdvChanged(loadDriver(context, index));
    }

    /**
     * Get driver index from prefs which is in format 1,2,3,4
     *
     * @param context - context
     * @return driver index
     */
    public static int getDriverIndex(Context context, int index) {
        String[] driverIndexes = getDriverIndexes(context);
        // Maps a position in DriverIndexes to a prefs slot, with the same out-of-range and
        // empty-list exceptions as getCarIndex.
        return Integer.parseInt(driverIndexes[index]);
    }

    public synchronized static void setCarLegalEntity(Context context, LegalEntity legalEntity, int index) {
        int count = getCarsCount(context);
        if (index >= count) {
            return;
        }
        final SharedPreferences my = getPreferences(context);
        final SharedPreferences.Editor editor = my.edit();
        final Gson gson = new Gson();
        editor.putString(ik("CarLegalEntity", index), gson.toJson(legalEntity));
        PrefsHelper.commit(context, editor);
    }

    /**
     * Get driver indexes from prefs which are in format 1,2,3,4
     *
     * @param context - context
     * @return driver indexes
     */
    public static String[] getDriverIndexes(Context context) {
        String driverIndexes = getPrefString(context, "DriverIndexes");
        return driverIndexes.split(",");
    }

    public static synchronized void hideLegalEntity(Context context, int index) {
        LegalEntity entity = getCarLegalEntity(context, index);
        entity.setShow(false);
        // setCarLegalEntity ignores slots at or above the next free slot, so the hidden flag is
        // not saved for those.
        setCarLegalEntity(context, entity, index);
    }

    /**
     * Get driver counter (saved + removed) (if it is negative then it sets counter to 0)
     *
     * @param context - context
     * @return drivers count
     */
    public static int getDriversCounter(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // Same negative reset rule as getCarsCounter, for DriversCounter.
        int ret = prefs.getInt("DriversCounter", 0);
        if (ret < 0) {
            prefs.edit().putInt("DriversCounter", 0).commit();
            new BackupManager(context).dataChanged();
        }

        return prefs.getInt("DriversCounter", 0);
    }

    public static synchronized void setCarOsagoShow(Context context, boolean show, int index) {
        int count = getCarsCount(context);
        if (index >= count) {
            return;
        }

        Logger.debug("MyFinesUserData", "Update " + index + " osago show to " + show);

        SharedPreferences my = getPreferences(context);
        SharedPreferences.Editor editor = my.edit();
        editor.putBoolean(ik("OsagoShow", index), show);
        PrefsHelper.commit(context, editor);
        // Unlike setOsagoShow, this also notifies FinesHelper.
        FinesHelper.getInstance(context).updateOsagoDate(loadCar(context, index), true);
    }

    public static ArrayList<MyFineInfo> filterByMark(final Context context, final ArrayList<MyFineInfo> allFines, final Mark mark) {
        final ArrayList<MyFineInfo> filteredList = new ArrayList<>();
        if (allFines != null && !allFines.isEmpty()) {
            Hashtable marks = null;
            for (final MyFineInfo fine : allFines) {
                // Marks are only loaded when there is at least one fine.
                if (null == marks) {
                    marks = getMarks(context);
                }
                try {
                    final Mark markInternal = (Mark) marks.get(fine.getDecreeID());
                    // An absent entry counts as NoMark. The NoMark filter also leaves out fines
                    // that isPaidAccepted reports.
                    if (mark == Mark.NoMark && (markInternal == null || markInternal == Mark.NoMark) && !fine.isPaidAccepted()) {
                        filteredList.add(fine);
                    } else if (mark == Mark.Paid && markInternal == Mark.Paid) {
                        // markPaid is set on the passed-in object, so the caller's list items
                        // change too.
                        fine.markPaid = true;
                        filteredList.add(fine);
                    } else if (mark == Mark.Mistake && markInternal == Mark.Mistake) {
                        filteredList.add(fine);
                    }
                } catch (final ClassCastException e) {
                    // A stored value that is not a Mark is treated as unmarked, then overwritten
                    // with NoMark so later casts succeed.
                    if (mark == Mark.NoMark && !fine.isPaidAccepted()) {
                        filteredList.add(fine);
                    }
                    saveMark(context, fine, Mark.NoMark);
                }
            }
        }
        return filteredList;
    }

    /**
     * Shared by the read and write of "Marks2"; changing it affects how stored marks parse.
     */
    public static Gson buildGson() {
        return new GsonBuilder()
                .registerTypeAdapter(Mark.class, new MarkEnumAdapter())
                .create();
    }

    /**
     * Get legal entity of the specified car
     *
     * @param context - context
     * @param index   - car index from prefs
     */
    public static synchronized LegalEntity getCarLegalEntity(Context context, int index) {
        String leStr = getPrefString(context, ik("CarLegalEntity", index));
        LegalEntity legalEntity = null;
        if (!StringUtils.isEmpty(leStr)) {
            try {
                Gson gson = new Gson();
                legalEntity = gson.fromJson(leStr, LegalEntity.class);
            } catch (Exception ignored) {
            }
        }
        // Never returns null; missing or malformed JSON gives a fresh LegalEntity.
        if (null == legalEntity) legalEntity = new LegalEntity();
        return legalEntity;
    }

    public static Hashtable marksCache;

    public static Hashtable getMarks(Context context) {
        // Marks are parsed once and kept in the static marksCache. saveMark updates this cache
        // alongside "Marks2" so the two stay in step.
        if (marksCache == null) {
            final String str = getPrefString(context, "Marks2");
            final Gson gson = buildGson();
            Hashtable res = gson.fromJson(str, new TypeToken<Hashtable<String, Mark>>() {
            }.getType());
            // Gson returns null for an empty string, which is what getPrefString yields when
            // "Marks2" is absent.
            if (null == res) {
                res = new Hashtable();
            }
            marksCache = res;
        }
        return marksCache;
    }

    /**
     * Returns car's instances counter
     *
     * @param context - context
     * @return cars counter (4 for ex.)
     */
    public static synchronized int getCarsCount(Context context) {
        return readCarsCounter(context);
    }

    /**
     * Read car's instances counter
     *
     * @param context - context
     * @return cars counter
     */
    public static int readCarsCounter(Context context) {
        // split indexes by ',', skip last and save to indexes
        String carIndexes = getPrefString(context, "CarIndexes");
        if (StringUtils.isEmpty(carIndexes)) {
            return 0;
        } else {
            // The list always ends with "," because saveCar appends index + ",". Dropping that
            // last char leaves the highest slot after the final comma. For example, "0,2,5,"
            // yields "5", so this returns 6. The result is the next free slot, one past the
            // highest listed slot, not the number of cars.
            carIndexes = carIndexes.substring(0, carIndexes.length() - 1);
            // get last index of ',', parse number and find its index at carIndexes
            String s = carIndexes.substring(carIndexes.lastIndexOf(',') + 1);
            int index;

            try {
                index = Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                // reset bug
                SharedPreferences my = getPreferences(context);
                SharedPreferences.Editor editor = my.edit();
                // A non-numeric tail makes the whole list unusable. Both the list and CarsCounter
                // are cleared, committed synchronously and reported to BackupManager, so every
                // stored car drops out of the list.
                editor.putInt("CarsCounter", 0);
                editor.putString("CarIndexes", "");
                editor.commit();
                new BackupManager(context).dataChanged();
                return 0;
            }
            Logger.debug("MyFinesUserData", "New car index is " + (index + 1));
            return index + 1;
        }
    }

    /**
     * Return driver's instances counter
     *
     * @param context - context
     * @return drivers counter (4 for ex.)
     */
    public static synchronized int getDriversCount(Context context) {
        return readDriversCounter(context);
    }

    /**
     * Read driver's instances counter
     *
     * @param context - context
     * @return drivers counter (4 for ex.)
     */
    public static int readDriversCounter(Context context) {
        // split indexes by ',', skip last and save to indexes
        String driverIndexes = getPrefString(context, "DriverIndexes");
        // Same format, next-free-slot result and reset rules as readCarsCounter, applied to
        // "DriverIndexes".
        if (StringUtils.isEmpty(driverIndexes)) return 0;
        else {
            driverIndexes = driverIndexes.substring(0, driverIndexes.length() - 1);
            // get last index of ',', parse number and find its index at driverIndexes
            String s = driverIndexes.substring(driverIndexes.lastIndexOf(',') + 1);
            int index;
            try {
                index = Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                // reset bug
                SharedPreferences my = getPreferences(context);
                SharedPreferences.Editor editor = my.edit();
                editor.putInt("DriversCounter", 0);
                editor.putString("DriverIndexes", "");
                editor.commit();
                new BackupManager(context).dataChanged();
                return 0;
            }
            Logger.debug("MyFinesUserData", "New driver index is " + (index + 1));
            return index + 1;
        }
    }

    public static boolean contains(String s, int i) {
        // Both forms depend on the trailing comma. contains("13,3,", 3) fails startsWith("3,") but
        // matches ",3,", and slot 1 is not found in "11,21,". An empty list never matches.
        return s.startsWith(i + ",") || s.contains("," + i + ",");
    }

    public static boolean hasNoEntries(Context context) {
        // Loads every car and driver record just to test for emptiness.
        return loadCars(context).size() < 1 && loadDrivers(context).size() < 1;
    }

    public synchronized static boolean isCarInnKppValid(Context context, int position) {
        // position is used directly as the prefs slot.
        return getCarLegalEntity(context, position).isValidInnAndKpp();
    }

    public enum Mark {
        /**
         * Stored in "Marks2" via buildGson; NoMark is treated the same as having no entry.
         */
        NoMark, Paid, Mistake
    }
}
