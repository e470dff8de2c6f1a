/*
 * Implementers receive either a bare completion call or an error given as two string resource ids.
 */
package common;

/**
 * Answers of the in-app billing helper: done, or an error given as a title and a message (string
 * resources); debugMode marks errors of a debug build.
 */
public interface IabListener {
    void onComplete();

    void onError(int titleResId, int messageResId, boolean debugMode);
}
