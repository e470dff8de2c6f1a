/*
 * Lists the numbered sections of the traffic rules from a string array and opens the matching
 * local HTML page when one is tapped.
 */
package main.java.org.fenromex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.fenromex.ui.activity.AnimationActivity;

import org.fenromex.R;

public class PddListForm extends AnimationActivity implements AdapterView.OnItemClickListener {
	  private String[] items;

      public String getScreenTitle() {
              return "ПДД";
      }
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.pdd_list_form);

        getSupportActionBar().setTitle(R.string.pddrf);		    	
        
        setScreenName(getScreenTitle());

	    // The array is numbered in place, so items[0] "A" becomes "1. A"; onItemClick later passes
	    // that numbered text as the title.
	    items = getResources().getStringArray(R.array.pdd_list);
	    int i=1;
	    for (String str : items) {
	    	str=i+". "+str;
	    	items[i-1]=str;
	    	i++;
	    }
	    ListView listView = (ListView) findViewById(R.id.ListView_pdd);
	    listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item, items));
	    listView.setOnItemClickListener(this);
	  }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, ShowHttpPagesForm.class);
		i.putExtra("title", items[position].trim());
		// Position is 0-based and page names are 1-based: position 0 opens "pdd1.html".
		i.putExtra("httppages", "pdd"+Integer.toString(position+1)+".html");
		startActivity(i);
	}
}
