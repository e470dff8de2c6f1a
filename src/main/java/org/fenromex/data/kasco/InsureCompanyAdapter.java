/*
 * Shows a scrolling list of KaskoCompany offers, one row per company. Each row gets the company's
 * name, its percent and its price. Tapping a row opens the details screen with the full company
 * list, the tapped index and the request id given at construction. The adapter keeps the caller's
 * list and reads it on every bind and count.
 */
package main.java.org.fenromex.data.kasco;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import main.java.org.fenromex.data.kasco.item.KaskoCompany;
import main.java.org.fenromex.ui.ActivityInsureDetails_;

import common.RateFormatter;
import app.core.StringUtils;

import org.fenromex.R;

public class InsureCompanyAdapter extends RecyclerView.Adapter<InsureCompanyAdapter.InsureCompanyHolder> {
    private Activity activity;
    private Context context;
    private ArrayList<KaskoCompany> kaskoCompanies = new ArrayList<>();
    private String requestId;

    public InsureCompanyAdapter(Activity activity, ArrayList<KaskoCompany> kaskoCompanies, String requestId){
        this.activity = activity;
        // String lookups use the application context. The activity itself is kept only to launch
        // the details screen.
        this.context = activity.getApplicationContext();
        // Stores the caller's list, not a copy, so outside changes show up on the next bind.
        // RecyclerView still has to be told about them through notify calls.
        this.kaskoCompanies = kaskoCompanies;
        this.requestId = requestId;
    }

    @Override
    public InsureCompanyAdapter.InsureCompanyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kasko_company_item, parent, false);
        return new InsureCompanyHolder(v);
    }

    @Override
    public void onBindViewHolder(final InsureCompanyHolder holder, int position) {
        final KaskoCompany kaskoCompany = kaskoCompanies.get(position);

        holder.tvCompanyName.setText(kaskoCompany.getCompanyName());

        String strCompanyPercent = kaskoCompany.getPercent();
        // Appends a space and percent sign to non-empty values, so "7.5" shows as "7.5 %". An
        // empty percent leaves the text view blank.
        strCompanyPercent = StringUtils.isEmpty(strCompanyPercent) ? "" : strCompanyPercent + " %";
        holder.tvCompanyPercent.setText(strCompanyPercent);

        String companyPrice = kaskoCompany.getPrice();
        // An empty price shows a no-info string. Otherwise the formatted price is inserted into
        // the price format string resource.
        companyPrice = StringUtils.isEmpty(companyPrice) ? context.getString(R.string.Common_No_Info) : context.getString(R.string.InsureKaskoPriceFormat, RateFormatter.format(companyPrice,true));
        holder.tvCompanyPrice.setText(companyPrice);

        // The index is fixed when the row is bound, so the details screen receives the position
        // the row had at its last bind.
        final int finPos = position;
        holder.kaskoMainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the whole list plus the index, letting the details screen know every
                // company along with the tapped one.
                ActivityInsureDetails_.builder(activity)
                        .withKaskoCompanies(kaskoCompanies)
                        .withCurPosition(finPos)
                        .withRequestId(requestId)
                        .start();
            }
        });
    }

    @Override
    public int getItemCount() {
        return kaskoCompanies.size();
    }

    /**
     * Caches the row's views once per holder so binding does not repeat findViewById lookups.
     */
    static class InsureCompanyHolder extends RecyclerView.ViewHolder {
        private View kaskoMainLayout;
        private TextView tvCompanyPrice;
        private TextView tvCompanyPercent;
        private TextView tvCompanyName;

        public InsureCompanyHolder(View view) {
            super(view);
            // The row's root view itself is the click target set up in onBindViewHolder.
            kaskoMainLayout = view;
            tvCompanyPrice = (TextView) view.findViewById(R.id.tvCompanyPrice);
            tvCompanyPercent = (TextView) view.findViewById(R.id.tvCompanyPercent);
            tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
        }
    }

}
