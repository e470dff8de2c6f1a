/*
 * Compose building blocks for bottom sheets and dialogs: column containers whose top corners alone
 * are rounded, and close-cross icon buttons. Colours and sizes arrive as resource ids and are
 * resolved during composition with colorResource and dimensionResource, so callers pick values by
 * id, not by Dp. The close buttons share one layout: shifted horizontally by a dimension resource
 * and sized by Common_Padding_24dp. Both CloseButtonIconDialog variants dismiss a nullable
 * platform Dialog, and the Notif variant also reports the click to ArticleStorage, while Head
 * hands the click to its caller.
 */
package org.fenromex.ui.views.compose

import android.app.Dialog
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.core.ArticleStorage
import org.fenromex.R

/**
 * Sheet container with a shadow; every parameter except modifier and content has a default
 * resource, and the top padding is always Common_Padding_16dp.
 */
@Composable
fun BottomSheetMain(
    modifier: Modifier,
    alignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    @ColorRes backgroundRes: Int = R.color.BackThemeMoreGrey,
    @DimenRes sidePaddingRes: Int = R.dimen.Common_Padding_24dp,
    @DimenRes bottomPaddingRes: Int = R.dimen.Common_Padding_24dp,
    @DimenRes cornerRoundRes: Int = R.dimen.Common_Padding_16dp,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: @Composable ColumnScope.() -> Unit
) {
    val cornerRadius = dimensionResource(cornerRoundRes)
    // Bottom corners stay square, so only the top edge shows the cornerRoundRes radius.
    val shape = RoundedCornerShape(
        topStart = cornerRadius,
        topEnd = cornerRadius,
        bottomEnd = 0.dp,
        bottomStart = 0.dp
    )
    // One colour feeds both the ambient and spot shadows, so the shadow tint stays uniform.
    val shadowColor = colorResource(id = R.color.shadowColorAmbient)
    val sidePadding = dimensionResource(sidePaddingRes)

    // Modifier order matters: the shadow is drawn before clip so it survives outside the shape,
    // the background follows clip so it takes the rounded outline, and padding comes last so it
    // sits inside the coloured area.
    Column(
        modifier = modifier
            .shadow(
                elevation = dimensionResource(R.dimen.Common_Padding_20dp),
                shape = shape,
                clip = false, //true снизу обрезаем
                ambientColor = shadowColor,
                spotColor = shadowColor
            )
            .clip(shape) //так убирает тень на которую наложен background
            .background(colorResource(id = backgroundRes))
            .padding(
                start = sidePadding,
                top = dimensionResource(R.dimen.Common_Padding_16dp),
                end = sidePadding,
                bottom = dimensionResource(bottomPaddingRes)
            )
        ,
        verticalArrangement = verticalArrangement,
        horizontalAlignment = alignment,
        content = content
    )
}


/**
 * With a null dialog the click does nothing; contentDescription is empty, so accessibility
 * services get no label for the cross.
 */
@Composable
fun CloseButtonIconDialog(dialog: Dialog?, @DimenRes offset: Int = R.dimen.Common_Padding_8dp, modifier: Modifier = Modifier) {
    IconButton(
        onClick = { dialog?.dismiss() },
        modifier = modifier
            .offset(x = dimensionResource(id = offset), y = 0.dp)//сместили ближе к краю
            .size(dimensionResource(R.dimen.Common_Padding_24dp)),
        content = {
            Icon(
                painter = painterResource(
                    id = R.drawable.close_circle_grey
                ),
                contentDescription = "",
                tint = colorResource(id = R.color.ColorNoFines)
            )
        },
    )
}

/**
 * Same layout as CloseButtonIconDialog but with a different icon and click analytics.
 */
@Composable
fun CloseButtonIconDialogNotif(
    dialog: Dialog?,
    @DimenRes offset: Int = R.dimen.Common_Padding_8dp,
    modifier: Modifier = Modifier
) {
    // The dismiss runs first, then the report with a fixed label, which is sent even when dialog
    // is null.
    IconButton(
        onClick = {
            dialog?.dismiss()
            ArticleStorage.reportFinesDialogCancelClick("Крестик")
        },
        modifier = modifier
            .offset(x = dimensionResource(id = offset), y = 0.dp)//сместили ближе к краю
            .size(dimensionResource(R.dimen.Common_Padding_24dp)),
        content = {
            Icon(
                painter = painterResource(
                    id = R.drawable.ic_close_grey_24dp
                ),
                contentDescription = "",
                tint = colorResource(id = R.color.ColorNoFines)
            )
        },
    )
}

/**
 * Plain sheet body: a column on itemBackgroundColor with only the top corners rounded, padded by
 * the given horizontal and vertical dimensions.
 */
@Composable
fun ComposeUi(
    modifier: Modifier,
    @ColorRes itemBackgroundColor: Int = R.color.my_primary_background,
    @DimenRes paddingHorizontalRes: Int = R.dimen.Common_Padding_16dp,
    @DimenRes paddingVerticalRes: Int = R.dimen.Common_Padding_16dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Unlike BottomSheetMain, the corner radius here is fixed rather than a parameter, and no
    // shadow is drawn.
    val cornerRadius = dimensionResource(R.dimen.Common_Padding_16dp)
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius))
            .background(colorResource(id = itemBackgroundColor))
            .padding(
                horizontal = dimensionResource(paddingHorizontalRes),
                vertical = dimensionResource(paddingVerticalRes)
            ),
        content = content
    )
}

/**
 * The dialog's close cross, moved sideways by paddingRes.
 */
@Composable
fun ComposeUiBlock(dialog: Dialog?, @DimenRes paddingRes: Int = R.dimen.Common_Padding_8dp) {
    // paddingRes becomes the horizontal offset, and the modifier keeps its default.
    CloseButtonIconDialog(dialog, paddingRes)
}

/**
 * Close cross of a sheet header that runs onClick instead of only dismissing, moved sideways by
 * the dimension given as stringResource.
 */
@Composable
fun Head(@DimenRes stringResource: Int = R.dimen.Common_Padding_8dp, onClick: () -> Unit) {
    // A fresh Modifier is used, so callers cannot add their own modifiers, and onClick runs on
    // every tap with no dismiss of its own.
    IconButton(
        onClick = onClick,
        modifier = Modifier
            .offset(x = dimensionResource(id = stringResource), y = 0.dp)
            .size(dimensionResource(R.dimen.Common_Padding_24dp)),
        content = {
            Icon(
                painter = painterResource(id = R.drawable.close_circle_grey),
                contentDescription = "",
                tint = colorResource(id = R.color.ColorNoFines)
            )
        },
    )
}
