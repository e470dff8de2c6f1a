/*
 * Shows the not-found message for an order number that returned no fine. showContent puts the
 * prefixed number into the message string and sets it on messageView, leaving the layout's text
 * when no number is present.
 */
package main.java.org.fenromex.ui;

import android.widget.TextView;

import org.fenromex.ui.activity.AnimationActivity;

import common.RateFormatter;
import app.core.StringUtils;

import org.fenromex.R;

public class ActivityFineNotFound extends AnimationActivity {
	
	String orderNumber;
	
	TextView messageView;
	
	void showContent() {
		setToolbarTitle(getString(R.string.FineNotFound_Title));
		if (!StringUtils.isEmpty(orderNumber)) {
			String nOrderNumber = "\u2116" + "\u00A0" + orderNumber; //&nbsp;
			CharSequence text = RateFormatter.format(
					getString(R.string.FineNotFound_Text, nOrderNumber), 
					nOrderNumber);
			messageView.setText(text);
		}
	}
}
