/*
 * Stores the entered name for the car at the form's carCount position, then repeats the back press
 * so the form closes.
 */
package org.fenromex.ui.fragments;

import common.CarStorage;
import common.NameCallback;

final class NameEnteredListener implements NameCallback {
	private final MyFinesListForm form;

	NameEnteredListener(MyFinesListForm form) {
		this.form = form;
	}

	@Override
	public final void onNameEntered(String s) {
		CarStorage.setCarName(form.getApplicationContext(), s, form.carCount);
		form.onBackPressed();
	}
}
