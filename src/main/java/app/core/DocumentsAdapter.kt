/*
 * Feeds a grouped list of saved fine documents: a cars title row, one row per car document, a
 * drivers title row, then one row per driver document. setDocs copies the list, counts each type
 * and records where the drivers title sits. getCount, getItemViewType and bindView all map a list
 * position back to a docs index through that shared driversGroupPos, so setDocs must run before
 * the list reads positions. Row taps and edit actions open other screens and set needsRefresh,
 * which refreshIfNeeded later consumes; rows also swipe open to edit and delete actions, and a
 * long press toggles the swipe.
 */
package app.core

import app.core.ArticleStorage as AnalyticsHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.daimajia.swipe.SwipeLayout
import org.joda.time.DateTime
import org.joda.time.Days
import org.fenromex.R
import org.fenromex.data.Document
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraDriverFinesRequest
import org.fenromex.data.extra.ExtraFineCarInfo
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.extra.ExtraFineDriverInfo
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2
import org.fenromex.ui.activity.fines.MyFinesDriverListActivity
import org.fenromex.ui.fragments.MyFinesDocumentsForm
import org.fenromex.utils.rest.RphApi

/**
 * When showFineCounts is true, bindFinesCount hides the fines text on every row.
 */
class DocumentsAdapter(val activity: FragmentActivity, private val showFineCounts: Boolean): GroupedListAdapter() {
    /**
     * Position math assumes every Car document comes before every Driver document in this list,
     * because cars are drawn straight after position 0 and drivers after the drivers title.
     */
    val docs = ArrayList<Document>()

    private val appContext = activity.applicationContext
    val repository = FinesHelper.getInstance(appContext)
    private val resources = appContext.resources

    /**
     * List position of the drivers title row, which is one past the index of the first Driver
     * document; both getItemViewType and the driver-row index math read it.
     */
    private var driversGroupPos = 0
    /**
     * Per-type counts, used only to show the "add a document" hint under a group title when that
     * group is empty.
     */
    private var carDocsCount = 0
    private var driverDocsCount = 0
    /**
     * Fines counts stay hidden until this is true.
     */
    var finesLoaded = false
    /**
     * Set when a row opens another screen, so the list reloads once on return through
     * refreshIfNeeded.
     */
    var needsRefresh = false

    /**
     * Replaces the contents and recomputes counts and the drivers title position. For [car, car,
     * driver]: carDocsCount 2, driverDocsCount 1, first driver at index 2, so driversGroupPos is
     * 3; the rows are title 0, cars 1 and 2, drivers title 3 and driver 4.
     */
    fun setDocs(newDocs: ArrayList<Document>) {
        docs.clear()
        docs.addAll(newDocs)
        carDocsCount = 0
        driverDocsCount = 0
        driversGroupPos = 0
        var foundFirstDriver = false
        docs.forEachIndexed { i, doc ->
            when (doc.type) {
                RphApi.DocumentType.Car -> carDocsCount++
                RphApi.DocumentType.Driver -> {
                    driverDocsCount++
                    if (!foundFirstDriver) {
                        foundFirstDriver = true
                        driversGroupPos = i + 1
                    }
                }
                else -> {}
            }
        }
        // With no driver documents, the drivers title goes on the last position, docs.size + 1,
        // which getCount (docs.size + 2) still covers.
        if (driversGroupPos == 0) {
            driversGroupPos = docs.size + 1
        }
        this.notifyDataSetChanged()
    }

