/*
 * Renders one fine as a row in a list of fines, with its decree or violation line, amount,
 * discount or overdue label, pay button or status badge, article text, photo marker and dividers.
 * onFinishInflate looks up the child views once, so they must be inflated before anything is
 * bound. A ViewHolder taken from getViewHolder then fills the row through bind, which calls the
 * private show and hide helpers in a fixed order on the same view fields. The checkbox and its
 * container send clicks either to the caller's OnFineCheckedListener or to the pay-on-site prompt.
 */
package main.java.org.fenromex.data.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import androidx.fragment.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.MyFineListInfo;
import main.java.org.fenromex.ui.FinesPay;

import app.core.Logger;
import core.FineArticles;
import core.OnFineCheckedListener;
import core.PayOnSiteHost;
import core.PayOnSiteDialog;
import core.DateTextUtils;
import core.ParsedDate;
import app.core.DateFormats;
import core.DateFormatPattern;
import app.core.StringUtils;

import org.fenromex.R;

public class MyFinesListItemView extends LinearLayout {
    /**
     * Shared by every row to parse decree dates written as day.month.year in showOverdue.
     */
    private static DateFormatPattern dateFormat = DateFormats.forPattern("dd.MM.yyyy");


    /**
     * Holds the row's checkbox, so getViewHolder returns a new holder on each call. Its bind and
     * bindCheckBox still write to the enclosing row's view fields.
     */
    public class ViewHolder {
        private final CheckBox checkBox;

        ViewHolder(CheckBox checkBox) {
            this.checkBox = checkBox;
        }

