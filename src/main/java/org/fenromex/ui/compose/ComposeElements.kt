/*
 * Shared Compose building blocks for the app's screens: ripple and composition-local setup, a
 * centered scrolling page column, filled and outlined text fields, a button family, top app bar
 * parts, card and dialog containers, dividers, icons and small text badges. Every colour and size
 * is looked up from resource ids inside the composable, so these functions work only during
 * composition. The text fields do not keep their own text: they read a caller-owned MutableState
 * and write each edit back to it. Error display is driven by a second optional MutableState that
 * holds the message. The button helpers, except WhiteRoundedButton, route through CommonButton,
 * which fixes the shape, minimum height and label style.
 */
package org.fenromex.ui.compose

import android.annotation.SuppressLint
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.core.CommonRippleTheme
import app.core.FormatColorTransformation
import app.core.buttonTextStyle
import common.captionTextStyle
import app.core.StringUtils.isEmpty as isEmptyText
import app.core.labelTextStyle
import common.regularTextStyle
import common.smallTextStyle
import common.titleTextStyle

import org.fenromex.R

/**
 * Builds the ripple used by the clickable icons, ProfileForm and the button helpers. The ripple is
 * unbounded, so it can spread past the clicked element's bounds, with a radius and colour taken
 * from resources; rememberRipple keeps the same instance across recompositions.
 */
@Composable
fun getRippleIndication(): Indication {
    return rememberRipple(
        bounded = false,
        radius = dimensionResource(id = R.dimen.Common_Padding_20dp),
        color = colorResource(id = R.color.RippleColor)
    )
}

/**
 * Runs content with Material 3's minimum interactive size turned off, so small clickable
 * components are not enlarged to the minimum touch target, and with CommonRippleTheme supplying
 * ripple defaults to everything inside.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LayoutWithoutPadding(
    content: @Composable (() -> Unit)
) {
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentEnforcement provides false,
        LocalRippleTheme provides CommonRippleTheme,
        content = content
    )
}

/**
 * Main layout element that wraps all inners and centrize it
 */
