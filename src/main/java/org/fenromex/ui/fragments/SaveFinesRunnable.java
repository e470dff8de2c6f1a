/*
 * Saves the form's raw fines JSON through FinesJsonStore, on the thread MyFinesListForm starts for
 * it.
 */
package org.fenromex.ui.fragments;

import common.FinesJsonStore;

final class SaveFinesRunnable implements Runnable {
	private final MyFinesListForm form;

	SaveFinesRunnable(MyFinesListForm form) {
		this.form = form;
	}

	@Override
	public final void run() {
		FinesJsonStore.save(form.finesJson);
	}
}
