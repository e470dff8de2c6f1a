/*
 * Shows the parking fine dispute instructions, and the next button opens a web page for filing the
 * dispute. onCreate reads the MyFineInfo from the "fine_info" extra, fills the description text
 * and wires the button. The page address comes from the "url" extra, or falls back to a fixed
 * default. An analytics event fires on opening unless isNewTaxComplaintForm is true, and another
 * fires on every button press.
 */
package org.fenromex.ui.activity.fines

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.core.ArticleStorage as AnalyticsHelper
import app.core.IntentExtrasReader
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity

class ActivityDisputeParking : AnimationActivity() {

    lateinit var fineInfo: MyFineInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_dispute)
        setupToolbarAndLabel(findViewById<Toolbar>(R.id.toolbar), findViewById<TextView>(R.id.toolbar_title), getString(R.string.MadiDisputeTitle))

        // страница не должна открываться без MyFineInfo
        fineInfo = IntentExtrasReader.getParcelable(intent, "fine_info", MyFineInfo::class.java)!!
        if (!isNewTaxComplaintForm())
        {
            AnalyticsHelper.reportComplaintOpened()
        }

        // The MadiDisputeDescFirstFormatStr text is placed into the format string, and the same
        // text is then passed to boldText as the part to emphasise, so the two resources must stay
        // in step.
        val tv = findViewById<TextView>(R.id.tvDisputeParking)
        val rusDispute = getString(R.string.MadiDisputeDescFirstFormatStr)
        val str2 = getString(R.string.MadiDisputeDescFirstFormat, rusDispute)
        tv.text = TextHelper.boldText(str2, rusDispute)

        val url = intent.getStringExtra("url")
        findViewById<View>(R.id.fabNext).setOnClickListener {
            BrowserActivity.startWebActivity(
                this@ActivityDisputeParking,
                getString(R.string.MadiDisputeTitle),
                if(StringUtils.isEmpty(url)) {
                    "https://disputes.example/fines/"
                } else
                    url
            )
            AnalyticsHelper.reportComplaintClick()
        }
    }

    companion object
}
