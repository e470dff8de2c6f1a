package org.fenromex.utils.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

/**
 * Utility-class.
 * Check for biometric scanner - is it available.
 * <pre>
 * Covers:
 *  - cases of devices with fingerprint scanner:
 *      - screen lock is not set / fingerprints are not enrolled
 *      - ready to use
 *  - the scanner is physically absent
 * </pre>
 */
public abstract class FingerprintUtils {

    /**
     * Does hardware have a biometric sensor?
     * @param c Context.
     * @return whether biometric hardware is detected.
     */
    public static boolean isFingerprintAvailable(Context c) {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(c);
        return fingerprintManager.isHardwareDetected();
    }

    /**
     * State of biometric scanner.
     *      Cases:
     * <ul>
     *      <li>isFingerprintAvailable() - is there a scanner
     *      <li>KM isKeyguardSecure() - is the screen protected by a lock
     *      <li>FM hasEnrolledFingerprints() - are there enrolled fingerprints
     * </ul>
     * @param c context
     * @return state of the scanner.
     */
    public static mSensorState getSensorState(Context c) {
        mSensorState sensorState;
        // The order of checks sets which state wins. No hardware always gives NOT_SUPPORTED. The
        // lock is checked before fingerprints, so an unlocked device with no fingerprints reports
        // NOT_BLOCKED.
        if (isFingerprintAvailable(c)) {
            KeyguardManager keyguardManager_ = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);

            //b_Secure "Keyguard secured (with password, pattern or PIN)"
            if (!keyguardManager_.isKeyguardSecure()) {
                sensorState = mSensorState.NOT_BLOCKED;
            } else if (!FingerprintManagerCompat.from(c).hasEnrolledFingerprints()) {
                sensorState = mSensorState.NO_FINGERPRINTS;
            } else {
                sensorState = mSensorState.READY;
            }
        } else {
            sensorState = mSensorState.NOT_SUPPORTED;
        }
        return sensorState;
    }

    /**
     * Check biometric scanner operational readiness:
     *  - hardware is present
     *  - fingerprints are enrolled
     *  - the screen is locked, and thus protected
     * @return Boolean
     */
    public static boolean isReady(Context fu) {
        // True only when all three conditions hold, which is exactly when getSensorState returns
        // READY.
        return isFingerprintAvailable(fu)  &&  FingerprintUtils.getSensorState(fu) == mSensorState.READY;
    }

    public enum mSensorState {
        NOT_SUPPORTED,  // no biometric hardware
        NOT_BLOCKED,    // protection must be set by user
        NO_FINGERPRINTS, // nothing to check, because there's nothing to check against.
        READY
    }

}
