/*
 * Shows the fines request screen for one driver. It titles the toolbar, works out which stored
 * driver to use from the intent's position extra, loads that driver, and passes it to a
 * MyFinesDriverListFragment placed in rootLayout. A successful result for request code 3123 closes
 * the screen.
 */
package main.java.org.reactivephone.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import org.fenromex.ui.activity.AnimationActivity;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.extra.ExtraFineDocInfo;
import org.fenromex.data.extra.ExtraFineDriverInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;

import o.FinesRepository;
import org.fenromex.ui.fragments.MyFinesDriverListFragment;
import app.core.StringUtils;

import org.fenromex.R;

public class MyFinesRequestDriverActivity extends AnimationActivity
{

    public String getDriverTitleText()
    {
    	return "Запрос штрафов на водителя";
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_fines_request_activity);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getString(R.string.my_fines));
        setToolbarTitle(getDriverTitleText());
        
        
        
        // -1 means no position was passed, so the repository's default driver is used; otherwise
        // the position is mapped to a stored index.
        int driverPosition = getIntent().getIntExtra("MyFinesDriverPosition", -1);
        int driverIndex;
		if (driverPosition == -1) {
			driverIndex = FinesRepository.getDefaultDriverIndex(getApplicationContext());
		} else {
			driverIndex = MyFinesUserData.getDriverIndex(getApplicationContext(), driverPosition);
		}
		DocInfoAdv driver = MyFinesUserData.loadDriver(getApplicationContext(), driverIndex);
		// An empty stored license number is filled from the "DriverLicense" extra, which stays
		// null if the intent lacks it.
		if (StringUtils.isEmpty(driver.getNumber())) {
			driver.setNumber(getIntent().getStringExtra("DriverLicense"));
		}
		
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        MyFinesDriverListFragment myFinesDriverFragment = new MyFinesDriverListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("index", driverIndex);
        arguments.putParcelable("info", driver);
        arguments.putParcelable("doc_info", new ExtraFineDocInfo());
        // Built from the loaded driver's name and its number after the fallback above, with the
        // same index.
        arguments.putParcelable("driver_info", new ExtraFineDriverInfo(driver.getName(), driver.getNumber(), driverIndex, false));
        myFinesDriverFragment.setArguments(arguments);
        // On recreation this replaces any fragment the system restored into rootLayout.
        transaction.replace(R.id.rootLayout, myFinesDriverFragment).commit();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only request 3123 returning RESULT_OK closes the screen; other results just reach super.
    	if (requestCode == 3123) {
    		if (resultCode == RESULT_OK) {
    			onBackPressed();
    		}
    	}
    }
    
}
