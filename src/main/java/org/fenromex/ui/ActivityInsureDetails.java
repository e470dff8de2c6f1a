/*
 * Shows a swipeable set of insurance company offers, one details page per company, starting at a
 * chosen index, with a button that opens a call request screen for the same request id. The view
 * pager, company list, start position and request id must all be set before initViews runs,
 * because it reads each of them. The pager adapter reads the list when it builds each page.
 */
package main.java.org.fenromex.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.fenromex.data.kasco.item.KaskoCompany;

import common.Analytics;
import app.FragmentInsureDetails;

import org.fenromex.R;

public class ActivityInsureDetails extends AnimationActivity {
    ViewPager viewPager;

    ArrayList<KaskoCompany> kaskoCompanies = new ArrayList<>();

    int currentPosition;

    String requestId;

    void initViews() {
        Analytics.trackInsureDetailsOpen();
        setToolbarTitle(getString(R.string.InsureDetailsTitle));
        viewPager.setAdapter(new InsureDetailsPagerAdapter(getSupportFragmentManager(), kaskoCompanies));
        viewPager.setCurrentItem(currentPosition);
        // Keeps up to five pages on each side of the visible one alive, so swiping among nearby
        // companies does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(5);
        findViewById(R.id.btnInsuranceCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityInsureCall_.intentBuilder(ActivityInsureDetails.this).withRequestId(requestId).start();
            }
        });
    }

    class InsureDetailsPagerAdapter extends FragmentStatePagerAdapter {
        private List<KaskoCompany> companies = new ArrayList<>();

        public InsureDetailsPagerAdapter(FragmentManager fm, List<KaskoCompany> kaskoCompanies) {
            super(fm);
            companies = kaskoCompanies;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new page for each position. The number text gets a one-based index and the
            // total, so position 0 of three companies formats with 1 and 3.
            return new FragmentInsureDetails.Builder()
                    .kaskoCompany(companies.get(position))
                    .numberText(getString(R.string.InsureDetailsNumberFormat, position + 1, companies.size()))
                    .build();
        }

        @Override
        public int getCount() {
            return companies.size();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any page change listeners from the pager before the activity is torn down.
        viewPager.clearOnPageChangeListeners();
        super.onDestroy();
    }
}
