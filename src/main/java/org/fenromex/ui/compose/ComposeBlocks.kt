/*
 * Small composables shared by screens: a bulleted line, a padded content block, the bonus counter
 * with its info icon, a plain drawable image and two Modifier helpers. Sizes and colours are read
 * from dimension and colour resources during composition, so changing those resources restyles
 * every caller. roundedBackground has to run in composition because of colorResource, while
 * contentPadding is a plain Modifier function; e.g. contentPadding(horizontal = 16.dp) insets both
 * sides by 16dp and leaves top and bottom at 0.
 */
package org.fenromex.ui.compose

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import common.bodyTextStyle
import common.captionTextStyle
import common.titleTextStyle
import org.fenromex.R

/**
 * One point of a list: a bullet, then the text of the string resource, wrapping under itself.
 */
@Composable
fun BulletText(@StringRes stringResId: Int) {
    // fillMaxWidth bounds the row, which the weighted text below needs to know how much width is
    // left after the bullet.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = dimensionResource(id = R.dimen.Common_Padding_4dp))
    ) {
        Text(text = "\u2022", style = bodyTextStyle())
        // weight(1f) gives the text only the width the bullet and its start padding leave, so a
        // long line breaks inside the row instead of running past its end.
        Text(
            text = stringResource(id = stringResId),
            modifier = Modifier
                .padding(start = dimensionResource(id = R.dimen.Common_Padding_8dp))
                .weight(1f),
            style = bodyTextStyle()
        )
    }
}

/**
 * Full-width block of a sheet on the R.color.dialog_button background, with 16dp side insets, the
 * same background as the dividers drawn between such blocks.
 */
@Composable
fun ContentBlock(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier comes first, so its padding or size sits outside the coloured area;
    // the background comes before the horizontal padding, so the inset area is coloured too.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colorResource(id = R.color.dialog_button))
            .padding(horizontal = dimensionResource(id = R.dimen.Common_Padding_16dp)),
        content = content
    )
}

/**
 * The user's bonus count: a crown, the count in the secondary colour and an info icon, with the
 * "bonuses" caption below. A tap on the block calls onClick, a tap on the icon onInfoClick.
 */
@Composable
fun BonusValue(
    bonus: Int,
    onClick: () -> Unit,
    onInfoClick: () -> Unit
) {
    // clickable comes before padding, so the whole padded block reacts to a tap, not only its
    // content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = dimensionResource(id = R.dimen.Common_Padding_12dp),
                vertical = dimensionResource(id = R.dimen.Common_Padding_16dp)
            )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Sized by the same dimension as the info icon, so both ends of the row match.
            Image(
                painter = painterResource(id = R.drawable.ic_crown),
                contentDescription = "",
                modifier = Modifier.size(dimensionResource(id = R.dimen.Common_Padding_24dp))
            )
            // The count is shown as a plain integer, e.g. 1250 becomes "1250" with no grouping.
            Text(
                text = bonus.toString(),
                modifier = Modifier.padding(start = dimensionResource(id = R.dimen.Common_Padding_6dp)),
                color = colorResource(id = R.color.secondary),
                style = titleTextStyle()
            )
            // The weighted spacer takes all free width and pushes the info icon to the row's end,
            // whatever the length of the count.
            Spacer(modifier = Modifier.weight(1f))
            // The icon has its own clickable, which takes the tap inside the row, so a tap on it
            // calls onInfoClick and not onClick; remember keeps one interaction source across
            // recompositions.
            Icon(
                painter = painterResource(id = R.drawable.ic_info_circle),
                contentDescription = "",
                tint = colorResource(id = R.color.ToolbarGreyButton),
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.Common_Padding_24dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = getRippleIndication(),
                        onClick = onInfoClick
                    )
            )
        }
        // The caption is inside the same clickable column, so a tap on it also calls onClick.
        Text(
            text = stringResource(id = R.string.ActivityProfileBonus),
            modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp)),
            style = captionTextStyle()
        )
    }
}

/**
 * A drawable shown as it is, sized by the modifier.
 */
@Composable
fun DrawableImage(
    modifier: Modifier,
    @DrawableRes drawable: Int
) {
    Image(
        painter = painterResource(id = drawable),
        contentDescription = "",
        modifier = modifier
    )
}

/**
 * Draws the icon through DrawableImage unchanged, so it keeps its own colours with no tint.
 */
@Composable
fun ComposeElementIcon(
    modifier: Modifier,
    @DrawableRes icon: Int
) {
    DrawableImage(modifier = modifier, drawable = icon)
}

/**
 * Background with all corners rounded by radius, in a grey card colour by default.
 */
@Composable
fun Modifier.roundedBackground(
    radius: Dp,
    @ColorRes color: Int = R.color.GreyCard
): Modifier = this.background(
    color = colorResource(id = color),
    shape = RoundedCornerShape(radius)
)

/**
 * Inner padding of a container such as a menu: the same on both sides and on top and bottom.
 */
fun Modifier.contentPadding(
    horizontal: Dp = 0.dp,
    vertical: Dp = 0.dp
): Modifier = this.padding(horizontal = horizontal, vertical = vertical)