    /**
     * A finesCount of -1 means no count is shown; 0 gives the no-fines text in ColorNoFines, and
     * any other count gives a pluralized count in errorColor.
     */
    fun bindFinesCount(finesView: TextView, doc: Document) {
        if (showFineCounts || doc.finesCount == -1 || !finesLoaded) {
            finesView.visibility = View.INVISIBLE
        } else {
            if (doc.finesCount == -1) {
                finesView.visibility = View.INVISIBLE
            } else {
                val text: String
                val color: Int
                if (doc.finesCount == 0) {
                    text = appContext.getString(R.string.my_fines_document_no_fines)
                    color = R.color.ColorNoFines
                } else {
                    // The array holds the three plural forms that pluralForm picks from according
                    // to the count.
                    val finesCountStr = StringUtils.pluralForm(doc.finesCount, arrayOf("штраф", "штрафа", "штрафов"))
                    text = appContext.getString(R.string.my_fines_document_fines_count, doc.finesCount, finesCountStr)
                    color = R.color.errorColor
                }
                var text2 = text
                // A positive lastCheck timestamp appends the last check date as dd.MM.yy; 0 or
                // less leaves the text alone.
                if (doc.lastCheck > 0L) {
                    text2 += " ${DateTime(doc.lastCheck).toString("dd.MM.yy")}"
                }
                if (StringUtils.isEmpty(text2)) {
                    finesView.visibility = View.INVISIBLE
                } else {
                    finesView.text = text2
                    finesView.setTextColor(ResourceUtils.getColor(activity, color))
                    finesView.visibility = View.VISIBLE
                }
            }
        }
    }


    /**
     * Every row type uses the same SwipeLayout id.
     */
    override fun getSwipeLayoutId(position: Int) = R.id.swLayoutDoc

