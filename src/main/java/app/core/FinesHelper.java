/*
 * Keeps an observable in-memory list of documents to check for fines, type "2" for cars and "1"
 * for drivers, which reloadAll builds from stored cars and drivers and fills from cache. Checks
 * run one document at a time. syncFirstPending picks the first item with status 0, and syncList
 * starts a background thread that asks SupportRetrofit about the server. SupportCallback routes
 * the answer back to pollAsync or markUpdated, and requestFines hands the response to
 * parseResponse before moving on to the next pending item. Background threads and callers share
 * finesData and expiredGisIds, and changes are published with postValue.
 */
package app.core;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.fenromex.MyApplication;
import org.fenromex.R;
import org.fenromex.data.CacheUserData;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.ServerAnswer;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.ActivitySendData;
import org.fenromex.utils.FinesWidget;
import org.fenromex.utils.rest.HttpHelper;
import main.java.org.fenromex.utils.osago.OsagoRetrofit;
import org.fenromex.utils.rest.RphApi;
import org.fenromex.utils.rest.SupportRetrofit;

public class FinesHelper {
    public final String TAG = "FinesHelper";

    /**
     * Picks the text for a GIS error. For codes up to 500 it is the server's "gis_error" text, or
     * the generic string when that is empty; above 500 it is a formatted string carrying the code,
     * e.g. 503. Every call also sends an exception with that text to CrashReporter2. parseResponse
     * calls it when gis_error_code is non-zero.
     */
    public static String reportGisError(Context mContext, int errorCode, JsonMap root) {
        String gisErrorText;
        if (errorCode <= 500) {
            gisErrorText = root.optString("gis_error", "");
            if (StringUtils.isEmpty(gisErrorText)) {
                gisErrorText = mContext.getString(R.string.my_fines_gis_error);
            }
        } else {
            gisErrorText = mContext.getString(R.string.my_fines_gis_error_params, errorCode);
        }
        CrashReporter2.getInstance().report(new Exception("Gis error: " + gisErrorText));
        return gisErrorText;
    }

    /**
     * Singleton created by init. getInstance reads it without the lock, and init checks it again
     * under the class lock before creating it.
     */
    public static FinesHelper instance;
    /**
     * Observable list of all documents being checked, in display order. Cars come first and
     * drivers after them; addCar and insertList insert before the first driver. It is changed in
     * place by several threads and republished with postValue.
     */
    public ObservableFinesList finesData = new ObservableFinesList();
    public Context context;
    /**
     * Copied once from MyApplication.isUseServer in the constructor. When false, loadCachedFines
     * skips the cache and syncFirstPending only proceeds on a refresh.
     */
    public boolean useServer;

    /**
     * Wall-clock and time-since-boot values of the last reloadAll, set together by
     * updateTimestamps.
     */
    public long lastUpdateMillis;
    public long lastUpdateElapsed = 0;
    /**
     * GIS ids of fines taken out by removeGisIds. parseResponse drops an id from here again when
     * the server returns that fine.
     */
    public List expiredGisIds = new ArrayList();

    /**
     * Строит текст ошибки
     */
    public static String getErrorText(Context mContext, int errorCode, JsonMap root) {
        String errorText;
        // Codes up to 500 use the server's "error_text", or the generic string when it is empty;
        // larger codes get the formatted string with the code. Unlike reportGisError, nothing is
        // reported. parseResponse uses it when the status is not "ok".
        if (errorCode <= 500) {
            errorText = root.optString("error_text", "");
            if (StringUtils.isEmpty(errorText)) {
                errorText = mContext.getString(R.string.my_fines_gis_error);
            }
        } else {
            errorText = mContext.getString(R.string.my_fines_gis_error_params, errorCode);
        }
        return errorText;
    }

    /**
     * Type "1" marks a driver's licence document and "2" a car document throughout this class.
     */
    public static boolean isDriver(DocInfoAdv item) {
        return "1".equals(item.getType());
    }

    /**
     * A description counts as default when it is empty or begins with the my_fines_def_desc_fines
     * string.
     */
    public static boolean isDefaultDescription(Context context, MyFineInfo mf) {
        return StringUtils.isEmpty(mf.getArticleDescription()) ||
                (mf.getArticleDescription().startsWith(context.getString(R.string.my_fines_def_desc_fines)));
    }

    /**
     * Non-GIBDD fines count as incomplete when the fine date is invalid, the article title is
     * empty or the description is default; GIBDD fines never do.
     */
    public static boolean isIncomplete(Context context, MyFineInfo mf) {
        return !mf.isGibdd() && (
                !mf.isFineDateValid() || StringUtils.isEmpty(mf.getArticleTitle()) || isDefaultDescription(context, mf));
    }

    /**
     * Same rule for non-GIBDD fines, but it checks location and decree date instead of fine date
     * and title.
     */
    public static boolean isMissingDetails(Context context, MyFineInfo mf) {
        return !mf.isGibdd() && (StringUtils.isEmpty(mf.getLocation()) || StringUtils.isEmpty(mf.getDecreeDate(context)) || isDefaultDescription(context, mf));
    }

    /**
     * Only code 1 is fatal. parseResponse combines it with hasBlockingError to decide whether the
     * cached fines are replaced on error.
     */
    public static boolean isFatalCode(int errorCode) {
        return errorCode == 1;
    }

    /**
     * Blocking means a fatal code on an item whose retry time, set from "last_gis_update", is
     * positive.
     */
    public static boolean hasBlockingError(int errorCode, DocInfoFinesList item) {
        return isFatalCode(errorCode) && item.getRetryTime() > 0;
    }

