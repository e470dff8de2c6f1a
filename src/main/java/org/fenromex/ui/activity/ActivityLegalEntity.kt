/*
 * Lets the user enter or pick an INN, and a KPP unless in employer mode, and saves it for one
 * stored car entry. onCreate reads the mode flags from the intent and fills the fields from
 * MyFinesUserData. It then wires text watchers that rerun validateInput, which toggles the Next
 * button and the recent-companies row. A search screen launched through resultLauncherLegalEntity
 * can fill the fields back in. onSaveClick writes the entity and then either opens the next fines
 * screen or returns the values to the caller.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ButtonStateHelper
import app.core.KeyboardListenerRegistry
import app.core.LegalEntityBinding
import app.core.ResourceUtils as MessageHelper
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R
import org.fenromex.data.LegalEntity
import org.fenromex.data.LegalEntity.Companion.hasValidLength
import org.fenromex.data.LegalEntity.Companion.hasValidKppLength
import org.fenromex.data.MyFinesUserData
import main.java.org.fenromex.ui.ActivityFinesRequestAuto

/**
 * Intent extras are read in onCreate, so every flag here holds its default until then.
 */
class ActivityLegalEntity : AnimationActivity() {
    /**
     * When true, saving continues into ActivityFinesRequestAuto; otherwise the values go back to
     * the caller as result extras.
     */
    var fromFines = false
    /**
     * In employer mode the INN length rules change, the KPP is hidden and ignored, and the recent
     * list only loads employer entities.
     */
    private var employer = false
    var multiCheck = false
    /**
     * Registered in onPreCreate, because registerForActivityResult must run before the activity
     * starts; every search launch goes through it.
     */
    private lateinit var resultLauncherLegalEntity: ActivityResultLauncher<Intent>
    private lateinit var binding: LegalEntityBinding
    /**
     * Stays -1 if the intent lacks "index"; it selects which stored entity MyFinesUserData reads
     * and writes.
     */
    private var index = -1
    /**
     * Snapshot of the stored entity from the first start, kept across recreation; onSaveClick
     * compares against it to see whether anything changed.
     */
    private var initLegalEntity = LegalEntity()
    /**
     * Company name shown as KPP helper text; lastCompanyKpp records the KPP it came with, so
     * editing the KPP away from it drops the name.
     */
    private var lastCompany: String? = ""
    private var lastCompanyKpp: String? = ""
    /**
     * Loaded in onCreate before the first validateInput call, which reads its size; the adapter
     * reads this same list.
     */
    var companies = ArrayList<LegalEntity>()
        private set
    /**
     * Label passed to AnalyticsHelper; onCreate sets "ИП" in employer mode.
     */
    private var legalType = "ЮЛ"

    private fun clearError(til: com.google.android.material.textfield.TextInputLayout) {
        // Only writes when the current error text is non-empty by StringUtils, so repeated
        // validation does not reset an already clear layout.
        if (!StringUtils.isEmpty(til.error.toString())) {
            til.error = ""
        }
    }

    /**
     * Gives the KPP field the 24dp top margin and hides the recent row; validateInput uses 28dp
     * when it shows the row instead.
     */
    private fun resetKppLayout() {
        val lp = binding.tilKpp.layoutParams as LinearLayout.LayoutParams
        lp.setMargins(0, MessageHelper.getDimension(this, R.dimen.Common_Padding_24dp), 0, 0)
        binding.rvLastInn.visibility = View.GONE
    }

    /**
     * Passes true plus the typed INN, unlike openSearch, which passes false and no query; both
     * results arrive in the launcher callback.
     */
    private fun onSearchWithInn(view: View) {
        resultLauncherLegalEntity.launch(
            ActivitySearchLegalCompany.createIntent(
                this, true, binding.etInn.text.toString(), employer
            )
        )
    }

    /**
     * Each setText fires the doAfterTextChanged watchers, so the Next button state is recomputed
     * right away.
     */
    private fun clearFields() {
        binding.etInn.setText("")
        binding.etKpp.setText("")
    }

    private fun clearKpp() {
        binding.etKpp.setText("")
    }

    private fun openSearch() {
        resultLauncherLegalEntity.launch(
            ActivitySearchLegalCompany.createIntent(this, false, null, employer)
        )
    }

