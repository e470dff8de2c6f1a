/*
 * Reads a car's registration number and region, looks the plate up through one of two car-data
 * services, and writes the results into the vehicle of the last saved calculation before moving to
 * the next screen. onScreenLoad wires everything up. Text watchers keep the Next button's look and
 * the error banner in step with the two fields, and three LiveData observers handle the lookup
 * answers. Pressing Next builds licensePlate and, depending on useInsapp, calls either
 * InsappCarDataModel or OsagoCarInfoModel. A full Insapp answer also starts a make/model search,
 * whose observer matches names against a scratch Vehicle. Most outcomes end in
 * proceedToNextScreen, which clears autoGetInfo, starts ActivityOsagoAuto_ and finishes this
 * activity.
 */
package main.java.org.fenromex.ui.osago

import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import common.Analytics
import common.AppSettings
import org.fenromex.R.id as IdRes
import common.InsappCarDataModel
import common.OsagoCarInfoModel
import common.OsagoCarViewModel
import org.fenromex.utils.helper.OsagoHelper
import app.core.ResourceUtils
import common.StringHelper
import app.core.StringUtils as TextUtils2

import org.fenromex.ui.activity.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity
import main.java.org.fenromex.utils.osago.calculation.Vehicle
import main.java.org.fenromex.utils.osago.car.CarInsappAnswer
import main.java.org.fenromex.utils.osago.car.TransportInfoResponse
import main.java.org.fenromex.utils.osago.insapp.api.data.cardata.InsappCarDataAnswer
import main.java.org.fenromex.utils.osago.insapp.api.data.cardata.InsappCarInfoResponse

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider

import org.fenromex.R

open class ActivityOsagoAutoRegNumber : ActivityRequest() {

    /**
     * Supplies the make/model list observed in onScreenLoad. Its isModelStep flag decides whether
     * entries are compared with the brand or with the model of the scratch vehicle.
     */
    private lateinit var osagoCarViewModel: OsagoCarViewModel

    /**
     * Lookup used when useInsapp is true. It is lateinit and assigned in onScreenLoad, so
     * loadData, back navigation and the Up button throw if they run before it.
     */
    open lateinit var insappCarDataModel: InsappCarDataModel

    /**
     * Lookup used when useInsapp is false. It is assigned in onScreenLoad together with
     * carInfoLiveData.
     */
    open lateinit var osagoCarInfoModel: OsagoCarInfoModel
    open lateinit var carInfoLiveData: LiveData<CarInsappAnswer>
    /**
     * Mirrors whether the error banner is showing. While it is true, every text change re-runs
     * validateInput, so the message follows the input and hides once both fields are filled.
     */
    @JvmField var carMistakeShown = false

    /**
     * Shared helper taken from getInstance. Its getLastCalc().vehicle is the object that every
     * lookup result is written into.
     */
    open lateinit var osagoHelper: OsagoHelper
    /**
     * Scratch Vehicle, separate from osagoHelper.getLastCalc().vehicle. The Insapp observer stores
     * brand and model names here, and the models observer and applyModel read them back.
     */
    private val vehicle = Vehicle()
    /**
     * Overwritten from AppSettings in onScreenLoad. It selects which lookup model Next and
     * loadData call.
     */
    open var useInsapp = true
    /**
     * Plate as it is sent to the lookup: number plus region after letter replacement. It stays
     * empty until Next is pressed, and loadData skips the request while it is empty.
     */
    @JvmField var licensePlate = ""

    /**
     * true = при вводе полного номера фокус ещё можно перевести на регион
     * false = фокус уже переведён на регион, больше не переводить
     */
    @JvmField var regionFocusPending = true

    /**
     * Each of these getters calls findViewById on every access instead of caching the view, so
     * none of them is usable before the layout is set.
     */
    private val editTextCarId: EditText
        get() = findViewById(IdRes.carID)

    private val editTextRegion: EditText
        get() = findViewById(IdRes.regionID)

    private val layoutCarMistake: LinearLayout
        get() = findViewById(IdRes.layoutCarMistake)

    private val tvCarNumberProblem: TextView
        get() = findViewById(IdRes.tvCarNumberProblem)

    private val regNumberLayout: CoordinatorLayout
        get() = findViewById(IdRes.regNumberLayout)