@Composable
fun MainFormColumn(
    modifier: Modifier,
    topBarPadding: Dp = 0.dp,
    bottomBarPadding: Dp = 0.dp,
    backgroundColor: Int? = null,
    @SuppressLint("ModifierParameter") verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    content: @Composable ColumnScope.() -> Unit
) {
    // The outer Box takes the full width and paints the background, using InsBackMain when
    // backgroundColor is null; Alignment.Center places the narrower column in the middle. The
    // caller's modifier is applied to the inner Column, not to this Box.
    Box(
        modifier = Modifier
            .background(colorResource(id = backgroundColor ?: R.color.InsBackMain))
            .fillMaxWidth(1f), contentAlignment = Alignment.Center
    ) {
        // The column has the fixed ListWidth width and fills the height before verticalScroll, so
        // the viewport is screen-tall. The padding comes after verticalScroll, so the top and
        // bottom bar space belongs to the scrolling content rather than staying fixed on screen.
        Column(
            modifier
                .fillMaxHeight()
                .width(dimensionResource(id = R.dimen.ListWidth))
                .verticalScroll(rememberScrollState())
                .padding(top = topBarPadding, bottom = bottomBarPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = verticalArrangement,
            content = content
        )
    }
}

/**
 * Forwards to CommonFilledEditText without countSymbol or format colours, so the masking
 * transformation is never turned on through this entry point.
 */
@Composable
fun FilledEditText(
    text: MutableState<TextFieldValue>,
    modifier: Modifier,
    errorText: MutableState<String>? = null,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    disabledStyle: Boolean = false,
    containerColor: Int = R.color.my_primary_background,
    placeHolderText: String = ""
) {
    CommonFilledEditText(
        text = text,
        modifier = modifier,
        errorText = errorText,
        enabled = enabled,
        keyboardOptions = keyboardOptions,
        disabledStyle = disabledStyle,
        keyboardActions = keyboardActions,
        containerColor = containerColor,
        placeHolderText = placeHolderText
    )
}

/**
 * Filled text field whose text lives in the caller's TextFieldValue state. Unlike
 * CommonOutlineEditText, it never pads or filters the input: countSymbol and the two colours only
 * choose the visual transformation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonFilledEditText(
    text: MutableState<TextFieldValue>,
    modifier: Modifier,
    errorText: MutableState<String>? = null,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    disabledStyle: Boolean = false,
    countSymbol: Int = 0,
    formatColorActive: Long? = null,
    formatColorPassive: Long? = null,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    containerColor: Int = R.color.my_primary_background,
    placeHolderText: String = ""
) {
    // Error state comes from the current message in errorText. Because that state is read here
    // during composition, assigning a new message recomposes the field and switches the error
    // colours and supporting text.
    val isError = !isEmptyText(errorText?.value)
    val value = text.value
    // Only the top corners are rounded and the bottom stays square, which suits the filled style
    // whose bottom edge is a straight indicator line.
    val shape = RoundedCornerShape(
        topStart = dimensionResource(id = R.dimen.Common_Padding_4dp),
        topEnd = dimensionResource(id = R.dimen.Common_Padding_4dp),
        bottomStart = 0.dp,
        bottomEnd = 0.dp
    )
    // Every edit, including cursor and selection moves carried in TextFieldValue, is written
    // straight into the caller's state without any formatting.
    TextField(
        modifier = modifier
            .padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp))
            .fillMaxWidth(),
        value = value,
        onValueChange = { newText ->
            text.value = newText
        },
        enabled = enabled,
        textStyle = if (disabledStyle) {
            // disabledStyle greys the text whether or not the field is enabled, so a field can
            // look disabled while still accepting input.
            regularTextStyle(R.color.my_secondary_text_default_material_light)
        } else {
            regularTextStyle()
        },
        visualTransformation = if (countSymbol > 0 && formatColorActive != null && formatColorPassive != null) {
            // Chosen only when countSymbol is positive and both colours are non-null; if either
            // colour is missing, the text is shown unchanged.
            FormatColorTransformation(formatColorActive, formatColorPassive)
        } else {
            VisualTransformation.None
        },
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = colorResource(id = containerColor),
            unfocusedContainerColor = colorResource(id = containerColor),
            disabledContainerColor = if (disabledStyle) {
                // The container colour for a disabled field is used only when enabled is false;
                // without disabledStyle, a disabled field has a transparent container.
                colorResource(id = R.color.disabledOutlineText)
            } else {
                Color.Transparent
            },
            disabledBorderColor = if (isError && !enabled) {
                // A disabled field in error gets the error border through this branch. An enabled
                // field in error uses errorBorderColor instead, because isError is passed to the
                // field as well.
                colorResource(id = R.color.errorColor)
            } else {
                colorResource(id = R.color.disabledOutlineText)
            },
            focusedBorderColor = colorResource(id = R.color.secondary),
            unfocusedBorderColor = colorResource(id = R.color.PaidHistoryBorder),
            errorBorderColor = colorResource(id = R.color.errorColor)
        ),
        placeholder = {
            PlaceHolderGrey(placeHolderText)
        },
        supportingText = {
            if (isError) {
                // The supporting slot draws the message only while isError is true; otherwise the
                // lambda emits nothing and the slot stays empty.
                Text(
                    errorText!!.value,
                    color = colorResource(id = R.color.errorColor),
                    style = captionTextStyle()
                )
            }
        },
        isError = isError,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        shape = shape,
    )
}

/**
 * Colours a masked string one character at a time: '_' placeholders get formatColorPassive and
 * every other character gets formatColorActive. Both values are packed ARGB Longs, as Color(Long)
 * expects. For "12 _", the characters '1', '2' and the space are active and the final '_' is
 * passive.
 */
fun buildColoredText(text: String, formatColorActive: Long, formatColorPassive: Long) =
    buildAnnotatedString {
        // Each character becomes its own span, so an n-character text produces n spans even when
        // neighbouring characters share a colour.
        text.toCharArray().forEach {
            withStyle(
                style = SpanStyle(
                    color = Color(
                        if (it == '_') {
                            formatColorPassive
                        } else {
                            formatColorActive
                        }
                    )
                )
            ) {
                append(it)
            }
        }
    }

/**
 * Shrinks the measured size by the given paddings on each side.
 */
fun Modifier.crop(
    horizontal: Dp = 0.dp,
    vertical: Dp = 0.dp
): Modifier = this.layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)

    // The conversion truncates toward zero, so 10.6px becomes 10.
    fun Dp.toPxInt(): Int = toPx().toInt()

    // The reported size is the measured size minus twice each inset. For example, a 100px-wide
    // child with horizontal = 8dp at density 2 converts 16dp to 32px and reports a width of 68px.
    layout(
        placeable.width - (horizontal * 2).toPxInt(),
        placeable.height - (vertical * 2).toPxInt()
    ) {
        // The child is shifted left and up by one inset. With the numbers above, the child spans
        // from -16px to 84px inside the 68px box, so it overhangs equally on both sides and that
        // overhang draws outside the reported bounds.
        placeable.place(-horizontal.toPxInt(), -vertical.toPxInt())
    }
}

