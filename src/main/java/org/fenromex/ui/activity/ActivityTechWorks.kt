/*
 * Shows a maintenance screen whose optional message comes from the "server_available_error_text"
 * preference, with an OK button that just finishes the activity.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.core.PreferencesProvider
import app.core.StringUtils
import org.fenromex.R

class ActivityTechWorks : AnimationActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ActivityTechWorks::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tech_works)
        setupToolbarWithTitle(getString(R.string.TechWorksTitle))
        val tvText = PreferencesProvider.getPreferences(applicationContext).getString("server_available_error_text", "")
        val textView = findViewById<TextView>(R.id.tvTechWorkText)
        // When the stored text is null or empty, the text view keeps the visibility its layout
        // gives it and only the title shows.
        if (!StringUtils.isNullOrEmpty(tvText)) {
            textView.visibility = View.VISIBLE
            textView.text = tvText
        }
        findViewById<View>(R.id.btnOk).setOnClickListener {
            finish()
        }
    }
}
