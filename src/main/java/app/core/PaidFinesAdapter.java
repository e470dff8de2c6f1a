/*
 * RecyclerView adapter listing the paid fines of a HistoryFinesInfo, with one row per entry of
 * history.fines. onBindViewHolder hands each row to bindPaidFine, which fills in the amount,
 * status icon and label, receipt link, payment date, a payer description built from the fine's
 * document type, the dividers and a new badge. getStatusList resolves status IDs through the
 * shared history.statuses map. The GisIdChecker decides the badge: a click marks the fine seen and
 * may rebind the row before the details screen opens.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.fenromex.R;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.HistoryFinesInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.fines.ActivityPayInfo;
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity;

public class PaidFinesAdapter extends RecyclerView.Adapter {

    public Activity activity;
    /**
     * Application context taken from the activity; the activity itself is used only to start other
     * screens.
     */
    public Context context;
    public HistoryFinesInfo history;
    public GisIdChecker checker;

    public PaidFinesAdapter(Activity activity, HistoryFinesInfo history, GisIdChecker checker) {
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.checker = checker;
        this.history = history;
    }

    public static Spannable formatPaymentDate(Context context, String paymentDate) {
        // paymentDate holds a number as text. Unparsable text or 0 gives null, and bindPaidFine
        // then hides the date view.
        SpannableString spString = null;
        long time;
        try {
            time = Long.parseLong(paymentDate);
            if (time == 0) {
                return spString;
            }
        } catch (Exception ignored) {
            return spString;
        }

        Calendar calendar = ImageUtils.getCalendarFromTimestamp(context, time);
        // The time uses the kk hour pattern. The bold span starts right after it, so with a
        // 5-character time such as 09:30 it covers index 5 to the end: the two spaces and the
        // date.
        String timeStr = DateFormat.format("kk:mm", calendar).toString();
        String dateStr = DateFormat.format("dd.MM.yyyy", calendar).toString();
        spString = new SpannableString(timeStr + "  " + dateStr);
        spString.setSpan(new StyleSpan(Typeface.BOLD), timeStr.length(), spString.length(), 0);
        return spString;
    }

    public static String getFineTitle(Context context, MyFineInfo fine) {
        // A toll-road fine takes precedence over a tax fine; a fine that is neither gets the
        // common title.
        int titleId = R.string.CommonFine;
        if (fine.isTollRoad()) {
            titleId = R.string.FinesDetailActivityPayTitleRoad;
        } else if (fine.isTax()) {
            titleId = R.string.FinesDetailActivityTaxTitle;
        }
        return context.getString(titleId);
    }

    public static Spannable buildFineDescription(Context context, MyFineInfo info,
                                                 String paidBy, boolean addSaleSize) {
        // The bold range is the whole title string, which by then includes the amount and, with
        // addSaleSize, the discount text.
        String title = getFineTitle(context, info);
        String summ = info.getFullAmount();
        if (!StringUtils.isEmpty(summ)) {
            title += " " + context.getString(R.string.my_fines_currency_format, summ);

            if (addSaleSize) {
                title += " " + context.getString(R.string.FinesHistoryDiscount,
                        info.getSaleSizeStr(false, true));
            }
        }

        String payInfo = title;

        if (!StringUtils.isEmpty(paidBy)) {
            // With addSaleSize, paidBy is appended without a separating space.
            if (addSaleSize) {
                payInfo += paidBy;
            } else {
                payInfo += " " + paidBy;
            }
        }

        // The decree ID uses FinesHistoryUinFormat for tax and toll-road fines and
        // FinesHistoryOrderFormat otherwise.
        if (!StringUtils.isEmpty(info.getDecreeID())) {
            payInfo += " " + context.getString(
                    info.isTax() || info.isTollRoad() ?
                            R.string.FinesHistoryUinFormat : R.string.FinesHistoryOrderFormat,
                    info.getDecreeID());
        }

        Spannable spString = new SpannableString(payInfo);
        spString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);

        return spString;
    }

    public List getStatusList(MyFineInfo item) {
        // Returns an empty list when history.statuses is null. Otherwise it maps each non-empty
        // status ID to its entry, skipping IDs the map lacks, and then lets
        // MyFineInfo.addNextStatuses append further entries.
        List<MyFineInfo.Statuses> statusesList = new ArrayList<>();
        HashMap<String, MyFineInfo.Statuses> statusesHashMap = history.statuses;
        if (statusesHashMap != null) {
            List<String> curStatusesList = item.getStatuses();
            if (curStatusesList != null && curStatusesList.size() > 0) {
                for (String statusId : curStatusesList) {
                    if (!StringUtils.isEmpty(statusId)) {
                        MyFineInfo.Statuses statuses = statusesHashMap.get(statusId);
                        if (statuses != null) {
                            statusesList.add(statuses);
                        }
                    }
                }
            }
            // add next statuses
            MyFineInfo.addNextStatuses(item, statusesList, statusesHashMap);
        }

        return statusesList;
    }

    public void bindPaidFine(PaidFinesViewHolder holder, final int position) {
        final MyFineInfo fine = history.fines[position];

        holder.amountView.setText(context.getString(R.string.my_fines_currency_format,
                fine.getPaidAmount()));

        List curStatuses = getStatusList(fine);
        if (curStatuses != null && curStatuses.size() > 0) {
            // Usually the last status is shown. If it is not a return status, has an earlier
            // status before it and is the current one, the previous status is shown instead: with
            // [A, B], B current and not a return, A is displayed.
            int lastIndex = curStatuses.size() - 1;
            MyFineInfo.Statuses lastStatusInfo = (MyFineInfo.Statuses) curStatuses.get(lastIndex);
            if (!fine.isReturnStatus(lastStatusInfo) && lastIndex > 0 && fine.isCurrentStatus(lastStatusInfo)) {
                lastStatusInfo = (MyFineInfo.Statuses) curStatuses.get(lastIndex - 1);
            }

            if (lastStatusInfo != null) {

                // Icon
                int icon = fine.getCurrentStatusIconDrawable(lastStatusInfo);
                if (icon != -1) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(icon);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }

                // Text
                if (!StringUtils.isEmpty(lastStatusInfo.short_label)) {
                    holder.statusView.setText(lastStatusInfo.short_label);
                    holder.statusView.setVisibility(View.VISIBLE);
                } else {
                    holder.statusView.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                }

                // Runs on every bind of a row whose displayed status is a return, including
                // rebinds while scrolling.
                if (fine.isReturnStatus(lastStatusInfo)) {
                    ArticleStorage.reportPaymentRefundNotice();
                }

            } else {
                holder.statusIcon.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
            }
        } else {
            holder.statusIcon.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);
        }

        // The receipt link is offered only for payment orders and opens ActivityPayInfo for this
        // fine.
        if (fine.isPaymentOrder()) {
            holder.receiveCheckView.setVisibility(View.VISIBLE);
            holder.receiveCheckView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityPayInfo.openPayInfo(activity, fine);
                }
            });
        } else {
            holder.receiveCheckView.setVisibility(View.GONE);
        }

        // payment date
        Spannable paymentDate = formatPaymentDate(context, fine.getPaymentDate());
        if (paymentDate == null) {
            holder.paidDateView.setVisibility(View.GONE);
        } else {
            holder.paidDateView.setVisibility(View.VISIBLE);
            holder.paidDateView.setText(paymentDate);
        }

        DocInfoFines docInfo;
        Spannable payInfo;

        String paidFor = "";
        String docType = fine.getDocType();
        String docNumber = fine.getDocNumber();
        // A missing type or number falls back to the type "4" empty DocInfoFines, and paidFor
        // stays empty.
        if (StringUtils.isEmpty(docType) || StringUtils.isEmpty(docNumber)) {
            docInfo = createEmptyDocInfo(holder);
        } else if (docType.equals("2")) {
            // Looks up the car saved under this certificate number. Plates and region count only
            // as a pair: if either is empty both are cleared, and the description falls back to
            // the certificate-number text.
            DocInfoAdv carInfo = MyFinesUserData.loadCarByCertificate(context, docNumber);

            boolean osagoVisible = true;
            String osnovanie = "";
            String plates = "";
            String region = "";
            long date = 0;
            if (carInfo != null) {
                plates = carInfo.getCarId();
                region = carInfo.getRegionId();
                osagoVisible = carInfo.isOsagoShow();
                date = carInfo.getOsagoAddDate();
                osnovanie = carInfo.getOsagoDate();

                if (StringUtils.isEmpty(plates) || StringUtils.isEmpty(region)) {
                    plates = "";
                    region = "";
                } else {
                    paidFor = plates + " " + region;
                }
            }

            if (StringUtils.isEmpty((paidFor))) {
                paidFor = context.getString(R.string.FinesHistoryPaidBySTS, docNumber);
            } else {
                paidFor = context.getString(R.string.FinesHistoryPaidByAuto, paidFor);
            }

            docInfo = new DocInfoFines("2", docNumber, "", "", plates, region, osagoVisible, date, osnovanie);
        } else if (docType.equals("1")) {
            paidFor = context.getString(R.string.FinesHistoryPaidByVU, docNumber);
            docInfo = new DocInfoFines("1", docNumber, "", "", "", "", false, 0, "");
        } else if (docType.equals("3")) {
            paidFor = context.getString(R.string.FinesHistoryPaidByInn, docNumber);
            docInfo = new DocInfoFines("3", docNumber, "", "", "", "", false, 0, "");
        } else if (docType.equals("6")) {
            paidFor = context.getString(R.string.FinesHistoryPaidByAuto, docNumber);
            docInfo = new DocInfoFines("6", docNumber, "", "", "", "", false, 0, "");
        } else {
            docInfo = createEmptyDocInfo(holder);
        }

        // The resolved DocInfoFines is stored on the fine object that is later passed to the
        // details screen.
        fine.setDocInfo(docInfo);
        payInfo = buildFineDescription(context, fine, paidFor, false);
        holder.paymentInfoView.setText(payInfo);

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is rebound only when markSeen returns true, so that newBadge, which
                // follows isSeen, is redrawn.
                if (checker.markSeen(fine.getGisId())) {
                    notifyItemChanged(position);
                }
                // Attaches the freshly resolved statuses to the fine before MyFinesDetailsActivity
                // starts.
                fine.setStatusesFull(getStatusList(fine));
                MyFinesDetailsActivity.Companion.start(activity, fine, null, false, false,
                        -1, true, fine.isTax());
            }
        });

        // The last row shows the group divider in place of the per-fine divider.
        if (position == history.fines.length - 1) {
            holder.groupDivider.setVisibility(View.VISIBLE);
            holder.fineDivider.setVisibility(View.GONE);
        } else {
            holder.groupDivider.setVisibility(View.GONE);
            holder.fineDivider.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the badge's space, so row layout doesn't shift once a
        // fine is seen.
        holder.newBadge.setVisibility(checker.isSeen(fine.getGisId()) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Holds the views of one my_paid_fines row, looked up once by id when the holder is created.
     */
    public static class PaidFinesViewHolder extends RecyclerView.ViewHolder {

        public TextView amountView;
        public TextView paidDateView;
        public TextView statusView;
        public ImageView statusIcon;
        public View groupDivider;
        public View fineDivider;
        public View mainLayout;
        public ImageView newBadge;
        public TextView paymentInfoView;
        public TextView receiveCheckView;

        public PaidFinesViewHolder(View view) {
            super(view);

            amountView = view.findViewById(R.id.amount);
            receiveCheckView = view.findViewById(R.id.receiveCheck);
            paymentInfoView = view.findViewById(R.id.tvFinesPayInfo);
            statusView = view.findViewById(R.id.tvFineStatus);
            paidDateView = view.findViewById(R.id.tvPaidDate);
            groupDivider = view.findViewById(R.id.groupDivider);
            fineDivider = view.findViewById(R.id.fineDivider);
            statusIcon = view.findViewById(R.id.ivFineStatus);
            mainLayout = view.findViewById(R.id.paidFineMainLayout);
            newBadge = view.findViewById(R.id.ivNew);
        }
    }

    @Override
    public PaidFinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_paid_fines, parent, false);
        return new PaidFinesViewHolder(view);
    }

    public final DocInfoFines createEmptyDocInfo(PaidFinesViewHolder holder) {
        // Builds a type "4" DocInfoFines with empty strings, false and 0 in every other field.
        return new DocInfoFines("4", "", "", "", "", "", false, 0L, "");
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindPaidFine((PaidFinesViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null history or a null fines array gives an empty list instead of an exception.
        if (history != null && history.fines != null) {
            return history.fines.length;
        }
        return 0;
    }
}
