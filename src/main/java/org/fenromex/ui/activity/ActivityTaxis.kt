/*
 * Shows the tax items found for one or more Inn records and lets the user pay them one at a time
 * or together. The Inn list comes from the launching intent and is passed to
 * TaxisViewModel.loadTaxis, which is observed in showTechWorks. A successful answer fills taxis,
 * rebuilds metadata and calls refreshList, which redraws TaxisAdapter and the pay-all button. The
 * uncheckedTaxis set of gisIds is shared by the row checkboxes, refreshPayAll and payAllFines
 * through isPayable, and it survives recreation via the saved state. Paid-status events from
 * EventBus update the list and each Inn's stored unpaid count.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextPaint
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.MenuProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.core.ArticleStorage as AnalyticsHelper
import app.core.FineSupportHelper
import core.InnNameDialog
import app.core.IntentExtrasReader
import core.MetadataRefreshable
import app.core.PluralUtils
import app.core.StringUtils
import core.TaxisViewModel
import app.core.UpdatePaidStatusMessage
import com.google.android.material.checkbox.MaterialCheckBox
import de.greenrobot.event.EventBus
import java.util.Formatter
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.fines.FinesPay
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity
import org.fenromex.ui.fragments.MyFinesListTabFragment
import org.fenromex.utils.db.DatabaseHelper
import org.fenromex.utils.db.Inn

/**
 * Exposes metadata and refreshData to satisfy MetadataRefreshable; refreshData forces a reload
 * through the view model.
 */
class ActivityTaxis : ActivityRequest(), MetadataRefreshable {

    private lateinit var taxisViewModel: TaxisViewModel

    private lateinit var databaseHelper: DatabaseHelper

    /**
     * Handed to FinesPay.launchFromFineInfo from each row's pay button; its callback,
     * ResultListener, ignores the result.
     */
    var resultLauncher: ActivityResultLauncher<Intent>? = null
        private set

    private lateinit var taxisResultForm: View
    private lateinit var rvTaxis: RecyclerView
    private lateinit var payAllButton: Button

    private lateinit var taxisAdapter: TaxisAdapter

    /**
     * A flat list of every MyFineInfo from all documents in the last successful answer; the
     * adapter reads it shifted by one row for the header.
     */
    var taxis: ArrayList<MyFineInfo> = arrayListOf()
        private set
    /**
     * Holds the gisIds the user has unticked, so any item not in the set counts as ticked and new
     * items start ticked.
     */
    var uncheckedTaxis: HashSet<String> = hashSetOf()
        private set
    /**
     * Read from the intent; when true, leaving through exitWithCheck may show InnNameDialog
     * instead of finishing.
     */
    private var showNameDialog = false

    /**
     * Set from the INN_ARG extra; getInnDisplayName, exitWithCheck and InnChangeSpan read element
     * 0, so the list must not be empty when they run.
     */
    var innList: ArrayList<Inn> = arrayListOf()
        private set

    /**
     * Passed to the support screen and the details screen, and rebuilt after every load answer,
     * including the error text on failure.
     */
    override var metadata: HashMap<Long, String> = hashMapOf()
        private set

    override fun onPreCreate() {
        super.onPreCreate()
        // registerForActivityResult has to be called before the activity reaches STARTED, so
        // registration happens in this early hook.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultListener)
    }
    override fun refreshData() {
        taxisViewModel.refresh(true)
    }

    override fun onBackAction() {
        exitWithCheck()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()
        // Reported only on a fresh creation, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            AnalyticsHelper.reportTaxOpenedForm()
        }
        setContentView(R.layout.activity_taxis)
        bindViews()
        databaseHelper = DatabaseHelper[applicationContext]
        // Registration is what lets EventBus deliver UpdatePaidStatusMessage to onEvent; onDestroy
        // undoes it.
        EventBus.getDefault().register(this)
        if (savedInstanceState != null) {
            // Restores the unticked set written by onSaveInstanceState, so checkbox choices
            // survive recreation.
            uncheckedTaxis = IntentExtrasReader.getSerializable(
                savedInstanceState, UNCHECKED_TAXIS_ARG, HashSet::class.java
            ) as HashSet<String>
        }
        metadata = FineSupportHelper.buildTaxParams("", arrayListOf(), innList)