    private val fabNext: FloatingActionButton
        get() = findViewById(IdRes.fabNext)

    private val tvSkip: TextView
        get() = findViewById(IdRes.tvSkip)

    /**
     * Проверка что поле номера заполнено
     */
    private val isCarIdFilled: Boolean
        get() = !TextUtils2.isEmpty(editTextCarId.text.toString())

    /**
     * Проверка что поле региона заполнено
     */
    private val isRegionFilled: Boolean
        get() = !TextUtils2.isEmpty(editTextRegion.text.toString())

    /**
     * Проверка что оба поля заполнены — достаточно для активации кнопки «Далее»
     */
    private val isFormValid: Boolean
        get() = isCarIdFilled && isRegionFilled

    /**
     * Повторяет запрос данных по уже введённому номеру
     */
    override fun loadData() {
        // An empty plate means no lookup has been made yet, so there is nothing to repeat.
        if (!TextUtils2.isEmpty(licensePlate)) {
            if (useInsapp) {
                insappCarDataModel.reloadCarData(licensePlate)
            } else {
                osagoCarInfoModel.reloadCarInfo(licensePlate)
            }
        }
    }

    /**
     * Assigns every lateinit model and attaches all listeners and observers. It needs the content
     * view already set, because the view getters use findViewById.
     */
    open fun onScreenLoad() {

        // Only a fresh start moves focus to the number field; a restored activity keeps the focus
        // it had.
        if(!restored) {
            editTextCarId.requestFocus()
        }

        Analytics.trackScreen(applicationContext, restored, "ОСАГО/Подробный расчёт/Рег.номер/")

        // Read once per load. The chosen service stays fixed for the life of the screen.
        useInsapp = AppSettings(applicationContext).isInsappEnabled()

        osagoHelper = OsagoHelper.getInstance(applicationContext)

        // The exact flag is set on the shared calculation, and saveCalculationIfChanged persists
        // it only when something differs.
        osagoHelper.getLastCalc().exact = 1
        osagoHelper.saveCalculationIfChanged()

        setSupportActionBar(findViewById<Toolbar>(R.id.my_awesome_toolbar))

        // The !! would throw without an action bar; setSupportActionBar on the line above provides
        // one.
        val actionBar: ActionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.OsagoAutoTitle)
        findViewById<TextView>(R.id.toolbarSubtitle).text = getString(R.string.OsagoSubTitle, 1, 3)

        // Starts the loading display inside loadingOfferLayout. The observers below later switch
        // between that layout and the form through showFormLayout and showLoadingLayout.
        AnimationActivity.showLoading(applicationContext, loadingOfferLayout, getString(R.string.OsagoAutoLoading))

