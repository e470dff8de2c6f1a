/*
 * Lists the user's policies by merging two ViewModel streams. loadPolicies must run first: it
 * starts the loading animation, sets up the adapter and creates both models. The payment model's
 * answers go to handleAnswerStatus, and every policy-model emission calls handlePolicyDocs. That
 * method waits for a successful payment answer and for all policy answers to finish, then merges
 * their orders into PaymentAdapter. The adapter shows nothing until its first setDocs call, then a
 * placeholder when the list is empty, or the documents followed by an add-new row.
 */
package main.java.org.fenromex.ui.osago

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.fenromex.ui.activity.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.fines.ActivityPayInfo
import org.fenromex.data.extra.ExtraPayInfo
import org.fenromex.ui.activity.ActivityTechWorks
import org.fenromex.data.items.osago.doc.PaymentDoc
import org.fenromex.data.items.osago.doc.PaymentDocAnswer

import common.Analytics
import common.HelpScreen
import org.fenromex.utils.helper.OsagoHelper
import common.OsagoNavigator
import org.fenromex.data.model.osago.OsagoPayViewModel
import common.InsappPolicyViewModel as PolicyModel
import common.StringHelper
import app.core.StringUtils as TextUtils2
import androidx.lifecycle.SavedStateViewModelFactory

import org.fenromex.R

open class ActivityInsuranceList : ActivityRequest() {
    /**
     * Assigned only in loadPolicies; onRequestStarted, showTechWorks and onBackPressed touch it
     * and throw UninitializedPropertyAccessException if they run before that.
     */
    open lateinit var insappPolicyModel: PolicyModel

    open lateinit var osagoPayViewModel: OsagoPayViewModel

    private lateinit var paymentAdapter: PaymentAdapter

    private lateinit var osagoHelper: OsagoHelper

    private val rvPolices: RecyclerView
        get() = findViewById(R.id.rvPolices)

    // This tree's tech-works base calls showTechWorks while the server is up and showNormalFlow while
    // it is down (see ActivityTechWorksAbstract), so the loads are released from the former.
    override fun showTechWorks() {
        osagoPayViewModel.isLoading = false
        insappPolicyModel.isLoading = false
    }

    override fun showNormalFlow() {
        ActivityTechWorks.start(this)

        // Finishing removes the list from the back stack, so leaving the tech-works screen does
        // not come back here.
        finish()
    }

    override fun onRequestStarted() {
        osagoPayViewModel.isLoading = true
        insappPolicyModel.isLoading = true
    }

    override fun hideLoading() {
        // The list is made visible before the base hides the loading UI, so it appears as soon as
        // loading ends.
        rvPolices.visibility = View.VISIBLE
        super.hideLoading()
    }

    open fun loadPolicies() {
        // Logged only when the activity is not restored, so re-creation does not count the visit
        // twice.
        if (!restored) {
            Analytics.logOsagoList()
        }

        AnimationActivity.showLoading(applicationContext, loadingOfferLayout,
                getString(R.string.MyOsagoLoading))

        osagoHelper = OsagoHelper.getInstance(applicationContext)

        rvPolices.layoutManager = LinearLayoutManager(applicationContext)

        paymentAdapter = PaymentAdapter()
        rvPolices.adapter = paymentAdapter

        // Using this activity as the saved-state owner scopes the model to it, so it outlives
        // configuration changes.
        osagoPayViewModel = ViewModelProvider(this, SavedStateViewModelFactory(application, this))
                .get(OsagoPayViewModel::class.java)

        osagoPayViewModel
                .getPaymentLiveData()!!
                .observe(this, Observer { ans -> handleAnswerStatus(ans) })

        insappPolicyModel = ViewModelProvider(this, SavedStateViewModelFactory(application, this))
                .get(PolicyModel::class.java)

        // The ids go into a HashSet, so duplicates are dropped. The observer ignores the emitted
        // value; handlePolicyDocs reads both models' current values instead.
        insappPolicyModel.getPolicyLiveData(HashSet<String>(osagoHelper.getApplicationIds()))!!
                .observe(this, Observer { handlePolicyDocs() })

        showContent()
        navigateByState()
    }

    private fun handlePolicyDocs() {
        val answer = osagoPayViewModel.getPaymentAnswer()?.value

        // Policy emissions that arrive before a successful payment answer (status 1) do nothing;
        // handleAnswerStatus calls this again once status 1 arrives.
        if (answer == null || answer.status != 1) {
            return
        }

        val resp = answer.policyDocResponse

        if (resp == null) {
            showMessage(null)
            hideLoading()
        } else if ("ok" == resp.status && resp.orders != null) {
            val answers = insappPolicyModel.getPolicyAnswers()?.value

            if (answers == null) {
                return
            }

            // Any answer still pending keeps the loading UI shown; the next policy emission runs
            // this method again.
            if (!allAnswersFinal(answers)) {
                showLoading()
                return
            }

            // Payment orders come first, then the orders of each policy answer with status 1. For
            // example, 2 payment orders plus answers [status 1 with 3 orders, status -1] give 5
            // documents.
            val docs = ArrayList<PaymentDoc>()
            docs.addAll(resp.orders)

            for (listAnswer in answers) {
                if (listAnswer.status == 1) {
                    val orders = listAnswer.policyDocResponse?.orders

                    if (orders != null && orders.isNotEmpty()) {
                        docs.addAll(listAnswer.policyDocResponse!!.orders!!)
                    }
                }
            }

            paymentAdapter.setDocs(docs)

            // Only the payment response's orders set the flag. In the example above it is set
            // because 2 > 0, while 0 payment orders plus 3 policy orders would not set it; it is
            // never cleared here.
            if (resp.orders.size > 0) {
                OsagoHelper.getPrefs(applicationContext).edit().putBoolean("exist_polices", true).apply()
            }

            hideLoading()
        } else {
            hideLoading()

            // The server's error code and text are passed on together with the fixed value 1000.
            showErrorIfNeeded(resp.error_code, resp.error_text, 1000)
        }
    }

