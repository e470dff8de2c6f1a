/*
 * Builds a Compose profile screen inside a fragment and keeps everything it shows in Compose state
 * holders that outside sources update. onCreate registers with the event bus and collects the
 * profile helper's login and counter flows into login and bonus. onCreateView seeds the receipt
 * count, the new-notification marker and the short id, then passes all the holders to
 * ProfileScreen. DeviceIdEvent deliveries through onEvent replace the short id for as long as the
 * fragment stays registered, from onCreate to onDestroy. Tapping the history row clears both the
 * shown receipt count and the stored one before opening the history activity.
 */
package org.fenromex.ui.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.lifecycleScope
import app.core.ArticleStorage
import app.core.DeviceIdEvent
import app.core.ImageUtils as DeviceUtils
import app.core.SharingDataStore
import common.captionTextStyle
import de.greenrobot.event.EventBus
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.fenromex.R
import org.fenromex.ui.activity.fines.ActivityHistory
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.BonusValue
import org.fenromex.ui.compose.CardDefault
import org.fenromex.ui.compose.GuaranteeDivider
import org.fenromex.ui.compose.LayoutWithoutPadding
import org.fenromex.ui.compose.TextInRedCircle as CounterBadge
import org.fenromex.ui.compose.ProfileForm
import org.fenromex.ui.compose.ChevronIcon as RowArrow
import org.fenromex.utils.helper.ProfileHelper

class FragmentsProfile : RestorableFragment() {
    /**
     * Lazy, so requireContext only runs on first use; reading it before the fragment is attached
     * throws IllegalStateException.
     */
    internal val sharingData: SharingDataStore by lazy { SharingDataStore(requireContext()) }

    /**
     * Starts empty and is set in onCreateView to the device id or the unknown label, then
     * overwritten by onEvent.
     */
    private val shortId = mutableStateOf("")
    private val login = mutableStateOf(false)
    /**
     * Only ever holds 1 or 0, through setNewMessages.
     */
    private val newMessages = mutableIntStateOf(0)
    /**
     * Seeded in onCreate from the stored profile's scores, then follows counterFlow.
     */
    private val bonus = mutableIntStateOf(0)
    private val profileHelper by lazy {  ProfileHelper.getInstance(requireContext()) }
    /**
     * The FinesPay preferences hold receipt_new_count, which is read when the view is built and
     * reset to 0 on a history tap.
     */
    private val payPref: SharedPreferences by lazy {
        requireContext().getSharedPreferences("FinesPay", Context.MODE_PRIVATE)
    }