        // Номер машины — крупный шрифт
        editTextCarId.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.Common_Text_48sp).toFloat()
        )

        editTextCarId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                updateNextButton()
                // Автофокус на регион при вводе полного номера
                if (StringHelper.normalizeNumber(editable.toString()).length == 6 && regionFocusPending) {
                    editTextRegion.requestFocus()
                    regionFocusPending = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Регион — средний шрифт
        editTextRegion.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.Common_Text_28sp).toFloat()
        )

        editTextRegion.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                updateNextButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Restores the banner from the flag. INVISIBLE rather than GONE keeps its space reserved,
        // so the form does not shift when it appears.
        layoutCarMistake.visibility = if (!carMistakeShown) View.INVISIBLE else View.VISIBLE

        osagoCarViewModel = ViewModelProvider(this).get(OsagoCarViewModel::class.java)

        // The !! throws if the view model returns no LiveData. The observer below lives as long as
        // the activity.
        val cardAnswer =
            osagoCarViewModel.getModelsLiveData(false, "", "", false, false)!!

        // Status -1 moves on and status 1 is processed; any other status is ignored here. Within
        // status 1, the first entry whose name or alternative name matches wins, and a missing,
        // non-ok or empty response moves on.
        cardAnswer.observe(this) { answer ->

            if (answer.status == -1) {
                proceedToNextScreen()
            } else if (answer.status == 1) {

                val modelResponse = answer.modelResponse

                if (modelResponse != null) {
                    if ("ok" == modelResponse.status) {
                        val models = modelResponse.models
                        if (models != null && models.isNotEmpty()) {
                            // When isModelStep is true, entries are compared with vehicle.model
                            // and a match goes to applyModel. When it is false, they are compared
                            // with vehicle.brand and a match goes to applyBrandAndCompanies.
                            val isModelValid = osagoCarViewModel.isModelStep()
                            var nameToCompare = vehicle.brand
                            if (isModelValid) {
                                nameToCompare = vehicle.model
                            }
                            // With nothing to compare against, no entry can match, so the screen
                            // moves on.
                            if (!TextUtils2.isEmpty(nameToCompare)) {
                                for (mm in models) {
                                    val nameMM = mm.name
                                    if (!TextUtils2.isEmpty((nameMM))) {
                                        if (StringHelper.isSameName(nameMM, nameToCompare)) {
                                            // полное соответствие
                                            if (isModelValid) {
                                                applyModel(
                                                    nameMM,
                                                    mm.companies
                                                )
                                            } else {
                                                applyBrandAndCompanies(
                                                    mm.id,
                                                    nameMM,
                                                    mm.companies
                                                )
                                            }
                                            // return@observe leaves only this lambda and skips the
                                            // proceedToNextScreen after the loop; the apply
                                            // methods decide the next step themselves.
                                            return@observe
                                        } else if (mm.alt_names != null) {
                                            // поиск по альтернативным именам
                                            for (altName in mm.alt_names!!) {
                                                if (StringHelper.isSameName(
                                                        altName,
                                                        nameToCompare
                                                    )
                                                ) {
                                                    if (isModelValid) {
                                                        applyModel(
                                                            nameMM,
                                                            mm.companies
                                                        )
                                                    } else {
                                                        applyBrandAndCompanies(
                                                            mm.id,
                                                            nameMM,
                                                            mm.companies
                                                        )
                                                    }
                                                    return@observe
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached after every entry was scanned without a match.
                                proceedToNextScreen()
                            } else {
                                proceedToNextScreen()
                            }
                        } else {
                            proceedToNextScreen()
                        }
                    } else {
                        proceedToNextScreen()
                    }
                } else {
                    proceedToNextScreen()
                }
            }
        }

        osagoCarInfoModel = ViewModelProvider(this).get(OsagoCarInfoModel::class.java)
        carInfoLiveData = osagoCarInfoModel.getCarInfo()

        // Handles the non-Insapp service. Null or an unknown status shows the form, -1 keeps the
        // plate and moves on, 2 shows loading, and 1 copies the answer's fields into the
        // calculation's vehicle.
        carInfoLiveData.observe(this) { carInsappAnswer: CarInsappAnswer? ->
            if (carInsappAnswer == null) {
                showFormLayout()
            } else {
                when (carInsappAnswer.status) {
                    -1 -> {
                        applyLicensePlateAndFinish() // не вышло получить данные - и ладно, с номером едем дальше
                    }
                    2 -> showLoadingLayout()
                    1 -> {
                        val ci = carInsappAnswer.carInsapp
                        // A missing payload is treated like a failed lookup and continues with the
                        // plate only.
                        if (ci != null && ci.data != null) {
                            if ("ok" == ci.status) {
                                val carInsapp = ci.data!!
                                val vehicleHelper = osagoHelper.getLastCalc().vehicle
                                vehicleHelper.diagnosticCard =
                                    StringHelper.emptyIfNull(carInsapp.diagnosticCard)
                                vehicleHelper.diagnosticCardDate =
                                    StringHelper.dateOrEmpty(carInsapp.diagnosticCardDate)
                                vehicleHelper.power = StringHelper.emptyIfNull(carInsapp.power)
                                vehicleHelper.vin = StringHelper.emptyIfNull(carInsapp.vin)
                                vehicleHelper.year = StringHelper.emptyIfNull(carInsapp.year)
                                vehicleHelper.type = StringHelper.transformEmptyToInt(carInsapp.type, 1)
                                // The plate entered here is stored alongside the looked-up fields.
                                vehicleHelper.licensePlate = licensePlate
                                vehicleHelper.documentType =
                                    StringHelper.transformEmptyToInt(carInsapp.documentType, 1)
                                vehicleHelper.documentNumber =
                                    StringHelper.emptyIfNull(carInsapp.documentNumber)
                                vehicleHelper.documentDate =
                                    StringHelper.emptyIfNull(carInsapp.documentDate)
                                // fillVehicleData resets brand and model fields before refilling
                                // them, and it leaves the screen at its end. The models map is
                                // passed separately from the same answer.
                                fillVehicleData(vehicleHelper, carInsapp, carInsapp.models)
                            } else {
                                // A payload whose status is not ok shows an error through
                                // showErrorIfNeeded with the answer's code and text, and the
                                // screen stays open.
                                showErrorIfNeeded(
                                    ci.error_code,
                                    ci.error_text,
                                    1000
                                )
                            }
                        } else {
                            applyLicensePlateAndFinish()
                        }
                    }
                    else -> showFormLayout()
                }
            }
        }

        insappCarDataModel = ViewModelProvider(this).get(InsappCarDataModel::class.java)

        // Handles the Insapp service with the same status scheme as the observer above.
        insappCarDataModel.getCarData().observe(this) { insappCarDataAnswer: InsappCarDataAnswer? ->
            if (insappCarDataAnswer == null) {
                showFormLayout()
            } else {
                when (insappCarDataAnswer.status) {
                    -1 -> {
                        applyLicensePlateAndFinish()  // не вышло получить данные - и ладно, с номером едем дальше
                    }
                    2 -> showLoadingLayout()

                    1 -> {
                        val response = insappCarDataAnswer.insappCarInfoResponse

                        // The safe calls turn a missing response or value into a null carData,
                        // which continues with the plate only.
                        val carData: InsappCarInfoResponse.CarData? = response?.value?.carData

                        if (carData != null) {
                            val vehicleHelper = osagoHelper.getLastCalc().vehicle

                            vehicleHelper.power = StringHelper.emptyIfNull(carData.carPower)
                            vehicleHelper.year = StringHelper.emptyIfNull(carData.productionYear)
                            vehicleHelper.vin = StringHelper.emptyIfNull(carData.vin)

                            vehicleHelper.licensePlate = licensePlate
                            // Fixed to 1 on this path; the other service takes documentType from
                            // its answer.
                            vehicleHelper.documentType = 1
                            vehicleHelper.documentNumber = StringHelper.emptyIfNull(carData.stsSeriesNumber)
                            vehicleHelper.documentDate =
                                StringHelper.convertDate(StringHelper.emptyIfNull(carData.stsIssueDate))

                            val brandId = StringHelper.emptyIfNull(carData.brandId)
                            val brandName = StringHelper.emptyIfNull(carData.brandName)
                            val modelId = StringHelper.emptyIfNull(carData.modelId)
                            val modelName = StringHelper.emptyIfNull(carData.modelName)

                            // All four ids and names are required. When they are present, the
                            // brand and model go into the scratch vehicle and a make/model search
                            // starts. If any is empty, the screen moves on without a search.
                            if (!TextUtils2.isEmpty(brandId)
                                && !TextUtils2.isEmpty(brandName)
                                && !TextUtils2.isEmpty(modelId)
                                && !TextUtils2.isEmpty(modelName)
                            ) {
                                vehicle.brandId = brandId
                                vehicle.brand = brandName
                                vehicle.modelID = modelId
                                vehicle.model = modelName
                                // Resets the step so the models observer first compares brand
                                // names, not models.
                                osagoCarViewModel.setModelStep(false)

                                vehicleHelper.updateOrAddInsappCompany(
                                    brandId, brandName,
                                    modelName, false, modelId
                                )
                                vehicleHelper.insappChecked = true
                                osagoCarViewModel.search(true)
                            } else {
                                proceedToNextScreen()
                            }
                            // Runs after either branch; in the else branch it repeats what
                            // proceedToNextScreen has just done.
                            disableAutoGetInfo()
                        } else {
                            applyLicensePlateAndFinish()
                        }
                    }

                    else -> showFormLayout()
                }
            }
        }

        // The button stays clickable even when the form is incomplete; an incomplete form shows
        // the banner instead of starting a request.
        fabNext.setOnClickListener {
            if (isFormValid) {
                val part1 = editTextCarId.text.toString()
                val part2 = editTextRegion.text.toString()
                // The two fields are joined before letter replacement; for example, a number
                // "А123ВС" and region "77" become "А123ВС77" before replaceEnglishLetters runs.
                licensePlate = StringHelper.replaceEnglishLetters(part1 + part2)

                // Called before the load so that the request-start handling runs first.
                onRequestStarted()

                if (useInsapp) {
                    insappCarDataModel.loadCarData(licensePlate)
                } else {
                    osagoCarInfoModel.loadCarInfo(licensePlate)
                }
            } else {
                // Показываем ошибку по незаполненным полям
                validateInput()
            }
        }

        // Skipping bypasses the lookup entirely, and the plate is not written to the calculation's
        // vehicle.
        tvSkip.setOnClickListener {
            proceedToNextScreen()
        }

        // Начальное состояние кнопки
        updateNextButton()
    }

    /**
     * Проверяет поля и показывает ошибку при невалидном вводе.
     * Не блокирует кнопку — только информирует.
     */
    private fun validateInput() {
        // A missing number is reported first, with the message depending on whether the region is
        // missing too. A missing region comes next, and if both are filled the banner is cleared.
        when {
            !isCarIdFilled -> {
                val msg = if (isRegionFilled) {
                    R.string.OsagoAutoNeedNumber
                } else {
                    R.string.OsagoAutoNeedNumberAndRegion
                }
                showCarMistake(getString(msg))
            }
            !isRegionFilled -> {
                showCarMistake(getString(R.string.OsagoAutoNeedRegion))
            }
            else -> {
                // Clearing the flag stops updateNextButton from re-validating on each keystroke.
                carMistakeShown = false
                layoutCarMistake.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Обновляет внешний вид кнопки «Далее» в зависимости от заполнения формы
     */
    private fun updateNextButton() {
        // Validation repeats only after the banner has been shown once, so no error appears while
        // the user is still typing for the first time.
        if (carMistakeShown) {
            validateInput()
        }
        // Changes only the tint and the icon; the click handler decides what a press does.
        if (isFormValid) {
            fabNext.backgroundTintList = ColorStateList.valueOf(ResourceUtils.getColor(this, R.color.secondary    ))
            fabNext.setImageResource(R.drawable.ic_arrow_right_white_svg)
        } else {
            fabNext.backgroundTintList = ColorStateList.valueOf(ResourceUtils.getColor(this, R.color.osago_disabled_btn))
            fabNext.setImageResource(R.drawable.ic_arrow_right_svg)
        }
    }

    private fun showCarMistake(mistake: String) {
        // The flag is set first so that later text changes re-validate and can hide the banner.
        carMistakeShown = true
        layoutCarMistake.visibility = View.VISIBLE
        tvCarNumberProblem.text = mistake
    }

    private fun showFormLayout() {
        // Shows the form and hides both the error and the loading views; showLoadingLayout below
        // does the reverse.
        regNumberLayout.visibility = View.VISIBLE
        error.visibility = View.GONE
        loadingOfferLayout.visibility = View.GONE
    }

    private fun showLoadingLayout() {
        regNumberLayout.visibility = View.GONE
        error.visibility = View.GONE
        loadingOfferLayout.visibility = View.VISIBLE
    }

    /**
     * Writes into the vehicle parameter, the calculation's vehicle, which shadows the class field
     * of the same name. For each company key with the same brand, the key joins companiesMarkList,
     * and joins companiesModelList if the model matches too. Otherwise updateOrAddAutoCompany
     * records the entry's own brand and model. Example with brand "Kia" and model "Rio": entry "A"
     * with Kia/Rio joins both lists, while "B" with Kia/Ceed joins companiesMarkList and is
     * recorded with Ceed.
     */
    private fun fillVehicleData(
        vehicle: Vehicle,
        carInsapp: TransportInfoResponse.AutoData,
        map: HashMap<String, TransportInfoResponse.TsModel>?
    ) {
        // сначала всегда очищаем поля
        clearVehicleFields(vehicle)
        val brandId = StringHelper.emptyIfNull(carInsapp.brandId)
        // A brand id and a brand name are both needed before any field is filled; without them the
        // cleared fields stay empty.
        if (!TextUtils2.isEmpty(brandId)) {
            val brand = StringHelper.emptyIfNull(carInsapp.brand)
            if (!TextUtils2.isEmpty(brand)) {
                vehicle.brandId = brandId
                vehicle.brand = brand
                val model = StringHelper.emptyIfNull(carInsapp.model)
                if (!TextUtils2.isEmpty(model)) {
                    vehicle.model = model
                    val models = carInsapp.models
                    // The caller passes carInsapp.models as map, so this check covers the map
                    // iterated below.
                    if (models != null && models.isNotEmpty()) {
                        for ((key1, tsModel) in map!!) {
                            val key = key1
                            if (!TextUtils2.isEmpty(key) && tsModel != null ) {
                                val brand2 = StringHelper.emptyIfNull(tsModel.brand)
                                val model2 = StringHelper.emptyIfNull(tsModel.model)

                                // Plain string equality decides the match, so values that differ
                                // only in case or spacing count as different.
                                if (brand == brand2) {
                                    vehicle.companiesMarkList.add(key)
                                    if (model == model2) {
                                        vehicle.companiesModelList.add(key)
                                    } else {
                                        vehicle.updateOrAddAutoCompany(
                                            key, "", "",
                                            if (TextUtils2.isEmpty(tsModel.brandId)) brandId else tsModel.brandId,
                                            brand2,
                                            model2, ""
                                        )
                                    }
                                } else {
                                    vehicle.updateOrAddAutoCompany(
                                        key,
                                        "",
                                        "",
                                        if (TextUtils2.isEmpty(tsModel.brandId)) brandId else tsModel.brandId,
                                        brand2,
                                        model2,
                                        ""
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        proceedToNextScreen()
    }

    /**
     * Assigns new lists rather than clearing the old ones, so a list previously taken from a
     * server answer, as in applyBrandAndCompanies, is left untouched.
     */
    private fun clearVehicleFields(vehicle: Vehicle) {
        vehicle.brandId = ""
        vehicle.brand = ""
        vehicle.model = ""
        vehicle.modelID = ""
        vehicle.companiesMarkList = ArrayList<String>()
        vehicle.companiesModelList = ArrayList<String>()
    }

    /**
     * Needs a brand, its id and a non-null companies list. If all three are present it asks for
     * that brand's models instead of leaving the screen; otherwise it moves on.
     */
    private fun applyBrandAndCompanies(
        brandId: String?, brand: String?,
        companies: ArrayList<String>?
    ) {
        if (!TextUtils2.isEmpty(brand) && !TextUtils2.isEmpty(brandId) && companies != null) {
            val helperVehicle = osagoHelper.getLastCalc().vehicle
            helperVehicle.brandId = brandId
            helperVehicle.brand = brand
            // Stores the answer's own list object, not a copy.
            helperVehicle.companiesMarkList = companies
            osagoCarViewModel.loadModels(true, helperVehicle.brandId)
        } else {
            proceedToNextScreen()
        }
    }

    private fun applyLicensePlateAndFinish() {
        osagoHelper.getLastCalc().vehicle.licensePlate = licensePlate
        proceedToNextScreen()
    }

    /**
     * Applies the model and its companies only when both are present, but moves on in every case.
     */
    private fun applyModel(model: String?, companies: ArrayList<String>?) {
        if (!TextUtils2.isEmpty(model) && companies != null) {
            val h = osagoHelper.getLastCalc()
            val v = h.vehicle
            v.model = model
            v.companiesModelList = companies
            // The model id comes from the scratch vehicle filled by the Insapp observer, and
            // becomes empty when that is unset.
            v.modelID = if (TextUtils2.isEmpty(vehicle.modelID)) "" else vehicle.modelID
        }

        proceedToNextScreen()
    }

    /**
     * Clearing the flag and saving means the next load of this calculation does not look the car
     * up automatically.
     */
    private fun disableAutoGetInfo() {
        osagoHelper.getLastCalc().vehicle.autoGetInfo = false
        osagoHelper.saveCalculationIfChanged()
    }

    /**
     * Saves the flag, opens ActivityOsagoAuto_ and finishes, so Back from the next screen does not
     * return here.
     */
    private fun proceedToNextScreen() {
        disableAutoGetInfo()
        ActivityOsagoAuto_.createIntentBuilder(this).start()
        finish()
    }

    /**
     * Only the Insapp request is marked cancelled; this call does not touch the other lookup
     * model.
     */
    private fun cancelPendingRequests() {
        insappCarDataModel.setCanceled(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelPendingRequests()
    }

    /**
     * The Up arrow cancels the same way as Back, and the default handling still runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            cancelPendingRequests()
        }
        return super.onOptionsItemSelected(item)
    }
}