/**
 * Stacks the label above CommonOutlineEditText in a column. labelModifier applies only to the
 * label, and countSymbol is not forwarded, so no input masking happens here.
 */
@Composable
fun OutlineEditTextWithLabel(
    labelText: String,
    labelModifier: Modifier,
    text: MutableState<String>,
    modifier: Modifier,
    errorText: MutableState<String>? = null,
    enabled: Boolean = true,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    labelTextColor: Int = R.color.my_secondary_text_default_material_light,
    disabledStyle: Boolean = false,
    placeholder: @Composable (() -> Unit)? = null,
    readOnly: Boolean = false
) {
    Column {
        Text(
            text = labelText,
            modifier = labelModifier,
            style = labelTextStyle(),
            color = colorResource(id = labelTextColor)
        )
        // labelTextColor affects only the label above; the field's own text colour is still chosen
        // by disabledStyle.
        CommonOutlineEditText(
            text = text,
            modifier = modifier,
            errorText = errorText,
            enabled = enabled,
            keyboardOptions = keyboardOptions,
            disabledStyle = disabledStyle,
            keyboardActions = keyboardActions,
            placeholder = placeholder,
            readOnly = readOnly
        )
    }
}

/**
 * Outlined text field backed by a caller-owned String state. When countSymbol is positive, every
 * edit is normalised into a fixed-length mask before it is stored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonOutlineEditText(
    text: MutableState<String>,
    modifier: Modifier,
    errorText: MutableState<String>? = null,
    enabled: Boolean = true,
    placeholder: @Composable (() -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    disabledStyle: Boolean = false,
    countSymbol: Int = 0,
    formatColorActive: Long? = null,
    formatColorPassive: Long? = null,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    readOnly: Boolean = false
) {
    // As in the filled field, the error state follows whatever message errorText currently holds.
    val isError = !isEmptyText(errorText?.value)
    val value = text.value
    // Unlike the filled field, all four corners share the same 12dp radius.
    val shape = RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_12dp))
    OutlinedTextField(
        modifier = modifier
            .padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp))
            .fillMaxWidth(),
        value = value,
        onValueChange = { newText: String ->
            if (countSymbol > 0) {
                // Keep only the typed symbols and pad the rest with " _" placeholders
                var formattedString = newText.replace("_", "").replace(" ", "")
                // The number of placeholders still needed. If the stripped input is already
                // countSymbol characters or longer, this is zero or negative, the loop does not
                // run, and the longer input is kept whole.
                val lengthDiff = (countSymbol - formattedString.length)
                for (index in 0 until lengthDiff) {
                    // For example, with countSymbol = 4, typing "1" gives "1 _ _ _"; typing "2"
                    // after it yields "12 _ _ _", which is stripped to "12" and padded back to "12
                    // _ _". Spaces the user types are removed as well.
                    formattedString += " _"
                }
                // The caller's state only ever receives the padded form while countSymbol is
                // positive, even if the colours are null and no colouring is applied.
                text.value = formattedString
            } else {
                // Without a mask, the raw edit is stored unchanged.
                text.value = newText
            }
        },
        enabled = enabled,
        readOnly = readOnly,
        textStyle = if (disabledStyle) {
            regularTextStyle(R.color.my_secondary_text_default_material_light)
        } else {
            regularTextStyle()
        },
        placeholder = placeholder,
        visualTransformation = if (countSymbol > 0 && formatColorActive != null && formatColorPassive != null) {
            // Colouring needs both colours; the padding above depends only on countSymbol.
            FormatColorTransformation(formatColorActive, formatColorPassive)
        } else {
            VisualTransformation.None
        },
        colors = OutlinedTextFieldDefaults.colors(
            disabledContainerColor = if (disabledStyle) {
                colorResource(id = R.color.disabledOutlineText)
            } else {
                Color.Transparent
            },
            disabledBorderColor = if (isError && !enabled) {
                // As in the filled variant, the error border appears here only for a field that is
                // both disabled and in error.
                colorResource(id = R.color.errorColor)
            } else {
                colorResource(id = R.color.disabledOutlineText)
            },
            focusedBorderColor = colorResource(id = R.color.secondary),
            unfocusedBorderColor = colorResource(id = R.color.PaidHistoryBorder),
            errorBorderColor = colorResource(id = R.color.errorColor)
        ),
        supportingText = {
            if (isError) {
                // The supporting text appears only in error; an empty message leaves the slot
                // blank.
                Text(
                    errorText!!.value,
                    color = colorResource(id = R.color.errorColor),
                    style = captionTextStyle()
                )
            }
        },
        isError = isError,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        shape = shape
    )
}

/**
 * Full-width button with a primary-background container whose rounded corners follow gravityVer. A
 * Top button rounds only its upper corners and a Bottom button only its lower ones, so placing one
 * above the other gives a block rounded only on the outside. Center or null rounds all four
 * corners.
 */