    /**
     * validateInput also returns true when both fields are empty, so an empty entry can be saved
     * and is reported with the empty label.
     */
    private fun onSaveClick() {
        if (validateInput()) {
            val inn = binding.etInn.text.toString()
            val kpp = binding.etKpp.text.toString()
            // The stored entity for index is fetched and overwritten, so any fields not set here
            // keep their stored values.
            val legalEntity = MyFinesUserData.getCarLegalEntity(applicationContext, index)
            legalEntity.inn = inn
            legalEntity.employer = employer
            // In employer mode the KPP is stored empty even if the hidden field holds text.
            if (employer) {
                legalEntity.kpp = ""
            } else {
                legalEntity.kpp = kpp
            }
            if (legalEntity.isFull()) {
                legalEntity.show = false
                AnalyticsHelper.reportInnSaved(legalType, "Непустой")
            } else {
                AnalyticsHelper.reportInnSaved(legalType, "Пустой")
            }
            MyFinesUserData.setCarLegalEntity(applicationContext, legalEntity, index)
            // Only a changed entity leads to the next screen with RESULT_OK; an unchanged one just
            // finishes without setting a result.
            if (fromFines) {
                if (initLegalEntity != legalEntity) {
                    if (multiCheck) {
                        ActivityFinesRequestAuto.openMultiCheck(this)
                    } else {
                        ActivityFinesRequestAuto.openCarList(
                            this,
                            MyFinesUserData.loadCar(applicationContext, index),
                            index,
                            false
                        )
                    }
                    setResult(Activity.RESULT_OK)
                }
            } else {
                // The caller gets the raw field texts, so "kpp" can be non-empty here even in
                // employer mode.
                val result = Intent()
                result.putExtra("inn", inn)
                result.putExtra("kpp", kpp)
                result.putExtra("employer", employer)
                setResult(Activity.RESULT_OK, result)
            }
            finish()
        } else {
            // Errors are only ever set here; validateInput only clears them, so they first appear
            // on a failed save.
            if (!binding.etInn.text.toString().hasValidLength(employer)) {
                binding.tilInn.error = getString(R.string.CompanyInnMistake)
            }
            if (!binding.etKpp.text.toString().hasValidKppLength() && !employer) {
                binding.tilKpp.error = getString(R.string.CompanyKppMistake)
            }
        }
    }

    /**
     * Callback from KeyboardListenerRegistry; it acts only when the flag is true and the KPP field
     * itself has focus.
     */
    private fun onKppFocus(hasFocus: Boolean) {
        if (!hasFocus) return
        if (binding.etKpp.hasFocus()) {
            // Posting defers the scroll to a later message on the view's queue, 25 ms out, instead
            // of running it inside the callback.
            binding.scrollView.postDelayed({ scrollKppIntoView() }, 25L)
        }
    }


    private fun scrollKppIntoView() {
        // Scrolls to a fixed offset of the 16dp dimension, not to the field's measured position.
        binding.scrollView.smoothScrollTo(0, MessageHelper.getDimension(this, R.dimen.Common_Padding_16dp))
    }

    private fun setNextButtonEnabled(isEnabled: Boolean) {
        ButtonStateHelper.setEnabled(this, binding.btnNext, isEnabled)
    }

    private fun fillFields(legalEntity: LegalEntity) {
        // The INN is filled only when the entity's employer flag matches this screen's mode, while
        // the KPP is filled in any non-employer mode; setSelection puts the cursor at the end.
        if (employer && legalEntity.employer || !employer && !legalEntity.employer) {
            // Установка значения
            binding.etInn.setText(legalEntity.inn)
            binding.etInn.setSelection(binding.etInn.text!!.length)
        }
        if (!employer) {
            binding.etKpp.setText(legalEntity.kpp)
            binding.etKpp.setSelection(binding.etKpp.text!!.length)
        }
    }

