/*
 * A waiting dialog with its own style that only lets the RecognizerActivity cancel. Back is
 * overridden without the default behaviour, so it calls cancel on the activity and does not cancel
 * the dialog itself. The OnCancelListener calls the same method when the dialog is cancelled by
 * other means.
 */
package ru.yandex.speechkit.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

public class WaitDialog extends Dialog {
    private final RecognizerActivity recognizerActivity;
    private final ResourceRegistery R;

    public WaitDialog(Context context, RecognizerActivity activity) {
        super(context, ResourceRegistery.getInstance().__("style", "BrowserCommonSpeechDialog"));
        recognizerActivity = activity;
        R = ResourceRegistery.getInstance();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.__("layout", "bro_common_speech_wait_dialog"));
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(onCancelListener);
    }

    @Override
    public void onBackPressed() {
        recognizerActivity.cancel();
    }

    private final OnCancelListener onCancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            recognizerActivity.cancel();
        }
    };
}
