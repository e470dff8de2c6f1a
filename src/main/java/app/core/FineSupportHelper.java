/*
 * Builds the context parameters for support requests about fines, taxes and payments, and opens
 * the chat or knowledge-base screen with them through ActivityUseDesc.ActivityLauncher. Params
 * maps are keyed by the Long ids declared below and are filled by the build and fill methods from
 * fine lists, document data and installed-app checks. computeNotPaidTags later reads those same
 * keys back to derive tag strings, which showFineDetails appends to its support tags. Several show
 * methods write the fine JSON and decree id into the params map the caller passes, and some open a
 * static web page instead when SharingDataStore reports an old device.
 */
package app.core;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import common.StringHelper;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.ActivityUseDesc;
import org.fenromex.ui.activity.BrowserActivity;
import org.fenromex.utils.db.Inn;
import org.fenromex.utils.rest.RphApi;

public abstract class FineSupportHelper {

    /**
     * Keys of the params maps handed to the support screens, each mapping to a string value.
     * computeNotPaidTags decides by whether the details, payment and fine-list keys are present,
     * so a builder that writes a key even with an empty or null value changes its outcome.
     */
    public static final Long ARG_FINE_SUPPORT_DETAILS_MAP = 19372L;
    public static final Long ARG_FINE_SUPPORT_PAYMENT_MAP = 19373L;
    public static final Long ARG_FINE_SUPPORT_FINE_LIST_MAP = 19215L;
    public static final Long ARG_FINE_SUPPORT_FINE_SUPPORT_MAP = 19378L;
    public static final Long ARG_FINE_SUPPORT_DECREE_ID = 19214L;
    public static final Long ARG_FINE_SUPPORT_FINE_JSON = 19380L;
    public static final Long ARG_FINE_SUPPORT_INFO = 19383L;
    public static final Long ARG_FINE_SUPPORT_PAYMENT_HISTORY = 19385L;
    public static final Long ARG_FINE_SUPPORT_QUESTION = 19386L;
    public static final Long ARG_FINE_SUPPORT_RECEIPT = 19387L;

    /**
     * Holds the comma-joined names of installed apps found by the first pass of
     * reportOtherFineApps.
     */
    public static final Long ARG_FINE_SUPPORT_OTHER_APPS = 19209L;


    public static final Long ARG_FINE_SUPPORT_FINE_ID = 19371L;
    /**
     * Support fields of the document a fine was found by: the order number (a fine found by its
     * order), the car as "sts,plate,region" and the driver's licence. Their ids follow the ones
     * above; the app's own fields, not set by the support desk.
     */
    public static final Long ORDER_KEY = 19390L;
    /**
     * Same Long value as ORDER_KEY, so both names address one entry of a params map.
     */
    public static final Long ORDER_NUMBER = ORDER_KEY;
    public static final Long CAR_KEY = 19391L;
    public static final Long DRIVER_KEY = 19392L;
    public static final Long ARG_FINE_SUPPORT_FINE_TITLE = 19375L;
    public static final Long ARG_FINE_SUPPORT_COUNT = 19370L;


    public static boolean isFlagSet = false;



