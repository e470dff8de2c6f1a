/*
 * Feeds a RecyclerView with a list of fines framed by a summary header and, depending on whether
 * the list is empty, either a footer or a placeholder screen that can reveal banners and an OSAGO
 * date form. Position 0 is always the header; a non-empty list puts fines at positions 1 to n and
 * the footer last, while an empty list puts the placeholder at position 1. Almost every decision
 * reads the FinesAdapterListener passed in: counts, sums, banner state, selected car id and road
 * mode. Callers should therefore update that listener before calling updateFines, setMode or the
 * notify methods. The adapter itself keeps only the fine list, a road error string, an integer
 * mode and the last bound header and placeholder holders, which later timers and refresh calls
 * reuse.
 */
package org.fenromex.data.adapters

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AnimationUtils
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView

import java.util.Locale

import common.Analytics
import app.core.ImageUtils as AppUtils
import app.core.CrashReporter2 as CrashReporter
import common.DateHelper
import app.core.SharingDataStore as FBannerProvider
import app.core.FinesMetadataProvider as FineParamsProvider
import app.core.FinesHelper
import app.core.GisIdChecker
import common.KoapDescriptions
import common.ProblemAnimation as LottieUtils
import app.core.MaskedTextWatcher
import common.ScreenRouter as PaymentNavigator
import app.core.PreferencesProvider as PrefsUtils
import app.core.ResourceUtils
import app.core.StringUtils
import app.core.StringUtils as TextHelper
import app.core.ResourceUtils as ThemeUtils
import common.ViewUtils

import org.joda.time.DateTime
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.activity.fines.ActivityFineByOrder
import org.fenromex.ui.activity.fines.ActivityHistory
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity
import org.fenromex.ui.dialogs.InnDocumentDialog as BottomDialogAddInn
import org.fenromex.ui.dialogs.BottomDialogAddLegalEntity
import org.fenromex.ui.fragments.FragmentFinesAbstract
import org.fenromex.ui.fragments.MyFinesDriverListFragment
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.RphApi

/**
 * The activity starts screens and supplies theme colors, the listener supplies list state, and the
 * fragment renders shared banners and switches toolbars. isSelfSearch is only passed on to the
 * details screen. isLegalEntity stops header show/hide changes and header collapsing, hides the
 * reload button, adds the road error card to the header and is passed to dialogs and the details
 * screen.
 */
