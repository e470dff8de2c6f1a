/*
 * Hosts an HttpPageFragment in rootLayout, handing it the launching intent's extras, and reports
 * itself as a child screen named by getScreenName.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;

import org.fenromex.ui.activity.AnimationActivity;

import common.HttpPageFragment;

import org.fenromex.R;

public class ShowHttpPagesForm extends AnimationActivity {
	
	public String getScreenName() {
        return "Статья";
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.e_pdd_list_form);
    	setScreenName(getScreenName());
    	
    	// The static cache is cleared before each new fragment is created.
    	HttpPageFragment.cache = null;
		HttpPageFragment fragment = new HttpPageFragment();
		// SignsListForm, for example, passes "title" and "httppages" extras, which arrive here as
		// the fragment's arguments.
		fragment.setArguments(getIntent().getExtras());
		this.getSupportFragmentManager().beginTransaction().replace(R.id.rootLayout, fragment).commit();
    }

    @Override
	protected boolean isChildScreen() {
		return true;
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
}
