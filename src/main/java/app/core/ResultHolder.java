package app.core;

import androidx.lifecycle.ViewModel;

/**
 * Base of the view models that keep a screen's last result (such as a taken photo) across
 * configuration changes.
 */
public class ResultHolder extends ViewModel {
}
