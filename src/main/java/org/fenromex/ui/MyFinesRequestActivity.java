/*
 * Activity that hosts one MyFinesFragment for one car, chosen by a list position from the intent
 * or, without one, the default car. The car index is resolved and its stored data is loaded. The
 * fragment is reused after recreation or created once, and ad refreshes are delegated to it.
 */
package org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import app.core.FragmentHelper;
import o.FinesRepository;
import o.MyFinesFragment;

import org.fenromex.R;
import org.fenromex.activities.ActivityWithIAB;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfoAdv;

public class MyFinesRequestActivity extends ActivityWithIAB {
    private MyFinesFragment myFinesFragment;

    @Override
    protected final void showDialog(int id, int message) {
        FragmentHelper.showInfoDialog(this, id, message, null);
    }

    @Override
    protected final void refreshAds(Context context) {
        // myFinesFragment is assigned only in onCreate, so this relies on onCreate having run
        // first.
        myFinesFragment.refreshAds();
    }

    @Override
    public final String getScreenName() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3123 with RESULT_OK closes this screen through the back-press path.
        if (requestCode == 3123 && resultCode == Activity.RESULT_OK) onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fines_request_activity);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getString(R.string.my_fines));

        Intent intent = getIntent();

        // без позиции в списке берётся текущая машина
        int carPosition = intent.getIntExtra("MyFinesCarPosition", -1);
        int carIndex;
        if (carPosition == -1) {
            carIndex = FinesRepository.getDefaultCarIndex(getApplicationContext());
        } else {
            // CarIndexes holds a comma-separated list and the position picks one entry, e.g.
            // position 1 in "4,7,9" gives car index 7.
            String index = MyFinesUserData.getPrefString(getApplicationContext(), "CarIndexes");
			int carIndexForPreviousCar = Integer.parseInt(index.split(",")[carPosition]);
			carIndex = carIndexForPreviousCar;
        }

		DocInfoAdv carInfo = MyFinesUserData.loadCar(getApplicationContext(), carIndex);

        // After recreation the fragment manager has already restored the fragment, so looking it
        // up first keeps a second copy from being added.
        if (savedInstanceState != null) {
            myFinesFragment = (MyFinesFragment) getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        }
        if (myFinesFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            myFinesFragment = new MyFinesFragment(carInfo, carIndex);
            transaction.add(R.id.rootLayout, myFinesFragment).commit();
        }
    }
}
