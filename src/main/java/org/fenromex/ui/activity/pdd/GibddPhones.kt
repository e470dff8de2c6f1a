/*
 * Shows the phone numbers of the Region passed in the "region" extra. Its gibddPhone and
 * doverPhone texts are split on newlines into three and two fixed slots, each slot with a call
 * button. A button dials whatever text showPhoneNumbers wrote into its paired TextView, through
 * dialPhone, which normalises the number, opens the dialer and reports the call with the region
 * name. The region extra is required, since each use asserts it is non-null.
 */
package org.fenromex.ui.activity.pdd

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.core.ArticleStorage as AnalyticsHelper
import app.core.BrowserLauncher
import app.core.GibddPhonesBinding
import app.core.IntentExtrasReader
import app.core.StringUtils
import java.util.Collections
import org.fenromex.data.items.koap.Region
import org.fenromex.ui.activity.AnimationActivity

class GibddPhones : AnimationActivity() {
    private var region: Region? = null

    lateinit var binding: GibddPhonesBinding

    private fun dialGibddPhone1(v: View) {
        dialPhone(binding.gibddPhoneText1.text.toString())
    }

    private fun dialGibddPhone2(v: View) {
        dialPhone(binding.gibddPhoneText2.text.toString())
    }

    private fun dialGibddPhone3(v: View) {
        dialPhone(binding.gibddPhoneText3.text.toString())
    }

    private fun dialDoverPhone1(v: View) {
        dialPhone(binding.doverPhoneText1.text.toString())
    }

    private fun dialDoverPhone2(v: View) {
        dialPhone(binding.doverPhoneText2.text.toString())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GibddPhonesBinding.inflate(layoutInflater)
        val view: View = binding.root;

        setContentView(view);

        region = IntentExtrasReader.getExtra(
            intent, "region",
            Region::class.java
        )
        // The opening is reported only while restored is false, and the region name is the only
        // detail passed with it.
        if (!restored) {
            AnalyticsHelper.reportPhoneFormOpened(region!!.name)
        }

        showPhoneNumbers()

        // Each button dials the text of its own paired TextView, so what gets dialed is exactly
        // what showPhoneNumbers displayed.
        binding.gibddCallButton1.setOnClickListener { v -> dialGibddPhone1(v) }
        binding.gibddCallButton2.setOnClickListener { v -> dialGibddPhone2(v) }
        binding.gibddCallButton3.setOnClickListener { v -> dialGibddPhone3(v) }
        binding.doverCallButton1.setOnClickListener { v -> dialDoverPhone1(v) }
        binding.doverCallButton2.setOnClickListener { v -> dialDoverPhone2(v) }
    }


    fun showPhoneNumbers() {
        val gibddButtons: Array<Button> = arrayOf(
            binding.gibddCallButton1,
            binding.gibddCallButton2,
            binding.gibddCallButton3
        )
        val gibddTexts: Array<TextView> = arrayOf(
            binding.gibddPhoneText1,
            binding.gibddPhoneText2,
            binding.gibddPhoneText3
        )

        val doverButtons: Array<Button> = arrayOf(binding.doverCallButton1, binding.doverCallButton2)
        val doverTexts: Array<TextView> = arrayOf(binding.doverPhoneText1, binding.doverPhoneText2)

        title = region!!.name

        // When a phone field is null or empty, its block is skipped, and those buttons and texts
        // keep the state the layout gives them.
        if (!StringUtils.isNullOrEmpty(region?.gibddPhone)) {
            val gibddPhones: java.util.ArrayList<String> = java.util.ArrayList<String>()
            Collections.addAll(
                gibddPhones,
                *region!!.gibddPhone.split("\n").toTypedArray())

            // Slots beyond the number of lines are hidden and blanked, and lines beyond the slots
            // are dropped. For example, 111 and 222 on separate lines show two buttons with those
            // numbers and hide the third.
            for (i in gibddButtons.indices) {
                gibddButtons[i].setVisibility(if ((i < gibddPhones.size)) View.VISIBLE else View.GONE)
                gibddTexts[i].setText(if ((i < gibddPhones.size)) gibddPhones[i] else "")
            }
        }

        if (!StringUtils.isNullOrEmpty(region?.doverPhone)) {
            val doverPhones = ArrayList<String>()
            Collections.addAll(
                doverPhones,
                *region!!.doverPhone.split("\n").toTypedArray())

            // The same rule applies with two slots, so three lines leave the third number unshown.
            for (i in doverButtons.indices) {
                doverButtons[i].setVisibility(if ((i < doverPhones.size)) View.VISIBLE else View.GONE)
                doverTexts[i].setText(if ((i < doverPhones.size)) doverPhones[i] else "")
            }
        }
    }

    /**
     * Keeps only digits and '+', and dials nothing if none remain. A result longer than three
     * characters that does not start with "0" or "+" gets "+7" in front. For example, "(495) 123-45-67"
     * becomes "4951234567" and then "+74951234567", while "112" is dialed as is.
     */
    fun dialPhone(phoneText0: kotlin.String?) {
        val phoneText = StringBuffer()
        for (char in phoneText0!!) {
            if (char in '0'..'9' || '+' == char) {
                phoneText.append(char)
            }
        }
        if (phoneText.isEmpty()) {
            return
        }
        var phoneToDial = phoneText.toString()
        if (phoneToDial.length > 3 && !phoneToDial.startsWith("0") && !phoneToDial.startsWith("+")) {
            phoneToDial = "+7$phoneToDial" // номер без ведущего "0" набирается через +7
        }
        BrowserLauncher.openDialer(this@GibddPhones, phoneToDial)
        // The call is reported with the normalised number, not the displayed text.
        AnalyticsHelper.reportCallStarted(region!!.name, phoneToDial)
    }

    companion object
}
