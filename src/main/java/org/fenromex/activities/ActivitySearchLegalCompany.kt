/*
 * Lets the user look up a legal company either by a numeric INN or by name, and returns the chosen
 * company to the caller as the activity result. initUi first sets up the input field for the mode
 * chosen by findByInn, then observes the answer held by LegalCompanyViewModel, whose status value
 * decides whether the result list, the hint, a message or an error is shown. Each text edit
 * enables or disables the search button through onSearchTextChanged, and a status-1 answer is
 * replaced by a status-0 one. CompanyAdapter reads the shared companies list, and in INN mode it
 * reserves position 0 for an extra row that returns the typed INN. findByInn, searchText and
 * errorText are read by initUi, so they need their values before it runs.
 */
package main.java.org.fenromex.activities

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.activity_search_legal_company.*

import org.fenromex.data.LegalEntity
import org.fenromex.data.model.lc.LegalCompanyAnswer
import org.fenromex.utils.rest.FinesApiRetrofit

import common.Analytics
import common.ButtonStateHelper
import app.core.ResourceUtils as DimenUtils
import common.ErrorCodeChecker
import common.KeyboardHelper
import common.KeyboardListener
import common.KeyboardObserver
import common.LegalCompanyViewModel
import common.StringHelper
import app.core.StringUtils as TextUtils2
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import org.fenromex.R

/**
 * Поиск юр. лица
 */
class ActivitySearchLegalCompany : ActivityRequest() {

    /**
     * Assigned in initUi only after the adapter exists; retry and all the listeners use it, so
     * they only work once initUi has run.
     */
    lateinit var legalCompanyModel: LegalCompanyViewModel

    /**
     * Selects the INN mode: digit-only input, INN hints and validation, and the adapter's leading
     * extra row with its offset of one.
     */
    var findByInn = true

    /**
     * Copied into the field only on a fresh start, not after a restore.
     */
    var searchText = ""

    /**
     * Empty means no error is shown; a non-empty value fills the empty-result panel and is cleared
     * by showSearchHint once the input becomes valid again.
     */
    var errorText = ""

    /**
     * Filled only by updateCompanies, with active entries only; every adapter method reads it,
     * shifting indexes by one in INN mode.
     */
    val companies = ArrayList<FinesApiRetrofit.LegalCompanyResponse.LegalCompany>()

    lateinit var legalCompanyAdapter: CompanyAdapter


    /**
     * Repeats the search with the current field text and the current mode.
     */
    override fun retry() {
        legalCompanyModel.search(etSearch.text.toString(),findByInn)
    }

