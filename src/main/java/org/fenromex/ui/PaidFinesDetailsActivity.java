/*
 * Shows the details of one already paid fine and lets the user act on it. A subclass fills
 * paidFine and docInfo from the intent, assigns the view fields, and then calls bindFineDetails,
 * which sets the toolbar title, amounts, dates, description, order number and division, then hands
 * off to bindStatus. bindStatus rebuilds the status list, the receipt or refund row and the GIBDD
 * letter rows, and can be run again. onEvent runs it again when a GibddLetterEvent for the same
 * order arrives over EventBus. Clicks reach handleClick, which sends each view id to its own
 * action.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.ui.activity.AnimationActivity;
import org.fenromex.ui.activity.ActivitySupportQuestions;
import org.fenromex.ui.activity.fines.ActivityReceipt;
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity;
import org.fenromex.ui.activity.pdd.FinesForm;
import org.fenromex.data.adapters.MyFinesListItemView;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.data.items.fine.PaidFine;

import de.greenrobot.event.EventBus;
import common.KoapUtils;
import app.core.DateFormatter;
import app.core.ArticleStorage;
import common.GibddLetterHelper;
import common.SupportHelper;
import app.core.ImageUtils;
import common.GibddLetterEvent;
import app.core.StringUtils;

import org.fenromex.R;

/**
 * Fields are package-private so the subclass can assign the extras and views before
 * bindFineDetails reads them.
 */
public class PaidFinesDetailsActivity extends AnimationActivity {

    /**
     * Application context, set in onCreate and used for date formatting, description lookup and
     * the GIBDD info text.
     */
    private Context context;
    /**
     * The paid fine, fetched from the parcel extra.
     */
    PaidFine paidFine;
    /**
     * May be null; only its type, name and number are read, and only to choose the toolbar title
     * and subtitle.
     */
    DocInfo docInfo;

    TextView amount;

    View discountLayout;
    TextView fullPrice;
    TextView payInfo;
    TextView fineDate;
    TextView koap;
    TextView decreeDate;
    TextView division;
    TextView decreeId;
    /**
     * Set to true only in bindFineDetails and never reset; koap() then ignores clicks, and the
     * division text gets its abbreviations expanded.
     */
    boolean koapNotClickable = false;
    TextView processStatus;
    TextView toolbarTitle;
    TextView carStatus;

    /**
     * The divider and the three GIBDD rows below have their visibility set together in the switch
     * at the end of bindStatus.
     */
    View gibddDivider;
    View sendGibddOrderLayout;
    TextView gibddOrderInfo;
    View gibddAnswerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEvent receive GibddLetterEvent; onDestroy unregisters it, so the two
        // calls must stay paired.
        EventBus.getDefault().register(this);

        context=getApplicationContext();

