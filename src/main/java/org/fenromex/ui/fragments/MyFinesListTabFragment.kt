/*
 * Shows a user's fines as an expandable grouped list and drives the pay button, the count line and
 * toolbar, and an ad slot above the list. onCreate reads saved flags and arguments. onCreateView
 * copies initFines into allFines, builds the adapter around the finesSelection map and adds the
 * header views. It then collects the paid-fines and road-fines view models, whose answers append
 * to allFines and push it back into the adapter. finesSelection maps each fine's hashCode to
 * whether it is unmarked, and the adapter's counts and sums feed updateFinesHeader and the pay
 * button. EventBus handlers, registered from onCreate to onDestroy, apply paid-status updates,
 * selection resets and OSAGO date changes.
 */
package org.fenromex.ui.fragments

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.AbsListView
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.core.ArticleStorage as AnalyticsHelper
import common.AndroidUtils
import common.DateHelper
import common.FinesListShownEvent
import app.core.FinesRepository
import common.FinesSelectionResetEvent
import common.FsspUpdatedEvent
import app.core.ListItemCallback
import common.NotificationHelper
import common.OsagoDateSetEvent
import app.core.PreferencesProvider
import common.ScreenRouter
import app.core.StringUtils
import app.core.TextHelper
import app.core.UpdatePaidStatusMessage
import app.core.ArticleStorage as UsageTracker
import app.core.FinesMetadataProvider as UserDataProvider
import common.ViewAnimations
import core.LocalPushChecker
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import de.greenrobot.event.EventBus
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.PaidFinesViewModel
import org.fenromex.data.RoadFinesViewModel
import org.fenromex.data.adapters.MyFinesListAdapter
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraDriverFinesRequest
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.items.fine.MyFineListInfo
import org.fenromex.ui.activity.fines.ActivityFinesAbstract
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver
import org.fenromex.ui.activity.fines.FinesPay
import org.fenromex.ui.activity.fines.MultiCheckActivity
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity
import org.fenromex.ui.activity.fines.MyFinesDriverListActivity
import kotlin.math.abs

/**
 * Extends RestorableFragment, whose restored flag onCreateView reads to skip the entry toolbar
 * animation and the session analytics, and to collapse group 3 after the list is laid out again.
 */
class MyFinesListTabFragment : RestorableFragment() {
    /**
     * Разрешена ли отправка метрики "Дата Осаго в пустых штрафах"
     */
    private var mayLogOsagoDateEmpty = true

    /**
     * Разрешена ли отправка метрики "Дата Осаго в списке штрафов"
     */
    private var mayLogOsagoDateFines = true
    /**
     * Pairs hideToolbar with showToolbar. hideToolbar sets it to true after it runs, and
     * showToolbar acts only while it is true and then resets it, so continuous scrolling does not
     * animate the toolbar again and again.
     */
    private var mayShowToolbar = false
    private var updateAds = true
    /**
     * Set in onCreateView when allFines starts empty. It is never set back to false and survives
     * recreation through saved state. It blocks showAdsBlock and selects the adapter-banner branch
     * of the OSAGO event handler.
     */
    private var emptyFines = false
    /**
     * Limits the list's entry layout animation to the first view creation; it is persisted so a
     * recreated fragment does not replay it.
     */
    private var translationAnimationWasShow = false
    /**
     * Keys are MyFineInfo.hashCode() values, and each value is true when the fine has no stored
     * mark (see isNotMarked). The same map instance is handed to the adapter in onCreateView, and
     * onFineMarkToggled edits it in place before calling refreshSelection.
     */
    private var finesSelection: HashMap<Int, Boolean>? = null
    /**
     * Gathers gis ids reported by UpdatePaidStatusMessage. Every updateFines and every event
     * passes the whole list to openDetailsForGisId, so earlier ids are checked again each time;
     * this class only appends to it.
     */
    private var newPayId: ArrayList<String>? = ArrayList()
    /**
     * Public and also changed through setFsspChecked. The value is passed to the adapter only when
     * it is constructed, and it is saved across recreation.
     */
    var fsspWasChecked = false
    /**
     * The single car document chosen by shouldShowOsago for the OSAGO ad. Null means there is no
     * candidate, and showOsagoBanner then hides or clears the banner.
     */
    private var osagoDateCar: DocInfoFines? = null
    /**
     * Once true (the ad was closed, or OsagoDateSetEvent arrived), shouldShowOsago returns false
     * for this fragment, including after recreation, because the flag is saved.
     */
    private var osagoDocWasUpdated = false

    /**
     * Показывать сообщение о том что данные по штрафам берутся из кэша
     */
    private var mayShowGisCacheLabel = true
    /**
     * The fines this list starts from: from the arguments, then from each successful updateFines.
     * initAllFines copies it into allFines, so it must be non-null by then.
     */
    private var initFines: ArrayList<MyFineInfo>? = null
    /**
     * The list the adapter shows: a fresh copy of initFines plus paid and road fines appended as
     * answers arrive. Many methods dereference it with !!, so onCreateView must run initAllFines
     * before they do.
     */
    private var allFines: ArrayList<MyFineInfo>? = null
    /**
     * Documents the fines were requested for. It comes from the arguments and is replaced by
     * updateDocInfoFines. Several methods read it with !!, so the arguments are expected to supply
     * it.
     */
    private var docInfoFines: ArrayList<DocInfoFines>? = null
    /**
     * The last paid list from paidFinesViewModel. updateFines re-appends its entries to a rebuilt
     * allFines unless the fresh list already has them accepted as paid; loadPaidFines empties it.
     */
    private var paidFines: ArrayList<MyFineInfo>? = ArrayList()
    /**
     * Assigned in onCreate from requireContext and used by helpers that can run before or after
     * the view exists.
     */
    private lateinit var contextApp: Context
    /**
     * Flags copied from the arguments in onCreate. fromPush and isMultiCheck are forwarded to
     * payment, details and the adapter, driver only affects the was_show_driver_fines preference,
     * and withoutShowOsago makes shouldShowOsago refuse.
     */
    private var fromPush = false
    var driver = false
    private var isMultiCheck = false
    private var withoutShowOsago = false
    /**
     * Timestamp of the fines request. While it is non-zero, showGisWarning can show the cache
     * notice. The notice resets it to 0, and updateFines stores a new value on every call, whether
     * or not the call succeeds.
     */
    private var lastGisUpdate: Long = 0
    lateinit var listView: ExpandableListView
    /**
     * Built in onCreateView. isAdapterInitialized exposes whether that has happened, since many
     * public methods here dereference it directly.
     */
    lateinit var adapter: MyFinesListAdapter
    private lateinit var payAllButton: Button
    /**
     * Count line in the list header. Besides showing the count text, its visibility decides
     * whether hideToolbar and showToolbar animate the host's toolbar.
     */
    private var tvGisFinesCount: TextView? = null
    /**
     * FrameLayout used as the ad slot. resetAdsBlock re-inflates fines_ads_block into it, and
     * clearAdsBlock empties it. It is added as a list header only when fines exist.
     */
    private var adsContainer: ViewGroup? = null

    private var isCarListActivity = false
    /**
     * Set in onCreateView when the qualifying unpaid total reaches 10000. showAdsBlock then shows
     * the big-debts banner instead of the OSAGO ad.
     */
    private var showBigDebts = false

    /**
     * Set by a status-2 paid answer. The next finished answer sees it and expands group 3, then
     * clears it.
     */
    private var paidFinesError = false

    private var roadFinesError = false

    /**
     * Decides whether the road banner is created and findRoadFines is collected. It is false in
     * MyFinesDriverListActivity, true in MultiCheckActivity only if some document has type "2",
     * and true in any other host.
     */
    private var isCarListScreen = false


    /**
     * Bound by createRoadBanner, which only runs on car-list screens. The banner setters therefore
     * check tvRoadsDesc for null before they touch pbRoadFines or layoutRoadFines.
     */
    private lateinit var pbRoadFines: ProgressBar
    private var tvRoadsDesc: TextView? = null
    private lateinit var tvRoadsTitle: TextView
    private lateinit var layoutRoadFines: View
    /**
     * Casts the host on first use, so the fragment must be attached to an ActivityFinesAbstract or
     * the first access throws ClassCastException.
     */
    private val activityFinesAbstract by lazy { requireActivity() as ActivityFinesAbstract }

    /**
     * ViewModelProvider(this) scopes the paid-fines model to this fragment, so each tab instance
     * keeps its own paid state.
     */
    private val paidFinesViewModel: PaidFinesViewModel by lazy { ViewModelProvider(this)[PaidFinesViewModel::class.java] }


    /**
     * Taken from the host activity in onCreate, so the road check state is the activity's and not
     * this fragment's own.
     */
    private lateinit var roadFinesViewModel: RoadFinesViewModel

    private val sharedPreferences by lazy {
        PreferencesProvider.getPreferences(requireContext())
    }

