/*
 * Base for screens that host a WebView: it themes the page for dark mode, sends page downloads to
 * a DownloadHelper, and uses a fingerprint-authenticated cipher to decrypt a stored card id before
 * passing it to the page as JavaScript. cardId is saved in and restored from the instance bundle
 * under "card_id_num", so a recreated screen can still look up the encrypted value in the
 * "PrefFinesTicket" preferences. buildRedirectHtml produces a hidden form that submits itself and
 * posts app, device and fine details to the payment page on the configured domain. webView is
 * lateinit, so subclasses must assign it before initDownloadListener or handleFingerprintAuth
 * runs.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import app.core.AppConfig
import app.core.AppInfo
import app.core.ImageUtils as AppUtils
import app.core.ContextColors
import androidx.core.hardware.fingerprint.FingerprintManagerCompat as CryptoObjects
import app.core.DownloadHelper
import app.core.IntentExtrasReader
import app.core.RsaKeyHelper
import app.core.StringUtils
import javax.crypto.Cipher
import org.fenromex.R

abstract class ActivityWithWebView : ActivityFileLoading() {
	lateinit var webView: WebView
	var cardId: String = ""

	companion object {

		/**
		 * Sets the page background to the primary background colour, then follows the app's
		 * dark-mode setting. On Android 10 and later it allows or blocks algorithmic darkening;
		 * below that it sets force dark on or off. If the WebView lacks the needed feature, only
		 * the background changes.
		 */
		fun applyDarkMode(webView: WebView, activity: Activity) {
			webView.setBackgroundColor(
				ContextColors.getColor(
					activity,
					R.color.my_primary_background
				)
			)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (WebViewFeature.isFeatureSupported(WebViewFeature.ALGORITHMIC_DARKENING)) {
					WebSettingsCompat.setAlgorithmicDarkeningAllowed(webView.settings, AppUtils.isDarkModeEnabled(activity))
				}
			} else {
				if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
					WebSettingsCompat.setForceDark(
						webView.settings,
						if (AppUtils.isDarkModeEnabled(activity)) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF
					)
				}
			}
		}
	}

	/**
	 * Passes each evaluateJavascript result to handleResult.
	 */
	class JsResultCallback : ValueCallback<String?> {

		override fun onReceiveValue(value: String?) {
			handleResult(value)
		}

		fun handleResult(value: String?) {}
	}

	/**
	 * Creates the DownloadHelper kept in loader and makes the WebView hand it each download with
	 * its url, content disposition and mime type; the user agent and length arguments are dropped.
	 */
	fun initDownloadListener() {
		loader = DownloadHelper(this)

		val listener = DownloadListener { url, _, contentDisposition, mimetype, _ ->
			loader!!.startFileDownload(url, "", contentDisposition, mimetype)
		}
		webView.setDownloadListener(listener)
	}

	/**
	 * No crypto object gives error 1. Otherwise the stored card id is decrypted with the object's
	 * cipher. An empty result gives error 3, the marker "userNotAuthenticated" gives error 2, and
	 * any other value is put into the CardIdHashTouchIdAuth script and run in the page.
	 */
	fun handleFingerprintAuth(cryptoObject: CryptoObjects.CryptoObject?) {
		if (cryptoObject == null) {
			showFingerprintError(1)
		} else {
			val cardIdDec = loadDecryptedCardId(cardId, cryptoObject.cipher)
			if (StringUtils.isEmpty(cardIdDec)) {
				showFingerprintError(3)
			} else if (cardIdDec == "userNotAuthenticated") {
				showFingerprintError(2)
			} else {
				webView.evaluateJavascript(getString(R.string.CardIdHashTouchIdAuth, cardIdDec), JsResultCallback())
			}
		}
	}

	/**
	 * Returns the decrypted card id, or an empty string. A null argument clears this.cardId, which
	 * skips the lookup. With a non-empty this.cardId, the encrypted value is read under the key
	 * formatted from CardIdHash with "card:" and the argument, then decrypted by RsaKeyHelper with
	 * the given cipher. A missing preference or a null decrypt result also gives the empty string.
	 */
	fun loadDecryptedCardId(cardId: String?, cipher: Cipher?): String {
		val cardIdAes: String
		if (cardId == null) {
			this.cardId = ""
		}
		if (!StringUtils.isEmpty(this.cardId)) {
			val sp =
				applicationContext.getSharedPreferences("PrefFinesTicket", Context.MODE_PRIVATE)
			cardIdAes = sp.getString(
				applicationContext.getString(
					R.string.CardIdHash,
					"card:",
					cardId
				), ""
			) ?: ""
			if (!StringUtils.isEmpty(cardIdAes)) {
				val cardIdDec = RsaKeyHelper.decrypt(applicationContext, cardIdAes, cipher)
				return cardIdDec ?: ""
			}
		}

		return ""
	}

	/**
	 * The code is formatted into the FingerPrintMistakeKeyNoRecovery text. For example, 2 is the
	 * not-authenticated case from handleFingerprintAuth.
	 */
	fun showFingerprintError(code: Int) {
		val errorMessage = getString(R.string.FingerPrintMistakeKeyNoRecovery, code)
		IntentExtrasReader.showMessage(this, errorMessage)
	}

	/**
	 * Builds a page whose script submits the hidden form on DOMContentLoaded, posting to
	 * /payment/?app on AppConfig's domain. The version name, device id, the value from
	 * AppUtils.getPrivateKey and the flag strings are concatenated directly into the input values.
	 */
	fun buildRedirectHtml(
		context: Context,
		fineIds: ArrayList<*>,
		idr: String?,
		fingerEnable: String,
		vpnEnable: String,
		sberPayEnable: String,
		androidPayEnable: String,
		fromPdf: String
	): String {

		val version = AppInfo.versionName(context)
		val tmpPrivatKey = AppUtils.getPrivateKey(context)
		var grid =
			"<!DOCTYPE html>\n" +
					"<html lang=\"ru\">\n" +
					"<head>\n" +
					"\t<meta charset=\"utf-8\">\n" +
					"\t<title>Пожалуйста, подождите...</title>\n" +
					"\t<script type=\"text/javascript\">\n" +
					"\t\tdocument.addEventListener('DOMContentLoaded', function(){\n" +
					"\t\t\tvar form = document.getElementById('redirect-form');\n" +
					"\t\t\tform.submit();\n" +
					"\t\t});\n" +
					"\t</script>\n" +
					"</head>\n" +
					"<body>\n" +
					"<form id=\"redirect-form\" action=\"https://" + AppConfig.getInstance(context).domain + "/payment/?app\" " + "method=\"post\" " + "style=\"visibility: hidden\">\n" +
					"\t<input name=\"" + "application" + "\" " + "value=\"" + "android" + "-penalty\">\n" +
					"\t<input name=\"" + "app_version" + "\" " + "value=\"" + version + "\">\n" +
					"\t<input name=\"" + "device_id" + "\" " + "value=\"" + idr + "\">\n" +
					"\t<input name=\"" + "temp_id" + "\" " + "value=\"" + tmpPrivatKey + "\">\n" +
					"\t<input name=\"" + "touchid" + "\" " + "value=\"" + fingerEnable + "\">\n" +
					"\t<input name=\"" + "androidpay" + "\" " + "value=\"" + androidPayEnable + "\">\n" +
					"\t<input name=\"" + "vpn" + "\" " + "value=\"" + vpnEnable + "\">\n" +
					"\t<input name=\"" + "sberpay" + "\" " + "value=\"" + sberPayEnable + "\">\n" +
					"\t<input name=\"" + "from_pdf" + "\" " + "value=\"" + fromPdf + "\">\n"


		// The "new" field is added only above version code 3700: 3701 adds it, 3700 does not.
		if (AppInfo.versionCode(context) > 3700) {

			grid += "\t<input name=\"" + "new" + "\" " + "value=\"" + "yes" + "\">\n"
		}
		val size = fineIds.size

		// Adds one ids[] input per fine id, in list order; an empty list adds none.
		for (i in 0..size - 1) {
			grid += "\t<input name=\"" + "ids[]" + "\" value=\"" + fineIds[i] + "\">\n"
		}
		grid += "\t<input type=\"submit\">\n" +
				"</form>\n" +
				"</body>\n" +
				"</html>"

		return grid
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Restores the card id so handleFingerprintAuth can still find it after recreation; on a
		// fresh start it stays empty.
		if (savedInstanceState != null) {
			cardId = savedInstanceState.getString("card_id_num", "")
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putString("card_id_num", cardId)
	}
}