    override fun initUi() {
        // On a restore the field already holds its text, so setting it again and logging analytics
        // are skipped.
        if (!isRestored) {
            etSearch.setText(searchText)
            etSearch.requestFocus()
            Analytics.logCompanySearch(if (findByInn) "Инн" else "Имя")
        }
        // A company INN is checked by LegalEntity.isValidCompanyInn; the 10-character limit stops
        // longer input from ever being typed.
        if (findByInn) {
            etSearch.setInputType(InputType.TYPE_CLASS_NUMBER)
            val FilterArray = arrayOfNulls<InputFilter>(1)
            FilterArray[0] = InputFilter.LengthFilter(10) //Filter to 10 characters
            etSearch.setFilters(FilterArray)
        }
        setSupportActionBar(my_awesome_toolbar)
        supportActionBar!!.u(true)

        AnimationActivity.initLoadingLayout(
                applicationContext,
                loadingOfferLayout,
                getString(R.string.SearchCompanyLoading)
        )
        etSearch.setHint(if (findByInn) R.string.SearchCompanyInnTitle else R.string.SearchCompanyNameTitle)
        toolbarSubtitle.visibility = View.GONE
        tvHintSearch.text = getString(if (findByInn) R.string.SearchCompanyInnDesc else R.string.SearchCompanyNameDesc)

        tvEmptySearch.setTextColor(DimenUtils.getColor(this, R.color.errorColor))

        // A restored errorText brings back the error panel instead of the hint.
        if (TextUtils2.isEmpty(errorText)) {
            showSearchHint()
        } else {
            showEmptyResult()
        }

        // The list stays hidden until an answer arrives.
        fabNext.visibility = View.GONE
        rvSearch.visibility = View.GONE
        rvSearch.setPadding(0, 0, 0, DimenUtils.getDimension(this, R.dimen.OsagoButtonBottomPaddingBig))
        legalCompanyAdapter = CompanyAdapter()
        rvSearch.layoutManager = LinearLayoutManager(
                applicationContext,
                LinearLayoutManager.VERTICAL,
                false
        )
        rvSearch.adapter = legalCompanyAdapter

        legalCompanyModel = ViewModelProvider(this).get(LegalCompanyViewModel::class.java)

        // Each new answer is dispatched on its status; the branches change view visibility and the
        // adapter's data.
        legalCompanyModel.getAnswer().observe(this, object : Observer<LegalCompanyAnswer> {

            override fun onChanged(answer: LegalCompanyAnswer) {
                when (answer.status) {
                    -1 -> {
                        tvHintSearch.visibility = View.GONE
                        showMessage(answer.error)
                    }
                    // Status 1 without a response shows showMessage(null); a response whose status
                    // is "ok" shows the list and hands the response to the adapter; any other
                    // response passes its error code and text, with 500, to showStatusWithCode.
                    1 -> if (answer.legalCompanyResponse == null) {
                        showMessage(null)
                    } else {
                        if (answer.legalCompanyResponse!!.status == "ok") {
                            rvSearch.visibility = View.VISIBLE
                            tvHintSearch.visibility = View.GONE
                            hideLoading()
                            legalCompanyAdapter.updateCompanies(answer.legalCompanyResponse!!)
                        } else
                            showStatusWithCode(
                                    answer.legalCompanyResponse!!.error_code,
                                    answer.legalCompanyResponse!!.error_text,
                                    500
                            )
                    }
                    // Status 0 is the state the text watcher produces after an edit: the old
                    // results are hidden and the hint comes back.
                    0 -> {
                        hideLoading()
                        rvSearch.visibility = View.GONE
                        tvHintSearch.visibility = View.VISIBLE
                    }
                    // Status 2 hides the hint, the search button and the error and loading views,
                    // then closes the keyboard and removes focus.
                    2 -> {
                        tvHintSearch.visibility = View.GONE
                        btnSearch.visibility = View.GONE
                        ErrorCodeChecker.hideViews(error, loadingOfferLayout)
                        val applicationContext = applicationContext
                        KeyboardHelper.hideKeyboard(applicationContext, etSearch)
                        etSearch.clearFocus()
                    }
                }
            }
        })

        btnSearch.visibility = View.VISIBLE
        // The button is shown while the keyboard is open; when the keyboard closes, it is hidden
        // only if results are visible, so it stays while the hint is on screen.
        KeyboardObserver.observe(this, object : KeyboardListener {
            override fun onKeyboardVisibilityChanged(isOpen: Boolean) {
                if (isOpen) {
                    btnSearch.visibility = View.VISIBLE
                } else if (rvSearch.visibility === View.VISIBLE) {
                    btnSearch.visibility = View.GONE
                }
            }
        })

        // Sets the button state for the initial text before the watcher is attached, because the
        // watcher only reacts to later edits.
        onSearchTextChanged(etSearch.text)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // After updating the button, an answer currently at status 1 is followed by an
                // answer with status 0 and no data, so editing the query drops the shown results.
                onSearchTextChanged(s!!)
                val value: LegalCompanyAnswer = legalCompanyModel.getAnswer().e() as LegalCompanyAnswer? ?: return
                if (value.status == 1) {
                    legalCompanyModel.getAnswer().j(LegalCompanyAnswer(null, 0, null))
                }
            }
        })
        // Checks the input again on click. In INN mode, text that passes isValidInn but not
        // isValidCompanyInn gets CompanyInnMistake, and any other invalid text gets
        // SearchCompanyInnMistake. In name mode only empty text is rejected.
        btnSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val text = etSearch.text.toString()
                if (findByInn) {
                    if (LegalEntity.isValidCompanyInn(text)) {
                        legalCompanyModel.search(etSearch.text.toString(),true)
                    } else {
                        errorText = getString(if (LegalEntity.isValidInn(text)) R.string.CompanyInnMistake else R.string.SearchCompanyInnMistake)
                        showEmptyResult()
                    }
                } else {
                    if (!TextUtils2.isEmpty(text)) {
                        legalCompanyModel.search(etSearch.text.toString(),false)
                    } else {
                        errorText = getString(R.string.SearchCompanyCompanyMistake)
                        showEmptyResult()
                    }
                }
            }
        })
        // Clearing the text fires the watcher, which disables the button.
        ivClearSearch.setOnClickListener { etSearch.setText("") }
    }

    fun setSearchEnabled(enabled: Boolean) {
        ButtonStateHelper.setEnabled(this, btnSearch, enabled)
    }

    /**
     * Resetting errorText here keeps onSearchTextChanged from calling this again on every later
     * keystroke.
     */
    fun showSearchHint() {
        tvHintSearch.visibility = View.VISIBLE
        layoutEmptyResult.visibility = View.GONE
        errorText = ""
    }

    /**
     * Uses the same validity rules as the click handler. Valid input enables the button and, if an
     * error panel is showing, swaps it back for the hint.
     */
    private fun onSearchTextChanged(editable: Editable) {
        val text = editable.toString()
        if (findByInn) {
            if (LegalEntity.isValidCompanyInn(text)) {
                setSearchEnabled(true)
                if (!TextUtils2.isEmpty(errorText)) {
                    showSearchHint()
                }
            } else {
                setSearchEnabled(false)
            }
        } else {
            if (!TextUtils2.isEmpty(text)) {
                setSearchEnabled(true)
                if (!TextUtils2.isEmpty(errorText)) {
                    showSearchHint()
                }
            } else {
                setSearchEnabled(false)
            }
        }
    }

    /**
     * Callers set errorText before calling, because the panel shows its current value.
     */
    fun showEmptyResult() {
        tvHintSearch.visibility = View.GONE
        layoutEmptyResult.visibility = View.VISIBLE
        tvEmptySearch.text = errorText
    }

    /**
     * Builds the rows from companies plus, in INN mode, one leading row of view type 2 that
     * returns the typed INN.
     */
    inner class CompanyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Example: INN mode with 3 companies gives type 2 at position 0 and type 0 at positions 1
         * to 3. Name mode with no companies gives a single type-2 row.
         */
        override fun getItemViewType(position: Int): Int {
            return if (companies.size == 0 || findByInn && position == 0) 2 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CompanyViewHolder) {
                // The minus one skips the leading extra row in INN mode, so position 1 shows
                // companies[0].
                val company: FinesApiRetrofit.LegalCompanyResponse.LegalCompany = if (findByInn) companies[position - 1] else companies[position]
                val inn = company.inn
                val kpp = company.kpp
                holder.nameView.setText(company.name)
                holder.addressView.setText(company.address)
                holder.rootView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent()
                        intent.putExtra("inn", inn)
                        intent.putExtra("kpp", kpp)
                        intent.putExtra("company", company.name)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                })
                // Both inn and kpp are colored inside the formatted line; in INN mode the inn part
                // also gets applyStyle, since that is the value that was searched.
                val innFormat = getString(R.string.SearchCompanyInnFormat, inn, kpp)
                val innText = StringHelper.createColoredSpan(
                        this@ActivitySearchLegalCompany,
                        innFormat,
                        inn,
                        false,
                        R.color.my_primary_text_default_material_light
                )
                StringHelper.applyColor(
                        this@ActivitySearchLegalCompany,
                        innText,
                        kpp,
                        false,
                        R.color.my_primary_text_default_material_light
                )
                if (findByInn) {
                    StringHelper.applyStyle(innText, inn)
                }
                holder.innView.setText(innText)
            } else if (holder is EmptyViewHolder) {
                // In INN mode, this row returns the typed text as "inn" only if it passes
                // isValidInn; otherwise the result carries no extras. A divider separates the row
                // from the companies below it, and when there are no companies the not-found text
                // shows instead.
                if (findByInn) {
                    holder.saveLayout.visibility = View.VISIBLE
                    holder.saveLayout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent = Intent()
                            val inn = etSearch.text.toString()
                            if (LegalEntity.isValidInn(inn)) {
                                intent.putExtra("inn", inn)
                            }
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    })
                    if (companies.size > 0) {
                        holder.divider.visibility = View.VISIBLE
                        holder.emptyText.visibility = View.GONE
                    } else {
                        holder.emptyText.visibility = View.VISIBLE
                        holder.emptyText.setText(R.string.SearchCompanyInnNotFound)
                        holder.divider.visibility = View.GONE
                    }
                } else {
                    // In name mode, this row appears only when the list is empty, so it always
                    // shows the not-found text.
                    holder.emptyText.visibility = View.VISIBLE
                    holder.emptyText.setText(R.string.SearchCompanyNotFound)
                }
            }
        }

        /**
         * Only view type 2 uses the empty-row layout; every other type gets a company row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 2) {
                return EmptyViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.empty_companies, parent, false))
            }
            return CompanyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_company_legal, parent, false))
        }

        /**
         * Example: 3 companies give a count of 4 in INN mode and 3 in name mode; no companies give
         * 1 in either mode, for the empty row.
         */
        override fun getItemCount(): Int {
            if (companies.size == 0) {
                return 1
            }
            var size = companies.size
            if (findByInn) {
                size++
            }
            return size
        }

        /**
         * Inactive entries are dropped, so a result with only inactive companies leaves the list
         * empty and shows the single not-found row.
         */
        fun updateCompanies(legalCompanyResponse: FinesApiRetrofit.LegalCompanyResponse) {
            companies.clear()
            for (legalCompany in legalCompanyResponse.result!!) {
                if (legalCompany.isActive) companies.add(legalCompany)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the save row, the divider and the empty-text view once per inflated row.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val saveLayout: View
        val divider: View
        val emptyText: TextView

        init {
            saveLayout = itemView.findViewById(R.id.layoutSaveLast)
            divider = itemView.findViewById(R.id.innDivider)
            emptyText = itemView.findViewById(R.id.tvEmptyCompanies)
        }
    }

    /**
     * The whole item view is kept as rootView so that a tap anywhere on the row selects the
     * company.
     */
    inner class CompanyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView: View
        val nameView: TextView
        val innView: TextView
        val addressView: TextView

        init {
            rootView = view
            nameView = view.findViewById(R.id.tvName)
            innView = view.findViewById(R.id.tvInn)
            addressView = view.findViewById(R.id.tvAddress)
        }
    }
}