    /**
     * Null off car-list screens. addListHeader ignores null, so no road banner header is added
     * there.
     */
    private var roadBannerView: View? = null

    /**
     * Fills the road banner after a road answer finishes. An error with a single document shows
     * the error text. Otherwise, with several documents, the car numbers are joined, e.g. two docs
     * give "A, B" in the plural Cars template. The finish text then differs for zero items and for
     * a pluralized item count, and the common_go label is highlighted in either text.
     */
    private fun setRoadBannerFinished(error: String?) {
        // Read before the null check, so the adapter must already exist when a road answer
        // arrives.
        val completedDocs = adapter.getRoadItemsCount()
        if (tvRoadsDesc != null) {
            pbRoadFines.visibility = View.GONE
            val settingsName = getString(R.string.common_go)
            // The error only replaces the text for a single document. With several documents the
            // error is ignored here and the car list is shown instead.
            val desc = if (!StringUtils.isEmpty(error) && !roadFinesViewModel.multipleDocs) {
                getString(R.string.RoadFinesBannerDescFinishError, settingsName)
            } else {
                var cars = ""
                if (roadFinesViewModel.multipleDocs) {
                    val docs = roadFinesViewModel.docs
                    val carText = StringBuilder()
                    // A separator goes before each number except the first, detected by the
                    // builder still being empty.
                    docs.forEach { doc ->
                        if (!StringUtils.isEmpty(carText.toString())) {
                            carText.append(", ")
                        }
                        carText.append(doc.fullCarNumberWithSpace)
                    }

                    if (!StringUtils.isEmpty(carText.toString())) {
                        cars = getString(
                            if (docs.size > 1) R.string.RoadFinesBannerDescFinishErrorCars
                            else R.string.RoadFinesBannerDescFinishErrorCar, carText.toString()
                        )
                    }
                }
                // Zero road items uses the plain finish text. Otherwise, e.g. 3 items, the count,
                // its plural word from RoadFinesPlural and the car list form the text, and
                // common_format_2 appends the go label.
                if (completedDocs == 0) {
                    getString(R.string.RoadFinesBannerDescFinish, cars, settingsName)
                } else {
                    val pluralType = resources.getStringArray(R.array.RoadFinesPlural)
                    val count = TextHelper.pluralize(completedDocs, pluralType)
                    val text = getString(R.string.RoadFinesBannerDescFinishCount, completedDocs, count, cars)
                    getString(R.string.common_format_2, text, settingsName)
                }
            }
            tvRoadsDesc!!.text = TextHelper.highlightText(context, desc, settingsName, false)
            // A tap scrolls to the road group. When the adapter reports paidEmpty it selects group
            // 1. Otherwise it selects group 1 and queues group 2 with post, so the second
            // selection runs on a later pass of the message queue.
            AndroidUtils.setClickListener(this@MyFinesListTabFragment.layoutRoadFines, handleView = {
                if (this@MyFinesListTabFragment.adapter.paidEmpty) {
                    this@MyFinesListTabFragment.listView.setSelectedGroup(1)
                } else {
                    this@MyFinesListTabFragment.listView.setSelectedGroup(1)
                    this@MyFinesListTabFragment.listView.post {
                        this@MyFinesListTabFragment.listView.setSelectedGroup(2)
                    }
                }
            })
        }
    }

    /**
     * Shows the progress bar and the in-progress text, and installs an empty click handler so a
     * tap during loading does not jump to a group.
     */
    private fun setRoadBannerStarted() {
        if (tvRoadsDesc != null) {
            pbRoadFines.visibility = View.VISIBLE
            tvRoadsDesc!!.text = getString(R.string.RoadFinesBannerDesc)
            AndroidUtils.setClickListener(layoutRoadFines, handleView = { })
        }
    }

    /**
     * Fills the ad slot in priority order. With no fines at startup nothing is shown. If
     * showGisWarning claims the slot, the cache notice stays. Otherwise the big-debts banner wins
     * when showBigDebts is set, and the OSAGO ad comes last; it may leave the slot empty when
     * shouldShowOsago refuses.
     */
    private fun showAdsBlock() {
        if (!emptyFines && !showGisWarning()) {
            if (showBigDebts) {
                showBigDebtsBanner()
            } else {
                showOsagoAds()
            }
        }
    }

    /**
     * With isEmpty true it drives a standalone layout: closing collapses it over 300 ms, and with
     * no candidate it is hidden and the adapter's bannerShown is cleared. With isEmpty false it
     * drives the ad slot, which is emptied on close or when there is no candidate.
     */
    fun showOsagoBanner(osagoLayout: View, isEmpty: Boolean) {
        if (osagoDateCar != null) {

            // если имеется транспорт-кандидат Осаго
            val osagoPoint = if (isEmpty) {
                "Дата Осаго в пустых штрафах"
            } else {
                "Дата Осаго в списке штрафов"
            }
            // The shown metric is sent at most once per placement for this fragment, however often
            // the banner is rebound. Both flags are saved, so recreation does not resend it.
            if (isEmpty){
                if (mayLogOsagoDateEmpty) {
                    mayLogOsagoDateEmpty = false
                    AnalyticsHelper.reportOsagoAdsShown(osagoPoint)
                }
            } else {
                if (mayLogOsagoDateFines) {
                    mayLogOsagoDateFines = false
                    AnalyticsHelper.reportOsagoAdsShown(osagoPoint)
                }
            }

            // показываем блок-объявление о дате Осаго
            showOsagoAdsText(requireActivity(), osagoLayout)
            // A document index of -1 means the index is not stored, so the car is looked up by its
            // number. The result is captured once for both click handlers below.
            val index: Int = when (osagoDateCar!!.index) {
                -1 -> MyFinesUserData.findCarIndex(contextApp, osagoDateCar!!.number)
                else -> osagoDateCar!!.index
            }
            // osagoDateCar is checked again at click time, because a later shouldShowOsago call
            // may have cleared it since the banner was bound.
            osagoLayout.findViewById<View>(R.id.layoutAds).setOnClickListener {
                if (osagoDateCar != null) {
                    AnalyticsHelper.reportOsagoAdsClick(osagoPoint)

                    startAutoFinesRequest(activityFinesAbstract, index, osagoPoint, isMultiCheck)
                }
            }
            val closeBtn = osagoLayout.findViewById<View>(R.id.ivClose)
            closeBtn.visibility = View.VISIBLE
            // Closing stores the per-car hide flag and sets osagoDocWasUpdated, so shouldShowOsago
            // will not offer this ad again while the fragment lives.
            closeBtn.setOnClickListener {
                MyFinesUserData.setCarOsagoShow(contextApp, false, index)
                if (isEmpty) {
                    ViewAnimations.collapse(osagoLayout, 300)
                } else {
                    hideAdsBlock()
                }
                AnalyticsHelper.reportOsagoAdsClose(osagoPoint)
                osagoDocWasUpdated = true
            }
        } else {
            if (isEmpty) {
                osagoLayout.visibility = View.GONE
                adapter.bannerShown = false
            } else {
                clearAdsBlock()
            }
        }
    }

    /**
     * Re-inflates the slot and fills it with the big-debts title, text and image. The close button
     * is hidden, so this banner cannot be dismissed. The click passes the host's metadata, which
     * requires the activity to implement UserDataProvider.
     */
    private fun showBigDebtsBanner() {
        val block = adsContainer
        if (block != null) {
            resetAdsBlock()
            (block.findViewById<View>(R.id.tvAdsTitle) as TextView).setText(R.string.BigDebtsTitle)
            setAdsDescription(this.contextApp, adsContainer, getString(R.string.BigDebtsText), getString(R.string.More), false)
            block.findViewById<View>(R.id.layoutAds).setOnClickListener {
                AnalyticsHelper.reportBigDebtsClick()
                ScreenRouter.openBigDebts(activityFinesAbstract, (activityFinesAbstract as UserDataProvider).getMetadata())
            }
            block.findViewById<View>(R.id.ivClose).visibility = View.GONE
            val image = block.findViewById<AppCompatImageView>(R.id.ivAdsImage)
            image.setImageResource(R.drawable.icn_auto_10000)
            image.visibility = View.VISIBLE
        }
    }

    /**
     * Fallback count text: the "N fines" prefix with the generic all-documents suffix, used when
     * no document-specific wording applies.
     */
    private fun showPaidInfo(countInfo: String) {
        tvGisFinesCount?.text =
            contextApp.getString(R.string.my_fines_pay_info, countInfo, contextApp.getString(R.string.my_fines_pay_info_all))
    }

