/*
 * Shows the about screen with Jetpack Compose. At creation the activity reads a date string from a
 * raw resource and checks whether the Yandex map provider is active, then hands both values to
 * AboutUsForm. AboutUsForm lays out the icon, the name, the date, the version, the agreement
 * buttons, the optional map terms and the social and developer links. Each clickable element
 * either starts another activity or sends an ACTION_VIEW intent. openUrl shows a toast instead of
 * starting the intent when no installed app can handle it. The about-app report to ArticleStorage
 * is sent only while the inherited restored flag is false.
 */
package org.fenromex.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.core.ArticleStorage
import app.core.BrowserLauncher
import app.core.MapsProvider
import app.core.BrowserLauncher as PackageUtils
import app.core.RawResourceReader as RawResources
import app.core.TextStyles
import app.core.ResourceUtils as ToastHelper
import org.fenromex.BuildConfig
import org.fenromex.R
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.ButtonStyle
import org.fenromex.ui.compose.CommonButton
import org.fenromex.ui.compose.DefDivider
import org.fenromex.ui.compose.DefaultTopAppBar
import org.fenromex.ui.compose.GuaranteeDivider
import org.fenromex.ui.compose.LayoutWithoutPadding
import org.fenromex.ui.compose.MainFormColumn
import org.fenromex.ui.compose.TopAppBarSupport
import org.fenromex.ui.compose.getRippleIndication as appIndication
import org.fenromex.utils.rest.RphApi

/**
 * Relies on AnimationActivity for the restored flag read in onCreate and for closeScreen, which
 * the top bar's navigation action calls.
 */
