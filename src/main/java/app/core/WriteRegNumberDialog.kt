/*
 * onCreateDialog builds the two fields in code, stacks them vertically inside an AlertDialog, and
 * on the search button reads and cleans both before handing them to the host activity.
 */
package app.core

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import org.fenromex.R
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity

/**
 * Asks for the car's plate number and region when a fine's photos cannot be found without them;
 * both parts go to [MyFinesDetailsActivity.onCarNumberEntered].
 */
class WriteRegNumberDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val padding = resources.getDimensionPixelSize(R.dimen.Common_Padding_16dp)
        val numberEdit = EditText(context).apply {
            setHint(R.string.WriteRegNumberHint)
            // CAP_CHARACTERS only asks the keyboard for capitals; the text is not upper-cased
            // here, so lowercase input is passed on as typed.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        }
        val regionEdit = EditText(context).apply {
            setHint(R.string.WriteRegNumberRegionHint)
            inputType = InputType.TYPE_CLASS_NUMBER
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, 0)
            addView(numberEdit)
            addView(regionEdit)
        }
        // Both buttons dismiss the dialog after their listener runs; the negative one has no
        // listener, so it only closes, and a host other than MyFinesDetailsActivity receives
        // nothing.
        return AlertDialog.Builder(context)
            .setTitle(R.string.WriteRegNumberTitle)
            .setView(layout)
            .setPositiveButton(R.string.WriteRegNumberSearch) { _, _ ->
                val number = numberEdit.text.toString().trim().replace(" ", "")
                // Spaces are removed from the number everywhere, but the region is only trimmed; "
                // a 123 bc " becomes "a123bc".
                val region = regionEdit.text.toString().trim()
                // Both parts are needed for the photo search; otherwise the dialog just closes.
                if (number.isNotEmpty() && region.isNotEmpty()) {
                    (activity as? MyFinesDetailsActivity)?.onCarNumberEntered(number, region)
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
