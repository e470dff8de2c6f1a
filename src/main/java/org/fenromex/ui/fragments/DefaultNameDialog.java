/*
 * A car-naming dialog that calls the form's onBackPressed again when dismissed; by then
 * backHandled is set, so that call leaves the screen.
 */
package org.fenromex.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;

import common.CarNameDialog;
import common.NameCallback;

final class DefaultNameDialog extends CarNameDialog {
	private final MyFinesListForm form;

	DefaultNameDialog(MyFinesListForm form, Activity activity, NameCallback nameListener) {
		super(activity, nameListener);
		this.form = form;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		form.onBackPressed();
	}
}