    /**
     * Takes state holders instead of plain values, so writes from flows, bus events and click
     * handlers recompose the screen. countMessages is the receipt badge count, while newMessages
     * goes to the profile card.
     */
    @Suppress("LongMethod")
    @Composable
    fun ProfileScreen(
        countMessages: MutableIntState,
        shortId: MutableState<String>,
        supportPhone: String,
        showFAQ: Boolean,
        newMessages: MutableIntState,
        login: MutableState<Boolean>,
        bonus: MutableIntState
    ) {
        AppTheme {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
            ) {
                // Основной блок
                Card(
                    modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.Common_Padding_8dp))
                ) {
                    // история
                    ProfileForm(
                        modifier = Modifier,
                        onClick = {
                            // обнуляем счетчики
                            countMessages.intValue = 0
                            payPref.edit().putInt("receipt_new_count", 0).apply()
                            ActivityHistory.start(requireActivity(), "Профиль")
                        }
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_pay_document),
                                contentDescription = "",
                                modifier = Modifier.size(dimensionResource(id = R.dimen.Common_Padding_24dp))
                            )
                            // The weighted spacer takes the free width, which pushes the badge and
                            // arrow to the right edge.
                            Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
                            // A count of 3 shows a badge reading 3; at 0 the badge is left out
                            // entirely.
                            if (countMessages.intValue > 0) {
                                CounterBadge(
                                    Modifier,
                                    "${countMessages.intValue}"
                                )
                            }
                            RowArrow(Modifier)
                        }

                        Text(
                            text = stringResource(id = R.string.ActivityProfileHistory),
                            modifier = Modifier.padding(
                                top = dimensionResource(id = R.dimen.Common_Padding_8dp)
                            ),
                            style = captionTextStyle()
                        )
                    }
                    // The bonus block appears only after profileLoadedFlow reports true, and it
                    // animates in and out as login changes.
                    AnimatedVisibility(visible = login.value) {
                        BonusValue(
                            bonus = bonus.intValue,
                            onClick = {},
                            onInfoClick = { ArticleStorage.logProfileClick() }
                        )
                    }
                }
                // Вход, поддержка и пункты профиля (в порядке ProfileScreenLambda)
                val padding = dimensionResource(id = R.dimen.Common_Padding_8dp)
                Column(modifier = Modifier.padding(horizontal = padding)) {
                    // The sign-in form is the reverse of the bonus block: it shows only while
                    // login is false.
                    if (!login.value) {
                        ProfileForm(
                            modifier = Modifier.padding(top = padding),
                            onClick = OpenRestoreAction(this@FragmentsProfile),
                            content = ComposableSingletons.FragmentsProfileKt.profileEnterLambda
                        )
                    }
                    CardDefault(Modifier.fillMaxWidth().padding(top = padding)) {
                        // The factory gets the same shortId and newMessages holders, so event and
                        // argument updates reach this card; its result is called with the card's
                        // scope.
                        ProfileCardContent(this@FragmentsProfile, shortId, showFAQ, supportPhone, newMessages)(this)
                    }
                    // Each item row builds its content from the fragment and runs it inside a
                    // layout without padding, and the dividers split the rows into groups.
                    LayoutWithoutPadding { SettingsButtonContent(this@FragmentsProfile)() }
                    GuaranteeDivider()
                    LayoutWithoutPadding { DocumentsButtonContent(this@FragmentsProfile)() }
                    LayoutWithoutPadding { AboutUsButtonContent(this@FragmentsProfile)() }
                    LayoutWithoutPadding { ProfileButtonLambda(this@FragmentsProfile)() }
                    GuaranteeDivider()
                    LayoutWithoutPadding { ShareButtonLambda(this@FragmentsProfile)() }
                    CardDefault(Modifier.padding(top = padding)) { ProfileCardLambda(this@FragmentsProfile)(this) }
                }
            }
        }
    }

    fun setNewMessages(value: Boolean) {
        newMessages.intValue = if (value) 1 else 0
    }

    /**
     * Sends plain text through the system chooser, whose title comes from resources; a null
     * subject or text goes in as a null extra.
     */
    internal fun shareText(subject: String?, text: String?) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, subject)
        share.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(
            Intent.createChooser(
                share,
                getString(R.string.main_menu_sharing_dialog_title)
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so onEvent can arrive even while no view exists.
        EventBus.getDefault().register(this)
        // logging
        if (!restored) ArticleStorage.logProfileOpened(requireArguments().getString("from", ""))

        // launchIn on lifecycleScope keeps collecting until the fragment is destroyed; each
        // emitted Boolean switches the login-dependent blocks.
        profileHelper.profileLoadedFlow.onEach {
            login.value = it
        }.launchIn(lifecycleScope)
        profileHelper.counterFlow.onEach {
            bonus.intValue = it
        }.launchIn(lifecycleScope)
        // This direct read runs after the collectors start, so it can replace a value the flow
        // already delivered, and later emissions replace it in turn.
        bonus.intValue = profileHelper.getProfile().scores
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // счетчик чеков
        val countMessages = mutableIntStateOf(payPref.getInt("receipt_new_count", 0))
        // новые оповещения
        setNewMessages(requireArguments().getBoolean("new_notification", false))

// валидный uid пользя
        val shortIDTemp = DeviceUtils.getIdNotFork(context)
        // An id that is blank, including whitespace only, is shown as the localized unknown label.
        shortId.value = if (shortIDTemp.isBlank()) getString(R.string.Common_Unknown) else shortIDTemp

        return ComposeView(requireContext()).apply {
            setContent {
                // getFooter and isOldDevice are read inside the content lambda, so they are
                // evaluated again whenever that lambda recomposes; showFAQ is true only when the
                // device is not old.
                ProfileScreen(
                    countMessages,
                    shortId,
                    sharingData.getFooter(),
                    sharingData.isOldDevice().not(),
                    newMessages,
                    login,
                    bonus
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once this runs the fragment stops receiving DeviceIdEvent, so shortId is no longer
        // updated.
        EventBus.getDefault().unregister(this)
    }

    @Suppress("UnusedPrivateMember")
    fun onEvent(showShortDeviceIDMessage: DeviceIdEvent) {
        shortId.value = showShortDeviceIDMessage.shortId
    }

    companion object
}
