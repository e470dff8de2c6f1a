/*
 * Shows a bottom sheet that lets the user pick the app's theme mode and applies the choice as soon
 * as an option is tapped. onCreateView seeds one integer Compose state from MyApplication.getTheme
 * and hands it to DialogTheme, which passes the same state to each of the three option rows. A tap
 * in any row goes through applyTheme, which writes the state (moving the selection mark), calls
 * MyApplication.setTheme with the host activity and reports an event. The companion's show is the
 * entry point and checks DialogUtils.canShow under a fixed tag before showing.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.core.ArticleStorage
import app.core.FragmentHelper as DialogUtils
import app.core.TextStyles
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog

class BottomDialogTheme:BottomSheetDialogFragment() {

    @Composable
    fun DialogTheme(curTheme: MutableState<Int>) {
        AppTheme {
            BottomSheetMain(
                Modifier,
                backgroundRes = R.color.my_primary_background,
                sidePaddingRes = R.dimen.Common_Padding_16dp
            ) {
                    // The outer Column holds the header row and the options column; a vertical
                    // list puts the options under the title.
                    Column(verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start) {
                        Row {
                            // weight(1f) gives the title all the width the close button leaves
                            // free, so the button sits at the row's end.
                            Text(
                                stringResource(id = R.string.ActivitySettingsTheme),
                                modifier = Modifier.fillMaxWidth(1f).weight(1f),
                                style = TextStyles.headerTextStyle()
                            )
                            // Receives the fragment's own dialog.
                            closeButtonIconDialog(dialog, R.dimen.Common_Padding_0dp_Final)
                        }
                    Column(modifier = Modifier
                        .selectableGroup()
                        .padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp)),
                        horizontalAlignment = Alignment.Start){
                        // theme modes: -1 follows the system, 1 is light, 2 is dark
                        RadioButton(
                            R.string.AboutForm_Theme_System,
                            -1,
                            "Системная",
                            curTheme)
                        RadioButton(
                            R.string.AboutForm_Theme_White,
                            1,
                            "Светлая",
                            curTheme)
                        RadioButton(
                            R.string.AboutForm_Theme_Dark,
                            2,
                            "Тёмная",
                            curTheme)
                    }
                    }
            }
        }
    }

    @Composable
    fun RadioButton(
        res: Int,
        themeMode: Int,
        eventName: String,
        curTheme: MutableState<Int>
    ) {
        // Selection is plain equality with the stored mode. If the stored value is not -1, 1 or 2,
        // no row appears selected.
        val selected = themeMode == curTheme.value
        // A negative offset shifts the button and label 16dp to the left without changing their
        // measured size.
        val padding = (-16).dp
        Row(
            Modifier
                .fillMaxWidth()
                .selectable(
                    selected = selected,
                    onClick = { curTheme.applyTheme(themeMode, eventName) }
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The named arguments selected and onClick do not fit this class's RadioButton, so
            // this call binds to the material3 composable.
            RadioButton(
                selected = selected,
                onClick = {curTheme.applyTheme(themeMode,eventName)},
                modifier = Modifier.offset(x = padding),
                colors = RadioButtonDefaults.colors(
                    selectedColor = colorResource(id = R.color.secondary),
                    unselectedColor = colorResource(id = R.color.ToolbarGreyButtonTransparent),
                )
            )
            Text(
                text = stringResource(res),
                modifier = Modifier.offset(x = padding),
                style = TextStyles.textStyle()
            )
        }
    }

    /**
     * Setting value recomposes every row, so the mark moves at once. requireActivity throws if the
     * fragment is detached, and taps only arrive while it is attached.
     */
    private fun MutableState<Int>.applyTheme(themeMode: Int, eventName: String) {
        value = themeMode
        MyApplication.setTheme(requireActivity(), themeMode)
        ArticleStorage.reportEventWithParams(eventName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means a fresh creation. A rotation or other recreation restores state, so
        // the report is not sent twice.
        if (savedInstanceState == null) ArticleStorage.reportAboutApp()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The state is created per view, so recreating the view reloads the mode from
        // MyApplication.getTheme.
        val curTheme = mutableIntStateOf(MyApplication.getTheme(requireContext()))
        return ComposeView(requireContext()).apply {
            setContent { DialogTheme(curTheme) }
        }
    }
    companion object {
        fun show(fragmentActivity: FragmentActivity){
            // The same tag is used for the check and for show. canShow can refuse, for example
            // when a fragment with that tag is already present.
            if(DialogUtils.canShow(fragmentActivity, FRAGMENT_NAME)){
                BottomDialogTheme().show(fragmentActivity.supportFragmentManager, FRAGMENT_NAME)
            }
        }

        private const val FRAGMENT_NAME = "BottomDialogTheme"
    }
}
