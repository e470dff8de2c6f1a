/*
 * Turns a server JSON fines response into MyFineInfo items collected in fines2, for fines screens
 * built on this base. parseFines walks the "fines" array, formats each fine's second-based
 * timestamps in the app's time zone through toCalendar, and keeps or drops each fine by the type
 * of the given document. A subclass sets needsRefresh; the next onResume clears it and recreates
 * the activity. formParams is handed out through FormParamsHolder.
 */
package main.java.org.fenromex.ui;

import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;

import org.fenromex.ui.activity.fines.ActivityFinesAbstract;
import org.fenromex.data.items.doc_info.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.fragments.MyFinesListTabFragment;

import app.core.JsonMap;

import o.FormParamsHolder;
import o.TimeZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractFinesGisActivity extends ActivityFinesAbstract implements FormParamsHolder {
    protected HashMap formParams = new HashMap<>();
    protected ArrayList<MyFineInfo> fines2 = new ArrayList<>();
    protected boolean needsRefresh;

    protected MyFinesListTabFragment finesListFragment;

    /**
     * Zero or a negative finesNumber skips everything. A finesNumber larger than the array makes
     * getJSONObject throw JSONException. The "statuses" object and the "payer" string are shared
     * by every fine of one response.
     */
    protected void parseFines(JSONObject fines, int finesNumber, DocInfoFines docInfo) throws JSONException {
        if (finesNumber > 0) {
            JSONArray finesArray = fines.getJSONArray("fines");
            JSONObject statuses = fines.optJSONObject("statuses");
            for (int i = 0; i < finesNumber; i++) {
                JSONObject fine = finesArray.getJSONObject(i);
                long fineDate1 = fine.optLong("fine_date");
                String fineData = null;
                String fineTime = null;
                // A missing or zero fine_date leaves the date and time null instead of formatting
                // the epoch.
                if (fineDate1 != 0) {
                    Calendar calendar = toCalendar(fineDate1);
                    fineData = DateFormat.format("dd.MM.yyyy", calendar).toString();
                    fineTime = DateFormat.format("kk:mm", calendar).toString();
                }
                long orderDate = fine.optLong("order_date");
                String orderData = null;
                if (orderDate != 0) {
                    Calendar calendar = toCalendar(orderDate);
                    orderData = DateFormat.format("dd.MM.yyyy", calendar).toString();
                }

                // Without docInfo every fine is kept. With document type "2" only fines that
                // report isGis pass. With type "1" every fine is kept directly. Any other type
                // drops the fine.
                if (docInfo == null) {
                    addCarFine(fine, fineData, fineTime, orderData, null, statuses, fines.optString("payer", ""));
                } else {
                    if ("2".equals(docInfo.getType())) {
                        addCarFine(fine, fineData, fineTime, orderData, docInfo, statuses, fines.optString("payer", ""));
                    } else if ("1".equals(docInfo.getType())) {
                        // Same construction as addCarFine, but with no GIS filter.
                        MyFineInfo e = new MyFineInfo(new JsonMap(fine.toString()), statuses == null ? null : new JsonMap(statuses.toString()), fines.optString("payer", ""));
                        e.setDocInfo(docInfo);
                        fines2.add(e);
                    }
                }
            }
        }
    }

    /**
     * Builds the item from string copies of the fine and statuses JSON. Once a docInfo is
     * attached, only fines whose isGis() is true are added to fines2.
     */
    private void addCarFine(JSONObject fine, String fineData, String fineTime, String orderData, DocInfoFines docInfo, JSONObject statuses, String payer) throws JSONException {
        MyFineInfo e = new MyFineInfo(new JsonMap(fine.toString()), statuses == null ? null : new JsonMap(statuses.toString()), payer);
        e.setDocInfo(docInfo);
        if (docInfo == null) {
            fines2.add(e);
        } else {
            if (e.isGis()) {
                fines2.add(e);
            }
        }
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 into milliseconds, e.g. 1700000000
     * becomes 1700000000000. When TimeZoneUtils returns null, the device default zone stays in
     * place.
     */
    protected Calendar toCalendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        SimpleTimeZone tz = TimeZoneUtils.getTimeZone(getApplicationContext());
        if (tz != null)
            calendar.setTimeZone(tz);
        calendar.setTimeInMillis(timestamp * 1000);
        return calendar;
    }

    /** Loads the screen again from its intent (a car stored on the first showing is not added twice). */
    protected void refresh() {
        recreate();
    }

    /** The older base's report of a shown fines list; the current list fragment reports its own opening. */
    protected void onFinesShown(String screenName) {
    }

    protected abstract void showErrorScreen();

    protected abstract void showTechWorksScreen();

    @Override
    public HashMap<String, String> getFormParams() {
        return formParams;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // Cleared before refresh so one request causes one reload.
            needsRefresh = false;
            refresh();
        }
    }
}
