/*
 * Shows a holiday banner screen built from a JSON string passed in the launching intent under
 * "json_holiday", filling in the image, title, subtitle, colors and button label. The button, the
 * back press and any exception during setup all go to goToMainActivity. That method opens
 * MainActivity_ and finishes this screen.
 */
package main.java.org.fenromex.ui

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View

import kotlinx.android.synthetic.main.activity_holiday_landing.*

import org.fenromex.ui.activity.AnimationActivity

import app.core.CrashReporter2 as CrashReporter
import o.GlideApp
import common.NumberParser
import app.core.StringUtils as TextUtils2

import org.json.JSONObject
import org.fenromex.R

/**
 * Экран показа праздничного баннера
 */
class ActivityHolidayLanding : AnimationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_holiday_landing)

        animationType = 3
        // Registered before the JSON is read, so the button works whichever optional fields are
        // present.
        btnMoreInfo!!.setOnClickListener {
            goToMainActivity()
        }
        try {
            // A missing extra throws here, and the catch below turns that into a jump to the main
            // screen.
            val json = JSONObject(intent.getStringExtra("json_holiday") ?: throw NullPointerException())
            val imageWidth = json.optInt("imageWidth", 0)
            val imageHeight = json.optInt("imageHeight", 0)
            val image = json.optString("image", "")
            // The image shows only when both sizes are positive and the image string is non-empty;
            // for example, a width of 0 hides it.
            if (imageHeight <= 0 || imageWidth <= 0 || TextUtils2.isEmpty(image)) {
                ivLandingHoliday!!.visibility = View.GONE
            } else {
                ivLandingHoliday!!.visibility = View.VISIBLE
                val il = ivLandingHoliday!!.layoutParams
                // JSON sizes are passed through NumberParser.dpToPx before being set on the layout
                // params.
                il.height = NumberParser.dpToPx(applicationContext, imageHeight)
                il.width = NumberParser.dpToPx(applicationContext, imageWidth)
                GlideApp.with(applicationContext!!).load(image).into(ivLandingHoliday)
            }
            // Colors arrive without the leading '#', so "ffffff" becomes "#ffffff". A malformed
            // value makes parseColor throw, which the catch handles.
            val textColor = Color.parseColor("#" + json.optString("textColor", "ffffff"))
            val title = json.optString("title", "")
            if (TextUtils2.isEmpty(title)) {
                tvLandingTitle!!.visibility = View.GONE
            } else {
                tvLandingTitle!!.visibility = View.VISIBLE
                tvLandingTitle!!.text = title
                tvLandingTitle!!.setTextColor(textColor)
            }
            val subtitle = json.optString("subtitle", "")
            if (TextUtils2.isEmpty(subtitle)) {
                tvLandingDesc!!.visibility = View.GONE
            } else {
                tvLandingDesc!!.visibility = View.VISIBLE
                tvLandingDesc!!.text = subtitle
                tvLandingDesc!!.setTextColor(textColor)
            }
            val bgColor = Color.parseColor("#" + json.optString("bgColor", "204780"))
            svLanding!!.setBackgroundColor(bgColor)
            // statusBarColor exists only from Lollipop on, so older devices keep their default
            // status bar.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                window.statusBarColor = bgColor
            }

            val button = json.optString("button", "")
            // An empty "button" value keeps the label defined in the layout.
            if (!TextUtils2.isEmpty(button)) {
                btnMoreInfo!!.text = button
            }
            btnMoreInfo!!.setTextColor(Color.parseColor("#" + json.optString("buttonTextColor", "204780")))
        } catch (e: Exception) {
            // Any failure, such as bad JSON or an invalid color, is reported and the user is sent
            // on rather than shown a half-filled screen.
            CrashReporter.getInstance().recordException(e)
            goToMainActivity()
        }
    }

    /**
     * Переход в главное Activity
     */
    private fun goToMainActivity() {
        val cont = applicationContext
        startActivity(Intent(cont, MainActivity_::class.java))
        // Finishing removes this screen from the back stack, so it is not returned to.
        finish()
    }

    override fun onBackPressed() {
        // Back leads to the main screen instead of only closing this one.
        goToMainActivity()
    }
}
