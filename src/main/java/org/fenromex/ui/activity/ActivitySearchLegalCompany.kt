/*
 * Lets the user look up a legal company either by INN or by name, and returns the chosen company's
 * INN, KPP and name to the caller as an activity result. Launch extras from createIntent set the
 * search mode and the employer flag, which together set the input rules, hint texts and required
 * INN length. The search button calls LegalCompanyModel.loadCompanies, and the model's answers
 * flow, collected in lifecycleScope, switches the screen between loading, error and list states.
 * CompanyAdapter renders the shared companies list that updateCompanies refills, and adds one
 * leading extra row in INN mode. The mistakeCheck text also serves as the error-shown flag and is
 * kept across recreation through the saved instance state.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.fenromex.R
import org.fenromex.data.LegalEntity
import org.fenromex.data.LegalEntity.Companion.hasValidLength
import org.fenromex.data.items.ServerAnswer
import org.fenromex.data.model.lc.LegalCompany
import org.fenromex.data.model.lc.LegalCompanyAnswer
import org.fenromex.data.model.lc.LegalCompanyResponse
import common.ActivitySearchLegalCompanyBinding
import common.LegalCompanyModel
import app.core.ArticleStorage
import app.core.ButtonStateHelper
import app.core.KeyboardUtils as InputUtils
import app.core.KeyboardUtils
import app.core.ErrorViewHelper
import app.core.PluralUtils
import app.core.ResourceUtils
import app.core.StringUtils

class ActivitySearchLegalCompany : ActivityRequest() {
    /**
     * Filled only by CompanyAdapter.updateCompanies and read by the adapter for row counts and
     * binding; it holds only the companies that passed isActive for the current employer flag.
     */
    val companies: ArrayList<LegalCompany> = ArrayList()

    lateinit var legalCompanyModel: LegalCompanyModel
    private lateinit var binding: ActivitySearchLegalCompanyBinding
    private lateinit var legalCompanyAdapter: CompanyAdapter
    /**
     * Both flags are read from launch extras in onCreate and are not changed afterwards; these
     * defaults match the defaults used when reading the extras.
     */
    private var findByInn = true
    private var lastInn = ""
    /**
     * Non-empty exactly while an input error is shown: showMistake displays it, showHint clears
     * it, and validateSearchInput checks it to hide a stale error.
     */
    private var mistakeCheck = ""
    private var employer = false

    /**
     * Employer mode needs 12 digits and any other mode 10; for example employer=false and
     * findByInn=true gives 10. The value drives both the input length filter and the wrong-length
     * message.
     */
    fun getInnLen() : Int {
        return if (employer) {
            12
        } else if (findByInn) {
            10
        } else {
            10 // не важно
        }
    }

    private fun setSearchButtonVisible(visible: Boolean) {
        ButtonStateHelper.setVisible(this, this.binding.btnSearch, visible)
    }

    private fun showHint() {
        this.binding.tvDesc.visibility = View.VISIBLE
        this.binding.layoutMistake.visibility = View.GONE
        this.mistakeCheck = ""
    }

    private fun showMistake() {
        this.binding.tvDesc.visibility = View.GONE
        this.binding.layoutMistake.visibility = View.VISIBLE
        this.binding.tvMistake.text = this.mistakeCheck
    }

    /**
     * Runs on every text change and once at start-up. In INN mode the button shows only for input
     * that passes LegalEntity.isValidInn; in name mode it shows for any non-empty text. Input that
     * passes these checks also replaces a pending error with the hint.
     */
    private fun validateSearchInput(editable: Editable) {
        val inn: String = editable.toString()
        if (this.findByInn) {
            if (LegalEntity.isValidInn(inn, this.employer)) {
                setSearchButtonVisible(true)
                // закрываем ошибку ввода после неудачного поиска ИНН
                if (!StringUtils.isEmpty(this.mistakeCheck)) {
                    showHint()
                }
            } else {
                setSearchButtonVisible(false)
            }
        } else {
            if (!StringUtils.isEmpty(inn)) {
                setSearchButtonVisible(true)
                // закрываем ошибку ввода после неудачного поиска
                if (!StringUtils.isEmpty(this.mistakeCheck)) {
                    showHint()
                }
            } else {
                setSearchButtonVisible(false)
            }
        }
    }

    /**
     * Fed by the keyboard visibility listener rather than by view focus. An open keyboard always
     * shows the button; a closed one hides it only while the result list is visible, so the button
     * stays available when no results are shown.
     */
    private fun onFocusChanged(isFocused: Boolean) {
        if (isFocused) {
            this.binding.btnSearch.visibility = View.VISIBLE
        } else {
            if (this.binding.rvCompanies.visibility == View.VISIBLE) {
                this.binding.btnSearch.visibility = View.GONE
            }
        }
    }

    /**
     * Reads the text fresh on each click. In INN mode an invalid entry is classified by length: a
     * wrong length gives the message built with getInnLen, so 8 digits for a company yields the
     * 10-digit message. An entry of the right length that still fails isValidInn gets the generic
     * INN message. Valid input goes straight to the model and shows no error.
     */
    private fun onSearchClicked(view: View) {
        val inn: String = this.binding.layoutSearch.etSearch.text.toString()
        if (this.findByInn) {
            if (LegalEntity.isValidInn(inn, this.employer)) {
                this.legalCompanyModel.loadCompanies(this.binding.layoutSearch.etSearch.text.toString(), true, this.employer)
                return
            }
            if (!inn.hasValidLength(this.employer)) {
                this.mistakeCheck = getString(R.string.SearchCompanyInnMistake, getInnLen())
            } else {
                this.mistakeCheck = getString(R.string.CompanyInnMistake)
            }
            showMistake()
        } else if (StringUtils.isEmpty(inn)) {
            this.mistakeCheck = getString(R.string.SearchCompanyCompanyMistake)
            showMistake()
        } else {
            this.legalCompanyModel.loadCompanies(this.binding.layoutSearch.etSearch.text.toString(), false, this.employer)
        }
    }

    /**
     * Only clears the text; the text watcher then re-validates the empty input and hides the
     * button.
     */
    private fun onClearClicked(view: View) {
        this.binding.layoutSearch.etSearch.setText("")
    }

    /**
     * Repeats the query with the current mode flags and, unlike onSearchClicked, skips all input
     * checks.
     */
    override fun search() {
        this.legalCompanyModel.loadCompanies(this.binding.layoutSearch.etSearch.text.toString(), this.findByInn, this.employer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivitySearchLegalCompanyBinding.inflate(layoutInflater)
        setContentView(this.binding.root)
        bindViews()
        // Read after bindViews but before any use of the mode flags below, since the hints,
        // filters and getInnLen depend on them.
        this.findByInn = intent.getBooleanExtra(ARG_SEARCH_BY_INN, true)
        this.lastInn = PluralUtils.getEmptyIfNull(intent.getStringExtra(ARG_LAST_INN))
        this.employer = intent.getBooleanExtra(ARG_SEARCH_BY_EMPLOYER, false)
        // Restores a pending error so the mistake layout, not the hint, is shown again after
        // recreation.
        savedInstanceState?.let {
            this.mistakeCheck = it.getString(ARG_MISTAKE_CHECK, "")
        }
        // Prefilling, focusing and the search report happen only on a fresh start, so a restored
        // screen keeps the text the system restored.
        if (!this.restored) {
            this.binding.layoutSearch.etSearch.setText(this.lastInn)
            this.binding.layoutSearch.etSearch.requestFocus()
            ArticleStorage.reportInnSearch(if (this.employer) "ИП" else if (this.findByInn) "Инн" else "Имя")
        }
        // INN mode limits the field to digits and to at most getInnLen characters; name mode keeps
        // the default input type.
        if (this.findByInn) {
            this.binding.layoutSearch.etSearch.inputType = InputType.TYPE_CLASS_NUMBER
            this.binding.layoutSearch.etSearch.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(getInnLen()))
        }
        setSupportActionBar(this.binding.layoutSearch.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        AnimationActivity.Companion.showLoading(this, this.loadingOfferLayout, getString(R.string.SearchCompanyLoading))
        this.binding.layoutSearch.etSearch.setHint(if (this.employer) R.string.SearchCompanyIPTitle else if (this.findByInn) R.string.SearchCompanyInnTitle else R.string.SearchCompanyNameTitle)
        this.binding.layoutSearch.btnAction.visibility = View.GONE
        this.binding.tvDesc.setText(if (this.employer) R.string.SearchCompanyIpDesc else if (this.findByInn) R.string.SearchCompanyInnDesc else R.string.SearchCompanyNameDesc)
        this.binding.tvMistake.setTextColor(ResourceUtils.getColor(this, R.color.errorColor))
        // Chooses the panel from mistakeCheck, which at this point is non-empty only when it came
        // from saved state.
        if (StringUtils.isEmpty(this.mistakeCheck)) {
            showHint()
        } else {
            showMistake()
        }
        this.binding.btnCompanies.visibility = View.GONE
        this.binding.rvCompanies.visibility = View.GONE
        this.binding.rvCompanies.setPadding(0, 0, 0, ResourceUtils.getDimensionPixelSize(this, R.dimen.OsagoButtonBottomPaddingBig))
        this.legalCompanyAdapter = CompanyAdapter()
        this.binding.rvCompanies.layoutManager = LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        this.binding.rvCompanies.adapter = this.legalCompanyAdapter

        // создаем модель и присваиваем для нее поток событий
        this.legalCompanyModel = ViewModelProvider(this)[LegalCompanyModel::class.java]
        // The model must be assigned before the text watcher is added, because afterTextChanged
        // reads its answers value. Each answer status switches the screen: 2 shows the loading
        // state and drops the keyboard and focus, 1 shows either the list or a server error, -1
        // shows the message from the answer, and 0 returns to the description with the list
        // hidden.
        this.legalCompanyModel.answers.onEach { answer: LegalCompanyAnswer ->
            when (answer.status) {
                0 -> {
                    hideLoading()
                    this.binding.rvCompanies.visibility = View.GONE
                    this.binding.tvDesc.visibility = View.VISIBLE
                }
                -1 -> {
                    this.binding.tvDesc.visibility = View.GONE
                    showMessage(answer.error)
                }
                1 -> {
                    val legalCompanyResponse: ServerAnswer? = answer.legalCompanyResponse
                    if (legalCompanyResponse == null) {
                        showMessage(null)
                        return@onEach
                    }
                    // Only a status string equal to "ok" fills the list; any other value is passed
                    // to showError with the server's error code and text.
                    if (legalCompanyResponse.status == "ok") {
                        this.binding.rvCompanies.visibility = View.VISIBLE
                        this.binding.tvDesc.visibility = View.GONE
                        hideLoading()
                        this.legalCompanyAdapter.updateCompanies(answer.legalCompanyResponse!!)
                        return@onEach
                    }
                    val errorCode: Int = answer.legalCompanyResponse!!.error_code
                    val errorText: String? = answer.legalCompanyResponse!!.error_text
                    showError(errorCode, errorText, 500)
                }
                2 -> {
                    this.binding.tvDesc.visibility = View.GONE
                    this.binding.btnSearch.visibility = View.GONE
                    ErrorViewHelper.showLoadingState(this.error, this.loadingOfferLayout)
                    InputUtils.hideKeyboard(applicationContext, this.binding.layoutSearch.etSearch)
                    this.binding.layoutSearch.etSearch.clearFocus()
                }
            }
        }.launchIn(lifecycleScope)
        // The button starts visible once the observer is launched; validateSearchInput right below
        // then hides it if the prefilled text does not pass the current mode's check.
        this.binding.btnSearch.visibility = View.VISIBLE
        KeyboardUtils.setKeyboardVisibilityListener(this) { isOpened -> onFocusChanged(isOpened) }
        validateSearchInput(this.binding.layoutSearch.etSearch.text)
        this.binding.layoutSearch.etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                validateSearchInput(editable!!)
                // Each edit made while the answer status is 1 calls resetStatus on the model;
                // other statuses are left unchanged.
                if (legalCompanyModel.answers.value.status == 1) {
                    legalCompanyModel.resetStatus()
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }
        })
        this.binding.btnSearch.setOnClickListener { view ->
            onSearchClicked(view)
        }
        this.binding.layoutSearch.btnClear.setOnClickListener { view ->
            onClearClicked(view)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the error text is saved here; the input text and the results are not written.
        outState.putString(ARG_MISTAKE_CHECK, this.mistakeCheck)
    }

    private inner class CompanyViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val tvInn: TextView = view.findViewById(R.id.tvInn)
        val tvAddress: TextView = view.findViewById(R.id.tvAddress)
    }

    /**
     * Layout for the extra row. In INN mode it offers saving the typed INN and shows either a
     * divider or the not-found text; in name mode it shows only the not-found text.
     */
    private inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutSaveLast: View = itemView.findViewById(R.id.layoutSaveLast)
        val innDivider: View = itemView.findViewById(R.id.innDivider)
        val emptyView: TextView = itemView.findViewById(R.id.tvEmptyCompanies)
    }

    /**
     * Reads the activity's companies, findByInn and employer directly, so it relies on onCreate
     * having set the mode flags before any row is bound.
     */
    private inner class CompanyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 2) {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.empty_companies,
                    parent,
                    false
                )
                EmptyViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_company_legal,
                    parent,
                    false
                )
                CompanyViewHolder(view)
            }
        }

        /**
         * In INN mode the count is the companies plus one leading extra row, so 3 companies give 4
         * rows. In name mode it is just the companies. An empty list always gives one row for the
         * empty view.
         */
        override fun getItemCount(): Int {
            return if (companies.size != 0) {
                if (findByInn) companies.size + 1 else companies.size
            } else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            var position = i
            when (holder) {
                is CompanyViewHolder -> {
                    // In INN mode row 0 is the extra row, so company rows shift down by one: row 1
                    // binds companies[0].
                    if (findByInn) {
                        position--
                    }
                    val legalCompany: LegalCompany = companies[position]
                    holder.tvName.text = legalCompany.name
                    holder.tvAddress.text = legalCompany.address
                    val inn: String? = legalCompany.inn
                    val kpp: String? = legalCompany.kpp
                    holder.view.setOnClickListener { view ->
                        onCompanyClick(inn, kpp, legalCompany, this@ActivitySearchLegalCompany, view)
                    }
                    // Employer rows use the simple format and highlight only the INN. Other rows
                    // also highlight the KPP, and in INN mode the first occurrence of the INN is
                    // also made bold.
                    val title = getString(if (employer) R.string.SearchCompanyInnFormatSimple else R.string.SearchCompanyInnFormat, inn, kpp)
                    var highlightSpans: SpannableString = PluralUtils.highlightSpans(
                        this@ActivitySearchLegalCompany, title, inln = inn, appedToEnd = false,
                        colorId = R.color.my_primary_text_default_material_light
                    )
                    if (!employer) {
                        highlightSpans = PluralUtils.applyHighlightSpans(
                            this@ActivitySearchLegalCompany, highlightSpans, kpp, false,
                            R.color.my_primary_text_default_material_light, null
                        )
                        if (findByInn) {
                            highlightSpans = PluralUtils.boldFirstOccurrence(highlightSpans, inn)
                        }
                    }
                    holder.tvInn.text = highlightSpans
                }
                is EmptyViewHolder -> {
                    // In INN mode this row sits above any results and always offers the save-last
                    // action; the divider shows when companies follow, and the not-found text
                    // shows when none do.
                    if (findByInn) {
                        holder.layoutSaveLast.visibility = View.VISIBLE
                        holder.layoutSaveLast.setOnClickListener { view ->
                            onSaveLastClick(
                                this@ActivitySearchLegalCompany, view
                            )
                        }
                        // один или  больше компан
                        if (companies.size > 0) {
                            holder.innDivider.visibility = View.VISIBLE
                            holder.emptyView.visibility = View.GONE
                        } else {
                            holder.emptyView.visibility = View.VISIBLE
                            holder.emptyView.setText(R.string.SearchCompanyInnNotFound)
                            holder.innDivider.visibility = View.GONE
                        }
                    } else {
                        holder.emptyView.setVisibility(View.VISIBLE)
                        holder.emptyView.setText(R.string.SearchCompanyNotFound)
                    }
                }
            }
        }

        /**
         * Type 2, the empty or extra row layout, goes to row 0 in INN mode and to the single row
         * of an empty list; every other row is type 0, a company. For example, name mode with 2
         * companies gives types 0 and 0.
         */
        override fun getItemViewType(i: Int): Int {
            return if (companies.size != 0 && !(findByInn && i == 0)) {
                0
            } else 2
        }

        private fun onCompanyClick(
            inn: String?,
            kpp: String?,
            legalCompany: LegalCompany,
            activity: ActivitySearchLegalCompany,
            view: View
        ) {
            // Returns the INN, KPP and company name under the public ARG_ keys with RESULT_OK and
            // closes the screen.
            val intent = Intent()
            intent.putExtra(ARG_INN, inn)
            intent.putExtra(ARG_KPP, kpp)
            intent.putExtra(ARG_COMPANY, legalCompany.name)
            activity.setResult(Activity.RESULT_OK, intent)
            activity.finish()
        }

        private fun onSaveLastClick(
            activityLegalCopmany: ActivitySearchLegalCompany,
            view: View
        ) {
            // Returns RESULT_OK even when the typed INN has the wrong length for the mode; the
            // intent then carries no ARG_INN, so callers must allow that extra to be absent.
            val resultIntent = Intent()
            val inn = activityLegalCopmany.binding.layoutSearch.etSearch.text.toString()
            if (inn.hasValidLength(activityLegalCopmany.employer)) {
                resultIntent.putExtra(ARG_INN, inn)
            }
            activityLegalCopmany.setResult(Activity.RESULT_OK, resultIntent)
            activityLegalCopmany.finish()
        }

        /**
         * Replaces the whole list, keeping only companies whose isActive check passes for the
         * current employer flag, then redraws every row; an empty filtered result leaves only the
         * empty row.
         */
        fun updateCompanies(legalCompanyResponse: LegalCompanyResponse) {
            this@ActivitySearchLegalCompany.companies.clear()
            for (legalCompany in legalCompanyResponse.result!!) {
                if (legalCompany.isActive(this@ActivitySearchLegalCompany.employer)) {
                    this@ActivitySearchLegalCompany.companies.add(legalCompany)
                }
            }
            notifyDataSetChanged()
        }
    }

    /**
     * The public keys name the result extras that callers read; the private ones are launch extras
     * and saved state used only inside this activity.
     */
    companion object {
        const val ARG_COMPANY = "company"
        private const val ARG_SEARCH_BY_INN = "findByInn"
        private const val ARG_SEARCH_BY_EMPLOYER = "employer"
        private const val ARG_LAST_INN = "lastInn"
        const val ARG_INN = "inn"
        const val ARG_KPP = "kpp"
        private const val ARG_MISTAKE_CHECK = "mistakeCheck"

        /**
         * lastInn is added only when non-empty; onCreate reads a missing extra through
         * PluralUtils.getEmptyIfNull.
         */
        fun createIntent(activity: Activity, findByInn: Boolean, lastInn: String?, employer: Boolean): Intent {
            val intent = Intent(activity, ActivitySearchLegalCompany::class.java)
            intent.putExtra(ARG_SEARCH_BY_INN, findByInn)
            intent.putExtra(ARG_SEARCH_BY_EMPLOYER, employer)
            if (!StringUtils.isEmpty(lastInn)) {
                intent.putExtra(ARG_LAST_INN, lastInn)
            }
            return intent
        }
    }
}
