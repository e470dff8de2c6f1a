/*
 * A settings screen for choosing the A/B test variation, the photo user-agent mode and text, three
 * base URLs and the OSAGO provider, with buttons to show a push, clear the fines cache, test the
 * fingerprint and bulk-add cars. onCreate reads each stored value into its view, then attaches the
 * listeners. Radio-group changes are written to preferences at once through the companion
 * handlers. URL fields are saved only when their button is pressed. The user-agent text is saved
 * only in onDestroy.
 */
package org.fenromex.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.preference.PreferenceManager
import java.util.StringTokenizer
import app.core.AppConfig
import app.core.FinesHelper
import app.core.FingerprintHelper
import app.core.PushNotifier
import app.core.StringUtils
import app.core.TextHelper
import org.obnevik.analytics_lib.ABTest
import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.utils.helper.OsagoHelper

/**
 * Serves as the click listener for every button registered in onCreate, and onClick dispatches on
 * the view id.
 */
class ActivityVariation : AnimationActivity(), View.OnClickListener {

    /**
     * Holds the application context set in onCreate; it is nullable, so onClick unwraps it with !!
     * and relies on onCreate having run.
     */
    var context: Context? = null
    lateinit var sharedPreferences: SharedPreferences

    /**
     * A separate preferences file from the default one, obtained from OsagoHelper; the provider
     * key is written here, not to sharedPreferences.
     */
    lateinit var prefOsago: SharedPreferences
    lateinit var osagoHelper: OsagoHelper

    lateinit var etDomainUrl: EditText
    lateinit var etDomainUrlOsago: EditText
    lateinit var etUserAgent: EditText
    lateinit var etSupportDomain: EditText

    lateinit var rbProviderAgentApp: RadioButton
    lateinit var rbProviderSravni: RadioButton
    lateinit var rbProviderServer: RadioButton
    lateinit var radioGroupOsagoProvider: RadioGroup


