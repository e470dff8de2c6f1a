/*
 * Shows an error message with Repeat and Cancel buttons on behalf of a RecognizerActivity. Repeat
 * sets nextTry and calls start on the activity. In every other case, when the dialog stops it
 * hands the stored error to onErrorInternal, whether through Cancel, back or an outside dismiss.
 */
package ru.yandex.speechkit.gui;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ErrorDialog extends Dialog {
    private static final String TAG = "SpeechKit.ErrorDialog";
    private final ru.yandex.speechkit.Error error;
    private final RecognizerActivity recognizerActivity;
    private final ResourceRegistery R;

    /**
     * Becomes true only through Repeat. It keeps onStop from reporting the error once a retry has
     * started.
     */
    private boolean nextTry;

    public ErrorDialog(Context context, RecognizerActivity activity, ru.yandex.speechkit.Error error, int errorId) {
        super(context);
        Log.d(TAG, "ErrorDialog");

        recognizerActivity = activity;
        this.error = error;
        R = ResourceRegistery.getInstance();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.__("layout", "bro_common_speech_error_dialog"));

        TextView textView = (TextView) findViewById(R.__("id", "bro_common_speech_title"));
        // errorId is used as a string resource id through setText(int).
        textView.setText(errorId);

        initButtons();
    }

    private void initButtons() {
        Log.d(TAG, "InitButtons");
        Button repeat = (Button) findViewById(R.__("id", "bro_common_speech_repeat"));
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onRepeatClick");
                // The flag is set before start so that any later stop of this dialog does not
                // report the old error.
                nextTry = true;
                recognizerActivity.start();
            }
        });

        Button cancel = (Button) findViewById(R.__("id", "bro_common_speech_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onCancelClick");
                // Cancel goes through onBackPressed to dismiss, and onStop then reports the error.
                onBackPressed();
            }
        });
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        if (!nextTry) {
            recognizerActivity.onErrorInternal(error);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        dismiss();
    }
}
