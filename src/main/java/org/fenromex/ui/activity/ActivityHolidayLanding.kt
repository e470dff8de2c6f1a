/*
 * Builds a landing screen from the JSON in the "json_holiday" extra: an optional sized image,
 * three text blocks, colors and a button. The button opens "openUrl" in BrowserActivity when it is
 * a valid URL and closes the landing; otherwise it goes to MainActivity. Any exception while
 * reading or binding, such as a missing extra or a bad color, is recorded and also leads to
 * MainActivity. Back always leads there as well.
 */
package org.fenromex.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import app.core.ImageUtils as AppUtils
import app.core.CrashReporter2
import app.core.HolidayLandingBinding
import app.core.IntentExtrasReader
import app.core.JsonMap
import app.core.StringUtils
import com.bumptech.glide.Glide

open class ActivityHolidayLanding : AnimationActivity() {

    companion object

    private lateinit var binding: HolidayLandingBinding

    override fun onBackAction() {
        // Back goes to MainActivity rather than to the previous screen.
        openMain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        registerBackHandler()

        binding = HolidayLandingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        enterTransition = 3

        try {
            // A missing extra throws here and is handled by the catch below.
            val zd = JsonMap(intent.getStringExtra("json_holiday")!!)

            val imgW = zd.optInt("imageWidth", 0)
            val imgH = zd.optInt("imageHeight", 0)
            val img = zd.optString("image", "")
            val urlGo = zd.optString("openUrl", "")
            val shortId = zd.optBoolean("shortId", false)

            // Both sizes must be positive and the URL non-empty; for example width 300 with height
            // 0 hides the image.
            if (imgH > 0 && imgW > 0 && !StringUtils.isEmpty(img)) {
                binding.ivLanding.visibility = View.VISIBLE
                // JSON sizes go through dpToPx before being used as layout pixels.
                binding.ivLanding.layoutParams.height = AppUtils.dpToPx(this.applicationContext, imgH)
                binding.ivLanding.layoutParams.width = AppUtils.dpToPx(this.applicationContext, imgW)

                Glide.with(this.applicationContext!!)
                    .load(img)
                    .into(binding.ivLanding)
            } else {
                binding.ivLanding.visibility = View.GONE
            }

            // The JSON holds hex digits without "#", so one is prepended; a value such as "ff0000"
            // becomes "#ff0000", and an invalid one throws IllegalArgumentException into the
            // catch.
            val textColor = Color.parseColor("#" + zd.optString("textColor", "ffffff"))
            bindText(binding.tvLandingTitle, zd, "title", textColor)
            bindText(binding.tvLandingDesc, zd, "subtitle", textColor)
            bindText(binding.tvLandingText, zd, "text", textColor)

            val bgColor = Color.parseColor("#" + zd.optString("bgColor", "204780"))
            binding.landingContainer.setBackgroundColor(bgColor)
            // The status bar gets the same color as the container.
            this.window.statusBarColor = bgColor

            val btnText = zd.optString("button", "")
            // An empty "button" keeps the label from the layout.
            if (!StringUtils.isEmpty(btnText)) {
                binding.btnLanding.text = btnText
            }

            binding.btnLanding.setTextColor(Color.parseColor("#" + zd.optString("buttonTextColor", "204780")))

            binding.btnLanding.setOnClickListener {
                // urlGo is read once at bind time; the landing closes only after the browser has
                // been started.
                if (!StringUtils.isEmpty(urlGo) && URLUtil.isValidUrl(urlGo)) {
                    BrowserActivity.startWebActivity(this, "", urlGo, source = "\u041b\u0435\u043d\u0434\u0438\u043d\u0433", addShortId = shortId)

                    finish()
                } else {
                    openMain()
                }
            }

        } catch (ex: Exception) {
            CrashReporter2.getInstance().recordException(ex)

            openMain()
        }
    }

    /**
     * Hides the view when the key is missing or empty; otherwise shows the formatted text in the
     * given color.
     */
    fun bindText(view: TextView, zd: JsonMap, key: String, textColor: Int) {
        val textTitle = zd.optString(key, "")
        if (StringUtils.isEmpty(textTitle)) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.text = IntentExtrasReader.formatText(textTitle)
            view.setTextColor(textColor)
        }
    }

    fun openMain() {
        // Finishing right after starting MainActivity keeps the landing out of the back stack.
        val intent = Intent(this.applicationContext, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
