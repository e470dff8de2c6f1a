/*
 * Builds a numbered list of signs from the signs_list string array, pairing each name with one of
 * eight sign drawables. Tapping an item opens ShowHttpPagesForm with that item's title and
 * matching HTML page name.
 */
package main.java.org.fenromex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenromex.ui.activity.AnimationActivity;

import common.SignItem;
import common.SignsAdapter;

import org.fenromex.R;

public class SignsListForm extends AnimationActivity implements AdapterView.OnItemClickListener {
	private List<SignItem> signs;

    public String getScreenName() {
        return "Знаки";
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signs_form);
        getSupportActionBar().setTitle(R.string.form_pdd_button_signs);
        setScreenName(getScreenName());

        String[] signsList = getResources().getStringArray(R.array.signs_list);
        int[] signsImg = {R.drawable.sign1, R.drawable.sign2, R.drawable.sign3, R.drawable.sign4, R.drawable.sign5,
        		R.drawable.sign6, R.drawable.sign7, R.drawable.sign8};

        int szSingImg = signsImg.length;
        int szSignsList = signsList.length;
        // Takes the shorter of the two lengths so neither array is read past its end; with ten
        // names and eight images, only eight items are built.
        int sz = szSignsList > szSingImg ? szSingImg : szSignsList;

        signs = new ArrayList<SignItem>();
        for (int i = 0; i < sz; i ++) {
        	// Titles are numbered from 1, so index 0 with the name "X" becomes "1. X".
        	final String t = (i + 1) + ". " + signsList[i];
        	final SignItem sign = new SignItem(t, signsImg[i]);
        	signs.add(sign);
        }
        
        ListView listView = (ListView) findViewById(R.id.signsListView);
        listView.setAdapter(new SignsAdapter(getApplicationContext(), signs));
        listView.setOnItemClickListener(this);
    }

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
    	Intent intent = new Intent(this, ShowHttpPagesForm.class);
    	intent.putExtra("title", signs.get(position).title.trim());
    	// The page name uses the same 1-based number as the title: position 0 opens "znak1.html"
    	// and position 7 opens "znak8.html".
    	intent.putExtra("httppages", "znak" + Integer.toString(position + 1) + ".html");
    	startActivity(intent);
	}
}
