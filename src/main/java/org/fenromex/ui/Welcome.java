/*
 * Acts as the launch screen: it reschedules the fines check and fixes the orientation. After a
 * short delay it routes either to the first-run document screen or to MainActivity_. A
 * StartupPrefs flag decides the route, and WelcomeStartDocActivity sets that flag once the user
 * leaves its screen.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import org.fenromex.ui.activity.AnalyticsActivity;
import main.java.org.fenromex.utils.LocalPushReceiver;
import main.java.org.fenromex.utils.push.CheckFinesReceiver;

import common.DocStorage;
import common.StartupPrefs;

import org.fenromex.R;

public class Welcome extends AnalyticsActivity {
    protected static final String TAG = Activity.class.getName();
    private Context context;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

       	super.onCreate(savedInstanceState);
		
		// Stored for the delayed Runnable, which reads StartupPrefs and DocStorage through it.
		context = getApplicationContext();
		
		CheckFinesReceiver.getInstance().rescheduleFinesCheck(getApplicationContext(), false);
		
        lockOrientation();

		// The routing runs 600 ms after onCreate, on the thread whose looper this Handler was
		// created on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!StartupPrefs.isStartCompleted(context)) {
					// On a first start with no saved auto or driver documents, this schedules the
					// local push alarm and opens the document-entry screen without marking the
					// start complete. If any document exists, the start is marked complete and the
					// main screen opens.
					if (DocStorage.getAutoDocs(context).size() < 1
							&& DocStorage.getDriverDocs(context).size() < 1) {
						// Запускаем локальные пуш
						LocalPushReceiver.getInstance().scheduleAlarm(
								getApplicationContext());
						Intent intent = new Intent(Welcome.this, WelcomeStartDocActivity.class);
						startActivity(intent);
					} else {
						StartupPrefs.setStartCompleted(getApplicationContext());
						MainActivity_.intent(Welcome.this).start();
					}
					finishScreen(false);
				} else {
					MainActivity_.intent(Welcome.this).start();
					finishScreen(false);
				}
			}
		}, 600);
	}

    private void lockOrientation() {
        // Tablets already in landscape stay in landscape, everything else is held in portrait
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && this.getResources().getBoolean(R.bool.isTablet)){
            setRequestedOrientation(6);
        } else {
            setRequestedOrientation(7);
        }

   	}

}
