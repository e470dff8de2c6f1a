/*
 * Lets the user pick a city for an OSAGO calculation request, for the vehicle's registration, the
 * insurer or the owner. setupScreen picks the mode from step, logs the screen and prefills the
 * choice from the request. It then links typing in etSearch to CityViewModel searches, whose
 * CityAnswer results pass through setAnswer and showAnswer into CityAdapter. Tapping a row sets
 * selectedCity, and a click on placeholderView writes that city into the request and either moves
 * on or finishes. setupScreen must run before any callback or onDestroy, because it initialises
 * osagoCityViewModel and the adapter.
 */
package main.java.org.fenromex.ui.osago

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Collections

import org.fenromex.ui.activity.AnimationActivity
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.city.City
import main.java.org.fenromex.utils.osago.city.CityAnswer
import main.java.org.fenromex.utils.osago.city.CityResponse

import common.Analytics
import common.CityViewModel
import common.CitySelectedEvent
import org.fenromex.utils.helper.OsagoHelper
import app.core.StringUtils as TextUtils2
import de.greenrobot.event.EventBus

import org.fenromex.R
import kotlinx.android.synthetic.main.activity_osago_search_form.*

open class ActivityOsagoCity : ActivityOsagoSearch() {

    // isCar and isInsurer choose the request field that receives the city: vehicle when isCar,
    // otherwise insurer when isInsurer, otherwise owner.
    private var isCar = false
    private var isInsurer = false
    // When true, hides the toolbar subtitle and toggles the OsagoHelper restored flag. A
    // successful save also posts CitySelectedEvent.
    @JvmField var isFromAddress = false
    // The city the user last tapped, or the one prefilled from the request. It is matched against
    // result rows by uuid.
    @JvmField var selectedCity: City? = null
    private var answer: CityAnswer? = null
    private var adapter: CityAdapter? = null
    private lateinit var osagoCityViewModel: CityViewModel

    // Read only in setupScreen: 1 selects insurer mode, 3 selects car mode, and any other value,
    // including the default 2, leaves owner mode. It must be set before setupScreen runs.
    @JvmField internal var step: Int = 2

    /** The analytics path of this screen, set in setupScreen */
    private var screenName = ""

    // True only when selectedCity has a non-empty uuid and the adapter's current list has a city
    // with that uuid. If a new search result lacks the selected city, this returns false, so
    // setCities disables the button and the placeholder click does nothing.
    private fun hasSelectionInResults(): Boolean {
        if (adapter != null && adapter!!.cities != null && hasCurrentCity()) {
            for (tmpCity in adapter!!.cities!!) {
                if (isCurrentCity(tmpCity)) {
                    return true
                }
            }
        }
        return false
    }

