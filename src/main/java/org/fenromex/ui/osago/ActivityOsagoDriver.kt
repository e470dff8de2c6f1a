/*
 * Shows and edits the list of drivers for an insurance calculation request. Each Driver in the
 * request's list has a DriverItemView card inside the drivers layout, and the cards are rebuilt
 * from that list by initDriverScreen. Adding goes through addDriver, which updates the list and
 * then builds a card. Removal animates the card, then removes it from both the layout and the list
 * and renumbers the remaining cards. When the multi-driver switch is on, the card list is hidden
 * and both validity checks pass at once. Views are looked up once and then reused through
 * findCachedView.
 */
package main.java.org.fenromex.ui.osago

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.NestedScrollView

import com.appsflyer.AppsFlyerLib
import com.google.android.material.switchmaterial.SwitchMaterial

import org.fenromex.data.MyFinesUserData
import org.fenromex.ui.views.TextInputLayoutSis
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest
import main.java.org.fenromex.utils.osago.calculation.Driver
import main.java.org.fenromex.utils.osago.calculation.Man

import common.AddDriverDialog
import common.Analytics
import common.GenderDialog

import org.fenromex.R
import org.fenromex.ui.activity.osago.ActivityOsagoCommon

open class ActivityOsagoDriver : ActivityOsagoCommon(), TextInputLayoutSis.InputCallback,
    View.OnClickListener, GenderDialog.Listener {

    /**
     * Card expanded after the screen is built when the activity was not restored. It is used only
     * if it is below the card count.
     */
    @JvmField var fallbackDriverIndex: Int = 0
    /**
     * Card to reopen after a restore. -1 means none. isFormValid also reads it to decide whether
     * to expand the first invalid card.
     */
    @JvmField var selectedDriverIndex: Int = -1
    private var noSavedDrivers = true

    /** No driver's licence is saved in the app, so a card offers none to pick */
    fun hasNoSavedDrivers(): Boolean = noSavedDrivers
    /**
     * Rebuilt on every access, so the list always matches the layout's current children. Children
     * that are not DriverItemView are skipped, and the list is empty if the layout is not found.
     */
    val driverViews: List<DriverItemView> get() {
        val driverViewsLocal: MutableList<DriverItemView> = ArrayList()
        if (findCachedView(R.id.driversLayout) != null) {
            for (i in 0 until (findCachedView(R.id.driversLayout) as LinearLayout).childCount) {
                val view = (findCachedView(R.id.driversLayout) as LinearLayout).getChildAt(i)
                if (view is DriverItemView) {
                    driverViewsLocal.add(view)
                }
            }
        }
        return driverViewsLocal
    }

    val scrollView: NestedScrollView
        get() = findCachedView(R.id.nsvDriver) as NestedScrollView
    val hasNoSavedDrivers: Boolean get() = noSavedDrivers

    /**
     * Created lazily by findCachedView. A missing view is stored as null, so the next call looks
     * it up again.
     */
    private var viewCache: HashMap<Int, View?>? = null

    var drivers: MutableList<Driver> = ArrayList()

    /**
     * Clears fieldTops before running the card checks, so only this pass's entries remain. Every
     * card is validated, with no early exit, so each card gets a chance to show its errors.
     */
    override fun isFormValid(showError: Boolean): Boolean {
        val addManyDrivers = (findCachedView(R.id.switchManyDrivers) as SwitchMaterial).isChecked
        if (addManyDrivers) {
            return true
        }
        if (drivers.size == 0) {
            Toast.makeText(appContext, R.string.OsagoDriverNoMistake, Toast.LENGTH_LONG).show()
            return false
        }
        var retVal = true
        this.fieldTops.clear()

        // Insertion order follows layout order, so the first entry is the topmost invalid card.
        val scrollToMap = LinkedHashMap<Int, DriverItemView>()

        for (driverView in driverViews) {
            val driverViewValid = driverView.validate(this, findCachedView(R.id.nsvDriver) as NestedScrollView, showError)
            if (!driverViewValid) {
                retVal = false
                scrollToMap[driverView.number] = driverView
            }
        }
        // If cards 1 and 2 fail while card 0 is selected, card 1 is expanded. If the selected card
        // is itself invalid, nothing more is expanded.
        if (!retVal && scrollToMap.size > 0 && !scrollToMap.containsKey(selectedDriverIndex)) {
            val (_, view) = scrollToMap.entries.iterator().next()
            view.setExpanded(true)
        }
        return retVal
    }

    override fun submitPolicy() {
        // Must run before the final request so card contents are copied into the drivers first.
        cancelCalculation()
        calculator.requestCalculation(this, CalculationRequest.RequestStep.Final)
        AppsFlyerLib.getInstance()
            .logEvent(appContext, if (inexact) "fast/driver/next" else "full/driver/next", null)
    }

    /**
     * Silent counterpart of isFormValid: it shows no toast, clears no fieldTops and stops at the
     * first card that fails.
     */
    override fun areFieldsValid(): Boolean {
        val addManyDrivers = (findCachedView(R.id.switchManyDrivers) as SwitchMaterial).isChecked
        if (addManyDrivers) {
            return true
        }
        if (drivers.size == 0) {
            return false
        }
        for (view in driverViews) {
            if (!view.validateFields()) {
                return false
            }
        }
        return true
    }

    override fun cancelCalculation() {
        // Copies field contents into the Driver objects before the base cancel. submitPolicy relies on
        // this, so the final request uses what is on screen.
        for (driverView in driverViews) {
            driverView.saveToDriver()
        }
        super.cancelCalculation()
    }

    override fun setDriverGender(gender: String, indexDriver: Int) {
        // The index is a position in the layout. It must be below the card count, or the lookup
        // throws.
        driverViews[indexDriver].setGenderInfo(gender)
        updateButtonState()
    }

    override fun onClick(view: View) {
        // Outside inexact mode, a plain driver is added directly only once the needed roles are
        // present. If the owner is the insured person, an Owner driver is enough. Otherwise both
        // an Owner and an Insurer driver must exist. Until then AddDriverDialog is shown instead.
        if (view.id == R.id.addDriverLayout) {
            if (inexact) {
                addNewDriver()
                return
            }
            if (request.isOwnerInsure) {
                if (request.containsDriverType(Driver.DriverStatus.Owner)) {
                    addNewDriver()
                } else {
                    AddDriverDialog.Companion.show(this)
                }
            } else {
                if (request.containsDriverType(Driver.DriverStatus.Owner) &&
                    request.containsDriverType(Driver.DriverStatus.Insurer)
                ) {
                    addNewDriver()
                } else {
                    AddDriverDialog.Companion.show(this)
                }
            }
        }
    }

    fun addDriver(driver: Driver) {
        drivers.add(driver)
        addDriverView(driver, true)
    }

    /**
     * The new card's number is the card count before it is added, so numbers start at zero. With
     * two cards present, the new one gets 2.
     */
    fun addDriverView(driver: Driver, expand: Boolean) {
        val driverView = DriverItemView(this)
        driverView.setNumber(driverViews.size, false, inexact)
        driverView.bind(this, inexact, driver)

        (findCachedView(R.id.driversLayout) as LinearLayout).addView(driverView)
        if (expand) {
            driverView.setExpanded(true)
        }
        updateButtonState()
        updateMaxDriversState()
    }

    fun addNewDriver() {
        addDriver(Driver())
        Analytics.trackAddPerson(inexact, "водителя")
    }

    /**
     * Only the name parts, birthdate and gender are copied from the request's owner or insurer.
     * The driver's status records which one it came from.
     */
    fun addOwnerOrInsurer(isInsurer: Boolean) {
        val man: Man
        if (isInsurer) {
            man = request.insurer
            Analytics.trackAddPerson(inexact, "страхователя")
        } else {
            man = request.owner
            Analytics.trackAddPerson(inexact, "владельца")
        }
        val driver = Driver()
        driver.driverStatus = if (isInsurer) Driver.DriverStatus.Insurer else Driver.DriverStatus.Owner
        driver.firstname = man.firstname
        driver.lastname = man.lastname
        driver.middlename = man.middlename
        driver.birthdate = man.birthdate
        driver.gender = man.gender

        addDriver(driver)
    }

    /**
     * Matches on the card's number rather than its position, and stops at the first match. If
     * nothing matches, no field is set, but the button state is still refreshed.
     */
    fun setDriverVuNumber(index: Int, vuNumber: String) {
        val driverViews = driverViews
        for (driverItemView in driverViews) {
            if (index == driverItemView.number) {
                driverItemView.setVuNumber(vuNumber)
                break
            }
        }
        updateButtonState()
    }

    fun initDriverScreen() {
        // Read once per call. The cards then query hasNoSavedDrivers instead of loading again.
        noSavedDrivers = MyFinesUserData.loadDrivers(appContext).isEmpty()
        Analytics.trackScreen(
            applicationContext, restored,
            Analytics.screenPrefix(inexact)
                    + "Водители/"
        )

        setupToolbar(R.string.OsagoDriverTitle, 3, 3, true)

        // Shares the request's own list, so later adds and removals change the request directly.
        drivers = request.drivers

        (findCachedView(R.id.switchManyDrivers) as SwitchMaterial).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    (findCachedView(R.id.driverAdvLayout) as LinearLayout).visibility = View.GONE
                    request.multidrive = 1
                    enableButton()
                } else {
                    (findCachedView(R.id.driverAdvLayout) as LinearLayout).visibility = View.VISIBLE
                    request.multidrive = 0
                    updateButtonState()
                }
            }
        })

        (findCachedView(R.id.switchManyDrivers) as SwitchMaterial).isChecked =
            request.isMultidrive

        (findCachedView(R.id.addDriverLayout) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.driversLayout) as LinearLayout).removeAllViews()

        for (i in 0 until drivers.size) {
            val driver = drivers[i]

            addDriverView(driver, false)

            // Only the first pass schedules the expand. By the time the 50 ms delay runs, the loop
            // has added every card, so either index can reach any of them. The expand is skipped
            // in multi-driver mode and while a server error is shown.
            if (i == 0 && !(findCachedView(R.id.switchManyDrivers) as SwitchMaterial).isChecked && serverError == null) {
                // Expand the relevant driver card after a short delay
                (findCachedView(R.id.switchManyDrivers) as SwitchMaterial).postDelayed({
                    if (restored) {
                        if (selectedDriverIndex != -1 && selectedDriverIndex < driverViews.size) {
                            driverViews[selectedDriverIndex].expandableLayout.expand(false)
                        }
                    } else {
                        if (fallbackDriverIndex < driverViews.size) {
                            driverViews[fallbackDriverIndex].expandableLayout.expand(false)
                        }
                    }
                }, 50)
            }
        }
        updateButtonState()
    }

    fun removeDriverWithAnimation(driverItemView: DriverItemView, driver: Driver) {
        val initialHeight: Int = driverItemView.measuredHeight
        val anim = CollapseAnimation(driverItemView, initialHeight)

        // The duration in milliseconds equals the card height in dp. For example, 300 px at
        // density 2 gives 150 ms, and a card with zero height gives zero.
        anim.duration = (initialHeight / driverItemView.context.resources.displayMetrics.density).toInt()
            .toLong()
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                removeDriverAfterAnimation(driverItemView, driver)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        driverItemView.startAnimation(anim)
    }

    fun removeDriverAfterAnimation(driverItemView: DriverItemView, driver: Driver) {
        driverItemView.let {
            // The card's error is reset only when a server error exists and errorFix is false.
            if (serverError != null && !errorFix) {
                it.resetError()
            }
        }
        (findCachedView(R.id.driversLayout) as LinearLayout).removeView(driverItemView)


        // Removes the first element equal to driver from the shared request list.
        drivers.remove(driver)

        val driverViews = driverViews
        var i = 0
        // Renumbers from zero after the removal. For example, removing card 1 of cards 0, 1, 2
        // leaves cards numbered 0 and 1.
        for (driverItemView in driverViews) {
            driverItemView.setNumber(i++, true, inexact)
        }
        updateButtonState()
        updateMaxDriversState()
    }

    /**
     * Passes the same index to every card's collapseOnChange.
     */
    fun updateDriverIndex(index: Int) {
        val driverViews = driverViews
        for (driverView in driverViews) {
            driverView.collapseOnChange(index)
        }
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            cachedView = findViewById(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    fun setNoSavedDrivers(noSavedDrivers: Boolean) {
        this.noSavedDrivers = noSavedDrivers
    }

    /**
     * Counts Driver objects, not cards. At five drivers the add control is hidden and the limit
     * message is shown. Removing a driver brings them back.
     */
    fun updateMaxDriversState() {
        if (drivers.size >= maxDrivers) {
            (findCachedView(R.id.layoutMaxDrivers) as TextView).setVisibility(View.VISIBLE)
            (findCachedView(R.id.addDriverLayout) as LinearLayout).setVisibility(View.GONE)
        } else {
            (findCachedView(R.id.layoutMaxDrivers) as TextView).setVisibility(View.GONE)
            (findCachedView(R.id.addDriverLayout) as LinearLayout).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Shrinks the card's height linearly from initialHeight. At the final frame it sets GONE
     * instead of setting the height to zero.
     */
    class CollapseAnimation(private val v: DriverItemView, private val initialHeight: Int) : Animation() {

        override fun willChangeBounds(): Boolean {
            return true
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            if (interpolatedTime == 1f) {
                v.visibility = View.GONE
            } else {
                // With initialHeight 200 and interpolatedTime 0.25, the height becomes 200 - 50 =
                // 150.
                v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                v.requestLayout()
            }
        }
    }

    companion object {
        /**
         * Upper limit on the number of drivers, checked by updateMaxDriversState.
         */
        private val maxDrivers: Int = 5
    }
}
