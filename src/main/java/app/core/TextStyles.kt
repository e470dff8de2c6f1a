/*
 * Six private base styles define every size; the public values, the typography and the composable
 * functions all share them, so changing a base style changes every name built on it. The
 * composables need a composition because colorResource reads resources from it, and each call
 * copies a base style with a colour.
 */
package app.core

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.fenromex.R

/**
 * Text styles of the Compose screens and dialogs. The plain values carry size and weight only, so
 * the text takes the surrounding content colour; the composable functions add the app's primary or
 * secondary text colour, which follows the light or dark theme.
 */
object TextStyles {

    /**
     * Each line height is the font size plus 6 sp, or plus 4 sp for the 12sp text.
     */
    private val title20 = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.Bold)
    /**
     * header18 is the only 18sp style and backs SubtitleDialog, titleMedium and headerTextStyle.
     */
    private val header18 = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.Medium)
    /**
     * medium16 and text16 differ only in weight.
     */
    private val medium16 = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.Medium)
    private val text16 = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.Normal)
    private val text14 = TextStyle(fontSize = 14.sp, lineHeight = 20.sp, fontWeight = FontWeight.Normal)
    /**
     * text12 backs both bodySmall and labelSmall in the typography and the caption style.
     */
    private val text12 = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, fontWeight = FontWeight.Normal)

    /** Dialog title: 20sp bold. */
    val TitleDialog: TextStyle = title20

    /** Dialog subtitle: 18sp medium. */
    val SubtitleDialog: TextStyle = header18

    /** Ordinary app text: 16sp. */
    val TextNormalApp: TextStyle = text16

    /** Body text: 16sp. */
    val body: TextStyle = text16

    /** The Material typography of the app theme, built from the same sizes. */
    val typography = Typography(
        titleLarge = title20,
        titleMedium = header18,
        titleSmall = medium16,
        bodyLarge = text16,
        bodyMedium = text14,
        bodySmall = text12,
        labelLarge = medium16,
        labelSmall = text12,
    )

    /**
     * Only the colour changes; size, line height and weight come from the base style.
     */
    @Composable
    private fun primary(style: TextStyle): TextStyle =
        style.copy(color = colorResource(R.color.my_primary_text_default_material_light))

    @Composable
    private fun secondary(style: TextStyle): TextStyle =
        style.copy(color = colorResource(R.color.my_secondary_text_default_material_light))

    /** Screen or dialog title: 20sp bold, primary colour. */
    @Composable
    fun title(): TextStyle = primary(title20)

    /**
     * titleStyle and fontNotificationDialogTitleSf return exactly what title returns.
     */
    @Composable
    fun titleStyle(): TextStyle = primary(title20)

    @Composable
    fun fontNotificationDialogTitleSf(): TextStyle = primary(title20)

    /** Section header: 18sp medium, primary colour. */
    @Composable
    fun headerTextStyle(): TextStyle = primary(header18)

    /** Subtitle: 16sp medium, primary colour. */
    @Composable
    fun subtitle(): TextStyle = primary(medium16)

    /** A shown value such as an id: 16sp medium, primary colour. */
    @Composable
    fun valueStyle(): TextStyle = primary(medium16)

    /** Body text: 16sp, primary colour. */
    @Composable
    fun body(): TextStyle = primary(text16)

    /**
     * bodyStyle, bodyText, regular, textStyle, TextDialog and dropdownItem all match body().
     */
    @Composable
    fun bodyStyle(): TextStyle = primary(text16)

    @Composable
    fun bodyText(): TextStyle = primary(text16)

    @Composable
    fun regular(): TextStyle = primary(text16)

    @Composable
    fun textStyle(): TextStyle = primary(text16)

    @Composable
    fun TextDialog(): TextStyle = primary(text16)

    /** Menu entry: 16sp, primary colour. */
    @Composable
    fun dropdownItem(): TextStyle = primary(text16)

    /** Secondary 16sp text: dialog descriptions, subtitles and progress messages. */
    @Composable
    fun subtitleStyle(): TextStyle = secondary(text16)

    /**
     * fontNotificationDialogDescSf and loadingTextStyle match subtitleStyle.
     */
    @Composable
    fun fontNotificationDialogDescSf(): TextStyle = secondary(text16)

    @Composable
    fun loadingTextStyle(): TextStyle = secondary(text16)

    /** Input hint: 16sp, grey. */
    @Composable
    fun placeholder(): TextStyle = text16.copy(color = colorResource(R.color.my_grey_text_color))

    /** Description: 14sp, secondary colour. */
    @Composable
    fun description(): TextStyle = secondary(text14)

    /**
     * descriptionStyle and codeStyle match description().
     */
    @Composable
    fun descriptionStyle(): TextStyle = secondary(text14)

    /** A label such as the support code: 14sp, secondary colour. */
    @Composable
    fun codeStyle(): TextStyle = secondary(text14)

    /** Caption: 12sp, secondary colour. */
    @Composable
    fun caption(): TextStyle = secondary(text12)
}