    /**
     * True when ts is already in the past or more than one day ahead. E.g. ts = now + INTERVAL_DAY
     * + 1 is invalid, ts = now + 1 is valid, and ts = now is valid.
     */
    public static boolean isTimestampInvalid(long ts) {
        long now = System.currentTimeMillis();
        return now > ts || ts - now > AlarmManager.INTERVAL_DAY;
    }

    /**
     * Просрочена ли дата ОСАГО
     */
    public static boolean isOsagoDatePassed(String osagoDate) {
        // Compares now with the instant parse returns for a dd.MM.yyyy string. reloadAll wraps the
        // call in a catch, so if parsing throws, the show flag is left unchanged.
        DateFormatter df = DateFormats.forPattern("dd.MM.yyyy");
        return System.currentTimeMillis() > df.parse(osagoDate).getMillis();
    }

    /**
     * Saves the OSAGO end date of the car document (its STS number) on the server, as OsagoHelper
     * does for a policy ("save-insurance-end-date"). Runs the request on the calling thread. A
     * server error is reported with its code, an HTTP failure or empty body as -11, a thrown
     * error as -10.
     */
    public static void sendOsagoDate(Context context, int index, String sts, String date, String shortId, String source) {
        try {
            // execute() blocks for the whole request, so callers should run this off the main
            // thread.
            retrofit2.Response<ServerAnswer> response =
                    OsagoRetrofit.saveInsuranceEndDate2(context, sts, date, shortId).execute();
            ServerAnswer answer = response.body();
            if (!response.isSuccessful() || answer == null) {
                sendOsagoError(context, -11, context.getString(R.string.NetworkMistakeTitle), source);
            } else if (ImageUtils.isSuccessStatus(answer.getStatus())) {
                ArticleStorage.logOsagoSubscribeSuccess(source);
            } else {
                sendOsagoError(context, answer.getError_code(), answer.getError_text(), source);
            }
        } catch (Throwable e) {
            sendOsagoError(context, -10, context.getString(R.string.NetworkMistakeTitleNetFull), source);
        }
    }

    /**
     * Reports that the OSAGO date from source could not be saved; an empty message is reported
     * as the common "unknown" text.
     */
    public static void sendOsagoError(Context context, int code, String message, String source) {
        ArticleStorage.logOsagoSubscribeError(source, code,
                StringUtils.isEmpty(message) ? context.getString(R.string.Common_Unknown) : message);
    }

    /**
     * Runs on the thread started by syncList. It asks whether the server is available and lets
     * SupportCallback continue with this item, either polling for fines or finishing the update
     * without them.
     */
    private void fetchFromServer(final DocInfoFinesList item, final boolean refresh) {
        SupportRetrofit.checkServerAvailability(context, item, refresh,
                new SupportCallback(this, item));
    }

    /**
     * Background worker for one document. Drivers are queried by number; cars are queried with car
     * id, region and index. Both pass the async id left by an earlier "wait" answer.
     */
    private void requestFines(boolean refresh, DocInfoFinesList item, String token) {
        try {
            String response;
            if ("1".equals(item.getType())) {
                response = RphApi.requestFinesByNumber(context, token, false, item.getAsyncId());
            } else {
                response = RphApi.requestFines(context, token, item.getCarId(), item.getRegionId(), false, item.getIndex(), item.getAsyncId(), false);
            }
            // parseResponse returns false when the server asked to wait. That turns refresh off,
            // so this call does not move on to the next document while this one still awaits its
            // repeat.
            boolean syncComplete = parseResponse(context, item, response, refresh);

            if (refresh) {
                refresh = syncComplete;
            }
        } catch (HttpHelper.RequestException r) {
            item.setStatus(3);
            item.setCheckMessage(context.getString(r.getMessageStringId(), r.getMessageParameter()));
            finesData.postValue(finesData.getValue());
            recalculateTotals(item);
        }
        // Only a refresh chains to the next pending document, and when the server is not in use a
        // failed item ends the chain. syncFirstPending(true) starts the next check on its own
        // thread, so sharing is done only when it reports that nothing is pending.
        if (refresh && (useServer || item.getStatus() != 3)) {
            boolean hasMoreToSync = syncFirstPending(true);
            if (!hasMoreToSync) {
                shareWithRadarApp();
            }
        } else {
            shareWithRadarApp();
        }
    }

    /**
     * Counts and sums only fines flagged as GIS, builds a document label and reports it with
     * ArticleStorage.reportDocumentVerified. E.g. GIS fines of 500 and 1500 plus one other fine
     * give count 2 and sum 2000.
     */
    public static void recalculateTotals(DocInfoFinesList item) {
        List<MyFineInfo> myFines = item.getFines();
        int articlesCount = 0;
        double amountSum = 0;
        if (myFines != null && myFines.size() > 0) {
            for (MyFineInfo mf : myFines) {
                if (mf.isGis()) {
                    articlesCount++;
                    amountSum += mf.getFullAmountDigit();
                }
            }
        }
        // An empty or unknown type reports an empty section name and an empty number. Type "2"
        // joins number, car id and region; type "1" uses the number alone.
        String docNumber = "";
        String sectionName = "";
        if (!StringUtils.isEmpty(item.getType())) {
            if ("2".equals(item.getType())) {
                docNumber = ArticleStorage.joinThreeWords(item.getNumber(), item.getCarId(), item.getRegionId());
                sectionName = "СТС";
            } else if ("1".equals(item.getType())) {
                docNumber = item.getNumber();
                sectionName = "ВУ";
            }
        }

        // Stores DateUtils.getElapsedSeconds of the start time, which pollAsync and markUpdated
        // take from SystemClock.elapsedRealtime. The stored value is then the last value reported.
        item.setTotalAmount(DateUtils.getElapsedSeconds(item.getStartTime()));

        ArticleStorage.reportDocumentVerified(sectionName, docNumber, articlesCount, amountSum, item.getTotalAmount());
    }