@Composable
fun WhiteRoundedButton(
    modifier: Modifier,
    onClick: () -> Unit,
    gravityVer: VerticalGravity? = VerticalGravity.Center,
    @DimenRes buttonRoundRes: Int = R.dimen.Common_Padding_12dp,
    content: @Composable RowScope.() -> Unit
) {
    // The radius is resolved once and shared by whichever shape the when below picks.
    val cornerSize = dimensionResource(id = buttonRoundRes)
    Button(
        modifier = modifier.fillMaxWidth(),
        onClick = onClick,
        contentPadding = PaddingValues(dimensionResource(id = R.dimen.Common_Padding_16dp)),
        shape = when (gravityVer) {
            // Top: the top-start and top-end corners use the radius and the bottom ones are
            // square.
            VerticalGravity.Top -> {
                RoundedCornerShape(cornerSize, cornerSize, 0.dp, 0.dp)
            }

            VerticalGravity.Bottom -> {
                RoundedCornerShape(0.dp, 0.dp, cornerSize, cornerSize)
            }

            else -> {
                // Covers Center and null alike.
                RoundedCornerShape(cornerSize)
            }
        },
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(id = R.color.my_primary_background)
        ),
        content = content
    )
}

/**
 * Button with a transparent container. Through CommonButton, colorBack becomes the label's text
 * colour, not a background.
 */
@Composable
fun TransparentButton(
    modifier: Modifier,
    text: String,
    @ColorRes colorBack: Int = R.color.my_primary_text_default_material_light,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    modifier.indication(
        interactionSource = interactionSource,
        indication = getRippleIndication()
    )

    // The caller's modifier is passed unchanged, so the button's look comes only from the
    // transparent colours and CommonButton's shape.
    CommonButton(
        modifier = modifier,
        text = text,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(id = android.R.color.transparent)
        ),
        colorBack = colorBack,
        onClick = onClick
    )
}

/**
 * Filled button in the secondary colour with white label text; minHeight is passed through so
 * callers can raise or lower CommonButton's minimum height.
 */
@Composable
fun SecondaryButton(
    modifier: Modifier,
    text: String,
    @DimenRes minHeight: Int = R.dimen.Common_Padding_48dp,
    onClick: () -> Unit
) {
    val colors = ButtonDefaults.buttonColors(
        containerColor = colorResource(id = R.color.secondary)
    )

    // Here colorBack is white, meaning a white label over the secondary container.
    CommonButton(
        modifier = modifier,
        text = text,
        colors = colors,
        colorBack = android.R.color.white,
        minHeight = minHeight,
        onClick = onClick
    )
}

/**
 * Button with the GreyButtonBack container and black label text.
 */
@Composable
fun GreyButton(
    modifier: Modifier,
    text: String,
    onClick: () -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    modifier.indication(
        interactionSource = interactionSource,
        indication = getRippleIndication()
    )

    // The label colour is fixed to black; callers cannot change it through this function.
    CommonButton(
        modifier = modifier,
        text = text,
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(id = R.color.GreyButtonBack)
        ),
        colorBack = android.R.color.black,
        onClick = onClick
    )
}

/**
 * Base for the labelled buttons: a Material 3 Button with a 12dp rounded shape, a minimum height
 * taken from a dimen resource, and a single Text label. colorBack is applied as the label's text
 * colour.
 */
