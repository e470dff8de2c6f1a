/*
 * Runs the STS check in two halves: the request and the reading of its answer run on the calling
 * thread, and the outcome is handed to the form's UI thread through runOnUiThread. There the check
 * dialog is closed first, then either the error is shown on the form or the car is added and its
 * list started.
 */
package common;

import android.content.Context;

import org.fenromex.R;
import org.fenromex.data.extra.ExtraFineCarInfo;
import org.fenromex.data.extra.ExtraFineDocInfo;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;
import org.fenromex.utils.rest.RphApi;
import org.json.JSONObject;

import app.core.FinesHelper;
import app.core.FragmentHelper;
import app.core.StringUtils;
import main.java.org.reactivephone.ui.MyFinesAddCarActivity;

/**
 * The older add-car form's check, run on its own thread: asks the fines server about the entered
 * STS. When the server answers, the car is saved through FinesHelper (as the current car form
 * saves a new car) and its fines list opens; the form closes when it is shown again
 * (closeOnResume). A server error or a failed connection is shown on the form.
 */
public class FinesCheckTask implements Runnable {

    private final MyFinesAddCarActivity activity;
    private final String stsNumber;

    public FinesCheckTask(MyFinesAddCarActivity activity, String stsNumber) {
        this.activity = activity;
        this.stsNumber = stsNumber;
    }

    @Override
    public void run() {
        final Context context = activity.getApplicationContext();
        String error;
        try {
            // requestFines gives the answer as text, parsed here; a status other than "ok" takes
            // the server's error_text, or CommonServerError when that is absent.
            JSONObject answer = new JSONObject(RphApi.requestFines(context, stsNumber, "", "", false, 0, -1, false));
            error = "ok".equals(answer.optString("status")) ? null
                    : answer.optString("error_text", context.getString(R.string.CommonServerError));
        } catch (Exception e) {
            error = context.getString(NumberParser.isNetworkAvailable(context)
                    ? R.string.CommonServerError : R.string.CommonServerNetError);
        }
        // A final copy, because error is assigned in several branches and the inner Runnable can
        // only capture a final local.
        final String errorText = error;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing happens, not even saving the car, if the form closed while the request
                // ran.
                if (activity.isFinishing()) {
                    return;
                }
                activity.dismissCheckDialog();
                if (errorText != null) {
                    FragmentHelper.showMessageDialog(activity, R.string.dialog_warning_title, errorText, null);
                    return;
                }
                String name = EditTextUtils.getText(activity.nameInput);
                if (StringUtils.isEmpty(name)) {
                    name = activity.getString(R.string.my_fines_car_default_name, 1);
                }
                int carIndex = FinesHelper.getInstance(context)
                        .addItem(new DocInfoFinesList("2", stsNumber, name, "", "", true), true);
                activity.closeOnResume = true;
                activity.startActivity(MyFinesCarListActivity2.Launcher.createIntent(activity,
                        new ExtraFineCarInfo(carIndex, "", "", stsNumber, true, -1, null), new ExtraFineDocInfo()));
            }
        });
    }
}
