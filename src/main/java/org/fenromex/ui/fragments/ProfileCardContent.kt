/*
 * Builds the body of the profile support card inside a column. The card has support labels, a
 * tappable row that shows the short id and copies it, a divider, and a row of FAQ, phone and chat
 * buttons. Each tappable element gets a click-handler object built from the fragment and the state
 * it needs. shortId and newMessages are Compose state, so changing them from outside redraws the
 * id text and the unread badge. showFAQ and supportPhone stay fixed for the life of an instance.
 */
package org.fenromex.ui.fragments

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import androidx.compose.foundation.layout.ColumnScope as CardScope
import app.core.TextStyles

import org.fenromex.R
import org.fenromex.ui.compose.DefDivider
import org.fenromex.ui.compose.TextInRedCircle

/**
 * The two state holders may change in place, but showing a different FAQ flag or support phone
 * takes a new instance.
 */
internal class ProfileCardContent(
    private val profile: FragmentsProfile,
    private val shortId: MutableState<String>,
    private val showFAQ: Boolean,
    private val supportPhone: String,
    private val newMessages: MutableIntState,
) {

    /**
     * The caller passes its column scope, aliased as CardScope, and the card's children are
     * emitted into that column, because cardContent is an extension on the scope.
     */
    @Composable
    operator fun invoke(scope: CardScope) {
        scope.cardContent()
    }

    @Composable
    fun CardScope.cardContent() {
        Text(
            stringResource(R.string.ActivityProfileSupport),
            style = TextStyles.bodyStyle(),
        )
        Text(
            stringResource(R.string.ActivityProfileSupportCode),
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.Common_Padding_8dp)
            ),
            color = colorResource(R.color.my_secondary_text_default_material_light),
            style = TextStyles.codeStyle()
        )
        // Modifier order sets the look. The 6dp top gap sits outside the shape. clip comes before
        // background, so the grey fill has rounded corners. clickable comes next, so the whole
        // grey area takes taps. The last 8dp/2dp padding lies inside the fill. A tap runs
        // CopyShortIdAction with the same shortId state shown here.
        Row(
            Modifier
                .padding(top = dimensionResource(R.dimen.Common_Padding_6dp))
                .clip(
                    RoundedCornerShape(
                        dimensionResource(
                            R.dimen.Common_Padding_8dp
                        )
                    )
                )
                .background(
                    colorResource(R.color.GreyCard)
                )
                .clickable(onClick = CopyShortIdAction(profile, shortId))
                .padding(
                    horizontal = dimensionResource(
                        R.dimen.Common_Padding_8dp
                    ),
                    vertical = dimensionResource(
                        R.dimen.Common_Padding_2dp
                    )
                )
        ) {
            // Copy icon, 24dp square, with a 4dp gap before the id text.
            Image(
                painter = painterResource(R.drawable.ic_copy_alt),
                contentDescription = "",
                modifier = Modifier
                    .padding(end = dimensionResource(R.dimen.Common_Padding_4dp))
                    .size(size = dimensionResource(R.dimen.Common_Padding_24dp))
            )
            // Reads shortId.value during composition, so assigning a new value to that state
            // recomposes this text with the new id.
            Text(
                text = shortId.value,
                color = colorResource(R.color.my_primary_text_default_material_light),
                style = TextStyles.valueStyle(),
            )
        }
        DefDivider(
            modifier = Modifier
                .padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
        )
        // Children are centered vertically, so the shorter FAQ chip lines up with the 40dp phone
        // and chat buttons.
        Row(
            modifier = Modifier
                .padding(top = dimensionResource(R.dimen.Common_Padding_16dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // When showFAQ is false the chip is left out entirely, and the spacer then starts at
            // the row's left edge.
            if (showFAQ) {
                // The chip uses a 12dp corner radius and uneven padding: 6dp at the start and 12dp
                // at the end, which leaves more room after the label. A tap runs OpenFaqAction.
                Row(
                    modifier = Modifier
                        .clip(
                            RoundedCornerShape(
                                dimensionResource(
                                    R.dimen.Common_Padding_12dp
                                )
                            )
                        )
                        .background(
                            colorResource(R.color.GreyCard)
                        )
                        .clickable(
                            onClick = OpenFaqAction(profile)
                        )
                        .padding(
                            start = dimensionResource(R.dimen.Common_Padding_6dp),
                            end = dimensionResource(R.dimen.Common_Padding_12dp),
                            top = dimensionResource(R.dimen.Common_Padding_6dp),
                            bottom = dimensionResource(R.dimen.Common_Padding_6dp),
                        )
                ) {
                    Image(
                        modifier = Modifier
                            .padding(
                                end = dimensionResource(
                                    R.dimen.Common_Padding_6dp
                                )
                            )
                            .size(
                                size = dimensionResource(R.dimen.Common_Padding_20dp)
                            ),
                        painter = painterResource(
                            R.drawable.ic_comments_question,
                        ),
                        contentDescription = "",
                    )
                    Text(
                        stringResource(R.string.ActivityProfileFAQ),
                        color = colorResource(R.color.my_primary_text_default_material_light),
                        style = TextStyles.bodyStyle(),
                    )
                }
            }
            // weight(1f) gives the spacer all the width left over after the fixed-size children.
            // This pushes the phone and chat buttons to the right end whether or not the FAQ chip
            // is shown.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .weight(1f)
            )
            // An empty or whitespace-only supportPhone hides the call button. Otherwise a tap runs
            // CallSupportAction with that number.
            if (!supportPhone.isBlank()) {
                // A 40dp box with 8dp padding on each side leaves 40 − 16 = 24dp for the phone
                // icon, drawn on a rounded grey fill.
                Image(
                    painter = painterResource(R.drawable.ic_phone_black),
                    contentDescription = "",
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.Common_Padding_40dp))
                        .clip(
                            RoundedCornerShape(
                                dimensionResource(
                                    R.dimen.Common_Padding_8dp
                                )
                            )
                        )
                        .background(
                            colorResource(R.color.GreyCard)
                        )
                        .clickable(
                            onClick = CallSupportAction(profile, supportPhone)
                        )
                        .padding(
                            all = dimensionResource(
                                R.dimen.Common_Padding_8dp
                            ),
                        ),
                )
            }
            // The Box lets the unread badge overlap the chat button. Its 16dp start padding spaces
            // the chat button from the phone button or the spacer. The chat button is always
            // shown.
            Box(
                modifier = Modifier
                    .padding(start = dimensionResource(R.dimen.Common_Padding_16dp))
            ) {
                // Same 40dp/8dp sizing as the phone button, but on a green fill. A tap runs
                // OpenChatAction, which receives the newMessages state.
                Image(
                    painter = painterResource(
                        R.drawable.ic_chat_white,
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .size(
                            dimensionResource(
                                R.dimen.Common_Padding_40dp
                            )
                        )
                        .clip(
                            RoundedCornerShape(
                                dimensionResource(
                                    R.dimen.Common_Padding_8dp
                                )
                            )
                        )
                        .background(
                            colorResource(R.color.greenRate)
                        )
                        .clickable(
                            onClick = OpenChatAction(profile, newMessages)
                        )
                        .padding(
                            all = dimensionResource(
                                R.dimen.Common_Padding_8dp
                            ),
                        ),
                )
                // The same 6dp value is used on both axes of the badge offset.
                val textOffset = dimensionResource(
                    R.dimen.Common_Padding_6dp
                )
                // Unread-message badge, shifted out over the chat button's corner
                if (newMessages.intValue > 0) {
                    // The badge is aligned to the Box's top-right corner, then moved 6dp right and
                    // 6dp up (negative y), so it straddles the chat button's corner. For example,
                    // newMessages = 3 shows "3", while 0 or any negative count hides the badge.
                    TextInRedCircle(
                        text = newMessages.intValue.toString(),
                        modifier = Modifier
                            .align(
                                alignment = Alignment.TopEnd
                            )
                            .offset(
                                x = textOffset,
                                y = -textOffset
                            )
                    )
                }
            }
        }
    }
}
