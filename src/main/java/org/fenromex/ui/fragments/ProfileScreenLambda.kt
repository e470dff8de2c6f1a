/*
 * Builds the profile screen as a composable that callers invoke like a function, taking its
 * observable state and the FragmentsProfile instance at construction. A top row pairs a messages
 * card with either a bonus card or an enter card, chosen by the login state, so changing
 * login.value recomposes that branch. Below the row come a profile details card, a run of buttons
 * split by dividers, a share button and a closing card. Each of these is drawn through methods of
 * the profile.
 */
package org.fenromex.ui.fragments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.dimensionResource
import org.fenromex.R
import org.fenromex.ui.compose.CardDefault
import org.fenromex.ui.compose.GuaranteeDivider
import org.fenromex.ui.compose.LayoutWithoutPadding
import org.fenromex.ui.compose.MainFormColumn
import org.fenromex.ui.compose.ProfileForm
import org.fenromex.ui.compose.SoonText

class ProfileScreenLambda(
    private val login: MutableState<Boolean>,
    private val profile: FragmentsProfile,
    private val countMessages: MutableIntState,
    private val bonus: MutableIntState,
    private val shortId: MutableState<String>,
    private val showFAQ: Boolean,
    private val supportPhone: String,
    private val newMessages: MutableIntState
) {

    /**
     * Declared as operator invoke, so callers draw the screen by calling the instance itself.
     */
    @Composable
    operator fun invoke() {
        MainFormColumn(
            modifier = Modifier
                .padding(horizontal = dimensionResource(R.dimen.Common_Padding_16dp))
                .defaultMinSize(minWidth = dimensionResource(R.dimen.WidthMainFormButton)),
            spacing = dimensionResource(R.dimen.Common_Padding_12dp),
            buttonSpacing = dimensionResource(R.dimen.Common_Padding_24dp),
        ) {
            Row {

                Column {
                    Row {
                        // Weight 1f here and on the right-hand card splits the row's width evenly
                        // between the two cards.
                        ProfileForm(
                            modifier = Modifier
                                .weight(1f)
                                .padding(end = dimensionResource(R.dimen.Common_Padding_4dp)),
                            onClick = { profileFormChanged(countMessages, profile) },
                            header = { profileFormHeader(countMessages) }
                        )
                        // login is a MutableState, so reading its value here subscribes this
                        // composition, and toggling it swaps the bonus card for the enter card.
                        if (login.value) {
                            // Read once per composition so that the dimming and the Soon label
                            // below always agree.
                            val bonusAvailable = profile.helper.isBonusAvailable()

                            // Box stacks its children, so the SoonText drawn after the bonus card
                            // sits over the card's top-end corner.
                            Box(
                                Modifier
                                    .fillMaxWidth(1f)
                                    .weight(1f)
                                    .padding(start = dimensionResource(R.dimen.Common_Padding_4dp))
                            ) {
                                ProfileForm(
                                    Modifier
                                        .clickable(onClick = ProfileBonusClick)
                                        .alpha(if (bonusAvailable) 1f else 0.7f),
                                    ProfileBonusClick,
                                    { composeBonusHeader(bonusAvailable, bonus) }
                                )
                                if (!bonusAvailable) {
                                    SoonText(
                                        Modifier
                                            .padding(
                                                start = dimensionResource(R.dimen.Common_Padding_12dp),
                                                top = dimensionResource(R.dimen.Common_Padding_20dp),
                                                end = dimensionResource(R.dimen.Common_Padding_12dp)
                                            )
                                            .align(Alignment.TopEnd)
                                    )
                                }
                            }
                        } else {

                            // Logged-out variant of the right card: its header comes from
                            // GetProfileEnterLambda and its onClick calls profileFormEnter.
                            ProfileForm(
                                modifier = Modifier
                                    .clickable(onClick = ProfileEnterClick)
                                    .weight(1f)
                                    .padding(start = dimensionResource(R.dimen.Common_Padding_4dp)),
                                onClick = { profileFormEnter(profile) },
                                header = GetProfileEnterLambda()
                            )
                        }
                    }

                }
            }

            // Details card under the row; the short id, FAQ flag, support phone and unread-message
            // count are handed to the profile to render.
            CardDefault(
                Modifier
                    .fillMaxWidth()
                    .padding(top = dimensionResource(R.dimen.Common_Padding_8dp))
            ) {
                profile.renderProfileCard(shortId, showFAQ, supportPhone, newMessages)
            }

            // Buttons are emitted in call order, so their order on screen follows these lines, and
            // the two dividers split them into groups.
            LayoutWithoutPadding(content = { profile.renderSettingsButton() })
            GuaranteeDivider()
            LayoutWithoutPadding(content = { profile.renderDocumentsButton() })
            LayoutWithoutPadding(content = { profile.renderAboutUsButton() })
            LayoutWithoutPadding(content = { profile.ProfileButton() })

            GuaranteeDivider()
            LayoutWithoutPadding(
                content = { profile.ShareButton() }
            )
            // Last child of the form column, drawn by profile.ProfileCard, separate from the
            // details card built by renderProfileCard above.
            CardDefault(Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_8dp))) {
                profile.ProfileCard()
            }
        }
    }
}
