/*
 * Static bridges from the older screens' calls to the current support code. buildFormParams and
 * updateCarNumber shape the parameter map, isFormEnabled decides whether a form is used, and
 * openForm starts ActivitySupportQuestions with the map.
 */
package o;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import app.core.FineSupportHelper;
import app.core.StringUtils;
import common.SupportHelper;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.ActivitySupportQuestions;

/**
 * The support form of the older GIS fines list, on the current support parameters
 * (FineSupportHelper's car metadata) and the current support questions screen.
 */
public final class SupportForms {

    private SupportForms() {
    }

    /** The shown error (the connection/server error first, else the GIS one), the fines and the car. */
    public static HashMap<Long, String> buildFormParams(String driverNumber, int type, String driverName, String gisError,
                                                        String errorText, ArrayList<MyFineInfo> fines, String carNumber,
                                                        String carRegion, String carCertificate, String driverLicense,
                                                        String driverError, String finesJson) {
        // When StringUtils.isEmpty judges errorText empty, gisError is passed on instead; a
        // non-empty errorText always wins.
        String error = StringUtils.isEmpty(errorText) ? gisError : errorText;
        return FineSupportHelper.fillMyFinesCarMetadata(error, fines, carNumber, carRegion, carCertificate, driverLicense);
    }

    /** Old devices get the plain questions list instead of the form. */
    public static boolean isFormEnabled(Context context) {
        return !SupportHelper.isDirectSupport(context);
    }

    public static void openForm(Activity activity, HashMap params, String screenName, String gisIds, MyFineInfo fine) {
        // The map, screen name, GIS ids and fine are handed to the support screen as given.
        ActivitySupportQuestions.Companion.start(activity, 1, screenName, params, null, gisIds, fine);
    }

    /** The car's plate in the parameters, as FineSupportHelper writes it. */
    public static void updateCarNumber(HashMap params, String carNumber, String carRegion, String carCertificate) {
        // The value joins certificate, number and region with commas, in that order whatever the
        // parameter order: C, N and R give "C,N,R".
        params.put(FineSupportHelper.CAR_KEY, carCertificate + "," + carNumber + "," + carRegion);
    }
}