        // Runs on every onCreate, so a recreated activity logs the opening again.
        ArticleStorage.logPaidFineDetailsOpened();
    }

    /**
     * Requires paidFine and every view field to be set already, because nothing here is
     * null-checked except docInfo.
     */
    void bindFineDetails() {
        setupToolbar((androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar));
        // Type "2" and "1" pick a party caption string for setPartyText, "3" shows a fixed order
        // title, and null, empty or any other type falls back to the default title.
        if (docInfo == null){
            setDefaultTitle();
        }else if (StringUtils.isEmpty(docInfo.getType()))
            setDefaultTitle();
        else if (docInfo.getType().equals("2") ) {
                setPartyText(R.string.FinesHistoryPaidBySTS);
        } else if (docInfo.getType().equals("1")) {
            setPartyText(R.string.FinesHistoryPaidByVU);
        } else if (docInfo.getType().equals("3"))
            toolbarTitle.setText(R.string.FineByOrder_Order);
        else setDefaultTitle();

        amount.setText(getString(R.string.my_fines_currency_format, paidFine.getAmount()));

        String str;
        //скидки
        str=paidFine.getSale_now();
        // The strike-through flag is added before the sale check, so whenever the full price is
        // shown it is always crossed out.
        fullPrice.setPaintFlags(fullPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The discount block is shown only when getSale_now() is exactly "1"; for "0", null or ""
        // the whole block is hidden.
        if (!StringUtils.isEmpty(str) && str.equals("1")) {
            discountLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(paidFine.getAmount()))
                fullPrice.setVisibility(View.GONE);
            else {
                fullPrice.setVisibility(View.VISIBLE);
                fullPrice.setText(getString(R.string.my_fines_currency_format, paidFine.getFull_amount()));
            }
        } else {
            discountLayout.setVisibility(View.GONE);
        }

        bindStatus();

        //дата нарушения
        str=String.valueOf(paidFine.getFine_date());
        if (StringUtils.isEmpty(str))
            findViewById(R.id.layoutFineDate).setVisibility(View.GONE);
        else {
            str = DateFormatter.formatDate(context, str, false);
            if (StringUtils.isEmpty(str))
                findViewById(R.id.layoutFineDate).setVisibility(View.GONE);
            else
                fineDate.setText(str);
        }

        //дата выставления
        str=paidFine.getOrder_date();
        // Unlike the fine date, a missing or unformattable order date shows the unknown
        // placeholder instead of hiding the row.
        if (StringUtils.isEmpty(str))
            str=getString(R.string.unknown_common);
        else {
            str = DateFormatter.formatDate(context, str, false);
            if (StringUtils.isEmpty(str))
                str = getString(R.string.unknown_common);
        }
        decreeDate.setText(str);

        //Koap
        str = MyFinesListItemView.resolveDescription(paidFine.getKoap(), paidFine.getOrder(), context);
        if (!StringUtils.isEmpty(str)) {
            // These two descriptions are shown in plain colour and cannot be clicked; every other
            // description is underlined and bold so it reads as a link handled by koap().
            if (str.equals(getString(R.string.DescFinesPark)) || str.equals(getString(R.string.DescFinesMadi))) {
                koapNotClickable = true;
                koap.setText(str);
                koap.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.my_primary_text_default_material_light));
                koap.setClickable(false);
            } else {
                SpannableString content = new SpannableString(str);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, content.length(), 0);
                koap.setText(content);
            }
        } else findViewById(R.id.layoutFineKoap).setVisibility(View.GONE);

        //номер УИН
        str=paidFine.getOrder();
        if (StringUtils.isEmpty(str))
            decreeId.setText(getString(R.string.unknown_common));
        else decreeId.setText(str);

        //Отдел
        str=paidFine.getDivision();
        // Expansion runs only for the two non-clickable descriptions; replaceFirst changes just
        // the first match of each abbreviation.
        if (koapNotClickable && !StringUtils.isEmpty(str)) {
            str = str.replaceFirst("МАДИ", "Московская административная дорожная инспекция (МАДИ)");
            str = str.replaceFirst("АМПП", "Администратор Московского парковочного пространства (АМПП)");
        }
        // An empty division, including one that started null, falls back to the unknown-division
        // string.
        if (StringUtils.isEmpty(str))
            str=getString(R.string.my_fines_unknown_division);
        division.setText(str);
    }

    /**
     * With a name, the name becomes the title and the number, when present, fills carStatus
     * through the strId format; with no name, the number is formatted into the title; with
     * neither, the default title is used.
     */
    private void setPartyText(int strId) {
        String str = docInfo.getName();
        if (StringUtils.isEmpty(str)) {
            str = docInfo.getNumber();
            if (StringUtils.isEmpty(str))
                setDefaultTitle();
            else
                toolbarTitle.setText(getString(strId, str));
        }
        else {
            toolbarTitle.setText(str);
            str = docInfo.getNumber();
            if (!StringUtils.isEmpty(str)) {
                carStatus.setVisibility(View.VISIBLE);
                carStatus.setText(getString(strId, str));
            }
        }
    }

    /**
     * Can run more than once, from bindFineDetails and from onEvent, so every view it touches has
     * its state set explicitly rather than assumed.
     */
    private void bindStatus() {
        String str;
        //статус
        str = paidFine.getStatusText();
        if (StringUtils.isEmpty(str)) {
            processStatus.setVisibility(View.GONE);
        } else {
            processStatus.setVisibility(View.VISIBLE);
            processStatus.setText(str);

            processStatus.setBackgroundResource(MyFineInfo.getStatusBackgroundRes(paidFine.getStatus()));
            processStatus.setTextColor(MyFineInfo.getStatusTextColorRes(getApplicationContext(), paidFine.getStatus()));
        }
        // buildPayInfo may return null, and then the pay info row is hidden.
        SpannableString payInfo = MyFinesDetailsActivity.buildPayInfo(getApplicationContext(), paidFine.getPaid_amount(), paidFine.getPayment_date(), paidFine.getAmount());
        TextView tvFinesPayInfo = (TextView) findViewById(R.id.tvFinesPayInfo);
        if (payInfo != null) {
            tvFinesPayInfo.setVisibility(View.VISIBLE);
            tvFinesPayInfo.setText(payInfo);
        } else tvFinesPayInfo.setVisibility(View.GONE);

        LinearLayout layout = (LinearLayout) findViewById(R.id.finesPaidStatusLayout);
        // Clearing first stops a second run from adding a second copy of the status rows.
        layout.removeAllViews();
        List<MyFineInfo.Statuses> lst = paidFine.getStatusesFull();
        // Set to true when any status maps to the cancel icon; this enables the refund request
        // below.
        boolean fCancel = false;
        if (lst != null && lst.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            MyFineInfo.Statuses curStatus;
            int icon, i;
            ViewGroup v;
            for (i = 0; i < lst.size(); i++) {
                curStatus = lst.get(i);
                v = (ViewGroup) getLayoutInflater().inflate(R.layout.fine_status_layout, null);
                icon = MyFineInfo.getStatusIconDrawable(curStatus);
                // -1 from getStatusIconDrawable means the status has no icon, so the icon view is
                // hidden.
                if (icon != -1) {
                    if (icon == R.drawable.icn_status_cancel)
                        fCancel = true;
                    ImageView statusIcon = (ImageView) v.findViewById(R.id.ivFineStatus);
                    statusIcon.setImageDrawable(VectorDrawableCompat.create(getResources(), icon, null));
                    statusIcon.setVisibility(View.VISIBLE);

                } else {
                    v.findViewById(R.id.ivFineStatus).setVisibility(View.GONE);
                }
                str = curStatus.label;
                if (str != null)
                    ((TextView) v.findViewById(R.id.tvFineStatusTitle)).setText(str);

                // Only the last status in the list shows its description; earlier ones show just
                // the label.
                if (i == lst.size() - 1) {
                    str = curStatus.description;
                    if (str != null) {
                        TextView tv = (TextView) v.findViewById(R.id.tvFineStatusDesc);
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(str);
                    }
                }
                layout.addView(v);
            }
        } else
            findViewById(R.id.emptyDivider).setVisibility(View.VISIBLE);

        //Если есть квитанция или ПП, то блок виден всегда.
        String rcp = paidFine.getReceipt(), pp=paidFine.getPayment_order();
        // A receipt or payment order flag of "1" takes priority: the row opens the receipt screen,
        // even if a status was cancelled.
        if ((rcp != null && rcp.equals("1")) || (pp != null && pp.equals("1"))) {
            final View layoutGetReceiptAndOrder = findViewById(R.id.layoutGetReceiptAndOrder);
            layoutGetReceiptAndOrder.setVisibility(View.VISIBLE);
            layoutGetReceiptAndOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityReceipt.Companion.openForFine(PaidFinesDetailsActivity.this, paidFine.getId(), true);
                }
            });
            findViewById(R.id.receiptDivider).setVisibility(View.VISIBLE);
            //Если статус отменен, то доступен запрос на возврат платежа.
        } else if (fCancel && !SupportHelper.isDirectSupport(getApplicationContext())) {
            final View layoutGetReceiptAndOrder = findViewById(R.id.layoutGetReceiptAndOrder);
            layoutGetReceiptAndOrder.setVisibility(View.VISIBLE);
            TextView tvGetReceiptAndOrder = (TextView) findViewById(R.id.tvGetReceiptAndOrder);
            tvGetReceiptAndOrder.setText(R.string.FinesCancelStatusDesc);
            findViewById(R.id.receiptDivider).setVisibility(View.VISIBLE);
            layoutGetReceiptAndOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a support request for this fine with a fixed code and subject text.
                    SupportHelper.sendSupportRequest(PaidFinesDetailsActivity.this, paidFine, "299", "Возврат платежа");
                }
            });
        }

        // Status 0 shows the offer to send an order, 1 shows order info, 2 shows the answer row,
        // and any other value hides all four views.
        switch (paidFine.getGibddLetterStatus()) {
            case 0:
                gibddOrderInfo.setVisibility(View.GONE);
                gibddAnswerLayout.setVisibility(View.GONE);
                gibddDivider.setVisibility(View.VISIBLE);
                sendGibddOrderLayout.setVisibility(View.VISIBLE);

                // Logs and counts each time this branch runs, including runs triggered by onEvent.
                ArticleStorage.logGibddOrderOfferShown();
                ArticleStorage.countGibddOrderOfferShown();
                break;
            case 1:
                sendGibddOrderLayout.setVisibility(View.GONE);
                gibddAnswerLayout.setVisibility(View.GONE);
                gibddOrderInfo.setVisibility(View.VISIBLE);
                gibddDivider.setVisibility(View.VISIBLE);
                MyFineInfo.GibddLetter gibddLetter = paidFine.getGibddLetter();
                String gibddAnswerNumber = gibddLetter.number;
                long date = gibddLetter.date;
                // With date 0 and an empty number, the default waiting text is shown; if either is
                // present, buildGibddOrderInfo formats both.
                if (date == 0 && StringUtils.isEmpty(gibddAnswerNumber))
                    gibddOrderInfo.setText(R.string.FinesDetailActivity_StatusGibddWaitDef);
                else
                    gibddOrderInfo.setText(MyFinesDetailsActivity.buildGibddOrderInfo(context, gibddAnswerNumber, date));
                break;
            case 2:
                sendGibddOrderLayout.setVisibility(View.GONE);
                gibddOrderInfo.setVisibility(View.GONE);
                gibddAnswerLayout.setVisibility(View.VISIBLE);
                gibddDivider.setVisibility(View.VISIBLE);

                ArticleStorage.logGibddAnswerShown();
                ArticleStorage.countGibddAnswerShown();
                break;
            default:
                gibddDivider.setVisibility(View.GONE);
                sendGibddOrderLayout.setVisibility(View.GONE);
                gibddOrderInfo.setVisibility(View.GONE);
                gibddAnswerLayout.setVisibility(View.GONE);
                break;
        }
    }


    private void setDefaultTitle() {
        toolbarTitle.setText(R.string.FinesDetailActivityTitle);
    }

    // Dispatches clicks on the bound views by their id.
    void handleClick(View view) {
        // These ids match the listeners wired in PaidFinesDetailsActivity_.onViewChanged.
        switch (view.getId()) {
            case R.id.decreeIdContainer:
                decreeIdContainer();
                break;
            case R.id.koap:
                koap();
                break;
            case R.id.layoutGibddAnswer:
                layoutGibddAnswer();
                break;
            case R.id.layoutSendGibddOrder:
                layoutSendGibddOrder();
                break;
            case R.id.support:
                support();
                break;
            default:
                break;
        }
    }

    void decreeIdContainer() {
        // Copies whatever decreeId currently shows, which may be the unknown placeholder instead
        // of a real number.
        final String label = getString(R.string.copy_decree_label);
        final String text = decreeId.getText().toString();
        ImageUtils.copyToClipboard(getApplicationContext(), label, text);
        Toast.makeText(getApplicationContext(), R.string.copy_decree_toast, Toast.LENGTH_SHORT).show();
    }

    void koap() {
        // Does nothing for the two plain descriptions; otherwise it rebuilds the description the
        // same way bindFineDetails did.
        if (!koapNotClickable) {
            String koap = MyFinesListItemView.resolveDescription(paidFine.getKoap(), paidFine.getOrder(), context);
            if (!StringUtils.isEmpty(koap)) {
                // Opens FinesForm only when at least one id can be parsed from the description; if
                // none can, the click does nothing.
                ArrayList<Integer> arr = KoapUtils.parseFineIds(koap);
                if (arr != null && arr.size() > 0) {
                    Intent i = new Intent(getApplicationContext(), FinesForm.class);
                    i.putExtra("source", "MyFinesList");
                    i.putIntegerArrayListExtra("finesId", arr);
                    startActivity(i);
                }
            } else
                SupportHelper.openFineSupport(this, paidFine);
        }
    }

    /**
     * Click event, opens support for this fine.
     */
    void support() {
        // Direct support sends a request at once; otherwise the support questions screen opens
        // with topic 4 and this fine's id.
        if (SupportHelper.isDirectSupport(getApplicationContext()))
            SupportHelper.sendSupportRequest(this, paidFine, null, null);
        else
            ActivitySupportQuestions.Companion.start(this, 4, null, null, null, paidFine.getId(), null);
    }

    void layoutSendGibddOrder() {
        // The order number, not the fine id, is passed as the fine uid for the statement screen.
        ActivityStatementInit_.intentBuilder(this).setFineUid(paidFine.getOrder()).start();
    }

    void layoutGibddAnswer() {
        // Shows the stored GIBDD letter for this fine; onEvent keeps it current.
        GibddLetterHelper.showAnswer(this, paidFine.getId(), paidFine.getGibddLetter());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    public void onEvent(GibddLetterEvent e) {
        MyFineInfo.GibddLetter gibddLetter = e.getLetter();
        String fineId = e.getOrder();
        // Ignores events with no letter, an empty order, or another fine's order; a match replaces
        // the letter and runs only bindStatus, not the full bind.
        if (gibddLetter != null && !StringUtils.isEmpty(fineId) && fineId.equals(paidFine.getOrder())) {
            paidFine.setGibddLetter(gibddLetter);
            bindStatus();
        }
    }

}
