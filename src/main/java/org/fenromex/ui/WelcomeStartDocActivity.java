/*
 * Offers two first-session choices: enter a document through ActivityFinesRequestAuto_, or defer
 * and go to MainActivity_. Either choice marks the start completed through StartupPrefs, the flag
 * Welcome checks before routing here, and finishes this activity.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;

import com.uxcam.UXCam;

import org.fenromex.ui.activity.AnimationActivity;

import common.AppEvents;
import common.StartupPrefs;

import org.fenromex.R;

public class WelcomeStartDocActivity extends AnimationActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UXCam.addTagWithProperties("Первая сессия");


		animationType = 3;

		setContentView(R.layout.welcome_start_doc_activity);

		final View btnInputDoc = findViewById(R.id.btnInputDoc);
		btnInputDoc.setOnClickListener(this);
		final View btnCheckLater = findViewById(R.id.btnCheckLater);
		btnCheckLater.setOnClickListener(this);


	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnInputDoc:
			// Tells the next screen that this is a first input reached from the welcome flow, and
			// passes a label naming its source.
			ActivityFinesRequestAuto_.builder(this).firstInput(true).fromWelcome(true).from("Стартовый экран").start();
			dismissIntro();
			finish();
			break;
		case R.id.btnCheckLater:
			AppEvents.checkLaterClicked();
			
			dismissIntro();
			MainActivity_.intent(this).start();
			
			finish();
			break;
		}
	}

	public void dismissIntro() {
		StartupPrefs.setStartCompleted(getApplicationContext());
	}
}
