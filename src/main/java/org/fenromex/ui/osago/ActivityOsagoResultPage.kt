/*
 * Shows the result of an OSAGO calculation as a list: a header row that sums up the request, one
 * row per driver, and a footer that carries the fast-mode price. initScreen builds the list and
 * subscribes to OsagoCalculationViewModel. Each answer the view model publishes is stored in
 * calculationAnswer and passed to updateResult, which shows the price, shows an error, or opens
 * the editing screen that matches the server's error code. The adapter reads calculationAnswer,
 * minPrice, drivers and the multidrive flag on every bind, so those fields must be set before rows
 * are notified. Icon taps and server-error routing open their editor through launchAndFinish,
 * which also closes this screen.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import common.Analytics
import common.CalculationErrorHelper
import common.FullCalculationEvent
import common.OsagoCalculationViewModel
import common.ResultEvent
import common.StringHelper
import app.core.StringUtils as TextUtils2
import common.UpdateResultMessage
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.data.ServerError
import org.fenromex.ui.activity.ActivityTechWorks
import org.fenromex.ui.views.TextInputEditTextWithIcon.IconClickListener as OnIconClickListener
import org.fenromex.ui.views.border.BorderLayoutIcon
import main.java.org.fenromex.utils.osago.calculation.Driver
import main.java.org.fenromex.utils.osago.calculation.FastCalculationAnswer
import main.java.org.fenromex.utils.osago.calculation.FastCalculationResponse
import de.greenrobot.event.EventBus
import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity
import org.fenromex.R

/**
 * Implements the icon listener itself, so every header icon bound with this activity as its
 * listener reports taps to onIconClick.
 */
@EActivity(R.layout.activity_osago_result)
open class ActivityOsagoResultPage : ActivityOsagoRequest(), OnIconClickListener {

    private val rvDrivers: RecyclerView
        get() = findViewById(R.id.rvDrivers)

    /**
     * Source of the driver rows. It stays empty in multidrive mode, where the adapter shows one
     * fixed row instead.
     */
    private var drivers: List<Driver> = ArrayList()
    /**
     * Null until initScreen runs. The !! uses below assume that initScreen has already run.
     */
    private var resultAdapter: ResultAdapter? = null
    private var driversLayoutManager: LinearLayoutManager? = null
    private lateinit var osagoCalculationViewModel: OsagoCalculationViewModel
    /**
     * -1 means no price yet. hasMinPrice accepts only values above zero, so a returned minimum of
     * 0 also counts as no price.
     */
    private var minPrice = -1.0
    /**
     * Latest answer from the view model, or the status-0 copy that updateResult stores after a
     * successful calculation. areFieldsValid and every row bind read it.
     */
    @JvmField var calculationAnswer: FastCalculationAnswer? = null
    private var multidrive = false


    /**
     * Read-only view of the flag that setMultidrive writes. getItemCount depends on it.
     */
    val isMultidrive: Boolean
        get() = multidrive

    @AfterViews
    fun initScreen() {
        // The screen name is built from a prefix chosen by inexact, so fast and full flows are
        // reported separately.
        Analytics.sendScreen(applicationContext, restored, Analytics.screenPrefix(inexact) + "Сводный экран/")

        // The loading view stays up until updateResult hides it, or until the delayed success
        // handler does.
        AnimationActivity.showLoading(this@ActivityOsagoResultPage, loadingLayout, getString(R.string.OsagoResultLoading))

        driversLayoutManager = LinearLayoutManager(this@ActivityOsagoResultPage, LinearLayoutManager.VERTICAL, false)
        rvDrivers.layoutManager = driversLayoutManager
        resultAdapter = ResultAdapter()
        rvDrivers.adapter = resultAdapter

        // In fast mode, updateBuyButtonText below replaces this label at once, with the check text
        // or the buy text.
        setNextButtonText(getString(if (inexact) R.string.OsagoStartFast else R.string.OsagoStartMore))
        setupNextButton()
        updateBuyButtonText()

        // Set before the list is laid out, so getItemCount and the driver rows already see the
        // final multidrive flag and driver list.
        setMultidrive(request.isMultidrive)
        if (!isMultidrive) {
            drivers = request.drivers
        }

        updateButtonState()

        osagoCalculationViewModel = ViewModelProvider(this).get(OsagoCalculationViewModel::class.java)
        // If calculationAnswer has not been assigned yet, this call only hides the loading view.
        // The answer reaches the field through the observer registered below, which LiveData calls
        // with the current value once the activity is started.
        if (osagoCalculationViewModel.hasAnswer()) {
            updateResult()
        }

        // Each new answer replaces calculationAnswer before updateResult runs, because
        // updateResult and the adapter read the field, not the argument.
        osagoCalculationViewModel.answerLiveData().observe(this, object : Observer<FastCalculationAnswer?> {
            override fun onChanged(fastCalculationAnswer: FastCalculationAnswer?) {
                calculationAnswer = fastCalculationAnswer
                updateResult()
            }
        })
    }

