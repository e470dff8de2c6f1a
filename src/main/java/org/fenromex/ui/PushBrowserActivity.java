/*
 * Behaves as BrowserActivity and, once the base onCreate has finished, calls
 * AppEvents.pushBrowserOpened.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;

import common.AppEvents;

public class PushBrowserActivity extends BrowserActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppEvents.pushBrowserOpened();
	}

}
