/*
 * The listening dialog of a RecognizerActivity: a mic image surrounded by a CirclesAnimationView
 * that reacts to power levels. Ready calls finishRecording, while Cancel and a dialog cancel both
 * call cancel on the activity. Outside code moves the dialog between states through
 * showAsListening and showAsRecognizingInProgress, and feeds levels through onPowerUpdated.
 * onStart ties the circles to the image's size and starts them.
 */
package ru.yandex.speechkit.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class SearchDialog extends Dialog {
    /**
     * At least this many ms must pass between accepted power updates. rmsTime holds the last
     * accepted time and starts at 0, so the first update passes.
     */
    private static final long RMS_DELAY = 100;
    private static String TAG = "SpeechKit.SearchDialog";
    private final RecognizerActivity recognizerActivity;
    private Button readyButton;
    private View progress;
    private ImageView image;
    private TextView title;
    private CirclesAnimationView circles;
    private long rmsTime;
    private Animation progressAnimation;
    private final ResourceRegistery R;

    public SearchDialog(Context context, RecognizerActivity activity) {
        super(context);
        recognizerActivity = activity;
        R = ResourceRegistery.getInstance();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.__("layout", "bro_common_speech_search_dialog"));
        setCancelable(true);
        // Touches outside do nothing. Back still cancels, which runs onCancelListener.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(onCancelListener);

        readyButton = (Button)findViewById(R.__("id", "bro_common_speech_ready"));
        readyButton.setOnClickListener(readyButtonListener);

        final Button cancel = (Button)findViewById(R.__("id", "bro_common_speech_cancel"));
        cancel.setOnClickListener(cancelButtonListener);

        progress = findViewById(R.__("id", "bro_common_speech_progress"));
        image = (ImageView)findViewById(R.__("id", "bro_common_speech_mic_back"));
        title = (TextView)findViewById(R.__("id", "bro_common_speech_title"));

        circles = (CirclesAnimationView)findViewById(R.__("id", "bro_common_speech_titles"));
        progressAnimation = AnimationUtils.loadAnimation(context, R.__("anim", "bro_common_speech_mic_animation"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // setImage must come first. Until its posted task measures the image, the circles ignore
        // power updates.
        circles.setImage(image);
        circles.playAnimation();
        readyButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The progress animation, started by showAsRecognizingInProgress, is cleared whenever the
        // dialog stops.
        progress.clearAnimation();
    }

    public void showAsRecognizingInProgress() {
        // Show recognition progress to user
        title.setText(R.__("string", "bro_common_speech_dialog_wait"));
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation(progressAnimation);
        // The circles stop and Ready is hidden. onStart shows Ready again the next time the dialog
        // is shown.
        circles.stopAnimation();
        readyButton.setVisibility(View.GONE);
    }

    public void showAsListening() {
        // Show listening state to user
        title.setText(R.__("string", "bro_common_speech_dialog_hint"));
        image.setVisibility(View.VISIBLE);
        // progress is made visible, but its animation starts only in showAsRecognizingInProgress.
        progress.setVisibility(View.VISIBLE);
    }

    public void onPowerUpdated(float power) {
        long timestamp = System.currentTimeMillis();
        // Updates within 100 ms of the last accepted one are dropped, e.g. calls at 0, 50 and 120
        // ms keep only 0 and 120.
        if (timestamp - rmsTime >= RMS_DELAY) {
            rmsTime = timestamp;
            // power is clamped to 0..1 because addCircle scales the radius range by it, so 1.3
            // becomes 1.
            if (power < 0.0f) {
                power = 0.0f;
            }
            else if (power > 1.0f) {
                power = 1.0f;
            }
            circles.addCircle(power);
        }
    }

    private final View.OnClickListener readyButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recognizerActivity.finishRecording();
        }
    };

    private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            recognizerActivity.cancel();
        }
    };

    private final OnCancelListener onCancelListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            recognizerActivity.cancel();
        }
    };
}
