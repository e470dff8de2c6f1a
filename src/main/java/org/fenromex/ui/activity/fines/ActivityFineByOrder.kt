/*
 * Looks up a fine by an order number that the user types or that comes from a QR code scan, and
 * then routes the result. search cleans the input, shows the loading overlay and calls
 * navigateByState from the base class. The showTechWorks override sends the request for the stored
 * orderNumber, while showNormalFlow hides the overlay and opens ActivityTechWorks. The network
 * callback opens MyFinesDetailsActivity when a fine comes back, ActivityFineNotFound when the
 * status is ok but there is no fine, and an error dialog otherwise. The input error, last file
 * name and order number survive recreation through the saved instance state.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.core.ArticleStorage as AnalyticsHelper
import de.greenrobot.event.EventBus as AppEventBus
import app.core.ButtonStateHelper
import common.NumberParser as DeviceHelper
import app.core.FineByOrderBinding
import app.core.FineFoundEvent
import app.core.FineSupportHelper
import app.core.KeyboardUtils
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.data.items.fine.FineInfoByOrder
import org.fenromex.ui.activity.ActivityTechWorks
import org.fenromex.ui.activity.ActivityTechWorksAbstract
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.dialogs.DialogResult
import org.fenromex.utils.rest.FinesApiRetrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// поиск штрафа по номеру заказа (вручную или по QR-коду)
class ActivityFineByOrder: ActivityTechWorksAbstract() {
	/**
	 * Registered in onPreCreate because the Activity Result API requires registration before the
	 * activity is started. It is launched from the end icon of the input field.
	 */
	private var qrScanLauncher: ActivityResultLauncher<Intent>? = null

	lateinit var binding: FineByOrderBinding

	/**
	 * Current validation message for the order field. An empty value means no error is shown, and
	 * the value is restored on recreation so the error appears again.
	 */
	private var lastInputMistake = ""
	private var lastFileName = ""
	private var orderNumber: String = ""

	/**
	 * Read from the start intent with a default of 0, and handed unchanged to
	 * MyFinesDetailsActivity.start.
	 */
	private var fromForm: Int = 0
	/**
	 * When true, a FineFoundEvent is posted on the event bus before the details screen opens.
	 */
	private var closeFinesForm: Boolean = false

	override fun onPreCreate() {
		super.onPreCreate()
		qrScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
			if (isResultOk(result)) {
				// A successful scan with an empty or missing qr_code_intent extra only shows a
				// toast. Otherwise the code replaces the input, the cursor moves to its end and
				// the search runs at once.
				val qrCode = result.data!!.getStringExtra("qr_code_intent")
				if (StringUtils.isEmpty(qrCode)) {
					showToast(R.string.FineByOrderZipCodeNotFindBarCode) // QR-код не найден
				} else {
					binding.etFindFine.setText(qrCode)
					binding.etFindFine.setSelection(binding.etFindFine.text!!.length)
					search()
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (savedInstanceState != null) {
			lastInputMistake = savedInstanceState.getString("lastInputMistake", "")
			lastFileName = savedInstanceState.getString("lastFileName", "")
			orderNumber = savedInstanceState.getString("orderNum", "")
		}
		if (intent != null) {
			fromForm = intent.getIntExtra("fromForm", 0)
			closeFinesForm = intent.getBooleanExtra("closeFinesForm", false)
		}

		binding = FineByOrderBinding.inflate(layoutInflater)
		setContentView(binding.root)
		binding.searchButton.setOnClickListener { search() }
		showLoading(this, binding.loadingLayout.loadingOfferLayout, getString(R.string.FineByOrder_Search))

		// Shows again a validation error that was restored from the saved state.
		if(!StringUtils.isEmpty(lastInputMistake)) {
            showInputError()
		}
		binding.etFindFine.requestFocus()

		binding.etFindFine.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				updateSearchButton() // можно искать, если строка содержит символы
				// The error is cleared as soon as the field has text, and it stays while the field
				// is empty.
				if((s.isNotEmpty()) && !StringUtils.isEmpty(lastInputMistake)){
					clearInputError()
				}
			}
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
		})
		AnalyticsHelper.reportPaidToSection()

		binding.orderInputLayout.setEndIconOnClickListener {
			qrScanLauncher!!.launch(Intent(this, ActivityQRCode::class.java))
		}
		updateSearchButton()
		applyListWidth(applicationContext, binding.orderMainLayout)
		AnimationActivity.bindActionBarElevation(supportActionBar, binding.scrollView)
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		applyListWidth(applicationContext, binding.orderMainLayout)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString("lastInputMistake", lastInputMistake)
		outState.putString("lastFileName", lastFileName)
		outState.putString("orderNum", orderNumber)
	}

	private fun updateSearchButton() {
		ButtonStateHelper.setEnabledState(this, binding.searchButton, binding.etFindFine.text!!.isNotEmpty())
	}

	override fun showTechWorks() {
		requestOrder(orderNumber)
	}

	override fun showNormalFlow() {
		hideView(binding.loadingLayout.loadingOfferLayout)
		ActivityTechWorks.start(this)
	}

	private fun requestOrder(orderNumber: String) {
		val context = this
		val appContext = applicationContext

		// Retrofit delivers these callbacks on the main thread on Android, which lets both of them
		// update views through binding directly.
		FinesApiRetrofit.requestFineInfoByOrder(appContext, orderNumber).enqueue(
			object : Callback<FineInfoByOrder> {
				override fun onFailure(call: Call<FineInfoByOrder>, t: Throwable) {
					hideView(binding.loadingLayout.loadingOfferLayout)
					showLoadFailure()
				}

				override fun onResponse(call: Call<FineInfoByOrder>, response: Response<FineInfoByOrder>) {
					// On a response the overlay is hidden after 500 ms, while onFailure hides it
					// at once. The screens opened below start without waiting for that delay.
					binding.loadingLayout.loadingOfferLayout.postDelayed(
						{ hideView(binding.loadingLayout.loadingOfferLayout) }, 500
					)
					if (response.isSuccessful && response.body() != null) {
						val responseObj = response.body()!!
						// Only the exact status "ok" counts as success, and any other value, null
						// included, goes to the error branch.
						if (responseObj.status == "ok") {
							if (responseObj.fine == null) {
								// штраф не найден
								val intent = Intent(context, ActivityFineNotFound::class.java)
								intent.putExtra("orderNumber", orderNumber)
								startActivity(intent)
							} else {
								if(closeFinesForm){
									AppEventBus.getDefault().post(FineFoundEvent())
								}
								// The order number reaches the details screen in this map, keyed
								// by FineSupportHelper.ORDER_NUMBER.
								val paramsUF = HashMap<Long, String>()
								paramsUF[FineSupportHelper.ORDER_NUMBER] = orderNumber

								MyFinesDetailsActivity.start(
									context, responseObj.fine, paramsUF,
									false,
									false,
									fromForm,
									false,
									false
								)
							}
						}else{
							// A missing or non-numeric error_code, or a missing error_text, gives
							// the generic failure dialog. A numeric code up to 500 shows the
							// server's error_text, and a larger code shows the generic message.
							// For example, "404" with text shows that text, "503" shows the
							// generic failure, and "x1" does not parse and also fails generically.
							// A code of literally "-1" is treated as unparsed.
							val errorCode = responseObj.error_code
							if (StringUtils.isEmpty(errorCode))
								showLoadFailure()
							else {
								var errorCodeInt = -1
								try { errorCodeInt = errorCode.toInt() } catch (ignored: NumberFormatException) {}
								if (errorCodeInt == -1){
									showLoadFailure()
								}
								else {
									val errorText = responseObj.error_text
									if (StringUtils.isEmpty(errorText))
										showLoadFailure()
									else {
										if (errorCodeInt <= 500) showDialog(errorText)
										else showLoadFailure()
									}
								}
							}
						}
					} else showLoadFailure()

				}
			})
	}

	private fun search() {
		// The cleaned number is kept in the field, so showTechWorks and onSaveInstanceState both
		// use the same value.
		orderNumber = trimmedOrderNumber()
		if(StringUtils.isEmpty(orderNumber)){
			lastInputMistake = getString(R.string.FineByOrderNoOrder)
			showInputError() // Введите номер заказа
		} else {
			showView(binding.loadingLayout.loadingOfferLayout)
			KeyboardUtils.hideKeyboard(applicationContext!!, binding.etFindFine)
			navigateByState()
		}
	}

	private fun trimmedOrderNumber(): String {
		// Strips leading and trailing characters up to the space code point, which covers control
		// characters such as newlines, and then removes every remaining space. For example, " 12
		// 34\n" becomes "1234". Inner tabs are kept.
		return binding.etFindFine.text.toString().trim { it <= ' ' }.replace(" ", "")
	}

	private fun clearInputError() {
		lastInputMistake = ""
		binding.orderInputLayout.error = ""
	}

	fun showDialog(text: String) {
		DialogResult.show(this, text, R.drawable.circle_fail, getString(R.string.CommonClose))
	}

	fun showLoadFailure() {
		// Nothing is shown once the activity is finishing. Otherwise the message depends on
		// whether DeviceHelper.isNetworkAvailable reports a connection.
		if(!isFinishing) showDialog(if (DeviceHelper.isNetworkAvailable(applicationContext))
			applicationContext.getString(R.string.FineByOrderFailDefault)
		else
			applicationContext.getString(R.string.FineByOrderFailDefaultNet)
		)
	}

	private fun showInputError() {
		binding.orderInputLayout.error = lastInputMistake
	}

	private fun showToast(id: Int) {
		Toast.makeText(applicationContext, id, Toast.LENGTH_LONG).show()
	}

	companion object {
		@JvmStatic
		fun start(activity: Activity, fromForm: Int, closeFinesForm: Boolean) {
			val intent = Intent(activity, ActivityFineByOrder::class.java)
			intent.putExtra("fromForm", fromForm)
			intent.putExtra("closeFinesForm", closeFinesForm)
			activity.startActivity(intent)
		}
	}
}
