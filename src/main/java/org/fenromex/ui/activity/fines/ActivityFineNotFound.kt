/*
 * Tells the user that no fine matched the order number and offers a way back to the main screen.
 * The number arrives in the "orderNumber" extra. When present, it is prefixed with № and a
 * non-breaking space, inserted into the message and made bold. Otherwise the layout's own text
 * stays.
 */
package org.fenromex.ui.activity.fines

import android.os.Bundle
import app.core.FineNotFoundBinding
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.MainActivity

class ActivityFineNotFound: AnimationActivity() {
	private var orderNumber: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val binding = FineNotFoundBinding.inflate(layoutInflater)
		setContentView(binding.root)

		orderNumber = intent.getStringExtra("orderNumber")
		if(!StringUtils.isEmpty(orderNumber)){
			val num = "№" + Typography.nbsp + orderNumber
			binding.messageView.text = TextHelper.boldText(getString(R.string.FineNotFound_Text, num), num)
		}
		binding.backButton.setOnClickListener{
			finish()
			MainActivity.launch(this)
		}
		bindActionBarElevation(supportActionBar, binding.scrollView)
	}

	companion object
}
