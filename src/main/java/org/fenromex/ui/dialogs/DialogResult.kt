/*
 * Shows a centred dialog with an optional image, an optional message and an optional close button,
 * drawn with Compose. The companion show() writes these values into the fragment arguments under
 * string keys. onCreateView wraps a ComposeView whose content reads the arguments back and passes
 * them to DialogResultView. That view leaves out each part whose value is null or blank.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.fragment.app.FragmentActivity
import app.core.BaseDialogFragment
import app.core.FragmentHelper
import app.core.TextStyles
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.DialogMain
import org.fenromex.ui.compose.SecondaryButton

class DialogResult : BaseDialogFragment() {
    /**
     * Takes plain values rather than the Bundle, so the layout rules here don't depend on how the
     * arguments were stored.
     */
    @Composable
    fun DialogResultView(text:String?,imageRes:Int?,buttonText:String?) {

        AppTheme {
            DialogMain(
                modifier = Modifier.width(
                    dimensionResource(
                        R.dimen.DialogDefWidth
                    )
                ),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                imageRes?.let {
                    Image(
                        painterResource(imageRes),
                        "",
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    )

                }
                // A null, empty or whitespace-only text leaves out the message entirely, so
                // nothing takes up the top padding.
                if (!text.isNullOrBlank()) {
                    Text(
                        text, modifier = Modifier
                            .padding(top = dimensionResource(R.dimen.Common_Padding_12dp))
                            .fillMaxWidth(1f),
                        color = colorResource(R.color.my_primary_text_default_material_light),
                        textAlign = TextAlign.Center,
                        style = TextStyles.bodyText(),
                    )
                }
                // With a null or blank buttonText no button is drawn, so the content itself offers
                // no way to close the dialog.
                if(!buttonText.isNullOrBlank())
                SecondaryButton(modifier = Modifier.padding(
                    top = dimensionResource(R.dimen.Common_Padding_16dp)
                ),buttonText!!,R.dimen.Common_Padding_36dp) {
                    dialog?.dismiss()
                }
            }

        }
    }

    override fun onCreateView (inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View? {
        // requireActivity() throws if the fragment is not attached; the activity serves as the
        // context for the ComposeView.
        val owner=requireActivity()
        val view = ComposeView(owner)

        view.setContent {
            val bundle=requireArguments()
            // The image is optional and is only stored when one was given
            DialogResultView(bundle.getString("text",""),
                if (bundle.containsKey("image_res")) bundle.getInt("image_res") else null,
                bundle.getString("button_text"))
        }
        return view
    }

    companion object {
        fun show(activity: FragmentActivity, text: String?,imageRes:Int?=null,buttonText: String?=null) {
            // The dialog is built and shown only when FragmentHelper.canShowDialog returns true
            // for this activity and tag.
            if (FragmentHelper.canShowDialog(activity, "DialogResult")) {
                val object1 = DialogResult()
                val bundle=Bundle()
                bundle.putString("text",text)
                if(imageRes!=null)
                    bundle.putInt("image_res",imageRes)
                // The button text is stored even when null; reading it back gives null, which
                // hides the button.
                bundle.putString("button_text",buttonText)
                object1.arguments=bundle
                object1.show(
                    activity.supportFragmentManager,
                    "DialogResult"
                )
            }
        }

    }

}
