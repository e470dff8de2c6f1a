/*
 * Builds and shows an AlertDialog with a single-line text field over the given activity. OK passes
 * the trimmed text to listener. Every close, by OK or otherwise, reaches onDismiss, because the
 * dialog registers this object as its dismiss listener.
 */
package core;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.fenromex.R;

/**
 * Asks for a name for a newly stored car, over activity; the name entered goes to listener.
 * Screens subclass it anonymously to hear when it closes (onDismiss), so it is a plain dialog
 * rather than a DialogFragment, which may not be an anonymous class.
 */
public class CarNameDialog implements DialogInterface.OnDismissListener {
    /**
     * Both fields are set before show(). activity is needed to build the dialog, while listener
     * may stay null.
     */
    public Activity activity;
    public CarNameListener listener;

    public void show() {
        final EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        nameInput.setHint(R.string.my_fines_name_car_name);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.my_fines_name_car_dialog_title)
                .setMessage(R.string.my_fines_name_car_dialog)
                .setView(nameInput)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // With a null listener, OK just closes the dialog. The name is trimmed, so
                    // input of spaces alone arrives as an empty string.
                    if (listener != null) {
                        listener.onCarNameEntered(nameInput.getText().toString().trim());
                    }
                })
                .setOnDismissListener(this)
                .show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
