/*
 * Travel insurance screen that reports opening and clicks with an origin tag taken from the "from"
 * extra. Its button opens the "insurance_travelling" web page through BrowserActivity.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.ArticleStorage as AnalyticsHelper
import app.core.TextHelper
import org.fenromex.R

class ActivityTravelling : AnimationActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra goes through TextHelper.orUndefined, so both reports and the web launch
        // get the same non-null tag.
        val from = TextHelper.orUndefined(intent.getStringExtra("from"))
        if (!restored) {
            AnalyticsHelper.reportTravelInsuranceOpened(from)
        }
        setContentView(R.layout.activity_travelling)
        setSupportActionBar(findViewById(R.id.toolbar))
        // The !! calls depend on the toolbar set as action bar just above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<View>(R.id.btnTravelling).setOnClickListener { v: View? ->
            AnalyticsHelper.reportTravelInsuranceClick(from)
            BrowserActivity.startWebActivity(this, getString(R.string.ActivityTravellingTitle), "insurance_travelling", false, false, false, true, from, false)
        }
    }

    companion object {
        fun start(activity: Activity, from: String) {
            val intent = Intent(activity, ActivityTravelling::class.java)
            intent.putExtra("from", from)
            activity.startActivity(intent)
        }
    }
}
