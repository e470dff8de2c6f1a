/*
 * Shows one KASKO offer from fragment arguments: Builder puts the company parcel and the offer's
 * number text into a Bundle, and onCreateView reads both back to fill the layout's text views.
 * Both prices go through priceText, which turns an amount and an optional rate into one display
 * string.
 */
package app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import main.java.org.fenromex.data.kasco.item.KaskoCompany;

import org.fenromex.R;

import app.core.StringUtils;
import common.RateFormatter;

/**
 * One page of the KASKO offer details: the company, its programme, the price of the policy and
 * of the damage cover (each with its rate), the conditions, and which offer of how many this is.
 */
public class FragmentInsureDetails extends Fragment {

    /**
     * Keys shared by Builder, which writes them, and onCreateView, which reads them back.
     */
    private static final String ARG_COMPANY = "kaskoCompany";
    private static final String ARG_NUMBER = "numberText";

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder kaskoCompany(KaskoCompany company) {
            args.putParcelable(ARG_COMPANY, company);
            return this;
        }

        public Builder numberText(String numberText) {
            args.putString(ARG_NUMBER, numberText);
            return this;
        }

        public FragmentInsureDetails build() {
            FragmentInsureDetails fragment = new FragmentInsureDetails();
            // Passing the data as arguments rather than fields lets the framework restore it when
            // it recreates the fragment.
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insure_details, container, false);
        // requireArguments throws IllegalStateException for a fragment made without Builder or
        // setArguments.
        Bundle args = requireArguments();
        KaskoCompany company = args.getParcelable(ARG_COMPANY);
        ((TextView) view.findViewById(R.id.tvKaskoNumber)).setText(args.getString(ARG_NUMBER));
        // With no company, only the number line is filled; the other views keep the layout's own
        // text.
        if (company != null) {
            ((TextView) view.findViewById(R.id.tvCompanyName)).setText(company.getCompanyName());
            ((TextView) view.findViewById(R.id.tvProgramName)).setText(company.getProgramName());
            ((TextView) view.findViewById(R.id.tvCompanyPrice)).setText(priceText(company.getPrice(), company.getPercent()));
            ((TextView) view.findViewById(R.id.tvDamagePrice)).setText(priceText(company.getDamagePrice(), company.getDamagePercent()));
            ((TextView) view.findViewById(R.id.tvConditions)).setText(company.getConditions());
        }
        return view;
    }

    /** "N ₽, R %" as the offers list shows them; no price gives the no-info text. */
    private String priceText(String price, String percent) {
        // No price means the no-info text even when a rate is present.
        if (StringUtils.isEmpty(price)) {
            return getString(R.string.Common_No_Info);
        }
        String text = getString(R.string.my_fines_currency_format, RateFormatter.format(price, true));
        // For example, rate "3.5" appends ", 3.5 %" after the formatted price; an empty rate
        // leaves the price alone.
        return StringUtils.isEmpty(percent) ? text : text + ", " + percent + " %";
    }
}