    /**
     * @return true, если имеется сообщение о том, что данные по штрафам берутся из кэша
     */
    private fun showGisWarning(): Boolean {
        // All three conditions must hold: a non-zero timestamp, the label still allowed, and a
        // slot to draw into. After filling the text the timestamp is zeroed, so the notice is not
        // built again until updateFines stores a new timestamp. Closing it sets
        // mayShowGisCacheLabel to false for the fragment's life. Any exception leaves the result
        // false, so showAdsBlock moves on to the other banners.
        var has = false
        if (lastGisUpdate > 0 && mayShowGisCacheLabel && adsContainer != null) {
            try {
                // The request time is shown as day.month.year with two-digit day and month,
                // computed through DateHelper's calendar for the stored millis.
                val dateString = DateFormat.format("dd.MM.yyyy", DateHelper.getCalendarFromTimestamp(contextApp, lastGisUpdate)).toString()
                setAdsTitle(R.string.warningGisTitle)
                val block = adsContainer
                if (block != null) {
                    block.findViewById<View>(R.id.ivAdsImage).visibility = View.GONE
                    val description = block.findViewById<View>(R.id.tvAdsDesc) as TextView
                    description.text = getString(R.string.warningGisDesc, dateString)
                    lastGisUpdate = 0
                    block.findViewById<View>(R.id.ivClose).setOnClickListener {
                        hideAdsBlock()
                        mayShowGisCacheLabel = false
                    }
                }
                has = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return has
    }

    /**
     * Re-inflates the slot first, so each titled banner starts from a clean ad layout. Both
     * callers check adsContainer before calling, because the lookup result is cast to a non-null
     * TextView.
     */
    private fun setAdsTitle(@StringRes title: Int) {
        resetAdsBlock()
        (adsContainer?.findViewById<View>(R.id.tvAdsTitle) as TextView).setText(title)
    }


    /**
     * Показ блока-объявления об Осаго
     *
     * @return false, если показывать блок Осаго не нужно
     */
    private fun showOsagoAds(): Boolean {
        // shouldShowOsago runs before the slot is reset, so a refusal leaves the slot as it was. A
        // null slot also returns true, so false only ever means that shouldShowOsago refused.
        val block = adsContainer
        if (block != null) {
            if (!shouldShowOsago()) {
                return false
            }

            setAdsTitle(R.string.aboutOsagoTitle)

            val ivAdsImage = block.findViewById<AppCompatImageView>(R.id.ivAdsImage)
            ivAdsImage.setImageResource(R.drawable.ic_osago_ads_svg)
            ivAdsImage.visibility = View.VISIBLE
            showOsagoBanner(block, false)
        }
        return true
    }


    /**
     * Обновляет текст на кнопке выбранных
     */
    private fun updatePayAllButtonText() {
        // Checked in order. First, every pair the adapter reports matches (fsspCount against the
        // FSSP item count, noMarksCount against noMarksCountTwo, roadCount against roadCountTwo),
        // which gives the pay-all label. Second, only road items are present, which gives the road
        // label. Anything else gives the pay-selected label.
        when {
            (adapter.fsspCount == adapter.fsspItems().size) && (adapter.noMarksCount == adapter.noMarksCountTwo) && (adapter.roadCount == adapter.roadCountTwo) -> payAllButton.setText(R.string.my_fines_pay_all_fines)
            adapter.hasRoadFines() && !adapter.hasFsspFines() && !adapter.hasNoMarks() -> payAllButton.setText(R.string.my_fines_road_selected)
            else -> payAllButton.setText(R.string.my_fines_pay_selected)
        }
    }

    /**
     * A count-and-sum label is used when exactly one of the unmarked and FSSP groups has a count.
     * For example, 3 unmarked and no FSSP formats my_fines_multi_pay_button with 3, its plural
     * word and noMarksSum. Both or neither fall back to updatePayAllButtonText.
     */
    private fun showPayAllButton() {
        payAllButton.visibility = View.VISIBLE
        if (adapter.noMarksCount > 0) {
            if (adapter.fsspCount > 0) {
                updatePayAllButtonText()
            } else {
                setPayAllText(adapter.noMarksCount, R.string.my_fines_multi_pay_button, adapter.noMarksSum)
            }
        } else {
            if (adapter.fsspCount > 0) {
                setPayAllText(adapter.fsspCount, R.string.my_fines_multi_pay_button_fssp, adapter.fsspSum)
            } else {
                updatePayAllButtonText()
            }
        }

        // Extra bottom padding keeps the last rows from sitting under the visible button;
        // hidePayAllButton restores the smaller padding.
        listView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.my_fines_list_bottom_margin))
    }

    /**
     * Does nothing when the adapter reports no fines or when it has already run. The toolbar is
     * only animated away while the count line is visible, but the flag is set either way, so
     * showToolbar's next call still needs the line to be visible.
     */
    private fun hideToolbar() {
        if (!mayShowToolbar && !adapter.isEmptyFines()) {
            if (tvGisFinesCount!!.visibility == View.VISIBLE) {
                activityFinesAbstract.hideToolbarAnimated()
            }
            mayShowToolbar = true
        }
    }

