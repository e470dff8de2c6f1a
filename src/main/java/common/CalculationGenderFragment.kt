/*
 * Shows a two-item list dialog from a fragment, so the fragment manager can bring it back after
 * recreation. The card or field number travels in the fragment's arguments and is handed back to
 * the host activity with the chosen label. A host may implement either listener or both.
 */
package common

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import org.fenromex.R

/**
 * Asks for a gender on the older OSAGO calculator's steps and hands the chosen one's shown name to
 * the screen: a driver card's number to a GenderDialog.Listener, a field id to a
 * GenderPickerDialog.Listener.
 */
class CalculationGenderFragment : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The number is read from arguments rather than kept in a field, so it survives
        // recreation; requireArguments throws if the fragment was created without them.
        val number = requireArguments().getInt(ARG_NUMBER)
        val names = arrayOf(getString(R.string.InsureDriverStepMan), getString(R.string.InsureDriverStepWoman))
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.OsagoGenderTitle)
            .setItems(names) { _, which ->
                val host = activity
                // The two checks are independent: a host implementing both listeners gets both
                // calls, and a host with neither gets nothing. The label text is passed, not the
                // index.
                if (host is GenderDialog.Listener) host.setDriverGender(names[which], number)
                if (host is GenderPickerDialog.Listener) host.onGenderSelected(names[which], number)
            }
            .create()
    }

    companion object {
        private const val ARG_NUMBER = "number"
        private const val TAG = "gender"

        @JvmStatic
        fun show(activity: AppCompatActivity, number: Int) {
            // Nothing is shown on a finishing activity.
            if (activity.isFinishing) return
            val fragment = CalculationGenderFragment()
            fragment.arguments = Bundle().apply { putInt(ARG_NUMBER, number) }
            fragment.show(activity.supportFragmentManager, TAG)
        }
    }
}
