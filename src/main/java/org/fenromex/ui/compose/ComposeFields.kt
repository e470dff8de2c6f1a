/*
 * Two Compose text inputs that share one look: a single-line outlined field with rounded corners
 * and 8dp of padding above it, filling its width, with border colours taken from app resources.
 * Neither keeps state of its own. Each reads the caller's MutableState and writes every edit
 * straight back into it, so the caller owns the text and can reset or check it. A caption appears
 * under the field only while some caller-held text is non-blank: an error in the error colour for
 * InputTextField, a grey hint for OutlinedInputField.
 */
package org.fenromex.ui.compose

import androidx.annotation.ColorRes
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.input.TextFieldValue
import app.core.labelTextStyle
import common.captionTextStyle
import common.regularTextStyle
import org.fenromex.R

/**
 * Labelled one-line input: the label above, then an outlined field bound to value, typed in
 * colorRes. A non-blank error marks the field and is shown under it.
 */
@Composable
fun InputTextField(
    label: String,
    modifier: Modifier,
    value: MutableState<String>,
    textModifier: Modifier,
    error: MutableState<String>? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    @ColorRes colorRes: Int = R.color.my_primary_text_default_material_light,
    trailingIcon: @Composable (() -> Unit)? = null
) {
    // A null error state and an empty one both come out as "", so a caller with no validation can
    // pass nothing.
    val errorText = error?.value.orEmpty()
    // Blank, not empty: an error of "  " still counts as no error, so it neither colours the
    // border nor adds a caption.
    val isError = errorText.isNotBlank()
    // modifier places the whole block, label included; textModifier reaches only the field.
    Column(modifier = modifier) {
        Text(
            text = label,
            style = labelTextStyle(),
            color = colorResource(id = R.color.my_secondary_text_default_material_light)
        )
        // The field shows value.value and writes each edit back to it; if the caller rewrites the
        // state (clears or trims it), the field follows on the next recomposition.
        OutlinedTextField(
            value = value.value,
            onValueChange = { value.value = it },
            modifier = textModifier
                .padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp))
                .fillMaxWidth(),
            textStyle = regularTextStyle(colorRes),
            trailingIcon = trailingIcon,
            supportingText = if (isError) {
                {
                    // Drawn only while isError holds, in the same colour as errorBorderColor, so
                    // the text and the border match.
                    Text(
                        errorText,
                        color = colorResource(id = R.color.errorColor),
                        style = captionTextStyle()
                    )
                }
            } else {
                // Null rather than an empty lambda, so no supporting-text slot is added when there
                // is no error.
                null
            },
            isError = isError,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = true,
            shape = RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_12dp)),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colorResource(id = R.color.secondary),
                unfocusedBorderColor = colorResource(id = R.color.PaidHistoryBorder),
                errorBorderColor = colorResource(id = R.color.errorColor)
            )
        )
    }
}

/**
 * Outlined one-line field with a floating label, bound to value (text and cursor). A non-blank
 * textLabelState is shown under the field as its hint line; disabledColor is the border of the
 * field when it is disabled.
 */
@Composable
fun OutlinedInputField(
    modifier: Modifier,
    value: MutableState<TextFieldValue>,
    textLabelState: MutableState<String>,
    @ColorRes disabledColor: Int,
    label: String
) {
    // Read during composition, so a change to textLabelState recomposes the field and adds or
    // drops the hint line.
    val hint = textLabelState.value
    // Unlike InputTextField, this binds a TextFieldValue, so the caller's state also carries the
    // cursor and selection; it sets no error state.
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        modifier = modifier
            .padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp))
            .fillMaxWidth(),
        textStyle = regularTextStyle(),
        label = { Text(label) },
        supportingText = if (hint.isNotBlank()) {
            {
                // Secondary text colour rather than the error colour: this line is guidance, not
                // an error.
                Text(
                    hint,
                    color = colorResource(id = R.color.my_secondary_text_default_material_light),
                    style = captionTextStyle()
                )
            }
        } else {
            // No hint, no caption slot.
            null
        },
        singleLine = true,
        shape = RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_12dp)),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = colorResource(id = R.color.secondary),
            focusedLabelColor = colorResource(id = R.color.secondary),
            unfocusedBorderColor = colorResource(id = R.color.PaidHistoryBorder),
            disabledBorderColor = colorResource(id = disabledColor)
        )
    )
}
