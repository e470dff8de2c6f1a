/*
 * Shows a list of usage purposes and returns the tapped one to the caller. initViews creates
 * OsagoPurposeViewModel, observes its answer and requests loading. Each answer is kept in
 * purposeAnswer, and renderAnswer shows loading, an error or the list depending on its status.
 * Tapping a row in PurposesAdapter returns that Purpose under key with RESULT_OK and finishes the
 * screen. onCreate sets OsagoHelper's restored flag when there is saved state, and onStart clears
 * it again.
 */
package main.java.org.fenromex.ui.osago

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.fenromex.ui.activity.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity
import main.java.org.fenromex.utils.osago.calculation.Purpose
import main.java.org.fenromex.utils.osago.calculation.PurposeAnswer
import common.Analytics
import org.fenromex.utils.helper.OsagoHelper
import common.OsagoPurposeViewModel
import app.core.StringUtils as TextUtils2
import org.androidannotations.annotations.AfterViews
import org.fenromex.R

/**
 * логика экрана "Цели использования"
 */
open class ActivityOsagoPurposes : ActivityRequest() {

    /**
     * вьюмодель
     */
    lateinit var osagoPurposeViewModel: OsagoPurposeViewModel

    /**
     * текущий ответ от сервера
     */
    var purposeAnswer: PurposeAnswer? = null

    /**
     * что-то там выбрали?
     */
    @JvmField var selectedPurpose: Purpose? = null

    /**
     * This reload path passes true to loadPurposes, whereas initViews passes false.
     */
    override fun loadData() {
        osagoPurposeViewModel.loadPurposes(true)
    }

    @AfterViews
    fun initViews() {
        Analytics.trackScreen(applicationContext, restored, "ОСАГО/Подробный расчёт/Цели использования/")
        setToolbarTitle(getString(R.string.OsagoAdvInfoPurposes))

        // The overlay is shown before observing starts, so it stays up until renderAnswer handles
        // an answer.
        AnimationActivity.showLoading(
            applicationContext,
            loadingOfferLayout,
            getString(R.string.loading_title)
        )

        findViewById<RecyclerView>(R.id.rvItems).apply {
            layoutManager = LinearLayoutManager(applicationContext)
        }

        osagoPurposeViewModel = ViewModelProvider(this)[OsagoPurposeViewModel::class.java]
        // The !! assumes answer is non-null. Because this activity is the lifecycle owner, answers
        // are delivered only while it is at least started.
        osagoPurposeViewModel.answer!!.observe(this, object : Observer<PurposeAnswer?> {
            override fun onChanged(t: PurposeAnswer?) {
                purposeAnswer = t
                renderAnswer()
            }
        })

        // Loads when no answer with a status is held, or when the held one has status 1. A held
        // answer with status 2 or -1 skips the call.
        if (purposeAnswer?.status == null || purposeAnswer!!.status == 1)
            osagoPurposeViewModel.loadPurposes(false)
    }

    /**
     * actually отобразить ответ
     */
    private fun renderAnswer() {
        // A null answer only removes the loading overlay and leaves the list as it is.
        if (purposeAnswer == null) {
            hideLoading()
            return
        }
        // Status 2 shows loading, -1 shows the answer's error, 1 carries a response, and any other
        // value hides loading.
        when (purposeAnswer?.status) {
            2 -> showLoading()
            -1 -> showMessage(purposeAnswer?.error)
            1 -> {
                hideLoading()
                val pr = purposeAnswer?.purposeResponse
                // Checks run in order. A missing response shows a generic message. A status other
                // than "ok", or a null list, shows the server's code and text. An empty list shows
                // a local message with code -5. Only a non-empty list gets a new adapter.
                if (pr == null) {
                    showMessage(null)
                } else if ("ok" != pr.status || pr.purposes == null) {
                    showErrorIfNeeded(pr.error_code, pr.error_text, 1000)
                } else if (pr.purposes.size == 0) {
                    showError(-5, getString(R.string.OsagoEmptyCarPurpose), 1000)
                } else {
                    findViewById<RecyclerView>(R.id.rvItems).apply {
                        adapter = PurposesAdapter(pr.purposes)
                    }
                }
            }
            else -> hideLoading()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated, so the restored flag is set.
        // onStart clears it after super.onStart.
        if (savedInstanceState != null) {
            OsagoHelper.setRestored(this, true)
        }
    }

    override fun onStart() {
        super.onStart()
        OsagoHelper.setRestored(this, false)
    }

    /**
     * The tapped Purpose is returned under this extra name, so the caller must read the result
     * with the same key.
     */
    companion object {
        /**
         * ключ для передачи выбранной цели
         */
        val key = "purpose_osago"
    }

    /**
     * данные для отображения в списке
     */
    inner class PurposesAdapter(private val purposes: List<Purpose>)
        : RecyclerView.Adapter<PurposesAdapter.PurposeViewHolder>() {
        inner class PurposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvPurpose: TextView = itemView.findViewById(R.id.tvItemOsago)
            val ivOsagoAccept: ImageView = itemView.findViewById(R.id.ivOsagoAccept)
            val itemLayout: View = itemView.findViewById(R.id.osagoItemLayout)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurposeViewHolder {
            val layout: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list_osago, parent, false)

            val vh = PurposeViewHolder(layout)
            return vh
        }

        override fun onBindViewHolder(holder: PurposeViewHolder, position: Int) {
            val purpose = purposes[position]
            holder.tvPurpose.text = purpose.name
            // The check mark is shown only on the row whose code equals the non-empty code of
            // selectedPurpose. With no selection, or an empty code, every row hides it.
            holder.ivOsagoAccept.visibility =
                if (!TextUtils2.isEmpty(selectedPurpose?.code) && selectedPurpose?.code == purpose.code)
                    View.VISIBLE
                else
                    View.GONE

            // Tapping any row returns its purpose with RESULT_OK and finishes the screen right
            // away, with no separate confirm step.
            holder.itemLayout.setOnClickListener {
                val intent: Intent = Intent().apply {
                    putExtra(key, purpose)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        override fun getItemCount() = purposes.size
    }
}
