/*
 * Shows a landing dialog whose buttons open help in the browser or close the dialog. When exactly
 * one car is saved, part of its description becomes a tappable link that opens the fines request
 * screen for that car. The help button and the link both queue the dialog cancel on the main
 * looper. Any dismissal can then ask MainActivity for notification permission.
 */
package app.core

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.activity.MainActivity
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import androidx.fragment.app.DialogFragment as BaseDialog
import org.fenromex.utils.push.GcmListenerService

class LandingDialog : BaseDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = View.inflate(context, R.layout.dialog_app_landing, null)
        rootView.findViewById<View>(R.id.btnMoreInfo).setOnClickListener {
            BrowserActivity.openInnHelp(activity)
            // The cancel is queued on the main looper rather than run inline, so it runs only
            // after this click handler and the browser launch return.
            Handler(Looper.getMainLooper()).post {
                dialog?.cancel()
            }
        }
        rootView.findViewById<View>(R.id.btnCloseLanding).setOnClickListener {
            dialog?.cancel()
        }
        val tvLandingDesc = rootView.findViewById<View>(R.id.tvLandingDesc) as TextView
        val landingDescTxt = getString(R.string.InnLandingDesc)
        // The format string wraps the short text, so the full text contains it as a substring that
        // indexOf below can find as the link range.
        val landingDescTxtFull = getString(R.string.InnLandingDescFormat, landingDescTxt)
        val cars = MyFinesUserData.loadCars(context)
        // Only exactly one saved car gets the link; with zero or several cars the description
        // stays plain text.
        if (cars.size == 1) {
            val ss = SpannableString(landingDescTxtFull)

            // Tapping the highlighted part opens the fines request for the only saved car
            val clickableSpan: ClickableSpan = object : ClickableSpan() {

                override fun onClick(view: View) {
                    // The request opens from the landing with document change enabled, and its
                    // focused field is the index of that single car, read after casting it to
                    // DocInfoAdv.
                    ActivityFinesRequestAuto.start(requireActivity(),
                            ExtraAutoFinesRequest(from = "Лендинг ИНН", changeDoc = true,
                                    fromLanding = true, fieldFocus = (cars[0] as org.fenromex.data.items.doc_info.DocInfoAdv).index))
                    Handler(Looper.getMainLooper()).post {
                        dialog?.cancel()
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    context?.let {
                        // Link text is drawn white only while the fragment has a context;
                        // otherwise the colour set by super stays.
                        ds.color = ContextColors.getColor(it, android.R.color.white)
                    }
                }

            }
            val startIndexOfLink = landingDescTxtFull.indexOf(landingDescTxt)
            // If the short text is not found, no span is set and the text shows without a link;
            // the range is end-exclusive, so a start of 10 with a length of 5 covers characters 10
            // through 14.
            if (startIndexOfLink != -1) ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + landingDescTxt.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvLandingDesc.text = ss
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
            tvLandingDesc.movementMethod = LinkMovementMethod.getInstance()
        } else {
            tvLandingDesc.text = landingDescTxtFull
        }

        return rootView
    }

    override fun onDismiss(dialog: DialogInterface) {
        // A cancelled dialog is also dismissed, so both buttons lead here; on Android 13 or later,
        // inside MainActivity, this asks for notification permission.
        super.onDismiss(dialog)
        if (activity is MainActivity && GcmListenerService.isAndroid13OrLater()) {
            (activity as MainActivity).requestNotificationsPermission()
        }
    }

    companion object {

        /**
         * Returns false for every activity, so this check never allows the landing to show.
         */
        fun canShowLanding(activity: FragmentActivity): Boolean {
            return false
        }

    }
}
