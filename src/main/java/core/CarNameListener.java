/*
 * Callback through which CarNameDialog delivers the trimmed name typed before OK.
 */
package core;

/**
 * Told the name the user gave a newly stored car in CarNameDialog.
 */
public interface CarNameListener {
    void onCarNameEntered(String name);
}