    open fun setupScreen() {
        AnimationActivity.showLoading(appContext, loadingLayout, getString(R.string.loading_title))
        when (step) {
            1 -> setInsurer(true)
            3 -> setCar(true)
        }
        // This screenName is logged and also passed with every search to loadCities.
        screenName = "Город/"
        if (inexact) {
            screenName = "ОСАГО/Быстрый расчёт/Город/"
            // The event is skipped when the screen was restored, so recreating the activity does
            // not log it a second time.
            if (!restored) {
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
                mFirebaseAnalytics.logEvent("osago_fast_calculation_city", null)
            }
        } else {
            screenName = "ОСАГО/Подробный расчёт/"
            // Car mode takes precedence, then the address case, then insurer versus owner.
            screenName = screenName + if (isCar()) "Город регистрации ТС/" else if (isFromAddress) if (isInsurer()) "Город в aдресе страховщика/" else "Город в aдресе владельца/" else if (isInsurer()) "Город страховщика/" else "Город владельца/"
        }
        Analytics.logScreen(applicationContext, restored, screenName)
        lastQuery = getString(if (isCar()) R.string.OsagoCityDescCar else if (isInsurer()) R.string.OsagoCityDescInsurer else R.string.OsagoCityDescOwner)
        tvHintSearch.text = lastQuery
        // Passed as minSymbols, so with nothing typed (0 < 1 or 0 < 2) the hint layout starts out
        // visible.
        val hintCount = if (isCar()) 1 else 2
        onSymbolsCount(0, hintCount, 3, false)
        setupProgressBar()
        setAdapter(CityAdapter())
        rvSearch.layoutManager = LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false)
        rvSearch.adapter = adapter
        // Prefill happens only on first creation. If the stored city has a non-empty screenName,
        // it becomes selectedCity, the query is locked, and the list shows just that one city with
        // the button enabled.
        if (!wasRestored) {
            val city = if (isCar()) request.vehicle.city else if (isInsurer()) request.insurer.cityObject else request.owner.cityObject
            var currentCityName = city?.screenName
            if (currentCityName == null) currentCityName = ""
            if (!TextUtils2.isEmpty(currentCityName)) {
                enableButton()
                selectedCity = city
                setQueryAndLock(currentCityName)
                val cities = ArrayList<City>()
                if (city != null) {
                    cities.add(city)
                }
                adapter!!.setCities(cities)
            }
        }
        if (isFromAddress) {
            if (wasRestored)
                OsagoHelper.setRestored(this, true)
            val subtitle = findViewById<View>(R.id.toolbarSubtitle)
            subtitle.visibility = View.GONE
        }
        // The observer hands every CityAnswer to setAnswer before showAnswer, because showAnswer
        // reads the answer field rather than its argument.
        osagoCityViewModel = ViewModelProvider(this).get(CityViewModel::class.java)
        val data = osagoCityViewModel.getCityAnswer()!!
        data.observe(this, object : Observer<CityAnswer> {
            override fun onChanged(cityAnswer: CityAnswer) {
                setAnswer(cityAnswer)
                showAnswer()
            }
        })
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Clearing the field posts an empty CityAnswer with status 0, which showAnswer sends
            // to its else branch (hideLoading), and empties the list.
            override fun afterTextChanged(editable: Editable) {
                if (editable.isNotEmpty()) {
                    hintSearchLayout.visibility = View.GONE
                    if (isSearchInputEnabled) {
                        searchCities(editable.toString(), screenName)
                    }
                } else {
                    showDefaultPanel()
                    osagoCityViewModel.setCityAnswer(CityAnswer(null, 0, ""))
                    resetResults()
                }
            }
        })
        placeholderView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Nothing happens unless the selected city is among the current results and has a
                // non-empty screenName.
                if (hasSelectionInResults()) {
                    if (!TextUtils2.isEmpty(selectedCity!!.screenName)) {
                        // Fast mode always stores the city as the owner's and opens the Driver
                        // step without finishing. Detailed mode stores it in the mode's field,
                        // sets RESULT_OK and posts the event only when saveCalculationIfChanged
                        // returns true, and finishes in either case.
                        if (inexact) {
                            request.owner.cityObject = selectedCity
                            calculator.saveCalculationIfChanged()
                            calculator.openStep(this@ActivityOsagoCity, CalculationRequest.RequestStep.Driver)
                        } else {
                            if (isCar()) {
                                request.vehicle.city = selectedCity
                            } else if (isInsurer()) {
                                request.insurer.cityObject = selectedCity
                            } else {
                                request.owner.cityObject = selectedCity
                            }
                            if (calculator.saveCalculationIfChanged()) {
                                if (isFromAddress) {
                                    EventBus.getDefault().post(CitySelectedEvent())
                                }
                                setResult(Activity.RESULT_OK)
                            }
                            finish()
                        }
                    }
                }
            }
        })
        // The text watcher is already attached, so setText here starts a search for the selected
        // city's name. The cursor is then moved to the end of that name.
        if (isSearchInputEnabled) {
            if (selectedCity != null) {
                val cityName = selectedCity!!.screenName
                if (!TextUtils2.isEmpty(cityName)) {
                    etSearch.setText(cityName)
                    etSearch.setSelection(if (cityName != null) cityName.length else 0)
                }
            }
            focusSearchInputDelayed()
        }
        showSearchResults()
        findViewById<TextView>(R.id.tvEmptySearch).setText(R.string.Common_Request_Empty_City)
    }

    /**
     * The search hint for the symbols typed so far: shown while fewer than minSymbols are typed, in
     * at most maxLines lines (the car's city hint is shorter than a person's).
     */
    @Suppress("UNUSED_PARAMETER")
    private fun onSymbolsCount(typed: Int, minSymbols: Int, maxLines: Int, animate: Boolean) {
        tvHintSearch.maxLines = maxLines
        hintSearchLayout.visibility = if (typed < minSymbols) View.VISIBLE else View.GONE
    }

    // The last argument is true for insurer and owner modes and false for car mode.
    fun searchCities(q: String, screenName: String) {
        osagoCityViewModel.loadCities(true, q, screenName, !isCar())
    }

    override fun search() {
        searchCities(etSearch.text.toString(), screenName)
    }

    // Dispatches on answer.status: null hides loading, 2 shows progress, 1 handles a response, -1
    // shows the stored error, and anything else (such as 0 after clearing) hides loading.
    fun showAnswer() {
        val cityResponse: CityResponse?
        val answer = answer
        if (answer == null)
            hideLoading()
        else {
            when (answer.status) {
                // request in progress
                2 -> {
                    error.visibility = View.GONE
                    linearProgressBar.visibility = View.VISIBLE
                }
                // response received
                1 -> {
                    hideLoading()
                    cityResponse = this.answer!!.cityResponse
                    if (cityResponse == null) {
                        hideKeyboard()
                        // A status 1 answer without a response shows the error message with null
                        // text.
                        showErrorMessage(null as String?)
                    } else {
                        if ("ok" == cityResponse.status) {
                            val cities = cityResponse.cities
                            // The response's own list is sorted in place, in reverse of City's
                            // natural order, and then held by the adapter.
                            Collections.sort(cities, Collections.reverseOrder())
                            if (adapter != null) {
                                adapter!!.setCities(cities)
                            }
                        } else {
                            // Non-"ok" responses pass their error code and text to handleError
                            // together with 1000.
                            handleError(cityResponse.error_code, cityResponse.error_text, 1000)
                            hideKeyboard()
                        }
                    }
                }
                // request failed
                -1 -> {
                    hideKeyboard()
                    showErrorMessage(this.answer!!.error)
                    linearProgressBar.visibility = View.GONE
                }
                else -> hideLoading()
            }
        }
    }

    override fun onDestroy() {
        // Cancels outstanding city loads before the activity is torn down.
        osagoCityViewModel.cancelRequests()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (isFromAddress) {
            // Clears the restored flag that setupScreen sets when the address screen was
            // recreated.
            OsagoHelper.setRestored(this, false)
        }
    }

    override fun clearSearch() {
        // The selection is dropped before the base class clears the search, and the button is
        // disabled afterwards.
        selectedCity = null
        super.clearSearch()
        disableButton()
    }

    override fun resetResults() {
        if (adapter != null) {
            // Empties the adapter's list in place, so getItemCount drops to 0 and no header row is
            // shown.
            adapter!!.cities!!.clear()
            adapter!!.notifyDataSetChanged()
        }
    }

    private fun isCurrentCity(c: City): Boolean {
        return selectedCity!!.uuid == c.uuid
    }

    private fun hasCurrentCity(): Boolean {
        return selectedCity != null && !TextUtils2.isEmpty(selectedCity!!.uuid)
    }

    open fun isCar(): Boolean {
        return isCar
    }

    open fun setCar(car: Boolean) {
        isCar = car
    }

    open fun getAdapter(): CityAdapter? {
        return adapter
    }

    open fun setAdapter(adapter: CityAdapter) {
        this.adapter = adapter
    }

    open fun getAnswer(): CityAnswer? {
        return answer
    }

    open fun setAnswer(answer: CityAnswer) {
        this.answer = answer
    }

    open fun isInsurer(): Boolean {
        return isInsurer
    }

    open fun setInsurer(insurer: Boolean) {
        isInsurer = insurer
    }

    // Adapter position 0 is a header row, and positions 1 to n show the n cities.
    inner class CityAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        var cities: ArrayList<City>? = ArrayList()
            private set


        /**
         * A null or empty list shows the default panel and disables the button. Otherwise the
         * button is enabled only if the selection is in the new list, and the hint and
         * empty-result panels are hidden.
         */
        fun setCities(items: ArrayList<City>?) {
            this.cities = items
            if (items == null || items.size == 0) {
                showDefaultPanel()
                disableButton()
            } else {
                if (hasSelectionInResults())
                    enableButton()
                else
                    disableButton()
                hintSearchLayout.visibility = View.GONE
                layoutEmptyResult.visibility = View.GONE
            }

            notifyDataSetChanged()
        }

        override fun getItemViewType(position: Int): Int {
            // View type 2 marks the header, and onCreateViewHolder checks for this value.
            return if (position == 0) {
                2
            } else super.getItemViewType(position)
        }

        // one extra row for the header
        override fun getItemCount(): Int {
            // For example, 3 cities give 4 rows, and an empty list gives 0 rows with no header.
            return if (cities!!.size > 0) cities!!.size + 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is CityViewHolder) {
                // Subtracts one for the header, so position 1 binds cities[0].
                val i = position - 1
                val item = cities!![i]
                holder.acceptIcon.visibility = if (hasCurrentCity() && isCurrentCity(item)) View.VISIBLE else View.GONE
                holder.title.text = item.screenName
                // Rows whose uuid matches selectedCity show the tick and the rest get INVISIBLE.
                // Binding the selected row also enables the button.
                if (selectedCity != null && !TextUtils2.isEmpty(selectedCity!!.uuid) && selectedCity!!.uuid == item.uuid) {
                    holder.acceptIcon.visibility = View.VISIBLE
                    enableButton()
                } else holder.acceptIcon.visibility = View.INVISIBLE
                // Tapping a row selects its city and rebinds every row, so the tick moves to that
                // row only.
                holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        holder.acceptIcon.visibility = View.VISIBLE
                        selectedCity = item
                        notifyDataSetChanged()
                    }
                })
                // True only for the last row: with 3 cities itemCount is 4, and only position 3
                // exceeds 2.
                if (position > itemCount - 2) {
                    holder.emptyView.visibility = View.VISIBLE
                } else {
                    holder.emptyView.visibility = View.GONE
                }
            }
        }

        inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.tvItemOsago)
            val acceptIcon: AppCompatImageView = itemView.findViewById(R.id.ivOsagoAccept)
            val itemLayout: View = itemView.findViewById(R.id.osagoItemLayout)
            val emptyView: View = itemView.findViewById(R.id.emptyView)
        }

        /**
         * View type 2 inflates the search_result header, and every other type inflates an
         * item_list_osago row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == 2) {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.search_result, parent, false)
                return HeaderViewHolder(v)
            } else {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_list_osago, parent, false)
                return CityViewHolder(v)
            }
        }
    }
}