    /**
     * Passes decreeID both as the screen title and as its only support tag, with attachment as the
     * second tree id and no params.
     */
    public static void showAttachment(Activity activity, String decreeID, Long attachment) {
        String[] support = new String[] {decreeID};
        ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                activity,
                10235L,
                attachment,
                decreeID,
                support,
                null
        );
    }

    /**
     * Fixed single tag; decreeID goes under the question key, and isEmail only picks the title.
     */
    public static void showSaveDialog(Activity activity, String decreeID, boolean isEmail) {
        String[] support = new String[] {"Страхование"};
        HashMap<Long, String> params = new HashMap<>();
        params.put(ARG_FINE_SUPPORT_QUESTION, decreeID);
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                isEmail ? "Отправка на почту полиса" : "Полис",
                support,
                params
        );
    }

    public static void openExpiredFinesSupport(Activity activity){
        // The URL template keeps a %s slot and is handed to RphApi.formatUrl together with the
        // application context.
        BrowserActivity.Companion.openSite(activity,
                RphApi.formatUrl(activity.getApplicationContext(), "https://%s/static/support_expired_fines.html"));
    }




    /**
     * Runs collectInstalledApps twice over a fixed table of package name to display name. The
     * first result goes under ARG_FINE_SUPPORT_OTHER_APPS and into fineJson, and the second goes
     * under key 19379L only. A JSONException comes from the fineJson write in the first pass.
     */
    public static void reportOtherFineApps(Context context, HashMap<Long, String> params, JsonMap fineJson) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        map.put("ru.rostel", "Госуслуги");
        map.put("ru.sberbankmobile", "Сбербанк онлайн");
        map.put("com.idamob.tinkoff.android", "Тинькоф");
        map.put("ru.mw", "QIWI Кошелек");
        map.put("ru.rosfines.android", "Росштрафы");
        map.put("ru.tcsbank.mcp", "Тинькоф штрафы");
        map.put("ru.gibdd_pay.app", "Синие штрафы");
        map.put("ru.yandex.fines", "Яндекс штрафы");
        map.put("ru.shtrafyonline", "Зеленые штрафы");
        map.put("shtrafy.onlinegibdd", "Онлайн ГИБДД");
        map.put("ru.gibdd.shtrafy", "Черные Василь");
        map.put("org.policefines.finesNotCommercial", "Василь в кружочке");
        collectInstalledApps(context, map, ARG_FINE_SUPPORT_OTHER_APPS, params, fineJson);
        // The map was cleared above, so only these packages are checked in the second pass
        map.put("com.smartdriver.antiradar", "Smart Driver");
        map.put("com.smartdriver.antiradar.pro", "Smart Driver Pro");

        collectInstalledApps(context, map, 19379L, params, fineJson);
    }

    // Joins the names of the installed packages from the map into params under argName and clears the map
    public static void collectInstalledApps(Context context, HashMap<String, String> map, Long argName, HashMap<Long, String> params, JsonMap fineJson) throws JSONException {
        StringBuilder sb = new StringBuilder();
        int i = 0;

        // Iteration follows HashMap order, not the order of the puts, so the joined names have no
        // fixed order.
        for (String s : map.keySet())
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed;
                // the empty catch skips that name, so only installed apps are joined.
                context.getPackageManager().getPackageInfo(s, 0);
                // i counts the names appended so far, so a separator goes only between names: with
                // two of three packages installed, the result is "A, B".
                if (i > 0)
                    sb.append(", ");
                sb.append(map.get(s));
                i++;
            } catch (PackageManager.NameNotFoundException e) {
            }

        String result = sb.toString();
        // Clearing happens whether or not anything was found, which empties the caller's map for
        // its next pass.
        map.clear();
        // With nothing installed, no key is written at all, rather than an empty string.
        if (!StringHelper.isEmpty(result)) {
            params.put(argName, result);

            // Only this key is mirrored into fineJson under other_fines_applications.
            if (argName.equals(ARG_FINE_SUPPORT_OTHER_APPS)){
                fineJson.put("other_fines_applications", result);
            }
        }
    }

    public static HashMap<Long, String> buildFineParams(String decreeID, ArrayList<MyFineInfo> fineList, String fine_type, String fine_id, String fine_amount, String paymentInfo) {
        HashMap<Long, String> params = new HashMap<>();
        // The decree id is stored under the fine-id key and skipped when empty.
        if (!StringHelper.isEmpty(decreeID))
            params.put(ARG_FINE_SUPPORT_FINE_ID, decreeID);
        if (fineList != null)
            params.put(ARG_FINE_SUPPORT_COUNT, String.valueOf(fineList.size()));

        // Written unconditionally; string concatenation turns a null part into the text null, so
        // ("car", null, "500") gives "car,null,500".
        params.put(ARG_FINE_SUPPORT_DETAILS_MAP, fine_type + "," + fine_id + "," + fine_amount);
        // putFineDetailsKey writes the same key with the same value.
        putFineDetailsKey(params, fine_type, fine_id, fine_amount);

        if (!StringHelper.isEmpty(paymentInfo))
            params.put(ARG_FINE_SUPPORT_PAYMENT_MAP, paymentInfo);
        // The count and the serialized list are added only for a non-null list; an empty list
        // still adds count 0.
        if (fineList != null) {
            params.put(ARG_FINE_SUPPORT_FINE_LIST_MAP, serializeFines(fineList));
        }
        return params;
    }

    /**
     * Support params of a car's fines list: the error shown (if any), the fines, the car (as
     * "sts,plate,region") and the licence checked with it.
     */
    public static HashMap<Long, String> fillMyFinesCarMetadata(String error, ArrayList<MyFineInfo> fineList, String plate, String region, String sts, String driverLicense) {
        HashMap<Long, String> params = buildDocumentParams(error, fineList);
        // Always written; a null part becomes the text null in the joined value.
        params.put(CAR_KEY, sts + "," + plate + "," + region);
        if (!StringHelper.isEmpty(driverLicense))
            params.put(DRIVER_KEY, driverLicense);
        return params;
    }

    /**
     * Support params of a driver's fines list: the error shown (if any: number, else
     * connectionError), the fines and the licence.
     */
    public static HashMap<Long, String> fillMyFinesDriverMetadata(String number, String connectionError, ArrayList<MyFineInfo> fineList, String driverLicense) {
        // A non-empty number wins; otherwise connectionError becomes the question, and if both are
        // empty no question key is written.
        HashMap<Long, String> params = buildDocumentParams(StringHelper.isEmpty(number) ? connectionError : number, fineList);
        // Always present, with null mapped to an empty string.
        params.put(DRIVER_KEY, driverLicense == null ? "" : driverLicense);
        return params;
    }

    /**
     * Shared by both fill methods: the error text goes under the question key, and the count plus
     * the serialized list are added only when a list is given.
     */
    private static HashMap<Long, String> buildDocumentParams(String error, ArrayList<MyFineInfo> fineList) {
        HashMap<Long, String> params = new HashMap<>();
        if (!StringHelper.isEmpty(error))
            params.put(ARG_FINE_SUPPORT_QUESTION, error);
        if (fineList != null) {
            params.put(ARG_FINE_SUPPORT_COUNT, String.valueOf(fineList.size()));
            params.put(ARG_FINE_SUPPORT_FINE_LIST_MAP, serializeFines(fineList));
        }
        return params;
    }

    public static HashMap<Long, String> buildPaymentParams(String fineId, String fineTitle, ArrayList<MyFineInfo> fineList, String paymentInfo) {
        HashMap<Long, String> params = new HashMap<>();

        if (!StringHelper.isEmpty(fineTitle))
            params.put(ARG_FINE_SUPPORT_FINE_TITLE, fineTitle);

        if (!StringHelper.isEmpty(fineId))
            params.put(ARG_FINE_SUPPORT_FINE_ID, fineId);
        if (fineList != null) {
            params.put(ARG_FINE_SUPPORT_COUNT, String.valueOf(fineList.size()));
            params.put(ARG_FINE_SUPPORT_FINE_LIST_MAP, serializeFines(fineList));
        }
        // Written even when paymentInfo is null or empty; computeNotPaidTags checks only that this
        // key exists, so these params always count as carrying payment info.
        params.put(ARG_FINE_SUPPORT_PAYMENT_MAP, paymentInfo);

        return params;
    }

    public static HashMap<Long, String> buildTaxParams(String taxId, ArrayList<MyFineInfo> taxList, ArrayList<Inn> localInns) {
        HashMap<Long, String> params = new HashMap<>();
        if (!StringHelper.isEmpty(taxId))
            params.put(ARG_FINE_SUPPORT_FINE_ID, taxId);
        if (taxList != null)
            params.put(ARG_FINE_SUPPORT_COUNT, String.valueOf(taxList.size()));
        if (taxList != null) {
            params.put(ARG_FINE_SUPPORT_FINE_LIST_MAP, serializeFines(taxList));
        }
        // The INN number is stored under key 20840L only when exactly one local INN exists;
        // computeNotPaidTags treats the mere presence of that key as a tax and overrides its other
        // tags.
        if (localInns != null && localInns.size() == 1) {
            params.put(20840L, localInns.get(0).number);
        }
        return params;
    }

    public static String serializeFines(ArrayList<MyFineInfo> fineList) {
        // The exclusion strategy drops every field declared in MyFineInfo except the ten
        // whitelisted names. Fields declared in other classes, including superclasses of
        // MyFineInfo and nested objects, are kept.
        GsonBuilder builder = new GsonBuilder().setExclusionStrategies(
                new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes s) {
                        return s.getDeclaringClass() == MyFineInfo.class && !s.getName().equals("isGis")
                                && !s.getName().equals("isGibdd") && !s.getName().equals("amount") && !s.getName().equals("articleDescription")
                                && !s.getName().equals("decreeID") && !s.getName().equals("decreeDate") && !s.getName().equals("division")
                                && !s.getName().equals("gisId") && !s.getName().equals("articleTitle") && !s.getName().equals("photos");
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        // No whole class is skipped, so only the field filter above trims the
                        // output.
                        return false;
                    }
                });
        // Any failure in building the Gson, serializing or encoding leaves the empty string, which
        // callers store as the list value and computeNotPaidTags treats like no list.
        String fineListSerialized = "";
        try {
            Gson finesListGson = builder.create();
            fineListSerialized = PluralUtils.encode(finesListGson.toJson(fineList));
        } catch (Exception ex) {
        }

        return fineListSerialized;
    }

    // Derives the "fine_type" and "notPaidTag" support tags from the collected params
    public static HashMap computeNotPaidTags(HashMap<Long, String> params, MyFineInfo fineInfo) {
        // Both tags start empty and stay empty when no rule below fires; for example, params
        // holding only a fine id give two empty strings.
        String fine_type = "";
        String notPaidTag = "";

        // A missing list and an empty list, including a failed serializeFines, both skip all
        // parsing below.
        String fineList = params.containsKey(ARG_FINE_SUPPORT_FINE_LIST_MAP) ? params.get(ARG_FINE_SUPPORT_FINE_LIST_MAP) : "";
        if(!StringHelper.isEmpty(fineList)) {
            try{
                // Decided by key presence: details only gives "авто"; payment only gives
                // "водитель" plus notPaidTag "не оплачен в гис гмп"; both give "авто или
                // водитель"; neither leaves fine_type empty.
                if (params.containsKey(ARG_FINE_SUPPORT_DETAILS_MAP))
                    fine_type = "авто";
                if (params.containsKey(ARG_FINE_SUPPORT_PAYMENT_MAP)) {
                    if (fine_type.equals("")) {
                        notPaidTag = "не оплачен в гис гмп";
                        fine_type = "водитель";
                    } else {
                        fine_type = "авто или водитель";
                    }
                }

                // The driver-only case skips the per-fine lookup, so its notPaidTag from above is
                // final unless key 20840L overrides it.
                if (!fine_type.equals("водитель")) {
                    // A null fineInfo throws here inside the try and is swallowed by the catch
                    // below.
                    String decreeID = fineInfo.getDecreeID();
                    if (!StringHelper.isEmpty((String) decreeID)) {
                        // The list text is parsed as an object with a "fines" array; a parse error
                        // ends the block through the catch, keeping the tags set so far.
                        JsonArrayWrapper fineArray = new JsonMap(fineList).getJSONArray("fines");
                        JsonMap finesJson = null;
                        // Linear scan; the first entry whose "order" equals the fine's decree id
                        // is used, and later duplicates are ignored.
                        for (int i = 0; i < fineArray.length(); ++i) {
                            JsonMap finesJsonTemp = fineArray.getMap(i);
                            if (finesJsonTemp.has("order")) {
                                String order = finesJsonTemp.getString("order");
                                if (order != null && order.equals(decreeID)) {
                                    finesJson = finesJsonTemp;
                                    break;
                                }
                            }
                        }

                        // No matching entry leaves notPaidTag unchanged. Each flag counts only
                        // when its value is the string "1".
                        if (finesJson != null) {
                            if (finesJson.has("gis_gmp") && finesJson.getString("gis_gmp").equals("1"))
                                notPaidTag = "не оплачен в гис гмп";
                            // Combines with the tag set just above: gis_gmp "1" and gibdd "1" give
                            // "не оплачен в гибдд и гис гмп", while gibdd alone gives "не оплачен
                            // в гибдд".
                            if (finesJson.has("gibdd") && finesJson.getString("gibdd").equals("1"))
                                notPaidTag = notPaidTag.equals("") ? "не оплачен в гибдд" : "не оплачен в гибдд и гис гмп";
                        }
                    }
                }
            } catch (Exception ex){}
        }
        // Runs outside the try and last, so a tax key replaces both tags whatever the fine list
        // said.
        if(params.containsKey(20840L)) {
            notPaidTag = "не оплачен в гис гмп";
            fine_type = "налог";
        }

        // A raw map whose two entries are always String values, which showFineDetails reads back
        // with casts.
        HashMap results = new HashMap<>();
        results.put("fine_type", fine_type);
        results.put("notPaidTag", notPaidTag);
        return results;
    }

    /**
     * Produces the same comma-joined value that buildFineParams writes, replacing any earlier
     * entry.
     */
    public static void putFineDetailsKey(HashMap<Long, String> params, String fine_type, String fine_id, String fine_amount){
        params.put(ARG_FINE_SUPPORT_DETAILS_MAP, fine_type + "," + fine_id + "," + fine_amount);
    }

    public static String toLowerOrDefault(String value){
        // Null or empty becomes the default phrase; the result is lowercased with the default
        // locale, so "Оплата" becomes "оплата".
        value = StringHelper.isEmpty(value) ? "другой вопрос" : value;
        return value.toLowerCase();
    }

    /**
     * This and the next three launchers open the chat with a fixed title, one fixed tag and no
     * params.
     */
    public static void showAddInnSupport(Activity activity) {
        String[] support = new String[] {"поддержка из добавления ИНН"};
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                "Добавление ИНН",
                support,
                null
        );
    }
    public static void showDocumentsInputSupport(Activity activity) {
        String[] support = new String[] {"поддержка из ввода документов"};
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                "Ввод ВУ и СТС",
                support,
                null
        );
    }

    public static void showAssessmentSupport(Activity activity) {
        String[] support = new String[] {"Поддержка из диалога оценки"};
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                "Диалог оценки",
                support,
                null
        );

    }
    public static void showSupportMessage(Activity activity) {
        String[] support = new String[] {"Сообщение поддержки"};
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                "Сообщение поддержки",
                support,
                null
        );
    }

    public static void showFineWhatForSupport(Activity activity,
                                              MyFineInfo paidInfo,
                                              HashMap<Long, String> params){
        String[] support = new String[] {"за что штраф"};
        // Serializes the whole fine with a plain Gson, unlike the whitelisted serializeFines, and
        // writes it and the decree id into the caller's map, which must not be null.
        String fineJson = new Gson().toJson(paidInfo);
        params.put(ARG_FINE_SUPPORT_FINE_JSON, fineJson);
        params.put(ARG_FINE_SUPPORT_DECREE_ID, paidInfo.getDecreeID());

        ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                activity,
                10006L,
                42462L,
                "Детали штрафа",
                support,
                params
        );
    }

    public static void showTaxListSupport(Activity activity, HashMap<Long, String> params){
        String[] support = new String[] {"поддержка из списка налогов"};
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                "Список налогов",
                support,
                params
        );
    }

    public static void showDebtListSupport(Activity activity,
                                           HashMap<Long, String> params){
        // On an old device the static expired-fines page opens instead, and params are not used.
        if(new SharingDataStore(activity.getApplicationContext()).isOldDevice()){
            openExpiredFinesSupport(activity);
            return;
        }

        String[] support = new String[] {"поддержка по задолженности более 10 т.р."};
        ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                activity,
                10227L,
                42555L,
                "Список штрафов",
                support,
                params
        );
    }

    public static void showOverdueFineSupport(Activity activity,
                                              MyFineInfo paidInfo,
                                              HashMap<Long, String> params){
        String[] support = new String[] {"поддержка по просроченному штрафу"};
        String fineJson = new Gson().toJson(paidInfo);
        params.put(ARG_FINE_SUPPORT_FINE_JSON, fineJson);
        params.put(ARG_FINE_SUPPORT_DECREE_ID, paidInfo.getDecreeID());

        // The fine JSON and decree id are already in the caller's params when this check sends old
        // devices to the static page.
        if(new SharingDataStore(activity.getApplicationContext()).isOldDevice()){
            openExpiredFinesSupport(activity);
            return;
        }
        ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                activity,
                10235L,
                42468L,
                "Детали штрафа",
                support,
                params
        );
    }

    public static void showFineDiscountSupport(Activity activity,
                                               MyFineInfo paidInfo,
                                               HashMap<Long, String> params){
        // Here the check comes first, so on an old device the caller's params stay untouched and a
        // discount page opens.
        if(new SharingDataStore(activity.getApplicationContext()).isOldDevice()){
            BrowserActivity.Companion.openSite(activity,
                    RphApi.formatUrl(activity.getApplicationContext(), "https://%s/static/support_fine_discount.html"));
            return;
        }

        String[] support = new String[] {"поддержка по скидке"};
        String fineJson = new Gson().toJson(paidInfo);
        params.put(ARG_FINE_SUPPORT_FINE_JSON, fineJson);
        params.put(ARG_FINE_SUPPORT_DECREE_ID, paidInfo.getDecreeID());

        ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                activity,
                10235L,
                42477L,
                "Детали штрафа",
                support,
                params
        );
    }

    public static void showFineDetails(Activity activity,
                                       MyFineInfo paidInfo,
                                       HashMap<Long, String> params,
                                       long helpTreeIdList,
                                       long helpTreeIdNbp, String stage, boolean isPaidFine, boolean isTax, boolean isPaymentSupport){
        List<String> support = new ArrayList<>();

        // Tag precedence: isTax, then isPaymentSupport, else the stage (lowercased, with a
        // default) followed by the fine tag.
        if(isTax)
            support.add("поддержка по налогу");
        else if(isPaymentSupport) {
            support.add("поддержка по платной дороге");
        } else {
            support.add(toLowerOrDefault(stage));
            support.add("поддержка по штрафу");
        }

        // Runs before the fine JSON and decree id are added, so it sees only what the caller put
        // in params. For example, no flags, a null stage, a details key and a matching fine with
        // gis_gmp "1" give the tags "другой вопрос", "поддержка по штрафу", "не оплачен в гис
        // гмп", "авто".
        HashMap computedParams = computeNotPaidTags(params, paidInfo);
        if(!StringHelper.isEmpty((String) computedParams.get("notPaidTag")))
            support.add((String) computedParams.get("notPaidTag"));
        if(!StringHelper.isEmpty((String) computedParams.get("fine_type")))
            support.add((String) computedParams.get("fine_type"));

        String[] stringArray = new String[support.size()];
        support.toArray(stringArray);


        String fineJson = new Gson().toJson(paidInfo);
        params.put(ARG_FINE_SUPPORT_FINE_JSON, fineJson);
        params.put(ARG_FINE_SUPPORT_DECREE_ID, paidInfo.getDecreeID());

        // isTax wins over isPaidFine; both open the chat and ignore the tree ids, which only the
        // knowledge-base path uses.
        if (isTax)
            ActivityUseDesc.ActivityLauncher.launchChat(
                    activity,
                    "Детали налога",
                    stringArray,
                    params
            );
        else if (isPaidFine)
            ActivityUseDesc.ActivityLauncher.launchChat(
                    activity,
                    "Детали штрафа",
                    stringArray,
                    params
            );
        else
            ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                    activity,
                    helpTreeIdList,
                    helpTreeIdNbp,
                    "Детали штрафа",
                    stringArray,
                    params
            );
    }

    public static void showFineDetailsDefault(Activity activity,
                                              MyFineInfo paidInfo,
                                              HashMap<Long, String> params,
                                              long helpTreeIdNbp, String stage){
        // Fixes the list tree id at 10006 and all flags false, so this always takes the
        // knowledge-base path with stage tags.
        showFineDetails(
                activity,
                paidInfo,
                params,
                10006,
                helpTreeIdNbp, stage, false, false, false);
    }

    public static void showPaymentSupport(Activity activity, String paymentData, String title){
        String[] support = new String[] {"оплата"};
        HashMap<Long, String> params = new HashMap<>();
        // paymentData goes under the receipt key of a fresh map, and the caller chooses the title.
        params.put(FineSupportHelper.ARG_FINE_SUPPORT_RECEIPT, paymentData);
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                title,
                support,
                params
        );
    }

    public static void showSupportFromFinesList(Activity activity,
                                                HashMap<Long, String> params,
                                                String helpPageTitle,
                                                long fineTreeIdFromList,
                                                long fineTreeIdFromNbp,
                                                String stage,
                                                boolean isPaidFinesList){
        // The same two tags serve both screens; the tree ids are used only when the list is not
        // the paid one.
        String[] support = new String[] {"поддержка из списка штрафов", toLowerOrDefault(stage)};

        if(isPaidFinesList){
            ActivityUseDesc.ActivityLauncher.launchChat(
                    activity,
                    helpPageTitle,
                    support,
                    params
            );
        }
        else {
            ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                    activity,
                    fineTreeIdFromList,
                    fineTreeIdFromNbp,
                    helpPageTitle,
                    support,
                    params
            );
        }

    }

    public static void showSupportFromFinesListDefault(Activity activity,
                                                       HashMap<Long, String> params,
                                                       String helpPageTitle,
                                                       long fineTreeIdNbp, String stage){
        // Always the knowledge-base path, with list tree id 10006.
        showSupportFromFinesList(activity,
                params,
                helpPageTitle,
                10006,
                fineTreeIdNbp, stage, false);
    }

    public static void showPaidFineDetails(Activity activity,
                                       MyFineInfo paidInfo,
                                       Long fineTreeIdNbp,
                                       String fineStage, boolean isTax){
        String fineStageString = toLowerOrDefault(fineStage);

        // Tag and title follow paidInfo.isTax(), while the isTax argument alone picks chat or
        // knowledge base; the two are chosen independently.
        String[] support = new String[] { paidInfo.isTax() ? "оплаченная задолженность" : "оплаченный штраф", fineStageString};
        HashMap<Long, String> params = new HashMap<>();
        // The full fine JSON goes under the info key of a fresh map, not the fine-JSON key the
        // other detail screens use.
        params.put(ARG_FINE_SUPPORT_INFO, new Gson().toJson(paidInfo));
        String title = paidInfo.isTax() ? "Детали оплаченной задолженности" : "Детали оплаченного штрафа";
        if (isTax){
            ActivityUseDesc.ActivityLauncher.launchChat(
                    activity,
                    title,
                    support,
                    params
            );
        }else {
            ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                    activity,
                    10235L,
                    fineTreeIdNbp,
                    title,
                    support,
                    params
            );
        }
    }


    public static void showPaymentHistory(Activity activity, Long fineTreeId, String fineStage, boolean isPaidFinesList){
        String fineStageString = toLowerOrDefault(fineStage);
        String[] support = new String[] {"История платежей", fineStageString};

        String paidTitle = "Список оплаченных штрафов";
        // No params are passed either way; the paid list goes to chat, otherwise to the knowledge
        // base with fineTreeId.
        if (isPaidFinesList){
            ActivityUseDesc.ActivityLauncher.launchChat(
                    activity,
                    paidTitle,
                    support,
                    null
            );
        }else{
            ActivityUseDesc.ActivityLauncher.launchKnowledgeBase(
                    activity,
                    10235L,
                    fineTreeId,
                    paidTitle,
                    support,
                    null
            );
        }
    }

    public static void showPaymentHistoryOrder(Activity activity, String orderID){
        String[] support = new String[] {"История платежей"};
        HashMap<Long, String> params = new HashMap<>();
        // orderID goes under the payment-history key of a fresh map.
        params.put(ARG_FINE_SUPPORT_PAYMENT_HISTORY, orderID);
        ActivityUseDesc.ActivityLauncher.launchChat(
                activity,
                "Платежное поручение",
                support,
                params
        );
    }

}