    fun readExitCode(intent: Intent?) {
        intent?.let {
            // A missing extra gives exit code 1. A null intent leaves exitTransition as it was.
            exitTransition = intent.getIntExtra("animation_exit_code", 1)
        }
    }

    /**
     * False while minPrice still holds its -1 start value. It turns true only after a successful
     * response whose min is above zero.
     */
    private fun hasMinPrice(): Boolean {
        return minPrice > 0
    }

    /**
     * The negation of areFieldsValid. When it is true, calculationAnswer and its
     * calculationResponse are both non-null, which the adapter's !! uses rely on.
     */
    private fun hasCalculationError(): Boolean {
        return !areFieldsValid()
    }

    // This tree's tech-works base calls showTechWorks while the server is up and showNormalFlow while
    // it is down (see ActivityTechWorksAbstract), so the calculation runs from the former.
    override fun showTechWorks() {
        super.showTechWorks()

        // Needs osagoCalculationViewModel, so this may run only after initScreen. The event name
        // depends on the mode: fast/calculate or full/calculate.
        osagoCalculationViewModel.calculate(true, request)
        AppsFlyerLib.getInstance().logEvent(this@ActivityOsagoResultPage, if (inexact) "fast/calculate" else "full/calculate", null)
    }

    override fun showNormalFlow() {
        // A status-0 answer with no response falls to the default branch of updateResult and hides
        // the loading view before the tech-works screen opens.
        osagoCalculationViewModel.postAnswer(FastCalculationAnswer(null, 0, ""))
        ActivityTechWorks.start(this)
    }

    /**
     * The toast flag is ignored. Validity depends only on the last calculation answer.
     */
    override fun isFormValid(toast: Boolean): Boolean {
        return areFieldsValid()
    }

    /**
     * Three outcomes. Fast mode with a price moves on to the full calculation and closes this
     * screen. Fast mode without a price goes back through navigateByState. Full mode resets the
     * step and opens the additional-info screen.
     */
    override fun submitPolicy() {
        if (inexact) {
            if (hasMinPrice()) {
                AppsFlyerLib.getInstance().logEvent(this@ActivityOsagoResultPage, "fast/fullCalculate", null)
                // Reuses the calculator's last calculation, and then announces the switch on
                // EventBus with a FullCalculationEvent and a ResultEvent(true) before finishing.
                calculator.openFullCalculation(this, calculator.getLastCalc())
                EventBus.getDefault().post(FullCalculationEvent())
                EventBus.getDefault().post(ResultEvent(true))
                finish()
            } else {
                // Fast mode with no usable price: navigation follows the current request state,
                // and the loading view is shown again.
                navigateByState()
                showLoading()
            }
        } else {
            // Step 0 is set before the next screen opens, the same reset that a successful
            // calculation applies.
            calculator.setStep(0)
            ActivityOsagoAdvInfo_.createIntentBuilder(this).start()
        }
    }

    /**
     * Loading data here means acting on the result, so it goes through the same path as the next
     * button.
     */
    override fun loadData() {
        submitPolicy()
    }