    /**
     * Dispatches on getItemViewType and builds a fresh holder from the recycled view each time, so
     * findViewById runs on every bind.
     */
    override fun bindView(position: Int, view: View?) {
        when (getItemViewType(position)) {
            0 -> { // group title
                with(GroupTitleHolder(view!!)) {
                    // With no documents at all, both title rows collapse to zero padding and a
                    // hidden layout.
                    if (docs.size > 0) {
                        val context = root.context
                        mainLayout.visibility = View.VISIBLE
                        root.setPadding(0, 0, ResourceUtils.getDimenPx(context, R.dimen.Common_Padding_16dp), 0)
                        // Position 0 is always the cars title; any other title position is the
                        // drivers title at driversGroupPos.
                        if (position == 0) {
                            // cars
                            root.setPadding(0, ResourceUtils.getDimenPx(context, if (docs.size > 1) R.dimen.Common_Padding_8dp else R.dimen.Common_Padding_16dp), 0, 0)
                            mainLayout.background = ContextColors.getDrawable(context, R.drawable.docs_top_rounded)
                            titleView.setText(R.string.FinesDocumentsForm_Autos)
                            // The empty-group hint appears only when the group has no documents.
                            descView.visibility = if (carDocsCount <= 0) View.VISIBLE else View.GONE
                            descView.setText(R.string.EmptyFines_Driver_Check_Car)
                            addButton.setOnClickListener { ActivityFinesRequestAuto.start(activity, ExtraAutoFinesRequest(firstInput = false, from = "Проверка штрафов")) }
                        } else {
                            // drivers
                            root.setPadding(0, 0, 0, 0)
                            mainLayout.setBackgroundColor(ResourceUtils.getColor(context, R.color.CardLayoutMain))
                            titleView.setText(R.string.FinesDocumentsForm_Drivers)
                            descView.visibility = if (driverDocsCount <= 0) View.VISIBLE else View.GONE
                            descView.setText(R.string.EmptyFines_Car_Check_Driver)
                            addButton.setOnClickListener { ActivityFinesRequestDriver.start(activity, ExtraDriverFinesRequest(firstInput = false, from = "Проверка штрафов")) }
                        }
                    } else {
                        // No docs
                        root.setPadding(0, 0, 0, 0)
                        mainLayout.visibility = View.GONE
                    }
                }
            }
            1 -> { // Auto doc
                with(AutoDocHolder(view!! as ViewGroup)) {
                    // Cars start right after the title at position 0, so position 1 maps to
                    // docs[0].
                    val index = position - 1
                    val doc = docs[index]

                    // Only the last car row gets the 22dp bottom gap before the drivers title.
                    // With driversGroupPos 3, position 1 satisfies 1 < 2 and gets 0dp, while
                    // position 2 fails 2 < 2 and gets 22dp.
                    root.setPadding(0, ResourceUtils.getDimenPx(root.context, R.dimen.Common_Final_1dp), 0, ResourceUtils.getDimenPx(root.context, if (position < driversGroupPos - 1) R.dimen.Common_Padding_0dp_Final else R.dimen.Common_Padding_22dp ))
                    mainView.setBackgroundResource(if (index == 0) R.drawable.selector_doc_main_card else R.drawable.selector_doc_main_bottom)

                    // getIdentifier returns 0 when no drawable has that name, which falls back to
                    // the default car icon.
                    val resId = resources.getIdentifier(doc.iconResName, "drawable", appContext.packageName)
                    if (resId == 0) {
                        iconView.setImageResource(R.drawable.ic_doc_auto_outlines)
                    } else {
                        iconView.setImageResource(resId)
                    }
                    nameView.text = doc.name
                    if (StringUtils.isEmpty(doc.carNumber)) {
                        regNumberView.visibility = View.GONE
                    } else {
                        regNumberView.visibility = View.VISIBLE
                        regNumberView.text = doc.carNumber
                    }
                    stsView.text = appContext.getString(R.string.my_fines_sts_doc, doc.id)

                    mainView.setOnClickListener {
                        AnalyticsHelper.reportDocumentOpened()
                        AnalyticsHelper.reportPlateClick(index)
                        selectCar(index)
                    }

                    setShowMode(swipeLayout)
                    mainView.setOnLongClickListener { toggleSwipe(swipeLayout) }

                    // The owner label is hidden only when inn is exactly 0; inn 2 shows the IP
                    // string, and null or any other value shows the LE string.
                    if (doc.inn == null || doc.inn != 0) {
                        innView.visibility = View.VISIBLE
                        innView.text = appContext.getString(if (doc.inn == null || doc.inn != 2) R.string.FinesDocumentsForm_LE else R.string.FinesDocumentsForm_IP)
                    } else {
                        innView.visibility = View.GONE
                    }

                    bindFinesCount(finesView, doc)

                    // The edit screen is opened for this car's index in change mode, and
                    // needsRefresh makes the list reload on return.
                    editView.setOnClickListener {
                        needsRefresh = true
                        ActivityFinesRequestAuto.start(activity, ExtraAutoFinesRequest(changeDoc = true, position = index))
                    }

                    deleteView.setOnClickListener {
                        FineDocNavigator.open(activity, doc, index)
                    }

                    // The insurance reminder shows only for a parseable dd.MM.yyyy date that
                    // expires within the next 30 days or expired less than 7 days ago.
                    if (StringUtils.isEmpty(doc.osagoTime)) {
                        osagoLayout.visibility = View.GONE
                    } else {
                        try {
                            val res = DateUtils.reformatDate("dd.MM.yyyy", "d MMMM", doc.osagoTime)
                            if (StringUtils.isEmpty(res)) {
                                osagoLayout.visibility = View.GONE
                            } else {
                                val dt = DateTime.parse(doc.osagoTime, DateFormats.pattern("dd.MM.yyyy"))
                                // Whole days from now until expiry, negative once past. For
                                // example, 10 gives a visible reminder, while -7 or 30 hides it.
                                val days = Days.daysBetween(DateTime(System.currentTimeMillis()), dt).days
                                if (days < 30 && days > -7) {
                                    osagoLayout.visibility = View.VISIBLE
                                    osagoView.text = res
                                    extendOsagoView.setOnClickListener {
                                        MyFinesDocumentsForm.openOsago(activity, "Список документов")
                                    }
                                } else {
                                    osagoLayout.visibility = View.GONE
                                }
                            }
                        } catch (e: Exception) {
                            // Any parse failure simply hides the reminder instead of failing the
                            // bind.
                            osagoLayout.visibility = View.GONE
                        }
                    }
                }
            }
            else -> { // Driver doc
                with(DriverDocHolder(view!! as ViewGroup)) {
                    // Driver rows sit after two title rows, so docs is indexed by position - 2,
                    // while index counts among drivers only. With driversGroupPos 3, position 4
                    // gives docs[2] and driver index 0.
                    val doc = docs[position - 2]
                    val index = position - driversGroupPos - 1

                    // The first driver row, the one right after the drivers title, gets the card
                    // top background; later rows get the bottom style.
                    mainView.setBackgroundResource(if (driversGroupPos + 1 == position) R.drawable.selector_doc_main_card else R.drawable.selector_doc_main_bottom)

                    nameView.text = doc.name
                    vuView.text = appContext.getString(R.string.my_fines_vu_doc, doc.id)
                    mainView.setOnClickListener {
                        AnalyticsHelper.reportDocumentOpened()
                        AnalyticsHelper.reportDriverLicenseClick(index)
                        openDriverInfo(index)
                    }

                    bindFinesCount(finesView, doc)

                    setShowMode(swipeLayout)
                    editView.setOnClickListener {
                        needsRefresh = true
                        ActivityFinesRequestDriver.start(activity, ExtraDriverFinesRequest(changeDoc = true, position = index))
                    }
                    mainView.setOnLongClickListener { toggleSwipe(swipeLayout) }
                    deleteView.setOnClickListener {
                        FineDocNavigator.open(activity, doc, index)
                    }

                    // getDocsCount() + 1 is the last list position, so only the final driver row
                    // gets the 14dp bottom padding.
                    root.setPadding(0, ResourceUtils.getDimenPx(root.context, R.dimen.Common_Final_1dp), 0, ResourceUtils.getDimenPx(root.context, if (position == getDocsCount() + 1) R.dimen.Common_Padding_14dp else R.dimen.Common_Padding_0dp_Final ))
                }
            }
        }
    }

