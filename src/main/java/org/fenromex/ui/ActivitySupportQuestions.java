/*
 * Shows a support screen whose question list depends on an integer mode, and sends each tapped
 * question to a bkj helper call along with a numeric category string and whatever fine, paid fine
 * or contact details the activity holds. setupSupportDialog merges extraDefaults into extraParams,
 * picks a path-like dialogTitle, and attaches a SupportAdapter to the RecyclerView. The adapter
 * fills its list of string resource ids in its constructor, shows a header at row 0, and binds
 * click listeners that read the activity's fields when tapped. dialogTitle is shared state: setup
 * sets it, and every click that reports through bjq.s uses it as the prefix. The FinesPaid and
 * PayHistory_Paid_No questions pass 7 and 8 to a ActivitySupportQuestions_ chain, and those are
 * the modes whose lists hold only the two FailPaid questions.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.fenromex.ui.activity.AnimationActivity;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.PaidFine;

import o.bjq;
import o.bkj;

import org.fenromex.R;

public class ActivitySupportQuestions extends AnimationActivity {

    /**
     * Selects the question set and the title. Values 1 to 8 are handled below and 0 leads to
     * finish(). Any other value keeps the default title and gives an adapter with only the header
     * row.
     */
    int dialogMode;

    /**
     * May be null; when it is, fine-related questions use the bkj.a overload that takes
     * extraParams and contact instead, and mode 7 takes the fines-list title rather than the
     * fine-details one.
     */
    MyFineInfo fineInfo;


    /**
     * Passed to most fine-related bkj calls; setup merges extraDefaults into it only when both
     * maps are non-null, so a null map here stays null.
     */
    HashMap<String, String> extraParams;

    /**
     * Passed with extraParams when fineInfo is null, to bkj.c in mode 5, and onward in the
     * FinesPaid chain.
     */
    String contact;


    HashMap<String, String> extraDefaults;

    /**
     * Read only by the mode 5 "other question" call to bkj.c.
     */
    String needsTitle;

    /**
     * Used by modes 3, 4 and 8; when null, the handlers switch from bkj.a overloads taking the
     * paid fine to bkj.b overloads without it.
     */
    PaidFine selectedPaidFine;


    /**
     * Kept when dialogMode matches no case below. Every case sets a title ending in "/" so that a
     * question's text can be appended directly as the last path segment.
     */
    private String dialogTitle = "Диалог поддержки/Неизвестно";

    /**
     * Used directly in setupSupportDialog, so it must already be assigned before that method runs.
     */
    RecyclerView questionList;


    void setupSupportDialog() {
        if (dialogMode == 0) {
            finish();
        }
        // Every mode passes the same fines title resource to b here.
        b(getString(R.string.SupportDialogFinesTitle));
        questionList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter keeps its own copy of dialogMode, so the list is fixed when this runs; the
        // FailPaid click handlers, however, read dialogMode itself when tapped.
        questionList.setAdapter(new SupportAdapter(dialogMode));

        // Cleared only by modes 7 and 8, so bjq.r runs for modes 1 to 6 and for unmatched modes
        // with the default title.
        boolean sendReportEvent = true;

        // putAll overwrites, so a key present in both maps ends up with the extraDefaults value.
        if ((extraParams != null) && (extraDefaults != null)) {
            extraParams.putAll(extraDefaults);
        }

        switch (dialogMode) {
            case 1:
                //Диалог поддержки/Список штрафов/
                dialogTitle = "Диалог поддержки/Список штрафов/";
                break;

            case 2:
                //Диалог поддержки/Детали штрафа/
                dialogTitle = "Диалог поддержки/Детали штрафа/";
                break;

            case 3:
                //Диалог поддержки/История оплат/
                dialogTitle = "Диалог поддержки/История оплат/";
                break;

            case 4:
                //Диалог поддержки/Оплаченный штраф/
                dialogTitle = "Диалог поддержки/Оплаченный штраф/";
                break;

            case 5:
                //Диалог поддержки/Оплата/
                dialogTitle = "Диалог поддержки/Оплата/";
                break;

            case 6:
                //Диалог поддержки/Ввод документов/
                dialogTitle = "Диалог поддержки/Ввод документов/";
                break;

            case 7:
                //Диалог поддержки/Список штрафов/
                if (fineInfo == null) {
                    dialogTitle = "Диалог поддержки/Список штрафов/";
                } else {
                    //Диалог поддержки/Детали штрафа/
                    dialogTitle = "Диалог поддержки/Детали штрафа/";
                }
                // Mode 7 reuses the mode 1 or mode 2 title depending on whether fineInfo is set,
                // but unlike those modes it makes no bjq.r call.
                sendReportEvent = false;
                break;
            case 8:
                //Диалог поддержки/История оплат/
                if (selectedPaidFine == null) {
                    dialogTitle = "Диалог поддержки/История оплат/";
                } else {
                    //Диалог поддержки/Оплаченный штраф/
                    dialogTitle = "Диалог поддержки/Оплаченный штраф/";
                }
                // Mode 8 likewise reuses the mode 3 or mode 4 title depending on selectedPaidFine,
                // again without a bjq.r call.
                sendReportEvent = false;
                break;
        }

        if (sendReportEvent) {
            bjq.r(dialogTitle);
        }
    }

    /**
     * Lists one header row followed by one row per question resource id, and turns a tap on a
     * question into the matching bkj or ActivitySupportQuestions_ call plus a bjq.s path.
     */
    class SupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * Only position 0 gets this type; every other position is a question row.
         */
        private final int headerViewType = 0;
        private final int questionViewType = 1;
        int mode;

        /**
         * String resource ids in display order; adapter row n (n ≥ 1) shows items[n - 1].
         */
        private List<Integer> items = new ArrayList<>();

        /**
         * Modes sharing a case get the same list: 1 and 2, 3 and 4, and 7 and 8 (only two items
         * and no "other question"). An unmatched mode leaves items empty. For example, mode 5 adds
         * six ids, so getItemCount returns 7.
         */
        public SupportAdapter(int mode) {
            this.mode = mode;
            switch (mode) {
                case 1:
                case 2://Детали штрафа/
                    items.add(R.string.SupportDialogFinesPaid);
                    items.add(R.string.SupportDialogFinesReason);
                    items.add(R.string.SupportDialogFinesPhoto);
                    items.add(R.string.SupportDialogFinesNotMine);
                    items.add(R.string.SupportDialogOtherQuestion);
                    break;
                case 3:
                case 4://История оплат/Оплаченный штраф
                    items.add(R.string.SupportDialogPayHistory_Receipt);
                    items.add(R.string.SupportDialogPayHistory_Paid_No);
                    items.add(R.string.SupportDialogPayHistory_Paid_No_Complete);
                    items.add(R.string.SupportDialogOtherQuestion);
                    break;

                case 5:
                    items.add(R.string.SupportDialogPayCVV);
                    items.add(R.string.SupportDialogPayOthersPaidMethods);
                    items.add(R.string.SupportDialogPayFinesSmsConfirm);
                    items.add(R.string.SupportDialogPayFinesGetReceipt);
                    items.add(R.string.SupportDialogPayFinesForgetCardPassword);
                    items.add(R.string.SupportDialogOtherQuestion);
                    break;

                case 6:
                    items.add(R.string.SupportDialog_HowCheck);
                    items.add(R.string.SupportDialog_CheckForeignDocuments);
                    items.add(R.string.SupportDialog_SurnameCheck);
                    items.add(R.string.SupportDialog_NumberCheck);
                    items.add(R.string.SupportDialogOtherQuestion);
                    break;

                case 7:
                case 8:
                    items.add(R.string.SupportDialog_FailPaidOurApp);
                    items.add(R.string.SupportDialog_FailPaidOtherApp);
                    break;
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a type other than 0 or 1, which getItemViewType never returns.
            RecyclerView.ViewHolder result = null;

            if (viewType == questionViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support, parent, false);
                result = new QuestionViewHolder(view);
            } else if (viewType == headerViewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_activity_header, parent, false);
                result = new HeaderViewHolder(view);
            }

            return result;
        }

        @Override
        public int getItemViewType(int position) {
            int result = 0;
            if (position == 0) {
                result = headerViewType;
            } else {
                result = questionViewType;
            }

            return result;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof QuestionViewHolder) {

                // Subtracting one skips the header row. In mode 3, for example, position 4 reads
                // items[3], which is SupportDialogOtherQuestion.
                final int textRes = items.get(position - 1);
                QuestionViewHolder questionViewHolder = (QuestionViewHolder) holder;
                questionViewHolder.questionText.setText(textRes);
                // The listener captures textRes, but reads fineInfo, selectedPaidFine, contact and
                // the maps only when tapped, so it sees their values at that moment.
                questionViewHolder.questionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (textRes) {
                            // fineInfo chooses between two bkj.a overloads; with a fine present it
                            // is passed in place of contact.
                            case R.string.SupportDialogFinesReason:
                                if (fineInfo == null) {
                                    bkj.a(ActivitySupportQuestions.this, extraParams, contact, "56", getString(textRes));
                                } else {
                                    bkj.a(ActivitySupportQuestions.this, fineInfo, extraParams, "56", getString(textRes));
                                }
                                break;
                            case R.string.SupportDialogFinesNotMine:

                                if (fineInfo == null) {
                                    bkj.a(ActivitySupportQuestions.this, extraParams, contact, "247", getString(textRes));
                                } else {
                                    bkj.a(ActivitySupportQuestions.this, fineInfo, extraParams, "247", getString(textRes));
                                }
                                break;

                            // Routed by the adapter's mode. Modes 7 and 8 never list this
                            // question, so they have no case here.
                            case R.string.SupportDialogOtherQuestion:
                                switch (mode) {
                                    case 1:
                                    case 2:

                                        if (fineInfo == null) {
                                            bkj.a(ActivitySupportQuestions.this, extraParams, contact, null, null);
                                        } else {
                                            bkj.a(ActivitySupportQuestions.this, fineInfo, extraParams, null, null);
                                        }
                                        break;

                                    case 3:
                                    case 4:
                                        if (selectedPaidFine == null) {
                                            // The casts select one bkj.b overload, since bare null
                                            // arguments could match more than one.
                                            bkj.b((Activity) ActivitySupportQuestions.this, (String) null, (String) null);
                                        } else {
                                            bkj.a(ActivitySupportQuestions.this, selectedPaidFine, null, null);
                                        }
                                        break;

                                    case 5:
                                        bkj.c(ActivitySupportQuestions.this, needsTitle, contact);
                                        break;

                                    case 6:
                                        bkj.a(ActivitySupportQuestions.this);
                                        break;
                                }
                                break;
                            case R.string.SupportDialogPayCVV:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "187");
                                break;

                            case R.string.SupportDialogPayOthersPaidMethods:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "241");
                                break;

                            case R.string.SupportDialogPayFinesSmsConfirm:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "248");
                                break;

                            case R.string.SupportDialogPayFinesGetReceipt:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "201");
                                break;

                            case R.string.SupportDialogPayFinesForgetCardPassword:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "286");
                                break;

                            case R.string.SupportDialog_HowCheck:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "77");
                                break;

                            case R.string.SupportDialog_CheckForeignDocuments:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "167");
                                break;

                            case R.string.SupportDialog_SurnameCheck:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "45");
                                break;

                            case R.string.SupportDialog_NumberCheck:
                                bkj.d(ActivitySupportQuestions.this, getString(textRes), "68");
                                break;

                            case R.string.SupportDialogFinesPhoto:
                                // The category depends on photos. With fineInfo reporting 2
                                // photos, it becomes "235". With 0 photos or no fineInfo, it stays
                                // "239", the value the null branch also passes.
                                String extraCategory = "239";
                                if (fineInfo != null && fineInfo.getPhotos() > 0) {
                                    extraCategory = "235";
                                }

                                if (fineInfo == null) {
                                    bkj.a(ActivitySupportQuestions.this, extraParams, contact, "239", getString(textRes));
                                } else {
                                    bkj.a(ActivitySupportQuestions.this, fineInfo, extraParams, extraCategory, getString(textRes));
                                }


                                break;

                            case R.string.SupportDialogFinesPaid:
                                // Passes 7, the mode whose list holds the two FailPaid questions,
                                // along with extraParams, fineInfo and contact. This question is
                                // skipped in the bjq.s reporting below.
                                ActivitySupportQuestions_.a(ActivitySupportQuestions.this).b(7)
                                        .a(extraParams).a(fineInfo)
                                        .a(contact).start();
                                break;

                            case R.string.SupportDialogPayHistory_Paid_No:
                                // Passes 8 and only selectedPaidFine, so neither extraParams nor
                                // contact is handed on.
                                ActivitySupportQuestions_.a(ActivitySupportQuestions.this).b(8).a(selectedPaidFine).start();
                                break;

                            case R.string.SupportDialogPayHistory_Paid_No_Complete:
                                if (selectedPaidFine == null) {
                                    bkj.b(ActivitySupportQuestions.this, "150", getString(textRes));
                                } else {
                                    bkj.a(ActivitySupportQuestions.this, selectedPaidFine, "150", getString(textRes));
                                }
                                break;

                            case R.string.SupportDialogPayHistory_Receipt:
                                if (selectedPaidFine == null) {
                                    bkj.b(ActivitySupportQuestions.this, "201", getString(textRes));
                                } else {
                                    bkj.a(ActivitySupportQuestions.this, selectedPaidFine, "201", getString(textRes));
                                }
                                break;

                            case R.string.SupportDialog_FailPaidOurApp:
                                // Checks the activity's dialogMode, not the adapter's mode; both
                                // hold the same value because the adapter is built from
                                // dialogMode. Mode 7 works from the fine, and mode 8 from the paid
                                // fine with different category strings.
                                if (dialogMode == 7) {
                                    if (fineInfo == null) {
                                        bkj.a(ActivitySupportQuestions.this, extraParams, contact, "150", "оплачен через наше приложение");
                                    } else {
                                        bkj.a(ActivitySupportQuestions.this, fineInfo, extraParams, "150", "оплачен через наше приложение");
                                    }
                                } else if (dialogMode == 8) {
                                    if (selectedPaidFine == null) {
                                        bkj.b(ActivitySupportQuestions.this, "249", "оплачен через наше приложение");
                                    } else {
                                        bkj.a(ActivitySupportQuestions.this, selectedPaidFine, "249", "оплачен через наше приложение");
                                    }
                                }

                                break;

                            case R.string.SupportDialog_FailPaidOtherApp:
                                // Same split as the previous case, with the categories for a fine
                                // paid through another app.
                                if (dialogMode == 7) {
                                    if (fineInfo == null) {
                                        bkj.a(ActivitySupportQuestions.this, extraParams, contact, "17", "оплачен через другое приложение");
                                    } else {
                                        bkj.a(ActivitySupportQuestions.this, fineInfo, extraParams, "17", "оплачен через другое приложение");
                                    }
                                } else if (dialogMode == 8) {
                                    if (selectedPaidFine == null) {
                                        bkj.b(ActivitySupportQuestions.this, "250", "оплачен через другое приложение");
                                    } else {
                                        bkj.a(ActivitySupportQuestions.this, selectedPaidFine, "250", "оплачен через другое приложение");
                                    }
                                }
                                break;
                        }
                        // FinesPaid taps report nothing here. FailPaid taps insert the FinesPaid
                        // text as an extra segment. For example, mode 7 with no fineInfo reports
                        // "Диалог поддержки/Список штрафов/" plus the FinesPaid text, "/" and the
                        // tapped text. All other questions append only their own text.
                        if (textRes != R.string.SupportDialogFinesPaid) {
                            if ((textRes == R.string.SupportDialog_FailPaidOurApp) || (textRes == R.string.SupportDialog_FailPaidOtherApp)) {
                                bjq.s(dialogTitle + getString(R.string.SupportDialogFinesPaid) + "/" + getString(textRes));
                            } else {
                                bjq.s(dialogTitle + getString(textRes));

                            }
                        }
                    }
                });
            } else if (holder instanceof HeaderViewHolder) {
                // Only modes 7 and 8 replace the header text; other modes keep whatever the header
                // layout itself shows.
                if ((mode == 7) ||
                        (mode == 8)) {
                    ((HeaderViewHolder) holder).headerText.setText(R.string.SupportDialog_FailPaid_Title);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header at position 0, so an empty list still shows the header.
            return items.size() + 1;// + шапка
        }

        /**
         * Looks up the header TextView once, when the holder is created, so binding does not
         * search the view again.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView headerText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                headerText = (TextView) itemView.findViewById(R.id.tvSupportHeader);
            }
        }

        /**
         * Holds the question text and the clickable container; onBindViewHolder sets the listener
         * on the container rather than on the text.
         */
        class QuestionViewHolder extends RecyclerView.ViewHolder {

            private TextView questionText;
            private View questionLayout;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                questionText = (TextView) itemView.findViewById(R.id.tvQuestion);
                questionLayout = itemView.findViewById(R.id.layoutQuestion);
            }
        }
    }

}
