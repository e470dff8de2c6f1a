/*
 * Turns the OCR reply into input on ActivityFinesRequestAuto. A transport failure shows the server
 * error, a non-2xx code shows CommonServerError, and an unusable body shows the
 * recognition-failure message. After those checks the sts and the plate are handled independently.
 * A missing or invalid sts still lets a valid plate fill the car-number and region fields, and a
 * valid sts is applied even when the plate is rejected. All writes go through the activity's
 * fields and its static helpers.
 */
package org.fenromex.ui.activity.fines

import android.view.View
import app.core.ArticleStorage as AnalyticsHelper
import app.core.PhoneUtils
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.data.items.ocr.StsOcrResult
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Колбэк OCR-запроса. Разбирает [StsOcrResult], заполняет поля формы запроса и
 * транслирует результат (ошибку сервера, неуспех распознавания) обратно в активити.
 */
internal class OcrResponseCallback(
    private val activity: ActivityFinesRequestAuto
) : Callback<StsOcrResult> {

    override fun onFailure(call: Call<StsOcrResult>, t: Throwable) {
        activity.showServerError()
    }

    override fun onResponse(call: Call<StsOcrResult>, response: Response<StsOcrResult>) {
        if (!response.isSuccessful) {
            activity.showErrorMessage(R.string.CommonServerError)
            return
        }

        val result = response.body()
        // The safe call yields a null status for a missing body, so this one condition also covers
        // response.body() returning null.
        if (result?.status == null || result.status != "ok" || result.data == null) {
            activity.showErrorMessage(R.string.my_fines_request_ocr_mistake)
            return
        }

        val data = result.data!!
        // The loading layout is hidden only once the data has passed the checks above.
        activity.loadingOfferLayout.visibility = View.GONE

        val sts = data.stsNumber
        val plate = data.plateNumber

        if (StringUtils.isEmpty(sts)) {
            activity.showErrorMessage(R.string.my_fines_request_ocr_mistake)
        } else {
            val normalizedSts = PhoneUtils.normalize(sts)
            if (PhoneUtils.isValidSts(normalizedSts)) {
                activity.stsNumberField.setText(normalizedSts)
                // Moves the cursor to the end of the filled text; the same is done for the plate
                // fields below.
                activity.stsNumberField.setSelection(activity.stsNumberField.text.length)
                if (activity.stsInputLayout.error != null) {
                    ActivityFinesRequestAuto.clearStsErrorStatic(activity)
                }
                AnalyticsHelper.reportRecognitionSuccess(true)
                // The photo file is deleted only after a valid sts has been accepted.
                activity.deletePhotoFile()
            } else {
                activity.showErrorMessage(R.string.my_fines_request_ocr_mistake_reg_sts)
            }
        }

        if (!StringUtils.isEmpty(plate)) {
            val cleanPlate = plate!!.replace(" ", "")
            // For example, "A123BC77" has length 8 and a digit at index 1, giving series "A123BC"
            // and number "77". Plates of six characters or fewer are skipped silently.
            if (cleanPlate.length > 6 && cleanPlate[1].isDigit()) {
                val series = PhoneUtils.normalize(cleanPlate.substring(0, 6))
                if (PhoneUtils.isValidSeries(series)) {
                    val number = cleanPlate.substring(6)
                    if (PhoneUtils.isValidNumber(number)) {
                        activity.carNumberField.setText(series)
                        activity.carNumberField.setSelection(activity.carNumberField.text.length)
                        activity.regionField.setText(number)
                        activity.regionField.setSelection(activity.regionField.text.length)
                        // The reset runs only when neither field has focus and the activity's
                        // numberFail flag is set.
                        if (!activity.carNumberField.hasFocus() && !activity.regionField.hasFocus() && activity.numberFail) {
                            ActivityFinesRequestAuto.resetCarNumberStatic(activity, 0)
                        }
                        AnalyticsHelper.reportPlateRecognized()
                        // номер, начинающийся с цифры, считается номером мотоцикла
                        if (cleanPlate[0].isDigit()) {
                            ActivityFinesRequestAuto.showCarIcon(activity, R.drawable.ic_motorbike)
                        } else {
                            ActivityFinesRequestAuto.showCarIcon(activity, R.drawable.ic_car_svg)
                        }
                    }
                }
            }
        }
    }
}