    /**
     * Status 1 and -1 count as final, so an empty list returns true.
     */
    private fun allAnswersFinal(answers: ArrayList<PaymentDocAnswer>): Boolean {
        for (answer in answers) {
            val status = answer.status

            if (status != 1 && status != -1) {
                return false
            }
        }

        return true
    }

    private fun handleAnswerStatus(status: PaymentDocAnswer?) {
        if (status == null) {
            return
        }

        // 1 merges the documents, -1 shows the answer's error, 2 keeps loading, and any other
        // status hides the loading UI.
        when (status.status) {
            1 -> handlePolicyDocs()
            -1 -> showMessage(status.error)
            2 -> showLoading()
            else -> hideLoading()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after the base handling, so the policy model's cancel is still called when going
        // back.
        insappPolicyModel.cancel()
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.help_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.action_help -> {
            HelpScreen.open(this)
            true
        }

        // Home goes through onBackPressed, so the policy model is cancelled on this path too.
        android.R.id.home -> {
            onBackPressed()
            true
        }

        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * hasLoaded stays false until setDocs, so before the first result the list has zero rows
     * instead of the empty placeholder.
     */
    inner class PaymentAdapter(private var paymentDocs: ArrayList<PaymentDoc> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var hasLoaded = false

        fun isEmpty(): Boolean = paymentDocs.size == 0

        /**
         * With 3 documents there are 4 rows: positions 0 to 2 are type 0 and position 3 is the
         * add-new row, type 3. With none there is a single row of type 1.
         */
        override fun getItemCount(): Int = if (hasLoaded) {
            if (isEmpty()) 1 else paymentDocs.size + 1
        } else 0

        /**
         * Type 1 is used for every position when the list is empty.
         */
        override fun getItemViewType(position: Int) = if (isEmpty()) 1 else when (position) {
            paymentDocs.size -> 3
            else -> 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Only document rows bind data; the add-new and empty holders wire their buttons in
            // init.
            if (holder is PaymentViewHolder) {
                val paymentDoc = paymentDocs[position]

                // The date row is hidden when endDate is empty, not left blank.
                if (TextUtils2.isEmpty(paymentDoc.endDate)) {
                    holder.dateView.visibility = View.GONE
                } else {
                    holder.dateView.visibility = View.VISIBLE
                    holder.dateView.text = getString(R.string.MyOsagoDate, paymentDoc.endDate)
                }

                val parts = ArrayList<String>()
                // A null model or number becomes an empty string, so the list passed to join
                // always has two entries.
                parts.add(paymentDoc.carModel ?: "")
                parts.add(paymentDoc.carNumber ?: "")

                holder.descView.text = StringHelper.join(parts)

                // The click passes the order id, and the flag is true only when the provider
                // equals PaymentDoc.CODE_INSAPP.
                holder.view.setOnClickListener {
                    ActivityPayInfo.open(this@ActivityInsuranceList,
                            ExtraPayInfo(paymentDoc.orderId, null, false, paymentDoc.provider == PaymentDoc.CODE_INSAPP, false, null))
                }
            }

        }

        /**
         * Type 1 and any other unlisted type fall to the empty-state layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            0 -> PaymentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_policy, parent, false))

           3 -> AddNewViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_polices_add_new, parent, false))

            else -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.empty_polices, parent, false))
        }

        /**
         * Both the add-new and the empty-state buttons use this; finishing removes the list from
         * the back stack.
         */
        private fun exitToMain() {
            OsagoNavigator.openMain(this@ActivityInsuranceList)
            this@ActivityInsuranceList.finish()
        }

        /**
         * Keeps the given list itself rather than a copy, marks the adapter loaded and redraws
         * every row.
         */
        fun setDocs(paymentDocs: ArrayList<PaymentDoc>) {
            this.paymentDocs = paymentDocs
            hasLoaded = true
            notifyDataSetChanged()
        }

        inner class PaymentViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
            val dateView: TextView = view.findViewById(R.id.tvPaymentDate)
            val descView: TextView = view.findViewById(R.id.tvPaymentDesc)
        }

        inner class AddNewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.findViewById<View>(R.id.btnOrderOsago)
                        .setOnClickListener {  exitToMain() }
            }
        }

        inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            init {
                itemView.findViewById<View>(R.id.btnStartOsago)
                        .setOnClickListener {  exitToMain() }
            }
        }
    }
}