    /**
     * A null answer only hides the loading view. Otherwise the answer's status decides the path:
     * -1 shows its error text, 1 carries a server response, 2 means the calculation is still
     * running, and any other value hides the loading view.
     */
    open fun updateResult() {
        if (calculationAnswer == null) {
            hideLoading()
        } else {
            when (calculationAnswer!!.status) {

                -1 -> showErrorMessage(calculationAnswer!!.error)

                // Status 1: a null response is shown as a generic error, an "ok" response shows
                // the price, and any other response is handled as a server error.
                1 -> {
                    val calculationResponse = calculationAnswer!!.calculationResponse
                    if (calculationResponse == null) {
                        showErrorMessage(null)
                    } else {
                        if ("ok" == calculationResponse.status) {
                            calculator.setStep(0)
                            // результат показываем с небольшой задержкой
                            rvDrivers.postDelayed({
                                hideLoading()
                                // The answer is replaced with a status-0 copy, so areFieldsValid() is
                                // true again and rows rebind without error marks. A later
                                // updateResult() on this answer only hides the loading view.
                                calculationAnswer = FastCalculationAnswer(calculationResponse, 0, "")
                                // Reads min from the copy just stored. A min of 0 or below leaves
                                // hasMinPrice false, and the footer stays hidden.
                                minPrice = calculationAnswer!!.calculationResponse!!.min
                                updateBuyButtonText()
                                resultAdapter!!.notifyDataSetChanged()
                            }, 500)
                        } else {
                            val errorText = calculationResponse.error_text
                            val errorCode = calculationResponse.error_code
                            // Kept in serverError so that the editor intents below, and later icon
                            // taps, can pass the error on.
                            serverError = ServerError(errorCode, errorText)

                            if (!TextUtils2.isEmpty(errorText)) {
                                var intent: Intent? = null
                                // Routing by code: 101 opens the full auto screen. 201 to 211, or
                                // 106, opens the fast or full auto screen depending on inexact,
                                // since && binds tighter than ||. 281 to 289 opens the owner
                                // screen, 290 to 300 the insurer screen, and a driver code opens
                                // the driver screen.
                                if (errorCode == 101) {
                                    intent = ActivityOsagoAuto_.createIntentBuilder(this)
                                            .withServerError(serverError)
                                            .get()
                                } else if (errorCode >= 201
                                        && errorCode <= 211 || errorCode == 106) {
                                    if (inexact) {
                                        intent = ActivityOsagoAutoFast_.createIntentBuilder(this)
                                                .withServerError(serverError)
                                                .get()
                                    } else {
                                        intent = ActivityOsagoAuto_.createIntentBuilder(this)
                                                .withServerError(serverError)
                                                .get()
                                    }
                                } else if (errorCode >= 281
                                        && errorCode <= 289) {
                                    intent = ActivityOsagoOwner_.newBuilder(this)
                                            .setServerError(serverError)
                                            .get()
                                } else if (errorCode >= 290
                                        && errorCode <= 300) {
                                    intent = ActivityOsagoOwner_.newBuilder(this)
                                            .setInsurer(true)
                                            .setServerError(serverError)
                                            .get()
                                } else {
                                    // Driver codes run from 231 to 275. For example, 238 gives
                                    // index 2, so the driver screen opens, and codes outside every
                                    // range leave the intent null.
                                    val indexOfFailedDriver = indexOfErrorCode(errorCode)
                                    if (indexOfFailedDriver != -1) {
                                        intent = ActivityOsagoDriver_.intentBuilder(this)
                                                .setServerError(serverError)
                                                .get()
                                    }
                                }

                                // Without a matching screen, the error stays on this page and only
                                // the loading view is hidden.
                                if (intent != null) {
                                    launchAndFinish(intent)
                                } else {
                                    hideLoading()
                                }
                            } else {
                                // An empty error text never routes anywhere. The error is shown
                                // only through the row marks below.
                                hideLoading()
                            }

                            // This runs even after launchAndFinish has been called. If
                            // handleKnownError returns false, the header and the failing driver's
                            // row rebind to show the error mark. Row index is driver index + 1
                            // because row 0 is the header, so code 238 refreshes row 3.
                            if (!handleKnownError(errorCode, errorText)) {
                                updateButtonState()
                                resultAdapter!!.notifyItemChanged(0)
                                val indexOfFailedDriver = indexOfErrorCode(errorCode)
                                if (indexOfFailedDriver != -1) {
                                    resultAdapter!!.notifyItemChanged(indexOfFailedDriver + 1)
                                }
                            }

                        }
                    }
                }

                2 -> {
                    // While the calculation is pending, any stale server error is dropped so that
                    // icon taps do not pass it on.
                    serverError = null
                    showLoading()
                }

                else -> hideLoading()
            }
        }
    }

