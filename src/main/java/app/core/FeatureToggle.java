/*
 * Contract for anything that reports, as a boolean, whether it is enabled.
 */
package app.core;

public interface FeatureToggle {
    boolean isEnabled();

}
