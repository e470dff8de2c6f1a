/*
 * Shows a bottom sheet from which the user picks one of eight bundled drawables as a profile
 * image. The static show entry point creates the fragment, and onCreateView hosts the Compose
 * content in a ComposeView. Tapping an image starts a coroutine that hands that drawable's
 * resource id to ProfileHelper.saveImageFromChooseFile. The helper is resolved lazily, so the
 * first tap looks it up from the attached context.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import org.fenromex.R
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as CloseDialogButton
import org.fenromex.utils.helper.ProfileHelper
import app.core.FragmentHelper as DialogHelper
import common.secondaryTextStyle
import common.titleTextStyle

class BottomDialogDefImages: BottomSheetDialogFragment() {

    /**
     * Lazy because requireContext throws while the fragment is unattached; here it is first read
     * inside a click, after attachment.
     */
    private val profileHelper by lazy { ProfileHelper.get(requireContext()) }

    @Composable
    fun DialogView(){
        BottomSheetMain(
            modifier = Modifier.fillMaxWidth(),
            alignment = Alignment.CenterHorizontally,
            bottomPaddingRes = R.dimen.Common_Padding_16dp,
        ) {
            // The title's weight(1f) takes whatever width remains, so the close button keeps its
            // own size at the row's end.
            Row {
                Text(
                    text = stringResource(R.string.ActivityProfileImageTitle),
                    modifier = Modifier.fillMaxWidth(1f).weight(1f),
                    style = titleTextStyle()
                )
                // requireDialog works only because show() displays this fragment as a dialog;
                // hosting it as a plain fragment would throw here.
                CloseDialogButton(requireDialog(), R.dimen.Common_Padding_0dp_Final)
            }

            Text(text = stringResource(R.string.ActivityProfileImageDesc), style = secondaryTextStyle(),
                color = colorResource(R.color.my_secondary_text_default_material_light),
                modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_24dp)))

            // List order is grid order, and each entry is a resource id passed unchanged to the
            // save call.
            val images = listOf(
                R.drawable.profile_image_1,
                R.drawable.profile_image_2,
                R.drawable.profile_image_3,
                R.drawable.profile_image_4,
                R.drawable.profile_image_5,
                R.drawable.profile_image_6,
                R.drawable.profile_image_7,
                R.drawable.profile_image_8
            )

            // Adaptive fits as many columns as the minimum width allows and shares the spare width
            // among them; if that minimum resolves to 64dp in a 300dp-wide sheet, you get 4
            // columns of 75dp.
            LazyVerticalGrid(modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_16dp)), columns = GridCells.Adaptive(dimensionResource(R.dimen.Common_Padding_64dp))) {
                itemsIndexed(images) { i, image ->
                    Image(painterResource(id = image), contentDescription = "", modifier = Modifier.padding(bottom = dimensionResource(R.dimen.Common_Padding_12dp))
                        .width(dimensionResource(R.dimen.Common_Padding_56p))
                        .clickable {
                            // lifecycleScope cancels the save if the fragment is destroyed; each
                            // tap starts its own coroutine, so rapid taps run several saves.
                            lifecycleScope.launch {
                                profileHelper.saveImageFromChooseFile(requireContext(), image)
                            }
                        })
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            setContent {
                DialogView()
            }
        }
    }

    companion object{
        fun show(appCompatActivity: AppCompatActivity){
            // The same tag is used for the check and for show, so canShow and the fragment manager
            // refer to one name.
            if (DialogHelper.canShow(appCompatActivity, "BottomDialogDefImages")) {
                BottomDialogDefImages().show(appCompatActivity.supportFragmentManager, "BottomDialogDefImages")
            }
        }
    }
}
