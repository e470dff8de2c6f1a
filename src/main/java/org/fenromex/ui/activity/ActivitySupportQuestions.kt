/*
 * Shows a list of support questions picked by an integer dialog code and routes each tapped
 * question to a knowledge-base article, a support form, an attachment screen, or a second copy of
 * this screen. The companion start packs the code, analytics screen name, metadata maps, gisIds
 * and fine into intent extras, or opens the browser instead on old devices. onCreate reads those
 * extras back into fields, merges advSupportMetadata into supportMetadata, builds the analytics
 * title prefix and attaches SupportAdapter. The adapter is an inner class that reads the
 * activity's fields (fineInfo, supportMetadata, title, dialogCode, gisIds) when a row is tapped,
 * so onCreate must fill them before any tap. Every analytics event is the title prefix joined with
 * the tapped question's text.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ActivitySupportQuestionsBinding
import app.core.ArticleStorage
import app.core.BrowserLauncher
import app.core.FineSupportHelper
import app.core.BrowserLauncher as IntentUtils
import app.core.SharingDataStore
import org.fenromex.R
import org.fenromex.data.items.fine.MyFineInfo

/**
 * Each instance serves one dialog code, and the fields below are filled once in onCreate from the
 * launching intent.
 */
class ActivitySupportQuestions : AnimationActivity() {
    private lateinit var binding: ActivitySupportQuestionsBinding

    /**
     * This is the analytics prefix. The default stays only when onCreate matches no code, for
     * example code 9, which is then reported as it is.
     */
    private var title = "Диалог поддержки/Неизвестно"

    /**
     * 0 means the extra was missing. Codes 1 to 6 pick the first-level question sets, while 7 and
     * 8 are the follow-up lists opened from the "fine paid" and "paid, no" questions.
     */
    private var dialogCode = 0
    /**
     * Null when the screen was opened from a list screen. A non-null value makes each
     * FineSupportHelper call use its details variant with this fine.
     */
    private var fineInfo: MyFineInfo? = null

    private var analyticsScreenName: String? = null
    /**
     * After onCreate this map also holds the advSupportMetadata entries when both maps are
     * present. On duplicate keys the adv value wins, because putAll overwrites.
     */
    private var supportMetadata: HashMap<Long, String>? = null
    /**
     * The adapter reads only the merged supportMetadata, never this field.
     */
    var advSupportMetadata: HashMap<Long, String>? = null
    /**
     * Only the "other question" choice under code 5 forwards this value.
     */
    private var gisIds: String? = null

    /**
     * Position 0 is always the header, and positions 1..n show items[position - 1]. code is the
     * dialog code used to pick the questions and the "other question" route.
     */
    inner class SupportAdapter(private var code: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val headerViewType = 0
        private val questionViewType = 1

        /**
         * String resource ids. Each id is both the text shown in the row and the key that
         * onItemClick switches on.
         */
        private var items = mutableListOf<Int>()

        inner class QuestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val questionText: TextView = itemView.findViewById(R.id.tvQuestion)
            val layoutQuestion: View = itemView.findViewById(R.id.layoutQuestion)
        }

        inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val headerText: TextView = itemView.findViewById(R.id.tvSupportHeader)
        }

        /**
         * A code outside 1 to 8, for example 0, leaves items empty, so only the header row is
         * shown.
         */
        init {
            val common1 = R.string.SupportDialogFinesReason
            val common2 = R.string.SupportDialogFinesPhoto
            val common3 = R.string.SupportDialogFinesNotMine

            val common4 = R.string.SupportDialogFinesPaid
            val common5 = R.string.SupportDialogOtherQuestion

            when (code) {
                1, 2 -> {
                    items.add(common4) //Оплачен штраф
                    items.add(common1) //Непонятно за что
                    items.add(common2) //Нет фото
                    items.add(common3) //Не мой штраф
                    items.add(common5) //Другой вопрос
                }
                3, 4 -> {
                    items.add(R.string.SupportDialogPayHistory_Receipt)
                    items.add(R.string.SupportDialogPayHistory_Paid_No)
                    items.add(R.string.SupportDialogPayHistory_Paid_No_Complete)
                    items.add(common5) //Другой вопрос
                }
                5 -> {
                    items.add(R.string.SupportDialogPayCVV)
                    items.add(R.string.SupportDialogPayOthersPaidMethods)
                    items.add(R.string.SupportDialogPayFinesSmsConfirm)
                    items.add(R.string.SupportDialogPayFinesGetReceipt)
                    items.add(R.string.SupportDialogPayFinesForgetCardPassword)
                    items.add(common5) //Другой вопрос
                }
                6 -> {
                    items.add(R.string.SupportDialog_HowCheck)
                    items.add(R.string.SupportDialog_CheckForeignDocuments)//Проверка зарубежных ВУ
                    items.add(R.string.SupportDialog_SurnameCheck)//Фамилия
                    items.add(R.string.SupportDialog_NumberCheck)
                    items.add(common5)
                }
                // The follow-up lists offer just two answers and no "other question" row.
                7, 8 -> { //Усешно оплачено
                    items.add(R.string.SupportDialog_FailPaidOurApp) //Через наше приложение
                    items.add(R.string.SupportDialog_FailPaidOtherApp) //Через другое приложение
                }
            }
        }

        /**
         * Only position 0 is the header. For example, position 3 gets questionViewType and is
         * bound to items[2].
         */
        override fun getItemViewType(position: Int): Int {
            return if (headerViewType == position) headerViewType else questionViewType
        }

        /**
         * One extra row for the header, so an empty items list still gives a count of 1.
         */
        override fun getItemCount(): Int {
            return 1 + items.size
        }

        /**
         * Works in three stages. First, the four document-check questions open knowledge-base
         * anchors. Next, the FineSupportHelper routes run, and the check ids match none of them.
         * Last comes the analytics event.
         */
        private fun onItemClick(
            value: Int,
            context: ActivitySupportQuestions,
            adapter: SupportAdapter,
            view: View
        ) {
            when (value) {
                R.string.SupportDialog_NumberCheck -> {
                    showUseDescription(
                        10006L,
                        42463L, value
                    )
                }

                R.string.SupportDialog_SurnameCheck -> {
                    showUseDescription(
                        10006L,
                        42464L, value
                    )
                }

                R.string.SupportDialog_HowCheck -> {
                    showUseDescription(
                        10006L,
                        42473L, value
                    )
                }

                R.string.SupportDialog_CheckForeignDocuments -> {
                    showUseDescription(
                        10006L,
                        42479L, value
                    )
                }
            }

            // Local copies let Kotlin smart-cast fineInfo to non-null inside the branches, which
            // it cannot do for the mutable var properties.
            val fineInfo = fineInfo
            val supportMetadata = supportMetadata

            when (value) {
                R.string.SupportDialog_FailPaidOurApp -> {
                    // Code 7 comes from the fines list or details, and code 8 from payment
                    // history. Under any other code this answer does nothing except report
                    // analytics.
                    if (context.dialogCode == 7) {
                        if (fineInfo == null) {
                            FineSupportHelper.showSupportFromFinesList(
                                context,
                                supportMetadata,
                                context.analyticsScreenName,
                                10235L,
                                42469L,
                                "оплачен через наше приложение",
                                false
                            )
                        } else {
                            FineSupportHelper.showFineDetails(
                                context,
                                fineInfo,
                                supportMetadata,
                                10235,
                                42469,
                                "оплачен через наше приложение",
                                false,
                                false, false
                            )
                        }
                    } else if (context.dialogCode == 8) {
                        if (fineInfo == null) {
                            FineSupportHelper.showPaymentHistory(
                                context,
                                42484,
                                "оплачен через наше приложение",
                                false
                            )
                        } else {
                            FineSupportHelper.showPaidFineDetails(
                                context,
                                fineInfo,
                                42484,
                                "оплачен через наше приложение",
                                false
                            )
                        }
                    }
                }

                R.string.SupportDialog_FailPaidOtherApp -> {
                    if (context.dialogCode == 7) {
                        if (fineInfo == null) {
                            FineSupportHelper.showSupportFromFinesListDefault(
                                context, supportMetadata, context.analyticsScreenName, 42475,
                                "оплачен через другое приложение"
                            )
                        } else {
                            FineSupportHelper.showFineDetailsDefault(
                                context,
                                fineInfo,
                                supportMetadata,
                                42475,
                                "оплачен через другое приложение"
                            )
                        }
                    } else if (context.dialogCode == 8) {
                        if (fineInfo == null) {
                            FineSupportHelper.showPaymentHistory(
                                context,
                                42485,
                                "оплачен через другое приложение",
                                false
                            )
                        } else {
                            FineSupportHelper.showPaidFineDetails(
                                context,
                                fineInfo,
                                42485,
                                "оплачен через другое приложение",
                                false
                            )
                        }
                    }
                }

                // Opens a new copy of this screen with code 7 and forwards the analytics name, the
                // metadata and the fine. advSupportMetadata goes as null because onCreate has
                // already merged it into supportMetadata, and gisIds also goes as null.
                R.string.SupportDialogFinesPaid -> {
                    start(
                        context,
                        7,
                        context.analyticsScreenName,
                        supportMetadata,
                        null,
                        null,
                        fineInfo
                    )
                }

                R.string.SupportDialogFinesReason -> {//нет мотивировки
                    if (fineInfo == null) {
                        FineSupportHelper.showSupportFromFinesListDefault(
                            context,
                            supportMetadata,
                            context.analyticsScreenName,
                            42462,
                            context.getString(value)
                        )
                    } else {
                        FineSupportHelper.showFineDetailsDefault(
                            context,
                            fineInfo,
                            supportMetadata,
                            42462,
                            context.getString(value)
                        )
                    }
                }

                R.string.SupportDialogFinesPhoto -> {//Нет фото
                    // The article depends on the fine. photos = 2 selects 42480, while photos = 0
                    // or a null fine selects 42481, so the null branch below always uses 42481.
                    val photo = fineInfo != null && fineInfo.photos > 0

                    var articleId: Long = 42481
                    if (photo) {
                        articleId = 42480
                    }
                    if (fineInfo == null) {
                        FineSupportHelper.showSupportFromFinesListDefault(
                            context,
                            supportMetadata,
                            context.analyticsScreenName,
                            42481,
                            context.getString(value)
                        )
                    } else {
                        FineSupportHelper.showFineDetailsDefault(
                            context,
                            fineInfo,
                            supportMetadata,
                            articleId,
                            context.getString(value)
                        )
                    }
                }

                R.string.SupportDialogFinesNotMine -> {//Не мой
                    if (fineInfo == null) {
                        FineSupportHelper.showSupportFromFinesListDefault(
                            context,
                            supportMetadata,
                            context.analyticsScreenName,
                            42482,
                            context.getString(value)
                        )
                    } else {
                        FineSupportHelper.showFineDetailsDefault(
                            context,
                            fineInfo,
                            supportMetadata,
                            42482,
                            context.getString(value)
                        )
                    }
                }

                // Routed by the adapter's code. Lists 7 and 8 never contain this item, so they
                // have no branch here. Unlike the preset questions, these calls pass -1 ids, null
                // text and true.
                R.string.SupportDialogOtherQuestion -> {
                    when (adapter.code) {
                        1, 2 -> {
                            if (fineInfo == null) {
                                FineSupportHelper.showSupportFromFinesList(
                                    context, supportMetadata, context.analyticsScreenName, -1, -1,
                                    null, true
                                )
                            } else {
                                FineSupportHelper.showFineDetails(
                                    context, fineInfo,
                                    supportMetadata, -1, -1, null, true, false,
                                    false
                                )
                            }
                        }

                        3, 4 -> {
                            if (fineInfo == null) {
                                FineSupportHelper.showPaymentHistory(context, -1, null, true)
                            } else {
                                FineSupportHelper.showPaidFineDetails(context, fineInfo, -1, null, true)
                            }
                        }

                        5 -> {
                            FineSupportHelper.showPaymentSupport(
                                context,
                                context.gisIds,
                                context.analyticsScreenName
                            )
                        }

                        6 -> {
                            FineSupportHelper.showDocumentsInputSupport(context)
                        }
                    }
                }

                // Opens the code 8 follow-up list and forwards only the fine; the analytics name
                // and the metadata go as null.
                R.string.SupportDialogPayHistory_Paid_No -> {
                    start(context, 8, null, null, null, null, fineInfo)
                }

                R.string.SupportDialogPayHistory_Paid_No_Complete -> {
                    if (fineInfo == null) {
                        FineSupportHelper.showPaymentHistory(
                            context,
                            42469,
                            context.getString(value),
                            false
                        )
                    } else {
                        FineSupportHelper.showPaidFineDetails(
                            context,
                            fineInfo,
                            42469,
                            context.getString(value),
                            false
                        )
                    }
                }

                R.string.SupportDialogPayHistory_Receipt -> {
                    val id: Long = 42476
                    if (fineInfo == null) {
                        FineSupportHelper.showPaymentHistory(
                            context,
                            id,
                            context.getString(value),
                            false
                        )
                    } else {
                        FineSupportHelper.showPaidFineDetails(
                            context, fineInfo, id, context.getString(value),
                            false
                        )
                    }
                }

                // The five payment questions each open an attachment with the question text and a
                // fixed id. The id 42476 is shared with the receipt question above.
                R.string.SupportDialogPayCVV -> {
                    FineSupportHelper.showAttachment(context, context.getString(value), 42472)
                }

                R.string.SupportDialogPayFinesSmsConfirm -> {
                    FineSupportHelper.showAttachment(context, context.getString(value), 42483)
                }

                R.string.SupportDialogPayFinesGetReceipt -> {
                    FineSupportHelper.showAttachment(context, context.getString(value), 42476)
                }

                R.string.SupportDialogPayFinesForgetCardPassword -> {
                    FineSupportHelper.showAttachment(context, context.getString(value), 42486)
                }

                R.string.SupportDialogPayOthersPaidMethods -> {
                    FineSupportHelper.showAttachment(context, context.getString(value), 42488)
                }
            }

            // The "fine paid" tap reports nothing itself, because it only opens the code 7 screen.
            // Answers on the follow-up lists also insert the "fine paid" text. For example:
            // "Диалог поддержки/Детали штрафа/" + paid text + "/" + answer text. Code 8 lists
            // insert this same text too.
            if (value != R.string.SupportDialogFinesPaid) {
                if (value == R.string.SupportDialog_FailPaidOtherApp || value == R.string.SupportDialog_FailPaidOurApp) {
                    ArticleStorage.reportRawEvent(
                        context.title + context.getString(R.string.SupportDialogFinesPaid) + "/" + context.getString(
                            value
                        )
                    )
                } else {
                    ArticleStorage.reportRawEvent(context.title + context.getString(value))
                }
            }
        }

        /**
         * getItemViewType returns only 0 or 1, so the exception is reached only if that pairing
         * changes.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == questionViewType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_support, parent, false)
                return QuestionViewHolder(view)
            } else if (viewType == headerViewType) {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.support_activity_header, parent, false)
                return HeaderViewHolder(view)
            }
            throw IllegalStateException("Отсутствует холдер")
        }


        override fun onBindViewHolder(gholder: RecyclerView.ViewHolder, position: Int) {
            if (gholder is QuestionViewHolder) {
                // Subtracting 1 skips the header row.
                val item = items[position - 1]
                gholder.questionText.setText(
                    item
                )

                // The listener is replaced on each bind, so a recycled holder always sends the
                // item it currently shows.
                gholder.layoutQuestion.setOnClickListener { view ->
                    onItemClick(
                        item,
                        this@ActivitySupportQuestions,
                        this@SupportAdapter,
                        view
                    )
                }
            } else if (gholder is HeaderViewHolder) {
                // Only lists 7 and 8 replace the header text. Other codes keep the text set in the
                // layout.
                if (code == 7 || code == 8) {
                    gholder.headerText.setText(R.string.SupportDialog_FailPaid_Title)
                }
            }
        }
    }

    companion object {
        /**
         * On an old device the browser is opened and all the other arguments are ignored.
         * Otherwise each argument becomes an extra, and onCreate reads it back under the same key.
         */
        fun start(
            from: Activity, code: Int, analyticsScreenName: String?,
            supportMetadata: HashMap<Long, String>?, advSupportMetadata: HashMap<Long, String>?,
            gisIds: String?, fineInfo: MyFineInfo?
        ) {
            val dataStore = SharingDataStore(from)
            if (dataStore.isOldDevice()) {
                BrowserLauncher.launch(from)
            } else {
                val intent = Intent(from, ActivitySupportQuestions::class.java)
                intent.putExtra("supportDialogCode", code)
                intent.putExtra("analyticsScreenName", analyticsScreenName)
                // Sent as Serializable and read back with IntentUtils.getSerializable, then cast
                // to HashMap<Long, String> (support field id to value).
                intent.putExtra("supportMetadata", supportMetadata)
                intent.putExtra("advSupportMetadata", advSupportMetadata)
                intent.putExtra("gisIds", gisIds)
                // Sent as a Parcelable and read back with IntentUtils.getParcelable.
                intent.putExtra("fineInfo", fineInfo)
                from.startActivity(intent)
            }
        }
    }

    /**
     * Opens the knowledge base at the given page and anchor, with the question's resource text as
     * the label.
     */
    private fun showUseDescription(page: Long, anchor: Long, action: Int) {
        ActivityUseDesc.launchKnowledgeBase(
            this, page, anchor, getString(action),
            null, null
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding =  ActivitySupportQuestionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val intent = intent

        // A missing map or string extra leaves its field null, and a missing code leaves 0.
        if (intent != null) {
            dialogCode = intent.getIntExtra("supportDialogCode", 0)
            supportMetadata =
                IntentUtils.getSerializable(intent, "supportMetadata", HashMap::class.java) as HashMap<Long, String>?
            advSupportMetadata =
                IntentUtils.getSerializable(intent, "advSupportMetadata", HashMap::class.java) as HashMap<Long, String>?
            fineInfo = IntentUtils.getParcelable(intent, "fineInfo", MyFineInfo::class.java) as MyFineInfo?
            analyticsScreenName = intent.getStringExtra("analyticsScreenName")
            gisIds = intent.getStringExtra("gisIds")
        }

        // finish() does not return from onCreate. The setup below still runs, with an empty
        // question list, before the screen closes.
        if (dialogCode == 0) {  //проверка на дефолтный тип диалога
            finish()
        }

        setupToolbarWithTitle(getString(R.string.SupportDialogFinesTitle))

        // The adapter is created before the merge below. That order is fine because it reads
        // supportMetadata only when a row is tapped.
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = SupportAdapter(dialogCode)

        // The merge changes the map object that arrived in the intent, so later screens opened
        // from the adapter get the combined entries.
        val metadata = supportMetadata
        val advMetadata = advSupportMetadata
        if (metadata!=null && advMetadata!=null) {
            metadata.putAll(advMetadata)
        }

        // Prefixes for the analytics title. onItemClick appends the tapped question's text to the
        // title chosen here.
        val fineTitle = "Диалог поддержки/"
        val finePaidTitle = "Диалог поддержки/Оплаченный штраф/"
        val fineDetailTitle = "Диалог поддержки/Детали штрафа/"

        // Codes 7 and 8 only set the title used by their follow-up answers and report nothing when
        // the screen opens. All other codes, including unknown ones, report the title. For
        // example, code 3 reports "Диалог поддержки/История оплат/".
        var reportStat = false
        when (dialogCode) {
            7 -> {
                title =
                    if (fineInfo == null) "${fineTitle}Список штрафов/" else fineDetailTitle
            }

            8 -> {
                title =
                    if (fineInfo == null) "${fineTitle}История оплат/" else finePaidTitle
            }

            1 -> {
                title = "${fineTitle}Список штрафов/"
                reportStat = true
            }

            2 -> {
                title = "${fineTitle}Детали штрафа/"
                reportStat = true
            }

            3 -> {
                title = "${fineTitle}История оплат/"
                reportStat = true
            }

            // Code 4 uses the paid-fine prefix as it is, without the generic prefix.
            4 -> {
                title = "${finePaidTitle}"
                reportStat = true
            }

            5 -> {
                title = "${fineTitle}Оплата/"
                reportStat = true
            }

            6 -> {
                title = "${fineTitle}Ввод документов/"
                reportStat = true
            }

            else -> {
                reportStat = true
            }
        }

        if (reportStat) {
            ArticleStorage.reportRawEventAlt(title)
        }
    }
}
