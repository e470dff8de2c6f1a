package main.java.org.reactivephone.ui;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.reactivephone.data.items.MyFinesCar;

import o.FinesRepository;
import o.MyFinesCarFragment;
import app.core.StringUtils;

import org.fenromex.R;

/**
 * Shows MyFinesCarFragment for one stored car, chosen by position or by default.
 */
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
        getToolbar().setTitle(getString(R.string.my_fines));
        showTitle(getCarTitleText());
        
        
        // -1 means no position was passed, and the default car index is used.
        int carPosition = getIntent().getIntExtra("MyFinesCarPosition", -1);
        String licenseString = getIntent().getStringExtra("DriverLicense");
        int i;
        if (carPosition == -1) {
        	i = FinesRepository.getDefaultCarIndex(getApplicationContext());
        } else {
        	i = FinesRepository.getCarIndexAt(getApplicationContext(), carPosition);
        }
        MyFinesCar car = FinesRepository.getCar(getApplicationContext(), i);
        // The "Sts" extra only fills an empty value. A stored non-empty value is kept.
        if (StringUtils.isEmpty(car.getSts())) {
        	car.setSts(getIntent().getStringExtra("Sts"));
        }
        
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        MyFinesCarFragment fragment = new MyFinesCarFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("carIndex", i);
        arguments.putParcelable("carInfo", car);
        arguments.putString("driverLicense", licenseString);
        fragment.setArguments(arguments);
        // replace swaps out whatever fragment rootLayout holds, so recreation does not stack
        // copies.
        transaction.replace(R.id.rootLayout, fragment).commit();
        
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only request 3123 with RESULT_OK closes this screen through back navigation. Other
    	// results are ignored.
    	if (requestCode == 3123) {
    		if (resultCode == RESULT_OK) {
    			onBackPressed();
    		}
    	}
    }
    

}