@Composable
fun CommonButton(
    modifier: Modifier,
    text: String,
    colors: ButtonColors,
    @ColorRes colorBack: Int,
    @DimenRes minHeight: Int = R.dimen.Common_Padding_48dp,
    onClick: () -> Unit
) {
    // The label style and colour are resolved inside the content lambda, so they are read when
    // Button composes its row content.
    val buttonContent: @Composable RowScope.() -> Unit =
        {
            val style = buttonTextStyle()
            val color = colorResource(id = colorBack)
            Text(
                text = text,
                style = style,
                color = color
            )
        }
    // defaultMinSize sets only a floor: a caller modifier with a larger height wins, and content
    // taller than the minimum grows the button.
    Button(
        modifier = modifier.defaultMinSize(minHeight = dimensionResource(id = minHeight)),
        onClick = onClick,
        colors = colors,
        shape = RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_12dp)),
        content = buttonContent
    )
}

/**
 * Centre-aligned top bar with a title, a back arrow that calls onClickNav, and a caller-supplied
 * actions row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DefaultTopAppBar(
    titleText: String,
    onClickNav: () -> Unit,
    actions: @Composable (RowScope.() -> Unit)
) {
    // The same secondary background is given both as the bar's container colour and as a modifier
    // background, so the area behind the bar matches its container.
    val appBarColors = TopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = colorResource(id = R.color.my_secondary_background)
    )
    CenterAlignedTopAppBar(
        modifier = Modifier.background(colorResource(id = R.color.my_secondary_background)),
        title = {
            TopAppBarTitle(titleText)
        },
        navigationIcon = {
            TopAppBarNavigation(onClick = { onClickNav() })
        },
        actions = actions,
        colors = appBarColors
    )
}

/**
 * Title text in the shared title style; the colour comes from the style or the surrounding content
 * colour.
 */
@Composable
fun TopAppBarTitle(
    text: String,
) {
    Text(
        text = text,
        style = titleTextStyle()
    )
}

/**
 * Back-arrow icon with an accessibility description from a string resource.
 */
@Composable
fun TopAppBarNavigation(
    onClick: () -> Unit
) {
    // Padding comes before clickable, so only the icon itself is the tap target and the 16dp side
    // padding does not respond; the unbounded ripple can still spread past the icon.
    Icon(
        painter = painterResource(id = R.drawable.arrow_left_small),
        tint = colorResource(id = R.color.my_primary_text_default_material_light),
        contentDescription = stringResource(id = R.string.CommonBack),
        modifier = Modifier
            .padding(horizontal = dimensionResource(id = R.dimen.Common_Padding_16dp))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = getRippleIndication(),
                onClick = onClick
            )
    )
}

/**
 * Help icon with the same tap-target arrangement as the navigation icon, but with padding only on
 * the end side.
 */
@Composable
fun TopAppBarSupport(
    onClick: () -> Unit
) {
    Icon(
        painter = painterResource(id = R.drawable.ic_nav_about),
        tint = colorResource(id = R.color.ToolbarGreyButton),
        contentDescription = stringResource(id = R.string.common_help),
        modifier = Modifier
            .padding(end = dimensionResource(id = R.dimen.Common_Padding_16dp))
            .clickable(
                indication = getRippleIndication(),
                interactionSource = remember { MutableInteractionSource() },
                onClick = onClick
            )
    )
}

/**
 * Rounded card-like column that handles taps and shows the shared unbounded ripple.
 */
@Composable
fun ProfileForm(modifier: Modifier, onClick: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    // Order matters: background is drawn over the full area, then padding insets the content, and
    // clickable comes after padding, so taps on the 12dp/16dp padding band fall outside the click
    // area. The background is not clipped, so the ripple is not cut to the rounded corners.
    Column(
        modifier
            .fillMaxWidth()
            .background(
                color = colorResource(id = R.color.my_primary_background),
                shape = RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_16dp))
            )
            .padding(
                horizontal = dimensionResource(id = R.dimen.Common_Padding_12dp),
                vertical = dimensionResource(id = R.dimen.Common_Padding_16dp)
            )
            .clickable(
                interactionSource = interactionSource,
                indication = getRippleIndication(),
                onClick = onClick
            ),
        content = content
    )
}

/**
 * Full-width 1dp horizontal line in the same colour as the unfocused text-field border.
 */
@Composable
fun DefDivider(modifier: Modifier) {
    Spacer(
        modifier
            .fillMaxWidth()
            .height(height = dimensionResource(id = R.dimen.Common_Padding_1dp))
            .background(colorResource(id = R.color.PaidHistoryBorder))
    )
}

