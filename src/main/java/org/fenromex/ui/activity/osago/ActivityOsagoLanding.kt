/*
 * Landing screen for OSAGO. It reports its opening, unless the activity was restored, and each
 * click of the main button to ArticleStorage. It highlights the OSAGO word in the title and opens
 * the OSAGO flow in BrowserActivity with a source tag and the registration number it was started
 * with. Inside the date window checked by ImageUtils.isDateInRange, a stored provider of "sravni"
 * switches on an extra layout and a secondary registration button. The companion start builds the
 * launching intent.
 */
package org.fenromex.ui.activity.osago

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import app.core.ActivityOsagoLandingBinding
import app.core.ArticleStorage
import app.core.ImageUtils
import app.core.PluralUtils
import app.core.ResourceUtils
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.utils.helper.OsagoHelper

class ActivityOsagoLanding : AnimationActivity() {

    private var isSravniActive = false

    private lateinit var binding: ActivityOsagoLandingBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is a var because the click handler may replace an empty value. The new value stays
        // captured, so later clicks report and pass "insurance" or "main".
        var from = intent.getStringExtra("from")

        if (!restored) ArticleStorage.reportOsagoLandingOpened(from)


        binding = ActivityOsagoLandingBinding.inflate(layoutInflater)

        if (isPushType(from)) enterTransition = 3

        setContentView(binding.root)

        val kaskoText = getString(R.string.ActivityOsagoTitleOSAGO)
        val fullText = getString(R.string.ActivityOsagoTitleFormat, kaskoText)
        binding.textTitle.text = PluralUtils.highlightBackground(
            this, fullText, kaskoText, R.color.kasko_yellow
        )

        binding.buttonAction.setOnClickListener {
            ArticleStorage.reportOsagoLandingClick(from)
            // An empty source becomes "insurance", or "main" when OsagoHelper's last source is
            // "Главная".
            if (StringUtils.isEmpty(from)) {
                from = "insurance"
                val lastSource = OsagoHelper.getInstance(applicationContext).getLastSource()
                if ("Главная" == lastSource) {
                    from = "main"
                }
            }
            BrowserActivity.openOsago(this, from, intent.getStringExtra("reg_number"))
        }

        if (ImageUtils.isDateInRange("19.02.2024", "26.04.2024")) {
            val provider =
                OsagoHelper.getPrefs(this)
                    .getString("osago_last_provider_from_server", "sravni") //по умолчанию
            isSravniActive = "sravni" == provider
        }

        // Outside the date window isSravniActive keeps its false start value, and the plain layout
        // stays.
        if (isSravniActive) {
            binding.layoutExtra.visibility = View.VISIBLE
            val padding16 = ResourceUtils.getDimenPx(this, R.dimen.Common_Padding_16dp)
            binding.layoutContent.setPadding(
                padding16, 0, padding16,
                resources.getDimensionPixelSize(R.dimen.Common_Picture140dp)
            )
            binding.buttonSecondary.visibility = View.VISIBLE
            binding.buttonAction.text = getString(R.string.ActivityOsagoLandingBuyPolicy)
            // This assumes buttonAction sits in a LinearLayout. Its bottom margin is cleared only
            // in this mode.
            val params = binding.buttonAction.layoutParams as LinearLayout.LayoutParams
            params.bottomMargin = 0
            binding.buttonSecondary.setOnClickListener {
                BrowserActivity.openOsagoRegistration(this)
            }
        }
    }

    companion object {
        /**
         * regNumber may be null. It is stored as the "reg_number" extra and later handed to
         * BrowserActivity.openOsago.
         */
        fun start(
            activity: Activity,
            from: String,
            regNumber: String?
        ) {
            val intent = Intent(activity, ActivityOsagoLanding::class.java)
            intent.putExtra("from", from)
            intent.putExtra("reg_number", regNumber)
            activity.startActivity(intent)
        }
    }
}
