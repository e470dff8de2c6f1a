/*
 * Shows a searchable list of vehicle brands or models loaded through OsagoCarViewModel and hands
 * the user's choice back to the calling screen. setupScreen runs after the views are bound: it
 * reads the Intent extras, decides whether an existing OsagoAutoCompany entry is being refined,
 * presets the search field and starts observing the view model. Each answer goes through
 * handleModelAnswer into ModelAdapter, which sorts and filters the rows by the typed text. A tap
 * either writes the choice into the refined company entry or returns it in an Intent; when a brand
 * is being refined, it first opens this screen again in model mode.
 */
package main.java.org.fenromex.ui.osago

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import org.fenromex.ui.activity.AnimationActivity
import main.java.org.fenromex.utils.osago.car.ModelAnswer
import main.java.org.fenromex.utils.osago.car.OsagoAutoCompany
import main.java.org.fenromex.utils.osago.car.OsagoModel

import common.Analytics
import common.OsagoCarViewModel
import common.StringHelper
import app.core.StringUtils as TextUtils2

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.Extra
import org.androidannotations.annotations.Fullscreen
import org.androidannotations.annotations.OptionsMenu
import org.fenromex.R
import kotlinx.android.synthetic.main.activity_osago_search_form.*

/**
 * Экран навигации по базе авто: либо поиск марки, либо модели
 */
@OptionsMenu
@Fullscreen
open class ActivityOsagoCar : ActivityOsagoSearch() {

    /**
     * Режим выбора модели (или бренда)? Значение должно быть передано через Intent
     */
    @Extra
    @JvmField
    var modelMode = false

    /**
     * Необязательный фильтр для загрузки списка. Задаётся через Intent
     */
    @Extra
    @JvmField
    var modelFilter: String? = null

    /**
     * Идентификатор уточнённого авто
     */
    @Extra
    @JvmField
    var companyId: String? = null

    // Created in setupScreen, so search and onDestroy depend on setupScreen having run first.
    private lateinit var osagoModelViewModel: OsagoCarViewModel

    /**
     * Расчёт для ИНСАПП?
     */
    var insapp = false
        private set

    // True only when a non-empty companyId extra was passed; it switches the whole screen into
    // refining that company entry.
    private var companySelected = false

    var selectedCompany: OsagoAutoCompany? = null
        private set

    // Receives the result of the nested model-selection screen that is opened while a brand is
    // being refined.
    private lateinit var resultLauncherCar: ActivityResultLauncher<Intent>

    /**
     * Выделенное название
     */
    @JvmField
    var selectedName: String? = ""

    // Latest answer from the view model, kept so that handleModelAnswer can read it.
    private var lastAnswer: ModelAnswer? = null

    private var adapter: ModelAdapter? = null

    // If the nested model screen returns RESULT_OK, this screen passes RESULT_OK to its own caller
    // and closes, so both screens close after a model is chosen.
    override fun registerResultLaunchers() {
        super.registerResultLaunchers()
        resultLauncherCar =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (isResultOk(result)) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
    }