    private fun updateBuyButtonText() {
        // Only fast mode relabels the button: buy once a price exists, otherwise check. This needs
        // nextButton to be a Button.
        if (inexact) {
            (nextButton as Button).setText(if (hasMinPrice()) R.string.MyOsagoBuy else R.string.OsagoResultFastCheck)
        }
    }

    fun setMultidrive(multidrive: Boolean) {
        this.multidrive = multidrive
    }

    /**
     * CLEAR_TOP and the from_result_page extra go on every editor launch from this screen. The
     * intent was built before serverError is cleared, so clearing the field does not change what
     * the intent carries. This activity then finishes.
     */
    private fun launchAndFinish(intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("from_result_page", true)
        startActivity(intent)
        serverError = null
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before the @AfterViews method, so at this point only the exit animation code is
        // read.
        readExitCode(intent)
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        intent?.let {
            // An editor can send a server error back to this screen. When the extra is absent,
            // serverError is reset to null.
            serverError = intent.getParcelableExtra("serverError")

            if (serverError != null) {
                // Rebuilds a non-ok response from the returned error, so updateResult treats it
                // like a fresh server error.
                val calculationResponse = FastCalculationResponse()
                calculationResponse.status = "error"
                calculationResponse.error_code = serverError!!.errorCode
                calculationResponse.error_text = serverError!!.errorText
                // Posting a status-1 answer sends it through the observer into updateResult's
                // error branch, which may route straight back to the editor for that code. This
                // needs osagoCalculationViewModel to be already initialised.
                osagoCalculationViewModel.postAnswer(
                        FastCalculationAnswer(calculationResponse, 1, ""))
            }

            readExitCode(intent)
        }
    }


    /**
     * Called through EventBus for each posted UpdateResultMessage. It refreshes only the header
     * row, and does nothing before the adapter exists.
     */
    fun onEvent(updateResultMessage: UpdateResultMessage) {
        if (resultAdapter != null) {
            resultAdapter!!.notifyItemChanged(0)
        }
    }

    /**
     * True in every case except one: a status-1 answer with a non-null response whose status is
     * not "ok". Null answers, other statuses and null responses all count as valid.
     */
    override fun areFieldsValid(): Boolean {
        return calculationAnswer == null || calculationAnswer!!.status != 1
                || calculationAnswer!!.calculationResponse == null || "ok" == calculationAnswer!!.calculationResponse!!.status
    }

    /**
     * Maps a tapped header icon to its editor screen, passing serverError along where the builder
     * takes it, and logs the matching analytics event.
     */
    override fun onIconClick(id: Int) {
        var intent: Intent? = null
        when (id) {
            R.id.fliOsagoDriver -> {
                intent = ActivityOsagoDriver_
                        .intentBuilder(this)
                        .setServerError(serverError)
                        .get()
                Analytics.sendOsagoEvent(inexact, "Переход к водилам")
            }
            R.id.fliOsagoTown -> {
                intent = ActivityOsagoCity_
                        .intentBuilder(this)
                        .get()
                Analytics.sendOsagoEvent(inexact, "Переход к городу")
            }
            R.id.fliOsagoStart -> {
                // The calendar opens only when no server error is pending, so a pending error is
                // shown instead of the date picker.
                intent = ActivityOsagoAuto_
                        .createIntentBuilder(this)
                        .withOpenCalendar(serverError == null)
                        .withServerError(serverError)
                        .get()
                Analytics.sendOsagoEvent(inexact, "Переход к календарю")

            }
            R.id.fliOsagoAuto -> {
                if (inexact) {
                    intent = ActivityOsagoAutoFast_
                            .createIntentBuilder(this)
                            .withServerError(serverError)
                            .get()
                } else {
                    intent = ActivityOsagoAuto_
                            .createIntentBuilder(this)
                            .withServerError(serverError)
                            .get()
                }
                Analytics.sendOsagoEvent(inexact, "Переход к авто")
            }
            R.id.fliOsagoOwner -> {
                intent = ActivityOsagoOwner_.newBuilder(this)
                        .setServerError(serverError)
                        .get()
                Analytics.sendOsagoEvent(inexact, "Переход к владельцу")
            }
            R.id.fliOsagoInsurer -> {
                intent = ActivityOsagoOwner_.newBuilder(this).setInsurer(true)
                        .setServerError(serverError)
                        .get()
                Analytics.sendOsagoEvent(inexact, "Переход к страховщику")
            }
        }
        // Ids not listed above leave the intent null, and the tap is ignored.
        intent?.let { launchAndFinish(it) }
    }

