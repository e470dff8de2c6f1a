package app.core

import androidx.compose.ui.text.TextStyle

/*
 * Styles of button labels and field labels. Both carry size and weight only; the caller gives the
 * colour.
 */

/** Button label: 16sp medium. */
fun buttonTextStyle(): TextStyle = TextStyles.typography.labelLarge

/** Label above an input field: 14sp. */
fun labelTextStyle(): TextStyle = TextStyles.typography.bodyMedium
