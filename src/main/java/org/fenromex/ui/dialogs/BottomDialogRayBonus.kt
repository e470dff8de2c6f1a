/*
 * Shows a bottom sheet fragment whose whole interface is built in Compose: a header with a close
 * button, a title, a card with two feature rows that each carry a badge, an email field and a
 * login button. The companion's show() creates the sheet with its arguments under the fixed tag
 * "BottomDialogRayBonus", and dismiss() finds it again by that same tag. onCreate sets the sheet's
 * peek and expansion settings. onStart removes the window dimming and attaches a sheet callback
 * that logs an analytics event each time the sheet reaches the expanded state. The email value and
 * error are read through email and errorMail, and they are changed through onEmailChanged and
 * submitEmail.
 */
package org.fenromex.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.activity.ComponentDialog
import androidx.activity.addCallback
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import app.core.ArticleStorage as AnalyticsHelper
import app.core.FragmentHelper as DialogHelper
import app.core.ResourceUtils as ResourceUtils2
import app.core.TextStyles

import org.fenromex.R
import org.fenromex.ui.activity.fines.ActivityFinesAbstract
import org.fenromex.ui.compose.SoonText as BadgeLabel
import org.fenromex.ui.compose.CardDefault
import org.fenromex.ui.compose.InputTextField
import org.fenromex.ui.compose.PrimaryButton
import org.fenromex.ui.compose.AppTheme as ThemeApp
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as CloseDialogButton

/**
 * Inherits the email state and handlers from BottomDialogMail and adds its own layout, back
 * handling, window setup and expand logging.
 */
class BottomDialogRayBonus : BottomDialogMail() {

