/*
 * Shows a maintenance notice. setupContent titles the toolbar and shows the text saved under
 * server_available_error_text in the default shared preferences when that text is non-empty. The
 * OK button finishes the activity. setupContent looks up views, so it must run after the layout is
 * set.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.fenromex.ui.activity.AnimationActivity;

import app.core.StringUtils;

import org.fenromex.R;

public class ActivityTechWorks extends AnimationActivity {

	void setupContent() {
		
		setToolbarTitle(getString(R.string.TechWorksTitle));
		
		final Context appContext = getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		String readedText = prefs.getString("server_available_error_text", "");
		final TextView label = (TextView) findViewById(R.id.tvTechWorkText);
		// With an empty or missing preference, the label keeps the visibility it has in the
		// layout.
		if (!StringUtils.isEmpty(readedText)) {
			label.setVisibility(View.VISIBLE);
			label.setText(readedText);
		}

		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}

}
