/*
 * Shows a bottom sheet with the result of a policy lookup, in one of three forms: not found,
 * partial or found. The companion show() packs the dialog type and an optional description into
 * the fragment arguments. It shows the sheet under a fixed tag. onCreateView reads those arguments
 * back to choose the picture, title, description and what the main button does. In the partial
 * case the button can call back into the host ActivityFindPolicy before it closes the sheet.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.ui.activity.osago.ActivityFindPolicy

class AppPolicyDialog : BottomSheetDialogBase() {
    /**
     * Starts as TYPE_NOT_FOUND, so a dialog created without arguments shows the not-found layout.
     */
    var dialogType = TYPE_NOT_FOUND

    @org.jetbrains.annotations.Nullable
    override fun onCreateView(
        inflater: LayoutInflater,
        @org.jetbrains.annotations.Nullable container: ViewGroup?,
        @org.jetbrains.annotations.Nullable savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.bottom_dialog_appagent_policy, null)
        var descText = ""
        if (arguments != null) {
            // show() always stores this key, so the type comes across as given there, or as
            // TYPE_NOT_FOUND when the caller passed null.
            dialogType = requireArguments().getInt(ARG_TYPE_DIALOG)
            // Stays empty when show() got a blank or null info, because the key is only stored for
            // non-empty text; the empty value then selects a default string below.
            descText = requireArguments().getString(ARG_DESC_TEXT, "")
        }
        val btnSend: Button = rootView.findViewById(R.id.btnSend)
        rootView.findViewById<View>(R.id.btnClose).setOnClickListener {
            dialog?.dismiss() }

        // Only the exact TYPE_NOT_FOUND value takes this branch; TYPE_PONTIAL and any other number
        // get the found-style layout in the else branch.
        if (dialogType == TYPE_NOT_FOUND) {
            val ivPolicy: ImageView = rootView.findViewById(R.id.ivPolicyAppAgent)
            ivPolicy.setImageResource(R.drawable.policy_not_find)
            val tvPolicyTitle: TextView = rootView.findViewById(R.id.tvPolicyTitle)
            tvPolicyTitle.setText(R.string.ActivityFindPolicyNotFoundTitle)
            btnSend.setOnClickListener { dialog?.dismiss() }
            val tvPolicyDesc: TextView = rootView.findViewById(R.id.tvPolicyDesc)
            // A caller-supplied description wins over the stock text; for example an empty
            // descText shows ActivityFindPolicyNotFoundDesc.
            tvPolicyDesc.setText(if (StringUtils.isEmpty(descText)) getString(R.string.ActivityFindPolicyNotFoundDesc) else descText!!)
        } else {
            if (dialogType == TYPE_PONTIAL) {
                btnSend.setOnClickListener {
                    // The submit(true) call is made only when the host is an ActivityFindPolicy;
                    // under any other activity the button just closes the sheet.
                    if (activity is ActivityFindPolicy) (activity as ActivityFindPolicy).submit(
                        true
                    )
                    dialog?.dismiss()
                }
                // Relabels the main button to the postpone text only for the partial answer; other
                // types keep the layout's own label.
                btnSend.setText(R.string.common_postpone)
            } else {
                btnSend.setOnClickListener { dialog?.dismiss() }
            }

            // Найдена
            val tvPolicyDesc: TextView = rootView.findViewById(R.id.tvPolicyDesc)
            tvPolicyDesc.setText(if (StringUtils.isEmpty(descText)) getString(R.string.ActivityFindPolicyFoundDesc) else descText!!)
        }
        return rootView
    }

    companion object {
        const val TYPE_PONTIAL: Int = 102 // Ответ Частичный
        const val TYPE_NOT_FOUND: Int = 101 // Полис не найден.
        private const val ARG_TYPE_DIALOG = "type_dialog"
        private const val ARG_DESC_TEXT = "desc_text"

        fun show(@org.jetbrains.annotations.Nullable activity: AppCompatActivity?, typeDialog: Int?, @org.jetbrains.annotations.Nullable info: String?) {
            if (activity != null && !activity.isFinishing()) {
                // The tag lookup keeps a second call from stacking another copy while one with the
                // same tag is still in the fragment manager.
                if (activity.supportFragmentManager.findFragmentByTag("BottomDialogAgentAppPolicy") == null) {
                    val bundle: Bundle = Bundle()
                    bundle.putInt(
                        ARG_TYPE_DIALOG,
                        typeDialog ?: TYPE_NOT_FOUND
                    )
                    if (!StringUtils.isEmpty(info)) {
                        bundle.putString(ARG_DESC_TEXT, info)
                    }
                    val fgm: AppPolicyDialog = AppPolicyDialog()
                    fgm.setArguments(bundle)
                    fgm.show(activity.supportFragmentManager, "BottomDialogAgentAppPolicy")
                }
            }
        }
    }
}