        /**
         * Does nothing when info is null. The helper order matters because showSale, showOverdue
         * and hideDiscount each set the discount layout and the overdue label, and the last one
         * called wins. firstFine and lastFine mark the row's place in its group, and hideLine only
         * counts for rows that are not last.
         */
        public void bind(final Context context, final MyFineListInfo info,
                         final boolean sendReceipt, boolean firstFine, boolean lastFine, boolean multiChange, final OnFineCheckedListener listener, boolean hideLine, boolean showOwnerInfo, boolean hasNew, boolean forPayment) {
            if (info != null) {

                bindCheckBox(info, listener);
                showDecree((MyFineInfo) info);
                showAmount(context, info);
                if (info.isNotPaid()) {
                    // The sale date is checked only on the first fine. Later unpaid fines with
                    // saleNow "1" show the sale with no date check.
                    if (info.getSaleNow().equals("1")) {
                        // есть скидка
                        if (firstFine) {
                            String saleDate = info.getSaleDate();
                            if (saleDate != null && !saleDate.equals("")) {
                                try {
                                    // saleDate is in seconds
                                    if (Long.parseLong(saleDate) * 1000 > System.currentTimeMillis()) {
                                        showSale(info);
                                    } else {
                                        showOverdue(info);
                                    }
                                } catch (NumberFormatException e) {
                                    showOverdue(info);
                                }
                            } else {
                                showOverdue(info);
                            }

                        } else {
                            showSale(info);
                        }
                    } else {
                        showOverdue(info);
                    }
                } else {
                    hideDiscount();
                }

                showPayStatus(info, sendReceipt, multiChange, hasNew);
                showArticle(info, context, forPayment);
                showPhoto(info);

                // The last row of a group never shows the thin divider. Its group divider shows
                // only when owner info is on, and it is GONE on every other row.
                if (lastFine) {
                    dividerView.setVisibility(View.INVISIBLE);

                    if (showOwnerInfo) {
                        groupDividerView.setVisibility(View.VISIBLE);
                    } else {
                        groupDividerView.setVisibility(View.GONE);
                    }


                } else {
                    if (hideLine) {
                        dividerView.setVisibility(View.INVISIBLE);

                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                    groupDividerView.setVisibility(View.GONE);

                }
            }
        }

        /**
         * The enabled state follows info.active and the checked state follows info.hidden. A click
         * on an active fine flips hidden on the shared info object before the listener runs. A
         * click on an inactive fine opens the pay-on-site prompt instead.
         */
        private void bindCheckBox(final MyFineListInfo info, final OnFineCheckedListener listener) {
            checkBox.setEnabled(info.active);
            checkBox.setChecked(info.hidden);
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.active) {
                        info.hidden = !info.hidden;
                        if (listener != null)
                            listener.onFineChecked(info);

                    } else {
                        payOnSite();
                    }
                }
            });
        }
    }

    /**
     * These fields are null until onFinishInflate runs, and every show helper reads them.
     */
    private TextView dateView;
    private TextView amountView;
    private TextView overdueView;
    private Button payButton;
    private View noPayView;
    private TextView articleView;
    private CheckBox checkBox;
    private View checkBoxContainer;
    private View photoView;
    private View discountLayout;
    private TextView fullPriceView;
    private TextView discountDateView;
    private View dividerView;
    private View groupDividerView;

    private TextView statusView;
    private View loadingView;
    private Button finishButton;

    public MyFinesListItemView(Context context) {
        super(context);
    }

    public MyFinesListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The three-argument LinearLayout constructor exists only from Honeycomb on, which is why it
     * carries this annotation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MyFinesListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dateView = (TextView) findViewById(R.id.date);
        amountView = (TextView) findViewById(R.id.amount);
        overdueView = (TextView) findViewById(R.id.overdue);
        payButton = (Button) findViewById(R.id.pay);
        noPayView = findViewById(R.id.no_pay);
        articleView = (TextView) findViewById(R.id.articleDescription);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBoxContainer = findViewById(R.id.checkboxContainer);
        photoView = findViewById(R.id.ivFinePhoto);
        discountLayout = findViewById(R.id.layoutDiscount);
        fullPriceView = (TextView) findViewById(R.id.tvFullPrice);
        // The full price is drawn struck through, so that it reads as the price before the
        // discount shown beside it.
        fullPriceView.setPaintFlags(fullPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        discountDateView = (TextView) findViewById(R.id.tvDiscountDate);
        dividerView = findViewById(R.id.divider);
        groupDividerView = findViewById(R.id.groupDivider);

        statusView = (TextView) findViewById(R.id.tvFineStatus);
        loadingView = findViewById(R.id.fineLoading);
        // The whole container acts as a larger touch target. performClick runs the listener set in
        // bindCheckBox when the box is enabled. A disabled box leads to payOnSite, just like a
        // click on an inactive fine.
        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logMessage("MyFinesListItemView", "Checkbox container clicked");

                if (checkBox.isEnabled()) {
                    checkBox.performClick();
                } else {
                    payOnSite();
                }
            }
        });

        finishButton = (Button) findViewById(R.id.btnFinishFine);
    }

    public ViewHolder getViewHolder() {
        return new ViewHolder(checkBox);
    }

    /**
     * Hides the overdue label and shows the discount block. The full price line appears only when
     * a full amount is present.
     */
    private void showSale(MyFineListInfo info) {
        overdueView.setVisibility(View.GONE);
        discountLayout.setVisibility(View.VISIBLE);

        String fullAmount = info.getFullAmount();
        if ((fullAmount != null) && !fullAmount.equals("")) {
            fullPriceView.setVisibility(View.VISIBLE);
            fullPriceView.setText(getContext().getString(R.string.my_fines_currency_format, fullAmount));
        } else {
            fullPriceView.setVisibility(View.GONE);
        }

        String discountDate = DateTextUtils.formatDate(info.getSaleDate());
        // The text always begins with "-50%" and gains " до " and the formatted date only when
        // formatDate returns non-empty text.
        String saleStr = "-50%";
        if ((discountDate != null) && !discountDate.equals("")) {
            saleStr += " до " + discountDate;
        }
        try {
            SpannableStringBuilder sb = new SpannableStringBuilder(saleStr);
            StyleSpan bold = new StyleSpan(Typeface.BOLD);

            // indexOf("%") is 3, so the bold span covers characters 0 to 4, which is "-50%". If
            // building the span throws, the plain text is used.
            sb.setSpan(bold, 0, saleStr.indexOf("%") + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            discountDateView.setText(sb);
        } catch (Exception e) {
            discountDateView.setText(saleStr);
        }

    }

    /**
     * Without a decree date or ID, the row shows the violation date and optional time. With them,
     * it shows the decree date and then the number when both exist, or the number alone. The
     * non-breaking spaces keep "от" and "№" on the same line as the value that follows.
     */
    private void showDecree(MyFineInfo info) {
        String decreeInfo = "";
        if (StringUtils.isEmpty(info.getDecreeDate()) && StringUtils.isEmpty(info.getDecreeID())) {
            if (StringUtils.isEmpty(info.getFineDate()))
                decreeInfo = "";
            else {
                decreeInfo = "Нарушение " + info.getFineDate();
                if (!StringUtils.isEmpty(info.getFineTime()))
                    decreeInfo += " " + info.getFineTime();
            }

        } else if (!StringUtils.isEmpty(info.getDecreeDate())) {
            decreeInfo = "Постановление от\u00a0" + info.getDecreeDate();
            if (!StringUtils.isEmpty(info.getDecreeID())) {
                decreeInfo += " №\u00a0" + info.getDecreeID();
            }
        } else if (!StringUtils.isEmpty(info.getDecreeID())) {
            decreeInfo = "Постановление №\u00a0" + info.getDecreeID();
        }

        dateView.setText(decreeInfo);

        // Empty text makes the view INVISIBLE, which keeps its space, when the fine has photos,
        // and GONE otherwise.
        dateView.setVisibility(StringUtils.isEmpty(decreeInfo) ? (info.getPhotos() > 0 ? View.INVISIBLE : View.GONE) : View.VISIBLE);
    }

    private void showAmount(Context context, MyFineInfo info) {
        // An empty amount clears the view instead of formatting an empty currency string.
        String amount = !StringUtils.isEmpty(info.getAmount()) ? getContext().getString(R.string.my_fines_currency_format, info.getAmount()) : "";

        amountView.setText(amount);
    }

    private void showPhoto(MyFineInfo info) {
        if (info.getPhotos() > 0) {
            photoView.setVisibility(View.VISIBLE);
        } else {
            photoView.setVisibility(View.GONE);
        }
    }

    /**
     * For an unpaid fine, the overdue label shows once the decree date plus 70 days is before now.
     * For example, a decree 71 days old is marked and one 69 days old is not. A missing date, a
     * null parse result or a parse exception leaves the label hidden.
     */
    private void showOverdue(MyFineInfo info) {
        if (info.isNotPaid()) {
            boolean markAsOverdue = false;

            if (!StringUtils.isEmpty(info.getDecreeDate())) {
                try {
                    ParsedDate decreeDate = ParsedDate.parse(info.getDecreeDate(), dateFormat);

                    if (decreeDate != null)
                        markAsOverdue = decreeDate.plusDays(70).isBeforeNow();

                } catch (IllegalArgumentException ex) {
                    Logger.logException("MyFinesListItemView", ex);
                }
            }

            overdueView.setVisibility(markAsOverdue ? View.VISIBLE : View.GONE);
            discountLayout.setVisibility(View.GONE);

        } else {
            hideDiscount();
        }
    }

    private void hideDiscount() {
        discountLayout.setVisibility(View.GONE);
        overdueView.setVisibility(View.GONE);
    }

    /**
     * The pay button appears only for unpaid fines not flagged markPaid, and everything else gets
     * the status badge.
     */
    private void showPayStatus(final MyFineInfo info, final boolean sendReceipt, boolean multiChange, boolean hasNew) {
        if (info.isNotPaid() && !info.markPaid) {
            showPayButton(info, sendReceipt, multiChange);
        } else {
            showStatus(info.getStatusText(), info.getStatus());
        }
    }

    /**
     * Online payment is offered only for GIS fines that carry a GIS id. Any other fine keeps the
     * pay button INVISIBLE, holding its space, and shows the no-pay view. Multi-check mode changes
     * only the label passed to startSinglePayment.
     */
    private void showPayButton(final MyFineInfo info, final boolean sendReceipt, final boolean multiCheck) {
        finishButton.setVisibility(View.GONE);

        if (info.isGis() && !StringUtils.isEmpty(info.getGisId())) {
            payButton.setVisibility(View.VISIBLE);
            noPayView.setVisibility(View.GONE);

            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FinesPay.startSinglePayment(getContext(), info, sendReceipt, -1, multiCheck ? "Множ. проверка и оплата" : "Оплата штрафа");
                }
            });

        } else {
            payButton.setVisibility(View.INVISIBLE);
            noPayView.setVisibility(View.VISIBLE);
        }
        statusView.setVisibility(View.GONE);
    }

    /**
     * Hides every action view first, so a reused row never shows both a pay button and a status.
     * The badge's background and text color come from the numeric status.
     */
    private void showStatus(String statusText, int status) {
        payButton.setVisibility(View.GONE);
        noPayView.setVisibility(View.GONE);
        finishButton.setVisibility(View.GONE);

        if (StringUtils.isEmpty(statusText)) {
            statusView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(statusText);
            statusView.setBackgroundResource(MyFineInfo.getStatusBackgroundRes(status));
            statusView.setTextColor(MyFineInfo.getStatusTextColorRes(getContext(), status));
        }
    }

    private void payOnSite() {
        // The dialog needs a context that is both a FragmentActivity and a PayOnSiteHost. Any
        // other context gets a long toast instead.
        if (getContext() instanceof FragmentActivity && getContext() instanceof  PayOnSiteHost )
            PayOnSiteDialog.show((FragmentActivity) getContext(), ((PayOnSiteHost) getContext()).getPayOnSiteInfo());
        else
            Toast.makeText(getContext(), getContext().getString(R.string.my_fines_pay_on_gibdd_site),
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Parking and MADI titles from formatArticleTitle are shown as they are. Otherwise the
     * description comes from FineArticles. It falls back to the fine's own description when the
     * title is empty, is the literal "null", or has no known description.
     */
    private void showArticle(MyFineInfo info, Context context, boolean forPayment) {
        String articleTitle = formatArticleTitle(info.getArticleTitle(), info.getDecreeID(), context);

        String articleDescription = FineArticles.getDescription(articleTitle);

        if (articleTitle != null && (articleTitle.equals(context.getString(R.string.DescFinesPark)) || articleTitle.equals(context.getString(R.string.DescFinesMadi)))) {
            articleView.setText(articleTitle);
            articleView.setVisibility(View.VISIBLE);
        } else {
            boolean hasTitle = !StringUtils.isEmpty(articleTitle) && !"null".equals(articleTitle);
            if (!hasTitle || StringUtils.isEmpty(articleDescription)) {
                articleDescription = info.getArticleDescription();
            }

            // a generic unpaid fine description while paying is shown as still loading
            if (info.getDocInfo() != null && info.getDocInfo().getType() != null && !info.getDocInfo().getType().equals("2")
                    || info.isGibdd() || !forPayment || !info.isNotPaid()
                    || !articleDescription.toLowerCase().startsWith("штраф по административному правонарушению")
                    && !articleDescription.equals("")) {
                // Inserts U+FEFF, a zero-width no-break character, between the slash and "ч", so a
                // line cannot break inside the unit.
                articleDescription = articleDescription.replace("км/ч", "км/\ufeffч");
                articleView.setText(articleDescription);
                // Even in this branch, a description that is empty or begins with the generic
                // phrase stays hidden.
                articleView.setVisibility(
                        !StringUtils.isEmpty(articleDescription) && !articleDescription.toLowerCase().startsWith("штраф по административному правонарушению") ? VISIBLE: GONE);
                loadingView.setVisibility(View.GONE);
            } else {
                articleView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null title becomes "". A decree ID starting with 0355 at 25 characters or 780 at 20
     * characters gives the parking title. One starting with 0356 at 25 or 782 at 20 gives the MADI
     * title, and any other ID keeps the given title.
     */
    public static String formatArticleTitle(String articleTitle, String decreeID, Context context) {
        if (articleTitle == null)
            articleTitle = "";

        if (!StringUtils.isEmpty(decreeID)) {
            if (((decreeID.startsWith("0355") && decreeID.length() == 25) || (decreeID.startsWith("780") && decreeID.length() == 20))) {
                articleTitle = context.getString(R.string.DescFinesPark);
            } else if (((decreeID.startsWith("0356") && decreeID.length() == 25) || (decreeID.startsWith("782") && decreeID.length() == 20))) {
                articleTitle = context.getString(R.string.DescFinesMadi);
            }
        }

        // Only the first digit that is followed by non-digits and then "ч" is rewritten to the
        // digit, a space and "ч". For example, "12.9ч.2" becomes "12.9 ч.2", and "5ч.1" becomes "5
        // ч.1".
        return articleTitle.replaceFirst("(\\d)\\D*ч", "$1 ч");
    }

}