    /**
     * Besides returning the result, it switches the KPP field between editable and tap-to-search
     * and shows or hides the recent row.
     */
    fun validateInput(): Boolean {
        val inn = binding.etInn.text.toString()
        val kpp = binding.etKpp.text.toString()
        val isInnOk = LegalEntity.isValidInn(inn, employer)
        if (!employer) {
            // With no valid INN the KPP cannot be focused, and tapping it opens the search with
            // the typed INN instead.
            if (isInnOk) {
                binding.etKpp.isFocusableInTouchMode = true
                binding.etKpp.isFocusable = true
                binding.etKpp.isClickable = false
                binding.etKpp.setOnClickListener(null)
            } else {
                binding.etKpp.isFocusableInTouchMode = false
                binding.etKpp.isFocusable = false
                binding.etKpp.isClickable = true
                binding.etKpp.setOnClickListener { onSearchWithInn(it) }
            }
        }
        // Empty input counts as valid, e.g. inn="" and kpp="" gives true; in employer mode any KPP
        // text is ignored. The recent row appears only if companies is non-empty.
        if (inn.isEmpty() && (kpp.isEmpty() || employer)) {
            clearError(binding.tilInn)
            clearError(binding.tilKpp)
            if (companies.size == 0) {
                resetKppLayout()
            } else {
                val lp = binding.tilKpp.layoutParams as LinearLayout.LayoutParams
                lp.setMargins(0, MessageHelper.getDimension(this, R.dimen.Common_Padding_28dp), 0, 0)
                binding.rvLastInn.visibility = View.VISIBLE
            }
            return true
        }
        // Once anything is typed, the recent row is hidden again.
        resetKppLayout()
        if (isInnOk) {
            clearError(binding.tilInn)
        }
        // Example: employer=false, a valid INN and an invalid KPP give isInnOk=true and
        // isKppOk=false, so only tilInn is cleared and false is returned.
        val isKppOk = employer || kpp.hasValidKppLength()
        if (isKppOk) {
            clearError(binding.tilKpp)
        }
        return isInnOk && isKppOk
    }