    /**
     * Static bridge SupportCallback uses to reach onServerReachable on the helper instance.
     */
    public static void handleSuccess(FinesHelper finesHelper, DocInfoFinesList item, SharedPreferences prefs, boolean refresh) {
        finesHelper.onServerReachable(item, prefs, refresh);
    }

    /**
     * Remembers how many fines were last broadcast and when; shareWithRadarApp compares against
     * these before sending again.
     */
    public static void saveShareStats(Context context, ActivitySendData.SendSummary summary) {
        SharedPreferences prefs = PreferencesProvider.getPreferences(context);
        prefs.edit().putInt("share_fines_count", summary.fineCount).putLong("share_fines_timestamp", System.currentTimeMillis()).apply();
    }

    /**
     * Static bridge SupportCallback uses to reach markUpdated.
     */
    public static void finishUpdate(FinesHelper finesHelper, DocInfoFinesList item, boolean refresh) {
        finesHelper.markUpdated(item, refresh);
    }

    /**
     * Records the server as available with an empty error text, then starts the fines request for
     * the item.
     */
    public final void onServerReachable(DocInfoFinesList item, SharedPreferences prefs, boolean refresh) {
        saveServerAvailability(prefs, true, "");
        pollAsync(item, refresh);
    }

    /**
     * Uses commit(), which writes before returning, unlike the apply() in saveShareStats.
     */
    public static void saveServerAvailability(SharedPreferences prefs, boolean available, String errorMsg) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("server_is_available", available);
        edit.putLong("server_available_last_check_time", System.currentTimeMillis());
        edit.putString("server_available_error_text", errorMsg);
        edit.commit();
    }

    /**
     * Broadcasts the fine count and its timestamp in seconds to one package. It sends only when
     * that package's version code is at least 2129820, sending is enabled in SharingDataStore, and
     * either more than 86400000 ms (24 h) passed since the last send or the count changed. E.g. 10
     * fines sent an hour ago and 10 now: nothing is sent; 11 now: sent at once.
     */
    public final void shareWithRadarApp() {
        if (BrowserLauncher.getVersionCode(context, "com.smartdriver.antiradar") >= 2129820) {
            SharingDataStore storage = new SharingDataStore(context);
            if (storage.isSendFinesToSd()) {
                Intent intent = new Intent("app.ray.FINES_UPDATE");
                intent.setPackage("com.smartdriver.antiradar");
                ActivitySendData.SendSummary summary = ActivitySendData.getSummary(context);
                SharedPreferences prefs = PreferencesProvider.getPreferences(context);
                if ((Math.abs(System.currentTimeMillis() - prefs.getLong("share_fines_timestamp", 0)) > 86400000L || summary.fineCount != prefs.getInt("share_fines_count", 0))) {
                    intent.putExtra("FinesCount", summary.fineCount);
                    intent.putExtra("FinesTimestamp", (summary.timestamp / 1000));
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiving app
                    // even if it has not run since install or a force-stop.
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // Stats are saved before sending, so the next call compares against this send.
                    saveShareStats(context, summary);
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Synchronized on the class so concurrent first calls build only one helper. Construction at
     * once runs reloadAll.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new FinesHelper(context);
        }
    }

    /**
     * Возвращает объект из поля instance, создавая его при необходимости
     */
    public static FinesHelper getInstance(Context context) {
        // The unlocked null check skips the lock once the helper exists; init repeats the check
        // under the lock.
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    /**
     * Если у документа имя по умолчанию, возвращается номер ВУ или госномер авто.
     */
    public static String getDisplayName(Context context, DocInfoAdv item, boolean addDealerInfo) {
        if (item != null) {
            String res = item.getName();
            // For drivers, a default name is replaced by the licence number. With addDealerInfo,
            // that number is wrapped in the licence-info string, and an empty result falls back to
            // the default driver name.
            if (isDriver(item)) {
                boolean isEmptyName = false;
                if (PluralUtils.isDefaultDriverName(context, res)) {
                    res = item.getNumber();
                    isEmptyName = true;
                }
                if (StringUtils.isEmpty(res)) {
                    res = context.getString(R.string.my_fines_driver_default_name_start);
                } else if (addDealerInfo && isEmptyName) {
                    res = context.getString(R.string.my_fines_driver_license_info, res);
                }
            } else {
                // For cars, a default name becomes car id and region joined by a space and
                // trimmed, e.g. "A123BC 77". If both are empty the document number is used,
                // wrapped in the STS-info string when addDealerInfo is set. If that is empty too,
                // the default car name is used.
                if (PluralUtils.isDefaultCarName(context, res)) {
                    res = (item.getCarId() + " " + item.getRegionId()).trim();
                    if (StringUtils.isEmpty(res)) {
                        res = item.getNumber();
                        if (!StringUtils.isEmpty(res) && addDealerInfo) {
                            res = context.getString(R.string.my_fines_sts_info, res);
                        }
                    }
                    if (StringUtils.isEmpty(res)) {
                        res = context.getString(R.string.my_fines_car_default_name_start);
                    }
                }
            }
            return res;
        }
        return "";
    }

    /**
     * Scans for an entry with the same type and document number. An exact index match wins and
     * ends the loop; otherwise the last same-number entry is returned. Returns null when nothing
     * matches or the list has no value.
     */
    public final DocInfoFinesList findMatchingList(String type, DocInfoAdv item) {
        DocInfoFinesList newValue = null;
        ArrayList<DocInfoFinesList> val = finesData.getValue();
        if (val != null) {
            for (DocInfoFinesList i : val) {
                if (type.equals(i.getType()) && item.getNumber().equals(i.getNumber())) {
                    if (item.getIndex() == i.getIndex()) {
                        newValue = i;
                        break;
                    } else {
                        newValue = i;
                    }
                }
            }
        }
        return newValue;
    }

    /**
     * Works only when the server is in use. It fills the list with cached fines, links each fine
     * back to the list, stores the cache expiry for this driver or car index through
     * setPaidAmount, and sets status 2 so findPendingList skips it. Without a cache the list stays
     * as constructed.
     */
    public final void loadCachedFines(DocInfoAdv advItem, DocInfoFinesList list) {
        if (useServer) {
            ArrayList<MyFineInfo> cached = CacheUserData.getCachedFinesForDoc(context, advItem);
            if (cached != null) {
                list.setFines(cached);
                for (MyFineInfo fineInfo : cached) {
                    fineInfo.setDocInfo(list);
                }
                int index = list.getIndex();
                long expires;
                if (isDriver(list)) {
                    expires = CacheUserData.getDriverCacheExpiry(context, index);
                } else {
                    expires = CacheUserData.getCarCacheExpiry(context, index);
                }
                list.setPaidAmount(expires);
                list.setStatus(2);
            }
        }
    }

    /**
     * Returns the position of the first driver entry, or -1. Cars are inserted at that position so
     * they stay ahead of drivers.
     */
    public final int indexOfDriver(ArrayList<DocInfoFinesList> val) {
        for (int i = 0; i < val.size(); i++) {
            if ("1".equals(val.get(i).getType())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Возвращает первый документ из холдера, который требуется обновить
     */
    public final DocInfoFinesList findPendingList() {
        List<DocInfoFinesList> lists = finesData.getValue();
        if (lists != null) {
            for (DocInfoFinesList item : lists) {
                // Status 0 is the only status treated as needing an update. Order follows
                // finesData, so cars are checked before drivers.
                if (item.getStatus() == 0) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Collects type "2" entries into a new raw list. The result is empty when finesData or its
     * value is null.
     */
    public ArrayList getCarLists() {
        ArrayList list = new ArrayList();
        ArrayList holder = finesData == null ? null : finesData.getValue();
        if (holder != null) {
            for (DocInfoFinesList item : finesData.getValue()) {
                if ("2".equals(item.getType())) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * Перечитывание списка авто и списка ВУ.
     * Создаёт и заполняет список документов для проверки.
     */
    public final void reloadAll() {
        // Rebuilds finesData from scratch. Each stored car gets its OSAGO flag updated and a type
        // "2" list; each stored driver gets a type "1" list with no car id or OSAGO data. Both are
        // filled from cache. setValue replaces the list in one step, unlike the postValue calls
        // elsewhere, and then the first pending document is synced.
        updateTimestamps();

        ArrayList<DocInfoFinesList> tmp = new ArrayList<>();
        ArrayList<DocInfoAdv> items = (ArrayList) MyFinesUserData.loadCars(context);
        for (DocInfoAdv advItem : items) {
            // проверяем дату ОСАГО
            String osagoDate = advItem.getOsagoDate();
            // Checked only while the show flag is off. Once the date has passed, the flag is set
            // both in memory and in storage, so later reloads skip the parse.
            if (!StringUtils.isEmpty(osagoDate) && !advItem.isOsagoShow()) {
                try {
                    if (isOsagoDatePassed(osagoDate)) {
                        advItem.setOsagoShow(true);
                        MyFinesUserData.setOsagoShow(context, advItem.getIndex(), true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }


            DocInfoFinesList list = new DocInfoFinesList("2",
                    advItem.getNumber(), advItem.getName(), advItem.getCarId(), advItem.getRegionId(), advItem.isOsagoShow(), advItem.getOsagoDate(), advItem.getIndex());
            loadCachedFines(advItem, list);
            tmp.add(list);
        }

        List<DocInfoAdv> drivers = (List) MyFinesUserData.loadDrivers(context);
        for (DocInfoAdv d : drivers) {
            DocInfoFinesList list = new DocInfoFinesList("1",
                    d.getNumber(), d.getName(), "", "", false, d.getIndex());
            loadCachedFines(d, list);
            tmp.add(list);
        }
        finesData.setValue(tmp);
        // With refresh false, this does nothing unless the server is in use.
        syncFirstPending(false);
    }

    public ObservableFinesList getFinesHolder() {
        return finesData;
    }

    /**
     * Rejects an empty type, an empty document number, or index -1, which findList also treats as
     * no match.
     */
    public final boolean isValidAdv(DocInfoAdv item, String type) {
        if (StringUtils.isEmpty(type) || StringUtils.isEmpty(item.getNumber()) || item.getIndex() == -1) {
            return false;
        }
        return true;
    }

    /**
     * useServer must be set before reloadAll, because loadCachedFines and syncFirstPending read
     * it. invertMap is assigned afterwards, so it holds its initializer value true while reloadAll
     * runs.
     */
    public FinesHelper(Context context) {
        this.context = context;
        useServer = MyApplication.isUseServer();
        reloadAll();
        invertMap = MapsProvider.isInvertMap(context);
    }

    /**
     * Парсит ответ; возвращает false, если нужен повторный запрос.
     * Обновляет структуру в памяти, кэширует результат и обновляет виджет.
     */
    public final boolean parseResponse(Context context, DocInfoFinesList list, String body, boolean refresh) {
        ArrayList<MyFineInfo> fines = new ArrayList<>();
        String errorText = null;
        int errorCode = 0;
        boolean errorIsFatal = false;
        // An empty body skips parsing, so errorText stays null and no fines are collected.
        if (!StringUtils.isEmpty(body)) {
            try {
                JsonMap root = new JsonMap(body);
                String status = root.getString("status");
                if ("ok".equals(status)) {
                    int asyncId = root.optInt("async_id", -1);
                    int wait = root.optInt("wait", -1);
                    // An async id or a wait value means the server is still collecting. The
                    // attempt is counted; if isMayRepeat allows, the async id and a delay of wait
                    // seconds are stored (negative treated as 0, e.g. wait 5 gives 5000 ms),
                    // status becomes 1, and false tells the caller to stop. When repeats are used
                    // up, the result becomes error -17.
                    if (asyncId != -1 || wait != -1) {
                        // нужно выполнить ещё один запрос после задержки
                        list.addCountCheck();
                        if (list.isMayRepeat()) {
                            if (asyncId != -1) {
                                list.setAsyncId(asyncId);
                            }
                            if (wait < 0) {
                                wait = 0;
                            }
                            list.setTimeoutMs(wait * 1000);
                            list.setExpireTime(0);
                            list.setStatus(1);
                            list.setAsyncCheck(false);
                            finesData.postValue(finesData.getValue());
                            return false;
                        } else {
                            errorText = context.getString(R.string.CommonServerErrorFormat, -17);
                            errorCode = -17;
                        }
                    }
                    if (errorText == null) {
                        // count says how many entries of "fines" to read. A non-zero
                        // gis_error_code is reported, but the fines are still parsed.
                        int count = root.getInt("count");
                        errorCode = root.optInt("gis_error_code");
                        if (errorCode != 0) {
                            errorText = reportGisError(context, errorCode, root);
                            errorIsFatal = isFatalCode(errorCode);
                        }

                        // gis_expire_time is in seconds. Missing or 0 gives the default 300000 ms
                        // (5 minutes); e.g. 120 gives now + 120000 ms, kept through setPaidAmount.
                        long expirationTime = root.optLong("gis_expire_time", 0) * 1000;
                        if (expirationTime == 0) {
                            expirationTime = 300000L;
                        }
                        list.setPaidAmount(System.currentTimeMillis() + expirationTime);
                        list.setRetryTime(root.optLong("last_gis_update", 0));

                        if (count > 0) {
                            JsonArrayWrapper finesArray = root.getJSONArray("fines");
                            JsonMap statuses = root.optJSONObject("statuses");
                            for (int i = 0; i < count; i++) {
                                JsonMap fineObject = finesArray.getJsonMap(i);
                                MyFineInfo mf = new MyFineInfo(fineObject, statuses, root.optString("payer", ""));
                                mf.setDocInfo(list);
                                String gisId = mf.getGisId();
                                fines.add(mf);
                                // A fine the server returns again is no longer treated as removed,
                                // so its id leaves expiredGisIds.
                                if (isExpiredGisId(gisId)) {
                                    expiredGisIds.remove(gisId);
                                }
                            }
                        }
                        recalculateTotals(list);
                    }
                } else {
                    // Any status other than "ok" reads error_code (0 if missing) and builds the
                    // text through getErrorText.
                    errorCode = root.optInt("error_code", 0);
                    errorText = getErrorText(context, errorCode, root);
                }
            } catch (JSONException e) {
                // Any JSONException raised while reading the body becomes error -14 with the
                // bad-format text.
                errorText = context.getString(R.string.bad_json_format);
                errorCode = -14;
            }
        }
        // useCache is false only for code 1 on a non-refresh check of an item with a positive
        // retry time. In that case the old fines are replaced by whatever was parsed and the error
        // is set as well. Other errors keep the old fines and only record the error. Without an
        // error, the new fines replace the old ones, status becomes 2 and the list is cached.
        boolean useCache = !errorIsFatal || refresh || !hasBlockingError(errorCode, list);
        if (StringUtils.isEmpty(errorText) || !useCache) {
            if (list.getFines() != null) {
                list.getFines().clear();
            }
            list.setFines(fines);
            list.setStatus(2);
            CacheUserData.saveFinesList(context, list);
            if (!useCache) {
                setError(list, errorCode, errorText);
            }

        } else {
            setError(list, errorCode, errorText);
        }
        // Either way the repeat state is reset (expire time cleared, timeout -1), the list is
        // republished and widgets are refreshed. true tells requestFines that this document is
        // finished.
        list.clearExpireTime();
        list.setTimeoutMs(-1);
        finesData.postValue(finesData.getValue());
        FinesWidget.Companion.updateAllWidgets(context);
        return true;
    }

    /**
     * Assigned from MapsProvider at the end of the constructor; the initializer value applies
     * until then.
     */
    public boolean invertMap = true;

    /**
     * Starts a check for one document. beginCheck runs on the caller's thread first. A list that
     * already has an async id goes straight to pollAsync; otherwise a new thread first asks
     * whether the server is available.
     */
    public void syncList(DocInfoFinesList list, boolean refresh) {
        list.beginCheck();
        if (list.isWithAsyncId()) {
            pollAsync(list, refresh);
        } else {
            new Thread(() -> fetchFromServer(list, refresh)).start();
        }
    }

    /**
     * Both clocks are taken: wall time for display and comparison, and time since boot, which
     * clock changes do not affect.
     */
    public final void updateTimestamps() {
        lastUpdateMillis = System.currentTimeMillis();
        lastUpdateElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * Status 3 is the error state that syncNext stops at and syncAllPending retries.
     */
    public final void setError(DocInfoFinesList list, int errorCode, String errorText) {
        list.setCheckResult(errorCode);
        list.setCheckMessage(errorText);
        list.setStatus(3);
    }

    /**
     * Reached through SupportCallback.onServerDown. On a refresh, the next pending document is
     * started first. This one then gets a fresh start time and status 4, is republished, and has
     * its totals recomputed.
     */
    public final void markUpdated(DocInfoFinesList list, boolean refresh) {
        if (refresh) {
            syncFirstPending(false);
        }
        list.setStartTime(SystemClock.elapsedRealtime());
        list.setStatus(4);
        finesData.postValue(finesData.getValue());
        recalculateTotals(list);
    }

    /**
     * Told when the multi-check screen has been opened from the new-road sheet; reported like the
     * other multi-check openings.
     */
    public void onMultiCheckOpened() {
        common.Analytics.logMultiCheckOpened("Новая дорога");
    }

    /**
     * Calls clearCheck on every document and starts nothing, unlike syncAllPending.
     */
    public void cancelChecks() {
        ArrayList<DocInfoFinesList> docs = finesData.getValue();
        if (docs != null) {
            for (DocInfoFinesList check : docs) {
                check.clearCheck();
            }
        }
    }

    /**
     * Walks the documents, skipping those flagged isSkipped, and syncs the first other one. If
     * that one is in error (status 3), or has an async id while allowAsync is false, nothing
     * starts. E.g. [skipped, error, pending] starts nothing.
     */
    public void syncNext(boolean allowAsync) {
        ArrayList<DocInfoFinesList> docs = finesData.getValue();
        if (docs != null) {
            DocInfoFinesList target = null;
            for (DocInfoFinesList check : docs) {
                if (check.isSkipped()) {
                    continue;
                }
                // первый документ с ошибкой или с асинхронным запросом не перезапускается
                if (check.getStatus() == 3 || !allowAsync && check.isWithAsyncId()) {
                    return;
                }
                target = check;
                break;
            }
            if (target != null) {
                syncList(target, true);
            }
        }
    }

    /**
     * Снимает флаг отмены для документов с ошибкой или не загруженных и запускает проверку первого из них
     */
    public void syncAllPending() {
        ArrayList<DocInfoFinesList> docs = finesData.getValue();
        if (docs != null) {
            DocInfoFinesList target = null;
            for (DocInfoFinesList check : docs) {
                if (check.getStatus() == 3 ||
                        check.getStatus() == 0) {
                    // Every document with status 0 or 3 is cleared, but only the first of them is
                    // started here, with refresh true.
                    check.clearCheck();
                    if (target == null) {
                        target = check;
                    }
                }
            }
            if (target != null) {
                syncList(target, true);
            }
        }
    }

    /**
     * Returns whether a check was started. When the server is not in use, only a refresh proceeds.
     * The started check gets refresh true, so it keeps chaining through requestFines.
     */
    public final boolean syncFirstPending(boolean refresh) {
        if (!useServer && !refresh) {
            return false;
        }
        DocInfoFinesList list = findPendingList();
        if (list != null) {
            syncList(list, true);
            return true;
        }
        return false;
    }

    /**
     * Only resets the matching document with clearCheck; starting a check is left to the caller.
     */
    public void refreshList(String type, int id) {
        final DocInfoFinesList item = findList(type, id);
        if (item != null) {
            item.clearCheck();
        }
    }

    /**
     * Empties each document's fines in memory and clears its car/driver cache by index and its
     * server cache by number. It then republishes and syncs the first pending document, even when
     * the server is not in use.
     */
    public void clearAll() {
        ArrayList<DocInfoFinesList> docs = finesData.getValue();
        if (docs != null) {
            for (DocInfoFinesList d : docs) {
                d.getFines().clear();
                d.clearCheck();
                boolean isDriver = isDriver(d);
                CacheUserData.clearCarAndDriverCache(context, d.getIndex(), isDriver);
                CacheUserData.clearServerCache(context, d.getNumber(), isDriver);
            }
        }
        finesData.postValue(finesData.getValue());
        syncFirstPending(true);
    }

    /**
     * False when the set is null or the id is empty, so such fines are never treated as removed.
     */
    public final boolean isExpiredGisId(String gisId) {
        return expiredGisIds != null && !StringUtils.isEmpty(gisId) && expiredGisIds.contains(gisId);
    }

    /**
     * The new car's index is the stored car count. E.g. with 3 saved cars it becomes 3, and a
     * default name becomes the numbered default for 4. It is saved through MyFinesUserData and
     * placed before the first driver. Nothing is added and 0 is returned when finesData has no
     * value.
     */
    public int addCar(DocInfoFinesList newItem, boolean doSave) {
        ArrayList<DocInfoFinesList> docs = finesData.getValue();
        int result = 0;
        if (docs != null) {
            int driverIndex = indexOfDriver(docs);
            result = MyFinesUserData.getCarsCount(context);
            String advName = newItem.getName();
            if (PluralUtils.isDefaultCarName(context, advName)) {
                advName = context.getString(R.string.my_fines_car_default_name, result + 1);
            }
            String dealerName = newItem.getCarDriverName();
            if (StringUtils.isEmpty(dealerName)) {
                dealerName = "";
            }
            newItem.setIndex(result);
            newItem.setName(advName);
            DocInfoAdv newDoc = new DocInfoAdv("2",
                    newItem.getNumber(), advName, newItem.getCarId(), newItem.getRegionId(),
                    dealerName, true, newItem.getOsagoAddDate(), newItem.getOsagoDate(), result);
            MyFinesUserData.saveCar(context, newDoc, doSave);

            if (driverIndex != -1) {
                docs.add(driverIndex, newItem);
            } else {
                docs.add(newItem);
            }
        }
        return result;
    }

    public int addItem(DocInfoFinesList newItem, boolean doSave) {
        finesData.postValue(finesData.getValue());
        ArrayList<DocInfoFinesList> docs = finesData.getValue();
        int result = 0;
        if (docs != null) {
            // Drivers take the stored driver count as index and a numbered default name, are
            // saved, and are appended at the end; cars go through addCar. With the server in use,
            // the new document is checked at once with refresh false, so the check does not chain
            // on to other documents.
            if ("1".equals(newItem.getType())) {
                result = MyFinesUserData.getDriversCount(context);
                String newDriver = context.getString(R.string.my_fines_driver_default_name, MyFinesUserData.getDriversCount(context) + 1);
                newItem.setIndex(result);
                newItem.setName(newDriver);
                MyFinesUserData.saveDriver(context, DocInfoAdv.createDriver(newItem.getNumber(), newDriver, result));
                docs.add(newItem);
                if (useServer) {
                    syncList(newItem, false);
                }
            } else if ("2".equals(newItem.getType())) {
                result = addCar(newItem, doSave);
                if (useServer) {
                    syncList(newItem, false);
                }
            }
        }
        return result;
    }

    /**
     * Places the document before the first driver like addCar, but keeps its own index and name.
     * It saves the document and does not republish the list.
     */
    public void insertList(DocInfoFinesList list) {
        ArrayList<DocInfoFinesList> val = finesData.getValue();
        int driverIndex = indexOfDriver(val);
        if (driverIndex != -1) {
            val.add(driverIndex, list);
        } else {
            val.add(list);
        }
        MyFinesUserData.saveCar(context, list, true);
    }

    /**
     * Renames the list and passes the name on to each fine's document. A fine without a document
     * is relinked to this list, and one report goes to CrashReporter2 after the loop.
     */
    public final void renameList(String newName, DocInfoFinesList item) {
        item.setName(newName);
        if (item.getFines() != null) {
            boolean reportError = false;
            for (MyFineInfo mf : (List<MyFineInfo>) item.getFines()) {
                if (mf.getDocInfo() == null) {
                    reportError = true;
                    mf.setDocInfo(item);
                } else {
                    mf.getDocInfo().setName(newName);
                }
            }
            if (reportError) {
                CrashReporter2.getInstance().report(new Exception("При изменении имени документа произошла ошибка"));
            }
        }
        finesData.postValue(finesData.getValue());
    }

    /**
     * Запускает в фоне запрос штрафов по номеру документа
     */
    public void pollAsync(DocInfoFinesList item, boolean refresh) {
        item.setAsyncCheck(true);
        // The start time is reset only for a fresh request. A repeat with an async id keeps the
        // original start, so the elapsed time in recalculateTotals covers all attempts.
        if (item.getAsyncId() == -1) {
            item.setStartTime(SystemClock.elapsedRealtime());
        }
        final String token = item.getNumber();
        // A document with an empty number is left with the async flag set and no request made.
        if (!StringUtils.isEmpty(token)) {
            new Thread(() -> requestFines(refresh, item, token)).start();
        }
    }

    /**
     * Applies edits of a stored document to the list with the same type and index. A changed
     * number triggers a new non-refresh check. For cars, a changed car id or region with the same
     * number is also copied into each fine's document, with null values becoming empty strings.
     */
    public void updateFromAdv(DocInfoAdv val) {
        ArrayList<DocInfoFinesList> items = finesData.getValue();
        if (items != null) {
            if (val.getIndex() != -1 && !StringUtils.isEmpty(val.getNumber())) {
                if ("1".equals(val.getType())) {
                    for (DocInfoFinesList i : items) {
                        if (val.getIndex() == i.getIndex() && "1".equals(i.getType())) {
                            String newNumber = val.getNumber();
                            if (!newNumber.equals(i.getNumber())) {
                                i.setNumber(newNumber);
                                syncList(i, false);
                            }
                            i.setName(val.getName());
                            finesData.postValue(finesData.getValue());
                            break;
                        }
                    }
                } else if ("2".equals(val.getType())) {
                    for (DocInfoFinesList i : items) {
                        if (val.getIndex() == i.getIndex() && "2".equals(i.getType())) {
                            String newNumber = val.getNumber();
                            String newCarId = val.getCarId();
                            if (newCarId == null) {
                                newCarId = "";
                            }
                            String newRegion = val.getRegionId();
                            if (newRegion == null) {
                                newRegion = "";
                            }
                            if (!newNumber.equals(i.getNumber())) {
                                i.setNumber(newNumber);
                                syncList(i, false);
                            } else {
                                if (!newRegion.equals(i.getRegionId()) || !newCarId.equals(i.getCarId())) {
                                    List<MyFineInfo> fines = i.getFines();

                                    if (fines != null && items.size() > 0) {
                                        for (MyFineInfo mf : fines) {
                                            if (mf.getDocInfo() != null) {
                                                mf.getDocInfo().setCarId(newCarId);
                                                mf.getDocInfo().setRegionId(newRegion);
                                            }
                                        }
                                    }
                                }
                            }
                            i.setName(val.getName());
                            i.setCarId(newCarId);
                            i.setRegionId(newRegion);
                            i.setDriverName(val.getCarDriverName());
                            finesData.postValue(finesData.getValue());
                            break;
                        }
                    }
                }
            }
        }
    }

    public void onAdvChanged(DocInfoAdv item) {
        // Only renames: a valid document with a non-empty name has that name pushed to the
        // matching list of type "1" or "2"; other types are ignored.
        if (isValidAdv(item, item.getType()) && !StringUtils.isEmpty(item.getName())) {
            switch (item.getType()) {
                case "1":
                    applyAdvName("1", item);
                    break;
                case "2":
                    applyAdvName("2", item);
                    break;
            }
        }
    }

    /**
     * Обновляет дату ОСАГО у найденного документа.
     */
    public void updateOsagoDate(DocInfoAdv item, boolean updateShowFlag) {
        String type = item.getType();
        // Needs either a non-empty date or a request to update the show flag. The date is
        // overwritten only when non-empty, so an empty date with updateShowFlag changes only the
        // flag.
        if (isValidAdv(item, type) && (!StringUtils.isEmpty(item.getOsagoDate()) || updateShowFlag)) {
            DocInfoAdv newValue = findMatchingList(type, item);
            if (newValue != null) {
                if (updateShowFlag) {
                    newValue.setOsagoShow(item.isOsagoShow());
                }
                if (!StringUtils.isEmpty(item.getOsagoDate())) {
                    newValue.setOsagoDate(item.getOsagoDate());
                }
                finesData.postValue(finesData.getValue());
            }
        }
    }

    /**
     * Удаляет выбранные штрафы, если они совпадают.
     */
    public void removeGisIds(final List gisIds) {
        // Runs on its own thread. Each fine whose GIS id equals one of the given non-empty ids is
        // removed through the iterator, and its id is added to expiredGisIds. Each changed
        // document is cached again, and widgets are refreshed once at the end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (gisIds != null && gisIds.size() > 0) {
                    List<DocInfoFinesList> items = finesData.getValue();
                    if (items != null) {
                        for (DocInfoFinesList val : items) {
                            boolean needSave = false;
                            ArrayList<MyFineInfo> fines = val.getFines();
                            if (fines != null) {
                                Iterator<MyFineInfo> it = val.getFines().iterator();
                                while (it.hasNext()) {
                                    MyFineInfo fine = it.next();
                                    for (String currentId : (List<String>) gisIds) {
                                        if (StringUtils.isEmpty(currentId)) {
                                            continue;
                                        }
                                        // удаляем штраф из списка и сохраняем обновлённый кэш
                                        String gisId = fine.getGisId();
                                        if (currentId.equals(gisId)) {
                                            if (expiredGisIds != null && !StringUtils.isEmpty(currentId) &&
                                                    !expiredGisIds.contains(currentId)) {
                                                expiredGisIds.add(currentId);
                                            }
                                            it.remove();
                                            needSave = true;
                                            // break moves on to the next fine, because the
                                            // iterator must not remove the current one a second
                                            // time.
                                            break;
                                        }
                                    }
                                }
                            }
                            if (needSave) {
                                CacheUserData.saveFinesList(context, val);
                            }
                        }
                        FinesWidget.Companion.updateAllWidgets(context);
                    }
                }
            }
        }).start();
    }

    /**
     * Counts documents of the given type, e.g. "2" for cars or "1" for drivers.
     */
    public int countType(String type) {
        int count = 0;
        ArrayList<DocInfoFinesList> items = finesData.getValue();
        for (DocInfoFinesList val : items) {
            if (type.equals(val.getType())) {
                count++;
            }
        }
        return count;
    }

    public final void applyAdvName(String type, DocInfoAdv i) {
        // Renames the list that findMatchingList picks, preferring the same index.
        DocInfoFinesList list = findMatchingList(type, i);
        if (list != null) {
            renameList(i.getName(), list);
        }
    }

    /**
     * Возвращает объект из holder по типу и индексу
     */
    public DocInfoFinesList findList(String type, int index) {
        // An index of -1 never matches, and a missing holder or value gives null.
        if (finesData == null || finesData.getValue() == null || index == -1) {
            return null;
        }

        ArrayList<DocInfoFinesList> values = finesData.getValue();
        for (DocInfoFinesList i : values) {
            if (type.equals(i.getType()) && index == i.getIndex()) {
                return i;
            }
        }
        return null;
    }

    /**
     * Removes by position in finesData, not by document index; positions at or past the end are
     * ignored.
     */
    public void removeItem(int itemIndex) {
        if (finesData.getValue() != null &&
                finesData.getValue().size() > itemIndex) {
            finesData.getValue().remove(itemIndex);
            finesData.postValue(finesData.getValue());
        }
    }
}
