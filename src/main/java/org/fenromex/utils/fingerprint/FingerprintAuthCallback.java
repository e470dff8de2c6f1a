/*
 * Runs a fingerprint prompt and mirrors its progress in an icon and a status text. authenticate
 * asks FingerprintUtils for the sensor state. If the sensor is ready, it starts
 * FingerprintManagerCompat authentication with this object as callback; if not, it reports
 * onUnavailable and shows a toast. Errors, help and failures go through showMessage, which
 * schedules resetErrorRunnable 1600 ms later. Success cancels any pending reset and calls
 * onSuccess 1300 ms later. cancel() marks the stop as self-initiated so that the error callback it
 * causes is ignored.
 */
package org.fenromex.utils.fingerprint;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.os.CancellationSignal;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import org.fenromex.R;

/**
 * Callback for biometric authentication.
 * Shows the scanner state in the given icon and text views.
 */

public class FingerprintAuthCallback extends FingerprintManagerCompat.AuthenticationCallback {

    public final FingerprintManagerCompat fingerprintManager;
    public final ImageView icon;
    public final TextView statusText;
    public final AuthListener listener;
    public Context context;
    public boolean selfCancelled;  // set when cancelled by cancel()
    /**
     * Non-null only between authenticate and cancel, which makes a repeated cancel() do nothing.
     */
    public CancellationSignal authCancellation;


    /**
     * Receives the outcome of a prompt: the crypto object on success, an error after the message
     * delay, or notice that the sensor is not ready.
     */
    public interface AuthListener {

        void onSuccess(FingerprintManagerCompat.CryptoObject crypto);
        void onError();
        void onUnavailable();

    }

    public FingerprintAuthCallback(Context context, FingerprintManagerCompat fingerprintManager,
                                   ImageView icon, TextView statusText, AuthListener listener) {
        super();
        this.context = context;
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusText = statusText;
        this.listener = listener;
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // Cancelling through cancel() also arrives here as an error. Skipping it avoids an error
        // message and an onError call for a stop this class requested itself.
        if (!selfCancelled) {
            showMessage(errString);
            // The 1600 ms delay matches the reset delay in showMessage, so the error text stays
            // visible until the listener acts.
            icon.postDelayed(new Runnable() {
                @Override public void run() {
                    listener.onError();
                }
            }, 1600);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        showMessage(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        showMessage(icon.getResources().getString(R.string.FingerPrintDialogNotRecognized));
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManagerCompat.AuthenticationResult result) {
        // Drops a reset still pending from an earlier error, which would otherwise overwrite the
        // success icon and text.
        statusText.removeCallbacks(resetErrorRunnable);
        icon.setImageResource(R.drawable.ic_fingerprint_success);
        int color = statusText.getResources().getColor(R.color.secondary, null);
        statusText.setTextColor(color);
        statusText.setText(statusText.getResources().getString(R.string.FingerPrintDialogRecognized));
        // The 1300 ms pause keeps the success state on screen before the listener takes over.
        icon.postDelayed(new Runnable() {
            @Override public void run() {
                listener.onSuccess(result.getCryptoObject());
            }
        }, 1300);
    }

    public final void showMessage(CharSequence errString) {
        icon.setImageResource(R.drawable.ic_fingerprint_error);
        statusText.setText(errString);
        int color = statusText.getResources().getColor(R.color.errorColor, null);
        statusText.setTextColor(color);
        // Removing before reposting restarts the timer. Example: a help message at 0 ms and a
        // failure at 1000 ms reset the view at 2600 ms, not at 1600 ms.
        statusText.removeCallbacks(resetErrorRunnable);
        statusText.postDelayed(resetErrorRunnable, 1600);
    }

    public void authenticate(FingerprintManagerCompat.CryptoObject crypto) {
        FingerprintUtils.mSensorState mSensorState = FingerprintUtils.getSensorState(context);
        if (mSensorState == FingerprintUtils.mSensorState.READY) {
            // A new signal is made for each attempt, because a cancelled signal stays cancelled.
            // selfCancelled is cleared so that real errors are shown again.
            authCancellation = new CancellationSignal();
            selfCancelled = false;
            fingerprintManager
                    .authenticate(crypto, 0, authCancellation, this, null);
            icon.setImageResource(R.drawable.ic_fp_40px);
        } else {
            // in Toast
            String mistake = context.getString(R.string.FingerPrintMistakeDef);
            if (mSensorState == FingerprintUtils.mSensorState.NOT_SUPPORTED) {
                mistake = context.getString(R.string.FingerPrintMistakeNotSupported);
            } else if (mSensorState == FingerprintUtils.mSensorState.NOT_BLOCKED) {
                mistake = context.getString(R.string.FingerPrintMistakeCode);
            } else if (mSensorState == FingerprintUtils.mSensorState.NO_FINGERPRINTS) {
                mistake = context.getString(R.string.FingerPrintMistakeFinger);
            }
            // The listener call and the toast both depend on a listener being set.
            if (listener != null) {
                listener.onUnavailable();
                Toast.makeText(context, mistake, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void cancel() {
        if (authCancellation != null) {
            selfCancelled = true;
            authCancellation.cancel();
            authCancellation = null;
        }
    }

    // Restores the idle prompt after an error message
    public Runnable resetErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // Restores the default text colour, the idle prompt text and the idle icon after an
            // error message.
            statusText.setTextColor(statusText.getResources().getColor(R.color.my_secondary_text_default_material_light, null));
            statusText.setText(statusText.getResources().getString(R.string.FingerPrintDialogIvDesc));
            icon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

}
