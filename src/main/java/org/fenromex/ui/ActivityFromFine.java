/*
 * Dispute screen for one fine. It shows the issuer in one of two modes and builds a description
 * whose link part opens the matching web page. fineInfo and fromGibdd come from the extras. init
 * chooses the mode and calls updateDescription, and onClick sends the paid and wrong choices on to
 * other screens.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.fenromex.ui.activity.fines.DisputeFormActivity;
import org.fenromex.data.items.fine.MyFineInfo;

import common.FinesAnalytics;
import common.LinkOpener;
import common.PaidFineHelper;

import org.fenromex.R;

public class ActivityFromFine extends DisputeFormActivity {

    boolean fromGibdd = false;

    MyFineInfo fineInfo;

    private Context appContext;

    ImageView orgIcon;

    TextView orgName;

    TextView fineDescView;

    private boolean gibddMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext is set here, before the subclass calls setContentView, so it exists by the
        // time updateDescription uses it for the colour.
        appContext = getApplicationContext();
    }

    void init() {
        FinesAnalytics.logDisputeFormOpened();
        setToolbarTitle(getString(R.string.FormDisputeFineTitle));
        // Because && binds tighter, gibdd mode is on when fromGibdd is set, or when the fine is
        // gibdd and not gis. fineInfo is read only when fromGibdd is false.
        if (fromGibdd || !fineInfo.isGis() && fineInfo.isGibdd()) {
            gibddMode = true;
            orgIcon.setImageResource(R.drawable.icn_gibdd);
            orgName.setText(R.string.FormFromFineGIBDD);
        }
        updateDescription();
    }

    public void updateDescription() {
        String link = getString(R.string.FormFromFineGISDescLink);
        // The link text is formatted into the description and then found with indexOf to place the
        // spans. If it is not found, the description shows as plain text.
        String allText = getString(R.string.FormFromFineGISDesc, link);
        if (gibddMode) {
            link = getString(R.string.FormFromFineGIBDDLink);
            allText = getString(R.string.FormFromFineGIBDDDesc, link);
        }
        SpannableString spannableString = new SpannableString(allText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url;
                // The page is chosen at tap time from gibddMode.
                if (gibddMode) {
                    url = "http://www.gibdd.ru/check/fines/";
                } else
                    url = "https://pgu.mos.ru/ru/application/gibdd/fines";
                LinkOpener.open(ActivityFromFine.this, url);
            }
        };

        final int start = allText.indexOf(link);
        if (start != -1) {
            // The span runs from the link's start to the end of the whole text, so any words after
            // the link are clickable too. If setSpan throws, it retries with the end one character
            // shorter, and the colour span uses the end that worked.
            int end = allText.length();
            try {
                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IndexOutOfBoundsException e) {
                end = allText.length() - 1;
                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(appContext, R.color.accent)),
                    start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        fineDescView.setText(spannableString);
        // LinkMovementMethod is what makes the ClickableSpan respond to taps.
        fineDescView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutFinePaid://Оплачено штраф
                // Passes fineInfo, a true flag and fromGibdd on to PaidFineHelper.
                PaidFineHelper.start(this, fineInfo, true, fromGibdd);
                break;
            case R.id.layoutFineWrong://Не согласен со штрафом
                BrowserActivity.start(ActivityFromFine.this);
                break;
        }
    }
}
