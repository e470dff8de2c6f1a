/*
 * Shows the fines request screen for one car. It titles the toolbar, works out which stored car to
 * use from the intent's position extra, loads that car, and passes it with the driver license to a
 * MyFinesCarListFragment placed in rootLayout. A successful result for request code 3123 closes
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
import org.fenromex.data.extra.ExtraFineCarInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;

import o.FinesRepository;
import org.fenromex.ui.fragments.MyFinesCarListFragment;
import app.core.StringUtils;

import org.fenromex.R;

public class MyFinesRequestCarActivity extends AnimationActivity
{

    public final String title = "Запрос штрафов на авто";  

    public String getCarTitleText()
    {
    	return title;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_fines_request_activity);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getString(R.string.my_fines));
        setToolbarTitle(getCarTitleText());
        
        
        // -1 means no position was passed, so the repository's default car is used; any other
        // value is mapped to a stored index through MyFinesUserData.
        int carPosition = getIntent().getIntExtra("MyFinesCarPosition", -1);
        String licenseString = getIntent().getStringExtra("DriverLicense");
        int i;
        if (carPosition == -1) {
        	i = FinesRepository.getDefaultCarIndex(getApplicationContext());
        } else {
        	i = MyFinesUserData.getCarIndex(getApplicationContext(), carPosition);
        }
        DocInfoAdv car = MyFinesUserData.loadCar(getApplicationContext(), i);
        // An empty stored number is filled from the "Sts" extra, which stays null if the intent
        // has no such extra.
        if (StringUtils.isEmpty(car.getNumber())) {
        	car.setNumber(getIntent().getStringExtra("Sts"));
        }
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        MyFinesCarListFragment fragment = new MyFinesCarListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("carIndex", i);
        arguments.putParcelable("carInfo", car);
        arguments.putString("driverLicense", licenseString);
        arguments.putParcelable("doc_info", new ExtraFineDocInfo());
        // Carries the same index, car id, region and number as the loaded car, plus the license
        // from the intent.
        arguments.putParcelable("new_car_name", new ExtraFineCarInfo(i, car.getCarId(), car.getRegionId(), car.getNumber(), false, -1, licenseString));
        fragment.setArguments(arguments);
        // Because onCreate runs again on recreation, this replace also swaps out any fragment the
        // system restored into rootLayout.
        transaction.replace(R.id.rootLayout, fragment).commit();
        
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only request 3123 returning RESULT_OK closes the screen through onBackPressed; every
    	// other result just reaches super.
    	if (requestCode == 3123) {
    		if (resultCode == RESULT_OK) {
    			onBackPressed();
    		}
    	}
    }
    

}