class ActivityAboutUs : AnimationActivity() {
    /** Called when the activity is first created.  */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The date is read once, before setContent, so the composition gets a plain String. It may
        // be blank, and the form handles that case when it picks the date text.
        val date = RawResources.readRaw(applicationContext, R.raw.fines_koap_pdd_date, "pdd_date")
        setContent {
            // The map-provider check runs only here, at creation, so the form keeps the value it
            // had when the activity started and does not react to a later change.
            AboutUsForm(date, MapsProvider.isYandexMap(applicationContext))
        }
        // restored is inherited state. Gating on it keeps the report from being sent again when it
        // is true.
        if( !restored ) {
            ArticleStorage.reportAboutApp()
        }
    }

    /**
     * Builds the whole screen from the two values computed in onCreate. All navigation happens in
     * click lambdas that capture this activity as the Context, so nothing is launched while
     * composing.
     */
    @Composable
    fun AboutUsForm(date: String, yandexMap: Boolean) {
        AppTheme {
            Scaffold(
                topBar = {
                    DefaultTopAppBar(
                        stringResource(R.string.AboutForm_Title),
                        { closeScreen(false) }
                    ) {
                        // The extra action in the top bar opens ActivityUseDesc with the boolean
                        // extra open_chat set to true. The receiving screen decides what that flag
                        // does.
                        TopAppBarSupport {
                            val intent = Intent(this@ActivityAboutUs, ActivityUseDesc::class.java)
                            intent.putExtra("open_chat", true)
                            startActivity(intent)
                        }
                    }
                }
            ) { innerPadding ->
                val mediumPaddingModified = Modifier.padding(start = dimensionResource(R.dimen.Common_Padding_16dp), top = dimensionResource(R.dimen.Common_Padding_32dp), end = dimensionResource(R.dimen.Common_Padding_16dp))
                // Side and top spacing come from mediumPaddingModified, while the scaffold's
                // bottom inset is passed separately. Dropping it could leave the last items under
                // the scaffold's bottom area.
                MainFormColumn(mediumPaddingModified, innerPadding.calculateBottomPadding()) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_launcher_round_about),
                        contentDescription = "",
                        modifier = Modifier.size(dimensionResource(id = R.dimen.Common_Padding_64dp))
                    )

                    Text(text = stringResource(id = R.string.app_name), modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_12dp)), style = TextStyles.title())

                    // both variants receive the date as format argument
                    val dateText = stringResource(
                        id = if (date.isBlank()) R.string.aboutProgram else R.string.aboutProgramFormat,
                        date
                    )

                    // dateText depends on the blank check above. A blank or whitespace-only date
                    // selects aboutProgram, so no empty date slot is shown. Any other value is
                    // filled into aboutProgramFormat.
                    Text(
                        text = dateText,
                        modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_4dp)),
                        color = colorResource(id = R.color.my_secondary_text_default_material_light),
                        textAlign = TextAlign.Center,
                        style = TextStyles.body()
                    )
                    // The version line is formatted with the activity's getString, not
                    // stringResource. It fills two arguments: VERSION_NAME first and then
                    // VERSION_CODE, both taken from the generated build config.
                    Text(
                        text = getString(R.string.AboutForm_Version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE),
                        modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_8dp)),
                        color = colorResource(id = R.color.ColorNoFines), style = TextStyles.body()
                    )
                    LayoutWithoutPadding {
                        // Opens the about-app page through BrowserActivity, passing the same
                        // literal that labels the button as the page title.
                        CommonButton(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = dimensionResource(R.dimen.Common_Padding_32dp)),
                            { BrowserActivity.openAboutApp(this@ActivityAboutUs, "О приложении") },
                            ButtonStyle.ComposeEventThird,
                            R.dimen.Common_Padding_16dp
                        ) {
                            Text(text = "О приложении")
                        }
                    }
                    GuaranteeDivider()
                    LayoutWithoutPadding {
                        CommonButton(
                            Modifier.fillMaxWidth(),
                            {
                                // The agreement address is a template, and RphApi.formatBaseUrl
                                // fills in the %s host part, so the link follows whatever base
                                // host that helper returns for this context.
                                BrowserActivity.startWebActivity(
                                    this@ActivityAboutUs,
                                    applicationContext.getString(R.string.AboutForm_Agreement),
                                    RphApi.formatBaseUrl(applicationContext, "https://%s/page/agreement/"),
                                    false
                                )
                            },
                            ButtonStyle.ComposeEventFirst,
                            R.dimen.Common_Padding_16dp
                        ) {
                            Text(text = stringResource(R.string.AboutForm_Agreement))
                        }
                    }
                    Text(text = stringResource(R.string.AboutForm_Agreement_Pay), modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_24dp)), style = TextStyles.body())

                    DefDivider(Modifier.padding(vertical = dimensionResource(id = R.dimen.Common_Padding_16dp)))

                    Text(text = stringResource(R.string.AboutForm_Geolocation), style = TextStyles.body())
                    // The map logo and the terms link appear only when the map provider check in
                    // onCreate returned true. Otherwise the geolocation text stands alone.
                    if (yandexMap) {
                        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_yandex_map),
                                contentDescription = "",
                                modifier = Modifier
                                    .padding(top = dimensionResource(R.dimen.Common_Padding_16dp))
                                    .width(dimensionResource(id = R.dimen.Common_Padding_80dp))
                                    .height(dimensionResource(id = R.dimen.Common_Padding_18dp))
                            )
                        }
                        Box(modifier = Modifier.fillMaxSize(1.0f), contentAlignment = Alignment.Center) {
                            // Modifier order matters here. clip comes before clickable, so the
                            // ripple follows the rounded corners, and the end padding after
                            // clickable sits inside the tappable area.
                            Text(text = stringResource(R.string.title_form_about_yandex_map_conditions),
                                 color = colorResource(id = R.color.secondary),
                                 modifier = Modifier
                                     .padding(top = dimensionResource(R.dimen.Common_Padding_4dp))
                                     .clip(RoundedCornerShape(dimensionResource(R.dimen.Common_Padding_4dp)))
                                     .clickable {
                                         BrowserActivity.startWebActivity(
                                             this@ActivityAboutUs,
                                             getString(R.string.title_form_about_yandex_map_conditions),
                                             "https://yandex.ru/legal/maps_termsofuse/"
                                         )
                                     }
                                     .padding(end = dimensionResource(R.dimen.Common_Padding_4dp)), style = TextStyles.subtitle()
                            )
                        }
                    }

                    Text(text = stringResource(R.string.AboutForm_ShareOpinion), modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_40dp)), color = colorResource(id = R.color.my_secondary_text_default_material_light), style = TextStyles.subtitle())
                    // Holds the social icons, aligned to the start and centred vertically, with
                    // fixed top and bottom spacing.
                    Row(modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_16dp), bottom = dimensionResource(R.dimen.Common_Padding_24dp)), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        val socialIndication = appIndication()
                        // remember keeps one interaction source across recompositions, so the
                        // click and ripple state of the icon is not reset while the screen
                        // redraws.
                        val interactionSource = remember { MutableInteractionSource() }
                        ImageSocial(R.drawable.vk_clear, Modifier.clickable(interactionSource = interactionSource, indication = socialIndication) {
                            // The link is always an ACTION_VIEW intent for a web address. Whether
                            // a specific app is targeted is decided just below.
                            val vkIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://social.example/app_community"))
                            // vk intent
                            if(PackageUtils.isVkInstalled(applicationContext)) {
                                // When the VK app is detected, the intent is bound to that package
                                // so the link opens there. Otherwise it stays unbound and any app
                                // that handles the link may take it.
                                vkIntent.setPackage("com.vkontakte.android")
                            }
                            BrowserLauncher.openIntent(this@ActivityAboutUs, vkIntent)
                        })
                    }

                    // The developer label is the only element that goes through openUrl, so a
                    // missing browser leads to a toast rather than a launch attempt.
                    Image(
                        painter = painterResource(id = R.drawable.ic_ray_label),
                        contentDescription = "",
                        modifier = Modifier
                            .padding(bottom = dimensionResource(R.dimen.Common_Padding_24dp))
                            .clickable { openUrl("https://developer.example/") }
                            .size(
                                width = dimensionResource(id = R.dimen.Common_Padding_100dp),
                                height = dimensionResource(id = R.dimen.Common_Padding_54dp)
                            )
                    )
                }
            }
        }
    }

    /**
     * The size is applied after the caller's modifier, so any clickable the caller passes wraps
     * the sized image, and every social icon gets the same square size.
     */
    @Composable
    fun ImageSocial(@DrawableRes drawableRes: Int, modifier: Modifier) {
        Image(
            painter = painterResource(id = drawableRes),
            contentDescription = "",
            modifier = modifier.size(dimensionResource(R.dimen.Common_Padding_24dp))
        )
    }

    /**
     * Builds an ACTION_VIEW intent for the given address and starts it only after checking that
     * the package manager resolves a handler.
     */
    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // resolveActivity returns null when no installed activity matches the intent. Checking it
        // first avoids startActivity failing because no activity can handle the intent, and shows
        // the notFoundSuitableApp toast instead.
        if (intent.resolveActivity(applicationContext.packageManager) != null) {
            startActivity(intent)
        } else {
            ToastHelper.showToast(applicationContext, R.string.notFoundSuitableApp)
        }
    }
}
