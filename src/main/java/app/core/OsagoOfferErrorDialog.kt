/*
 * A bottom-sheet dialog that shows an error message passed in its arguments, falling back to a
 * default string, with a close button that dismisses it. show builds the argument bundle and adds
 * the fragment under TAG.
 */
package app.core

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import org.fenromex.R
import org.fenromex.ui.dialogs.BottomSheetDialogBase

class BottomDialogOsagoOfferMistake : BottomSheetDialogBase() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_fragmet_offer_mistake, null)

        var mistake: String? = arguments?.getString(ARG_KEY)
        // A missing argument yields null here, which is replaced by the default message when
        // StringUtils.isEmpty reports it.
        if (StringUtils.isEmpty(mistake)) {
            mistake = getString(R.string.OsagoResultDefaultMistake)
        }
        view.findViewById<TextView>(R.id.tvError).text = mistake

        view.findViewById<View>(R.id.btnClose).setOnClickListener { dismissDialog(this, it) }
        return view
    }

    companion object {
        val TAG = "BottomDialogOsagoOfferMistake"
        val ARG_KEY = "offer_error"
        private fun dismissDialog(fragment: BottomDialogOsagoOfferMistake, v: View) {
            val dialog: Dialog? = fragment.dialog
            if (dialog != null) {
                dialog.dismiss()
            }
        }

        fun show(activity: AppCompatActivity?, mistake: String?) {
            // Skips showing when there is no activity, it is finishing, or a fragment tagged TAG
            // is already present, so a second call while one is shown adds nothing.
            if (activity != null && !activity.isFinishing && activity.supportFragmentManager.findFragmentByTag(TAG) == null) {
                val dialog = BottomDialogOsagoOfferMistake()
                val bundle = Bundle()
                bundle.putString(ARG_KEY, mistake)
                dialog.arguments = bundle
                dialog.show(activity.supportFragmentManager, TAG)
            }
        }
    }
}
