/*
 * Exposes the shared TextStyles as top-level Compose style functions and properties. Some of them
 * change a colour or a weight with copy, which keeps every other attribute.
 */
package common

import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.core.TextStyles
import org.fenromex.R

/*
 * Text styles for Compose screens, given as plain functions. They use the sizes and colours of
 * app.core.TextStyles.
 */

/** Title: 20sp bold, primary colour. */
@Composable
fun titleTextStyle(): TextStyle = TextStyles.title()

/** The title style as a value, for `style = titleStyle`. */
val titleStyle: TextStyle
    /**
     * This is a Composable getter, so the property can be read only inside a composition, like the
     * functions.
     */
    @Composable get() = TextStyles.titleStyle()

/**
 * The function form of titleStyle, also built by TextStyles.titleStyle and not by title.
 */
@Composable
fun titleStyle(): TextStyle = TextStyles.titleStyle()

/** Body text: 16sp, primary colour. */
@Composable
fun bodyTextStyle(): TextStyle = TextStyles.body()

/** Caption: 12sp, secondary colour, e.g. an error under a field. */
@Composable
fun captionTextStyle(): TextStyle = TextStyles.caption()

/** Regular 16sp text in the given colour, primary text colour by default. */
@Composable
fun regularTextStyle(@ColorRes color: Int = R.color.my_primary_text_default_material_light): TextStyle =
    TextStyles.regular().copy(color = colorResource(color))

/** Small text: 13sp, secondary colour. */
@Composable
fun smallTextStyle(): TextStyle =
    TextStyle(fontSize = 13.sp, lineHeight = 18.sp, color = colorResource(R.color.my_secondary_text_default_material_light))

/** Regular 16sp text in the given colour: the same as [regularTextStyle]. */
@Composable
fun textStyle(@ColorRes color: Int = R.color.my_primary_text_default_material_light): TextStyle = regularTextStyle(color)

/** Headline of a sheet or a screen: the title style. */
@Composable
fun headlineTextStyle(): TextStyle = TextStyles.title()

/** Large text: 18sp, primary colour. */
@Composable
fun largeTextStyle(): TextStyle = TextStyles.headerTextStyle()

/** Large bold text: 18sp bold, primary colour, for `style = largeText1Bold`. */
val largeText1Bold: TextStyle
    /**
     * Only the weight changes; size and colour stay those of the header style.
     */
    @Composable get() = TextStyles.headerTextStyle().copy(fontWeight = FontWeight.Bold)

/** Secondary text: 16sp, secondary colour. */
@Composable
fun secondaryTextStyle(): TextStyle = TextStyles.subtitleStyle()

/** Small grey text: the small style, for `style = textSmallGrey`. */
val textSmallGrey: TextStyle
    /**
     * Each read builds a new style from smallTextStyle.
     */
    @Composable get() = smallTextStyle()

/** Small white text, for `style = textSmallWhite` on a coloured background. */
val textSmallWhite: TextStyle
    /**
     * Keeps the small style's 13sp size and 18sp line height and replaces only its colour.
     */
    @Composable get() = smallTextStyle().copy(color = colorResource(android.R.color.white))