    companion object {
        /**
         * First base code. The other bases follow in steps of 5, up to 271.
         */
        private const val ERROR_CODE_DRIVER_START = 231

        // номер водителя — смещение кода ошибки от ближайшего базового кода (231, 236, ...)
        fun indexOfErrorCode(errorCode: Int): Int {
            // Builds the nine bases 231, 236, …, 271. Subtracting 4 down to 0 finds the first base
            // that matches. Example: for 238, 234 and 235 miss and 236 matches, so the result is
            // 2.
            val errorCodes = ArrayList<Int>()
            for (i in 0..8) {
                errorCodes.add(5 * i + ERROR_CODE_DRIVER_START)
            }
            for (i in 4 downTo 0) {
                if (errorCodes.contains(errorCode - i)) {
                    return i
                }
            }
            // Codes below 231, codes above 275, and codes that no subtraction maps to a base all
            // give -1, meaning not a driver error.
            return -1
        }
    }

    /**
     * Row 0 is the header, the last row is the footer, and the rows in between are drivers. A
     * driver at row p is drivers[p - 1].
     */
    inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val headerType = 0
        private val driverType = 1
        private val footerType = 2

        override fun getItemCount(): Int {
            // Multidrive always gives 3 rows: header, one unlimited-drivers row, footer. Otherwise
            // there is one row per driver plus 2, so an empty driver list leaves only the header
            // and the footer.
            return if (isMultidrive) 3 else drivers.size + 2
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is checked first, so a list with only the header and the footer still
            // binds both of them correctly.
            return when (position) {
                0 -> headerType
                itemCount - 1 -> footerType
                else -> driverType
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderHolder) {

                // Fast mode hides the start date and the owner, shows the town, and uses the short
                // vehicle description.
                if (inexact) {
                    holder.startLayout.visibility = View.GONE
                    holder.townIcon.visibility = View.VISIBLE
                    holder.ownerIcon.visibility = View.GONE

                    holder.autoIcon.setValueWithIconListener(R.id.fliOsagoAuto
                        , request.vehicle.getShortInfo(this@ActivityOsagoResultPage), this@ActivityOsagoResultPage, this@ActivityOsagoResultPage)

                    holder.townIcon.setValueWithIconListener(R.id.fliOsagoTown
                        , request.owner.cityScreenName, this@ActivityOsagoResultPage, this@ActivityOsagoResultPage)

                } else {

                    holder.startIcon.setValueWithIconListener(R.id.fliOsagoStart,
                        request.date, this@ActivityOsagoResultPage, this@ActivityOsagoResultPage)

                    holder.autoIcon.setValueWithIconListener(R.id.fliOsagoAuto,
                        request.vehicle.getFullInfo(this@ActivityOsagoResultPage), this@ActivityOsagoResultPage, this@ActivityOsagoResultPage)

                    holder.ownerIcon.setValueWithIconListener(R.id.fliOsagoOwner,
                         request.owner.getInfo(this@ActivityOsagoResultPage), this@ActivityOsagoResultPage, this@ActivityOsagoResultPage)

                    // The insurer row is filled in only when the owner is not the insurer.
                    if (!request.isOwnerInsure) {
                        holder.insurerIcon.visibility = View.VISIBLE
                        holder.insurerIcon.setValueWithIconListener(
                            R.id.fliOsagoInsurer,  request.insurer.getInfo(this@ActivityOsagoResultPage)
                                , this@ActivityOsagoResultPage, this@ActivityOsagoResultPage)
                    }
                }

                // The !! is safe here because hasCalculationError being true means the answer and
                // its response are non-null.
                if (hasCalculationError()) {
                    val calculationResponse = calculationAnswer!!.calculationResponse!!
                    val errorCode = calculationResponse.error_code
                    val calculationErrorText = CalculationErrorHelper.getErrorMessage(this@ActivityOsagoResultPage, errorCode, calculationResponse.error_text)
                    var isDriverError = false
                    var viewForScroll: View? = null
                    // Marks one field with a status icon and error text: 101 is the start date,
                    // 201 to 210 the vehicle, 281 to 288 the owner, 290 to 297 the insurer. A
                    // driver code marks only the drivers icon, and the driver row shows the text.
                    if (errorCode == 101) {
                        holder.startImage.setImageResource(R.drawable.icon_status_vozvrat_16_svg)
                        holder.startIcon.setError(calculationErrorText)
                        viewForScroll = holder.startLayout
                    } else if (errorCode in 201..210) {
                        holder.autoImage.setImageResource(R.drawable.icon_status_vozvrat_16_svg)
                        holder.autoIcon.setError(calculationErrorText)
                        viewForScroll = holder.autoIcon
                    } else if (errorCode in 281..288) {
                        holder.docsImage.setImageResource(R.drawable.icon_status_vozvrat_16_svg)
                        holder.ownerIcon.setError(calculationErrorText)
                        viewForScroll = holder.ownerIcon
                    } else if (errorCode in 290..297) {
                        holder.docsImage.setImageResource(R.drawable.icon_status_vozvrat_16_svg)
                        holder.insurerIcon.setError(calculationErrorText)
                        viewForScroll = holder.insurerIcon
                    } else {
                        val indexOfFailedDriver = indexOfErrorCode(errorCode)
                        if (indexOfFailedDriver != -1) {
                            holder.driversImage.setImageResource(R.drawable.icon_status_vozvrat_16_svg)
                            isDriverError = true
                        }
                    }

                    // Deferred with post until after binding, then the header is scrolled to an
                    // offset equal to the marked field's top.
                    if (viewForScroll != null) {
                        val finalViewForScroll: View = viewForScroll
                        rvDrivers.post {
                            driversLayoutManager!!.scrollToPositionWithOffset(
                                0, finalViewForScroll.getTop())
                        }
                    }

                    // An error that matches no field and no driver shows the general error block
                    // with its text, and the list scrolls back to the top.
                    if (!isDriverError && viewForScroll == null) {
                        holder.errorLoadingView.visibility = View.VISIBLE
                        rvDrivers.post { rvDrivers.scrollToPosition(0) }
                        holder.checkMistakeText.text = calculationErrorText
                    } else {
                        holder.errorLoadingView.visibility = View.GONE
                    }
                } else {
                    holder.errorLoadingView.visibility = View.GONE
                }
            } else if (holder is DriverHolder) {
                if (isMultidrive) {
                    // In multidrive, the single row shows the unlimited-drivers text with no
                    // label, and its taps go to onIconClick.
                    holder.driverIcon.setValueWithIconListener(R.id.fliOsagoDriver,
                        getString(R.string.OsagoDriverUnlimited), this@ActivityOsagoResultPage, this@ActivityOsagoResultPage)
                    holder.driverIcon.setTextLabel("")
                    holder.driverIcon.hideLabel()
                } else {
                    // Converts the row position to an index into drivers by skipping the header
                    // row.
                    val driverPos = position - 1
                    val driver = drivers[driverPos]
                    // Each driver row gets its own listener, so a tap opens the driver screen with
                    // this driver expanded.
                    holder.driverIcon.setValueWithIconListener(R.id.fliOsagoDriver,
                        if (inexact) driver.getShortInfo(this@ActivityOsagoResultPage) else
                            driver.getFullInfo(this@ActivityOsagoResultPage), this@ActivityOsagoResultPage,
                        object : OnIconClickListener {
                            override fun onIconClick(id: Int) {
                                val intent = ActivityOsagoDriver_.intentBuilder(this@ActivityOsagoResultPage)
                                        .setServerError(serverError)
                                        .setExpandDriverNum(driverPos)
                                        .get()
                                launchAndFinish(intent)
                                Analytics.sendOsagoEvent(inexact, "Переход к водилам")
                            }
                        })
                    // Passes the row position, which is 1 for the first driver, as the driver's
                    // number in the label.
                    holder.driverIcon.setTextLabel(this@ActivityOsagoResultPage.getString(R.string.OsagoResultDriverCount, position))


                    // Only the driver whose index matches the error code shows the error, and the
                    // list scrolls to it. All other rows clear any mark left from an earlier bind.
                    if (hasCalculationError()) {
                        val indexError = indexOfErrorCode(calculationAnswer!!.calculationResponse!!.error_code)
                        if (indexError == driverPos) {
                            val calculationErrorText = CalculationErrorHelper.getErrorMessage(this@ActivityOsagoResultPage,
                                calculationAnswer!!.calculationResponse!!.error_code,
                                calculationAnswer!!.calculationResponse!!.error_text)

                            rvDrivers.scrollToPosition(position)
                            holder.driverIcon.setError(calculationErrorText)
                        } else {
                            holder.driverIcon.clearError()
                        }
                    } else {
                        holder.driverIcon.clearError()
                    }
                }
            } else if (holder is FooterHolder) {
                // The price is shown only in fast mode with a price above zero. Each bind of the
                // footer also smooth-scrolls the list to it.
                if (hasMinPrice() && inexact) {
                    holder.fastPriceLayout.visibility = View.VISIBLE
                    holder.fastPriceText.text = StringHelper.formatPriceText(this@ActivityOsagoResultPage,getString(R.string.common_from, StringHelper.formatPrice(this@ActivityOsagoResultPage,minPrice)))
                    rvDrivers.smoothScrollToPosition(itemCount - 1)
                } else {
                    holder.fastPriceLayout.visibility = View.GONE
                }
            }
        }