/**
 * Fixed 24dp image with an empty content description, so it carries no text of its own for
 * accessibility.
 */
@Composable
fun DropdownImage(
    @DrawableRes drawableRes: Int
) {
    Image(
        painter = painterResource(id = drawableRes),
        contentDescription = "",
        modifier = Modifier.size(dimensionResource(id = R.dimen.Common_Padding_24dp))
    )
}

/**
 * Divider inset from both sides.
 */
@Composable
fun GuaranteeDivider() {
    // The first background fills the whole width with the card colour. The 16dp padding then
    // narrows the area, and the second background paints the border colour only inside it, giving
    // a line with 16dp card-coloured gaps at each end.
    Spacer(
        modifier = Modifier
            .background(colorResource(id = R.color.my_primary_background))
            .padding(horizontal = dimensionResource(id = R.dimen.Common_Padding_16dp))
            .background(colorResource(id = R.color.PaidHistoryBorder))
            .fillMaxWidth()
            .height(dimensionResource(id = R.dimen.Common_Final_1dp))
    )
}

/**
 * Placeholder-style text in the regular style with the ColorNoFines colour.
 */
@Composable
fun InputPlaceHolder(text: String) {
    Text(
        text = text,
        style = regularTextStyle(),
        color = colorResource(id = R.color.ColorNoFines)
    )
}

/**
 * 24dp icon tinted with the secondary colour, which overrides the drawable's own colours; it has
 * no content description.
 */
@Composable
fun ButtonStatIconSecondary(@DrawableRes imageRes: Int) {
    Icon(
        painter = painterResource(id = imageRes),
        contentDescription = "",
        modifier = Modifier
            .size(dimensionResource(id = R.dimen.Common_Padding_24dp)),
        tint = colorResource(id = R.color.secondary)
    )
}

/**
 * Rounded surface column with adjustable corner and inner-padding resources, both 16dp by default.
 */
@Composable
fun CardDefault(
    modifier: Modifier,
    @DimenRes contentPaddingRes: Int = R.dimen.Common_Padding_16dp,
    @DimenRes cornersRes: Int = R.dimen.Common_Padding_16dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // The background is drawn with the shape but not clipped, so children that draw past the
    // padding are not cut at the rounded corners.
    Column(
        modifier = modifier
            .background(
                colorResource(id = R.color.my_primary_background),
                RoundedCornerShape(dimensionResource(id = cornersRes))
            )
            .padding(dimensionResource(id = contentPaddingRes)),
        content = content
    )
}

/**
 * Like CardDefault, but the horizontal and vertical inner padding come from separate resources,
 * with a larger default radius.
 */
@Composable
fun CardDialog(
    modifier: Modifier,
    @DimenRes contentPaddingResHor: Int = R.dimen.Common_Padding_24dp,
    @DimenRes contentPaddingResVer: Int = R.dimen.Common_Padding_20dp,
    @DimenRes cornersRes: Int = R.dimen.Common_Padding_24dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // The two positional padding arguments are horizontal first, then vertical.
    Column(
        modifier = modifier
            .background(
                colorResource(id = R.color.my_primary_background),
                RoundedCornerShape(dimensionResource(id = cornersRes))
            )
            .padding(
                dimensionResource(contentPaddingResHor),
                dimensionResource(contentPaddingResVer)
            ),
        content = content
    )
}

/**
 * Dialog body column with 24dp inner padding and a configurable horizontal alignment for its
 * children.
 */
@Composable
fun DialogMain(
    modifier: Modifier,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    content: @Composable ColumnScope.() -> Unit
) {
    // clip comes first, so unlike CardDefault and CardDialog, both the background and the content
    // are cut to the 16dp rounded corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_16dp)))
            .background(colorResource(id = R.color.my_primary_background))
            .padding(dimensionResource(id = R.dimen.Common_Padding_24dp)),
        horizontalAlignment = horizontalAlignment,
        content = content
    )
}

/**
 * Right-pointing chevron at 24dp with 12dp leading padding, tinted grey.
 */
@Composable
fun ChevronIcon(modifier: Modifier) {
    Icon(
        painter = painterResource(id = R.drawable.chevron_right),
        contentDescription = "",
        modifier = modifier
            .padding(start = dimensionResource(id = R.dimen.Common_Padding_12dp))
            .size(dimensionResource(id = R.dimen.Common_Padding_24dp)),
        tint = colorResource(id = R.color.ToolbarGreyButton)
    )
}