    // Called once the layout is injected; the later steps use the views, the calculator and the
    // request from the base screen.
    @AfterViews
    fun setupScreen() {
        // Company-specific refinement also counts as the INSAPP case when the last calculation
        // marks that company as INSAPP.
        insapp = calculator.isInsapp()
        if (!insapp && !TextUtils2.isEmpty(companyId)) {
            insapp = calculator.getLastCalc().vehicle.isInsappCompany(companyId!!)
        }
        AnimationActivity.showLoading(this, loadingLayout, getString(R.string.loading_title))
        hintSearchLayout.visibility = View.GONE
        fabNext.visibility = View.GONE
        val vehicle = request.vehicle
        var uniqCompanyId: String? = null

        // In refinement mode the preselected name comes from the stored company entry instead of
        // the request vehicle, and the company's own id filters the list that is loaded.
        if (!TextUtils2.isEmpty(companyId)) {
            selectedCompany = calculator.getLastCalc().vehicle.findOsagoAutoCompanyById(companyId!!)
            companySelected = true
            selectedName = if (modelMode) selectedCompany!!.model else selectedCompany!!.brand
            uniqCompanyId = selectedCompany!!.companyId
        } else {
            selectedName = if (modelMode) vehicle.model else vehicle.brand
        }

        // Analytics path, for example model mode with a company gives "ОСАГО/Подробный
        // расчёт/Модель авто/Уточнение/".
        searchQuery = if (modelMode) {
            "ОСАГО/Подробный расчёт/Модель авто/"
        } else {
            "ОСАГО/Подробный расчёт/Марка авто/"
        }
        if (companySelected) {
            searchQuery += "Уточнение/"
        }
        Analytics.logScreen(applicationContext, restored, searchQuery)

        lastQuery = getString(if (modelMode) R.string.OsagoAutoModelTitle else R.string.OsagoAutoBrandTitle)
        etSearch.setHint(if (modelMode) R.string.OsagoAutoModelTitleSearch else R.string.OsagoAutoBrandTitleSearch)
        tvHintSearch.text = lastQuery
        setupToolbar(0, 2, 3, false)
        // The company name is shown as a subtitle only when refining, when the name is non-empty
        // and when the calculation is not INSAPP.
        if (companySelected
            && !TextUtils2.isEmpty(selectedCompany!!.companyName) && !insapp
        ) {
            findViewById<TextView>(R.id.toolbarSubtitle)
                .visibility = View.VISIBLE
            findViewById<TextView>(R.id.toolbarSubtitle).text = selectedCompany!!.companyName
        } else {
            findViewById<TextView>(R.id.toolbarSubtitle)
                .visibility = View.GONE
        }
        setupProgressBar()

        adapter = ModelAdapter()
        rvSearch.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvSearch.adapter = adapter

        if (!TextUtils2.isEmpty(selectedName)) {
            etSearch.setText(selectedName)
            // Deferred with post so the cursor moves to the end after setText has been handled.
            etSearch.post {
                etSearch.setSelection(etSearch.text.length)
            }
        }

        // Every emitted answer replaces lastAnswer and refreshes the list or the error state.
        osagoModelViewModel = ViewModelProvider(this).get(OsagoCarViewModel::class.java)
        osagoModelViewModel.getModelsLiveData(modelMode, modelFilter, uniqCompanyId, true, insapp)!!
            .observe(this) { answer ->
                lastAnswer = answer
                handleModelAnswer()
            }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Before models arrive, typing cannot filter anything; it only shows the empty-result
            // layout when the view model reports an empty result.
            override fun afterTextChanged(editable: Editable) {
                hintSearchLayout.visibility = View.GONE
                if (!this@ActivityOsagoCar.isSearchInputEnabled) return
                if (adapter!!.models.isNotEmpty()) {
                    layoutEmptyResult.visibility = View.GONE
                    adapter!!.applyFilter(editable.toString())
                } else {
                    if (osagoModelViewModel.isEmptyResult) {
                        layoutEmptyResult.visibility = View.VISIBLE
                    }
                }
            }
        })
        if (isSearchInputEnabled) {
            focusSearchInputDelayed()
        }
    }

    // The code is chosen from the status of the latest answer; a null answer only removes the
    // loading overlay.
    private fun handleModelAnswer() {
        val modelAnswer = lastAnswer
        if (modelAnswer == null) {
            hideLoading()
            return
        }

        // 2 — идёт загрузка, -1 — ошибка, 1 — ответ получен
        when (modelAnswer.status) {
            2 -> {
                error.visibility = View.GONE
                linearProgressBar.visibility = View.VISIBLE
            }
            -1 -> {
                hideKeyboard()
                showErrorMessage(modelAnswer.error)
                linearProgressBar.visibility = View.INVISIBLE
            }
            1 -> {
                hideLoading()
                val modelResponse = modelAnswer.modelResponse
                if (modelResponse != null) {
                    // The list is filtered again with the current text, so text typed while
                    // loading applies at once.
                    if ("ok" == modelResponse.status && modelResponse.models != null) {
                        this@ActivityOsagoCar.adapter!!.setModels(modelResponse.models!!)
                        this@ActivityOsagoCar.adapter!!.applyFilter(etSearch.text.toString())
                    } else {
                        // A response that is not ok, or one without models, is routed to the base
                        // error handling with its code and text.
                        handleError(modelResponse.error_code, modelResponse.error_text, 1000)
                        hideKeyboard()
                    }
                } else {
                    hideKeyboard()
                    showErrorMessage(null)
                }
            }
            else -> {
                hideLoading()
            }
        }
    }

    override fun resetResults() {
    }

    // The base search screen calls this; it asks the view model to load again.
    override fun search() {
        osagoModelViewModel.search(true)
    }

    // The pending request is cancelled before the base teardown, so no answer arrives for a
    // destroyed screen.
    override fun onDestroy() {
        osagoModelViewModel.cancelRequest()
        super.onDestroy()
    }

    // Row 0 is always the search panel header, and row n shows filterModels[n - 1].
    inner class ModelAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Full list as loaded, sorted by setModels; filtering reads from it and never changes it.
         */
        var models: List<OsagoModel> = ArrayList()
            private set

        /**
         * Tells a list that is not loaded yet apart from a loaded one, so getItemCount stays 0
         * until setModels is called.
         */
        private var hasModels = false

        /**
         * Rows currently shown, rebuilt on each applyFilter call.
         */
        private val filterModels = ArrayList<OsagoModel>()

        fun setModels(models: List<OsagoModel>) {
            this.models = models
            hasModels = true
            // Collections.sort reorders the passed list in place, so the caller's list is sorted
            // as well.
            Collections.sort(models, ModelSortComparator)
        }

        @SuppressLint("NotifyDataSetChanged")
        fun applyFilter(searchText: String) {
            filterModels.clear()
            // Empty text shows everything; otherwise the name is checked first, then each
            // alternative name.
            if (TextUtils2.isEmpty(searchText)) {
                filterModels.addAll(models)
            } else {
                // apply filter
                for (m in models) {
                    if (StringHelper.matches(m.name, searchText)) {
                        filterModels.add(m)
                        continue
                    }
                    // The break after the first matching alternative name keeps each model in the
                    // list at most once.
                    val altNames = m.alt_names ?: continue
                    for (n in altNames) {
                        if (StringHelper.matches(n, searchText)) {
                            filterModels.add(m)
                            break
                        }
                    }
                }
            }
            // When nothing matches, the empty-state text depends on the mode, and the query is
            // logged as not found only when it is non-empty.
            notifyDataSetChanged()
            if (filterModels.size == 0) {
                showSearchResults()
                if (modelMode) {
                    findViewById<TextView>(R.id.tvEmptySearch)
                        .setText(R.string.Common_Request_Empty_Model)
                    // This reads the field again instead of the parameter, which this local name
                    // shadows.
                    val searchText = etSearch.text.toString()
                    if (!TextUtils2.isEmpty(searchText)) {
                        Analytics.logModelNotFound(request.vehicle.brand, searchText, companySelected, insapp)
                    }
                } else {
                    val searchText = etSearch.text.toString()
                    if (!TextUtils2.isEmpty(searchText)) {
                        Analytics.logBrandNotFound(searchText, companySelected, insapp)
                    }
                    findViewById<TextView>(R.id.tvEmptySearch)
                        .setText(R.string.Common_Request_Empty_Brand)
                }
            } else {
                hintSearchLayout.visibility = View.GONE
                layoutEmptyResult.visibility = View.GONE
            }

        }

        /**
         * For example, 4 matches give 5 rows including the header; zero matches give 0, which
         * hides the header as well.
         */
        override fun getItemCount(): Int {
            var cnt = 0
            if (hasModels) {
                val size = filterModels.size
                if (size > 0) {
                    cnt = size + 1
                }
            }
            return cnt
        }

        /**
         * Position 0 is the header; every other position is a model row.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0)
                return TYPE_ITEM_SEARCH_PANEL
            return TYPE_ITEM_MODEL
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_ITEM_SEARCH_PANEL) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.search_result, parent, false)
                SearchResultViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_osago, parent, false)
                ModelViewHolder(view)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ModelViewHolder) {
                // The offset of 1 skips the header row.
                val model = filterModels[position - 1]
                // The check mark is shown on rows whose name equals selectedName, ignoring case.
                if (!TextUtils2.isEmpty(selectedName)) {
                    if (selectedName!!.equals(model.name, ignoreCase = true)) {
                        holder.acceptIcon.visibility = View.VISIBLE
                    } else {
                        holder.acceptIcon.visibility = View.GONE
                    }
                } else {
                    holder.acceptIcon.visibility = View.GONE
                }

                holder.nameView.text = model.name

                holder.itemLayout.setOnClickListener {
                    // Model chosen while refining: it is stored in the company entry, the
                    // calculation is saved if it changed, and the screen closes.
                    if (companySelected) {
                        if (modelMode) {
                            selectedCompany!!.model = model.name
                            selectedCompany!!.modelId = model.id
                            selectedName = selectedCompany!!.model
                            calculator.saveCalculationIfChanged()
                            setResult(RESULT_OK)
                            finish()
                        } else {
                            // Brand chosen while refining: the old model is cleared and this
                            // screen opens again in model mode for the new brand.
                            selectedCompany!!.brandId = model.id
                            selectedCompany!!.brand = model.name
                            selectedCompany!!.model = ""
                            selectedName = selectedCompany!!.brand
                            resultLauncherCar.launch(ActivityOsagoCar_.createIntentBuilder(this@ActivityOsagoCar)
                                .withAutoCompanyId(companyId)
                                .withBrandId(selectedCompany!!.brandId)
                                .withModel(true)
                                .get()
                            )
                            // Moves the check mark to the newly selected brand.
                            adapter!!.notifyDataSetChanged()
                            // Set now, so the caller still gets RESULT_OK with the changed brand
                            // if the model screen is closed without a choice.
                            setResult(RESULT_OK)
                        }
                    } else {
                        // Plain selection: the name and the companies are always returned, and the
                        // id only when it is non-empty.
                        val data = Intent()
                        data.putExtra("model_result", model.name)
                        data.putStringArrayListExtra("model_companies", model.companies)
                        if (!TextUtils2.isEmpty(model.id)) {
                            data.putExtra("model_id", model.id)
                        }
                        setResult(RESULT_OK, data)
                        finish()
                    }
                }
            }
        }

        inner class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class ModelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView: TextView = itemView.findViewById(R.id.tvItemOsago)
            val itemLayout: View = itemView.findViewById(R.id.osagoItemLayout)
            val acceptIcon: View = itemView.findViewById(R.id.ivOsagoAccept)
        }

    }

    // Orders models by ascending sort value; for example sort 3 and 5 give -2, so the model with 3
    // comes first.
    object ModelSortComparator : Comparator<OsagoModel?> {
        override fun compare(o1: OsagoModel?, o2: OsagoModel?): Int {
            // A null first item compares as equal, and a null second item makes the first one sort
            // after it.
            if (o1 == null) return 0
            if (o2 == null) return 1
            return o1.sort - o2.sort
        }
    }

    // View type ids: 2 marks the header row and 0 marks a model row.
    companion object {
        private const val TYPE_ITEM_SEARCH_PANEL = 2
        private const val TYPE_ITEM_MODEL = 0
    }

}
