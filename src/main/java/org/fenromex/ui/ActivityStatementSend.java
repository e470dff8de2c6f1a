/*
 * Opening screen of the statement flow: it logs an analytics event on creation and sets the
 * initial header. Its buttons either forward letterUnit and cookies to the mail screen or close
 * the screen.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;

import java.util.HashSet;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.fenromex.data.items.statement.LetterUnit;

import common.Analytics;

import org.fenromex.R;

public class ActivityStatementSend extends AnimationActivity {
 	LetterUnit letterUnit;
 	HashSet<String> cookies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Analytics.statementSendOpened();

	}
	
	void showInitHeader(){
		setHeader(getString(R.string.StatementInitHeader));
	}
	
	public void onClick(View view){
		
		switch (view.getId()) {
			case R.id.btnEmailAnswer:
				// The isFinishing check keeps an activity that is already closing from opening the
				// mail screen.
				if(!isFinishing()){
					ActivityStatementMail_.builder(this).withLetterUnit(letterUnit).withCookies(cookies).start();
				}
				break;
			case R.id.btnClose:
				finish();
				break;
		}
		
			
	}
}