/**
 * Smaller chevron at 16dp with only 4dp leading padding.
 */
@Composable
fun ChevronIconSmall(modifier: Modifier) {
    Icon(
        painter = painterResource(id = R.drawable.chevron_right),
        contentDescription = "",
        modifier = modifier
            .padding(start = dimensionResource(id = R.dimen.Common_Padding_4dp))
            .size(dimensionResource(id = R.dimen.Common_Padding_16dp)),
        tint = colorResource(id = R.color.ToolbarGreyButton)
    )
}

/**
 * Image above centred caption text, separated by 12dp of top padding on the text.
 */
@Composable
fun IconTextVer(
    modifier: Modifier,
    text: String,
    @DrawableRes resDraw: Int
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(painter = painterResource(id = resDraw), contentDescription = "")
        Text(
            text, modifier = Modifier.padding(
                top = dimensionResource(id = R.dimen.Common_Padding_12dp)
            ), textAlign = TextAlign.Center,
            style = captionTextStyle()
        )
    }
}

/**
 * Small white-on-red badge, typically used for counts.
 */
@Composable
fun TextInRedCircle(
    modifier: Modifier,
    text: String
) {
    // The minimum of 20dp in both directions keeps short text round, and wrapContentHeight centres
    // the line vertically within that height. Longer text widens the badge, and CircleShape on a
    // non-square box draws a pill shape.
    Text(
        text,
        modifier = modifier
            .background(
                color = colorResource(id = R.color.errorColor),
                shape = CircleShape
            )
            .defaultMinSize(
                minWidth = dimensionResource(id = R.dimen.Common_Padding_20dp),
                minHeight = dimensionResource(id = R.dimen.Common_Padding_20dp)
            )
            .wrapContentHeight(
                align = Alignment.CenterVertically,
                unbounded = false
            ),
        textAlign = TextAlign.Center,
        color = Color.White,
        style = captionTextStyle()
    )
}

/**
 * Small green tag with a localised label and white text.
 */
@Composable
fun SoonText(
    modifier: Modifier
) {
    // The first padding adds 2dp outside the tag. After clipping and painting the green
    // background, the second padding sets the space between the green edge and the text.
    Text(
        text = stringResource(id = R.string.common_soon),
        modifier = modifier
            .padding(
                top = dimensionResource(id = R.dimen.Common_Padding_2dp)
            )
            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_6dp)))
            .background(colorResource(id = R.color.greenRate))
            .padding(
                horizontal = dimensionResource(id = R.dimen.Common_Padding_4dp),
                vertical = dimensionResource(id = R.dimen.Common_Padding_2dp)
            ),
        style = smallTextStyle(),
        color = colorResource(id = android.R.color.white)
    )
}

/**
 * Full-width regular text with a 16dp start inset; textAlign = null leaves the alignment to the
 * style.
 */
@Composable
fun TextRoundButton(
    modifier: Modifier,
    text: String,
    textAlign: TextAlign? = null
) {
    Text(
        text,
        modifier = modifier
            .padding(start = dimensionResource(id = R.dimen.Common_Padding_16dp))
            .fillMaxWidth(),
        textAlign = textAlign,
        style = regularTextStyle()
    )
}

/**
 * Shows one Text whose pieces come from the map's keys, each coloured with its value. Pieces
 * appear in the map's iteration order, which for mapOf is insertion order. Because keys are
 * unique, the same piece of text cannot appear twice.
 */
@Composable
fun MultiColorText(
    modifier: Modifier,
    textWithColors: Map<String, Color>,
    style: TextStyle
){
    Text(
        modifier = modifier,
        style = style,
        text = buildAnnotatedString {
            // For example, mapOf("Due: " to Color.Gray, "3" to Color.Red) shows "Due: 3" with the
            // number in red.
            textWithColors.forEach {
                withStyle(
                    style = SpanStyle(color = it.value)
                ){
                    append(it.key)
                }
            }
        }
    )
}

/**
 * Placeholder text in the secondary grey; CommonFilledEditText uses it for its placeholder slot.
 */
@Composable
fun PlaceHolderGrey(text: String){
    Text(text = text, style = regularTextStyle(R.color.my_secondary_text_default_material_light))
}
