/*
 * Shows one reference fragment inside rootLayout, chosen by the "ReferenceCategory" int extra, and
 * sets the screen title to match it.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import org.fenromex.ui.activity.AnimationActivity;

import common.ArticlesFragment;
import common.PddFragment;
import common.RegionsFragment;
import common.SearchFragment;

import org.fenromex.R;

public class ReferenceCategoryForm extends AnimationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int res = 0;
		setContentView(R.layout.my_fines_request_activity);
		
		final Fragment fragment;
		Bundle args = new Bundle();
		// Every fragment created below receives this same argument bundle, with "Category" set to
		// true.
		args.putBoolean("Category", true);
		// Values 1 to 4 pick SearchFragment, PddFragment, RegionsFragment or ArticlesFragment in
		// that order; an absent extra reads as 0 and falls to default.
		switch (getIntent().getIntExtra("ReferenceCategory", 0)) {
		case 1:
			fragment = new SearchFragment();
			fragment.setArguments(args);
			res = R.string.title_form_search;
			break;
		case 2:
			fragment = new PddFragment();
			fragment.setArguments(args);
			res = R.string.pdd;
			break;
		case 3:
			fragment = new RegionsFragment();
			fragment.setArguments(args);
			// The regions screen gets a different title whenever the intent carries a
			// "SelectRegionForGibdd" extra, because hasExtra checks only that the key is present,
			// not its value.
			res = getIntent().hasExtra("SelectRegionForGibdd") ? R.string.reference_category_select_region : R.string.reference_category_regions;
			break;
		case 4:
			fragment = new ArticlesFragment();
			fragment.setArguments(args);
			res = R.string.reference_category_articles;
			break;
		default:
			fragment = null;
			break;
		}
		
		getSupportFragmentManager().beginTransaction().replace(R.id.rootLayout, fragment).commit();
		
		this.setTitle(res);
	}
	
}
