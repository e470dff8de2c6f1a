/*
 * Composes the body of the safe-payment card as two rows emitted into the caller's column. The
 * first row is a header whose clickable "more" link opens the guarantee page in BrowserActivity.
 * The second row has three equal-width columns: two feature items, then a guarantee figure with
 * its caption. The held fragment is used only when the link is tapped, to get its activity.
 */
package org.fenromex.ui.fragments

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import common.largeTextStyle
import common.smallTextStyle
import common.titleTextStyle

import org.fenromex.R
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.compose.IconTextVer as FeatureItem
import org.fenromex.ui.compose.ChevronIconSmall as MoreArrow

// Safe payment card: title with a "more" link, then the features and the guarantee.
internal class ProfileCardLambda(private val fragment: FragmentsProfile) {
        @Composable
        operator fun invoke(cardScope: ColumnScope) {
            // The title takes weight 1, so it fills whatever width the link row leaves and pushes
            // the link to the end.
            Row(modifier = Modifier.fillMaxWidth(1.0f)) {
                Text(
                    text = stringResource(R.string.FinesDetailActivitySafePayTitle),
                    modifier = Modifier.weight(1.0f).fillMaxWidth(1.0f),
                    style = titleTextStyle()
                )
                // Clip comes before clickable, so the press ripple stays inside the 4dp rounded
                // corners. Padding comes after clickable, so the start gap is inside the tappable
                // area too.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(dimensionResource(R.dimen.Common_Padding_4dp)))
                        .clickable {
                            // requireActivity throws IllegalStateException if the fragment is
                            // detached when the link is tapped. The second argument is a fixed
                            // string literal passed as is.
                            BrowserActivity.openGuaranteePage(fragment.requireActivity(), "\u041f\u0440\u043e\u0444\u0438\u043b\u044c")
                        }
                        .padding(start = dimensionResource(R.dimen.Common_Padding_4dp))
                ) {
                    // The label uses the secondary text colour resource and sits beside a small
                    // chevron, both inside the clickable row.
                    Text(
                        text = stringResource(R.string.More),
                        color = colorResource(R.color.my_secondary_text_default_material_light),
                        style = smallTextStyle()
                    )
                    MoreArrow(Modifier)
                }
            }
            // Three children with weight 1 split the width into equal thirds; a 360dp row gives
            // 120dp each. The 24dp top padding separates this row from the header.
            Row(modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_24dp))) {
                // The first two columns pass a string and a drawable resource to FeatureItem; the
                // third column is built inline.
                FeatureItem(
                    Modifier.weight(1.0f),
                    stringResource(R.string.FinesDetailActivitySafePay),
                    R.drawable.icon_security_24_svg
                )
                FeatureItem(
                    Modifier.weight(1.0f),
                    stringResource(R.string.FinesDetailActivityReceipt),
                    R.drawable.icon_kvit_24_svg
                )
                // fillMaxWidth makes this column span its whole third, so the centred texts line
                // up with the middle of that third.
                Column(
                    modifier = Modifier.weight(1.0f).fillMaxWidth(1.0f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "100%",
                        color = colorResource(R.color.secondary),
                        textAlign = TextAlign.Center,
                        style = largeTextStyle()
                    )
                    // The 12dp top padding separates the caption from the "100%" figure above it.
                    Text(
                        text = stringResource(R.string.FinesDetailActivityGuarantee),
                        modifier = Modifier.padding(top = dimensionResource(R.dimen.Common_Padding_12dp)),
                        textAlign = TextAlign.Center,
                        style = smallTextStyle()
                    )
                }
            }
        }
    }