class FinesItemAdapter(
    val activity: AnimationActivity,
    val tabClicker: FinesAdapterListener,
    val fragmentFinesAbstract: FragmentFinesAbstract,
    private val isSelfSearch: Boolean,
    private val isLegalEntity: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Application context taken from the activity; used for strings, preferences and helpers,
     * while activity itself is used to start screens and for night-mode checks.
     */
    val context: Context = activity.applicationContext
    /**
     * Created on first access; the banner close handlers write their dismissal flags and close
     * time here.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        PrefsUtils.getPreferences(context)
    }

    /**
     * The adapter's own copy of the fines: updateFines replaces its contents, so later changes to
     * the caller's list are not seen. Element i is shown at adapter position i + 1 because the
     * header takes position 0.
     */
    private val finesList: ArrayList<MyFineInfo> = ArrayList()
    private var emptyRoadFinesText: String = ""
    /**
     * Any non-empty value marks the road sum as failed in isRoadSumValid; the placeholder's reload
     * button clears it before asking the listener to refresh.
     */
    private var roadMistake: String = ""
    /**
     * Two values have meaning here: 1 is what isInitialState checks, enabling header fade in and
     * out and the combined empty title; 2 replaces the road sum with a progress view and, outside
     * road mode, the empty layout with the loading layout. Any other value behaves as neither.
     */
    private var mode: Int = 0
    /**
     * Last placeholder holder bound; stays null until an empty list has been shown once, and
     * refreshEmptyText and scheduleEmptyHolderRefresh do nothing until then.
     */
    private var emptyHolder: EmptyBannerHolder? = null
    /**
     * Overwritten on every header bind.
     */
    private var headerHolder: HeaderHolder? = null

    private val finesHelper: FinesHelper by lazy {
        FinesHelper.getInstance(context)
    }
    /**
     * Whether the header shows the road-sum card; set by updateFines and also decides whether the
     * fines card gets its stroke in road mode.
     */
    private var showCards = true
    /**
     * Set when the typed OSAGO date fails validation, so the next keystroke restores the normal
     * hint text and color.
     */
    private var osagoDateError = false

    /**
     * Replaces the whole list and rebinds every position with notifyDataSetChanged, so header,
     * rows and footer or placeholder all rebind together. showCardsInHeader is stored before the
     * notify so the header bind reads the new value; the fade animation plays on the whole
     * RecyclerView.
     */
    fun updateFines(
        recyclerView: RecyclerView, newFinesList: ArrayList<MyFineInfo>, showCardsInHeader : Boolean)
    {
        finesList.clear()
        finesList.addAll(newFinesList)
        showCards = showCardsInHeader
        recyclerView.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.alpha_animation_enter_slow
            )
        )
        notifyDataSetChanged()
    }


    /**
     * True exactly when finesList is empty, because getItemCount returns 2 only in that case; a
     * single fine already gives 3.
     */
    private fun isEmpty(): Boolean {
        return itemCount == 2
    }

    /**
     * Example: three fines give 5 items, header at 0, fines at 1 to 3 and footer at 4. An empty
     * list gives the header at 0 and the placeholder at 1, with no footer.
     */
    override fun getItemCount(): Int {
        return if (finesList.size == 0) {
            2 // пустой список, header и заглушка
        } else {
            finesList.size + 2  // список и header и footer
        }
    }

    /**
     * View types: 2 header, 1 placeholder, 3 footer, 0 fine row, matched by onCreateViewHolder.
     * With three fines, positions 0 to 4 map to 2, 0, 0, 0, 3.
     */
    override fun getItemViewType(position: Int): Int {
        if (isEmpty()) {
            if (position == 0) {
                return 2
            } else if (position == 1) {
                return 1
            }
        } else if (position == 0) {
            return 2
        } else if (position == itemCount - 1) {
            return 3
        }
        return 0
    }

    /**
     * Empty by the listener's counts of road fines and fines together, not by finesList, so it can
     * disagree with isEmpty.
     */
    private fun isEmptyList(): Boolean {
        return tabClicker.getRoadFinesCount() == 0 && tabClicker.getFinesCount() == 0
    }

    /**
     * Hides the header once both counts are zero: at once when the listener asks for a hidden
     * header, otherwise after a 500 ms fade. In both paths the fragment switches to its card
     * toolbar only after the header is GONE. The placeholder title is refreshed first because its
     * wording depends on the same counts.
     */
    private fun onRefreshHeader(headerHolder: HeaderHolder) {
        refreshEmptyText()
        if (tabClicker.shouldHideHeader()) {
            headerHolder.rootView.visibility = View.GONE
            fragmentFinesAbstract.applyCardToolbar()
        } else {
            ViewUtils.fadeOut(
                headerHolder.rootView,
                500,
                {
                    headerHolder.rootView.visibility = View.GONE
                    fragmentFinesAbstract.applyCardToolbar()
                },
                false
            )
        }
    }

    fun refreshEmptyText() {
        // No-op until a placeholder has been bound; otherwise rewrites the title of the last bound
        // one.
        emptyHolder?.let { bindEmptyText(it) }
    }

    /**
     * Picks one of three titles: the combined text when shouldShowEmptyRoadFines holds (not a
     * legal entity, both counts zero, mode 1); otherwise fines_list_empty_fines in road mode and
     * fines_list_empty_pay_roads outside it.
     */
    private fun bindEmptyText(b: EmptyBannerHolder) {
        if (shouldShowEmptyRoadFines()) {
            b.titleView.text = context.getString(R.string.fines_list_empty_fines_and_roads)
        } else {
            b.titleView.text = context.getString(
                if (tabClicker.isRoadsMode()) {
                    R.string.fines_list_empty_fines
                } else {
                    R.string.fines_list_empty_pay_roads
                }
            )
        }
    }

    /**
     * Makes the header follow the listener's counts, but only for non-legal-entity lists in mode 1
     * whose header the listener has not locked. A visible header with both counts at zero is faded
     * out through post, so the change runs after the current bind. A GONE header comes back with a
     * 500 ms fade-in and the primary toolbar as soon as either count is above zero. An INVISIBLE
     * header is left alone.
     */
    private fun updateHeaderStatus(holder: HeaderHolder) {
        if (isLegalEntity || tabClicker.isHeaderLocked() || !isInitialState()) return

        val rootView = holder.rootView
        if (rootView.visibility == View.VISIBLE) {
            if (isEmptyList()) {
                rootView.post { onRefreshHeader(holder) }
            }
        } else if (rootView.visibility == View.GONE &&
            (tabClicker.getRoadFinesCount() > 0 || tabClicker.getFinesCount() > 0)
        ) {
            rootView.visibility = View.VISIBLE
            ViewUtils.fadeIn(rootView, 500)
            fragmentFinesAbstract.applyPrimaryToolbar()
        }
    }

    // true, если по дорогам нет ошибки загрузки
    private fun isRoadSumValid(): Boolean {
        // Either an error string from setRoadMistake or the listener's road mistake document being
        // among its docs marks the sum invalid. A null mistake document is never in the docs list,
        // so on its own it passes the check.
        return TextHelper.isEmpty(roadMistake) &&
                !tabClicker.getDocs().contains(tabClicker.getRoadMistakeDoc())
    }

    private fun isInitialState(): Boolean {
        return mode == 1
    }

    private fun shouldShowEmptyRoadFines(): Boolean {
        return !isLegalEntity && isEmptyList() && isInitialState()
    }

    /**
     * Only plays the fade-in animation and leaves visibility untouched, so callers make the view
     * VISIBLE first.
     */
    private fun fadeInView(view: View) {
        view.startAnimation(
            AnimationUtils.loadAnimation(context, R.anim.alpha_animation_enter)
        )
    }

    /**
     * Fades over 300 ms and sets GONE in the completion callback, so the space collapses only
     * after the fade.
     */
    private fun fadeOutView(view: View) {
        ViewUtils.fadeOut(
            view,
            300,
            { view.visibility = View.GONE }
        )
    }

    /**
     * Hides both header banner slots; the road error card is handled on its own at the end of the
     * header bind.
     */
    private fun hideBanners(holder: HeaderHolder) {
        holder.overdueCard.visibility = View.GONE
        holder.bannerCard.visibility = View.GONE
    }

    /**
     * Registers a one-shot global layout listener: on the first layout pass it removes itself and
     * requests another layout of the placeholder root, so the placeholder is measured once more
     * after that pass. A null holder does nothing.
     */
    private fun attachHolderLayoutListener(holder: EmptyBannerHolder?) {
        if (holder != null) {
            holder.rootView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        holder.rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        holder.rootView.requestLayout()
                    }
                }
            )
        }
    }

    /**
     * Shows the road error card listing the full car number of every listener doc and returns
     * whether it was shown. The card is hidden and false returned when the joined numbers are
     * empty, as with no docs or docs whose numbers are all empty. The placeholder bind skips all
     * its other banners when this returns true.
     */
    private fun bindRoadMistakeBanner(bannerCard: View, descView: TextView): Boolean {
        val (docs, carNumbers) = getRoadMistakeInfo()
        if (TextHelper.isEmpty(carNumbers)) {
            bannerCard.visibility = View.GONE
            return false
        }
        bannerCard.visibility = View.VISIBLE
        // Wording follows the doc count, not the number of non-empty plates: exactly one doc uses
        // the singular string, any other count the plural one, with the joined numbers as the
        // format argument.
        descView.text = context.getString(
            if (docs.size == 1) R.string.RoadFinesBannerDescFinishErrorCar
            else R.string.RoadFinesBannerDescFinishErrorCars,
            carNumbers
        )
        return true
    }

    /**
     * Joins the numbers with ", " and no trailing separator: docs X1 and X2 give "X1, X2", a
     * single doc gives its number alone. The same docs list is returned so the caller can count
     * it.
     */
    private fun getRoadMistakeInfo(): Pair<List<DocInfoFines>, String> {
        val docs = tabClicker.getDocs()
        var carNumbers = ""
        for (i in docs.indices) {
            carNumbers += docs[i].getFullCarNumber()
            if (i < docs.size - 1) carNumbers += ", "
        }
        return docs to carNumbers
    }

    /**
     * -1 is the no-selection value that the INN banner in the header and the delayed legal-entity
     * dialog in the placeholder check, so clearing it stops those from showing on later binds.
     */
    private fun clearPendingSelection() {
        tabClicker.setSelectedCarId(-1)
    }

    /**
     * Dismisses the OSAGO prompt for one car by its index in MyFinesUserData, reports which screen
     * closed it through sourceLabel, and also stores the global banner_add_osago_forbid flag, so
     * one close changes both the per-car and the general setting.
     */
    private fun setSkipOsago(index: Int, sourceLabel: String) {
        MyFinesUserData.setCarOsagoShow(context, false, index)
        Analytics.osagoBannerClose(sourceLabel)
        sharedPreferences.edit().putBoolean("banner_add_osago_forbid", true).apply()
    }

    private fun showOsagoKeyboard(holder: RecyclerView.ViewHolder) {
        // Precondition: holder must be an EmptyBannerHolder, otherwise the cast throws
        // ClassCastException.
        val field = (holder as EmptyBannerHolder).etDateOsago
        ViewUtils.showKeyboard(context, field)
    }

    private fun showAddLegalEntityDialog(isRequestFailed: Boolean) {
        // Any exception from showing the dialog is printed and swallowed, leaving the list as it
        // was; isRequestFailed was computed by the caller at bind time.
        try {
            BottomDialogAddLegalEntity.show(fragmentFinesAbstract, isRequestFailed,
                tabClicker.getSelectedCarId(), isLegalEntity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openFineByOrder() {
        ActivityFineByOrder.start(activity, 3, true)
    }

    private fun openHistory() {
        ActivityHistory.start(activity, "Список штрафов")
    }

    /**
     * Resolves a car index for the listener's fine document: its stored index, or, when that is
     * -1, a lookup by document number in MyFinesUserData, which may itself give -1. No document
     * also gives -1, which both OSAGO prompts treat as nothing to show.
     */
    private fun getFindFineIndex(): Int {
        val fine = tabClicker.getFineDoc() ?: return -1
        val savedIndex = fine.getIndex()
        return if (savedIndex == -1) {
            MyFinesUserData.findCarIndex(context, fine.getNumber())
        } else {
            savedIndex
        }
    }

    /**
     * Reveals the OSAGO area with a fade-in and opens the keyboard on the date field 300 ms later;
     * with the 1000 ms delay set in the bind, the keyboard appears about 1.3 s after binding.
     */
    private fun showOsagoBannerDelayed(holder: RecyclerView.ViewHolder) {
        val h = holder as EmptyBannerHolder
        h.layoutOsagoBanner.visibility = View.VISIBLE
        h.osagoBannerCard.visibility = View.VISIBLE
        fadeInView(h.layoutOsagoBanner)
        h.osagoBannerCard.postDelayed({ showOsagoKeyboard(holder) }, 300)
    }

    /**
     * Makes the placeholder banner card visible and lets the fragment fill it through
     * showStsBanner, passing a trailing true that the header's call leaves out.
     */
    private fun showCardBannerDelayed(holder: RecyclerView.ViewHolder) {
        val h = holder as EmptyBannerHolder
        h.cvBanner.visibility = View.VISIBLE
        fadeInView(h.cvBanner)
        fragmentFinesAbstract.showStsBanner(
            h.ivCloseBtn,
            h.cvBanner,
            h.tvBannerBtn,
            h.tvDescBanner,
            true
        )
    }

    /**
     * Same reveal as showCardBannerDelayed, but the fragment fills the card through showVuBanner.
     */
    private fun showBannerDelayed(holder: RecyclerView.ViewHolder) {
        val h = holder as EmptyBannerHolder
        h.cvBanner.visibility = View.VISIBLE
        fadeInView(h.cvBanner)
        fragmentFinesAbstract.showVuBanner(
            h.ivCloseBtn,
            h.cvBanner,
            h.tvBannerBtn,
            h.tvDescBanner,
            true
        )
    }

    fun setEmptyRoadFinesText(emptyRoadFinesText: String) {
        this.emptyRoadFinesText = emptyRoadFinesText
    }

    fun setRoadMistake(roadMistake: String) {
        this.roadMistake = roadMistake
    }

    /**
     * Stores the mode without notifying; the new value shows only on the next bind, unlike
     * switchToLoadedMode.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }

    fun getMode(): Int = mode

    /**
     * Sets mode 2 and rebinds only position 0, so the header swaps the road sum for its progress
     * view while the placeholder keeps its layout until it is rebound.
     */
    fun switchToLoadedMode() {
        mode = 2
        notifyItemChanged(0)
    }

    /**
     * Does nothing if no placeholder has been bound. The 1100 ms delay is 100 ms past the 1000 ms
     * reveals posted in the placeholder bind, so the extra layout pass comes after the banner is
     * shown.
     */
    fun scheduleEmptyHolderRefresh() {
        emptyHolder?.emptyLayout?.postDelayed(
            { refreshEmptyHolderLayout() },
            1100
        )
    }

    private fun refreshEmptyHolderLayout() {
        attachHolderLayoutListener(emptyHolder)
    }

    /**
     * Opening a fine that still shows its new-fine icon marks its gisId as seen and rebinds that
     * row, which hides the icon. The fragment must implement FineParamsProvider or the cast
     * throws; the trailing -1, false, false are passed to the details screen as given.
     */
    private fun openFineDetails(fine: MyFineInfo, holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as FineItemHolder
        if (h.newFineIcon.visibility == View.VISIBLE) {
            GisIdChecker.getInstance(context).markSeen(fine.gisId)
            notifyItemChanged(position)
        }
        val params = (fragmentFinesAbstract as FineParamsProvider).getMetadata()
        MyFinesDetailsActivity.start(
            activity,
            fine,
            params,
            isSelfSearch,
            isLegalEntity,
            -1,
            false,
            false
        )
    }

    /**
     * Inflates with the parent and attachToRoot false, so each root gets layout params from the
     * parent; HeaderHolder reads their height when it is built. Only the placeholder gets insets
     * applied to its main layout, and any view type other than 1, 2 or 3 falls through to a fine
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == 1) {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.layout_empty_fines, parent, false
            )
            holder = EmptyBannerHolder(v)
            AppUtils.applyInsets(v.findViewById(R.id.layoutEmptyMain))
        } else if (viewType == 2) {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.item_fine_header, parent, false)
            holder = HeaderHolder(v)
        } else if (viewType == 3) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_fine_footer, parent, false)
            holder = FooterHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_fine, parent, false)
            holder = FineItemHolder(v)
        }
        return holder
    }

    /**
     * Dispatches on holder class rather than view type. The header bind always runs in full, the
     * placeholder bind may post delayed reveals and start background work, and fine rows read
     * finesList at position - 1. Any other holder class throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            headerHolder = holder
            if (!isEmpty()) {
                // Restores the height read at creation, because the empty-list branch below may
                // have set 0 on this same recycled holder.
                holder.rootView.layoutParams.height = holder.initialHeight
                // Header banner by listener state: 1 overdue-debts card, 2 and 3 banners rendered
                // by the fragment, 4 INN prompt for the selected car, 5 OSAGO date prompt. Any
                // other value leaves both banner slots as the previous bind left them.
                when (tabClicker.getBannerState()) {
                    1 -> {
                        holder.overdueCard.visibility = View.VISIBLE
                        holder.bannerCard.visibility = View.GONE
                        holder.overdueClose.setOnClickListener {
                            // Records the close time in milliseconds under
                            // banner_big_debts_close_time, then clears the selected car and fades
                            // the card out.
                            sharedPreferences.edit().putLong(
                                "banner_big_debts_close_time",
                                System.currentTimeMillis()
                            ).apply()
                            clearPendingSelection()
                            fadeOutView(holder.overdueCard)
                        }
                        holder.overdueButton.setOnClickListener {
                            Analytics.bigDebtsBannerClick()
                            PaymentNavigator.openBigDebts(activity, (fragmentFinesAbstract as FineParamsProvider).getMetadata())
                        }
                    }
                    2 -> {
                        holder.bannerCard.visibility = View.VISIBLE
                        fragmentFinesAbstract.showStsBanner(
                            holder.bannerClose,
                            holder.bannerCard,
                            holder.bannerButton,
                            holder.bannerDescView
                        )
                    }
                    3 -> {
                        holder.bannerCard.visibility = View.VISIBLE
                        fragmentFinesAbstract.showVuBanner(
                            holder.bannerClose,
                            holder.bannerCard,
                            holder.bannerButton,
                            holder.bannerDescView
                        )
                    }
                    4 -> {
                        // -1 means no car is selected, so there is nothing to prompt for and both
                        // slots are hidden.
                        if (tabClicker.getSelectedCarId() == -1) {
                            hideBanners(holder)
                        } else {
                            holder.showBanner(R.string.fines_list_banner_inn_title,
                                R.string.fines_list_banner_inn_btn)
                            // isRequestFailed is true only for the id -2. The value is captured
                            // once per bind, so the close handler acts on the bind-time result
                            // even if the selection changes before the click.
                            val isRequestFailed = isRequestFailed(tabClicker.getSelectedCarId())
                            holder.bannerClose.setOnClickListener {
                                sharedPreferences.edit().putBoolean("banner_add_le_forbid", true).apply()
                                Analytics.innBannerClose()
                                // A failed request turns off show_block_inn_many_cars; otherwise
                                // the legal-entity prompt is hidden only for the selected car.
                                // Both paths also set banner_add_le_forbid first.
                                if (isRequestFailed) {
                                    PrefsUtils.getPreferences(context)
                                        .edit()
                                        .putBoolean("show_block_inn_many_cars", false)
                                        .apply()
                                } else {
                                    MyFinesUserData.hideLegalEntity(context, tabClicker.getSelectedCarId())
                                }
                                clearPendingSelection()
                                fadeOutView(holder.bannerCard)
                            }
                            holder.bannerButton.setOnClickListener {
                                Analytics.innBannerClick()
                                // Re-reads the selection at click time: once it has been cleared
                                // to -1, the INN dialog opens even if the bind-time value said the
                                // request failed.
                                if (isRequestFailed && tabClicker.getSelectedCarId() != -1) {
                                    BrowserActivity.openInnHelp(activity)
                                } else {
                                    BottomDialogAddInn.show(fragmentFinesAbstract, true, tabClicker.getSelectedCarId(),
                                        isLegalEntity)
                                }
                            }
                        }
                    }
                    5 -> {
                        // Shown only when a car index resolves for the listener's fine document;
                        // -1 hides both banner slots.
                        val index = getFindFineIndex()
                        if (index == -1) {
                            hideBanners(holder)
                        } else {
                            holder.showBanner(R.string.fines_list_banner_osago_title,
                                R.string.fines_list_banner_osago_btn)
                            holder.bannerClose.setOnClickListener {
                                clearPendingSelection()
                                fadeOutView(holder.bannerCard)
                                setSkipOsago(index, "Дата Осаго в списке штрафов")
                            }
                            holder.bannerButton.setOnClickListener {
                                Analytics.osagoDateClick("Дата Осаго в списке штрафов")
                                tabClicker.showOsagoDateDialog(fragmentFinesAbstract, index,
                                    "Дата Осаго в списке штрафов",
                                    isLegalEntity)
                            }
                            // The show event is reported once: the listener's flag is cleared
                            // right after, so later rebinds stay silent until something sets it
                            // again.
                            if (tabClicker.isNeedsOsagoPrompt()) {
                                Analytics.osagoBannerShow("Дата Осаго в списке штрафов")
                                tabClicker.setNeedsOsagoPrompt(false)
                            }
                        }
                    }
                }
            } else {
                // Empty list: the header shows no banners. For non-legal-entity lists it is also
                // collapsed to zero height and hidden, with the card toolbar applied, when hosted
                // in MyFinesDriverListFragment or when the listener asks for a hidden header.
                hideBanners(holder)
                if (!isLegalEntity && (fragmentFinesAbstract is MyFinesDriverListFragment ||
                            tabClicker.shouldHideHeader())
                ) {
                    holder.rootView.layoutParams.height = 0
                    fragmentFinesAbstract.applyCardToolbar()
                    holder.rootView.visibility = View.GONE
                }
            }
            // The two theme colors named blueColor and whiteColor swap between the summary cards
            // with road mode: the card that gets the 2dp stroke shows blueColor text and the other
            // whiteColor. In road mode that is the fines card, and only when showCards is true;
            // outside road mode it is the roads card.
            val blueColor = ThemeUtils.getColor(activity, R.color.my_primary_text_default_material_light)
            val whiteColor = ThemeUtils.getColor(activity, R.color.nav_arrow_color)
            if (tabClicker.isRoadsMode()) {
                if (showCards) {
                    holder.finesCard.strokeWidth = ThemeUtils.getDimension(context, R.dimen.Common_Padding_2dp)
                } else {
                    holder.finesCard.strokeWidth = 0
                }
                holder.roadsCard.strokeWidth = 0
                holder.finesSumView.setTextColor(blueColor)
                holder.finesTitleView.setTextColor(blueColor)
                holder.roadSumView.setTextColor(whiteColor)
                holder.roadTitleView.setTextColor(whiteColor)
            } else {
                holder.roadsCard.strokeWidth = ThemeUtils.getDimension(context, R.dimen.Common_Padding_2dp)
                holder.finesCard.strokeWidth = 0
                holder.finesSumView.setTextColor(whiteColor)
                holder.finesTitleView.setTextColor(whiteColor)
                holder.roadSumView.setTextColor(blueColor)
                holder.roadTitleView.setTextColor(blueColor)
            }
            // Tapping the fines card sends true to setAmountVisible; the roads card, when shown,
            // sends false.
            holder.finesCard.setOnClickListener {
                tabClicker.setAmountVisible(true)
            }
            // The fines total passes through StringUtils.formatSum into the currency string and
            // shows whatever showCards is.
            holder.finesSumView.text =
                context.getString(R.string.my_fines_currency_format, StringUtils.formatSum(tabClicker.getFinesSum()))
            if (showCards) {
                holder.roadsCard.visibility = View.VISIBLE
                holder.roadsCard.setOnClickListener { tabClicker.setAmountVisible(false) }
                // In mode 2 the road progress view takes the place of the road sum.
                if (mode == 2) {
                    holder.roadSumView.visibility = View.GONE
                    holder.roadProgress.visibility = View.VISIBLE
                } else {
                    holder.roadSumView.visibility = View.VISIBLE
                    holder.roadProgress.visibility = View.GONE
                }
                // An invalid road sum shows the generic CommonMistake string in place of a number.
                if (isRoadSumValid()) {
                    holder.roadSumView.text = context
                        .getString(R.string.my_fines_currency_format, StringUtils.formatSum(tabClicker.getRoadsSum()))
                } else {
                    holder.roadSumView.text = context.getString(R.string.CommonMistake)
                }
            } else {
                holder.roadsCard.visibility = View.GONE
            }
            // The unpaid count is this adapter's list size, hidden when the list is empty.
            if (isEmpty()) {
                holder.unpaidCountView.visibility = View.GONE
            } else {
                holder.unpaidCountView.visibility = View.VISIBLE
                holder.unpaidCountView.text =
                    context.getString(R.string.fines_list_unpaid, finesList.size)
            }
            // Runs after the card contents are set, so a header faded back in already shows the
            // current sums.
            updateHeaderStatus(holder)
            // The road error card shows in the header only for legal entities with a non-empty
            // list, outside road mode and with no road mistake document from the listener; every
            // other case hides it.
            if (isLegalEntity && tabClicker.getRoadMistakeDoc() == null &&
                !tabClicker.isRoadsMode() && !isEmpty()
            ) {
                bindRoadMistakeBanner(holder.roadMistakeCard, holder.roadMistakeView)
            } else {
                holder.roadMistakeCard.visibility = View.GONE
            }
        } else if (holder is FineItemHolder) {
            // Position 0 is the header, so position 1 shows finesList[0] and position n shows
            // finesList[n - 1].
            val fine = finesList[position - 1]
            holder.bindFineDescription(activity, fine)
            holder.bindFineDate(activity, fine)
            holder.bindFineAmount(activity, fine)
            holder.bindFineStatus(activity, fine)
            // The new-fine badge follows the seen set in GisIdChecker, which openFineDetails adds
            // to.
            holder.newFineIcon.visibility =
                if (GisIdChecker.getInstance(context).isSeen(fine.gisId)) View.GONE else View.VISIBLE
            holder.fineCard.setOnClickListener {
                openFineDetails(fine, holder, position)
            }
        } else if (holder is FooterHolder) {
            holder.getOrderButton().setOnClickListener { openFineByOrder() }
            holder.getPayedButton().setOnClickListener { openHistory() }
        } else if (holder is EmptyBannerHolder) {
            // Kept for refreshEmptyText and scheduleEmptyHolderRefresh; each bind also adds one
            // more one-shot re-layout.
            emptyHolder = holder
            attachHolderLayoutListener(holder)
            // The error view takes over when the road sum is invalid outside road mode; loading,
            // empty and road error layouts are hidden.
            if (!isRoadSumValid() && !tabClicker.isRoadsMode()) {
                holder.loadingLayout.visibility = View.GONE
                holder.emptyLayout.visibility = View.GONE
                holder.errorLayout.visibility = View.VISIBLE
                LottieUtils.setDefaultAnimation(holder.ivProblem)
                // Legal entities get no reload button. For others, reload clears the stored error,
                // rebinds position 1, which is the placeholder's position, so it leaves the error
                // view, and asks the listener to load again.
                if (isLegalEntity) {
                    holder.reloadButton.visibility = View.GONE
                } else {
                    holder.reloadButton.visibility = View.VISIBLE
                    holder.reloadButton.setOnClickListener {
                        roadMistake = ""
                        notifyItemChanged(1)
                        tabClicker.onRefresh()
                    }
                }
                holder.cvRoadMistakeEmpty.visibility = View.GONE
            } else {
                holder.errorLayout.visibility = View.GONE
                // Mode 2 outside road mode shows the loading layout; every other case shows the
                // empty layout with its title and order search button.
                if (mode == 2 && !tabClicker.isRoadsMode()) {
                    holder.loadingLayout.visibility = View.VISIBLE
                    holder.emptyLayout.visibility = View.GONE
                } else {
                    holder.loadingLayout.visibility = View.GONE
                    holder.emptyLayout.visibility = View.VISIBLE
                    holder.findByOrderButton.setOnClickListener { openFineByOrder() }
                    bindEmptyText(holder)
                }
                val handledRoadMistake: Boolean
                // Same conditions as the header's road error card except the legal-entity and
                // non-empty checks. When the card shows, no other placeholder banner is started in
                // this bind.
                if (!tabClicker.isRoadsMode() && tabClicker.getRoadMistakeDoc() == null) {
                    handledRoadMistake = bindRoadMistakeBanner(
                        holder.cvRoadMistakeEmpty, holder.tvRoadMistakeEmpty
                    )
                } else {
                    holder.cvRoadMistakeEmpty.visibility = View.GONE
                    handledRoadMistake = false
                }
                if (!handledRoadMistake) {
                    // Placeholder banner by listener state: 2 and 3 delayed fragment banners, 4
                    // delayed add-legal-entity dialog, 5 inline OSAGO date form, 6 stored ad
                    // banner; other values start nothing.
                    when (tabClicker.getBannerState()) {
                        2 -> {
                            // Only while the card is not yet VISIBLE: the reveal is posted for
                            // 1000 ms later and a re-layout for 1100 ms, so the layout pass
                            // follows the reveal.
                            if (holder.cvBanner.visibility != View.VISIBLE) {
                                holder.cvBanner
                                    .postDelayed({ showCardBannerDelayed(holder) }, 1000)
                                scheduleEmptyHolderRefresh()
                            }
                        }
                        3 -> {
                            if (holder.cvBanner.visibility != View.VISIBLE) {
                                holder.cvBanner
                                    .postDelayed({ showBannerDelayed(holder) }, 1000)
                                scheduleEmptyHolderRefresh()
                            }
                        }
                        4 -> {
                            // The dialog opens 1000 ms after the bind while the selection is
                            // cleared at once, so a rebind in between does not queue a second
                            // dialog; isRequestFailed is read before the clear.
                            if (tabClicker.getSelectedCarId() != -1) {
                                val isRequestFailed = isRequestFailed(tabClicker.getSelectedCarId())
                                holder.emptyLayout.postDelayed(
                                    { showAddLegalEntityDialog(isRequestFailed) }, 1000
                                )
                                tabClicker.setSelectedCarId(-1)
                            }
                        }
                        5 -> {
                            val index = getFindFineIndex()
                            // An index of -1 hides the whole OSAGO area. An area that is already
                            // VISIBLE is left untouched, so the watcher and listeners below are
                            // attached only while it is hidden.
                            if (index == -1) {
                                holder.layoutOsagoBanner.visibility = View.GONE
                            } else if (holder.layoutOsagoBanner.visibility != View.VISIBLE) {
                                // Reported once per pending flag, the placeholder's counterpart to
                                // the header's prompt flag.
                                if (tabClicker.isEmptyOsagoPending()) {
                                    Analytics.osagoBannerShow("Дата Осаго в пустых штрафах")
                                    tabClicker.setEmptyOsagoPending(false)
                                }
                                holder.layoutOsagoBanner.postDelayed(
                                    { showOsagoBannerDelayed(holder) }, 1000
                                )
                                scheduleEmptyHolderRefresh()
                                // Returns to the form state in case this holder last showed the
                                // success view.
                                holder.osagoSuccessView.visibility = View.GONE
                                // Mask of two, two and four character groups separated by dots;
                                // the callback ignores the entered values and only clears a
                                // previous error hint.
                                val dateWatcher = MaskedTextWatcher(
                                    "[__].[__].[____]",
                                    holder.etDateOsago,
                                    object : MaskedTextWatcher.ValueListener {
                                        override fun onTextChanged(fullyEntered: Boolean, extractedValue: String, formattedValue: String) {
                                            if (osagoDateError) {
                                                osagoDateError = false
                                                holder.osagoHintView.setText(R.string.BannerOsagoDesc)
                                                holder.osagoHintView.setTextColor(
                                                    ThemeUtils.getColor(
                                                        context,
                                                        R.color.my_secondary_text_default_material_light
                                                    )
                                                )
                                            }
                                        }
                                    })
                                holder.etDateOsago.addTextChangedListener(dateWatcher)
                                holder.osagoBannerClose.setOnClickListener {
                                    setSkipOsago(index, "Дата Осаго в пустых штрафах")
                                    clearPendingSelection()
                                    fragmentFinesAbstract.hideBanner(holder.layoutOsagoBanner, false)
                                }
                                holder.addOsagoDateButton.setOnClickListener {
                                    Analytics.osagoDateClick("Дата Осаго в пустых штрафах")
                                    // Validated with DateHelper.isValidDate, passing 2000 as
                                    // given. A valid date is stored for the car at index at once,
                                    // the form is swapped for the success view and the firework
                                    // plays; the banner is hidden when that animation ends.
                                    val dateText = holder.etDateOsago.text.toString().trim()
                                    if (DateHelper.isValidDate(dateText, 2000)) {
                                        MyFinesUserData.updateCarOsagoDate(context, dateText, index)
                                        holder.osagoBannerCard.visibility = View.GONE
                                        holder.osagoSuccessView.visibility = View.VISIBLE
                                        holder.fireworkAnimation.setAnimation("firework.lottie")
                                        holder.fireworkAnimation.playAnimation()
                                        holder.fireworkAnimation.addAnimatorListener(object : AnimatorListenerAdapter() {
                                            override fun onAnimationEnd(animation: Animator) {
                                                fragmentFinesAbstract.hideBanner(holder.layoutOsagoBanner, false)
                                            }
                                        })
                                        // Network work runs on a new thread, off the main thread.
                                        // The short id is read from storage and, when empty,
                                        // requested and saved; an id still empty sends error -23
                                        // instead of the date. Only a usable id marks the fine
                                        // submitted and clears the selection before the date is
                                        // sent with the fine document's number, which may be null.
                                        // Any throwable sends error -10.
                                        Thread {
                                            try {
                                                var shortId = AppUtils.getShortId(context)
                                                if (shortId == "") {
                                                    shortId = RphApi.requestShortId(context)
                                                    FinesApiRetrofit.saveShortDeviceId(context, shortId, true)
                                                }
                                                if (TextHelper.isEmpty(shortId)) {
                                                    FinesHelper.sendOsagoError(context, -23, "Пустой ShortID", "Дата Осаго в пустых штрафах")
                                                } else {
                                                    tabClicker.setFineSubmitted(true)
                                                    tabClicker.setSelectedCarId(-1)
                                                    val docNumber = tabClicker.getFineDoc()?.getNumber()
                                                    FinesHelper.sendOsagoDate(context, index, docNumber, dateText, shortId,
                                                        "Дата Осаго в пустых штрафах")
                                                }
                                            } catch (e: Throwable) {
                                                FinesHelper.sendOsagoError(context, -10, "", "Дата Осаго в пустых штрафах")
                                            }
                                        }.start()
                                    } else {
                                        // Invalid input shows the fail hint in the error color and
                                        // sets osagoDateError, so the watcher restores the normal
                                        // hint on the next edit.
                                        holder.osagoHintView.setText(R.string.BannerOsagoFail)
                                        holder.osagoHintView.setTextColor(
                                            ThemeUtils.getColor(context, R.color.errorColor)
                                        )
                                        osagoDateError = true
                                    }
                                }
                            }
                        }
                        6 -> {
                            // Unlike states 2 and 3 there is no visibility check: the ad banner is
                            // loaded again on every bind, with a re-layout 1100 ms later.
                            holder.loadFineBanner()
                            scheduleEmptyHolderRefresh()
                        }
                    }
                }
            }
        } else {
            throw RuntimeException("Не существующий холдер штрафа")
        }
    }

    /**
     * Supplies all list-wide state the adapter reads and receives its click callbacks. The
     * selected car id uses -1 for none and -2 for what isRequestFailed treats as a failed request.
     * Banner state values 1 to 6 mean different things in the header and in the empty placeholder,
     * as the two binds show.
     */
    interface FinesAdapterListener {
        fun updateTabs()
        fun getRoadFinesCount(): Int
        fun getBannerState(): Int
        fun setEmptyOsagoPending(pending: Boolean)
        fun getSelectedCarId(): Int
        fun setAmountVisible(visible: Boolean)
        fun isNeedsOsagoPrompt(): Boolean
        fun setFineSubmitted(added: Boolean)
        fun isEmptyOsagoPending(): Boolean
        fun getRoadsSum(): Double
        fun getFineDoc(): DocInfoFines?
        fun getFinesCount(): Int
        fun getFinesSum(): Double
        fun setSelectedCarId(carId: Int)
        /**
         * True hides the header without a fade and collapses it on an empty list even outside
         * MyFinesDriverListFragment.
         */
        fun shouldHideHeader(): Boolean
        fun getRoadMistakeDoc(): DocInfoFines?
        fun onRefresh()
        /**
         * True stops updateHeaderStatus from changing header visibility.
         */
        fun isHeaderLocked(): Boolean
        /**
         * Swaps the summary card highlight, picks the placeholder title, and outside it enables
         * the placeholder's error, loading and road error views.
         */
        fun isRoadsMode(): Boolean
        fun showOsagoDateDialog(fragment: FragmentFinesAbstract, index: Int, sourceLabel: String, isLegalEntity: Boolean)
        fun getTabIndex(): Int
        fun getDocs(): List<DocInfoFines>
        fun setNeedsOsagoPrompt(pending: Boolean)
    }

    /**
     * Inner class because the history button and ad banner use the adapter's context, activity and
     * openHistory. Holds the placeholder's empty, loading and error layouts and every banner the
     * empty-list bind can reveal.
     */
    inner class EmptyBannerHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        val titleView: TextView = rootView.findViewById(R.id.tvEmptyTitle)
        val findByOrderButton: View = rootView.findViewById(R.id.btnFindByOrder)
        val emptyLayout: View = rootView.findViewById(R.id.layoutEmpty)
        val loadingLayout: View = rootView.findViewById(R.id.loadingLayout)
        val errorLayout: View = rootView.findViewById(R.id.error)
        val ivProblem: LottieAnimationView = rootView.findViewById(R.id.ivProblem)
        private val errorTitleView: TextView = rootView.findViewById(R.id.tvErrorTitle)
        private val errorDescView: TextView = rootView.findViewById(R.id.tvErrorDesc)
        val reloadButton: TextView = rootView.findViewById(R.id.btnReload)
        val cvBanner: View = rootView.findViewById(R.id.cvBannerEmpty)
        val tvDescBanner: TextView = rootView.findViewById(R.id.tvDescBannerEmpty)
        val ivCloseBtn: View = rootView.findViewById(R.id.ivCloseBtnEmpty)
        val tvBannerBtn: TextView = rootView.findViewById(R.id.tvBannerBtnEmpty)
        private val showPaidButton: TextView = rootView.findViewById(R.id.btnShowPaid)
        val osagoBannerCard: View = rootView.findViewById(R.id.cvBannerOsago)
        val osagoBannerClose: View = rootView.findViewById(R.id.ivCloseBtnOsago)
        val etDateOsago: EditText = rootView.findViewById(R.id.etDateOsago)
        val addOsagoDateButton: View = rootView.findViewById(R.id.btnAddOsagoDate)
        val layoutOsagoBanner: View = rootView.findViewById(R.id.layoutOsagoBanner)
        val osagoSuccessView: View = rootView.findViewById(R.id.bannerOsagoDateSuccess)
        val fireworkAnimation: LottieAnimationView = rootView.findViewById(R.id.lavFirework)
        val osagoHintView: TextView = rootView.findViewById(R.id.tvHintOsagoDate)
        val cvRoadMistakeEmpty: View = rootView.findViewById(R.id.cvRoadMistakeEmpty)
        val tvRoadMistakeEmpty: TextView = rootView.findViewById(R.id.tvRoadMistakeEmpty)
        /**
         * Filled only by loadFineBanner; until then it keeps whatever visibility the layout gives
         * it.
         */
        private val adsBannerCard: View = rootView.findViewById(R.id.cvBannerAds)

        init {
            // Wired once at creation because opening history never depends on bind state.
            showPaidButton.setOnClickListener { openHistory() }
        }

        /**
         * Fills the ad card from the banner that FBannerProvider returns; with no banner it
         * returns and leaves the card as it was. Icon, text and button are each applied only when
         * present, and any exception while filling is reported and hides the card.
         */
        fun loadFineBanner() {
            val banner = FBannerProvider(context).getBanner() ?: return
            try {
                val iconUrl = banner.icon
                // The image view is shown only for a non-blank, valid URL; otherwise it keeps its
                // layout visibility.
                if (!StringUtils.isBlank(iconUrl) && URLUtil.isValidUrl(iconUrl)) {
                    val bannerImage = adsBannerCard.findViewById<ImageView>(R.id.ivFineBanner)
                    bannerImage.visibility = View.VISIBLE
                    Glide.with(context)
                        .load(banner.icon)
                        .listener(
                            object : RequestListener<Drawable> {
                                // Both callbacks return false, so Glide still updates the image
                                // view itself on failure and on success.
                                override fun onLoadFailed(
                                    e: GlideException?,
                                    model: Any?,
                                    target: Target<Drawable>,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }

                                override fun onResourceReady(
                                    resource: Drawable,
                                    model: Any,
                                    target: Target<Drawable>?,
                                    dataSource: DataSource,
                                    isFirstResource: Boolean
                                ): Boolean {
                                    return false
                                }
                            }
                        )
                        .into(bannerImage)
                }
                val bannerText = banner.text
                if (!StringUtils.isBlank(bannerText)) {
                    val textView = adsBannerCard.findViewById<TextView>(R.id.tvFineBannerText)
                    // части текста, разделённые "|"; вторая часть выделяется
                    val textParts = bannerText!!.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // Night mode parses the text color with parseNightColor, day mode with
                    // StringUtils.parseColor.
                    if (AppUtils.isNightMode(activity)) {
                        textView.setTextColor(AppUtils.parseNightColor(banner.textColor))
                    } else {
                        textView.setTextColor(StringUtils.parseColor(banner.textColor))
                    }
                    // Example: "Pay |50%| today" splits into "Pay ", "50%", " today", joins to
                    // "Pay 50% today" and styles characters 4 to 7, the "50%". Parts after the
                    // second are shown but not styled, and trailing empty parts are dropped, so
                    // "Pay |50%|" still yields two parts. A single part, as with "Pay|", shows
                    // bannerText unchanged, bar included.
                    if (textParts.size > 1) {
                        val joined = TextUtils.join("", textParts)
                        val spannable: Spannable = SpannableString(joined)
                        val selectStart = textParts[0].length
                        val selectEnd = textParts[0].length + textParts[1].length
                        // All three spans cover the same range: selection-color background, black
                        // text and bold type.
                        spannable.setSpan(
                            BackgroundColorSpan(StringUtils.parseColor(banner.textSelectionColor)),
                            selectStart,
                            selectEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannable.setSpan(
                            ForegroundColorSpan(Color.BLACK),
                            selectStart,
                            selectEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        spannable.setSpan(
                            StyleSpan(Typeface.BOLD),
                            selectStart,
                            selectEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        textView.text = spannable
                    } else {
                        textView.text = bannerText
                    }
                }
                val button = banner.button
                // The card is made visible only when the banner has a button object; a banner with
                // only icon or text leaves the card's visibility as it was.
                if (button != null) {
                    val action = button.action
                    // With a blank action the button stays hidden, yet the card is still shown.
                    if (!StringUtils.isBlank(action)) {
                        val actionButton = adsBannerCard.findViewById<MaterialButton>(R.id.btnFineBannerAction)
                        actionButton.visibility = View.VISIBLE
                        val buttonText = button.text
                        if (!StringUtils.isBlank(buttonText)) {
                            actionButton.text = buttonText
                        }
                        actionButton.setTextColor(StringUtils.parseTextColor(button.textColor))
                        val bgColors = button.backgroundColors
                        // One color tints the button. Two or more draw a left-to-right gradient of
                        // the first two, with the Common_Padding_10dp corner radius, inside a
                        // ripple, after the tint is cleared so it does not recolor that drawable.
                        // A null or empty list keeps the layout's background.
                        if (bgColors != null && bgColors.isNotEmpty()) {
                            if (bgColors.size == 1) {
                                actionButton.backgroundTintList = ColorStateList.valueOf(
                                    StringUtils.resolveColor(context, bgColors[0])
                                )
                            } else {
                                actionButton.backgroundTintList = null
                                val colors = intArrayOf(
                                    StringUtils.resolveColor(context, bgColors[0]),
                                    StringUtils.resolveColor(context, bgColors[1])
                                )
                                val gradient = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
                                gradient.cornerRadius = context.resources
                                    .getDimensionPixelSize(R.dimen.Common_Padding_10dp)
                                    .toFloat()
                                actionButton.setBackgroundDrawable(
                                    AppUtils.createRipple(ResourceUtils.getColor(context, R.color.final_color_white_tr), gradient)
                                )
                            }
                        }
                        // Each load sets a new listener that opens the action in BrowserActivity.
                        actionButton.setOnClickListener {
                            BrowserActivity.openSite(activity, action)
                        }
                    }
                    adsBannerCard.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                CrashReporter.getInstance().report(e)
                adsBannerCard.visibility = View.GONE
            }
        }
    }

    /**
     * Footer row with the order search and paid-history buttons; the adapter sets their listeners
     * on every bind.
     */
    class FooterHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val orderButton: View = rootView.findViewById(R.id.btnOrder)
        private val payedButton: View = rootView.findViewById(R.id.btnPayed)

        fun getOrderButton(): View = orderButton
        fun getPayedButton(): View = payedButton
    }

    class HeaderHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * Read from the layout params at creation, before any bind can set the height to 0;
         * non-empty binds restore this value.
         */
        val initialHeight: Int = rootView.layoutParams.height
        val finesCard: MaterialCardView = rootView.findViewById(R.id.cardFines)
        val finesSumView: TextView = rootView.findViewById(R.id.tvFinesSum)
        val finesTitleView: TextView = rootView.findViewById(R.id.tvFineTitle)
        val roadsCard: MaterialCardView = rootView.findViewById(R.id.cardRoads)
        val roadProgress: View = rootView.findViewById(R.id.pbRoad)
        val roadTitleView: TextView = rootView.findViewById(R.id.tvRoadTitle)
        val roadSumView: TextView = rootView.findViewById(R.id.tvRoadSum)
        val bannerCard: View = rootView.findViewById(R.id.cvBanner)
        val bannerDescView: TextView = rootView.findViewById(R.id.tvDescBanner)
        val bannerClose: View = rootView.findViewById(R.id.ivCloseBtn)
        val bannerButton: TextView = rootView.findViewById(R.id.tvBannerBtn)
        val overdueCard: View = rootView.findViewById(R.id.cvBigOverdue)
        val overdueClose: View = rootView.findViewById(R.id.ivCloseOverdue)
        val overdueButton: View = rootView.findViewById(R.id.tvOverdueBtn)
        val unpaidCountView: TextView = rootView.findViewById(R.id.tvUnpaidFinesCount)
        val roadMistakeCard: View = rootView.findViewById(R.id.cvRoadMistake)
        val roadMistakeView: TextView = rootView.findViewById(R.id.tvRoadMistake)

        /**
         * Switches the shared slot to a text banner: hides the overdue card and sets description
         * and button text from string resource ids.
         */
        fun showBanner(description: Int, buttonText: Int) {
            overdueCard.visibility = View.GONE
            bannerCard.visibility = View.VISIBLE
            bannerDescView.setText(description)
            bannerButton.setText(buttonText)
        }
    }

    /**
     * Each bind method fills its own views from one MyFineInfo; the adapter calls all four on
     * every fine bind.
     */
    class FineItemHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val descView: TextView = rootView.findViewById(R.id.tvFineItemDesc)
        private val dateView: TextView = rootView.findViewById(R.id.tvFineDate)
        private val priceView: TextView = rootView.findViewById(R.id.tvFinePrice)
        private val priceStatusView: TextView = rootView.findViewById(R.id.tvFinePriceStatus)
        val newFineIcon: ImageView = rootView.findViewById(R.id.ivNewFine)
        val fineCard: View = rootView.findViewById(R.id.cvFines)

        /**
         * FSSP fines always get the fixed FinesDetailPristavDesc text. Otherwise formatDescription
         * yields the text: DescFinesPark and DescFinesMadi results are shown as they are, a
         * KoapDescriptions text is preferred when found, and the fine's article description is the
         * fallback. A chosen text that is empty or opens with the generic administrative-offence
         * phrase is replaced by the default PDD text.
         */
        fun bindFineDescription(context: Context, info: MyFineInfo) {
            if (info.isFssp()) {
                descView.text = context.getString(R.string.FinesDetailPristavDesc)
                descView.visibility = View.VISIBLE
                return
            }
            val title = info.getArticleTitle()
            val formatted = formatDescription(title, info.getDecreeID(), context)
            val fromKoap = KoapDescriptions.getDescription(formatted)
            if (formatted != context.getString(R.string.DescFinesPark) &&
                formatted != context.getString(R.string.DescFinesMadi)
            ) {
                var text = if (!TextHelper.isEmpty(formatted) && "null" != formatted && !TextHelper.isEmpty(fromKoap)) {
                    fromKoap
                } else {
                    info.getArticleDescription()
                }
                // Places U+FEFF, a zero-width no-break space, between the slash and the letter in
                // every "км/ч" occurrence.
                text = text.replace("км/ч", "км/\uFEFFч")
                descView.text = text
                descView.visibility = View.VISIBLE
                if (!TextHelper.isEmpty(text)) {
                    // Any non-empty text that does not start with the generic phrase, compared in
                    // lowercase, is final.
                    if (!text.lowercase(Locale.getDefault()).startsWith("штраф по административному правонарушению")) {
                        descView.text = text
                        return
                    }
                }
                // The unknown article is reported only when the fine has an article title; the
                // default text is shown either way.
                if (!TextHelper.isEmpty(info.getArticleTitle())) {
                    Analytics.unknownArticle(formatted)
                    // The document is added to the report only for decrees whose raw date is above
                    // this threshold, in the same units as getDecreeDateInit. Car and region ids
                    // are appended to the number, separated by spaces, only when both are
                    // non-empty.
                    if (1692576000L < info.getDecreeDateInit()) {
                        val docInfo = info.getDocInfo()
                        if (docInfo != null && !TextHelper.isEmpty(docInfo.getNumber())) {
                            val number = docInfo.getNumber()
                            val docNumber = if (!TextHelper.isEmpty(docInfo.getCarId()) &&
                                !TextHelper.isEmpty(docInfo.getRegionId())
                            ) {
                                number + " " + docInfo.getCarId() + " " + docInfo.getRegionId()
                            } else {
                                number
                            }
                            Analytics.unknownArticleWithNumber(formatted, docNumber)
                        }
                    }
                }
                descView.setText(R.string.my_fines_def_desc_pdd)
            } else {
                // DescFinesPark and DescFinesMadi results bypass the KoAP lookup result and the
                // unknown-article reporting.
                descView.text = formatted
                descView.visibility = View.VISIBLE
            }
        }

        /**
         * The year is left out for fines dated after DateHelper.getYearStart(), with the fine date
         * in seconds multiplied by 1000; older fines get a two-digit year. A formatting exception
         * leaves the date empty. The row then shows "date · region", for example "5 March · X",
         * either part alone, or becomes INVISIBLE, keeping its space, when both are empty.
         */
        fun bindFineDate(context: Context, info: MyFineInfo) {
            var formattedDate = ""
            if (info.isFineDateValid()) {
                try {
                    formattedDate = info.getFineDateFormat(
                        context,
                        if (info.getFineDateInit() * 1000 > DateHelper.getYearStart()) {
                            "d MMMM"
                        } else {
                            "d MMMM yy"
                        }
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    formattedDate = ""
                }
            }
            val regionName = FinesHelper.getDisplayName(context, info.getDocInfo(), true)
            var rightText = regionName
            if (TextHelper.isEmpty(regionName)) {
                if (TextHelper.isEmpty(formattedDate)) {
                    dateView.visibility = View.INVISIBLE
                    return
                }
                rightText = formattedDate
            } else if (!TextHelper.isEmpty(formattedDate)) {
                rightText = "$formattedDate · $regionName"
            }
            dateView.text = rightText
            dateView.visibility = View.VISIBLE
        }

        /**
         * The fine's amount goes into the currency format as is, without formatSum; an empty
         * amount hides the price.
         */
        fun bindFineAmount(context: Context, info: MyFineInfo) {
            if (TextHelper.isEmpty(info.getAmount())) {
                priceView.visibility = View.GONE
            } else {
                priceView.text =
                    context.getString(R.string.my_fines_currency_format, info.getAmount())
                priceView.visibility = View.VISIBLE
            }
        }

        /**
         * Badge in order of priority: FSSP red badge, then a green badge when a sale applies, then
         * overdue or pay-before text. The FSSP branch does not change visibility, and a sale with
         * empty text hides the badge.
         */
        fun bindFineStatus(context: Context, info: MyFineInfo) {
            if (info.isFssp()) {
                priceStatusView.text = context.getString(R.string.fines_list_from_fssp)
                priceStatusView.setBackgroundResource(R.drawable.status_rounded_red)
                priceStatusView.setTextColor(
                    ThemeUtils.getColor(context, android.R.color.white)
                )
                return
            }
            if (info.isSaleNow()) {
                val saleText = info.getSaleInfo(context, true)
                if (TextHelper.isEmpty(saleText)) {
                    priceStatusView.visibility = View.GONE
                } else {
                    priceStatusView.visibility = View.VISIBLE
                    priceStatusView.text = saleText
                    priceStatusView.setBackgroundResource(R.drawable.status_rounded_green)
                    priceStatusView.setTextColor(
                        ThemeUtils.getColor(context, R.color.my_primary_text_default_material_light)
                    )
                }
                return
            }
            val payBeforeDate: Long
            val isOverdue: Boolean
            val payBefore = info.getPayBeforeDate()
            // Without a stored pay-before date, the deadline is the decree date in seconds times
            // 1000 plus getOverdueDate days, and a zero decree date hides the badge. A stored
            // pay-before date is in seconds and converted to milliseconds. Example: decree at T
            // seconds with 20 overdue days gives T * 1000 plus 20 days.
            if (payBefore == 0L) {
                payBeforeDate = DateTime(info.getDecreeDateInit() * 1000).plusDays(info.getOverdueDate()).millis
                if (info.getDecreeDateInit() == 0L) {
                    priceStatusView.visibility = View.GONE
                    return
                }
                isOverdue = DateTime(payBeforeDate).isBeforeNow()
            } else {
                payBeforeDate = payBefore * 1000
                isOverdue = payBeforeDate < System.currentTimeMillis()
            }
            // The day count is made absolute, so an overdue fine shows a positive number with the
            // DaysPlural form picked by StringUtils.getPlural; a fine not yet due shows its
            // deadline date on a transparent background instead.
            var days =
                MyFinesDetailsActivity.calculateDaysLeft(payBeforeDate - System.currentTimeMillis())
            if (days < 0) days = -days
            val statusText = if (isOverdue) {
                priceStatusView.setBackgroundResource(R.drawable.status_rounded_red_light)
                context.getString(
                    R.string.fines_list_overdue,
                    "$days ${StringUtils.getPlural(days, context.resources.getStringArray(R.array.DaysPlural))}"
                )
            } else {
                priceStatusView.setBackgroundResource(android.R.color.transparent)
                context.getString(R.string.FinesDetailPayBefore, DateHelper.formatDate(payBeforeDate))
            }
            priceStatusView.visibility = View.VISIBLE
            priceStatusView.text = statusText
            priceStatusView.setTextColor(
                ThemeUtils.getColor(context, R.color.my_primary_text_default_material_light)
            )
        }
    }

    /**
     * Static helpers for description text and request status, callable without an adapter
     * instance.
     */
    companion object {
        /**
         * The prefix and exact length of orderID pick a fixed text: 0355 with 25 characters or 780
         * with 20 give DescFinesPark, 0356 with 25 or 782 with 20 give DescFinesMadi, and anything
         * else returns koapInit unchanged. A 0355 id of 24 characters falls through to koapInit.
         */
        @JvmStatic
        fun resolveDescription(koapInit: String, orderID: String, context: Context): String {
            return when {
                (orderID.startsWith("0355") && orderID.length == 25) ||
                        (orderID.startsWith("780") && orderID.length == 20) ->
                    context.getString(R.string.DescFinesPark)
                (orderID.startsWith("0356") && orderID.length == 25) ||
                        (orderID.startsWith("782") && orderID.length == 20) ->
                    context.getString(R.string.DescFinesMadi)
                else -> koapInit
            }
        }

        /**
         * -2 is the only failed value; -1 and real car ids are not.
         */
        fun isRequestFailed(failedRequestId: Int): Boolean {
            return failedRequestId == -2
        }

        /**
         * A null description becomes empty, and orderID is consulted only when non-empty. The
         * regex then rewrites a digit, any run of non-digits and the letter ч to that digit, a
         * space and ч: "12.16ч.1" becomes "12.16 ч.1". The non-digit run is greedy, so "5 (ст.) ч"
         * becomes "5 ч", dropping the text in between.
         */
        fun formatDescription(description: String?, orderID: String, context: Context): String {
            var result = description ?: ""
            if (!TextHelper.isEmpty(orderID)) {
                result = resolveDescription(result, orderID, context)
            }
            return result.replace("(\\d)\\D*ч".toRegex(), "$1 ч")
        }
    }
}