    override fun onPreCreate() {
        super.onPreCreate()
        resultLauncherLegalEntity =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (hasResultData(result)) {
                    val inn = result.data?.getStringExtra("inn")
                    if (!StringUtils.isEmpty(inn)) {
                        // setText here fires the INN watcher, which revalidates and updates the
                        // Next button.
                        binding.etInn.setText(inn)
                    }
                    val kpp = result.data?.getStringExtra("kpp")
                    if (!StringUtils.isEmpty(kpp) && !employer) {
                        // This fires the KPP watcher while lastCompanyKpp still holds the old
                        // value, so a previous company name may be cleared. The new company is
                        // assigned afterwards, so it survives.
                        binding.etKpp.setText(kpp)
                        binding.etKpp.setSelection(kpp!!.length)
                        lastCompanyKpp = kpp
                    }
                    val company = result.data?.getStringExtra("company")
                    if (!StringUtils.isEmpty(company)) {
                        lastCompany = company
                        binding.tilKpp.helperText = company
                    }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated instance: the snapshot and company text come from the bundle, and the !!
        // throws if "init_legal_entity" is absent.
        if (savedInstanceState != null) {
            initLegalEntity = MessageHelper.getParcelable(
                savedInstanceState,
                "init_legal_entity",
                LegalEntity::class.java
            )!!
            lastCompany = savedInstanceState.getString("last_company")
            lastCompanyKpp = savedInstanceState.getString("last_company_kpp")
        }
        index = intent.getIntExtra("index", -1)
        // The current field values act as defaults, so a missing extra keeps false.
        fromFines = intent.getBooleanExtra("from_fines", fromFines)
        employer = intent.getBooleanExtra("employer", employer)
        multiCheck = intent.getBooleanExtra("multiCheck", multiCheck)
        binding = LegalEntityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        legalType = if (employer) "ИП" else "ЮЛ"
        // Only a fresh start takes the snapshot and reports the form. After restoration the fields
        // are refilled from storage, while the snapshot is kept from the bundle.
        if (!restored) {
            initLegalEntity = MyFinesUserData.getCarLegalEntity(applicationContext, index)
            fillFields(initLegalEntity)
            AnalyticsHelper.reportInnForm(legalType)
        } else {
            val car = MyFinesUserData.getCarLegalEntity(applicationContext, index)
            fillFields(car)
        }
        binding.tilInn.setEndIconOnClickListener { clearFields() }
        // Must precede validateInput, which checks companies.size to decide whether to show the
        // recent row.
        companies = MyFinesUserData.loadLegalEntities(applicationContext, employer)
        // Explicit first validation, since the watchers below are attached after fillFields and
        // did not see the initial text.
        setNextButtonEnabled(validateInput())
        binding.etInn.doAfterTextChanged {
            setNextButtonEnabled(validateInput())
        }

        // Employer mode hides the KPP field and search button and attaches no KPP watcher or clear
        // icon.
        if (employer) {
            binding.tilKpp.visibility = View.GONE
            binding.btnSearch.visibility = View.GONE
            binding.tvTitle.setText(R.string.IPDesc)
            supportActionBar?.title = getString(R.string.IPTitle)
        } else {
            binding.tilKpp.setEndIconOnClickListener { clearKpp() }
            if (!StringUtils.isEmpty(lastCompany)) {
                binding.tilKpp.helperText = lastCompany
            }
            binding.etKpp.doAfterTextChanged {
                // Если поменяли КПП удаляем название Компании и КПП
                if (!StringUtils.isEmpty(lastCompany)) {
                    // Clears the name only when the KPP differs from the one the company came
                    // with.
                    if (lastCompanyKpp != it.toString()) {
                        lastCompany = ""
                        lastCompanyKpp = ""
                        binding.tilKpp.helperText = ""
                    }
                }
                setNextButtonEnabled(validateInput())
            }
            binding.btnSearch.setOnClickListener { openSearch() }
        }
        // Tapping the INN field also opens the search, prefilled with the typed INN.
        binding.etInn.setOnClickListener { onSearchWithInn(it) }
        binding.btnNext.setOnClickListener { onSaveClick() }
        val adapter = CompaniesAdapter()
        binding.rvLastInn.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.HORIZONTAL, false)
        binding.rvLastInn.adapter = adapter
        if (!employer) {
            // Only registered outside employer mode, since the callback only acts on the KPP
            // field.
            KeyboardListenerRegistry.register(this) { hasFocus ->
                onKppFocus(hasFocus)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The field texts are not stored here; onCreate refills them from storage on restore.
        outState.putParcelable("init_legal_entity", initLegalEntity)
        outState.putString("last_company", lastCompany)
        outState.putString("last_company_kpp", lastCompanyKpp)
    }

    /**
     * Reads the outer companies list directly, so its item count and items follow that property.
     */
    inner class CompaniesAdapter :
        RecyclerView.Adapter<CompaniesAdapter.CompanyViewHolder>() {

        inner class CompanyViewHolder(itemView: android.view.View) :
            RecyclerView.ViewHolder(itemView) {
            val layoutLastInn: android.view.View =
                itemView.findViewById(R.id.layoutLastInn)
            val tvInn: android.widget.TextView = itemView.findViewById(R.id.tvInn)
            val tvKpp: android.widget.TextView = itemView.findViewById(R.id.tvKpp)

            init {
                // In employer mode every holder hides its KPP view once at creation.
                if (employer) {
                    tvKpp.visibility = android.view.View.GONE
                }
            }
        }

        override fun onCreateViewHolder(
            parent: android.view.ViewGroup,
            viewType: Int
        ): CompanyViewHolder {
            val view = android.view.LayoutInflater.from(parent.context).inflate(
                R.layout.item_last_inn, parent, false
            )
            return CompanyViewHolder(view)
        }

        override fun onBindViewHolder(holder: CompanyViewHolder, position: Int) {
            val company = companies[position]
            val inn = company.inn
            // Formats the INN into its string resource and passes the INN as the span to highlight
            // in that text.
            holder.tvInn.text = TextHelper.highlightSpans(
                this@ActivityLegalEntity,
                getString(R.string.ServiceVehicleINNFormat, inn),
                inn,
                false,
                R.color.my_primary_text_default_material_light
            )
            val kpp = company.kpp
            if (!employer) {
                holder.tvKpp.text = TextHelper.highlightSpans(
                    this@ActivityLegalEntity,
                    getString(R.string.ServiceVehicleKPPFormat, kpp),
                    kpp,
                    false,
                    R.color.my_primary_text_default_material_light
                )
            }
            // Captures this row's values, so a tap fills the fields with that company.
            holder.layoutLastInn.setOnClickListener { onCompanyClick(inn, kpp, it) }
        }

        override fun getItemCount(): Int {
            return companies.size
        }

        /**
         * Setting the texts fires the watchers, which revalidate; a changed KPP also drops any
         * shown company name.
         */
        private fun onCompanyClick(inn: String?, kpp: String?, view: android.view.View) {
            binding.etInn.setText(inn)
            if (!employer) {
                binding.etKpp.setText(kpp)
            }
        }
    }

    companion object {
        /**
         * Extra keys here must match those read in onCreate; fromFines and multiCheck only matter
         * together, as onSaveClick checks multiCheck only inside the fromFines branch.
         */
        fun createIntent(
            activity: Activity, index: Int, fromFines: Boolean,
            employer: Boolean, multiCheck: Boolean
        ): Intent {
            val intent = Intent(activity, ActivityLegalEntity::class.java)
            intent.putExtra("index", index)
            intent.putExtra("from_fines", fromFines)
            intent.putExtra("employer", employer)
            intent.putExtra("multiCheck", multiCheck)
            return intent
        }
    }

}