    /**
     * Inflates one layout per view type, matching the three types that getItemViewType returns.
     */
    override fun createView(position: Int, container: ViewGroup?): View {
        return when (getItemViewType(position)) {
            0 -> { // group title
                LayoutInflater.from(container!!.context).inflate(R.layout.doc_fines_group_title, container, false)
            }
            1 -> { // Auto doc
                LayoutInflater.from(container!!.context).inflate(R.layout.item_doc_auto, container, false)
            }
            else -> { // Driver doc
                LayoutInflater.from(container!!.context).inflate(R.layout.item_doc_driver, container, false)
            }
        }
    }

    /**
     * The car screen gets the stored car index recomputed from the list-relative position, plus
     * the number passed in as sts, which goes in as the vin field.
     */
    private fun openCarInfo(sts: String, position: Int) {
        MyFinesCarListActivity2.start(activity, ExtraFineDocInfo(), ExtraFineCarInfo(index = MyFinesUserData.getCarIndex(appContext, position), vin = sts))
    }

    /**
     * The two extra rows are the cars and drivers group titles, which are always present.
     */
    override fun getCount() = docs.size + 2

    override fun getItem(position: Int) = Any()

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Type 0 is a title (position 0 or driversGroupPos), 1 is a car between them, and 2 is
     * everything after. With driversGroupPos 3, positions 1 and 2 are cars and position 4 is a
     * driver.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 || position == driversGroupPos -> 0 // group title
            position in 1..(driversGroupPos -1) -> 1 // auto doc
            else -> 2 // driver doc
        }
    }

    override fun getViewTypeCount(): Int {
        return 3
    }

    fun getDocsCount() = docs.size
    fun getAppContext() = appContext

    /**
     * Reloads the items only when a prior action flagged it, and always clears the flag
     * afterwards.
     */
    fun refreshIfNeeded() {
        if (needsRefresh) {
            refreshItems()
        }
        needsRefresh = false
    }

    /**
     * Maps the driver's list index to its stored index, clears the check state in the repository
     * list for that index, then opens the driver screen with the loaded name and number.
     */
    private fun openDriverInfo(position: Int) {
        val docIndex = MyFinesUserData.getDriverIndex(appContext, position)
        repository.findList("1", docIndex).clearCheck()
        val data = MyFinesUserData.loadDriver(appContext, docIndex)
        MyFinesDriverListActivity.start(activity, ExtraFineDocInfo(), ExtraFineDriverInfo(name = data.name, code = data.number, rank = docIndex))
        needsRefresh = true
    }

    /**
     * LayDown keeps the action menu fixed under the row while the row slides; a null layout throws
     * here.
     */
    private fun setShowMode(swLayout: SwipeLayout?) {
        swLayout!!.setShowMode(SwipeLayout.ShowMode.LayDown)
    }

    /**
     * Long press opens a closed row and closes an open one; mid-swipe it returns false so the long
     * press is not consumed.
     */
    private fun toggleSwipe(swLayout: SwipeLayout): Boolean {
        return when (swLayout.openStatus) {
            SwipeLayout.Status.Close -> {
                swLayout.open()
                true
            }
            SwipeLayout.Status.Open -> {
                swLayout.close()
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Same flow as openDriverInfo, using the car index and the "2" repository list, then opens the
     * car screen.
     */
    private fun selectCar(position: Int) {
        val carIndex = MyFinesUserData.getCarIndex(appContext, position)
        repository.findList("2", carIndex).clearCheck()
        val data = MyFinesUserData.loadCar(appContext, carIndex)
        openCarInfo(data.number, position)
        needsRefresh = true
    }

    /**
     * Look-ups for the title row views; the ids must exist in doc_fines_group_title.
     */
    private inner class GroupTitleHolder(val root: View) {
        val mainLayout = root.findViewById<View>(R.id.mainLayoutDocGroup)
        val titleView = root.findViewById<TextView>(R.id.tvDocGroupTitle)
        val addButton = root.findViewById<TextView>(R.id.tvAddFineDoc)
        val descView = root.findViewById<TextView>(R.id.tvAddFinesDocDesc)
    }

    private inner class AutoDocHolder(val root: ViewGroup) {
        val nameView = root.findViewById<TextView>(R.id.tvDocAutoName)
        val regNumberView = root.findViewById<TextView>(R.id.tvDocAutoRegNumber)
        val stsView = root.findViewById<TextView>(R.id.tvDocAutoSTS)
        val finesView = root.findViewById<TextView>(R.id.tvDocAutoFines)
        val iconView = root.findViewById<ImageView>(R.id.ivDocAutoIcon)
        val mainView = root.findViewById<View>(R.id.docAutoMain)
        val swipeLayout = root.findViewById<SwipeLayout>(R.id.swLayoutDoc)
        val editView = root.findViewById<View>(R.id.menuDocEdit)
        val deleteView: View = root.findViewById(R.id.menuDocDel)
        val innView: TextView = root.findViewById(R.id.tvInnCar)
        val osagoView: TextView = root.findViewById(R.id.tvDocAutoOsago)
        val extendOsagoView: View = root.findViewById(R.id.layoutExtendOsago)
        val osagoLayout: View = root.findViewById(R.id.layoutOsagoUpdate)
    }

    private inner class DriverDocHolder(val root: ViewGroup) {
        val nameView = root.findViewById<TextView>(R.id.tvDocDriverName)
        val vuView = root.findViewById<TextView>(R.id.tvDocDriverVU)
        val finesView = root.findViewById<TextView>(R.id.tvDocDriverFines)
        val mainView = root.findViewById<View>(R.id.docDriverMain)
        val swipeLayout = root.findViewById<SwipeLayout>(R.id.swLayoutDoc)
        val editView: View = root.findViewById(R.id.menuDocEdit)
        val deleteView: View = root.findViewById(R.id.menuDocDel)
    }

    companion object {
        const val HIDDEN_VISIBILITY = View.GONE
    }

}
