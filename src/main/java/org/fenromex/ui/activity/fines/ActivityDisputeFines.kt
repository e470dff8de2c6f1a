/*
 * Shows the fine dispute screen with two routes: one button opens the appeal page through
 * BrowserActivity, and the other forwards the MyFineInfo given to start into ActivityFromFine. The
 * fine travels under the "fineInfo" extra key, so start and the reader in onCreate must use the
 * same key. A null fine is passed along unchanged.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.core.ArticleStorage as AnalyticsHelper
import app.core.DisputeFinesBinding
import app.core.IntentExtrasReader
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.BrowserActivity

class ActivityDisputeFines: DisputeFormActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		val binding = DisputeFinesBinding.inflate(layoutInflater)
		setContentView(binding.root)
		binding.openBrowserButton.setOnClickListener {
			BrowserActivity.openFineAppeal(this@ActivityDisputeFines)
		}
		binding.fromFineButton.setOnClickListener {
			ActivityFromFine.start(this@ActivityDisputeFines, IntentExtrasReader.getParcelable(intent, "fineInfo", MyFineInfo::class.java))
		}
		// The dispute event is reported only when isNewTaxComplaintForm returns false.
		if (!isNewTaxComplaintForm()) {
			AnalyticsHelper.reportTicketDispute()
		}
		setupToolbarWithTitle(getString(R.string.FormDisputeFineTitle))
	}

	companion object {
		fun start(activity: Activity, fineInfo: MyFineInfo?) {
			val intent = Intent(activity, ActivityDisputeFines::class.java)
			intent.putExtra("fineInfo", fineInfo)
			activity.startActivity(intent)
		}
	}
}