    /**
     * Collects gis ids, decree ids and summed amounts, then opens payment. The first pass accepts
     * only archived, acknowledged GIS fines with a gis id. If none qualify, it calls itself once
     * with paidIsSelected true, which drops the archived requirement. Because the retry passes
     * true, there is at most one retry, and a second empty result shows the error toast.
     */
    private fun payFines(
        finesForPay: List<MyFineListInfo>,
        paidIsSelected: Boolean,
        isTax: Boolean
    ) {
        val gisId: ArrayList<String?> = ArrayList()
        val decreeId: ArrayList<String?> = ArrayList()
        var amount = 0.0
        var fullAmount = 0.0
        var profit = 0.0
        val count: Int = finesForPay.size
        var index = 0

        while (index < count) {
            val element: MyFineListInfo = finesForPay[index]
            val gisIdElement = element.gisId
            if ((element.archived || paidIsSelected) && element.acknowledged && element.isGis && !StringUtils.isEmpty(gisIdElement)) {
                gisId.add(gisIdElement)
                decreeId.add(element.decreeID)
                try {
                    // Amount strings may use a comma decimal separator, e.g. "250,50" becomes
                    // 250.5, and a null value adds 0. If parsing throws, the remaining sums for
                    // that fine are skipped, but its ids have already been added.
                    amount += element.getAmount()?.replace(',', '.')?.toDouble() ?: 0.0
                    fullAmount += element.getFullAmount()?.replace(',', '.')?.toDouble() ?: 0.0
                    profit += element.getProfit()?.replace(',', '.')?.toDouble() ?: 0.0
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            ++index
        }

        if (gisId.size > 0) {
            // The "Список" source label and the multi-check, push and tax flags are passed to
            // FinesPay unchanged.
            FinesPay.launchFromFines(activityFinesAbstract, gisId, decreeId, amount, fullAmount, profit, isMultiCheck, fromPush, "Список", isTax)
        } else if (!paidIsSelected) {
            payFines(finesForPay, true, isTax)
        } else {
            AndroidUtils.showToast(contextApp, R.string.my_fines_empty_mistake)
        }
    }

    /**
     * Discards whatever is in the slot and inflates a fresh ad layout. With a null parent the XML
     * root's layout params are not applied; FrameLayout then gives it default params.
     */
    private fun resetAdsBlock() {
        updateAds = false
        if (adsContainer != null) {
            adsContainer!!.removeAllViews()
            adsContainer!!.addView(activityFinesAbstract.layoutInflater.inflate(R.layout.fines_ads_block, null))
        }
    }

    /**
     * Загрузим список штрафов
     * @param newFines штрафы
     * @param isSuccess успешность обновления
     * @param timestamp временная метка момента времени, в который был произведен запрос штрафов
     */
    fun updateFines(newFines: ArrayList<MyFineInfo>?, isSuccess: Boolean, timestamp: Long) {
        // The timestamp is stored even when the update failed, so a later showGisWarning uses it.
        // Only a successful, non-null list replaces the data.
        lastGisUpdate = timestamp
        if (newFines != null && isSuccess) {
            initFines = newFines
            // Writes the new list back into the arguments so a recreated fragment's onCreate
            // starts from the latest fines instead of the ones it was created with.
            if (arguments != null) {
                requireArguments().putParcelableArrayList("initFines", initFines)
            }
            // Rebuilds allFines from the new list. Entries appended earlier are kept only if they
            // are in newFines (findRoadFines passes allFines itself) or if they are re-added from
            // paidFines below.
            initAllFines()

            // добавим оплаченные штрафы к гис штрафам
            if (paidFines != null && paidFines!!.size > 0) {
                val newPaidFines = ArrayList<MyFineInfo>()
                for (fine in paidFines!!) {
                    val index = allFines!!.indexOf(fine)
                    // если в ответе с гиса сказано, что он оплачен, то не добавляем
                    if (!(index != -1 && allFines!![index].isPaidAccepted)) {
                        newPaidFines.add(fine)
                    }
                }
                allFines!!.addAll(newPaidFines)
            }
            // Fines whose gis ids were reported as newly paid are marked before the adapter
            // receives them.
            openDetailsForGisId(contextApp, newPayId, allFines)
            var changed = false
            // The first load builds the whole selection. Later loads only add keys for fines not
            // yet in the map, so toggles on existing fines survive, and the header is refreshed
            // only when keys were added.
            if (finesSelection == null) {
                loadFinesSelection(allFines!!, true)
                changed = true
            } else {
                for (fine in allFines!!) {
                    val hashCode = fine.hashCode()
                    if (!finesSelection!!.containsKey(hashCode)) {
                        finesSelection!![hashCode] = isNotMarked(fine)
                        changed = true
                    }
                }
            }
            adapter.setFines(allFines)
            adapter.notifyDataSetChanged()
            if (changed) {
                updateFinesHeader()
            }
        }
    }

    /**
     * Ids 0, 1 and 2 match the entries built in onCreateContextMenu: unmarked, FSSP and road
     * items. Only the road payment is flagged as tax.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            0 -> payFines(adapter.noMarksItems(), paidIsSelected = false, isTax = false)
            1 -> payFines(adapter.fsspItems(), paidIsSelected = false, isTax = false)
            2 -> payFines(adapter.roadItems(), paidIsSelected = false, isTax = true)
        }

        return super.onContextItemSelected(item)
    }


    /**
     * The adapter rebuilds its groups from the given map before the header reads its new counts.
     */
    fun updateFinesSelection(hashMap: HashMap<Int, Boolean>?) {
        adapter.rebuildGroups(hashMap)
        updateFinesHeader()
    }

    //функция добавления баннера в список
    fun addListHeader(view: View?) {
        // Null is ignored, which is how a missing road banner off car-list screens is handled.
        view?.let {
            listView.addHeaderView(view)
        }
    }

    /**
     * Counts must be recalculated before the header and button read them.
     */
    fun refreshSelection() {
        adapter.recalcStats()
        updateFinesHeader()
    }

    /**
     * Inflated without a parent because it is used as a list header. It binds the lateinit banner
     * views, so it must run before setRoadBannerStarted or setRoadBannerFinished touch them;
     * onCreate calls it before the view exists.
     */
    private fun createRoadBanner(): View {
        val view = activityFinesAbstract.layoutInflater.inflate(R.layout.banner_road_fines, null)
        pbRoadFines = view.findViewById(R.id.pbRoadFines)
        tvRoadsDesc = view.findViewById(R.id.tvRoadsDesc)
        tvRoadsTitle = view.findViewById(R.id.tvRoadsTitle)
        layoutRoadFines = view.findViewById(R.id.layoutRoadFines)
        return view
    }

    fun isAdapterInitialized(): Boolean {
        // onCreateView is what assigns the adapter, so this stays false until the view has been
        // created once.
        return this::adapter.isInitialized
    }

    fun updateDocInfoFines(quickUpdateSource: ArrayList<DocInfoFines>?) {
        // updateFinesHeader reads the new documents from the field at once, and the adapter only
        // receives them afterwards.
        docInfoFines = quickUpdateSource
        updateFinesHeader()
        adapter.setDocs(quickUpdateSource)
    }

    /**
     * Sets the toolbar, pay button and count line from allFines and the adapter's counts. With no
     * fines the toolbar is hidden along with the button. Otherwise the button follows whether any
     * category has items. With no unmarked fines the count line is hidden, and the toolbar is
     * hidden only if both lists are empty. Otherwise the line reads, e.g., "3" plus the plural
     * word, followed by a suffix.
     */
    private fun updateFinesHeader() {
        if (allFines!!.size == 0) {
            activityFinesAbstract.hideToolbar(true)
            hidePayAllButton()
        } else {
            if (adapter.hasNoMarks() || adapter.hasFsspFines() || adapter.hasRoadFines()) {
                showPayAllButton()
            } else {
                hidePayAllButton()
            }
            if (adapter.noMarksCount <= 0) {
                if (adapter.isEmptyFines() && adapter.paidEmpty) {
                    activityFinesAbstract.hideToolbar(false)
                } else {
                    activityFinesAbstract.showToolbarLayout()
                }
                tvGisFinesCount!!.visibility = View.GONE
            } else {
                tvGisFinesCount!!.visibility = View.VISIBLE
                val sbCountInfoPrefix = StringBuilder()
                sbCountInfoPrefix.append(adapter.noMarksCount)
                    .append(" ")
                    .append(
                        TextHelper.pluralize(
                            adapter.noMarksCount,
                            contextApp.resources.getStringArray(R.array.finesPlural)
                        )
                    )
                val countInfoPrefix = sbCountInfoPrefix.toString()
                // The document-specific suffix is used only for a single document outside
                // multi-check. The code treats type "2" as a car document (СТС) and type "1" as a
                // driver document (ВУ), as in the analytics mapping in onCreateView.
                if (!isMultiCheck && docInfoFines!!.size == 1) {
                    val fine = docInfoFines!![0]
                    val type = fine.type
                    when {
                        StringUtils.isEmpty(type) -> {
                            showPaidInfo(countInfoPrefix)
                        }
                        type == "2" -> {
                            val name = fine.name
                            // A default car name is replaced by the car id and region when both
                            // are present, otherwise by the formatted document number, and it
                            // falls back to the generic text if that is empty. A custom name is
                            // shown as it is. The chosen part becomes a tappable span.
                            if (TextHelper.isDefaultCarName(contextApp, name)) {
                                if (!StringUtils.isEmpty(fine.carId) && !StringUtils.isEmpty(fine.regionId)) {
                                    val stsInfo = "${fine.carId} ${fine.regionId}"
                                    val stsInfoPaidInfo = contextApp.getString(
                                        R.string.FinesHistoryPaidByAuto,
                                        stsInfo
                                    )
                                    tvGisFinesCount?.text = highlightSubstring(
                                        contextApp.getString(R.string.my_fines_pay_info, countInfoPrefix, stsInfoPaidInfo),
                                        stsInfo, true
                                    )
                                } else {
                                    val stsInfo = TextHelper.formatDocumentNumber(contextApp, fine.number)
                                    if (StringUtils.isEmpty(stsInfo)) {
                                        showPaidInfo(countInfoPrefix)
                                    } else {
                                        val stsInfoPaidInfo = contextApp.getString(
                                            R.string.FinesHistoryPaidBySTS,
                                            stsInfo
                                        )
                                        tvGisFinesCount?.text = highlightSubstring(
                                            contextApp.getString(R.string.my_fines_pay_info, countInfoPrefix, stsInfoPaidInfo),
                                            stsInfo,
                                            isOsago = true
                                        )

                                    }
                                }
                            } else {
                                val stsInfoPaidInfo =
                                    contextApp.getString(R.string.FinesHistoryPaidByAuto, name)
                                tvGisFinesCount?.text = highlightSubstring(
                                    contextApp.getString(R.string.my_fines_pay_info, countInfoPrefix, stsInfoPaidInfo),
                                    name, true
                                )
                            }
                            // LinkMovementMethod is required for the TabClickableSpan added by
                            // highlightSubstring to receive taps.
                            tvGisFinesCount!!.movementMethod = LinkMovementMethod.getInstance()
                        }
                        type == "1" -> {
                            val name = fine.name
                            // For a default driver name the formatted licence number is used, with
                            // the generic text if formatting yields nothing; a custom name is
                            // highlighted as it is.
                            if (TextHelper.isDefaultDriverName(contextApp, name)) {
                                val driverLicensePaidInfo = TextHelper.formatDocumentNumber(contextApp, fine.number)
                                if (StringUtils.isEmpty(driverLicensePaidInfo)) {
                                    showPaidInfo(countInfoPrefix)
                                } else {
                                    val vuPaidInfo = contextApp.getString(
                                        R.string.FinesHistoryPaidByVU,
                                        driverLicensePaidInfo
                                    )
                                    tvGisFinesCount?.text = highlightSubstring(
                                        contextApp.getString(
                                            R.string.my_fines_pay_info,
                                            countInfoPrefix,
                                            vuPaidInfo
                                        ),
                                        driverLicensePaidInfo,
                                        isOsago = false
                                    )

                                }
                            } else {
                                val dlPaidInfo =
                                    contextApp.getString(R.string.FinesHistoryPaidByDriver, name)
                                tvGisFinesCount?.text = highlightSubstring(
                                    contextApp.getString(R.string.my_fines_pay_info, countInfoPrefix, dlPaidInfo),
                                    name, isOsago = false
                                )
                            }
                            tvGisFinesCount!!.movementMethod = LinkMovementMethod.getInstance()
                        }
                        else -> {
                            showPaidInfo(countInfoPrefix)
                        }
                    }
                } else {
                    showPaidInfo(countInfoPrefix)
                }
                // The short form of the count is handed to the host for its toolbar.
                val s = contextApp.getString(R.string.my_fines_pay_info_short, countInfoPrefix)
                activityFinesAbstract.showFineInfo(s)
            }
        }
    }

    fun clearAdsBlock() {
        adsContainer?.removeAllViews()
    }

    /**
     * Fines missing from the map are ignored. A known fine has its value flipped, e.g. true
     * becomes false, and then counts and header are refreshed.
     */
    fun onFineMarkToggled(item: MyFineListInfo) {
        val finesHashCode = item.hashCode()
        if (finesSelection!![finesHashCode] != null) {
            finesSelection!![finesHashCode] = !finesSelection!![finesHashCode]!!
            refreshSelection()
        }
    }

    private fun hideAdsBlock() {
        clearAdsBlock()
    }

    fun findPaidFines() {
        // Collects answers for the view's lifetime. Each call adds another collector, so it is
        // called once per view. Statuses -1 and 1 are handled alike as finished answers. Status 2
        // sets paidState to 2 and records paidFinesError.
        paidFinesViewModel.answerState.onEach { answer ->
            when (answer.status) {
                -1
                , 1 -> {
                    // After a status-2 answer, the next finished answer expands group 3 if it is
                    // collapsed.
                    if (this.paidFinesError) {
                        if (!this.listView.isGroupExpanded(3)) {
                            this.listView.expandGroup(3)
                        }
                    }
                    paidFinesError = false
                    // Without an error the list is used, with null treated as empty. An empty list
                    // gets the empty-section text, which is specialised when the single document
                    // is a car or driver document with a number.
                    if (StringUtils.isEmpty(answer.error)) {
                        paidFines = answer.paidFinesList
                        if (paidFines == null) {
                            paidFines = ArrayList()
                        }
                        if (paidFines!!.size == 0) {
                            var text = contextApp.getString(R.string.EmptyPaidFines_ClearDocuments)
                            if (docInfoFines!!.size == 1) {
                                val info = docInfoFines!![0]
                                val type = info.type
                                if (!StringUtils.isEmpty(type)) {
                                    when (type) {
                                        "2" -> {
                                            val stsNumber = info.number
                                            if (!StringUtils.isEmpty(stsNumber)) {
                                                text = contextApp
                                                    .getString(R.string.EmptyPaidFines_ClearSts, TextHelper.formatDocumentNumberOrDefault(
                                                        contextApp,
                                                            stsNumber,
                                                        R.string.my_fines_sts_info,
                                                        R.string.my_fines_sts_info_more
                                                    )
                                                    )
                                            }
                                        }
                                        "1" -> {
                                            val driverLicence = info.number
                                            if (!StringUtils.isEmpty(driverLicence)) {
                                                text = contextApp
                                                    .getString(
                                                        R.string.EmptyPaidFines_ClearDriver,
                                                        TextHelper.formatDocumentNumberOrDefault(
                                                        contextApp,
                                                            driverLicence,
                                                            R.string.my_fines_driver_license_info,
                                                            R.string.my_fines_driver_license_info_more
                                                        )
                                                    )
                                            }
                                        }
                                    }
                                }
                            }
                            adapter.setPaidEmptyText(text as String?)
                        } else {
                            adapter.setPaidEmptyText("")
                        }
                        // Paid fines are appended to allFines as they are, without removing
                        // earlier entries; only updateFines rebuilds allFines from initFines.
                        allFines!!.addAll(paidFines!!)
                        AnalyticsHelper.reportPaidFinesOrders(contextApp, paidFines)
                    }
                    // The error, state and fines are pushed on every finished answer, so with an
                    // error the section shows it together with whatever allFines holds.
                    adapter.setPaidError(answer.error)
                    adapter.paidState = 1
                    adapter.setFines(allFines)
                }
                2 -> {
                    // Only the first status-2 answer in a row redraws the list.
                    if (adapter.paidState != 2) {
                        this.adapter.paidState = 2
                        this.adapter.notifyDataSetChanged()
                    }
                    paidFinesError = true
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    fun findRoadFines() {
        // Works like findPaidFines but for toll-road items. isRegCheckEnabled acts as a one-shot
        // latch: a finished answer changes the data only while it is false, and status 2 resets
        // it. Repeated finished answers without a new start therefore only refresh the banner and
        // roadState.
        roadFinesViewModel.answerState.onEach { answer ->
            when (answer.status) {
                -1
                , 1 -> {
                    if (!roadFinesViewModel.isRegCheckEnabled) {
                        roadFinesViewModel.isRegCheckEnabled = true
                        if (!listView.isGroupExpanded(2)) {
                            this.listView.expandGroup(2)
                        }
                        this.roadFinesError = false
                        // Multi-document answers are applied even when they carry an error,
                        // matching setRoadBannerFinished, which shows the car list in that case.
                        if (StringUtils.isEmpty(answer.error) || roadFinesViewModel.multipleDocs) {
                            answer.paidFinesList?.let {
                                // Only unpaid road items are kept. If none are unpaid, the empty
                                // text is chosen, naming the number when the single document is a
                                // car.
                                if (it.filter { i -> i.isNotPaid }.isEmpty()) {
                                    var text = contextApp.getString(R.string.EmptyRoadFines_ClearDocuments)
                                    if (docInfoFines!!.size == 1) {
                                        val info = docInfoFines!![0]
                                        val type = info.type
                                        if (!StringUtils.isEmpty(type)) {
                                            when (type) {
                                                "2" -> {
                                                    val stsNumber = info.number
                                                    if (!StringUtils.isEmpty(stsNumber)) {
                                                        text = contextApp
                                                            .getString(R.string.EmptyRoadFines_ClearSts, TextHelper.formatDocumentNumberOrDefault(
                                                                contextApp,
                                                                stsNumber,
                                                                R.string.my_fines_sts_info,
                                                                R.string.my_fines_sts_info_more
                                                            )
                                                            )
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    adapter.setRoadEmptyText(text as String?)
                                } else {
                                    adapter.setRoadEmptyText("")
                                }
                                this.allFines!!.addAll(it.filter { i -> i.isNotPaid })
                            }
                            // The elvis branch runs only when the list is null and sets the
                            // generic empty text.
                            answer.paidFinesList ?: adapter.setRoadEmptyText(this.getString(R.string.EmptyRoadFines_ClearDocuments))
                            adapter.setRoadError("")
                        } else {
                            adapter.setRoadError(answer.error)
                        }
                        // The grown allFines goes through updateFines, so it becomes the new
                        // initFines, is saved into the arguments, and gets selection keys for the
                        // road items.
                        updateFines(allFines, true, System.currentTimeMillis())
                    }
                    setRoadBannerFinished(answer.error)
                    adapter.roadState = 1
                }
                2 -> {
                    // The banner switches to loading on every status-2 answer; the adapter state
                    // and the latch reset only on the first one in a row.
                    setRoadBannerStarted()
                    if (adapter.roadState != 2) {
                        this.roadFinesViewModel.isRegCheckEnabled = false
                        this.adapter.roadState = 2
                        this.adapter.notifyDataSetChanged()
                    }
                    roadFinesError = true
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * @return индекс авто-кандидата Осаго или -1, если его нет.
     *         Если авто с СТС больше одного: -2 при флаге show_block_inn_many_cars == true, иначе -1
     */
    fun findOsagoCarIndex(): Int {
        // The candidate is the last type "2" document whose legal-entity data says it should be
        // shown. A second type "2" document returns at once: for example, a car, then a driver,
        // then a car returns -2 while the preference keeps its default of true.
        var index = -1
        var carCounter = 0
        for (fine in docInfoFines!!) {
            if ("2" == fine.type) {
                carCounter++
                if (carCounter > 1) {
                    return if (sharedPreferences.getBoolean("show_block_inn_many_cars", true)) {
                        -2
                    } else {
                        -1
                    }
                }
                if (MyFinesUserData.getCarLegalEntity(contextApp, fine.index).isNeedShow()) {
                    index = fine.index
                }
            }
        }
        return index
    }

    fun highlightSubstring(
        input: String,
        substring: String,
        isOsago: Boolean
    ): SpannableString {
        // Only the first occurrence of substring gets the click span and the secondary colour.
        // When substring is not found, the string is returned without spans.
        val spannableString = SpannableString(input)
        val tabClickableSpan = TabClickableSpan(isOsago, this)
        val startIndex = input.indexOf(substring)
        if (startIndex != -1) {
            val endIndex = startIndex + substring.length
            spannableString.setSpan(
                tabClickableSpan,
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(activityFinesAbstract, R.color.secondary)),
                startIndex,
                endIndex,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return spannableString
    }

    private fun isNotMarked(fine: MyFineInfo): Boolean {
        // True when the stored marks have no entry for the decree id or hold NoMark. If the stored
        // value is not a Mark, the cast throws ClassCastException; the fine is then saved as
        // NoMark and counted as unmarked.
        try {
            val hashMap = MyFinesUserData.getMarks(contextApp)
            val obj = hashMap[fine.decreeID] as MyFinesUserData.Mark?
            return obj == null || obj == MyFinesUserData.Mark.NoMark
        } catch (ignored: ClassCastException) {
            MyFinesUserData.saveMark(contextApp, fine, MyFinesUserData.Mark.NoMark)
            return true
        }
    }

    private fun hidePayAllButton() {
        // The smaller bottom padding replaces the margin showPayAllButton reserved for the button.
        payAllButton.visibility = View.GONE
        listView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(R.dimen.Common_Padding_16dp))
    }


    private fun showToolbar() {
        // Counterpart of hideToolbar. It acts only after hideToolbar has set mayShowToolbar and
        // while the count line is visible, calls the host's hideToolbar(true) and resets the flag.
        if (mayShowToolbar && tvGisFinesCount!!.visibility == View.VISIBLE) {
            activityFinesAbstract.hideToolbar(true)
            mayShowToolbar = false
        }
    }

    /**
     * init finesSelection
     *
     * @param forceUpdate если true, то обновляем все, даже выбранные заново пользователем
     */
    private fun loadFinesSelection(finesPotentialIDs: ArrayList<MyFineInfo>, forceUpdate: Boolean) {
        // Without forceUpdate an existing map is left as it is. With it, the map is cleared in
        // place instead of replaced, so the instance the adapter was constructed with stays the
        // one being filled.
        if (finesSelection == null || forceUpdate) {
            if (finesSelection == null) {
                finesSelection = HashMap()
            } else {
                finesSelection!!.clear()
            }
            val count: Int = finesPotentialIDs.size
            var index = 0

            while (index < count) {
                val fine: MyFineInfo = finesPotentialIDs[index]
                val finesHashCode = fine.hashCode()
                finesSelection!![finesHashCode] = isNotMarked(fine)
                ++index
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved flags are restored first. The arguments are read next and supply initFines,
        // including any list that updateFines wrote back before the fragment was recreated.
        super.onCreate(savedInstanceState)
        contextApp = requireContext()
        if (savedInstanceState != null) {
            mayShowToolbar = savedInstanceState.getBoolean("may_show_toolbar")
            updateAds = savedInstanceState.getBoolean("update_ads")
            emptyFines = savedInstanceState.getBoolean("empty_fines")
            translationAnimationWasShow = savedInstanceState.getBoolean("translation_animation_was_show")
            finesSelection = AndroidUtils.getSerializableCompat(savedInstanceState, "fines_selection", HashMap::class.java) as HashMap<Int, Boolean>?
            newPayId = savedInstanceState.getStringArrayList("new_pay_id")!!
            fsspWasChecked = savedInstanceState.getBoolean("fssp_was_checked")
            osagoDateCar = AndroidUtils.getParcelableCompat(savedInstanceState, "osago_date_car", DocInfoFines::class.java)
            osagoDocWasUpdated = savedInstanceState.getBoolean("osago_doc_was_updated")
            mayLogOsagoDateEmpty = savedInstanceState.getBoolean("may_log_osago_date_empty")
            mayLogOsagoDateFines = savedInstanceState.getBoolean("may_log_osago_date_fines")
            mayShowGisCacheLabel = savedInstanceState.getBoolean("may_show_gis_cache_label")
        }
        if (arguments != null) {
            val args = requireArguments()
            initFines = AndroidUtils.getParcelableArrayListCompat(args, "initFines", MyFineInfo::class.java)
            fromPush = args.getBoolean("fromPush")
            driver = args.getBoolean("driver")
            isMultiCheck = args.getBoolean("isMultiCheck")
            docInfoFines = AndroidUtils.getParcelableArrayListCompat(args, "docInfoFines", DocInfoFines::class.java)
            withoutShowOsago = args.getBoolean("withoutShowOsago")
            lastGisUpdate = args.getLong("lastGisUpdate")
        }
        // Evaluated in onCreate, so a MultiCheckActivity host must already have docInfoFines in
        // the arguments, because of the !!.
        isCarListScreen = when (activityFinesAbstract) {
            is MyFinesDriverListActivity -> {
                false
            }
            is MultiCheckActivity -> {
                docInfoFines!!.any { it.type == "2" }
            }
            else -> {
                true
            }
        }
        // The road banner is built before the view exists because onCreateView adds it as a list
        // header.
        roadBannerView = if (isCarListScreen) createRoadBanner() else null
        roadFinesViewModel = activityFinesAbstract.roadFinesViewModel
        // Registration spans onCreate to onDestroy, which is longer than the view's life; the
        // OSAGO handler checks isAdded before touching views.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(FinesListShownEvent())
        if (activityFinesAbstract is MyFinesCarListActivity2) {
            isCarListActivity = true
        }
        // Opening the list dismisses pending fines and paid-fines notifications.
        val on = NotificationHelper.getInstance(contextApp)
        on.cancelFinesNotifications()
        on.cancelPaidFinesNotifications()
        UsageTracker.reportFinesOpened(contextApp)
        // The flag is set once, when this is a driver list or when any document has type "1". The
        // braceless ifs nest, so the else-if belongs to the inner if (driver).
        if (!sharedPreferences.getBoolean("was_show_driver_fines", false))
            if (driver) {
                sharedPreferences.edit().putBoolean("was_show_driver_fines", true).apply()
            } else if (docInfoFines?.any { it.type == "1" } == true)
                sharedPreferences.edit().putBoolean("was_show_driver_fines", true).apply()

        if (!sharedPreferences.getBoolean("first_input_end", false)) {
            sharedPreferences.edit().putBoolean("first_input_end", true).apply()
        }
        activityFinesAbstract.dismissDialogs()
    }

    /**
     * The third argument is a sum formatted last: size 2 with id 1500 fills the template with 2,
     * the plural word for 2, and 1500.
     */
    private fun setPayAllText(size: Int, @StringRes string: Int, id: Int) {
        val sizeString = StringUtils.getPlural(
            size.toLong(),
            contextApp.resources.getStringArray(R.array.finesPlural)
        )
        payAllButton.text = contextApp.getString(string,
            size,
            sizeString,
            id
        )
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        // Adds one entry per category that has items, using ids 0, 1 and 2, which
        // onContextItemSelected switches on. The road entry uses the tax plural array.
        if (v.id == R.id.payAllButton) {
            val plural: Array<String> = contextApp.resources.getStringArray(R.array.finesPlural)
            if (adapter.hasNoMarks()) {
                val size = StringUtils.getPlural(adapter.noMarksCount.toLong(), plural)
                menu.add(Menu.NONE, 0, Menu.NONE,
                    contextApp.getString(R.string.my_fines_multi_pay_button_gibdd_small,
                        adapter.noMarksCount,
                        size
                    )
                )
            }
            if (adapter.hasFsspFines()) {
                val size = StringUtils.getPlural(adapter.fsspCount.toLong(), plural)
                menu.add(Menu.NONE, 1, Menu.NONE,
                    contextApp.getString(R.string.my_fines_multi_pay_button_fssp_small,
                        adapter.fsspCount,
                        size
                    )
                )
            }
            if (adapter.hasRoadFines()) {
                val pluralTax = contextApp.resources.getStringArray(R.array.payTaxPlural)
                val size = StringUtils.getPlural(adapter.roadCount.toLong(), pluralTax)
                menu.add(Menu.NONE, 2, Menu.NONE,
                    contextApp.getString(R.string.my_fines_multi_pay_button_road_small,
                        adapter.roadCount,
                        size
                    )
                )
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_my_fines_tabbed_list, container, false)
        // allFines is rebuilt first because everything below reads it, and the selection is loaded
        // before the adapter is constructed with the map.
        initAllFines()
        listView = view.findViewById(R.id.lvFines)
        // emptyFines is sticky: once true, it is not recomputed on later view creations.
        if (!this.emptyFines) {
            this.emptyFines = allFines!!.size == 0
        }
        LocalPushChecker.rescheduleFinesCheck(contextApp, true)
        var needRestoreRoad = false
        // The debt total counts only unmarked, unpaid, GIS, non-FSSP, non-toll-road fines that are
        // not marked paid, and it stops at 10000. For example, 4000 + 3500 = 7500 reports the 7000
        // bucket; a further 3000 reaches 10500, which stops the loop and enables the big-debts
        // banner.
        if (allFines != null) {
            loadFinesSelection(allFines!!, false)
            val filteredFines = MyFinesUserData.filterByMark(contextApp, allFines, MyFinesUserData.Mark.NoMark)
            var summ = 0.0
            for (fine in filteredFines) {
                if (fine.markPaid) continue
                if (!fine.isNotPaid) continue
                if (!fine.isGis) continue
                if (fine.isFssp) continue
                if (fine.isTollRoad) continue
                try {
                    summ += fine.amount.replace(',', '.').toDouble()
                    if (summ >= 10000) {
                        needRestoreRoad = true
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (needRestoreRoad)
                AnalyticsHelper.reportDebtsOver10000()
            else {
                when {
                    summ >= 7000 -> AnalyticsHelper.reportDebtsOver7000()
                    summ >= 5000 -> AnalyticsHelper.reportDebtsOver5000()
                }
            }
        }
        // The adapter receives the selection map and flags as they are now; later changes to
        // fsspWasChecked do not reach it.
        adapter =
            MyFinesListAdapter(activityFinesAbstract, this, finesSelection, fromPush, ListItemCallback { item -> onFineMarkToggled(item) },
                isMultiCheck, docInfoFines, fsspWasChecked, isCarListScreen)
        adapter.setFines(allFines)
        listView.setAdapter(adapter)
        FinesRepository.getCacheState(contextApp, false)
        val listHeader: View
        if (needRestoreRoad) {
            showBigDebts = true
        }
        listHeader = activityFinesAbstract.layoutInflater.inflate(R.layout.my_fines_list_header, null)

        payAllButton = view.findViewById(R.id.payAllButton)
        // A long press behaves like a click, opening the same chooser or payment.
        payAllButton.setOnLongClickListener { v ->
            v.performClick()
            true
        }
        registerForContextMenu(payAllButton)

        tvGisFinesCount = listHeader.findViewById(R.id.tvGisFinesCount)

        // The chooser opens when more than one category has items; otherwise the single category
        // is paid at once. For example, unmarked and road items show the menu, and FSSP items
        // alone go straight to payment.
        payAllButton.setOnClickListener { v ->
            if (adapter.hasNoMarks()) {
                if (adapter.hasFsspFines() || adapter.hasRoadFines()) {
                    v.showContextMenu()
                } else {
                    this.payFines(adapter.noMarksItems(), paidIsSelected = false, isTax = false)
                }
            } else if (adapter.hasFsspFines()) {
                if (adapter.hasRoadFines()) {
                    v.showContextMenu()
                } else {
                    this.payFines(adapter.fsspItems(), paidIsSelected = false, isTax = false)
                }
            } else if (adapter.hasRoadFines()) {
                this.payFines(adapter.roadItems(), paidIsSelected = false, isTax = true)
            }
        }


        //не показываем баннер и элемент списка, в случае отсутствия штрафов в ГИБДД
        if (allFines!!.size > 0) {
            AnalyticsHelper.reportLocalPushFineShown(contextApp)
            // Headers are added in the order road banner, ad slot, count header, so the count
            // header sits directly above the groups; the scroll listener checks for
            // layoutCountHeader among the list children.
            adsContainer = FrameLayout(contextApp)
            showAdsBlock()
            listView.also { listView ->
                this.addListHeader(roadBannerView)
                listView.addHeaderView(adsContainer)
                listView.addHeaderView(listHeader)
            }
            AnalyticsHelper.reportDaysBeforeNewFine(contextApp, allFines!![0].decreeDateInit)
        } else {
            // With no fines an empty slot is still created, so later null checks pass, but neither
            // it nor the count header is added to the list.
            adsContainer = FrameLayout(contextApp)
            this.addListHeader(roadBannerView)
        }
        // After a restore the toolbar is hidden without animation. On a first view it either marks
        // the alpha animation finished or animates in, depending on the adapter's empty state.
        if (restored) {
            activityFinesAbstract.hideToolbar(false)
        } else {
            if (adapter.isEmptyFines() && !adapter.paidEmpty) {
                activityFinesAbstract.markAlphaFinished()
            } else {
                activityFinesAbstract.showToolbarAnimated()
            }
        }
        updateFinesHeader()
        // The collectors start only after the adapter and headers exist, because their handlers
        // update both.
        this.findPaidFines()
        if (isCarListScreen)
            this.findRoadFines()
        if (this.restored) {
            // Posted so the collapse runs after the adapter has laid out its groups again.
            listView.post {
                if (listView.isGroupExpanded(3)) {
                    listView.collapseGroup(3)
                }
            }
        }
        // Children are cast to MyFineInfo and opened with index -1 and both trailing flags false;
        // the metadata requires the host to implement UserDataProvider.
        listView.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val item = adapter.getChild(groupPosition, childPosition) as MyFineInfo
            val userData = (this.activityFinesAbstract as UserDataProvider).getMetadata()
            MyFinesDetailsActivity.start(this.requireActivity(), item, userData, fromPush, isMultiCheck, -1, false, false)
            true
        }
        // Past the headers the toolbar hides. When scrolling stops on the count header, the
        // toolbar shows only while more than the 24dp dimension of it remains visible. For
        // example, if that dimension is 72 px, a 180 px header with top -120 leaves 60 px and
        // hides the toolbar.
        val scrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if (firstVisibleItem > listView.headerViewsCount)
                    this@MyFinesListTabFragment.hideToolbar()
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                val firstVisibleItem: Int = listView.firstVisiblePosition
                val firstView = listView.getChildAt(0)
                val offset = firstView?.top ?: 0
                if (firstVisibleItem > listView.headerViewsCount) {
                    this@MyFinesListTabFragment.hideToolbar()
                } else if (firstView != null && firstView.id == R.id.layoutCountHeader) {
                    // видимая часть заголовка со счётчиком штрафов
                    val possibleHeight = firstView.measuredHeight - abs(offset)
                    if (possibleHeight > resources.getDimensionPixelOffset(R.dimen.Common_Padding_24dp)) {
                        this@MyFinesListTabFragment.showToolbar()
                    } else {
                        this@MyFinesListTabFragment.hideToolbar()
                    }
                } else {
                    this@MyFinesListTabFragment.showToolbar()
                }
            }
        }
        listView.setOnScrollListener(scrollListener)
        // Runs only on first creation. When the animation ends, a car-list host hides its progress
        // 10 ms later.
        if (!translationAnimationWasShow) {
            val controller: LayoutAnimationController =
                AnimationUtils.loadLayoutAnimation(contextApp, R.anim.layout_anim_translate)
            listView.layoutAnimation = controller
            listView.setLayoutAnimationListener( object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    if (activityFinesAbstract is MyFinesCarListActivity2) {
                        listView.postDelayed(Runnable { (activityFinesAbstract as MyFinesCarListActivity2).hideProgress() }, 10)
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
            translationAnimationWasShow = true
        }
        // Session analytics run once per non-restored view: counts of road and other fines, order
        // ids reported with both flag values, and per-document details for every fine.
        if (!restored && allFines != null) {
            var fines = 0
            var roads = 0
            for (fine in allFines!!) {
                if (fine.isTollRoad) {
                    roads++
                } else {
                    fines++
                }
            }
            AnalyticsHelper.reportFinesInSession(fines)
            AnalyticsHelper.reportRoadsSession(roads)
            AnalyticsHelper.reportFinesOrderIds(contextApp, allFines, false)
            AnalyticsHelper.reportFinesOrderIds(contextApp, allFines, true)
            if (docInfoFines != null) {
                // With several documents, only car or driver documents that have a number report
                // details. With one document every fine is reported, even when the type is empty.
                val moreThanOne = docInfoFines!!.size > 1
                for (fine in docInfoFines!!) {

                    val docType: String?
                    var docInfo = ""
                    val docInfoReport: String
                    when {
                        StringUtils.isEmpty(fine.type) -> {
                            docType = ""
                            docInfoReport = ""
                        }
                        "2" == fine.type -> {
                            docType = "СТС"
                            docInfo = fine.number
                            // Car documents report the number, car id and region joined by
                            // joinThreeWords; driver documents report only the number.
                            docInfoReport = AnalyticsHelper.joinThreeWords(fine.number, fine.carId, fine.regionId)
                        }
                        "1" == fine.type -> {
                            docType = "ВУ"
                            docInfo = fine.number
                            docInfoReport = fine.number
                        }
                        else -> {
                            docType = ""
                            docInfoReport = ""
                        }
                    }

                    if (moreThanOne) {
                        if (!StringUtils.isEmpty(docType) && !StringUtils.isEmpty(docInfo)) {
                            for (element in allFines!!) {
                                AnalyticsHelper.reportFineDetails(contextApp, docType, docInfoReport, element)
                            }
                        }
                    } else {
                        for (element in allFines!!) {
                            AnalyticsHelper.reportFineDetails(contextApp, docType, docInfoReport, element)
                        }
                    }
                }
            }
        }
        return view
    }

    override fun onDestroy() {
        // Paired with EventBus.getDefault().register(this) in onCreate.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEvent(message: UpdatePaidStatusMessage) {
        // Ids accumulate across events, and the adapter and header refresh only if some fine
        // matched. The onEvent name makes this EventBus deliver on the posting thread, unlike
        // onEventMainThread below.
        newPayId?.addAll(message.newPayIds)
        val update = openDetailsForGisId(contextApp, newPayId, allFines)
        if (update) {
            adapter.setFines(allFines)
            updateFinesHeader()
        }
    }

    fun onEventMainThread(message: FinesSelectionResetEvent) {
        // A forced reload clears and refills the shared map from current marks before the adapter
        // rebuilds its groups.
        loadFinesSelection(allFines!!, true)
        updateFinesSelection(finesSelection)
    }

    override fun onResume() {
        super.onResume()
        // The adapter is asked to refresh on every resume so settings changed on other screens are
        // picked up.
        adapter.refreshIfSettingsChanged()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Each key here matches one read in onCreate; a new field that must survive recreation
        // needs both sides.
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putBoolean("may_show_toolbar", mayShowToolbar)
        savedInstanceState.putBoolean("update_ads", updateAds)
        savedInstanceState.putBoolean("empty_fines", emptyFines)
        savedInstanceState.putBoolean("translation_animation_was_show", translationAnimationWasShow)
        savedInstanceState.putSerializable("fines_selection", finesSelection)
        savedInstanceState.putStringArrayList("new_pay_id", newPayId)
        savedInstanceState.putBoolean("fssp_was_checked", fsspWasChecked)
        savedInstanceState.putParcelable("osago_date_car", osagoDateCar)
        savedInstanceState.putBoolean("osago_doc_was_updated", osagoDocWasUpdated)
        savedInstanceState.putBoolean("may_log_osago_date_empty", mayLogOsagoDateEmpty)
        savedInstanceState.putBoolean("may_log_osago_date_fines", mayLogOsagoDateFines)
        savedInstanceState.putBoolean("may_show_gis_cache_label", mayShowGisCacheLabel)
    }

    fun onEvent(updateListAfterSetDateOsago: OsagoDateSetEvent) {
        // The flag is set even when detached, so shouldShowOsago will not offer the ad later. In
        // the empty-fines case the adapter redraws its banner. Otherwise the slot is cleared only
        // when its title is the OSAGO title, so other banners stay.
        osagoDocWasUpdated = true
        if (!isAdded) return
        if (emptyFines && adapter.bannerShown) {
            adapter.notifyDataSetChanged()
        } else if (adsContainer != null) {
            val adsTitle = adsContainer!!.findViewById<TextView>(R.id.tvAdsTitle)
            if (adsTitle != null &&
                contextApp.getString(R.string.aboutOsagoTitle) == adsTitle.text.toString()
            ) {
                clearAdsBlock()
            }
        }
    }

    fun onEvent(handleFssp: FsspUpdatedEvent) {
        // The list is redrawn only while the fragment is not resumed.
        if (!isResumed) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun initAllFines() {
        // A new list is created, so appending to allFines leaves initFines unchanged; initFines
        // must be non-null here.
        allFines = ArrayList()
        allFines!!.addAll(initFines!!)
    }

    fun setFsspChecked(checked: Boolean) {
        fsspWasChecked = checked
    }


    companion object {

        /**
         * The list-opened metric is reported when the fragment is created, before it is shown. The
         * bundle keys match those read in onCreate.
         */
        fun newInstance(
            initFines: ArrayList<MyFineInfo>?,
            fromPush: Boolean,
            isDriver: Boolean,
            isMultiCheck: Boolean,
            docInfoFines: ArrayList<DocInfoFines>?,
            withoutShowOsago: Boolean,
            lastGisUpdate: Long
        ): MyFinesListTabFragment {
            AnalyticsHelper.reportFinesListOpened()
            val bundle = Bundle()
            bundle.putParcelableArrayList("initFines", initFines)
            bundle.putBoolean("fromPush", fromPush)
            bundle.putBoolean("driver", isDriver)
            bundle.putBoolean("isMultiCheck", isMultiCheck)
            bundle.putParcelableArrayList("docInfoFines", docInfoFines)
            bundle.putBoolean("withoutShowOsago", withoutShowOsago)
            bundle.putLong("lastGisUpdate", lastGisUpdate)
            val fragment = MyFinesListTabFragment()
            fragment.arguments = bundle

            return fragment
        }

        fun openDetailsForGisId(context: Context, gisIdToCheck: List<String>?, allFines: List<MyFineInfo>?): Boolean {
            // For each non-empty id, the first fine with an equal gis id is marked as paid and the
            // loop moves to the next id. It returns true if anything matched. allFines must be
            // non-null whenever ids are given. For example, ids [a, b] with only a present mark
            // one fine and return true.
            var handled = false
            if (!gisIdToCheck.isNullOrEmpty()) {
                for (newPayId in gisIdToCheck) {
                    if (StringUtils.isEmpty(newPayId)) {
                        continue
                    }
                    for (fine in allFines!!) {
                        val gisId = fine.gisId
                        if (!StringUtils.isEmpty(gisId) && gisId == newPayId) {
                            MyFinesDetailsActivity.markAsPaid(context, fine)
                            handled = true
                            break
                        }
                    }
                }
            }
            return handled
        }

        private fun startAutoFinesRequest(
            activity: ActivityFinesAbstract,
            index: Int,
            point: String,
            enableCarDataDebounce: Boolean
        ) {
            // Launched through the host's resultLauncherChangeDoc, so the result is delivered to
            // the activity, not to this fragment.
            activity.resultLauncherChangeDoc.launch(
                ActivityFinesRequestAuto.createIntent(
                    activity, ExtraAutoFinesRequest(
                        point = point,
                        keyboardEnter = true,
                        allowChooseCar = true,
                        enableCarDataDebounce = enableCarDataDebounce,
                        docIndex = index
                    )
                )
            )
        }

        fun openCarListRequest(activity: ActivityFinesAbstract) {
            // Acts only for a car-list host with a known document index, that is, not -1;
            // otherwise nothing is launched.
            if (activity is MyFinesCarListActivity2 && activity.extraCarInfo.index != -1) {
                val index = activity.extraCarInfo.index

                startAutoFinesRequest(
                    activity,
                    index,
                    "Список штрафов",
                    enableCarDataDebounce = false
                )
            }
        }

        fun openDriverRequest(activity: ActivityFinesAbstract?) {
            // Acts only for a driver-list host with a known licence index, that is, not -1.
            if (activity is MyFinesDriverListActivity && activity.driverInfo.index != -1) {
                activity.resultLauncherChangeDoc.launch(
                    ActivityFinesRequestDriver.createIntent(
                        activity, ExtraDriverFinesRequest(
                            point = "Список штрафов",
                            keyboardEnter = true,
                            allowChooseDriver = true,
                            docIndex = activity.driverInfo.index
                        )
                    )
                )
            }
        }

        private fun setAdsDescription(contextApp: Context, block: View?, text: String, addition: String, isTopDecoration: Boolean) {
            // A null block or a missing description view is ignored. If highlighting throws, the
            // plain text is shown instead.
            if (block != null) {
                val tvAdsDesc = block.findViewById<TextView>(R.id.tvAdsDesc)
                if (tvAdsDesc != null) {
                    try {
                        val href = TextHelper.highlightText(contextApp, text, addition, isTopDecoration)
                        tvAdsDesc.text = href
                    } catch (ignored: Exception) {
                        tvAdsDesc.text = text
                    }

                }
            }
        }

        fun showOsagoAdsText(context: Context, osagoLayout: View?) {
            // The set-date phrase is embedded in the description and then passed again as the part
            // to highlight.
            val text = context.getString(R.string.aboutOsagoDesc, context.getString(R.string.aboutOsagoDescSetDate))
            val addition = context.getString(R.string.aboutOsagoDescSetDate)
            setAdsDescription(context, osagoLayout, text, addition, false)
        }
    }


    fun shouldShowOsago(): Boolean {
        // Clears osagoDateCar on every call, so its result and the field stay in step, which
        // showOsagoBanner relies on. The last type "2" document with isOsagoShow becomes the
        // candidate; for example, one such car plus a driver document returns true.
        if (osagoDocWasUpdated || withoutShowOsago) {
            return false
        }
        osagoDateCar = null
        var carCounter = 0
        for (fine in docInfoFines!!) {
            if ("2" == fine.type) {
                carCounter++
                // если авто с СТС больше одного, блок Осаго не показываем
                if (carCounter > 1) {
                    osagoDateCar = null
                    return false
                }

                // авто, для которого нужно показать блок Осаго
                if (fine.isOsagoShow) {
                    osagoDateCar = fine
                }
            }
        }
        return osagoDateCar != null
    }

    fun loadPaidFines(refreshPaidFines: Boolean) {
        // Starts a fresh, reset check and empties paidFines in place, so updateFines will not
        // re-append stale paid entries before the next answer arrives.
        paidFinesViewModel.startFinesCheck(this.docInfoFines!!,
                                            resetFines = true,
                                            force = refreshPaidFines)


        paidFines!!.clear()
    }

    fun loadRoadFines(refreshRoadFines: Boolean) {
        // The adapter is redrawn only for a forced refresh; otherwise the next answer updates it.
        roadFinesViewModel.startFinesCheck(this.docInfoFines!!,
                                            resetFines = true,
                                            force = refreshRoadFines)

        if (refreshRoadFines)
            adapter.notifyDataSetChanged()
    }


}