    /**
     * Both the source of the three URLs shown in onCreate and the target of the change buttons.
     */
    lateinit var domainHelper: AppConfig


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_test_variation)
        context = applicationContext
        osagoHelper = OsagoHelper.getInstance(context)
        prefOsago = OsagoHelper.getPrefs(applicationContext)

        domainHelper = AppConfig.getInstance(context)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        val radioGroupVarMain = findViewById<RadioGroup>(R.id.radioGroupVarMain)
        // The listener is attached before the saved variation is checked below, so that initial
        // check may go through onAbTestChanged and store the same variation again.
        radioGroupVarMain.setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int -> onAbTestChanged(this, radioGroup, i) }
        val rbAbControl = findViewById<RadioButton>(R.id.rbAbControl)
        val rbAbTest = findViewById<RadioButton>(R.id.rbAbTest)
        val rbAbTestFirst = findViewById<RadioButton>(R.id.rbAbTestFirst)
        val rbAbTestSecond = findViewById<RadioButton>(R.id.rbAbTestSecond)
        val ab = MyApplication.getVariation(applicationContext)
        // Any variation without its own button falls back to showing Control.
        when (ab) {
            ABTest.Variation.Control -> rbAbControl.isChecked = true
            ABTest.Variation.Test -> rbAbTest.isChecked = true
            ABTest.Variation.Test1 -> rbAbTestFirst.isChecked = true
            ABTest.Variation.Test2 -> rbAbTestSecond.isChecked = true
            else -> rbAbControl.isChecked = true
        }

        val radioGroupVarUserAgent = findViewById<RadioGroup>(R.id.radioGroupVarUserAgent)
        // Stored mode maps 0 to rbUaServer, 1 to rbUaOwn and 2 to rbUaWrite; a missing key reads
        // as 0, so Server is the default.
        val userAgentMode = sharedPreferences.getInt("photo_user_agent_mode", 0)
        when (userAgentMode) {
            1 -> checkRadioButton(radioGroupVarUserAgent, R.id.rbUaOwn)
            2 -> checkRadioButton(radioGroupVarUserAgent, R.id.rbUaWrite)
            else -> checkRadioButton(radioGroupVarUserAgent, R.id.rbUaServer)
        }
        // Attached after the initial check, so restoring the saved mode does not write it back.
        radioGroupVarUserAgent.setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int -> onUserAgentModeChanged(this, radioGroup, i) }
        etUserAgent = findViewById(R.id.etUserAgent)
        // Shows an empty field when nothing was saved; edits are persisted only by onDestroy.
        etUserAgent.setText(sharedPreferences.getString("photo_user_agent", ""))

        val sbaseUrl = domainHelper.getBaseUrl()
        etDomainUrl = findViewById(R.id.etDomainUrl)
        etDomainUrl.setText(sbaseUrl)
        // Setting the selection to the text length puts the cursor at the end of the URL.
        etDomainUrl.setSelection(sbaseUrl.length)

        val sbaseUrlOsago = domainHelper.getOsagoBaseUrl();
        etDomainUrlOsago = findViewById(R.id.etDomainUrlOsago)
        etDomainUrlOsago.setText(sbaseUrlOsago)
        etDomainUrlOsago.setSelection(sbaseUrlOsago.length)

        etSupportDomain = findViewById(R.id.etSupportDomain)
        etSupportDomain.setText(domainHelper.getLandingUrl())
        // Uses the field's own text length because the landing URL is not kept in a local.
        etSupportDomain.setSelection(etSupportDomain.text.length)

        findViewById<View>(R.id.btnShowPush).setOnClickListener(this)
        findViewById<View>(R.id.btnClearCache).setOnClickListener(this)
        findViewById<View>(R.id.btnChangeDomain).setOnClickListener(this)
        findViewById<View>(R.id.btnTestFinger).setOnClickListener(this)
        findViewById<View>(R.id.btnChangeDomainOsago).setOnClickListener(this)
        findViewById<View>(R.id.btnChangeLandingUrl).setOnClickListener(this)
        findViewById<View>(R.id.btnAddDocs).setOnClickListener(this)

        radioGroupOsagoProvider = findViewById(R.id.radioGroupOsagoProvider)
        rbProviderAgentApp = findViewById(R.id.rbProviderAgentApp)
        rbProviderSravni = findViewById(R.id.rbProviderSravni)
        rbProviderServer = findViewById(R.id.rbProviderServer)

        // Only "agent_app" and "sravni" select their buttons; any other value, including null,
        // selects the server option.
        val osagoProvider = OsagoHelper.getProvider(applicationContext)
        if (osagoProvider == "agent_app") {
            rbProviderAgentApp.isChecked = true
        } else if (osagoProvider == "sravni") {
            rbProviderSravni.isChecked = true
        } else {
            rbProviderServer.isChecked = true
        }
        radioGroupOsagoProvider.setOnCheckedChangeListener { radioGroup: RadioGroup, i: Int -> onOsagoProviderChanged(this, radioGroup, i) }


    }

    /**
     * Searches only inside the given group, and the cast requires that id to be a RadioButton.
     */
    fun checkRadioButton(radioGroup: View, resId: Int) {
        val radioButton = radioGroup.findViewById<View>(resId) as RadioButton
        radioButton.isChecked = true
    }

    override fun onDestroy() {
        // Newlines are stripped before saving, and this runs on every destroy, including one
        // caused by a configuration change.
        sharedPreferences.edit().putString("photo_user_agent", TextHelper.stripNewlines(etUserAgent.text.toString())).apply()
        super.onDestroy()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnShowPush -> PushNotifier.showPush(context!!)
            R.id.btnClearCache -> {
                Toast.makeText(context, R.string.TestPage_Cache_Cleared, Toast.LENGTH_LONG).show()
                FinesHelper.getInstance(context).clearAll()
            }
            R.id.btnChangeDomain -> {
                val newDomain = etDomainUrl.text.toString()
                // Only emptiness is checked; an empty field shows a toast and leaves the stored
                // URL unchanged, while any non-empty text is saved as is.
                if (StringUtils.isEmpty(newDomain)) {
                    Toast.makeText(context, R.string.TestPage_Domain_NotFound, Toast.LENGTH_LONG).show()
                } else {
                    domainHelper.setBaseUrl(newDomain)
                }
            }
            R.id.btnTestFinger -> FingerprintHelper.testFingerprint(this)
            R.id.btnChangeDomainOsago -> {
                val newDomain = etDomainUrlOsago.text.toString()
                if (StringUtils.isEmpty(newDomain)) {
                    Toast.makeText(context, R.string.TestPage_Domain_NotFound, Toast.LENGTH_LONG).show()
                } else {
                    domainHelper.setOsagoBaseUrl(newDomain)
                }
            }
            R.id.btnChangeLandingUrl -> {
                val newLandingUrl = etSupportDomain.text.toString()
                if (StringUtils.isEmpty(newLandingUrl)) {
                    Toast.makeText(context, R.string.TestPage_Domain_NotFound, Toast.LENGTH_LONG).show()
                } else {
                    domainHelper.setLandingUrl(newLandingUrl)
                }
            }
            R.id.btnAddDocs -> {
                val docs =
                    "Номер: Н834РТ 31, СТС: 3108709609;Номер: Н835РТ 31, СТС: 3108709616;Номер: Н307ХМ 31, СТС: 3134402756;Номер: Н839РТ 31, СТС: 3108709622;Номер: Н850СК 31, СТС: 3159371028;Номер: Р826ХХ 31, СТС: 31ХС137651;Номер: О749НА 31, СТС: 8228258527;Номер: О071ВН 31, СТС: 3141899636;Номер: О263КМ 31, СТС: 3149058927;Номер: О534КМ 31, СТС: 9909246650;Номер: Т245ТО 77, СТС: 3141913498;Номер: В849НТ 178, СТС: 3141901745;Номер: О876ОВ 31, СТС: 9907426696;Номер: Н482ХС 31, СТС: 3141910809;Номер: О623КХ 31, СТС: 3156813448;Номер: О796ВУ 31, СТС: 3149045685;Номер: О819ТЕ 31, СТС: 3159372165;Номер: О427УУ 31, СТС: 9910464249;Номер: О138ХХ 31, СТС: 9913263106;Номер: О924ОУ 31, СТС: 9913274905;Номер: О733УВ 31, СТС: 9918342188;Номер: Т742ВК 31, СТС: 9918342195;Номер: Т508ВМ 31, СТС: 9920714362;Номер: Т194МВ 31, СТС: 9922358230;Номер: Т179МН 31, СТС: 9922358197;Номер: Т949УА 31, СТС: 9932415721;"
                // Each ';'-separated token describes one car; StringTokenizer drops the empty
                // piece after the trailing semicolon, so no blank token reaches the parser.
                val st: StringTokenizer = StringTokenizer(docs, ";")
                while (st.hasMoreTokens()) {

                    val s = st.nextToken()
                    // Skips the 7-character "Номер: " prefix. For example, "Номер: X 99, СТС: 123"
                    // gives str1 "X 99, СТС: 123", nomer "X", str2 "99, СТС: 123" and region "99".
                    val str1: String = s.substring(7)
                    val nomer: String = str1.substring(0, str1.indexOf(" "))
                    val str2: String = str1.substring(str1.indexOf(" ") + 1)
                    val region: String = str2.substring(0, str2.indexOf(","))
                    // Skips the region and the 7-character ", СТС: " separator; in the example
                    // above, index 2 + 7 = 9 yields "123". A token without a space or comma makes
                    // indexOf return -1, and the substring call throws.
                    val stc: String = str2.substring(region.length + 7)
                    // Every added car gets the same default name formatted with 1.
                    val carName = getString(R.string.my_fines_car_default_name, 1)
                    val item = DocInfoFinesList("2", stc, carName, nomer, region, false)
                    FinesHelper.getInstance(context).addCar(item, false)
                }
                // Shown only after the loop finishes; if a token throws, cars added before it stay
                // added.
                Toast.makeText(this, R.string.TestAddDocumentsSuccess, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {

        /**
         * The button id is mapped to a variation saved in ABTest's preferences; rbAbControl and
         * any unknown id both store Control.
         */
        private fun onAbTestChanged(activity: ActivityVariation, radioGroup: RadioGroup, i: Int) {
            val sp = ABTest.getPreferences(activity)
            when (i) {
                R.id.rbAbTest -> {
                    MyApplication.setVariation(sp, ABTest.Variation.Test)
                }
                R.id.rbAbTestFirst -> {
                    MyApplication.setVariation(sp, ABTest.Variation.Test1)
                }
                R.id.rbAbTestSecond -> {
                    MyApplication.setVariation(sp, ABTest.Variation.Test2)
                }
                else -> {
                    MyApplication.setVariation(sp, ABTest.Variation.Control)
                }
            }
        }

        /**
         * These values mirror the mapping onCreate reads back; an id other than the three buttons
         * writes nothing.
         */
        private fun onUserAgentModeChanged(activity: ActivityVariation, radioGroup: RadioGroup, i: Int) {
            when (i) {
                R.id.rbUaWrite -> {
                    activity.sharedPreferences.edit().putInt("photo_user_agent_mode", 2).apply()
                }
                R.id.rbUaOwn -> {
                    activity.sharedPreferences.edit().putInt("photo_user_agent_mode", 1).apply()
                }
                R.id.rbUaServer -> {
                    activity.sharedPreferences.edit().putInt("photo_user_agent_mode", 0).apply()
                }
            }
        }

        /**
         * The provider string is written before chooseProvider runs. An id outside the three
         * buttons neither stores nor selects anything.
         */
        private fun onOsagoProviderChanged(activity: ActivityVariation, radioGroup: RadioGroup, i: Int) {
            when (i) {
                R.id.rbProviderAgentApp -> {
                    // apply() updates the in-memory preferences at once and writes to disk later,
                    // so a read of this key made right after sees "agent_app".
                    activity.prefOsago.edit().putString("osago_provider_setting", "agent_app").apply()
                    OsagoHelper.chooseProvider(activity)
                }
                R.id.rbProviderSravni -> {
                    activity.prefOsago.edit().putString("osago_provider_setting", "sravni").apply()
                    OsagoHelper.chooseProvider(activity)
                }
                R.id.rbProviderServer -> {
                    activity.prefOsago.edit().putString("osago_provider_setting", "server").apply()
                    OsagoHelper.chooseProvider(activity)
                }
            }
        }
    }
}