        taxisResultForm = findViewById(R.id.taxisResultForm)
        rvTaxis = findViewById(R.id.rvTaxis)
        payAllButton = findViewById(R.id.payAllButton)

        // The result form stays hidden until the load answer reports status 1.
        taxisResultForm.visibility = GONE

        supportActionBar?.title = getString(R.string.TaxisTitle)

        // The non-null assertion throws if the INN_ARG extra is missing.
        innList = IntentExtrasReader.getParcelableArrayList(intent, INN_ARG, Inn::class.java)!!
        showNameDialog = intent.getBooleanExtra(SHOW_NAME_DIALOG_ARG, false)

        // getLoadingTitle reads innList, so this must run after innList is set above.
        AnimationActivity.showLoading(this,loadingOfferLayout, getLoadingTitle())

        rvTaxis.layoutManager = LinearLayoutManager(applicationContext)
        taxisAdapter = TaxisAdapter()
        rvTaxis.adapter = taxisAdapter

        // ViewModelProvider returns the same TaxisViewModel across recreation of this activity.
        taxisViewModel = ViewModelProvider(this).get(
			TaxisViewModel::class.java
		)
        navigateByState()

        // Passing this as the lifecycle owner removes the provider when the activity is destroyed.
        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.help_menu, menu)
            }

            override fun onMenuItemSelected(menuItem: MenuItem):Boolean {
                // The toolbar home arrow takes the same path as the back action.
                if (menuItem.itemId == android.R.id.home) {
                    exitWithCheck()
                    return true
                }
                if (menuItem.itemId == R.id.action_help) {
                    FineSupportHelper.showTaxListSupport(
						this@ActivityTaxis,
						metadata
					)
                    return true
                }
                return false
            }
        }, this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    /**
     * EventBus calls this by its onEvent name for each posted UpdatePaidStatusMessage.
     */
    fun onEvent(updatePaidStatusMessage: UpdatePaidStatusMessage) {
        val newPaidId = updatePaidStatusMessage.newPaidId
        // Proceeds only for a non-empty id and when openDetailsForGisId reports a change to taxis. Each
        // Inn's stored unpaid count is then recounted from the updated list.
        if (newPaidId.isNotEmpty() && MyFinesListTabFragment.openDetailsForGisId(applicationContext, newPaidId, taxis)) {
            // Example: an Inn with 3 unpaid items in taxis, one of which was just marked paid,
            // recounts to 2; its count and timestamp change and it is saved.
            for (inn in innList) {
                var count = 0
                for (info in taxis) {
                    if (info.isNotPaid && inn.number == info.docInfo?.number) {
                        ++count
                    }
                }
                if (inn.count != count) {
                    inn.count = count
                    // The timestamp is stored in whole seconds, not milliseconds.
                    inn.timestamp = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS
                    databaseHelper.saveInnInBackground(inn)
                }
            }
            refreshList()
        }
    }

    /**
     * Only a swap of one single Inn for another single Inn is handled in place; any other extra,
     * or a missing one, closes the screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val newInn = intent?.let { IntentExtrasReader.getParcelableArrayList(it, INN_ARG, Inn::class.java) }

        if (newInn != null && newInn.size == 1 && innList.size == 1) {
            val oldInn = innList[0]
            val newSingleInn = newInn[0]
            // A different number means different taxes: the view model gets the new Inn and
            // reloads, and the old rows are cleared at once.
            if (!oldInn.number.equals(newSingleInn.number)) {
                innList = newInn
                taxisViewModel.updateInns(newInn)
                taxisViewModel.refresh(true)
                taxis.clear()
                refreshList()
            } else if (!oldInn.name.equals(newSingleInn.name)) {
                innList = newInn
                AnimationActivity.setLoadingTitle(
                    loadingOfferLayout,
                    getLoadingTitle()
                )
                refreshList()
            }
            // Keeps getIntent in step with the latest Inn list.
            getIntent().putExtra(INN_ARG, newInn)
        } else {
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pairs with the restore in onCreate under the same key.
        outState.putSerializable(UNCHECKED_TAXIS_ARG, uncheckedTaxis)
    }

    private fun exitWithCheck() {
        // When InnNameDialog.show returns true the activity stays open; otherwise it finishes.
        if (!showNameDialog || !InnNameDialog.show(this, innList[0])) {
             finish()
        }
    }

    /**
     * With exactly one Inn, the title carries its display name styled by PluralUtils; otherwise
     * the generic loading text is used.
     */
    private fun getLoadingTitle(): String {
        var loadingTitle = getString(R.string.TaxisListLoading)
        if (innList.isNotEmpty() && innList.size == 1) {
            val innTitle = getInnDisplayName()
            loadingTitle = PluralUtils.getDifStyleText(
                this,
                getString(R.string.TaxisListLoadingInn, innTitle),
                innTitle,
                false
            ).toString()
        }
        return loadingTitle
    }

    fun getInnDisplayName(): String? {
        val inn = innList[0]
        val firstName = inn.name
        // Falls back to the Inn number when the name is empty.
        return if (StringUtils.isEmpty(firstName)) inn.number else firstName
    }

    private fun hasMultipleInn() : Boolean {
        return innList.size > 1
    }

    /**
     * Gathers every payable item into parallel gisId and decreeID lists and sums three amounts,
     * then starts one combined payment.
     */
    private fun payAllFines() {
        var amountSum = 0.0
        var finalAmountSum = 0.0
        var profitSum = 0.0
        val gisIds = ArrayList<String?>()
        val decreeIds = ArrayList<String?>()
        for (tmpInfo in taxis) {
            val gisId = tmpInfo.gisId
            // Only ticked unpaid items with a non-empty gisId are sent to payment. If none
            // qualify, a toast is shown instead.
            if (!StringUtils.isEmpty(gisId) && isPayable(tmpInfo)) {
                gisIds.add(gisId)
                decreeIds.add(tmpInfo.decreeID)
                // Amounts are strings with a decimal comma, so "150,75" becomes 150.75 before it
                // is added.
                amountSum += tmpInfo.amount.replace(',', '.').toDouble()
                finalAmountSum += tmpInfo.fullAmount.replace(',', '.').toDouble()
                profitSum += tmpInfo.profit.replace(',', '.').toDouble()
            }
        }
        // When nothing qualifies, a toast is shown instead of opening payment.
        if (gisIds.size > 0) {
            FinesPay.launchFromFines(
                this,
                gisIds,
                decreeIds,
                amountSum,
                finalAmountSum,
                profitSum,
                hasMultipleInn(),
                fromPush = false,
                fromPage = "Список налогов",
                isTollRoad = false
            )
        } else {
            Toast.makeText(
                applicationContext,
                R.string.my_fines_empty_mistake,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * With an empty list there is a single row for the empty view. Otherwise row 0 is the header
     * and rows 1..n are the items.
     */
    inner class TaxisAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun getItemCount(): Int {
            // Example: 3 taxes give 4 rows; 0 taxes give 1 row.
            return if (taxis.isNotEmpty()) taxis.size + 1 else 1
        }

        // 0 - tax item, 1 - empty list, 2 - header
        override fun getItemViewType(position: Int): Int {
            return when {
                taxis.isEmpty() -> 1
                position == 0 -> 2
                else -> 0
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder is ItemViewHolder) {
                // Subtracts one because row 0 is the header.
                val tmpTax = taxis[position - 1]

                // Tapping a row opens the details screen for that item with the current metadata.
                holder.layout.setOnClickListener { view ->
                    MyFinesDetailsActivity.start(
                        this@ActivityTaxis, tmpTax, metadata, false,
                        hasMultipleInn(), -1, false,
                        fromTaxis = true
                    )
                }

                holder.amountView.text = if (!StringUtils.isEmpty(tmpTax.amount)) {
                    applicationContext.getString(R.string.my_fines_currency_format, tmpTax.amount)
                } else {
                    ""
                }
                var description = tmpTax.articleDescription
                if (StringUtils.isEmpty(description)) {
                    description = getString(R.string.TaxisListDefaultDesc)
                }
                holder.descriptionView.text = description

                // The add-new-Inn block is shown only on the last row of the list.
                holder.addNewInnLayout.visibility =
                    if (position == itemCount - 1) VISIBLE else GONE

                // A recycled row still holds the listener of its previous item.
                holder.checkBox.setOnCheckedChangeListener(null)
                // A paid item shows its status badge in place of the pay button, and its checkbox
                // is unticked and disabled.
                if (!tmpTax.isNotPaid) {
                    holder.checkBox.isChecked = false
                    holder.checkBox.isEnabled = false

                    holder.payView.visibility = GONE
                    holder.statusView.visibility = VISIBLE
                    holder.statusView.text = tmpTax.statusText
                    holder.statusView.setBackgroundResource(MyFineInfo.getStatusBackgroundRes(tmpTax.status))
                    holder.statusView.setTextColor(MyFineInfo.getStatusTextColorRes(this@ActivityTaxis, tmpTax.status))
                } else {
                    holder.payView.visibility = VISIBLE
                    holder.statusView.visibility = GONE

                    holder.payView.setOnClickListener { view ->
                        FinesPay.launchFromFineInfo(
                            this@ActivityTaxis, tmpTax, false, -1,
                            if (hasMultipleInn()) "Множ. проверка и оплата" else "Оплата штрафа", "Список налогов", resultLauncher!!
                        )
                    }

                    holder.checkBox.isEnabled = true
                    // The tick comes from the shared set, not from the holder, so recycled rows
                    // show the right state.
                    holder.checkBox.isChecked = !uncheckedTaxis.contains(tmpTax.gisId)
                    // A toggle updates the shared set and the pay-all button without rebinding
                    // this row.
                    holder.checkBox.setOnCheckedChangeListener { button, checked ->
                        if (checked) {
                            uncheckedTaxis.remove(tmpTax.gisId)
                        } else {
                            uncheckedTaxis.add(tmpTax.gisId)
                        }
                        refreshPayAll()
                    }

                    holder.checkOtherInnView.setOnClickListener {
                        openChangeInn()
                    }
                }
            } else if (holder is HeaderViewHolder) {
                // The header counts all unpaid items, ticked or not.
                val countOfUnpaidFines = countUnpaid(taxis)
                // PluralUtils picks the plural form for the count from the TaxisPlural array, and
                // the count is then formatted into it.
                val amountSumFormat = String.format(
                    PluralUtils.getPlural(
                        countOfUnpaidFines,
                        applicationContext.resources.getStringArray(R.array.TaxisPlural)
                    ),
                    countOfUnpaidFines
                )
                if (hasMultipleInn()) {
                    holder.countText.text = getString(R.string.TaxisListDescAll, amountSumFormat)
                } else {
                    val firstName = getInnDisplayName()
                    // LinkMovementMethod is what routes taps to the ClickableSpan inside the text.
                    holder.countText.movementMethod = LinkMovementMethod.getInstance()
                    holder.countText.text = buildInnLink(
                        getString(R.string.TaxisListDesc, amountSumFormat, firstName), firstName!!
                    )
                }
            } else if (holder is EmptyViewHolder) {
                if (hasMultipleInn()) {
                    holder.clearDocumentText.setText(R.string.TaxisListEmptyDef)
                } else {
                    val firstName = getInnDisplayName()
                    holder.clearDocumentText.movementMethod = LinkMovementMethod.getInstance()
                    holder.clearDocumentText.text = buildInnLink(
                        getString(R.string.TaxisListEmpty, firstName), firstName!!
                    )
                }

                holder.checkOtherInnView.setOnClickListener {
                    openChangeInn()
                }
            }
        }

        /**
         * View types 0, 1 and 2 match the values from getItemViewType; any other value throws.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return when (viewType) {
                0 -> {
                    val layout = layoutInflater.inflate(
                        R.layout.taxis_item,
                        parent, false
                    )
                    ItemViewHolder(layout)
                }
                1 -> {
                    val shuffleLayout = layoutInflater.inflate(
                        R.layout.empty_taxis,
                        parent, false
                    )
                    EmptyViewHolder(shuffleLayout)
                }
                2 -> {
                    val header = layoutInflater.inflate(
                        R.layout.my_fines_list_header,
                        parent, false
                    )
                    HeaderViewHolder(header)
                }
                else -> {
                    throw RuntimeException("Неизвестный холдер в списке налогов")
                }
            }
        }

        /**
         * Highlights the Inn name inside the message in the secondary colour and attaches
         * InnChangeSpan to it.
         */
        private fun buildInnLink(message: String, firstName: String): SpannableString {
            val spannableString = SpannableString(message)
            return PluralUtils.applyHighlightSpans(
                this@ActivityTaxis,
                spannableString,
                firstName,
                false,
                R.color.secondary,
                InnChangeSpan(this@ActivityTaxis)
            )
        }

        /**
         * Opens the Inn change screen with no extras and closes this one, unlike InnChangeSpan,
         * which passes the first Inn and keeps this screen open.
         */
        private fun openChangeInn() {
            val intent = Intent(this@ActivityTaxis, ActvityChangeInn::class.java)
            startActivity(intent)
            finish()
        }

        inner class ItemViewHolder(itemView: View) : ViewHolder(itemView) {

            val layout: View = itemView.findViewById(R.id.mainTaxisItemLayout)
            val amountView: TextView = itemView.findViewById(R.id.amount)
            /**
             * Bound from the layout but never read.
             */
            @Suppress("unused")
            private val fullPriceView: TextView = itemView.findViewById(R.id.tvFullPrice)
            val descriptionView: TextView = itemView.findViewById(R.id.articleDescription)
            val payView: View = itemView.findViewById(R.id.pay)
            val statusView: TextView = itemView.findViewById(R.id.tvFineStatus)
            val addNewInnLayout: View = itemView.findViewById(R.id.layoutAddNewInn)
            val checkBox: MaterialCheckBox = itemView.findViewById(R.id.checkbox)
            val checkOtherInnView: View = itemView.findViewById(R.id.tvCheckOtherInn)

        }

        inner class HeaderViewHolder(itemView: View) : ViewHolder(itemView) {
            val countText: TextView = itemView.findViewById(R.id.tvGisFinesCount)
        }

        inner class EmptyViewHolder(itemView: View) : ViewHolder(itemView) {

            val clearDocumentText: TextView = itemView.findViewById(R.id.tvClearDocument)
            val checkOtherInnView: View = itemView.findViewById(R.id.tvCheckOtherInn)
        }

    }

    /**
     * Holds the activity so a tap on the highlighted name can open the Inn change screen for
     * innList[0].
     */
    private class InnChangeSpan(private val taxis: ActivityTaxis) : ClickableSpan() {
        override fun onClick(widget: View) {
            val intent = Intent(taxis, ActvityChangeInn::class.java)
            intent.putExtra(INN_ARG, taxis.innList[0])
            taxis.startActivity(intent)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the span's click styling but removes the underline.
            ds.isUnderlineText = false
        }
    }

    /**
     * Payable means unpaid and not unticked; refreshPayAll and payAllFines both use this rule.
     */
    private fun isPayable(tmpTax: MyFineInfo): Boolean {
        return !uncheckedTaxis.contains(tmpTax.gisId) && tmpTax.isNotPaid
    }

    /**
     * Observes the load for the current Inn list: -1 shows the error, 1 fills the list, and 2
     * shows loading. If loadTaxis returns null, nothing is observed.
     */
    override fun showTechWorks() {
        taxisViewModel.loadTaxis(innList)?.observe(
			this@ActivityTaxis
		) { answer ->
            when (answer?.status) {
                -1 -> {
                    taxisResultForm.visibility = GONE

                    showMessage(answer.error!!.text)

                    // On failure the support metadata carries the error text and an empty list.
                    metadata = FineSupportHelper.buildTaxParams(answer.error!!.text, arrayListOf(), innList)
                }
                1 -> {
                    hideLoading()

                    taxisResultForm.visibility = VISIBLE

                    // The list is replaced rather than appended, so repeated answers do not
                    // duplicate rows.
                    taxis.clear()
                    val taxisList = answer.taxisList
                    if (taxisList != null) {
                        for (docInfo in taxisList) {
                            // Only entries of type MyFineInfo are kept from each document's fines.
                            taxis.addAll(docInfo.fines.filterIsInstance<MyFineInfo>())
                        }
                    }

                    metadata = FineSupportHelper.buildTaxParams("", taxis, innList)

                    refreshList()
                }
                2 -> {
                    taxisResultForm.visibility = GONE

                    showLoading()
                }
            }
        }
    }

    /**
     * The button appears only when at least two items are payable. Example: amounts 100 and 250.5
     * give count 2 and sum 350.5; with one payable item it is hidden.
     */
    private fun refreshPayAll() {
        var itemsCount = 0
        var amountSum = 0.0
        for (tmpTax in taxis) {
            if (isPayable(tmpTax)) {
                itemsCount++
                amountSum += tmpTax.amountDouble.toDouble()
            }
        }
        if (itemsCount > 1) {
            payAllButton.visibility = VISIBLE
            val count = Formatter().format(
                PluralUtils.getPlural(
                    itemsCount,
                    applicationContext.resources.getStringArray(R.array.TaxisPlural)
                ),
                itemsCount
            ).toString()
            payAllButton.text = getString(R.string.TaxisListPayButton, count, amountSum)
            payAllButton.setOnClickListener { payAllFines() }
        } else {
            payAllButton.visibility = GONE
        }
    }

    private fun refreshList() {
        taxisAdapter.notifyDataSetChanged()
        // Bottom padding is added only when the list has items; an empty list gets none.
        rvTaxis.setPadding(0, 0, 0,
			if (taxis.isEmpty()) 0 else resources.getDimensionPixelSize(
                R.dimen.Common_Picture72dp))
        refreshPayAll()
    }

    /**
     * Hides the loading, error and result views and shows the tech-works frame, whose OK button
     * closes the activity.
     */
    override fun showNormalFlow() {
        loadingOfferLayout.visibility = GONE
        error.visibility = GONE

        taxisResultForm.visibility = GONE

        findViewById<View>(R.id.techWorksFrame).apply {
            visibility = VISIBLE
            this.findViewById<View>(R.id.btnOk).setOnClickListener {
                finish()
            }
        }
        showTechWorkText()
    }

    /**
     * Callback for resultLauncher; results from the payment screen are ignored.
     */
    internal object ResultListener : ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {}
    }

    companion object {

        /**
         * Bundle and intent keys shared by startActivity, onCreate, onNewIntent and
         * onSaveInstanceState.
         */
        private const val UNCHECKED_TAXIS_ARG = "unchecked_taxis"
        private const val INN_ARG = "inn"
        private const val SHOW_NAME_DIALOG_ARG = "show_name_dialog"

        /**
         * Wraps the single Inn in a list because the screen always reads INN_ARG as a list.
         */
        fun startActivity(activity: Activity, tmpInn: Inn, showNameDialog: Boolean) {
            val innList = ArrayList<Inn>()
            innList.add(tmpInn)
            val intent = Intent(activity, ActivityTaxis::class.java)
            intent.putExtra(INN_ARG, innList)
            intent.putExtra(SHOW_NAME_DIALOG_ARG, showNameDialog)
            activity.startActivity(intent)
        }

        /**
         * Counts unpaid items whether or not they are ticked; an empty list gives 0.
         */
        fun countUnpaid(gisFines: List<MyFineInfo>): Int {
            var countWithoutCheck = 0
            for (tmpTax in gisFines) {
                if (tmpTax.isNotPaid) {
                    ++countWithoutCheck
                }
            }
            return countWithoutCheck
        }
    }
}