    /**
     * Emits the full scrollable content as a sequence of siblings, and DialogRayBonus places it
     * inside a single LazyColumn item.
     */
    @Composable
    fun BonusItem() {
        Row {
            Image(painterResource(R.drawable.ic_crown), "")
            // The weighted spacer takes up the width left over in the Row, which pushes the close
            // button to the right edge opposite the crown.
            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
            // Receives the fragment's own dialog, so pressing it acts on this sheet.
            CloseDialogButton(dialog, R.dimen.Common_Padding_0dp_Final)
        }

        Text(
            text = stringResource(R.string.DialogBonusTitle),
            style = TextStyles.title(),
            modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_8dp))
        )

        // The 30dp shadow uses the same 24dp corner radius as the padding, and its spot colour is
        // transparent, so only the ambient shadow colour is drawn.
        CardDefault(
            Modifier
                .padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
                .shadow(
                    dimensionResource(R.dimen.Common_Padding_30dp),
                    RoundedCornerShape(dimensionResource(R.dimen.Common_Padding_24dp)),
                    ambientColor = colorResource(id = R.color.my_primary_text_default_material_light),
                    spotColor = colorResource(id = android.R.color.transparent)
                ),
            contentPaddingRes = R.dimen.Common_Padding_24dp
        ) {
            // Both rows pass showLabel = true, so LoyalItem adds no top padding of its own and the
            // gap between the rows comes only from the second row's 16dp modifier padding.
            LoyalItem(
                titleRes = R.string.DialogBonusLoyalTitle,
                descRes = R.string.DialogBonusLoyalDesc,
                drawableRes = R.drawable.ic_crown,
                showLabel = true,
                modifier = Modifier
            )
            LoyalItem(
                titleRes = R.string.DialogBonusRestoreTitle,
                descRes = R.string.DialogBonusRestoreDesc,
                drawableRes = R.drawable.ic_database,
                showLabel = true,
                modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
            )
        }

        // Runs during composition, before the field below reads email and errorMail, and it runs
        // again on every recomposition of BonusItem.
        onEmailChanged()
        // The keyboard's Next action calls submitEmail, the same handler as the button below, so
        // either one submits the address.
        InputTextField(
            label = stringResource(id = R.string.DialogBonusAuth),
            modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_20dp)),
            value = email,
            textModifier = Modifier,
            error = errorMail,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = KeyboardActions(onNext = { submitEmail() }),
            colorRes = R.color.my_primary_text_default_material_light,
            trailingIcon = {}
        )

        PrimaryButton(
            modifier = Modifier
                .padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
                .fillMaxWidth(),
            text = stringResource(id = R.string.DialogRestoreBtnLogin),
            onClick = { submitEmail() }
        )
    }

    /**
     * Root composable: it applies the app theme, draws the drag handle, then a BottomSheetMain
     * that fills the height and pads for the navigation bar.
     */
    @Composable
    fun DialogRayBonus() {
        ThemeApp {
            Column(
                modifier = Modifier.background(color = colorResource(id = android.R.color.transparent))
            ) {
                // Drag handle of the sheet
                Box(
                    modifier = Modifier
                        .padding(bottom = dimensionResource(R.dimen.Common_Padding_6dp))
                        .size(
                            height = dimensionResource(R.dimen.Common_Padding_4dp),
                            width = dimensionResource(R.dimen.Common_Padding_40dp)
                        )
                        .clip(RoundedCornerShape(dimensionResource(R.dimen.Common_Padding_2dp)))
                        .background(color = colorResource(id = R.color.bottomDialogDivider))
                        .align(Alignment.CenterHorizontally)
                ) {
                }
                BottomSheetMain(
                    modifier = Modifier
                        .fillMaxHeight()
                        .navigationBarsPadding(),
                    backgroundRes = R.color.my_primary_background,
                    sidePaddingRes = R.dimen.Common_Padding_24dp
                ) {
                    // A single item holds all of BonusItem, so the content scrolls as one block
                    // when it is taller than the sheet.
                    LazyColumn {
                        item {
                            BonusItem()
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the back callback with the fragment as its lifecycle owner, so it is active only
     * while the fragment is started and is removed when the fragment is destroyed.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // Only a ComponentDialog exposes a back dispatcher, and any other dialog type keeps its
        // default back behaviour.
        if (d is ComponentDialog) {
            val disp = d.onBackPressedDispatcher
            // Back press is handed to the fines screen instead of closing the sheet
            disp?.addCallback(this) {
                val currentActivity = activity
                // The callback is always enabled and consumes the press, so when the host is any
                // other activity a back press does nothing.
                if (currentActivity is ActivityFinesAbstract) {
                    currentActivity.onBackAction()
                }
            }
        }
        return d
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Converts the peek height dimension to pixels and passes it, together with the
        // skip-collapsed and expand-on-start flags, to the base dialog before any view exists.
        setPeekHeight(ResourceUtils2.ColorHelper.dimenToPx(this, R.dimen.RayBonusPeakHeight))
        setSkipCollapsed(true)
        setExpandOnStart(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses the activity as the context and ignores inflater and container, because the Compose
        // content replaces an inflated layout.
        return ComposeView(requireActivity()).apply {
            setContent {
                DialogRayBonus()
            }
        }
    }


    /**
     * Runs after the dialog exists, so the window can be changed here. If the dialog or its window
     * is null, the !! operators throw.
     */
    override fun onStart() {
        super.onStart()
        val dialog: Dialog? = this.dialog
        val window: Window = dialog!!.getWindow()!!
        val winParams = window.getAttributes()
        // With FLAG_DIM_BEHIND still set but an amount of 0, the screen behind the sheet is left
        // undimmed. The attributes only take effect once they are passed to setAttributes below.
        winParams.dimAmount = 0f
        winParams.flags = winParams.flags
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setAttributes(winParams as WindowManager.LayoutParams)
        // Registers the expand-logging callback on every onStart.
        setupBottomSheetCallback()
    }

    /**
     * Draws a 20dp icon next to a column that holds the title with an optional badge, and below it
     * a caption in the secondary text colour. Top padding is 16dp when showLabel is false and 0
     * when it is true.
     */
    @Composable
    fun LoyalItem(
        @StringRes titleRes: Int,
        @StringRes descRes: Int,
        @DrawableRes drawableRes: Int,
        showLabel: Boolean = false,
        modifier: Modifier
    ) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    top = if (showLabel) 0.dp else dimensionResource(R.dimen.Common_Padding_16dp)
                )
        ) {
            Image(
                painter = painterResource(drawableRes),
                "",
                Modifier.size(
                    dimensionResource(R.dimen.Common_Padding_20dp)
                )
            )
            Column(
                modifier = Modifier
                    .padding(
                        start = dimensionResource(R.dimen.Common_Padding_8dp)
                    )
            ) {
                Row {
                    Text(
                        text = stringResource(
                            id = titleRes
                        ),
                        modifier = Modifier,
                        style = TextStyles.subtitle()
                    )

                    if (showLabel) {
                        // The badge is centred vertically against the title text and set 8dp after
                        // it.
                        BadgeLabel(
                            Modifier
                                .padding(
                                    start = dimensionResource(R.dimen.Common_Padding_8dp)
                                )
                                .align(Alignment.CenterVertically)
                        )
                    }
                }
                Text(
                    text = stringResource(id = descRes),
                    modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_4dp)),
                    style = TextStyles.caption(),
                    color = colorResource(id = R.color.my_secondary_text_default_material_light)
                )
            }
        }
    }

    /**
     * Casts the fragment's dialog to BottomSheetDialog, which throws if it is any other type. If
     * no design_bottom_sheet container is found, no callback is registered.
     */
    fun setupBottomSheetCallback() {
        val bottomSheetDialog = dialog as BottomSheetDialog
        val parent = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
        parent?.let {
            val behave = BottomSheetBehavior.from(
                it
            )
            behave.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        // Logs only on the transition into STATE_EXPANDED. Bundle.getString with a
                        // default also returns "" when "from" was stored as null, so
                        // show(activity, null) logs "" and show(activity, "fines") logs "fines".
                        // requireArguments throws if no arguments are set, but show() always sets
                        // them.
                        AnalyticsHelper.logRayBonusExpanded(requireArguments().getString("from", ""))
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Does nothing unless the fragment found under the fixed tag is a BaseBottomDialog that is
         * added and not already dismissing, so repeated calls are harmless.
         */
        fun dismiss(fragmentActivity: FragmentActivity) {
            val fragment = fragmentActivity.supportFragmentManager.findFragmentByTag("BottomDialogRayBonus")
            if (fragment is BaseBottomDialog) {
                if (!fragment.isDismissing() && fragment.isAdded()) {
                    fragment.dismiss()
                }
            }
        }

        /**
         * The tag parameter becomes only the "from" analytics source, while the fragment itself is
         * always shown under the fixed tag that dismiss() looks up. canShowDialog gates the call
         * on that same fixed tag.
         */
        fun show(fragmentActivity: FragmentActivity, tag: String?) {
            if (DialogHelper.canShowDialog(fragmentActivity, "BottomDialogRayBonus")) {
                val dialogPurchase = BottomDialogRayBonus()
                val bundle = Bundle()
                // "restore" is always false here and is not read anywhere in this class.
                bundle.putBoolean("restore", false)
                bundle.putString("from", tag)
                dialogPurchase.setArguments(bundle)
                dialogPurchase.show(fragmentActivity.supportFragmentManager, "BottomDialogRayBonus")
            }
        }
    }
}