        /**
         * An unknown view type throws instead of returning a holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == driverType) {
                return DriverHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_osago_result_driver, parent, false))
            } else if (viewType == headerType) {
                return HeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_osago_result_header, parent, false))
            } else if (viewType == footerType)
                return FooterHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_osago_result_footer, parent, false))

            throw IllegalArgumentException("Несуществующий холдер")
        }

        /**
         * Looks up every header view once, when the holder is created. The casts to
         * BorderLayoutIcon fail if the layout's views have another type.
         */
        inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val townIcon: BorderLayoutIcon = itemView.findViewById<View>(R.id.fliOsagoTown) as BorderLayoutIcon
            val ownerIcon: BorderLayoutIcon = itemView.findViewById<View>(R.id.fliOsagoOwner) as BorderLayoutIcon
            val insurerIcon = itemView.findViewById<View>(R.id.fliOsagoInsurer) as BorderLayoutIcon
            val startImage = itemView.findViewById<AppCompatImageView>(R.id.ivOsagoStart)
            val startIcon = itemView.findViewById<BorderLayoutIcon>(R.id.fliOsagoStart)
            val autoImage = itemView.findViewById<AppCompatImageView>(R.id.ivOsagoAuto)
            val autoIcon = itemView.findViewById<BorderLayoutIcon>(R.id.fliOsagoAuto)
            val docsImage = itemView.findViewById<AppCompatImageView>(R.id.ivOsagoDocs)
            val driversImage = itemView.findViewById<AppCompatImageView>(R.id.ivOsagoDrivers)
            val startLayout = itemView.findViewById<View>(R.id.layoutOsagoStart)
            val checkMistakeText: TextView = itemView.findViewById(R.id.tvCheckMistake)
            val errorLoadingView: View = itemView.findViewById(R.id.errorLoading)
        }

        inner class DriverHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val driverIcon = itemView.findViewById<View>(R.id.fliOsagoDriver) as BorderLayoutIcon
        }

        inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val fastPriceLayout: View = itemView.findViewById(R.id.layoutFastPrice)
            val fastPriceText: TextView = itemView.findViewById(R.id.tvFastPrice)
        }
    }

}
